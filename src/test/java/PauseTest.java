/*
 * Pauses level 1 in its intro, during play and at the tally, and checks that Continue returns to
 * the state it left each time. The clock must not count paused time. Quitting from the pause menu
 * in level 2 must return to the main menu and reset Loader.level to -1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
  @Test
  public void continueResumesWithoutCountingThePauseAndQuitReturnsToTheMenu() {
    Phone.menu();
    Phone.type(Phone.VAN_CODE);
    Phone.choose(0);
    Phone.waitFor("level 1's intro", () -> Phone.scene() instanceof LevelScreen && Phone.state(Phone.scene()) == 8);
    LevelScreen intro = (LevelScreen) Phone.scene();
    // Pausing in the intro must return to state 8, not to play.
    pauseAndContinue(intro, 8);
    LevelScreen level = Phone.playLevel();
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(7, Phone.state(level));
    long left = (Long) Phone.get(level, "timeLeft");
    // 100 ticks in the pause menu would cost many tenths if the clock ran; afterwards at most 5
    // tenths may pass, for the ticks around the key presses.
    Phone.ticks(100);
    Phone.press(Phone.FIRE);
    Phone.waitFor("play", () -> Phone.state(level) == 1);
    long after = (Long) Phone.get(level, "timeLeft");
    assertTrue("the clock did not count the pause: " + left + " then " + after, left - after <= 5);

    Van van = (Van) Phone.get(level, "exitDoor");
    Phone.holdUntil(Phone.RIGHT, "the van to drive off", () -> van.state == 2);
    Phone.waitFor("the tally", () -> Phone.state(level) == 6 && (Boolean) Phone.get(level, "transitionDone"));
    // Pausing at the tally must return to state 6, so the following FIRE still takes the tally to
    // level 2.
    pauseAndContinue(level, 6);
    Phone.press(Phone.FIRE);
    Phone.playLevel();
    assertEquals(1, Loader.level);

    Phone.press(Phone.SOFT_LEFT);
    Phone.ticks(12);
    // DOWN then FIRE takes the pause menu's second item, which quits to the main menu.
    Phone.type(Phone.DOWN, Phone.FIRE);
    Phone.waitFor("the main menu", () -> Phone.scene() instanceof MainMenu);
    assertEquals(1, Phone.state(Phone.scene()));
    assertEquals(-1, Loader.level);
  }

  /** Pauses with the soft key and continues: the level goes back to the state it was paused in. */
  static void pauseAndContinue(LevelScreen level, int state) {
    // SOFT_LEFT must open the pause menu at once, within the press's ticks.
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(7, Phone.state(level));
    // The pause list ignores FIRE for its first updates, so the wait comes before the press.
    Phone.ticks(12);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the pause menu to close", () -> Phone.state(level) != 7);
    // Run after the pause menu closes, so the state is the one the level resumed into.
    assertEquals(state, Phone.state(level));
  }
}
