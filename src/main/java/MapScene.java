/*
 * Runs one map scene of a tile-based game: it loads a map's tile layers and tilesets, keeps the
 * event and NPC tables for every map, steps per-frame state, and draws the map, the HUD, the menus
 * and the popups. The constructor loads all per-map tables and the shared images once. enterMap
 * must run before updateFrame or drawMap, because those index tileLayers, floorRects and the
 * current map's tables. Each tile cell holds small indices per layer: floor tile (0), player
 * marker or NPC row (1), object tile (2), wall/floor or event row (3), effect slot (4) and drop
 * slot (5). updateCamera sets a target that drawMap eases toward. pendingAction carries a selected
 * event from selectEvent through runPendingAction and drawPopup over several frames, while
 * sceneState and menuTab pick the panels that drawMenu and drawTab draw.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tables for every map are indexed by map ID, while the geometry, tilesets and sprites held here
 * belong only to the map most recently entered.
 */
final class MapScene {
	
	/**
	 * Receives loadProgress updates during enterMap and supplies the box, bar, number and icon
	 * drawing helpers used by the draw methods.
	 */
	private GameCanvas2 canvas;

	GameUi hud;
	
	//地图目录	
	private static String sceneDir="/Xsence/";	//默认scence地图和数据载入
	public static String animDir="/Xanim/";
	/**
	 * Prefix for the skill icons mg0.png to mg6.png and for skill hint resources named by skill
	 * number, where 0 is used for an unlearned slot.
	 */
	private static String skillDir="/skill/";	//技能
	/**
	 * Item hint resources are looked up as this prefix followed by the item ID.
	 */
	private static String itemDir="/item/";	//商品	
	/**
	 * Weapon hint resources are looked up as this prefix followed by the weapon ID; an empty slot
	 * loads ID 0.
	 */
	private static String weaponDir="/weapon/";//武器
	
	/**
	 * The position actually drawn from; drawMap moves it halfway toward the target each frame, and
	 * screen shake adds offsets to it directly.
	 */
	public int cameraX=0;	//摄像头坐标（左上角）
	public int cameraY=0;
	/**
	 * Written by updateCamera from the player's pixel position and clamped to the map edges;
	 * drawMap only reads it.
	 */
	private int targetCameraX=0;
	private int targetCameraY=0;
	
	/**
	 * Holds x, y, width and height of the drawn area; the constructor sets width and height to the
	 * screen size.
	 */
	private int[] viewport={0,0,240,320};
	/**
	 * First visible column, first visible row, then the end column and end row, both exclusive,
	 * all recomputed at the start of each drawMap.
	 */
	private int[] visibleTiles={0,0,0,0};	//绘制map范围;	
	
	/**
	 * One script table per map, loaded once at construction; values above 1 in layer 3 are row
	 * indices into the current map's entry.
	 */
	public EventScript[] events;
	/**
	 * One unit table per map, loaded once; nonzero values in layer 1, other than the player
	 * marker, are row indices into the current map's entry, and row 0 is never placed.
	 */
	public UnitController[] npcs;
	public Player player;
	public ScriptPlayer interaction;
	public Shop quests;
	/**
	 * Timed and moving effect slots; an active slot's index is written into layer 4 at its tile so
	 * drawMap can find it from the grid.
	 */
	public ObjectTable effects; 
	/**
	 * Dropped gold and item slots; an active slot's index sits in layer 5 at its tile, and the
	 * slot carries its own countdown and blink flag.
	 */
	public EffectTable dropList;
	/**
	 * The stock shown in sceneState 1100; it is separate from player.bag, which the other item
	 * grids draw.
	 */
	public Inventory inventory;
	
	/**
	 * These three must agree: tileSize is 1 << tileShift and halfTile is tileSize / 2, because
	 * pixel-to-tile conversions use the shift while region sizes use tileSize.
	 */
	public static int tileSize=16;	//地图方格尺寸
	public static int halfTile=8;
	public static int tileShift=4;
	
	/**
	 * Indexed [layer][row][column]; indices go through byte, so drawMap reads them back with &
	 * 255.
	 */
	public byte[][][] tileLayers;
	/**
	 * Read from the map file as unsigned bytes, so each dimension is 0 to 255 tiles.
	 */
	public int mapWidth=0;	//地图块数
	public int mapHeight=0;
	public int pixelWidth;	//地图尺寸
	public int pixelHeight;
	
	/**
	 * Maps a floor tile ID to its source x and y in floorImage; row 0 is never filled, so ID 0
	 * means no tile.
	 */
	private int[][] floorRects;
	private int[][] itemRects;
	private Image floorImage;//场景素材
	private Image itemsImage;	
	private Sprite[] npcSprites;
	private Sprite effectSprite;
	private Sprite doorSprite;
	private Animation doorAnim;	
	private Image goldImage,shadowImage;
	private Image headImage,headFrame;
	private Image talkMarkImage,questMarkImage,arrowImage,miscompImage;
	private Image[] faceImages;

	//屏震序列：[0][0]为剩余帧数，其余为每帧偏移
	private int[][] shakeOffsets={{0,0},
			{-2,-2},
			{0,4},
			{2,-2},
			{2,-2},
			{0,4},
			{-2,-2},
			{-2,-2},
			{0,4},
			{2,-2},
			{2,-2},
			{0,4},
			{-2,-2}
		};
	
	//闪屏序列：[0]为剩余帧数，其余为每帧颜色
	private int[] flashColors={0,0xffff0000,0xffff0000,0xff000000,0xff000000,0xffff0000,0xffff0000,0xff000000,0xff000000,0xffff0000,0xffff0000,0xff000000,0xff000000,0xffff0000,0xffff0000,0xff000000,0xff000000,0xffff0000,0xffff0000,0xff000000,0xff000000};
	
	/**
	 * Set to 20 in the constructor and used to size events and npcs, so valid map IDs are 0 to 19.
	 */
	public int mapCount;//地图数量
	public int currentMap;//当前人物所在地图ID
	/**
	 * Incremented only by updateCamera; drawCursor uses it mod 7 for the pulse, and drawMap uses
	 * it mod 5 to bob the NPC marks.
	 */
	private int frameCounter=0;//帧计数
	/**
	 * Frames left for the map-name banner; enterMap sets it to 60 and drawMap counts it down once
	 * per call.
	 */
	private int noticeTimer=0;//界面显示缓冲
	
	/**
	 * A value of 1 turns on effect, drop and combat updates in updateFrame and the combat overlays
	 * in drawMap; any other value turns on the NPC head marks in updateNpcStatus. It has 25
	 * entries, which covers the 20 map IDs.
	 */
	public static short mapActive[]={1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};	//是否刷新，内部参数

	/**
	 * The quest ID that checkMission tests on each call.
	 */
	public static int finishedQuest=0;
	/**
	 * 0 while idle; checkMission sets it to 40 when the quest is handed in and then counts it up
	 * to 99.
	 */
	public static int missionTimer=0;
	/**
	 * drawResult reveals one more line each time this passes 20, 40, 60 and 80.
	 */
	public static int resultFrames=0;
	
	/**
	 * Indexed by unit type, not by unit row: 0 means no mark, 1 means a talk mark and 2 means a
	 * quest mark. All units of one type therefore show the same mark.
	 */
	private int [] npcStatus;	//按npc类型的头顶标记
	
	/**
	 * Layout: [0] source (1 event row, 2 NPC row, 99 when weapon slots were full), [1] map ID, [2]
	 * row, [3] frame counter for the current step, [4] action type, [5] to [7] action parameters
	 * copied from the row.
	 */
	public int[] pendingAction={0,0,0,0,0,0,0,0,0,0};	//是否终止进程传参,0:type 0=终止
	
	/**
	 * setSceneState only sets 1000, 2000 or 2300; deeper values such as 1100, 1110 or 2210 are
	 * chosen by other code and read here by drawMenu and setMenuHint.
	 */
	public int sceneState=0;	//菜单位置
	
	/**
	 * cursorCol and cursorRow address a 10-column grid as row*10+col, while cursorSlot doubles as
	 * a weapon slot index or a chosen count depending on sceneState.
	 */
	public int menuIndex;
	public int cursorCol;
	public int cursorRow;
	public int cursorSlot;
	
	/**
	 * drawMenu reads [1] as a unit price, a single value or an item ID depending on sceneState,
	 * and [3] as a weapon slot index.
	 */
	public int[] tradeArgs={0,0,0,0,0,0};
	
	private Image swordImage;
	
	/**
	 * The tens digit picks the tab (10 to 60 give tabs 0 to 5 in drawTab), and the units digit
	 * picks a sub-dialog such as 11, 31, 32, 41 or 42; 0 or below means the tab view is closed,
	 * which lets the HUD draw.
	 */
	public int menuTab=0;
	public int itemCursor=0;
	/**
	 * 0 means focus is on the tab bar, so no in-tab cursor or hint is shown; values from 1 up pick
	 * a row inside the tab.
	 */
	public int selectedIndex=0;
	/**
	 * Row in the 31 and 41 option popups, drawn 25 pixels apart.
	 */
	public int subCursor=0;

	private Image titleImage,starImage,wordImage,attrPointsImage,skillPointsImage;
	private Image itemIcons,weaponIcons,moneyImage;
	private Image cursorDot,selectImage,keyImage,infoImage,wzImage;
	private Image[] skillIcons;
	
	/**
	 * Builds the state for all maps eagerly: every map's event and NPC tables, then the player,
	 * script, shop and effect objects, then every image the draw methods use. Because the per-map
	 * tables are built only here, changes made to them during play persist between visits.
	 */
	MapScene(GameCanvas2 gameCanvas, GameUi hud, Context context, int startIndex) {
		canvas = gameCanvas;
		this.hud = hud;

		// Initialize map data for world 1
		mapCount = 20;
		// Only an initial value; enterMap overwrites it before any frame is stepped or drawn.
		currentMap = 1;
		
		// The viewport covers the full screen with its origin at 0,0, which updateCamera uses as
		// the lower clamp for the camera.
		viewport[0]=0;
		viewport[1]=0;
		viewport[2]=GameCanvas2.screenWidth;	
		viewport[3]=GameCanvas2.screenHeight;

		// Both arrays must exist before initEvents fills them slot by slot.
		events = new EventScript[mapCount];
		npcs = new UnitController[mapCount];
		initEvents();
		
		// Sized by the number of unit types so that a sprite can be cached per type; initNpcs
		// replaces the whole array on each map entry.
		npcSprites=new Sprite[UnitController.unitTypes.length];
	
		player=new Player(this);
		player.init(gameCanvas);
		interaction=new ScriptPlayer();
		interaction.setup(gameCanvas,hud);
		quests=new Shop();
		quests.init(hud);
		effects=new ObjectTable();
		dropList=new EffectTable();
		npcStatus=new int[UnitController.unitTypes.length];
		
		// Sets up a 20-entry inventory and seeds it through six stock calls before any map is
		// entered.
		inventory=new Inventory();
		inventory.init(20);
		inventory.stock(1,20);
		inventory.stock(2,20);
		inventory.stock(3,20);
		inventory.stock(4,20);
		inventory.stock(7,10);
		inventory.stock(8,10);
		
		swordImage = GameCanvas2.loadImage("/UI/sword.png");
		
		// One door sprite serves every event row flagged as a door; its animation starts here and
		// is advanced by updateFrame on every frame.
		doorSprite = new Sprite(GameCanvas2.loadImage("/Xeffect/door.p"), "/Xeffect/door.gnp");
		doorAnim=new Animation(doorSprite);
		doorAnim.play(0);
		
		titleImage= GameCanvas2.loadImage("/UI/mtitle.png");
		starImage= GameCanvas2.loadImage("/UI/mstar.png");
		wordImage= GameCanvas2.loadImage("/UI/mword.png");
		attrPointsImage= GameCanvas2.loadImage("/UI/msxd.png");
		skillPointsImage= GameCanvas2.loadImage("/UI/mjnd.png");
		itemIcons=GameCanvas2.loadImage("/item/mitem.p");
		weaponIcons=GameCanvas2.loadImage("/weapon/msword.p");
		moneyImage=GameCanvas2.loadImage("/UI/mmoney.png");
		cursorDot=GameCanvas2.loadImage("/UI/rr.png");
		selectImage=GameCanvas2.loadImage("/UI/e.png");
		keyImage=GameCanvas2.loadImage("/UI/key.png");
		infoImage=GameCanvas2.loadImage("/UI/winfo.png");
		wzImage=GameCanvas2.loadImage("/UI/wz.png");
		
		// Index 0 is the empty or locked slot picture, and indices 1 to 6 are the skills; drawMap
		// also uses 0 as the background under a cooling-down icon.
		skillIcons=new Image[7];
		for(int i=0;i<7;i++){
			skillIcons[i]=GameCanvas2.loadImage(skillDir+"mg"+String.valueOf(i)+".png");
		}
		
		goldImage=GameCanvas2.loadImage(animDir+"gold.png");
		shadowImage=GameCanvas2.loadImage(animDir+"shadow.png");
		talkMarkImage=GameCanvas2.loadImage("/Xeffect/a1.png");
		questMarkImage=GameCanvas2.loadImage("/Xeffect/a2.png");
		arrowImage=GameCanvas2.loadImage(animDir+"arrow.png");
		miscompImage=GameCanvas2.loadImage("/Xeffect/miscomp.png");
		
		headImage=GameCanvas2.loadImage("/UI/head2.p");
		headFrame=GameCanvas2.loadImage("/UI/head3.p");
		
		// Faces 1 to 7 are chosen by unit type in drawMap, and face 0 is drawn over them once the
		// selected unit's HP reaches 0 or below.
		faceImages=new Image[8];
		faceImages[0]=GameCanvas2.loadImage("/face/face0.p");
		faceImages[1]=GameCanvas2.loadImage("/face/face1.p");
		faceImages[2]=GameCanvas2.loadImage("/face/face2.p");
		faceImages[3]=GameCanvas2.loadImage("/face/face3.p");
		faceImages[4]=GameCanvas2.loadImage("/face/face4.p");
		faceImages[5]=GameCanvas2.loadImage("/face/face5.p");
		faceImages[6]=GameCanvas2.loadImage("/face/face6.p");
		faceImages[7]=GameCanvas2.loadImage("/face/face7.p");	
		
	}
	
	//载入地图并准备
	public final void enterMap(int mapId, int targetX, int targetY, GameCanvas gameCanvas) {

		// Set first because updateLayers, applyNpcTypes and the later draw calls work on
		// currentMap or on the same ID.
		this.currentMap=mapId;
		
		// Buffer for the two-byte header; it is replaced by a row buffer once the width is known.
		byte[] v3 = new byte[2];
		
		try {
			// File layout: one byte of width, one byte of height, then height rows of width bytes
			// for layers 0, 2 and 3 in turn. Any exception is caught silently, which leaves
			// whatever dimensions and layers had been set before the failing step.
			DataInputStream stream = new DataInputStream("0".getClass().getResourceAsStream(sceneDir+"DMap"+ "." + String.valueOf(mapId)));
			stream.readFully(v3);
			// & 255 reads the byte as unsigned, so a stored -56 becomes a width of 200.
			mapWidth = (v3[0])&255;
			mapHeight = (v3[1])&255;
			// Reused as the buffer for one row of one layer.
			v3 = new byte[mapWidth];
			tileLayers=null;
			// Six layers are allocated, although the file holds only three; layers 1, 4 and 5
			// start at zero and are filled while the game runs.
			tileLayers = new byte[6][mapHeight][mapWidth];
			// A map 30 tiles wide is 480 pixels wide; updateCamera clamps the camera against these
			// sizes.
			pixelWidth = mapWidth * tileSize;
			pixelHeight = mapHeight * tileSize;
			
			// iterX is the layer index here, not a column.
			for (int iterX = 0; iterX < 4; iterX++) {

				// Layer 1 is not stored in the file, so no rows are read for it and the next rows
				// in the stream belong to layer 2.
				if(iterX!=1)	//Player
				for (int iterY = 0; iterY < mapHeight; iterY++) {
					stream.readFully(v3);
					for (int iterZ = 0; iterZ < mapWidth; iterZ++) {
						tileLayers[iterX][iterY][iterZ] = v3[iterZ];
					}
				}
			}
			stream.close();
		} catch (Exception e) {
		}
		
		for (int iterX = 0; iterX < mapHeight; iterX++) {
			for (int iterZ = 0; iterZ < mapWidth; iterZ++) {
				tileLayers[4][iterX][iterZ] = 0;
				tileLayers[5][iterX][iterZ] = 0;
			}
		}
		
		// loadProgress rises in steps of 10 between load stages, up to 50 before the player is
		// placed.
		canvas.loadProgress=10;
		
		// Both images are cleared first, so an ID outside 0 to 19 leaves them null; initFloorTiles
		// and initItemTiles then return early and keep the previous tables.
		floorImage = null;
		itemsImage = null;
		
		// Five consecutive maps share a tileset: map 7 uses floor2 and items2, and map 15 uses
		// floor4 and items4.
		switch(mapId) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			floorImage = GameCanvas2.loadImage(sceneDir+"floor1.p");
			itemsImage = GameCanvas2.loadImage(sceneDir+"items1.p");
			break;
		case 5:
		case 6:
		case 7:
		case 8: 
		case 9:
			floorImage = GameCanvas2.loadImage(sceneDir+"floor2.p");
			itemsImage = GameCanvas2.loadImage(sceneDir+"items2.p");
			break;
		case 10:
		case 11:
		case 12:
		case 13: 
		case 14:
			floorImage = GameCanvas2.loadImage(sceneDir+"floor3.p");
			itemsImage = GameCanvas2.loadImage(sceneDir+"items3.p");
			break;
		case 15:
		case 16:
		case 17:
		case 18: 
		case 19:
			floorImage = GameCanvas2.loadImage(sceneDir+"floor4.p");
			itemsImage = GameCanvas2.loadImage(sceneDir+"items4.p");
			break;	
		default:
			break;
		}
	
		canvas.loadProgress=20;
		
		// NPC sprites are built before the player is placed; their positions come from the unit
		// state, not from the grid.
		initNpcs(mapId);
		
		canvas.loadProgress=30;
		
		initFloorTiles();
		
		canvas.loadProgress=40;
		
		initItemTiles();
        // Only the upper bound is checked, and an out-of-range target falls back to the centre:
        // with width 30, a targetX of 40 becomes 15. tileLayers[0][0].length equals mapWidth here.
        if (targetX >= tileLayers[0][0].length) {
        	targetX = tileLayers[0][0].length / 2;
        }
        if (targetY >= tileLayers[0].length) {
        	targetY = tileLayers[0].length / 2;
        }
        // Order matters: reset, then setPosition, then refresh. The camera loop below reads
        // player.state, so the player must be placed first.
        player.reset();
        player.setPosition(targetX , targetY);
        player.refresh();

        // updateCamera only recomputes the target and bumps frameCounter, so these ten calls yield
        // the same target and advance frameCounter by 10; the drawn camera still eases toward the
        // target in drawMap.
        for(int i=0;i<10;i++)
                updateCamera();
        
        canvas.loadProgress=50;
		
		// Must run before updateLayers so that units revived here, with [6] set to 1, get written
		// into layer 1.
		applyNpcTypes(mapId);			
        
		updateLayers(mapId);//填充地图实体
		
		// Effect and drop slots point at cells in layers 4 and 5, which were just reallocated, so
		// both tables are emptied before the game is saved below.
		effects.clear();
		dropList.clear();
		
		//save state
		gameCanvas.saveGame(1);
		gameCanvas.saveMeta();
		
		// A script ready at choice 0 plays as soon as the map is entered.
		int scrId=interaction.findReadyChoice(this,0);
		if(scrId>0)
			interaction.playScript(scrId);
		
		// Selected unit 0 hides the enemy portrait panel in drawMap until a unit is selected
		// again.
		UnitController.selectedUnit = 0;

		// At -40 the title text is below the -30 cutoff, so drawNotice draws only the popup image
		// and returns; noticeTimer instead shows the map-name banner for 60 frames.
		hud.textY=-40;
		noticeTimer=60;

	}
	
	private void initEvents() {
		
		String filePath = "";

		// Each map i reads DEvt.i, with the flag 1 passed to load, and DNpc.i from sceneDir, all
		// at start-up.
		for (int i = 0; i < mapCount; i++) {
			events[i] = new EventScript();
			filePath = sceneDir+"DEvt"+ "." + String.valueOf(i);
			events[i].load(filePath,1);
			npcs[i] = new UnitController();
			filePath = sceneDir+"DNpc"+ "." + String.valueOf(i);
			npcs[i].initLevel(filePath);
		}
		
	}
	
	private void initNpcs(int ld) {
		
		// The per-type sprite cache is rebuilt for each map, so only sprites for types on the
		// entered map are loaded.
		npcSprites=null;
		npcSprites=new Sprite[UnitController.unitTypes.length];
		
		String imagePath="";
		String filePath ="";
		
		// The animations are sized by unitCount, and slot 0 stays null because row 0 is never a
		// unit.
		npcs[ld].unitSprites=null;
		npcs[ld].unitSprites=new Animation[npcs[ld].unitCount];
		
		// Rows start at 1 to match layer 1, where 0 means an empty cell.
		for(int i=1;i<npcs[ld].unitCount;i++) {
			int npcType=npcs[ld].units[i][0];
			// A type's sprite is loaded once per map: two units of type 5 share npc5.p and
			// npc5.gnp but get separate Animation objects.
			if (npcSprites[npcType] == null) {
	            imagePath = animDir+"npc"+String.valueOf(npcType)+".p";
	            filePath = animDir+"npc"+String.valueOf(npcType)+".gnp";
				npcSprites[npcType] = new Sprite(GameCanvas2.loadImage(imagePath), filePath);
			}
		
		// Each animation starts at the unit's pixel position from unitState [1] and [2] and plays
		// sequence 0.
		npcs[ld].unitSprites[i]=new Animation(npcSprites[npcType]);
		npcs[ld].unitSprites[i].moveTo(npcs[ld].unitState[i][1], npcs[ld].unitState[i][2]);
		npcs[ld].unitSprites[i].play(0);

		}
		
		// One shared effect sprite backs a per-unit effect animation; drawMap draws these only
		// when visible.
		effectSprite=null;
		effectSprite=new Sprite(GameCanvas2.loadImage("/Xeffect/eff2.p"), "/Xeffect/eff2.gnp");

		npcs[ld].effectSprites=null;
		npcs[ld].effectSprites=new Animation[npcs[ld].unitCount];

		for(int i=1;i<npcs[ld].unitCount;i++) {
			npcs[ld].effectSprites[i]=new Animation(effectSprite);
		}
		
	}
	
	private void initFloorTiles() {
		
		// With no tileset loaded the previous floorRects stays in place.
		if(floorImage==null) return;
		
		// Splits the tileset into 16-pixel cells numbered row by row from 1. An 80x32 image gives
		// 5x2 cells with IDs 1 to 10, and ID 7 (w=1, h=1) maps to source (16,16).
		int floorWidth=floorImage.getWidth()/tileSize;
		int floorHeight=floorImage.getHeight()/tileSize;
		
		floorRects=null;
		// The extra entry keeps index 0 unused, so IDs can index the table directly.
		floorRects=new int[floorWidth*floorHeight+1][2];
		
		int i = 0;
		for (int h = 0; h < floorHeight; h++) {
			for (int w = 0; w < floorWidth; w++) {
				i++;
				floorRects[i][0] = w * tileSize ;
				floorRects[i][1] = h * tileSize;
			}
		}	
	
	}
	
	/**
	 * Builds itemRects from itemsImage the same way initFloorTiles builds floorRects, for the
	 * object tiles in layer 2.
	 */
	private void initItemTiles(){

		if(itemsImage==null) return;
		
		int itemsWidth=itemsImage.getWidth()/tileSize;
		int itemsHeight=itemsImage.getHeight()/tileSize;
		
		itemRects=null;
		itemRects=new int[itemsWidth*itemsHeight+1][2];
		
		int i = 0;
		for (int h = 0; h < itemsHeight; h++) {
			for (int w = 0; w < itemsWidth; w++) {
				i++;
				itemRects[i][0] = w * tileSize ;
				itemRects[i][1] = h * tileSize;
			}
		}
	}
	
	/**
	 * Layer 1 keeps only the player marker, and layer 3 drops event indices back to 1 (floor),
	 * keeping 0 and 1. Both are then refilled from the current unit and event tables.
	 */
	private void updateLayers(int ld) {//确定layer1 map 状态
		
		// Reset pass: NPC indices are cleared from layer 1 and event indices from layer 3, so rows
		// that are no longer active do not leave stale marks.
		for (int i = 0; i < mapHeight; i++) {
			for (int j = 0; j < mapWidth; j++) {
				if(tileLayers[1][i][j]!=Player.playerMarker)	//主角
					tileLayers[1][i][j] = 0;
				if(tileLayers[3][i][j]>1)	//除墙体
					tileLayers[3][i][j] = 1;
			}
		}

		// Unit rows start at 1. Each unit is written at layer 1 [units[i][2]][units[i][1]], that
		// is row y then column x. An index above 127 wraps negative in the byte, but drawMap reads
		// it back with & 255.
		for(int i=1;i<npcs[ld].units.length;i++) {
			// A unit is placed when its type is nonzero and its presence flag [6] is set;
			// otherwise its cell is cleared to 0.
			if(npcs[ld].units[i][0]!=0&&npcs[ld].units[i][6]!=0)
				tileLayers[1][npcs[ld].units[i][2]][npcs[ld].units[i][1]]=(byte)i;	//存在npc信息
			else
				tileLayers[1][npcs[ld].units[i][2]][npcs[ld].units[i][1]]=0; 
		}
			
		// Event rows start at 2 because layer 3 values 0 and 1 already mean wall and floor.
		for(int i=2;i<events[ld].rows.length;i++) {
			// Rows with [3] == 1 are always placed; drawMap draws the door animation on exactly
			// these. Other rows are placed only when active with a positive type, a row with a
			// negative type leaves the cell as it is, and inactive rows become floor (1).
			if(events[ld].rows[i][3]==1) 
				tileLayers[3][events[ld].rows[i][2]][events[ld].rows[i][1]] =(byte)i;	//存在事件信息
			else if(events[ld].rows[i][0]!=0&&events[ld].rows[i][6]!=0){
				if(events[ld].rows[i][0]>0)
					tileLayers[3][events[ld].rows[i][2]][events[ld].rows[i][1]] =(byte)i;	
			}else
				tileLayers[3][events[ld].rows[i][2]][events[ld].rows[i][1]] =1;			
		}
		
	}
	
	/**
	 * Restores every unit whose type category unitTypes[type][1] is 4 or 5 on each entry: HP goes
	 * back to the type's value in unitTypes[type][4], which drawMap also uses as the maximum for
	 * the HP bar, and the unit is marked present.
	 */
	private void applyNpcTypes(int ld) {
		
		int npcType=0;
		// Row 0 is skipped, and types of 0 or below are left untouched.
		for(int i=1;i<npcs[ld].units.length;i++) {
			if((npcType=npcs[ld].units[i][0])>0)
				if(UnitController.unitTypes[npcType][1]==4||UnitController.unitTypes[npcType][1]==5){
					npcs[ld].unitState[i][8]=0;
					npcs[ld].units[i][5]= UnitController.unitTypes[npcType][4];//血量		
					npcs[ld].units[i][6]=1;	//存在，坐标有效		
				}
		}
		
	}

	/**
	 * Centres the target on the player's pixel position, then clamps it to the map. With a
	 * 240-pixel view and a 480-pixel map, player x 100 gives -20, clamped to 0, and player x 450
	 * gives 330, clamped to 240. On a map narrower than the view the right clamp applies last, so
	 * a 200-pixel map gives -40.
	 */
	public final void updateCamera() {
		
		// The only place frameCounter advances, so the cursor pulse and the mark bobbing follow
		// camera updates.
		frameCounter++;
		
        targetCameraX = player.state[1] - viewport[2] / 2;
		targetCameraY = player.state[2] - viewport[3] / 2;

		if (targetCameraX < viewport[0])
			targetCameraX = viewport[0];
		if (targetCameraX + viewport[2] > pixelWidth)
			targetCameraX = pixelWidth - viewport[2];

		if (targetCameraY < viewport[1])
			targetCameraY = viewport[1];
		if (targetCameraY + viewport[3] > pixelHeight)
			targetCameraY = pixelHeight - viewport[3];

	}
	
	/**
	 * Advances one frame of scene state. Normally it returns 0. While player.state[8] is 3 it
	 * returns 2 as long as the player sprite stays visible and 1 once it is not; those early
	 * returns skip the cooldown ticks and updateStatus.
	 */
	public final int updateFrame() {
		
		int i;		//counter
		Player pc=player;	//refresh timers		
		ObjectTable lb=effects;
		EffectTable la=dropList;
		// Local aliases: bs is layer 4 (effect indices) and bs1 is layer 5 (drop indices).
		byte[][] bs=tileLayers[4];	//ob1
		byte[][] bs1=tileLayers[5];	//ob2		
		
		// Counts every frame; drawResult shows this divided by 20 as the battle time.
		UnitController.battleFrames++;
		
		// NPCs update every frame even when mapActive is not 1.
		npcs[currentMap].updateUnits(this);
		
		doorAnim.animate();
		
		if(mapActive[currentMap]==1){
					
			//动画处理
			for(i=1;i<lb.slots.length;i++){
				// Slot [0] is the kind: 1 is a fixed effect with countdown [11], 2 moves by
				// velocity [9],[10] in pixels [7],[8], and anything else is idle.
				switch(lb.slots[i][0]){
				case 1://简单特效	
					lb.slots[i][11]--;
					if(lb.slots[i][11]<=0)
						{bs[lb.slots[i][2]][lb.slots[i][1]]=0;lb.slots[i][0]=0;}
					break;
				case 2://移动动画
					
					// The old cell is cleared before moving, so a moved effect leaves no stale
					// index behind. For example, x 30 with vx 8 becomes 38, and 38 >> 4 puts the
					// effect in column 2.
					bs[lb.slots[i][2]][lb.slots[i][1]]=0;
					lb.slots[i][11]--;
					if(lb.slots[i][11]<=0)
						lb.slots[i][0]=0;
					else{
						lb.slots[i][7]+=lb.slots[i][9];
						lb.slots[i][8]+=lb.slots[i][10];
						// The bounds check comes before the write, so the index always lands
						// inside layer 4; an effect that leaves the map is cancelled and its
						// position reset.
						if(lb.slots[i][7]>=0&&lb.slots[i][7]<pixelWidth&&lb.slots[i][8]>=0&&lb.slots[i][8]<pixelHeight){
							lb.slots[i][1]=lb.slots[i][7]>>tileShift;
							lb.slots[i][2]=lb.slots[i][8]>>tileShift;
							bs[lb.slots[i][2]][lb.slots[i][1]]=(byte)i;
						}else{
							lb.slots[i][0]=0;//超出边界取消
							lb.slots[i][7]=0;
							lb.slots[i][8]=0;
						}
					}
					break;
				default:
					break;
				}
			}
			
			//动画处理
			for(i=1;i<la.slots.length;i++){
				// [5] is the drop's remaining lifetime and [6] its visibility. The drop is hidden
				// for lifetimes 91 to 99, 71 to 79, 51 to 59, 31 to 39 and 11 to 19, so it blinks
				// in 10-frame bands as it nears expiry; at 95 it is hidden and at 85 it is shown.
				if(la.slots[i][0]!=0){	//物品自动消失
					la.slots[i][5]--;
					la.slots[i][6]=1;	//可视
					if( (la.slots[i][5]<100&&la.slots[i][5]>90)||
						(la.slots[i][5]<80&&la.slots[i][5]>70)||
						(la.slots[i][5]<60&&la.slots[i][5]>50)||
						(la.slots[i][5]<40&&la.slots[i][5]>30) ||
						(la.slots[i][5]<20&&la.slots[i][5]>10) )la.slots[i][6]=0;
					
					// An expired drop clears both its layer 5 cell and its slot.
					if(la.slots[i][5]<=0){bs1[la.slots[i][2]][la.slots[i][1]]=0;la.slots[i][0]=0;}
				}
			}
			
			pc.auraSprite.update();
			
			for(int n=0;n<pc.slashes.length;n++)
				pc.slashes[n].update();
			for(int n=0;n<pc.sparks.length;n++)
				pc.sparks[n].update();
			for(int n=0;n<pc.rings.length;n++)
				pc.rings[n].update();
			
			// A floating damage or miss number rises 4 pixels per frame through state[15], and the
			// flag clears once the offset passes 40.
			if(pc.state[13]==1){
					pc.state[15]+=4;
				if(pc.state[15]>40)
					pc.state[13]=0;
			}
			
			if(pc.state[8]==3){
				pc.playerSprite.update();
				if(!pc.playerSprite.visible)
					return 1;
				return 2;
			}
		}

		// Skill cooldowns 1 to 4 tick down and stop at 0; drawMap compares them with the full
		// lengths in timers[1].
		if(pc.timers[0][1]>0) pc.timers[0][1]--;
		if(pc.timers[0][2]>0) pc.timers[0][2]--;
		if(pc.timers[0][3]>0) pc.timers[0][3]--;
		if(pc.timers[0][4]>0) pc.timers[0][4]--;
	
		player.updateStatus();
		
		return 0;
	}

	public final void triggerShake(){
		
		// A shake already running is not restarted. The count of 10 makes drawMap use offset rows
		// 10 down to 1.
		if(shakeOffsets[0][0]==0)
			shakeOffsets[0][0]=10;
			
	}
	
	public final void triggerFlash(){
		
		// A flash already running is not restarted; drawMap shows colours 20 down to 1, one per
		// frame.
		if(flashColors[0]==0)
			flashColors[0]=20;
	}
	
	/**
	 * Queues the action of an event row (type 1) or an NPC row (any other type) for
	 * runPendingAction. Rows whose action type is above 1 are ignored unless their [6] equals 1;
	 * type 1, the teleport, always passes. Fields [4] to [7] are copied before [0] is set, and [3]
	 * restarts at 0.
	 */
	public final void selectEvent(int type,int mapId,int row){
		
		if(type==1){
			if(events[mapId].rows[row][3]>1&&events[mapId].rows[row][6]!=1) return;
			pendingAction[4]=events[mapId].rows[row][3];//event事件处理
			pendingAction[5]=events[mapId].rows[row][4];
			pendingAction[6]=events[mapId].rows[row][5];
			pendingAction[7]=events[mapId].rows[row][6];
		}else{
			if(npcs[mapId].units[row][3]>1&&npcs[mapId].units[row][6]!=1) return;
			pendingAction[4]=npcs[mapId].units[row][3];//event事件处理
			pendingAction[5]=npcs[mapId].units[row][4];
			pendingAction[6]=npcs[mapId].units[row][5];
			pendingAction[7]=npcs[mapId].units[row][6];
		}

		pendingAction[0]=type;//表明正在处理
		pendingAction[1]=mapId;
		pendingAction[2]=row;
		pendingAction[3]=0;//进展控制
	}
	
	/**
	 * Intended to be called every frame; each action works as a small state machine. Counter [3]
	 * is set to 1 on the first call and then incremented, and the action finishes once the counter
	 * passes its limit. Only at that point does [0] drop to 0.
	 */
	public final void runPendingAction(GameCanvas gameCanvas){
		
		if(pendingAction[0]<=0)	return;	//未选则返回
		
		// Unknown action types return without clearing [0], so they stay pending.
		switch(pendingAction[4]){
		// [5] is the destination map, and [6],[7] are the target tile; enterMap clamps
		// out-of-range targets.
		case 1:		//地图传送
			gameCanvas.beginLoading((short)2);
			enterMap(pendingAction[5], pendingAction[6], pendingAction[7],gameCanvas);
			break;
		case 2:		//提示框
		{
			// The text loads once, and the step finishes on the 16th call, when the counter
			// reaches 16.
			if(pendingAction[3]==0){
				GameUi.notice=GameUi.loadResource(ScriptPlayer.scriptDir+String.valueOf(pendingAction[5]));
				pendingAction[3]=1;
			}else pendingAction[3]++;
			
			if(pendingAction[3]>15){
			}else
				return;	//等待提示显示完毕
		}
			break;
		// Shows a fixed message and finishes in the same call.
		case 3:
			hud.showMessage("请购买正版!");
			break;
		// Adds [6] of item [5] on the first call. On the 9th call the source is consumed, through
		// spend for an event row or clearOccupancy for an NPC row.
		case 4://获得信息
			if(pendingAction[3]==0){
				player.bag.addItem(pendingAction[5], pendingAction[6]);
				GameUi.notice="获得"+hud.itemNames[pendingAction[5]]+String.valueOf(pendingAction[6])+"个";
				pendingAction[3]=1;
			}else pendingAction[3]++;
			
			if(pendingAction[3]>8){
				if(pendingAction[0]==1)
					events[pendingAction[1]].spend(pendingAction[2],this);
				if(pendingAction[0]==2)
					npcs[pendingAction[1]].clearOccupancy(pendingAction[2],this);
			}else
				return;
			
			break;
		case 5://获得武器
			if(pendingAction[3]==0){
				// When every weapon slot is full, [0] becomes 99, so neither consume branch below
				// matches and the source remains for a later try.
				int id=player.weapons.allocate(pendingAction[5]);					
				if(id<0)
					{GameUi.notice="您的武器栏已经满了";pendingAction[0]=99;}
				else
					GameUi.notice="获得武器--"+hud.weaponNames[pendingAction[5]]+String.valueOf(pendingAction[6]);
				pendingAction[3]=1;
			}else pendingAction[3]++;
			
			if(pendingAction[3]>8){
				if(pendingAction[0]==1)
					events[pendingAction[1]].spend(pendingAction[2],this);
				if(pendingAction[0]==2)
					npcs[pendingAction[1]].clearOccupancy(pendingAction[2],this);
			}else
				return;		
			
			break;
		// The gold is added at once, and the source is consumed after 9 calls, as in case 4.
		case 6://金钱奖励
			if(pendingAction[3]==0){
				player.gold+=pendingAction[5];
				GameUi.notice="获得"+String.valueOf(pendingAction[5])+"金";
				pendingAction[3]=1;
			}else pendingAction[3]++;
			
			if(pendingAction[3]>8){
				if(pendingAction[0]==1)
					events[pendingAction[1]].spend(pendingAction[2],this);
				if(pendingAction[0]==2)
					npcs[pendingAction[1]].clearOccupancy(pendingAction[2],this);
			}else
				return;
			
			break;
		// [6] is overwritten with the key check result (1 if the bag holds at least one item [5]);
		// only on success is the locked row consumed when the step finishes.
		case 7://传递门锁定
			if(pendingAction[3]==0){
				if(player.bag.countItem(pendingAction[5])>0)
					{GameUi.notice="咔咔....";pendingAction[6]=1;}
				else
					{GameUi.notice="门锁着,需要钥匙";pendingAction[6]=0;}
				pendingAction[3]=1;
			}else pendingAction[3]++;
			
			if(pendingAction[3]>8){
				if(pendingAction[6]==1){
					if(pendingAction[0]==1)
						events[pendingAction[1]].spend(pendingAction[2],this);
					if(pendingAction[0]==2)
						npcs[pendingAction[1]].clearOccupancy(pendingAction[2],this);
				}
			}else
				return;
			
			break;
		default:
			return;
		}
		
		pendingAction[0]=0;
	}
	
	/**
	 * The cursors reset for every call, but only types 1, 2 and 3 change sceneState; other values
	 * keep the current panel.
	 */
	public final void setSceneState(int type) {
		
		menuIndex=0;
		cursorCol=0;
		cursorRow=0;
		cursorSlot=0;
		
		switch(type){
		case 1:
			sceneState=1000;
			break;
		case 2:
			sceneState=2000;
			break;
		case 3:
			sceneState=2300;
			break;
		}
	}
	
	/**
	 * Clears the hint, then loads the description for whatever sits under the cursor in the
	 * current panel. Item grids are 10 columns wide, so row 2, column 3 is slot 23. Empty item
	 * slots load nothing, while empty weapon slots load weapon 0.
	 */
	public final void setMenuHint(){

		GameUi.menuHint="";
		int targetId=0;
		
		switch (sceneState){
		case 1100:
			targetId=cursorRow*10+cursorCol;
			if(inventory.rows[targetId][0]>0)
				GameUi.loadResource(itemDir+String.valueOf(inventory.rows[targetId][0]));
			break;
		case 2100:
			if(player.weapons.rows[cursorCol][0]>0&&player.weapons.rows[cursorCol][4]>0)
				targetId=player.weapons.rows[cursorCol][0];
			GameUi.loadResource(weaponDir+String.valueOf(targetId));
			break;
		case 1200:
		case 2200:
		case 2300:
			targetId=cursorRow*10+cursorCol;
			if(player.bag.rows[targetId][0]>0&&player.bag.rows[targetId][4]>0)
				GameUi.loadResource(itemDir+String.valueOf(player.bag.rows[targetId][0]));
			break;
		case 2210:
			if(player.weapons.rows[cursorSlot][0]>0&&player.weapons.rows[cursorSlot][4]>0)
				targetId=player.weapons.rows[cursorSlot][0];
			GameUi.loadResource(weaponDir+String.valueOf(targetId));
			break;
			
		}
	}
	
	/**
	 * Opens the first tab (menuTab 10, drawn as tab 0) with focus on the tab bar, and opens the
	 * quest view when any quest exists.
	 */
	public final void openMenu(){

		menuTab=10;
		itemCursor=0;
		selectedIndex=0;
		quests.refresh();
		if(quests.questCount>0)
			quests.open();		
		
	}
	
	public final void updateTabHint(){

		int targetId;
		
		// With focus on the tab bar there is no row to describe, so the hint is cleared.
		if(selectedIndex==0) {
			GameUi.menuHint="";
			return;
		}
		
		switch(menuTab) {
		// A learned skill (level above 0) loads hint cursor+1; an unlearned one loads 0.
		case 20:
			targetId=0;
			if(player.stats[24+itemCursor]>0)
				targetId=itemCursor+1;
			GameUi.loadResource(skillDir+String.valueOf(targetId));
			break;
		case 30:
			// Rows start at selectedIndex 1: selectedIndex 2 with itemCursor 4 addresses bag slot
			// 14.
			targetId=(selectedIndex)*10-10+itemCursor;
			if(player.bag.rows[targetId][0]>0&&player.bag.rows[targetId][4]>0)
				GameUi.loadResource(itemDir+String.valueOf(player.bag.rows[targetId][0]));
			break;
		case 40:
			targetId=0;
			if(player.weapons.rows[itemCursor][0]>0&&player.weapons.rows[itemCursor][4]>0)
				targetId=player.weapons.rows[itemCursor][0];
			GameUi.loadResource(weaponDir+String.valueOf(targetId));
			break;
		case 50:
			quests.open();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs only for maps whose mapActive entry is not 1. Marks are per unit type: 1 when a script
	 * choice is ready, 2 when a quest entry is ready. Quest marks are written last, so they win over
	 * script marks.
	 */
	public final void updateNpcStatus(){
		
		if(mapActive[currentMap]==1) return;
		
		for(int i=0;i<npcStatus.length;i++)
			npcStatus[i]=0;
		
		int targetId=0;
		// The loop starts at row 0. Only category 2 units are checked, and a ready script marks
		// the unit's type rather than the row.
		for(int i=0;i<npcs[currentMap].units.length;i++){
			targetId=npcs[currentMap].units[i][0];
			if(npcs[currentMap].getCategory(i)==2)
				if(interaction.findReadyChoice(this,i)>0)
					npcStatus[targetId]=1;
		}
		
		// The quest pass runs after the talk pass, so a ready quest's mark 2 replaces mark 1 for
		// the type stored in entry [2].
		quests.refresh();
		for(int i=0;i<quests.questCount;i++){
			if(quests.isReady(this, quests.entries[i][0]))
				npcStatus[quests.entries[i][2]]=2;
		}

	}
	
	public final void collectItem(int dest){
		
		// Slot [0] 1 is gold, with the amount in [4]; slot [0] 2 is an item, with ID [3] and count
		// [4]. When the bag is full, the drop stays on the ground.
		switch(dropList.slots[dest][0]){
		case 1://金钱
			player.gold+=dropList.slots[dest][4];
			hud.showMessage("捡到金钱"+String.valueOf(dropList.slots[dest][4]));
			dropList.remove(dest);
			tileLayers[5][dropList.slots[dest][2]][dropList.slots[dest][1]]=0;
			break;
		case 2:
			int result=player.bag.addItem(dropList.slots[dest][3], dropList.slots[dest][4]);
			if(result<0)
				{hud.showMessage("背包已满！");break;}
			GameUi.notice="获得"+hud.itemNames[dropList.slots[dest][3]]+String.valueOf(dropList.slots[dest][4])+"个";
			hud.showMessage(GameUi.notice);
			
			dropList.remove(dest);
			tileLayers[5][dropList.slots[dest][2]][dropList.slots[dest][1]]=0;
			break;
		}
	}
	
	/**
	 * A handed-in quest starts a counter at 40 that runs up to 99, one per call. While it counts no
	 * new quest is checked, and drawMap shows the mission-complete image once the counter passes 40.
	 */
	public final void checkMission(){
		
		// Counts from 40 up to 99; only outside that range is the quest checked again, which also
		// triggers the shake.
		if(missionTimer>=40&&missionTimer<99)
			missionTimer++;
		else{
			if(quests.isReady(this, finishedQuest)){
				missionTimer=40;
				triggerShake();
				quests.close(finishedQuest);
			}				
		}				
	
	}
	
	/**
	 * Draws a 176x40 box centred on the screen for the running action, at (32,140) on a 240x320
	 * screen. The box shows only once the counter reaches 2, or 1 for doors. The text colour
	 * depends on the type: white for notices and items, purple for weapons and gold-yellow for
	 * money.
	 */
	public final void drawPopup(Graphics g){
		
		if(pendingAction[0]<=0) return;
		
		int activeX,activeY;
		
		switch(pendingAction[4]){

		case 2://文字提示
			if(pendingAction[3]>=2){
				activeX=(GameCanvas2.screenWidth-176)/2;
				activeY=(GameCanvas2.screenHeight-40)/2;
				canvas.fillBox(g,activeX,activeY,176, 40, 0xff694f40);
				hud.drawText(g,GameUi.notice, activeX+10, activeY+10, 0xfff0f0f0);
			}
			break;
		case 4://获得
			if(pendingAction[3]>=2){
				activeX=(GameCanvas2.screenWidth-176)/2;
				activeY=(GameCanvas2.screenHeight-40)/2;
				canvas.fillBox(g,activeX,activeY,176, 40, 0xff2d211a);
				hud.drawText(g,GameUi.notice, activeX+10, activeY+10, 0xfff0f0f0);
			}
			break;
		case 5://武器	
			if(pendingAction[3]>=2){
				activeX=(GameCanvas2.screenWidth-176)/2;
				activeY=(GameCanvas2.screenHeight-40)/2;
				canvas.fillBox(g,activeX,activeY,176, 40, 0xff2d211a);
				hud.drawText(g,GameUi.notice, activeX+10, activeY+10, 0xffa800ff);
			}
			break;
		case 6://金钱
			if(pendingAction[3]>=2){
				activeX=(GameCanvas2.screenWidth-176)/2;
				activeY=(GameCanvas2.screenHeight-40)/2;
				canvas.fillBox(g,activeX,activeY,176, 40, 0xff2d211a);
				hud.drawText(g,GameUi.notice, activeX+10, activeY+10, 0xffffd200);
			}
			break;
		case 7://传送门
			if(pendingAction[3]<=0) break;
			activeX=(GameCanvas2.screenWidth-176)/2;
			activeY=(GameCanvas2.screenHeight-40)/2;
			canvas.fillBox(g,activeX,activeY,176, 40, 0xff2d211a);
			hud.drawText(g,GameUi.notice, activeX+10, activeY+10, 0xfff0f0f0);
			break;		
		}
	}
	
	/**
	 * Draws the scene in order: the floor and drops pass, then a row-by-row pass with doors,
	 * actors, effects and objects, then the combat overlays, the HUD, the mission image and the
	 * map-name banner.
	 */
	public final void drawMap(Graphics g){
		
		// The camera moves half the remaining gap each frame. From 0 toward 100 it goes 50, 75,
		// 87, 93, 96, 97, 98, 99, after which 1 >> 1 is 0 and it stays at 99.
		if(cameraX!=targetCameraX||cameraY!=targetCameraY){
			cameraX+= (targetCameraX-cameraX)>>1;
			cameraY+= (targetCameraY-cameraY)>>1;
		}
		
		// The first tile is the camera position shifted down to tiles and clamped at 0. The end
		// tile is rounded up and clamped to the map: camera 20 with width 240 gives 260 >> 4 = 16,
		// plus 1 for the 4-pixel remainder, making 17.
		visibleTiles[0] = (cameraX >> tileShift);
		if (visibleTiles[0] < 0)
			visibleTiles[0] = 0;
		visibleTiles[1] = (cameraY >> tileShift);
		if (visibleTiles[1] < 0)
			visibleTiles[1] = 0;

		visibleTiles[2] = (cameraX + viewport[2]) >> tileShift;
		if ((cameraX + viewport[2]) % tileSize != 0)
			visibleTiles[2]++;
		if (visibleTiles[2] > mapWidth)
			visibleTiles[2] = mapWidth;	
		
		visibleTiles[3] = (cameraY + viewport[3]) >> tileShift;
		if ((cameraY + viewport[3]) % tileSize != 0)
			visibleTiles[3]++;
		if (visibleTiles[3] > mapHeight)
			visibleTiles[3] = mapHeight;
		
		int tileId;//ID
		int targetId,faceId;
		int activeX,activeY;
		
		int tileX=0;//坐标
		int tileY=0;
		
		//背景
		g.setColor(0xff000000);
		g.fillRect(viewport[0], viewport[1], viewport[2], viewport[3]);	
	
		int tempCounter;
		// A 0 to 4 offset that bobs the NPC marks up by a few pixels.
		tempCounter=frameCounter%5;
		
		// Shake offsets are added to the camera itself, after the visible range was computed, and
		// the easing on later frames pulls the camera back toward the target.
		if(shakeOffsets[0][0]>0) {
			int s=shakeOffsets[0][0];
			cameraX+=shakeOffsets[s][0];
			cameraY+=shakeOffsets[s][1];
			shakeOffsets[0][0]--;//序列递减
		}
		
		// While a flash runs, the viewport is filled with that frame's colour, which replaces the
		// floor and drop pass; the actor pass below still draws.
		if(flashColors[0]>0) {
			int col = flashColors[0];
			g.setColor(flashColors[col]);
			g.fillRect(viewport[0], viewport[1], viewport[2],viewport[3]);
			flashColors[0]--;
		}else{
		
			for (int tileY_=visibleTiles[1]; tileY_<visibleTiles[3]; tileY_++){

				tileY = (tileY_ << tileShift)-cameraY ;
				
				for (int tileX_=visibleTiles[0]; tileX_<visibleTiles[2]; tileX_++){
					
					tileX = (tileX_ << tileShift)-cameraX ;
					
					// & 255 turns the signed byte into an ID from 0 to 255, and 0 means no floor
					// tile.
					tileId=tileLayers[0][tileY_][tileX_]&255;
					if(tileId>0) {
						// Anchor 0x14 is TOP|LEFT in MIDP Graphics, so the tile is drawn from its
						// top-left corner.
						g.drawRegion(this.floorImage,floorRects[tileId][0], floorRects[tileId][1], tileSize, tileSize, 0, tileX, tileY, 0x14);
					}
				
					tileId=tileLayers[5][tileY_][tileX_]&255;
					if(tileId>0){
						// A drop is drawn only while its slot is active and its blink flag [6] is
						// 1, at its pixel position [7],[8]. Gold uses a centred image, and items
						// use the 16-pixel icon strip shifted by halfTile to centre it.
						if(dropList.slots[tileId][0]>0&&dropList.slots[tileId][6]==1){
							if(dropList.slots[tileId][3]==0)
								g.drawImage(goldImage, dropList.slots[tileId][7] -cameraX, dropList.slots[tileId][8] -cameraY ,0x03 );
							else
								GameCanvas2.drawImageRegion(g,itemIcons,16*dropList.slots[tileId][3],0,16,16, dropList.slots[tileId][7] -cameraX-halfTile, dropList.slots[tileId][8] -cameraY-halfTile );
						}
					}
					
				}	
			
			}		

		}
		
		
		//go through again
		
		for (int tileY_=visibleTiles[1]; tileY_<visibleTiles[3]; tileY_++){

			// Each row draws its doors, actors and effects, then its object tiles in a separate
			// loop, so objects cover actors in the same row while later rows cover earlier ones.
			tileY = (tileY_ << tileShift)-cameraY ;
			
			for (int tileX_=visibleTiles[0]; tileX_<visibleTiles[2]; tileX_++){
				
				tileX = (tileX_ << tileShift)-cameraX ;

				tileId=tileLayers[3][tileY_][tileX_]&255;
				
				// Values 0 and 1 in layer 3 mean wall or floor, so only event rows above 1 are
				// checked, and those with [3] == 1 get the door animation at the tile centre.
				if(tileId>1&&events[currentMap].rows[tileId][3]==1){//door's
					doorAnim.moveTo(tileX+halfTile, tileY+halfTile);
					doorAnim.draw(g, 0,0 );
				}
				
				tileId=tileLayers[1][tileY_][tileX_]&255;
				// The player is drawn at its marker cell, skipped while state[11] is 1, with the
				// HP bar and then the shadow under the sprite.
				if(tileId==Player.playerMarker) {
					if(player.state[11]!=1) {//非死亡
						if(player.hpBar.visible)
							player.hpBar.draw(g, cameraX , cameraY);
						g.drawImage(shadowImage, player.playerSprite.x-cameraX, player.playerSprite.y-cameraY, 0x03);
						player.playerSprite.draw(g, cameraX, cameraY);//绘制
					} 
				}else{
					if(tileId>0){	//npc
						// The unit must be present and have unitState[11] at 0. Its sprite is
						// moved to its pixel position on each draw, so animations follow movement
						// made in updateUnits.
						if(npcs[currentMap].units[tileId][6]==1&&npcs[currentMap].unitState[tileId][11]==0) {//有效,非死亡
							
							npcs[currentMap].unitSprites[tileId].moveTo(npcs[currentMap].unitState[tileId][1], npcs[currentMap].unitState[tileId][2]);
							if(npcs[currentMap].hasShadow(tileId)==1)
								g.drawImage(shadowImage, npcs[currentMap].unitSprites[tileId].x-cameraX, npcs[currentMap].unitSprites[tileId].y-cameraY, 0x03);
							
							npcs[currentMap].unitSprites[tileId].draw(g, cameraX ,cameraY );
							// Marks are anchored with 0x21, BOTTOM|HCENTER, at 36 pixels above the
							// tile top minus the bob offset.
							if(this.npcStatus[npcs[currentMap].units[tileId][0]]==1)
								g.drawImage(talkMarkImage, tileX+halfTile, tileY-36-tempCounter, 0x21);
							else if(this.npcStatus[npcs[currentMap].units[tileId][0]]==2)
								g.drawImage(questMarkImage, tileX+halfTile, tileY-36-tempCounter, 0x21);
						}
					}				
				}
				
				tileId=tileLayers[4][tileY_][tileX_]&255;
				if(tileId>0) {
					// Slot [12] selects how an effect is drawn; kind 1 is an arrow, shown once its
					// countdown [11] is 20 or less.
					if(effects.slots[tileId][12]>0){//绘制	
							switch(effects.slots[tileId][12]){
							case 1:
								if(effects.slots[tileId][11]<=20){
								// The sign of horizontal velocity [9] picks the direction: a
								// positive velocity draws the arrow as is, otherwise a 35x4 region
								// is drawn with transform 2 (MIRROR) to point left.
								if(effects.slots[tileId][9]>0){
									g.drawImage(arrowImage, effects.slots[tileId][7]-cameraX, effects.slots[tileId][8]-cameraY-30, 0x03);
								}else{
									g.drawRegion(arrowImage,0,0,35,4,2,effects.slots[tileId][7]-cameraX, effects.slots[tileId][8]-cameraY-30, 0x03);
								}
								}
								break;					
							}
					}
				}
								
			}
			
			// The object layer is drawn last in each row, after every actor of that row.
			for (int tileX_=visibleTiles[0]; tileX_<visibleTiles[2]; tileX_++){
				
				tileId=tileLayers[2][tileY_][tileX_]&255;//Object
				tileX = (tileX_ << tileShift)-cameraX ;
				if(tileId>0)
					g.drawRegion(itemsImage,itemRects[tileId][0], itemRects[tileId][1], tileSize, tileSize, 0, tileX, tileY, 0x14);
			
			}	
			
		}	
		
		// Combat overlays are drawn only on maps whose mapActive entry is 1, matching the updates
		// that updateFrame runs.
		if(mapActive[currentMap]==1){

			if(player.auraSprite.visible)
				player.auraSprite.draw(g, cameraX, cameraY);	
			
			for(int i=0;i<player.slashes.length;i++)
				if(player.slashes[i].visible)
					player.slashes[i].draw(g, cameraX, cameraY);	
			for(int i=0;i<player.sparks.length;i++)
				if(player.sparks[i].visible)
					player.sparks[i].draw(g, cameraX, cameraY);
			for(int i=0;i<player.rings.length;i++)
				if(player.rings[i].visible)
					player.rings[i].draw(g, cameraX, cameraY);
			// state[14] of 0 shows the miss image and any other value shows that damage number,
			// raised by the offset state[15].
			if(player.state[13]==1)
				if(player.state[14]==0)
					g.drawImage(canvas.heroMissImage, player.state[1]-cameraX, player.state[2]-player.state[15]-cameraY, 0x00);
				else
				canvas.drawDamage(g, player.state[1]-cameraX, player.state[2]-player.state[15]-cameraY,
						player.state[14], 1);				
			
			// Damage numbers and hit effects are drawn for present units whose isCombatant result
			// is 1.
			for(int n=0;n<npcs[currentMap].units.length;n++){
				if(npcs[currentMap].units[n][6]!=0&&npcs[currentMap].isCombatant(n)==1){
					if(npcs[currentMap].unitState[n][13]==1)
						if(npcs[currentMap].unitState[n][14]==0)
						g.drawImage(canvas.unitMissImage, npcs[currentMap].unitState[n][1]-cameraX, npcs[currentMap].unitState[n][2]-npcs[currentMap].unitState[n][15]-cameraY, 0x00);
					else
					canvas.drawDamage(g, npcs[currentMap].unitState[n][1]-cameraX, npcs[currentMap].unitState[n][2]-npcs[currentMap].unitState[n][15]-cameraY,
							npcs[currentMap].unitState[n][14], 0);
					if(npcs[currentMap].effectSprites[n].visible)
						npcs[currentMap].effectSprites[n].draw(g, cameraX, cameraY);
				}
			}
			
			// A labelled block lets unit types without a portrait leave with break drawHead before
			// anything is drawn.
			drawHead:
			if(UnitController.selectedUnit != 0) {//draw head
				targetId = npcs[currentMap].units[UnitController.selectedUnit][0];
				switch(targetId) {
				case 5:
				case 8:
					faceId=1;//头像
					break;
				case 6:
				case 9:
					faceId=2;//头像
					break;
				case 7:
				case 10:
					faceId=3;//头像
					break;
				case 12:
					faceId=4;
					break;
				case 13:
					faceId=5;
					break;
				case 14:
					faceId=6;
					break;
				case 15:
					faceId=7;
					break;
				default:
					break drawHead;
				}
				activeX=GameCanvas2.screenWidth-93;
				g.drawImage(this.headFrame, activeX, 9, 0x00);
				g.drawImage(faceImages[faceId], activeX+3, 12, 0x00);
				// The HP bar is scaled to 50 pixels: HP 30 of a maximum of 120 draws 12 pixels.
				canvas.drawBar(g, activeX+41, 18, 2, npcs[currentMap].units[UnitController.selectedUnit][5]*50/ UnitController.unitTypes[targetId][4],50);
				if(npcs[currentMap].units[UnitController.selectedUnit][5]<=0){
					g.drawImage(faceImages[0], activeX+3, 12, 0x00);			
				}
				hud.drawText(g,hud.speakerNames[targetId], activeX+42, 26, 0xfff0f0f0);
			}
			
		}		

		// The HUD shows only when the player's state[11] is not 1 and no tab, menu, script or
		// pending action is on screen.
		if(player.state[11]!=1&&menuTab<=0&&sceneState<=0&&interaction.scriptId<=0&&pendingAction[0]<=0){
			g.drawImage(headImage, 0, 0, 0x00);
			// Each bar is current over maximum scaled to its width: stats[6]/[7] and
			// stats[12]/[13] to 50 pixels, stats[15]/[16] to 30 pixels.
			canvas.drawBar(g,41,18,2,player.stats[6]*50/player.stats[7],50);
			canvas.drawBar(g,41,26,1,player.stats[12]*50/player.stats[13],50);
			canvas.drawBar(g,41,34,0,player.stats[15]*30/player.stats[16],30);
			canvas.drawGold(g, 67,40, player.stats[14]);
			
			activeY=GameCanvas2.screenHeight-21;
			// Four skill slots sit 20 pixels apart; a level of 0 in stats[24+i] shows the empty
			// icon.
			for(int i=0;i<4;i++){
				if(player.stats[24+i]>0){
					if(player.timers[0][i+1]>0){
						// The cooldown is turned into hidden pixels: 30 of 60 frames left gives
						// 10, so only the top 10 rows of the icon are drawn over the empty
						// background.
						targetId=player.timers[0][i+1]*20/player.timers[1][i+1];
						g.drawImage(skillIcons[0], 150+i*20, activeY, 0x00);
						GameCanvas2.drawImageRegion(g,skillIcons[i+1],0,0,20,20-targetId,150+i*20,activeY);
					}
					else
						g.drawImage(skillIcons[i+1], 150+i*20, activeY, 0x00);
				}else
					g.drawImage(skillIcons[0], 150+i*20, activeY, 0x00);					
			}
		
			// Key labels are cut from one strip at x 0, 5, 13 and 21 to sit over the four skill
			// slots.
			GameCanvas2.drawImageRegion(g,keyImage,0,0,5,7,150,activeY);
			GameCanvas2.drawImageRegion(g,keyImage,5,0,8,7,170,activeY);
			GameCanvas2.drawImageRegion(g,keyImage,13,0,8,7,190,activeY);
			GameCanvas2.drawImageRegion(g,keyImage,21,0,8,7,210,activeY);
			g.drawImage(wzImage, 120, activeY+6, 0x00);
			g.drawImage(canvas.trackImage, 38, activeY, 0x00);
			// Five maps form one track, so map 7 puts the marker at 42 + 15*2 = 72.
			g.drawImage(canvas.markImage, 42+15*(currentMap%5), activeY+4, 0x00);
			
		}

		// Shown only while checkMission's counter is above 40.
		if(missionTimer>40)
			g.drawImage(miscompImage, (GameCanvas2.screenWidth-155)/2, 110, 0x00);	
		
		// The banner counts down once per drawMap call and shows the name of the current map.
		if(noticeTimer>0) {	//show title
			noticeTimer--;
			activeX=0;
			activeY=50;
			canvas.drawBanner(g,activeX,activeY,GameCanvas2.screenWidth,40);
			hud.drawText(g,hud.mapNames[currentMap], activeX+100,activeY+5, 0xffffffff);
		} 

	}
	
	public final void drawMenu(Graphics g){

		int activePX=0;
		int activePY=0;
		int targetWidth;
		int targetHeight;
		
		// The thousands digit separates the two menu families (1000s and 2000s); deeper values
		// show grids, quantity dialogs and confirmations.
		switch(sceneState){
		// The two-option box highlights the option at menuIndex and puts the cursor on it.
		case 1000:
			activePX=(GameCanvas2.screenWidth-60)/2;
			activePY=(GameCanvas2.screenHeight-80)/2;
			canvas.fillBox(g,activePX,activePY,60, 80, 0xff2d211a);
			
			if(menuIndex==0) canvas.fillBox(g,activePX+10,activePY+10,40,25,0xff9c7d6b);
			else		canvas.fillBox(g,activePX+10,activePY+10,40,25,0xff694f40);
			GameCanvas2.drawImageRegion(g,swordImage,0,0,25,13,activePX+10+7,activePY+10+6);
			if(menuIndex==0) drawCursor(g,activePX+10,activePY+10,40,25);
			
			if(menuIndex==1) canvas.fillBox(g,activePX+10,activePY+35+10,40,25,0xff9c7d6b);
			else		canvas.fillBox(g,activePX+10,activePY+35+10,40,25,0xff694f40);
			GameCanvas2.drawImageRegion(g,swordImage,0,13,25,13,activePX+10+7,activePY+35+10+6);
			if(menuIndex==1) drawCursor(g,activePX+10,activePY+35+10,40,25);
			break;
		case 1100:
			activePX=(GameCanvas2.screenWidth-176)/2;
			activePY=(GameCanvas2.screenHeight-204)/2;
			canvas.fillBox(g,activePX,activePY,176, 204, 0xff694f40);
			
			canvas.fillBox(g,activePX+13,activePY+100,150, 95, 0xff2d211a);
			hud.drawFrame(g,activePX+18,activePY+105,140, 85);
			GameCanvas2.drawImageRegion(g,swordImage,0,0,25,13,activePX+75,activePY+5);
			
			g.setColor(0xff2d211a); 
			g.fillRoundRect(activePX+103, activePY+26, 64, 15, 6, 6);
			g.drawImage(moneyImage, activePX+104, activePY+28, 0x00);
			canvas.drawNumber(g, activePX+117, activePY+29, player.gold);

			// Slot i sits at column i % 10 and row i / 10 in 16-pixel cells, so slot 13 is drawn
			// at offset (8+48, 43+16).
			for(int i=0;i<inventory.count;i++) {
				targetHeight=i/10;
				targetWidth=i%10;
				if(inventory.rows[i][4]>0&&inventory.rows[i][0]>0)
					GameCanvas2.drawImageRegion(g,itemIcons,16*inventory.rows[i][0],0,16,16,activePX+8+(targetWidth<<4),activePY+43+(targetHeight<<4));
				// The empty-frame icon, region 0 of the strip, is drawn after the item, on top of
				// it.
				GameCanvas2.drawImageRegion(g,itemIcons,0,0,16,16,activePX+8+(targetWidth<<4),activePY+43+(targetHeight<<4));
			}
			drawCursor(g,activePX+9+(cursorCol<<4), activePY+44+(cursorRow<<4),16,16);
			break;
		// The count dialog shows the chosen count cursorSlot; the total below multiplies it by
		// tradeArgs[1], so 3 at 25 shows 75.
		case 1110:
			activePX=(GameCanvas2.screenWidth-100)/2;
			activePY=(GameCanvas2.screenHeight-100)/2;
			canvas.fillBox(g, activePX, activePY, 100, 100, 0xff694f40);
			
			GameCanvas2.drawImageRegion(g,swordImage,0,0,25,13,activePX+37,activePY+5);
			GameCanvas2.drawImageRegion(g,swordImage,0,26,25,13,activePX+10,activePY+30);
			canvas.drawArrowLeft(g, activePX+50, activePY+32);
			canvas.drawArrowRight(g, activePX+90, activePY+32);
			canvas.drawNumber(g,activePX+65,activePY+32,cursorSlot);
			
			GameCanvas2.drawImageRegion(g,swordImage,0,39,25,13,activePX+10,activePY+50);
			// The displayed total is the chosen count times tradeArgs[1].
			canvas.drawNumber(g, activePX+60, activePY+52, cursorSlot*tradeArgs[1]);
			
			GameCanvas2.drawImageRegion(g,swordImage,0,65,13,13,activePX+10,activePY+80);
			GameCanvas2.drawImageRegion(g,swordImage,13,65,12,13,activePX+77,activePY+80);		
			break;
		case 1200:
			activePX=(GameCanvas2.screenWidth-176)/2;
			activePY=(GameCanvas2.screenHeight-204)/2;
			canvas.fillBox(g,activePX,activePY,176, 204, 0xff694f40);
			
			canvas.fillBox(g,activePX+13,activePY+100,150, 95, 0xff2d211a);
			hud.drawFrame(g,activePX+18,activePY+105,140, 85);
			GameCanvas2.drawImageRegion(g,swordImage,0,13,25,13,activePX+75,activePY+5);
			
			g.setColor(0xff2d211a); 
			g.fillRoundRect(activePX+103, activePY+26, 64, 15, 6, 6);
			g.drawImage(moneyImage, activePX+104, activePY+28, 0x00);
			canvas.drawNumber(g, activePX+117, activePY+29, player.gold);

			for(int i=0;i<player.bag.count;i++) {
				targetHeight=i/10;
				targetWidth=i%10;
				if(player.bag.rows[i][4]>0&&player.bag.rows[i][0]>0){
					GameCanvas2.drawImageRegion(g,itemIcons,16*player.bag.rows[i][0],0,16,16,activePX+8+(targetWidth<<4),activePY+43+(targetHeight<<4));
					canvas.drawGold(g,activePX+9+(targetWidth<<4),activePY+44+(targetHeight<<4), player.bag.rows[i][4]);
				}
				GameCanvas2.drawImageRegion(g,itemIcons,0,0,16,16,activePX+8+(targetWidth<<4),activePY+43+(targetHeight<<4));
			}
			drawCursor(g,activePX+9+(cursorCol<<4), activePY+44+(cursorRow<<4),16,16);
			break;
		case 1210:
			activePX=(GameCanvas2.screenWidth-100)/2;
			activePY=(GameCanvas2.screenHeight-100)/2;
			canvas.fillBox(g, activePX, activePY, 100, 100, 0xff694f40);
			
			GameCanvas2.drawImageRegion(g,swordImage,0,13,25,13,activePX+37,activePY+5);
			GameCanvas2.drawImageRegion(g,swordImage,0,26,25,13,activePX+10,activePY+30);
			canvas.drawArrowLeft(g, activePX+50, activePY+32);
			canvas.drawArrowRight(g, activePX+90, activePY+32);
			canvas.drawNumber(g,activePX+65,activePY+32,cursorSlot);
		
			GameCanvas2.drawImageRegion(g,swordImage,0,52,25,13,activePX+10,activePY+50);
			canvas.drawNumber(g, activePX+60, activePY+52, cursorSlot*tradeArgs[1]);

			GameCanvas2.drawImageRegion(g,swordImage,0,65,13,13,activePX+10,activePY+80);
			GameCanvas2.drawImageRegion(g,swordImage,13,65,12,13,activePX+77,activePY+80);
			break;
		case 2000:
			activePX=(GameCanvas2.screenWidth-60)/2;
			activePY=(GameCanvas2.screenHeight-80)/2;
			canvas.fillBox(g,activePX,activePY,60, 80, 0xff2d211a);
			
			if(menuIndex==0) canvas.fillBox(g,activePX+10,activePY+10,40,25,0xff9c7d6b);
			else		canvas.fillBox(g,activePX+10,activePY+10,40,25,0xff694f40);
			GameCanvas2.drawImageRegion(g,swordImage,0,13,25,13,activePX+10+7,activePY+10+6);
			if(menuIndex==0) drawCursor(g,activePX+10,activePY+10,40,25);
			
			if(menuIndex==1) canvas.fillBox(g,activePX+10,activePY+35+10,40,25,0xff9c7d6b);
			else		canvas.fillBox(g,activePX+10,activePY+35+10,40,25,0xff694f40);
			GameCanvas2.drawImageRegion(g,swordImage,0,78,25,13,activePX+10+7,activePY+35+10+6);
			if(menuIndex==1) drawCursor(g,activePX+10,activePY+35+10,40,25);
			break;
		// Five weapon slots sit 32 pixels apart, and stats[23] marks the equipped one; details are
		// shown for the slot under cursorCol.
		case 2100:
			activePX=(GameCanvas2.screenWidth-176)/2;
			activePY=(GameCanvas2.screenHeight-204)/2;
			canvas.fillBox(g,activePX,activePY,176, 204, 0xff694f40);
			
			canvas.fillBox(g,activePX+8,activePY+64,160, 80, 0xff2d211a);
			hud.drawFrame(g,activePX+13,activePY+69,150, 80);
			if(player.weapons.rows[cursorCol][0]>0){
				g.drawImage(infoImage, activePX+8, activePY+147, 0x00);
				
				targetWidth=canvas.drawNumber(g,activePX+40, activePY+150,player.weapons.rows[cursorCol][2]);
				canvas.drawNumberFx(g, targetWidth, activePY+150, player.weapons.rows[cursorCol][3]);

				targetWidth=canvas.drawNumber(g,activePX+40, activePY+165,player.weapons.rows[cursorCol][4]);
				canvas.drawNumberFx(g, targetWidth, activePY+165, player.weapons.rows[cursorCol][5]);
				
				canvas.drawRatio(g, activePX+40, activePY+180, player.weapons.rows[cursorCol][8], player.weapons.rows[cursorCol][9]);
			}
			
			GameCanvas2.drawImageRegion(g,swordImage,0,13,25,13,activePX+75,activePY+5);
			
			g.setColor(0xff2d211a); 
			g.fillRoundRect(activePX+103, activePY+16, 64, 15, 6, 6);
			g.drawImage(moneyImage, activePX+104, activePY+18, 0x00);
			canvas.drawNumber(g, activePX+117, activePY+19, player.gold);
			
			for(int i=0;i<5;i++) {
				if(player.weapons.rows[i][0]>0){
					GameCanvas2.drawImageRegion(g,weaponIcons,(player.weapons.rows[i][0]-1)*30,0,30,30,activePX+9+i*32,activePY+31);
					if(i==player.stats[23])
						g.drawImage(selectImage, activePX+10+i*32, activePY+32, 0x00);
				}
				drawFrame(g, activePX+9+i*32, activePY+31, 30, 30);	
			}
			drawCursor(g,activePX+9+(cursorCol<<5), activePY+31,30,30);
			break;
		// Shows the single value tradeArgs[1] with the two confirm buttons.
		case 2110:
			activePX=(GameCanvas2.screenWidth-100)/2;
			activePY=(GameCanvas2.screenHeight-100)/2;
			canvas.fillBox(g, activePX, activePY, 100, 100, 0xff694f40);
			
			GameCanvas2.drawImageRegion(g,swordImage,0,13,25,13,activePX+37,activePY+5);
			GameCanvas2.drawImageRegion(g,swordImage,0,91,25,13,activePX+10,activePY+50);
			canvas.drawNumber(g, activePX+60, activePY+52, tradeArgs[1]);
			
			GameCanvas2.drawImageRegion(g,swordImage,0,65,13,13,activePX+10,activePY+80);
			GameCanvas2.drawImageRegion(g,swordImage,13,65,12,13,activePX+77,activePY+80);
			break;
		// Both states draw the bag grid with a count per slot.
		case 2200:
		case 2300:
			activePX=(GameCanvas2.screenWidth-176)/2;
			activePY=(GameCanvas2.screenHeight-204)/2;
			canvas.fillBox(g,activePX,activePY,176, 204, 0xff694f40);
			
			canvas.fillBox(g,activePX+13,activePY+100,150, 95, 0xff2d211a);
			hud.drawFrame(g,activePX+18,activePY+105,140, 85);
			GameCanvas2.drawImageRegion(g,swordImage,0,78,25,13,activePX+75,activePY+5);
			
			g.setColor(0xff2d211a); 
			g.fillRoundRect(activePX+103, activePY+26, 64, 15, 6, 6);
			g.drawImage(moneyImage, activePX+104, activePY+28, 0x00);
			canvas.drawNumber(g, activePX+117, activePY+29, player.gold);

			for(int i=0;i<player.bag.count;i++) {
				targetHeight=i/10;
				targetWidth=i%10;
				if(player.bag.rows[i][4]>0&&player.bag.rows[i][0]>0){
					GameCanvas2.drawImageRegion(g,itemIcons,16*player.bag.rows[i][0],0,16,16,activePX+8+(targetWidth<<4),activePY+43+(targetHeight<<4));
					canvas.drawGold(g,activePX+9+(targetWidth<<4),activePY+44+(targetHeight<<4), player.bag.rows[i][4]);
				}
				GameCanvas2.drawImageRegion(g,itemIcons,0,0,16,16,activePX+8+(targetWidth<<4),activePY+43+(targetHeight<<4));
			}
			drawCursor(g,activePX+9+(cursorCol<<4), activePY+44+(cursorRow<<4),16,16);
			break;
		// The same weapon row as 2100, but the cursor and details follow cursorSlot.
		case 2210:
			activePX=(GameCanvas2.screenWidth-176)/2;
			activePY=(GameCanvas2.screenHeight-204)/2;
			canvas.fillBox(g,activePX,activePY,176, 204, 0xff694f40);
			
			if(player.weapons.rows[cursorSlot][0]>0){
				canvas.fillBox(g,activePX+8,activePY+64,160, 80, 0xff2d211a);
				hud.drawFrame(g,activePX+13,activePY+69,150, 80);
				g.drawImage(infoImage, activePX+8, activePY+147, 0x00);

				targetWidth=canvas.drawNumber(g,activePX+40, activePY+150,player.weapons.rows[cursorSlot][2]);
				canvas.drawNumberFx(g, targetWidth, activePY+150, player.weapons.rows[cursorSlot][3]);
				
				targetWidth=canvas.drawNumber(g,activePX+40, activePY+165,player.weapons.rows[cursorSlot][4]);
				canvas.drawNumberFx(g, targetWidth, activePY+165, player.weapons.rows[cursorSlot][5]);
				
				canvas.drawRatio(g, activePX+40, activePY+180, player.weapons.rows[cursorSlot][8], player.weapons.rows[cursorSlot][9]);
			}
			
			GameCanvas2.drawImageRegion(g,swordImage,0,78,25,13,activePX+75,activePY+5);
			
			g.setColor(0xff2d211a); 
			g.fillRoundRect(activePX+103, activePY+16, 64, 15, 6, 6);
			g.drawImage(moneyImage, activePX+104, activePY+18, 0x00);
			canvas.drawNumber(g, activePX+117, activePY+19, player.gold);
			
			for(int i=0;i<5;i++) {
				if(player.weapons.rows[i][0]>0){
					GameCanvas2.drawImageRegion(g,weaponIcons,(player.weapons.rows[i][0]-1)*30,0,30,30,activePX+9+i*32,activePY+31);
					if(i==player.stats[23])
						g.drawImage(selectImage, activePX+10+i*32, activePY+32, 0x00);
				}
				drawFrame(g, activePX+9+i*32, activePY+31, 30, 30);	
			}
			drawCursor(g,activePX+9+(cursorSlot<<5), activePY+31,30,30);
			break;
		// Shows item tradeArgs[1] next to the weapon in slot tradeArgs[3].
		case 2211:
		case 2311:
			activePX=(GameCanvas2.screenWidth-100)/2;
			activePY=(GameCanvas2.screenHeight-100)/2;
			canvas.fillBox(g, activePX,activePY,100, 100, 0xff2d211a);
			
			GameCanvas2.drawImageRegion(g,swordImage,0,78,25,13,activePX+37,activePY+5);
			canvas.fillBox(g, activePX+10, activePY+25, 80, 40, 0xff694f40);
			GameCanvas2.drawImageRegion(g,itemIcons,16*tradeArgs[1],0,16,16,activePX+20,activePY+35);
			GameCanvas2.drawImageRegion(g,canvas.dotImage,58,9,5,5,activePX+20+20,activePY+35+5);
			GameCanvas2.drawImageRegion(g,weaponIcons,(player.weapons.rows[tradeArgs[3]][0]-1)*30,0,30,30,activePX+50,activePY+30);

			GameCanvas2.drawImageRegion(g,swordImage,0,65,13,13,activePX+10,activePY+80);
			GameCanvas2.drawImageRegion(g,swordImage,13,65,12,13,activePX+77,activePY+80);	
			break;
		default:
			break;
		}
	}
	
	/**
	 * Draws the tab view: six tab headers, then the body of the tab chosen by menuTab's tens
	 * digit, then any sub-dialog chosen by its full value.
	 */
	public final void drawTab(Graphics g) {
		
		int activePX;
		int activePY;
		int targetWidth;
		int targetHeight;
		int starStep;
		
		// Left edges of the six tab headers, 27 pixels apart.
		int [] gridX={6,33,60,87,114,141};	//slot首位

		// menuTab 30 to 39 all give tab 2, so a sub-dialog keeps its tab's body underneath.
		int subId=(menuTab/10)-1;
		
		activePX=((GameCanvas2.screenWidth-176)/2);
		activePY=((GameCanvas2.screenHeight-208)/2);
		
		//背景+
		canvas.fillBox(g,activePX,activePY,176,208,0xff694f40);
		
		
		g.setColor(0xffeadad0);
		g.drawRect(activePX+6, activePY+23, 163,176);
		
		//标签页外框
		for(int i=0;i<6;i++){
			int slotX=activePX+gridX[i];
			int slotY=activePY+5;
			g.setColor(0xffeadad0);
			g.drawLine(slotX+2, slotY, slotX+26, slotY);
			g.drawLine(slotX, slotY+1, slotX, slotY+14);
			g.drawLine(slotX+1, slotY+1, slotX+1, slotY+14);
			g.drawLine(slotX+27, slotY+1, slotX+27, slotY+14);
			g.drawLine(slotX+28, slotY+1, slotX+28, slotY+14);
			g.setColor(0xff000000);
			g.drawLine(slotX+2, slotY+16, slotX+26, slotY+16);
			g.drawLine(slotX, slotY+15, slotX+1, slotY+15);
			g.drawLine(slotX+27, slotY+15, slotX+28, slotY+15);
		}
		
		// The active tab gets the title image and a cursor mark, and every tab gets its label from
		// wordImage at 13 pixels per row.
		for(int i=0;i<6;i++){
			if(subId==i){	//当前活动项
				g.drawImage(titleImage, activePX+gridX[i], activePY+5, 0x00);
				canvas.drawCursorMark(g, activePX+gridX[i]+11, activePY+5+15);
			}		
			GameCanvas2.drawImageRegion(g,wordImage,0,i*13,25,13, activePX+gridX[i]+2,activePY+7);
		}
		
		switch(subId){
		case 0:	//角色属性
			GameCanvas2.drawImageRegion(g,wordImage,0,195,25,13, activePX+21,activePY+27);
			canvas.drawNumber(g, activePX+50, activePY+29, player.stats[14]);

			GameCanvas2.drawImageRegion(g,wordImage,0,78,25,13, activePX+10,activePY+42);
			// Stars are 8 pixels apart below 5 and 40/n pixels apart from 5 up, so 8 stars sit 5
			// pixels apart and the row stays near 40 pixels.
			if(player.stats[19]<5) starStep=8;
			else	starStep=40/player.stats[19];
			for(int i=0;i<player.stats[19];i++)
				g.drawImage(starImage, activePX+38+i*starStep, activePY+44, 0x00);

			GameCanvas2.drawImageRegion(g,wordImage,0,91,25,13, activePX+10,activePY+58);
			if(player.stats[20]<5) starStep=8;
			else	starStep=40/player.stats[20];
			for(int i=0;i<player.stats[20];i++)
				g.drawImage(starImage, activePX+38+i*starStep, activePY+60, 0x00);

			GameCanvas2.drawImageRegion(g,wordImage,0,104,25,13, activePX+10,activePY+74);
			if(player.stats[21]<5) starStep=8;
			else	starStep=40/player.stats[21];
			for(int i=0;i<player.stats[21];i++)
				g.drawImage(starImage, activePX+38+i*starStep, activePY+76, 0x00);

			GameCanvas2.drawImageRegion(g,wordImage,0,117,25,13, activePX+10,activePY+90);
			if(player.stats[22]<5) starStep=8;
			else	starStep=40/player.stats[22];
			for(int i=0;i<player.stats[22];i++)
				g.drawImage(starImage, activePX+38+i*starStep, activePY+92, 0x00);
			
			g.drawImage(attrPointsImage, activePX+10, activePY+106, 0x00);
			canvas.drawNumber(g, activePX+50, activePY+108, player.stats[17]);
			
			canvas.fillBox(g,activePX+10,activePY+121,153,74,0xff2d211a);
			// Rows are 16 pixels apart starting from selectedIndex 1, and the hint box shows
			// hud.hints for that row.
			if(selectedIndex>0){
				this.drawCursor(g,activePX+10, activePY+26+16*selectedIndex,26,14);
				hud.drawTextBox(g, hud.hints[selectedIndex], activePX+14, activePY+125, 145, 66, 0);
			}
			
			g.setColor(0xff2d211a); 	//活动框
			GameCanvas2.drawImageRegion(g,wordImage,0,130,25,13, activePX+80,activePY+26);		
			// The HP-style slider is scaled to 50 pixels, the same ratio the HUD bars use.
			targetHeight=player.stats[6]*50/player.stats[7];
			canvas.drawSlider(g, activePX+108, activePY+34, 2, targetHeight, 50);	
			canvas.drawRatio(g, activePX+110, activePY+27, player.stats[6],player.stats[7]);
			
			GameCanvas2.drawImageRegion(g,wordImage,0,143,25,13, activePX+80,activePY+42);		
			targetHeight=player.stats[12]*50/player.stats[13];
			canvas.drawSlider(g, activePX+108, activePY+50, 1, targetHeight, 50);	
			canvas.drawRatio(g, activePX+110, activePY+43, player.stats[12],player.stats[13]);
			
			g.fillRoundRect(activePX+78, activePY+57, 84, 15, 6, 6);
			GameCanvas2.drawImageRegion(g,wordImage,0,156,25,13, activePX+80,activePY+58);		
			// drawNumber returns the x after the number, so the second value follows the first
			// directly.
			targetWidth=canvas.drawNumber(g, activePX+110, activePY+60, player.stats[3]);
			canvas.drawNumber(g, targetWidth, activePY+60, -player.stats[4]);
		
			g.fillRoundRect(activePX+78, activePY+73, 84, 15, 6, 6);
			GameCanvas2.drawImageRegion(g,wordImage,0,169,25,13, activePX+80,activePY+74);		
			canvas.drawNumber(g, activePX+110, activePY+76, player.stats[11]);
			
			g.fillRoundRect(activePX+78, activePY+89, 84, 15, 6, 6);
			GameCanvas2.drawImageRegion(g,wordImage,0,182,25,13, activePX+80,activePY+90);		
			canvas.drawNumber(g, activePX+110, activePY+92, player.stats[10]);	
			
			g.fillRoundRect(activePX+78, activePY+105, 84, 15, 6, 6);
			g.drawImage(moneyImage, activePX+80, activePY+106, 0x00);
			canvas.drawNumber(g, activePX+94,activePY+108, player.gold);
	
			break;
		case 1:
			activePX=(GameCanvas2.screenWidth-176)/2;
			activePY=(GameCanvas2.screenHeight-208)/2;
			canvas.fillBox(g,activePX+13,activePY+72,150, 125, 0xff2d211a);
			hud.drawFrame(g,activePX+18,activePY+77,140, 115);
			
			g.setColor(0xff2d211a); 
			g.fillRoundRect(activePX+104, activePY+25, 64, 15, 6, 6);
			g.drawImage(skillPointsImage, activePX+105, activePY+26, 0x00);
			canvas.drawNumber(g, activePX+144, activePY+28, player.stats[18]);
			
			// Six skill slots sit 26 pixels apart; learned ones show their level after a prefix.
			for(int i=0;i<6;i++) {
				
				if(player.stats[i+24]>0){
					g.drawImage(skillIcons[i+1], activePX+13+i*26, activePY+42, 0x00);
					targetWidth=canvas.drawLevelPrefix(g, activePX+13+i*26, activePY+65);
					canvas.drawGold(g, targetWidth, activePY+65,player.stats[i+24]);
				}
				else
					g.drawImage(skillIcons[0], activePX+13+i*26, activePY+42, 0x00);
				
			}
			if(selectedIndex>0)
				this.drawCursor(g,activePX+13+1+26*itemCursor, activePY+42+1, 19,19);
			break;
		case 2:
			activePX=(GameCanvas2.screenWidth-176)/2;
			activePY=(GameCanvas2.screenHeight-208)/2;
			canvas.fillBox(g,activePX+13,activePY+100,150, 95, 0xff2d211a);
			hud.drawFrame(g,activePX+18,activePY+105,140, 85);
			
			g.setColor(0xff2d211a); 
			g.fillRoundRect(activePX+103, activePY+26, 64, 15, 6, 6);
			g.drawImage(moneyImage, activePX+104, activePY+28, 0x00);
			canvas.drawNumber(g, activePX+117, activePY+29, player.gold);
				
			for(int i=0;i<player.bag.count;i++) {
		
					targetHeight=i/10;
					targetWidth=i%10;
					if(player.bag.rows[i][4]>0&&player.bag.rows[i][0]>0){
						GameCanvas2.drawImageRegion(g,itemIcons,16*player.bag.rows[i][0],0,16,16,activePX+8+(targetWidth<<4),activePY+43+(targetHeight<<4));
						canvas.drawGold(g,activePX+9+(targetWidth<<4),activePY+44+(targetHeight<<4), player.bag.rows[i][4]);
					}
					GameCanvas2.drawImageRegion(g,itemIcons,0,0,16,16,activePX+8+(targetWidth<<4),activePY+43+(targetHeight<<4));
				
			}
			// selectedIndex counts bag rows from 1, hence the -1 when placing the cursor.
			if(selectedIndex>0)
				drawCursor(g,activePX+9+(itemCursor<<4), activePY+44+((selectedIndex-1)<<4),16,16);
			break;
		case 3:
			activePX=(GameCanvas2.screenWidth-176)/2;
			activePY=(GameCanvas2.screenHeight-208)/2;
			canvas.fillBox(g,activePX+8,activePY+64,160, 80, 0xff2d211a);
			hud.drawFrame(g,activePX+13,activePY+69,150, 80);
			if(player.weapons.rows[itemCursor][0]>0){
				g.drawImage(infoImage, activePX+8, activePY+147, 0x00);
				
				targetWidth=canvas.drawNumber(g,activePX+40, activePY+150,player.weapons.rows[itemCursor][2]);
				canvas.drawNumberFx(g, targetWidth, activePY+150, player.weapons.rows[itemCursor][3]);

				targetWidth=canvas.drawNumber(g,activePX+40, activePY+165,player.weapons.rows[itemCursor][4]);
				canvas.drawNumberFx(g, targetWidth, activePY+165, player.weapons.rows[itemCursor][5]);
				
				canvas.drawRatio(g, activePX+40, activePY+180, player.weapons.rows[itemCursor][8], player.weapons.rows[itemCursor][9]);
			}
			
			for(int i=0;i<5;i++) {
				if(player.weapons.rows[i][0]>0){
					GameCanvas2.drawImageRegion(g,weaponIcons,(player.weapons.rows[i][0]-1)*30,0,30,30,activePX+9+i*32,activePY+31);
					if(i==player.stats[23])
						g.drawImage(selectImage, activePX+10+i*32, activePY+32, 0x00);
				}
				drawFrame(g, activePX+9+i*32, activePY+31, 30, 30);	
			}
			if(selectedIndex>0)
				this.drawCursor(g,activePX+9+(itemCursor<<5), activePY+31, 30,30);
			break;
		case 4:
			activePX=(GameCanvas2.screenWidth-176)/2;
			activePY=(GameCanvas2.screenHeight-208)/2;
			canvas.fillBox(g,activePX+8,activePY+49,160, 140, 0xff2d211a);
			
			g.setColor(0xff2d211a); 
			g.fillRoundRect(activePX+33, activePY+27, 110, 20, 8, 8);
			if(selectedIndex>0)
				this.drawCursor(g, activePX+33, activePY+27, 110, 20);
			// Page arrows appear only when there is more than one quest, and the page ratio is
			// shown as pageIndex+1 of questCount.
			if(quests.questCount>1){
				canvas.drawArrowLeft(g, activePX+24, activePY+32);
				canvas.drawArrowRight(g, activePX+33+113, activePY+32);
			}

			if(quests.questCount<=0) break;
			canvas.drawRatio(g, activePX+79, activePY+189, quests.pageIndex+1, quests.questCount);
			hud.drawText(g,quests.title, activePX+40, activePY+30, 0xfff0f010);
			
			hud.drawTextBox(g, quests.description, activePX+17, activePY+54, 150, 130, 0);		
			break;		
		// Four option boxes sit 31 pixels apart, and the cursor row is selectedIndex-1.
		case 5:

			canvas.fillBox(g,activePX+25,activePY+39,128, 23, 0xff2d211a);
			canvas.drawIcon(g,9,activePX+64,activePY+44);
			
			canvas.fillBox(g,activePX+25,activePY+39+31,128, 23, 0xff2d211a);
			canvas.drawIcon(g,4,activePX+64,activePY+44+31);
			
			canvas.fillBox(g,activePX+25,activePY+39+31*2,128, 23, 0xff2d211a);
			canvas.drawIcon(g,5,activePX+64,activePY+44+31*2);
			
			canvas.fillBox(g,activePX+25,activePY+39+31*3,128, 23, 0xff2d211a);
			canvas.drawIcon(g,11,activePX+64,activePY+44+31*3);
			
			if(selectedIndex>0)	drawCursor(g,activePX+25,activePY+39+31*(selectedIndex-1),128, 23);
			
			
			break;
		}
		
		// Sub-dialogs are drawn last so they cover the tab body; 11 and 21 show a notice ribbon at
		// mid-screen, and 32 and 42 at y 100.
		switch(menuTab){
		case 11://info
		case 21:
			canvas.drawRibbon(g, 0, (GameCanvas2.screenHeight-70)/2, GameCanvas2.screenWidth, 70, 2);
			hud.drawText(g, GameUi.notice, 8, (GameCanvas2.screenHeight-70)/2+8, 0xfff0f0f0);
			break;		
		case 32:
		case 42:
			canvas.drawRibbon(g, 0, 100, GameCanvas2.screenWidth, 80, 2);
			hud.drawText(g, GameUi.notice, 10, 110, 0xfff0f010);
			break;
		// Four stacked choices, 25 pixels apart, with subCursor picking the row.
		case 41:
			activePX=(GameCanvas2.screenWidth-80)/2;
			activePY=(GameCanvas2.screenHeight-105)/2;
			canvas.fillBox(g,activePX,activePY,80, 105,0xff2d211a);
			
			canvas.fillBox(g,activePX+10,activePY+5,60, 20,0xff694f40);
			canvas.drawIcon(g,18,activePX+28,activePY+8);
			
			canvas.fillBox(g,activePX+10,activePY+30,60, 20,0xff694f40);
			canvas.drawIcon(g,19,activePX+28,activePY+8+25);
			
			canvas.fillBox(g,activePX+10,activePY+55,60, 20,0xff694f40);
			canvas.drawIcon(g,20,activePX+28,activePY+8+50);
			
			canvas.fillBox(g,activePX+10,activePY+80,60, 20,0xff694f40);
			canvas.drawIcon(g,16,activePX+28,activePY+8+75);
			
			drawCursor(g,activePX+10,activePY+5+25*subCursor,60,20);
			break;
		// Three choices; the layout is otherwise the same as 41.
		case 31:
			activePX=(GameCanvas2.screenWidth-80)/2;
			activePY=(GameCanvas2.screenHeight-80)/2;
			canvas.fillBox(g,activePX,activePY,80, 80,0xff2d211a);
			
			canvas.fillBox(g,activePX+10,activePY+5,60, 20,0xff694f40);
			canvas.drawIcon(g,17,activePX+28,activePY+8);
			
			canvas.fillBox(g,activePX+10,activePY+30,60, 20,0xff694f40);
			canvas.drawIcon(g,19,activePX+28,activePY+8+25);
			
			canvas.fillBox(g,activePX+10,activePY+55,60, 20,0xff694f40);
			canvas.drawIcon(g,16,activePX+28,activePY+8+50);
			
			drawCursor(g,activePX+10,activePY+5+25*subCursor,60,20);
			break;
		}
		
		
	}

	/**
	 * Pulses on a 7-frame cycle: frames 0 and 6 shrink the box by 1 on each side, 2 and 4 grow it
	 * by 1, 3 grows it by 2, and 1 and 5 leave it as is.
	 */
	private void drawCursor(Graphics g, int posX, int posY, int sizeX, int sizeY) {
		
		switch(frameCounter%7){
		case 0:
		case 6: posX++;posY++;sizeX-=2;sizeY-=2;break;
		case 2:
		case 4:	posX--;posY--;sizeX+=2;sizeY+=2;break;
		case 3:	posX-=2;posY-=2;sizeX+=4;sizeY+=4;break;
		}
		
		// One 8x8 corner piece is reused for all four corners with transforms 0, 2 (MIRROR), 6
		// (ROT270) and 3 (ROT180), each centred on its corner point with anchor 0x03.
		g.drawRegion(this.cursorDot, 0,0, 8, 8, 0, posX, posY, 0x03);
		g.drawRegion(this.cursorDot, 0,0, 8, 8, 2, posX+sizeX, posY, 0x03);
		g.drawRegion(this.cursorDot, 0,0, 8, 8, 6, posX, posY + sizeY, 0x03);
		g.drawRegion(this.cursorDot, 0,0, 8, 8, 3, posX + sizeX, posY + sizeY, 0x03);
		
	}
	
	/**
	 * Draws a 30-pixel bevel, dark on the top and left and light on the bottom and right, at the
	 * given corner.
	 */
	private static void drawFrame(Graphics g, int baseX, int y, int width, int height) {
		g.setColor(0xff2d211a);
		g.drawLine(baseX, y, baseX+30, y);
		g.drawLine(baseX, y, baseX, y+30);
		g.setColor(0xffeaddd5);
		g.drawLine(baseX+30, y+1, baseX+30, y+30);
		g.drawLine(baseX+1, y+30, baseX+30, y+30);
	}
	
	public final void drawNotice(Graphics g){
		
		// The popup image is drawn on every call, even once the text is hidden.
		g.drawImage(canvas.popupImage, 0,hud.textY-2, 0x00);
		
		// Below -30 the title is out of view, so nothing else moves.
		if(hud.textY<-30) return;

		hud.drawText(g, hud.menuTitle, 25, hud.textY, 0xffffffff);
		// The title scrolls up 3 pixels per call: starting at 20, it passes -30 after 17 calls.
		hud.textY-=3;

	}
	
	/**
	 * Lines appear one after another as resultFrames passes 20, 40, 60 and 80.
	 */
	public final void drawResult(Graphics g){
		
		// Covers the whole screen with the result panel before the lines are added.
		canvas.fillPanel(g,0,0,GameCanvas2.screenWidth,GameCanvas2.screenHeight,0xff694f40);
		
		hud.drawText(g,"战 果",100,10, 0xff00ff00);
		
		if(resultFrames>20){
			hud.drawText(g,"战斗时间：",20,50, 0xffffff00);
			// The time shown is battleFrames / 20, so 1200 frames show as 60.
			canvas.drawNumber(g, 140, 52,UnitController.battleFrames/20);
		}
		if(resultFrames>40){
			hud.drawText(g,"击败数：",20,100, 0xffffff00);
			canvas.drawNumber(g, 140, 102,UnitController.totalKills);
		}
		// Maps 4, 9 and 14, the last map of each of the first three tileset groups, show the
		// weapon reward line.
		if(resultFrames>60){
			switch(currentMap){
			case 4: case 9: case 14:
				hud.drawText(g,"获得奖励：新武器 ",50,150, 0xffff00ff);	break;
				default:
				hud.drawText(g,"获得奖励：无",50,150, 0xffff00ff);	break;
			}
		}
		if(resultFrames>80)
			hud.drawText(g,"按5键继续",80,GameCanvas2.screenHeight-30, 0xfff0f0f0);
	}
	
	public final void drawSkillLearn(Graphics g) {
		
		// A 160x200 panel centred on the screen, with a frame inside it and a prompt 25 pixels
		// above its bottom edge.
		int baseX=(GameCanvas2.screenWidth-160)/2;
		int baseY=(GameCanvas2.screenHeight-200)/2;
		canvas.fillPanel(g,baseX,baseY,160,200,0xff694f40);
		hud.drawText(g,"学会新技能",baseX+40,baseY+10, 0xff00ff00);
		
		hud.drawFrame(g,baseX+10,baseY+30,140, 160);
		hud.drawText(g,"按0键继续",baseX+40,baseY+200-25, 0xfff0f000);
		
	}
	
}
