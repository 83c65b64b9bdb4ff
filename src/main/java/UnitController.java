/*
 * Loads a level's units from a binary resource into parallel tables, then drives them each frame.
 * units holds per-unit tile data read from the file, unitState holds runtime pixel position,
 * direction and action, and unitTypes supplies per-type stats indexed by each unit's type.
 * initLevel must run first, and unitSprites and effectSprites must hold an animation for each unit
 * being updated. While phase is 0, updateUnits runs category behaviour, enemy AI, movement and hit
 * handling for every live unit; otherwise updateUnit walks one unit toward targetX and targetY.
 * Both keep layer 1 of the scene's tile layers in step by storing each unit's index on the tile it
 * stands on.
 */
import java.io.DataInputStream;

final class UnitController {
	//per-unit data: [0] type, [1] tile x, [2] tile y, [5] life, [6] alive flag
	public int[][] units;
	/**
	 * Number of units read from the resource; clearOccupancy ignores indexes at or past it.
	 */
	public int unitCount = 0;
	/**
	 * Rows allocated in units and unitState. It can exceed unitCount when the file holds zero or
	 * one unit, because the capacity passed to loadLevel is kept then.
	 */
	private int slotCount = 0;
	/**
	 * Column 1 is the category that drives the update switch. Column 3 picks the AI (0 close
	 * range, 1 shooter). Column 4 is life, columns 5 and 6 are damage bounds, and column 7 is
	 * passed to gainExp on death. Column 8 is the attack delay in frames. units[n][0] indexes
	 * this table directly.
	 */
	public static int[][] unitTypes = {
		{0, 0, 0, 0, 0, 0, 0, 0, 0},
		{1, 7, 1, 0, 0, 0, 0, 0, 0},
		{2, 7, 1, 0, 0, 0, 0, 0, 0},
		{3, 8, 1, 0, 10, 0, 0, 0, 0},
		{4, 8, 1, 0, 10, 0, 0, 0, 0},
		{5, 4, 1, 0, 300, 10, 20, 50, 30},
		{6, 4, 1, 0, 400, 15, 30, 80, 25},
		{7, 4, 1, 1, 500, 15, 35, 90, 30},
		{8, 4, 1, 0, 600, 20, 40, 80, 30},
		{9, 4, 1, 0, 700, 30, 50, 100, 25},
		{10, 4, 1, 1, 800, 30, 55, 110, 30},
		{11, 7, 1, 0, 999, 999, 999, 999, 0},
		{12, 4, 1, 0, 2000, 50, 80, 300, 30},
		{13, 4, 1, 0, 4000, 80, 120, 400, 20},
		{14, 4, 1, 0, 7000, 150, 200, 700, 20},
		{15, 4, 1, 0, 9000, 250, 360, 900, 20},
		{16, 4, 1, 0, 9000, 250, 360, 900, 20},
		{17, 4, 1, 0, 9000, 250, 360, 900, 20},
		{18, 4, 1, 0, 9000, 250, 360, 900, 20},
		{19, 4, 1, 0, 9000, 250, 360, 900, 20},
		{20, 4, 1, 0, 9000, 250, 360, 900, 20},
	};
	/**
	 * Pixels per frame that updateUnit moves a scripted unit.
	 */
	public static int moveStep = 4;
	/**
	 * Index of the fighting unit most recently struck by an effect in updateUnits.
	 */
	public static int selectedUnit = 0;
	public static int totalKills;
	public static int battleFrames;
	public static int[] killsByType;//each enemy killed count
	/**
	 * Knockback step in pixels for actions 2 and 9. It is one field shared by all units, so the
	 * latest hit's value applies to every unit being pushed.
	 */
	private int moveSpeed = 2;
	//per-unit state: [0] direction, [1] pixel x, [2] pixel y, [8] action, [10] attack delay, [17] facing
	public int[][] unitState;
	public Animation[] unitSprites;
	public Animation[] effectSprites;
	/**
	 * 0 lets updateUnits run free behaviour; any other value stops it and lets updateUnit drive a
	 * scripted walk, which sets 2 on arrival.
	 */
	public int phase = 0;
	/**
	 * Tile coordinates that the scripted walk in updateUnit heads for.
	 */
	public int targetX = 0;//target
	public int targetY = 0;

	static {
		int[][] adjacentOffsets = {
			{0,0}, {-1,0}, {-2,0}, {1,0}, {2,0}, {0,-1}, {-1,-1}, {-2,-1}, {1,-1}, {2,-1}
		};
		int[] directionFrames = {0, 1, 2, 3, 4, 4, 4, 4, 4};
	}

	/**
	 * Reads a two-byte header (unit count, then bytes per unit) followed by one row per unit, each
	 * byte taken unsigned as 0..255. A count above 1 replaces capacity, so a file with 0 or 1
	 * units still gets the passed capacity in rows, and rows past the count stay zero. On any
	 * exception the returned count is 0 and units keeps whatever was assigned before the failure.
	 */
	private int loadLevel(String path, int capacity) {
		byte[] header = new byte[2];

		int count;
		try {
			DataInputStream in;
			(in = new DataInputStream("0".getClass().getResourceAsStream(path))).readFully(header);
			count = (header[0] & 255);
			byte[] row = new byte[(header[1] & 255)];

			if(1 < count) {
				capacity = count;
			}

			this.units = null;
			this.units = new int[capacity][row.length];
			this.slotCount = capacity;

			this.unitCount = count;
			for(int unit = 0; unit < count; ++unit) {
				in.readFully(row);

				// capacity is reused here as the column index; its value as a row count is already
				// stored in slotCount.
				for(capacity = 0; capacity < row.length; ++capacity) {
					this.units[unit][capacity] = (row[capacity] & 255);
				}
			}

			in.close();
		} catch (Exception e) {
			count = 0;
		}
		return count;
	}
	//init
	public final void initLevel(String path) {
		// Every slot up to slotCount is initialised, including zero rows past the loaded count,
		// which then behave as type 0 units.
		this.loadLevel(path, 1);
		this.unitState = new int[this.slotCount][18];
		killsByType = new int[unitTypes.length];

		for(int unit = 0; unit < this.slotCount; ++unit) {
			this.unitState[unit][0] = 1;
			// Pixel position is the tile centre: with a tile size of 16 and half tile of 8, tile 3
			// becomes 3*16+8 = 56.
			this.unitState[unit][1] = this.units[unit][1] * MapScene.tileSize + MapScene.halfTile;
			this.unitState[unit][2] = this.units[unit][2] * MapScene.tileSize + MapScene.halfTile;
			this.unitState[unit][3] = 3;
			this.unitState[unit][4] = this.units[unit][1];
			this.unitState[unit][5] = this.units[unit][2];
			this.unitState[unit][8] = 0;
			this.unitState[unit][9] = 2;
			// Random starting attack delay below 40 so units do not all strike on the same frame.
			this.unitState[unit][10] = GameCanvas.randomBelow(40);
			this.unitState[unit][11] = 0;
			this.unitState[unit][12] = 0;
			this.unitState[unit][16] = 0;
			this.unitState[unit][17] = 1;
			// Every slot starts alive, whatever its category.
			this.units[unit][6] = 1;
			//fighting types take life and damage bounds from the type table
			if(unitTypes[this.units[unit][0]][1] == 4 || unitTypes[this.units[unit][0]][1] == 5) {
				this.units[unit][5] = unitTypes[this.units[unit][0]][4];
				this.units[unit][3] = unitTypes[this.units[unit][0]][5];
				this.units[unit][4] = unitTypes[this.units[unit][0]][6];
			}
			//type 8 takes its life from the type table
			if(unitTypes[this.units[unit][0]][1] == 8) {
				this.units[unit][5] = unitTypes[this.units[unit][0]][4];
			}
		}
	}
	//reset
	public final void resetUnits() {
		// Restores runtime state like initLevel and also clears the popup columns 13 to 15, but
		// leaves life and the alive flag alone. Position comes from units columns 1 and 2, which
		// movement overwrites, so each unit is recentred on the tile it now occupies rather than
		// where it was loaded.
		for(int unit = 0; unit < this.slotCount; ++unit) {
			unitState[unit][0] = 1;
			unitState[unit][1] = this.units[unit][1] * MapScene.tileSize + MapScene.halfTile;
			unitState[unit][2] = this.units[unit][2] * MapScene.tileSize + MapScene.halfTile;
			unitState[unit][3] = 3;
			unitState[unit][4] = this.units[unit][1];
			unitState[unit][5] = this.units[unit][2];
			unitState[unit][8] = 0;
			unitState[unit][9] = 2;
			unitState[unit][10] = GameCanvas.randomBelow(40);
			unitState[unit][11] = 0;
			unitState[unit][12] = 0;
			unitState[unit][13] = 0;
			unitState[unit][14] = 0;
			unitState[unit][15] = 0;
			unitState[unit][16] = 0;
			unitState[unit][17] = 1;
		}

	}
	public final void clearOccupancy(int index, MapScene scene) {
		// Padding slots past the loaded count are left untouched.
		if(index >= this.unitCount) {
			return;
		}
		this.units[index][6] = 0;
		// The cell in occupancy layer 1 is cleared only when the stored tile lies within the map
		// width and height.
		if(this.units[index][1] < scene.mapWidth && this.units[index][2] < scene.mapHeight) {
			scene.tileLayers[1][this.units[index][2]][this.units[index][1]] = 0;
		}
	}
	//update
	public final void updateUnit(int index, byte[][][] layers) {
		// Scripted walking runs only while phase is non-zero; updateUnits covers phase 0.
		if(this.phase == 0) {
			return;
		}
		this.unitSprites[index].update();
		//turn direction
		if(!this.unitSprites[index].blocked) {
			if(this.units[index][1] == this.targetX && this.units[index][2] == this.targetY) {
				this.unitState[index][8] = 0;
			} else if(this.units[index][2] > this.targetY) {
				this.unitState[index][8] = 1;
				this.unitState[index][0] = 0;
				this.unitState[index][17] = 0;
			} else if(this.units[index][2] < this.targetY) {
				this.unitState[index][8] = 1;
				this.unitState[index][0] = 1;
				this.unitState[index][17] = 1;
			} else if(this.units[index][1] > this.targetX) {
				this.unitState[index][8] = 1;
				this.unitState[index][0] = 2;
				this.unitState[index][17] = 2;
			} else if(this.units[index][1] < this.targetX) {
				this.unitState[index][8] = 1;
				this.unitState[index][0] = 3;
				this.unitState[index][17] = 3;
			}
			// Player.frames is indexed by action, then facing.
			this.unitSprites[index].play(Player.frames[this.unitState[index][8]][this.unitState[index][17]]);
		}
		// Action 1 moves moveStep pixels in direction column 0 each frame; the tile is then
		// recomputed from the pixel position by shifting.
		if(this.unitState[index][8] == 1) {
			switch (this.unitState[index][0]) {
				case 0:
					this.unitState[index][2] -= moveStep;
					break;
				case 1:
					this.unitState[index][2] += moveStep;
					break;
				case 2:
					this.unitState[index][1] -= moveStep;
					break;
				case 3:
					this.unitState[index][1] += moveStep;
			}
			this.unitSprites[index].moveTo(this.unitState[index][1], this.unitState[index][2]);
			// The old cell is cleared only when it still holds this unit's index, so another
			// unit's mark is not erased.
			if(layers[1][this.units[index][2]][this.units[index][1]] == index) {
				layers[1][this.units[index][2]][this.units[index][1]] = 0;
			}
			this.units[index][1] = this.unitState[index][1] >> MapScene.tileShift;
			this.units[index][2] = this.unitState[index][2] >> MapScene.tileShift;
			// The index is stored as a byte in layer 1 so movement checks and tryMoveAside see the
			// tile as taken.
			layers[1][this.units[index][2]][this.units[index][1]] = (byte) index;
			// On the target tile the unit stops and phase becomes 2, which keeps updateUnits idle
			// while updateUnit keeps the unit standing.
			if(this.units[index][1] == this.targetX && this.units[index][2] == this.targetY) {
				this.phase = 2;
				this.unitState[index][8] = 0;
				this.unitSprites[index].play(Player.frames[this.unitState[index][8]][this.unitState[index][17]]);
			}
		}
	}
	//update
	public final void updateUnits(MapScene scene) {
		// Free behaviour is suspended during a scripted walk.
		if(this.phase > 0) {
			return;
		}
		byte[][][] layers = scene.tileLayers;
		int pixelWidth = scene.pixelWidth;
		int pixelHeight = scene.pixelHeight;
		int nextX = 0;
		int nextY = 0;
		// Units whose alive flag is not 1 are skipped; unitTypes column 1, the category, selects
		// the behaviour.
		for(int u = 0; u < this.unitState.length; ++u) {
			if(this.units[u][6] == 1) {
				switch (unitTypes[this.units[u][0]][1]) {
					// Categories 1, 6, 7 and 2 only advance their animation and restart animation
					// 0 once it stops.
					case 1:
					case 6:
					case 7:
						this.unitSprites[u].update();
						if(!this.unitSprites[u].blocked) {
							this.unitSprites[u].play(0);
						}
						break;
					case 2:
						this.unitSprites[u].update();
						if(!this.unitSprites[u].blocked) {
							this.unitSprites[u].play(0);
						}
						break;
					// Fighting units: both sprites advance and the attack delay counts down to 0.
					// The AI decides only when the body sprite is not blocked; otherwise the
					// current action is carried out.
					case 4: {
						this.effectSprites[u].update();
						this.unitSprites[u].update();
						if(this.unitState[u][10] > 0) {
							unitState[u][10]--;
						}

						// Column 13 flags a damage popup; column 15 rises by 4 per frame and the
						// flag drops once it passes 40, at 44, after 11 frames.
						if(this.unitState[u][13] == 1) {
							this.unitState[u][15] += 4;
							if(this.unitState[u][15] > 40) {
								this.unitState[u][13] = 0;
							}
						}
						if(!this.unitSprites[u].blocked) {
							switch (this.unitState[u][8]) {
								// Action 3 is the death animation; once it stops the unit is taken
								// out of play and its tile freed.
								case 3: {
									this.units[u][5] = 0;
									this.units[u][6] = 0;
									layers[1][this.units[u][2]][this.units[u][1]] = 0;
									int index = u;
									MapScene level = scene;
									UnitController unitMap = this;
									if(unitMap.units[index][6] <= 0) {
										killsByType[unitMap.units[index][0]]++;
										totalKills++;
										int roll;
										// A roll of at most 100 drops something. Below 10 gives
										// type 5, below 20 type 6, below 25 type 3, below 30 type
										// 4, below 33 type 7, below 35 type 8, each with amount 1;
										// 35 to 100 gives type 0 with an amount from
										// randomRange(10, 35). A roll of 27 drops one type 4 item.
										if((roll = GameCanvas.randomBelow(140)) <= 100) {
											int itemType;
											int amount;
											if(roll < 10) {
												itemType = 5;
												amount = 1;
											} else if(roll < 20) {
												itemType = 6;
												amount = 1;
											} else if(roll < 25) {
												itemType = 3;
												amount = 1;
											} else if(roll < 30) {
												itemType = 4;
												amount = 1;
											} else if(roll < 33) {
												itemType = 7;
												amount = 1;
											} else if(roll < 35) {
												itemType = 8;
												amount = 1;
											} else {
												itemType = 0;
												amount = GameCanvas.randomRange(10, 35);
											}
											level.dropList.add(level, unitMap.units[index][1], unitMap.units[index][2], itemType, amount);
										}
									}
									break;
								}
								default: {
									// Life at or below zero while still alive switches to action 3
									// and passes type column 7 to gainExp; removal follows on a
									// later frame, when the death animation stops.
									if(this.units[u][5] <= 0 && this.units[u][6] > 0) {
										this.unitState[u][8] = 3;
										this.unitSprites[u].play(Player.frames[this.unitState[u][8]][this.unitState[u][17]]);
										scene.player.gainExp(unitTypes[this.units[u][0]][7]);
										break;
									}
									int aiType;
									// AI 0 (close range). Distance is the Manhattan distance in
									// pixels between the player's state position and the unit.
									if((aiType = unitTypes[this.units[u][0]][3]) == 0) {
										int index = u;
										MapScene level = scene;
										UnitController unitMap = this;
										int distance = GameCanvas.absoluteValue(level.player.state[1] - unitMap.unitState[index][1]) + GameCanvas.absoluteValue(level.player.state[2] - unitMap.unitState[index][2]);
										if(!unitMap.unitSprites[index].blocked) {
											// Under 50 or over 200 the unit stands facing the
											// player; 121 to 200 it wanders in a random direction
											// at 2 pixels per step; 50 to 120 it moves at 4 pixels
											// with a fresh random attack delay, facing the player
											// unless tryMoveAside turns it toward a free
											// neighbour.
											if(distance < 50) {
												unitMap.unitState[index][8] = 0;
												unitMap.unitState[index][9] = 2;
												unitMap.faceTarget(index, level.player.stats[1], level.player.stats[2]);
											} else if(distance > 200) {
												unitMap.unitState[index][8] = 0;
												unitMap.unitState[index][9] = 2;
												unitMap.faceTarget(index, level.player.stats[1], level.player.stats[2]);
											} else if(distance > 120) {
												unitMap.unitState[index][8] = 1;
												unitMap.unitState[index][9] = 2;
												unitMap.unitState[index][0] = GameCanvas.randomBelow(4);
												// Facing column 17 takes only the side directions,
												// so a vertical pick keeps the previous side facing
												// for the sprite.
												if(unitMap.unitState[index][0] == 2 || unitMap.unitState[index][0] == 3) {
													unitMap.unitState[index][17] = unitMap.unitState[index][0];
												}
											} else {
												unitMap.unitState[index][8] = 1;
												unitMap.unitState[index][9] = 4;
												unitMap.unitState[index][10] = GameCanvas.randomBelow(unitMap.getAttackDelay(index));
												unitMap.faceTarget(index, level.player.stats[1], level.player.stats[2]);
												unitMap.tryMoveAside(index, level);
											}
											unitMap.unitSprites[index].play(Player.frames[unitMap.unitState[index][8]][unitMap.unitState[index][17]]);
										}
										// When the delay is 0 and player stat 6 is positive, a
										// strike lands only within 30 pixels, adding an effect at
										// the player's stats position with damage from columns 3
										// to 4. The delay resets either way, so a player at 40
										// pixels waits a full delay again.
										if(unitMap.unitState[index][10] == 0 && level.player.stats[6] > 0) {
											if(distance < 30) {
												unitMap.unitState[index][8] = 4;
												unitMap.faceTarget(index, level.player.stats[1], level.player.stats[2]);
												unitMap.unitSprites[index].play(Player.frames[unitMap.unitState[index][8]][unitMap.unitState[index][17]]);
												level.effects.add(level, level.player.stats[1], level.player.stats[2], 2, GameCanvas.randomRange(unitMap.units[index][3], unitMap.units[index][4]), 0, 0, 0, 0, 3, 0, 0);
											}
											unitMap.unitState[index][10] = unitMap.getAttackDelay(index);
										}
										break;
									}
									// AI 1 (shooter) uses wider bands: under 110 or over 200 it
									// stands, 161 to 200 it wanders, 110 to 160 it closes in.
									if(aiType == 1) {
										int index = u;
										MapScene level = scene;
										UnitController unitMap = this;
										int distance = GameCanvas.absoluteValue(level.player.state[1] - unitMap.unitState[index][1])
												+ GameCanvas.absoluteValue(level.player.state[2] - unitMap.unitState[index][2]);
										if(!unitMap.unitSprites[index].blocked) {
											if(distance < 110) {
												unitMap.unitState[index][8] = 0;
												unitMap.unitState[index][9] = 2;
												unitMap.faceTarget(index, level.player.stats[1], level.player.stats[2]);
											} else if(distance > 200) {
												unitMap.unitState[index][8] = 0;
												unitMap.unitState[index][9] = 2;
												unitMap.faceTarget(index, level.player.stats[1], level.player.stats[2]);
											} else if(distance > 160) {
												unitMap.unitState[index][8] = 1;
												unitMap.unitState[index][9] = 2;
												unitMap.unitState[index][0] = GameCanvas.randomBelow(4);
												if(unitMap.unitState[index][0] == 2 || unitMap.unitState[index][0] == 3) {
													unitMap.unitState[index][17] = unitMap.unitState[index][0];
												}
											} else {
												unitMap.unitState[index][8] = 1;
												unitMap.unitState[index][9] = 4;
												unitMap.unitState[index][10] = GameCanvas.randomBelow(unitMap.getAttackDelay(index));
												unitMap.faceTarget(index, level.player.stats[1], level.player.stats[2]);
												unitMap.tryMoveAside(index, level);
											}
											unitMap.unitSprites[index].play(Player.frames[unitMap.unitState[index][8]][unitMap.unitState[index][17]]);
										}
										// A shot needs the delay at 0 and distance under 120. It
										// spawns an effect at the unit's tile with -8 as the
										// horizontal argument when facing left (2) or 8 when
										// facing right (3); facing 0 or 1 adds nothing, though the
										// delay still resets.
										if(unitMap.unitState[index][10] == 0) {
											if(distance < 120) {
												unitMap.unitState[index][8] = 4;
												unitMap.faceTarget(index, level.player.stats[1], level.player.stats[2]);
												unitMap.unitSprites[index].play(Player.frames[unitMap.unitState[index][8]][unitMap.unitState[index][17]]);
												switch (unitMap.unitState[index][17]) {
													case 2:
														level.effects.add(level, unitMap.units[index][1], unitMap.units[index][2], 2,
																GameCanvas.randomRange(unitMap.units[index][3], unitMap.units[index][4]),
																0, 0, -8, 0, 30, 1, 2);
														break;
													case 3:
														level.effects.add(level, unitMap.units[index][1], unitMap.units[index][2], 2,
																GameCanvas.randomRange(unitMap.units[index][3], unitMap.units[index][4]),
																0, 0, 8, 0, 30, 1, 3);
														break;
													default:
														break;
												}
											}
											unitMap.unitState[index][10] = unitMap.getAttackDelay(index);
										}
									}
									break;
								}
							}
						} else {
							switch (this.unitState[u][8]) {
								// Walk step of column 9 pixels (2 or 4) in direction column 0; the
								// destination tile goes into columns 6 and 7.
								case 1:
									//walk in the current direction at the unit's own speed
									switch (this.unitState[u][0]) {
										case 0:
											nextX = this.unitState[u][1];
											nextY = this.unitState[u][2] - this.unitState[u][9];
											break;
										case 1:
											nextX = this.unitState[u][1];
											nextY = this.unitState[u][2] + this.unitState[u][9];
											break;
										case 2:
											nextX = this.unitState[u][1] - this.unitState[u][9];
											nextY = this.unitState[u][2];
											break;
										case 3:
											nextX = this.unitState[u][1] + this.unitState[u][9];
											nextY = this.unitState[u][2];
											break;
										default:
											break;
									}
									if(nextX >= 0 && nextX < pixelWidth && nextY >= 0 && nextY < pixelHeight) {
										this.unitState[u][6] = nextX >> MapScene.tileShift;
										this.unitState[u][7] = nextY >> MapScene.tileShift;
										// The step is refused when layer 1 holds another unit's
										// index or layer 3 is not 1; clearing blocked lets the AI
										// choose again next frame.
										if(layers[1][this.unitState[u][7]][this.unitState[u][6]] != 0 && layers[1][this.unitState[u][7]][this.unitState[u][6]] != u
												|| layers[3][this.unitState[u][7]][this.unitState[u][6]] != 1) {
											this.unitSprites[u].blocked = false;
											break;
										}
										this.unitState[u][1] = nextX;
										this.unitState[u][2] = nextY;
										this.unitSprites[u].moveTo(nextX, nextY);
										// Occupancy moves with the unit: old tile cleared, new
										// tile marked with its index, then tile columns updated.
										layers[1][this.units[u][2]][this.units[u][1]] = 0;
										layers[1][this.unitState[u][7]][this.unitState[u][6]] = (byte) u;
										this.units[u][1] = this.unitState[u][6];
										this.units[u][2] = this.unitState[u][7];
										break;
									}
									// Stepping outside the pixel area also ends the action.
									this.unitSprites[u].blocked = false;
									break;
								case 2:
								case 9:
									//pushed back against the facing direction
									switch (this.unitState[u][17]) {
										case 0:
											nextY = this.unitState[u][2] + moveSpeed;
											nextX = this.unitState[u][1];
											break;
										case 1:
											nextY = this.unitState[u][2] - moveSpeed;
											nextX = this.unitState[u][1];
											break;
										case 2:
											nextX = this.unitState[u][1] + moveSpeed;
											nextY = this.unitState[u][2];
											break;
										case 3:
											nextX = this.unitState[u][1] - moveSpeed;
											nextY = this.unitState[u][2];
											break;
										default:
											break;
									}
									// Same bounds, occupancy and walkability checks as walking;
									// facing left (2) pushes the unit right by moveSpeed, and a
									// refused push ends by clearing blocked.
									if(nextX >= 0 && nextX < pixelWidth && nextY >= 0 && nextY < pixelHeight) {
										this.unitState[u][6] = nextX >> MapScene.tileShift;
										this.unitState[u][7] = nextY >> MapScene.tileShift;
										if(layers[1][this.unitState[u][7]][this.unitState[u][6]] != 0 && layers[1][this.unitState[u][7]][this.unitState[u][6]] != u
												|| layers[3][this.unitState[u][7]][this.unitState[u][6]] != 1) {
											this.unitSprites[u].blocked = false;
											break;
										}
										this.unitState[u][1] = nextX;
										this.unitState[u][2] = nextY;
										this.unitSprites[u].moveTo(nextX, nextY);
										layers[1][this.units[u][2]][this.units[u][1]] = 0;
										layers[1][this.unitState[u][7]][this.unitState[u][6]] = (byte) u;
										this.units[u][1] = this.unitState[u][6];
										this.units[u][2] = this.unitState[u][7];
										break;
									}
									this.unitSprites[u].blocked = false;
									break;
								default:
									break;
							}
						}

						byte hitSlot;
						// Layer 4 holds an effect slot index at the tile; it counts only when that
						// slot's column 3 is 1 and the unit still has life.
						if((hitSlot = layers[4][this.units[u][2]][this.units[u][1]]) > 0 && scene.effects.slots[hitSlot][3] == 1 && this.units[u][5] > 0) {
							selectedUnit = u;
							int roll;
							// A roll above player stat 11 misses: column 14 stays 0 and life is
							// kept. With stat 11 at 80, a roll of 85 misses and 60 hits for the
							// slot's column 4 damage.
							if((roll = GameCanvas.randomBelow(100)) > scene.player.stats[11]) {
								this.unitState[u][13] = 1;
								this.unitState[u][14] = 0;
								this.unitState[u][15] = 0;
							} else {
								this.unitState[u][13] = 1;
								this.unitState[u][14] = scene.effects.slots[hitSlot][4];
								this.unitState[u][15] = 0;
								this.units[u][5] -= scene.effects.slots[hitSlot][4];
								// A hit interrupts with action 2 unless the unit is already in
								// knockback (9).
								if(this.unitState[u][8] != 9) {
									this.unitState[u][8] = 2;
								}
								this.unitSprites[u].play(Player.frames[this.unitState[u][8]][this.unitState[u][17]]);
								this.effectSprites[u].play(GameCanvas.randomBelow(8));
								this.effectSprites[u].moveTo(this.unitState[u][1], this.unitState[u][2] - 20);
							}
							// Column 16 counts hits and misses alike; the third one, or a fatal
							// hit, forces knockback at speed 4 and restarts the count.
							++unitState[u][16];
							if(unitState[u][16] > 2 || units[u][5] <= 0) {
								moveSpeed = 4;
								unitState[u][16] = 0;
								unitState[u][8] = 9;
								unitSprites[u].play(Player.frames[unitState[u][8]][unitState[u][17]]);
							}

							// The effect's column 5 can then override the shared knockback speed:
							// 1 gives 0, 2 gives 2, 3 gives 5.
							switch (scene.effects.slots[hitSlot][5]) {
								case 1:
									this.moveSpeed = 0;
									this.unitState[u][8] = 9;
									this.unitSprites[u].play(Player.frames[this.unitState[u][8]][this.unitState[u][17]]);
									break;
								case 2:
									this.moveSpeed = 2;
									this.unitState[u][8] = 9;
									this.unitSprites[u].play(Player.frames[this.unitState[u][8]][this.unitState[u][17]]);
									break;
								case 3:
									this.moveSpeed = 5;
									this.unitState[u][8] = 9;
									this.unitSprites[u].play(Player.frames[this.unitState[u][8]][this.unitState[u][17]]);
									break;
								default:
									break;
							}

							// Clearing the cell and removing the effect lets each effect strike at
							// most one unit, once.
							layers[4][this.units[u][2]][this.units[u][1]] = 0;
							scene.effects.remove(hitSlot);
						}
						break;
					}
					// Category 8 objects drop the item type in column 3 when destroyed, with
					// column 4 as amount, times 10 when the type is 0. Hits cost life with no miss
					// roll and start animation 1 once life reaches zero.
					case 8: {
						this.unitSprites[u].update();
						if(!this.unitSprites[u].blocked) {
							if(this.unitState[u][8] == 3) {
								this.units[u][5] = 0;
								this.units[u][6] = 0;
								layers[1][this.units[u][2]][this.units[u][1]] = 0;
								MapScene level = scene;
								int index = u;
								UnitController unitMap = this;
								if(unitMap.units[index][6] <= 0) {
									if(unitMap.units[index][3] == 0) {
										level.dropList.add(level, unitMap.units[index][1], unitMap.units[index][2], unitMap.units[index][3], unitMap.units[index][4] * 10);
									} else {
										level.dropList.add(level, unitMap.units[index][1], unitMap.units[index][2], unitMap.units[index][3], unitMap.units[index][4]);
									}
								}
							} else {
								this.unitSprites[u].play(0);
							}
						}

						byte hitSlot;
						if((hitSlot = layers[4][this.units[u][2]][this.units[u][1]]) > 0 && scene.effects.slots[hitSlot][3] == 1 && this.units[u][5] > 0) {
							this.units[u][5] -= scene.effects.slots[hitSlot][4];
							if(this.units[u][5] <= 0) {
								this.unitState[u][8] = 3;
								this.unitSprites[u].play(1);
							}
							layers[4][this.units[u][2]][this.units[u][1]] = 0;
							scene.effects.remove(hitSlot);
						}
						break;
					}
					default:
						break;
				}
			}

		}
	}
	//self data
	public final int getCategory(int index) {
		// Category is looked up through the unit's type.
		return unitTypes[this.units[index][0]][1];
	}
	private int getAttackDelay(int index) {
		// Type column 8, the frames between attacks.
		return unitTypes[this.units[index][0]][8];
	}
	//attack direction
	private void faceTarget(int index, int tileX, int tileY) {
		// Compares tile gaps to the target. A larger vertical gap turns up (0) or down (1) without
		// touching facing column 17; an equal or larger horizontal gap turns left (2) or right (3)
		// and sets facing. Gaps of 3 and 3 pick horizontal; standing on the target's tile changes
		// nothing.
		if(GameCanvas.absoluteValue(this.units[index][1] - tileX) < GameCanvas.absoluteValue(this.units[index][2] - tileY)) {
			if(this.units[index][2] > tileY) {
				this.unitState[index][0] = 0;
				return;
			}

			if(this.units[index][2] < tileY) {
				this.unitState[index][0] = 1;
				return;
			}
		} else {
			if(this.units[index][1] > tileX) {
				this.unitState[index][0] = 2;
				this.unitState[index][17] = 2;
				return;
			}

			if(this.units[index][1] < tileX) {
				this.unitState[index][0] = 3;
				this.unitState[index][17] = 3;
			}
		}
	}
	//tries the directions in turn until the neighbouring tile is free
	private void tryMoveAside(int index, MapScene scene) {
		// Each row lists a start direction, its two perpendiculars, then its opposite: starting up
		// (0) tries up, left, right, down. The first direction with a free neighbour is kept; if
		// none is free, the unit ends up facing opposite to its start.
		int[][] order = new int[][]{{0, 2, 3, 1}, {1, 3, 2, 0}, {2, 0, 1, 3}, {3, 1, 0, 2}};
		int start = this.unitState[index][0];
		for(int attempt = 0; attempt < 4; ++attempt) {
			this.unitState[index][0] = order[start][attempt];
			if(this.unitState[index][0] == 2 || this.unitState[index][0] == 3) {
				this.unitState[index][17] = this.unitState[index][0];
			}

			boolean free;
			int nextX = 0;
			int nextY = 0;
			switch (this.unitState[index][0]) {
				case 0:
					nextX = this.units[index][1];
					nextY = this.units[index][2] - 1;
					break;
				case 1:
					nextX = this.units[index][1];
					nextY = this.units[index][2] + 1;
					break;
				case 2:
					nextX = this.units[index][1] - 1;
					nextY = this.units[index][2];
					break;
				case 3:
					nextX = this.units[index][1] + 1;
					nextY = this.units[index][2];
			}

			// A neighbour is free only inside the map, with layer 1 not positive and layer 3 equal
			// to 1.
			if(nextX >= 0 && nextX < scene.mapWidth && nextY >= 0 && nextY < scene.mapHeight) {
				if(scene.tileLayers[1][nextY][nextX] > 0) {
					free = false;
				} else {
					free = scene.tileLayers[3][nextY][nextX] == 1;
				}
			} else {
				free = false;
			}

			if(free) {
				return;
			}
		}
	}

	public final int isCombatant(int index) {
		// 1 for categories 4 and 5, otherwise 0.
		return unitTypes[this.units[index][0]][1] != 4 && unitTypes[this.units[index][0]][1] != 5 ? 0 : 1;
	}
	public final int hasShadow(int index) {
		// 1 for categories 2, 3 and 4, otherwise 0.
		return unitTypes[this.units[index][0]][1] != 2 && unitTypes[this.units[index][0]][1] != 3 && unitTypes[this.units[index][0]][1] != 4 ? 0 : 1;
	}
}
