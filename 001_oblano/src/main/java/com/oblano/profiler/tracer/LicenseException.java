/*
 * Checked exception that can only be created with a message, because its no-argument constructor
 * is private.
 */
package com.oblano.profiler.tracer;

public class LicenseException extends Exception
{
  private static final long serialVersionUID = 1L;

  private LicenseException ()
  {
    // Not allowed.
  }

  public LicenseException (String message)
  {
    super (message);
  }
}
