/**
 * The hero. stats is saved: [1],[2] tile, [3],[4] attack, [6]/[7] HP, [10] defence, [11] hit %,
 * [12]/[13] inner power, [14] level, [15]/[16] exp, [17] attribute and [18] skill points,
 * [19..22] strength, constitution, agility, inner force, [23] equipped weapon row, [24..29]
 * skill levels. state has the layout of UnitController.unitState; its action [8] is 0 stand,
 * 1 walk, 2 hurt, 3 dying, 4 attack and 5..8 skills 1..4.
 */
final class Player
{

    Player(MapScene map)
    {
        this.map = map;
    }

    /** A new game: level 1, a wooden sword, skill 1, full HP and inner power. */
    public final void init(GameCanvas2 canvas)
    {
        bag = new Inventory();
        bag.init(20);
        weapons = new UpgradeTable();
        weapons.init(5);
        weapons.allocate(1);
        stats[23] = 0;
        stats[14] = 1;
        stats[19] = stats[20] = stats[21] = stats[22] = 5;
        stats[24] = 1;
        gold = 100;
        refresh();
        stats[6] = stats[7];
        stats[12] = stats[13];
        playerSprite = load("/Xanim/hero", 1)[0];
        auraSprite = load("/Xeffect/heroaura", 1)[0];
        hpBar = load("/Xeffect/herohp", 1)[0];
        slashes = load("/Xeffect/heroslash", 3);
        sparks = load("/Xeffect/herospark", 24);
        rings = load("/Xeffect/heroring", 2);
    }

    private static Animation[] load(String path, int n)
    {
        Sprite s = new Sprite(GameCanvas2.loadImage(path + ".p"), path + ".gnp");
        Animation a[] = new Animation[n];
        for(int i = 0; i < n; i++)
        {
            a[i] = new Animation(s);
        }
        return a;
    }

    /** Per-map transients only; stats, gold, bag and weapons are kept. */
    public final void reset()
    {
        state[0] = state[17] = 1;
        state[13] = 0;
        scripted = 0;
        bumped = 0;
        auraSprite.visible = hpBar.visible = false;
        hide(slashes);
        hide(sparks);
        hide(rings);
        stand();
    }

    public final void setPosition(int tx, int ty)
    {
        stats[1] = tx;
        stats[2] = ty;
        state[1] = (tx << MapScene.tileShift) + MapScene.halfTile;
        state[2] = (ty << MapScene.tileShift) + MapScene.halfTile;
        playerSprite.moveTo(state[1], state[2]);
        map.tileLayers[1][ty][tx] = (byte)playerMarker;
    }

    /**
     * Derives the level's exp need and the fighting values from the attributes and the equipped
     * weapon row (columns [2]+[3] attack, [4]+[5] attack spread, [7] defence once [6] is set).
     */
    public final void refresh()
    {
        int w[] = noWeapon;
        if(stats[23] >= 0 && stats[23] < weapons.count && weapons.rows[stats[23]][0] > 0)
        {
            w = weapons.rows[stats[23]];
        }
        stats[16] = Math.min(30000, 100 * stats[14] * stats[14] + 100);
        stats[3] = 5 + 2 * stats[19] + w[2] + w[3];
        stats[4] = stats[3] + stats[19] + w[4] + w[5];
        stats[7] = 50 + 20 * stats[20] + 10 * stats[14];
        // Skill 5 raises the inner-power maximum by 20 a level.
        stats[13] = 30 + 10 * stats[22] + 5 * stats[14] + 20 * stats[28];
        stats[11] = Math.min(100, 70 + 2 * stats[21]);
        stats[10] = stats[20] + (w[6] == 1 ? w[7] : 0);
        stats[6] = Math.min(stats[6], stats[7]);
        stats[12] = Math.min(stats[12], stats[13]);
    }

    /** Once a frame; the menus change the weapon and attributes without a refresh. */
    public final void updateStatus()
    {
        refresh();
    }

    /**
     * Steps the sprite and takes the enemy blow or arrow (effect kind 2) lying on his tile, unless
     * skill 6 evades it.
     */
    public final void tick()
    {
        playerSprite.update();
        int id = map.tileLayers[4][stats[2]][stats[1]];
        int e[] = map.effects.slots[id];
        if(id > 0 && e[0] > 0 && e[3] == 2 && state[8] != 3)
        {
            int dmg = Math.max(1, e[4] - stats[10]);
            map.tileLayers[4][stats[2]][stats[1]] = 0;
            map.effects.remove(id);
            // Skill 6 evades the blow with a chance of level in (level + 10).
            if(GameCanvas.randomBelow(stats[29] + 10) >= stats[29])
            {
                stats[6] -= dmg;
                state[13] = 1;
                state[14] = dmg;
                state[15] = 0;
                if(state[8] < 4)
                {
                    state[8] = 2;
                    playerSprite.play(frames[2][state[0]]);
                }
            }
        }
        if(stats[6] <= 0 && state[8] != 3)
        {
            stats[6] = 0;
            state[8] = 3;
            playerSprite.play(frames[3][state[0]]);
        }
        hpBar.play((stats[6] * 10 - 1) / stats[7]);
        hpBar.moveTo(state[1], state[2]);
        hpBar.visible = stats[6] > 0 && (state[13] == 1 || stats[6] * 4 < stats[7]);
    }

    public final int isDead()
    {
        return stats[6] <= 0 || state[8] == 3 ? 1 : 0;
    }

    /** With no key held, or while a skill runs: stop walking, end a finished action. */
    public final void idle()
    {
        if(state[8] == 1)
        {
            stand();
        } else
        {
            rest();
        }
    }

    /** Ends a finished hurt or attack, and loops the standing pose. */
    public final void rest()
    {
        if(state[8] != 1 && state[8] != 3 && !playerSprite.blocked)
        {
            stand();
        }
    }

    /** Fire held: a plain blow, repeated as each one ends. */
    public final void basicAttack()
    {
        if(state[8] <= 1)
        {
            strike(0);
        }
    }

    /**
     * Walks 4 px. The tile 7 px ahead of the new centre must be floor (layer 3 == 1) with no
     * unit; an event cell there is queued once per approach. The hero's tile is his centre's.
     */
    public final void move(int dir)
    {
        if(state[8] > 1)
        {
            return;
        }
        if(state[8] != 1 || state[0] != dir || !playerSprite.blocked)
        {
            walk(dir);
        }
        int x = state[1] + dx[dir] * 4;
        int y = state[2] + dy[dir] * 4;
        int px = x + dx[dir] * 7;
        int py = y + dy[dir] * 7;
        if(px < 0 || py < 0 || px >= map.pixelWidth || py >= map.pixelHeight)
        {
            return;
        }
        px >>= MapScene.tileShift;
        py >>= MapScene.tileShift;
        byte l[][][] = map.tileLayers;
        if(px != stats[1] || py != stats[2])
        {
            int v = l[3][py][px];
            if(v >= 2)
            {
                if(bumped != v)
                {
                    bumped = v;
                    trigger(v);
                }
                return;
            }
            if(v != 1 || l[1][py][px] != 0 && l[1][py][px] != playerMarker)
            {
                return;
            }
        }
        if(place(x, y))
        {
            bumped = 0;
            if(l[5][stats[2]][stats[1]] > 0)
            {
                map.collectItem(l[5][stats[2]][stats[1]]);
            }
        }
    }

    /** Scripted walk to (scriptX, scriptY), vertical first; scripted becomes 2 there. */
    public final void move(byte[][][] layers)
    {
        if(scripted == 0)
        {
            return;
        }
        playerSprite.update();
        int ex = (scriptX << MapScene.tileShift) + MapScene.halfTile - state[1];
        int ey = (scriptY << MapScene.tileShift) + MapScene.halfTile - state[2];
        if(ex != 0 || ey != 0)
        {
            int d = ey < 0 ? 0 : ey > 0 ? 1 : ex < 0 ? 2 : 3;
            if(state[8] != 1 || state[0] != d || !playerSprite.blocked)
            {
                walk(d);
            }
            int s = Math.min(4, GameCanvas.absoluteValue(d < 2 ? ey : ex));
            place(state[1] + dx[d] * s, state[2] + dy[d] * s);
        }
        if(state[1] == (scriptX << MapScene.tileShift) + MapScene.halfTile && state[2] == (scriptY << MapScene.tileShift) + MapScene.halfTile)
        {
            scripted = 2;
            if(state[8] != 0 || !playerSprite.blocked)
            {
                stand();
            }
        }
    }

    /** A direction press: turns on the spot and lets the event ahead be queued again. */
    public final void turn(int dir)
    {
        bumped = 0;
        if(state[8] == 0)
        {
            state[0] = state[17] = dir;
            stand();
        }
    }

    /**
     * Fire press. A live unit ahead plays its ready script or queues its action (not fighters or
     * crates); else an event cell ahead is queued; else a blow.
     */
    public final void handleInput(GameCanvas canvas)
    {
        if(isDead() == 1 || state[8] >= 5)
        {
            return;
        }
        int x = stats[1] + dx[state[0]];
        int y = stats[2] + dy[state[0]];
        if(x >= 0 && y >= 0 && x < map.mapWidth && y < map.mapHeight)
        {
            UnitController npc = map.npcs[map.currentMap];
            int u = map.tileLayers[1][y][x];
            if(u > 0 && u != playerMarker && npc.units[u][6] == 1)
            {
                int id = map.interaction.findReadyChoice(map, u);
                if(id > 0)
                {
                    map.interaction.playScript(id);
                    return;
                }
                int c = npc.getCategory(u);
                if(c != 4 && c != 5 && c != 8 && npc.units[u][3] >= 1 && npc.units[u][3] <= 7)
                {
                    map.selectEvent(2, map.currentMap, u);
                    return;
                }
            }
            if(map.tileLayers[3][y][x] >= 2 && trigger(map.tileLayers[3][y][x]))
            {
                return;
            }
        }
        basicAttack();
    }

    /** Keys 1, 3, 7, 9: skill n costs inner power and starts its cooldown. */
    public final void useSkill(int n)
    {
        if(stats[23 + n] <= 0 || timers[0][n] > 0 || isDead() == 1 || state[8] >= 5)
        {
            return;
        }
        if(stats[12] < skillCost[n])
        {
            map.hud.showMessage("\u5185\u529b\u4e0d\u8db3");
            return;
        }
        stats[12] -= skillCost[n];
        timers[0][n] = timers[1][n] = skillTime[n];
        strike(n);
    }

    /** The first bag row of a usable medicine of effect kind (1 HP, 2 inner power), or -1. */
    public final int findItem(int kind)
    {
        for(int r = 0; r < bag.count; r++)
        {
            if(bag.rows[r][0] > 0 && bag.rows[r][4] > 0 && bag.rows[r][1] == 1 && bag.rows[r][2] == kind)
            {
                return r;
            }
        }
        return -1;
    }

    public final void useItem(int row)
    {
        int it[] = bag.rows[row];
        if(isDead() == 1 || it[4] <= 0)
        {
            return;
        }
        if(it[2] == 1)
        {
            stats[6] = Math.min(stats[7], stats[6] + it[3]);
        } else
        if(it[2] == 2)
        {
            stats[12] = Math.min(stats[13], stats[12] + it[3]);
        } else
        {
            return;
        }
        bag.removeItem(row, 1);
    }

    /** Experience. Each level gives 3 attribute points, 1 skill point and a full recovery. */
    public final void gainExp(int n)
    {
        stats[15] += n;
        while(stats[15] >= stats[16] && stats[14] < 99)
        {
            stats[15] -= stats[16];
            stats[14]++;
            stats[17] += 3;
            stats[18]++;
            refresh();
            stats[6] = stats[7];
            stats[12] = stats[13];
            map.hud.showMessage("\u7b49\u7ea7\u63d0\u5347!");
        }
        stats[15] = Math.min(stats[15], stats[16]);
    }

    /** A script's experience reward. */
    public final void rewardExp(int n)
    {
        gainExp(n);
    }

    private void stand()
    {
        state[8] = 0;
        playerSprite.play(frames[0][state[0]]);
    }

    private void walk(int dir)
    {
        state[8] = 1;
        state[0] = state[17] = dir;
        playerSprite.play(frames[1][dir]);
    }

    /** Moves the centre to (x, y); on a new tile the layer-1 marker follows. */
    private boolean place(int x, int y)
    {
        byte l[][] = map.tileLayers[1];
        state[1] = x;
        state[2] = y;
        playerSprite.moveTo(x, y);
        x >>= MapScene.tileShift;
        y >>= MapScene.tileShift;
        if(x == stats[1] && y == stats[2])
        {
            return false;
        }
        if(l[stats[2]][stats[1]] == playerMarker)
        {
            l[stats[2]][stats[1]] = 0;
        }
        l[y][x] = (byte)playerMarker;
        stats[1] = x;
        stats[2] = y;
        return true;
    }

    /** Queues event row v unless its action code is outside 1..7. */
    private boolean trigger(int v)
    {
        int a = map.events[map.currentMap].rows[v][3];
        if(a < 1 || a > 7)
        {
            return false;
        }
        map.selectEvent(1, map.currentMap, v);
        return true;
    }

    /**
     * Blow n (0 plain, 1..4 skills) on the tiles of reach[n] (forward range, side width): a kind 1
     * effect row per tile carrying the damage and the knockback kind, for 3 frames.
     */
    private void strike(int n)
    {
        int d = state[0];
        state[8] = 4 + n;
        playerSprite.play(frames[4 + n][d]);
        int dmg = GameCanvas.randomRange(stats[3], stats[4] + 1);
        if(n > 0)
        {
            dmg = dmg * (3 + n + stats[23 + n]) / 4 + 2 * stats[22];
            auraSprite.play(n - 1);
            auraSprite.moveTo(state[1], state[2]);
            if(n > 2)
            {
                show(rings, 0, state[1], state[2]);
            }
        }
        dmg = Math.min(dmg, 9999);
        for(int a = reach[n][0]; a <= reach[n][1]; a++)
        {
            for(int b = -reach[n][2]; b <= reach[n][2]; b++)
            {
                int x = stats[1] + a * dx[d] - b * dy[d];
                int y = stats[2] + a * dy[d] + b * dx[d];
                if((a != 0 || b != 0) && map.effects.add(map, x, y, 1, dmg, knock[n], 0, 0, 0, 3, 0, 0) > 0)
                {
                    show(n < 3 ? slashes : sparks, n < 3 ? d : 0, (x << MapScene.tileShift) + MapScene.halfTile, (y << MapScene.tileShift) + MapScene.halfTile);
                }
            }
        }
    }

    private static void hide(Animation a[])
    {
        for(int i = 0; i < a.length; i++)
        {
            a[i].visible = false;
        }
    }

    private static void show(Animation a[], int anim, int x, int y)
    {
        int i = 0;
        while(i < a.length - 1 && a[i].visible)
        {
            i++;
        }
        a[i].play(anim);
        a[i].moveTo(x, y);
    }

    // frames[action][dir] = action * 4 + dir.
    public static int frames[][] = new int[10][4];
    public static int playerId = 100;
    public static int playerMarker = 100;
    private static int dx[] = {0, 0, -1, 1};
    private static int dy[] = {-1, 1, 0, 0};
    private static int noWeapon[] = new int[8];
    private static int reach[][] = {{1, 1, 0}, {1, 1, 1}, {1, 3, 0}, {-1, 1, 1}, {-2, 2, 2}};
    private static int knock[] = {0, 2, 3, 1, 3};
    private static int skillCost[] = {0, 10, 15, 25, 40};
    private static int skillTime[] = {0, 30, 50, 80, 120};

    static
    {
        for(int i = 0; i < 40; i++)
        {
            frames[i >> 2][i & 3] = i;
        }
    }

    private MapScene map;
    private int bumped;
    public int stats[] = new int[30];
    public int state[] = new int[18];
    public int timers[][] = new int[2][5];
    public int gold;
    public Inventory bag;
    public UpgradeTable weapons;
    public int scripted, scriptX, scriptY;
    public Animation playerSprite, auraSprite, hpBar;
    public Animation slashes[], sparks[], rings[];
}
