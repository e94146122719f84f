/*
 * Composes a popup from a tinted add icon as backdrop, an optional title image, an icon menu, up
 * to two text option columns and a scroll bar. All of them are placed relative to the popup origin
 * with a 5 px inner margin. Call order matters: setTitle reserves vertical space, setMenu sizes
 * the rows from it and creates the scroll bar, and the option setters work only after setMenu
 * because they reuse its visibleRows. handleKey moves the menu selection and copies the menu's top
 * index into the scroll bar and option columns so they scroll together. paint draws a highlight
 * band at the menu's cursor row, beneath everything except the add icon.
 */
package com.solbetro.ui;

import com.solbetro.media.ImageUtils;
import com.solbetro.media.Sprite2;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PopupMenu
{
  Graphics graphics;

  private MenuList menu;
  private int menuOffsetX = 0, menuOffsetY = 0;
  private OptionList firstOptions;
  private int firstOptionsX = 0, firstOptionsY = 0;
  private OptionList secondOptions;
  private int secondOptionsX = 0, secondOptionsY = 0;
  private ScrollBar scrollBar;
  private int scrollBarX = 0, scrollBarY = 0;
  /**
   * visibleRows is how many rows fit in the popup. The menu, the scroll bar and the option columns
   * all share it, and rows sit rowHeight + 1 px apart.
   */
  private int width, height, visibleRows, rowHeight;

  private int x = 0, y = 0;
  private int tintColor = 0xDD0000FF;
  private int cursorColor = 0xFF0000FF;
  private int fillColor = 0xC8C8FF;
  private int menuColor = 0xFF0000FF;
  private int optionColor = 0x333333;
  private int selectionColor = 0xC8C8FF;

  /**
   * Row of the cursor within the visible window, copied from the menu after each key. paint places
   * the selection band from it.
   */
  private int cursorRow = 0;

  private Sprite2 addIcon;
  private Sprite2 titleImage;
  /**
   * Height reserved for the title, or 0 without one. It pushes every row-based child down.
   */
  private int titleOffsetY = 0;
  private int titleX = 0, titleY = 0;

  /**
   * paint runs only while visible and handleKey only while interactive, so the popup can be shown
   * without taking keys.
   */
  private boolean visible = false, interactive = false;

  public PopupMenu(Graphics graphics, int width, int height, int rowHeight)
  {
    this(graphics, width, height, rowHeight, true);
  }

  public PopupMenu(Graphics graphics, int width, int height, int rowHeight, boolean useAddIcon)
  {
    this.graphics = graphics;
    this.width = width;
    this.height = height;
    // 5 px margin above and below, and rows rowHeight + 1 px apart; e.g. height 100 and rowHeight 4
    // give (100 - 10) / 5 = 18 visible rows. Integer division drops the remainder.
    visibleRows = (height - 5 * 2) / (rowHeight + 1);
    this.rowHeight = rowHeight;
    if (useAddIcon)
    {
      // Add icon used on the popup menu
      addIcon = new Sprite2(graphics);
      // The add icon is sized to the whole popup and tinted, and paint draws it first as the
      // backdrop.
      addIcon.setImage(ImageUtils.recolorImage(ImageUtils.loadBorderedImage("/add.png", width, height), tintColor));
      addIcon.setPosition(x, y);
    }
  }

  public final void setAddIcon(Image image)
  {
    if (addIcon != null)
    {
      addIcon.dispose();
      addIcon = null;
    }
    addIcon = new Sprite2(graphics, image);
    // Keeps the new icon at the popup's current origin.
    addIcon.setPosition(x, y);
  }

  public final void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public final void setInteractive(boolean interactive)
  {
    this.interactive = interactive;
  }

  public final void setVisibleAndInteractive(boolean visible, boolean interactive)
  {
    setVisible(visible);
    setInteractive(interactive);
  }

  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
    if (addIcon != null)
    {
      addIcon.setPosition(x, y);
    }
    if (titleImage != null)
    {
      titleImage.setPosition(x + titleX, y + titleY);
    }
    if (menu != null)
    {
      // Each child keeps an offset relative to the popup. Adding the origin, the 5 px margin and
      // the title height gives its screen coordinates.
      menu.setPosition(x + menuOffsetX + 5, y + menuOffsetY + 5 + titleOffsetY);
    }
    if (scrollBar != null)
    {
      scrollBar.setPosition(x + scrollBarX, y + scrollBarY + titleOffsetY);
    }
    if (firstOptions != null)
    {
      firstOptions.setPosition(x + firstOptionsX + 5, y + firstOptionsY + 5 + titleOffsetY);
    }
    if (secondOptions != null)
    {
      secondOptions.setPosition(x + secondOptionsX + 5, y + secondOptionsY + 5 + titleOffsetY);
    }
  }

  public final void centerOn(int width, int height)
  {
    setPosition((width - this.width) / 2, (height - this.height) / 2);
  }

  public final void setTitle(Image image, int frameWidth, int frameHeight, int frame)
  {
    if (titleImage == null)
    {
      this.titleImage = new Sprite2(graphics, image, frameWidth, frameHeight);
      this.titleImage.setFrame(frame);
      titleX = (width - titleImage.width) / 2;
      titleY = 7;
      // This position is relative to the popup; the setPosition call below adds the popup origin.
      this.titleImage.setPosition(titleX, titleY);
      // 4 px gap under the title. A 12 px title gives titleOffsetY 16, so with height 100 and
      // rowHeight 4, visibleRows becomes (100 - 10 - 16) / 5 = 14.
      titleOffsetY = titleImage.height + 4;
      visibleRows = (height - 5 * 2 - titleOffsetY) / (rowHeight + 1);
      setPosition(this.x, this.y);
    }
    else
    {
      this.titleImage.dispose();
      this.titleImage = null;
      // The old title is disposed, and the branch above builds the new one and recomputes the
      // reserved height.
      setTitle(image, frameWidth, frameHeight, frame);
    }
  }

  public final void setMenu(String iconFile, int iconSize, int[] iconIds)
  {
    if (menu == null)
    {
      // titleOffsetY is read here, so setTitle must run before setMenu for the rows to leave room
      // for the title.
      if (titleImage == null)
      {
        visibleRows = (height - 5 * 2) / (rowHeight + 1);
      }
      else
      {
        visibleRows = (height - 5 * 2 - titleOffsetY) / (rowHeight + 1);
      }

      // visibleRows is capped by the number of icons and is later passed to the scroll bar
      // as its visible row count.
      visibleRows = Math.min(iconIds.length, visibleRows);
      menu = new MenuList(graphics, iconFile, "", iconIds, iconSize, iconSize, 1, visibleRows);
      menu.setMarkerVisible(false);
      // The vertical gap makes the row stride rowHeight + 1 whatever the icon size: rowHeight 16
      // and iconSize 12 give a gap of 5, and 12 + 5 = 17.
      menu.setGaps(1, 1 + rowHeight - iconSize);
      menu.setInteractive(false);
      menu.setColor(menuColor);
      menuOffsetX = 1;
      // Centers each icon in its row band; with the same sizes this gives (16 - 12) / 2 = 2.
      menuOffsetY = (rowHeight - iconSize) / 2;

      // A scroll bar exists only when there are more icons than the capped visibleRows.
      if (visibleRows < iconIds.length)
      {
        scrollBar = new ScrollBar(graphics, "/aa.png", 7, visibleRows * (rowHeight + 1), true);
        scrollBar.setItemCount(menu.getItemCount());
        scrollBar.setVisibleRows(visibleRows);
        scrollBar.setCursorColor(cursorColor);
        scrollBar.setFillColor(fillColor);
        // The scroll bar is 7 px wide and sits inside the 5 px right margin. Its height spans all
        // the visible rows.
        scrollBarX = width - 7 - 5;
        scrollBarY = 5;
      }

      setPosition(x, y);
    }
    else
    {
      menu.dispose();
      menu = null;
      if (scrollBar != null)
      {
        scrollBar.dispose();
        scrollBar = null;
      }
      setMenu(iconFile, iconSize, iconIds);
      // Reset after the rebuild, since the new menu starts at its top.
      cursorRow = 0;
    }
  }

  /**
   * Ignored until setMenu has run, since the columns take their row count from the menu setup. A
   * second call replaces the current columns.
   */
  public final void setFirstOptions(String[] texts, int[] order, int spacing, int columnWidth)
  {
    if (menu == null)
    {
      return;
    }

    if (firstOptions == null)
    {
      firstOptions = new OptionList(graphics, texts, order, rowHeight, visibleRows);
      firstOptions.setAlignment(Graphics.HCENTER);
      firstOptions.setStartIndex(0);
      firstOptions.setColumnWidth(columnWidth);
      firstOptions.setTextColor(optionColor);
      firstOptionsX = spacing;
      setPosition(x, y);
    }
    else
    {
      firstOptions.dispose();
      firstOptions = null;
      setFirstOptions(texts, order, spacing, columnWidth);
    }
  }

  public final void setSecondOptions(String[] texts, int[] order, int spacing, int columnWidth)
  {
    if (menu == null)
    {
      return;
    }

    if (secondOptions == null)
    {
      secondOptions = new OptionList(graphics, texts, order, rowHeight, visibleRows);
      secondOptions.setAlignment(Graphics.HCENTER);
      // setOffset sets the column width too, here with no extra x offset.
      secondOptions.setOffset(0, columnWidth);
      secondOptions.setTextColor(optionColor);
      secondOptionsX = spacing;
      setPosition(x, y);
    }
    else
    {
      secondOptions.dispose();
      secondOptions = null;
      setSecondOptions(texts, order, spacing, columnWidth);
    }
  }

  private void disposeSecondOptions()
  {
    if (secondOptions != null)
    {
      secondOptions.dispose();
      secondOptions = null;
    }
  }

  public final int getSelectedIndex()
  {
    // Requires setMenu to have run, because menu is null before it.
    return menu.getSelectedIndex();
  }

  public final void handleKey(int key)
  {
    if (!interactive || menu == null)
    {
      return;
    }

    if (key == 14)
    {
      // Keys 14 and 15 move the menu selection. Any other key still resynchronizes the children
      // below.
      menu.moveSelection(2);
    }
    else if (key == 15)
    {
      menu.moveSelection(3);
    }

    if (scrollBar != null)
    {
      // The scroll bar and both option columns follow the menu's top index, so their rows stay
      // aligned with the icons.
      scrollBar.setOffset(menu.getTopIndex());
    }
    if (firstOptions != null)
    {
      firstOptions.setScrollOffset(menu.getTopIndex());
    }
    if (secondOptions != null)
    {
      secondOptions.setScrollOffset(menu.getTopIndex());
    }

    cursorRow = menu.getCursorRow();
  }

  public final void paint()
  {
    if (!visible)
    {
      return;
    }

    if (addIcon != null)
    {
      addIcon.draw();
    }

    // Selection band with a row stride of rowHeight + 1 px and a height of rowHeight px; e.g.
    // cursorRow 2 and rowHeight 4 put it at y + 10 + titleOffsetY + 5. The caller's clip is put
    // back after it.
    int clipX = graphics.getClipX(), clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth(), clipHeight = graphics.getClipHeight();
    // The clip matches the band exactly, so the rounded fill is cut to the cursor's row area.
    graphics.setClip(x + 5, y + cursorRow * (rowHeight + 1) + titleOffsetY + 4 + 1, width - 9 - 10, rowHeight);
    graphics.setColor(selectionColor);
    graphics.fillRoundRect(x + 5, y + cursorRow * (rowHeight + 1) + titleOffsetY + 4 + 1, width - 9 - 10, rowHeight, 5, 5);
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);

    // Title, option columns, menu and scroll bar are drawn after the band so they sit on top of
    // it.
    if (titleImage != null)
    {
      titleImage.draw();
    }

    if (firstOptions != null)
    {
      firstOptions.paint();
    }
    if (secondOptions != null)
    {
      secondOptions.paint();
    }
    if (menu != null)
    {
      menu.paint();
    }
    if (scrollBar != null)
    {
      scrollBar.paint();
    }
  }

  /**
   * Disposes and nulls every child, so a later setTitle or setMenu builds fresh ones.
   */
  public final void dispose()
  {
    if (addIcon != null)
    {
      addIcon.dispose();
      addIcon = null;
    }

    if (menu != null)
    {
      menu.dispose();
      menu = null;
    }

    if (firstOptions != null)
    {
      firstOptions.dispose();
      firstOptions = null;
    }

    disposeSecondOptions();

    if (scrollBar != null)
    {
      scrollBar.dispose();
      scrollBar = null;
    }

    if (titleImage != null)
    {
      titleImage.dispose();
      titleImage = null;
    }
  }
}
