// Stand-in for the maker's Xuggler helpers: a 3-byte BGR image as a planar YUV 4:2:0 picture (BT.601).
package com.obmevan.cattura_xuggler_commons.utilities;

import com.google.common.base.Optional;
import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IVideoPicture;

import java.awt.image.BufferedImage;

public final class XugglerImageUtilities {
	
	/**
	 * Absent for an image that is not TYPE_3BYTE_BGR or a format other than YUV420P; each chroma
	 * sample is taken from the mean of its 2x2 block.
	 */
	public static Optional<IVideoPicture> getIVideoPictureFromBufferedImage(BufferedImage image, IPixelFormat.Type type) {
		if (image == null || image.getType() != BufferedImage.TYPE_3BYTE_BGR || type != IPixelFormat.Type.YUV420P)
			return (Optional.absent());
		int width = image.getWidth();
		int height = image.getHeight();
		int chromaWidth = (width + 1)/2;
		int chromaHeight = (height + 1)/2;
		int[] rgb = image.getRaster().getPixels(0, 0, width, height, (int[]) null);
		byte[] luma = new byte[width*height];
		byte[] u = new byte[chromaWidth*chromaHeight];
		byte[] v = new byte[chromaWidth*chromaHeight];
		for (int i = 0; i < width*height; i++)
			luma[i] = (byte) (((66*rgb[3*i] + 129*rgb[3*i + 1] + 25*rgb[3*i + 2] + 128) >> 8) + 16);
		for (int cy = 0; cy < chromaHeight; cy++) {
			for (int cx = 0; cx < chromaWidth; cx++) {
				int r = 0, g = 0, b = 0, n = 0;
				for (int y = 2*cy; y < Math.min(2*cy + 2, height); y++) {
					for (int x = 2*cx; x < Math.min(2*cx + 2, width); x++, n++) {
						int p = 3*(y*width + x);
						r += rgb[p];
						g += rgb[p + 1];
						b += rgb[p + 2];
					}
				}
				r /= n;
				g /= n;
				b /= n;
				u[cy*chromaWidth + cx] = (byte) (((-38*r - 74*g + 112*b + 128) >> 8) + 128);
				v[cy*chromaWidth + cx] = (byte) (((112*r - 94*g - 18*b + 128) >> 8) + 128);
			}
		}
		return (Optional.of(new IVideoPicture(type, width, height, luma, u, v)));
	}
}
