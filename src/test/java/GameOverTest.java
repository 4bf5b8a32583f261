/*
 * Seeds a saved high-score table, then spends every life falling into the pit. It enters a name
 * for the 35000 score and checks both the shown table and the saved name. The same table must
 * still show on the main menu after a new game is quit.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest {
  static final String[] TABLE = {"ACE   50000", "BOB   40000", "AAA   35000", "CID   30000", "DAN   20000"};

  @Test
  public void theLastLifeEndsTheGameAndANewHighScoreIsSavedAtItsRank() {
    Phone.menu();
    // a table saved by earlier games: 50000, 40000, 30000, 20000, 10000
    GameCanvas.writeRecord("FFHS", "ACE~00005~BOB~00004~CID~00003~DAN~00002~EVE~00001~".getBytes());
    LevelScreen level = Phone.startGame();
    Loader.score = 35000; // as if earlier levels had been finished
    // Four passes for lives 3 down to 0: the first three return to play, and the fourth ends the
    // game.
    for (int lives = 3; lives >= 0; lives--) {
      Phone.waitFor("play", () -> Phone.state(level) == 1);
      // Waits only for play to end rather than for state 4, so the pass after the last life also
      // stops once the game-over state is reached.
      Phone.holdUntil(Phone.LEFT, "a fall into the pit", () -> Phone.state(level) != 1);
    }
    assertEquals(5, Phone.state(level));
    Phone.waitFor("game over", () -> (Boolean) Phone.get(level, "transitionDone"));
    Phone.press(Phone.FIRE);
    Phone.waitFor("the name entry", () -> Phone.scene() instanceof MainMenu && Phone.state(Phone.scene()) == 11);
    MainMenu menu = (MainMenu) Phone.scene();
    // 35000 falls below 50000 and 40000 but above 30000, so it goes in at index 2.
    assertEquals(2, Phone.get(menu, "insertIndex"));
    // three A's, then LEFT wraps round to the finish symbol
    Phone.type(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.LEFT, Phone.FIRE);
    Phone.waitFor("the high scores", () -> Phone.state(menu) == 2);
    // The entry is inserted at rank 3, and the table keeps five rows, so the lowest saved entry
    // drops out.
    assertArrayEquals(TABLE, (String[]) Phone.get(Phone.get(menu, "scoreBoard"), "items"));
    assertEquals("AAA", new String(GameCanvas.readRecord("FFLN")));

    // The score list ignores FIRE for its first updates, so FIRE is held back until they pass.
    Phone.ticks(12);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the main menu", () -> Phone.state(menu) == 1);
    // SOFT_LEFT opens the pause menu, and DOWN then FIRE takes its second item, which quits back
    // to a new main menu.
    Phone.startGame();
    Phone.press(Phone.SOFT_LEFT);
    Phone.ticks(12);
    Phone.type(Phone.DOWN, Phone.FIRE);
    Phone.waitFor("the next main menu", () -> Phone.scene() instanceof MainMenu);
    assertArrayEquals(TABLE, (String[]) Phone.get(Phone.get(Phone.scene(), "scoreBoard"), "items"));
  }
}
