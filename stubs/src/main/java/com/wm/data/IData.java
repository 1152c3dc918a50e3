package com.wm.data;

/**
 * Stand-in for the Integration Server's pipeline document: an ordered list of
 * key/value pairs, read and written through a cursor.
 */
public interface IData {

	IDataCursor getCursor();
}
