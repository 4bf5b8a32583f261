/*
 * A singly linked list of sprites threaded through each sprite's next field. Adding pushes onto
 * the front, so painting and hit tests visit the newest sprite first. updateAll removes any sprite
 * whose update returns false while it walks the list.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteList
{
    private GameCanvas engine;
    private Sprite head;

    public SpriteList(GameCanvas canvas)
    {
        engine = canvas;
        head = null;
    }

    public final void add(Sprite sprite)
    {
        sprite.next = head;
        head = sprite;
    }

    public final void paintAll(Graphics graphics)
    {
        for (Sprite sprite = head; sprite != null; sprite = sprite.next)
        {
            sprite.draw(graphics);
        }
    }

    /**
     * Returns the first sprite that intersects, in newest-first order, or null if none does.
     */
    public final Sprite findHit(Rect rect)
    {
        for (Sprite sprite = head; sprite != null; sprite = sprite.next)
        {
            if (sprite.intersects(rect))
            {
                return sprite;
            }
        }

        return null;
    }

    public final void updateAll(TileMap tileMap)
    {
        Sprite sprite = head;
        Sprite previous = null;

        while (sprite != null)
        {
            if (!sprite.update(tileMap))
            {
                if (previous == null)
                {
                    head = sprite.next;
                }
                else
                {
                    // Unlinking leaves previous unchanged, so the next survivor links after it.
                    previous.next = sprite.next;
                }
            }
            else
            {
                previous = sprite;
            }

            // A removed sprite's next is still followed, so the walk continues past it.
            sprite = sprite.next;
        }
    }
}
