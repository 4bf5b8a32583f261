/*
 * Opens help and then about from the main menu. It checks that each list's first row is the first
 * wrapped line of its text and that help scrolls. FIRE must return from each to state 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {
  @Test
  public void helpScrollsAndAboutShowsItsTextAndBothReturnOnFire() {
    MainMenu menu = Phone.menu();
    Phone.choose(2);
    assertEquals(3, Phone.get(menu, "state"));
    Selector help = (Selector) Phone.get(menu, "helpMenu");
    // Rows are wrapped to 94% of the screen width, so the expected row is computed with the same
    // width and the same wrapText call.
    assertEquals(Loader.wrapText(Loader.texts[17], GameCanvas.screenWidth * 94 / 100)[0], ((String[]) Phone.get(help, "items"))[0]);
    // Holding DOWN for 20 ticks must move scrollOffset above 0, which needs the text to be longer
    // than one screen.
    Phone.hold(Phone.DOWN, 20);
    assertTrue("a long text scrolls down", (Integer) Phone.get(help, "scrollOffset") > 0);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the main menu", () -> (Integer) Phone.get(menu, "state") == 1);

    Phone.choose(3);
    assertEquals(4, Phone.get(menu, "state"));
    String[] about = (String[]) Phone.get(Phone.get(menu, "aboutMenu"), "items");
    assertEquals(Loader.wrapText(Loader.texts[18], GameCanvas.screenWidth * 94 / 100)[0], about[0]);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the main menu", () -> (Integer) Phone.get(menu, "state") == 1);
  }
}
