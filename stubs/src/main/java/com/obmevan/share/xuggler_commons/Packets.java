// Stand-in for the maker's packets: an immutable packet and its reference-counted holder.
package com.obmevan.share.xuggler_commons;

import com.obmevan.cattura_commons.vos.data_structures.RefCounted;
import com.xuggle.xuggler.IVideoPicture;

import java.util.Set;

public final class Packets {
	
	public static final class Immutable implements Packet {
		
		private final IVideoPicture _picture;
		private final long _timeStampNs;
		private final Set<String> _sourceIDs;
		
		public Immutable(IVideoPicture picture, long timeStampNs, Set<String> sourceIDs) {
			_picture = picture;
			_timeStampNs = timeStampNs;
			_sourceIDs = sourceIDs;
		}
		
		@Override
		public IVideoPicture getPicture() {return (_picture);}
		
		@Override
		public long getTimeStamp() {return (_timeStampNs);}
		
		@Override
		public Set<String> getSourceIDs() {return (_sourceIDs);}
	}
	
	public static final class ImmutableRefCounted {
		
		public static RefCounted<Packet> create(Packet packet) {return (new RefCounted<Packet>(packet));}
	}
}
