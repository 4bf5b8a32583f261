/*
 * Checks level 1's intro, state 8 with Loader.level 0. Its message box must show the level
 * heading, a blank row and the first line of the intro text, and the camera must pan. FIRE must
 * start play with messageTimer running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelIntroTest {
  @Test
  public void startGameShowsLevelOnesIntroAndFireStartsPlay() {
    Phone.menu();
    Phone.choose(0);
    Phone.waitFor("level 1's intro", () -> Phone.scene() instanceof LevelScreen);
    LevelScreen level = (LevelScreen) Phone.scene();
    assertEquals(8, Phone.state(level));
    assertEquals(0, Loader.level);
    String[] box = (String[]) Phone.get(Phone.get(level, "messageBox"), "items");
    assertEquals(Loader.texts[42] + " 1", box[0]);
    assertEquals("", box[1]);
    // The box wraps text to 80% of the screen width, unlike the help list's 94%, so the expected
    // line uses the same width.
    assertEquals(Loader.wrapText(Loader.texts[31], GameCanvas.screenWidth * 80 / 100)[0], box[2]);
    int panFrom = (Integer) Phone.get(level, "targetX");
    // Ten ticks are enough for targetX to move if the intro pans; the assertion needs only a
    // change, not a direction.
    Phone.ticks(10);
    assertNotEquals("the camera pans", panFrom, Phone.get(level, "targetX"));

    Phone.press(Phone.FIRE);
    Phone.waitFor("play", () -> Phone.state(level) == 1);
    // Checked right after play starts, before messageTimer has counted down to 0.
    assertTrue("texts[7] flashes", (Integer) Phone.get(level, "messageTimer") > 0);
  }
}
