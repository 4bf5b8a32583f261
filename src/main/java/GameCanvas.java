/*
 * Runs the game on its own thread at a fixed 20 ms tick. Each tick works out which keys were newly
 * pressed, updates the current scene and repaints, and scene.render draws the frame. Key events
 * keep a bitmask of held keys. When the loop falls behind schedule it skips painting for up to six
 * ticks in a row. Helpers store one record per named record store, load and play sounds, and
 * supply random numbers, while start and stop swap the thread reference that the loop checks.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
  /**
   * The loop runs only while this still refers to its own thread, so stop, or a second start, ends
   * an older loop at its next check.
   */
  private volatile Thread gameThread;
  private int skipCount;
  private final Display display;
  public int tickCount;
  private int lateFrames;
  public int keys;
  public int pressedKeys;
  public int previousKeys;
  public static int screenHeight;
  public final GameMIDlet midlet;
  private boolean behind;
  long nextTick;
  public boolean paused;
  private Random random;
  public boolean soundEnabled;
  public Scene scene;
  public static int screenWidth;

  public GameCanvas(GameMIDlet midlet, Display display) {
    gameThread = null;
    skipCount = 0;
    paused = false;
    this.midlet = midlet;
    this.display = display;
    random = new Random(System.currentTimeMillis());
    screenWidth = getWidth();
    screenHeight = getHeight();
    tickCount = 0;
    keys = pressedKeys = previousKeys = 0;
    lateFrames = 0;
    behind = false;
    skipCount = 0;
    soundEnabled = true;
    scene = new Loader(this);
  }

  /**
   * Moves the schedule base to now plus 20 ms; the run loop measures its next wait against this
   * base plus 20, so time spent before the call is not counted as lateness.
   */
  public final void scheduleNextTick() {
    nextTick = System.currentTimeMillis() + 20L;
  }

  /**
   * Returns the first record the enumeration yields, or null when the store is absent or empty, or
   * when any step throws.
   */
  public static final byte[] readRecord(String s) {
    byte[] record = null;
    try {
      RecordStore recordstore = RecordStore.openRecordStore(s, false);
      RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
      if (recordenumeration.hasNextElement())
        record = recordstore.getRecord(recordenumeration.nextRecordId());
      recordstore.closeRecordStore();
    } catch (Exception e) {}
    return record;
  }

  public static final void writeRecord(String s, byte data[]) {
    try {
      // Deleting first leaves the store holding only the new record; a missing store makes this
      // throw, which is ignored, as are write failures.
      RecordStore.deleteRecordStore(s);
    } catch (Exception e) {}
    try {
      RecordStore recordstore = RecordStore.openRecordStore(s, true);
      recordstore.addRecord(data, 0, data.length);
      recordstore.closeRecordStore();
    } catch (Exception e) {}
  }

  public final int nextRandom() {
    return random.nextInt();
  }

  public final void hideNotify() {
    paused = true;
  }

  protected final void keyPressed(int keyCode) {
    switch (keyCode) {
    default: break;
    case -6: keys |= 0x100; return;
    case -7: keys |= 0x200; return;

    // The digit and star cases break instead of returning, so the game-action lookup still runs,
    // and a digit the device maps to an action sets both bits.
    case KEY_NUM3: keys |= 0x800; break;
    case KEY_NUM5: keys |= 0x1000; break;
    case KEY_NUM9: keys |= 0x4000; break;
    case KEY_NUM4: keys |= 0x10000; break;
    case KEY_NUM0: keys |= 0x2000; break;
    case KEY_NUM1: keys |= 0x400; break;
    case KEY_STAR: keys |= 0x40; break;
    case KEY_NUM6: keys |= 0x8000; break;
    }
    switch (getGameAction(keyCode)) {
    default: return;
    case UP: keys |= 8; return;
    case DOWN: keys |= 0x10; return;
    case LEFT: keys |= 2; return;
    case RIGHT: keys |= 4; return;
    case FIRE: keys |= 0x20; return;
    }
  }

  protected final void keyReleased(int keyCode) {
    switch (keyCode) {
    default: break;
    case -6: keys &= ~0x100; return;
    case -7: keys &= ~0x200; return;

    case KEY_NUM0: keys &= ~0x2000; break;
    case KEY_NUM1: keys &= ~0x400; break;
    case KEY_NUM3: keys &= ~0x800; break;
    case KEY_NUM4: keys &= ~0x10000; break;
    case KEY_NUM5: keys &= ~0x1000; break;
    case KEY_NUM6: keys &= ~0x8000; break;
    case KEY_NUM9: keys &= ~0x4000; break;
    case KEY_STAR: keys &= ~0x40; break;
    }
    switch (getGameAction(keyCode)) {
    default: return;
    case UP: keys &= ~8; return;
    case DOWN: keys &= ~0x10; return;
    case LEFT: keys &= ~2; return;
    case RIGHT: keys &= ~4; return;
    case FIRE: keys &= ~0x20; return;
    }
  }

  public final Object loadSound(String filename) {
    InputStream inputstream = getClass().getResourceAsStream(filename);
    // Returns null when the resource is absent or reading throws; otherwise the whole file becomes
    // a Sound of type 1.
    if (inputstream == null) return null;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try {
      // The file is read one byte at a time and kept as it is.
      for (int i = inputstream.read(); i >= 0; i = inputstream.read())
        buffer.write(i);
    } catch (Exception exception) {
      return null;

    } finally {
      try { inputstream.close(); } catch (Exception exception) {}
    }
    byte[] data = buffer.toByteArray();
    Sound sound = new Sound(data, 1);
    sound.init(data, 1);
    buffer = null;
    System.gc();
    return sound;
  }

  public final void paint(Graphics g) {
    try {
      // Exceptions from rendering are swallowed so a failed frame does not propagate out of paint.
      scene.render(g);
    }
    catch (Exception exception) {}
  }

  public final void playSound(Object sound, int loops) {
    if (!soundEnabled) return;
    if (sound != null)
      ((Sound)sound).play(loops);
  }

  public final void run() {
    Thread thread = Thread.currentThread();
    thread.setPriority(Thread.MIN_PRIORITY);
    nextTick = System.currentTimeMillis();
    try {
      while (thread == gameThread) 
      {
        // Keeps the bits held now but not last tick: previous 0x20 and now 0x24 give an xor of
        // 0x04, so only 0x04 counts as pressed.
        pressedKeys = keys & (keys ^ previousKeys);
        previousKeys = keys;
        try 
        {
          scene.update();
        }
        catch (Exception exception) {}
        // While behind, six consecutive ticks skip painting (skipCount goes from 0 to 6), then the
        // seventh tick repaints and resets the count.
        if (behind && skipCount <= 5) 
        {
          skipCount++;
        } 
        else 
        {
          repaint();
          serviceRepaints();
          skipCount = 0;
        }
        tickCount++;
        // The deadline is nextTick plus 20, and nextTick advances 20 each loop, so ticks follow a
        // fixed schedule; a late tick does not wait, which lets later ticks catch up.
        long l = (nextTick + 20L) - System.currentTimeMillis();
        if (l > 0L) 
        {
          synchronized (this) 
          {
            wait(l);
          }
          behind = false;
        } else 
        {
          behind = true;
          lateFrames++;
        }
        nextTick += 20L;
      }
    } 
    catch (InterruptedException interruptedexception) {}
  }

  public final void showNotify() {
    // Clears held keys so that a release missed while hidden cannot leave a key stuck down.
    previousKeys = keys = 0;
    paused = false;
  }

  public final synchronized void start() {
    gameThread = new Thread(this);
    gameThread.start();
  }

  public final synchronized void stop() {
    gameThread = null;
  }
}
