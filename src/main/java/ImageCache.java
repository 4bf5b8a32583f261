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
			// With allowUnload, the image's pixels, alpha included, are copied into a new image of
			// the same size, and the copy is what gets cached.
			int[] pixels = new int[image.getWidth() * image.getHeight()];
			image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
			imageNode.image = Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
		} else {
			imageNode.image = image;
		}
		imageNode.next = head;
		head = imageNode;

		return imageNode.image;
	}
}
