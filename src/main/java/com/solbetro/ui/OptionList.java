/*
 * Draws a window of text rows with BitmapFont, taking each row's string through the order index
 * array so callers can reorder or filter texts without copying them. Callers set position, offset,
 * alignment and colour, move the top index, then call paint each frame.
 */
package com.solbetro.ui;

import font.BitmapFont;
import javax.microedition.lcdui.Graphics;

/**
 * Text column: row i shows texts[order[top + i]], rows rowHeight + 1 px apart, aligned inside a
 * column of columnWidth px.
 */
public final class OptionList
{
  Graphics graphics;
  private String[] texts;
  private int[] order;
  private int rowHeight, visibleRows;
  private int alignment = Graphics.LEFT;
  private int topIndex = 0;
  private int columnWidth = 100;
  private int offsetX = 0;
  private int textColor = 0xFF000000;
  private int x = 0, y = 0;

  public OptionList(Graphics graphics, String[] texts, int[] order, int rowHeight, int visibleRows)
  {
    this.graphics = graphics;
    this.texts = texts;
    this.order = order;
    this.rowHeight = rowHeight;
    this.visibleRows = visibleRows;
  }

  /**
   * Graphics.LEFT, HCENTER (1) or RIGHT.
   */
  public final void setAlignment(int alignment)
  {
    this.alignment = alignment;
  }

  public final void setStartIndex(int index)
  {
    topIndex = index;
  }

  public final void setScrollOffset(int top)
  {
    topIndex = top;
  }

  public final void setColumnWidth(int columnWidth)
  {
    this.columnWidth = columnWidth;
  }

  public final void setOffset(int offsetX, int columnWidth)
  {
    this.offsetX = offsetX;
    this.columnWidth = columnWidth;
  }

  /**
   * An RGB value; BitmapFont gets it with full alpha.
   */
  public final void setTextColor(int color)
  {
    textColor = 0xFF000000 | color;
  }

  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public final void paint()
  {
    int left = x + offsetX;
    BitmapFont.setColor(textColor);
    // Stops at visibleRows or at the end of order, whichever comes first. With order length 5, top
    // 3 and 4 visible rows, only order[3] and order[4] are drawn.
    for (int i = 0; i < visibleRows && topIndex + i < order.length; i++)
    {
      String text = texts[order[topIndex + i]];
      int textX = left;
      if (alignment == Graphics.HCENTER)
      {
        // With columnWidth 100 and a 40 px text, textX is left + 30. A text wider than the column
        // starts left of it and is cut by the clip.
        textX = left + (columnWidth - BitmapFont.measureWidth(text)) / 2;
      }
      else if (alignment == Graphics.RIGHT)
      {
        textX = left + columnWidth - BitmapFont.measureWidth(text);
      }
      int rowY = y + i * (rowHeight + 1);
      graphics.setClip(left, rowY, columnWidth, rowHeight);
      // Centres the glyphs in the row: rowHeight 16 and glyph height 12 put the text 2 px down.
      BitmapFont.drawString(graphics, text, textX, rowY + (rowHeight - BitmapFont.getGlyphHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }
    // BitmapFont's colour is set through a static call, so it is put back to opaque black for
    // whatever draws next.
    BitmapFont.setColor(0xFF000000);
  }

  public final void dispose()
  {
    texts = null;
    order = null;
  }
}
