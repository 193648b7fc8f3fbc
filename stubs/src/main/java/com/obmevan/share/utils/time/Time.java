// Stand-in for the maker's time values: a duration in a unit.
package com.obmevan.share.utils.time;

import java.util.concurrent.TimeUnit;

public final class Time {
	
	public static final class VO {
		
		public static final class Duration {
			
			private final long _amount;
			private final TimeUnit _unit;
			
			private Duration(long amount, TimeUnit unit) {
				_amount = amount;
				_unit = unit;
			}
			
			public static Duration of(long amount, TimeUnit unit) {return (new Duration(amount, unit));}
			
			public long toMillis() {return (_unit.toMillis(_amount));}
		}
	}
}
