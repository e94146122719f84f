import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import com.solbetro.ui.ConfirmDialog;
import com.solbetro.ui.MessageBox;
import com.solbetro.ui.MessagePanel;
import com.solbetro.ui.MotionSprite;
import com.solbetro.ui.PopupMenu;
import com.solbetro.ui.TextPanel;
import font.BitmapFont;

/**
 * Abstract base that owns the popup widgets and draws a single-column menu box with one
 * highlighted row. Widgets are placed against the screen size read in the constructor.
 */
public abstract class MenuPanel  {

    int lastKey = -1;
    int lastSelection = -1;
    int replyTimer = 0;
    String[][] textRows;
    int replyDelay;

    PopupMenu header;
    ConfirmDialog footer;
    MotionSprite infoBox;
    MessageBox helpBox;
    MessagePanel optionsMenu;
    boolean active = true;

    TextPanel scroller = null;
    final int framesPerMinute;

    /**
     * Colours are 0x00RRGGBB values for Graphics.setColor, which ignores the top byte.
     */
    int highlightColor = 0x00bbeeff;
    int textColor = 0x00000000;
    int backgroundColor = 0x00ffffff;
    int borderColor = 0x00000000;
    int shadowColor = 0x00888888;

    /** The medium font. */
    Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** The small font. */
    Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** The large font. */
    Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    /**
     * While false, paint draws nothing at all.
     */
    private boolean boxShown = false;
    int panelHeight;
    int panelWidth;
    int lineHeight;

    /**
     * The fields must be assigned before createWidgets runs. Widget placement reads screenWidth
     * and screenHeight, and setItems reads the font from graphics.
     */
    public MenuPanel(Graphics g, GameCanvas parent) {
        this.graphics = g;
        this.screen = parent;
        // Scales with parent.fps; for example, fps 20 gives replyDelay 80 and framesPerMinute 1200.
        replyDelay = 4 * parent.fps;
        screenWidth = parent.canvasSize;
        screenHeight = parent.canvasHeight;
        framesPerMinute = parent.fps * 60;

        createWidgets();
    }
    String[] items;
    int selectedIndex = 0;
    int padding = 3;
    int originX = 0;
    int originY = 0;
    /**
     * Creates the widgets.
     */
    private void createWidgets() {

        header = new PopupMenu(graphics, 156, 188, 0x19);
        header.setTitle(PetScreen.pieceImage, 70, 17, 0x04);
        header.centerOn(screenWidth, screenHeight);
        header.setVisible(false);
        header.setInteractive(false);

        footer = new ConfirmDialog(graphics, 80, 60, true);
        footer.centerIn(screenWidth, screenHeight);
        footer.setTitle(PetScreen.pieceImage, 70, 17, 0x02);
        footer.setVisible(false);
        footer.setInteractive(false);

        infoBox = new MotionSprite(graphics, 130, 80);
        infoBox.centerOn(screenWidth, screenHeight);
        infoBox.setEnabled(false);

        helpBox = new MessageBox(graphics, 120, 80);
        helpBox.centerIn(screenWidth, screenHeight);
        helpBox.setVisible(false);
        helpBox.setInteractive(false);

        optionsMenu = new MessagePanel(graphics, 150, 150);
        optionsMenu.setTitle(PetScreen.pieceImage, 70, 17, 0x02);
        optionsMenu.centerOn(screenWidth, screenHeight);
        optionsMenu.setVisible(false);
        optionsMenu.setInteractive(false);

        scroller = new TextPanel(graphics, screenWidth, screenHeight);
        scroller.centerOn(screenWidth, screenHeight);
        scroller.setPaintEnabled(false);
        scroller.setActive(false);

        // A one-entry list gives items a length of 1, so panelHeight is computed and
        // moveSelection's modulo is defined before any real items are set.
        setItems(80, new String[]{""});
        // Must follow setItems, because centring uses the panelHeight it computes.
        centerAt(screenWidth, screenHeight);

        // The menu starts hidden and ignores keys until both flags are turned on.
        setBoxShown(false);
        setKeysEnabled(false);
    }

    /**
     * Does nothing while active is false. Each frame the calls run in this order on one Graphics,
     * so later drawing covers earlier drawing: the menu box lands above the header, footer and
     * help box, and the info box and scroller land above the menu.
     */
    public void update() {
        if (this.active) {
            optionsMenu.update();
            header.paint();
            footer.update();
            helpBox.update();
            paint();
            infoBox.update();
            if (scroller != null) {
                scroller.paint();
            }
            
        }
    }

    protected void onUpdate() {
    }

    protected final void showInfo() {
        infoBox.setEnabled(true);
    }

    protected void handleKey(int key) {
        if (scroller != null) {
            scroller.handleKeyPress(key);
        }
        // Debug output of the last key and selection
        if (key == 11) {
            System.out.println("K:" + lastKey + ",S:" + lastSelection);
        }
    }

    /** Key press from GameCanvas; screens override handleKey. */
    public void handleKeyPress(int key) {
        handleKey(key);
    }

    /** Key release from GameCanvas; screens override handleRelease. */
    public void handleKeyRelease(int key) {
        handleRelease(key);
    }

    /** Called by GameCanvas.hideNotify; screens that pause override it. */
    protected void pause() {
    }

    /** Called by GameCanvas.closeDialog when returning to screen 2. */
    protected void resume() {
    }

    /**
     * Passes the key to the scroller as a key release.
     */
    protected void handleRelease(int key) {
        if (scroller != null) {
            scroller.handleKeyRelease(key);
        }
    }

    /**
     * Sets the widget fields to null, so update must not run afterwards while active is still
     * true.
     */
    public void dispose() {
        textRows = null;
        if (header != null) {
            header.dispose();
            header = null;
        }

        if (footer != null) {
            footer.dispose();
            footer = null;
        }

        if (infoBox != null) {
            infoBox.dispose();
            infoBox = null;
        }

        if (helpBox != null) {
            helpBox.dispose();
            helpBox = null;
        }

        if (infoBox != null) {
            infoBox.dispose();
            infoBox = null;
        }

        if (optionsMenu != null) {
            optionsMenu.dispose();
            optionsMenu = null;
        }

        // Leaves items null; paint, moveSelection and computeHeight must not be called after this.
        if (items != null) {
            clearItems();
        }
    }

    /**
     * Sets the items to be displayed in the menu.
     *
     * @param panelWidth
     *            width of the panel
     * @param items
     *            items of the menu
     */
    public final void setItems(int panelWidth, String items[]) {
        // lineHeight comes from the font set on graphics at call time. The origin is not
        // recomputed, so call centerAt again after changing items. For example, lineHeight 12,
        // three items and padding 3 give panelHeight 12*3 + 6 + 4 = 46.
        this.panelWidth = panelWidth;
        this.items = items;
        // A shorter list moves the selection onto its last item.
        selectedIndex = Math.min(selectedIndex, items.length - 1);
        lineHeight = graphics.getFont().getHeight();
        this.panelHeight = computeHeight();
    }

    /**
     * Sets the origin position of the menu.
     *
     * @param originX
     *            x position of the origin
     * @param originY
     *            y position of the origin
     */
    public final void setOrigin(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * Centers the menu.
     *
     * @param viewportWidth
     *            width of the viewport where the menu will be displayed
     * @param viewportHeight
     *            height of the viewport where the menu will be displayed
     */
    public final void centerAt(int viewportWidth, int viewportHeight) {
        // Integer division floors the offset for non-negative values. For example, a 176x208
        // viewport with an 80x46 panel gives origin (48, 81). A panel larger than the viewport
        // gets a negative origin.
        setOrigin((viewportWidth - panelWidth) / 2, (viewportHeight - panelHeight) / 2);
    }

    /**
     * Paints the menu.
     */
    public final void paint() {
        // Layers are drawn back to front: two offset shadow outlines, background, border, the
        // highlight bar's shadow, the bar, its border, then the text. Row i starts at originY +
        // padding + lineHeight*i; for example, padding 3 and lineHeight 12 put row 2 at originY +
        // 27.
        if (boxShown) {
            // The caller's clip is put back once the menu is drawn.
            int clipX = graphics.getClipX(), clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth(), clipHeight = graphics.getClipHeight();
            graphics.setClip(originX, originY, panelWidth, panelHeight);
            graphics.setColor(shadowColor);
            graphics.drawRect(originX + 1, originY + 2, panelWidth - 3, lineHeight * items.length + padding * 2);
            graphics.drawRect(originX + 2, originY + 3, panelWidth - 3, lineHeight * items.length + padding * 2);
            graphics.setColor(backgroundColor);
            graphics.fillRect(originX + 0, originY + 1, panelWidth - 2, lineHeight * items.length + padding * 2 + 1);
            graphics.setColor(borderColor);
            graphics.drawRect(originX + 0, originY, panelWidth - 3, lineHeight * items.length + padding * 2 + 1);
            graphics.setColor(shadowColor);
            graphics.drawRect(originX + padding + 1, originY + lineHeight * selectedIndex + 1 + padding,
                    panelWidth - padding * 4, lineHeight);
            graphics.drawRect(originX + padding + 2, originY + lineHeight * selectedIndex + 2 + padding,
                    panelWidth - padding * 4, lineHeight);
            graphics.setColor(highlightColor);
            graphics.fillRect(originX + padding, originY + lineHeight * selectedIndex + padding,
                    panelWidth - padding * 4, lineHeight);
            graphics.setColor(borderColor);
            graphics.drawRect(originX + padding, originY + lineHeight * selectedIndex + padding,
                    panelWidth - padding * 4, lineHeight);

            graphics.setColor(textColor);

            for (int i = 0; i < items.length; i++) {
                BitmapFont.drawString(graphics, items[i], originX + padding * 2, originY + lineHeight * i + padding, Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Moves the selection to the delta position.
     *
     * @param delta
     *            value of the move (-1 or 1)
     */
    public final void moveSelection(int delta) {
        // Adding items.length keeps the sum non-negative, so % wraps backwards. For example, with
        // 5 items, index 0 and delta -1, (0+5-1)%5 gives 4. items must be non-empty, and delta
        // must be at least -items.length.
        selectedIndex = (selectedIndex + items.length + delta) % items.length;
    }

    /**
     * Computes the height of the menu (for using it on layout).
     *
     * @return height of the menu
     */
    public final int computeHeight() {
        // The extra 4 reaches the lower shadow outline. It starts at originY+3, and drawRect spans
        // height+1 rows, so its last row is originY+3+lineHeight*n+2*padding, the last row inside
        // this height.
        return lineHeight * items.length + padding * 2 + 4;
    }

    /**
     * Sets whether the box is shown.
     *
     * @param isBoxShown
     */
    public final void setBoxShown(boolean isBoxShown) {
        this.boxShown = isBoxShown;
    }

    /**
     * True if the keys are enabled.
     */
    private boolean keysEnabled = false;

    /**
     * Sets whether the keys are enabled.
     *
     * @param keysEnabled
     */
    public final void setKeysEnabled(boolean keysEnabled) {
        this.keysEnabled = keysEnabled;
    }

    /**
     * If the keys are enabled and keyCode is up or down changes the selected
     * item.
     *
     * @param keyCode
     */
    public final void navigate(int keyCode) {
        // All keys are ignored until setKeysEnabled(true).
        if (keysEnabled) {
            // 14 moves up, 15 moves down
            if (keyCode == 14) {
                moveSelection(-1);
            } else if (keyCode == 15) {
                moveSelection(1);
            }
        }
    }

    /**
     * Clears the items.
     *
     */
    public final void clearItems() {
        items = null;
    }
    GameCanvas screen;
    /** The screen width of the device. */
    int screenWidth;
    /** The screen height of the device. */
    int screenHeight;
    /**
     * Graphics used for drawing.
     */
    Graphics graphics;
}
