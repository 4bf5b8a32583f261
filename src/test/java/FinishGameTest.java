/*
 * With the van code typed, plays six levels from intro to tally and checks that Loader.level runs
 * 0 to 5. It then expects the menu in state 10 and FIRE to open name entry at insertIndex 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FinishGameTest {
  @Test
  public void afterLevelSixTheFinishScreenLeadsToTheScoreEntry() {
    Phone.menu();
    Phone.type(Phone.VAN_CODE);
    Phone.choose(0);
    for (int n = 0; n < 6; n++) {
      LevelScreen level = Phone.playLevel();
      assertEquals(n, Loader.level);
      Phone.finishLevel(level);
    }
    MainMenu menu = (MainMenu) Phone.scene();
    assertEquals(10, Phone.state(menu));
    Phone.press(Phone.FIRE);
    Phone.waitFor("the name entry", () -> Phone.state(menu) == 11);
    assertEquals(0, Phone.get(menu, "insertIndex"));
  }
}
