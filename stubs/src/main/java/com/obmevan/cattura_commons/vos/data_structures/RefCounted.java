// Stand-in for the maker's reference-counted holder: the count starts at one, and at zero the payload is released.
package com.obmevan.cattura_commons.vos.data_structures;

public class RefCounted<T> {
	
	private T _payload;
	private int _count = 1;
	
	public RefCounted(T payload) {_payload = payload;}
	
	/**
	 * The payload, or null once released.
	 */
	public synchronized T get() {return (_payload);}
	
	public synchronized void decrement() {
		if (_count > 0 && --_count == 0)
			_payload = null;
	}
}
