// Stand-in for the host's rectangle element: an area's place and size.
package com.obmevan.share.processor.data_provider.elements;

import com.obmevan.share.processor.data_provider.Element;

public class Rectangle extends Element {
	
	private int _x;
	private int _y;
	private int _width;
	private int _height;
	
	public int getX() {return (_x);}
	
	public void setX(int x) {_x = x;}
	
	public int getY() {return (_y);}
	
	public void setY(int y) {_y = y;}
	
	public int getWidth() {return (_width);}
	
	public int getHeight() {return (_height);}
	
	public void setSize(int width, int height) {
		_width = width;
		_height = height;
	}
}
