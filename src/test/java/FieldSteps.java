import static org.junit.Assert.assertEquals;

/** What the steps on the field share: a new game, the hero placed, keys held, scripts, waits. */
public class FieldSteps extends Play
{
    static MapScene world()
    {
        return canvas().world;
    }

    /** Main menu, new game, its prompt, the intro skipped; returns once map 0 is up. */
    static void newGame() throws Exception
    {
        waitFor("state", 0);
        press(SOFT_LEFT);
        for(int i = 0; i < 3; i++)
        {
            press(FIRE);
        }
        waitFor("phase", 2);
    }

    /** Enters a map as a door does: the loading screen first, so no frame runs on the field. */
    static void enter(int map, int x, int y) throws Exception
    {
        canvas().beginLoading((short) 2);
        Thread.sleep(150);
        world().enterMap(map, x, y, canvas());
        waitFor("phase", 2);
    }

    /** Waits up to ten seconds for a field of a game object to reach a value. */
    static void until(Object target, String name, int value) throws Exception
    {
        for(int i = 0; i < 400 && ((Number) field(target, name)).intValue() != value; i++)
        {
            Thread.sleep(25);
        }
        assertEquals(name, value, ((Number) field(target, name)).intValue());
    }

    /** Waits for the queued event or unit action to finish. */
    static void idle() throws Exception
    {
        for(int i = 0; i < 200 && world().pendingAction[0] != 0; i++)
        {
            Thread.sleep(25);
        }
        assertEquals(0, world().pendingAction[0]);
    }

    /** Puts the hero, standing, on tile (x, y), taking his marker off the tile he stood on. */
    static void place(int x, int y) throws Exception
    {
        Player p = world().player;
        for(int i = 0; i < 40 && p.state[8] != 0; i++)
        {
            Thread.sleep(25);
        }
        world().tileLayers[1][p.stats[2]][p.stats[1]] = 0;
        p.setPosition(x, y);
    }

    /** Holds a key until the hero is on (x, y), an action is queued or a map starts loading. */
    static void walk(int key, int x, int y) throws Exception
    {
        MapScene w = world();
        canvas().keyPressed(key);
        for(int i = 0; i < 200 && (w.player.stats[1] != x || w.player.stats[2] != y) && w.pendingAction[0] == 0 && get("phase") == 2; i++)
        {
            Thread.sleep(25);
        }
        canvas().keyReleased(key);
    }

    /** Quits through the in-game menu's system tab and its confirm, to the main menu. */
    static void quit() throws Exception
    {
        press(SOFT_LEFT);
        assertEquals(10, world().menuTab);
        press(LEFT);
        for(int i = 0; i < 4; i++)
        {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(18, get("state"));
        press(SOFT_LEFT);
        assertEquals(2, get("state"));
    }

    /** Presses fire at each line the script waits on, until it ends. */
    static void talk() throws Exception
    {
        ScriptPlayer s = world().interaction;
        for(int i = 0; i < 400 && s.scriptId > 0; i++)
        {
            if(s.awaitingFire > 0)
            {
                press(FIRE);
            }
            Thread.sleep(25);
        }
        assertEquals(0, s.scriptId);
    }
}
