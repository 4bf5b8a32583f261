/*
 * Loses take 1 by running left into the pit. It checks that take 2 restarts at the original x,
 * since no camera guy was reached. It then checks that reaching the camera guy adds a further
 * 5000.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CameraGuyTest {
  @Test
  public void onTheSecondTakeTheCameraGuyPays5000() {
    Phone.menu();
    LevelScreen level = Phone.startGame();
    Hero hero = Phone.hero(level);
    int startX = hero.worldX;
    Phone.holdUntil(Phone.LEFT, "a fall into the pit", () -> Phone.state(level) == 4);
    Phone.waitFor("take 2", () -> Phone.state(level) == 1);
    assertEquals("no camera guy touched: back to the start", startX, hero.worldX);
    // money and the clapper come first, then the camera guy on column 17
    Phone.holdUntil(Phone.RIGHT, "the camera guy", () -> hero.coins > 250 + 1000 + 5000);
    assertEquals(250 + 1000 + 5000 + 5000, hero.coins);
  }
}
