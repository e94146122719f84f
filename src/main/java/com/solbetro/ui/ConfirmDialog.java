package com.solbetro.ui;

import com.solbetro.media.ImageUtils;
import com.solbetro.media.Sprite2;
import font.BitmapFont;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Yes/no box: an optional add icon, a title frame and two choices side by side. Choice 0 is yes;
 * the arrow keys switch between the two while the box takes keys.
 */
public final class ConfirmDialog
{
  Graphics graphics;
  private int x = 0, y = 0, width, height;
  private int tintColor = 0xDD0000FF;
  private int selectionColor = 0xC8C8FF;
  private int borderColor = 0x000000;
  private String[] choices = { "是", "否" };
  private int selectedIndex = 0;
  private Sprite2 addIcon;
  private Sprite2 titleImage;
  private int titleOffsetY = 0;
  private boolean visible = false, interactive = false;

  public ConfirmDialog(Graphics graphics, int width, int height, boolean useAddIcon)
  {
    this.graphics = graphics;
    this.width = width;
    this.height = height;
    if (useAddIcon)
    {
      addIcon = new Sprite2(graphics);
      addIcon.setImage(ImageUtils.recolorImage(ImageUtils.loadBorderedImage("/add.png", width, height), tintColor));
    }
  }

  public final void centerIn(int areaWidth, int areaHeight)
  {
    x = (areaWidth - width) / 2;
    y = (areaHeight - height) / 2;
    if (addIcon != null)
    {
      addIcon.setPosition(x, y);
    }
    if (titleImage != null)
    {
      titleImage.setPosition(x + (width - titleImage.width) / 2, y + 7);
    }
  }

  /**
   * Shows frame of an image of frameWidth x frameHeight frames as the title, centred at y + 7.
   */
  public final void setTitle(Image image, int frameWidth, int frameHeight, int frame)
  {
    if (titleImage != null)
    {
      titleImage.dispose();
    }
    titleImage = new Sprite2(graphics, image, frameWidth, frameHeight);
    titleImage.setFrame(frame);
    titleImage.setPosition(x + (width - titleImage.width) / 2, y + 7);
    titleOffsetY = 7 + titleImage.height;
  }

  /**
   * Outline colour of the focused choice, for Graphics.setColor.
   */
  public final void setBorderColor(int color)
  {
    borderColor = color;
  }

  public final void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  /**
   * Turns key input on or off.
   */
  public final void setInteractive(boolean interactive)
  {
    this.interactive = interactive;
  }

  public final void setState(boolean visible, boolean interactive)
  {
    setVisible(visible);
    setInteractive(interactive);
  }

  public final void setSelectedIndex(int index)
  {
    selectedIndex = index;
  }

  public final int getSelectedIndex()
  {
    return selectedIndex;
  }

  /**
   * Left, right, up and down switch between the two choices.
   */
  public final void handleKeyPress(int key)
  {
    if (interactive && key >= 12 && key <= 15)
    {
      selectedIndex = 1 - selectedIndex;
    }
  }

  public final void update()
  {
    if (!visible)
    {
      return;
    }

    if (addIcon != null)
    {
      addIcon.draw();
    }
    if (titleImage != null)
    {
      titleImage.draw();
    }

    // Two cells side by side under the title, inside the 5 px margin.
    int cellWidth = (width - 10) / 2 - 2;
    int cellHeight = BitmapFont.getGlyphHeight() + 6;
    int cellY = y + titleOffsetY + (height - titleOffsetY - cellHeight) / 2;
    BitmapFont.setColor(0xFF000000);
    for (int i = 0; i < choices.length; i++)
    {
      int cellX = x + 5 + i * (width - 10) / 2 + 1;
      graphics.setClip(cellX, cellY, cellWidth, cellHeight);
      if (i == selectedIndex)
      {
        graphics.setColor(selectionColor);
        graphics.fillRoundRect(cellX, cellY, cellWidth, cellHeight, 5, 5);
        graphics.setColor(borderColor);
        graphics.drawRoundRect(cellX, cellY, cellWidth - 1, cellHeight - 1, 5, 5);
      }
      BitmapFont.drawString(graphics, choices[i], cellX + (cellWidth - BitmapFont.measureWidth(choices[i])) / 2, cellY + 3, Graphics.LEFT | Graphics.TOP);
    }
  }

  public final void dispose()
  {
    if (addIcon != null)
    {
      addIcon.dispose();
      addIcon = null;
    }
    if (titleImage != null)
    {
      titleImage.dispose();
      titleImage = null;
    }
  }
}
