/*
 * Holds a grid with one byte per tile, loaded from a map resource, and draws the visible window of
 * it from a tileset image cut into equal cells. The constructor reads a 24-byte header whose first
 * eight bytes give the column and row counts little-endian, then one byte row per map row.
 * setScroll picks the pixel window, optionally wrapping, and drawTiles walks it cell by cell.
 * tileLookup maps a tile number to the cell that is drawn, and updateAnimations rewrites it, so
 * animated tiles change without touching tiles.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
	public int columns;
	public int rows;
	public int tileWidth;
	public int viewWidth;
	public int tileHeight;
	public int viewHeight;
	public int scrollX;
	public int scrollY;
	public byte[][] tiles;
	private boolean wrapX;
	private boolean wrapY;
	private Image tileImage;
	private short[][] tileOffsets;
	public int clearColor;
	private byte[] tileLookup;
	private Chunk animations;

	/**
	 * Flags per tile number. drawTiles skips tiles with bit 0x2 set, and the array length sets the
	 * size of tileLookup.
	 */
	public static final byte[] tileFlags = new byte[]
			{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 0,
					0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1, 1, 1, 1,
					0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 0, 0, 0, 2, 0, 2,
					2, 2, 2, 0, 0, 0, 0, 2, 2, 2, 2,};

	TileMap(String mapFile, String tileFile, int width, int height, int screenWidth, int screenHeight)
	{
		InputStream mapStream = this.getClass().getResourceAsStream(mapFile);
		byte[] headerBytes = new byte[24];
		try
		{
			mapStream.read(headerBytes);
		} catch (Exception ex)
		{
		}
		int cols = readLittleEndian(headerBytes, 0, 4);
		int rows = readLittleEndian(headerBytes, 4, 4);
		this.tiles = new byte[rows][cols];
		for (int row = 0; row < rows; row++)
		{
			try
			{
				mapStream.read(this.tiles[row]);
			} catch (Exception ex)
			{
			}
		}
		try
		{
			mapStream.close();
		} catch (Exception ex)
		{
		}
		this.tileImage = ImageCache.loadImage(tileFile, false);
		this.tileWidth = width;
		this.tileHeight = height;
		int tilesAcross = this.tileImage.getWidth() / width;
		int tilesDown = this.tileImage.getHeight() / height;
		// Cells are numbered row-major. Example: a 128-wide sheet of 16-wide tiles puts cell 9 at
		// 16, 16.
		this.tileOffsets = new short[tilesAcross * tilesDown][2];
		int index = 0;
		for (int vy = 0; vy < tilesDown; vy++)
		{
			for (int vx = 0; vx < tilesAcross; vx++)
			{
				this.tileOffsets[index][0] = (short) (vx * width);
				this.tileOffsets[index][1] = (short) (vy * height);
				index++;
			}
		}
		// Starts as the identity, so each tile draws its own cell until an animation remaps it.
		this.tileLookup = new byte[tileFlags.length];
		for (int i = 0; i < this.tileLookup.length; i++)
		{
			this.tileLookup[i] = (byte) i;
		}
		this.columns = cols;
		this.rows = rows;
		this.viewWidth = screenWidth;
		this.viewHeight = screenHeight;
		this.scrollX = 0;
		this.scrollY = 0;
		this.wrapX = false;
		this.wrapY = false;
		// -1 means drawTiles paints no background fill.
		this.clearColor = -1;
	}

	public final void render(Graphics g, int x, int y)
	{
		g.setClip(x, y, this.viewWidth, this.viewHeight);
		drawTiles(g, x, y, x + this.viewWidth, y + this.viewHeight);
		g.setClip(0, 0, 1000, 1000);
	}

	public final int scrollXFixed()
	{
		return this.scrollX << 16;
	}

	public final int scrollYFixed()
	{
		return this.scrollY << 16;
	}

	/**
	 * Negative coordinates give -1; otherwise the cell indices wrap by modulo. Example: 16-wide
	 * tiles, 40 columns and worldX 700 give column 43 % 40 = 3. The result lies between 0 and 255.
	 */
	public final int tileAt(int worldX, int worldY)
	{
		if ((worldX < 0) || (worldY < 0))
		{
			return -1;
		}
		int col = worldX / this.tileWidth % this.columns;
		int row = worldY / this.tileHeight % this.rows;
		return this.tiles[row][col] & 0xFF;
	}

	private void drawTiles(Graphics g, int x1, int y1, int x2, int y2)
	{
		if (this.clearColor != -1)
		{
			g.setColor(this.clearColor);
			g.fillRect(x1, y1, x2 - x1, y2 - y1);
		}
		// Steps back to the tile edge at or before x1, and the double modulo keeps this correct
		// for negative values. Example: scrollX 20, x1 0 and width 16 give startX -4 and first
		// column 1.
		int startX = x1 - (((this.scrollX + x1) % this.tileWidth + this.tileWidth) % this.tileWidth);
		int col = ((this.scrollX + startX) / this.tileWidth % this.columns + this.columns) % this.columns;
		int startY = y1 - (((this.scrollY + y1) % this.tileHeight + this.tileHeight) % this.tileHeight);
		int row = ((this.scrollY + startY) / this.tileHeight % this.rows + this.rows) % this.rows;
		int y = startY;
		int tileRow = row;
		while (y < y2)
		{
			int x = startX;
			int tileCol = col;
			while (x < x2)
			{
				int tileIndex = this.tiles[tileRow][tileCol] & 0xFF;
				// Tile 0 and tiles flagged 0x2 are left undrawn.
				if ((tileIndex != 0) && ((tileFlags[tileIndex] & 0x2) == 0))
				{
					if (tileIndex > this.tileLookup.length)
					{
						return;
					}
					byte remapped = this.tileLookup[tileIndex];
					// Clips to one cell and offsets the whole sheet so that only the chosen cell
					// shows.
					g.setClip(x, y, this.tileWidth, this.tileHeight);
					g.drawImage(this.tileImage,
							x - this.tileOffsets[remapped][0],
							y - this.tileOffsets[remapped][1],
							Graphics.TOP | Graphics.LEFT);
				}
				tileCol++;
				if (tileCol >= this.columns)
				{
					tileCol = 0;
				}
				x += this.tileWidth;
			}
			tileRow++;
			if (tileRow >= this.rows)
			{
				tileRow = 0;
			}
			y += this.tileHeight;
		}
	}

	// Takes 16.16 fixed point coordinates; clamps to the map unless wrapping is enabled.
	public final void setScroll(int newX, int newY)
	{
		// Example clamp: 40 columns of 16 with a 176-wide view limit sx to 464.
		int sx = newX >> 16;
		int sy = newY >> 16;
		if (!this.wrapX)
		{
			if (sx < 0)
			{
				sx = 0;
			}
			if (sx > this.columns * this.tileWidth - this.viewWidth)
			{
				sx = this.columns * this.tileWidth - this.viewWidth;
			}
		}
		if (!this.wrapY)
		{
			if (sy < 0)
			{
				sy = 0;
			}
			if (sy > this.rows * this.tileHeight - this.viewHeight)
			{
				sy = this.rows * this.tileHeight - this.viewHeight;
			}
		}
		this.scrollX = sx;
		this.scrollY = sy;
	}

	public final void addAnimation(int tileIndex, byte[] indices, byte[] durations)
	{
		Chunk anim = new Chunk();
		anim.next = this.animations;
		this.animations = anim;
		anim.tile = tileIndex;
		anim.holdTimes = durations;
		anim.frames = indices;
		// Starting at -1 lets the first updateAnimations call move to frame 0 and write the lookup
		// at once.
		anim.frameIndex = -1;
		anim.holdTimer = -1;
	}

	public final void setWrap(boolean wrapHorizontal, boolean wrapVertical)
	{
		this.wrapX = wrapHorizontal;
		this.wrapY = wrapVertical;
	}

	public static final int readLittleEndian(byte[] data, int offset, int count)
	{
		int value = 0;
		int shift = 1;
		for (int i = 0; i < count; i++)
		{
			// Example: the bytes 0x28, 0, 0, 0 give 40.
			value += (data[(offset + i)] & 0xFF) * shift;
			shift <<= 8;
		}
		return value;
	}

	public final void updateAnimations()
	{
		for (Chunk anim = this.animations; anim != null; anim = anim.next)
		{
			// Each frame stays for holdTimes[frame] calls. Durations {3, 5} show frame 0 for three
			// calls, then frame 1 for five.
			anim.holdTimer -= 1;
			if (anim.holdTimer <= 0)
			{
				anim.frameIndex += 1;
				if (anim.frameIndex >= anim.frames.length)
				{
					anim.frameIndex = 0;
				}
				anim.holdTimer = anim.holdTimes[anim.frameIndex];
				this.tileLookup[anim.tile] = anim.frames[anim.frameIndex];
			}
		}
	}
}
