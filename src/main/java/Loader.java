/*
 * Top-level scene that the canvas drives. The first paint shows a splash, and updates wait until 3
 * seconds after that paint before handing off to the current screen, whose update returns the id
 * of the screen to run next. A change of id drops the old screen and the image cache before
 * building the new one. Static fields hold shared state, such as the text strings, score, lives,
 * flags and the canvas that sprites reach through Loader.canvas.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Loader implements Scene {

	private Scene screen;
	private int screenId;

	public static int level = -1;
	public static int legacyDevice = 0;
	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static boolean showTitle = true;
	public static boolean startAtVan = false;

	public static boolean healthLocked = false;
	public static boolean highJump = false;
	public static int lives;

	private Image splash;
	private boolean ready;
	private long splashStart;

	public static GameCanvas canvas;

	private static Image symbols;
	public static String[] texts;
	public static int score;

	public Loader(GameCanvas canvas) {
		this.canvas = canvas;
		if( System.getProperty("microedition.platform").indexOf("3650") >= 0 ) {
			legacyDevice = 1;
		}

		try {
			InputStream inputstream = getClass().getResourceAsStream("/text.bin");
			// The string count is two bytes, low byte first: 0x05 then 0x01 gives 261.
			int i = (inputstream.read() & 0xff) | (inputstream.read() & 0xff) << 8;
			texts = new String[i];
			DataInputStream datainputstream = new DataInputStream(inputstream);
			for( int j = 0; j < i; j++ ) {
				texts[j] = datainputstream.readUTF();
			}

			inputstream.close();
		} catch( Exception exception ) {
		}
		try {
			splash = Image.createImage("/splash.png");
			symbols = Image.createImage("/symbols.png");
		} catch( Exception e ) {
		}
		ready = false;
	}

	// Splits the text into lines narrower than n pixels, breaking at spaces, '@', '.' or newlines
	public static final String[] wrapText(String s, int n) {
		int e = s.length();
		int x1 = 0, x2 = 0, x3 = 0;
		int pos = 0, spaceBreak = 0, symbolBreak = 0;
		int j = 0x0a;
		int first, k = 0x0a, l = 0x028;
		String lines[] = new String[k];
		char c[] = s.toCharArray();
		do {
			if( pos < e && c[pos] != ' ' && c[pos] != '@' && c[pos] != '.' && c[pos] != '\n' ) {
				pos++;
			} else {
				// While the text from the line start fits, a space records a break before itself
				// and '@' or '.' records one after itself; a newline or the end of text ends the
				// line.
				if( font.stringWidth(s.substring(x1, pos)) < n ) {
					if( pos >= e ) {
						spaceBreak = pos;
					} else {
						if( c[pos] == ' ' ) {
							spaceBreak = pos;
						}
						if( c[pos] == '@' || c[pos] == '.' ) {
							symbolBreak = pos + 1;
						}
						if( c[pos] == '\n' ) {
							spaceBreak = pos;
						} else {
							pos++;
							continue;
						}
					}
				}
				// A break falls at the last space first, then at the last '@' or '.', then at the
				// current position, so a word wider than the line stays whole.
				x2 = pos;
				if( symbolBreak != x1 ) {
					x2 = symbolBreak;
				}
				if( spaceBreak != x1 ) {
					x2 = spaceBreak;
				}
				lines[x3] = s.substring(x1, x2);
				if( x2 >= c.length ) {
					break;
				}
				if( c[x2] == ' ' || c[x2] == '\n' ) {
					x2++;
				}
				x1 = pos = spaceBreak = symbolBreak = x2;
				x3++;
				// Capacity grows 10, 30, 70, 110 and so on: the step doubles while capacity is
				// under 40, then stays at 40.
				if( x3 >= k ) {
					if( k < l ) {
						j <<= 1;
					}
					k += j;
					String grown[] = new String[k];
					System.arraycopy(lines, 0, grown, 0, lines.length);
					lines = grown;
				}
			}
		} while( true );
		first = 0;
		// Drops trailing null or empty entries; if every entry is empty, the array is returned
		// untrimmed.
		for( int last = lines.length - 1; last >= first; ) {
			if( lines[last] == null || lines[last].compareTo("") == 0 ) {
				last--;
				continue;
			}
			String trimmed[] = new String[last - first + 1];
			System.arraycopy(lines, first, trimmed, 0, last - first + 1);
			lines = trimmed;
			break;
		}

		return lines;
	}

	public final void render(Graphics g) {
		if( splash != null ) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawImage(splash, GameCanvas.screenWidth / 2 - splash.getWidth() / 2, GameCanvas.screenHeight / 2 - splash.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			splashStart = System.currentTimeMillis();
			splash = null;
		} else if( ready ) {
			g.setFont(font);
			screen.render(g);
		}
	}

	public static final void drawSymbol(Graphics g, int arrow, int x, int y) {
		g.setClip(x, y, 10, 10);
		// The symbols image is a strip of 10 by 10 cells; arrow 3 shifts it 30 pixels left under
		// the clip, and the clip is then reset to a 1000-pixel square.
		g.drawImage(symbols, x - (arrow * 10), y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 1000, 1000);
	}

	private void switchScreen(int nextScreen) {
		screen = null;

		ImageCache.clearCache();
		System.gc();

		// Any other id leaves screen null, and update then falls back to the main menu.
		switch( nextScreen ) {
		case 0: // MainMenu
			screen = new MainMenu(canvas);
			break;
		case 1: // Levelscreen
			screen = new LevelScreen(canvas);
			break;
		}

		System.gc();

		this.screenId = nextScreen;
	}

	public final int update() {
		if( screen == null && splash == null ) {
			switchScreen(0);
			return 0;
		} else if( !ready ) {

			// If no splash image loaded, splashStart is still 0, so this is true at once.
			ready = (splash == null && System.currentTimeMillis() - splashStart > 3000);
			if( ready ) {
				canvas.scheduleNextTick();
			}
		} else {
			int i = screen.update();
			if( i != screenId )
				switchScreen(i);
		}
		return 0;
	}
}
