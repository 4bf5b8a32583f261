/*
 * Runs the front-end screen as a state machine. The constructor restores the sound setting and the
 * high-score table from records, picks the starting state from Loader.level and Loader.lives, and
 * builds the scrolling backdrop and the menus. Each frame, update advances the current state and
 * render draws it. The states are 1 main menu, 2 score board, 3 help, 4 about, 5 title, 6 hand
 * back (update returns 1), 7 quit, 8 curtain closing, 10 finish screen and 11 name entry. render
 * stores whether the curtain has closed, and update then moves to nextState. Key sequences typed
 * on the main menu set static unlock flags that are copied into Loader when a run starts.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu
		implements Scene
{
	/**
	 * Record store names for the high-score table and for the last name entered; both are read and
	 * written through GameCanvas.
	 */
	private static String scoresRecord = "FFHS";
	private static String lastNameRecord = "FFLN";
	private static final String aboutText = Loader.texts[18];
	private static final String helpText = Loader.texts[17];
	private static final String headerText = Loader.texts[19];
	private static final String finishTitle = Loader.texts[20];
	private static final String finishLine = Loader.texts[21];
	private static final String[] menuItems = {Loader.texts[22], Loader.texts[23], Loader.texts[24], Loader.texts[25], Loader.texts[26], Loader.texts[27]};
	private static final String[] menuItemsShort = {Loader.texts[22], Loader.texts[23], Loader.texts[24], Loader.texts[25], Loader.texts[27]};
	private static final String soundOn = Loader.texts[28];
	private static final String soundOff = Loader.texts[29];
	private static final String infoText = Loader.texts[30];
	/**
	 * One row per level: display name, map resource, tileset resource, intro text and a five-digit
	 * string. The final three-field row is not a level, so levels.length - 1 is the number of
	 * playable levels, and reaching that index selects the finish screen.
	 */
	public static final String[][] levels =
			{{(Loader.texts[42] + " 1"), "/Level010.map", "/FF-Tileset03.png", Loader.texts[42] + " 1\n\n" + Loader.texts[31], "04300"},
					{(Loader.texts[42] + " 2"), "/Level020.map", "/FF-Tileset03.png", Loader.texts[42] + " 2\n\n" + Loader.texts[32], "07000"},
					{(Loader.texts[42] + " 3"), "/Level030.map", "/FF-Tileset03.png", Loader.texts[42] + " 3\n\n" + Loader.texts[33], "08000"},
					{(Loader.texts[42] + " 4"), "/Level040.map", "/FF-Tileset03.png", Loader.texts[42] + " 4\n\n" + Loader.texts[34], "08000"},
					{(Loader.texts[42] + " 5"), "/Level050.map", "/FF-Tileset03.png", Loader.texts[42] + " 5\n\n" + Loader.texts[35], "08000"},
					{(Loader.texts[42] + " 6"), "/Level060.map", "/FF-Tileset03.png", Loader.texts[42] + " 6\n\n" + Loader.texts[36], "08000"},
					{Loader.texts[37], "", ""}};
	/**
	 * Each row is a sequence of pressedKeys values, and matching a row in full on the main menu
	 * sets unlocked at the same index. Row 0 gives 10 lives and row 1 swaps the about text once.
	 * Rows 2 to 4 set Loader.startAtVan, Loader.healthLocked and Loader.highJump.
	 */
	private final int[][] unlockSequences =
			{{64, 2, 4, 2, 4, 8, 16},
					{64, 8, 16, 16, 16, 4, 2, 8},
					{64, 2, 2, 2, 2, 4, 8, 16},
					{64, 8, 8, 8, 2, 16, 16, 16},
					{64, 8, 2, 16, 4, 8, 2, 16, 4}};
	/**
	 * Static, so it outlives a menu instance, but it is cleared whenever the constructor builds
	 * the menu backdrop.
	 */
	public static boolean[] unlocked;
	/**
	 * Letters from Loader.texts[45] with two control entries appended at the end: '\003' deletes
	 * and '\002' commits. Built once and shared by every instance.
	 */
	private static char[] nameAlphabet;
	private SpriteList helicopters;
	private SpriteList cameraGuys;
	private TileMap map;
	private Selector mainMenu;
	private Selector helpMenu;
	private Selector aboutMenu;
	private Image logo;
	private int state;
	private GameCanvas canvas;
	private boolean curtainClosed;
	private int nextState;
	private int curtainHeight;
	/**
	 * Defaults used when no score record exists; kept sorted highest first and matched to names by
	 * index.
	 */
	private int[] scores = {30000, 25000, 20000, 10000, 5000};
	private String[] names = {"PLAYER", "PLAYER", "PLAYER", "PLAYER", "PLAYER"};
	private Selector scoreBoard;
	/**
	 * Number of keys matched so far for each row of unlockSequences.
	 */
	private byte[] sequenceProgress;
	/**
	 * Table slot the new score will take; set by beginScoreEntry before the name entry state.
	 */
	private int insertIndex;
	private String[] infoLines;
	private Image heroImage;
	/**
	 * Frame column shift for heroImage: 8 for the first sprite sheet and 0 for the fallback.
	 */
	private int heroOffset;
	/**
	 * Index into nameAlphabet of the entry highlighted during name entry.
	 */
	private int cursor;
	private String enteredName = "";
	public static final int[] palette =
			{0x5480e2, 0x5480ff, 0x42b3ad, 0x8080c0, 0xc08b56, 0x0080};

	public MainMenu(GameCanvas canvas)
	{
		this.canvas = canvas;
		// Sound stays off unless the record exists and its first byte is 1.
		byte[] soundRecord = GameCanvas.readRecord("FFSS");
		if ((soundRecord != null) && (soundRecord[0] == 1))
		{
			canvas.soundEnabled = true;
		}
		else
		{
			canvas.soundEnabled = false;
		}
		if (nameAlphabet == null)
		{
			// The two extra slots hold the delete and commit entries.
			nameAlphabet = new char[Loader.texts[45].length() + 2];
			int idx=0;
			for (idx = 0; idx < Loader.texts[45].length(); idx++)
			{
				nameAlphabet[idx] = Loader.texts[45].charAt(idx);
			}
			nameAlphabet[(idx++)] = '\003';
			nameAlphabet[(idx++)] = '\002';
		}
		this.infoLines = Loader.wrapText(infoText, GameCanvas.screenWidth * 90 / 100);
		// Record layout: name '~' score digits (least significant first) '~', repeated per entry.
		byte[] scoreData = GameCanvas.readRecord(scoresRecord);
		if (scoreData != null)
		{
			int recordIndex = 0;
			int position = 0;
			// Example: the bytes PLAYER~0053~ parse to the name PLAYER and the score 3*1000 +
			// 5*100 = 3500. Each pass fills the next table slot.
			while (recordIndex < scoreData.length)
			{
				this.names[position] = "";
				while ((recordIndex < scoreData.length) && (scoreData[recordIndex] != 126))
				{
					this.names[position] += (char) scoreData[recordIndex++];
				}
				// Steps past the '~' separator.
				recordIndex+=1;
				this.scores[position] = 0;
				int multiplier = 1;
				while ((recordIndex < scoreData.length) && (scoreData[recordIndex] != 126))
				{
					this.scores[position] += (scoreData[recordIndex++] - 48) * multiplier;
					multiplier *= 10;
				}
				recordIndex+=1;
				position += 1;
			}
		}
		// Loader.level 0 or more means play has just returned here: negative lives end the
		// run and goes to score entry; otherwise the next level starts, or after the last real
		// level the finish screen (state 10) shows.
		if (Loader.level >= 0)
		{
			if (Loader.lives < 0)
			{
				// Level -1 marks that no run is in progress, so the next menu built opens on the
				// title or the main menu.
				Loader.level = -1;
				beginScoreEntry();
			}
			else
			{
				Loader.level += 1;
				// Example: leaving level index 5 gives level 6, which equals levels.length - 1, so
				// the finish screen shows instead of a seventh level.
				if (Loader.level >= levels.length - 1)
				{
					this.state = 10;
				}
				else
				{
					// In this state the constructor builds no menus, and update returns 1 at once.
					this.state = 6;
				}
			}
		}
		else if (Loader.showTitle)
		{
			Loader.showTitle = false;
			this.state = 5;
		}
		else
		{
			this.state = 1;
		}
		// Only state 6 leaves at once; every other state needs the backdrop, the sprites and the
		// menus.
		if (this.state != 6)
		{
			this.map = new TileMap("/menu0.map", "/FF-Tileset03.png", 16, 16, GameCanvas.screenWidth, GameCanvas.screenHeight);
			this.map.setWrap(true, true);
			// setScroll takes 16.16 fixed point, so the view starts at pixel 128, 48.
			this.map.setScroll(128 << 16, 48 << 16);
			if (unlocked == null)
			{
				unlocked = new boolean[this.unlockSequences.length];
			}
			if (this.sequenceProgress == null)
			{
				this.sequenceProgress = new byte[this.unlockSequences.length];
			}
			int p=0;
			// Unlocks and partial sequences reset each time the menu is built, so codes must be
			// entered again after returning. Loader flags already set for a run are not changed
			// here.
			for (p = 0; p < this.unlockSequences.length; p++)
			{
				unlocked[p] = false;
				this.sequenceProgress[p] = 0;
			}
			this.helicopters = new SpriteList(canvas);
			this.cameraGuys = new SpriteList(canvas);
			for (int y = 0; y < this.map.rows; y++)
			{
				for (int x = 0; x < this.map.columns; x++)
				{
					int worldX = x * this.map.tileWidth;
					int worldY = y * this.map.tileHeight;
					// Marker tiles 81 and 82 become sprites and are cleared to 0, so the tile
					// itself is not drawn.
					if (this.map.tiles[y][x] == 81)
					{
						this.helicopters.add(new HeliSprite(worldX, worldY));
						this.map.tiles[y][x] = 0;
					}
					else if (this.map.tiles[y][x] == 82)
					{
						this.cameraGuys.add(new CameraGuySprite(worldX, worldY, null));
						this.map.tiles[y][x] = 0;
					}
				}
			}
			this.logo = ImageCache.loadImage("/FF-LOGO.png", false);
			this.heroOffset = 8;
			this.heroImage = ImageCache.loadImage("/FF_Guy2.png", false);
			// Falls back to the other sprite sheet, with no frame shift, when the first image does
			// not load.
			if (this.heroImage == null)
			{
				this.heroOffset = 0;
				this.heroImage = ImageCache.loadImage("/FF_Guy.png", false);
			}
			buildMainMenu();
			this.helpMenu = new Selector(0, 15, GameCanvas.screenWidth, GameCanvas.screenHeight - 30, Loader.wrapText(helpText, GameCanvas.screenWidth * 94 / 100), false);
			this.aboutMenu = new Selector(0, 15, GameCanvas.screenWidth, GameCanvas.screenHeight - 30, Loader.wrapText(aboutText, GameCanvas.screenWidth * 94 / 100), false);
			buildScoreBoard();
		}
		canvas.scheduleNextTick();
	}

	/**
	 * Copies the menu labels and appends the current sound label to item 4. The menu is rebuilt
	 * after each sound toggle so that the label follows the setting.
	 */
	private void buildMainMenu()
	{
		String[] items = new String[menuItems.length];
		for (int i = 0; i < menuItems.length; i++)
		{
			items[i] = menuItems[i];
			if (i == 4)
			{
				if (this.canvas.soundEnabled)
				{
					items[i] = (items[i] + " " + soundOn);
				}
				else
				{
					items[i] = (items[i] + " " + soundOff);
				}
			}
		}
		this.mainMenu = new Selector(0, 15, GameCanvas.screenWidth, GameCanvas.screenHeight - 30, items, true);
	}

	/**
	 * One line per table entry, name then score, in a box that runs from 15% to 85% of the screen
	 * height.
	 */
	private void buildScoreBoard()
	{
		String[] lines = new String[this.names.length];
		for (int i = 0; i < this.names.length; i++)
		{
			lines[i] = this.names[i] + "   " + this.scores[i];
		}
		this.scoreBoard = new Selector(0, GameCanvas.screenHeight * 15 / 100, GameCanvas.screenWidth, GameCanvas.screenHeight * 70 / 100, lines, false);
	}

	/**
	 * Shows the score board (state 2) unless Loader.score is strictly above some entry. The first
	 * such entry gives the insert slot, and name entry starts prefilled with the last saved name.
	 * Example: with the default table, a score of 12000 gives insertIndex 3, while a score equal
	 * to 5000 does not qualify.
	 */
	private void beginScoreEntry()
	{
		this.state = 2;
		for (int i = 0; i < this.scores.length; i++)
		{
			if (Loader.score > this.scores[i])
			{
				this.insertIndex = i;
				byte[] stored = GameCanvas.readRecord(lastNameRecord);
				if (stored != null)
				{
					for (int j = 0; j < stored.length; j++)
					{
						this.enteredName = (this.enteredName + (char) stored[j]);
					}
				}
				else
				{
					this.enteredName = "";
				}
				this.state = 11;
				break;
			}
		}
	}

	/**
	 * Fills the screen with blue, then draws the current state. The logo and map appear only
	 * behind the title and finish screens, and states 6 to 8 draw the curtain.
	 */
	public final void render(Graphics g)
	{
		g.setColor(25, 50, 220);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if ((this.state == 5) || (this.state == 10))
		{
			g.setClip(0, 0, 1000, 1000);
			g.drawImage(this.logo, GameCanvas.screenWidth / 2 - this.logo.getWidth() / 2, 8, Graphics.TOP | Graphics.LEFT);
			this.map.render(g, 0, 0);
		}
		g.setClip(0, 0, 1000, 1000);
		switch (this.state)
		{
			case 2:
				this.scoreBoard.paint(g);
				break;
			case 1:
				this.mainMenu.paint(g);
				break;
			case 3:
				this.helpMenu.paint(g);
				break;
			case 4:
				this.aboutMenu.paint(g);
				break;
			case 5:
				this.helicopters.paintAll(g);
				// Bit 4 of tickCount flips every 16 ticks, which makes the prompt blink.
				if ((this.canvas.tickCount >> 4 & 0x1) != 0)
				{
					g.setClip(0, 0, 1000, 1000);
					g.setColor(-1);
					g.drawString(Loader.texts[6], GameCanvas.screenWidth / 2 - Loader.font.stringWidth(Loader.texts[6]) / 2, 20 + this.logo.getHeight(), Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 10:
				this.cameraGuys.paintAll(g);
				// Clips to a single 32x32 cell so only one frame of the sprite strip shows.
				g.setClip(GameCanvas.screenWidth / 2 - 16 - 16, 92, 32, 32);
				// The frame index is 15 - heroOffset plus bit 5 of tickCount, so it alternates
				// every 32 ticks. With heroOffset 8 it switches between frames 7 and 8, shifting
				// the image left by 224 or 256.
				g.drawImage(this.heroImage, GameCanvas.screenWidth / 2 - 16 - 16 - (15 - this.heroOffset + (this.canvas.tickCount >> 5 & 0x1)) * 32, 92, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, 1000, 1000);
				g.setColor(-1);
				g.drawString(finishTitle, GameCanvas.screenWidth / 2 - Loader.font.stringWidth(finishTitle) / 2, 60, Graphics.TOP | Graphics.LEFT);
				g.drawString(finishLine, GameCanvas.screenWidth / 2 - Loader.font.stringWidth(finishLine) / 2, 76, Graphics.TOP | Graphics.LEFT);
				break;
			case 6:
			case 7:
			case 8:
				// update reads this in state 8 to know when to switch to nextState.
				this.curtainClosed = LevelScreen.drawCurtain(g, this.curtainHeight, false);
				break;
			case 11:
				g.setColor(-1);
				int regionTop = GameCanvas.screenHeight * 20 / 100;
				for (int i = 0; i < this.infoLines.length; i++)
				{
					g.drawString(this.infoLines[i], GameCanvas.screenWidth / 2 - Loader.font.stringWidth(this.infoLines[i]) / 2, regionTop + i * Loader.font.getHeight(), Graphics.TOP | Graphics.LEFT);
				}
				int nameX = GameCanvas.screenWidth / 2 - Loader.font.stringWidth(this.enteredName) / 2;
				int nameY = GameCanvas.screenHeight * 50 / 100;
				g.drawString(this.enteredName, nameX, nameY, Graphics.TOP | Graphics.LEFT);
				// The dash after the name blinks every 32 ticks.
				if ((this.canvas.tickCount >> 5 & 0x1) != 0)
				{
					int underlineY = nameY + Loader.font.getHeight();
					int underlineX = nameX + Loader.font.stringWidth(this.enteredName) + 2;
					g.setColor(200, 200, 200);
					g.drawLine(underlineX, underlineY, underlineX + 8, underlineY);
				}
				g.setColor(-1);
				int letterY = GameCanvas.screenHeight * 80 / 100;
				int letterX = GameCanvas.screenWidth / 2;
				if ((this.canvas.tickCount >> 4 & 0x1) != 0)
				{
					char current = nameAlphabet[this.cursor];
					// Entries at or below '\n', which include both control entries, are drawn as
					// symbols instead of font glyphs.
					if (current <= '\n')
					{
						Loader.drawSymbol(g, current, letterX - 5, letterY);
					}
					else
					{
						g.drawChar(current, letterX, letterY, Graphics.TOP | Graphics.HCENTER);
					}
				}
				g.setColor(-1);
				// Neighbouring entries fan out 18 apart on both sides, wrapping around the
				// alphabet, until they reach 40% of the screen width from the centre.
				int offset = 18;
				int spreadX = offset;
				int left = this.cursor - 1;
				int right = this.cursor + 1;
				while (spreadX < GameCanvas.screenWidth * 40 / 100)
				{
					if (left < 0)
					{
						left = nameAlphabet.length - 1;
					}
					char leftChar = nameAlphabet[left];
					if (leftChar <= '\n')
					{
						Loader.drawSymbol(g, leftChar, letterX - spreadX - 5, letterY);
					}
					else
					{
						g.drawChar(leftChar, letterX - spreadX, letterY, Graphics.TOP | Graphics.HCENTER);
					}
					if (right >= nameAlphabet.length)
					{
						right = 0;
					}
					char rightChar = nameAlphabet[right];
					if (rightChar <= '\n')
					{
						Loader.drawSymbol(g, rightChar, letterX + spreadX - 5, letterY);
					}
					else
					{
						g.drawChar(rightChar, letterX + spreadX, letterY, Graphics.TOP | Graphics.HCENTER);
					}
					left--;
					right++;
					spreadX += offset;
				}
				if ((this.canvas.tickCount >> 4 & 0x1) != 0)
				{
					int hintY = letterY + Loader.font.getHeight();
					g.setFont(Font.getDefaultFont());
					g.drawChar('<', 4, hintY, Graphics.TOP | Graphics.LEFT);
					g.drawChar('>', GameCanvas.screenWidth - 4, hintY, Graphics.TOP | Graphics.RIGHT);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shifts the entries at and below insertIndex down one, dropping the last, and writes the new
	 * entry. It then serialises the whole table in two passes: a sizing pass, then a fill pass.
	 * Digits go least significant first, so 4300 becomes 0034. A score of 0 writes no digits and
	 * reads back as 0.
	 */
	private void saveScores()
	{
		// Copies from the bottom upward so that no entry is overwritten before it has been moved.
		for (int i = this.scores.length - 1; i >= this.insertIndex + 1; i--)
		{
			this.names[i] = this.names[(i - 1)];
			this.scores[i] = this.scores[(i - 1)];
		}
		this.scores[this.insertIndex] = Loader.score;
		this.names[this.insertIndex] = this.enteredName;
		int totalLength = 0;
		String[] numericScores = new String[this.scores.length];
		for (int i = 0; i < this.scores.length; i++)
		{
			numericScores[i] = "";
			for (int value = this.scores[i]; value > 0; value /= 10)
			{
				numericScores[i] = (numericScores[i] + (char) (value % 10 + 48));
			}
			// The +1 counts the '~' after each score; names add their own separator below.
			totalLength += numericScores[i].length() + 1;
		}
		for (int i = 0; i < this.names.length; i++)
		{
			totalLength += this.names[i].length() + 1;
		}
		byte[] blob = new byte[totalLength];
		totalLength=0;
		for (int i = 0; i < this.names.length; i++)
		{
			for (int j = 0; j < this.names[i].length(); j++)
			{
				blob[(totalLength++)]=(byte) this.names[i].charAt(j);
			}
			blob[(totalLength++)]=126;
			for (int j = 0; j < numericScores[i].length(); j++)
			{
				blob[(totalLength++)]=(byte) numericScores[i].charAt(j);
			}
			blob[(totalLength++)]=126;
		}
		GameCanvas.writeRecord(scoresRecord, blob);
	}

	/**
	 * Steps tile animations when the backdrop exists, then runs the current state. Returns 1 only
	 * in state 6 and 0 otherwise.
	 */
	public final int update()
	{
		if (this.map != null)
		{
			this.map.updateAnimations();
		}
		switch (this.state)
		{
			case 2:
				this.scoreBoard.update();
				if (this.scoreBoard.isSettled())
				{
					this.mainMenu.reset();
					this.state = 1;
				}
				break;
			case 1:
				if (this.canvas.pressedKeys != 0)
				{
					for (int i = 0; i < this.unlockSequences.length; i++)
					{
						// A key that is not the next expected value resets that row to 0, even if
						// it equals the row's first value. Example: with progress 3 on row 2, the
						// value 2 advances it to 4.
						if (this.canvas.pressedKeys == this.unlockSequences[i][this.sequenceProgress[i]])
						{
							this.sequenceProgress[i]+=1;
							if (this.sequenceProgress[i] == this.unlockSequences[i].length)
							{
								unlocked[i] = true;
								this.sequenceProgress[i] = 0;
								this.mainMenu.reset();
							}
						}
						else
						{
							this.sequenceProgress[i] = 0;
						}
					}
				}
				this.mainMenu.update();
				if (this.mainMenu.isSettled())
				{
					switch (this.mainMenu.selected)
					{
						// Sets the run options from the unlock flags, then closes the curtain
						// (state 8) before state 6 returns 1.
						case 0:
							this.nextState = 6;
							this.curtainHeight = 0;
							this.curtainClosed = false;
							if (unlocked[0])
							{
								Loader.lives = 10;
							}
							else
							{
								Loader.lives = 3;
							}
							Loader.startAtVan = unlocked[2];
							Loader.healthLocked = unlocked[3];
							Loader.highJump = unlocked[4];
							Loader.score = 0;
							Loader.level = 0;
							this.state = 8;
							break;
						case 1:
							this.scoreBoard.reset();
							this.state = 2;
							break;
						case 2:
							this.helpMenu.reset();
							this.state = 3;
							break;
						case 3:
							// The unlock replaces the about text once and clears its own flag.
							if (unlocked[1])
							{
								this.aboutMenu = new Selector(0, 15, GameCanvas.screenWidth, GameCanvas.screenHeight - 30, Loader.wrapText("Chat-Ninja sucks!", GameCanvas.screenWidth * 80 / 100), false);
								unlocked[1] = false;
							}
							this.aboutMenu.reset();
							this.state = 4;
							break;
						case 4:
							this.canvas.soundEnabled = (!this.canvas.soundEnabled);
							byte[] toSave = new byte[1];
							if (this.canvas.soundEnabled)
							{
								toSave[0] = 1;
							}
							else
							{
								toSave[0] = 0;
							}
							GameCanvas.writeRecord("FFSS", toSave);
							buildMainMenu();
							// Keeps the highlight on the sound item after the rebuild.
							this.mainMenu.selected = 4;
							break;
						case 5:
							this.nextState = 7;
							this.state = 8;
					}
				}
				break;
			case 3:
				this.helpMenu.update();
				if (this.helpMenu.isSettled())
				{
					this.mainMenu.reset();
					this.state = 1;
				}
				break;
			case 4:
				this.aboutMenu.update();
				if (this.aboutMenu.isSettled())
				{
					this.mainMenu.reset();
					this.state = 1;
				}
				break;
			case 5:
				this.cameraGuys.updateAll(this.map);
				this.helicopters.updateAll(this.map);
				// Any frame with bit 0x20 set in pressedKeys leaves the title for the main menu.
				if ((this.canvas.pressedKeys & 0x20) != 0)
				{
					this.state = 1;
				}
				break;
			case 6:
				return 1;
			case 7:
				this.canvas.midlet.quit();
				break;
			case 8:
				// render sets curtainClosed; until then the height grows by 2 on each update.
				if (this.curtainClosed)
				{
					this.state = this.nextState;
				}
				else
				{
					this.curtainHeight += 2;
				}
				break;
			case 11:
				handleNameInput();
				break;
			case 10:
				// Holds the view at pixel 414, 82 while the finish screen shows, and restores the
				// menu scroll before score entry.
				this.map.setScroll(414 << 16, 82 << 16);
				this.cameraGuys.updateAll(this.map);
				if ((this.canvas.pressedKeys & 0x20) != 0)
				{
					this.map.setScroll(128 << 16, 48 << 16);
					beginScoreEntry();
				}
		}
		return 0;
	}

	/**
	 * Bit 0x2 moves the cursor left and 0x4 moves it right, both wrapping; bit 0x20 acts on the
	 * highlighted entry. Commit needs at least 3 characters; it saves the table and the name, then
	 * shows the updated board. Delete removes the last character, and any other entry is appended
	 * while the name is under 10 characters.
	 */
	private void handleNameInput()
	{
		if ((this.canvas.pressedKeys & 0x2) != 0)
		{
			this.cursor-=1;
			if (this.cursor < 0)
			{
				this.cursor = nameAlphabet.length - 1;
			}
		}
		if ((this.canvas.pressedKeys & 0x4) != 0)
		{
			this.cursor+=1;
			if (this.cursor >= nameAlphabet.length)
			{
				this.cursor = 0;
			}
		}
		if ((this.canvas.pressedKeys & 0x20) != 0)
		{
			if (this.cursor == nameAlphabet.length - 1)
			{
				if (this.enteredName.length() >= 3)
				{
					saveScores();
					GameCanvas.writeRecord(lastNameRecord, this.enteredName.getBytes());
					buildScoreBoard();
					this.state = 2;
				}
			}
			else if (this.cursor == nameAlphabet.length - 2)
			{
				if (this.enteredName.length() > 0)
				{
					this.enteredName = this.enteredName.substring(0, this.enteredName.length() - 1);
				}
			}
			else if (this.enteredName.length() < 10)
			{
				this.enteredName = (this.enteredName + nameAlphabet[this.cursor]);
			}
		}
	}
}
