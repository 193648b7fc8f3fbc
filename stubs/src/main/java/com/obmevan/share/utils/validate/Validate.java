// Stand-in for the maker's validation helpers.
package com.obmevan.share.utils.validate;

public final class Validate {
	
	/**
	 * False for a null array or any null element.
	 */
	public static boolean isValid(Object[] values) {
		if (values == null)
			return (false);
		for (Object value : values)
			if (value == null)
				return (false);
		return (true);
	}
}
