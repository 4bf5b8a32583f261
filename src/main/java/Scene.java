/*
 * A screen driven per frame: update advances it and returns a code, and render paints it.
 */
import javax.microedition.lcdui.Graphics;

public abstract interface Scene
{
	public abstract int update();

	public abstract void render(Graphics g);
}
