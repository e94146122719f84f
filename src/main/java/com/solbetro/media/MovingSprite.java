package com.solbetro.media;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solbetro.Bounds;

/**
 * Sprite that moves by its speed each time it is drawn. Position is kept in thousandths of a pixel
 * so speeds below 1000 still add up over draws. The bounds follow the whole-pixel position.
 */
public final class MovingSprite extends Sprite2
{
  // position of the moving sprite, scaled by 1000
  int scaledX, scaledY;

  // speed of the moving sprite, scaled by 1000
  int speedX, speedY;

  // boundary of the moving sprite
  Bounds bounds;

  // Status of the sprite moving
  boolean moving;

// ---------
// Functions
// ---------

  // Constructor 1
  public MovingSprite(
    Graphics g, String fileName, int frameWidth, int frameHeight)
  {
    // x and y are still 0 here, so the bounds start at the origin until a position is set.
    super(g, fileName, frameWidth, frameHeight);

    // Get the boundary of the sprite
    bounds = new Bounds(x, y, frameWidth, frameHeight);
  }

  // Constructor 2
  public MovingSprite(
    Graphics g, Image image, int frameWidth, int frameHeight)
  {
    super(g, image, frameWidth, frameHeight);

    // Get the boundary of the sprite
    bounds = new Bounds(x, y, frameWidth, frameHeight);
  }

  // Default position
  public final void setPosition(int x, int y)
  {
    // reset the current position of the sprite
    super.setPosition(x, y);
    // Resetting the scaled position makes later moves accumulate from the new pixel spot, not the
    // old one.
    scaledX = x * 1000;
    scaledY = y * 1000;

    // move the boundary of the sprite
    bounds.setPosition(x, y);
  }  // setPosition()

  // Make it centered on the x,y
  public final void centerOn(int x, int y)
  {
    // reset the current position of the sprite
    super.centerOn(x, y);

    // reset the scaled position of the sprite
    scaledX = this.x * 1000;
    // Uses the position computed by the superclass, not the arguments, which give the area size.
    scaledY = this.y * 1000;

    // move the boundary of the sprite
    bounds.setPosition(this.x, this.y);
  }  // centerOn()

  // Move the sprite by dx, dy (scaled by 1000)
  private void moveBy(int dx, int dy)
  {
    // accumulate the scaled position
    scaledX += dx;
    // For example, speedX 250 moves one pixel every fourth draw: 250, 500, 750, 1000 gives x of 0,
    // 0, 0, 1. Division truncates toward zero, so -500 also gives 0.
    scaledY += dy;

    // convert back to pixel coordinates
    x = scaledX / 1000;
    y = scaledY / 1000;

    // move the boundary of the sprite
    bounds.setPosition(x, y);
  } // moveBy()

  // Set the movement speed
  public final void setSpeed(int dx, int dy)
  { speedX = dx; speedY = dy; }

  // Reset the moving status
  public final void setMoving(boolean bMoving)
  { moving = bMoving; }

  // Updating the position if moving
  private void updateMovement()
  {
    // updating the moving when the sprite is moving
    if (moving) moveBy(speedX, speedY);
  } // updateMovement()

  // Get the vertical speed
  public final int getSpeedY()
  {
    return speedY;
  } // getSpeedY()

  // Back to the first frame; position, speed and moving stay as they are
  public final void reset()
  { setFrame(0); }

  // Reverse the speed and set the sprite moving again
  public final void turnAround()
  {
    speedX = -speedX;
    speedY = -speedY;
    moving = true;
  } // turnAround()

  // Updating the image and its size
  public final void setImage(Image img)
  {
    // call the superclass method
    super.setImage(img);

    // reset the boundary of the sprite
    bounds = new Bounds(x, y, width, height);
  } // setImage()

  // Updating the bounds size of the frames
  public final void setFrames(Image img, int frWidth, int frHeight)
  {
    // The bounds cover one frame, not the whole sheet.
    super.setFrames(img, frWidth, frHeight);

    // reset the boundary of the sprite
    bounds = new Bounds(x, y, frWidth, frHeight);
  } // setFrames()

  // Updating the the bounds size of the tileGrid
  public final void setTileGrid(
    Image img, int tileWidth, int tileHeight, int visibleColumns, int visibleRows)
  {
    super.setTileGrid(img, tileWidth, tileHeight, visibleColumns, visibleRows);

    // reset the boundary of the sprite
    bounds = new Bounds(x, y, tileWidth, tileHeight);
  } // setTileGrid()

  public final void dispose()
  {
    super.dispose();

    // Release the bounds
    bounds = null;
  } // dispose()

  public final void draw()
  {
    // Draw the sprite
    super.draw();

    // Movement is applied after drawing, so each draw shows the position from before this step.
    updateMovement(); // Update if moving
  } // draw()

} // class MovingSprite
