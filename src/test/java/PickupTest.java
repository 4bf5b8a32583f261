/*
 * Holds RIGHT on level 1 until the clapper opens the van, state 1. It checks that the three
 * pickups add 6250 coins, that their tiles are emptied and that bonusTimer is running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PickupTest {
  @Test
  public void runningRightTakesTheMoneyAndTheClapperOpensTheVan() {
    Phone.menu();
    LevelScreen level = Phone.startGame();
    Van van = (Van) Phone.get(level, "exitDoor");
    assertEquals(0, van.state);
    Phone.holdUntil(Phone.RIGHT, "the clapper", () -> van.state == 1);
    assertEquals(250 + 1000 + 5000, Phone.hero(level).coins);
    TileMap map = (TileMap) Phone.get(level, "tileMap");
    // Each pickup's tile is set to 0 once taken, so all three must be empty.
    assertEquals(0, map.tiles[13][9]);
    assertEquals(0, map.tiles[12][11]);
    assertEquals(0, map.tiles[13][14]);
    assertTrue("texts[8] flashes", (Integer) Phone.get(level, "bonusTimer") > 0);
  }
}
