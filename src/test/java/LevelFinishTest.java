/*
 * With the van code, runs into the open van until it drives off and the level reaches the tally.
 * It expects Loader.score to gain the computed total. The next level must start with three lives.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelFinishTest {
  @Test
  public void theOpenVanDrivesOffAndTheTallyAddsTheTotalBeforeLevelTwo() {
    Phone.menu();
    Phone.type(Phone.VAN_CODE);
    LevelScreen level = Phone.startGame();
    Hero hero = Phone.hero(level);
    Van van = (Van) Phone.get(level, "exitDoor");
    Phone.holdUntil(Phone.RIGHT, "the van to drive off", () -> van.state == 2);
    Phone.waitFor("the van to leave the map", () -> Phone.state(level) == 6);
    // Read once state 6 is reached, before the tally finishes. With 3 lives and full health of
    // 256, lives add 1500 and health adds 256 * 500 / 256 = 500.
    long total = hero.coins + hero.lives * 500 + hero.health * 500 / 256 + (Long) Phone.get(level, "timeLeft");
    Phone.waitFor("the tally", () -> (Boolean) Phone.get(level, "transitionDone"));
    Phone.press(Phone.FIRE);
    LevelScreen next = Phone.playLevel();
    assertEquals(1, Loader.level);
    // Loader.score starts from 0 in this game, so after one level it must equal exactly this
    // level's total.
    assertEquals(total, Loader.score);
    assertEquals(3, Phone.hero(next).lives);
  }
}
