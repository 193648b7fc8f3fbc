// Stand-in for the host's asset element: a file and its mime type.
package com.obmevan.share.processor.data_provider.elements;

import com.obmevan.share.processor.data_provider.Element;

import java.io.File;

public class Asset extends Element {
	
	private String _mime;
	private String _path;
	
	public void update(String mime, File file) {
		_mime = mime;
		_path = file.getAbsolutePath();
	}
}
