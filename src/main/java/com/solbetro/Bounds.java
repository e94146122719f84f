package com.solbetro;

/**
 * A plain rectangle: x, y, width and height in pixels (TileMap uses it for columns and rows).
 */
public final class Bounds
{
  public int x, y, width, height;

  // Constructor
  public Bounds(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  } // Bounds()

  // Move the rectangle; the size stays as it is
  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  } // setPosition()

} // class Bounds
