import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HostPauseTest {
  @Test
  public void startAppAfterPauseAppResumesWithOneGameThread() throws Exception {
    Phone.menu();
    assertEquals(1, Phone.gameThreads());
    MIDletBridge.getMIDletAccess().pauseApp();
    assertTrue(Loader.canvas.paused);
    MIDletBridge.getMIDletAccess().startApp();
    assertFalse(Loader.canvas.paused);
    Phone.ticks(10);
    assertEquals(1, Phone.gameThreads());
    Phone.press(Phone.DOWN);
    assertEquals(1, ((Selector) Phone.get(Phone.scene(), "mainMenu")).selected);
  }
}
