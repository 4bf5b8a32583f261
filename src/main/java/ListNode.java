import javax.microedition.lcdui.Image;

/**
 * A node.
 */
public class ListNode
{

    /**
     * The image attached to this node.
     */
    public Image image;
    /**
     * The text we use to label this node.
     */
    public String label;
    /**
     * The next node in the list.
     */
    public ListNode next;
}
