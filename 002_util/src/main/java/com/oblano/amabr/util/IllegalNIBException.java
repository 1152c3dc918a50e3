/*
 * Signals an argument whose NIB doesn't check; being an IllegalArgumentException, it needs no
 * throws clause or catch.
 */
package com.oblano.amabr.util;

public class IllegalNIBException extends IllegalArgumentException {

  private static final long serialVersionUID = 2340708877582110381L;

  public IllegalNIBException() {
    super("NIB doesn't check.");
  }

  public IllegalNIBException(String theNIB) {
    // StringBuffer appends a null NIB as the text null, so the message still reads NIB 'null'
    // doesn't check.
    super((new StringBuffer()).append("NIB '")
                              .append(theNIB)
                              .append("' doesn't check.")
                              .toString());
  }

}
