package com.solbetro.media;

import com.solbetro.Bounds;

/**
 * Holds one frame index per cell for cols * rows cells, plus a scroll window over them. The window
 * starts out covering the whole map, and every cell starts at frame 0.
 */
public final class TileMap
{
  // The total columns and rows
  int rows, cols;

  // the map data
  int[] tiles = null;

  // the horizontal and vertical gap
  int gapX, gapY;

   //scrolling window area for the tile map
  Bounds window = null;

  // The map drawing order
  boolean reversed = false;

// ---------
// Functions
// ---------

  // Constructor
  public TileMap(int tileCols, int tileRows)
  {
    init(tileCols, tileRows);
  } // Constructor

  // Init the map data
  private void init(int tileCols, int tileRows)
  {
    // reset the map size
    cols = tileCols;
    rows = tileRows;

    // reset the scroll window
    window = new Bounds(0, 0, cols, rows);

    // reset the map data
    tiles = new int[cols * rows];
    // Sprite2 adds the gaps to the tile size when it places cells, so zero gaps put cells edge to
    // edge.
    clearGaps(); // reset the gap between tiles
  } // init()

  // Clear the gap
  private void clearGaps()
  {
    gapX = 0;
    gapY = 0;
  } // clearGaps()

  // Release resources
  public final void release()
  {
    window = null;
    tiles = null;
  } // release()

} // class TileMap
