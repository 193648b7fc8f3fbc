// Stand-in for the maker's runner: it holds the listener it reports to.
package com.obmevan.cattura_commons.vos.concurrent;

public interface Runner {
	
	public interface Listener {
		
		public interface Option {
			
			public static final Listener INVALID = new Listener() {};
		}
	}
	
	public static class Default implements Runner {
		
		private final Listener _listener;
		
		public Default(Listener listener) {_listener = listener;}
	}
}
