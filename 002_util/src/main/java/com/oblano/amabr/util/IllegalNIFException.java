/*
 * Signals an argument whose NIF doesn't check; being an IllegalArgumentException, it needs no
 * throws clause or catch.
 */
package com.oblano.amabr.util;

public class IllegalNIFException extends IllegalArgumentException {

  private static final long serialVersionUID = -8496705685251365248L;

  public IllegalNIFException() {
    super("NIF doesn't check.");
  }

  public IllegalNIFException(String theNIF) {
    // StringBuffer appends a null NIF as the text null, so the message still reads NIF 'null'
    // doesn't check.
    super((new StringBuffer()).append("NIF '")
                              .append(theNIF)
                              .append("' doesn't check.")
                              .toString());
  }
}
