// Stand-in for the host's video frame element: a frame's size, rate and source id.
package com.obmevan.share.processor.data_provider.elements;

import com.obmevan.share.processor.data_provider.Element;

public class VideoFrame extends Element {
	
	private int _width;
	private int _height;
	private int _fps;
	private String _sourceID;
	
	public void setWidth(int width) {_width = width;}
	
	public void setHeight(int height) {_height = height;}
	
	public VideoFrame setSize(int width, int height) {
		_width = width;
		_height = height;
		return (this);
	}
	
	public void setFPS(int fps) {_fps = fps;}
	
	public String getSourceID() {return (_sourceID);}
	
	public VideoFrame setSourceID(String sourceID) {
		_sourceID = sourceID;
		return (this);
	}
}
