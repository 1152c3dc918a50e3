package com.oblano.amabr.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * Provides a central point for exception handling.  This class is about a set
 * of <tt>static</tt> methods that help developers deal with exception handling
 * and propagation through modules.
 */
public class ExceptionHandler {

  private ExceptionHandler() { }

  /**
   * Returns the call stack trace of the given exception <b>exc</b>.
   * @param exc exception
   * @return a <tt>String</tt> with the stack trace messages.
   */
  public static String stackTraceToString(Exception exc) {
    return stackTraceToString((Throwable)exc);
  }

  /**
   * Returns the call stack trace of the given throwable <b>th</b>.
   * <br><b>The code below works with either <tt>Exception</tt> objects as per
   * as with <tt>Error</tt> objects since they are derived from the pretty 
   * generic <tt>Throwable</tt>.</b>
   * @param th throwable object
   * @return a <tt>String</tt> with the stack trace messages.
   */
  public static String stackTraceToString(Throwable th) {
    ByteArrayOutputStream xOutputStream = new ByteArrayOutputStream();
    // An autoflushing writer pushes the trace into the byte stream before toString reads it.
    th.printStackTrace(new PrintWriter(xOutputStream, true));
    // Bytes are converted using the platform default charset.
    return xOutputStream.toString();
  }

}
