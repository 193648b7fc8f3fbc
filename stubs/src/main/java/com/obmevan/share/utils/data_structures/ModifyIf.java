// Stand-in for the maker's conditional holder: a value that changes only when its conditions hold.
package com.obmevan.share.utils.data_structures;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ModifyIf<T> {
	
	public enum CONDITION {NOT_NULL, DIFFERENT}
	
	private final List<CONDITION> _conditions;
	private T _value;
	
	public ModifyIf(T initial, CONDITION... conditions) {
		_value = initial;
		_conditions = Arrays.asList(conditions);
	}
	
	/**
	 * Stores the value only when every condition holds, and says whether it did.
	 */
	public boolean set(T value) {
		if (_conditions.contains(CONDITION.NOT_NULL) && value == null)
			return (false);
		if (_conditions.contains(CONDITION.DIFFERENT) && Objects.equals(_value, value))
			return (false);
		_value = value;
		return (true);
	}
	
	public void forceSet(T value) {_value = value;}
	
	public T get() {return (_value);}
	
	public boolean isValid() {return (_value != null);}
}
