import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero
{
    private GameCanvas engine;
    public int worldX;
    public int worldY;
    public int maxX;

    int velocityX;
    int velocityY;
    private int heliOffset;
    private int lastHeliFrame;
    private HeliSprite heli;

    private Image imgStand;
    private Image imgRun;
    private Image imgTake;

    public int hudX;
    public int hudY;
    private int labelWidth;
    private int labelHeight;
    private int margin;
    private int hudRow;
    private int animTick;

    public int swing;

    private static final int RIGHT = 2;
    private static final int LEFT  = 1;

    private int facing;

    public int coins;
    public int lives;

    private int barWidth;
    private int healthBarWidth;

    private int screenX;
    private int screenY;

    private int maxSwing;

    public Rect hitbox;

    private int tileBelow;

    private SpriteList sprites;

    /**
     * Pose while hanging from the heli.
     */
    private static final int POSE_HANG = 5;

    /**
     * Pose when dead.
     */
    private static final int POSE_GHOST = 14;

    /**
     * Pose while blinking.
     */
    private static final int POSE_BLINK = 15;
    private static final int POSE_UNBLINK = 16;

    /**
     * The values for the health.
     */
    private static final int MAX_HEALTH = 256;
    private static final int MED_HEALTH = 128;
    private static final int MIN_HEALTH = 0;

    /**
     * Horizontal offset of the hero's anchor relative to the heli; paired with HELI_ANCHOR so
     * attaching and following cancel out.
     */
    private static final int HERO_ANCHOR = 1048576; // 16 pixels in 16.16 fixed point
    private static final int HELI_ANCHOR = 1507328; // 23 pixels in 16.16 fixed point

    //our state variable
    private static final int RUNNING = 1;
    private static final int ON_HELI = 2;

    //heli sfx
    private Object heliData;

    public Hero(GameCanvas canvas, SpriteList spriteList)
    {
        engine = canvas;
        sprites = spriteList;
        hitbox = new Rect();
        // Swing is limited to plus or minus a quarter of the screen height.
        maxSwing = GameCanvas.screenHeight / 4;
        // Width of the widest coin label; addCoins caps coins at 9999999 so this label width
        // always fits.
        labelWidth = Loader.font.stringWidth(" $ 9.999.999 ");
        labelHeight = Loader.font.getHeight();
        // The coin label sits 5 pixels in from the bottom right corner.
        hudX = GameCanvas.screenWidth - 5 - labelWidth;
        hudY = GameCanvas.screenHeight - 5 - labelHeight;
        margin = 5;
        heliData = canvas.loadSound("/heli.bin");
    }

    /**
     * Coins are capped at 9999999, matching the width reserved for the HUD label.
     */
    public final void addCoins(int quantity)
    {
        coins += quantity;

        if (coins > 9999999)
        {
            coins = 9999999;
        }
    }

    /**
     * Health is kept within MIN_HEALTH..MAX_HEALTH (0..256), and is left unchanged while
     * Loader.healthLocked is set.
     */
    public final void adjustHealth(int quantity)
    {
        if (Loader.healthLocked)
        {
            return; // health does not change while it is locked
        }

        health += quantity;

        if (health < MIN_HEALTH)
        {
            health = MIN_HEALTH;
        }
        else if (health > MAX_HEALTH)
        {
            health = MAX_HEALTH;
        }
    }

    public int health;
    private int displayedHealth;
    public boolean landed;

    private int pose;

    private int state;

    private int blinkCounter;

    /**
     * Attaches the hero to the given heli.
     */
    public final void attachHeli(HeliSprite sprite)
    {
        if (state != ON_HELI) //Your player is not already on the heli
        {
            engine.playSound(heliData, 1); // play engine noise

            // Chosen so that the formula in step() puts the hero exactly where he stands now:
            // heli.worldX + HELI_ANCHOR + heliOffset - HERO_ANCHOR equals worldX.
            heliOffset = worldX + HERO_ANCHOR - (sprite.worldX + HELI_ANCHOR);
            // The heli frame seen at attach time, so step() can notice when the heli turns.
            lastHeliFrame = sprite.frame;
            heli = sprite;
            state = ON_HELI;
        }
    }

    public final void drawHud(Graphics g)
    {
        int x = margin;
        int y = hudRow;

        // The health bar is full at MAX_HEALTH: healthBarWidth is barWidth * displayedHealth /
        // 256, so at 128 it is exactly half the bar.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // the LifeBar
        if (healthBarWidth > 0)
        {
            g.setColor(255, 0, 0);
            // 5% margin, left of the screen
            int lifePosition = 5 * GameCanvas.screenWidth / 100;

            // Past the halfway mark, the part beyond the middle is drawn in cyan.
            if (healthBarWidth > barWidth / 2)
            {
                // first half of the bar in red
                g.fillRect(lifePosition, 6, barWidth / 2, 6);

                // the rest in cyan
                lifePosition += barWidth / 2;
                g.setColor(0, 255, 255);
                g.fillRect(lifePosition, 6, healthBarWidth - barWidth / 2, 6);
            }
            else
            {
                // at most half full: red only
                g.fillRect(lifePosition, 6, healthBarWidth, 6);
            }

            g.setColor(0, 0, 0);
            // 5% margin, left of the screen
            g.drawRect(5 * GameCanvas.screenWidth / 100, 6, barWidth, 6);
        }

        // draw the row of FF_Take icons
        for (int c = 0; c < lives; c++)
        {
            g.drawImage(imgTake, x, y, Graphics.TOP | Graphics.LEFT);
            x += imgTake.getWidth() + 4;
        }

        // draw the text
        g.setClip(0, 0, 1000, 1000);
        g.setColor(268435455);

        g.drawString(" $ " + coins, hudX, hudY + 1, Graphics.TOP | Graphics.LEFT);

        // The sprite sheets are strips of 32x32 frames; the clip shows one frame and the image is
        // shifted left by 32 pixels per pose.
        g.setClip(screenX, screenY, 32, 32);
        if (imgRun == null)
        {
            g.drawImage(imgStand, (screenX - (32 * pose)), screenY, Graphics.TOP | Graphics.LEFT);
        }
        else if (pose >= 8) // poses 8 and above are in the second strip
        {
            int runPose = pose - 8;
            g.drawImage(imgRun, (screenX - (32 * runPose)), screenY, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawImage(imgStand, (screenX - (32 * pose)), screenY, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public final void loadImages()
    {
        imgStand = ImageCache.loadImage("/FF_Guy.png", false);
        imgRun = ImageCache.loadImage("/FF_Guy2.png", false);
        imgTake = ImageCache.loadImage("/FF_Take.png", false);

        // The icon row sits 5 pixels above the bottom edge.
        hudRow = GameCanvas.screenHeight - imgTake.getHeight() - 5;

        worldX = 0;
        worldY = 0;

        coins = 0;
        lives = Loader.lives;

        pose = 0;
        // The health bar spans 90% of the screen width, starting at a 5% margin.
        barWidth = 90 * GameCanvas.screenWidth / 100;
        healthBarWidth = 0;

        // Idle ticks left before the blink animation starts; any key press or riding the heli sets
        // it back to 1000.
        blinkCounter = 1000;

        placeAt(worldX, worldY);
    }

    /**
     * Resets motion and health to full. displayedHealth starts at half, so the bar fills up to
     * full over the following frames.
     */
    public final void placeAt(int x, int y)
    {
        worldX = x;
        worldY = y;
        velocityX = velocityY = 0;
        health = MAX_HEALTH;
        swing = 0;
        displayedHealth = MED_HEALTH;
        landed = false;

        animTick = 0;
        facing = RIGHT;

        state = RUNNING;
    }

    /**
     * Looks at the tile 28 pixels below the top of the 32 pixel frame, then 4 pixels below the
     * top. The first non-zero tile wins, and 0 means both spots were empty.
     */
    public final int probeBelow(TileMap map, Rect rect)
    {
        int tile;

        // probe below me
        rect.minX = (worldX >> 16) + 15;
        rect.minY = (worldY >> 16) + 32 - 4;

        tile = map.tileAt(rect.minX, rect.minY);

        if (tile != 0)
        {
            return tile;
        }

        rect.minX = (worldX >> 16) + 15;
        rect.minY = (worldY >> 16) + 4;

        return map.tileAt(rect.minX, rect.minY);
    }

    /**
     * Reads the tile exactly at foot level, 32 pixels below the top.
     */
    public final int probeGround(TileMap map, Rect rect)
    {
        // probe below me
        rect.minX = (worldX >> 16) + 15;
        rect.minY = (worldY >> 16) + 32;
        return map.tileAt(rect.minX, rect.minY);
    }

    public final void step(TileMap map, boolean allowSwing)
    {
        switch (state)
        {
            case RUNNING:
            {
                applyPhysics(map);
                break;
            }

            case ON_HELI:
            {
                blinkCounter = 1000;

                // A change of heli frame means it turned around; flipping the offset keeps the
                // hero on the mirrored side.
                if (lastHeliFrame != heli.frame)
                {
                    // the heli turned around: mirror the offset
                    heliOffset = -heliOffset;
                    lastHeliFrame = heli.frame;
                }

                if (heli.frame == 0)
                {
                    pose = 12 + 0;
                }
                else
                {
                    pose = POSE_HANG;
                }

                // Positions are 16.16 fixed point; the hero hangs directly under the heli's bottom
                // edge.
                worldX = (heli.worldX + HELI_ANCHOR) + (heliOffset - HERO_ANCHOR);
                worldY = heli.worldY + heli.height;

                boolean jump;

                if (Loader.legacyDevice == 1)
                {
                    jump = (engine.pressedKeys & 0xb420) != 0;
                }
                else
                {
                    jump = (engine.pressedKeys & 0x3c20) != 0;
                }

                // leave the heli on a jump key or when out of health
                if (jump || health <= 0)
                {
                    // Leaves the heli with a downward speed of 1 pixel per tick; gravity in
                    // applyPhysics takes over from there.
                    velocityY = 1 << 16;
                    state = RUNNING;
                }

                break;
            }
        }

        // While the key is held, swing moves 2 per tick up to maxSwing. With no key, it eases back
        // toward 0 by 2 per tick.
        if (allowSwing && (engine.previousKeys & 0x10) != 0 && health > 0)
        {
            if (swing < maxSwing)
            {
                swing += 2;
            }
        }
        else if (allowSwing && (engine.previousKeys & 8) != 0 && health > 0)
        {
            if (swing > -maxSwing)
            {
                swing -= 2;
            }
        }
        else
        {
            if (swing < 0)
            {
                swing += 2;
            }
            else if (swing > 0)
            {
                swing -= 2;
            }
        }

        // prevent my guy from falling into the eternity
        if (worldX < (1 << 16))
        {
            worldX = (1 << 16);
        }

        if (worldY < (1 << 16))
        {
            worldY = (1 << 16);
        }

        if (worldX >= maxX)
        {
            worldX = maxX;
        }

        // fell below the map
        if (worldY >= (map.rows * map.tileHeight) << 16)
        {
            health = 0;
        }

        // determine my position on the screen
        screenX = worldX - map.scrollXFixed() >> 16;
        screenY = worldY - map.scrollYFixed() >> 16;
    }

    /**
     * One tick of ground movement. All speeds are 16.16 fixed point. Steering adds 0.1 pixel per
     * tick, up to 1 pixel per tick. Friction removes 0.15 pixel per tick. Gravity adds 0.1 pixel
     * per tick, up to 4 pixels per tick.
     */
    public final void applyPhysics(TileMap map)
    {
        boolean jump;

        if (engine.previousKeys != 0)
        {
            blinkCounter = 1000;
        }

        /*
         * horizontal movement: accelerate on the left or right keys,
         * otherwise slow down.
         */
        if ((engine.previousKeys & 0x10402) != 0 && health > 0)
        {
            velocityX -= (1 << 16) / 10;

            if (velocityX < -(1 << 16))
            {
                velocityX = -(1 << 16);
            }

            animTick++;

            // Switches between two run frames every 8 ticks.
            pose = 8 + (animTick >> 3 & 1);
        }
        else
        {
            boolean runRight;

            if (Loader.legacyDevice == 1)
            {
                runRight = (engine.previousKeys & 0x6004) != 0;
            }
            else
            {
                runRight = (engine.previousKeys & 0x8804) != 0;
            }

            if (runRight && health > 0)
            {
                velocityX += (1 << 16) / 10;
                if (velocityX > (1 << 16))
                {
                    velocityX = (1 << 16);
                }

                animTick++;
                pose = 1 + (animTick >> 3 & 1);
            }
            else if (velocityX > 0)
            {
                velocityX -= 3 * (1 << 16) / 20;

                // Overshooting zero with friction stops movement instead of reversing it.
                if (velocityX < 0)
                {
                    animTick = 0;
                    pose = 0;
                    velocityX = 0;
                }
            }
            else if (velocityX < 0)
            {
                velocityX += 3 * (1 << 16) / 20;
                if (velocityX > 0)
                {
                    animTick = 0;
                    pose = 7;
                    velocityX = 0;
                }
            }
        }

        if (velocityX > 0)
        {
            facing = RIGHT;
        }
        else if (velocityX < 0)
        {
            facing = LEFT;
        }
        else if (facing == LEFT)
        {
            pose = 7;
        }
        else
        {
            pose = 0;
        }

        /*
         * take care of ups and downs using newton's law F = m * a
         */
        // jump keys differ between key layouts
        if (Loader.legacyDevice == 1)
        {
            jump = (engine.pressedKeys & 0xb420) != 0;
        }
        else
        {
            jump = (engine.pressedKeys & 0x3c20) != 0;
        }

        // Only a hero who has landed can jump, so there is no jumping in mid air. The
        // launch speed is 4.5 pixels per tick when Loader.highJump is set and 3.5 otherwise.
        if (landed && jump && health > 0)
        {
            // higher jump when Loader.highJump is set
            if (Loader.highJump)
            {
                velocityY = -294912;
            }
            else
            {
                velocityY = -229376;
            }

            landed = false;
        }
        else if (velocityY < ((1 << 16) << 2))
        {
            velocityY += (1 << 16) / 10;
        }

        if (velocityY < 0)
        {
            // Rising with a horizontal speed under 0.3 pixel per tick uses the straight-up frame;
            // faster movement uses the sideways frame.
            if (velocityX < 3 * (1 << 16) / 10 && velocityX > -(3 * (1 << 16) / 10))
            {
                if (facing == LEFT)
                {
                    pose = 10 + 1;
                }
                else
                {
                    pose = 3 + 1;
                }
            }
            else
            {
                if (facing == LEFT)
                {
                    pose = 10 + 0;
                }
                else
                {
                    pose = 3 + 0;
                }
            }
        }
        else if (velocityY > (1 << 16))
        {
            if (facing == LEFT)
            {
                pose = 13;
            }
            else
            {
                pose = 6;
            }

            // Falling faster than 1 pixel per tick also clears landed, so a jump cannot start
            // from a fall.
            landed = false;
        }

        if (health <= MIN_HEALTH)
        {
            // A dead hero sinks slowly at 0.4 pixel per tick, and the landing test below ignores
            // him.
            velocityY = (1 << 16) * 2 / 5;
        }

        worldY += velocityY;

        // landing on a solid tile
        tileBelow = map.tileAt((worldX >> 16) + 15, (worldY >> 16) + 32);
        if ((TileMap.tileFlags[tileBelow] & 1) != 0 && velocityY >= 0 && health > 0)
        {
            // Snaps the feet to the top of the tile row they entered. For example, with tileHeight
            // 16 and the feet at 50, the feet go to 48 and worldY to 16.
            worldY = ((((worldY >> 16) + 32) / map.tileHeight) * map.tileHeight - 32) << 16;
            velocityY = 0;
            landed = true;
        }

        worldX += velocityX;

        // determine tiles my hitbox overlaps
        int tl = map.tileAt(worldX >> 16, (worldY >> 16) + 16);
        int bl = map.tileAt(worldX >> 16, ((worldY >> 16) + 32) - 1);
        int tr = map.tileAt(((worldX >> 16) + 32) - 1, (worldY >> 16) + 16);
        int br = map.tileAt(((worldX >> 16) + 32) - 1, ((worldY >> 16) + 32) - 1);

        /*
         * push back out of solid tiles on either side
         */
        if (((TileMap.tileFlags[tl] & 1) != 0
                || (TileMap.tileFlags[bl] & 1) != 0)
                 && velocityY >= 0)
        {
            worldX += (1 << 16);
        }

        if (((TileMap.tileFlags[tr] & 1) != 0
                || (TileMap.tileFlags[br] & 1) != 0)
                 && velocityY >= 0)
        {
            worldX -= (1 << 16);
        }

        // Tile flag 4 costs 1 health per tick while it is under the feet.
        if ((TileMap.tileFlags[tileBelow] & 4) != 0)
        {
            health--;
        }

        // create the hit-box for interacting with other sprites
        hitbox.minX = worldX + 5 * (1 << 16);
        hitbox.minY = worldY + 1 * (1 << 16);
        hitbox.maxX = worldX + 22 * (1 << 16);
        hitbox.maxY = worldY + 30 * (1 << 16);

        // update the animated life counter
        if (displayedHealth < health)
        {
            displayedHealth++;
            healthBarWidth = (barWidth * displayedHealth) >> 8; // /256
        }
        else if (displayedHealth > health && displayedHealth > 0)
        {
            int diff = (displayedHealth - health) >> 2;

            if (diff == 0)
            {
                diff = 1;
            }

            displayedHealth -= diff;
            healthBarWidth = (barWidth * displayedHealth) >> 8; // /256
        }

        // After about 1000 idle ticks, blinking runs for 200 ticks. In each 32-tick cycle, the
        // last 12 ticks show the open-eye frame.
        if (blinkCounter-- <= 0)
        {
            pose = POSE_BLINK;
            if ((blinkCounter & 0x1F) >= 0x14)
            {
                pose = POSE_UNBLINK;
            }
            if (blinkCounter < -200)
            {
                blinkCounter = 1000;
            }
        }

        // dead pose when no health left
        if (health <= MIN_HEALTH)
        {
            pose = POSE_GHOST;
        }
    }
}
