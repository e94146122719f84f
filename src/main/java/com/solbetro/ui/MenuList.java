package com.solbetro.ui;

import com.solbetro.media.Sprite2;
import javax.microedition.lcdui.Graphics;

/**
 * Column of icons cut from a sheet of cellWidth x cellHeight frames; a negative id draws nothing.
 * visibleRows rows are shown from the top index, which follows the selection.
 */
public final class MenuList
{
  Graphics graphics;
  private Sprite2 icons;
  private Sprite2 cursor;
  private int[] iconIds;
  private int cellWidth, cellHeight, columns, visibleRows;
  private int gapX = 0, gapY = 0;
  private int x = 0, y = 0;
  private int color = 0xFF0000FF;
  private int selectedIndex = 0, topIndex = 0;
  private boolean markerVisible = true, interactive = true;

  /**
   * An empty cursorFile leaves no cursor image, and the selection is then outlined in the colour.
   */
  public MenuList(Graphics graphics, String iconFile, String cursorFile, int[] iconIds, int cellWidth, int cellHeight, int columns, int visibleRows)
  {
    this.graphics = graphics;
    this.iconIds = iconIds;
    this.cellWidth = cellWidth;
    this.cellHeight = cellHeight;
    this.columns = columns;
    this.visibleRows = visibleRows;
    icons = new Sprite2(graphics, iconFile, cellWidth, cellHeight);
    if (!cursorFile.equals(""))
    {
      cursor = new Sprite2(graphics, cursorFile);
    }
  }

  /**
   * Shows or hides the list's own selection marker.
   */
  public final void setMarkerVisible(boolean markerVisible)
  {
    this.markerVisible = markerVisible;
  }

  public final void setInteractive(boolean interactive)
  {
    this.interactive = interactive;
  }

  /**
   * Gaps added after each cell, so rows are cellHeight + gapY apart.
   */
  public final void setGaps(int gapX, int gapY)
  {
    this.gapX = gapX;
    this.gapY = gapY;
  }

  public final void setColor(int color)
  {
    this.color = color;
  }

  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public final int getItemCount()
  {
    return iconIds.length;
  }

  /**
   * 2 moves up and 3 down, wrapping at the ends; the top index keeps the selection visible.
   */
  public final void moveSelection(int direction)
  {
    int rows = (iconIds.length + columns - 1) / columns;
    if (rows == 0)
    {
      return;
    }
    int row = selectedIndex / columns;
    if (direction == 2)
    {
      row = (row - 1 + rows) % rows;
    }
    else if (direction == 3)
    {
      row = (row + 1) % rows;
    }
    selectedIndex = Math.min(iconIds.length - 1, row * columns + selectedIndex % columns);
    if (row < topIndex)
    {
      topIndex = row;
    }
    else if (row >= topIndex + visibleRows)
    {
      topIndex = row - visibleRows + 1;
    }
  }

  public final int getTopIndex()
  {
    return topIndex;
  }

  public final int getCursorRow()
  {
    return selectedIndex / columns - topIndex;
  }

  public final int getSelectedIndex()
  {
    return selectedIndex;
  }

  public final void paint()
  {
    for (int row = 0; row < visibleRows; row++)
    {
      for (int col = 0; col < columns; col++)
      {
        int index = (topIndex + row) * columns + col;
        if (index < iconIds.length)
        {
          icons.drawFrame(x + col * (cellWidth + gapX), y + row * (cellHeight + gapY), iconIds[index]);
        }
      }
    }
    if (markerVisible)
    {
      int cellX = x + (selectedIndex % columns) * (cellWidth + gapX);
      int cellY = y + getCursorRow() * (cellHeight + gapY);
      if (cursor != null)
      {
        cursor.setPosition(cellX, cellY);
        cursor.draw();
      }
      else
      {
        graphics.setClip(cellX, cellY, cellWidth, cellHeight);
        graphics.setColor(color);
        graphics.drawRect(cellX, cellY, cellWidth - 1, cellHeight - 1);
      }
    }
  }

  public final void dispose()
  {
    if (icons != null)
    {
      icons.dispose();
      icons = null;
    }
    if (cursor != null)
    {
      cursor.dispose();
      cursor = null;
    }
    iconIds = null;
  }
}
