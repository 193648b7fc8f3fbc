// Stand-in for the host's form list: named elements to choose from.
package com.obmevan.share.processor.data_provider.forms;

import com.obmevan.share.processor.data_provider.Element;

import java.util.ArrayList;
import java.util.List;

public class ElementList extends Element {
	
	public enum MODE {SINGLE}
	
	private final String _name;
	private final MODE _mode;
	private List<Element> _elements = new ArrayList<Element>();
	
	public ElementList(String name, MODE mode) {
		_name = name;
		_mode = mode;
	}
	
	public void add(Element element) {_elements.add(element);}
}
