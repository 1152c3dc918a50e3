package com.oblano.amabr.util;

import java.util.Comparator;

/**
 * Wraps a String value and defines the <tt>String.equals(String)</tt>
 * and <tt>String.compareTo(String)</tt> to provide the ability to search
 * <tt>KeySearchable</tt> in collection like objects such as 
 * <tt>java.util.Vector</tt> and <tt>java.util.Hashtable</tt>.
 * Main goal is introducing the ability to search for objects using functions
 * like
 * <tt>boolean Hashtable.containsKey(Object key)</tt> and
 * <tt>boolean Vector.contains(Object element)</tt>.
 * @see   java.util.Hashtable
 * @see   java.util.Vector
 */
public class KeySearchable implements Comparator {
  
  // the key of this generic entry
  private String mKey;
  
  protected KeySearchable() { }

  /**
   * Instantiates a key locator and provides the ability to search Vector and
   * Hashtable objects. 
   */
  public KeySearchable(String key) { mKey = key; }
  
  /**
   * Gets key value.
   * @return  the key associated with this list entry.
   */
  public String getKey() { return mKey; }

  /**
   * Sets key value.
   * @param   newValue new key value.
   */
  protected void setKey(String newValue) { mKey = newValue; }

  /**
   * Checks if the key of this entry equals the key of another entry or a
   * <code>String</code>.
   * @param   obj the Object to be compared for equality.
   * @return  <code>true</code> if the specified object is equal to this 
   *          object.
   * @see     java.lang.String#equals(Object)
   */
  public boolean equals(Object obj) {
    // Null matches only an entry whose key is null.
    if (obj == null) {
      if (mKey == null) { return true; }
      else { return false; }  
    }
    else if (obj instanceof KeySearchable) {
      String xKey = ((KeySearchable)obj).getKey(); 
      if (xKey == null) {
        if (mKey == null) { return true; }
        else { return false; }
      }
      else { return xKey.equals(mKey); }
    }
    else if (obj instanceof String) {
      // Plain strings are compared against the key, which lets a String be found among entries.
      // This check is not symmetric with String.equals.
      return ((String)obj).equals(mKey);
    }
    else return false;
  }

  /**
   * Hashes as the key, so entries with equal keys hash alike, as equals needs.
   * @return  the hash code of the key, zero for a <code>null</code> key.
   */
  public int hashCode() {
    return (mKey == null) ? 0 : mKey.hashCode();
  }
  
  /**
   * Compares two list entries by key; <code>null</code> sorts first.
   * @param   a a list entry
   * @param   b a list entry
   * @return  a negative number, zero or a positive number as the key of
   *          <code>a</code> is less than, equal to or greater than the key
   *          of <code>b</code>; zero if either is not a list entry.
   * @see     java.lang.String#compareTo(String)
   */
  public int compare(Object a, Object b) {
    int xResult = 0;
    // Null references and null keys both sort before non-null ones.
    if ((a == null) || (b == null)) {
      if ((a == null) && (b == null)) { xResult = 0; }
      else if (a == null) { xResult = -1; }
      else { xResult = 1; }
    }
    else if (a instanceof KeySearchable && b instanceof KeySearchable) {
      KeySearchable xA = (KeySearchable)a;
      KeySearchable xB = (KeySearchable)b;
      String xKeyOf_a = xA.getKey();
      String xKeyOf_b = xB.getKey();
      if (xKeyOf_a == null || xKeyOf_b == null) {
        if (xKeyOf_a == null && xKeyOf_b == null) { xResult = 0; }
        else if (xKeyOf_a == null) { xResult = -1; }
        else { xResult = 1; }
      }
      else { xResult = xKeyOf_a.compareTo(xKeyOf_b); }
    }
    // Zero is also returned when either argument isn't a KeySearchable, so such pairs count as
    // equal.
    return xResult;
  }
  
  /**
   * Gets a <code>String</code> representation of this 
   * entry.
   * @return  the key associated with this entry in a string. <code>null</code>
   *          keys return the string "null".
   */
  public String toString() {
    if (mKey == null) { return "null"; }
    else { return mKey; }
  }

}
