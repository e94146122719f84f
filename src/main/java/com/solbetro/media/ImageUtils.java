package com.solbetro.media;

import javax.microedition.lcdui.Image;

public final class ImageUtils
{
  public ImageUtils() { }

  // Load an image with bordered pixels
  public static Image loadBorderedImage(String filename,
                                        int newWidth, int newHeight)
  {
    // Stretches the image to the new size. The outer half-borders are copied unscaled, and
    // everything between them repeats the source's middle row or column. For example, a 10x10
    // source stretched to 30x20 gives rc = rr = 5. Output columns 0-4 read 0-4, columns 25-29 read
    // 5-9, and columns 5-24 all read column 5.
    int[] p = new int[newWidth * newHeight]; // Pixel array

    // If loading fails the pixels stay zero, giving a fully transparent image of the requested
    // size.
    try
    {
      // Load original image
      Image img = Image.createImage(filename);

      // get the real width and height of the image
      int realWidth = img.getWidth();
      int realHeight = img.getHeight();

      // get the repeated scroll point for the image's border
      int rr = Math.min(newHeight / 2, realHeight / 2);
      int rc = Math.min(newWidth / 2, realWidth / 2);

      // Get original pixel data
      int[] tp = new int[realWidth * realHeight];
  		img.getRGB(tp, 0, realWidth, 0, 0, realWidth, realHeight);

      int px, py;

      // Loop through output pixels and resample
      for (int i = 0; i < p.length; i++)
      {
        // Corner, edge, and center regions
        int cr = i / newWidth; int cc = i % newWidth;
        py = cr < rr ? cr : (cr > newHeight - rr - 1)
             ? (cr - newHeight + realHeight) : realHeight / 2;
        px = cc < rc ? cc : (cc > newWidth - rc - 1)
             ? (cc - newWidth + realWidth) : realWidth / 2;
        p[i] = tp[py * realWidth + px];
      }
    } catch (Exception e) { System.out.println(e); }

    // Return image created from pixel data
    return Image.createRGBImage(p, newWidth, newHeight, true);
  } // loadBorderedImage()

  // Create a blank image
  public static Image createBlankImage(int width, int height)
  {
    return Image.createImage(width, height);
  } // createBlankImage()

  // Change the color of a sprite's image
  public static void recolorSprite(Sprite2 spr, int color)
  {
    // Set recolored image back to sprite
    spr.assignImage
      (recolorImage(spr.getImage(), color));
  } // recolorSprite()

  // Change the color of an image
  public static Image recolorImage(Image img, int color)
  {
    // init the width and height of the image
    int width = img.getWidth(), height = img.getHeight();

    // init the pixel array
    int[] pixels = new int[width * height];

    img.getRGB(pixels, 0, width, 0, 0, width, height);

  	// Fully transparent pixels stay untouched. Every other pixel keeps its RGB bits and gets color
  	// ORed in, so color's alpha replaces the pixel's alpha and its RGB bits can only be added. For
  	// example, 0xFF102030 with 0x80FF0000 gives 0x80FF2030.
  	for (int i = 0; i < pixels.length; i++)
      if ((pixels[i] & 0xff000000) != 0)
        pixels[i] = pixels[i] & 0x00ffffff | color;

    return Image.createRGBImage(pixels, width, height, true);
  } // recolorImage()

} // class ImageUtils
