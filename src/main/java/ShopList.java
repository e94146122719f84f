/*
 * Shows a set of selectable places on a TextPanel and reports the chosen one to the owning
 * TreasureScene. setItems must run first, because it creates the panel and reads ids, frames and
 * positions from the table. drawBackground and showPlaces then add sprites, and setVisible shows
 * the list. On select, keyPressed writes the focused id to owner.pendingEvent, sets owner.state to
 * 300 and owner.step to 0, and stops taking keys.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solbetro.ui.TextPanel;
import font.BitmapFont;
import font.ImageLoader;

public final class ShopList
{
    Graphics graphics;
    TreasureScene owner;
    int width;
    int height;
    boolean visible = false;
    boolean active = false;
    TextPanel listPanel;
    Image placeImage;
    String[] items;
    int[] itemFrames;
    int[] itemX;
    int[] itemY;

    int fontColor = 0;
    Font font;
    public ShopList(Graphics graphics, TreasureScene owner, int width, int height)
    {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        this.graphics = graphics;
        this.owner = owner;
        this.width = width;
        this.height = height;
    }

    private void setListPosition(int x, int y) {
        listPanel.setPosition(x, y);
    }

    /**
     * The panel's own visibility follows active, while paint checks visible.
     */
    public final void setVisible(boolean visible, boolean active)
    {
        this.visible = visible;
        this.active = active;
        this.listPanel.setVisible(active);
    }

    /**
     * Replaces any earlier panel. Row 0 of the table is skipped, and entries are read from row 1
     * on only when table[1][2] is non-empty; otherwise items stays empty and keyPressed ignores
     * every key.
     */
    public final void setItems(String[][] table)
    {
        if (this.listPanel != null) {
            this.listPanel.dispose();
            this.listPanel = null;
        }

        this.listPanel = new TextPanel(this.graphics, this.width, this.height);
        this.listPanel.setCursorImage("/mp/ab.png", 69, 79, -28, -28);
        this.items = null;
        this.items = new String[0];
        if (!table[1][2].equals(""))
        {
            this.items = null;
            this.items = new String[table.length - 1];
            this.itemFrames = null;
            this.itemFrames = new int[table.length-1];

            this.itemX = null;
            this.itemX = new int[table.length-1];

            this.itemY = null;
            this.itemY = new int[table.length-1];

            for (int i = 0; i < this.items.length; i++)
            {
                // Each entry row supplies the scene id in column 1, the sprite frame in column 4 and
                // the position in columns 5 and 6.
                this.items[i] = table[(i + 1)][1];
                this.itemFrames[i] = Integer.parseInt(table[(i + 1)][4]);
                // Columns 5 and 6 are per-mille of the list size: a width of 240 and a value of
                // 500 give x 120.
                this.itemX[i] = (this.width * Integer.parseInt(table[(i + 1)][5]) / 1000);
                this.itemY[i] = (this.height * Integer.parseInt(table[(i + 1)][6]) / 1000);
            }


        }
        setListPosition(0, 0);
    }

    public final void drawBackground(Image image)
    {
        this.listPanel.addImageSprite(image,this.width,this.height,0,0,0,false);
    }

    public final void showPlaces(String path)
    {
        // Item sprites are added only once, because the frame and position arrays are cleared below.
        // A later call goes straight to setState.
        if (this.itemFrames != null)
        {
            this.placeImage = ImageLoader.loadImage(path);
            for (int i = 0; i < this.items.length; i++) {
                // Each place gets a 20x20 sprite using the frame and position read in setItems.
                this.listPanel.addImageSprite(this.placeImage, 20, 20, this.itemFrames[i], this.itemX[i], this.itemY[i], true);
            }
            this.itemFrames = null;
            this.itemX = null;
            this.itemY = null;

            String[] placeNames = {
                    "五金回收店",
                    "学校",
                    "家" ,
                    "窗口",
                    "同学家后院",
                    "工地" ,
                    "废品回收站"
            };
            Image nameStrip;
            // The name strip holds seven 30-pixel rows, 112 wide, with each name centered 6 pixels
            // below its row top; it is added with 112x30 frames at x 108, y 210.
            Graphics nameG = (nameStrip = com.solbetro.media.ImageUtils.createBlankImage(70 + 42, 30 * placeNames.length)).getGraphics();

            nameG.setColor(this.fontColor);
            nameG.setFont(this.font);
            for (int i = 0; i < placeNames.length; i++) {
                BitmapFont.drawString(nameG, placeNames[i], (70 + 42 - BitmapFont.measureWidth(placeNames[i])) / 2, 6 + i * 30, Graphics.TOP | Graphics.LEFT);
            }
            this.listPanel.addImageSprite(nameStrip, 70+42, 30, 0, 0 + 108, 210, false);
        }
        this.listPanel.setState(true, true);
    }

    public final void paint()
    {
        if ((this.visible) && (this.listPanel != null)) {
            this.listPanel.paint();
        }
    }

    public final void keyPressed(int keyCode)
    {
        // With no items there is nothing to move over or pick.
        if ((this.active) && (this.listPanel != null) && (this.items.length > 0))
        {
            this.listPanel.handleKeyPress(keyCode);


            if ((keyCode == 14) || (keyCode == 15) || (keyCode == 13) || (keyCode == 12))
            {
                //移动
                this.listPanel.setSpriteFrame(8, this.listPanel.getFocusIndex() % this.items.length);
                return;
            }
            if ((keyCode == 16))
            {
                // A focus index at or past the item count picks nothing.
                if(this.listPanel.getFocusIndex() < this.items.length){
                    owner.pendingEvent = this.items[this.listPanel.getFocusIndex()];
                    owner.state = 300;
                    owner.step = 0;
                    this.active = false;
                }
            }
        }
    }

    public final void keyReleased(int keyCode)
    {
        if ((this.active) && (this.listPanel != null)) {
            this.listPanel.handleKeyRelease(keyCode);
        }
    }

    /**
     * setVisible relies on listPanel, so setItems must run again before this object is reused.
     */
    public final void release()
    {
        this.visible = false;
        this.active = false;
        if (this.listPanel != null)
        {
            this.listPanel.dispose();
            this.listPanel = null;
        }
        this.items = null;
        this.itemFrames = null;
        this.itemX = null;
        this.itemY = null;
    }
}
