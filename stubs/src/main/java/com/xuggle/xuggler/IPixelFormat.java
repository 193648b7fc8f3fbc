// Stand-in for Xuggler's pixel formats: only the one this code uses.
package com.xuggle.xuggler;

public final class IPixelFormat {
	
	public enum Type {YUV420P}
}
