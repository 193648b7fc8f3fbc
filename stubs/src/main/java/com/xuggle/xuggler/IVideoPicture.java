// Stand-in for Xuggler's video picture: planes of a pixel format and size, with a pts in microseconds.
package com.xuggle.xuggler;

public class IVideoPicture {
	
	private final IPixelFormat.Type _pixelType;
	private final int _width;
	private final int _height;
	private final byte[][] _planes;
	private long _pts;
	
	/**
	 * Xuggler itself makes pictures through IVideoPicture.make.
	 */
	public IVideoPicture(IPixelFormat.Type pixelType, int width, int height, byte[]... planes) {
		_pixelType = pixelType;
		_width = width;
		_height = height;
		_planes = planes;
	}
	
	public IPixelFormat.Type getPixelType() {return (_pixelType);}
	
	public int getWidth() {return (_width);}
	
	public int getHeight() {return (_height);}
	
	public byte[] getPlane(int index) {return (_planes[index]);}
	
	public long getPts() {return (_pts);}
	
	public void setPts(long pts) {_pts = pts;}
}
