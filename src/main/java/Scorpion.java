/**
 * An enemy that walks left or right at 4/5 of a pixel per tick in 16.16 fixed point. It turns back
 * when the tile at its left edge, one pixel above its bottom, is 72 while walking left or 73 while
 * walking right. When its 250-tick walk timer runs out it pauses for a random time and then picks
 * a new direction at random. One tick counter drives a two-frame walk animation, and the same
 * frames run more slowly while it pauses.
 */
public final class Scorpion extends Sprite
{

    private static final int MODE_LEFT = 1;
    private static final int MODE_RIGHT = 2;
    private static final int MODE_PAUSE = 3;

    private int mode;
    private int previousMode;

    private int modeTimer;
    private int tick;

    public Scorpion(int x, int y)
    {
        super(x, y);

        image = ImageCache.loadImage("/FF_Scorp.png", false);
        width = (16 << 16);
        height = image.getHeight() << 16;
        // Moves the top up so the bottom sits 16 pixels below the given y, whatever the image
        // height.
        worldY += (16 << 16) - height;
        // A random start value from 0 to 15 shifts the animation phase of each scorpion.
        tick = Loader.canvas.nextRandom() & 0x0F;
        modeTimer = 5 * 50;
        mode = MODE_LEFT;
    }

    public final boolean update(TileMap map)
    {
        tick++;

        // switch mode if necessary
        if (mode == MODE_LEFT || mode == MODE_RIGHT)
        {
            modeTimer--;

            if (modeTimer <= 0)
            {
                // The pause lasts (3 + 0..3) * 50, so between 150 and 300 ticks.
                modeTimer = (3 + (Loader.canvas.nextRandom() & 0x3)) * 50;
                previousMode = mode;
                mode = MODE_PAUSE;
            }
        }

        // perform movement
        if (mode == MODE_LEFT)
        {
            // movement to the left
            frame = 0 + ((tick >> 3) & 1);
            worldX -= (4 * (1 << 16)) / 5;

            // The tile is checked after the move, so the turn takes effect from the next tick.
            if (map.tileAt(worldX >> 16, (worldY + height - 1) >> 16) == 72)
            {
                mode = MODE_RIGHT; // turn around
            }
        }
        else if (mode == MODE_RIGHT)
        {
            // movement to the right
            frame = 2 + ((tick >> 3) & 1);
            worldX += (4 * (1 << 16)) / 5;

            if (map.tileAt(worldX >> 16, (worldY + height - 1) >> 16) == 73)
            {
                mode = MODE_LEFT; // turn around
            }
        }
        else if (mode == MODE_PAUSE)
        {
            // stand still, facing the previous direction, with a slower animation
            if (previousMode == MODE_LEFT)
            {
                // Shifting by 5 flips the frame every 32 ticks instead of every 8 as in walking.
                frame = 0 + ((tick >> 5) & 1);
            }
            else
            {
                frame = 2 + ((tick >> 5) & 1);
            }

            modeTimer--;

            if (modeTimer <= 0)
            {
                modeTimer = 5 * 50;
                if ((Loader.canvas.nextRandom() & 1) == 0)
                {
                    mode = MODE_LEFT;
                }
                else
                {
                    mode = MODE_RIGHT;
                }
            }
        }

        // do standard cleanup
        return super.update(map);
    }
}
