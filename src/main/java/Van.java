/*
 * A van sprite drawn from a body image, a door image and two wheel images, controlled by a state
 * number. The door is drawn in states 0 and 2, and the body bobs in states 1 and 2. In state 2 it
 * drives right with growing speed, moving the hero by the same amount, until it passes the map's
 * right edge and turns to state 4, which isDone reports. The starting state comes from
 * Loader.startAtVan, and setState lets other code change it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Van extends Sprite
{

    public int state;

    private Hero hero;

    private Image imgWheel;
    private Image imgDoor;

    private int tick;
    private int speed;

    public Van(int x, int y, Hero hero)
    {
        super(x, y);

        this.hero = hero;

        image = ImageCache.loadImage("/van.png", false);
        imgWheel = ImageCache.loadImage("/wheel.png", false);
        imgDoor = ImageCache.loadImage("/door.png", false);

        width = image.getWidth() << 16;
        height = image.getHeight() << 16;

        // Lifts the van by 9 pixels plus the wheel height.
        worldY += (-9 - imgWheel.getHeight()) << 16;

        speed = 0;
        tick = 0;

        if (Loader.startAtVan == false)
        {
            state = 0;
        }
        else
        {
            state = 1;
        }
    }

    public final boolean intersects(Rect other)
    {
        // Only a fixed 21 by 20 pixel box inside the van, from (32, 25) to (53, 45), counts as a
        // hit, and touching edges count too.
        return (worldX + (32 << 16) <= other.maxX)
                && (worldX + (53 << 16) >= other.minX)
                && (worldY + (25 << 16) <= other.maxY)
                && (worldY + (45 << 16) >= other.minY);
    }

    public final void draw(Graphics g)
    {
        g.setClip(0, 0, 1000, 1000);

        int yo = 0;

        if (state == 2 || state == 1)
        {
            // The body bobs one pixel, toggling every 8 ticks.
            if ((Loader.canvas.tickCount >> 3 & 1) != 0)
            {
                yo = 1; // van jumps
            }
        }

        g.drawImage(image, screenX, screenY + yo, Graphics.TOP | Graphics.LEFT);

        if (state == 2 || state == 0)
        {
            g.drawImage(imgDoor, screenX + 33, screenY + 3 + yo, Graphics.TOP | Graphics.LEFT);
        }

        // The wheels do not take the bob offset, so they stay put while the body moves.
        g.drawImage(imgWheel, screenX + 17, screenY + 25, Graphics.TOP | Graphics.LEFT);
        g.drawImage(imgWheel, screenX + 58, screenY + 25, Graphics.TOP | Graphics.LEFT);
    }

    public final boolean isDone()
    {
        return state == 4;
    }

    public final void setState(int state)
    {
        this.state = state;
    }

    public final boolean update(TileMap map)
    {
        tick++;

        if (state == 2)
        {
            worldX += speed;
            // The hero is moved by the same step, so he rides along.
            hero.worldX += speed;

            // Speed grows by 3276 (0.05 pixel) per tick while it is below 91750. Starting from 0,
            // 28 steps reach 91728, still below, so a 29th step caps it at 95004.
            if (speed < 14 * (1 << 16) / 10)
            {
                speed += (1 << 16) / 20;
            }

            // Compares against the map width converted to 16.16 fixed point.
            if (worldX > ((map.columns * map.tileWidth) << 16))
            {
                state = 4;
            }
        }

        return super.update(map);
    }
}
