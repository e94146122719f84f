/*
 * Lays out a panel of sprites and focusable fields at offsets from the panel origin, paints them
 * and moves a focus cursor between the fields. The fields are text, masked text, boxes over
 * sprites, and buttons with scrolling hint labels. Each add call grows a set of parallel per-field
 * arrays by one slot: bounds, text, alignment, field type and a label index. setPosition turns the
 * stored offsets into screen bounds, which paint and the focus border then read. paint draws only
 * while paint is enabled, and keys act only while the panel is active; setState sets both at once.
 */
package com.solbetro.ui;

import com.solbetro.Bounds;
import com.solbetro.media.Sprite2;
import font.ImageLoader;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPanel
{
  Graphics graphics;
  /**
   * Sprites, together with their offsets from the panel origin in spriteX and spriteY. All three
   * arrays are kept spriteCount long.
   */
  Sprite2[] sprites = new Sprite2[0];
  int[] spriteX = new int[0];
  int[] spriteY = new int[0];
  int spriteCount = 0;
  /**
   * Per-field parallel arrays, all itemCount long. bounds hold screen coordinates, and boundsX and
   * boundsY hold the offsets those coordinates come from.
   */
  Bounds[] bounds = new Bounds[0];
  int[] boundsX = new int[0];
  int[] boundsY = new int[0];
  Label[] labels = new Label[0];
  String[] texts = new String[0];
  int[] textAlignments = new int[0];
  /**
   * Field types as used here: 0 a box over a sprite, 1 text, 2 masked text, 3 a button with a hint
   * label, 4 text that focus movement skips.
   */
  int[] fieldTypes = new int[0];
  /**
   * For buttons, the position of the field's hint label in labels.
   */
  int[] labelIndexes = new int[0];
  int textColor = 0x000000;
  int borderColor = 0xFFAAAAAA;
  /**
   * Index of the focused field, or -1 until the first field is added.
   */
  int focusIndex = -1;
  int itemCount = 0;
  int x, y, width, height;
  Sprite2 background;
  Image backgroundImage;
  /**
   * paintEnabled gates paint; active gates keys and the focus mark.
   */
  boolean paintEnabled = false;
  boolean active = false;
  boolean visible = true;
  Sprite2 cursorSprite;
  int cursorOffsetX = 0, cursorOffsetY = 0;
  Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private String backgroundKey;

  public TextPanel(Graphics graphics, int width, int height)
  {
    this.graphics = graphics;
    this.width = width;
    this.height = height;
    setPosition(0, 0);

    this.backgroundKey = "";
  }

  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
    for (int i = 0; i < spriteCount; i++)
    {
      // Each sprite's stored offset is added to the new origin.
      sprites[i].setPosition(x + spriteX[i], y + spriteY[i]);
    }
    for (int i = 0; i < itemCount; i++)
    {
      // Field bounds are rebuilt from their offsets, so the Bounds that paint reads are in screen
      // coordinates.
      bounds[i].setPosition(x + boundsX[i], y + boundsY[i]);
    }
    if (background != null)
    {
      background.setPosition(x, y);
    }
  }

  public final void centerOn(int width, int height)
  {
    setPosition((width - this.width) / 2, (height - this.height) / 2);
  }

  public final void setBackground(String file)
  {
    if (background != null)
    {
      background.dispose();
      background = null;
    }

    backgroundKey = "";
    backgroundKey = file;
    if (backgroundKey == "/ui/hbg.png")
    {

      if (backgroundImage != null) backgroundImage = null;

      // This background uses no sprite. backgroundImage is loaded instead, and paint cuts two
      // slices from it.
      backgroundImage = ImageLoader.loadImage("/ar.png");
    }
    else
    {
      background = new Sprite2(graphics, file);
    }
  }

  public final void setBackgroundImage(Image image)
  {
    if (background != null)
    {
      background.dispose();
      background = null;
    }
    // The image replaces any hbg slices, so paint draws it.
    backgroundKey = "";
    background = new Sprite2(graphics, image);
  }

  public final void addSprite(Sprite2 sprite, int width, int height, int x, int y, boolean useTextBox)
  {
    // spriteCount is raised first because storeSprite sizes the new arrays from it.
    spriteCount++;
    storeSprite(spriteCount - 1, sprite, x, y);
    addTextBox(width, height, x, y, useTextBox);
  }

  public final void addImageSprite(Image image, int width, int height, int frame, int x, int y, boolean useTextBox)
  {
    spriteCount++;
    Sprite2 sprite = new Sprite2(graphics);
    sprite.setFrames(image, width, height);
    sprite.setFrame(frame);
    storeSprite(spriteCount - 1, sprite, x, y);
    addTextBox(width, height, x, y, useTextBox);
  }

  public final void addFileSprite(String file, int width, int height, int frame, int x, int y, boolean useTextBox)
  {
    spriteCount++;
    Sprite2 sprite = new Sprite2(graphics, file, width, height);
    sprite.setFrame(frame);
    storeSprite(spriteCount - 1, sprite, x, y);
    addTextBox(width, height, x, y, useTextBox);
  }

  /**
   * With useTextBox, a type 0 field with empty text is added over the sprite area so focus can
   * stop on it. The panel is repositioned either way, so the new sprite gets screen coordinates.
   */
  private void addTextBox(int width, int height, int x, int y, boolean useTextBox)
  {
    if (useTextBox)
    {
      itemCount++;
      registerField(itemCount - 1, "", width, height, x, y, 0);
    }
    setPosition(this.x, this.y);
    if (useTextBox)
    {
      // Any new field resets focus to the first field.
      focusIndex = 0;
    }
  }

  private void addText(String text, int width, int height, int x, int y, boolean masked)
  {
    // A masked text becomes type 2, otherwise type 1.
    addLabel(text, width, height, x, y, masked ? 2 : 1);
  }

  public final void addTextField(String text, int width, int height, int x, int y)
  {
    addText(text, width, height, x, y, false);
  }

  /**
   * registerField always starts the text alignment at Graphics.LEFT.
   */
  public final void addLabel(String text, int width, int height, int x, int y, int fieldType)
  {
    itemCount++;
    registerField(itemCount - 1, text, width, height, x, y, fieldType);
    setPosition(this.x, this.y);
    focusIndex = 0;
  }

  public final void addButton(String text, int width, int height, int x, int y)
  {
    itemCount++;
    registerField(itemCount - 1, text, width, height, x, y, 3);
    addHintLabel(text, width - 6, height - 6, x + 3, y + 3);
    setPosition(this.x, this.y);
    focusIndex = 0;
  }

  private void addHintLabel(String text, int width, int height, int x, int y)
  {
    Label[] newLabels = new Label[labels.length + 1];
    System.arraycopy(labels, 0, newLabels, 0, labels.length);
    // The label is inset 1 px inside the area addButton already inset by 3 px. A 40 px wide button
    // therefore gets a 32 px label at offset 4.
    newLabels[newLabels.length - 1] = new Label(graphics, text, "/n", 0, width - 2, height - 2);
    newLabels[newLabels.length - 1].setPosition(x + 1, y + 1);
    labels = newLabels;
  }

  private void storeSprite(int index, Sprite2 sprite, int x, int y)
  {
    // Grows each sprite array to spriteCount and copies the old entries. The caller must already
    // have incremented spriteCount.
    Sprite2[] newSprites = new Sprite2[spriteCount];
    System.arraycopy(sprites, 0, newSprites, 0, sprites.length);
    newSprites[index] = sprite;
    sprites = newSprites;
    int[] newSpriteX = new int[spriteCount];
    System.arraycopy(spriteX, 0, newSpriteX, 0, spriteX.length);
    newSpriteX[index] = x;
    spriteX = newSpriteX;
    int[] newSpriteY = new int[spriteCount];
    System.arraycopy(spriteY, 0, newSpriteY, 0, spriteY.length);
    newSpriteY[index] = y;
    spriteY = newSpriteY;
  }

  private void registerField(int index, String text, int width, int height, int x, int y, int fieldType)
  {
    // The same growth is applied to every field array, up to itemCount.
    Bounds[] newBounds = new Bounds[itemCount];
    System.arraycopy(bounds, 0, newBounds, 0, bounds.length);
    newBounds[index] = new Bounds(x, y, width, height);
    bounds = newBounds;
    String[] newTexts = new String[itemCount];
    System.arraycopy(texts, 0, newTexts, 0, texts.length);
    newTexts[index] = text;
    texts = newTexts;
    int[] newAlignments = new int[itemCount];
    System.arraycopy(textAlignments, 0, newAlignments, 0, textAlignments.length);
    // paint also accepts Graphics.HCENTER and Graphics.RIGHT.
    newAlignments[index] = Graphics.LEFT;
    textAlignments = newAlignments;
    int[] newFieldTypes = new int[itemCount];
    System.arraycopy(fieldTypes, 0, newFieldTypes, 0, fieldTypes.length);
    newFieldTypes[index] = fieldType;
    fieldTypes = newFieldTypes;
    int[] newLabelIndexes = new int[itemCount];
    System.arraycopy(labelIndexes, 0, newLabelIndexes, 0, labelIndexes.length);
    if (fieldType == 0)
    {
      newLabelIndexes[index] = sprites.length;
    }
    else if (fieldType == 1 || fieldType == 2)
    {
      newLabelIndexes[index] = texts.length;
    }
    else if (fieldType == 3)
    {
      // labels.length is still the old count here. For a button it is therefore the index that
      // addHintLabel will give the label it appends next.
      newLabelIndexes[index] = labels.length;
    }
    labelIndexes = newLabelIndexes;
    int[] newBoundsX = new int[itemCount];
    System.arraycopy(boundsX, 0, newBoundsX, 0, boundsX.length);
    newBoundsX[index] = x;
    boundsX = newBoundsX;
    int[] newBoundsY = new int[itemCount];
    System.arraycopy(boundsY, 0, newBoundsY, 0, boundsY.length);
    newBoundsY[index] = y;
    boundsY = newBoundsY;
  }

  /**
   * A second call disposes the current cursor. An empty file leaves none, so paint falls back to
   * the border; any other file makes the branch above build the new cursor.
   */
  public final void setCursorImage(String file, int width, int height, int offsetX, int offsetY)
  {
    if (cursorSprite == null)
    {
      cursorSprite = new Sprite2(graphics, file, width, height);
      cursorOffsetX = offsetX;
      cursorOffsetY = offsetY;
    }
    else
    {
      cursorSprite.dispose();
      cursorSprite = null;
      if (!file.equals(""))
      {
        setCursorImage(file, width, height, offsetX, offsetY);
      }
    }
  }

  public final void setBorderColor(int color)
  {
    borderColor = color;
  }

  public final void setSpriteImage(Image image, int sprite, int width, int height)
  {
    // Replaces the frames of an existing sprite, chosen by its index in add order.
    sprites[sprite].setFrames(image, width, height);
  }

  public final void setSpriteVisible(int sprite, boolean visible)
  {
    sprites[sprite].setVisible(visible);
  }

  public final void setVisible(boolean visible)
  {
    this.visible = visible;
    if (cursorSprite != null)
    {
      cursorSprite.setVisible(visible);
    }
  }

  public final void setPaintEnabled(boolean enables)
  {
    paintEnabled = enables;
  }

  public final void setActive(boolean active)
  {
    this.active = active;
  }

  public final void setState(boolean enables, boolean active)
  {
    setPaintEnabled(enables);
    setActive(active);
  }

  public final void paint()
  {
    if (!paintEnabled)
    {
      return;
    }
    graphics.setFont(font);
    // Each frame starts from the whole panel, not the small clip a field or the border left.
    graphics.setClip(x, y, width, height);

    // Two 14 by 17 slices of backgroundImage are drawn at fixed positions near the left and right
    // edges, each under its own clip. The second draw starts 14 px left of its clip, so a
    // different part of the image shows. The whole-panel clip is then restored.
    if (backgroundKey == "/ui/hbg.png")
    {
      graphics.setClip(4, 2, 14, 17);
      graphics.drawImage(backgroundImage, 4, 2, Graphics.LEFT | Graphics.TOP);

      graphics.setClip(width - 18, 2, 14, 17);
      graphics.drawImage(backgroundImage, width - 18 - 14, 2, Graphics.LEFT | Graphics.TOP);
      graphics.setClip(x, y, width, height);
    }
    else if (background != null)
    {
      background.draw();
    }

    for (int i = 0; i < spriteCount; i++)
    {
      if (sprites[i] != null)
      {
        sprites[i].draw();
      }
    }

    for (int i = 0; i < itemCount; i++)
    {
      if (fieldTypes[i] == 1 || fieldTypes[i] == 2 || fieldTypes[i] == 4)
      {
        graphics.setColor(textColor);
        // Each text is clipped to its field's bounds.
        graphics.setClip(bounds[i].x, bounds[i].y, bounds[i].width, bounds[i].height);

        if (fieldTypes[i] == 1 || fieldTypes[i] == 4)
        {
          if (textAlignments[i] == Graphics.HCENTER)
          {
            // All alignments share a baseline 5 px above the field bottom. Left and right
            // alignment keep a 3 px inset.
            graphics.drawString(texts[i], bounds[i].x + bounds[i].width / 2, bounds[i].y + bounds[i].height - 5, Graphics.HCENTER | Graphics.BASELINE);
          }
          else if (textAlignments[i] == Graphics.LEFT)
          {
            graphics.drawString(texts[i], bounds[i].x + 3, bounds[i].y + bounds[i].height - 5, Graphics.LEFT | Graphics.BASELINE);
          }
          else if (textAlignments[i] == Graphics.RIGHT)
          {
            graphics.drawString(texts[i], bounds[i].x + bounds[i].width - 3, bounds[i].y + bounds[i].height - 5, Graphics.RIGHT | Graphics.BASELINE);
          }
        }
        else
        {
          if (texts[i].trim().length() > 0)
          {
            // Masked text shows a fixed six-character mask whatever its length, and nothing when
            // the text is blank after trimming.
            graphics.drawString("******", bounds[i].x + 3, bounds[i].y + bounds[i].height - 5, Graphics.BASELINE + textAlignments[i]);
          }
        }
      }
    }

    // Hint labels are drawn after the fields, and the focus mark goes on top of them.
    for (int i = 0; i < labels.length; i++)
    {
      labels[i].draw();
    }
    if (active && focusIndex != -1)
    {
      if (cursorSprite == null)
      {
        graphics.setColor(borderColor);
        graphics.setClip(bounds[focusIndex].x, bounds[focusIndex].y, bounds[focusIndex].width, bounds[focusIndex].height);
        // Drawing one pixel short of the bounds keeps the right and bottom edges inside the clip.
        graphics.drawRoundRect(bounds[focusIndex].x, bounds[focusIndex].y, bounds[focusIndex].width - 1, bounds[focusIndex].height - 1, 2, 2);
      }
      else
      {
        // The cursor sprite goes at the focused field plus the offsets given to setCursorImage.
        cursorSprite.setPosition(bounds[focusIndex].x + cursorOffsetX, bounds[focusIndex].y + cursorOffsetY);
        cursorSprite.draw();
      }
    }
  }

  private void moveFocus(int direction)
  {
    for (int i = 0; i < itemCount; i++)
    {
      // Focus wraps both ways: with 3 fields, focus 0 and direction -1 gives (0 - 1 + 3) % 3 = 2.
      // Type 4 fields are passed over. After itemCount steps the loop stops, which returns focus
      // to where it began if every field is type 4.
      focusIndex = (focusIndex + direction + itemCount) % itemCount;
      if (fieldTypes[focusIndex] != 4)
      {
        return;
      }
    }
  }

  public final void handleKeyPress(int keyCode)
  {
    if (!active || itemCount <= 0)
    {
      return;
    }

    // Keys 14 and 13 move focus back, and 15 and 12 move it forward. On a button, the key first
    // scrolls its hint label at speed 12 one way or the other. Focus moves only once the label
    // already sits at that end.
    if ((keyCode == 14) || (keyCode == 13))
    {
      if (fieldTypes[focusIndex] == 3)
      {
        if (labels[labelIndexes[focusIndex]].isAtMax())
        {
          moveFocus(-1);
        }
        else
        {
          labels[labelIndexes[focusIndex]].setSpeed(12);
        }
      }
      else
      {
        moveFocus(-1);
      }
    }
    else if ((keyCode == 15) || (keyCode == 12))
    {
      if (fieldTypes[focusIndex] == 3)
      {
        if (labels[labelIndexes[focusIndex]].isAtMin())
        {
          moveFocus(1);
        }
        else
        {
          labels[labelIndexes[focusIndex]].setSpeed(-12);
        }
      }
      else
      {
        moveFocus(1);
      }
    }
  }

  /**
   * Releasing a movement key stops a button's label from scrolling. Focus changes happen only on
   * press.
   */
  public final void handleKeyRelease(int keyCode)
  {
    if (active && itemCount > 0)
    {
      if ((keyCode == 14) || (keyCode == 13))
      {
        if (fieldTypes[focusIndex] == 3)
        {
          labels[labelIndexes[focusIndex]].setSpeed(0);
          return;
        }
      }
      else if ((keyCode == 15) || (keyCode == 12))
      {
        if (fieldTypes[focusIndex] == 3)
        {
          labels[labelIndexes[focusIndex]].setSpeed(0);
        }
      }
    }
  }

  public final int getY()
  {
    return this.y;
  }

  public final void setSpriteFrame(int spriteIdx, int frameIdx)
  {
    this.sprites[spriteIdx].setFrame(frameIdx);
  }

  public final int getFocusIndex()
  {
    return focusIndex;
  }

  private int clampIndex(int index)
  {
    // Clamps into 0 .. itemCount - 1: with 3 fields, 5 becomes 2 and -1 becomes 0.
    return (Math.max(0, Math.min(itemCount - 1, index)));
  }

  public final void setText(String text, int itemIndex)
  {
    // Only types 1, 2 and 4 take new text; for any other type the call does nothing.
    if (fieldTypes[clampIndex(itemIndex)] == 1 || fieldTypes[clampIndex(itemIndex)] == 2 || fieldTypes[clampIndex(itemIndex)] == 4)
    {
      texts[clampIndex(itemIndex)] = text;
    }
  }

  public final void setTextAlignment(int alignment, int itemIndex)
  {
    // Only types 1 and 4 accept a new alignment. paint draws their text only for LEFT, HCENTER or
    // RIGHT.
    if (fieldTypes[clampIndex(itemIndex)] == 1 || fieldTypes[clampIndex(itemIndex)] == 4)
    {
      textAlignments[clampIndex(itemIndex)] = alignment;
    }
  }

  public final void setLabelText(String text, int labelIndex)
  {
    // labelIndex counts hint labels, one per button in add order, not field indexes.
    labels[labelIndex].setText(text);
  }

  /**
   * Disposes the sprites, cursor sprite, hint labels and background, nulls every array, and then
   * requests garbage collection.
   */
  public final void dispose()
  {
    System.out.println("0" + spriteCount);
    for (int i = 0; i < spriteCount; i++)
    {
      sprites[i].dispose();
      sprites[i] = null;
    }
    sprites = null;
    spriteX = null;
    spriteY = null;

    System.out.println("0" + itemCount);
    for (int i = 0; i < itemCount; i++)
    {
      bounds[i] = null;
    }
    bounds = null;
    boundsX = null;
    boundsY = null;
    texts = null;
    fieldTypes = null;
    textAlignments = null;
    labelIndexes = null;
    if (cursorSprite != null)
    {
      cursorSprite.dispose();
      cursorSprite = null;
    }
    System.out.println("0" + labels.length);
    for (int i = 0; i < labels.length; i++)
    {
      if (labels[i] != null)
      {
        labels[i].dispose();
        labels[i] = null;
      }
    }
    labels = null;
    if (background != null)
    {
      background.dispose();
      background = null;
    }

    if (backgroundImage != null) backgroundImage = null;

    System.gc();
  }
}
