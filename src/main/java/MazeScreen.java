/*
 * Runs a timed maze: the player walks a 15 by 21 grid of 32-pixel tiles while guards patrol
 * straight segments. The constructor loads the tables for the level's block of ten, then loadRoom
 * builds the tile layers and collision grid and places a random room's pickups and guards. Each
 * running update() moves the player, undoes steps into blocked cells, applies pickups, moves
 * guards and checks the deadline; paint() draws it all shifted by the camera offset. The state
 * byte reports results: 1 running, 2 at the target tile, 3 out of time, 4 after a code-6 pickup.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class MazeScreen extends BaseScreen {

	Random random = new Random();

	private final int[] screenSize = { 240, 320 };

	private Sprite playerSprite;
	private Mover player;
	private byte facing;
	private final int[] frameDelays = { 5, 5, 5, 5, 5, 5, 5, 5 };
	private int frameCounter = 0;
	/**
	 * Only entry 0 is read; in Mover's fixed point 5000 moves 5 pixels per update.
	 */
	private final int[] moveSpeeds = { 5000, 5000, 5000, 5000, 5000 };
	private TiledLayer patternLayer;
	/**
	 * Columns by rows; only entry 0 is read, so each maze is 15 tiles wide and 21 tall.
	 */
	private final int[][] mazeSize = { { 15, 21 }, { 15, 21 }, { 15, 21 },
			{ 15, 21 }, { 15, 21 }, { 15, 21 }, { 15, 21 }, { 15, 21 } };
	// Per-cell collision codes: 0 free, 1 wall, 2 obstacle
	private int[] cellBlocks;

	private int level = 0;

	private int stage = 0;

	private int[][] cellLayouts = null;
	private Sprite obstacleSprite;
	private int room;
	private int[][][][] roomData = null;
	private int[][] pickups = null;
	private TiledLayer backgroundLayer;
	/**
	 * Only entry 0 is read: {14,10} is the start column and row, {0,10} the target tile that sets
	 * state 2.
	 */
	private final int[][][] startPositions = { { { 14, 10 }, { 0, 10 } },
			{ { 14, 10 }, { 0, 10 } }, { { 14, 10 }, { 0, 10 } },
			{ { 14, 10 }, { 0, 10 } }, { { 14, 10 }, { 0, 10 } },
			{ { 14, 10 }, { 0, 10 } }, { { 14, 10 }, { 0, 10 } },
			{ { 14, 10 }, { 0, 10 } } };
	private byte state = 0;
	private Sprite digitSprite;
	private int[] cameraOffset = { 0, 0 };

	/**
	 * Milliseconds indexed by stage, the level before its mod-10 reduction; stage 27 gets 35000.
	 */
	private long[] timeLimits = { 168000, 168042, 168083, 168125, 168167,
			138000, 138000, 138000, 138000, 138000, 108000, 108000, 108000,
			60000, 60000, 55000, 55000, 55000, 50000, 50000, 45000, 45000,
			40000, 40000, 40000, 40000, 35000, 35000, 30000, 30000, 25000,
			25000, 25000, 25000, 20000, 20000, 20000, 15000, 15000, 10000 };
	public long deadline = System.currentTimeMillis();
	private boolean hasKey = false;
	/**
	 * Set to 50 by a time penalty and lowered once per player update; while positive the penalty
	 * can't repeat and the player blinks.
	 */
	private int penaltyCooldown = 0;
	private Sprite guardSprite;
	private Mover[] guards;
	private int[][][][] guardPaths = null;
	private int guardWidth;
	private Sprite caughtSprite = null;
	private boolean caught = false;

	private int spriteOffsetY;
	private int spriteOffsetX;
	private boolean altSprites = false;
	private int caughtGuardIndex = -1;

	/**
	 * Centres the player in its start tile (a 24-pixel sprite at column 14 gets x = 448 + 4 =
	 * 452). loadRoom has to run before updatePlayer, which reads cellBlocks and pickups.
	 */
	private void resetMaze() {
		player.setPos(
				startPositions[0][0][0] * 32
						+ (32 - playerSprite.getWidth()) / 2,
				startPositions[0][0][1] * 32
						+ (32 - playerSprite.getHeight()) / 2);
		this.facing = 0;
		// level is already reduced mod 10 here, so levels 0-4 use layout 0 and 5-9 layout 1.
		loadRoom(this.level / 5);
		updatePlayer();

	}

	/**
	 * A new direction frees the player: the guard that caught it resumes and reverses. Each facing
	 * owns frames facing*2 and facing*2+1, and the parity flips so the walk cycle continues.
	 */
	private void setDirection(byte direction) {
		this.caught = false;
		if (this.caughtGuardIndex != -1) {
			guards[this.caughtGuardIndex].setMoving(true);
			guards[this.caughtGuardIndex].reverse();
			this.caughtGuardIndex = -1;
		}
		this.facing = direction;
		player.setDirection(this.facing, this.moveSpeeds[0]);
		player.setFrame(this.facing * 2 + (player.getFrame() + 1) % 2);
	}

	/**
	 * Only entries with a code 0-5 can be cleared with the key; -1 marks a used entry. Returns -1
	 * when nothing matches.
	 */
	private int findPickup(int column, int row) {
		for (int i = 0; i < roomData[this.level][this.room].length; i += 1) {
			if ((roomData[this.level][this.room][i][0] == column)
					&& (roomData[this.level][this.room][i][1] == row)
					&& (roomData[this.level][this.room][i][2] >= 0)
					&& (roomData[this.level][this.room][i][2] < 6)) {
				return i;
			}
		}
		return -1;
	}

	private void updatePlayer() {
		player.step();
		// getPos returns the Mover's own array, so the clamps change it in place; setPos below
		// resyncs the fixed-point copy.
		int[] playerPosition = player.getPos();

		playerPosition[0] = Math.max(0, Math.min(mazeSize[0][0] * 32
				- playerSprite.getWidth(), playerPosition[0]));
		playerPosition[1] = Math.max(0, Math.min(mazeSize[0][1] * 32
				- playerSprite.getHeight(), playerPosition[1]));
		// The probe is the sprite centre shifted a quarter sprite toward the facing, as {row,
		// column}: facing 0 gives a column term of 1*(-1)*w/4, facing 3 a row term of +h/4.
		int[] facingTile = new int[] {
				Math.min(
						mazeSize[0][1] - 1,
						(playerPosition[1] + playerSprite.getHeight() / 2 + facing
								% 2 * (facing - 2) * playerSprite.getHeight()
								/ 4)
								/ 32),
				(playerPosition[0] + playerSprite.getWidth() / 2 + (facing + 1)
						% 2 * (facing - 1) * playerSprite.getWidth() / 4) / 32 };

		// Only a free cell keeps the step; any other code moves the player back by velocity/1000
		// pixels, and code 3 falls through to set caught first.
		switch (cellBlocks[facingTile[0] * mazeSize[0][0] + facingTile[1]]) {
		case 3:
			this.caught = true;
		default:
			int[] currentVelocity = player.getVelocity();

			for (int i = 0; i < playerPosition.length; i++) {
				playerPosition[i] -= currentVelocity[i] / 1000;
			}
			break;
		case 0:
			break;
		}

		player.setPos(playerPosition[0], playerPosition[1]);
		if (player.isMoving()) {
			frameCounter += 1;
			if (frameCounter > frameDelays[0]) {
				frameCounter = 0;
				player.setFrame(this.facing
						* 2
						+ (player.getFrame() + 1)
						% 2);
			}
		}
		for (int i = 0; i < 2; i++) {
			// The camera centres the player but stays inside the maze: with a 240-wide screen and
			// x = 452, 452-120 = 332 is capped at 480-240 = 240.
			cameraOffset[i] = Math.min(mazeSize[0][i] * 32 - screenSize[i],
					Math.max(0, playerPosition[i] - screenSize[i] / 2));
		}
		
		if (facingTile[0] == startPositions[0][1][1] && facingTile[1] == 
				startPositions[0][1][0] && playerPosition[0] < 10) {
			state = 2;
		}
		
		// Pickups act when the probe tile holds them: 8 adds 15 s and 9 gives the key, both then
		// marked -1; 6 sets state 4; 7 is never removed, so it takes 5 s again whenever the
		// cooldown has run out.
		for(int i = 0; i < pickups.length; i++) {
  		if (pickups[i][0] == facingTile[1] && pickups[i][1] == facingTile[0]) {
  			if (pickups[i][2] == 8){
  				deadline += 15000;
  				pickups[i][2] = -1;
  			} else if (pickups[i][2] == 9) {
  				hasKey = true;
  				pickups[i][2] = -1;
  			} else if (pickups[i][2] == 6) {
  				state = 4;
  			} else if (pickups[i][2] == 7) {
  				if (penaltyCooldown <= 0) {
    				deadline -= 5000;
    				penaltyCooldown = 50;
  				}
  			}
  		}
		}
		
  	if (penaltyCooldown > 0)
  		penaltyCooldown -= 1;
	}

	/**
	 * Each guard steps, turns at its path ends and is tested against the player; an overlapping
	 * guard stops, marks the player caught and pushes it back one step.
	 */
	private void updateGuards() {
		int[] playerPosition = player.getPos();
		int[] playerVelocity = player.getVelocity();

		for (int i = 0; i < guards.length; i += 1) {
			guards[i].step();

			int[] guardPosition = guards[i].getPos();
			int[] guardVelocity = guards[i].getVelocity();
			int[] guardCenter = new int[2];

			System.arraycopy(guardPosition, 0, guardCenter, 0,
					guardPosition.length);
			guardCenter[0] += guardSprite.getWidth() - 16;
			guardCenter[1] += guardSprite.getHeight() / 2;

			int[] currentTile = new int[] { guardCenter[0] / 32,
					guardCenter[1] / 32 };
			int[] rangeStart = new int[] { guardPaths[this.level][this.room][i][1],
					guardPaths[this.level][this.room][i][2] };
			int[] rangeEnd = new int[] { guardPaths[this.level][this.room][i][3],
					guardPaths[this.level][this.room][i][4] };

			for (int j = 0; j < 2; j++) {
				// Path rows read {frame, startColumn, startRow, endColumn, endRow}. A guard turns
				// only while moving on one axis, at the start tile heading negative or the end
				// tile heading positive; guardVelocity is the Mover's own array, so the second
				// axis sees signs already flipped.
				if ((guardVelocity[(j + 1) % 2] == 0)
						&& (((currentTile[j] == rangeStart[j]) && (guardVelocity[j] < 0)) || ((currentTile[j] == rangeEnd[j]) && (guardVelocity[j] > 0))))

				{
					guards[i].setVelocity(-guardVelocity[0], -guardVelocity[1]);
				}
				guardCenter[j] -= 16;
			}

			guards[i].setMoving(true);
			if (overlaps(guardCenter, 32, playerPosition,
					playerSprite.getWidth(), playerSprite.getHeight())) {
				this.caughtGuardIndex = i;
				guards[i].setMoving(false);
				this.caught = true;

				for (int j = 0; j < playerPosition.length; j++) {
					playerPosition[j] -= playerVelocity[j] / 1000;
				}

				player.setPos(playerPosition[0], playerPosition[1]);
			}
		}
	}

	/**
	 * x is a point test: objA's x plus half the guard image width must fall within objB's width; y
	 * is an inclusive interval overlap. E.g. x 100 with guardWidth 20 gives 110, inside objB
	 * spanning 90 to 114.
	 */
	private boolean overlaps(int[] objA, int heightA, int[] objB, int widthB,
			int heightB) {
		if ((objA[0] + this.guardWidth / 2 >= objB[0])
				&& (objB[0] + widthB >= objA[0] + this.guardWidth / 2)
				&& (objA[1] + heightA >= objB[1])
				&& (objB[1] + heightB >= objA[1])) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the room from the layout: background and pattern tiles, collision codes indexed
	 * row*15+column, then a randomly chosen room's pickups and guards.
	 */
	private void loadRoom(int layoutIndex) {
		cellBlocks = null;
		cellBlocks = new int[cellLayouts[layoutIndex].length];

		for (int i = 0; i < cellLayouts[layoutIndex].length; i++) {

			if ((i % patternLayer.getColumns() == 0)
					|| (i % patternLayer.getColumns() == mazeSize[0][0] - 1)) {
				backgroundLayer.setCell(i % patternLayer.getColumns(), i
						/ patternLayer.getColumns(), 1);
			} else {
				backgroundLayer.setCell(i % patternLayer.getColumns(), i
						/ patternLayer.getColumns(), 2);
			}
		}

		for (int i = 0; i < cellLayouts[layoutIndex].length; i++) {
			// Tile values shift by one because TiledLayer tile 0 is empty; a -1 cell shows no
			// pattern and is a wall.
			patternLayer.setCell(i % patternLayer.getColumns(), i
					/ patternLayer.getColumns(),
					cellLayouts[layoutIndex][i] + 1);

			if (cellLayouts[layoutIndex][i] != -1) {
				cellBlocks[i] = 0;
			} else {
				cellBlocks[i] = 1;
			}
		}

		this.room = Math.abs(random.nextInt()) % roomData[this.level].length;
		pickups = null;
		pickups = new int[roomData[this.level][this.room].length][3];

		// System.arraycopy copies row references, so pickups shares its rows with roomData:
		// marking a pickup -1 also marks it where findPickup looks.
		System.arraycopy(roomData[this.level][this.room], 0, pickups, 0,
				pickups.length);
		for(int i = 0; i < pickups.length; i++) {
			// Codes other than 8, 9 and 6 block their cell with code 2; the key can later free
			// codes 0-5.
			if (pickups[i][2] != 8 && pickups[i][2] != 9 && pickups[i][2] != 6) {
				cellBlocks[pickups[i][0] 
						+ pickups[i][1] * mazeSize[0][0]] = 2;

			}
		}

		guards = new Mover[guardPaths[this.level][this.room].length];
		for (int i = 0; i < guards.length; i++) {
			int[] pathStart = new int[] { guardPaths[this.level][this.room][i][1],
					guardPaths[this.level][this.room][i][2] };
			int[] pathEnd = new int[] { guardPaths[this.level][this.room][i][3],
					guardPaths[this.level][this.room][i][4] };

			guards[i] = new Mover();
			guards[i].setPos(pathStart[0] * 32 + 32 - 10 - guardSprite.getWidth(),
					pathStart[1] * 32
							+ (32 - guardSprite.getHeight()) / 2);
			guards[i].setFrame(guardPaths[this.level][this.room][i][0]);
			// 2000 (2 pixels per update) on each axis where start and end differ, signed toward
			// the end: start (3,5), end (3,9) gives (0, 2000).
			guards[i].setVelocity(
					2000 * (pathStart[0] == pathEnd[0] ? 0 : 1)
							* (pathStart[0] < pathEnd[0] ? 1 : -1),
					2000
							* (pathStart[1] == pathEnd[1] ? 0 : 1)
							* (pathStart[1] < pathEnd[1] ? 1 : -1));
		}
	}

	/**
	 * level/10 selects the class that supplies the tables; level is then reduced mod 10 to index
	 * rooms and guard paths while stage keeps the full value. Level 27 uses LevelData, row 7 and
	 * timeLimits[27].
	 */
	public MazeScreen(Graphics graphics, int level, int screenWidth,
			int screenHeight, boolean withAltSprites) {
		super(graphics);
		BaseScreen.activeScreens = 1;
		screenSize[0] = screenWidth;
		screenSize[1] = screenHeight;
		this.altSprites = withAltSprites;
		this.level = level;
		this.stage = level;
		
		if (this.level / 10 == 0) {
			MazeLayoutOne layoutData = new MazeLayoutOne();
			this.cellLayouts = layoutData.getMapTiles();
			this.roomData = layoutData.getItemRooms();
			this.guardPaths = layoutData.getGuardPaths();

			layoutData.release();
		}
		else if (this.level / 10 == 1) {
			MazeLayoutTwo layoutData = new MazeLayoutTwo();
			this.cellLayouts = layoutData.getMapTiles();
			this.roomData = layoutData.getItemRooms();
			this.guardPaths = layoutData.getGuardPaths();

			layoutData.release();
			
		} else if (this.level / 10 == 2) {
			LevelData layoutData = new LevelData();
			this.cellLayouts = layoutData.getMapTiles();
			this.roomData = layoutData.getItemRooms();
			this.guardPaths = layoutData.getGuardPaths();

			layoutData.release();
		} else if (this.level / 10 == 3) {
			MazeLayoutFour layoutData = new MazeLayoutFour();
			this.cellLayouts = layoutData.getMapTiles();
			this.roomData = layoutData.getItemRooms();
			this.guardPaths = layoutData.getGuardPaths();

			layoutData.release();
						
		}
		this.level %= 10;
		// Sprites and the player Mover must exist before resetMaze reads their sizes.
		loadImages();
		resetMaze();
		deadline = System.currentTimeMillis()
				+ timeLimits[this.stage];
		this.state = 1;
	}

	public final void setState(byte state) {
		this.state = state;
	}

	public final void addTime(long time) {
		deadline += time;
	}

	/**
	 * Character sheets split into 2 by 4 frames, the 8 that facing*2+parity selects; the obstacle
	 * sheet gives 2 by 5 frames, one per pickup code, and the timer 13 frames in one column.
	 */
	private void loadImages() {
		try {
			Image spriteImage = null;

			if (this.altSprites) {
				spriteImage = Image.createImage("/maze-char2.png");
			} else {
				spriteImage = Image.createImage("/maze-char2_M.png");
			}

			// These end as half the difference between caught and player frame sizes, since a
			// frame is width/2 and half of it width/4.
			this.spriteOffsetX = spriteImage.getWidth() / 4;
			this.spriteOffsetY = spriteImage.getHeight() / 8;
			this.caughtSprite = new Sprite(spriteImage,
					spriteImage.getWidth() / 2, spriteImage.getHeight() / 4);

			spriteImage = null;

			if (this.altSprites) {
				spriteImage = Image.createImage("/maze-char.png");
			} else {
				spriteImage = Image.createImage("/maze-char_M.png");
			}
			this.spriteOffsetX -= spriteImage.getWidth() / 4;
			this.spriteOffsetY -= spriteImage.getHeight() / 8;

			this.playerSprite = new Sprite(spriteImage,
					spriteImage.getWidth() / 2, spriteImage.getHeight() / 4);

			this.player = new Mover();

			this.backgroundLayer = new TiledLayer(mazeSize[0][0],
					mazeSize[0][1], Image.createImage("/maze-bg.png"), 32, 32);

			this.patternLayer = new TiledLayer(mazeSize[0][0],
					mazeSize[0][1], Image.createImage("/maze-pattern.png"), 32,
					32);

			spriteImage = Image.createImage("/maze-obstacle.png");
			this.obstacleSprite = new Sprite(spriteImage,
					spriteImage.getWidth() / 2, spriteImage.getHeight() / 5);

			spriteImage = Image.createImage("/maze-guard.png");
			guardWidth = spriteImage.getWidth();
			this.guardSprite = new Sprite(spriteImage,
					spriteImage.getWidth(), spriteImage.getHeight() / 4);

			spriteImage = Image.createImage("/timer.png");
			this.digitSprite = new Sprite(spriteImage,
					spriteImage.getWidth(), spriteImage.getHeight() / 13);
		} catch (IOException unused) {
		}
	}

	public final void release() {
		super.release();
	}

	public final void update() {
		super.update();
		if (this.state == 1) {
			updatePlayer();
			updateGuards();

			if (System.currentTimeMillis() > deadline) {
				this.state = 3;
			}
		}
	}

	public final byte getState() {
		return this.state;
	}

	/**
	 * Draws back to front: background, pattern, pickups, guards, player, timer, each shifted by
	 * minus the camera offset.
	 */
	public final void paint() {
		backgroundLayer.setPosition(-this.cameraOffset[0], -this.cameraOffset[1]);
		this.backgroundLayer.paint(this.graphics);
		this.patternLayer.setPosition(-this.cameraOffset[0], -this.cameraOffset[1]);
		this.patternLayer.paint(this.graphics);
		for(int i = 0; i < pickups.length; i++) {	
			if(pickups[i][2] != -1) {
		  obstacleSprite.setPosition(
		  	pickups[i][0] * 32 
		  			+ (32 - obstacleSprite.getWidth()) / 
		  			2 - this.cameraOffset[0], pickups[i][1] * 32
		  			+ (32 - obstacleSprite.getHeight()) / 2
		  			- this.cameraOffset[1]);
			  obstacleSprite.setFrame(pickups[i][2]);
			  obstacleSprite.paint(graphics);
			}
		}

		for (int i = 0; i < guards.length; i++) {
			guards[i]
					.paint(this.graphics, guardSprite,
							-cameraOffset[0],
							-cameraOffset[1]);
		}
		// Blink the player while the penalty cooldown runs
		if (penaltyCooldown % 4 < 2) {
			if (!caught) {
				player.paint(this.graphics, playerSprite,
						-this.cameraOffset[0], -cameraOffset[1]);
			} else {
				player.paint(this.graphics, this.caughtSprite,
						-this.cameraOffset[0] - 5,
						-this.cameraOffset[1] - 5);
			}
		}
		if (this.state == 1) {
			drawTimer(this.graphics, (int) (deadline
					- System.currentTimeMillis()) / 1000);
		}
	}

	/**
	 * Nothing to start: the constructor already sets state 1 and the deadline.
	 */
	public final void start() {
	}

	public final void keepInBounds() {
		int[] position = player.getPos();
		position[0] = Math.max(0, Math.min(mazeSize[0][0] * 32
				- playerSprite.getWidth(), position[0]));
		position[1] = Math.max(0, Math.min(mazeSize[0][1] * 32
				- playerSprite.getHeight(), position[1]));
		int[] velocity = player.getVelocity();
		for (int i = 0; i < position.length; i++) {
			position[i] -= velocity[i] / 1000;
		}
		player.setPos(position[0], position[1]);
	}

	/**
	 * Draws a vertical strip at x = 0 from the top: seconds units, seconds tens, frame 11, minutes
	 * units, minutes tens, frame 10; 135 s gives 5, 1, 11, 2, 0, 10. The sheet's last frame goes
	 * below while the key is held.
	 */
	private void drawTimer(Graphics graphics, int displayTime) {
		int[] digits = { 0, 0, 11, 0, 0, 10 };
		int minuteDigits = displayTime / 60;
		digits[3] = minuteDigits % 10;
		digits[4] = minuteDigits / 10;
		int remainingSeconds = displayTime % 60;
		digits[0] = remainingSeconds % 10;
		digits[1] = remainingSeconds / 10;
		for (int i = 0; i < digits.length; i++) {
			digitSprite.setFrame(digits[i]);
			this.digitSprite.setPosition(0, i * this.digitSprite.getHeight());
			digitSprite.paint(graphics);
		}

		if (hasKey) {
			digitSprite.setFrame(this.digitSprite.getRawFrameCount() - 1);
			digitSprite.setPosition(0, digits.length * digitSprite.getHeight());
			digitSprite.paint(graphics);
		}

	}

	/**
	 * Keys 14, 12, 15 and 13 set facing 0-3, so the tilt keys from dispatchDirection steer the
	 * player; key 16 uses the key.
	 */
	public final void keyPressed(int changedKey) {
		if (this.state == 0) {
			deadline = System.currentTimeMillis() + this.timeLimits[this.stage];
			this.state = 1;
		}
		else if (this.state == 1) {
			int pickupSlot;
			if (changedKey == 16) {
				if (this.hasKey) {
					int[] position = player.getPos();

					position[0] = Math.max(0, Math.min(this.mazeSize[0][0] * 32
							- playerSprite.getWidth(), position[0]));
					position[1] = Math.max(0, Math.min(mazeSize[0][1] * 32
							- playerSprite.getHeight(), position[1]));

					// Same probe as updatePlayer but half a sprite ahead instead of a quarter, so
					// it reaches further into the tile ahead.
					int[] facingTile = new int[] {
							Math.min(mazeSize[0][1] - 1,
									(position[1] + playerSprite.getHeight()
											/ 2 + facing
											% 2 * (facing - 2)
											* playerSprite
													.getHeight() / 2) / 32),
							(position[0]
									+ playerSprite.getWidth()
									/ 2
									+ (facing + 1) % 2 * (facing - 1) * playerSprite.getWidth()
									/ 2) / 32
					};
					// Only a match spends the key; the entry then turns -1, so paint skips it, and
					// its cell becomes free.
					if ((pickupSlot = findPickup(facingTile[1], facingTile[0])) >= 0) {
						hasKey = false;
						pickups[pickupSlot][2] = -1;
						cellBlocks[facingTile[0] * mazeSize[0][0]
								+ facingTile[1]] = 0;
					}
				}

			} else if (changedKey == 14) {
				setDirection((byte) 0);
			} else if (changedKey == 12) {
				setDirection((byte) 1);
			} else if (changedKey == 15) {
				setDirection((byte) 2);
			} else if (changedKey == 13) {
				setDirection((byte) 3);
			}
		}
	}

	/**
	 * Velocity is added to a position scaled by 1000 each step, so 5000 moves 5 pixels and 2000
	 * moves 2.
	 */
	private static final class Mover {
		private int[] pos = { 0, 0 };
		// Position in fixed point, scaled by 1000
		private int[] fixed = { 0, 0 };
		private boolean moving = true;
		private int[] velocity = { 0, 0 };
		private int frame = 0;

		public final void setPos(int xPos, int yPos) {
			this.pos[0] = xPos;
			this.pos[1] = yPos;

			for (int i = 0; i < this.fixed.length; i++) {
				this.fixed[i] = this.pos[i] * 1000;
			}
		}

		public final int[] getPos() {
			// Returns the live array: writing to it moves the pixel position but not the fixed
			// copy until setPos.
			return this.pos;
		}

		public final void setDirection(byte direction, int speed) {
			// Direction 0 gives (-speed, 0), 1 (0, -speed), 2 (speed, 0), 3 (0, speed).
			this.setVelocity(speed * ((direction + 1) % 2)
					* (direction - 1), speed * (direction % 2)
					* (direction - 2));
		}

		public final void setVelocity(int xVel, int yVel) {
			this.velocity[0] = xVel;
			this.velocity[1] = yVel;
		}

		public final void reverse() {
			velocity[0] = -velocity[0];
			this.velocity[1] = -velocity[1];
		}

		public final int[] getVelocity() {
			return this.velocity;
		}

		public final void setMoving(boolean value) {
			this.moving = value;
		}

		public final boolean isMoving() {
			return this.moving;
		}

		public final void step() {
			if (this.moving == true) {
				for (int i = 0; i < this.velocity.length; i++) {
					this.fixed[i] += this.velocity[i];
					this.pos[i] = this.fixed[i] / 1000;
				}
			}
		}

		public final void setFrame(int newFrame) {
			this.frame = newFrame;
		}

		public final int getFrame() {
			return this.frame;
		}

		public final void paint(Graphics graphics, Sprite sprite,
				int offsetX, int offsetY) {
			sprite.setPosition(this.pos[0] + offsetX, this.pos[1] + offsetY);
			sprite.setFrame(this.frame);
			sprite.paint(graphics);
		}
	}
}
