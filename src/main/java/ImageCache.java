import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCache {

	static ListNode head = null;


	public static final void clearCache() {
		// Dropping the list head releases every cached image at once.
		head = null;
		System.gc();
	}


	public static final Image loadImage(String name, boolean allowUnload) {
		ListNode imageNode = head;
		while( imageNode != null ) {
			// Names are compared upper-cased and trimmed, so lookups ignore case and surrounding
			// spaces.
			if( name.toUpperCase().trim().compareTo(imageNode.label) == 0 )
				return imageNode.image;
			imageNode = imageNode.next;
		}

		Image image;
		try {
			image = Image.createImage(name);
			System.gc();
		} catch( Exception e ) {
			return null;
		}

		imageNode = new ListNode();
		imageNode.label = name.toUpperCase().trim();

		if( allowUnload ) {
			// With allowUnload, the image is copied into a mutable image of the same size, and the
			// copy is what gets cached.
			imageNode.image = Image.createImage(image.getWidth(), image.getHeight());
			imageNode.image.getGraphics().drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			imageNode.image = image;
		}
		imageNode.next = head;
		head = imageNode;

		return imageNode.image;
	}
}
