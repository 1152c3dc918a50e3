package com.wm.data;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for the Integration Server's pipeline helpers. Each looks a key up
 * through the cursor, leaving the cursor on the pair it found.
 */
public class IDataUtil {

	public static Object get(IDataCursor i_cursor, String i_key) {
		return i_cursor.first(i_key) ? i_cursor.getValue() : null;
	}

	/** Replaces the value of the first pair with the key, or appends a pair. */
	public static void put(IDataCursor i_cursor, String i_key, Object i_value) {
		if (i_cursor.first(i_key)) {
			IDataFactory.setValue(i_cursor, i_value);
		} else {
			while (i_cursor.next()) {
				// to the end
			}
			i_cursor.insertAfter(i_key, i_value);
		}
	}

	public static void remove(IDataCursor i_cursor, String i_key) {
		if (i_cursor.first(i_key)) {
			IDataFactory.delete(i_cursor);
		}
	}

	public static String getString(IDataCursor i_cursor, String i_key) {
		Object xValue = get(i_cursor, i_key);
		return (xValue instanceof String) ? (String) xValue : null;
	}

	/** True for Boolean.TRUE or the string "true"; false otherwise. */
	public static boolean getBoolean(IDataCursor i_cursor, String i_key) {
		return getBoolean(i_cursor, i_key, false);
	}

	public static boolean getBoolean(IDataCursor i_cursor, String i_key, boolean i_default) {
		Object xValue = get(i_cursor, i_key);
		if (xValue instanceof Boolean) {
			return ((Boolean) xValue).booleanValue();
		}
		if (xValue instanceof String) {
			return Boolean.valueOf((String) xValue).booleanValue();
		}
		return i_default;
	}

	public static IData getIData(IDataCursor i_cursor, String i_key) {
		Object xValue = get(i_cursor, i_key);
		return (xValue instanceof IData) ? (IData) xValue : null;
	}

	public static IData[] getIDataArray(IDataCursor i_cursor, String i_key) {
		Object xValue = get(i_cursor, i_key);
		return (xValue instanceof IData[]) ? (IData[]) xValue : null;
	}

	public static String[] getStringArray(IDataCursor i_cursor, String i_key) {
		Object xValue = get(i_cursor, i_key);
		return (xValue instanceof String[]) ? (String[]) xValue : null;
	}

	public static Object[] getObjectArray(IDataCursor i_cursor, String i_key) {
		Object xValue = get(i_cursor, i_key);
		return (xValue instanceof Object[]) ? (Object[]) xValue : null;
	}

	/**
	 * Returns a copy of the array sorted on the string value of a key, documents
	 * without it first; the compare type and pattern are not used here.
	 */
	public static IData[] sortIDataArrayByKey(IData[] i_array, final String i_key, int i_compareType,
			String i_pattern, final boolean i_descending) {
		IData[] xResult = (IData[]) i_array.clone();
		Arrays.sort(xResult, new Comparator() {
			public int compare(Object i_a, Object i_b) {
				Object xA = valueOf((IData) i_a, i_key);
				Object xB = valueOf((IData) i_b, i_key);
				int xOrder;
				if (xA == null || xB == null) {
					xOrder = (xA == null ? 0 : 1) - (xB == null ? 0 : 1);
				} else {
					xOrder = xA.toString().compareTo(xB.toString());
				}
				return i_descending ? -xOrder : xOrder;
			}
		});
		return xResult;
	}

	private static Object valueOf(IData i_document, String i_key) {
		IDataCursor xCursor = i_document.getCursor();
		Object xResult = get(xCursor, i_key);
		xCursor.destroy();
		return xResult;
	}
}
