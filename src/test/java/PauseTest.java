import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
  @Test
  public void continueResumesWithoutCountingThePauseAndQuitReturnsToTheMenu() {
    Phone.menu();
    LevelScreen level = Phone.startGame();
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(7, Phone.state(level));
    long left = (Long) Phone.get(level, "timeLeft");
    Phone.ticks(100);
    Phone.press(Phone.FIRE);
    Phone.waitFor("play", () -> Phone.state(level) == 1);
    long after = (Long) Phone.get(level, "timeLeft");
    assertTrue("the clock did not count the pause: " + left + " then " + after, left - after <= 5);

    Phone.press(Phone.SOFT_LEFT);
    Phone.ticks(12);
    Phone.type(Phone.DOWN, Phone.FIRE);
    Phone.waitFor("the main menu", () -> Phone.scene() instanceof MainMenu);
    assertEquals(1, Phone.state(Phone.scene()));
    assertEquals(-1, Loader.lastState);
  }
}
