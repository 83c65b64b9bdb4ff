import javax.microedition.lcdui.Font;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WorldSteps extends FieldSteps
{
    /** Confirm, intro skipped, the loading screen's tip and bar, then map 0 as it starts. */
    public static void newGameJob() throws Exception
    {
        waitFor("state", 0);
        press(SOFT_LEFT);
        press(FIRE);
        assertEquals(20, get("state"));
        press(FIRE);
        assertEquals(3, get("state"));
        press(FIRE);
        assertEquals(4, get("state"));
        assertEquals(1, get("phase"));
        assertTrue(GameUi.notice.length() > 0);
        Thread.sleep(500);
        int bar = get("loadProgress");
        assertTrue("bar " + bar, bar > 0 && bar < 50);
        waitFor("phase", 2);
        MapScene w = world();
        assertEquals(0, w.currentMap);
        assertTrue(((Integer) field(w, "noticeTimer")).intValue() > 0);
        assertEquals(2, w.player.stats[1]);
        assertEquals(11, w.player.stats[2]);
        assertEquals(Player.playerMarker, w.tileLayers[1][11][2]);
        int[][] units = {{5, 6}, {8, 6}, {11, 6}, {8, 13}, {11, 15}, {12, 16}};
        for(int i = 0; i < units.length; i++)
        {
            assertEquals(i + 1, w.tileLayers[1][units[i][1]][units[i][0]]);
        }
        until(w.interaction, "scriptId", 0);
    }

    /** The sign, the purchase-check notice, the chests and the locked door of map 0. */
    public static void mapEvents() throws Exception
    {
        MapScene w = world();
        Player p = w.player;
        place(3, 10);
        walk(UP, 3, 9);
        idle();
        assertEquals("告示：后山山贼出没，小心。", GameUi.notice);
        // Drawn 10 px inside its 176 px box.
        assertTrue(Font.getDefaultFont().stringWidth(GameUi.notice) <= 156);
        place(6, 10);
        walk(UP, 6, 9);
        idle();
        assertEquals("请购买正版!", ui().menuTitle);
        // The locked door stays shut without its key.
        place(12, 3);
        walk(RIGHT, 13, 3);
        idle();
        assertEquals("门锁着,需要钥匙", GameUi.notice);
        assertEquals(8, w.tileLayers[3][3][13]);
        // Chests at x 2, 4, 6 of row 17: the key, three 金疮药, 200 gold. Each is spent once
        // opened: the hero then walks onto it and gets nothing more.
        for(int x = 2; x <= 6; x += 2)
        {
            place(x, 16);
            walk(DOWN, x, 17);
            idle();
            walk(DOWN, x, 17);
            assertEquals(x, p.stats[1]);
            assertEquals(17, p.stats[2]);
            assertEquals(0, w.pendingAction[0]);
        }
        assertEquals(1, p.bag.countItem(10));
        assertEquals(3, p.bag.countItem(1));
        assertEquals(300, p.gold);
        place(12, 3);
        walk(RIGHT, 13, 3);
        idle();
        assertEquals(1, w.tileLayers[3][3][13]);
        walk(RIGHT, 17, 3);
        // With the weapon row full the chest gives nothing and stays; with room it gives 铁剑.
        while(p.weapons.allocate(1) >= 0)
        {
        }
        walk(UP, 17, 2);
        idle();
        assertEquals("您的武器栏已经满了", GameUi.notice);
        assertEquals(9, w.tileLayers[3][2][17]);
        while(p.weapons.count > 1)
        {
            p.weapons.removeAt(1);
        }
        walk(UP, 17, 2);
        idle();
        assertEquals(2, p.weapons.count);
        assertEquals(2, p.weapons.rows[1][0]);
        assertEquals(1, w.tileLayers[3][2][17]);
    }

    /** Takes quest 1 for the save to carry, then walks through the doors of maps 0 to 3. */
    public static void doors() throws Exception
    {
        MapScene w = world();
        place(8, 12);
        press(DOWN);
        press(FIRE);
        talk();
        assertEquals(1, w.quests.rows[1][1]);
        int[] doorX = {18, 22, 22, 22};
        for(int m = 0; m < 4; m++)
        {
            int saves = canvas().saveData.counters[0];
            place(doorX[m] - 1, 11);
            walk(RIGHT, doorX[m], 11);
            waitFor("phase", 1);
            waitFor("phase", 2);
            assertEquals(m + 1, w.currentMap);
            assertEquals(2, w.player.stats[1]);
            assertEquals(11, w.player.stats[2]);
            assertEquals(saves + 1, canvas().saveData.counters[0]);
        }
    }

    /** Quits through the in-game menu and its confirm, then continues from the main menu. */
    public static void continueGame() throws Exception
    {
        MapScene w = world();
        w.player.bag.addItem(3, 1);
        // A long game passes 127 saves, beyond the byte of the running save number.
        for(int i = 0; i < 128; i++)
        {
            canvas().saveGame(1);
        }
        quit();
        assertNull(world());
        press(RIGHT);
        press(FIRE);
        assertEquals(4, get("state"));
        waitFor("phase", 2);
        MapScene c = world();
        assertNotSame(w, c);
        assertEquals(4, c.currentMap);
        assertEquals(300, c.player.gold);
        assertEquals(1, c.player.bag.countItem(10));
        assertEquals(3, c.player.bag.countItem(1));
        // The saved 大还丹 heals its full 250.
        Player h = c.player;
        h.stats[20] = 15;
        h.refresh();
        h.stats[6] = 10;
        h.useItem(h.bag.find(0, 3));
        assertEquals(260, h.stats[6]);
        assertEquals(2, c.player.weapons.count);
        assertEquals(2, c.player.weapons.rows[1][0]);
        assertEquals(1, c.quests.rows[1][1]);
        assertEquals(2, c.interaction.rows[1][1]);
        // The looted key chest and the opened door stay so.
        assertEquals(0, c.events[0].rows[5][0]);
        assertEquals(0, c.events[0].rows[8][0]);
        // A save that the full store refuses leaves slot 2 empty. Once saved, the load screen
        // loads slot 2, not the autosave in slot 1.
        Common host = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager store = host.getRecordStoreManager();
        host.setRecordStoreManager(new MemoryRecordStoreManager()
        {
            public int getSizeAvailable(RecordStoreImpl full)
            {
                return 0;
            }
        });
        canvas().saveGame(2);
        host.setRecordStoreManager(store);
        assertEquals(0, canvas().saveData.slots[1][1]);
        c.player.gold = 777;
        canvas().saveGame(2);
        canvas().setState((short) 11);
        press(DOWN);
        press(FIRE);
        waitFor("phase", 2);
        assertEquals(777, world().player.gold);
    }

    /** The table rules under the world's data: loading, copying rows, removing, the query. */
    public static void tables() throws Exception
    {
        DataTable t = new DataTable();
        assertEquals(0, t.load("/none", 1));
        assertNull(t.rows);
        int n = t.load("/script/list.spt", 40);
        assertEquals(n, t.count);
        assertEquals(40, t.rows.length);
        // Scripts of map 0 for unit slot 1: rows 2 and 3, with their play state.
        t.rows[3][1] = 5;
        assertEquals(2, t.select(2, 0, 0, 3, 1, 0, 1));
        assertEquals(2, t.entries[0][0]);
        assertEquals(3, t.entries[1][0]);
        assertEquals(5, t.entries[1][1]);
        assertEquals(0, t.select(2, 0, 0, 3, 9, 0, 1));
        int[] next = t.rows[3];
        t.remove(2);
        assertEquals(n - 1, t.count);
        assertSame(next, t.rows[2]);
        assertEquals(0, t.rows[n - 1][0]);
        assertEquals(-1, t.find(0, 2));
        assertEquals(2, t.find(0, 3));

        Inventory bag = new Inventory();
        bag.init(2);
        assertEquals(0, bag.addItem(1, 3));
        assertEquals(0, bag.addItem(1, 2));
        assertEquals(5, bag.countItem(1));
        assertEquals(1, bag.addItem(7, 1));
        assertEquals(-1, bag.addItem(2, 1));
        bag.removeItem(0, 5);
        assertEquals(1, bag.count);
        assertEquals(7, bag.rows[0][0]);
        assertEquals(0, bag.countItem(1));

        UpgradeTable weapons = new UpgradeTable();
        weapons.init(5);
        weapons.allocate(1);
        weapons.applyUpgrade(0, 7);
        assertEquals(1, weapons.allocate(1));
        assertEquals(0, weapons.rows[1][3]);
    }
}
