/**
 * Walks one pixel per tick and turns back when it goes 200 pixels left or 400 pixels right of the
 * map scroll, or when the tile just past its leading edge is not code 68 or 69. A countdown, first
 * 200 plus the range argument and then 300, starts a jump (state 2) that lands back at its spawn
 * y.
 */
public final class CrocSprite extends Sprite {

	private int animTick, speed, direction, countdown, groundY, state, range;
	private SpriteList controller;


	public CrocSprite(int x, int y, int range, SpriteList controller) {
		super(x, y);
		image = ImageCache.loadImage("/FF_Bad_Croc.png", false);
		width = 1 << 20;
		height = image.getHeight() << 16;
		this.controller = controller;
		animTick = Loader.canvas.nextRandom() & 0x0f;
		direction = -1;
		countdown = 200 + range;
		groundY = y;
		this.range = 8 * 50;
		state = 1;
	}


	public final boolean update(TileMap map) {
		int spriteX, spriteY, leftTile, rightTile;
		animTick++;
		if( state == 2 ) {
			frame = 2 + ((animTick >> 2) & 1);
			speed += 0x3333;
			worldY += speed;
			if( worldY >= (groundY << 16) ) {
				worldY = groundY << 16;
				state = 1;
				countdown = 300;
			}
		} else if( state == 1 ) {
			if( direction < 0 ) {
				worldX -= 1 << 16;
				if( worldX >> 16 <= map.scrollX - 200 ) {
					direction = 1;
					// Returning here skips the tile probe and the countdown on the tick it turns.
					return super.update(map);
				}
				frame = 0 + ((animTick >> 3) & 1);
			} else if( direction > 0 ) {
				worldX += 1 << 16;
				if( worldX >> 16 >= map.scrollX + 400 ) {
					direction = -1;
					return super.update(map);
				}
				frame = 4 + ((animTick >> 3) & 1);
			}
			spriteX = worldX >> 16;
			spriteY = worldY >> 16;
			leftTile = map.tileAt(spriteX - 1, spriteY);
			rightTile = map.tileAt(spriteX + 17, spriteY);
			if( direction < 0 && leftTile != 68 && leftTile != 69 ) {
				direction = 1;
			}
			if( direction > 0 && rightTile != 68 && rightTile != 69 ) {
				direction = -1;
			}
			countdown--;
			if( countdown <= 0 ) {
				// The jump starts at -4 px per tick, and gravity adds 0x3333 (0.2 px) each tick,
				// so it rises for 20 ticks and about 38 px before falling back to groundY.
				speed = -0x40000;
				state = 2;
			}
		}
		return super.update(map);
	}
}
