// Stand-in for the maker's string helpers.
package com.obmevan.cattura_commons.utilities;

public final class StringUtilities {
	
	/**
	 * The text with each character other than a letter or digit replaced, safe as an id and a file name.
	 */
	public static String createSafeID(String text) {return (text.replaceAll("[^A-Za-z0-9]", "_"));}
}
