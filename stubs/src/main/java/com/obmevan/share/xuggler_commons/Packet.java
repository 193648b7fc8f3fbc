// Stand-in for the maker's media packet: a picture, its time stamp in ns and the ids of its sources.
package com.obmevan.share.xuggler_commons;

import com.xuggle.xuggler.IVideoPicture;

import java.util.Set;

public interface Packet {
	
	public IVideoPicture getPicture();
	
	public long getTimeStamp();
	
	public Set<String> getSourceIDs();
}
