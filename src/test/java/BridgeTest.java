/*
 * Drives the hero right in level 1 onto a bridge in row 14. It checks that the plank behind him
 * empties after he passes and that the plank under him empties once he stands on it. It then waits
 * for the fall and checks that both posts keep their tiles.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BridgeTest {
  static int foot(Hero hero) {
    // Turns the 16.16 fixed-point x into pixels and rounds up to a 16-pixel column: pixel 465
    // gives (465 + 15) / 16 = 30, while pixel 464 gives 29.
    return ((hero.worldX >> 16) + 15) / 16;
  }

  @Test
  public void planksCollapseBehindTheHeroAndUnderHimWhenHeStands() {
    Phone.menu();
    LevelScreen level = Phone.startGame();
    Hero hero = Phone.hero(level);
    TileMap map = (TileMap) Phone.get(level, "tileMap");
    // the bridge: a post on column 28, planks on 29 to 35, a post on 36, all in row 14
    Phone.holdUntil(Phone.RIGHT, "the second plank", () -> foot(hero) == 30);
    Phone.waitFor("the first plank to fall", () -> map.tiles[14][29] == 0);
    // The column is read once and captured, so the later wait watches the plank he stood on even
    // after he starts falling.
    int col = foot(hero);
    assertEquals(39, map.tiles[14][col]);
    Phone.waitFor("the plank he stands on to fall", () -> map.tiles[14][col] == 0);
    Phone.waitFor("the fall", () -> Phone.state(level) == 4);
    assertEquals(38, map.tiles[14][28]);
    assertEquals(40, map.tiles[14][36]);
  }
}
