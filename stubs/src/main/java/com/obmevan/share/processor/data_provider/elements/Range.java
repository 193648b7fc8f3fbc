// Stand-in for the host's range element: a value the user chooses between a minimum and a maximum.
package com.obmevan.share.processor.data_provider.elements;

import com.obmevan.share.processor.data_provider.Element;

public class Range extends Element {
	
	private int _min;
	private int _max;
	private int _value;
	
	public void setMin(int min) {_min = min;}
	
	public void setMax(int max) {_max = max;}
	
	public int getValue() {return (_value);}
}
