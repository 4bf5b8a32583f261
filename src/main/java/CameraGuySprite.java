/**
 * Two-frame figure cut from a side-by-side strip, with its bottom set 16 pixels below spawn y;
 * each update shows frame 1 once the hero's x plus 16 pixels reaches the figure's centre,
 * otherwise frame 0.
 */
public final class CameraGuySprite extends Sprite {

	private Hero hero;
	public boolean paid = false;

	public CameraGuySprite(int x, int y, Hero hero) {
		super(x, y);
		this.hero = hero;
		image = ImageCache.loadImage("/FF_CameraGuy.png", false);
		width = image.getWidth() / 2 << 16;
		height = image.getHeight() << 16;
		worldY += (1 << 20) - height;
	}


	public final boolean update(TileMap map) {
		if( hero != null ) {
			if( hero.worldX + (32 / 2 << 16) >= (worldX + (width >> 1)) ) {
				frame = 1;
			} else {
				frame = 0;
			}
		} else {
			frame = 0;
		}
		return super.update(map);
	}
}
