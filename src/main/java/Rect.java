/**
 * Box bounds; their units, pixels or 16.16 fixed point, depend on the caller.
 */
public final class Rect
{

    public int minX = 0;
    public int maxX = 0;
    public int minY = 0;
    public int maxY = 0;

    public Rect()
    {
        minX = 0; maxX = 0;
        minY = 0; maxY = 0;
    }
}
