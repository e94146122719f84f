/*
 * Draws an optional tinted add icon and a frame animation centered inside a fixed width by height
 * box. Each time update runs, the animation steps through a frame order the caller gives.
 * setAnimation or setAnimationImage installs the animation with the parallel motionOrder and
 * frameSkip arrays. setPosition keeps the icon at the box corner and recenters the animation
 * inside the box. update both draws and advances, so it has to be called once per rendered frame.
 */
package com.solbetro.ui;

import com.solbetro.media.ImageUtils;
import com.solbetro.media.MovingSprite;
import com.solbetro.media.Sprite2;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MotionSprite
{
  protected Graphics graphics;
  protected int x = 0, y = 0;
  public int width, height;
  protected MovingSprite animation;
  /**
   * Frame indexes shown in turn. frameSkip holds, for the same step, how long that frame stays.
   */
  int[] motionOrder;
  int[] frameSkip;
  /**
   * frameCounter counts the updates spent on the current step, and motionIndex is that step's
   * position in motionOrder. Both restart at 0 whenever an animation is set.
   */
  int frameCounter = 0;
  int motionIndex = 0;
  Sprite2 addIcon;
  private int tintColor = 0xEE0000FF;
  protected boolean enabled = true;
  /**
   * Key of the installed animation. If the next set call passes an equal key, the existing
   * MovingSprite is kept instead of being rebuilt.
   */
  String currentAnimation = "";

  public MotionSprite(Graphics graphics, int width, int height)
  {
    this(graphics, width, height, false);
  }

  public MotionSprite(Graphics graphics, int width, int height, boolean useAddIcon)
  {
    this.graphics = graphics;
    this.width = width;
    this.height = height;

    if (useAddIcon)
    {
      addIcon = new Sprite2(graphics);
      addIcon.setImage(ImageUtils.loadBorderedImage("/add.png", width, height));
      ImageUtils.recolorSprite(addIcon, tintColor);
    }

    setPosition(0, 0);
  }

  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
    if (addIcon != null)
    {
      addIcon.setPosition(x, y);
    }
    if (animation != null)
    {
      // Centers the frame in the box; e.g. width 40 with a 30 px frame gives x + 5. A frame larger
      // than the box gets a negative offset.
      animation.setPosition(x + (width - animation.width) / 2, y + (height - animation.height) / 2);
    }
  }

  public final void centerOn(int width, int height)
  {
    setPosition((width - this.width) / 2, (height - this.height) / 2);
  }

  public final void setAnimationImage(Image image, String key, int frameWidth, int frameHeight, int[] motionOrder, int[] frameSkip)
  {
    // An empty key means no animation, and the else branch disposes the current one.
    if (!key.equals(""))
    {
      // The arrays are parallel, so unequal lengths are rejected and the previous animation and
      // arrays stay as they were.
      if (motionOrder.length != frameSkip.length)
      {
        System.out.println("[MOTION]motion order and skip frame length is not same");
        return;
      }

      frameCounter = 0;
      motionIndex = 0;

      if (!key.equals(currentAnimation))
      {
        if (animation != null)
        {
          animation.dispose();
          animation = null;
        }

        animation = new MovingSprite(graphics, image, frameWidth, frameHeight);
      }
      currentAnimation = key;
      // Shows the first step at once, so motionOrder must hold at least one entry.
      animation.setFrame(motionOrder[0]);
      this.motionOrder = null;
      this.motionOrder = motionOrder;
      this.frameSkip = null;
      this.frameSkip = frameSkip;
      // Recenters, since the new frame size can differ from the old one.
      setPosition(this.x, this.y);
    }
    else
    {
      if (animation != null)
      {
        animation.dispose();
        animation = null;
      }
      currentAnimation = key;
    }
  }

  /**
   * Same steps as setAnimationImage, but the MovingSprite is built from the key itself rather than
   * from a passed Image.
   */
  public void setAnimation(String key, int frameWidth, int frameHeight, int[] motionOrder, int[] frameSkip)
  {
    if (!key.equals(""))
    {
      if (motionOrder.length != frameSkip.length)
      {
        System.out.println("[MOTION]motion order and skip frame length is not same");
        return;
      }

      frameCounter = 0;
      motionIndex = 0;

      if (!key.equals(currentAnimation))
      {
        // Cleanup to free up memory
        if (animation != null)
        {
          animation.dispose();
          animation = null;
        }

        // Create a movable sprite from the image file
        animation = new MovingSprite(graphics, key, frameWidth, frameHeight);
      }
      currentAnimation = key;
      animation.setFrame(motionOrder[0]);
      this.motionOrder = null;
      this.motionOrder = motionOrder;
      this.frameSkip = null;
      this.frameSkip = frameSkip;
      setPosition(this.x, this.y);
    }
    else
    {
      if (animation != null)
      {
        animation.dispose();
        animation = null;
      }
      currentAnimation = key;
    }
  }

  public final int getX()
  {
    return this.x;
  }

  public final int getY()
  {
    return this.y;
  }

  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public void update()
  {
    if (!enabled)
    {
      return;
    }

    if (addIcon != null)
    {
      addIcon.draw();
    }

    if (animation != null)
    {
      animation.draw();
      frameCounter++;
      // A step with frameSkip n lasts n - 1 updates, and at least one. With n 3 the frame advances
      // on the second update; with n 1 or 0 it advances on the first. The modulo loops back to
      // step 0 after the last step.
      if (frameCounter >= frameSkip[motionIndex] - 1)
      {
        motionIndex = (motionIndex + 1) % motionOrder.length;
        frameCounter = 0;
        animation.setFrame(motionOrder[motionIndex]);
      }
    }
  }

  public void dispose()
  {
    if (animation != null)
    {
      animation.dispose();
      animation = null;
    }
    if (addIcon != null)
    {
      addIcon.dispose();
      addIcon = null;
    }

    motionOrder = null;
    frameSkip = null;
    currentAnimation = null;
  }
}
