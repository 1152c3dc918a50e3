/*
 * Checks that stackTraceToString gives the exception's header line, frames from this test class
 * and a "Caused by" line for the cause.
 */
package com.oblano.amabr.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExceptionHandlerTest {

  @Test
  public void printsTheTraceWithItsCause() {
    Exception xE = new IllegalStateException("outer", new Error("inner"));
    String xTrace = ExceptionHandler.stackTraceToString(xE);
    assertTrue(xTrace.startsWith("java.lang.IllegalStateException: outer"));
    assertTrue(xTrace.indexOf("at com.oblano.amabr.util.ExceptionHandlerTest") != -1);
    assertTrue(xTrace.indexOf("Caused by: java.lang.Error: inner") != -1);
  }
}
