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
  /**
   * STAR is 42, the code of '*', as in MIDP's KEY_STAR.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, STAR = 42;
  /**
   * The limit in milliseconds for each wait.
   */
  static final long TIMEOUT = 60000;
  /** Unlock code 2, typed on the main menu: each level starts beside the open van. */
  static final int[] VAN_CODE = {STAR, LEFT, LEFT, LEFT, LEFT, RIGHT, UP, DOWN};

  static void start() {
    // The system class loader lets the test read the same Loader statics as the MIDlet. Records
    // are kept in memory.
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
    // Input before ready may be lost.
    waitFor("the title screen", () -> scene() instanceof MainMenu && (Boolean) get(Loader.canvas.scene, "ready"));
  }

  /** Starts the game and goes from the title to the main menu. */
  static MainMenu menu() {
    start();
    press(FIRE);
    waitFor("the main menu", () -> state(scene()) == 1);
    return (MainMenu) scene();
  }

  /** Moves the main menu's bar down to the item and confirms it. */
  static void choose(int item) {
    Selector bar = (Selector) get(scene(), "mainMenu");
    // a list that comes up ignores FIRE for its first ten updates
    waitFor("the menu to take FIRE", () -> (Integer) get(bar, "cooldown") == 0);
    while (bar.selected != item) press(DOWN);
    press(FIRE);
    waitFor("item " + item + " to be taken", () -> bar.isSettled());
    // so does the list that the item brings up
    ticks(12);
  }

  /** From the main menu, starts a game and plays past level 1's intro. */
  static LevelScreen startGame() {
    choose(0);
    return playLevel();
  }

  /** Waits for a level's intro and closes it with FIRE. */
  static LevelScreen playLevel() {
    waitFor("a level's intro", () -> scene() instanceof LevelScreen && state(scene()) == 8);
    LevelScreen level = (LevelScreen) scene();
    press(FIRE);
    waitFor("play", () -> state(level) == 1);
    return level;
  }

  /** Runs right into the open van and takes the tally with FIRE. */
  static void finishLevel(LevelScreen level) {
    Van van = (Van) get(level, "exitDoor");
    holdUntil(RIGHT, "the van to drive off", () -> van.state == 2);
    waitFor("the tally", () -> state(level) == 6 && (Boolean) get(level, "transitionDone"));
    press(FIRE);
    waitFor("the next screen", () -> scene() != level);
  }

  static Hero hero(LevelScreen level) {
    return (Hero) get(level, "player");
  }

  static int state(Object screen) {
    return (Integer) get(screen, "state");
  }

  static Object scene() {
    // Gives null before the canvas exists, so waits can poll during start-up.
    return Loader.canvas == null ? null : get(Loader.canvas.scene, "screen");
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Holds the key down for a few game ticks, then lets it go. */
  static void press(int key) {
    // The key stays down for three ticks so the game loop sees it. The ticks after the release
    // make the next press a fresh one.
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

  /** Keeps the key down until the condition holds. */
  static void holdUntil(int key, String what, BooleanSupplier condition) {
    display().keyPressed(key);
    waitFor(what, condition);
    display().keyReleased(key);
    ticks(2);
  }

  static void type(int... keys) {
    for (int key : keys) press(key);
  }

  /** Counts the threads that run the game loop. */
  static int gameThreads() {
    // Counts GameCanvas.run frames, so a thread with it twice on its stack counts twice.
    int count = 0;
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
      for (StackTraceElement frame : stack)
        if (frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run")) count++;
    return count;
  }

  static void ticks(int n) {
    int end = Loader.canvas.tickCount + n;
    // Uses >= because several ticks can pass between polls.
    waitFor(n + " ticks", () -> Loader.canvas.tickCount >= end);
  }

  static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + TIMEOUT;
    while (!condition.getAsBoolean()) {
      // Fails after 60 seconds with what was awaited.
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
      // Sees only the object's own class, so an inherited field fails here.
      Field field = owner.getClass().getDeclaredField(name);
      // Allows private fields.
      field.setAccessible(true);
      return field.get(owner);
    } catch (ReflectiveOperationException e) {
      // Turns a missing field into a test failure.
      throw new AssertionError(e);
    }
  }
}
