// Stand-in for the maker's clocks; the host hands a Pausable clock in.
package com.obmevan.share.utils.time;

import java.util.concurrent.TimeUnit;

public final class Clock {
	
	/**
	 * Time since the clock started; this stand-in is never paused, so no paused time is left out.
	 */
	public static class Pausable {
		
		private final long _start = System.nanoTime();
		
		public long getElapsed(TimeUnit unit) {return (unit.convert(System.nanoTime() - _start, TimeUnit.NANOSECONDS));}
	}
}
