import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GTS extends MIDlet
{

    protected void startApp()
    {
        // Built here, not in the constructor: the host finds resources through the running MIDlet.
        if(canvas == null)
        {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
        } else
        {
            // The host calls startApp again when it brings the MIDlet back from pauseApp.
            canvas.resume();
        }
    }

    /** The host's pause, as when its window is minimised: paused as hideNotify pauses. */
    protected void pauseApp()
    {
        canvas.pause();
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public final void quitGame()
    {
        destroyApp(true);
        notifyDestroyed();
    }

    GameCanvas canvas;
}
