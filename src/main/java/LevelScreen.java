/*
 * Runs one level as a Scene: the constructor loads the map for Loader.level, registers tile
 * animations, turns marker tiles into sprites, start and respawn points and a ring of camera
 * stops, and reads the level's time limit. Each tick, update moves the player and sprite lists and
 * then branches on state: 8 title pan (updateTitle), 4 curtain around a start or respawn, 1 play
 * (collectPickups), 7 pause (updatePause), 2 waiting for the van, 6 score tally and 5 game over.
 * render draws the map, the sprites and the overlay for the state, and stores drawCurtain's result
 * in transitionDone, which update reads on the next tick. update returns 0 once the scene should
 * end and 1 otherwise.
 */
import javax.microedition.lcdui.Graphics;

public class LevelScreen implements Scene {
	/**
	 * Each *Frames array pairs index by index with the *Holds array of the same length, and each
	 * pair is passed to tileMap.addAnimation in the constructor.
	 */
	public static final byte[] hazardFrames = {45, 46, 47, 46, 47, 46};
	public static final byte[] hazardHolds = {7, 6, 7, 9, 8, 5};
	public static final byte[] healthLeftFrames = {53, 55, 11, 55};
	public static final byte[] healthLeftHolds = {7, 13, 11, 10};
	public static final byte[] healthRightFrames = {54, 56, 12, 56};
	public static final byte[] healthRightHolds = {7, 13, 11, 10};
	public static final byte[] money1000Frames = {57, 58, 59};
	public static final byte[] money1000Holds = {19, 21, 22};
	public static final byte[] money250Frames = {48, 49, 50};
	public static final byte[] money250Holds = {18, 23, 20};
	public static final byte[] waterHolds = {10, 10, 10, 10};
	public static final byte[] crocWaterHolds = {9, 11};
	public static final byte[] waterFrames = {13, 14, 15, 14};
	public static final byte[] crocWaterFrames = {13, 14};
	public static final byte[] trampolineFrames = {29, 30};
	public static final byte[] trampolineHolds = {10, 30};
	public static final int[] spikeTileIds = {0};
	public static final int[] cursorTileIds = {10};
	/**
	 * These are read from Loader.texts when the class is initialized, so Loader.texts must already
	 * be filled before LevelScreen is first used.
	 */
	private static final String levelDoneText = Loader.texts[2];
	private static final String lastLevelDoneText = Loader.texts[4];
	private static final String gameOverText = Loader.texts[5];
	public static final String pressFireText = Loader.texts[6];
	private static final String takeText = Loader.texts[7];
	private static final String vanOpenText = Loader.texts[8];
	private static final String coinsLabel = Loader.texts[9];
	private static final String healthBonusLabel = Loader.texts[10];
	private static final String timeLabel = Loader.texts[12];
	private static final String pointsLabel = Loader.texts[14];
	private static final String[] pauseItems = {Loader.texts[15], Loader.texts[16]};
	private TileMap tileMap;
	private Hero player;
	private Rect cursor;
	/**
	 * Holds the HeliSprite objects built from marker tile 81; touching one calls attachHeli.
	 */
	private SpriteList lootList;
	/**
	 * Holds the dogs, crocodiles and scorpions; in collectPickups, touching any of them costs
	 * health on every tick of contact.
	 */
	private SpriteList coinList;
	private SpriteList guyList;
	private SpriteList effectList;
	/**
	 * Shared with Hero and every CrocSprite, which add their own floating texts to it.
	 */
	private SpriteList floatingTexts;
	private Van exitDoor;
	private GameCanvas game;
	/**
	 * Respawn position in 16.16 fixed point. It starts at the player's start position and moves
	 * each time the player touches a camera guy.
	 */
	private int respawnX;
	private int respawnY;
	/**
	 * The digits are written at indices 0, 1, 3, 4 and 6 as value + 48 by collectPickups. Indices
	 * 2 and 5 are never rewritten.
	 */
	private byte[] clockDigits;
	private int clockX;
	private int hudRight;
	/**
	 * Tick counters that update decrements. While one is above zero, render blinks the take text
	 * or the van-open text.
	 */
	private int messageTimer;
	private int bonusTimer;
	/**
	 * Clock digits from the right: tenths, seconds units, tens of seconds (0 to 5), minutes units
	 * and tens of minutes. collectPickups borrows between them as it counts down.
	 */
	private int digitOne;
	private int digitTwo;
	private int digitThree;
	private int digitFour;
	private int digitFive;
	private int phase;
	private int state;
	private long startTime;
	/**
	 * Time left in tenths of a second. It is added to the score at the end of the level.
	 */
	private long timeLeft;
	private int displayedScore;
	private long stateStart;
	/**
	 * Height in pixels of each curtain bar. drawCurtain clamps it to half the screen, which counts
	 * as fully closed.
	 */
	private int curtainHeight;
	private boolean transitionDone;
	private boolean initialized;
	/**
	 * Camera stops for the title pan, built head first, so they are in reverse scan order. Each
	 * position is offset so that the marker tile ends up in the centre of the screen.
	 */
	private Node checkpoints;
	/**
	 * Time at which the title pan next jumps to another checkpoint.
	 */
	private long lastTickTime;
	private Selector messageBox;
	private int targetX;
	private int targetY;
	private int scrollSpeed;
	private int scrollSpeedY;
	private Node currentCheckpoint;
	private Object gameOverData;
	private Object levelDoneData;
	private Object pickupData;
	/**
	 * Starts at -1 and is incremented on each entry into play, so it is 0 in the first run and the
	 * reward for a camera guy shrinks with each restart.
	 */
	private int takeIndex;
	/**
	 * Tile cell under the player on the previous tick, used to detect when the player leaves a
	 * crumbling tile.
	 */
	private int playerCol;
	private int playerRow;
	private int stuckTimer;
	private Selector pauseMenu;
	private long pauseStart;
	private int stateBeforePause;
	private boolean quitting;
	private boolean respawnPending;
	/**
	 * Reference time for the clock. It advances exactly 100 ms per tenth counted, and resuming
	 * from pause shifts it by the paused time.
	 */
	private long bonusTime;
	private boolean wasDown;

	public LevelScreen(GameCanvas game) {
		this.clockDigits = new byte[]{48, 48, 58, 48, 48, 46, 48};
		// touch the sprite classes once so they are loaded before the level starts
		new HeliSprite(0, 0);
		new Van(0, 0, null);
		new DogSprite(0, 0);
		new CrocSprite(0, 0, 0, null);
		new Scorpion(0, 0);
		new CameraGuySprite(0, 0, null);
		System.gc();
		this.game = game;
		// Row Loader.level of MainMenu.levels supplies the map arguments here, the intro text at
		// index 3 and the five-digit time limit at index 4.
		this.tileMap = new TileMap(MainMenu.levels[Loader.level][1], MainMenu.levels[Loader.level][2], 16, 16, GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.cursor = new Rect();
		// Several of these animated ids are the same ones collectPickups reacts to: 67 hurts, 76
		// and 77 pay, 78 and 79 heal, 68 and 69 are water, and 71 bounces.
		this.tileMap.addAnimation(71, trampolineFrames, trampolineHolds);
		this.tileMap.addAnimation(68, waterFrames, waterHolds);
		this.tileMap.addAnimation(69, crocWaterFrames, crocWaterHolds);
		this.tileMap.addAnimation(67, hazardFrames, hazardHolds);
		this.tileMap.addAnimation(78, healthLeftFrames, healthLeftHolds);
		this.tileMap.addAnimation(79, healthRightFrames, healthRightHolds);
		this.tileMap.addAnimation(76, money1000Frames, money1000Holds);
		this.tileMap.addAnimation(77, money250Frames, money250Holds);
		this.tileMap.clearColor = MainMenu.palette[Loader.level];
		this.lootList = new SpriteList(game);
		this.guyList = new SpriteList(game);
		this.coinList = new SpriteList(game);
		this.effectList = new SpriteList(game);
		this.floatingTexts = new SpriteList(game);
		this.player = new Hero(game, this.floatingTexts);
		this.player.loadImages();
		this.gameOverData = game.loadSound("/gameover.bin");
		this.levelDoneData = game.loadSound("/leveldone.bin");
		this.pickupData = game.loadSound("/pickup.bin");
		// replace marker tiles with the objects they stand for
		for (int row = 0; row < this.tileMap.rows; ++row) {
			for (int col = 0; col < this.tileMap.columns; ++col) {
				int x = col * this.tileMap.tileWidth;
				int y = row * this.tileMap.tileHeight;
				// Positions are pixels shifted into 16.16 fixed point, since the shift binds after
				// the subtraction. For example, a marker at column 3, row 5 gives worldX = 40 <<
				// 16 and worldY = 79 << 16.
				if (this.tileMap.tiles[row][col] == 80) {
					// With Loader.startAtVan the player starts beside the van instead. The start
					// marker is still cleared.
					if (!Loader.startAtVan) {
						this.player.worldX = x - 8 << 16;
						this.player.worldY = y - 1 << 16;
					}
					this.tileMap.tiles[row][col] = 0;
				} else if (this.tileMap.tiles[row][col] == 83) {
					this.exitDoor = new Van(x, y, this.player);
					this.tileMap.tiles[row][col] = 0;
					if (!Loader.startAtVan) continue;
					this.player.worldX = x - 16 << 16;
					this.player.worldY = y - 10 << 16;
					continue;
				}
				if (this.tileMap.tiles[row][col] == 81) {
					this.lootList.add(new HeliSprite(x, y));
					this.tileMap.tiles[row][col] = 0;
					continue;
				}
				if (this.tileMap.tiles[row][col] == 70) {
					this.coinList.add(new DogSprite(x, y));
					this.tileMap.tiles[row][col] = 0;
					continue;
				}
				// The crocodile gets a random value from 0 to 127. Its tile becomes the animated
				// croc water (69) rather than empty.
				if (this.tileMap.tiles[row][col] == 65) {
					this.coinList.add(new CrocSprite(x, y, game.nextRandom() & 127, this.floatingTexts));
					this.tileMap.tiles[row][col] = 69;
					continue;
				}
				if (this.tileMap.tiles[row][col] == 64) {
					this.coinList.add(new Scorpion(x, y));
					this.tileMap.tiles[row][col] = 0;
					continue;
				}
				if (this.tileMap.tiles[row][col] == 82) {
					this.guyList.add(new CameraGuySprite(x, y, this.player));
					this.tileMap.tiles[row][col] = 0;
					continue;
				}
				// Marker 66 adds a title-pan checkpoint, and it is the only marker that reaches
				// this point.
				if (this.tileMap.tiles[row][col] != 66) continue;
				Node spot = new Node();
				spot.next = this.checkpoints;
				spot.x = x - GameCanvas.screenWidth / 2 << 16;
				spot.y = y - GameCanvas.screenHeight / 2 << 16;
				this.checkpoints = spot;
				this.tileMap.tiles[row][col] = 0;
			}
		}
		this.stuckTimer = 0;
		this.playerCol = 0;
		this.playerRow = 0;
		this.respawnX = this.player.worldX;
		this.respawnY = this.player.worldY;
		this.takeIndex = -1;
		// Starting at half the screen height means the curtain starts fully closed; updateTitle
		// then opens it.
		this.curtainHeight = GameCanvas.screenHeight >> 1;
		this.respawnPending = false;
		String[] ss = Loader.wrapText(MainMenu.levels[Loader.level][3], GameCanvas.screenWidth * 80 / 100);
		this.messageBox = new Selector(0, GameCanvas.screenHeight * 10 / 100, GameCanvas.screenWidth, GameCanvas.screenHeight * 66 / 100, ss, false);
		this.phase = 1;
		// One millisecond in the past, so the first updateTitle call jumps at once. It moves to
		// head.next first, so the first target is the second node, or the head if there is only
		// one.
		this.lastTickTime = System.currentTimeMillis() - 1L;
		// A single checkpoint at 0,0 keeps the list non-null, which updateTitle needs.
		if (this.checkpoints == null) {
			this.checkpoints = new Node();
			this.checkpoints.x = 0;
			this.checkpoints.y = 0;
			this.checkpoints.next = null;
		}
		this.currentCheckpoint = this.checkpoints;
		this.state = 8;
		// Rightmost player x: map width in pixels minus 33, in 16.16.
		this.player.maxX = this.tileMap.columns * this.tileMap.tileWidth - 32 - 1 << 16;
		this.wasDown = false;
		this.quitting = false;
		// Runs one title step now so the scroll target is set before the first frame. Resetting
		// initialized afterwards makes the first real update call scheduleNextTick again.
		this.update();
		this.initialized = false;
		// charAt(i) - 48 turns each digit character into its value. For example, "01300" gives
		// digitFour 1 and digitThree 3, so timeLeft = 600 + 300 = 900 tenths, shown as 01:30.0.
		this.digitOne = MainMenu.levels[Loader.level][4].charAt(4) - 48;
		this.digitTwo = MainMenu.levels[Loader.level][4].charAt(3) - 48;
		this.digitThree = MainMenu.levels[Loader.level][4].charAt(2) - 48;
		this.digitFour = MainMenu.levels[Loader.level][4].charAt(1) - 48;
		this.digitFive = MainMenu.levels[Loader.level][4].charAt(0) - 48;
		// remaining time in tenths of a second
		this.timeLeft = this.digitOne + this.digitTwo * 10L + this.digitThree * 100L + this.digitFour * 600L + this.digitFive * 6000L;
		// Centres the clock string. hudRight sits 8 px past its right end.
		this.clockX = GameCanvas.screenWidth / 2 - Loader.font.stringWidth(new String(this.clockDigits)) / 2;
		this.hudRight = this.clockX + Loader.font.stringWidth(new String(this.clockDigits)) + 8;
	}

	/**
	 * Draws in list order, so later lists appear on top, and then the overlay for the current
	 * state. Every curtain case stores the result in transitionDone for update.
	 */
	public final void render(Graphics graphics) {
		this.tileMap.render(graphics, 0, 0);
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.lootList.paintAll(graphics);
		this.guyList.paintAll(graphics);
		if (this.exitDoor != null) {
			this.exitDoor.draw(graphics);
		}
		this.coinList.paintAll(graphics);
		this.effectList.paintAll(graphics);
		this.floatingTexts.paintAll(graphics);
		switch (this.state) {
			case 1: {
				this.player.drawHud(graphics);
				graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				// Once timeLeft is 100 tenths or less but not zero (the last ten seconds), the
				// clock blinks with bit 3 of tickCount.
				if (this.timeLeft > 100L || this.timeLeft == 0L || (this.game.tickCount >> 3 & 1) != 0) {
					graphics.drawString(new String(this.clockDigits), this.clockX, 14, Graphics.TOP | Graphics.LEFT);
				}
				if (this.messageTimer > 0 && (this.game.tickCount >> 4 & 1) != 0) {
					graphics.drawString(takeText, GameCanvas.screenWidth / 2 - Loader.font.stringWidth(takeText) / 2, GameCanvas.screenHeight / 4, Graphics.TOP | Graphics.LEFT);
				}
				if (this.bonusTimer > 0 && (this.game.tickCount >> 4 & 1) != 0) {
					graphics.drawString(vanOpenText, GameCanvas.screenWidth / 2 - Loader.font.stringWidth(vanOpenText) / 2, GameCanvas.screenHeight / 4, Graphics.TOP | Graphics.LEFT);
				}
				return;
			}
			// The title falls through into case 4 so the opening curtain is drawn over the message
			// box; the HUD is left out only in state 8.
			case 8: 
				if (this.messageBox != null) {
					this.messageBox.paint(graphics);
					if ((this.game.tickCount >> 4 & 1) != 0) {
						int bottomMargin = 15;
						graphics.setClip(0, 0, 1000, 1000);
						graphics.drawString(pressFireText, GameCanvas.screenWidth / 2 - Loader.font.stringWidth(pressFireText) / 2, GameCanvas.screenHeight - bottomMargin, Graphics.TOP | Graphics.LEFT);
					}
				}
				// fall through
			case 4: {
				graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				if (this.state != 8) {
					this.player.drawHud(graphics);
				}
				this.transitionDone = LevelScreen.drawCurtain(graphics, this.curtainHeight, false);
				return;
			}
			// Game over draws the dark curtain closing, with the blinking text on top.
			case 5: {
				this.transitionDone = LevelScreen.drawCurtain(graphics, this.curtainHeight, true);
				graphics.setClip(0, 0, 1000, 1000);
				if ((this.game.tickCount >> 4 & 1) != 0) {
					graphics.drawString(gameOverText, GameCanvas.screenWidth / 2 - Loader.font.stringWidth(gameOverText) / 2, GameCanvas.screenHeight / 3, Graphics.TOP | Graphics.LEFT);
				}
				return;
			}
			// State 6 draws the dark curtain and then breaks out to the title and tally code below
			// the switch. State 2 draws only the title.
			case 6: {
				this.transitionDone = LevelScreen.drawCurtain(graphics, this.curtainHeight, true);
				break;
			}
			case 2: {
				break;
			}
			// While paused, the curtain is drawn only once quitting has begun.
			case 7: {
				this.pauseMenu.paint(graphics);
				if (this.quitting) {
					this.transitionDone = LevelScreen.drawCurtain(graphics, this.curtainHeight, false);
				}
				return;
			}
			default:
				return;
		}
		// states 2 and 6: level end title, with the score tally in state 6
		graphics.setColor(-1);
		int titleY = GameCanvas.screenHeight * 10 / 100;
		String displayTitle = levelDoneText;
		// The alternate title is used when Loader.level equals levels.length - 2.
		if (Loader.level == MainMenu.levels.length - 2) {
			displayTitle = lastLevelDoneText;
		}
		if ((this.game.tickCount >> 4 & 1) != 0) {
			graphics.drawString(displayTitle, GameCanvas.screenWidth / 2 - Loader.font.stringWidth(displayTitle) / 2, titleY, Graphics.TOP | Graphics.LEFT);
		}
		if (this.state != 6) return;
		int coinsY = titleY + Loader.font.getHeight() * 2;
		long nowMs = System.currentTimeMillis();
		// The score is rebuilt from Loader.score on every frame, and each part appears only
		// after its delay has passed. This formula must stay the same as the one committed in
		// update when state 6 ends.
		int score = Loader.score;
		String coinsLine = coinsLabel + this.player.coins;
		graphics.drawString(coinsLine, GameCanvas.screenWidth / 2 - Loader.font.stringWidth(coinsLine) / 2, coinsY, Graphics.TOP | Graphics.LEFT);
		score += this.player.coins;
		int healthY = coinsY + Loader.font.getHeight();
		// The health line appears after 2 s and the time line after 3 s, both counted from
		// startTime, which update sets on entering state 6. Each adds its part to the score only
		// from then on.
		if (nowMs - this.startTime > 2000L) {
			String healthLine = healthBonusLabel + this.player.health * 1000 / 256;
			graphics.drawString(healthLine, GameCanvas.screenWidth / 2 - Loader.font.stringWidth(healthLine) / 2, healthY, Graphics.TOP | Graphics.LEFT);
			score += this.player.lives * 500 + this.player.health * 500 / 256;
		}
		int timeY = healthY + Loader.font.getHeight();
		if (nowMs - this.startTime > 3000L) {
			String timeLine = timeLabel + this.timeLeft;
			graphics.drawString(timeLine, GameCanvas.screenWidth / 2 - Loader.font.stringWidth(timeLine) / 2, timeY, Graphics.TOP | Graphics.LEFT);
			score += this.timeLeft;
		}
		int totalY = GameCanvas.screenHeight - Loader.font.getHeight() * 2;
		String totalLine = pointsLabel + this.displayedScore;
		int totalDiff = score - this.displayedScore;
		// count the displayed total up towards the real score
		int totalStep = totalDiff >> 3;
		if (totalStep != 0) {
			this.displayedScore += totalStep;
		} else {
			this.displayedScore = score;
		}
		graphics.drawString(totalLine, GameCanvas.screenWidth / 2 - Loader.font.stringWidth(totalLine) / 2, totalY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws black bars of the given height from the top and bottom edges, with diagonal teeth
	 * along their inner edges. It returns true once the bars meet at half the screen height. stepX
	 * is screenWidth / 17, so screens narrower than 17 px make it zero and the outer loop does not
	 * advance.
	 */
	public static final boolean drawCurtain(Graphics graphics, int height, boolean dark) {
		if (height > GameCanvas.screenHeight >> 1) {
			height = GameCanvas.screenHeight >> 1;
		}
		graphics.setClip(0, 0, 1000, 1000);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, height);
		graphics.fillRect(0, GameCanvas.screenHeight - height, GameCanvas.screenWidth, height);
		if (dark) {
			graphics.setColor(127, 127, 127);
		} else {
			graphics.setColor(-1);
		}
		int x = 0;
		int stepX = GameCanvas.screenWidth / 17;
		int stepY = GameCanvas.screenHeight / 20;
		// Each band draws stepX diagonal lines, one per pixel column, and then skips stepX pixels.
		// For a 176 px screen that is 10 columns of teeth, then a 10 px gap.
		while (x < GameCanvas.screenWidth) {
			for (int y = 0; y < stepX; ++y) {
				graphics.drawLine(x, height - stepY, x + stepX, height);
				graphics.drawLine(x + stepX, GameCanvas.screenHeight - height, x, GameCanvas.screenHeight - height + stepY);
				++x;
			}
			x += stepX;
		}
		if (dark) {
			graphics.setColor(64, 64, 64);
		} else {
			graphics.setColor(128, 128, 128);
		}
		graphics.drawLine(0, height, GameCanvas.screenWidth, height);
		graphics.drawLine(0, GameCanvas.screenHeight - height, GameCanvas.screenWidth, GameCanvas.screenHeight - height);
		graphics.setColor(-1);
		return height >= GameCanvas.screenHeight >> 1;
	}

	/**
	 * Both callers pass the player's own cell as col and row. The method clears that tile and any
	 * hazard (67) above it. It then scans left until tile 38 and right until tile 40. If a scan
	 * finds an empty tile first, every tile between that gap and the player is cleared too. A
	 * segment therefore falls away toward a gap, while one held by 38 and 40 on both sides loses
	 * only the player's tile. The scans need a 38, 40 or 0 before the map edge, and playerRow must
	 * be at least 1.
	 */
	private void markPath(int col, int row, int kind) {
		this.tileMap.tiles[this.playerRow][this.playerCol] = 0;
		if (this.tileMap.tiles[this.playerRow - 1][this.playerCol] == 67) {
			this.tileMap.tiles[this.playerRow - 1][this.playerCol] = 0;
		}
		this.effectList.add(new Snowfall(col * this.tileMap.tileWidth << 16, row * this.tileMap.tileHeight << 16, this.tileMap.tileWidth, this.tileMap.tileHeight, 20, 13424614, kind));
		int lx = this.playerCol - 1;
		while (this.tileMap.tiles[this.playerRow][lx] != 38) {
			if (this.tileMap.tiles[this.playerRow][lx] == 0) {
				for (int mx = lx + 1; mx < this.playerCol; ++mx) {
					this.tileMap.tiles[this.playerRow][mx] = 0;
					if (this.tileMap.tiles[this.playerRow - 1][mx] == 67) {
						this.tileMap.tiles[this.playerRow - 1][mx] = 0;
					}
					this.effectList.add(new Snowfall(mx * this.tileMap.tileWidth << 16, row * this.tileMap.tileHeight << 16, this.tileMap.tileWidth, this.tileMap.tileHeight, 4, 13424614, 1));
				}
				break;
			}
			--lx;
		}
		lx = this.playerCol + 1;
		while (this.tileMap.tiles[this.playerRow][lx] != 40) {
			if (this.tileMap.tiles[this.playerRow][lx] == 0) {
				for (int mx = lx - 1; mx > this.playerCol; --mx) {
					this.tileMap.tiles[this.playerRow][mx] = 0;
					if (this.tileMap.tiles[this.playerRow - 1][mx] == 67) {
						this.tileMap.tiles[this.playerRow - 1][mx] = 0;
					}
					this.effectList.add(new Snowfall(mx * this.tileMap.tileWidth << 16, row * this.tileMap.tileHeight << 16, this.tileMap.tileWidth, this.tileMap.tileHeight, 4, 13424614, 1));
				}
				return;
			}
			++lx;
		}
	}

	/**
	 * The player does not move in states 2, 7 and 8, and gets true as its second argument only in
	 * play. All sprite lists freeze while paused, but tile animations keep running.
	 */
	public final int update() {
		if (!this.initialized) {
			this.game.scheduleNextTick();
			this.initialized = true;
		}
		if (this.state != 2 && this.state != 7 && this.state != 8) {
			this.player.step(this.tileMap, this.state == 1);
		}
		this.tileMap.updateAnimations();
		if (this.state != 7) {
			this.lootList.updateAll(this.tileMap);
			if (this.exitDoor != null) {
				this.exitDoor.update(this.tileMap);
			}
			this.guyList.updateAll(this.tileMap);
			this.coinList.updateAll(this.tileMap);
			this.effectList.updateAll(this.tileMap);
			this.floatingTexts.updateAll(this.tileMap);
		}
		if (this.messageTimer > 0) {
			--this.messageTimer;
		}
		if (this.bonusTimer > 0) {
			--this.bonusTimer;
		}
		if (this.player.health > 0) {
			if (this.state == 8) {
				this.tileMap.setScroll(this.targetX, this.targetY);
			} else {
				// Centres the view on the player: 1048576 is 16 px in 16.16. The player's swing is
				// added vertically.
				this.tileMap.setScroll(this.player.worldX + 1048576 - (GameCanvas.screenWidth >> 1 << 16), this.player.worldY + 1048576 - (GameCanvas.screenHeight >> 1 << 16) + (this.player.swing << 16));
			}
			// Pausing works from any state while health is above zero, either through a key bit in
			// mask 768 or game.paused. The state is saved so that resume can restore it.
			if (this.state != 7 && ((this.game.pressedKeys & 768) != 0 || this.game.paused)) {
				this.pauseStart = System.currentTimeMillis();
				this.pauseMenu = new Selector(0, GameCanvas.screenHeight * 20 / 100, GameCanvas.screenWidth, GameCanvas.screenHeight * 60 / 100, pauseItems, true);
				this.stateBeforePause = this.state;
				this.state = 7;
			}
		}
		if (this.state == 1) {
			this.collectPickups();
		} else if (this.state == 8) {
			this.updateTitle();
		} else if (this.state == 7) {
			return this.updatePause();
		} else if (this.state == 2) {
			// Safe to dereference, because state 2 is entered only after a contact with a non-null
			// exitDoor.
			if (this.exitDoor.isDone()) {
				this.startTime = System.currentTimeMillis();
				this.stateStart = System.currentTimeMillis();
				this.state = 6;
			}
		} else if (this.state == 6 || this.state == 5) {
			// The curtain closes 1 px per tick. After it closes, the screen waits 10 s from
			// stateStart or for key bit 32, commits lives, and in state 6 adds the same total that
			// render shows.
			if (!this.transitionDone) {
				++this.curtainHeight;
			} else if (System.currentTimeMillis() - this.stateStart >= 10000L || (this.game.pressedKeys & 32) != 0) {
				Loader.lives = this.player.lives;
				if (this.state == 6) {
					Loader.score += this.player.coins + this.player.lives * 500 + this.player.health * 500 / 256 + this.timeLeft;
				}
				return 0;
			}
		} else if (this.state == 4) {
			// After a death, the curtain closes and the player is moved to the respawn point.
			// The curtain then opens again and play resumes.
			if (this.respawnPending) {
				if (this.transitionDone) {
					this.player.placeAt(this.respawnX, this.respawnY);
					this.respawnPending = false;
				} else {
					curtainHeight += 2;
				}
			} else {
				this.curtainHeight -= 3;
				if (this.curtainHeight < 0) {
					// 2 * 50 ticks is how long the start message shows. takeIndex counts each
					// entry into play, starting at 0, so it also counts restarts.
					this.messageTimer = 2 * 50;
					this.initialized = false;
					this.bonusTime = System.currentTimeMillis();
					this.state = 1;
					++this.takeIndex;
				}
			}
		}
		return 1;
	}

	/**
	 * In phase 1, the curtain opens 2 px per tick while the view pans right from a checkpoint.
	 * Every 5 to 13 s (5000 plus 0 to 7999 ms) it jumps to the next one, wrapping to the head.
	 * Fire (key bit 32) drops the message box and checkpoints and enters phase 2, which closes the
	 * curtain 3 px per tick and then hands over to state 4 to reopen it.
	 */
	public final void updateTitle() {
		if (this.phase == 1) {
			this.messageBox.update();
			if (this.curtainHeight > 0) {
				this.curtainHeight -= 2;
			}
			if (System.currentTimeMillis() - this.lastTickTime >= 0L) {
				this.lastTickTime += 5000L + (this.game.nextRandom() & 65535) % 8000;
				this.currentCheckpoint = this.currentCheckpoint.next;
				if (this.currentCheckpoint == null) {
					this.currentCheckpoint = this.checkpoints;
				}
				this.targetX = this.currentCheckpoint.x;
				this.targetY = this.currentCheckpoint.y;
				// The pan speed is 1638 times 16 to 31 for non-negative random values, which is
				// roughly 0.4 to 0.77 px per tick in 16.16.
				this.scrollSpeed = 1638 * (this.game.nextRandom() % 16 + 16);
				this.scrollSpeedY = 0;
			}
			this.targetX += this.scrollSpeed;
			this.targetY += this.scrollSpeedY;
			if ((this.game.pressedKeys & 32) != 0) {
				this.messageBox = null;
				this.checkpoints = null;
				this.phase = 2;
			}
		} else if (!this.transitionDone) {
			this.curtainHeight += 3;
		} else {
			this.state = 4;
		}
	}

	/**
	 * Runs once per tick of play. It checks sprite contacts, then the tile below the player
	 * (probeBelow fills cursor with that tile's pixel rectangle), then the ground tile. After that
	 * it updates the clock and finally checks for death.
	 */
	private void collectPickups() {
		int reward;
		Sprite hit = this.lootList.findHit(this.player.hitbox);
		if (hit != null) {
			this.player.attachHeli((HeliSprite)hit);
		}
		if ((hit = this.coinList.findHit(this.player.hitbox)) != null) {
			if (hit instanceof Scorpion) {
				this.player.adjustHealth(-1);
			} else {
				this.player.adjustHealth(-2);
			}
		}
		if ((hit = this.guyList.findHit(this.player.hitbox)) != null) {
			CameraGuySprite guy = (CameraGuySprite)hit;
			// Only the first touch pays: 10000 on takeIndex 0, 5000 on 1, 1000 on 2 and 250 after
			// that, plus 32 health. Every touch, paid or not, moves the respawn point to the guy's
			// right edge and 32 px above him.
			if (!guy.paid) {
				if (this.takeIndex == 0) {
					reward = 10000;
				} else if (this.takeIndex == 1) {
					reward = 5000;
				} else if (this.takeIndex == 2) {
					reward = 1000;
				} else {
					reward = 250;
				}
				this.game.playSound(this.pickupData, 1);
				String rewardLine = "$ " + reward;
				this.floatingTexts.add(new FloatingText((guy.worldX + guy.width / 2 >> 16) - Loader.font.stringWidth(rewardLine) / 2, guy.worldY >> 16, rewardLine));
				String takeLine = "TAKE " + (this.takeIndex + 1);
				this.floatingTexts.add(new FloatingText((guy.worldX + guy.width / 2 >> 16) - Loader.font.stringWidth(takeLine) / 2, (guy.worldY >> 16) - 16, takeLine));
				this.player.addCoins(reward);
				this.player.adjustHealth(32);
				guy.paid = true;
			}
			this.respawnX = guy.worldX + guy.width;
			this.respawnY = guy.worldY - (32 << 16);
		}
		// The van accepts the player only in door state 1, which the tile-60 pickup sets. Entering
		// it snapshots Loader.score as the starting point for the tally count.
		if (this.exitDoor != null && this.exitDoor.intersects(this.player.hitbox) && this.exitDoor.state == 1) {
			this.game.playSound(this.levelDoneData, 1);
			this.exitDoor.state = 2;
			this.displayedScore = Loader.score;
			this.state = 2;
		}
		int tile = this.player.probeBelow(this.tileMap, this.cursor);
		// 67 costs 1 health on every tick it is touched. Tile 31 costs 1000, which is enough to
		// kill from any health up to that.
		if (tile == 67) {
			this.player.adjustHealth(-1);
		} else if (tile == 76) {
			this.floatingTexts.add(new FloatingText(this.cursor.minX + this.tileMap.tileWidth / 2 - Loader.font.stringWidth("$ 1000") / 2, this.cursor.minY, "$ 1000"));
			this.tileMap.tiles[this.cursor.minY / this.tileMap.tileHeight][this.cursor.minX / this.tileMap.tileWidth] = 0;
			this.player.addCoins(1000);
			this.game.playSound(this.pickupData, 1);
		} else if (tile == 77) {
			this.floatingTexts.add(new FloatingText(this.cursor.minX + this.tileMap.tileWidth / 2 - Loader.font.stringWidth("$ 250") / 2, this.cursor.minY, "$ 250"));
			this.tileMap.tiles[this.cursor.minY / this.tileMap.tileHeight][this.cursor.minX / this.tileMap.tileWidth] = 0;
			this.player.addCoins(250);
			this.game.playSound(this.pickupData, 1);
		} else if (tile == 60) {
			this.tileMap.tiles[this.cursor.minY / this.tileMap.tileHeight][this.cursor.minX / this.tileMap.tileWidth] = 0;
			this.floatingTexts.add(new FloatingText(this.cursor.minX + this.tileMap.tileWidth / 2 - Loader.font.stringWidth("$ 5000") / 2, this.cursor.minY, "$ 5000"));
			if (this.exitDoor != null) {
				this.exitDoor.setState(1);
			}
			this.player.addCoins(5000);
			this.game.playSound(this.pickupData, 1);
			this.bonusTimer = 3 * 50;
		} else if (tile == 78) {
			this.tileMap.tiles[this.cursor.minY / this.tileMap.tileHeight][this.cursor.minX / this.tileMap.tileWidth] = 27;
			this.tileMap.tiles[this.cursor.minY / this.tileMap.tileHeight][this.cursor.minX / this.tileMap.tileWidth + 1] = 28;
			this.floatingTexts.add(new FloatingText(this.cursor.minX + this.tileMap.tileWidth / 2 - Loader.font.stringWidth("$ 100") / 2, this.cursor.minY, "$ 100"));
			this.player.addCoins(100);
			this.player.adjustHealth(64);
			this.game.playSound(this.pickupData, 1);
		} else if (tile == 79) {
			this.tileMap.tiles[this.cursor.minY / this.tileMap.tileHeight][this.cursor.minX / this.tileMap.tileWidth] = 28;
			this.tileMap.tiles[this.cursor.minY / this.tileMap.tileHeight][this.cursor.minX / this.tileMap.tileWidth - 1] = 27;
			this.floatingTexts.add(new FloatingText(this.cursor.minX + this.tileMap.tileWidth / 2 - Loader.font.stringWidth("$ 100") / 2, this.cursor.minY, "$ 100"));
			this.player.addCoins(100);
			this.player.adjustHealth(64);
			this.game.playSound(this.pickupData, 1);
		} else if (tile == 68 || tile == 69) {
			if (!this.wasDown) {
				this.wasDown = true;
			}
		} else if (tile == 31) {
			this.player.adjustHealth(-1000);
		} else {
			this.wasDown = false;
		}
		tile = this.player.probeGround(this.tileMap, this.cursor);
		int tileCol = this.cursor.minX / this.tileMap.tileWidth;
		int tileRow = this.cursor.minY / this.tileMap.tileHeight;
		// playerCol and playerRow still hold last tick's cell here. Leaving a crumbling tile (39)
		// collapses it with kind 1.
		if ((this.playerCol != tileCol || this.playerRow != tileRow) && this.tileMap.tiles[this.playerRow][this.playerCol] == 39) {
			this.markPath(this.playerCol, this.playerRow, 1);
		}
		if (tile == 39) {
			if (tileCol == this.playerCol && tileRow == this.playerRow) {
				// Arriving on a 39 cell sets stuckTimer to 25, and the post-decrement reaches zero
				// on the 26th tick spent on the same cell, which collapses it with kind 2.
				if (this.stuckTimer-- <= 0) {
					this.markPath(tileCol, tileRow, 2);
				}
			} else {
				this.stuckTimer = 25;
			}
		} else if (tile == 71) {
			this.tileMap.tiles[tileRow][tileCol - 1] = 41;
			this.tileMap.tiles[tileRow][tileCol] = 42;
			this.tileMap.tiles[tileRow][tileCol + 1] = 43;
			this.player.velocityY = -294912;
			this.player.velocityX = -this.player.velocityX;
			this.player.landed = false;
			this.player.adjustHealth(-30);
			this.effectList.add(new Snowfall(this.cursor.minX << 16, this.cursor.minY << 16, this.tileMap.tileWidth, this.tileMap.tileHeight, 40, 16762940, 2));
			this.game.playSound(this.pickupData, 1);
		} else {
			this.stuckTimer = 25;
		}
		this.playerCol = this.cursor.minX / this.tileMap.tileWidth;
		this.playerRow = this.cursor.minY / this.tileMap.tileHeight;
		// count the clock down one tenth of a second at a time
		if (System.currentTimeMillis() - this.bonusTime >= 100L && this.timeLeft > 0L) {
			this.bonusTime += 100L;
			this.digitOne--;
			this.timeLeft -= 1L;
			if (this.digitOne < 0) {
				this.digitOne = 9;
				this.digitTwo--;
				if (this.digitTwo < 0) {
					this.digitTwo = 9;
					this.digitThree--;
					if (this.digitThree < 0) {
						this.digitThree = 5;
						this.digitFour--;
						if (this.digitFour < 0) {
							this.digitFour = 9;
							this.digitFive--;
						}
					}
				}
			}
		}
		// The clock text is rewritten from the digits every tick, including ticks where nothing
		// changed.
		this.clockDigits[6] = (byte)(this.digitOne + 48);
		this.clockDigits[4] = (byte)(this.digitTwo + 48);
		this.clockDigits[3] = (byte)(this.digitThree + 48);
		this.clockDigits[1] = (byte)(this.digitFour + 48);
		this.clockDigits[0] = (byte)(this.digitFive + 48);
		// Each death costs one life. When lives drop below zero the game is over;
		// otherwise the player respawns through state 4.
		if (this.player.health <= 0) {
			this.game.playSound(this.gameOverData, 1);
			--this.player.lives;
			this.curtainHeight = 0;
			this.transitionDone = false;
			this.respawnPending = true;
			// With lives at 0 before this death, the decrement gives -1 and state 5 starts. Its
			// 10-second wait is timed from stateStart.
			if (this.player.lives < 0) {
				this.stateStart = System.currentTimeMillis();
				this.state = 5;
			} else {
				this.state = 4;
			}
		}
	}

	/**
	 * Called from update only in state 7, and its return value becomes update's result. Item 0
	 * resumes once the menu has settled; any other item starts quitting, which closes the curtain
	 * 3 px per tick and then returns 0.
	 */
	private int updatePause() {
		this.pauseMenu.update();
		if (this.quitting) {
			this.curtainHeight += 3;
			if (this.transitionDone) {
				this.pauseMenu = null;
				// Quitting clears Loader.level after the curtain has closed.
				Loader.level = -1;
				return 0;
			}
		} else if (this.pauseMenu.isSettled()) {
			if (this.pauseMenu.selected == 0) {
				// On resume, the clock start is shifted forward by the length of the pause, so
				// paused time is not counted, and the level goes back to the state it was paused in.
				this.bonusTime += System.currentTimeMillis() - this.pauseStart;
				this.pauseMenu = null;
				this.state = this.stateBeforePause;
			} else {
				this.curtainHeight = 0;
				this.transitionDone = false;
				this.respawnPending = true;
				this.quitting = true;
			}
		}
		return 1;
	}
}
