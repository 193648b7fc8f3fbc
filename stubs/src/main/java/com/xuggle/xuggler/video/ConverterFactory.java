// Stand-in for Xuggler's image converters: an image in another BufferedImage type.
package com.xuggle.xuggler.video;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public final class ConverterFactory {
	
	/**
	 * The image itself when already of that type, else a copy drawn into a new image of that type.
	 */
	public static BufferedImage convertToType(BufferedImage image, int type) {
		if (image.getType() == type)
			return (image);
		BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(), type);
		Graphics2D graphics = converted.createGraphics();
		graphics.drawImage(image, 0, 0, null);
		graphics.dispose();
		return (converted);
	}
}
