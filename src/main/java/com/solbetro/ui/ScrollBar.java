package com.solbetro.ui;

import com.solbetro.media.ImageUtils;
import com.solbetro.media.Sprite2;
import javax.microedition.lcdui.Graphics;

/**
 * Bar of width x height: a track in the fill colour and a thumb in the cursor colour, overlaid with
 * the image file stretched to the visible share of the items and tinted, placed at the top item's
 * share.
 */
public final class ScrollBar
{
  Graphics graphics;
  private String file;
  private Sprite2 thumb;
  private int width, height;
  private boolean vertical;
  private int itemCount = 1, visibleRows = 1, offset = 0;
  private int cursorColor = 0xFF0000FF;
  private int fillColor = 0xC8C8FF;
  private int x = 0, y = 0;

  public ScrollBar(Graphics graphics, String file, int width, int height, boolean vertical)
  {
    this.graphics = graphics;
    this.file = file;
    this.width = width;
    this.height = height;
    this.vertical = vertical;
  }

  public final void setItemCount(int count)
  {
    itemCount = Math.max(1, count);
    thumb = null;
  }

  public final void setVisibleRows(int rows)
  {
    visibleRows = rows;
    thumb = null;
  }

  /**
   * An ARGB value, used to tint the thumb.
   */
  public final void setCursorColor(int color)
  {
    cursorColor = color;
    thumb = null;
  }

  /**
   * An RGB value for Graphics.setColor.
   */
  public final void setFillColor(int color)
  {
    fillColor = color;
  }

  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public final void setOffset(int top)
  {
    offset = top;
  }

  public final void paint()
  {
    int length = vertical ? height : width;
    int thumbLength = Math.max(1, Math.min(length, length * visibleRows / itemCount));
    if (thumb == null)
    {
      thumb = new Sprite2(graphics, ImageUtils.recolorImage(ImageUtils.loadBorderedImage(file, vertical ? width : thumbLength, vertical ? thumbLength : height), cursorColor));
    }
    int thumbPos = Math.min(length - thumbLength, length * offset / itemCount);

    graphics.setClip(x, y, width, height);
    graphics.setColor(fillColor);
    graphics.fillRect(x, y, width, height);
    thumb.setPosition(vertical ? x : x + thumbPos, vertical ? y + thumbPos : y);
    graphics.setColor(cursorColor);
    graphics.fillRect(thumb.getX(), thumb.getY(), thumb.width, thumb.height);
    thumb.draw();
  }

  public final void dispose()
  {
    if (thumb != null)
    {
      thumb.dispose();
      thumb = null;
    }
  }
}
