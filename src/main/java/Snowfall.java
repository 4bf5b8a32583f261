/*
 * A particle effect: count two-pixel dots start at random offsets inside a w by h area, drift as
 * their velocities change each tick, and are drawn in one colour. update reports whether any dot
 * is still inside the view.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Snowfall extends Sprite {

	int[] vx;
	int[] vy;
	int[] xFixed;
	int[] yFixed;
	int[] screenX2, screenY2;

	private int color;

	private static Random random;


	public Snowfall(int x, int y, int w, int h, int count, int color, int dir) {
		super(x, y);
		if( random == null ) {
			random = new Random( System.currentTimeMillis() );
		}
		this.color = color;
		xFixed = new int[count];
		yFixed = new int[count];
		vx = new int[count];
		vy = new int[count];
		screenX2 = new int[count];
		screenY2 = new int[count];

		for( int i = 0; i < count; i++ ) {
			// Offsets fall in 0 to w-3 and 0 to h-3 pixels, so w and h must exceed 2.
			xFixed[i] = x + ((random.nextInt() & 0xffffff) % (w - 2) << 16);
			yFixed[i] = y + ((random.nextInt() & 0xffffff) % (h - 2) << 16);
			vx[i] = (random.nextInt() % 16) << 14;
			if (dir == 2)
			{
				// dir 2 gives an upward start of 0 to 3.75 px per tick; any other value quarters
				// vx to within about 0.9 px and starts the dot at vertical rest.
				vy[i] = -((random.nextInt() & 0x0F) << 14);
			} else
			{
				vx[i] >>= 2;
				vy[i] = 0;
			}
			screenX2[i] = -10 << 16;
			screenY2[i] = -10 << 16;            
		}
	}


	public final void draw(Graphics g) {
		g.setColor(color);
		g.setClip(0, 0, 400, 400);
		for( int i = 0; i < xFixed.length; i++ ) {
			g.fillRect(screenX2[i], screenY2[i], 2, 2);
		}
	}


	public final boolean update(TileMap map) {
		boolean visible = false;
		for( int i = 0; i < xFixed.length; i++ ) {
			// Each tick vx drops by about 0.01 px and vy grows by about 0.1 px.
			vx[i] -= 655;
			vy[i] += 6553;
			xFixed[i] += vx[i];
			yFixed[i] += vy[i];
			screenX2[i] = xFixed[i] - map.scrollXFixed() >> 16;
			screenY2[i] = yFixed[i] - map.scrollYFixed() >> 16;
			if( screenX2[i] > -2 && screenX2[i] < map.viewWidth && screenY2[i] > -2 && screenY2[i] < map.viewHeight ) {
				visible = true;
			}
		}
		return visible;
	}
}
