import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ScriptSteps extends FieldSteps
{
    /** The entry text of map 0, the talker's lines one fire at a time, then a silent barrel. */
    public static void talkJob() throws Exception
    {
        newGame();
        MapScene w = world();
        Player p = w.player;
        ScriptPlayer s = w.interaction;
        assertEquals(1, s.scriptId);
        assertEquals("山脚下的小村，山贼横行。", GameUi.textLines[0]);
        // Once open, the text stands on its 64 px band across the screen's middle.
        until(s, "animFrame", 4);
        Image band = screen();
        assertEquals(0xeadad0, rgb(band, 5, 128));
        assertEquals(0x2d211a, rgb(band, 5, 180));
        assertTrue(shows(band, 0, 129, 240, 30, 0xf0f0f0));
        // The hero stays while it runs, and walks once it has ended by itself.
        canvas().keyPressed(RIGHT);
        Thread.sleep(300);
        canvas().keyReleased(RIGHT);
        assertEquals(2, p.stats[1]);
        until(s, "scriptId", 0);
        assertEquals(2, s.rows[1][1]);
        walk(RIGHT, 3, 11);
        assertEquals(3, p.stats[1]);

        place(5, 7);
        press(UP);
        press(FIRE);
        assertEquals(3, s.scriptId);
        until(s, "awaitingFire", 1);
        assertEquals("村长", field(s, "speakerName"));
        assertNotNull(field(s, "portrait"));
        assertEquals(0, field(s, "portraitOnRight"));
        assertEquals("少侠，村南的箱子里有些东西。", GameUi.textLines[((Integer) field(s, "lineIndex")).intValue()]);
        Thread.sleep(300);
        assertEquals(1, s.awaitingFire);
        press(FIRE);
        until(s, "lineIndex", 1);
        until(s, "awaitingFire", 1);
        assertEquals("我", field(s, "speakerName"));
        assertEquals(1, field(s, "portraitOnRight"));
        talk();
        // Replayed with its second line turned into a pose for the hero: the sprite takes it.
        press(FIRE);
        until(s, "awaitingFire", 1);
        int[] pose = {33, Player.playerId, 2, 3};
        System.arraycopy(pose, 0, ((DataTable) field(s, "scriptTable")).rows[2], 0, 4);
        press(FIRE);
        until(s, "scriptStep", 4);
        assertEquals(2, p.state[8]);
        assertEquals(Player.frames[2][3], field(p.playerSprite, "anim"));
        talk();
        place(5, 7);
        press(UP);
        // With the key in the bag he says his other lines; both replay.
        p.bag.addItem(10, 1);
        press(FIRE);
        assertEquals(2, s.scriptId);
        talk();

        place(12, 15);
        press(DOWN);
        press(FIRE);
        assertEquals(0, s.scriptId);
        assertEquals(0, w.pendingAction[0]);
    }

    /** Buying, selling and backing out at the shopkeeper; the key from the talk step is bag row 0. */
    public static void shopJob() throws Exception
    {
        MapScene w = world();
        Player p = w.player;
        place(8, 7);
        press(UP);
        press(FIRE);
        assertEquals(4, w.interaction.scriptId);
        talk();
        until(w, "sceneState", 1000);
        press(FIRE);
        assertEquals(1100, w.sceneState);
        // Three 金疮药 at 30 cost 90 of the 100 gold; one more is beyond the 10 left.
        press(FIRE);
        assertEquals(1110, w.sceneState);
        press(RIGHT);
        press(RIGHT);
        press(SOFT_LEFT);
        assertEquals("购买成功", ui().menuTitle);
        assertEquals(10, p.gold);
        assertEquals(3, p.bag.countItem(1));
        assertEquals(1100, w.sceneState);
        press(FIRE);
        press(SOFT_LEFT);
        assertEquals("您的钱不够", ui().menuTitle);
        assertEquals(10, p.gold);
        press(SOFT_RIGHT);
        assertEquals(1100, w.sceneState);
        for(int i = 0; i < 9; i++)
        {
            press(RIGHT);
        }
        press(FIRE);
        assertEquals("这是空栏,请选择有效物品", ui().menuTitle);
        assertEquals(1100, w.sceneState);
        press(SOFT_RIGHT);
        assertEquals(1000, w.sceneState);
        // Selling: the key is refused, two of the three 金疮药 fetch 15 each.
        press(DOWN);
        press(FIRE);
        assertEquals(1200, w.sceneState);
        press(FIRE);
        assertEquals("这是任务物品,不能买卖!", ui().menuTitle);
        assertEquals(1200, w.sceneState);
        press(RIGHT);
        press(FIRE);
        assertEquals(1210, w.sceneState);
        assertEquals(3, w.cursorSlot);
        press(LEFT);
        press(SOFT_LEFT);
        assertEquals(40, p.gold);
        assertEquals(1, p.bag.countItem(1));
        assertEquals(1200, w.sceneState);
        press(FIRE);
        int[] back = {1200, 1000, 0};
        for(int i = 0; i < back.length; i++)
        {
            press(SOFT_RIGHT);
            assertEquals(back[i], w.sceneState);
        }
    }

    /** Selling and forging at the smith: 木剑 in row 0, 铁剑 added in row 1 and equipped. */
    public static void smithJob() throws Exception
    {
        MapScene w = world();
        Player p = w.player;
        place(11, 7);
        press(UP);
        press(FIRE);
        assertEquals(5, w.interaction.scriptId);
        talk();
        until(w, "sceneState", 2000);
        p.weapons.allocate(2);
        p.stats[23] = 1;
        press(FIRE);
        assertEquals(2100, w.sceneState);
        press(RIGHT);
        press(FIRE);
        assertEquals("不能卖出已经装备的武器", ui().menuTitle);
        press(LEFT);
        press(FIRE);
        press(SOFT_LEFT);
        assertEquals(60, p.gold);
        assertEquals(1, p.weapons.count);
        assertEquals(2, p.weapons.rows[0][0]);
        assertEquals(0, p.stats[23]);
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);
        assertEquals("金不足,锻造一次需要200金", ui().menuTitle);
        assertEquals(2000, w.sceneState);
        // Forging: bag rows are the key, one 金疮药 (not a gem) and a 红宝石.
        p.gold = 500;
        p.bag.addItem(7, 1);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        assertEquals("这个不是宝石", ui().menuTitle);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        assertEquals(2211, w.sceneState);
        press(SOFT_LEFT);
        assertEquals(300, p.gold);
        assertEquals(0, p.bag.countItem(7));
        assertEquals(1, p.weapons.rows[0][8]);
        assertTrue(p.weapons.rows[0][3] >= 2 && p.weapons.rows[0][3] <= 5);
        assertEquals(2000, w.sceneState);
        p.weapons.rows[0][8] = p.weapons.rows[0][9];
        p.bag.addItem(7, 1);
        press(FIRE);
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        assertEquals("这把武器已经到达锻造上限", ui().menuTitle);
        assertEquals(2210, w.sceneState);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        assertEquals(0, w.sceneState);
    }

    /**
     * Quest 1 from the giver, listed on tab 50; its end on map 4 (the chief beaten), the
     * results, and map 5 with 铁剑. An empty tab 50 first.
     */
    public static void questJob() throws Exception
    {
        MapScene w = world();
        Player p = w.player;
        Shop q = w.quests;
        openQuestTab();
        press(DOWN);
        assertEquals(0, q.questCount);
        press(SOFT_RIGHT);
        place(8, 12);
        press(DOWN);
        press(FIRE);
        assertEquals(6, w.interaction.scriptId);
        talk();
        assertEquals(1, q.rows[1][1]);
        openQuestTab();
        assertEquals(1, q.questCount);
        assertEquals(0, q.pageIndex);
        assertEquals("剿灭山贼", q.title);
        assertTrue(q.description.startsWith("山贼占了后山"));
        press(SOFT_RIGHT);
        press(FIRE);
        assertEquals(7, w.interaction.scriptId);
        talk();

        enter(4, 15, 10);
        // While the bandit chief stands, the chief only repeats the task.
        press(RIGHT);
        press(FIRE);
        assertEquals(9, w.interaction.scriptId);
        talk();
        assertEquals(1, q.rows[1][1]);
        w.npcs[4].clearOccupancy(1, w);
        int gold = p.gold;
        press(FIRE);
        assertEquals(8, w.interaction.scriptId);
        talk();
        assertEquals(gold + 500, p.gold);
        assertEquals(2, p.bag.countItem(3));
        assertEquals(16, w.npcs[4].units[2][1]);
        walk(LEFT, 14, 10);
        assertEquals(14, p.stats[1]);
        waitFor("phase", 3);
        assertEquals(3, q.rows[1][1]);
        press(FIRE);
        assertEquals(3, get("phase"));
        until(w, "resultFrames", 100);
        press(FIRE);
        waitFor("phase", 2);
        assertEquals(5, w.currentMap);
        assertEquals(2, p.weapons.rows[p.weapons.count - 1][0]);
        assertEquals(12, p.stats[2]);
        // The closed quest does not fire again.
        Thread.sleep(500);
        assertEquals(2, get("phase"));
    }

    /**
     * On map 19 the elder hands out quest 4 himself and repeats it while the boss stands. Quit
     * during the mission-complete display, "continue" starts from the map's entry with no result
     * pending; the quest's end then leads to the main menu.
     */
    public static void lastMap() throws Exception
    {
        MapScene w = world();
        enter(19, 15, 10);
        for(int i = 0; i < 2; i++)
        {
            press(RIGHT);
            press(FIRE);
            assertEquals(24, w.interaction.scriptId);
            talk();
        }
        assertEquals(1, w.quests.rows[4][1]);
        w.npcs[19].clearOccupancy(1, w);
        press(FIRE);
        assertEquals(23, w.interaction.scriptId);
        talk();
        assertTrue(MapScene.missionTimer >= 40);
        quit();
        press(RIGHT);
        press(FIRE);
        waitFor("phase", 2);
        w = world();
        w.npcs[19].clearOccupancy(1, w);
        assertEquals(19, w.currentMap);
        assertEquals(0, w.quests.rows[4][1]);
        Thread.sleep(3000);
        assertEquals(2, get("phase"));
        int gold = w.player.gold;
        press(RIGHT);
        press(FIRE);
        assertEquals(24, w.interaction.scriptId);
        talk();
        press(FIRE);
        assertEquals(23, w.interaction.scriptId);
        talk();
        assertEquals(gold + 400, w.player.gold);
        waitFor("phase", 3);
        until(w, "resultFrames", 100);
        press(FIRE);
        assertEquals(2, get("state"));
    }

    /** Quest states: id 0 is never ready, and a closed quest is neither ready nor reopened. */
    public static void questRules() throws Exception
    {
        Shop q = new Shop();
        q.init(null);
        q.rows[0][1] = 2;
        assertFalse(q.isReady(null, 0));
        q.accept(1);
        assertFalse(q.isReady(null, 1));
        q.handIn(1);
        assertTrue(q.isReady(null, 1));
        q.close(1);
        q.accept(1);
        assertFalse(q.isReady(null, 1));
        q.refresh();
        assertEquals(0, q.questCount);
    }

    static void openQuestTab() throws Exception
    {
        press(SOFT_LEFT);
        for(int i = 0; i < 4; i++)
        {
            press(RIGHT);
        }
        assertEquals(50, world().menuTab);
    }
}
