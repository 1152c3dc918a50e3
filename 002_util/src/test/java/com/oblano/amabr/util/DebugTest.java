/*
 * Checks the static Debug switches. Nothing prints until printing is enabled. Under level 2, a
 * level 1 message prints and a level 3 message does not, and a boolean-flagged message prints only
 * when its flag is true. A DebugAssistant is run with its section, and failed assertions get an
 * "ASSERTION: " prefix. With asserts on but printing off, an assertion still reaches a file
 * writer.
 */
package com.oblano.amabr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class DebugTest {

  private PrintWriter mOldWriter;

  @After
  public void restore() {
    Debug.setEnabled(false);
    Debug.setAsserts(false);
    Debug.setLevel(-1);
    if (mOldWriter != null) { Debug.redirectTo(mOldWriter); }
  }

  @Test
  public void printsByLevelToTheRedirectedWriter() {
    StringWriter xOut = new StringWriter();
    mOldWriter = Debug.redirectTo(new PrintWriter(xOut, true));
    Debug.print("off");
    Debug.setEnabled(true);
    Debug.setLevel(2);
    Debug.print("low", 1);
    Debug.print("high", 3);
    Debug.print("skipped", false);
    Debug.print("current", true);
    Debug.execute(new DebugAssistant() {
      public String debugOutput(String section) { return "section " + section; }
    }, "s1");
    // assertion returns true only when the condition fails, and only then is a line printed.
    assertFalse(Debug.assertion(true, "holds"));
    assertTrue(Debug.assertion(false, "broken"));
    String xNl = System.getProperty("line.separator");
    assertEquals("low" + xNl + "current" + xNl + "section s1" + xNl + "ASSERTION: broken" + xNl,
                 xOut.toString());
  }

  @Test
  public void reportsAssertionsWhenDisabledAndAppendsToAFile() throws Exception {
    File xFile = File.createTempFile("debug", ".log");
    xFile.deleteOnExit();
    // The previous writer returned here is the one restore() puts back after the test.
    mOldWriter = Debug.redirectTo(xFile);
    Debug.print("not enabled");
    Debug.setAsserts(true);
    Debug.assertion(false, "reported");
    assertEquals("ASSERTION: reported", new String(Files.readAllBytes(xFile.toPath())).trim());
  }
}
