/*
 * Steps for the screens around the game, run one after another by ShellTest against a single
 * running MIDlet. They drive it through Play's key presses and judge it by the canvas's state and
 * menuIndex fields and the music volume. Each step relies on where the previous one left the game,
 * mostly on the main menu with entry 0 chosen.
 */
import static org.junit.Assert.assertEquals;

public class ShellSteps extends Play
{
    public static void start() throws Exception
    {
        // State 1 is seen only right after the host starts. Once it turns to 0, the left soft key
        // reaches the menu with volume 5.
        assertEquals(1, get("state"));
        waitFor("state", 0);
        press(SOFT_LEFT);
        assertEquals(2, get("state"));
        assertEquals(5, music().volume);
        // Forced back to state 0 to try the other soft key, which reaches the menu with the volume
        // at 0.
        canvas().setState((short) 0);
        press(SOFT_RIGHT);
        assertEquals(2, get("state"));
        assertEquals(0, music().volume);
    }

    public static void menu() throws Exception
    {
        // RIGHT wraps from entry 5 to 0 and LEFT from 0 to 5. The last RIGHT puts the cursor back
        // on entry 0 for the next step.
        int[] expected = {1, 2, 3, 4, 5, 0};
        for(int i = 0; i < 6; i++)
        {
            press(RIGHT);
            assertEquals(expected[i], get("menuIndex"));
        }
        press(LEFT);
        assertEquals(5, get("menuIndex"));
        press(RIGHT);
    }

    public static void continueWithoutSave() throws Exception
    {
        // With no game played, entry 1 keeps state 2 and only sets a notice. LEFT then returns the
        // cursor to entry 0.
        press(RIGHT);
        press(FIRE);
        assertEquals(2, get("state"));
        assertEquals("\u60a8\u8fd8\u6ca1\u6709\u8fdb\u884c\u8fc7\u6e38\u620f!", ui().menuTitle);
        press(LEFT);
    }

    public static void sound() throws Exception
    {
        select(2);
        assertEquals(7, get("state"));
        // The volume starts at 0 from the start step, so seven RIGHT presses show it stopping at
        // 5, and seven LEFT presses from 4 show it stopping at 0.
        for(int i = 0; i < 7; i++)
        {
            press(RIGHT);
        }
        assertEquals(5, music().volume);
        press(LEFT);
        assertEquals(4, music().volume);
        for(int i = 0; i < 7; i++)
        {
            press(LEFT);
        }
        assertEquals(0, music().volume);
        press(SOFT_RIGHT);
        assertEquals(2, get("state"));
    }

    public static void helpAndAbout() throws Exception
    {
        for(int entry = 3; entry <= 4; entry++)
        {
            select(entry);
            assertEquals(entry + 2, get("state"));
            press(UP);
            assertEquals(0, field(ui(), "scrollLine"));
            press(DOWN);
            press(DOWN);
            assertEquals(2, field(ui(), "scrollLine"));
            press(UP);
            assertEquals(1, field(ui(), "scrollLine"));
            press(SOFT_RIGHT);
            assertEquals(2, get("state"));
        }
    }

    public static void pause() throws Exception
    {
        // While hidden, state 21 ignores FIRE. After showNotify, one FIRE returns to the menu.
        canvas().hideNotify();
        assertEquals(21, get("state"));
        press(FIRE);
        assertEquals(21, get("state"));
        canvas().showNotify();
        press(FIRE);
        assertEquals(2, get("state"));
        // Two pauses before any key, then the host's own pause and return: each time one key
        // brings the menu back.
        for(int i = 0; i < 2; i++)
        {
            canvas().hideNotify();
            canvas().showNotify();
        }
        press(FIRE);
        assertEquals(2, get("state"));
        midlet.pauseApp();
        assertEquals(21, get("state"));
        press(FIRE);
        assertEquals(21, get("state"));
        midlet.startApp();
        press(FIRE);
        assertEquals(2, get("state"));
    }

    public static void exit() throws Exception
    {
        // The exit entry asks first in state 19, and the right soft key backs out without ending
        // anything.
        select(5);
        assertEquals(19, get("state"));
        press(SOFT_RIGHT);
        assertEquals(2, get("state"));
        select(5);
        // Pressed on a thread of its own: the host stops painting once the MIDlet has ended, so
        // the key handler's closing serviceRepaints never returns.
        Thread key = new Thread()
        {
            public void run()
            {
                press(SOFT_LEFT);
            }
        };
        // A daemon thread, so the key handler that never returns cannot keep the JVM alive.
        key.setDaemon(true);
        key.start();
    }

    /** Moves the main menu cursor from its first entry to entry n and chooses it. */
    static void select(int n) throws Exception
    {
        // n must be one of the menu's indexes 0 to 5, or the loop never finds it.
        while(get("menuIndex") != n)
        {
            press(RIGHT);
        }
        press(FIRE);
    }
}
