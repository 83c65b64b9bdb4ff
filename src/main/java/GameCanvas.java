/*
 * Runs the game on one full-screen canvas. A thread started by startThread runs frames of at least
 * 50 ms, and each frame advances the intro slide, the load screen, the field simulation or the
 * result counter, then repaints. Key events change the screen or the world's menus directly. The
 * short state field picks the screen; inside state 4 (and under the state 18 dialog) phase picks
 * load, field, result or skill-learn. Key handlers, run and paint all read and write the same
 * fields, including the world's menuTab, sceneState, tradeArgs and cursors. Saves go to record
 * stores: one header record of slot metadata, plus one record per slot that saveGame writes and
 * startGame reads back in the same field order.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * GameCanvas — 主游戏画布
 * 
 * 核心架构:
 *   - 状态机: state 区分启动画面/主菜单/游戏中/各类对话框, 游戏中再由 phase 区分子阶段
 *   - 单线程游戏循环(按帧延迟 wait)
 *   - 存储: RecordStore — ZY_HEAD(索引) + ZY_SAVE1/2/3(3个存档槽)
 *   - 输入: 游戏键、数字键与软键
 */
final class GameCanvas extends Canvas implements Runnable {
    /**
     * Default 240x320 size, which the constructor may replace from the config before copying it to
     * GameCanvas2's static sizes. Every centred position in paint and drawPhase derives from these
     * two values; for example, save cards sit at x = (240 - 170) / 2 = 35.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;
    /**
     * 50 ms per frame gives at most 20 frames a second. Frame counts used elsewhere are in these
     * frames: the splash ends after 90 frames, the intro slide after 360 (18 s), and the result
     * screen accepts fire after 90 (4.5 s).
     */
    private int frameDelay = 50; // 帧延迟(ms)
    /**
     * Stays 0 unless the config selects a device mode. keyPressed returns on key code 0 before any
     * soft-key comparison, so with 0 here only the alternate codes below act as soft keys.
     */
    private static int softKeyLeft = 0;
    private static int softKeyRight = 0;
    /**
     * Checked together with softKeyLeft and softKeyRight on every key press, so -21 and -22 act as
     * soft keys whatever the config chooses.
     */
    private static int altSoftKeyLeft = -21;  // 备用左软键码
    private static int altSoftKeyRight = -22; // 备用右软键码
    /**
     * Set by pause and cleared by resume. While it is true, keyPressed and keyReleased drop all
     * input and run skips every game update, but run still repaints each frame.
     */
    public boolean paused = false;           // 游戏暂停标志
    /**
     * run loops only while this field refers to its own thread, so storing a new thread or null
     * ends the old loop after its current frame. volatile makes that change visible to the looping
     * thread.
     */
    private volatile Thread thread = null;       // 游戏循环线程
    private GTS midlet;
    private GameUi ui;
    private GameCanvas2 images;
    private Context music;
    /**
     * Advanced once per frame by run, even while paused. paint uses it to time the splash in state
     * 1. setState(0), setState(1), setState(2) and startGame reset it to 0.
     */
    private int splashTimer = 0;   // 启动画面计时器
    private int menuIndex = 0;     // 主菜单当前选中项
    /**
     * Largest menuIndex. Left from 0 wraps to 5 and right from 5 wraps to 0, giving the six
     * entries that pressFire handles in state 2.
     */
    private int menuCount = 5;     // 主菜单最大索引(0~5)
    // 方向键/确认键按下状态(0=释放,1=按下)
    private int fireHeld = 0;      // 键5: 确认
    private int upHeld = 0;        // 键2: 上移
    private int downHeld = 0;      // 键8: 下移
    private int leftHeld = 0;      // 键4: 左移
    private int rightHeld = 0;     // 键6: 右移
    /**
     * Several branches assign this field directly instead of calling setState, which skips that
     * method's entry work. For example, the right soft key in state 20 returns to 2 without
     * replaying the menu music or clearing the world.
     */
    private short state = 1;       // 主游戏状态(1=启动画面,2=主菜单...)
    private short previousState = 0; // 暂停前状态,用于恢复
    /**
     * [0] counts intro frames up from 0, and the intro ends at 360. [1] is image 0's x, moving
     * left one pixel a frame. [2] is image 1's y, starting at 220 and moving up. Fire or the left
     * soft key in state 20 resets all three.
     */
    private int[] slideOffsets = {0, 0, 0}; // 片头过场幻灯片偏移
    private long frameTime = 0;    // 上一帧耗时(ms)
    /**
     * Read only by run in state 4 and by drawPhase in states 4 and 18. beginLoading sets 1 and run
     * moves 1 to resumePhase. A finished mission sets 3, a skill unlock sets 4, and digit key 0
     * returns 4 to 2.
     */
    private short phase = 1;       // 子阶段(1=加载,2=游戏中,3=胜利,4=技能学习)
    private short resumePhase = 2; // 加载完成后恢复的阶段(用于转场)
    /**
     * Trails images.loadProgress by one step per frame, so the bar grows smoothly even if the
     * other counter jumps. drawPhase draws it doubled, so 50 fills the bar.
     */
    private int loadProgress = 0;  // 加载进度条计数
    /**
     * Null on the main menu, because setState(2) clears it, and rebuilt by startGame. State 4 code
     * and drawPhase use it without null checks, so state 4 and the dialogs reached from it must
     * follow a startGame call.
     */
    public MapScene world;
    /**
     * Holds meta, slots[3][3] and counters as bytes, copied to and from the header record by
     * saveMeta and loadMeta. Each slots row holds the save id, a used flag and the stored
     * stats[14] byte.
     */
    public SaveData saveData;      // 存档元数据(槽位/计数器/主角等级信息)
    /**
     * Ranges 0..2 and is moved by up and down in states 11 and 13. The record store used is
     * slotIndex + 1, because index 0 is the header.
     */
    private int slotIndex = 0;     // 存档选择槽位(0~2)
    /**
     * Set to 2..6 by the skill checks in run and appended to "/skill/" to form the resource name.
     * When several skills unlock in one frame it keeps the last one.
     */
    private int skillIndex = 0;    // 技能提示资源编号
    /**
     * Index chosen in tab 31 (bag row) or tab 41 (weapon row). The left soft key in tab 32 or 42
     * uses it when the drop is confirmed. It is separate from world.selectedIndex, which is the
     * menu row.
     */
    private int selectedIndex = 0; // 待丢弃的物品/武器索引
    private static Random random = new Random(); // 全局随机数
    /**
     * Index 0 is the header store that loadMeta and saveMeta use. Indexes 1..3 each hold a single
     * record for one save slot, so saveGame(slot) and the load in startGame index this array with
     * slot numbers 1..3 directly.
     */
    private String[] recordNames = {"ZY_HEAD", "ZY_SAVE1", "ZY_SAVE2", "ZY_SAVE3"}; // RecordStore名称

    GameCanvas(GTS midlet) {
        // 构造函数: 初始化全屏模式、游戏引擎和资源加载
        super();
        this.setFullScreenMode(true);
        this.midlet = midlet;
        // GameCanvas2 is built with the default 240x320 before the config is read. The final size
        // reaches it only through the static fields assigned after the config blocks.
        this.images = new GameCanvas2(this.screenWidth, this.screenHeight);
        this.images.setMode(0);
        ui = new GameUi(this.images);
        // ui.init runs before def.pp is loaded and applied, and the configParts read below come
        // from that config.
        this.ui.init();
        if (this.ui != null) {
            GameUi.loadResource("/SYS/def.pp");
            GameUi.applyConfig(GameUi.configIndex);
            // The suffix of configParts[0] picks the soft-key codes, and the suffix of
            // configParts[1] picks the screen size within that mode. An unknown size suffix keeps
            // 240x320. An unknown mode suffix keeps both soft keys at 0, leaving only -21 and -22.
            if (GameUi.configParts[0].endsWith("NK")) {
                // 诺基亚兼容模式
                softKeyLeft = -6;
                softKeyRight = -7;
                if (GameUi.configParts[1].endsWith("640")) {
                    this.screenWidth = 640;
                    this.screenHeight = 360;
                }
                if (GameUi.configParts[1].endsWith("352")) {
                    this.screenWidth = 352;
                    this.screenHeight = 416;
                }
                if (GameUi.configParts[1].endsWith("320")) {
                    this.screenWidth = 320;
                    this.screenHeight = 240;
                }
                if (GameUi.configParts[1].endsWith("240")) {
                    this.screenWidth = 240;
                    this.screenHeight = 320;
                }
                if (GameUi.configParts[1].endsWith("208")) {
                    this.screenWidth = 208;
                    this.screenHeight = 208;
                }
                if (GameUi.configParts[1].endsWith("176")) {
                    this.screenWidth = 176;
                    this.screenHeight = 208;
                }
                if (GameUi.configParts[1].endsWith("160")) {
                    // A size part ending in "160" yields a 128 by 160 screen, so the suffix names
                    // the height here, not the width.
                    this.screenWidth = 128;
                    this.screenHeight = 160;
                }
                if (GameUi.configParts[1].endsWith("128")) {
                    this.screenWidth = 128;
                    this.screenHeight = 128;
                }
            }
            if (GameUi.configParts[0].endsWith("SE")) {
                // 索爱兼容模式
                softKeyLeft = -6;
                softKeyRight = -7;
                if (GameUi.configParts[1].endsWith("240")) {
                    this.screenWidth = 240;
                    this.screenHeight = 320;
                }
                if (GameUi.configParts[1].endsWith("176")) {
                    this.screenWidth = 176;
                    this.screenHeight = 220;
                }
                if (GameUi.configParts[1].endsWith("160")) {
                    this.screenWidth = 128;
                    this.screenHeight = 160;
                }
                if (GameUi.configParts[1].endsWith("128")) {
                    this.screenWidth = 128;
                    this.screenHeight = 128;
                }
            }
            if (GameUi.configParts[0].endsWith("MT")) {
                // 摩托罗拉兼容模式
                softKeyLeft = 21;
                softKeyRight = 22;
                if (GameUi.configParts[1].endsWith("240")) {
                    this.screenWidth = 240;
                    this.screenHeight = 320;
                }
                if (GameUi.configParts[1].endsWith("176")) {
                    this.screenWidth = 176;
                    this.screenHeight = 204;
                }
                if (GameUi.configParts[1].endsWith("160")) {
                    this.screenWidth = 128;
                    this.screenHeight = 160;
                }
                if (GameUi.configParts[1].endsWith("128")) {
                    this.screenWidth = 128;
                    this.screenHeight = 128;
                }
            }
        }
        // Assigned only after the config is applied, so code reading these statics sees the final
        // size. drawPhase passes them to the notice box on the load screen.
        GameCanvas2.screenHeight = this.screenHeight;
        GameCanvas2.screenWidth = this.screenWidth;
        if (this.ui != null) {
            // Loaded once. States 5 and 9 draw helpText, and state 6 draws aboutText.
            this.ui.helpText = GameUi.loadResource("/SYS/he.pp");
            this.ui.aboutText = GameUi.loadResource("/SYS/ab.pp");
        }
        this.music = new Context();
        this.music.init();
        this.saveData = new SaveData();
        // Fills saveData from the header store before the first screen, so the load and save
        // screens can show slot ids and levels. On a device with no header store loadMeta returns
        // false and saveData keeps its initial values; the result is not checked.
        this.loadMeta();
        this.setState((short) 1);
    }

    protected final void pointerPressed(int x, int y) {
        // 不处理触摸输入
    }

    // 主游戏输入处理: 游戏键、数字键与软键
    protected final synchronized void keyPressed(int keyCode) {
        if (this.paused) {
            return;
        }
        if (keyCode == 0) {
            return;
        }
        // Game actions win. When getGameAction maps the key to a direction or fire, the method
        // repaints and returns, so the digit switch and both soft-key checks run only for keys
        // with no game action. The digit cases for 2, 4, 5, 6 and 8 therefore act only when
        // getGameAction maps those keys to nothing.
        boolean gameKeyMatched = true;
        switch (this.getGameAction(keyCode)) {
            // In state 4 directions go to the action methods, which drive the world's menus and
            // the player. In any other state they go to the press methods, which drive menus and
            // dialogs.
            case Canvas.UP:
                this.upHeld = 1;
                if (4 == this.state) {
                    this.actionUp();
                } else {
                    this.pressUp();
                }
                break;
            case Canvas.LEFT:
                this.leftHeld = 1;
                if (4 == this.state) {
                    this.actionLeft();
                } else {
                    this.pressLeft();
                }
                break;
            case Canvas.RIGHT:
                this.rightHeld = 1;
                if (4 == this.state) {
                    this.actionRight();
                } else {
                    this.pressRight();
                }
                break;
            case Canvas.DOWN:
                this.downHeld = 1;
                if (4 == this.state) {
                    this.actionDown();
                } else {
                    this.pressDown();
                }
                break;
            case Canvas.FIRE:
                this.fireHeld = 1;
                if (4 == this.state) {
                    this.actionFire();
                } else {
                    this.pressFire();
                }
                break;
            default:
                gameKeyMatched = false;
                break;
        }
        if (gameKeyMatched) {
            this.repaint();
            return;
        }
        // Codes 48..57 are the characters '0'..'9', 42 is '*' and 35 is '#'. In state 4, '*' and
        // '#' reach handleDigitKey as 10 and 11. Keys 0, 1, 3, 7, 9, '*' and '#' do nothing
        // outside state 4.
        switch (keyCode) {
            case 48:
                if (4 == this.state) {
                    this.handleDigitKey(0);
                }
                break;
            case 49:
                if (4 == this.state) {
                    this.handleDigitKey(1);
                }
                break;
            case 50:
                this.upHeld = 1;
                if (4 == this.state) {
                    this.actionUp();
                } else {
                    this.pressUp();
                }
                break;
            case 51:
                if (4 == this.state) {
                    this.handleDigitKey(3);
                }
                break;
            case 52:
                this.leftHeld = 1;
                if (4 == this.state) {
                    this.actionLeft();
                } else {
                    this.pressLeft();
                }
                break;
            case 53:
                this.fireHeld = 1;
                if (4 == this.state) {
                    this.actionFire();
                } else {
                    this.pressFire();
                }
                break;
            case 54:
                this.rightHeld = 1;
                if (4 == this.state) {
                    this.actionRight();
                } else {
                    this.pressRight();
                }
                break;
            case 55:
                if (4 == this.state) {
                    this.handleDigitKey(7);
                }
                break;
            case 56:
                this.downHeld = 1;
                if (4 == this.state) {
                    this.actionDown();
                } else {
                    this.pressDown();
                }
                break;
            case 57:
                if (4 == this.state) {
                    this.handleDigitKey(9);
                }
                break;
            case 42:
                if (4 == this.state) {
                    this.handleDigitKey(10);
                }
                break;
            case 35:
                if (4 == this.state) {
                    this.handleDigitKey(11);
                }
                break;
            default:
                break;
        }
        // Left soft key confirms. State 14 overwrites the chosen slot and shows 15. States 17 and
        // 18 return to the menu through setState(2), which drops the world. State 19 quits, state
        // 20 starts the intro slide, and state 21 leaves the pause.
        if (keyCode == softKeyLeft || keyCode == altSoftKeyLeft) {
            switch (this.state) {
                case 14:
                    this.saveGame(this.slotIndex + 1);
                    this.setState((short) 15);
                    break;
                // After the splash, both soft keys go to the main menu. They differ only in the
                // value passed to music.changeVolume, 5 or -5.
                case 0:
                    this.music.changeVolume(5);
                    this.setState((short) 2);
                    break;
                case 17:
                case 18:
                    this.setState((short) 2);
                    break;
                case 19:
                    this.midlet.quitGame();
                    break;
                case 20:
                    // Same entry as fire in state 20 within pressFire: mode 2, intro offsets
                    // reset, then state 3.
                    this.images.setMode(2);
                    this.slideOffsets[0] = 0;
                    this.slideOffsets[1] = 0;
                    this.slideOffsets[2] = 220;
                    this.setState((short) 3);
                    break;
                case 21:
                    this.state = this.previousState;
                    break;
                case 4:
                    // Only in phase 2. During loading, the result screen or skill learning, the
                    // left soft key does nothing in state 4.
                    if (this.phase == 2) {
                        // A positive sceneState is an open shop or forge screen. The left soft key
                        // confirms its pending step, using the tradeArgs and cursorSlot values set
                        // when fire opened that confirmation.
                        if (this.world.sceneState > 0) {
                            switch (this.world.sceneState) {
                                case 1110:
                                    // The buy total is quantity times unit price: 3 items at 45
                                    // cost 135. cursorSlot stays within 1..tradeArgs[2], the
                                    // stock count.
                                    if (this.world.player.gold < this.world.cursorSlot * this.world.tradeArgs[1]) {
                                        this.ui.showMessage("\u60a8\u7684\u94b1\u4e0d\u591f");
                                    } else {
                                        this.world.player.gold -= this.world.cursorSlot * this.world.tradeArgs[1];
                                        // Adds cursorSlot units of the item id held in column 0 of
                                        // the chosen shop row.
                                        this.world.player.bag.addItem(this.world.inventory.rows[this.world.tradeArgs[0]][0], this.world.cursorSlot);
                                        this.ui.showMessage("\u8d2d\u4e70\u6210\u529f");
                                        this.world.sceneState = 1100;
                                    }
                                    break;
                                case 1210:
                                    // Sells cursorSlot items of the stack at tradeArgs[1], which
                                    // already holds half the item's price.
                                    this.world.player.bag.removeItem(this.world.tradeArgs[0], this.world.cursorSlot);
                                    this.world.player.gold += this.world.cursorSlot * this.world.tradeArgs[1];
                                    this.ui.showMessage("\u6210\u529f\u5356\u51fa\u7269\u54c1");
                                    this.world.sceneState = 1200;
                                    break;
                                case 2110:
                                    this.world.tradeArgs[3] = this.world.player.stats[23];
                                    this.world.player.weapons.removeAt(this.world.tradeArgs[0]);
                                    // Keeps stats[23] on the same weapon when an earlier slot is
                                    // removed: with equipped index 3 and slot 1 sold, it becomes
                                    // 2. cursorCol still equals tradeArgs[0] from state 2100,
                                    // which refuses the equipped weapon, so the two are never
                                    // equal.
                                    if (this.world.tradeArgs[3] > this.world.cursorCol) {
                                        this.world.player.stats[23] = this.world.tradeArgs[3] - 1;
                                    }
                                    this.world.player.gold += this.world.tradeArgs[1];
                                    this.ui.showMessage("\u6210\u529f\u5356\u51fa\u6b66\u5668");
                                    this.world.sceneState = 2100;
                                    break;
                                case 2211:
                                    this.world.player.bag.removeItem(this.world.tradeArgs[0], this.world.tradeArgs[2]);
                                    // Costs a flat 200 gold and one item (tradeArgs[2] is 1).
                                    // 2211 came through the shop menu and returns to it; 2311 came
                                    // from the inventory and returns to the field.
                                    this.world.player.gold -= 200;
                                    // applyUpgrade receives the weapon index from tradeArgs[3] and
                                    // the gem's item id from tradeArgs[1], both set by fire in the
                                    // forge screens or tab 41.
                                    this.world.player.weapons.applyUpgrade(this.world.tradeArgs[3], this.world.tradeArgs[1]);
                                    this.ui.showMessage("\u6b66\u5668\u953b\u9020\u6210\u529f");
                                    this.world.sceneState = 2000;
                                    break;
                                case 2311:
                                    this.world.player.bag.removeItem(this.world.tradeArgs[0], this.world.tradeArgs[2]);
                                    this.world.player.gold -= 200;
                                    this.world.player.weapons.applyUpgrade(this.world.tradeArgs[3], this.world.tradeArgs[1]);
                                    this.ui.showMessage("\u6b66\u5668\u953b\u9020\u6210\u529f");
                                    this.world.sceneState = 0;
                                    break;
                            }
                        } else {
                            // With no tab, pending action, scene menu or script, the left soft key
                            // opens the in-game menu. The switch below then acts on whatever
                            // menuTab holds after openMenu.
                            if (this.world.menuTab == 0 && this.world.pendingAction[0] == 0 && this.world.menuTab == 0 && this.world.sceneState == 0 && this.world.interaction.scriptId == 0) {
                                this.world.openMenu();
                            }
                            switch (this.world.menuTab) {
                                // Confirms dropping the weapon picked in tab 41 and shifts the
                                // equipped index like a sale: equipped 4 with slot 2 dropped gives
                                // 3. Tab 41 refuses the equipped weapon. The tab then returns to
                                // the weapon list 40.
                                case 42:
                                    int weaponToRemove = this.world.player.stats[23];
                                    this.world.player.weapons.removeAt(this.selectedIndex);
                                    if (weaponToRemove > this.world.itemCursor) {
                                        this.world.player.stats[23] = weaponToRemove - 1;
                                    }
                                    this.world.menuTab = 40;
                                    break;
                                case 32:
                                    // Drops one unit of the bag row chosen in tab 31 and returns
                                    // to the bag list 30.
                                    this.world.player.bag.removeItem(this.selectedIndex, 1);
                                    this.world.menuTab = 30;
                                    break;
                                case 11:
                                    // Spends one point from stats[17]. Rows 1..4 raise
                                    // stats[19..22]; row 3, for example, raises stats[21]. refresh
                                    // runs afterwards. Tab 10 opens this confirmation only while
                                    // stats[17] is non-zero.
                                    this.world.player.stats[17]--;
                                    switch (this.world.selectedIndex) {
                                        case 4:
                                            this.world.player.stats[22]++;
                                            break;
                                        case 3:
                                            this.world.player.stats[21]++;
                                            break;
                                        case 2:
                                            this.world.player.stats[20]++;
                                            break;
                                        case 1:
                                            this.world.player.stats[19]++;
                                            break;
                                    }
                                    this.world.player.refresh();
                                    this.world.menuTab = 10;
                                    break;
                                case 21:
                                    // Spends one of stats[18] on the skill in column itemCursor,
                                    // which raises one of stats[24..29]. Tab 20 opens this
                                    // confirmation only when that entry is already above 0.
                                    this.world.player.stats[18]--;
                                    this.world.player.stats[24 + this.world.itemCursor]++;
                                    this.world.menuTab = 20;
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
        // Right soft key backs out. setState(4) loads a new tip on each return to the game. States
        // 18, 19 and 20 assign state directly, so 18 resumes the field with the world untouched,
        // and 19 and 20 return to a menu whose setup has already run.
        if (keyCode == softKeyRight || keyCode == altSoftKeyRight) {
            switch (this.state) {
                case 14:
                    this.setState((short) 4);
                    break;
                case 8:
                case 9:
                case 13:
                    this.setState((short) 4);
                    break;
                case 11:
                    this.setState((short) 2);
                    break;
                case 7:
                    this.setState((short) 2);
                    break;
                case 6:
                    this.setState((short) 2);
                    break;
                case 5:
                    this.setState((short) 2);
                    break;
                case 0:
                    // Same as the left soft key in state 0 except that the volume change is -5.
                    this.music.changeVolume(-5);
                    this.setState((short) 2);
                    break;
                case 20:
                    this.state = 2;
                    break;
                case 19:
                    this.state = 2;
                    break;
                case 18:
                    this.state = 4;
                    break;
                case 21:
                    this.state = this.previousState;
                    break;
                case 4:
                    // Unlike the left soft key, this branch does not check phase. Each scene state
                    // steps back one level: quantity screens go to their grid, grids go to the
                    // shop root 1000, and the root closes to 0. Forge screens go to 2000, while
                    // the forge started from tab 41 (2300, 2311) closes straight to the field.
                    if (this.world.sceneState > 0) {
                        switch (this.world.sceneState) {
                            case 1100:
                                this.world.sceneState = 1000;
                                break;
                            case 1000:
                                this.world.sceneState = 0;
                                break;
                            case 1110:
                                this.world.sceneState = 1100;
                                break;
                            case 1200:
                                this.world.sceneState = 1000;
                                break;
                            case 1210:
                                this.world.sceneState = 1200;
                                break;
                            case 2200:
                            case 2210:
                            case 2211:
                                this.world.sceneState = 2000;
                                break;
                            case 2000:
                                this.world.sceneState = 0;
                                break;
                            case 2100:
                                this.world.sceneState = 2000;
                                break;
                            case 2110:
                                this.world.sceneState = 2100;
                                break;
                            case 2300:
                            case 2311:
                                this.world.sceneState = 0;
                                break;
                        }
                    } else {
                        // The confirmation tabs 11, 21, 32 and 42 step back to the tab or sub-menu
                        // that opened them. Any other tab closes the whole menu.
                        switch (this.world.menuTab) {
                            case 21:
                                this.world.menuTab = 20;
                                break;
                            case 32:
                                this.world.menuTab = 31;
                                break;
                            case 11:
                                this.world.menuTab = 10;
                                break;
                            case 42:
                                this.world.menuTab = 41;
                                break;
                            default:
                                this.world.menuTab = 0;
                                break;
                        }
                    }
                    break;
            }
        }
        // serviceRepaints makes the pending paint finish before the handler returns. Keys handled
        // as game actions returned earlier with only repaint.
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Clears flags by game action and by digit code alike, so a key is released however its press
     * was matched. The pause entry in setState also clears every flag, covering releases dropped
     * while paused.
     */
    protected final void keyReleased(int keyCode) {
        if (this.paused) {
            return;
        }
        if (keyCode == 0) {
            return;
        }
        switch (this.getGameAction(keyCode)) {
            case Canvas.UP:
                this.upHeld = 0;
                break;
            case Canvas.LEFT:
                this.leftHeld = 0;
                break;
            case Canvas.RIGHT:
                this.rightHeld = 0;
                break;
            case Canvas.DOWN:
                this.downHeld = 0;
                break;
            case Canvas.FIRE:
                this.fireHeld = 0;
                break;
        }
        switch (keyCode) {
            case 50:
                this.upHeld = 0;
                break;
            case 54:
                this.rightHeld = 0;
                break;
            case 52:
                this.leftHeld = 0;
                break;
            case 56:
                this.downHeld = 0;
                break;
            case 53:
                this.fireHeld = 0;
                break;
        }
    }

    /**
     * Auto-repeat is ignored. Continuous movement comes from the held flags, which run reads every
     * frame.
     */
    protected final void keyRepeated(int keyCode) {
    }

    public final void setState(short newState) {
        // Does the entry work for the new state, then stores it. Only states 0, 1, 2, 4, 5, 6, 9,
        // 17 and 21 have entry work here, and it runs only when a change goes through this method,
        // not on direct assignment.
        switch (newState) {
            case 21:
                // Keeps the state to return to and drops held keys, so the field does not keep
                // moving after a pause. A second pause before any key keeps the first state.
                if (this.state != 21) {
                    this.previousState = this.state;
                }
                this.upHeld = this.downHeld = this.leftHeld = this.rightHeld = this.fireHeld = 0;
                break;
            case 17:
                // Loads the image that paint centres in state 17. run enters that state when
                // runStep or updateFrame returns 1.
                this.images.overlayImage = GameCanvas2.loadImage("/SYS/over.png");
                break;
            case 0:
            case 1:
                // Restarts splashTimer, so paint's state 1 sequence starts from frame 0.
                this.splashTimer = 0;
                break;
            case 2:
                // Entering the main menu drops the world, asks for garbage collection, plays track
                // 0 and selects the first entry. The world stays null until startGame builds a new
                // one.
                this.images.setMode(1);
                this.music.playTrack(0);
                this.world = null;
                System.gc();
                this.splashTimer = 0;
                this.menuIndex = 0;
                break;
            case 9:
            case 6:
            case 5:
                // The text screens 5, 6 and 9 call ui.close before they are shown.
                this.ui.close();
                break;
            case 4:
                // Each entry into state 4 loads a random resource 0..23 under tipDir.
                GameUi.loadResource(new StringBuffer().append(this.ui.tipDir).append(String.valueOf(randomBelow(24))).toString());
                break;
        }
        // Stored last, so the entry work above still sees the old state, which case 21 records as
        // previousState.
        this.state = newState;
    }

    // ===== 各状态fire/up/down/left/right处理 =====
    private void pressFire() {
        switch (this.state) {
            case 2:
                switch (this.menuIndex) {
                    case 0:
                        // Entry 0 goes to the confirmation dialog 20 by direct assignment. Entries
                        // 2..5 open the volume bar (7), help (5), about (6) and the quit dialog
                        // (19).
                        this.state = 20;
                        return;
                    case 1:
                        // Continue needs slot 1 marked used, which each autosave does. The
                        // byte save counter cannot tell: it turns negative after 127 saves.
                        if (this.saveData.slots[0][1] <= 0) {
                            this.ui.showMessage("\u60a8\u8fd8\u6ca1\u6709\u8fdb\u884c\u8fc7\u6e38\u620f!");
                            return;
                        }
                        // state is still 2 here, so startGame loads slot 1 rather than a chosen
                        // slot.
                        this.startGame(1);
                        this.setState((short) 4);
                        return;
                    case 2:
                        this.setState((short) 7);
                        return;
                    case 3:
                        this.setState((short) 5);
                        return;
                    case 4:
                        this.setState((short) 6);
                        return;
                    case 5:
                        this.setState((short) 19);
                        return;
                    default:
                        return;
                }
            case 3:
                // Fire skips the intro slide and starts a new game at once, as run does after 360
                // frames.
                this.startGame(0);
                this.setState((short) 4);
                return;
            case 16:
                this.setState((short) 4);
                return;
            case 13:
                // A slot whose used flag is 0 is saved without asking. A used slot goes to the
                // overwrite dialog 14. saveGame takes slot numbers 1..3.
                if (this.saveData.slots[this.slotIndex][1] == 0) {
                    this.saveGame(this.slotIndex + 1);
                    this.setState((short) 15);
                    return;
                } else {
                    this.setState((short) 14);
                    return;
                }
            case 10:
                this.setState((short) 2);
                return;
            case 12:
                this.setState((short) 11);
                return;
            case 11:
                if (this.saveData.slots[this.slotIndex][1] == 0) {
                    this.setState((short) 12);
                    return;
                } else {
                    // Order matters: startGame(1) runs while state is still 11, which is how it
                    // picks slot slotIndex + 1. Calling setState(4) first would load slot 1
                    // instead.
                    this.startGame(1);
                    this.setState((short) 4);
                    return;
                }
            case 15:
                this.setState((short) 4);
                return;
            case 20:
                this.images.setMode(2);
                this.slideOffsets[0] = 0;
                this.slideOffsets[1] = 0;
                this.slideOffsets[2] = 220;
                this.setState((short) 3);
                return;
            case 21:
                // Returns directly to the state that was active before the pause. phase and the
                // world are not touched.
                this.state = this.previousState;
                return;
        }
    }

    private void pressUp() {
        switch (this.state) {
            case 11:
            case 13:
                // slotIndex stays within 0..2; pressDown supplies the upper bound.
                if (this.slotIndex > 0) {
                    this.slotIndex--;
                    break;
                }
                break;
            case 5:
            case 6:
            case 9:
                this.ui.scroll(-1);
                break;
        }
    }

    private void pressDown() {
        switch (this.state) {
            case 11:
            case 13:
                if (this.slotIndex < 2) {
                    this.slotIndex++;
                    break;
                }
                break;
            case 5:
            case 6:
            case 9:
                this.ui.scroll(-2);
                break;
        }
    }

    private void pressLeft() {
        switch (this.state) {
            case 2:
                // Example: left from entry 0 gives -1, which wraps to 5. pressRight wraps 5 back
                // to 0.
                this.menuIndex--;
                if (this.menuIndex < 0) {
                    this.menuIndex = this.menuCount;
                    return;
                }
                return;
            case 8:
            case 7:
                // States 7 and 8 share this logic. Lowering from volume 1 also stops playback, and
                // pressRight raising from 0 replays music.track, so volume 0 means silence.
                if (this.music.volume == 1) {
                    this.music.changeVolume(-1);
                    this.music.stop();
                    return;
                } else {
                    this.music.changeVolume(-1);
                    return;
                }
        }
    }

    private void pressRight() {
        switch (this.state) {
            case 2:
                this.menuIndex++;
                if (this.menuIndex > this.menuCount) {
                    this.menuIndex = 0;
                    return;
                }
                return;
            case 8:
            case 7:
                if (this.music.volume == 0) {
                    this.music.changeVolume(1);
                    this.music.playTrack(this.music.track);
                    return;
                } else {
                    this.music.changeVolume(1);
                    return;
                }
        }
    }

    // ===== 线程控制 =====
    final synchronized void startThread() {
        // Starts a new run loop. Replacing the field makes any earlier loop exit after its frame,
        // because run compares the field with its own thread.
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void pause() {
        // The guard stops a second hideNotify from pausing twice; setState(21) keeps previousState
        // when a pause that no key has ended is still showing.
        if (!this.paused) {
            this.paused = true;
            this.setState((short) 21);
            // Only the player object is stopped. music.track is kept so resume can replay it.
            if (this.music.player != null) {
                try {
                    this.music.player.stop();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Clears paused, sleeps 600 ms on the calling thread and replays music.track. The state stays
     * 21 until a fire or soft key leaves the pause screen.
     */
    public final void resume() {
        if (this.paused) {
            this.paused = false;
            try {
                Thread.sleep(600L);
            } catch (Exception e) {
            }
            this.music.playTrack(this.music.track);
        }
    }

    /**
     * MIDP calls hideNotify when the canvas leaves the display and showNotify when it returns, so
     * losing the screen pauses the game and regaining it resumes.
     */
    protected final void hideNotify() {
        this.pause();
    }

    protected final void showNotify() {
        this.resume();
    }

    // ═══ 核心游戏循环 — 帧率控制 + 状态分发 ═══
    public final void run() {
        // Each pass is one frame. The loop ends when the thread field changes or when wait is
        // interrupted.
        Thread currentThread = Thread.currentThread();
        try {
            while (currentThread == this.thread) {
                long loopStart = System.currentTimeMillis();
                this.splashTimer++;
                if (!this.paused) {
                    // Intro slide: image 0 moves left and image 1 moves up, one pixel a frame. At
                    // frame 360 a new game starts unless fire has already started it.
                    if (this.state == 3) {
                        this.slideOffsets[0]++;
                        this.slideOffsets[1]--;
                        this.slideOffsets[2]--;
                        if (this.slideOffsets[0] >= 360) {
                            this.startGame(0);
                            this.setState((short) 4);
                        }
                    } else if (this.state == 4) {
                        switch (this.phase) {
                            case 1:
                                // loadProgress climbs one step per frame toward
                                // images.loadProgress. The phase ends once both reach 50, so it
                                // takes at least 50 frames (2.5 s). drawPhase draws loadProgress
                                // << 1, so 50 fills the 100-wide bar.
                                if (this.loadProgress < this.images.loadProgress) {
                                    this.loadProgress++;
                                }
                                if (this.loadProgress >= 50 && this.images.loadProgress >= 50) {
                                    // mapActive for the entered map picks track 2 when it is 1 and
                                    // track 1 otherwise. The phase then becomes resumePhase, which
                                    // is always 2.
                                    if (MapScene.mapActive[this.world.currentMap] == 1) {
                                        this.music.playTrack(2);
                                    } else {
                                        this.music.playTrack(1);
                                    }
                                    this.phase = this.resumePhase;
                                }
                                break;
                            case 2:
                                try {
                                    this.world.updateCamera();
                                    this.world.checkMission();
                                    // checkMission marks completion by setting missionTimer to 99.
                                    // It is reset here and phase 3 shows the result, and the break
                                    // skips the rest of the frame.
                                    if (MapScene.missionTimer == 99) {
                                        MapScene.missionTimer = 0;
                                        this.phase = 3;
                                        break;
                                    }
                                    // stats[14] reaching 2, 4, 6, 8 or 10 sets the matching
                                    // stats[25..29] to 1, the entries tab 20 raises, and shows
                                    // that skill's resource in phase 4. All checks run in one
                                    // frame: at 5 with both 0, stats[25] and [26] are set and
                                    // skillIndex ends at 3.
                                    if (this.world.player.stats[25] <= 0 && this.world.player.stats[14] >= 2) {
                                        this.skillIndex = 2;
                                        this.world.player.stats[25] = 1;
                                        GameUi.loadResource(new StringBuffer().append("/skill/").append(String.valueOf(this.skillIndex)).toString());
                                        this.phase = 4;
                                    }
                                    if (this.world.player.stats[26] <= 0 && this.world.player.stats[14] >= 4) {
                                        this.skillIndex = 3;
                                        this.world.player.stats[26] = 1;
                                        GameUi.loadResource(new StringBuffer().append("/skill/").append(String.valueOf(this.skillIndex)).toString());
                                        this.phase = 4;
                                    }
                                    if (this.world.player.stats[27] <= 0 && this.world.player.stats[14] >= 6) {
                                        this.skillIndex = 4;
                                        this.world.player.stats[27] = 1;
                                        GameUi.loadResource(new StringBuffer().append("/skill/").append(String.valueOf(this.skillIndex)).toString());
                                        this.phase = 4;
                                    }
                                    if (this.world.player.stats[28] <= 0 && this.world.player.stats[14] >= 8) {
                                        this.skillIndex = 5;
                                        this.world.player.stats[28] = 1;
                                        GameUi.loadResource(new StringBuffer().append("/skill/").append(String.valueOf(this.skillIndex)).toString());
                                        this.phase = 4;
                                    }
                                    if (this.world.player.stats[29] <= 0 && this.world.player.stats[14] >= 10) {
                                        this.skillIndex = 6;
                                        this.world.player.stats[29] = 1;
                                        GameUi.loadResource(new StringBuffer().append("/skill/").append(String.valueOf(this.skillIndex)).toString());
                                        this.phase = 4;
                                    }
                                    // The pending action always runs. Scripts, world frames and
                                    // the player run only when no pending action, tab or scene
                                    // menu is open, so opening a menu freezes the field.
                                    this.world.runPendingAction(this);
                                    if (this.world.pendingAction[0] <= 0 && this.world.menuTab <= 0 && this.world.sceneState <= 0) {
                                        if (this.world.interaction.runStep(this.world, this) == 1) {
                                            this.setState((short) 17);
                                        }
                                        if (this.world.interaction.scriptId <= 0) {
                                            // updateFrame runs only when no script is active after
                                            // runStep. A result of 1, like runStep's 1, ends the
                                            // game in state 17.
                                            int frameResult = this.world.updateFrame();
                                            if (frameResult == 1) {
                                                this.setState((short) 17);
                                            }
                                            // 结果为2时本帧不再处理主角
                                            if (frameResult != 2) {
                                                // tick runs every such frame. No input is applied
                                                // once isDead returns 1.
                                                this.world.player.tick();
                                                if (this.world.player.isDead() != 1) {
                                                    // While state[8] is in 5..8 the attack continues and
                                                    // held keys are ignored. When state[8] is 3, no new
                                                    // input is taken. Held keys are checked in the order
                                                    // fire, up, down, left, right, and with none held
                                                    // idle() is called.
                                                    if (this.world.player.state[8] >= 5 && this.world.player.state[8] <= 8) {
                                                        this.world.player.idle();
                                                    } else {
                                                        this.world.player.rest();
                                                        if (this.world.player.state[8] != 3) {
                                                            if (this.fireHeld == 1) {
                                                                this.world.player.basicAttack();
                                                            } else if (this.upHeld == 1) {
                                                                this.fireHeld = 0;
                                                                this.world.player.move(0);
                                                            } else if (this.downHeld == 1) {
                                                                this.fireHeld = 0;
                                                                this.world.player.move(1);
                                                            } else if (this.leftHeld == 1) {
                                                                this.fireHeld = 0;
                                                                this.world.player.move(2);
                                                            } else if (this.rightHeld == 1) {
                                                                this.fireHeld = 0;
                                                                this.world.player.move(3);
                                                            } else {
                                                                this.world.player.idle();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // An exception in a field frame is printed and the rest of
                                    // that frame is skipped; the next frame runs normally.
                                    e.printStackTrace();
                                }
                                break;
                            case 3:
                                // Counts up to 100 and stops. actionFire ignores fire until this
                                // reaches 90 (4.5 s).
                                if (MapScene.resultFrames < 100) {
                                    MapScene.resultFrames++;
                                }
                                break;
                        }
                    }
                }
                // Repaints every frame, paused or not, so the pause screen and the splash keep
                // being drawn.
                this.repaint();
                // Example: a frame that took 12 ms waits 38 ms more, while one that took 60 ms
                // only yields. Frames are therefore never shorter than 50 ms but can run longer.
                // wait needs the monitor, and while waiting it releases the monitor, so the
                // synchronized keyPressed can run in between.
                this.frameTime = System.currentTimeMillis() - loopStart;
                if (this.frameTime < this.frameDelay) {
                    synchronized (this) {
                        this.wait(this.frameDelay - this.frameTime);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // ===== 主绘制 =====
    protected final void paint(Graphics graphics) {
        // Bottom-right soft-key spot: (220, 304) on a 240x320 screen.
        int softKeyX = this.screenWidth - 20;
        int softKeyY = this.screenHeight - 16;
        switch (this.state) {
            case 10:
                this.images.drawBackground(graphics);
                break;
            // State 0 shows splash 0 with both soft-key images. Its two soft keys go to the menu
            // with a volume change of +5 or -5.
            case 0:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.images.drawSplash(graphics, 0);
                this.images.drawLeftKey(graphics, 1, this.screenHeight - 20);
                this.images.drawRightKey(graphics, this.screenWidth - 20, this.screenHeight - 20);
                break;
            case 1:
                // At 50 ms frames, timer 0..39 shows splash 1 for 2 s, 40..70 shows splash 2 and
                // 71..90 shows splash 3. After that, paint itself calls setState(0).
                if (this.splashTimer < 40) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    this.images.drawSplash(graphics, 1);
                } else if (this.splashTimer >= 40 && this.splashTimer <= 70) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    this.images.drawSplash(graphics, 2);
                } else if (this.splashTimer > 70 && this.splashTimer <= 90) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    this.images.drawSplash(graphics, 3);
                } else if (this.splashTimer > 90) {
                    this.setState((short) 0);
                }
                break;
            case 2:
                this.drawMenu(graphics);
                // The ui overlay is drawn after the menu, so messages appear on top of it.
                this.ui.drawOverlay(graphics);
                this.images.update();
                this.images.drawPressFive(graphics);
                break;
            // Intro layout: image 1 at x 20 slides up from y 220, image 0 slides left from x 0,
            // and image 2 is drawn at y 0 and y 160 over both.
            case 3:
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.drawImage(this.images.splashImages[1], 20, this.slideOffsets[2], 0);
                graphics.drawImage(this.images.splashImages[0], this.slideOffsets[1], 0, 0);
                graphics.drawImage(this.images.splashImages[2], 0, 0, 0);
                graphics.drawImage(this.images.splashImages[2], 0, 160, 0);
                break;
            case 4:
                this.drawPhase(graphics);
                break;
            case 5:
                this.images.drawBackground(graphics);
                this.ui.drawTextBox(graphics, this.ui.helpText, 10, 10, this.screenWidth - 20, this.screenHeight - 30, 1);
                this.images.drawSoftKeys(graphics, softKeyX, softKeyY);
                break;
            case 11:
            case 13: {
                this.images.drawBackground(graphics);
                // Title centred on glyphWidth times 4: with width 240 and glyphWidth 20, x is 80.
                int panelWidth = this.ui.glyphWidth << 2;
                this.ui.drawText(graphics, "\u9009\u62e9\u5b58\u6863", (this.screenWidth - panelWidth) / 2, 10, -986896);
                int[] saveCardY = {100, 150, 200};
                String[] saveLabels = {"\u4e3b\u89d2\u7b49\u7ea7:", "\u4e3b\u89d2\u7b49\u7ea7:", "\u4e3b\u89d2\u7b49\u7ea7:"};
                for (int i = 0; i < 3; i++) {
                    // The selected card uses a different colour. Cards sit at y 100, 150 and 200,
                    // 170 wide and 40 high.
                    if (i == this.slotIndex) {
                        GameCanvas2.drawButton(graphics,
                                (this.screenWidth - 170) / 2, saveCardY[i],
                                170, 40, -6521493);
                    } else {
                        GameCanvas2.drawButton(graphics,
                                (this.screenWidth - 170) / 2, saveCardY[i],
                                170, 40, -13819622);
                    }
                    // A used flag of 0 or less shows a fixed empty label. Otherwise the label
                    // joins the slot id slots[i][0] and the stored stats[14] byte slots[i][2]
                    // around fixed texts.
                    if (this.saveData.slots[i][1] <= 0) {
                        saveLabels[i] = "\u7a7a";
                    } else {
                        saveLabels[i] = new StringBuffer().append("\u7f16\u53f7:").append(String.valueOf(this.saveData.slots[i][0])).append(",").append(saveLabels[i]).append(String.valueOf(this.saveData.slots[i][2])).toString();
                    }
                    this.ui.drawText(graphics, saveLabels[i], (this.screenWidth - 170) / 2 + 5, saveCardY[i] + 10, -986896);
                }
                this.images.drawSoftKeys(graphics, softKeyX, softKeyY);
                break;
            }
            case 6:
                this.images.drawBackground(graphics);
                this.ui.drawTextBox(graphics, this.ui.aboutText, 10, 10, this.screenWidth - 20, this.screenHeight - 30, 1);
                this.images.drawSoftKeys(graphics, softKeyX, softKeyY);
                break;
            case 9:
                this.images.drawBackground(graphics);
                this.ui.drawTextBox(graphics, this.ui.helpText, 10, 10, this.screenWidth - 20, this.screenHeight - 30, 1);
                this.images.drawSoftKeys(graphics, softKeyX, softKeyY);
                break;
            // Both volume screens draw alike. They differ only in where the right soft key
            // returns: 7 goes to the menu, 8 goes back to the game.
            case 7:
            case 8: {
                this.images.drawBackground(graphics);
                this.images.drawMenuArrowLeft(graphics, 30, 103);
                this.images.drawBar(graphics, 60, 100, this.music.volume);
                this.images.drawMenuArrowRight(graphics, 100, 103);
                this.images.drawSoftKeys(graphics, softKeyX, softKeyY);
                break;
            }
            case 12:
                // The dialogs share a band at y 100, 80 high, with their text at (10, 110).
                this.images.drawDialog(graphics, 0, 100, this.screenWidth, 80, 1);
                this.ui.drawText(graphics, "\u7a7a\u5b58\u6863,\u4e0d\u80fd\u8f7d\u5165", 10, 110, -1044464);
                break;
            case 15:
                this.images.drawDialog(graphics, 0, 100, this.screenWidth, 80, 1);
                this.ui.drawText(graphics, "\u4fdd\u5b58\u6210\u529f!", 10, 110, -15663344);
                break;
            case 14:
                this.images.drawDialog(graphics, 0, 100, this.screenWidth, 80, 2);
                this.ui.drawText(graphics, "\u5df2\u6709\u5b58\u6863,\u662f\u5426\u8986\u76d6?", 10, 110, -1044464);
                break;
            case 18:
                // Draws the field under its dialog, so the world must still exist here, and
                // drawPhase dispatches on the current phase.
                this.drawPhase(graphics);
                this.images.drawDialog(graphics, 0, 100, this.screenWidth, 80, 2);
                this.ui.drawText(graphics, "\u662f\u5426\u9000\u5230\u4e3b\u753b\u9762?", 10, 110, -1044464);
                break;
            case 16:
                this.images.drawDialog(graphics, 0, 100, this.screenWidth, 80, 1);
                this.ui.drawText(graphics, "\u6559\u5b66\u6a21\u5f0f\u4e0d\u53ef\u4fdd\u5b58!", 10, 110, -15663344);
                break;
            case 20:
                this.images.drawDialog(graphics, 0, 100, this.screenWidth, 80, 2);
                this.ui.drawText(graphics, "\u82e5\u5df2\u6709\u5b58\u6863,\u5c06\u88ab\u8986\u76d6,\u7ee7\u7eed\u5417?", 10, 110, -987120);
                break;
            case 17:
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                // Anchor 3 combines HCENTER (1) and VCENTER (2), which centres the image on the
                // screen. Only the left key image is drawn, matching the left soft key's return to
                // the menu.
                graphics.drawImage(this.images.overlayImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                this.images.drawLeftKey(graphics, 1, this.screenHeight - 20);
                break;
            case 19:
                this.drawMenu(graphics);
                // The quit dialog is drawn over a freshly drawn main menu.
                this.images.drawDialog(graphics, 0, 100, this.screenWidth, 80, 2);
                this.ui.drawText(graphics, "\u662f\u5426\u9000\u51fa\u6e38\u620f?", 10, 110, -1044464);
                this.ui.drawOverlay(graphics);
                break;
            case 21:
                // Draws a dim fill and centred text. No other screen is redrawn beneath it in this
                // state.
                this.images.drawDim(graphics, 0, 0, this.screenWidth, this.screenHeight, -9875648);
                this.ui.drawText(graphics, "\u6e38\u620f\u6682\u505c", (this.screenWidth - 70) / 2, (this.screenHeight - 40) / 2 + 10, -987120);
                break;
        }
    }

    private void drawMenu(Graphics graphics) {
        // The arrows sit 10 px left of the 80-wide bar and 5 px past its right edge: with a width
        // of 240, barX is 80, so the arrows are at 70 and 165.
        int barY = this.screenHeight - 40;
        int barX = (this.screenWidth - 80) / 2;
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.images.drawMenuBack(graphics, 0, 0);
        this.images.drawMenuList(graphics, this.menuIndex, barY);
        this.images.drawMenuArrowLeft(graphics, barX - 10, barY + 6);
        this.images.drawMenuArrowRight(graphics, barX + 85, barY + 6);
    }

    // ═══ 启动游戏 — mode 0=新游戏, 1=读档 ═══
    private void startGame(int mode) {
        // Both modes build the MapScene from scratch; mode 1 then overwrites its tables from the
        // save. The result screen's time and kills and the mission-complete countdown are static,
        // so each game starts them again.
        this.images.setMode(99);
        UnitController.battleFrames = UnitController.totalKills = MapScene.missionTimer = MapScene.resultFrames = 0;
        try {
            if (mode == 0) {
                this.splashTimer = 0;
                this.beginLoading((short) 2);
                this.world = null;
                // A new game enters map 0 with entry values 2 and 11; mode 1 passes the saved
                // stats[1] and stats[2] in those places.
                this.world = new MapScene(this.images, this.ui, this.music, 20);
                this.world.enterMap(0, 2, 11, this);
            }
            if (mode == 1) {
                this.splashTimer = 0;
                this.beginLoading((short) 2);
                this.world = null;
                this.world = new MapScene(this.images, this.ui, this.music, 20);
                // "Continue" loads slot 1, the autosave; the load screen (state 11) its chosen slot.
                int loadResult = this.state == 11 ? this.slotIndex + 1 : 1;
                try {
                    // ═══ RecordStore 读档 — 逐事件/NPC/角色属性/背包/武器/商店/交互点 反序列化 ═══
                    RecordStore recordStore = RecordStore.openRecordStore(this.recordNames[loadResult], true);
                    // The read order must match saveGame field for field: three header bytes, then
                    // per event its table and NPC grid as shorts, then stats, state, four gold
                    // bytes, bag bytes and count, weapon bytes and count, shop bytes and
                    // interaction bytes. Row counts come from the freshly built MapScene, not from
                    // the record, so changing any table size shifts every later field of an
                    // existing save. If the store has no record, nothing is read and the world
                    // keeps the state it was built with.
                    if (recordStore.getNumRecords() > 0) {
                        byte[] readBuffer = recordStore.getRecord(1);
                        int bufIdx = 0;
                        this.world.mapCount = readBuffer[0] & 255;
                        bufIdx++;
                        this.world.currentMap = readBuffer[bufIdx] & 255;
                        bufIdx++;
                        MapScene.finishedQuest = readBuffer[bufIdx] & 255;
                        bufIdx++;
                        for (int ei = 0; ei < this.world.mapCount; ei++) {
                            for (int r = 0; r < this.world.events[ei].rows.length; r++) {
                                for (int c = 0; c < 7; c++) {
                                    // 16-bit values are stored low byte first. The low byte is
                                    // read unsigned and the high byte signed, so 300 (44, 1) reads
                                    // back as 300, and -3 (253, 255) reads back as 253 - 256 = -3.
                                    this.world.events[ei].rows[r][c] = (readBuffer[bufIdx] & 255) + (readBuffer[bufIdx + 1] << 8);
                                    bufIdx += 2;
                                }
                            }
                            for (int r = 0; r < this.world.npcs[ei].units.length; r++) {
                                for (int c = 0; c < 7; c++) {
                                    this.world.npcs[ei].units[r][c] = (readBuffer[bufIdx] & 255) + (readBuffer[bufIdx + 1] << 8);
                                    bufIdx += 2;
                                }
                            }
                            // resetUnits runs on each map's NPC table right after its rows are
                            // read, before the next map's data.
                            this.world.npcs[ei].resetUnits();
                        }
                        for (int si = 0; si < this.world.player.stats.length; si++) {
                            this.world.player.stats[si] = (readBuffer[bufIdx] & 255) + (readBuffer[bufIdx + 1] << 8);
                            bufIdx += 2;
                        }
                        for (int fi = 0; fi < this.world.player.state.length; fi++) {
                            this.world.player.state[fi] = (readBuffer[bufIdx] & 255) + (readBuffer[bufIdx + 1] << 8);
                            bufIdx += 2;
                        }
                        // Gold is read as four bytes, low byte first. Only the top byte is signed,
                        // so any int round-trips; for example, 70000 is 112, 17, 1, 0.
                        this.world.player.gold = (readBuffer[bufIdx] & 255) + ((readBuffer[bufIdx + 1] & 255) << 8) + ((readBuffer[bufIdx + 2] & 255) << 16) + (readBuffer[bufIdx + 3] << 24);
                        bufIdx += 4;
                        for (int bi = 0; bi < this.world.player.bag.rows.length; bi++) {
                            for (int bj = 0; bj < 6; bj++) {
                                // Single-byte cells are read unsigned: values 0..255 come back
                                // unchanged, and a cell saved as -1 comes back as 255.
                                this.world.player.bag.rows[bi][bj] = readBuffer[bufIdx] & 255;
                                bufIdx++;
                            }
                        }
                        this.world.player.bag.count = readBuffer[bufIdx] & 255;
                        bufIdx++;
                        for (int wi = 0; wi < this.world.player.weapons.rows.length; wi++) {
                            for (int wj = 0; wj < 11; wj++) {
                                this.world.player.weapons.rows[wi][wj] = readBuffer[bufIdx] & 255;
                                bufIdx++;
                            }
                        }
                        this.world.player.weapons.count = readBuffer[bufIdx] & 255;
                        bufIdx++;
                        for (int si = 0; si < this.world.quests.rows.length; si++) {
                            for (int sj = 0; sj < 15; sj++) {
                                this.world.quests.rows[si][sj] = readBuffer[bufIdx] & 255;
                                bufIdx++;
                            }
                        }
                        for (int ii = 0; ii < this.world.interaction.rows.length; ii++) {
                            for (int ij = 0; ij < 7; ij++) {
                                this.world.interaction.rows[ii][ij] = readBuffer[bufIdx] & 255;
                                bufIdx++;
                            }
                        }
                    }
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
                // enterMap runs even when the read failed partway. With an empty store it gets
                // whatever the freshly built MapScene holds.
                this.world.enterMap(this.world.currentMap, this.world.player.stats[1], this.world.player.stats[2], this);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Starts phase 1, the load screen, with progress reset and a random tip 0..19 in
     * GameUi.notice. The phase after loading is always 2.
     */
    public final void beginLoading(short resumeState) {
        // Both counters start at 0, so the phase 1 wait in run needs both to climb to 50 again.
        this.loadProgress = 0;
        this.images.loadProgress = 0;
        this.resumePhase = 2;
        // The load screen is silent; run starts track 1 or 2 when loading ends.
        this.music.stop();
        GameUi.notice = GameUi.loadResource(new StringBuffer().append(this.ui.tipDir).append(String.valueOf(randomBelow(20))).toString());
        this.phase = 1;
    }

    private void drawPhase(Graphics graphics) {
        switch (this.phase) {
            case 1:
                graphics.setColor(-12566464);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.ui.drawText(graphics, "\u6e38\u620f\u63d0\u793a", 90, 5, -240);
                this.ui.drawTextBox(graphics, GameUi.notice, 10, 70, GameCanvas2.screenWidth - 20, GameCanvas2.screenHeight, 0);
                // The bar is 100 wide at x = (240 - 100) / 2 = 70 and y 250. loadProgress 25 fills
                // 50 of it.
                this.images.drawProgress(graphics, (this.screenWidth - 100) / 2, 250, 0, this.loadProgress << 1, 100);
                break;
            case 2:
                // Layers are drawn in the order map, script, popup, tab, scene menu, so later
                // layers cover earlier ones. drawNotice comes last of all.
                this.world.drawMap(graphics);
                if (this.world.interaction.scriptId > 0) {
                    this.world.interaction.render(graphics);
                }
                if (this.world.pendingAction[0] > 0) {
                    this.world.drawPopup(graphics);
                }
                if (this.world.menuTab > 0) {
                    this.world.drawTab(graphics);
                }
                if (this.world.sceneState > 0) {
                    this.world.drawMenu(graphics);
                }
                // Example: tab 50 gives 50 / 10 - 1 = 4, which hides the middle left key; tab 60
                // gives 5 and tab 10 gives 0.
                int menuSubTab = this.world.menuTab / 10 - 1;
                int softKeyX = this.screenWidth - 20;
                // The left key sits mid-screen: (240 - 20) / 2 is 110.
                int leftKeyX = (this.screenWidth - 20) / 2;
                int softKeyY = this.screenHeight - 15;
                // The menu key is drawn only when nothing is open, the same condition under which
                // the left soft key opens the menu.
                if (this.world.interaction.scriptId == 0 && this.world.pendingAction[0] == 0 && this.world.menuTab == 0 && this.world.sceneState == 0) {
                    this.images.drawMenuKey(graphics, 5, softKeyY);
                }
                if (this.world.menuTab > 0) {
                    if (menuSubTab != 4) {
                        this.images.drawLeftKey(graphics, leftKeyX, softKeyY);
                    }
                    this.images.drawSoftKeys(graphics, softKeyX, softKeyY);
                }
                if (this.world.sceneState > 0) {
                    // Confirmation scene states move the left key from the middle to x 5.
                    switch (this.world.sceneState) {
                        case 1110:
                        case 1210:
                        case 1310:
                        case 2110:
                        case 2211:
                        case 2311:
                            this.images.drawLeftKey(graphics, 5, softKeyY);
                            this.images.drawSoftKeys(graphics, softKeyX, softKeyY);
                            break;
                        default:
                            this.images.drawLeftKey(graphics, leftKeyX, softKeyY);
                            this.images.drawSoftKeys(graphics, softKeyX, softKeyY);
                            break;
                    }
                }
                this.world.drawNotice(graphics);
                break;
            case 3:
                this.world.drawResult(graphics);
                break;
            case 4:
                this.world.drawSkillLearn(graphics);
                break;
        }
    }

    // ===== 游戏内方向动作处理(分发到菜单/交互/行走) =====
    private void actionUp() {
        // Direction keys act only in phase 2. An open menu tab is checked first, then a shop
        // scene, then walking, which also needs state[8] outside 5..8 and no active interaction.
        if (this.phase != 2) {
            return;
        }
        if (this.world.menuTab > 0) {
            switch (this.world.menuTab) {
                case 10:
                case 20:
                case 30:
                case 40:
                case 50:
                case 60:
                    // Row 0 is the tab bar. Up floors selectedIndex and subCursor at 0, and
                    // actionDown sets a ceiling for each tab.
                    if (this.world.selectedIndex > 0) {
                        this.world.selectedIndex--;
                    }
                    break;
                case 31:
                case 41:
                    if (this.world.subCursor > 0) {
                        this.world.subCursor--;
                    }
                    break;
            }
            this.world.updateTabHint();
        } else if (this.world.sceneState > 0) {
            // Grid screens switch between their two rows of ten cells through cursorRow 0 and 1.
            // The root screens 1000 and 2000 pick menuIndex 0 or 1.
            switch (this.world.sceneState) {
                case 2200:
                case 1200:
                case 1100:
                case 2300:
                    this.world.cursorRow = 0;
                    this.world.setMenuHint();
                    return;
                case 1000:
                    this.world.menuIndex = 0;
                    return;
                case 2000:
                    this.world.menuIndex = 0;
                    return;
                default:
                    return;
            }
        } else if (this.world.player.state[8] < 5 || this.world.player.state[8] > 8) {
            if (this.world.interaction.scriptId == 0) {
                this.world.player.turn(0);
            }
        }
    }

    private void actionDown() {
        if (this.phase != 2) {
            return;
        }
        if (this.world.menuTab > 0) {
            switch (this.world.menuTab) {
                case 10:
                    // Ceilings: tabs 10 and 60 have rows 0..4, tab 30 has 0..2, and tabs 20, 40
                    // and 50 have 0..1. Sub-menu 31 has subCursor 0..2 and 41 has 0..3; values
                    // that actionFire has no case for send it back to the list.
                    if (this.world.selectedIndex < 4) {
                        this.world.selectedIndex++;
                    }
                    break;
                case 20:
                    if (this.world.selectedIndex <= 0) {
                        this.world.selectedIndex++;
                    }
                    break;
                case 30:
                    if (this.world.selectedIndex < 2) {
                        this.world.selectedIndex++;
                    }
                    break;
                case 40:
                    if (this.world.selectedIndex <= 0) {
                        this.world.selectedIndex++;
                    }
                    break;
                case 50:
                    if (this.world.selectedIndex <= 0) {
                        this.world.selectedIndex++;
                    }
                    break;
                case 31:
                    if (this.world.subCursor < 2) {
                        this.world.subCursor++;
                    }
                    break;
                case 41:
                    if (this.world.subCursor < 3) {
                        this.world.subCursor++;
                    }
                    break;
                case 60:
                    if (this.world.selectedIndex < 4) {
                        this.world.selectedIndex++;
                    }
                    break;
            }
            this.world.updateTabHint();
        } else if (this.world.sceneState > 0) {
            switch (this.world.sceneState) {
                case 1100:
                case 1200:
                case 2300:
                case 2200:
                    this.world.cursorRow = 1;
                    this.world.setMenuHint();
                    return;
            }
            switch (this.world.sceneState) {
                case 2000:
                    this.world.menuIndex = 1;
                    return;
                case 1000:
                    this.world.menuIndex = 1;
                    return;
            }
        } else if (this.world.player.state[8] < 5 || this.world.player.state[8] > 8) {
            if (this.world.interaction.scriptId == 0) {
                this.world.player.turn(1);
            }
        }
    }

    private void actionLeft() {
        if (this.phase != 2) {
            return;
        }
        if (this.world.menuTab > 0) {
            switch (this.world.menuTab) {
                case 10:
                    // On row 0, left cycles the tabs 10, 60, 50, 40, 30, 20 and back to 10,
                    // resetting itemCursor each time. On lower rows it moves itemCursor down
                    // toward 0, or pages quests in tab 50.
                    if (this.world.selectedIndex == 0) {
                        this.world.menuTab = 60;
                        this.world.itemCursor = 0;
                    }
                    break;
                case 20:
                    if (this.world.selectedIndex == 0) {
                        this.world.menuTab = 10;
                        this.world.itemCursor = 0;
                    } else if (this.world.selectedIndex == 1 && this.world.itemCursor > 0) {
                        this.world.itemCursor--;
                    }
                    break;
                case 30:
                    if (this.world.selectedIndex == 0) {
                        this.world.menuTab = 20;
                        this.world.itemCursor = 0;
                    } else if (this.world.selectedIndex > 0 && this.world.itemCursor > 0) {
                        this.world.itemCursor--;
                    }
                    break;
                case 40:
                    if (this.world.selectedIndex == 0) {
                        this.world.menuTab = 30;
                        this.world.itemCursor = 0;
                    } else if (this.world.selectedIndex == 1 && this.world.itemCursor > 0) {
                        this.world.itemCursor--;
                    }
                    break;
                case 50:
                    if (this.world.selectedIndex == 0) {
                        this.world.menuTab = 40;
                        this.world.itemCursor = 0;
                    } else if (this.world.selectedIndex == 1) {
                        this.world.quests.previousPage();
                    }
                    break;
                case 60:
                    if (this.world.selectedIndex == 0) {
                        this.world.menuTab = 50;
                        this.world.itemCursor = 0;
                    }
                    break;
            }
            this.world.updateTabHint();
        } else if (this.world.sceneState > 0) {
            switch (this.world.sceneState) {
                case 1110:
                case 1210:
                    // Buy and sell quantities stop at 1. The weapon pick in 2210 can reach slot 0.
                    if (this.world.cursorSlot > 1) {
                        this.world.cursorSlot--;
                    }
                    return;
                case 2210:
                    if (this.world.cursorSlot > 0) {
                        this.world.cursorSlot--;
                    }
                    return;
            }
            switch (this.world.sceneState) {
                case 2200:
                case 1200:
                case 1100:
                case 2100:
                case 2300:
                    // Grid columns stop at 0. actionRight caps item grids at column 9 and the
                    // weapon list 2100 at 4.
                    if (this.world.cursorCol > 0) {
                        this.world.cursorCol--;
                    }
                    this.world.setMenuHint();
                    return;
            }
        } else if (this.world.player.state[8] < 5 || this.world.player.state[8] > 8) {
            if (this.world.interaction.scriptId == 0) {
                this.world.player.turn(2);
            }
        }
    }

    private void actionRight() {
        if (this.phase != 2) {
            return;
        }
        if (this.world.menuTab > 0) {
            switch (this.world.menuTab) {
                case 10:
                    // On row 0, right cycles the tabs 10, 20, 30, 40, 50, 60 and back to 10.
                    // itemCursor caps are 5 in tab 20 (skill entries stats[24..29]), 9 in tab 30
                    // (bag columns) and 4 in tab 40 (weapons).
                    if (this.world.selectedIndex == 0) {
                        this.world.menuTab = 20;
                        this.world.itemCursor = 0;
                    }
                    break;
                case 20:
                    if (this.world.selectedIndex == 0) {
                        this.world.menuTab = 30;
                        this.world.itemCursor = 0;
                    } else if (this.world.selectedIndex == 1 && this.world.itemCursor < 5) {
                        this.world.itemCursor++;
                    }
                    break;
                case 30:
                    if (this.world.selectedIndex == 0) {
                        this.world.menuTab = 40;
                        this.world.itemCursor = 0;
                    } else if (this.world.selectedIndex > 0 && this.world.itemCursor < 9) {
                        this.world.itemCursor++;
                    }
                    break;
                case 40:
                    if (this.world.selectedIndex == 0) {
                        this.world.menuTab = 50;
                        this.world.itemCursor = 0;
                    } else if (this.world.selectedIndex == 1 && this.world.itemCursor < 4) {
                        this.world.itemCursor++;
                    }
                    break;
                case 50:
                    if (this.world.selectedIndex == 0) {
                        this.world.menuTab = 60;
                        this.world.itemCursor = 0;
                    } else if (this.world.selectedIndex == 1) {
                        this.world.quests.nextPage();
                    }
                    break;
                case 60:
                    if (this.world.selectedIndex == 0) {
                        this.world.menuTab = 10;
                        this.world.itemCursor = 0;
                    }
                    break;
            }
            this.world.updateTabHint();
        } else if (this.world.sceneState > 0) {
            switch (this.world.sceneState) {
                case 2200:
                case 1200:
                case 1100:
                case 2300:
                    if (this.world.cursorCol < 9) {
                        this.world.cursorCol++;
                    }
                    this.world.setMenuHint();
                    return;
            }
            switch (this.world.sceneState) {
                case 1110:
                case 1210:
                    // Quantity is capped at tradeArgs[2], the stock or stack size.
                    if (this.world.cursorSlot < this.world.tradeArgs[2]) {
                        this.world.cursorSlot++;
                        return;
                    }
                    return;
                case 2210:
                    // Weapon slots for forging run 0..4, the same range as the weapon list.
                    if (this.world.cursorSlot < 4) {
                        this.world.cursorSlot++;
                    }
                    this.world.setMenuHint();
                    return;
            }
            switch (this.world.sceneState) {
                case 2100:
                    if (this.world.cursorCol < 4) {
                        this.world.cursorCol++;
                    }
                    this.world.setMenuHint();
                    return;
            }
        } else if (this.world.player.state[8] < 5 || this.world.player.state[8] > 8) {
            if (this.world.interaction.scriptId == 0) {
                this.world.player.turn(3);
            }
        }
    }

    private void actionFire() {
        if (this.phase == 3) {
            if (MapScene.resultFrames < 90) {
                return;
            }
            MapScene.resultFrames = 0;
            // After the result screen, maps 4, 9 and 14 call allocate with 2, 3 and 4 and load
            // maps 5, 10 and 15. Map 19 returns to the main menu. Any other map reloads map 0. The
            // second entry value is 11 after maps 9 and 14 and 12 otherwise.
            switch (this.world.currentMap) {
                case 9:
                    this.world.player.weapons.allocate(3);
                    this.beginLoading((short) 2);
                    this.world.enterMap(10, 2, 11, this);
                    break;
                case 14:
                    this.world.player.weapons.allocate(4);
                    this.beginLoading((short) 2);
                    this.world.enterMap(15, 2, 11, this);
                    break;
                case 19:
                    this.setState((short) 2);
                    break;
                default:
                    this.beginLoading((short) 2);
                    this.world.enterMap(0, 2, 12, this);
                    break;
                case 4:
                    this.world.player.weapons.allocate(2);
                    this.beginLoading((short) 2);
                    this.world.enterMap(5, 2, 12, this);
                    break;
            }
        }
        // beginLoading has set phase to 1 by now, so a result-screen press stops here. After map 19
        // the phase stays 3 while the state is 2.
        if (this.phase != 2) {
            return;
        }
        // While a script runs, fire only clears awaitingFire. When that is already 0, fire does
        // nothing.
        if (this.world.interaction.scriptId > 0) {
            if (this.world.interaction.awaitingFire > 0) {
                this.world.interaction.awaitingFire = 0;
                return;
            }
        } else if (this.world.menuTab > 0) {
            switch (this.world.menuTab) {
                case 10:
                    // Rows 1..4 need a non-zero stats[17]. They set the notice for confirmation
                    // tab 11, where the left soft key spends the point. Row 0 does nothing.
                    if (this.world.selectedIndex <= 0 || this.world.player.stats[17] != 0) {
                        switch (this.world.selectedIndex) {
                            case 1:
                                GameUi.notice = "\u8981\u628a1\u4e2a\u5c5e\u6027\u70b9\u52a0\u5230\u5f3a\u58ee\u4e0a\u5417?";
                                this.world.menuTab = 11;
                                return;
                            case 2:
                                GameUi.notice = "\u8981\u628a1\u4e2a\u5c5e\u6027\u70b9\u52a0\u5230\u4f53\u8d28\u4e0a\u5417?";
                                this.world.menuTab = 11;
                                return;
                            case 3:
                                GameUi.notice = "\u8981\u628a1\u4e2a\u5c5e\u6027\u70b9\u52a0\u5230\u654f\u6377\u4e0a\u5417?";
                                this.world.menuTab = 11;
                                return;
                            case 4:
                                GameUi.notice = "\u8981\u628a1\u4e2a\u5c5e\u6027\u70b9\u52a0\u5230\u5185\u529b\u4e0a\u5417?";
                                this.world.menuTab = 11;
                                return;
                            default:
                                return;
                        }
                    }
                    this.ui.showMessage("\u6ca1\u6709\u5c5e\u6027\u70b9,\u7b49\u5f85\u5347\u7ea7\u5427");
                    return;
                case 20:
                    if (this.world.selectedIndex <= 0 || this.world.player.stats[18] != 0) {
                        // Row 1 opens the confirmation only for a skill whose stats[24 +
                        // itemCursor] is above 0; unknown skills do nothing.
                        if (this.world.selectedIndex == 1 && this.world.player.stats[24 + this.world.itemCursor] > 0) {
                            GameUi.notice = "\u8981\u5347\u7ea7\u6b64\u6280\u80fd\u5417?";
                            this.world.menuTab = 21;
                            return;
                        }
                        return;
                    }
                    this.ui.showMessage("\u6ca1\u6709\u6280\u80fd\u70b9,\u7b49\u5f85\u5347\u7ea7\u5427");
                    return;
                case 30:
                    if (this.world.selectedIndex != 0) {
                        // Example: row 2 with cursor 3 gives 2 * 10 - 10 + 3 = 13, so rows 1 and 2
                        // cover bag indexes 0..19. The sub-menu opens only when the row's id [0]
                        // and count [4] are both above 0.
                        int itemIdx = (this.world.selectedIndex * 10) - 10 + this.world.itemCursor;
                        if (this.world.player.bag.rows[itemIdx][0] > 0 && this.world.player.bag.rows[itemIdx][4] > 0) {
                            this.world.subCursor = 0;
                            this.world.menuTab = 31;
                            return;
                        }
                        return;
                    }
                    return;
                case 31:
                    int itemIdx2 = (this.world.selectedIndex * 10) - 10 + this.world.itemCursor;
                    // subCursor 0 uses the item only when rows[][1] is 1, and subCursor 1 asks to
                    // drop it. Any other value falls through and closes back to the bag list.
                    if (this.world.subCursor == 0) {
                        if (this.world.player.bag.rows[itemIdx2][1] == 1) {
                            this.world.player.useItem(itemIdx2);
                        } else {
                            this.ui.showMessage("\u6b64\u7269\u54c1\u4e0d\u80fd\u5728\u8fd9\u91cc\u4f7f\u7528!");
                            return;
                        }
                    } else if (this.world.subCursor == 1) {
                        GameUi.notice = "\u786e\u5b9a\u8981\u4e22\u5f03\u5417?";
                        this.world.menuTab = 32;
                        this.selectedIndex = itemIdx2;
                        return;
                    }
                    this.world.menuTab = 30;
                    this.world.updateTabHint();
                    return;
                case 40:
                    if (this.world.selectedIndex != 0) {
                        int weaponIdx = this.world.itemCursor;
                        // A weapon row needs [0] and [4] above 0 to open its sub-menu.
                        if (this.world.player.weapons.rows[weaponIdx][0] > 0 && this.world.player.weapons.rows[weaponIdx][4] > 0) {
                            this.world.subCursor = 0;
                            this.world.menuTab = 41;
                            return;
                        }
                        return;
                    }
                    return;
                case 41:
                    // subCursor 0 equips by writing the index to stats[23]. 1 drops any weapon but
                    // the equipped one. 2 forges when gold is at least 200 and [8] is below [9].
                    // Any other value returns to the list.
                    if (this.world.subCursor == 0) {
                        this.world.player.stats[23] = this.world.itemCursor;
                    } else if (this.world.subCursor == 1) {
                        if (this.world.itemCursor == this.world.player.stats[23]) {
                            this.ui.showMessage("\u4e0d\u80fd\u4e22\u5f03\u6b63\u5728\u88c5\u914d\u7684\u6b66\u5668!");
                            return;
                        } else {
                            GameUi.notice = "\u786e\u5b9a\u8981\u4e22\u5f03\u5417?";
                            this.world.menuTab = 42;
                            this.selectedIndex = this.world.itemCursor;
                            return;
                        }
                    } else if (this.world.subCursor == 2) {
                        if (this.world.player.gold < 200) {
                            this.ui.showMessage("\u91d1\u4e0d\u8db3,\u953b\u9020\u4e00\u6b21\u9700\u8981200\u91d1");
                            return;
                        }
                        int weaponIdx2 = this.world.itemCursor;
                        if (this.world.player.weapons.rows[weaponIdx2][8] >= this.world.player.weapons.rows[weaponIdx2][9]) {
                            this.ui.showMessage("\u8fd9\u628a\u6b66\u5668\u5df2\u7ecf\u5230\u8fbe\u953b\u9020\u4e0a\u9650!");
                            return;
                        } else {
                            // The weapon index is kept in tradeArgs[3] for the 2311
                            // confirmation.
                            this.world.tradeArgs[3] = this.world.itemCursor;
                            this.world.menuTab = 0;
                            this.world.setSceneState(3);
                            return;
                        }
                    }
                    this.world.menuTab = 40;
                    this.world.updateTabHint();
                    return;
                case 50:
                case 32:
                case 42:
                default:
                    return;
                case 60:
                    // System tab rows: 1 closes the menu, 2 opens volume state 8, 3 opens help
                    // state 9, and 4 opens the return-to-menu dialog 18.
                    switch (this.world.selectedIndex) {
                        case 1:
                            this.world.menuTab = 0;
                            return;
                        case 2:
                            this.setState((short) 8);
                            return;
                        case 3:
                            this.setState((short) 9);
                            return;
                        case 4:
                            this.setState((short) 18);
                            return;
                        default:
                            return;
                    }
            }
        } else {
            if (this.world.sceneState > 0) {
                switch (this.world.sceneState) {
                    case 1000:
                        // Shop root: menuIndex 0 opens the buy grid 1100 and 1 opens the sell grid
                        // 1200. Both reset the grid cursor.
                        if (this.world.menuIndex == 0) {
                            this.world.sceneState = 1100;
                        } else if (this.world.menuIndex == 1) {
                            this.world.sceneState = 1200;
                        }
                        this.world.cursorCol = 0;
                        this.world.cursorRow = 0;
                        this.world.setMenuHint();
                        return;
                    case 1100:
                        // Shop index example: row 1, column 3 gives 13. tradeArgs holds the
                        // index, the unit price from rows[5] and the stock from rows[4]; quantity
                        // starts at 1.
                        int shopIndex = (this.world.cursorRow * 10) + this.world.cursorCol;
                        if (this.world.inventory.rows[shopIndex][0] <= 0 || this.world.inventory.rows[shopIndex][4] <= 0) {
                            this.ui.showMessage("\u8fd9\u662f\u7a7a\u680f,\u8bf7\u9009\u62e9\u6709\u6548\u7269\u54c1");
                            return;
                        }
                        this.world.tradeArgs[0] = shopIndex;
                        this.world.tradeArgs[1] = this.world.inventory.rows[shopIndex][5];
                        this.world.tradeArgs[2] = this.world.inventory.rows[shopIndex][4];
                        this.world.cursorSlot = 1;
                        this.world.sceneState = 1110;
                        return;
                    case 1200:
                        int sellIndex = (this.world.cursorRow * 10) + this.world.cursorCol;
                        // Empty rows and quest items (rows[][1] == 3) are refused. Quantity starts
                        // at the whole stack, and actionLeft can lower it to 1. Unit price is
                        // halved with integer division: 45 gives 22.
                        if (this.world.player.bag.rows[sellIndex][0] <= 0 || this.world.player.bag.rows[sellIndex][4] <= 0) {
                            this.ui.showMessage("\u8fd9\u662f\u7a7a\u680f,\u8bf7\u9009\u62e9\u6709\u6548\u7269\u54c1");
                            return;
                        }
                        if (this.world.player.bag.rows[sellIndex][1] == 3) {
                            this.ui.showMessage("\u8fd9\u662f\u4efb\u52a1\u7269\u54c1,\u4e0d\u80fd\u4e70\u5356!");
                            return;
                        }
                        this.world.tradeArgs[0] = sellIndex;
                        this.world.tradeArgs[1] = this.world.player.bag.rows[sellIndex][5] / 2;
                        this.world.tradeArgs[2] = this.world.player.bag.rows[sellIndex][4];
                        this.world.cursorSlot = this.world.player.bag.rows[sellIndex][4];
                        this.world.sceneState = 1210;
                        return;
                    case 2000:
                        // Forge root: menuIndex 0 opens the weapon sale 2100. 1 opens the gem pick
                        // 2200, but only with at least 200 gold.
                        if (this.world.menuIndex == 0) {
                            this.world.sceneState = 2100;
                        } else if (this.world.menuIndex == 1) {
                            if (this.world.player.gold < 200) {
                                this.ui.showMessage("\u91d1\u4e0d\u8db3,\u953b\u9020\u4e00\u6b21\u9700\u8981200\u91d1");
                                return;
                            } else {
                                this.world.sceneState = 2200;
                            }
                        }
                        this.world.cursorCol = 0;
                        this.world.cursorRow = 0;
                        this.world.setMenuHint();
                        return;
                    case 2100:
                        // The weapon sale refuses empty slots and the equipped weapon. The price
                        // from column 10 is paid in full when the left soft key confirms.
                        int sellWeaponIdx = this.world.cursorCol;
                        if (this.world.player.weapons.rows[sellWeaponIdx][0] == 0) {
                            this.ui.showMessage("\u8fd9\u662f\u7a7a\u680f,\u8bf7\u9009\u62e9\u6709\u6548\u6b66\u5668");
                            return;
                        } else if (sellWeaponIdx == this.world.player.stats[23]) {
                            this.ui.showMessage("\u4e0d\u80fd\u5356\u51fa\u5df2\u7ecf\u88c5\u5907\u7684\u6b66\u5668");
                            return;
                        } else {
                            this.world.tradeArgs[0] = sellWeaponIdx;
                            this.world.tradeArgs[1] = this.world.player.weapons.rows[sellWeaponIdx][10];
                            this.world.sceneState = 2110;
                            return;
                        }
                    case 2200:
                        int gemIndex = (this.world.cursorRow * 10) + this.world.cursorCol;
                        if (this.world.player.bag.rows[gemIndex][0] <= 0 || this.world.player.bag.rows[gemIndex][4] <= 0) {
                            this.ui.showMessage("\u8fd9\u662f\u7a7a\u680f,\u8bf7\u9009\u62e9\u6709\u6548\u7269\u54c1");
                            return;
                        }
                        // Only items whose rows[][1] is 0 are accepted. Their id in rows[0] goes
                        // to tradeArgs[1] for applyUpgrade.
                        if (this.world.player.bag.rows[gemIndex][1] != 0) {
                            this.ui.showMessage("\u8fd9\u4e2a\u4e0d\u662f\u5b9d\u77f3");
                            return;
                        }
                        this.world.tradeArgs[0] = gemIndex;
                        this.world.tradeArgs[1] = this.world.player.bag.rows[gemIndex][0];
                        this.world.tradeArgs[2] = 1;
                        this.world.cursorSlot = 0;
                        this.world.sceneState = 2210;
                        this.world.setMenuHint();
                        return;
                    case 2210:
                        // The chosen weapon slot must hold a weapon that is still below its forge
                        // cap, meaning [8] is less than [9].
                        int upgradeWeaponIdx = this.world.cursorSlot;
                        if (this.world.player.weapons.rows[upgradeWeaponIdx][0] == 0) {
                            this.ui.showMessage("\u8fd9\u662f\u7a7a\u680f,\u8bf7\u9009\u62e9\u6709\u6548\u6b66\u5668");
                            return;
                        } else if (this.world.player.weapons.rows[upgradeWeaponIdx][8] >= this.world.player.weapons.rows[upgradeWeaponIdx][9]) {
                            this.ui.showMessage("\u8fd9\u628a\u6b66\u5668\u5df2\u7ecf\u5230\u8fbe\u953b\u9020\u4e0a\u9650");
                            return;
                        } else {
                            this.world.tradeArgs[3] = upgradeWeaponIdx;
                            this.world.sceneState = 2211;
                            return;
                        }
                    case 2300:
                        // Same checks as 2200, but it goes straight to confirmation 2311 because
                        // the weapon was already chosen in tab 41 and stored in tradeArgs[3].
                        int upgradeGemIdx = (this.world.cursorRow * 10) + this.world.cursorCol;
                        if (this.world.player.bag.rows[upgradeGemIdx][0] <= 0 || this.world.player.bag.rows[upgradeGemIdx][4] <= 0) {
                            this.ui.showMessage("\u8fd9\u662f\u7a7a\u680f,\u8bf7\u9009\u62e9\u6709\u6548\u7269\u54c1");
                            return;
                        } else if (this.world.player.bag.rows[upgradeGemIdx][1] != 0) {
                            this.ui.showMessage("\u8fd9\u4e2a\u4e0d\u662f\u5b9d\u77f3");
                            return;
                        } else {
                            this.world.tradeArgs[0] = upgradeGemIdx;
                            this.world.tradeArgs[1] = this.world.player.bag.rows[upgradeGemIdx][0];
                            this.world.tradeArgs[2] = 1;
                            this.world.cursorSlot = 0;
                            this.world.sceneState = 2311;
                            this.world.setMenuHint();
                            return;
                        }
                }
                return;
            } else if (this.world.pendingAction[0] <= 0) {
                this.world.player.handleInput(this);
                return;
            } else {
                return;
            }
        }
    }

    private void handleDigitKey(int key) {
        // Key 0 is the only exit from phase 4. Otherwise keys act only in phase 2 with no script,
        // tab or pending action; scene menus are not checked here.
        if (this.phase == 4 && key == 0) {
            this.phase = 2;
            return;
        }
        if (this.phase != 2) {
            return;
        }
        if (this.world.interaction.scriptId <= 0 && this.world.menuTab <= 0 && this.world.pendingAction[0] <= 0) {
            int found;
            switch (key) {
                case 1:
                    // Keys 1, 3, 7 and 9 map to skills 1..4.
                    this.world.player.useSkill(1);
                    return;
                case 3:
                    this.world.player.useSkill(2);
                    return;
                case 7:
                    this.world.player.useSkill(3);
                    return;
                case 9:
                    this.world.player.useSkill(4);
                    return;
                case 10:
                    // '*' shows a message when stats[6] equals stats[7]. Otherwise it uses the
                    // index findItem(1) returns, or shows another message when that index is
                    // negative. '#' does the same with stats[12], stats[13] and findItem(2).
                    if (this.world.player.stats[6] == this.world.player.stats[7]) {
                        this.ui.showMessage("\u4f60\u4e0d\u9700\u8981\u6cbb\u7597");
                        return;
                    } else if ((found = this.world.player.findItem(1)) < 0) {
                        this.ui.showMessage("\u6ca1\u6709\u6cbb\u4f24\u836f\u4e86!");
                        return;
                    } else {
                        this.world.player.useItem(found);
                        return;
                    }
                case 11:
                    if (this.world.player.stats[12] == this.world.player.stats[13]) {
                        this.ui.showMessage("\u4f60\u7684\u5185\u529b\u662f\u6ee1\u7684");
                        return;
                    } else if ((found = this.world.player.findItem(2)) < 0) {
                        this.ui.showMessage("\u6ca1\u6709\u6062\u590d\u5185\u529b\u7684\u836f\u4e86!");
                        return;
                    } else {
                        this.world.player.useItem(found);
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /* ═══ 工具方法 — 随机数 · 数据序列化 RecordStore 存档读写 ═══ */

    public static int randomBelow(int bound) {
        // Example: nextInt -37 with bound 24 gives 37 % 24 = 13. bound must be positive; 0 throws
        // ArithmeticException from the remainder.
        int next = random.nextInt();
        if (next < 0) {
            next = -next;
        }
        return next % bound;
    }

    public static int randomRange(int min, int max) {
        // Returns values from min to max - 1: min 5 and max 9 give a range of 4, so results are
        // 5..8. When min is not below max, min is returned.
        if (min >= max) {
            return min;
        }
        int next = random.nextInt();
        int range = max - min;
        if (next < 0) {
            next = -next;
        }
        return min + (next % range);
    }

    public static int absoluteValue(int val) {
        return val < 0 ? -val : val;
    }

    public final void saveGame(int slot) {
        // Does nothing without a world or for slot 0, which would address the header store. slot
        // indexes recordNames directly.
        if (this.world != null && slot > 0) {
            // Fixed 15360-byte buffer. A world whose tables need more bytes throws
            // ArrayIndexOutOfBoundsException; like a full store, it ends the save with no record
            // written and the slot left as it was.
            byte[] writeBuffer = new byte[15360];
            try {
                int bufIdx = 0;
                RecordStore recordStore = RecordStore.openRecordStore(this.recordNames[slot], true);
                // The field order mirrors the reader in startGame. 16-bit fields are written low
                // byte first, so 300 becomes 44 then 1. Single-byte tables keep only the low 8
                // bits of each cell.
                writeBuffer[0] = (byte) this.world.mapCount;
                bufIdx++;
                writeBuffer[bufIdx] = (byte) this.world.currentMap;
                bufIdx++;
                writeBuffer[bufIdx] = (byte) MapScene.finishedQuest;
                bufIdx++;
                for (int ei = 0; ei < this.world.mapCount; ei++) {
                    for (int r = 0; r < this.world.events[ei].rows.length; r++) {
                        for (int c = 0; c < 7; c++) {
                            writeBuffer[bufIdx] = (byte) this.world.events[ei].rows[r][c];
                            bufIdx++;
                            writeBuffer[bufIdx] = (byte) (this.world.events[ei].rows[r][c] >> 8);
                            bufIdx++;
                        }
                    }
                    for (int r = 0; r < this.world.npcs[ei].units.length; r++) {
                        for (int c = 0; c < 7; c++) {
                            writeBuffer[bufIdx] = (byte) this.world.npcs[ei].units[r][c];
                            bufIdx++;
                            writeBuffer[bufIdx] = (byte) (this.world.npcs[ei].units[r][c] >> 8);
                            bufIdx++;
                        }
                    }
                }
                for (int si = 0; si < this.world.player.stats.length; si++) {
                    writeBuffer[bufIdx] = (byte) this.world.player.stats[si];
                    bufIdx++;
                    writeBuffer[bufIdx] = (byte) (this.world.player.stats[si] >> 8);
                    bufIdx++;
                }
                for (int fi = 0; fi < this.world.player.state.length; fi++) {
                    writeBuffer[bufIdx] = (byte) this.world.player.state[fi];
                    bufIdx++;
                    writeBuffer[bufIdx] = (byte) (this.world.player.state[fi] >> 8);
                    bufIdx++;
                }
                // Gold is written as four bytes, low byte first, which startGame reassembles into
                // the full int.
                writeBuffer[bufIdx] = (byte) this.world.player.gold;
                bufIdx++;
                writeBuffer[bufIdx] = (byte) (this.world.player.gold >> 8);
                bufIdx++;
                writeBuffer[bufIdx] = (byte) (this.world.player.gold >> 16);
                bufIdx++;
                writeBuffer[bufIdx] = (byte) (this.world.player.gold >> 24);
                bufIdx++;
                for (int bi = 0; bi < this.world.player.bag.rows.length; bi++) {
                    for (int bj = 0; bj < 6; bj++) {
                        writeBuffer[bufIdx] = (byte) this.world.player.bag.rows[bi][bj];
                        bufIdx++;
                    }
                }
                writeBuffer[bufIdx] = (byte) this.world.player.bag.count;
                bufIdx++;
                for (int wi = 0; wi < this.world.player.weapons.rows.length; wi++) {
                    for (int wj = 0; wj < 11; wj++) {
                        writeBuffer[bufIdx] = (byte) this.world.player.weapons.rows[wi][wj];
                        bufIdx++;
                    }
                }
                writeBuffer[bufIdx] = (byte) this.world.player.weapons.count;
                bufIdx++;
                for (int si = 0; si < this.world.quests.rows.length; si++) {
                    for (int sj = 0; sj < 15; sj++) {
                        writeBuffer[bufIdx] = (byte) this.world.quests.rows[si][sj];
                        bufIdx++;
                    }
                }
                for (int ii = 0; ii < this.world.interaction.rows.length; ii++) {
                    for (int ij = 0; ij < 7; ij++) {
                        writeBuffer[bufIdx] = (byte) this.world.interaction.rows[ii][ij];
                        bufIdx++;
                    }
                }
                // Each slot store holds one record. Record 1 is replaced if present and added
                // otherwise, and only bufIdx bytes are stored, not the whole buffer.
                if (recordStore.getNumRecords() > 0) {
                    recordStore.setRecord(1, writeBuffer, 0, bufIdx);
                } else {
                    recordStore.addRecord(writeBuffer, 0, bufIdx);
                }
                recordStore.closeRecordStore();
            } catch (Exception exception) {
                return;
            }
            // These slot updates run once the record is written. counters[0] is a running save
            // number copied into the slot as its id. slots[][1] = 1 marks the slot used, and
            // slots[][2] keeps stats[14] cut to a byte.
            this.saveData.counters[0]++;
            this.saveData.slots[slot - 1][0] = this.saveData.counters[0];
            this.saveData.slots[slot - 1][1] = 1;
            this.saveData.slots[slot - 1][2] = (byte) this.world.player.stats[14];
            // The header is written last. saveMeta's result is ignored, so the in-memory slot data
            // stays updated even if that write fails.
            this.saveMeta();
        }
    }

    public final boolean saveMeta() {
        // Writes 20 bytes, in the order loadMeta reads them: 8 meta bytes, 9 slot bytes row by
        // row, then 3 counters. Failure is printed and returns false.
        byte[] writeBuffer = new byte[256];
        try {
            RecordStore recordStore = RecordStore.openRecordStore(this.recordNames[0], true);
            int bufIdx = 0;
            for (int i = 0; i < 8; i++) {
                writeBuffer[bufIdx] = this.saveData.meta[i];
                bufIdx++;
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    writeBuffer[bufIdx] = this.saveData.slots[i][j];
                    bufIdx++;
                }
            }
            for (int i = 0; i < 3; i++) {
                writeBuffer[bufIdx] = this.saveData.counters[i];
                bufIdx++;
            }
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, writeBuffer, 0, bufIdx);
            } else {
                recordStore.addRecord(writeBuffer, 0, bufIdx);
            }
            recordStore.closeRecordStore();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    private boolean loadMeta() {
        try {
            // Opens without creating, so a missing header store throws and returns false. The
            // record is read and the store closed before parsing; a record shorter than 20 bytes
            // throws partway through the copy and also returns false.
            RecordStore recordStore = RecordStore.openRecordStore(this.recordNames[0], false);
            if (recordStore.getNumRecords() <= 0) {
                recordStore.closeRecordStore();
                return false;
            }
            byte[] readBuffer = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            int bufIdx = 0;
            for (int i = 0; i < 8; i++) {
                this.saveData.meta[i] = readBuffer[bufIdx];
                bufIdx++;
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    this.saveData.slots[i][j] = readBuffer[bufIdx];
                    bufIdx++;
                }
            }
            for (int i = 0; i < 3; i++) {
                this.saveData.counters[i] = readBuffer[bufIdx];
                bufIdx++;
            }
            return true;
        } catch (Exception exception) {
            return false;
        }
    }
}
