import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeliTest {
  @Test
  public void aJumpCatchesTheHelicopterWhichCarriesTheHeroUntilHeLetsGo() {
    Phone.menu();
    LevelScreen level = Phone.startGame();
    Hero hero = Phone.hero(level);
    HeliSprite heli = (HeliSprite) Phone.get(Phone.get(level, "lootList"), "head");
    // its route: down column 88 to row 10, right to column 104, up to row 6, left, down
    Phone.waitFor("the low leg of its route", () -> heli.frame == 1 && heli.worldX >> 16 < 1440);
    // The level is paused while the hero is placed.
    Phone.press(Phone.SOFT_LEFT);
    // 96 * 16 puts him at 1536 pixels across and 192 down, both in 16.16.
    hero.placeAt(96 * 16 << 16, 192 << 16);
    Phone.ticks(12);
    Phone.press(Phone.FIRE);
    Phone.waitFor("play", () -> Phone.state(level) == 1);
    Phone.waitFor("the helicopter to come near", () -> heli.worldX >> 16 >= 1487);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the hero to hang on", () -> (Integer) Phone.get(hero, "state") == 2);

    // the game thread moves the hero, then the helicopter: a read between the two is one step off
    int step = 0x16666;
    int offset = hero.worldX - heli.worldX;
    Phone.ticks(20);
    assertEquals(offset, hero.worldX - heli.worldX, step);
    // He hangs from the helicopter's bottom edge.
    assertEquals(heli.worldY + heli.height, hero.worldY, step);

    Phone.press(Phone.FIRE);
    // Letting go happens at once on FIRE.
    assertEquals(1, Phone.get(hero, "state"));
    Phone.ticks(5);
    assertTrue("he falls", hero.worldY > heli.worldY + heli.height);
  }
}
