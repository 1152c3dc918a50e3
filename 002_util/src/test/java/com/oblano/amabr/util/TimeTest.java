/*
 * Checks that Time prints days, then zero-padded hours, minutes, seconds and milliseconds. It also
 * checks adding by unit code (1 for days through 4 for seconds) or by milliseconds, and that unit
 * 5 is refused.
 */
package com.oblano.amabr.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimeTest {

  @Test
  public void printsDaysThenPaddedFields() {
    // 3723004 = 3600000 (1 h) + 120000 (2 min) + 3000 (3 s) + 4 ms.
    assertEquals("0 01:02:03.004", new Time(3723004L).toString());
    assertEquals("2 00:00:00.000", new Time().set(2L * 86400000L).toString());
  }

  @Test
  public void addsEachUnitAndMilliseconds() {
    Time xTime = new Time(0);
    xTime.add(1, 1);
    xTime.add(2, 2);
    xTime.add(3, 3);
    xTime.add(4, 4);
    xTime.add(5L);
    assertEquals("1 02:03:04.005", xTime.toString());
    xTime.add(-1, 1);
    assertEquals(((2 * 60 + 3) * 60 + 4) * 1000L + 5, xTime.getAsMilliseconds());
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesAnUnknownUnit() {
    new Time().add(1, 5);
  }
}
