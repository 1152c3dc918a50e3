/*
 * Checks that a Chronometer records laps only while running and up to the limit given to its
 * constructor, and that it derives each lap's delta from its value. While running it prints a
 * warning instead of a report; after stop it prints a report. The second test checks that a
 * repeated stop freezes the elapsed time, that start resumes from the stored total, and that
 * restart drops the laps.
 */
package com.oblano.amabr.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChronometerTest {

  @Test
  public void lapsAndPrintsUnderTheTimeColumns() throws Exception {
    Chronometer xChrono = new Chronometer("job", 2);
    // Before start, lap returns 0, and this lap is not among the two counted at the end.
    assertEquals(0, xChrono.lap());
    xChrono.start();
    Thread.sleep(20);
    xChrono.lap("first");
    Thread.sleep(20);
    xChrono.lap();
    // The constructor set a limit of 2, so a third lap returns 0 and is not kept.
    assertEquals(0, xChrono.lap("over the maximum"));
    assertEquals("Chronometer is running!", xChrono.toString());
    xChrono.stop();

    Chronometer.Lap[] xLaps = xChrono.lapList();
    assertEquals(2, xLaps.length);
    assertEquals("first", xLaps[0].name());
    assertNull(xLaps[1].name());
    // The first lap's delta equals its value; each later delta is its value minus the previous
    // lap's value.
    assertEquals(xLaps[0].value().getAsMilliseconds(), xLaps[0].delta().getAsMilliseconds());
    assertEquals(xLaps[1].value().getAsMilliseconds() - xLaps[0].value().getAsMilliseconds(),
                 xLaps[1].delta().getAsMilliseconds());
    assertTrue(xChrono.elapsed().getAsMilliseconds() >= 40);

    String[] xLines = xChrono.toString().split("\n");
    assertEquals("(job):", xLines[0]);
    assertEquals("LAP NAME           VALUE          DELTA", xLines[1]);
    // The name column is ten characters wide: "first" gets five spaces, and the unnamed lap is
    // shown by its index 1 followed by nine.
    assertTrue(xLines[3].matches("first     0 00:00:00\\.\\d{3} 0 00:00:00\\.\\d{3}"));
    assertTrue(xLines[4].matches("1         0 00:00:00\\.\\d{3} 0 00:00:00\\.\\d{3}"));
    assertEquals("Total time for job is " + xChrono.elapsed(), xLines[5]);
  }

  @Test
  public void resumesAfterStopAndForgetsLapsOnRestart() throws Exception {
    Chronometer xChrono = new Chronometer();
    xChrono.stop();
    assertEquals(0, xChrono.elapsed().getAsMilliseconds());
    xChrono.start();
    Thread.sleep(15);
    xChrono.stop();
    long xFirst = xChrono.elapsed().getAsMilliseconds();
    // The 200 ms spent stopped must not count, so a second stop keeps the total at xFirst.
    Thread.sleep(200);
    xChrono.stop();
    assertEquals(xFirst, xChrono.elapsed().getAsMilliseconds());
    xChrono.start();
    xChrono.lap();
    xChrono.stop();
    long xSecond = xChrono.elapsed().getAsMilliseconds();
    // Resuming adds only the new running time to xFirst, so the total stays below xFirst + 200.
    assertTrue(xSecond >= xFirst && xSecond < xFirst + 200);
    xChrono.restart();
    assertEquals(0, xChrono.lapList().length);
  }
}
