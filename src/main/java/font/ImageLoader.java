/*
 * Wraps Image.createImage so that a null path or a failed load yields null instead of throwing.
 */
package font;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
	public static Image loadImage(String path) {
		if (path == null)
			return null;
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("can't create image from MyImageEffect");
		}

		return img;
	}
}
