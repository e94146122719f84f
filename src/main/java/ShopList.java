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
    Image backgroundImage;
    String[] items;
    int[] itemIds;
    int[] itemX;
    int[] itemY;

    int fontColor = 0;
    Font font;
    public ShopList(Graphics graphics, TreasureScene owner, int width, int height)
    {
        Font.getFont(64, 0, 0);
        this.font = Font.getFont(64, 0, 16);
        this.graphics = graphics;
        this.owner = owner;
        this.width = width;
        this.height = height;
    }

    private void setListPosition(int x, int y) {
        listPanel.setPosition(x, y);
    }

    public final void setVisible(boolean visible, boolean active)
    {
        this.visible = visible;
        this.active = active;
        this.listPanel.setVisible(active);
    }

    public final void setItems(String[][] selection)
    {
        if (this.listPanel != null) {
            this.listPanel.dispose();
            this.listPanel = null;
        }

        this.listPanel = new TextPanel(this.graphics, this.width, this.height);
        this.listPanel.setCursorImage("/mp/ab.png", 69, 79, -28, -28);
        this.items = null;
        this.items = new String[0];
        // Row 0 is a header. An empty third column in row 1 leaves items empty, so keyPressed
        // never hands over an event.
        if (!selection[1][2].equals(""))
        {
            this.items = null;
            this.items = new String[selection.length - 1];
            this.itemIds = null;
            this.itemIds = new int[selection.length-1];

            this.itemX = null;
            this.itemX = new int[selection.length-1];

            this.itemY = null;
            this.itemY = new int[selection.length-1];

            for (int i = 0; i < this.items.length; i++)
            {
                // Each entry row supplies the name in column 1, the sprite frame in column 4 and
                // the position in columns 5 and 6.
                this.items[i] = selection[(i + 1)][1];
                this.itemIds[i] = Integer.parseInt(selection[(i + 1)][4]);
                // Positions are in thousandths of the panel size, so with width 240 a value of 500
                // gives x 120.
                this.itemX[i] = (this.width * Integer.parseInt(selection[(i + 1)][5]) / 1000);
                this.itemY[i] = (this.height * Integer.parseInt(selection[(i + 1)][6]) / 1000);
            }


        }
        setListPosition(0, 0);
    }

    public final void drawBackground(Image image)
    {
        this.listPanel.addImageSprite(image,this.width,this.height,0,0,0,false);
    }

    public final void showShop(String path)
    {
        // Item sprites are added only once, because the id and position arrays are cleared below.
        // A later call goes straight to setState.
        if (this.itemIds != null)
        {
            this.backgroundImage = ImageLoader.loadImage(path);
            for (int i = 0; i < this.items.length; i++) {
                this.listPanel.addImageSprite(this.backgroundImage, 20, 20, this.itemIds[i], this.itemX[i], this.itemY[i], true);
            }
            this.itemIds = null;
            this.itemX = null;
            this.itemY = null;

            String[] shopNames = {
                    "五金回收店",
                    "学校",
                    "家" ,
                    "窗口",
                    "同学家后院",
                    "工地" ,
                    "废品回收站"
            };
            Image drawShopName;
            // One 112-px-wide strip holds every shop name, centred in its own 30-px row. It is
            // added as 112x30 frames, so row n is frame n.
            Graphics shopLabel = (drawShopName = com.solbetro.media.ImageUtils.createBlankImage(70 + 42, 30 * shopNames.length)).getGraphics();

            shopLabel.setColor(this.fontColor);
            shopLabel.setFont(this.font);
            for (int i = 0; i < shopNames.length; i++) {
                BitmapFont.drawString(shopLabel, shopNames[i], (70 + 42 - BitmapFont.measureWidth(shopNames[i])) / 2, 6 + i * 30, Graphics.TOP | Graphics.LEFT);
            }
            this.listPanel.addImageSprite(drawShopName, 70+42, 30, 0, 0 + 108, 210, false);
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
                // Focus past the last item is ignored. A valid pick hands the name to owner at
                // state 300, step 0, and stops input until setVisible turns it back on.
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
        this.itemIds = null;
        this.itemX = null;
        this.itemY = null;
    }
}
