package com.wm.data;

/**
 * Stand-in for the Integration Server's pipeline cursor. A new cursor stands
 * before the first pair.
 */
public interface IDataCursor {

	/** Moves to the first pair with the key; false when there is none. */
	boolean first(String key);

	/** Moves to the next pair; false at the end. */
	boolean next();

	String getKey();

	Object getValue();

	/** Inserts a pair after the current position and moves to it. */
	void insertAfter(String key, Object value);

	void destroy();
}
