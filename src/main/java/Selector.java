/*
 * A vertical menu of strings whose rows slide towards target positions held in 16.16 fixed point,
 * easing 1/8 of the way each tick. A row of selection images eases 1/16 of the way towards the
 * selected row. Call update once per tick and paint once per frame. In state 1 the targets are
 * laid out around the selection, or around a scroll offset for a list with no selection. The
 * confirm key bit 0x20 switches to state 2, which sends the rows back off to the left and the bar
 * below the screen, and isSettled then reports when that exit has finished.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Selector
{

    private int state;
    private int left;
    private int top;
    private int width;
    private int viewHeight;
    private String[] items;
    private int targetX[];
    private int targetY[];
    private int posX[];
    private int posY[];
    private int itemW[];
    private int lastOffset;
    private int scrollOffset;
    private int scrollY;
    private int scrollTarget;
    private int totalHeight;
    public int selected;
    private static int rowWidth;
    private static Image imgSelect;
    private static int imageCount;
    private int cooldown;
    private static Object selectData;

    /**
     * A false canSelect gives a view-only list with no selection bar, scrolled by held keys.
     */
    public Selector(int x, int y, int w, int h, String[] items, boolean canSelect)
    {
        left = x;
        top = y;
        width = w;
        viewHeight = h;
        this.items = items;
        state = 1;
        lastOffset = -1;

        posX = new int[items.length];
        posY = new int[items.length];
        targetX = new int[items.length];
        targetY = new int[items.length];

        itemW = new int[items.length];

        // The sound is kept in a static field, so every selector shares one load.
        if (selectData == null)
        {
            selectData = Loader.canvas.loadSound("/selector.bin");
        }

        // Rows are 15 pixels apart plus 2 pixels of padding; five items give 77.
        totalHeight = 2 + (items.length * 15);

        for (int i = 0; i < items.length; i++)
        {
            itemW[i] = Loader.font.stringWidth(items[i]);

            // Rows start off the left edge, further out for later indexes. An item 40 pixels wide
            // at index 0 starts at x = -60, and one 30 pixels wide at index 1 starts at -70.
            posX[i] = -((i + 1) * 20 + itemW[i]) << 16;
            targetX[i] = posX[i];

            // All rows start at the vertical centre of the view and spread out as their targets
            // are set.
            posY[i] = (top + (viewHeight / 2)) << 16;
            targetY[i] = posY[i];
        }

        // The bar starts 20 pixels below the screen and is pulled up to the selected row.
        scrollY = (GameCanvas.screenHeight + 20) << 16;
        scrollTarget = scrollY;

        if (canSelect)
        {
            selected = 0;
        }
        else
        {
            selected = -1;
        }

        if (imgSelect == null)
        {
            imgSelect = ImageCache.loadImage("/select.png", false);
            // As many images as fit in 90% of the screen width. A 176-pixel screen with 16-pixel
            // images gives 158 / 16 = 9 images and a rowWidth of 144.
            imageCount = (90 * GameCanvas.screenWidth / 100) / imgSelect.getWidth();
            rowWidth = imageCount * imgSelect.getWidth();
        }

        // The confirm key is ignored for the first 10 updates.
        cooldown = 10;

        // Runs one update so the targets are set before the first paint.
        update();
    }

    public final void paint(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.setClip(0, 0, 1000, 1000);

        if (selected != -1)
        {
            // draw the selection bar
            int x = (GameCanvas.screenWidth / 2) - (rowWidth / 2);

            for (int i = 0; i < imageCount; i++)
            {
                g.drawImage(imgSelect, x, scrollY >> 16, Graphics.TOP | Graphics.LEFT);
                x += imgSelect.getWidth();
            }
        }

        g.setClip(left, top, width, viewHeight);

        for (int i = 0; i < items.length; i++)
        {
            int y = posY[i] >> 16;

            // Skips rows that lie wholly above the view.
            if (y > top - Loader.font.getHeight())
            {
                int pos = items[i].indexOf('\t');

                if (pos == -1)
                {
                    g.drawString(items[i], posX[i] >> 16, y, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    // The text before a tab is drawn at the view's left edge rather than at posX,
                    // so it does not slide; the text after the tab is right-aligned to the view's
                    // right edge.
                    g.drawString(items[i].substring(0, pos), left, y, Graphics.TOP | Graphics.LEFT);
                    String tail = items[i].substring(pos + 1);
                    g.drawString(tail, left + width - Loader.font.stringWidth(tail), y, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Stops after the first row whose top is below the view.
            if (y > top + viewHeight)
            {
                break;
            }
        }
    }

    /**
     * True only after confirmation (state 2) once every row's x and the bar have reached their
     * targets; y positions are not checked.
     */
    public final boolean isSettled()
    {
        if (state != 2)
        {
            return false;
        }

        boolean settled = true;

        for (int i = 0; i < posX.length; i++)
        {
            if (posX[i] != targetX[i])
            {
                settled = false;
            }
        }

        if (scrollY != scrollTarget)
        {
            settled = false;
        }

        return settled;
    }

    /**
     * Returns to state 1, so later updates lay the targets out again.
     */
    public final void reset()
    {
        state = 1;
    }

    public final void update()
    {
        int offset;

        if (selected != -1)
        {
            int j = 0;

            // When the list is taller than the view, the middle of the selected row is centred and
            // then clamped. With a 60-pixel view, 8 items (122 pixels) and selection 3, j is 45 +
            // 7 = 52 and the offset is 52 - 30 = 22, which lies within 0..62.
            if (totalHeight > viewHeight)
            {
                for (int i = 0; i < selected; i++)
                {
                    j += 15;
                }

                j += 7;

                offset = j - (viewHeight / 2);

                if (offset < 0)
                {
                    offset = 0;
                }

                if (offset > totalHeight - viewHeight)
                {
                    offset = totalHeight - viewHeight;
                }
            }
            else
            {
                // A negative offset centres a short list. With a 100-pixel view and 47 pixels of
                // rows, the offset is -(50 - 23) = -27, so the first row starts 27 pixels below
                // top.
                offset = -((viewHeight / 2) - (totalHeight / 2));
            }

            // The offset above was taken from the selection before this key press, so a change
            // shows in the layout on the next update.
            if ((Loader.canvas.pressedKeys & 8) != 0)
            {
                Loader.canvas.playSound(selectData, 1);
                selected--;

                // Stepping past either end wraps around.
                if (selected < 0)
                {
                    selected = items.length - 1;
                }
            }

            if ((Loader.canvas.pressedKeys & 0x10) != 0)
            {
                Loader.canvas.playSound(selectData, 1);
                selected++;

                if (selected >= items.length)
                {
                    selected = 0;
                }
            }
        }
        else
        {
            if (totalHeight > viewHeight)
            {
                // Held keys scroll 2 pixels per tick, clamped to 0..totalHeight - viewHeight.
                if ((Loader.canvas.previousKeys & 0x10) != 0)
                {
                    scrollOffset += 2;
                    if (scrollOffset > (totalHeight - viewHeight))
                    {
                        scrollOffset = (totalHeight - viewHeight);
                    }
                }

                if ((Loader.canvas.previousKeys & 8) != 0)
                {
                    scrollOffset -= 2;
                    if (scrollOffset < 0)
                    {
                        scrollOffset = 0;
                    }
                }
            }

            offset = scrollOffset;
        }

        if (cooldown > 0)
        {
            cooldown--;
        }

        if ((Loader.canvas.pressedKeys & 0x20) != 0 && cooldown == 0)
        {
            Loader.canvas.playSound(selectData, 1);

            // The exit targets match the start positions, so the rows slide back out the way they
            // came in. Once in state 2 the layout below no longer runs, so these targets stay.
            for (int i = 0; i < items.length; i++)
            {
                targetX[i] = -((i + 1) * 20 + itemW[i]) << 16;
                targetY[i] = (top + (viewHeight / 2)) << 16;
            }

            // scroll the whole list out of the visible area
            scrollTarget = (GameCanvas.screenHeight + 20) << 16;

            state = 2;
        }

        switch (state)
        {
                case 1:
                {
                    // The y of the first row; each following row is 15 pixels lower.
                    int j = top - offset;

                    if (j != lastOffset)
                    {
                        // compute the target Y positions for all items
                        for (int i = 0; i < items.length; i++)
                        {
                            targetY[i] = j << 16;
                            j += 15;
                        }

                        if (selected != -1)
                        {
                            // target X positions: selected item on the right of the bar, the others on the left
                            for (int i = 0; i < items.length; i++)
                            {
                                if (i == selected)
                                {
                                    // The selected item is right-aligned 5 pixels inside the bar's
                                    // right end, and the others are left-aligned 5 pixels inside
                                    // its left end. With a 176-pixel screen, a rowWidth of 144 and
                                    // a 30-pixel item, that gives x = 88 + 72 - 30 - 5 = 125 and
                                    // 88 - 72 + 5 = 21.
                                    targetX[i] = ((GameCanvas.screenWidth / 2) + (rowWidth / 2) - itemW[i] - 5) << 16;
                                }
                                else
                                {
                                    targetX[i] = ((GameCanvas.screenWidth / 2) - (rowWidth / 2) + 5) << 16;
                                }
                            }
                        }
                        else
                        {
                            // target X positions centered
                            for (int i = 0; i < items.length; i++)
                            {
                                // Centres each item on (left + width) / 2.
                                targetX[i] = (((left + width) / 2) - (itemW[i] / 2)) << 16;
                            }
                        }

                        if (selected != -1)
                        {
                            // Uses the row's current eased y rather than its target, so the bar
                            // follows the row while it moves, 3 pixels above it.
                            scrollTarget = posY[selected] - (3 << 16);
                        }

                        lastOffset = j;
                    }

                    break;
                }
        }

        // The easing covers 1/8 of the gap per tick. An 80-pixel gap closes by 10 pixels first and
        // then by 8.75; once the gap measured before the move is under 2 pixels, the row snaps
        // onto its target.
        for (int i = 0; i < items.length; i++)
        {
            int d = posX[i] - targetX[i];

            // move 1/8 of the distance towards the target
            if (d != 0)
            {
                posX[i] -= d >> 3;
            }

            // close enough: snap to the target
            if ((d > 0 ? d : -d) < (2 << 16))
            {
                posX[i] = targetX[i];
            }

            d = posY[i] - targetY[i];

            // move 1/8 of the distance towards the target
            if (d != 0)
            {
                posY[i] -= d >> 3;
            }

            // close enough: snap to the target
            if ((d > 0 ? d : -d) < (2 << 16))
            {
                posY[i] = targetY[i];
            }
        }

        // The bar eases more slowly, 1/16 of the gap per tick, with the same 2-pixel snap.
        int d = scrollY - scrollTarget;

        // move 1/16 of the distance towards the target
        if (d != 0)
        {
            scrollY -= d >> 4;
        }

        // close enough: snap to the target
        if ((d > 0 ? d : -d) < (2 << 16))
        {
            scrollY = scrollTarget;
        }
    }
}
