/*
 * Runs a full-screen game canvas that draws into a 320x320 off-screen image and paints that image
 * onto the display as a sprite, rotated 270 degrees in the square layout. A thread started by
 * start requests a repaint about fps times a second. Each paint clears the buffer, then either
 * steps the splash sequence or updates the screen chosen by screenId, then draws the help and menu
 * overlay on top. Key events are mapped and sent to that same screen. Game values live in fields
 * and int arrays kept in five record stores: initBuffer loads them or writes them first, the save
 * methods rewrite them per entry or per section, and release closes the stores.
 */
import font.BitmapFont;
import font.ImageLoader;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas
extends Canvas
implements Runnable {
    Midlet midlet;
    public byte fps = 10;
    /**
     * Computed once, when the object is built, from fps = 10, giving 100 ms per frame; a later
     * change to fps leaves it at 100.
     */
    private int frameDelay = 1000 / this.fps;
    /**
     * canvasSize is the side of the square buffer and the landscape width; canvasHeight is the
     * landscape height.
     */
    int canvasSize = 320;
    int canvasHeight = 240;
    int lineHeight;
    int clipWidth;
    int clipHeight;
    Image buffer = null;
    Graphics bufferGraphics = null;
    Sprite bufferSprite = null;
    Thread thread = null;
    boolean running;
    String storeName = "CJ7";
    /**
     * With fps = 10 this is 5, so maybeGc collects on every sixth paint.
     */
    int gcInterval = this.fps / 2;
    int frameCounter = 0;
    /**
     * framesPerStep is the reload value for each splash stage; framesLeft counts down within the
     * stage and goes negative once the splash is over.
     */
    int framesPerStep;
    int framesLeft;
    com.solbetro.media.Sprite2 splashLogo;
    com.solbetro.media.Sprite2 introImage0;
    com.solbetro.media.Sprite2 introImage1;
    com.solbetro.media.Sprite2 introImage2;
    com.solbetro.media.Sprite2 pressHint;
    /**
     * Splash stage: 0 is the logo, 1 to 3 are the intro images, and 4 means finished.
     */
    int stage;
    int bgColor = 0xFFFFFF;
    boolean firstPaint;
    int level;
    PetScreen menuScreen;
    boolean visible;
    HomeScreen homeScreen;
    PetMenuScreen dialogScreen;
    /**
     * 0 is homeScreen, 1 menuScreen, 2 gameScreen and 3 dialogScreen; key routing and updates
     * follow this value.
     */
    int screenId;
    /**
     * The screen to go back to when the dialog closes; it is -1 when no dialog is open.
     */
    int returnScreen;
    TreasureScene gameScreen;
    int score;
    public boolean showSprite;
    /**
     * These four arrays each persist to their own int store, one slot per element.
     */
    int[] recipeFlags;
    int[] optionValues;
    int[] optionStates;
    int[] levelStats;
    int[] percentages;
    String[] goodsNames;
    int[] goodsIcons;
    int[] goodsEffects;
    /**
     * Holds five string records: 1 is level, 2 to 4 are the percentages, and 5 is score.
     */
    com.solbetro.RecordStore mainStore;
    com.solbetro.RecordStore levelStatStore;
    com.solbetro.RecordStore optionValueStore;
    com.solbetro.RecordStore optionStateStore;
    com.solbetro.RecordStore recipeStore;
    /**
     * True means the buffer is shown rotated as a 320x320 square; false means it is drawn
     * unrotated over the 320x240 area.
     */
    boolean squareLayout;
    private String[] messageLines;
    private Font messageFont;
    public static boolean debugMode;
    Image helpImage;
    Image menuImage;
    /**
     * Gates drawOverlay. openDialog clears it so the overlay stays off while the dialog is shown.
     */
    boolean overlayReady;
    public boolean helpVisible;

    static {
        debugMode = false;
    }

    public GameCanvas(Midlet midlet) {
        this.framesPerStep = 11;
        this.framesLeft = this.framesPerStep;
        this.stage = 0;
        this.firstPaint = true;
        this.level = 5;
        this.visible = true;
        this.screenId = 0;
        this.returnScreen = -1;
        this.score = 200;
        this.showSprite = true;
        this.recipeFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.optionValues = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.optionStates = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.levelStats = new int[]{0, 0, 0, 0};
        this.percentages = new int[]{100, 100, 100};
        this.goodsNames = new String[]{"\u4e09\u6587\u6cbb", "\u82f9\u679c", "\u9762\u5305", "\u66f2\u5947", "\u7092\u996d", "\u6c64\u9762", "\u6c14\u7403", "\u62fc\u56fe", "\u7ed8\u56fe\u5957\u88c5", "\u5439\u6ce1\u6ce1", "\u6ce1\u6ce1\u6c90\u6d74\u9732", "\u6c90\u6d74\u9732", "\u9999\u7682"};
        // Thirteen entries, one per goodsNames entry and recipeFlags slot.
        this.goodsIcons = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        this.goodsEffects = new int[]{0, 20, -5, 0, 10, -5, 0, 15, -5, 0, 25, -10, 0, 30, -10, 0, 35, -10, 10, -5, -5, 40, -10, -10, 60, -10, -10, 20, -5, -5, 0, -15, 40, 0, -10, 20, 0, -5, 10};
        // Each int store is sized from its array, giving 4, 30, 30 and 13 slots; all arrays above
        // must exist before this point.
        this.mainStore = new com.solbetro.RecordStore(this.storeName, 5);
        this.levelStatStore = new com.solbetro.RecordStore("CJ7L", this.levelStats.length);
        this.optionValueStore = new com.solbetro.RecordStore("CJ7OI", this.optionValues.length);
        this.optionStateStore = new com.solbetro.RecordStore("CJ7NI", this.optionStates.length);
        this.recipeStore = new com.solbetro.RecordStore("CJSL", this.recipeFlags.length);
        this.squareLayout = true;
        this.messageLines = null;
        this.messageFont = Font.getDefaultFont();
        this.helpVisible = false;
        this.midlet = midlet;
        this.setFullScreenMode(true);
        // This has to come after every array and store above, because initBuffer either writes
        // them all as first-run defaults or overwrites them from storage.
        this.initBuffer();
        BitmapFont.yieldThread();
    }

    private void initBuffer() {
        this.buffer = Image.createImage(this.canvasSize, this.canvasSize);
        this.bufferGraphics = this.buffer.getGraphics();
        this.bufferSprite = new Sprite(this.buffer);
        // The rotated 320x320 buffer is placed with its top-left
        // corner at the screen origin (MicroEmulator's Sprite does not move the reference pixel with
        // the transform, so the position is set directly). toggleLayout switches between this and
        // the unrotated placement.
        this.bufferSprite.setTransform(Sprite.TRANS_ROT270);
        this.bufferSprite.setPosition(0, 0);
        this.lineHeight = this.bufferGraphics.getFont().getHeight();
        // Above 20 pixels the small plain system font is used. lineHeight is read again because
        // the font may have changed.
        if (this.lineHeight > 20) {
            this.bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        }
        this.lineHeight = this.bufferGraphics.getFont().getHeight();
        this.splashLogo = new com.solbetro.media.Sprite2(this.bufferGraphics, "/cmcc-wubile.png");
        this.splashLogo.centerOn(this.canvasSize, this.canvasHeight);
        this.pressHint = new com.solbetro.media.Sprite2(this.bufferGraphics, "/press.png");
        // With canvasSize 320 and canvasHeight 240, this centres a 108-pixel-wide image at x = 106
        // and sets y = 224, which is 16 pixels above the bottom. The image is hidden until the
        // splash reaches stage 1.
        this.pressHint.setPosition((this.canvasSize - 108) / 2, this.canvasHeight - 16);
        this.pressHint.setVisible(false);
        // A store without all five main records has not been written yet.
        if (this.mainStore.getRecordCount() != 5) {
            this.saveData();
        } else {
            this.loadData();
        }
        // Sets running and zeroes the GC frame counter. start sets running again when it launches
        // the loop.
        this.resetTimers();
    }

    /**
     * Writes every persisted value. The main records 1 to 5 are stored as decimal strings, then
     * each int array is written whole into its own store.
     */
    private void saveData() {
        this.mainStore.setRecord(String.valueOf(this.level), 1);
        this.mainStore.setRecord(String.valueOf(this.percentages[0]), 2);
        this.mainStore.setRecord(String.valueOf(this.percentages[1]), 3);
        this.mainStore.setRecord(String.valueOf(this.percentages[2]), 4);
        this.mainStore.setRecord(String.valueOf(this.score), 5);
        this.levelStatStore.writeInts(this.levelStats);
        this.optionValueStore.writeInts(this.optionValues);
        this.optionStateStore.writeInts(this.optionStates);
        this.recipeStore.writeInts(this.recipeFlags);
    }

    /**
     * Persists a single slot. Section 0 is levelStats, 1 optionValues, 2 optionStates and 3
     * recipeFlags. Any other section writes nothing, and an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void saveEntry(int section, int index) {
        switch (section) {
            case 0: {
                this.levelStatStore.writeInt(index, this.levelStats[index]);
                break;
            }
            case 1: {
                this.optionValueStore.writeInt(index, this.optionValues[index]);
                break;
            }
            case 2: {
                this.optionStateStore.writeInt(index, this.optionStates[index]);
                break;
            }
            case 3: {
                this.recipeStore.writeInt(index, this.recipeFlags[index]);
                break;
            }
        }
    }

    /**
     * Rewrites a whole group. Sections 0 to 3 match saveEntry, 4 writes the three percentages as
     * records 2 to 4, 5 writes score as record 5, and 6 writes level as record 1. Any other value
     * writes nothing.
     */
    public final void saveSection(int section) {
        switch (section) {
            case 0: {
                this.levelStatStore.writeInts(this.levelStats);
                break;
            }
            case 1: {
                this.optionValueStore.writeInts(this.optionValues);
                break;
            }
            case 2: {
                this.optionStateStore.writeInts(this.optionStates);
                break;
            }
            case 3: {
                this.recipeStore.writeInts(this.recipeFlags);
                break;
            }
            case 6: {
                this.mainStore.setRecord(String.valueOf(this.level), 1);
                break;
            }
            case 4: {
                this.mainStore.setRecord(String.valueOf(this.percentages[0]), 2);
                this.mainStore.setRecord(String.valueOf(this.percentages[1]), 3);
                this.mainStore.setRecord(String.valueOf(this.percentages[2]), 4);
                break;
            }
            case 5: {
                this.mainStore.setRecord(String.valueOf(this.score), 5);
                break;
            }
        }
    }

    /**
     * Clears only the main store; the four int stores and the in-memory values are left as they
     * are.
     */
    public final void clearStore() {
        this.mainStore.clear();
    }

    /**
     * Reverses saveData. Level is clamped to the range 0 to 5, so a stored 9 loads as 5 and -2
     * loads as 0. The percentages and score are used exactly as stored, and a non-numeric record
     * makes parseInt throw NumberFormatException. Each array field is replaced by the array its
     * store returns.
     */
    private void loadData() {
        this.level = Math.max(0, Math.min(5, Integer.parseInt(this.mainStore.getRecord(1))));
        this.percentages[0] = Integer.parseInt(this.mainStore.getRecord(2));
        this.percentages[1] = Integer.parseInt(this.mainStore.getRecord(3));
        this.percentages[2] = Integer.parseInt(this.mainStore.getRecord(4));
        this.score = Integer.parseInt(this.mainStore.getRecord(5));
        this.levelStats = this.levelStatStore.readInts();
        this.optionValues = this.optionValueStore.readInts();
        this.optionStates = this.optionStateStore.readInts();
        this.recipeFlags = this.recipeStore.readInts();
    }

    /**
     * Adds each delta and clamps the result to the range 0 to 100. For example, 95 + 20 becomes
     * 100 and 3 - 10 becomes 0. The three values are clamped independently.
     */
    public final void adjustStats(int firstDelta, int secondDelta, int thirdDelta) {
        this.percentages[0] = this.percentages[0] + firstDelta;
        if (this.percentages[0] > 100) {
            this.percentages[0] = 100;
        }
        if (this.percentages[0] < 0) {
            this.percentages[0] = 0;
        }
        this.percentages[1] = this.percentages[1] + secondDelta;
        if (this.percentages[1] > 100) {
            this.percentages[1] = 100;
        }
        if (this.percentages[1] < 0) {
            this.percentages[1] = 0;
        }
        this.percentages[2] = this.percentages[2] + thirdDelta;
        if (this.percentages[2] > 100) {
            this.percentages[2] = 100;
        }
        if (this.percentages[2] < 0) {
            this.percentages[2] = 0;
        }
        // Only the percentage records 2 to 4 are rewritten after an adjustment.
        this.saveSection(4);
    }

    private void resetTimers() {
        this.running = true;
        this.frameCounter = 0;
    }

    @Override
    public final void run() {
        long elapsed = 0;
        System.gc();
        while (this.running) {
            long frameStart = System.currentTimeMillis();
            this.repaint();
            elapsed = System.currentTimeMillis();
            if ((elapsed -= frameStart) < this.frameDelay) {
                GameCanvas.sleepFor(this.frameDelay - elapsed);
                continue;
            }
            // A pass that used the whole budget or more is still followed by a fixed 100 ms pause.
            GameCanvas.sleepFor(100);
        }
    }

    /**
     * An interruption cuts the sleep short; the trace is printed and the caller carries on.
     */
    private static void sleepFor(long millis) {
        try {
            Thread.sleep(millis);
            return;
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
            return;
        }
    }

    /**
     * Debug text, drawn only when debugMode is set. The whole captured clip is blanked white, then
     * each line is drawn one font height below the previous one.
     */
    private void drawMessage(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, this.clipWidth, this.clipHeight);
        if (this.messageLines == null) {
            return;
        }
        graphics.setColor(0);
        int line = 0;
        while (line < this.messageLines.length) {
            graphics.drawString(this.messageLines[line], 0, line * this.messageFont.getHeight(), Graphics.TOP | Graphics.LEFT);
            ++line;
        }
    }

    @Override
    protected final void paint(Graphics graphics) {
        // A repaint that run queued before release can arrive after it, with the buffer gone.
        if (this.bufferGraphics == null) {
            return;
        }
        graphics.translate(0, 0);
        // The clip size is captured once, on the first paint; later fills and toggleLayout reuse
        // clipWidth and clipHeight.
        if (this.firstPaint) {
            graphics.setColor(this.bgColor);
            this.clipWidth = graphics.getClipWidth();
            this.clipHeight = graphics.getClipHeight();
            graphics.fillRect(0, 0, this.clipWidth, this.clipHeight);
            this.firstPaint = false;
        }
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, this.clipWidth, this.clipHeight);
        this.bufferGraphics.setColor(this.bgColor);
        // The buffer is cleared to bgColor with one extra pixel in each direction. The square
        // layout clears the full 321x321 area, the other layout only 321x241.
        if (this.squareLayout) {
            this.bufferGraphics.setClip(0, 0, this.canvasSize + 1, this.canvasSize + 1);
            this.bufferGraphics.fillRect(0, 0, this.canvasSize + 1, this.canvasSize + 1);
        } else {
            this.bufferGraphics.setClip(0, 0, this.canvasSize + 1, this.canvasHeight + 1);
            this.bufferGraphics.fillRect(0, 0, this.canvasSize + 1, this.canvasHeight + 1);
        }
        // framesLeft is left at -1 after stage 4, and keyPressed sets it to -2 to skip the splash.
        // Either way, every later paint runs updateScreen.
        if (this.framesLeft >= 0) {
            this.updateAnimation();
        } else {
            this.updateScreen();
        }
        // When showSprite is false, a white square of side clipHeight is painted instead of the
        // buffer.
        if (this.showSprite) {
            if (this.bufferSprite != null) {
                this.bufferSprite.paint(graphics);
            }
        } else {
            graphics.setColor(0xFFFFFF);
            graphics.setClip(0, 0, this.clipHeight, this.clipHeight);
            graphics.fillRect(0, 0, this.clipHeight, this.clipHeight);
        }
        // The overlay is drawn after the sprite so it lies on top, and the debug message comes
        // last because it blanks the whole clip.
        this.maybeGc();
        this.drawOverlay(graphics);
        if (debugMode) {
            this.drawMessage(graphics);
        }
    }

    // Splash sequence: each stage image is shown for framesPerStep frames; stage 4 ends it.
    private void updateAnimation() {
        // framesLeft is decremented before drawing, and the stage advances when it reaches -1, so
        // each stage lasts framesPerStep + 1 frames. That gives 12 frames for the logo (11 + 1)
        // and then 9 for each intro image once framesPerStep becomes 8.
        --this.framesLeft;
        switch (this.stage) {
            case 0: {
                this.splashLogo.draw();
                break;
            }
            case 1: {
                this.introImage0.draw();
                break;
            }
            case 2: {
                this.introImage1.draw();
                break;
            }
            case 3: {
                this.introImage2.draw();
                break;
            }
        }
        // The hint is drawn on every stage but is made visible only on entering stage 1.
        this.pressHint.draw();
        // Each stage change disposes and nulls the outgoing image before loading the next, so only
        // one intro image is held at a time.
        if (this.framesLeft == -1) {
            ++this.stage;
            if (this.stage == 1) {
                this.splashLogo.dispose();
                this.splashLogo = null;
                this.introImage0 = new com.solbetro.media.Sprite2(this.bufferGraphics, "/l0.png");
                this.introImage0.centerOn(this.canvasSize, this.canvasHeight);
                this.pressHint.setVisible(true);
                this.framesPerStep = 8;
            } else if (this.stage == 2) {
                this.introImage0.dispose();
                this.introImage0 = null;
                this.introImage1 = new com.solbetro.media.Sprite2(this.bufferGraphics, "/l1.png");
                this.introImage1.centerOn(this.canvasSize, this.canvasHeight);
            } else if (this.stage == 3) {
                this.introImage1.dispose();
                this.introImage1 = null;
                this.introImage2 = new com.solbetro.media.Sprite2(this.bufferGraphics, "/l2.png");
                this.introImage2.centerOn(this.canvasSize, this.canvasHeight);
            }
            // This returns before framesLeft is reloaded, which leaves it at -1; from the next
            // frame on, paint calls updateScreen instead.
            if (this.stage == 4) {
                this.introImage1 = null;
                this.introImage2.dispose();
                this.introImage2 = null;
                this.pressHint.dispose();
                this.pressHint = null;
                System.gc();
                return;
            }
            this.framesLeft = this.framesPerStep;
        }
    }

    /**
     * Does nothing while the canvas is hidden. It updates the current screen, then enterScreen
     * makes sure that screen exists. On the first call after the splash no screen exists yet, so
     * that call only creates HomeScreen, and updates begin on the following frame.
     */
    private void updateScreen() {
        if (this.visible) {
            switch (this.screenId) {
                case 0: {
                    if (this.homeScreen == null) break;
                    this.homeScreen.update();
                    break;
                }
                case 1: {
                    if (this.menuScreen == null) break;
                    this.menuScreen.update();
                    break;
                }
                case 2: {
                    if (this.gameScreen == null) break;
                    this.gameScreen.update();
                    break;
                }
                case 3: {
                    if (this.dialogScreen == null) break;
                    this.dialogScreen.update();
                    break;
                }
            }
            this.enterScreen();
        }
    }

    /**
     * Builds the screen for screenId lazily and drops the references to the other two of home,
     * menu and game, without disposing them. Screen 3 changes nothing here, so the screen beneath
     * the dialog survives for closeDialog. Building the menu or game screen also loads the overlay
     * images.
     */
    private void enterScreen() {
        switch (this.screenId) {
            case 0: {
                if (this.homeScreen == null) {
                    this.homeScreen = new HomeScreen(this.bufferGraphics, this, this.canvasSize, this.canvasHeight);
                }
                this.menuScreen = null;
                this.gameScreen = null;
                break;
            }
            case 1: {
                if (this.menuScreen == null) {
                    this.menuScreen = new PetScreen(this.bufferGraphics, this);
                    this.loadHelp();
                }
                this.homeScreen = null;
                this.gameScreen = null;
                break;
            }
            case 2: {
                if (this.gameScreen == null) {
                    this.gameScreen = new TreasureScene(this.bufferGraphics, this);
                    this.loadHelp();
                }
                this.menuScreen = null;
                this.homeScreen = null;
                break;
            }
        }
    }

    /**
     * Flips the layout, blanks a clipHeight square of the buffer, and switches the sprite between
     * the rotated placement at the origin and the unrotated one. openDialog and closeDialog call
     * it in pairs.
     */
    public final void toggleLayout() {
        this.squareLayout = !this.squareLayout;
        this.bufferGraphics.setColor(0xFFFFFF);
        this.bufferGraphics.setClip(0, 0, this.clipHeight, this.clipHeight);
        this.bufferGraphics.fillRect(0, 0, this.clipHeight, this.clipHeight);
        if (this.squareLayout) {
            this.bufferSprite.setTransform(Sprite.TRANS_ROT270);
            this.bufferSprite.setPosition(0, 0);
        } else {
            this.bufferSprite.setTransform(Sprite.TRANS_NONE);
            this.bufferSprite.setRefPixelPosition(0, 0);
        }
    }

    @Override
    protected final void keyPressed(int keyCode) {
        // A key skips the rest of the splash only after the logo stage and while the hint is
        // visible. Setting framesLeft to -2 stops updateAnimation, and release disposes the intro
        // image that is still held.
        if (this.pressHint != null && this.stage > 0 && this.pressHint.isVisible()) {
            this.framesLeft = -2;
            this.pressHint.dispose();
            this.pressHint = null;
            return;
        }
        // These two codes bypass KeyMapper and are passed on as 18 and 19. All other keys map
        // through the scheme chosen by GameConfig.dialogActive.
        if (keyCode == -6) {
            keyCode = 18;
        } else if (keyCode == -7) {
            keyCode = 19;
        } else {
            // getGameAction supplies the standard game action for the raw code, and the mapper
            // uses it alongside the code.
            int gameAction = this.getGameAction(keyCode);
            keyCode = GameConfig.DIALOG_INACTIVE == GameConfig.dialogActive ? com.solbetro.KeyMapper.mapKey(keyCode, gameAction) : com.solbetro.KeyMapper.mapAlternateKey(keyCode, gameAction);
        }
        // Exceptions from any key handler are caught and printed here, so they do not leave
        // keyPressed.
        try {
            switch (this.screenId) {
                case 0: {
                    if (this.homeScreen == null) break;
                    this.homeScreen.handleKeyPress(keyCode);
                    break;
                }
                case 1: {
                    if (this.menuScreen == null) break;
                    this.menuScreen.handleKeyPress(keyCode);
                    break;
                }
                case 2: {
                    if (this.gameScreen == null) break;
                    this.gameScreen.handleKeyPress(keyCode);
                    break;
                }
                case 3: {
                    if (this.dialogScreen == null) break;
                    this.dialogScreen.handleKeyPress(keyCode);
                    break;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected final void keyReleased(int keyCode) {
        // Unlike keyPressed, every code goes through the mapper, including -6 and -7, and the
        // splash hint is not checked.
        int gameAction = this.getGameAction(keyCode);
        int key = GameConfig.DIALOG_INACTIVE == GameConfig.dialogActive ? com.solbetro.KeyMapper.mapKey(keyCode, gameAction) : com.solbetro.KeyMapper.mapAlternateKey(keyCode, gameAction);
        switch (this.screenId) {
            case 0: {
                if (this.homeScreen == null) break;
                this.homeScreen.handleKeyRelease(key);
                break;
            }
            case 1: {
                if (this.menuScreen == null) break;
                this.menuScreen.handleKeyRelease(key);
                break;
            }
            case 2: {
                if (this.gameScreen == null) break;
                this.gameScreen.handleKeyRelease(key);
                break;
            }
            case 3: {
                if (this.dialogScreen == null) break;
                this.dialogScreen.handleKeyRelease(key);
                break;
            }
        }
    }

    /**
     * Creates a fresh dialog over the current screen and records that screen so closeDialog can
     * return to it. The overlay is switched off for as long as the dialog is shown.
     */
    public final void openDialog(int previousScreen) {
        this.dialogScreen = new PetMenuScreen(this.bufferGraphics, this);
        this.screenId = 3;
        this.returnScreen = previousScreen;
        this.overlayReady = false;
        // The layout is toggled only when BaseScreen.activeScreens is 1; closeDialog toggles it
        // back under the same condition.
        if (BaseScreen.activeScreens == 1) {
            this.toggleLayout();
        }
    }

    /**
     * Disposes the dialog, restores screenId from returnScreen and resets returnScreen to -1, then
     * turns the overlay back on.
     */
    public final void closeDialog() {
        if (this.dialogScreen != null) {
            this.dialogScreen.dispose();
            this.dialogScreen = null;
            this.screenId = this.returnScreen;
            this.returnScreen = -1;
            this.overlayReady = true;
            if (BaseScreen.activeScreens == 1) {
                this.toggleLayout();
            }
        }
        // This runs even when no dialog was open. Returning to the game screen calls resume on it,
        // while the menu screen gets no call.
        if (this.screenId == 1) {
            if (this.menuScreen == null) {
                return;
            }
        } else if (this.screenId == 2 && this.gameScreen != null) {
            this.gameScreen.resume();
        }
    }

    /**
     * Disposes every screen and sets screenId to 0, so the next updateScreen builds a new
     * HomeScreen.
     */
    public final void clearScreens() {
        if (this.dialogScreen != null) {
            this.dialogScreen.dispose();
            this.dialogScreen = null;
            this.overlayReady = true;
            // The overlay images are released only when a dialog was open.
            this.releaseHelp();
        }
        if (this.homeScreen != null) {
            this.homeScreen.dispose();
            this.homeScreen = null;
        }
        if (this.menuScreen != null) {
            this.menuScreen.dispose();
            this.menuScreen = null;
        }
        if (this.gameScreen != null) {
            this.gameScreen.dispose();
            this.gameScreen = null;
        }
        this.screenId = 0;
    }

    /**
     * running is set before the thread starts so that run's loop condition holds on entry. Each
     * call starts a new thread.
     */
    public final void start() {
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * There is no join: the loop thread finishes its current repaint and sleep, then sees running
     * is false and exits.
     */
    private void stopLoop() {
        this.running = false;
        this.thread = null;
    }

    /**
     * Stops the loop, closes and nulls each store, disposes any splash images and screens still
     * held, and drops every buffer and data array.
     */
    public final void release() {
        this.stopLoop();
        if (this.mainStore != null) {
            this.mainStore.close();
            this.mainStore = null;
        }
        if (this.levelStatStore != null) {
            this.levelStatStore.close();
            this.levelStatStore = null;
        }
        if (this.optionValueStore != null) {
            this.optionValueStore.close();
            this.optionValueStore = null;
        }
        if (this.optionStateStore != null) {
            this.optionStateStore.close();
            this.optionStateStore = null;
        }
        if (this.recipeStore != null) {
            this.recipeStore.close();
            this.recipeStore = null;
        }
        if (this.introImage0 != null) {
            this.introImage0.dispose();
            this.introImage0 = null;
        }
        if (this.introImage1 != null) {
            this.introImage1.dispose();
            this.introImage1 = null;
        }
        if (this.introImage2 != null) {
            this.introImage2.dispose();
            this.introImage2 = null;
        }
        if (this.splashLogo != null) {
            this.splashLogo.dispose();
            this.splashLogo = null;
        }
        if (this.pressHint != null) {
            this.pressHint.dispose();
            this.pressHint = null;
        }
        if (this.homeScreen != null) {
            this.homeScreen.dispose();
            this.releaseHelp();
        }
        if (this.menuScreen != null) {
            this.menuScreen.dispose();
            this.releaseHelp();
        }
        if (this.gameScreen != null) {
            this.gameScreen.dispose();
            this.releaseHelp();
        }
        // With bufferGraphics null, any paint still queued returns at once.
        this.buffer = null;
        this.bufferGraphics = null;
        this.bufferSprite = null;
        this.recipeFlags = null;
        this.optionValues = null;
        this.optionStates = null;
        this.levelStats = null;
        this.percentages = null;
        this.goodsNames = null;
        this.goodsIcons = null;
        this.goodsEffects = null;
        System.gc();
    }

    /**
     * The counter has to exceed gcInterval, so with a value of 5 a collection runs on every sixth
     * call.
     */
    private void maybeGc() {
        ++this.frameCounter;
        if (this.frameCounter > this.gcInterval) {
            this.frameCounter = 0;
            System.gc();
        }
    }

    /**
     * The help image stays hidden until helpVisible is set, while overlayReady lets drawOverlay
     * show the menu image straight away.
     */
    private void loadHelp() {
        this.helpVisible = false;
        this.helpImage = ImageLoader.loadImage("/help.png");
        this.menuImage = ImageLoader.loadImage("/menu.png");
        this.overlayReady = true;
    }

    private void releaseHelp() {
        this.helpImage = null;
        this.menuImage = null;
    }

    /**
     * Both images are anchored to the bottom of the portrait area. For example, a 40x20 menu image
     * lands at x = 240 - 40 = 200 and y = 320 - 20 = 300.
     */
    private void drawOverlay(Graphics graphics) {
        if (!this.overlayReady) {
            return;
        }
        // The clip is canvasHeight wide and canvasSize high, the portrait area covered by the
        // rotated buffer. Help is anchored bottom-left and the menu image bottom-right.
        graphics.setClip(0, 0, this.canvasHeight, this.canvasSize);
        if (this.helpImage != null && this.helpVisible) {
            graphics.drawImage(this.helpImage, 0, this.canvasSize - this.helpImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (this.menuImage != null) {
            graphics.drawImage(this.menuImage, this.canvasHeight - this.menuImage.getWidth(), this.canvasSize - this.menuImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Pauses the menu or game screen if it is current. Clearing visible freezes updateScreen until
     * showNotify, though the splash steps still run.
     */
    @Override
    protected final void hideNotify() {
        if (this.screenId == 1) {
            if (this.menuScreen != null) {
                this.menuScreen.pause();
            }
        } else if (this.screenId == 2 && this.gameScreen != null) {
            this.gameScreen.pause();
        }
        this.visible = false;
    }

    /**
     * Only sets the flag again; screens paused in hideNotify get no resume call here.
     */
    @Override
    protected final void showNotify() {
        this.visible = true;
    }
}
