/*
 * Pauses and resumes the MIDlet through the emulator's MIDlet access, as the host would. The host
 * pause must set paused and bring the level into its pause menu, state 7. Resuming must clear
 * paused and keep the same single game thread. FIRE then continues play, and the pause menu must
 * not reopen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HostPauseTest {
  @Test
  public void pauseAppOpensTheLevelsPauseMenuAndStartAppResumesWithOneGameThread() throws Exception {
    Phone.menu();
    LevelScreen level = Phone.startGame();
    assertEquals(1, Phone.gameThreads());
    // Kept so that the later assertSame proves resuming reuses this thread rather than starting
    // another.
    Object thread = Phone.get(Loader.canvas, "gameThread");
    MIDletBridge.getMIDletAccess().pauseApp();
    assertTrue(Loader.canvas.paused);
    Phone.waitFor("the pause menu", () -> Phone.state(level) == 7);
    MIDletBridge.getMIDletAccess().startApp();
    assertFalse(Loader.canvas.paused);
    Phone.ticks(12);
    assertSame("the same game thread goes on", thread, Phone.get(Loader.canvas, "gameThread"));
    assertEquals(1, Phone.gameThreads());
    Phone.press(Phone.FIRE);
    Phone.waitFor("play", () -> Phone.state(level) == 1);
    // Ten more ticks give the game time to reopen the pause menu if the resumed state still called
    // for it.
    Phone.ticks(10);
    assertEquals("the pause menu stays closed", 1, Phone.state(level));
  }
}
