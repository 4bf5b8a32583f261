/*
 * Checks that timeLeft counts tenths of a second and that clockDigits shows them as minutes,
 * seconds and tenths, on level 1 and again on level 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClockTest {
  static String clock(LevelScreen level) {
    return new String((byte[]) Phone.get(level, "clockDigits"));
  }

  @Test
  public void theClockCountsDownInTenthsAndMinutes() {
    Phone.menu();
    Phone.type(Phone.VAN_CODE);
    LevelScreen level = Phone.startGame();
    // 2699 tenths is 269.9 seconds, which is 4 minutes 29.9 seconds, so the next wait expects
    // 04:29.9.
    Phone.waitFor("a tenth", () -> (Long) Phone.get(level, "timeLeft") == 2699);
    Phone.waitFor("the clock", () -> clock(level).equals("04:29.9"));
    Phone.finishLevel(level);
    // level 2 starts at 07:00.0
    LevelScreen next = Phone.playLevel();
    // 4199 tenths is 419.9 seconds, or 06:59.9, one tenth below level 2's start.
    Phone.waitFor("a tenth", () -> (Long) Phone.get(next, "timeLeft") == 4199);
    Phone.waitFor("the clock", () -> clock(next).equals("06:59.9"));
  }
}
