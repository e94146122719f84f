/*
 * Runs four timed mini-games and a control-choice screen as tick-driven step machines that share
 * one set of fields. A caller picks a game with setState, then calls update each tick to advance
 * it, paint to draw it, and keyPressed and keyReleased to feed it keys. state selects the game and
 * step the position inside it, and both update and handleKey move step forward. Games 0 and 1 play
 * out here with their own sprites, tiled layers and per-stage tables indexed by stage. Games 2 and
 * 3 hand play to a BaseScreen built by createScreen and only watch its state. Each game's last
 * step calls finish, and release disposes every sprite, panel, layer and the tilt sensor.
 */
import java.io.IOException;
import java.util.Random;

import com.solbetro.media.ImageUtils;
import com.solbetro.media.MovingSprite;
import com.solbetro.media.Sprite2;
import com.solbetro.ui.MotionSprite;
import com.solbetro.ui.TextPanel;
import font.BitmapFont;
import font.ImageLoader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class GameConfig {
	/**
	 * Values for the static dialogActive flag. Game 0 sets it active when its intro is built, and
	 * sets it back to inactive at its result text and in release.
	 */
	static final int DIALOG_ACTIVE = 1;
	static final int DIALOG_INACTIVE = 0;
	/**
	 * Level index into every 40-entry per-stage table (lightLimits, darkenDelays, passThresholds,
	 * timeLimitsMs, zoneTable, spawnIntervals, passTargets). Each game raises it by one on a pass,
	 * and setState leaves it alone.
	 */
	int stage = 0;
	/**
	 * Selects the game update runs: 0 the darkening-room quiz, 1 the scrolling walk, 2 the maze, 3
	 * music, 100 the control choice. finish sets -1, which no case matches, so update then does
	 * nothing.
	 */
	int state = -1;
	/**
	 * Position in the current game's step machine. update advances it on timers and handleKey
	 * advances it on keys, so a waiting step with an empty case is only left by a key.
	 */
	int step = -1;
	/**
	 * Copy of the last setState value. updateIntro returns to it after the control choice, and
	 * keyPressed tests it to route tilt-mode keys in the maze.
	 */
	int savedState = -1;
	int width;
	int height;
	/**
	 * When false, paint returns at once. Games 2 and 3 clear it around their screens, and game 0
	 * only runs its darkening logic while it is true.
	 */
	boolean drawEnabled = true;
	/**
	 * Public so a caller can poll it; within this class only finish sets it true and only setState
	 * clears it.
	 */
	public boolean finished = false;
	Graphics graphics;

	TextPanel textPanel;
	TextPanel overlayPanel;
	/**
	 * Prompt sprite reused per game: the shake or key prompt in games 0 and 1, and the item card
	 * and the control hint in the maze.
	 */
	MotionSprite motionSprite;
	/**
	 * bgLeft and bgRight share one 640x240 image holding the background twice. paint leapfrogs
	 * them so the scroll shows no gap.
	 */
	MovingSprite bgLeft;
	MovingSprite bgRight;
	MotionSprite playerSprite;
	/**
	 * The single obstacle or falling item of game 1. objectType says which kind it is, and each
	 * pose method changes its speed to match the scroll.
	 */
	MovingSprite movingObject = null;
	/**
	 * Static flag that this class only ever sets to true: when a maze or music screen starts,
	 * ends, or is abandoned mid-play.
	 */
	public static boolean quitRequested = false;
	/**
	 * Passed to RhythmGame when createScreen builds it, so setVolume only affects screens built
	 * afterwards.
	 */
	int volume = 50;
	/**
	 * When true, paint shows only menuPanel, keyPressed stops forwarding keys to the panel and
	 * screen, and the tilt handling of every game pauses.
	 */
	boolean inOverlay = false;
	/**
	 * menuPanel and menuIndex serve state 9000 in handleKey, where up and down flip menuIndex
	 * between 0 and 1.
	 */
	TextPanel menuPanel = null;
	int menuIndex = 0;

	/**
	 * Six cells. Cells 0 and 3 hold fixed tiles 11 and 12, and updateTimer writes the four digits
	 * into cells 1, 2, 4 and 5.
	 */
	TiledLayer timerLayer;
	/**
	 * digitLayer is a 9x1 row and gridLayer a 5x3 block, both cut from num2.png in 30x40 tiles.
	 * Game 0 refills them from tileSets for each question.
	 */
	TiledLayer digitLayer;
	TiledLayer gridLayer;
	/**
	 * Game 0 answer mark: frame 0 after a correct answer, frame 1 after a wrong one, and hidden
	 * while a question is open.
	 */
	Sprite2 resultSprite;
	/**
	 * Play object of games 2 and 3, built by createScreen. paint updates and draws it every frame,
	 * and the update methods poll its getState.
	 */
	BaseScreen screen = null;
	/**
	 * bufferImage, bufferGraphics, textBuffer and lines are scratch space for composing panels.
	 * Every step that fills them sets them back to null before leaving.
	 */
	Image bufferImage;
	Graphics bufferGraphics;
	StringBuffer textBuffer = null;
	String[] lines = null;
	Font textFont;
	int textColor = 0x0; // 黑色字体颜色

	/**
	 * Only stores the target and size and picks two fonts. All game objects are built later by the
	 * steps of each game.
	 */
	public GameConfig(Graphics graphics, int width, int height) {
		this.graphics = graphics;
		this.width = width;
		this.height = height;
		textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);
		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_LARGE);
	}

	public final void setDrawEnabled(boolean enabled) {
		drawEnabled = enabled;
	}

	/**
	 * Starts a game. state and savedState take the value, and step restarts at 0 so the game's
	 * intro is built on the next update. finished is cleared, and stage is kept.
	 */
	public final void setState(int state) {
		this.savedState = state;
		this.state = state;
		this.step = 0;
		this.finished = false;
	}

	/**
	 * Ends the current game. state -1 makes the switch in update match nothing, and finished tells
	 * the caller.
	 */
	private void finish() {
		this.state = -1;
		this.step = -1;
		this.finished = true;
	}

	public final void setVolume(int volume) {
		this.volume = volume;
	}

	/**
	 * Called only from maze step 3 and music step 3, so state is 2 or 3 and screen is always set
	 * before the lock line. Any previous screen is released first. Both screens get height before
	 * width, and paint likewise clips with the two swapped while drawing the screen.
	 */
	private void createScreen() {
		if (screen != null) {
			screen.release();
			screen = null;
		}
		if (state == 2) {
			screen = new MazeScreen(graphics, stage, height, width, useKeys);
		} else if (state == 3) {
			screen = new RhythmGame(graphics, stage, height, width, volume);
		}
		// In the maze, step 4 of updateMazeGame turns tiltX/tiltY into direction keys, so the
		// screen's own tilt reading stays off there and the two cannot send opposing keys.
		screen.inputLocked = useKeys || state == 2;
	}

	public final void update() {
		// TreasureScene.resume adds each pause to pausedTotal; moving the deadline by it keeps the
		// timers of games 0 and 1 from counting time spent in the pause menu.
		deadlineMillis += pausedTotal;
		pausedTotal = 0;
		// Under tilt control, the sensor is made on first use and both axes are read once per tick
		// before any game logic. Every game therefore sees the same tiltX and tiltY for the whole
		// tick.
		if (!useKeys) {
			if (tiltSensor == null) {
				tiltSensor = new TiltSensor();
			}
			tiltX = tiltSensor.readAxis(0);
			tiltY = tiltSensor.readAxis(1);
		}
		switch (state) {
		case 0:
			updateLights();
			break;
		case 1:
			// tileSets and positionSets are only used by game 0, so the other games drop them each
			// tick.
			tileSets = null;
			positionSets = null;
			updatePlayGame();
			break;
		case 2:
			tileSets = null;
			positionSets = null;
			updateMazeGame();
			break;
		case 3:
			tileSets = null;
			positionSets = null;
			updateMusicGame();
			break;
		case 100:
			updateIntro();
			break;
		}
	}

	/**
	 * 控制方式选择界面
	 */
	private void updateIntro() {
		// Step 0 builds the choice panel with two option sprites. Step 1 waits while handleKey
		// swaps their frames; on key 16, handleKey sets useKeys from the focused option and moves
		// to step 2.
		switch (step) {
		case 0:
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);
			textPanel.setBackground("/ga/control.png");
			textPanel.addFileSprite("/ga/sel.png", 231, 44, 1, 45, 71, true);
			textPanel.addFileSprite("/ga/sel2.png", 231, 44, 0, 45, 125, true);
			textPanel.setBorderColor(0x0);
			step++;
			break;
		case 1:
			break;
		case 2:
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			// Goes to whatever game savedState holds, at step 0, so its intro runs on the next
			// tick with the chosen control mode.
			state = savedState;
			step = 0;
			break;
		}
	}

	/**
	 * Light-switch picture of game 0. The three methods below show frame 1 (lit), 2 (dimming) or 0
	 * (dark) of th.png as the room darkens and is restored.
	 */
	MotionSprite tiltSprite;

	private void showTiltDark() {
		int[] frames = { 0 };
		int[] delays = { 10 };
		tiltSprite.setAnimation("/ga/wi/th.png", 100, 65, frames, delays);
		tiltSprite.setEnabled(true);
	}

	private void showTiltLit() {
		int[] frames = { 1 };
		int[] delays = { 10 };
		tiltSprite.setAnimation("/ga/wi/th.png", 100, 65, frames, delays);
		tiltSprite.setEnabled(true);
	}

	private void showTiltDimming() {
		int[] frames = { 2 };
		int[] delays = { 10 };
		tiltSprite.setAnimation("/ga/wi/th.png", 100, 65, frames, delays);
		tiltSprite.setEnabled(true);
	}

	/**
	 * Raw tilt readings from sensor axes 0 and 1, refreshed each tick only under tilt control.
	 * Each game tests its own threshold: 1500 in game 0, 2000 in game 1, 400 in the maze and 1200
	 * in music.
	 */
	int tiltX = 0;
	int tiltY = 0;
	TiltSensor tiltSensor = null;

	/**
	 * 光电游戏逻辑
	 */

	int[][][] tileSets = null;
	/**
	 * For one question, tileSets[setIndex][variant] holds 24 tiles: the first 9 for digitLayer and
	 * the next 15 for gridLayer, row by row. positionSets[setIndex][variant][0] is the digitLayer
	 * cell that shows the pick, and [1] is the digit key that counts as correct.
	 */
	int[][][] positionSets = null;
	int[] lightLimits = { 75000, 75000, 70000, 70000, 70000, 70000, 70000,
			70000, 70000, 70000, 70000, 70000, 65000, 65000, 65000, 65000,
			65000, 65000, 65000, 65000, 65000, 65000, 60000, 60000, 60000,
			60000, 60000, 60000, 60000, 55000, 55000, 55000, 55000, 55000,
			55000, 55000, 55000, 55000, 55000, 55000 };
	/**
	 * Chooses the question set as (stage % 20) / 5, giving 0 to 3. Stage 7 gives 1, and stage 27
	 * also gives 1, but from the other layout class.
	 */
	int setIndex = 0;
	/**
	 * Question within the set. variantOffset and roundCount choose the next question and count the
	 * 8 questions of a stage.
	 */
	int variant = 0;
	int variantOffset = 0;
	int roundCount = 0;
	/**
	 * Digit key chosen at step 4. It is compared with positionSets at step 7 and shown as tile
	 * pickedIndex + 1.
	 */
	int pickedIndex = -1;
	/**
	 * Light level, from 25 (full) down to 0 (dark). Once delayTimer runs out it drops by one per
	 * tick, and every fifth value sets fadeLevel. Each shake or up/down key adds 3.
	 */
	int countdown = -1;
	/**
	 * Ticks the room stays fully lit after each restore, per stage: 30 for stages 0 to 4, 20 for
	 * stages 5 to 19, and 10 from stage 20 on.
	 */
	int[] darkenDelays = { 30, 30, 30, 30, 30, 20, 20, 20, 20, 20, 20, 20, 20, 20,
			20, 20, 20, 20, 20, 20, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
			10, 10, 10, 10, 10, 10, 10, 10, 10 };
	/**
	 * Counts down from darkenDelays[stage] on each drawn tick. While it is negative the room
	 * darkens, and shakes or keys can restore it.
	 */
	int delayTimer = 0;
	/**
	 * Correct answers this stage, 0 to 8. The value -1 marks that the time limit ran out and
	 * selects the timeout result.
	 */
	int correctCount = 0;
	/**
	 * Correct answers needed out of 8: 6 for stages 0 and 1, 7 for stages 2 to 29, and 8 for
	 * stages 30 to 39.
	 */
	int[] passThresholds = { 6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
			7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8,
			8 };
	/**
	 * panelShown and answerShown mark game 0 play as set up. panelShown gates the darkening
	 * visuals, and both flags are cleared at the results and in release.
	 */
	boolean panelShown = false;
	boolean answerShown = false;
	boolean gridHasTiles = false;
	/**
	 * While true, paint covers the top 68 rows with the fade band.
	 */
	boolean highlighted = false;
	/**
	 * Whether paint draws gridLayer. The grid is hidden once the room is fully dark.
	 */
	boolean showGrid = false;
	/**
	 * Brightness step, 0 to 4. paint multiplies it by 63 to get a gray, so 4 gives 252 and 0 gives
	 * black.
	 */
	int fadeLevel = 4;
	boolean overlayActive = false;
	/**
	 * Any game that sees this true on its next update clears it and jumps to its exit step, ending
	 * the game.
	 */
	boolean pendingEvent = false;
	Font titleFont;
	static int dialogActive = DIALOG_INACTIVE;

	/**
	 * Game 0 tick: checks the clock, runs the current step, then, while drawEnabled is set, dims
	 * the room and applies tilt shakes.
	 */
	private void updateLights() {
		// An abort stops the clock and goes to step 12, which finishes without a result screen.
		if (pendingEvent) {
			pendingEvent = false;
			timerRunning = false;
			step = 12;
		}
		if (timerRunning) {
			// The cast applies before the division, so the milliseconds are narrowed to int first;
			// 75000 ms left shows as 75 s.
			long remaining = deadlineMillis - System.currentTimeMillis();
			updateTimer((int) remaining / 1000);
			// Running out of time jumps straight to the results with correctCount -1, even in the
			// middle of a question.
			if (System.currentTimeMillis() > deadlineMillis) {
				step = 10;
				correctCount = -1;
			}
		}
		switch (step) {
		case 0:
			// Step 0 builds the instructions, the answer mark, and the prompt and switch sprites,
			// and picks the question set. All of these stay hidden until play begins.
			dialogActive = DIALOG_ACTIVE;
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);
			// 图片创建
			bufferImage = ImageUtils.createBlankImage(320, 240);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.drawImage(ImageLoader.loadImage("/ga/wi/bg01.png"),
					0, 0, Graphics.TOP | Graphics.LEFT);
			// 文字设置
			bufferGraphics.setFont(textFont);
			bufferGraphics.setColor(textColor);

			textBuffer = new StringBuffer(
					"光线不足，又要做功课快摇动灯开关，赶紧完成！\n玩法：\n在限时内按数字键回答所有问题。当画面变黑，玩家请摇动手机或按键令画面复原\n");
			if (!useKeys) {
				textBuffer.append("摇动控制：\n按数字键回答\n上下摇动开灯\n");
			} else {
				textBuffer.append("按键控制：\n按数字键回答\n按上下键开灯\n");
			}
			// Text is wrapped to 125 px, and lines are stacked one glyph height plus 1 apart,
			// starting from y 25.
			lines = BitmapFont.wrapText(textBuffer.toString(), 125);
			for (int i = 0; i < lines.length; i++) {
				BitmapFont.drawString(bufferGraphics, lines[i], 25, 25
						+ i * (BitmapFont.getGlyphHeight() + 1), Graphics.TOP
						| Graphics.LEFT);
			}
			textPanel.setBackgroundImage(bufferImage);
			textBuffer = null;
			lines = null;
			bufferImage = null;
			bufferGraphics = null;
			panelShown = true;
			answerShown = true;
			highlighted = false;
			resultSprite = new Sprite2(graphics, "/ga/wi/result.png", 100, 100);
			resultSprite.setPosition(118, 25);
			resultSprite.setVisible(false);
			if (motionSprite != null) {
				motionSprite.dispose();
				motionSprite = null;
			}
			motionSprite = new MotionSprite(graphics, 40, 40);
			motionSprite.setPosition(276, 73);
			int[] frames = { 0, 1 };
			int[] delays = { 10, 10 };
			// Tilt control and key control get different prompt images with the same two-frame
			// blink.
			if (!useKeys) {
				motionSprite.setAnimation("/ga/wi/motion.png", 40, 40, frames,
						delays);
			} else {
				motionSprite.setAnimation("/ga/wi/motion2.png", 40, 40, frames,
						delays);
			}
			motionSprite.setEnabled(false);
			if (tiltSprite != null) {
				tiltSprite.dispose();
				tiltSprite = null;
			}
			tiltSprite = new MotionSprite(graphics, 100, 65);
			tiltSprite.setPosition(21, 82);
			int[] tiltFrames = { 1 };
			int[] tiltDelays = { 10 };
			tiltSprite.setAnimation("/ga/wi/th.png", 100, 65, tiltFrames, tiltDelays);
			tiltSprite.setEnabled(false);

			// Stages 0 to 19 take their questions from MazeLayoutThree and later stages from
			// MazeLayoutFive. The layout object is released once its arrays are taken.
			if (stage < 20) {
				MazeLayoutThree layout = new MazeLayoutThree();
				tileSets = layout.getTileSets();
				positionSets = layout.getPositionSets();
				layout.release();
			} else {
				MazeLayoutFive layout = new MazeLayoutFive();
				tileSets = layout.getTileSets();
				positionSets = layout.getPositionSets();
				layout.release();
			}

			setIndex = (stage % 20) / 5;
			// nextInt() % length lies between -(length-1) and length-1, so negating a negative
			// result gives an index from 0 to length-1. With length 6, -4 becomes 4.
			variant = random.nextInt() % tileSets[setIndex].length;
			variant = variant < 0 ? -variant : variant;
			roundCount = 0;
			step++;
			// Falls through, so a key before the next tick still leaves the delay and countdown set.
		case 1:
			// While the instructions are up, this runs every tick and refills delayTimer and
			// countdown, so the room cannot start darkening before play.
			delayTimer = darkenDelays[stage]; // 画面变黑前的延迟
			countdown = 25;
			break;
		case 2:
			// Step 2, reached by a key, builds the play screen. bg02.png starts at y 68, leaving
			// the top 68 rows for the fade band that paint draws.
			motionSprite.setEnabled(false);
			tiltSprite.setEnabled(true);
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);
			// 图片创建
			bufferImage = ImageUtils.createBlankImage(width, height);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.drawImage(ImageLoader.loadImage("/ga/wi/bg02.png"),
					0, 68, Graphics.TOP | Graphics.LEFT);
			textPanel.addImageSprite(bufferImage, width, height, 0, 0, 0, false);
			bufferGraphics = null;
			bufferImage = null;
			try {
				digitLayer = new TiledLayer(9, 1, Image
						.createImage("/ga/wi/num2.png"), 30, 40);
				gridLayer = new TiledLayer(5, 3, Image
						.createImage("/ga/wi/num2.png"), 30, 40);
			} catch (IOException e) {
			}
			// gridLayer at (85, 100) spans 5 × 30 by 3 × 40, which is 150x120: the same area paint
			// fills behind it.
			digitLayer.setPosition(25, 16);
			gridLayer.setPosition(85, 100);

			if (overlayPanel != null) {
				overlayPanel.dispose();
				overlayPanel = null;
			}
			overlayPanel = new TextPanel(graphics, width, height);
			overlayPanel.setState(true, false);
			overlayActive = true;

			timerLayer = null;
			try {
				timerLayer = new TiledLayer(6, 1, Image
						.createImage("/ga/timer.png"), 20, 30);
			} catch (IOException e) {
			}
			timerLayer.setPosition(190, 210);
			// Cell values are TiledLayer tile indices, where 0 is empty; this is why updateTimer
			// writes digit + 1.
			timerLayer.setCell(0, 0, 11);
			timerLayer.setCell(3, 0, 12);
			// lightLimits has 40 entries like darkenDelays and passThresholds. The limit is in
			// milliseconds; 75000 gives 75 s.
			deadlineMillis = System.currentTimeMillis() + lightLimits[stage];
			timerRunning = true;
			step++;
			break;
		case 3:
			// Step 3 loads the current variant into both layers. gridHasTiles records whether any
			// of the 15 grid cells is non-empty.
			gridHasTiles = false;
			showGrid = false;
			resultSprite.setVisible(false);
			for (int idx = 0; idx < 9; idx++) {
				digitLayer.setCell(idx, 0, tileSets[setIndex][variant][idx]);
			}
			for (int idx = 0; idx < 15; idx++) {
				gridLayer.setCell(idx % 5, idx / 5,
						tileSets[setIndex][variant][idx + 9]);
				if (tileSets[setIndex][variant][idx + 9] != 0) {
					gridHasTiles = true;
					showGrid = true;
				}
			}
			// If the grid has tiles and the room is already darkening, the shake prompt shows at
			// once; otherwise the grid is shown while the light lasts.
			if (gridHasTiles) {
				if (delayTimer < 0) {
					motionSprite.setEnabled(true);
				} else {
					showGrid = true;
				}

			} else {
				// A question with an empty grid needs no prompt.
				motionSprite.setEnabled(false);
			}
			step++;
			break;
		// Step 4 waits for a digit key. handleKey stores it in pickedIndex and moves to step 5.
		case 4:
			break;
		case 5:
			// Shows the pick in the question's blank cell, then holds it for 10 ticks in step 6.
			digitLayer.setCell(positionSets[setIndex][variant][0], 0,
					pickedIndex + 1);
			waitTicks = 10;
			step++;
			break;
		case 6:
			if (--waitTicks == 0) {
				step++;
			}
			break;
		case 7:
			// The answer is correct when the digit matches positionSets[...][1]. The mark then
			// stays for 10 ticks in step 8.
			if (positionSets[setIndex][variant][1] == pickedIndex) {
				resultSprite.setFrame(0);
				correctCount++;
			} else {
				resultSprite.setFrame(1);
			}
			resultSprite.setVisible(true);
			waitTicks = 10;
			step++;
			break;
		case 8:
			if (--waitTicks == 0) {
				step++;
			}
			break;
		case 9:
			variantOffset = random.nextInt() % tileSets[setIndex].length;
			variantOffset = variantOffset < 0 ? -variantOffset : variantOffset;
			// Moves ahead by a random offset plus 5, wrapped to the set size. With 10 variants,
			// variant 3 and offset 7 give (3 + 7 + 5) % 10 = 5.
			variant = (variant + variantOffset + 5) % tileSets[setIndex].length;
			roundCount++;
			// Eight questions per stage, then the results; otherwise back to step 3 for the next
			// question.
			if (roundCount == 8) {
				step++;
			} else {
				step = 3;
			}
			break;
		case 10:
			// Step 10 clears the play objects and shows the grade picture: frame 2 for a timeout,
			// 0 for all 8 right, 1 for a pass and 3 for a fail.
			overlayActive = false;
			timerRunning = false;
			// Play is over, so the room stops darkening: a pass at the last stage raises stage
			// past the end of darkenDelays, which the restore below and in handleKey would read.
			delayTimer = Integer.MAX_VALUE;
			if (motionSprite != null) {
				motionSprite.dispose();
				motionSprite = null;
			}
			if (tiltSprite != null) {
				tiltSprite.dispose();
				tiltSprite = null;
			}
			panelShown = false;
			answerShown = false;
			digitLayer = null;
			gridLayer = null;
			if (resultSprite != null) {
				resultSprite.dispose();
				resultSprite = null;
			}

			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);
			textPanel.setBackground("/ga/wi/rc.png");
			if (correctCount == -1) {
				textPanel.addFileSprite("/ga/wi/g.png", 64, 32, 2, 108, 41,
						false);
			} else if (correctCount == 8) {
				textPanel.addFileSprite("/ga/wi/g.png", 64, 32, 0, 108, 41,
						false);
			} else if (correctCount >= passThresholds[stage]) {
				textPanel.addFileSprite("/ga/wi/g.png", 64, 32, 1, 108, 41,
						false);
			} else {
				textPanel.addFileSprite("/ga/wi/g.png", 64, 32, 3, 108, 41,
						false);
			}
			// Step 16 counts these 30 ticks down past 0, 31 ticks in all, before step 17 writes
			// the text.
			waitTicks = 30;
			step = 16;
			break;
		case 12:
			// Step 12 is reached from an abort or from a key on the final text. It ends the game
			// and stops drawing.
			finish();
			drawEnabled = false;
			break;
		case 16:
			if (--waitTicks < 0) {
				step++;
			}
			break;
		case 17:
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			// Step 17 writes the result text, and a pass also raises stage. Step 11 then waits for
			// a key, which handleKey turns into step 12.
			dialogActive = DIALOG_INACTIVE;
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);
			// 图片创建
			bufferImage = ImageUtils.createBlankImage(width, height);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.drawImage(ImageLoader.loadImage("/ga/wi/bg01.png"),
					0, 0, Graphics.TOP | Graphics.LEFT);
			// 文字设置
			bufferGraphics.setFont(textFont);
			bufferGraphics.setColor(textColor);

			if (correctCount == -1) {
				BitmapFont.drawString(bufferGraphics, "不好了，家里",
						20, 35, Graphics.TOP | Graphics.LEFT);
				BitmapFont.drawString(bufferGraphics, "没电功课做不",
						20, 35 + BitmapFont
						.getGlyphHeight(), Graphics.TOP
						| Graphics.LEFT);
				BitmapFont.drawString(bufferGraphics, "完！", 20, 35
						+ 2 * (BitmapFont.getGlyphHeight()), Graphics.TOP
						| Graphics.LEFT);
			} else if (correctCount >= passThresholds[stage]) {
				BitmapFont.drawString(bufferGraphics, "真好，功课做",
						20, 35, Graphics.TOP | Graphics.LEFT);
				BitmapFont.drawString(bufferGraphics, "完了！",
						20, 35 + BitmapFont
						.getGlyphHeight(), Graphics.TOP
						| Graphics.LEFT);
				stage++;
			} else {
				BitmapFont.drawString(bufferGraphics, "功课做错了,又",
						20, 35, Graphics.TOP | Graphics.LEFT);
				BitmapFont.drawString(bufferGraphics, "要重做！",
						20, 35 + BitmapFont
						.getGlyphHeight(), Graphics.TOP
						| Graphics.LEFT);
			}

			textPanel.setBackgroundImage(bufferImage);
			bufferImage = null;
			bufferGraphics = null;
			step = 11;
			break;
		}

		if (drawEnabled) {
			// Darkening: once delayTimer goes negative, countdown falls by one per tick. Each
			// multiple of 5 (20, 15, 10, 5, 0) sets fadeLevel to countdown / 5 and shows the
			// dimming switch frame. At 0 the room is black, the switch shows dark, and the grid
			// hides.
			if (--delayTimer < 0) {
				if (--countdown >= 0) {
					if (countdown % 5 == 0 && panelShown) {
						motionSprite.setEnabled(true);
						highlighted = true;
						fadeLevel = countdown / 5;
						if (countdown / 5 == 0) {
							showTiltDark();
							showGrid = false;
						} else {
							showTiltDimming();
							showGrid = true;
						}
						if (gridHasTiles) {
							// take no action now
						}

					}
				} else {
					// Below 0, countdown is held at 0, so the block above does not repeat while
					// the room is fully dark.
					countdown = 0;
				}
			}

			if (!useKeys) {
				if (!inOverlay) {
					if (delayTimer < 0) {
						// Each tick with tiltX beyond ±1500 adds 3, while the tick's decay takes
						// 1, a net gain of 2. From dark the level goes 3, 5, 7 and so on, so 10
						// shaking ticks reach 21 and relight the room.
						if (tiltX < -1500 || tiltX > 1500) {
							countdown += 3;
						}
						// Above 19, the room relights: the delay restarts and countdown is set to
						// 20, one step below the 25 that the key path uses.
						if (countdown > 19) {
							delayTimer = darkenDelays[stage];
							countdown = 20;
							if (panelShown) {
								showTiltLit();
								textPanel.setSpriteFrame(0, 0);
								motionSprite.setEnabled(false);
								highlighted = false;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * timerRunning turns on when a game's play screen appears and off at its end. While it is on,
	 * the update methods check deadlineMillis and paint draws timerLayer.
	 */
	boolean timerRunning = false;
	/**
	 * Absolute deadline in milliseconds. update pushes it forward by pausedTotal each tick.
	 */
	long deadlineMillis = 0;
	/**
	 * Writes seconds as minutes and seconds. Cells 1 and 2 are the minute tens and units, cells 4
	 * and 5 the second tens and units, each as tile digit + 1. For example, 75 s gives tiles 1, 2,
	 * 2 and 6, for 01 and 15.
	 */
	private void updateTimer(int seconds) {
		timerLayer.setCell(1, 0, seconds / 10 / 60 + 1);
		timerLayer.setCell(2, 0, seconds / 60 % 10 + 1);
		timerLayer.setCell(4, 0, (seconds % 60) / 10 + 1);
		timerLayer.setCell(5, 0, (seconds % 60) % 10 + 1);
	}
	
	/**
	 * 游戏逻辑2
	 */
	Random random = new Random();

	/**
	 * Current object kind in game 1: 0 for none, 1 and 2 for ground obstacles (01.png and 02.png),
	 * 3 and 4 for falling items drawn from the i*.png pictures. Catches and removals reset it to
	 * 0.
	 */
	int objectType = 0;
	/**
	 * True while movingObject is in play. The spawn countdown only runs while it is false.
	 */
	boolean objectActive;
	/**
	 * Ticks until the next spawn. It is refilled from spawnIntervals[stage] at each spawn and
	 * paused under tilt control while the player stands.
	 */
	int spawnTimer = -1;
	/**
	 * Objects got past this stage. Reaching passTargets[stage] wins.
	 */
	int passCount = 0;
	/**
	 * Under tilt control, whether shaking has the player moving. Only tilt branches clear it, so
	 * under key control it stays true.
	 */
	boolean moveEnabled = true;
	/**
	 * Ticks of movement left after the last shake. Each shake sets it to 20.
	 */
	int moveCooldown;
	int cursorIndex;
	long lastTick;
	long pausedTotal;

	/**
	 * Per-stage time limit in milliseconds: 40 s for the first nine stages, rising to 165 s at
	 * stage 39.
	 */
	int[] timeLimitsMs = { 40000, 40000, 40000, 40000, 40000, 40000, 40000,
			40000, 40000, 50000, 50000, 50000, 50000, 50000, 55000, 55000,
			55000, 55000, 55000, 70000, 70000, 70000, 70000, 70000, 75000,
			75000, 75000, 75000, 85000, 85000, 85000, 85000, 95000, 105000,
			115000, 125000, 135000, 145000, 155000, 165000 };
	/**
	 * Per-stage spawn thresholds on a roll of 0 to 99: below [0] gives type 1, below [1] type 2,
	 * and below [2] type 3. At stage 6, with {10, 40, ...}, roll 5 gives type 1, 25 gives type 2
	 * and 70 gives type 3.
	 */
	int[][] zoneTable = { { 0, 0, 100, 100 }, { 0, 0, 100, 100 },
			{ 0, 0, 100, 100 }, { 0, 0, 100, 100 }, { 0, 20, 100, 100 },
			{ 0, 20, 100, 100 }, { 10, 40, 100, 100 }, { 10, 40, 100, 100 },
			{ 15, 45, 100, 100 }, { 15, 45, 100, 100 }, { 15, 45, 100, 100 },
			{ 20, 50, 100, 100 }, { 20, 50, 100, 100 }, { 30, 55, 100, 100 },
			{ 30, 55, 100, 100 }, { 30, 55, 100, 100 }, { 35, 55, 100, 100 },
			{ 35, 55, 100, 100 }, { 35, 55, 100, 100 }, { 35, 55, 100, 100 },
			{ 35, 55, 100, 100 }, { 35, 55, 100, 100 }, { 35, 55, 100, 100 },
			{ 35, 55, 100, 100 }, { 40, 60, 100, 100 }, { 40, 60, 100, 100 },
			{ 40, 60, 100, 100 }, { 40, 60, 100, 100 }, { 40, 60, 100, 100 },
			{ 40, 60, 100, 100 }, { 40, 60, 100, 100 }, { 40, 65, 100, 100 },
			{ 40, 65, 100, 100 }, { 40, 65, 100, 100 }, { 40, 65, 100, 100 },
			{ 40, 65, 100, 100 }, { 40, 65, 100, 100 }, { 40, 65, 100, 100 },
			{ 40, 65, 100, 100 }, { 40, 65, 100, 100 } };
	/**
	 * Ticks between one object leaving and the next one spawning, per stage, falling from 55 early
	 * on to 15 at the end.
	 */
	int[] spawnIntervals = { 55, 55, 45, 45, 45, 55, 55, 45, 45, 45, 55, 55,
			45, 45, 45, 45, 45, 45, 45, 45, 35, 35, 35, 35, 35, 35, 35, 35,
			35, 25, 25, 25, 25, 25, 25, 25, 15, 15, 15, 15, };

	/**
	 * Objects to get past to win each stage, rising from 3 to 43.
	 */
	int[] passTargets = { 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 6, 6, 6, 7,
			7, 7, 8, 8, 9, 9, 9, 10, 10, 11, 11, 13, 14, 15, 15, 17, 19, 21,
			36, 36, 40, 43 };

	/**
	 * Last key seen at game 1 step 3.
	 */
	int lastKey = 0;

	/**
	 * Both background strips start and stop together, so they stay 640 px apart.
	 */
	private void startScrolling() {
		bgLeft.setMoving(true);
		bgRight.setMoving(true);
	}

	private void stopScrolling() {
		bgLeft.setMoving(false);
		bgRight.setMoving(false);
	}

	/**
	 * Walk pose, playerPose 0. Under tilt control without moveEnabled it stands instead, and any
	 * obstacle keeps only its vertical motion. It also stands while a type 2 block is within 85
	 * px.
	 */
	private void setWalkPose() {
		if (useKeys || moveEnabled) {
			if (movingObject != null) {
				if (objectType == 2) {
					if (playerPose == 1) {
						if (movingObject.getX() < playerSprite.getX() + 85) {
							setHoldPose();
							return;
						}
					}
				}
			}
		} else {
			setHoldPose();
			if (objectType > 0) {
				movingObject.setSpeed(0, movingObject.getSpeedY());
			}
			return;
		}
		// A jump moves the sprite up by 15 twice and back down. Resetting to (70, 145) here lands
		// the player even when walking interrupts a jump mid-air, as a win at the pass check does.
		if (playerPose == 2) {
			playerSprite.setPosition(70, 145);
		}
		playerPose = 0;
		running = false;
		int[] frames = { 0, 2, 3 };
		int[] delays = { 3, 3, 3 };
		playerSprite.setAnimation("/ga/pl/p2.png", 82, 79, frames, delays);
		playerSprite.setEnabled(true);
		if (movingObject != null) {
			// Falling items keep the fall rate given by getSpeedY(); ground obstacles only
			// scroll.
			if (objectType == 3 || objectType == 4) {
				movingObject.setSpeed(-10000, movingObject.getSpeedY());
			} else {
				movingObject.setSpeed(-10000, 0);
			}
			movingObject.setMoving(true);
		}
		// Walking scrolls the backgrounds at -10000, the same horizontal rate given to the
		// obstacle above.
		bgLeft.setSpeed(-10000, 0);
		bgRight.setSpeed(-10000, 0);
		startScrolling();
		if (!useKeys) {
			motionSprite.setEnabled(false);
		}
	}

	/**
	 * Run pose, set by key 15. It works like setWalkPose but with twice the scroll rate and faster
	 * frames. running records it so newly spawned obstacles match.
	 */
	private void setRunPose() {
		// Unlike setWalkPose, this stops the run for any type 2 block while the player stands,
		// with no distance check.
		if (useKeys || moveEnabled) {
			if (objectType == 2) {
				if (playerPose == 1) {
					setHoldPose();
					return;
				}
			}
		} else {
			setHoldPose();
			if (objectType > 0) {
				movingObject.setSpeed(0, movingObject.getSpeedY());
			}
			return;
		}
		playerPose = 0;
		running = true;
		int[] frames = { 0, 2, 3 };
		int[] delays = { 2, 2, 2 };
		playerSprite.setAnimation("/ga/pl/p2.png", 82, 79, frames, delays);
		playerSprite.setEnabled(true);
		if (movingObject != null) {
			if (objectType == 3 || objectType == 4) {
				movingObject.setSpeed(-20000, movingObject.getSpeedY());
			} else {
				movingObject.setSpeed(-20000, 0);
			}
			movingObject.setMoving(true);
		}
		bgLeft.setSpeed(-20000, 0);
		bgRight.setSpeed(-20000, 0);
		startScrolling();
		if (!useKeys) {
			motionSprite.setEnabled(false);
		}
	}

	/**
	 * Standing pose, playerPose 1. Scrolling stops, falling items keep falling, and under tilt
	 * control the shake prompt is shown.
	 */
	private void setHoldPose() {
		playerPose = 1;
		running = false;
		int[] frames = { 0 };
		int[] delays = { 10 };
		playerSprite.setAnimation("/ga/pl/p2.png", 82, 79, frames, delays);
		playerSprite.setEnabled(true);
		if (movingObject != null) {
			if (objectType == 3 || objectType == 4) {
				movingObject.setSpeed(0, movingObject.getSpeedY());
			} else {
				movingObject.setMoving(false);
			}
		}
		stopScrolling();
		if (!useKeys) {
			motionSprite.setEnabled(true);
		}
	}

	/**
	 * Pose after catching an item, playerPose 4. It puts the sprite back at (70, 145) and stops
	 * scrolling.
	 */
	private void setCatchPose() {
		playerPose = 4;
		running = false;
		int[] frames = { 1 };
		int[] delays = { 10 };
		playerSprite.setAnimation("/ga/pl/p2.png", 82, 79, frames, delays);
		playerSprite.setEnabled(true);
		playerSprite.setPosition(70, 145);
		if (movingObject != null) {
			if (objectType == 3 || objectType == 4) {
			} else {
				if (objectType == 3 || objectType == 4) {
					movingObject.setSpeed(0, movingObject.getSpeedY());
				} else {
					movingObject.setMoving(false);
				}
			}
		}
		stopScrolling();
		if (!useKeys) {
			motionSprite.setEnabled(false);
		}
	}

	/**
	 * Pose after a type 4 hit, playerPose 5. It hides the player and rests the obstacle 20 px above
	 * the bottom edge; movingObject must not be null.
	 */
	private void setFailPose() {
		playerPose = 5;
		running = false;
		playerSprite.setEnabled(false);
		movingObject.setPosition(movingObject.getX(), height - 20
				- movingObject.height);
		movingObject.setMoving(false);
		stopScrolling();
		if (!useKeys) {
			motionSprite.setEnabled(false);
		}
	}

	/**
	 * Jump pose, playerPose 2. Its seven frames at 3 ticks run 21 ticks, against the 18-tick jump in
	 * steps 4 to 7. Scrolling goes on unless the obstacle is a type 2 block.
	 */
	private void setJumpPose() {
		playerPose = 2;
		running = false;
		// The frames only animate the jump. The sprite's y is moved by steps 4 to 7, not by the
		// animation.
		int[] frames = { 6, 7, 5, 8, 9, 5, 5 };
		int[] delays = { 3, 3, 3, 3, 3, 3, 3 };
		playerSprite.setAnimation("/ga/pl/p2.png", 82, 79, frames, delays);
		playerSprite.setEnabled(true);
		if (movingObject != null) {
			// A type 2 block stays stopped during the jump, and under tilt control without
			// moveEnabled nothing resumes scrolling.
			if (objectType != 2) {
				if (moveEnabled) {
					startScrolling();
					movingObject.setMoving(true);
				}
			}
		} else {
			if (moveEnabled) {
				startScrolling();
			}
		}
		if (!useKeys) {
			motionSprite.setEnabled(false);
		}
	}

	/**
	 * Dodge pose, playerPose 3, held 20 ticks after key 12; scrolling stops.
	 */
	private void setDodgePose() {
		playerPose = 3;
		running = false;
		int[] frames = { 4, 5 };
		int[] delays = { 10, 10 };
		playerSprite.setAnimation("/ga/pl/p2.png", 82, 79, frames, delays);
		playerSprite.setEnabled(true);
		if (movingObject != null) {
			if (objectType == 3 || objectType == 4) {
				movingObject.setSpeed(0, movingObject.getSpeedY());
			} else {
				movingObject.setMoving(false);
			}
		}
		stopScrolling();
		if (!useKeys) {
			motionSprite.setEnabled(false);
		}
	}

	/**
	 * Game 1 tick: checks the clock and runs the current step. Then, from step 3 and below step
	 * 800, it handles spawning, collisions by pose, and tilt movement.
	 */
	private void updatePlayGame() {
		// An abort goes to step 1000, which ends the game with no message.
		if (pendingEvent) {
			pendingEvent = false;
			timerRunning = false;
			step = 1000;
		}
		// A timeout sets pendingAction 4, so step 900 shows the too-slow message.
		if (timerRunning) {
			long remaining = deadlineMillis - System.currentTimeMillis();
			updateTimer((int) remaining / 1000);
			if (System.currentTimeMillis() > deadlineMillis) {
				pendingAction = 4;
				step = 900;
			}
		}
		switch (step) {
		case 0:
			// A fresh Random, seeded from the old one, for each play.
			random = new Random(random.nextLong());
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);
			// 图片创建
			bufferImage = ImageUtils.createBlankImage(width, height);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.drawImage(ImageLoader.loadImage("/ga/pl/bg.png"), 0,
					0, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(ImageLoader.loadImage("/ga/pl/s.png"),
					175, 67, Graphics.TOP | Graphics.LEFT);

			// A black and then a white rounded rectangle, inset by 2 px, form the bordered box the
			// instructions are drawn into.
			bufferGraphics.setColor(0x0);
			bufferGraphics.fillRoundRect(8, 0, 175, 240, 8, 8);
			bufferGraphics.setColor(255, 255, 255);
			bufferGraphics.fillRoundRect(10, 2, 171, 236, 8, 8);

			textBuffer = new StringBuffer(
					"爸爸午膳时间到了，要尽快送他午饭以免爸爸肚子饿。但工地有很多危险的障碍物，七仔绝不能掉以轻心呀！\n玩法：\n控制七仔往前走，并避开各种障碍物前往终点");

			textBuffer.append("注意：\n沿途有2种障碍物:\n1.七仔需要避开的；\n2.七仔需要消灭的。\n");
			if (!useKeys) {
				textBuffer.append("摇动控制：\n不断摇动以控制七仔往前走\n");
			} else {
				textBuffer.append("按键控制：\n");
			}
			textBuffer.append("按上键跳起\n按下键快跑\n按左键站住\n按右键吹散障碍物");

			lines = BitmapFont.wrapText(textBuffer.toString(), 150);
			for (int i = 0; i < lines.length; i++) {
				BitmapFont.drawString(bufferGraphics, lines[i], 22, 12
						+ i * (BitmapFont.getGlyphHeight() + 1), Graphics.TOP
						| Graphics.LEFT);
			}
			textPanel.setBackgroundImage(bufferImage);
			textBuffer = null;
			lines = null;
			bufferGraphics = null;
			bufferImage = null;
			step++;
			break;
		// Step 1 waits on the instructions; key 16 in handleKey moves on to step 2.
		case 1:
			break;
		case 2:
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			if (overlayPanel != null) {
				overlayPanel.dispose();
				overlayPanel = null;
			}
			overlayPanel = new TextPanel(graphics, width, height);
			overlayPanel.setState(true, true);
			overlayActive = true;

			if (bgLeft != null) {
				bgLeft.dispose();
				bgLeft = null;
			}
			if (bgRight != null) {
				bgRight.dispose();
				bgRight = null;
			}
			if (motionSprite != null) {
				motionSprite.dispose();
				motionSprite = null;
			}
			if (!useKeys) {
				motionSprite = new MotionSprite(graphics, 40, 40);
				motionSprite.setPosition(276, 73);
				int[] frames = { 0, 1 };
				int[] delays = { 10, 10 };
				motionSprite.setAnimation("/ga/wi/motion.png", 40, 40, frames,
						delays);
				motionSprite.setEnabled(false);
			}

			// The strip image holds bg.png twice side by side, 640 px wide. Two sprites of it
			// start at -20 and 620, 640 px apart, and paint keeps moving whichever falls behind in
			// front of the other.
			bufferImage = ImageUtils.createBlankImage(640, 240);
			bufferGraphics = bufferImage.getGraphics();
			Image bgImg = ImageLoader.loadImage("/ga/pl/bg.png");
			bufferGraphics.drawImage(bgImg, 0, 0, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(bgImg, 320, 0, Graphics.TOP | Graphics.LEFT);
			bgLeft = new MovingSprite(graphics, bufferImage, 640, 240);
			bgLeft.setPosition(-20, 0);
			bgLeft.setSpeed(-10000, 0);
			bgRight = new MovingSprite(graphics, bufferImage, 640, 240);
			bgRight.setPosition(620, 0);
			bgRight.setSpeed(-10000, 0);
			playerSprite = new MotionSprite(graphics, 82, 79);
			playerSprite.setPosition(70, 145);
			playerSprite.setEnabled(false);
			// Under tilt control the player starts standing until the first shake; under key
			// control the player starts walking.
			if (!useKeys) {
				moveEnabled = false;
				setHoldPose();
			} else {
				setWalkPose();
			}
			timerLayer = null;
			try {
				timerLayer = new TiledLayer(6, 1, Image
						.createImage("/ga/timer.png"), 20, 30);
			} catch (IOException e) {
			}
			timerLayer.setPosition(190, 10);
			timerLayer.setCell(0, 0, 11);
			timerLayer.setCell(3, 0, 12);
			// The deadline comes from timeLimitsMs, and the first object spawns 10 ticks in.
			deadlineMillis = System.currentTimeMillis() + timeLimitsMs[stage];
			timerRunning = true;
			spawnTimer = 10;
			step++;
			break;
		// Step 3 is normal play; from here, keys in handleKey switch poses.
		case 3:
			break;
		// Steps 4 to 7 are the jump: up 15 after 3 ticks, up 15 after 3 more, down 15 after 9, and
		// down 15 after 3. That is 18 ticks in all with a 30 px peak, after which walking resumes
		// at step 3.
		case 4:
			if (--waitTicks == 0) {
				playerSprite.setPosition(playerSprite.getX(), playerSprite.getY()
						- 15);
				waitTicks = 3;
				step++;
			}
			break;
		case 5:
			if (--waitTicks == 0) {
				playerSprite.setPosition(playerSprite.getX(), playerSprite.getY()
						- 15);
				waitTicks = 9;
				step++;
			}
			break;
		case 6:
			if (--waitTicks == 0) {
				playerSprite.setPosition(playerSprite.getX(), playerSprite.getY()
						+ 15);
				waitTicks = 3;
				step++;
			}
			break;
		case 7:
			if (--waitTicks == 0) {
				playerSprite.setPosition(playerSprite.getX(), playerSprite.getY()
						+ 15);
				setWalkPose();
				step = 3;
			}
			break;
		// Step 20 ends a 20-tick dodge. A type 2 block within 85 px of the player is turned around
		// and removed 3 ticks later in step 21; otherwise walking resumes.
		case 20:
			if (--waitTicks == 0) {
				setHoldPose();
				if (movingObject.getX() < playerSprite.getX() + 85) {
					if (objectType == 2) {
						movingObject.turnAround();
						waitTicks = 3;
						step++;
						break;
					}
				}
				setWalkPose();
				step = 3;
			}
			break;
		// Removing the block counts as getting past it, with the same win test as objects leaving
		// the screen.
		case 21:
			if (--waitTicks == 0) {
				movingObject.setVisible(false);
				objectType = 0;
				objectActive = false;
				passCount++;
				if (passCount >= passTargets[stage]) {
					timerRunning = false;
					waitTicks = 30;
					step = 898;
					pendingAction = 1;
					moveEnabled = true;
					setWalkPose();
					moveCooldown = 40;
					break;
				}
				setWalkPose();
				step = 3;
				return;
			}
			break;
		// Step 30 holds a stand, run or catch pose for its waitTicks, then walks again; a run
		// therefore lasts 10 ticks.
		case 30:
			if (--waitTicks == 0) {
				setWalkPose();
				step = 3;
			}
			break;
		case 40:
			if (--waitTicks == 0) {
				finish();
			}
			break;
		// Step 898 waits 30 ticks, so a hit or a win stays on screen before step 900.
		case 898:
			if (--waitTicks == 0) {
				step = 900;
			}
			break;
		// Step 899 freezes play after a hit. Its caller has already set waitTicks to 30 and chosen
		// pendingAction.
		case 899:
			overlayActive = false;
			playerSprite.setEnabled(false);
			movingObject.setMoving(false);
			timerRunning = false;
			step = 898;
			break;
		// Step 900 builds the ending on a fresh overlay, chosen by pendingAction: 1 for a win, 2
		// for a type 1 hit, 3 for a type 4 hit, 4 for a timeout.
		case 900:
			overlayActive = false;
			playerSprite.setEnabled(false);
			timerRunning = false;
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			if (overlayPanel != null) {
				overlayPanel.dispose();
				overlayPanel = null;
			}
			overlayPanel = new TextPanel(graphics, width, height);
			overlayPanel.setState(true, true);
			switch (pendingAction) {
			case 1:
				if (movingObject != null) {
					movingObject.setVisible(false);
					movingObject = null;
				}
				bgLeft.setVisible(false);
				bgRight.setVisible(false);
				bgLeft = null;
				bgRight = null;
				overlayPanel.setBackgroundImage(ImageLoader.loadImage("/ga/pl/bg.png"));
				// A win raises stage and shows the thank-you box 20 ticks later, in step 903.
				stage++;
				waitTicks = 20;
				step = 903;
				break;
			case 2:
				bufferImage = ImageUtils.createBlankImage(140, 70);
				bufferGraphics = bufferImage.getGraphics();
				bufferGraphics.setColor(textColor);
				bufferGraphics.setFont(textFont);
				bufferGraphics.drawRoundRect(0, 0, 139, 69, 6, 6);
				textBuffer = new StringBuffer("七仔跌进水里,要重新获取饭盒给爸爸。");
				lines = BitmapFont.wrapText(textBuffer.toString(), 120);
				for (int i = 0; i < lines.length; i++) {
					BitmapFont.drawString(bufferGraphics, lines[i], 8, 8 + i
							* (BitmapFont.getGlyphHeight() + 1), Graphics.TOP
							| Graphics.LEFT);
				}
				// The 140x70 box is centered; with width 320 and height 240 it sits at (90, 85).
				overlayPanel.addImageSprite(bufferImage, 140, 70, 0,
						(width - 140) / 2, (height - 70) / 2, false);
				textBuffer = null;
				lines = null;
				bufferImage = null;
				bufferGraphics = null;
				stopScrolling();
				// Cases 2 to 4 move to step 901, where handleKey waits for a key to go on to 902.
				step++;
				break;
			case 3:
				bufferImage = ImageUtils.createBlankImage(140, 70);
				bufferGraphics = bufferImage.getGraphics();
				bufferGraphics.setColor(textColor);
				bufferGraphics.setFont(textFont);
				bufferGraphics.drawRoundRect(0, 0, 139, 69, 6, 6);
				textBuffer = new StringBuffer("七仔被障碍物阻挡不能前进,它任务失败了。");
				lines = BitmapFont.wrapText(textBuffer.toString(), 120);
				for (int i = 0; i < lines.length; i++) {
					BitmapFont.drawString(bufferGraphics, lines[i], 8, 8 + i
							* (BitmapFont.getGlyphHeight() + 1), Graphics.TOP
							| Graphics.LEFT);
				}
				overlayPanel.addImageSprite(bufferImage, 140, 70, 0,
						(width - 140) / 2, (height - 70) / 2, false);
				textBuffer = null;
				lines = null;
				bufferImage = null;
				bufferGraphics = null;
				step++;
				break;
			case 4:
				bufferImage = ImageUtils.createBlankImage(140, 70);
				bufferGraphics = bufferImage.getGraphics();
				bufferGraphics.setColor(textColor);
				bufferGraphics.setFont(textFont);
				if (movingObject != null) {
					movingObject.setVisible(false);
				}
				stopScrolling();
				bufferGraphics.drawRoundRect(0, 0, 139, 69, 6, 6);
				textBuffer = new StringBuffer("你太慢了,午饭时间已过,今天爸爸只能挨饿");
				lines = BitmapFont.wrapText(textBuffer.toString(), 120);
				for (int i = 0; i < lines.length; i++) {
					BitmapFont.drawString(bufferGraphics, lines[i], 8, 8 + i
							* (BitmapFont.getGlyphHeight() + 1), Graphics.TOP
							| Graphics.LEFT);
				}
				overlayPanel.addImageSprite(bufferImage, 140, 70, 0,
						(width - 140) / 2, (height - 70) / 2, false);
				textBuffer = null;
				lines = null;
				bufferImage = null;
				bufferGraphics = null;
				step++;
				break;
			}
			break;
		// Step 902 hides the play sprites, then step 1000 ends the game.
		case 902:
			if (movingObject != null) {
				movingObject.setVisible(false);
			}
			if (bgLeft != null) {
				bgLeft.setVisible(false);
			}
			if (bgRight != null) {
				bgRight.setVisible(false);
			}
			step = 1000;
			break;
		case 903:
			if (--waitTicks == 0) {
				bufferImage = ImageUtils.createBlankImage(140, 70);
				bufferGraphics = bufferImage.getGraphics();
				bufferGraphics.setColor(textColor);
				bufferGraphics.setFont(textFont);
				bufferGraphics.drawRoundRect(0, 0, 139, 69, 6, 6);
				BitmapFont.drawString(bufferGraphics, "谢谢你七仔！", 20, 25,
						Graphics.TOP | Graphics.LEFT);
				overlayPanel.addImageSprite(bufferImage, 140, 70, 0,
						(width - 140) / 2, (height - 70) / 2, false);
				bufferImage = null;
				bufferGraphics = null;
				// Step 901 waits for a key, as the failure endings do.
				step = 901;
				break;
			}
			break;
		case 1000:
			finish();
			drawEnabled = false;
			break;
		}

		// End steps from 898 up are run by the switch alone, with no spawning, collisions or tilt.
		if (step >= 800) {
			return;
		}
		// Steps 0 to 2 are the intro and setup, so the play logic runs from step 3 on, including
		// the jump, dodge and hold steps.
		if (step > 2) {
			// 物体下落计时
			if (!objectActive) {
				if (!useKeys) {
					// Under tilt control the spawn timer pauses while the player stands (playerPose
					// 1), so new obstacles only come while walking.
					if (playerPose == 1) {
					} else {
						spawnTimer--;
					}
				} else {
					spawnTimer--;
				}
				// Spawn: the previous object is disposed, a roll of 0 to 99 picks the new type
				// through zoneTable[stage], and spawnTimer is refilled.
				if (spawnTimer < 0) {
					if (movingObject != null) {
						movingObject.dispose();
						movingObject = null;
					}
					objectType = random.nextInt() % 100;
					objectType = objectType < 0 ? -objectType : objectType;
					spawnTimer = spawnIntervals[stage];
					if (objectType < zoneTable[stage][0]) {
						objectType = 1;
						movingObject = new MovingSprite(graphics,
								"/ga/pl/01.png", 66, 12);
						// New obstacles start at x 330 and use the same horizontal rate as the
						// backgrounds: -10000 when walking, -20000 when running is set.
						// One spawned while the player is not walking stays at rest.
						movingObject.setPosition(330, 214);
						if (moveEnabled) {
							if ((playerPose == 0 || playerPose == 2)) {
								if (running) {
									movingObject.setSpeed(-20000, 0);
								} else {
									movingObject.setSpeed(-10000, 0);
								}
							}
						}
					} else if (objectType < zoneTable[stage][1]) {
						objectType = 2;
						movingObject = new MovingSprite(graphics,
								"/ga/pl/02.png", 66, 60);
						movingObject.setPosition(330, 165);
						if (moveEnabled) {
							if (playerPose == 0 || playerPose == 2) {
								if (running) {
									movingObject.setSpeed(-20000, 0);
								} else {
									movingObject.setSpeed(-10000, 0);
								}
							}
						}
					} else if (objectType < zoneTable[stage][2]) {
						// A second roll picks the picture: i0.png to i2.png here, and i0.png or
						// i1.png for type 4.
						objectType = random.nextInt() % 3;
						objectType = objectType < 0 ? -objectType : objectType;
						String fileName = new StringBuffer("/ga/pl/i").append(
								objectType).append(".png").toString();
						// The image is loaded to size the sprite. The item starts at x 330, past a
						// 320 px wide screen, and at y -100, above the top.
						Image img = ImageLoader.loadImage(fileName);
						objectType = 3;
						movingObject = new MovingSprite(graphics, fileName,
								img.getWidth(), img.getHeight());
						movingObject.setPosition(330, -100);
						if (moveEnabled) {
							if (playerPose == 0 || playerPose == 2) {
								if (running) {
									movingObject.setSpeed(-20000, 10000);
								} else {
									movingObject.setSpeed(-10000, 10000);
								}
							} else {
								// Standing or dodging, the item falls like one that came earlier.
								movingObject.setSpeed(0, 10000);
							}
						} else {
							movingObject.setSpeed(0, 10000);
						}
					} else {
						objectType = random.nextInt() % 2;
						objectType = objectType < 0 ? -objectType : objectType;
						String fileName = new StringBuffer("/ga/pl/i").append(
								objectType).append(".png").toString();
						Image img = ImageLoader.loadImage(fileName);
						objectType = 4;
						movingObject = new MovingSprite(graphics, fileName,
								img.getWidth(), img.getHeight());
						movingObject.setPosition(330, -100);
						if (moveEnabled) {
							if (playerPose == 0 || playerPose == 2) {
								if (running) {
									movingObject.setSpeed(-20000, 10000);
								} else {
									movingObject.setSpeed(-10000, 10000);
								}
							} else {
								// Standing or dodging, the item falls like one that came earlier.
								movingObject.setSpeed(0, 10000);
							}
						} else {
							movingObject.setSpeed(0, 10000);
						}
					}
					movingObject.setVisible(true);
					movingObject.setMoving(true);
					objectActive = true;
				}
			} else {
				// An object counts as passed once it is fully left of x 0 or its bottom is below y
				// 240.
				if (movingObject != null) {
					if (movingObject.getX() + movingObject.width < 0) {
						objectActive = false;
					} else if (movingObject.getY() + movingObject.height > 240) {
						objectActive = false;
					}
					if (!objectActive) {
						passCount++;
						// Reaching passTargets[stage] passed obstacles wins the stage. The timer
						// stops, the player keeps walking through the 30-tick wait in step 898,
						// and step 900 then shows the success ending.
						if (passCount >= passTargets[stage]) {
							timerRunning = false;
							waitTicks = 30;
							step = 898;
							pendingAction = 1;
							moveEnabled = true;
							setWalkPose();
							moveCooldown = 40;
						}
						movingObject.setVisible(false);
						objectType = 0;
						movingObject.setMoving(false);
					}
				}
			}
			// Which collisions are checked depends on the pose. Walking checks all four types;
			// standing, dodging and catching check only falling items; jumping checks the block
			// and falling items; the fail pose checks nothing.
			if (objectActive) {
				switch (playerPose) {
				case 0:
					if (objectType > 0) {
						switch (objectType) {
						case 1:
							// Type 1 only hits while walking (playerPose 0), and only within the
							// middle of the player sprite. With the player at x 70 and width 82, a
							// 66-wide obstacle hits while 31 < its x < 135, since 82 / 6 * 5 = 65
							// in integer math.
							if (playerSprite.getX() + playerSprite.width / 3
									- movingObject.width < movingObject.getX()
									&& playerSprite.getX() + playerSprite.width / 6
											* 5 > movingObject.getX()) {
								stopScrolling();
								playerSprite.setEnabled(false);
								movingObject.setMoving(false);
								movingObject.setImage(ImageLoader
										.loadImage("/ga/pl/f.png"));
								movingObject.setPosition(
										movingObject.getX(),
										movingObject.getY() - 15);
								movingObject.height = 27;
								waitTicks = 30;
								step = 899;
								pendingAction = 2;
							}
							break;
						case 2:
							// A type 2 block within 85 px of the player's x stops and turns
							// walking into standing, and setWalkPose refuses to walk on while it is
							// there. Key 12 gets past it: step 20 turns it around and removes it.
							if (movingObject.getX() < playerSprite.getX() + 85) {
								movingObject.setMoving(false);
								setHoldPose();
							}
							break;
						// Falling items hit when their x is within the player's span and their
						// bottom is below the top third of the player. With the player at (70,
						// 145) and 82x79 in size, x must be above 97 minus the item width and
						// below 152, and y above 171 minus the item height.
						case 3:
							if (playerSprite.getX() + playerSprite.width / 3
									- movingObject.width < movingObject.getX()
									&& playerSprite.getX() + playerSprite.width > movingObject
											.getX()) {
								if (playerSprite.getY() + playerSprite.height / 3
										- movingObject.height < movingObject
										.getY()) {
									movingObject.setVisible(false);
									objectType = 0;
									setCatchPose();
									waitTicks = 10;
									step = 30;
								}
							}
							break;
						// Type 4 uses the same box but fails the stage: the fail pose, then step
						// 899 with pendingAction 3.
						case 4:
							if (playerSprite.getX() + playerSprite.width / 3
									- movingObject.width < movingObject.getX()
									&& playerSprite.getX() + playerSprite.width > movingObject
											.getX()) {
								if (playerSprite.getY() + playerSprite.height / 3
										- movingObject.height < movingObject
										.getY()) {
									setFailPose();
									waitTicks = 30;
									step = 899;
									pendingAction = 3;
								}
							}
							break;
						}
					}
					break;
				// A standing player cannot be hit by ground obstacles; only falling items are
				// checked.
				case 1:
					if (objectType > 0) {
						switch (objectType) {
						case 3:
							if (playerSprite.getX() + playerSprite.width / 3
									- movingObject.width < movingObject.getX()
									&& playerSprite.getX() + playerSprite.width > movingObject
											.getX()) {
								if (playerSprite.getY() + playerSprite.height / 3
										- movingObject.height < movingObject
										.getY()) {
									movingObject.setVisible(false);
									objectType = 0;
									setCatchPose();
									waitTicks = 10;
									step = 30;
								}
							}
							break;
						case 4:
							if (playerSprite.getX() + playerSprite.width / 3
									- movingObject.width < movingObject.getX()
									&& playerSprite.getX() + playerSprite.width > movingObject
											.getX()) {
								if (playerSprite.getY() + playerSprite.height / 3
										- movingObject.height < movingObject
										.getY()) {
									setFailPose();
									waitTicks = 30;
									step = 899;
									pendingAction = 3;
								}
							}
							break;
						}
					}
					break;
				case 2:
					if (objectType > 0) {
						switch (objectType) {
						// A block reached mid-jump stops the scroll and itself, but the jump steps
						// still run. After landing, the walking check stops the player at the
						// block again.
						case 2:
							if (movingObject.getX() < playerSprite.getX() + 85) {
								stopScrolling();
								movingObject.setMoving(false);
							}
							break;
						case 3:
							if (playerSprite.getX() + playerSprite.width / 3
									- movingObject.width < movingObject.getX()
									&& playerSprite.getX() + playerSprite.width > movingObject
											.getX()) {
								if (playerSprite.getY() + playerSprite.height / 3
										- movingObject.height < movingObject
										.getY()) {
									movingObject.setVisible(false);
									objectType = 0;
									setCatchPose();
									waitTicks = 10;
									step = 30;
								}
							}
							break;
						case 4:
							if (playerSprite.getX() + playerSprite.width / 3
									- movingObject.width < movingObject.getX()
									&& playerSprite.getX() + playerSprite.width > movingObject
											.getX()) {
								if (playerSprite.getY() + playerSprite.height / 3
										- movingObject.height < movingObject
										.getY()) {
									setFailPose();
									waitTicks = 30;
									step = 899;
									pendingAction = 3;
								}
							}
							break;
						}
					}
					break;
				case 3:
					if (objectType > 0) {
						switch (objectType) {
						case 3:
							if (playerSprite.getX() + playerSprite.width / 3
									- movingObject.width < movingObject.getX()
									&& playerSprite.getX() + playerSprite.width > movingObject
											.getX()) {
								if (playerSprite.getY() + playerSprite.height / 3
										- movingObject.height < movingObject
										.getY()) {
									movingObject.setVisible(false);
									objectType = 0;
									setCatchPose();
									waitTicks = 10;
									step = 30;
								}
							}
							break;
						case 4:
							if (playerSprite.getX() + playerSprite.width / 3
									- movingObject.width < movingObject.getX()
									&& playerSprite.getX() + playerSprite.width > movingObject
											.getX()) {
								if (playerSprite.getY() + playerSprite.height / 3
										- movingObject.height < movingObject
										.getY()) {
									setFailPose();
									waitTicks = 30;
									step = 899;
									pendingAction = 3;
								}
							}
							break;
						}
					}
					break;
				case 4:
					if (objectType > 0) {
						switch (objectType) {
						case 3:
							if (playerSprite.getX() + playerSprite.width / 3
									- movingObject.width < movingObject.getX()
									&& playerSprite.getX() + playerSprite.width > movingObject
											.getX()) {
								if (playerSprite.getY() + playerSprite.height / 3
										- movingObject.height < movingObject
										.getY()) {
									movingObject.setVisible(false);
									objectType = 0;
									setCatchPose();
									waitTicks = 10;
									step = 30;
								}
							}
							break;
						case 4:
							if (playerSprite.getX() + playerSprite.width / 3
									- movingObject.width < movingObject.getX()
									&& playerSprite.getX() + playerSprite.width > movingObject
											.getX()) {
								if (playerSprite.getY() + playerSprite.height / 3
										- movingObject.height < movingObject
										.getY()) {
									setFailPose();
									waitTicks = 30;
									step = 899;
									pendingAction = 3;
								}
							}
							break;
						}
					}
					break;
				}
			}

			// Tilt movement: moveCooldown counts down while the player moves and, once below 0,
			// stops a walking player. A shake beyond ±2000 refreshes it to 20 and makes a stopped,
			// standing player walk again, so one shake gives 21 ticks of walking.
			if (!useKeys) {
				if (!inOverlay) {
					if (moveEnabled) {
						if (--moveCooldown < 0) {
							moveEnabled = false;
							if (playerPose == 0) {
								setHoldPose();
							}
						}
					}
					if (tiltX < -2000 || tiltX > 2000) {
						if (!moveEnabled) {
							if (playerPose == 1) {
								moveEnabled = true;
								moveCooldown = 20;
								setWalkPose();
								return;
							}
						}
						moveCooldown = 20;
					}
				}
			}
		}

	}

	/**
	 * Set together with step 898 or 899 and read by step 900 to pick the ending.
	 */
	private byte pendingAction;
	/**
	 * 0 walk or run, 1 stand, 2 jump, 3 dodge, 4 catch, 5 fail; only the pose methods set it.
	 */
	int playerPose = 0;
	/**
	 * True only in the run pose. New obstacles then get -20000 instead of -10000.
	 */
	boolean running = false;

	/***
	 * 游戏逻辑3
	 */
	boolean tiltLatched = false;

	/**
	 * Maze tick: shows the intro and the item card, then runs the maze in a MazeScreen while this
	 * method turns tilts into direction keys and waits for the screen's result.
	 */
	private void updateMazeGame() {
		// An abort during play also sets quitRequested. The screen gets addTime(100000L) before
		// release, and the return leaves step 10 to end the game on the next tick.
		if (pendingEvent) {
			pendingEvent = false;
			if (step == 4) {
				quitRequested = true;
			}
			if (screen != null) {
				screen.addTime(100000L);
				screen.release();
				screen = null;
			}
			step = 10;
			return;
		}

		switch (step) {
		// Step 0 builds the instructions and a hidden 151x110 card showing the item, then waits at
		// step 1 for a key.
		case 0:
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);

			// 图片创建
			bufferImage = ImageUtils.createBlankImage(width, height);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.setColor(textColor);
			bufferGraphics.setFont(textFont);
			bufferGraphics.drawImage(ImageLoader.loadImage("/ga/11.png"), 0, 0,
					Graphics.TOP | Graphics.LEFT);

			textBuffer = new StringBuffer(
					"要取回你的东西，就到我家后园找，时限一到请即离开\n玩法：在时限内，控制七仔在迷宫里寻找出口，物件在出口处寻回\n");
			if (!useKeys) {
				textBuffer.append("摇动控制：\n上下左右转动手机以控制七仔走动方向");
			} else {
				textBuffer.append("按键控制：\n上：向上方移动\n下：向下方移动\n左：向左方移动\n右：向右方移动");
			}
			lines = BitmapFont.wrapText(textBuffer.toString(), 120);
			for (int i = 0; i < lines.length; i++) {
				BitmapFont.drawString(bufferGraphics, lines[i], 35, 35
						+ i * (BitmapFont.getGlyphHeight() + 1), Graphics.TOP
						| Graphics.LEFT);
			}

			textPanel.setBackgroundImage(bufferImage);
			textBuffer = null;
			lines = null;
			bufferImage = null;
			bufferGraphics = null;
			if (motionSprite != null) {
				motionSprite.dispose();
				motionSprite = null;
			}
			motionSprite = new MotionSprite(graphics, 201, 160);
			motionSprite.setPosition((width - 201) / 2, (height - 160) / 2);
			int[] frames = { 0 };
			int[] delays = { 50 };
			bufferImage = ImageUtils.createBlankImage(151, 110);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.setColor(0x0);
			bufferGraphics.drawRoundRect(0, 0, 150, 109, 10, 10);
			bufferGraphics.drawImage(ImageLoader.loadImage("/ga/003.png"), 35,
					10, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.setColor(textColor);
			bufferGraphics.setFont(titleFont);
			BitmapFont.drawString(bufferGraphics, "这是你想要找的物品", (150 - BitmapFont
					.measureWidth("这是你想要找的物品")) / 2, 85, Graphics.TOP
					| Graphics.LEFT);
			motionSprite.setAnimationImage(bufferImage, "/ga/003.png", 151,
					110, frames, delays);
			bufferGraphics = null;
			bufferImage = null;
			motionSprite.setEnabled(false);
			// These 20 ticks are counted down by step 300 once the card is shown.
			waitTicks = 20;
			step = 1;
			break;
		case 1:
			break;
		// After the key: step 2 shows the card, step 300 holds it for 20 ticks, step 200 turns
		// drawing off, and step 3 starts the maze.
		case 2:
			motionSprite.setEnabled(true);
			step = 300;
			break;
		// Creates the MazeScreen, a control hint at (189, 2), and an overlay sized height by
		// width, like the screen.
		case 3:
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			quitRequested = true;
			createScreen();
			if (motionSprite != null) {
				motionSprite.dispose();
				motionSprite = null;
			}
			motionSprite = new MotionSprite(graphics, 40, 40);
			motionSprite.setPosition(189, 2);
			int[] promptFrames = { 0 };
			int[] promptDelays = { 1000 };
			if (!useKeys) {
				motionSprite.setAnimation("/motion3.png", 40, 40, promptFrames, promptDelays);
			} else {
				motionSprite.setAnimation("/motion4.png", 40, 40, promptFrames, promptDelays);
			}
			motionSprite.setEnabled(true);
			if (overlayPanel != null) {
				overlayPanel.dispose();
				overlayPanel = null;
			}
			overlayPanel = new TextPanel(graphics, height, width);
			overlayPanel.setState(true, false);
			overlayActive = true;

			step++;
			break;
		// Step 4 is play. waitTicks is reused here to remember the last key that tilt sent, 12 to
		// 15.
		case 4:
			if (!useKeys) {
				if (!inOverlay) {
					// A latched tilt is dropped only when a different direction beyond ±400
					// appears. Holding the same tilt, or going level, sends nothing more, and
					// tiltX is checked before tiltY.
					if (tiltLatched) {
						if (tiltX > 400) {
							if (waitTicks != 14) {
								tiltLatched = false;
							}
						} else if (tiltX < -400) {
							if (waitTicks != 15) {
								tiltLatched = false;
							}
						} else if (tiltY > 400) {
							if (waitTicks != 13) {
								tiltLatched = false;
							}
						} else if (tiltY < -400) {
							if (waitTicks != 12) {
								tiltLatched = false;
							}
						}
					}
					// One key per new direction: tiltX over 400 sends 14, under -400 sends 15;
					// tiltY over 400 sends 13, under -400 sends 12. For example, holding tiltX at
					// 500 sends 14 once, and turning to tiltY -600 unlatches and sends 12.
					if (!tiltLatched) {
						tiltLatched = true;
						if (tiltX > 400) {
							waitTicks = 14;
							screen.keyPressed(14);
						} else if (tiltX < -400) {
							waitTicks = 15;
							screen.keyPressed(15);
						} else if (tiltY > 400) {
							waitTicks = 13;
							screen.keyPressed(13);
						} else if (tiltY < -400) {
							waitTicks = 12;
							screen.keyPressed(12);
						}
					}
				}
			}

			// Screen state 2 passes the stage and goes to step 5; state 3 leads to step 50 and
			// state 4 to step 90, each ending with its own text. Any other state keeps playing.
			switch (screen.getState()) {
			case 2:
				if (motionSprite != null) {
					motionSprite.dispose();
					motionSprite = null;
				}
				drawEnabled = false;
				overlayActive = false;
				stage++;
				step++;
				break;
			case 3:
				if (motionSprite != null) {
					motionSprite.dispose();
					motionSprite = null;
				}
				step = 50;
				drawEnabled = false;
				overlayActive = false;
				break;
			case 4:
				if (motionSprite != null) {
					motionSprite.dispose();
					motionSprite = null;
				}
				step = 90;
				drawEnabled = false;
				overlayActive = false;
				break;
			case 5:
				break;
			}
			break;
		// Step 5 releases the screen. Step 6 falls into step 7, which shows the item card for 20
		// ticks (step 8) before the success text at step 109.
		case 5:
			quitRequested = true;
			if (screen != null) {
				screen.release();
				screen = null;
			}
			step++;
			break;
		case 6:
			step++;
		case 7:
			drawEnabled = true;
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);
			if (motionSprite != null) {
				motionSprite.dispose();
				motionSprite = null;
			}
			motionSprite = new MotionSprite(graphics, 201, 160);
			motionSprite.setPosition((width - 201) / 2, (height - 160) / 2);
			int[] cardFrames = { 0 };
			int[] cardDelays = { 50 };
			bufferImage = ImageUtils.createBlankImage(151, 110);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.setColor(0x0);
			bufferGraphics.drawRoundRect(0, 0, 150, 109, 10, 10);
			bufferGraphics.drawImage(ImageLoader.loadImage("/ga/003.png"), 35,
					10, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.setColor(textColor);
			bufferGraphics.setFont(titleFont);
			BitmapFont.drawString(bufferGraphics, "这是你想要找的物品", (150 - BitmapFont
					.measureWidth("这是你想要找的物品")) / 2, 85, Graphics.TOP
					| Graphics.LEFT);
			motionSprite.setAnimationImage(bufferImage, "/ga/003.png", 151,
					110, cardFrames, cardDelays);
			bufferGraphics = null;
			bufferImage = null;
			motionSprite.setEnabled(true);
			waitTicks = 20;
			step++;
			break;
		case 8:
			if (--waitTicks <= 0) {
				motionSprite.setEnabled(false);
				step = 109;
			}
			break;
		case 9:
			break;
		// Step 10 ends the game after an abort or after a key on a final text at step 9.
		case 10:
			finish();
			step++;
			break;
		case 11:
			drawEnabled = true;
			break;
		// Step 50 frees the screen and falls through to the increment of step 51, so the failure
		// text at step 53 appears two ticks later.
		case 50:
			quitRequested = true;
			screen.setState((byte) 2);
			if (screen != null) {
				screen.release();
				screen = null;
			}
			if (motionSprite != null) {
				motionSprite.dispose();
				motionSprite = null;
			}
			step++;
		case 51:
		case 52:
			step++;
			break;
		case 53:
			drawEnabled = true;
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);
			textPanel.setBackground("/ga/11.png");

			bufferImage = ImageUtils.createBlankImage(100, 100);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.setColor(textColor);
			bufferGraphics.setFont(textFont);
			textBuffer = new StringBuffer("你不能成功离开我的花园，东西不能还你，下次再来拿回你的东西！");
			lines = BitmapFont.wrapText(textBuffer.toString(), 80);
			for (int i = 0; i < lines.length; i++) {
				BitmapFont.drawString(bufferGraphics, lines[i], 12, 8 + i
						* (BitmapFont.getGlyphHeight() + 1), Graphics.TOP
						| Graphics.LEFT);
			}
			textPanel.addImageSprite(bufferImage, 100, 100, 0, 53, 38, false);
			textBuffer = null;
			lines = null;
			bufferImage = null;
			bufferGraphics = null;

			// Step 9 waits for a key, which handleKey turns into step 10.
			step = 9;
			break;
		// Works like step 50, with the text for screen state 4.
		case 90:
			quitRequested = true;
			screen.setState((byte) 2);
			if (screen != null) {
				screen.release();
				screen = null;
			}
			if (motionSprite != null) {
				motionSprite.dispose();
				motionSprite = null;
			}
			step++;
		case 91:
		case 92:
			step++;
			break;
		case 93:
			drawEnabled = true;
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);
			textPanel.setBackground("/ga/11.png");

			bufferImage = ImageUtils.createBlankImage(100, 100);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.setColor(textColor);
			bufferGraphics.setFont(textFont);
			textBuffer = new StringBuffer("七仔跌进陷阱，快回家洗澡吧，下次再来过");
			lines = BitmapFont.wrapText(textBuffer.toString(), 80);
			for (int i = 0; i < lines.length; i++) {
				BitmapFont.drawString(bufferGraphics, lines[i], 12, 8 + i
						* (BitmapFont.getGlyphHeight() + 1), Graphics.TOP
						| Graphics.LEFT);
			}
			textPanel.addImageSprite(bufferImage, 100, 100, 0, 53, 38, false);
			textBuffer = null;
			lines = null;
			bufferImage = null;
			bufferGraphics = null;

			step = 9;
			break;
		// Success text, drawn onto the panel built at step 7.
		case 109:
			textPanel.setBackground("/ga/11.png");
			bufferImage = ImageUtils.createBlankImage(100, 73);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.setColor(textColor);
			bufferGraphics.setFont(textFont);
			textBuffer = new StringBuffer("好！成功离开我的花园，东西就还你，下次不会这样容易成功！");
			lines = BitmapFont.wrapText(textBuffer.toString(), 80);
			for (int i = 0; i < lines.length; i++) {
				BitmapFont.drawString(bufferGraphics, lines[i], 12, 8 + i
						* (BitmapFont.getGlyphHeight() + 1), Graphics.TOP
						| Graphics.LEFT);
			}
			textPanel.addImageSprite(bufferImage, 100, 73, 0, 53, 58, false);
			textBuffer = null;
			lines = null;
			bufferImage = null;
			bufferGraphics = null;

			step = 9;
			break;
		case 200:
			drawEnabled = false;
			step = 3;
			break;
		case 300:
			if (--waitTicks <= 0) {
				motionSprite.setEnabled(false);
				step = 200;
			}
			break;
		}
	}

	/**
	 * 游戏逻辑4
	 */
	private void updateMusicGame() {
		// An abort releases the screen and sets step 10, which the switch runs in this same tick,
		// ending the game at once.
		if (pendingEvent) {
			pendingEvent = false;
			// Steps 4 and 300 are the steps at which the RhythmGame exists.
			if (step == 4 || step == 300) {
				quitRequested = true;
			}
			if (screen != null) {
				screen.release();
				screen = null;
			}
			step = 10;
		}
		switch (step) {
		case 0:
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);
			// 图片创建
			bufferImage = ImageUtils.createBlankImage(width, height);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.drawImage(RhythmGame.background, 0, 0,
					Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(ImageLoader.loadImage("/ga/03.png"), 160,
					28, Graphics.TOP | Graphics.LEFT);

			bufferGraphics.setColor(0x0);
			bufferGraphics.fillRoundRect(5, 0, 165, 240, 6, 6);
			bufferGraphics.setColor(255, 255, 255);
			bufferGraphics.fillRoundRect(7, 2, 161, 236, 6, 6);
			// The translation shifts all text by (12, 4), so lines start at (32, 14).
			bufferGraphics.translate(12, 4);
			bufferGraphics.setColor(textColor);
			bufferGraphics.setFont(textFont);
			textBuffer = new StringBuffer(
					"音乐课堂上一起跟老师打拍子，齐来一起摇动手机来比试\n玩法：\n当音符前进到「」位置，摇动手机或按键令音符消失。"
							+ "如遇上有数字的音符，请摇动手机或按键（次数相符于音符的数字）。"
							+ "例如音符有9字，请摇动手机或按键9 次。\n");

			if (!useKeys) {
				textBuffer.append("摇动控制:\n摇动手机");
			} else {
				textBuffer.append("按键控制:\n按选择键打拍子");
			}

			lines = BitmapFont.wrapText(textBuffer.toString(), 120);
			for (int i = 0; i < lines.length; i++) {
				BitmapFont.drawString(bufferGraphics, lines[i], 20, 10
						+ i * (BitmapFont.getGlyphHeight() + 1), Graphics.TOP
						| Graphics.LEFT);
			}
			textPanel.setBackgroundImage(bufferImage);
			textBuffer = null;
			lines = null;
			bufferImage = null;
			bufferGraphics = null;

			step++;
			break;
		case 1:
			break;
		// Step 2 turns drawing off. Step 3 builds the screen, and step 300 counts 5 ticks before
		// screen.start() and play at step 4.
		case 2:
			drawEnabled = false;
			step++;
			break;
		case 3:
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			if (overlayPanel != null) {
				overlayPanel.dispose();
				overlayPanel = null;
			}
			overlayPanel = new TextPanel(graphics, height, width);
			overlayPanel.setState(true, true);
			overlayActive = true;
			quitRequested = true;
			createScreen();
			waitTicks = 5;
			step = 300;
			break;
		case 4:
			if (!useKeys) {
				if (!inOverlay) {
					// Under tilt control, a shake beyond ±1200 sends key 16 and latches, and the
					// latch clears once waitTicks falls below 0. With 6 for stages 0 to 7 that
					// allows a beat at most every 7 ticks; with 3 from stage 8 on, every 4 ticks.
					if (tiltLatched) {
						if (waitTicks >= 0) {
							waitTicks--;
							if (waitTicks < 0) {
								tiltLatched = false;
							}
						}
					}
					if (tiltX < -1200 || tiltX > 1200) {
						if (!tiltLatched) {
							tiltLatched = true;
							if (stage < 8) {
								waitTicks = 6;
							} else {
								waitTicks = 3;
							}
							screen.keyPressed(16);
						}
					}
				}
			}
			// RhythmGame state 2 passes the stage and state 3 fails it; any other state keeps
			// playing.
			switch (screen.getState()) {
			case 2:
				stage++;
				overlayActive = false;
				step++;
				break;
			case 3:
				step = 50;
				overlayActive = false;
				drawEnabled = false;
				break;
			case 5:
				break;
			}
			break;
		// Steps 5 to 7 mirror the maze: the screen is released, the success text is shown, and
		// step 9 waits for a key.
		case 5:
			quitRequested = true;
			if (screen != null) {
				screen.release();
				screen = null;
			}
			step++;
			break;
		case 6:
			step++;
		case 7:
			drawEnabled = true;
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);

			bufferImage = ImageUtils.createBlankImage(320, 240);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.drawImage(RhythmGame.background, 0, 0,
					Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(ImageLoader.loadImage("/ga/03.png"), 160,
					28, Graphics.TOP | Graphics.LEFT);

			bufferGraphics.setColor(0x0);
			bufferGraphics.fillRoundRect(5, 5, 165, 235, 6, 6);
			bufferGraphics.setColor(255, 255, 255);
			bufferGraphics.fillRoundRect(7, 7, 161, 231, 6, 6);
			bufferGraphics.translate(10, 12);
			bufferGraphics.setColor(textColor);
			bufferGraphics.setFont(textFont);
			textBuffer = new StringBuffer("拍子打的不错，明天记得准时再来上课！\n");
			lines = BitmapFont.wrapText(textBuffer.toString(), 110);
			for (int i = 0; i < lines.length; i++) {
				BitmapFont.drawString(bufferGraphics, lines[i], 12, 8 + i
						* (BitmapFont.getGlyphHeight() + 1), Graphics.TOP
						| Graphics.LEFT);
			}

			textPanel.setBackgroundImage(bufferImage);
			textBuffer = null;
			lines = null;
			bufferImage = null;
			bufferGraphics = null;

			step = 9;
			break;
		case 9:
			break;
		case 10:
			finish();
			step++;
			break;
		case 11:
			drawEnabled = true;
			break;
		// Steps 50 to 53 build the failure text two ticks after releasing the screen, then wait at
		// step 9.
		case 50:
			quitRequested = true;
			if (screen != null) {
				screen.release();
				screen = null;
			}
			step++;
		case 51:
		case 52:
			step++;
			break;
		case 53:
			drawEnabled = true;
			if (textPanel != null) {
				textPanel.dispose();
				textPanel = null;
			}
			textPanel = new TextPanel(graphics, width, height);
			textPanel.setState(true, true);

			bufferImage = ImageUtils.createBlankImage(320, 240);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.drawImage(RhythmGame.background, 0, 0,
					Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(ImageLoader.loadImage("/ga/03.png"), 160,
					28, Graphics.TOP | Graphics.LEFT);

			bufferGraphics.setColor(0x0);
			bufferGraphics.fillRoundRect(5, 5, 165, 235, 6, 6);
			bufferGraphics.setColor(255, 255, 255);
			bufferGraphics.fillRoundRect(7, 7, 161, 231, 6, 6);
			bufferGraphics.translate(10, 12);
			bufferGraphics.setColor(textColor);
			bufferGraphics.setFont(textFont);
			textBuffer = new StringBuffer("你的节奏感不太好，再上课吧，要继续努力\n");
			lines = BitmapFont.wrapText(textBuffer.toString(), 110);
			for (int i = 0; i < lines.length; i++) {
				BitmapFont.drawString(bufferGraphics, lines[i], 12, 8 + i
						* (BitmapFont.getGlyphHeight() + 1), Graphics.TOP
						| Graphics.LEFT);
			}

			textPanel.setBackgroundImage(bufferImage);
			textBuffer = null;
			lines = null;
			bufferImage = null;
			bufferGraphics = null;

			step = 9;
			break;
		// Step 300 gives the new screen 5 ticks before start() begins play.
		case 300:
			if (--waitTicks <= 0) {
				step = 4;
				screen.start();
			}
			break;
		}
	}

	/**
	 * Control mode chosen in state 100: true means keys, false means tilt readings.
	 */
	boolean useKeys = true;

	/**
	 * Draws back to front, resetting the clip between groups. Nothing is drawn while drawEnabled
	 * is false, and only the menu while inOverlay is set.
	 */
	public final void paint() {

		if (!drawEnabled) {
			return;
		}
		// 画布为反转后的容器
		if (inOverlay) {
			// Width and height are swapped in this clip, as they are for the screen below.
			graphics.setClip(0, 0, height + 1, width + 1);
			if (menuPanel != null) {
				menuPanel.paint();
			}
			return;
		}

		if (textPanel != null) {
			textPanel.paint();
		}

		// Game 0 fade band over the top 68 rows, in a gray of fadeLevel * 63.
		if (panelShown && highlighted) {
			graphics.setColor(fadeLevel * 63, fadeLevel * 63, fadeLevel * 63);
			graphics.fillRect(0, 0, 320, 68);
		}

		if (digitLayer != null) {
			digitLayer.paint(graphics);
		}
		if (tiltSprite != null) {
			tiltSprite.update();
		}
		graphics.setClip(0, 0, width + 1, height + 1);

		// The gray fill covers the 150x120 grid area at (85, 100), so empty cells darken with the
		// room.
		if (showGrid) {
			if (gridLayer != null) {
				if (gridHasTiles) {
					graphics.setColor(fadeLevel * 63, fadeLevel * 63,
							fadeLevel * 63);
					graphics.setColor(fadeLevel * 63, fadeLevel * 63,
							fadeLevel * 63);
					graphics.fillRect(85, 100, 150, 120);
				}
				gridLayer.paint(graphics);
			}
		}

		if (resultSprite != null) {
			resultSprite.draw();
		}

		// Each strip is 640 px wide. When one reaches x -20 or -30, the other is placed 640 px to
		// its right (at 620 or 610), so the two alternate without a gap.
		if (bgLeft != null) {
			if (bgRight.getX() == -30) {
				bgLeft.setPosition(610, 0);
			}
			if (bgRight.getX() == -20) {
				bgLeft.setPosition(620, 0);
			}
			bgLeft.draw();
		}
		if (bgRight != null) {
			if (bgLeft.getX() == -30) {
				bgRight.setPosition(610, 0);
			}
			if (bgLeft.getX() == -20) {
				bgRight.setPosition(620, 0);
			}
			bgRight.draw();
		}
		if (playerSprite != null) {
			playerSprite.update();
		}
		if (movingObject != null) {
			movingObject.draw();
		}
		graphics.setClip(0, 0, width + 1, height + 1);

		if (timerLayer != null) {
			if (timerRunning) {
				timerLayer.paint(graphics);
			}
		}

		// The screen is updated and drawn here, so games 2 and 3 advance with paint, under a clip
		// with width and height swapped.
		if (screen != null) {
			graphics.setClip(0, 0, height + 1, width + 1);
			screen.update();
			screen.paint();
		}
		graphics.setClip(0, 0, width + 1, height + 1);

		// The overlay and motionSprite come last, so they sit on top of the play area.
		if (overlayPanel != null) {
			overlayPanel.paint();
		}

		// 手机TILT 动画效果
		if (motionSprite != null) {
			motionSprite.update();
		}
		graphics.setClip(0, 0, width + 1, height + 1);
	}

	/**
	 * Shared tick counter for every timed step; the maze also uses it to hold the last tilt key.
	 */
	int waitTicks = 0;

	// 键值：12 右，13 左，14 上，15 下，16 选择
	private void handleKey(int keyCode) {
		// Key logic per state. keyPressed calls it after the panel and screen have seen the key.
		switch (state) {
		case 0:
			// Game 0 key control: up or down while the room is dark adds 3 to countdown, and above
			// 24 the room relights. Each press gives 3, against a decay of one per tick.
			if (useKeys) {
				if (delayTimer < 0) {
					if (keyCode == 14 || keyCode == 15) {
						countdown += 3;
					}
					if (countdown > 24) {
						delayTimer = darkenDelays[stage];
						countdown = 25;
						if (panelShown) {
							showTiltLit();
							motionSprite.setEnabled(false);
							highlighted = false;
						}
					}
				}
			}
			switch (step) {
			case 1:
				step++;
				break;
			// Digit keys store the pick and fall into the increment of case 11, taking step 4 to
			// 5; other keys are ignored.
			case 4:
				if (keyCode < 10) {// 数字键

					pickedIndex = keyCode;// 按键=1的话，返回值是1
				} else {
					return;
				}
			// Step 11 goes to step 12, which ends the game.
			case 11:// 结果界面
				step++;
				break;
			}
			break;
		case 1:
			// Game 1 play keys: 14 jumps, 12 dodges for 20 ticks, 13 stands for 10 ticks (under
			// tilt control also stopping movement until a shake), and 15 runs for 10 ticks. The
			// switch below then sees the new step and does nothing.
			if (step == 3) {
				lastKey = keyCode;
				if (lastKey == 14) {
					setJumpPose();
					waitTicks = 3;
					step = 4;
				} else if (lastKey == 12) {
					setDodgePose();
					waitTicks = 20;
					step = 20;
				} else if (lastKey == 13) {
					setHoldPose();
					if (!useKeys) {
						moveEnabled = false;
					}
					waitTicks = 10;
					step = 30;
				} else if (lastKey == 15) {
					setRunPose();
					waitTicks = 10;
					step = 30;
				}
			}
			switch (step) {
			case 1:
				// Key 16 falls through into case 901 and starts the game. Up and down only move
				// cursorIndex between 0 and 1; the intro panel has no sprite to show it.
				if (keyCode == 16) {
				} else {
					if (keyCode == 14) {
						cursorIndex--;
						if (cursorIndex < 0) {
							cursorIndex = 0;
						}
					} else if (keyCode == 15) {
						cursorIndex++;
						if (cursorIndex > 1) {
							cursorIndex = 1;
						}
					} else {
						return;
					}
					break;
				}
			// Step 901 goes to 902 after an ending box.
			case 901:// 过关提示界面
				step++;
				break;
			}
			break;
		// Games 2 and 3: a key at step 1 starts play, and a key at step 9 ends the game.
		case 2:
			switch (step) {
			case 1:
				step++;
				break;
			case 9:
				step++;
				break;
			}
			break;
		case 3:
			switch (step) {
			case 1:
				step++;
				break;
			case 9:
				step++;
				break;
			}
			break;
		case 100:
			if (keyCode == 16) {
				if (step == 1) {
					if (textPanel.getFocusIndex() == 0) {
						useKeys = false;
					} else {
						useKeys = true;
					}
					step++;
				}
				break;
			} else {
				textPanel.setSpriteFrame(textPanel.getFocusIndex(), 1);
				textPanel
						.setSpriteFrame((textPanel.getFocusIndex() + 1) % 2, 0);
				return;
			}

		case 9000:
			System.out.println("??");
			if (keyCode == 16) {
				if (step == 1) {
					step++;
					return;
				}
			} else if (keyCode == 14) {
				menuIndex--;
				// Adding 2 before % 2 wraps -1 to 1, so the two entries cycle; the focused sprite
				// gets frame 1 and the other frame 0.
				menuIndex = (menuIndex + 2) % 2;
				menuPanel.setSpriteFrame(menuIndex, 1);
				menuPanel.setSpriteFrame((menuIndex + 1) % 2, 0);
				return;
			} else if (keyCode == 15) {
				menuIndex++;
				menuIndex = (menuIndex + 2) % 2;
				menuPanel.setSpriteFrame(menuIndex, 1);
				menuPanel.setSpriteFrame((menuIndex + 1) % 2, 0);
				return;
			} else {
				return;
			}
			break;
		}
	}

	/**
	 * The text panel sees every key first. The screen gets keys only outside the overlay, while
	 * handleKey runs even inside it.
	 */
	public final void keyPressed(int keyCode) {
		if (!inOverlay) {
			if (textPanel != null) {
				textPanel.handleKeyPress(keyCode);
			}
			// Under key control the branch below already forwards key 16.
			if (savedState == 2 && !useKeys) {
				if (screen != null) {
					if (keyCode == 16) {
						screen.keyPressed(keyCode);
					}
				}
			}

			if (useKeys) {
				if (screen != null) {
					screen.keyPressed(keyCode);
				}
			}
		}
		handleKey(keyCode);
	}

	public final void keyReleased(int keyCode) {
		if (textPanel != null) {
			textPanel.handleKeyRelease(keyCode);
		}
	}

	/**
	 * Frees everything any game built and resets the flags, whichever game ran. random is dropped
	 * too, so games 0 and 1 cannot be started again on this object.
	 */
	public final void release() {
		if (screen != null) {
			screen.release();
			screen = null;
		}
		if (textPanel != null) {
			textPanel.dispose();
			textPanel = null;
		}
		if (overlayPanel != null) {
			overlayPanel.dispose();
			overlayPanel = null;
		}

		panelShown = false;
		answerShown = false;
		if (resultSprite != null) {
			resultSprite.dispose();
			resultSprite = null;
		}

		digitLayer = null;
		gridLayer = null;

		tileSets = null;
		positionSets = null;

		if (bgLeft != null) {
			bgLeft.dispose();
			bgLeft = null;
		}
		if (bgRight != null) {
			bgRight.dispose();
			bgRight = null;
		}
		if (playerSprite != null) {
			playerSprite.dispose();
			playerSprite = null;
		}
		if (movingObject != null) {
			movingObject.dispose();
			movingObject = null;
		}

		timerLayer = null;
		random = null;

		if (motionSprite != null) {
			motionSprite.dispose();
			motionSprite = null;
		}
		if (tiltSprite != null) {
			tiltSprite.dispose();
			tiltSprite = null;
		}
		if (tiltSensor != null) {
			tiltSensor.release();
			tiltSensor = null;
		}
		dialogActive = DIALOG_INACTIVE;
	}
}
