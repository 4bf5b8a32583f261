/*
 * Base for game objects. Positions and sizes are 16.16 fixed point, and image is a horizontal
 * strip of equal-width frames. update turns the world position into screen pixels using the map's
 * scroll, and subclasses change position and frame before calling super.update.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {

	public int worldX, worldY;
	public int screenX, screenY;
	public Sprite next;
	public Image image;
	public int frame;
	public int width, height;


	public Sprite(int x, int y) {
		worldX = x << 16;
		worldY = y << 16;
		screenX = -1000;
		screenY = -1000;
		width = height = 0;
		image = null;
		frame = 0;
	}


	public boolean intersects(Rect r) {
		return worldX <= r.maxX && worldX + width >= r.minX && worldY <= r.maxY && worldY + height >= r.minY;
	}


	public void draw(Graphics g) {
		if( image == null )
			return;

		int i = width >> 16;
		g.setClip(screenX, screenY, i, height >> 16);
		// For frame 2 of a 16-pixel-wide sprite, the strip is drawn 32 pixels to the left under
		// the clip.
		g.drawImage(image, screenX - frame * i, screenY, Graphics.TOP | Graphics.LEFT);
	}


	public boolean update(TileMap map) {
		screenX = (worldX - map.scrollXFixed()) >> 16;
		screenY = (worldY - map.scrollYFixed()) >> 16;
		return true;
	}
}
