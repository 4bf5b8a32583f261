/*
 * The main menu bar starts on item 0. UP from the first item wraps to index 5, and DOWN from there
 * wraps back to 0 before moving on to 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
  @Test
  public void upAndDownMoveTheBarAndWrapRound() {
    Selector bar = (Selector) Phone.get(Phone.menu(), "mainMenu");
    assertEquals(0, bar.selected);
    Phone.press(Phone.UP);
    assertEquals(5, bar.selected);
    Phone.press(Phone.DOWN);
    assertEquals(0, bar.selected);
    Phone.press(Phone.DOWN);
    assertEquals(1, bar.selected);
  }
}
