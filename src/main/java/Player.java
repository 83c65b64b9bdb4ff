// STUB: signatures only, to be written.
final class Player
{
    public static int frames[][] = new int[10][4];
    public static int playerId = 100;
    public static int playerMarker = 100;
    public int stats[] = new int[30];
    public int state[] = new int[18];
    public int timers[][] = new int[2][5];
    public int gold;
    public Inventory bag;
    public UpgradeTable weapons;
    public int scripted, scriptX, scriptY;
    public Animation playerSprite, heroSprite, hpBar;
    public Animation slashes[], sparks[], rings[];

    Player(MapScene map) { }
    public final void init(GameCanvas2 canvas) { }
    public final void reset() { }
    public final void setPosition(int tx, int ty) { }
    public final void refresh() { }
    public final void updateStatus() { }
    public final void tick() { }
    public final int isDead() { return 0; }
    public final void attack() { }
    public final void rest() { }
    public final void useSkill() { }
    public final void move(int dir) { }
    public final void move(byte[][][] layers) { }
    public final void act(int dir) { }
    public final void handleInput(GameCanvas canvas) { }
    public final void useSlot(int n) { }
    public final int findItem(int kind) { return -1; }
    public final void useItem(int row) { }
    public final void gainItem(int n) { }
    public final void takeItem(int n) { }
}
