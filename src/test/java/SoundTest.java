/*
 * Toggles the fifth menu item twice. It checks that the label suffix moves between texts[29] and
 * texts[28], that soundEnabled follows and that the FFSS record's first byte is saved as 1 and
 * then 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {
  static String label() {
    // Reads the label from the current scene's bar on every call, so it sees the updated text
    // after each toggle.
    return ((String[]) Phone.get(Phone.get(Phone.scene(), "mainMenu"), "items"))[4];
  }

  @Test
  public void theSoundItemFlipsItsLabelAndSavesTheSetting() {
    Phone.menu();
    assertFalse(Loader.canvas.soundEnabled);
    assertEquals(Loader.texts[26] + " " + Loader.texts[29], label());
    Phone.choose(4);
    Phone.waitFor("the label to change", () -> label().endsWith(" " + Loader.texts[28]));
    assertTrue(Loader.canvas.soundEnabled);
    assertEquals(1, GameCanvas.readRecord("FFSS")[0]);
    Phone.choose(4);
    Phone.waitFor("the label to change", () -> label().endsWith(" " + Loader.texts[29]));
    assertEquals(0, GameCanvas.readRecord("FFSS")[0]);
  }
}
