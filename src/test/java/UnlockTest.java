/*
 * Types a first key sequence and then VAN_CODE on the main menu. It checks that the hero starts
 * with 10 lives, that the van is already open and that the hero stands just left of the van.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnlockTest {
  @Test
  public void codesZeroAndTwoGiveTenLivesAndAStartBesideTheOpenVan() {
    Phone.menu();
    Phone.type(Phone.STAR, Phone.LEFT, Phone.RIGHT, Phone.LEFT, Phone.RIGHT, Phone.UP, Phone.DOWN);
    Phone.type(Phone.VAN_CODE);
    LevelScreen level = Phone.startGame();
    Hero hero = Phone.hero(level);
    Van van = (Van) Phone.get(level, "exitDoor");
    assertEquals(10, hero.lives);
    assertEquals(1, van.state);
    // the van stands on column 112
    assertEquals(112 * 16 - 16 << 16, hero.worldX);
  }
}
