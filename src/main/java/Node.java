/**
 * Node is a plain linked-list cell holding a priority and a count; the shown code never reads
 * these fields.
 */
public class Node {

	public Node next;
	public int priority;
	public int count;

}
