// Stand-in for the host's group element: elements kept together, such as one device's.
package com.obmevan.share.processor.data_provider.elements;

import com.google.common.base.Optional;
import com.obmevan.share.processor.data_provider.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Group extends Element {
	
	private List<Element> _elements = new ArrayList<Element>();
	
	public static Group of(Element... elements) {
		Group group = new Group();
		group._elements.addAll(Arrays.asList(elements));
		return (group);
	}
	
	/**
	 * The first element of that class.
	 */
	public <T extends Element> Optional<T> getElementOfType(Class<T> type) {
		for (Element element : _elements)
			if (type.isInstance(element))
				return (Optional.of(type.cast(element)));
		return (Optional.absent());
	}
}
