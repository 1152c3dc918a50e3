package com.wm.data;

/**
 * Stand-in for the Integration Server's interface of objects that can be seen
 * as a pipeline document.
 */
public interface IDataPortable {

	IData getAsData();
}
