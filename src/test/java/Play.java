import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Assert;

/**
 * Runs inside the MIDlet's class loader: reaches the running game, reads its fields and presses
 * its keys the way the host delivers them.
 */
public class Play
{
    public static GTS midlet;

    static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameCanvas canvas()
    {
        return midlet.canvas;
    }

    static void press(int key)
    {
        canvas().keyPressed(key);
        canvas().keyReleased(key);
    }

    /** Reads a field of an object of the game, private ones included. */
    static Object field(Object target, String name) throws Exception
    {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static Object field(String name) throws Exception
    {
        return field(canvas(), name);
    }

    static int get(String name) throws Exception
    {
        return ((Number) field(name)).intValue();
    }

    static Context music() throws Exception
    {
        return (Context) field("music");
    }

    static GameUi ui() throws Exception
    {
        return (GameUi) field("ui");
    }

    /** Paints the game's current frame into an image of the screen's size. */
    static Image screen()
    {
        Image img = Image.createImage(240, 320);
        canvas().paint(img.getGraphics());
        return img;
    }

    /** The RGB of one pixel. */
    static int rgb(Image img, int x, int y)
    {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xffffff;
    }

    /** Whether a pixel of the rectangle comes within 40 a channel of this RGB (text is smoothed). */
    static boolean shows(Image img, int x, int y, int w, int h, int rgb)
    {
        for(int i = x; i < x + w; i++)
        {
            for(int j = y; j < y + h; j++)
            {
                int near = 0, v = rgb(img, i, j);
                for(int c = 0; c < 24; c += 8)
                {
                    near += Math.abs((v >> c & 255) - (rgb >> c & 255)) <= 40 ? 1 : 0;
                }
                if(near == 3)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits up to ten seconds for a canvas field to reach a value. */
    static void waitFor(String name, int value) throws Exception
    {
        for(int i = 0; i < 200 && get(name) != value; i++)
        {
            Thread.sleep(50);
        }
        Assert.assertEquals(name, value, get(name));
    }

    /** From wherever the game is, back to the main menu with its first entry chosen. */
    static void toMenu() throws Exception
    {
        waitFor("state", 0);
        press(SOFT_RIGHT);
        waitFor("state", 2);
    }
}
