/*
 * Checks that TimeStamp prints milliseconds in base 36, padded with zeros or cut to its rightmost
 * digits. For example, 36*36+35 = 1331 gives "10z". The no-argument form uses the current time.
 */
package com.oblano.amabr.util;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class TimeStampTest {

  @Test
  public void printsInBase36PaddedOrCut() {
    TimeStamp xStamp = new TimeStamp(new Date(36L * 36 + 35));
    assertEquals("10z", xStamp.getValue());
    assertEquals("0010z", xStamp.getValue(5));
    assertEquals("0z", xStamp.getValue(2));
    long xNow = Long.parseLong(new TimeStamp().getValue(), 36);
    assertTrue(Math.abs(System.currentTimeMillis() - xNow) < 5000);
  }
}
