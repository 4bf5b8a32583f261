/*
 * Opens the high scores from the main menu with no saved record. It checks the five default rows,
 * highest first, and that FIRE returns to state 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoresTest {
  @Test
  public void showsTheFiveDefaultEntriesAndFireReturns() {
    MainMenu menu = Phone.menu();
    Phone.choose(1);
    assertEquals(2, Phone.get(menu, "state"));
    // The rows are read through the score board's items field, so the check covers the formatted
    // strings, name, spaces and score.
    String[] rows = (String[]) Phone.get(Phone.get(menu, "scoreBoard"), "items");
    assertArrayEquals(new String[] {"PLAYER   30000", "PLAYER   25000", "PLAYER   20000", "PLAYER   10000",
        "PLAYER   5000"}, rows);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the main menu", () -> (Integer) Phone.get(menu, "state") == 1);
  }
}
