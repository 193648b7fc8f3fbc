// Stand-in for the maker's image file extensions.
package com.obmevan.cattura_media_commons.properties;

public enum ImageExtension {jpg}
