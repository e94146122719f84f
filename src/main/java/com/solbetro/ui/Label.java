package com.solbetro.ui;

import font.BitmapFont;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Text of width x height, split at lineBreak and wrapped to the width with BitmapFont. Text taller
 * than the box scrolls by speed px per draw, between offset 0 (top shown) and height - textHeight
 * (end shown).
 */
public final class Label
{
  Graphics graphics;
  private String lineBreak;
  private String[] lines = new String[0];
  private int color;
  private int x = 0, y = 0, width, height;
  private int lineHeight = BitmapFont.getGlyphHeight() + 1;
  private int offset = 0, minOffset = 0;
  private int speed = 0;

  /**
   * color is an RGB value; BitmapFont gets it with full alpha.
   */
  public Label(Graphics graphics, String text, String lineBreak, int color, int width, int height)
  {
    this.graphics = graphics;
    this.lineBreak = lineBreak;
    this.color = 0xFF000000 | color;
    this.width = width;
    this.height = height;
    setText(text);
  }

  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  /**
   * Re-wraps the text and shows it from the top, not scrolling.
   */
  public final void setText(String text)
  {
    Vector wrapped = new Vector();
    int start = 0;
    while (text != null)
    {
      int end = text.indexOf(lineBreak, start);
      String[] part = BitmapFont.wrapText(end == -1 ? text.substring(start) : text.substring(start, end), width);
      for (int i = 0; i < part.length; i++)
      {
        wrapped.addElement(part[i]);
      }
      if (end == -1)
      {
        break;
      }
      start = end + lineBreak.length();
    }
    lines = new String[wrapped.size()];
    wrapped.copyInto(lines);
    minOffset = Math.min(0, height - lines.length * lineHeight);
    offset = 0;
    speed = 0;
  }

  public final void setSpeed(int speed)
  {
    this.speed = speed;
  }

  public final boolean isAtMax()
  {
    return offset >= 0;
  }

  public final boolean isAtMin()
  {
    return offset <= minOffset;
  }

  /**
   * Scrolls by speed, then draws the lines inside the box.
   */
  public final void draw()
  {
    offset = Math.max(minOffset, Math.min(0, offset + speed));
    graphics.setClip(x, y, width, height);
    BitmapFont.setColor(color);
    for (int i = 0; i < lines.length; i++)
    {
      int lineY = y + offset + i * lineHeight;
      if (lineY + lineHeight > y && lineY < y + height)
      {
        BitmapFont.drawString(graphics, lines[i], x, lineY, Graphics.LEFT | Graphics.TOP);
      }
    }
  }

  public final void dispose()
  {
    lines = null;
  }
}
