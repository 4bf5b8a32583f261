import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleTest {
  @Test
  public void fireOnTheTitleOpensTheMainMenu() {
    Phone.start();
    Phone.press(Phone.FIRE);
    assertEquals(1, Phone.get(Phone.scene(), "state"));
  }
}
