import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TitleTest {
  @Test
  public void fireOnTheTitleOpensTheMainMenu() {
    Phone.start();
    Phone.press(Phone.FIRE);
    assertEquals(1, Phone.get(Phone.scene(), "state"));

    // the title's wrapping map, drawn away from the corner and scrolled above and left of its origin
    TileMap map = new TileMap("/menu0.map", "/FF-Tileset03.png", 16, 16, 40, 30);
    // An all-empty map leaves only the clear colour.
    for (byte[] row : map.tiles) Arrays.fill(row, (byte) 0);
    map.setWrap(true, true);
    // Scrolls 40 pixels above and left of the origin, in 16.16.
    map.setScroll(-40 << 16, -40 << 16);
    map.clearColor = 0x123456;
    Image image = Image.createImage(60, 50);
    map.render(image.getGraphics(), 10, 10);
    int[] corner = new int[1];
    // (49, 39) is the far corner of the 60 by 50 image, beyond the view drawn from (10, 10).
    image.getRGB(corner, 0, 1, 49, 39, 1, 1);
    // Masks off alpha.
    assertEquals("the view's far corner is cleared", 0x123456, corner[0] & 0xffffff);
  }
}
