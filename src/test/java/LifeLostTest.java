/*
 * Reaches the camera guy and then falls into the pit. It checks that the next take restores health
 * to 256, leaves 2 lives and sets takeIndex 1. The respawn x must be just right of the camera guy.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LifeLostTest {
  @Test
  public void aLostLifeRespawnsBesideTheLastCameraGuyAsTheNextTake() {
    Phone.menu();
    LevelScreen level = Phone.startGame();
    Hero hero = Phone.hero(level);
    Phone.holdUntil(Phone.RIGHT, "the camera guy", () -> hero.coins >= 16250);
    Phone.holdUntil(Phone.LEFT, "a fall into the pit", () -> Phone.state(level) == 4);
    Phone.waitFor("the next take", () -> Phone.state(level) == 1);
    assertEquals(2, hero.lives);
    assertEquals(256, hero.health);
    assertEquals(1, Phone.get(level, "takeIndex"));
    // the camera guy stands on row 13 of column 17: 32 pixels wide, 32 high
    assertEquals(17 * 16 + 32 << 16, hero.worldX);
  }
}
