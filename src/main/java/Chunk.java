/**
 * A list node holding one tile animation: its frames, how long each is held, and where it stands.
 */
public class Chunk
{

    public byte holdTimes[];
    public int holdTimer;
    public byte frames[];
    public int frameIndex;
    public int tile;
    /**
     * The next chunk in the list.
     */
    public Chunk next;
}
