/**
 * A list node holding a byte buffer with its read state.
 */
public class Chunk
{

    public byte data[];
    public int size;
    public byte table[];
    public int offset;
    public int bits;
    /**
     * The next chunk in the list.
     */
    public Chunk next;
}
