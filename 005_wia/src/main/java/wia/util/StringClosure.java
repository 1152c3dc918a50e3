package wia.util;

import java.util.Comparator;

// Orders strings in reverse natural order
class StringClosure implements Comparator {
	/**
	 * Negates compareTo, so "b" sorts before "a".
	 */
	public int compare( Object a, Object b ) {
		return -( (String)a ).compareTo( (String)b ); }

	/**
	 * Equal only to itself.
	 */
	public boolean equals( Object obj ) {
		return this == obj; }
}
