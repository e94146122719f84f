package com.solbetro.ui;

import com.solbetro.media.ImageUtils;
import com.solbetro.media.Sprite2;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Popup made of an optional add icon, a title image, a menu list, a scroll bar and up to two
 * option columns, all placed at fixed offsets from the popup's x,y.
 */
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
  private int width, height, rowHeight, rowCount;

  private int x = 0, y = 0;
  private int tintColor = 0xDD0000FF;
  private int cursorColor = 0xFF0000FF;
  private int fillColor = 0xC8C8FF;
  private int menuColor = 0xFF0000FF;
  private int optionColor = 0x333333;
  private int selectionColor = 0xC8C8FF;

  private int selectedIndex = 0;

  private Sprite2 addIcon;
  private Sprite2 titleImage;
  private int titleOffsetY = 0;
  private int titleX = 0, titleY = 0;

  private boolean visible = false, interactive = false;

  public PopupMenu(Graphics graphics, int width, int height, int rowCount)
  {
    this(graphics, width, height, rowCount, true);
  }

  public PopupMenu(Graphics graphics, int width, int height, int rowCount, boolean useAddIcon)
  {
    this.graphics = graphics;
    this.width = width;
    this.height = height;
    // 5 px margin above and below, shared by rowCount + 1 rows; e.g. height 100 and rowCount 4
    // give (100 - 10) / 5 = 18. Integer division drops the remainder.
    rowHeight = (height - 5 * 2) / (rowCount + 1);
    this.rowCount = rowCount;
    if (useAddIcon)
    {
      // Add icon used on the popup menu
      addIcon = new Sprite2(graphics);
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

  /**
   * Every child is repositioned from the popup origin, so this must run again whenever a child is
   * created. Content under the title is pushed down by titleOffsetY, and the 5 px inner margin is
   * added here.
   */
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

  /**
   * Negative when the popup is larger than the area; e.g. area 240 wide and popup 200 gives x =
   * 20.
   */
  public final void centerOn(int width, int height)
  {
    setPosition((width - this.width) / 2, (height - this.height) / 2);
  }

  /**
   * A second call disposes the current title and recurses once, taking the creation branch.
   */
  public final void setTitle(Image image, int x, int y, int colorOffset)
  {
    if (titleImage == null)
    {
      this.titleImage = new Sprite2(graphics, image, x, y);
      this.titleImage.setFrame(colorOffset);
      titleX = (width - titleImage.width) / 2;
      titleY = 7;
      this.titleImage.setPosition(titleX, titleY);
      // 4 px gap under the title. A 12 px title gives titleOffsetY 16, so with height 100 and
      // rowCount 4 rowHeight becomes (100 - 10 - 16) / 5 = 14.
      titleOffsetY = titleImage.height + 4;
      rowHeight = (height - 5 * 2 - titleOffsetY) / (rowCount + 1);
      setPosition(this.x, this.y);
    }
    else
    {
      this.titleImage.dispose();
      this.titleImage = null;
      setTitle(image, x, y, colorOffset);
    }
  }

  /**
   * A second call disposes the menu and scroll bar, rebuilds both and resets the highlighted row
   * to 0.
   */
  public final void setMenu(String fontFile, int frameIncrement, int[] scrollColumns)
  {
    if (menu == null)
    {
      if (titleImage == null)
      {
        rowHeight = (height - 5 * 2) / (rowCount + 1);
      }
      else
      {
        rowHeight = (height - 5 * 2 - titleOffsetY) / (rowCount + 1);
      }

      // rowHeight is capped by the number of scroll columns and is later passed to the scroll bar
      // as its visible row count.
      rowHeight = Math.min(scrollColumns.length, rowHeight);
      menu = new MenuList(graphics, fontFile, "", scrollColumns, frameIncrement, frameIncrement, 1, rowHeight);
      menu.setVisible(false);
      menu.setTextOffset(1, 1 + rowCount - frameIncrement);
      menu.setInteractive(false);
      menu.setColor(menuColor);
      menuOffsetX = 1;
      menuOffsetY = (rowCount - frameIncrement) / 2;

      // A scroll bar exists only when there are more scroll columns than the capped rowHeight.
      if (rowHeight < scrollColumns.length)
      {
        scrollBar = new ScrollBar(graphics, "/aa.png", 7, rowHeight * (rowCount + 1), true);
        scrollBar.setItemCount(menu.getItemCount());
        scrollBar.setVisibleRows(rowHeight);
        scrollBar.setCursorColor(cursorColor);
        scrollBar.setFillColor(fillColor);
        // Right-aligned: 7 px bar inside the 5 px margin.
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
      setMenu(fontFile, frameIncrement, scrollColumns);
      selectedIndex = 0;
    }
  }

  /**
   * Ignored until setMenu has run, since the columns take their row height from the menu setup. A
   * second call replaces the current columns.
   */
  public final void setFirstOptions(String[] files, int[] scrollRows, int spacing, int startIndex)
  {
    if (menu == null)
    {
      return;
    }

    if (firstOptions == null)
    {
      firstOptions = new OptionList(graphics, files, scrollRows, rowCount, rowHeight);
      firstOptions.setAlignment(1);
      firstOptions.setStartIndex(0);
      firstOptions.setSelectedIndex(startIndex);
      firstOptions.setTextColor(optionColor);
      firstOptionsX = spacing;
      setPosition(x, y);
    }
    else
    {
      firstOptions.dispose();
      firstOptions = null;
      setFirstOptions(files, scrollRows, spacing, startIndex);
    }
  }

  public final void setSecondOptions(String[] files, int[] scrollRows, int spacing, int startIndex)
  {
    if (menu == null)
    {
      return;
    }

    if (secondOptions == null)
    {
      secondOptions = new OptionList(graphics, files, scrollRows, rowCount, rowHeight);
      secondOptions.setAlignment(1);
      // Unlike the first column, startIndex is applied as an offset here, not as a selected index.
      secondOptions.setOffset(0, startIndex);
      secondOptions.setTextColor(optionColor);
      secondOptionsX = spacing;
      setPosition(x, y);
    }
    else
    {
      secondOptions.dispose();
      secondOptions = null;
      setSecondOptions(files, scrollRows, spacing, startIndex);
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

  /**
   * Requires setMenu to have run first.
   */
  public final int getSelectedIndex()
  {
    return menu.getSelectedIndex();
  }

  /**
   * Keys 14 and 15 move the menu selection. Any key still resyncs the scroll bar and option
   * columns to the menu's top index.
   */
  public final void handleKey(int key)
  {
    if (!interactive || menu == null)
    {
      return;
    }

    if (key == 14)
    {
      menu.moveSelection(2);
    }
    else if (key == 15)
    {
      menu.moveSelection(3);
    }

    if (scrollBar != null)
    {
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

    selectedIndex = menu.getCursorRow();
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

    // Selection band with a row stride of rowCount + 1 px and a height of rowCount px; e.g.
    // selectedIndex 2 and rowCount 4 put it at y + 10 + titleOffsetY + 5. The caller's clip is put
    // back after it.
    int clipX = graphics.getClipX(), clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth(), clipHeight = graphics.getClipHeight();
    graphics.setClip(x + 5, y + selectedIndex * (rowCount + 1) + titleOffsetY + 4 + 1, width - 9 - 10, rowCount);
    graphics.setColor(selectionColor);
    graphics.fillRoundRect(x + 5, y + selectedIndex * (rowCount + 1) + titleOffsetY + 4 + 1, width - 9 - 10, rowCount, 5, 5);
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);

    // Drawn after the band, with the columns, menu text and scroll bar on top in that order.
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
   * Each child is nulled after release, so a repeated call skips it.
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
