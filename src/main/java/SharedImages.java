import javax.microedition.lcdui.Image;

import font.ImageLoader;

/**
 * Images the outdoor scene's boxes share, loaded once like PetScreen.pieceImage.
 */
public final class SharedImages {
	/** /piece02.png: 70x17 confirm titles, 0 sell, 1 combine, 3 buy. */
	public static Image confirmTitles = ImageLoader.loadImage("/piece02.png");
}
