/**
 * Node is a plain linked-list cell holding one camera position of a level's intro, in 16.16
 * fixed point.
 */
public class Node {

	public Node next;
	public int x;
	public int y;

}
