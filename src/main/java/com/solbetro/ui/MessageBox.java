package com.solbetro.ui;

import com.solbetro.media.ImageUtils;
import com.solbetro.media.Sprite2;
import javax.microedition.lcdui.Graphics;

/**
 * Box with a message wrapped at "/n" and at the box width. Up and down scroll a message taller
 * than the box while the key is held and the box takes keys.
 */
public final class MessageBox
{
  Graphics graphics;
  private int x = 0, y = 0, width, height;
  private int tintColor = 0xDD0000FF;
  private Sprite2 addIcon;
  private Label label;
  private boolean visible = false, interactive = false;

  public MessageBox(Graphics graphics, int width, int height)
  {
    this.graphics = graphics;
    this.width = width;
    this.height = height;
    addIcon = new Sprite2(graphics);
    addIcon.setImage(ImageUtils.recolorImage(ImageUtils.loadBorderedImage("/add.png", width, height), tintColor));
    // 6 px margin on every side.
    label = new Label(graphics, "", "/n", 0x000000, width - 12, height - 12);
    label.setPosition(x + 6, y + 6);
  }

  public final void centerIn(int areaWidth, int areaHeight)
  {
    x = (areaWidth - width) / 2;
    y = (areaHeight - height) / 2;
    addIcon.setPosition(x, y);
    label.setPosition(x + 6, y + 6);
  }

  public final void setText(String text)
  {
    label.setText(text);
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
    if (!interactive)
    {
      label.setSpeed(0);
    }
  }

  public final void setVisibleAndInteractive(boolean visible, boolean interactive)
  {
    setVisible(visible);
    setInteractive(interactive);
  }

  /**
   * Up scrolls toward the top and down toward the end, 12 px per frame.
   */
  public final void handleKeyPress(int key)
  {
    if (!interactive)
    {
      return;
    }
    if (key == 14)
    {
      label.setSpeed(12);
    }
    else if (key == 15)
    {
      label.setSpeed(-12);
    }
  }

  public final void handleKeyRelease(int key)
  {
    if (key == 14 || key == 15)
    {
      label.setSpeed(0);
    }
  }

  public final void update()
  {
    if (!visible)
    {
      return;
    }
    addIcon.draw();
    label.draw();
  }

  public final void dispose()
  {
    if (addIcon != null)
    {
      addIcon.dispose();
      addIcon = null;
    }
    if (label != null)
    {
      label.dispose();
      label = null;
    }
  }
}
