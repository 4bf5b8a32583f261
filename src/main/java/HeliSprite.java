/*
 * A helicopter that moves about 1.4 pixels per tick along one axis and changes course by the tile
 * under its bottom-left corner: codes 74 and 75 send it up and down, and 73 and 72 send it left
 * and right and also pick the facing frame. Drawing builds body, tail and a two-frame rotor from
 * three images under clip rectangles, and collisions use a small box near its base rather than the
 * drawn size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HeliSprite extends Sprite {

	private int moveMode, animTick, speed;
	private Image rotorImage;
	/**
	 * Static, so each new helicopter overwrites the rotor size that all instances use.
	 */
	private static int rotorWidth;
	private static int rotorHeight;
	private Image tailImage;


	public HeliSprite(int x, int y) {
		super(x, y);
		image = ImageCache.loadImage("/heli.png", false);
		tailImage = ImageCache.loadImage("/tail.png", false);
		width = (image.getWidth() / 2 + tailImage.getWidth() / 2) << 16;
		height = image.getHeight() << 16;
		rotorImage = ImageCache.loadImage("/FF_Rotors.png", false);
		rotorWidth = rotorImage.getWidth() / 2;
		rotorHeight = rotorImage.getHeight();
		speed = 0x16666;
		animTick = Loader.canvas.nextRandom() & 0x01;
		moveMode = 2;
	}


	public final boolean intersects(Rect r) {
		// The hit box spans 14 to 26 pixels from worldX and the bottom 10 pixels of its height.
		return (worldX + (14 << 16) <= r.maxX && worldX + (26 << 16) >= r.minX && worldY + height - (10 << 16) <= r.maxY && worldY + height >= r.minY);
	}


	public final void draw(Graphics g) {
		if( frame == 0 ) {
			g.setClip(screenX, screenY, 48, 30);
			g.drawImage(image, screenX, screenY, Graphics.TOP | Graphics.LEFT);
			g.setClip(screenX + 48, screenY - 4, 27, 30);
			g.drawImage(tailImage, screenX + 48, screenY - 4, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(screenX - 28, screenY - 4, 27, 30);
			g.drawImage(tailImage, (screenX - 27) - 28, screenY - 4, Graphics.TOP | Graphics.LEFT);
			g.setClip(screenX + 27 - 28, screenY, 48, 30);
			g.drawImage(image, (screenX - 48 + 27) - 28, screenY, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(screenX + 23 - 41, screenY - 4, rotorWidth, rotorHeight);
		// The rotor alternates frames every 8 ticks by shifting the strip one rotor width left.
		g.drawImage(rotorImage, (screenX + 23 - 41) - (((animTick >> 3) & 1) * rotorWidth), screenY - 4, Graphics.TOP | Graphics.LEFT);
	}


	public final boolean update(TileMap map) {
		if( moveMode == 1 ) {
			worldY -= speed;
		} else if( moveMode == 2 ) {
			worldY += speed;
		} else if( moveMode == 3 ) {
			worldX -= speed;
		} else if( moveMode == 4 ) {
			worldX += speed;
		}
		int i = map.tileAt(worldX >> 16, worldY + height >> 16);
		if( i == 74 ) {
			moveMode = 1;
		} else if( i == 75 ) {
			moveMode = 2;
		} else if( i == 73 ) {
			frame = 0;
			moveMode = 3;
		} else if( i == 72 ) {
			frame = 1;
			moveMode = 4;
		}
		animTick++;
		return super.update(map);
	}
}
