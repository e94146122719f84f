package com.solbetro.media;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws its image one of four ways chosen by mode: the whole image, one frame of a sheet, a tile
 * map of frames, or an isometric tile map. width and height are the full image size in mode 0 and
 * one frame's size otherwise.
 */
public class Sprite2
{
  // The graphics for drawing
  Graphics graphics;

  // The image to display
  Image image;

  //  The x,y of the image
  int x, y;

  // Display mode: 0=single image,1=frames,2=tile map,3=isometric tile map
  byte mode = 0;

  // The image's width and height
  public int width, height;

  // Frames for frame animation
  Frames frames = null;

  // TileMap for tile-based graphics
  TileMap tileMap = null;

  // Visibility flag of the image
  boolean visible = true;

  // the counter for draw a map
  int row, col;

// ---------
// Functions
// ---------

  // Constructor 1
  public Sprite2(Graphics g)
  {
    // The 1x1 placeholder gives width, height and draw() a defined image before a real one is set.
    graphics = g;

    // create a placeholder 1x1 image
    image = Image.createImage(1, 1);

    // Get the width and height of the image
    updateSize();
  }

  // Constructor 2
  public Sprite2(Graphics g, String fileName)
  {
    graphics = g;

    loadImage(fileName);

    // Get the width and height of the image
    updateSize();
  }

  // Constructor 3
  public Sprite2(Graphics g, Image img)
  {
    graphics = g;

    image = img;

    // Get the width and height of the image
    updateSize();
  }

  // Get the image
  public final Image getImage() { return image; }

  // Set the image
  public final void assignImage(Image img)
  { image = img; }

  // Update the size of the image
  private void updateSize()
  {
    // Get the width and height of the image
    width = image.getWidth();
    height = image.getHeight();
  }

  // Constructor 4
  public Sprite2(
      Graphics g, String fileName, int zoneWidth, int zoneHeight)
  {
    this(g, fileName);

    initFrames(zoneWidth, zoneHeight);
  }

  // Constructor 5
  public Sprite2(
    Graphics g, Image image, int zoneWidth, int zoneHeight)
  {
    this(g, image);

    initFrames(zoneWidth, zoneHeight);
  }

  // Init theFrames by the width and height of one frame
  private void initFrames(int zoneWidth, int zoneHeight)
  {
    // Non-positive frame sizes fall back to a single frame while width and height keep the whole
    // image size, so frame 0 draws the full image.
    mode = 1;

    // Use a single frame for abnormal width & height
    if (zoneWidth <= 0 || zoneHeight <= 0)
    {
      frames = new Frames(1, 1); return;
    }

    // Set up the frame space
    width = zoneWidth;
    // Frame counts round down. For example, a 100x40 sheet with 32x20 frames gives 3 columns by 2
    // rows, leaves 4 pixel columns unused, and only prints a warning.
    height = zoneHeight;

    // Set up the frames
    // At least one frame each way, so an image smaller than a frame (such as the placeholder
    // of a failed load) keeps setFrame's remainder from dividing by zero.
    frames = new Frames
      (Math.max(1, image.getWidth() / zoneWidth), Math.max(1, image.getHeight() / zoneHeight));

    // Check that our frame info is valid
    if (image.getWidth() != frames.cols * zoneWidth ||
        image.getHeight() != frames.rows * zoneHeight)
      System.out.println("Frames isn't fit the image's size at MyImage!");
  }  // initFrames()

  // Constructor 6
  public Sprite2(Graphics g, String fileName, int zoneWidth, int zoneHeight,
                 int zoneCols, int zoneRows)
  {
    this(g, fileName, zoneWidth, zoneHeight);

    initTileMap(zoneCols, zoneRows);
  }

  // Init the tile map by its columns and rows
  private void initTileMap(int zoneCols, int zoneRows)
  {
    // Tile values are frame numbers into the sheet set up by initFrames.
    mode = 2;
    tileMap = new TileMap(zoneCols, zoneRows);
  }  // initTileMap()

  // Default position
  public void setPosition(int x, int y)
  { this.x = x; this.y = y; }

  // Get the x,y of the sprite
  public final int getX() { return x; }
  public final int getY() { return y; }

  // Make it centered in the given area
  public void centerOn(int x, int y)
  {
    switch (mode)
    {
      case 2: // Calculate center for tile map
        // x and y here are the area's size. The map's extent includes one gap per tile, the last
        // one too. For example, an area 240 wide with 10 tiles 16 wide and no gap gives x = (240 -
        // 160) / 2 = 40.
        this.x = (x - (width + tileMap.gapX) * tileMap.cols) / 2;
        this.y = (y - (height + tileMap.gapY) * tileMap.rows) / 2;
      break;

      default: // Calculate center for simple image
        this.x = (x - width) / 2; this.y = (y - height) / 2;
    }
  }  // centerOn()

  // Set the visibility of the Sprite
  public final void setVisible(boolean bVisible)
  { visible = bVisible; }

  // Get the visible of the Sprite
  public final boolean isVisible() { return visible; }

  //Drawing the Sprite
  public void draw()
  {
    if (!visible) return; // Skip if not visible

    // Draw according to the current mode
    switch (mode)
    {
      case 1: // Frame-based animation
        drawFrame(x, y, frames.frame);
      break;

      case 2: // Tile map from right to left
        drawTilesBackward(x, y);
      break;

      case 3: // Tile map from left to right
        drawTilesForward(x, y);
      break;

      default: // Single image drawing
        // Only this mode clips here; the others clip per frame in drawFrame. The clip stays set
        // after drawing.
        graphics.setClip(x, y, width, height);
        drawAt(x, y);
    }
  }  // draw()

  //Drawing the Sprite
  public final void drawAt(int x, int y)
  { graphics.drawImage(image, x, y, 0); }

  // loading the image
  private void loadImage(String fileName)
  {
    // Try to create an image from file
    try { image = Image.createImage(fileName); }
    catch (Exception e)
    {
      // Handle errors during image loading
      System.out.println
        ("Can't create Image from MyImage " + fileName + e);
      // The 1x1 placeholder keeps the sprite usable, as in constructor 1
      image = Image.createImage(1, 1);
    }
  } // loadImage()

  // Draw the frame of the presered X,Y
  public final void drawFrame(int x, int y, int frame)
  {
    // Requires frames, which modes 1 to 3 set. The clip is one frame-size cell at x,y, and the
    // sheet is shifted so the wanted frame falls inside it. With 4 columns, frame 6 is column 2 of
    // row 1, so the sheet is drawn at (x - 2 * width, y - height). A negative frame draws nothing,
    // so negative tiles stay empty.
    if (frame < 0) return; // Invalid frame number, do nothing

    // Set up the clipping region and draw
    graphics.setClip(x, y, width, height);

    // Draw the frame of the presered X,Y
    drawAt((x - (frame % frames.cols) * width),
           (y - (frame / frames.cols) * height));
  }  // drawFrame()

  // Set the current playing frame
  public final void setFrame(int frame)
  { frames.frame = frame % (frames.cols * frames.rows); }

  // Adda next frame to the Frames
  public final void nextFrame() { advanceFrames(1); }

  // Advancing some frames to the Frames
  public final void advanceFrames(int dframes)
  {
    if (frames != null)
    {
      frames.frame += frames.cols * frames.rows + dframes;
      // Adding one full cycle before the modulo keeps the result non-negative for backward steps
      // down to minus one cycle. For example, with 8 frames, frame 1 and dframes -3: 1 + 8 - 3 =
      // 6, which stays 6.
      setFrame(frames.frame);
    }
  } // advanceFrames()

  // Drawing the TileMap from right to the left
  public final void drawTilesBackward(int x, int y)
  {
    // Drawing the tile map backward, with the
    // tile index order chosen by the reversed flag
    if (!tileMap.reversed)
      for (row = tileMap.window.width - 1; row >= 0; --row)
        for (col = tileMap.window.height - 1; col >= 0; --col)
          drawCellReversed(x, y, row, col);
     else for (row = tileMap.window.width - 1; row >= 0; --row)
            for (col = tileMap.window.height - 1; col >= 0; --col)
              drawCell(x, y, row, col);
  }  // drawTilesBackward()

  // Drawing a selected cell of the TileMap
  private void drawCell(int x, int y, int r, int c)
  {
    // Column-major lookup. r is the horizontal cell and c the vertical one, both offset by the
    // scroll window. For example, with 5 rows and no offset, cell (r 2, c 3) reads tiles[13].
    drawFrame
      (
        x + r * (width  + tileMap.gapX),
        y + c * (height + tileMap.gapY),
        tileMap.tiles[(r + tileMap.window.x) * tileMap.rows +
                      (c + tileMap.window.y)]
      );
  }  // drawCell()

  // Drawing a selected cell of the TileMap in row-major order
  private void drawCellReversed(int x, int y, int r, int c)
  {
    // Row-major lookup of the same cell. For example, with 10 columns and no offset, cell (r 3, c
    // 2) reads tiles[23].
    drawFrame
      (
        x + r * (width  + tileMap.gapX),
        y + c * (height + tileMap.gapY),
        tileMap.tiles[(c + tileMap.window.y) * tileMap.cols +
                      (r + tileMap.window.x)]
      );
  }  // drawCellReversed()

  // Drawing the cell at its isometric position
  public final void drawCellAt(int x, int y, int r, int c)
  {
    // Each step in r moves right and down, and each step in c moves left and down. For example,
    // with width 64 and height 48, cell (1, 0) draws at (x + 31, y + 16 - 24 + 16) = (x + 31, y +
    // 8).
    drawFrame
      (
        x + (r - c) * (width / 2 - 1),
        y + (r + c) * (width / 4) - height / 2 + width / 4,
        tileMap.tiles[(r + tileMap.window.x) * tileMap.rows +
                      (c + tileMap.window.y)]
      );
  }  // drawCellAt()

  // Drawing Tiles in Map from Left to Right
  public final void drawTilesForward(int x, int y)
  {
    // Drawing the tile map in isometric projection
    if (!tileMap.reversed)
      for (row = 0; row < tileMap.window.width; ++row)
        for (col = 0; col < tileMap.window.height; ++col)
          drawCellAt(x, y, col, row);
    else for (row = 0; row < tileMap.window.width; ++row)
           for (col = 0; col < tileMap.window.height; ++col)
             drawCellAt(x, y, row, col);
  }  // drawTilesForward()

  // Set the draw order of the map
  public final void setReversed(boolean b)
  {
    // Set the draw order of the map
    if (tileMap != null) tileMap.reversed = b;
  } // setReversed()

  // Updating the TileMap table.
  public final void setTiles(int[] tile)
  {
    // out of the bounds
    if (tile.length != tileMap.tiles.length)
      System.out.println("Error! The length of TileMap isn't fit your tile grid.");

    // Release the old tile map
    tileMap.tiles = null;

    // reset the tile map
    tileMap.tiles = tile;
  }  // setTiles()

  // Set the gaps between tiles
  public final void setGaps(int gapX, int gapY)
  {
    // Without a tile map the assignment throws and is caught, so the gaps are ignored.
    try
    {
      tileMap.gapX = gapX;
      tileMap.gapY = gapY;
    }
    catch (Exception e) { }
  } // setGaps()

  // Set a single image to display
  public void setImage(Image img)
  {
    // Set the display mode to single image
    this.mode = 0;

    // Set the image and its dimensions
    image = img;
    // In single-image mode the sprite's size is the whole image.
    width = img.getWidth();
    height = img.getHeight();

    // Release any previously used resources
    frames = null;
    tileMap = null;
  } // setImage()

  // Set up frames for frame-based animation
  public void setFrames(Image img, int frameWidth, int frameHeight)
  {
    // Set the display mode to frames
    this.mode = 1;

    // Set image properties
    image = img;
    // Unlike initFrames there is no guard here. frameWidth and frameHeight must be positive, since
    // zero throws ArithmeticException below.
    width = frameWidth;
    height = frameHeight;

    // Clean up previous resources
    frames = null;

    // Create new frames based on image dimensions
    frames = new Frames(img.getWidth() / frameWidth, img.getHeight() / frameHeight);

    // Reset to first frame
    setFrame(0);

    // The TileMap is not yet used.
    tileMap = null;
  } // setFrames()

  // Set up tile grid for tile-based display
  public void setTileGrid(Image img, int tileWidth, int tileHeight,
                          int visibleColumns, int visibleRows)
  {
    // First set up the base frames
    setFrames(img, tileWidth, tileHeight);

    // Set the display mode to tile grid
    this.mode = 2;

    // Create a new tile map with specified dimensions
    tileMap = new TileMap(visibleColumns, visibleRows);
  } // setTileGrid()

  // Clean up resources
  public void dispose()
  {
    // Release the image
    image = null;

    // Release frame and tile data
    frames = null;
    // The tile map's data is released too, not only this reference to it.
    if (tileMap != null)
    {
      tileMap.release();
      tileMap = null;
    }
  } // dispose()

} // class Sprite2
