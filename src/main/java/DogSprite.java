/**
 * Walks one pixel per tick, left in state 1 and right in state 2, changing animation frame every 8
 * ticks. Reaching tile code 73 or 72 freezes it in state 3 for 10 ticks, after which it walks left
 * or right respectively.
 */
public final class DogSprite extends Sprite {

	private int animTick;
	private int state, nextState, pauseTimer;


	public DogSprite(int x, int y) {
		super(x, y);
		image = ImageCache.loadImage("/FF_Bad_Dog.png", false);
		width = 40 << 16;
		height = image.getHeight() << 16;
		worldY += (1 << 20) - height;
		animTick = Loader.canvas.nextRandom() & 0x0f;
		state = 1;
	}


	public final boolean update(TileMap map) {
		animTick++;
		if( state == 1 ) {
			frame = 0 + (animTick >> 3 & 1);
			worldX -= (1 << 16);
		} else if( state == 2 ) {
			frame = 2 + (animTick >> 3 & 1);
			worldX += (1 << 16);
		}
		if( pauseTimer > 0 ) {
			pauseTimer--;
			if( pauseTimer == 0 )
				state = nextState;
		} else {
			// The probe point is the horizontal centre of its bottom pixel row.
			int tile = map.tileAt(worldX + (width >> 1) >> 16, worldY + height - 1 >> 16);
			if( tile == 73 ) {
				state = 3;
				nextState = 1;
				pauseTimer = 10;
			} else if( tile == 72 ) {
				state = 3;
				nextState = 2;
				pauseTimer = 10;
			}
		}
		return super.update(map);
	}
}
