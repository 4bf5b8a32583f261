import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless in this JVM, as MicroEmulator does on the phone's behalf, and
 * drives it through the emulator's display by key codes.
 */
final class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6;
  static final long TIMEOUT = 60000;

  static void start() {
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
    waitFor("the title screen", () -> scene() instanceof MainMenu && (Boolean) get(Loader.canvas.scene, "ready"));
  }

  /** Starts the game and goes from the title to the main menu. */
  static MainMenu menu() {
    start();
    press(FIRE);
    waitFor("the main menu", () -> (Integer) get(scene(), "state") == 1);
    return (MainMenu) scene();
  }

  /** Moves the main menu's bar down to the item and confirms it. */
  static void choose(int item) {
    Selector bar = (Selector) get(scene(), "mainMenu");
    while (bar.selected != item) press(DOWN);
    press(FIRE);
    waitFor("item " + item + " to be taken", () -> bar.isSettled());
    // a list that comes up ignores FIRE for its first ten updates
    ticks(12);
  }

  static Object scene() {
    return Loader.canvas == null ? null : get(Loader.canvas.scene, "screen");
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Holds the key down for a few game ticks, then lets it go. */
  static void press(int key) {
    display().keyPressed(key);
    ticks(3);
    display().keyReleased(key);
    ticks(3);
  }

  static void hold(int key, int n) {
    display().keyPressed(key);
    ticks(n);
    display().keyReleased(key);
    ticks(2);
  }

  /** Counts the threads that run the game loop. */
  static int gameThreads() {
    int count = 0;
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
      for (StackTraceElement frame : stack)
        if (frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run")) count++;
    return count;
  }

  static void ticks(int n) {
    int end = Loader.canvas.tickCount + n;
    waitFor(n + " ticks", () -> Loader.canvas.tickCount >= end);
  }

  static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + TIMEOUT;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  static Object get(Object owner, String name) {
    try {
      Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner instanceof Class ? null : owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
