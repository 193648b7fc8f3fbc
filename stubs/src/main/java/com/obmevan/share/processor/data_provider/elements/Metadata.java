// Stand-in for the host's metadata element: named values.
package com.obmevan.share.processor.data_provider.elements;

import com.obmevan.share.processor.data_provider.Element;

import java.util.LinkedHashMap;
import java.util.Map;

public class Metadata extends Element {
	
	private Map<String, Object> _values = new LinkedHashMap<String, Object>();
	
	public static Metadata of(String key, Object value) {return (new Metadata().put(key, value));}
	
	public Metadata put(String key, Object value) {
		_values.put(key, value);
		return (this);
	}
}
