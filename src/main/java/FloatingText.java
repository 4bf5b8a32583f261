/*
 * A label that rises by 2/5 of a pixel per tick in 16.16 fixed point. After 100 ticks its clip
 * height shrinks by one pixel every second tick until it is removed.
 */
import javax.microedition.lcdui.Graphics;

public class FloatingText extends Sprite
{

    private String text;
    private int age;

    public FloatingText(int x, int y, String text)
    {
        super(x, y);
        width = Loader.font.stringWidth(text) + 4;
        height = Loader.font.getHeight();
        age = 0;
        this.text = text;
    }

    public final void draw(Graphics g)
    {
        g.setClip(screenX, screenY, width, height);
        g.setColor(255, 255, 255);
        g.drawString(text, screenX, screenY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 1000, 1000);
    }

    public final boolean update(TileMap map)
    {
        worldY -= (2 * (1 << 16)) / 5;

        age++;

        // With a 12-pixel font, height drops at ages 102, 104 and so on, and reaches 0 at age 124,
        // when update returns false without calling the base update.
        if (age > 100 && (age & 1) == 0)
        {
            height--;

            if (height == 0)
            {
                return false;
            }
        }

        return super.update(map);
    }
}
