package com.solbetro.media;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mutable image with its own Graphics for offscreen drawing. Sprites drawn here share that
 * Graphics and clip it to one frame. Every sprite draw therefore ends by resetting the clip to the
 * whole buffer, or later drawing would be cut to that frame.
 */
public final class OffscreenBuffer
{
  // Graphics context for drawing
  Graphics graphics = null;

  // The buffer image for offscreen rendering
  Image image = null;

  // Sprite reference for special rendering
  Sprite2 sprite = null;

  // Source image identifier
  String source = null;

  // Buffer dimensions
  int width, height;

// ---------
// Functions
// ---------

  // Constructor
  public OffscreenBuffer(int width, int height)
  {
    this.width = width;
    this.height = height;

    // Create a blank mutable image and get its graphics
    image = Image.createImage(width, height);
    // Only a mutable image made by createImage(width, height) can hand out a Graphics.
    graphics = image.getGraphics();
  } // OffscreenBuffer()

  // Draw image from file at position
  public final void drawImageFileAt(String imagePath, int x, int y)
  {
    // Try to load the image
    Image img = null;
    try { img = Image.createImage(imagePath); }
    catch (IOException e){ System.out.println("Can't create Image " + imagePath + e); return; };

    // Draw the loaded image
    graphics.drawImage(img, x, y, 0);
  } // drawImageFileAt()

  // Draw horizontally/vertically repeated image from file
  public final void drawImageFileRepeated(
    String imagePath, int x, int y, int count, int gapX, int gapY)
  {
    // Skip if count is zero
    if (count == 0) return;

    // Try to load the image
    Image img = null;
    try { img = Image.createImage(imagePath); }
    catch (IOException e){ System.out.println("Can't create Image " + imagePath + e); return; };

    // Draw the image repeatedly with gaps
    for (int i = 0; i < count; i++)
    {
      // Copy i lands at (x + gapX * i, y + gapY * i). For example, gapX 10, gapY 0 and count 3
      // draw one row at x, x + 10 and x + 20. A count of zero or less draws nothing.
      graphics.drawImage(img, x + gapX * i, y + gapY * i, 0);
    }
  } // drawImageFileRepeated()

  // Draw horizontally/vertically repeated image from Image object
  public final void drawImageRepeated(
    Image img, int x, int y, int count, int gapX, int gapY)
  {
    // Skip if count is zero
    if (count == 0) return;

    // Draw the image repeatedly with gaps
    for (int i = 0; i < count; i++)
    {
      graphics.drawImage(img, x + gapX * i, y + gapY * i, 0);
    }

    // Reset source identifier
    source = null;
  } // drawImageRepeated()

  // Replace the current sprite with a new one
  private void replaceSprite(Sprite2 spr, int x, int y, int frame)
  {
    // If there's an existing sprite, dispose it
    if (sprite != null)
    {
      // The old sprite is dropped. The new one takes spr's image and frame size but draws into
      // this buffer's Graphics, not spr's.
      sprite.dispose();
      sprite = null;
    }

    // Create and set up the new sprite
    sprite = new Sprite2(graphics);

    // Copy image and frame information from the source sprite
    sprite.setFrames(spr.getImage(), spr.width, spr.height);

    // Draw the specified frame at position
    sprite.drawFrame(x, y, frame);

    // Restore graphics clip to buffer dimensions
    graphics.setClip(0, 0, width, height);
  } // replaceSprite()

  // Draw an animated sprite directly
  public final void createSprite(
    Image image, int x, int y, int zoneWidth, int zoneHeight, int frame)
  {
    // Dispose existing sprite if any
    if (sprite != null)
    {
      // The new sprite draws into this buffer's Graphics, using zoneWidth by zoneHeight frames cut
      // from image.
      sprite.dispose();
      sprite = null;
    }

    // Create and set up the new sprite
    sprite = new Sprite2(graphics, image, zoneWidth, zoneHeight);

    // Draw the specified frame at position
    sprite.drawFrame(x, y, frame);

    // Restore graphics clip to buffer dimensions
    graphics.setClip(0, 0, width, height);
  } // createSprite()

  // Show an animated sprite
  public final void showSprite(
    Image img, Sprite2 spr, int x, int y, int frame)
  {
    // Without a new sprite the current one is reused
    if (spr == null && sprite != null)
    {
      // Only update the sprite's position and frame
      sprite.drawFrame(x, y, frame);

      // Restore graphics clip to buffer dimensions
      graphics.setClip(0, 0, width, height);
    }
    else
    {
      // The new sprite takes the provided image, cut in spr's frame size
      spr.setFrames(img, spr.width, spr.height);

      // Set up the new sprite
      replaceSprite(spr, x, y, frame);
    }
    // Reset source identifier
    source = null;
  } // showSprite()

  // Get the buffer image
  public final Image getImage() { return image; }

  // Clean up resources
  public final void dispose()
  {
    // Release sprite if exists
    if (sprite != null)
    {
      sprite.dispose();
      sprite = null;
    }

    // Clear all references
    source = null;
    image = null;
    graphics = null;
  }

} // class OffscreenBuffer
