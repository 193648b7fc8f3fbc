// Stand-in for the maker's tuples: an immutable pair.
package com.obmevan.share.utils.data_structures;

public final class Tuple {
	
	public static final class TwoTuple<A, B> {
		
		private final A _first;
		private final B _second;
		
		private TwoTuple(A first, B second) {
			_first = first;
			_second = second;
		}
		
		public static <A, B> TwoTuple<A, B> make(A first, B second) {return (new TwoTuple<A, B>(first, second));}
		
		public A first() {return (_first);}
		
		public B second() {return (_second);}
	}
}
