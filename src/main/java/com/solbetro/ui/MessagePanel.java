package com.solbetro.ui;

import com.solbetro.media.ImageUtils;
import com.solbetro.media.Sprite2;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Box of width x height showing an image (the tinted add icon, or one set by setImage) from its
 * origin and an optional title frame centred at y + 7. Up and down scroll an image taller than the
 * box while the key is held and the panel takes keys.
 */
public final class MessagePanel
{
  Graphics graphics;
  private int x = 0, y = 0, width, height;
  private int tintColor = 0xDD0000FF;
  private Sprite2 image;
  private Sprite2 titleImage;
  private int offset = 0, speed = 0;
  private boolean visible = false, interactive = false;

  public MessagePanel(Graphics graphics, int width, int height)
  {
    this(graphics, width, height, true);
  }

  public MessagePanel(Graphics graphics, int width, int height, boolean useAddIcon)
  {
    this.graphics = graphics;
    this.width = width;
    this.height = height;
    if (useAddIcon)
    {
      setImage(ImageUtils.recolorImage(ImageUtils.loadBorderedImage("/add.png", width, height), tintColor));
    }
  }

  /**
   * Replaces the box image, shown from the panel origin.
   */
  public final void setImage(Image img)
  {
    if (image != null)
    {
      image.dispose();
    }
    image = new Sprite2(graphics, img);
    offset = 0;
  }

  public final void setTitle(Image img, int frameWidth, int frameHeight, int frame)
  {
    if (titleImage != null)
    {
      titleImage.dispose();
    }
    titleImage = new Sprite2(graphics, img, frameWidth, frameHeight);
    titleImage.setFrame(frame);
    titleImage.setPosition(x + (width - titleImage.width) / 2, y + 7);
  }

  public final void centerOn(int areaWidth, int areaHeight)
  {
    x = (areaWidth - width) / 2;
    y = (areaHeight - height) / 2;
    if (titleImage != null)
    {
      titleImage.setPosition(x + (width - titleImage.width) / 2, y + 7);
    }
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
      speed = 0;
    }
  }

  public final void setVisibleAndInteractive(boolean visible, boolean interactive)
  {
    setVisible(visible);
    setInteractive(interactive);
  }

  /**
   * Up scrolls toward the image top and down toward its end, 12 px per frame.
   */
  public final void handleKey(int key)
  {
    if (!interactive)
    {
      return;
    }
    if (key == 14)
    {
      speed = 12;
    }
    else if (key == 15)
    {
      speed = -12;
    }
  }

  public final void handleKeyRelease(int key)
  {
    if (key == 14 || key == 15)
    {
      speed = 0;
    }
  }

  public final void update()
  {
    if (!visible)
    {
      return;
    }
    if (image != null)
    {
      offset = Math.max(Math.min(0, height - image.height), Math.min(0, offset + speed));
      graphics.setClip(x, y, width, height);
      image.drawAt(x, y + offset);
    }
    if (titleImage != null)
    {
      titleImage.draw();
    }
  }

  public final void dispose()
  {
    if (image != null)
    {
      image.dispose();
      image = null;
    }
    if (titleImage != null)
    {
      titleImage.dispose();
      titleImage = null;
    }
  }
}
