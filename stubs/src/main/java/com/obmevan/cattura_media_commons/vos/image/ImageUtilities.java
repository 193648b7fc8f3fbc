// Stand-in for the maker's image helpers: an image written to a file with ImageIO.
package com.obmevan.cattura_media_commons.vos.image;

import com.google.common.base.Strings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ImageUtilities {
	
	/**
	 * Writes the image where the parameters say, and says whether it did; the caller checks
	 * willSaveImage() first.
	 */
	public static boolean saveImage(BufferedImage image, VO.SaveImage params) {
		try {
			return (ImageIO.write(image, params._extension, params.asFile()));
		} catch (IOException e) {return (false);}
	}
	
	public static final class VO {
		
		public static final class SaveImage {
			
			private final String _directory;
			private final String _name;
			private final String _extension;
			
			public SaveImage(String directory, String name, String extension) {
				_directory = directory;
				_name = name;
				_extension = extension;
			}
			
			/**
			 * A writable directory, a name and an extension.
			 */
			public boolean willSaveImage() {
				return (_directory != null && new File(_directory).isDirectory() && new File(_directory).canWrite()
						&& !Strings.isNullOrEmpty(_name) && !Strings.isNullOrEmpty(_extension));
			}
			
			public File asFile() {return (new File(_directory, _name + "." + _extension));}
		}
	}
}
