/*
 * Shows a set of page images as one sprite that scrolls sideways within each page's x bounds and
 * turns to the next or previous page. setSheet stores the per-mode motion tables, and setPages and
 * loadPages supply page geometry and images. All three must run before showPage, reset or any key,
 * because setMode indexes these arrays. Keys only choose a mode. Each frame, update calls
 * tickAnimation, which stops a scroll at a page edge and, after turnDelay ticks, turns the page.
 * Page 0 is an entry page, and index pageCount is an action page reached only through showPage.
 */
import com.solbetro.ui.MotionSprite;

import font.ImageLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BookView extends MotionSprite
{
	/**
	 * Indexed by mode: setMode passes the row for the current mode of both arrays to the
	 * superclass setAnimation, so each needs a row for every mode that gets set.
	 */
	int[][] motionOrders;
	int[][] frameSkips;
	String sheetPath;
	int page = 1;
	int pageCount;
	/**
	 * Two entries per page: [page*2] is the leftmost and [page*2+1] the rightmost x. pageSizes
	 * likewise holds each page's frame width and height.
	 */
	int[] pageBounds;
	int[] pageTops;
	Image[] pageImages;
	int[] pageSizes;
	/**
	 * Ticks a page turn waits in mode 3 or 4 before nextPage or prevPage runs; starting from a
	 * full delay of 3, the turn fires on the fourth tick.
	 */
	int turnDelay = 3;
	int delayLeft = turnDelay;
	int scrollTarget;
	int mode = 0;
	boolean keysEnabled = true;
	int scrollStep;
	/**
	 * Set by showPage and cleared by reset; while it is set, handleKeyPress ignores every key.
	 */
	boolean busy = false;

	public BookView(Graphics graphics, int width, int height)
	{
		super(graphics, width, height, false);
	}
	
	public final void setPages(int count, int[] bounds, int[] tops)
	{
		page = 1;
		pageCount = count;
		pageBounds = bounds;
		pageTops = tops;
	}
	
	public final void loadPages(String[] paths, int[] sizes)
	{
		pageImages = null;
		// One image per page from 0 to pageCount inclusive, so paths needs pageCount + 1 entries
		// and sizes twice that.
		pageImages = new Image[pageCount + 1];
		for (int i = 0; i <= pageCount; i++)
		{
			pageImages[i] = ImageLoader.loadImage(paths[i]);
		}
		pageSizes = sizes;
	}
	
	/**
	 * Jumps straight to the action page, centres it horizontally and clears the turn delay; keys
	 * stay locked until reset is called.
	 */
	public final void showPage(int aMode)
	{
		busy = true;
		// The image after the last browsable page, index pageCount, is the action page.
		page = pageCount;
		setPosition(0, pageTops[page]);
		animation.setFrames(pageImages[page], pageSizes[page * 2], pageSizes[page * 2 + 1]);
		animation.setPosition((width - pageSizes[page * 2]) / 2, y);
		delayLeft = 0;
		setMode(aMode);
	}
	
	public final void reset()
	{
		busy = false;
		page = 1;
		setPosition(0, pageTops[page]);
		animation.setFrames(pageImages[page], pageSizes[page * 2], pageSizes[page * 2 + 1]);
		animation.setPosition((width - pageSizes[page * 2]) / 2, y);
		delayLeft = 0;
		animation.setFrame(6);
		setMode(0);
	}
	
	/**
	 * Moves one page back. On page 0 it only returns to mode 0. Arriving at page 0 shows that page
	 * centred from frame 0 in mode 5. Any other page keeps the sprite's relative place through the
	 * proportional mapping.
	 */
	private void prevPage()
	{
		if (page == 0)
		{
			setMode(0);
			return;
		}
		page--;
		height = pageSizes[page * 2 + 1];
		if (page == 0)
		{
			setPosition(0, pageTops[page]);
			animation.setFrames(pageImages[page], pageSizes[page * 2], pageSizes[page * 2 + 1]);
			animation.setPosition((width - pageSizes[page * 2]) / 2, y);
			animation.setFrame(0);
			delayLeft = turnDelay;
			setMode(5);
		}
		else
		{
			// Map the current x position proportionally into the new page's bounds
			if (animation.getX() < (pageBounds[(page + 1) * 2 + 1] + pageBounds[(page + 1) * 2]) / 2)
			{
				// Left half: keeps the distance from the old left edge, scaled by the ratio of
				// page widths. With old bounds 10..110, new bounds 20..220 and x 40:
				// (40-10)*1000/100*200/1000+20 = 80. The factor of 1000 keeps precision in integer
				// arithmetic.
				scrollTarget = (animation.getX() - pageBounds[(page + 1) * 2]) * 1000 / (pageBounds[(page + 1) * 2 + 1] - pageBounds[(page + 1) * 2]) * (pageBounds[page * 2 + 1] - pageBounds[page * 2]) / 1000 + pageBounds[page * 2];
			}
			else
			{
				// Right half: keeps the distance from the old right edge, scaled the same way;
				// with the same bounds and x 90: 220-(110-90)*1000/100*200/1000 = 180.
				scrollTarget = pageBounds[page * 2 + 1] - (pageBounds[(page + 1) * 2 + 1] - animation.getX()) * 1000 / (pageBounds[(page + 1) * 2 + 1] - pageBounds[(page + 1) * 2]) * (pageBounds[page * 2 + 1] - pageBounds[page * 2]) / 1000;
			}
			setPosition(0, pageTops[page]);
			animation.setFrames(pageImages[page], pageSizes[page * 2], pageSizes[page * 2 + 1]);
			animation.setPosition(scrollTarget, y);
			animation.setFrame(6);
			delayLeft = turnDelay;
			setMode(0);
		}
	}

	private void nextPage()
	{
		// The last page reached by turning forward is pageCount - 1, so the action page at
		// pageCount is never reached this way.
		if (page == pageCount - 1)
		{
			setMode(0);
			return;
		}
		page++;
		height = pageSizes[page * 2 + 1];
		// Coming from entry page 0 there are no previous bounds to map from, so page 1 is centred
		// instead.
		if (page == 1)
		{
			setPosition(0, pageTops[page]);
			animation.setFrames(pageImages[page], pageSizes[page * 2], pageSizes[page * 2 + 1]);
			animation.setPosition((width - pageSizes[page * 2]) / 2, y);
		}
		else
		{
			// Map the current x position proportionally into the new page's bounds
			if (animation.getX() < (pageBounds[(page - 1) * 2 + 1] + pageBounds[(page - 1) * 2]) / 2)
			{
				scrollTarget = (animation.getX() - pageBounds[(page - 1) * 2]) * 1000 / (pageBounds[(page - 1) * 2 + 1] - pageBounds[(page - 1) * 2]) * (pageBounds[page * 2 + 1] - pageBounds[page * 2]) / 1000 + pageBounds[page * 2];
			}
			else
			{
				scrollTarget = pageBounds[page * 2 + 1] - (pageBounds[(page - 1) * 2 + 1] - animation.getX()) * 1000 / (pageBounds[(page - 1) * 2 + 1] - pageBounds[(page - 1) * 2]) * (pageBounds[page * 2 + 1] - pageBounds[page * 2]) / 1000;
			}
			setPosition(0, pageTops[page]);
			animation.setFrames(pageImages[page], pageSizes[page * 2], pageSizes[page * 2 + 1]);
			animation.setPosition(scrollTarget, y);
		}
		animation.setFrame(15);
		delayLeft = turnDelay;
		setMode(0);
	}
	
	/**
	 * Keys 4 and 6 start a forward or backward turn; keys 8 and 2 start a left or right scroll,
	 * which page 0 does not allow. Other keys do nothing.
	 */
	public final void handleKeyPress(int key)
	{
		if (busy) return;
		if (!keysEnabled)
		{
			return;
		}
		if (key == 4)
		{
			setMode(3);
		}
		else if (key == 6)
		{
			setMode(4);
		}
		else if (key == 8)
		{
			if (page != 0)
			{
				setMode(1);
			}
		}
		else if (key == 2)
		{
			if (page != 0)
			{
				setMode(2);
			}
		}
	}
	
	private void setMode(int newMode)
	{
		// The mode indexes motionOrders and frameSkips, which need an entry for every mode
		// reached.
		mode = newMode % 9;
		// The position is saved before the animation is rebuilt and put back afterwards, so a mode
		// change keeps the sprite where it was.
		int curX = animation.getX();
		int curY = animation.getY();
		super.setAnimation(sheetPath, 0, 0, motionOrders[mode], frameSkips[mode]);
		animation.setPosition(curX, curY);
		if (mode == 1)
		{
			if (animation.getX() > pageBounds[page * 2])
			{
				animation.setSpeed(-scrollStep, 0);
				animation.setMoving(true);
			}
		}
		else if (mode == 2)
		{
			// The right limit is the right bound minus the sprite width, so the sprite's right
			// edge stops at the bound.
			if (animation.getX() < pageBounds[page * 2 + 1] - animation.width)
			{
				animation.setSpeed(scrollStep, 0);
				animation.setMoving(true);
			}
		}
		else
		{
			animation.setMoving(false);
		}
	}
	
	public final void setSheet(String path, int frameWidth, int frameHeight, int[][] motionOrders, int[][] frameSkips, int[] walkOffsets, int scrollStep)
	{
		sheetPath = path;
		this.motionOrders = motionOrders;
		this.frameSkips = frameSkips;
		this.scrollStep = scrollStep;
		super.setAnimation(path, frameWidth, frameHeight, motionOrders[mode], frameSkips[mode]);
	}
	
	/**
	 * Does nothing; animations here are built only by setSheet and setMode, which call the
	 * superclass version directly.
	 */
	public final void setAnimation(String path, int frameWidth, int frameHeight, int[] motionOrder, int[] frameSkip)
	{
	}
	
	public final void update()
	{
		super.update();
		if (enabled == false)
		{
			return;
		}
		
		tickAnimation();
	}
	
	/**
	 * Modes 1 and 2 return to mode 0 once the sprite reaches its bound. Modes 3 and 4 count
	 * delayLeft down to 0 and then turn the page, which itself sets mode 0. Mode 0 and modes 5 to
	 * 8 change nothing here.
	 */
	private void tickAnimation()
	{
		if (animation == null)
		{
			return;
		}
		if (mode == 1)
		{
			if (animation.getX() <= pageBounds[page * 2])
			{
				setMode(0);
			}
		}
		else if (mode == 2)
		{
			if (animation.getX() >= pageBounds[page * 2 + 1] - animation.width)
			{
				setMode(0);
			}
		}
		else if (mode == 3)
		{
			if (delayLeft > 0)
			{
				delayLeft--;
			}
			else
			{
				nextPage();
			}
		}
		else if (mode == 4)
		{
			if (delayLeft > 0)
			{
				delayLeft--;
			}
			else
			{
				prevPage();
			}
		}
	}
	
	public final void dispose()
	{
		super.dispose();
		motionOrders = null;
		frameSkips = null;
		sheetPath = null;
		pageBounds = null;
		pageTops = null;
		pageSizes = null;
		for (int i = 0; i < pageImages.length; i++)
		{
			pageImages[i] = null;
		}
		pageImages = null;
	}
}
