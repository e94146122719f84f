package com.solbetro.media;

/**
 * Frame grid of a sprite sheet plus the current frame. Frames are numbered row by row from 0, so
 * the valid range is 0 to cols * rows - 1.
 */
public final class Frames
{
  // rows, cols of the image
  int rows, cols;

  // The frame number
  int frame = 0;

// ---------
// Functions
// ---------

  // Constructor
  public Frames(int imageCols, int imageRows)
  {
    // Set up the frames
    cols = imageCols;
    rows = imageRows;

    reset();
  } // Frames()

  // Reset the frame count
  private void reset()
  {
    frame = 0;
  } // reset()

} // class Frames
