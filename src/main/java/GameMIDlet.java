/*
 * Hosts the canvas. The first startApp shows the canvas and starts its game thread. A call after
 * pauseApp or hideNotify has set paused only clears key state and resumes. quit restores the
 * earlier display and stops the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
  private GameCanvas canvas = new GameCanvas(this, Display.getDisplay(this));
  private Displayable previousDisplayable;

  public final void destroyApp(boolean unconditional) {
    canvas.stop();
  }

  public final void pauseApp() {
    canvas.paused = true;
  }

  public final void quit() {
    Display.getDisplay(this).setCurrent(previousDisplayable);
    destroyApp(false);
    notifyDestroyed();
  }

  public final void startApp() {
    if (!canvas.paused) {
      previousDisplayable = Display.getDisplay(this).getCurrent();
      Display.getDisplay(this).setCurrent(canvas);
      canvas.start();
    } else {
      canvas.previousKeys = canvas.keys = 0;
      canvas.paused = false;
    }
  }
}
