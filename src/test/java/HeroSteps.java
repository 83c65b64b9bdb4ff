import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class HeroSteps extends FieldSteps
{
    static final int KEY0 = 48, KEY1 = 49, KEY3 = 51, KEY7 = 55, KEY9 = 57, STAR = 42, HASH = 35;

    /** Waits up to ten seconds for a[i] to reach v. */
    static void await(int[] a, int i, int v) throws Exception
    {
        for(int n = 0; n < 400 && a[i] != v; n++)
        {
            Thread.sleep(25);
        }
        assertEquals(v, a[i]);
    }

    /** Holds a key for ms: for checks that the hero does not go further. */
    static void hold(int key, int ms) throws Exception
    {
        canvas().keyPressed(key);
        Thread.sleep(ms);
        canvas().keyReleased(key);
    }

    /** Swaps the game's random source, returning the one it had. */
    static Random swapRandom(Random r) throws Exception
    {
        Field f = GameCanvas.class.getDeclaredField("random");
        f.setAccessible(true);
        Random old = (Random) f.get(null);
        f.set(null, r);
        return old;
    }

    /** Holds the game's random source at 0: blows hit for their least, drop rolls give 止血散. */
    static Random zeroRandom() throws Exception
    {
        return swapRandom(new Random()
        {
            public int nextInt()
            {
                return 0;
            }
        });
    }

    static String message() throws Exception
    {
        return ui().menuTitle;
    }

    /** Map 0: the arrows walk him; a wall and a unit stop him at his tile's centre; the view follows. */
    public static void walkJob() throws Exception
    {
        newGame();
        MapScene w = world();
        Player p = w.player;
        until(w.interaction, "scriptId", 0);
        walk(RIGHT, 10, 11);
        assertEquals(10, p.stats[1]);
        assertEquals(11, p.stats[2]);
        assertEquals(Player.playerMarker, w.tileLayers[1][11][10]);
        assertEquals(0, w.tileLayers[1][11][2]);
        // The 240 px view centres on him (drawing closes the gap to within 1 px).
        for(int i = 0; i < 40 && Math.abs(w.cameraX - (p.state[1] - 120)) > 1; i++)
        {
            Thread.sleep(25);
        }
        assertTrue("camera " + w.cameraX + " hero " + p.state[1], w.cameraX > 0 && Math.abs(w.cameraX - (p.state[1] - 120)) <= 1);
        // The wall at x 15 and the quest giver at (8, 13).
        place(13, 14);
        walk(RIGHT, 14, 14);
        hold(RIGHT, 400);
        assertEquals(14, p.stats[1]);
        assertEquals(14 * 16 + 8, p.state[1]);
        place(8, 11);
        walk(DOWN, 8, 12);
        hold(DOWN, 400);
        assertEquals(12, p.stats[2]);
        assertEquals(12 * 16 + 8, p.state[2]);
        assertEquals(4, w.tileLayers[1][13][8]);
        // Minimised while walking: the field stands still until restored and a key is pressed.
        canvas().keyPressed(LEFT);
        Thread.sleep(100);
        midlet.pauseApp();
        int x = p.state[1];
        midlet.startApp();
        canvas().keyReleased(LEFT);
        Thread.sleep(200);
        assertEquals(x, p.state[1]);
        assertEquals(21, get("state"));
        press(FIRE);
        assertEquals(4, get("state"));
    }

    /**
     * Map 1: a blow breaks the crate at (3, 3) into 50 gold; the fighter at (12, 10) shows the
     * blow, dies, counts as a kill, gives 50 exp and drops. The random source is held at 0 so the
     * blow hits for stats[3] and the drop is one 止血散; the other foes are taken off.
     */
    public static void fightJob() throws Exception
    {
        enter(1, 4, 3);
        MapScene w = world();
        Player p = w.player;
        UnitController u = w.npcs[1];
        u.clearOccupancy(2, w);
        u.clearOccupancy(3, w);
        press(LEFT);
        press(FIRE);
        await(u.units[4], 6, 0);
        int id = w.tileLayers[5][3][3];
        assertTrue(id > 0);
        assertEquals(1, w.dropList.slots[id][0]);
        assertEquals(50, w.dropList.slots[id][4]);

        Random old = zeroRandom();
        try
        {
            int kills = UnitController.totalKills, bandits = UnitController.killsByType[5], exp = p.stats[15];
            place(11, 10);
            press(RIGHT);
            // One blow kills: the blow under test, not the 300 life.
            u.units[1][5] = 1;
            // Fire until the blow lands: while hurt by the bandit he cannot strike.
            for(int i = 0; i < 50 && u.units[1][5] > 0; i++)
            {
                press(FIRE);
                Thread.sleep(100);
            }
            assertEquals(1, u.unitState[1][13]);
            assertEquals(p.stats[3], u.unitState[1][14]);
            assertEquals(1 - p.stats[3], u.units[1][5]);
            await(u.units[1], 6, 0);
            assertEquals(kills + 1, UnitController.totalKills);
            assertEquals(bandits + 1, UnitController.killsByType[5]);
            assertEquals(exp + 50, p.stats[15]);
            assertEquals(0, w.tileLayers[1][u.units[1][2]][u.units[1][1]]);
            id = w.tileLayers[5][u.units[1][2]][u.units[1][1]];
            assertTrue(id > 0);
            assertEquals(2, w.dropList.slots[id][0]);
            assertEquals(5, w.dropList.slots[id][3]);
        }
        finally
        {
            swapRandom(old);
        }
    }

    /** The crate's gold and the fighter's 止血散: refused with a full bag, taken with room. */
    public static void pickUpJob() throws Exception
    {
        MapScene w = world();
        Player p = w.player;
        place(4, 3);
        walk(LEFT, 3, 3);
        assertEquals(150, p.gold);
        assertEquals("捡到金钱50", message());
        assertEquals(0, w.tileLayers[5][3][3]);
        int x = w.npcs[1].units[1][1], y = w.npcs[1].units[1][2], id = w.tileLayers[5][y][x];
        // A full bag: twenty rows of gems.
        while(p.bag.add(new int[] {7, 0, 0, 0, 1, 100}) >= 0)
        {
        }
        place(x - 1, y);
        walk(RIGHT, x, y);
        assertEquals(x, p.stats[1]);
        assertEquals("背包已满！", message());
        assertEquals(id, w.tileLayers[5][y][x]);
        assertEquals(2, w.dropList.slots[id][0]);
        assertEquals(0, p.bag.countItem(5));
        while(p.bag.count > 0)
        {
            p.bag.remove(0);
        }
        walk(LEFT, x - 1, y);
        walk(RIGHT, x, y);
        assertEquals(1, p.bag.countItem(5));
        assertEquals("获得止血散1个", message());
        assertEquals(0, w.tileLayers[5][y][x]);
    }

    /** The exp a kill gives, enough for level 2: points, full HP, then the skill screen until key 0. */
    public static void levelUpJob() throws Exception
    {
        Player p = world().player;
        assertEquals(1, p.stats[14]);
        // The exp a kill gives (step b drives a kill), here enough for level 2 and 30 over.
        p.gainExp(p.stats[16] - p.stats[15] + 30);
        assertEquals(2, p.stats[14]);
        assertEquals(30, p.stats[15]);
        assertEquals(500, p.stats[16]);
        assertEquals(3, p.stats[17]);
        assertEquals(1, p.stats[18]);
        assertEquals(170, p.stats[6]);
        assertEquals(p.stats[7], p.stats[6]);
        assertEquals(p.stats[13], p.stats[12]);
        assertEquals("等级提升!", message());
        waitFor("phase", 4);
        assertEquals(2, get("skillIndex"));
        assertEquals(1, p.stats[25]);
        press(KEY0);
        assertEquals(2, get("phase"));
    }

    /** Keys 1 3 7 9: cost and cooldown; refused on cooldown, unlearned, or short of inner power. */
    public static void skillsJob() throws Exception
    {
        Player p = world().player;
        await(p.state, 8, 0);
        int mp = p.stats[12];
        assertEquals(90, mp);
        press(KEY1);
        assertEquals(mp -= 10, p.stats[12]);
        assertEquals(30, p.timers[1][1]);
        assertTrue(p.timers[0][1] > 0);
        assertEquals(5, p.state[8]);
        await(p.state, 8, 0);
        assertTrue(p.timers[0][1] > 0);
        press(KEY1);
        press(KEY7);
        press(KEY9);
        assertEquals(mp, p.stats[12]);
        assertEquals(0, p.timers[0][3] + p.timers[0][4]);
        press(KEY3);
        assertEquals(mp -= 15, p.stats[12]);
        assertEquals(50, p.timers[1][2]);
        await(p.state, 8, 0);
        // Skills 3 and 4 as levels 4 and 6 teach them.
        p.stats[26] = p.stats[27] = 1;
        press(KEY7);
        assertEquals(mp -= 25, p.stats[12]);
        assertEquals(80, p.timers[1][3]);
        await(p.state, 8, 0);
        press(KEY9);
        assertEquals(0, p.stats[12]);
        assertEquals(120, p.timers[1][4]);
        await(p.state, 8, 0);
        await(p.timers[0], 1, 0);
        press(KEY1);
        assertEquals("内力不足", message());
        assertEquals(0, p.timers[0][1]);
        assertEquals(0, p.stats[12]);
    }

    /** * with the 止血散 picked up, # with two 回气丹 after the skills spent all inner power. */
    public static void potionsJob() throws Exception
    {
        Player p = world().player;
        press(STAR);
        assertEquals("你不需要治疗", message());
        assertEquals(1, p.bag.countItem(5));
        // HP 60 short, as blows would leave him.
        p.stats[6] = p.stats[7] - 60;
        press(STAR);
        assertEquals(p.stats[7] - 10, p.stats[6]);
        assertEquals(0, p.bag.countItem(5));
        press(STAR);
        assertEquals("没有治伤药了!", message());
        assertEquals(p.stats[7] - 10, p.stats[6]);
        press(HASH);
        assertEquals("没有恢复内力的药了!", message());
        p.bag.addItem(2, 2);
        press(HASH);
        assertEquals(50, p.stats[12]);
        assertEquals(1, p.bag.countItem(2));
        press(HASH);
        assertEquals(p.stats[13], p.stats[12]);
        assertEquals(0, p.bag.count);
        press(HASH);
        assertEquals("你的内力是满的", message());
    }

    /** On a hero of his own: derived stats, the level loop and its caps, medicine use. */
    public static void rules() throws Exception
    {
        Player q = new Player(world());
        q.init(null);
        q.stats[20] = 6;
        q.stats[21] = 20;
        q.stats[22] = 6;
        q.weapons.rows[0][6] = 1;
        q.weapons.rows[0][7] = 7;
        q.stats[6] = 9999;
        q.refresh();
        assertEquals(180, q.stats[7]);
        assertEquals(180, q.stats[6]);
        assertEquals(95, q.stats[13]);
        assertEquals(100, q.stats[11]);
        assertEquals(13, q.stats[10]);
        // Skill 5 raises the inner-power maximum with each level; a 蓝宝石 the attack maximum,
        // as its text says.
        q.stats[28] = 1;
        q.refresh();
        assertEquals(115, q.stats[13]);
        q.stats[28] = 2;
        q.refresh();
        assertEquals(135, q.stats[13]);
        int top = q.stats[4];
        q.weapons.applyUpgrade(0, 8);
        q.refresh();
        assertTrue(q.stats[4] > top);
        assertEquals(13, q.stats[10]);
        assertEquals("锻造用，增加攻击上限", GameUi.loadResource("/item/8"));

        q.stats[6] = 1;
        q.gainExp(700);
        assertEquals(3, q.stats[14]);
        assertEquals(0, q.stats[15]);
        assertEquals(1000, q.stats[16]);
        assertEquals(6, q.stats[17]);
        assertEquals(2, q.stats[18]);
        assertEquals(200, q.stats[6]);
        q.stats[14] = 98;
        q.refresh();
        assertEquals(30000, q.stats[16]);
        q.gainExp(62000);
        assertEquals(99, q.stats[14]);
        assertEquals(30000, q.stats[15]);

        q.bag.addItem(1, 2);
        q.bag.addItem(7, 1);
        q.stats[6] = q.stats[7] - 10;
        q.useItem(0);
        assertEquals(q.stats[7], q.stats[6]);
        assertEquals(1, q.bag.countItem(1));
        q.useItem(1);
        assertEquals(1, q.bag.countItem(7));
        q.stats[6] = 0;
        q.useItem(0);
        assertEquals(0, q.stats[6]);
        assertEquals(1, q.bag.countItem(1));
    }

    /**
     * The menu: tabs, an attribute and a skill point, the bag, the weapons and a forge, then the
     * system tab. Set up: HP 100 short, two 金疮药, a 红宝石, 铁剑 and 250 gold.
     */
    public static void menuJob() throws Exception
    {
        MapScene w = world();
        Player p = w.player;
        p.stats[6] = p.stats[7] - 100;
        p.bag.addItem(1, 2);
        p.bag.addItem(7, 1);
        p.weapons.allocate(2);
        p.gold = 250;
        press(SOFT_LEFT);
        assertEquals(10, w.menuTab);
        // Attack, hit, defence and gold: light numbers on dark boxes, once the last toast is gone.
        for(int i = 0; i < 200 && ui().textY >= -30; i++)
        {
            Thread.sleep(25);
        }
        Image tab = screen();
        for(int y = 113; y <= 161; y += 16)
        {
            assertEquals(0x2d211a, rgb(tab, 190, y + 7));
            assertTrue(shows(tab, 126, y + 2, 60, 12, 0xf0f0f0));
        }
        press(LEFT);
        assertEquals(60, w.menuTab);
        press(RIGHT);
        assertEquals(10, w.menuTab);
        press(DOWN);
        press(FIRE);
        assertEquals(11, w.menuTab);
        press(SOFT_RIGHT);
        assertEquals(10, w.menuTab);
        assertEquals(3, p.stats[17]);
        press(FIRE);
        press(SOFT_LEFT);
        assertEquals(10, w.menuTab);
        assertEquals(2, p.stats[17]);
        assertEquals(6, p.stats[19]);
        assertEquals(27, p.stats[3]);
        // The other two points spent.
        p.stats[17] = 0;
        press(FIRE);
        assertEquals("没有属性点,等待升级吧", message());
        assertEquals(10, w.menuTab);

        press(UP);
        press(RIGHT);
        assertEquals(20, w.menuTab);
        press(DOWN);
        press(FIRE);
        assertEquals(21, w.menuTab);
        press(SOFT_LEFT);
        assertEquals(20, w.menuTab);
        assertEquals(2, p.stats[24]);
        assertEquals(0, p.stats[18]);
        press(FIRE);
        assertEquals("没有技能点,等待升级吧", message());

        press(UP);
        press(RIGHT);
        assertEquals(30, w.menuTab);
        // The bag's first two cells: each count over an icon of its own, inside the slot frame.
        tab = screen();
        assertTrue(rgb(tab, 54, 113) != rgb(tab, 70, 113));
        assertTrue(shows(tab, 41, 100, 14, 14, 0xf0d010));
        assertTrue(shows(tab, 57, 100, 14, 14, 0xf0d010));
        press(DOWN);
        press(FIRE);
        assertEquals(31, w.menuTab);
        press(FIRE);
        assertEquals(30, w.menuTab);
        assertEquals(p.stats[7], p.stats[6]);
        assertEquals(1, p.bag.countItem(1));
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(32, w.menuTab);
        press(SOFT_RIGHT);
        assertEquals(31, w.menuTab);
        press(FIRE);
        press(SOFT_LEFT);
        assertEquals(30, w.menuTab);
        assertEquals(0, p.bag.countItem(1));
        press(FIRE);
        press(FIRE);
        assertEquals("此物品不能在这里使用!", message());
        assertEquals(1, p.bag.countItem(7));
        press(SOFT_RIGHT);
        assertEquals(0, w.menuTab);

        press(SOFT_LEFT);
        for(int i = 0; i < 3; i++)
        {
            press(RIGHT);
        }
        assertEquals(40, w.menuTab);
        press(DOWN);
        press(RIGHT);
        press(FIRE);
        assertEquals(41, w.menuTab);
        press(FIRE);
        assertEquals(40, w.menuTab);
        assertEquals(1, p.stats[23]);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals("不能丢弃正在装配的武器!", message());
        assertEquals(2, p.weapons.count);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(40, w.menuTab);
        press(LEFT);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(42, w.menuTab);
        press(SOFT_LEFT);
        assertEquals(40, w.menuTab);
        assertEquals(1, p.weapons.count);
        assertEquals(2, p.weapons.rows[0][0]);
        assertEquals(0, p.stats[23]);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(0, w.menuTab);
        assertEquals(2300, w.sceneState);
        press(FIRE);
        assertEquals(2311, w.sceneState);
        press(SOFT_LEFT);
        assertEquals(0, w.sceneState);
        assertEquals(50, p.gold);
        assertEquals(0, p.bag.countItem(7));
        assertEquals(1, p.weapons.rows[0][8]);
        int bonus = p.weapons.rows[0][3];
        assertTrue(bonus >= 2 && bonus <= 5);
        // Back on the field, the forged 铁剑 counts in the attack.
        await(p.stats, 3, 5 + 2 * 6 + 25 + bonus);

        press(SOFT_LEFT);
        press(LEFT);
        assertEquals(60, w.menuTab);
        press(DOWN);
        press(FIRE);
        assertEquals(0, w.menuTab);
        press(SOFT_LEFT);
        press(LEFT);
        press(DOWN);
        int[] states = {8, 9};
        for(int i = 0; i < 2; i++)
        {
            press(DOWN);
            press(FIRE);
            assertEquals(states[i], get("state"));
            press(SOFT_RIGHT);
            assertEquals(4, get("state"));
        }
        press(DOWN);
        press(FIRE);
        assertEquals(18, get("state"));
        press(SOFT_RIGHT);
        assertEquals(4, get("state"));
        press(FIRE);
        press(SOFT_LEFT);
        assertEquals(2, get("state"));
        assertNull(world());
    }

    /** A new game on map 1: a fighter's blow and an archer's arrow, then death and the game-over screen. */
    public static void deathJob() throws Exception
    {
        for(int i = 0; i < 3; i++)
        {
            press(FIRE);
        }
        waitFor("phase", 2);
        // The last game's kill and time are not this one's.
        assertEquals(0, UnitController.totalKills);
        assertTrue(UnitController.battleFrames < 100);
        until(world().interaction, "scriptId", 0);
        enter(1, 11, 10);
        MapScene w = world();
        Player p = w.player;
        UnitController u = w.npcs[1];
        u.clearOccupancy(2, w);
        // The random source held at 0: blows of 10 and arrows of 15, less defence 5.
        Random old = zeroRandom();
        try
        {
            // Skill 6 with the roll at 0 evades the bandit's blows.
            p.stats[29] = 1;
            int hp = p.stats[6];
            await(u.unitState[1], 8, 4);
            Thread.sleep(300);
            assertEquals(hp, p.stats[6]);
            assertEquals(0, p.state[13]);
            p.stats[29] = 0;
            await(p.state, 13, 1);
            assertEquals(5, p.state[14]);
            assertEquals(hp - 5, p.stats[6]);
            // The archer at (20, 15) alone, the hero in its row.
            u.clearOccupancy(1, w);
            place(16, 15);
            await(p.state, 13, 0);
            hp = p.stats[6];
            await(p.state, 13, 1);
            assertEquals(10, p.state[14]);
            assertEquals(hp - 10, p.stats[6]);
            // One more arrow is lethal.
            p.stats[6] = 1;
            await(p.state, 8, 3);
            assertEquals(0, p.stats[6]);
            assertEquals(1, p.isDead());
            assertEquals(Player.frames[3][p.state[0]], field(p.playerSprite, "anim"));
            assertEquals(4, get("state"));
            waitFor("state", 17);
        }
        finally
        {
            swapRandom(old);
        }
        press(SOFT_LEFT);
        assertEquals(2, get("state"));
        assertNull(world());
    }
}
