/*
 * Chooses the menu's sixth item and waits until the emulator no longer reports this MIDlet as
 * current. It then checks that the canvas cleared its gameThread field.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
  @Test
  public void exitClosesTheCurtainAndDestroysTheMidlet() {
    Phone.menu();
    GameMIDlet midlet = Loader.canvas.midlet;
    Phone.choose(5);
    Phone.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    assertNull("the game loop is told to stop", Phone.get(Loader.canvas, "gameThread"));
  }
}
