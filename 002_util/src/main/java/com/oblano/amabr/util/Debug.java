package com.oblano.amabr.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Provides methods for writing debugging messages.  You simply call the 
 * static <TT>print</TT> family methods and they will appear at the designated
 * output stream, usually <TT>System.err</TT>.  To enable debug messages
 * execution use the static method <TT>setEnabled</TT> and set it to
 * <TT>true</TT>.  By default debugging is off.
 */
public class Debug {
    
  private Debug() {}
  
  // defines whether debugging is on or off
  private static boolean mIsEnabled = false;
  // forces assertion messages to be delivered even when debugging is off
  private static boolean mIsAsserts = false;
  // where the debug messages end up
  private static PrintWriter mOutputTarget = new PrintWriter(System.err, true);
  // allow dispatching systems to set a debug level
  private static int mLevel = -1;
  
  /**
   * Sets the debugging level, an integer level, which can be any number.
   * A message is printed when its level is lower than or equal to the
   * current level.  The default value is <TT>-1</TT>, which means that no
   * level has been set and every message is printed.
   * @param   newLevel  debug level the application is running at
   * @return  old debug level
   */
  public static int setLevel(int newLevel) {
    int xOldLevel = mLevel;
    mLevel = newLevel;
    return xOldLevel;
  }
  
  /**
   * Gets the current debug level or -1 if a level has not set by the 
   * application.
   * @return  the current debug level
   */
  public static int getLevel() {
    return mLevel;
  }
  
  /**
   * Redirects the output printing method to some external stream, for example,
   * <TT>System.out</TT> or some dedicated stream for debugging.
   * <br><em>Note: make sure the stream you redirect debug messages to is reset
   * before the stream goes out of scope.</em></br>
   * @param   newOutputStream  new debug output stream
   * @return  old output writer
   */
  public static PrintWriter redirectTo(PrintStream newOutputStream) {
    return redirectTo(new PrintWriter(newOutputStream, true));
  }
  
  /**
   * Redirects the debug output stream to some <TT>PrintWriter</TT> object.
   * <br><em>Note: make sure the stream you redirect debug messages to is reset
   * before the writer goes out of scope.</em></br>
   * @param   newOutput  new debug output stream
   * @return  old output writer
   */
  public static PrintWriter redirectTo(PrintWriter newOutput) {
    PrintWriter xOldWriter = mOutputTarget;
    mOutputTarget = newOutput;
    return xOldWriter;
  }
  
  /**
   * Redirects the debug output to the file with the given name, appending
   * to it.
   * @param   newOutput  name of the file to write to
   * @return  old output writer
   * @exception IOException if any IO related error occours.
   * @see com.oblano.amabr.util.Debug#redirectTo(PrintWriter)
   */
  public static PrintWriter redirectTo(String newOutput) throws IOException {
    PrintWriter xOldWriter = mOutputTarget;
    // The file is opened in append mode with autoflush; the previous writer is returned and is not
    // closed here.
    mOutputTarget = new PrintWriter(new FileOutputStream(newOutput, true), true);
    return xOldWriter;
  }
  
  /**
   * Redirects the debug output stream to a <TT>File</TT> object.  
   * @param   newOutput  new debug output stream
   * @return  old output writer
   * @exception IOException if any IO related error occours.
   * @see com.oblano.amabr.util.Debug#redirectTo(PrintWriter)
   */
  public static PrintWriter redirectTo(File newOutput) throws IOException {
    return redirectTo(newOutput.toString());
  }
  
  /**
   * Reports the state of the debugging system.
   * @return  <B><code>true</code></B> debugging is active, <code>false</code> otherwise.
   */
  public static boolean isEnabled() {
    return mIsEnabled;
  }
  
  /**
   * Sets the debugging state.
   * @param   setEnabled  sets the debug state
   * @return  old state
   * @see     com.oblano.amabr.util.Debug#isEnabled()
   */
  public static boolean setEnabled(boolean setEnabled) {
    boolean xOldValue = mIsEnabled;
    mIsEnabled = setEnabled;
    return xOldValue;
  }
  
  /**
   * When set to <TT>true</TT> it forces assertion messages to be delivered
   * by the debugging system even if debugging is set to <TT>false</TT>.
   * @param   setAssertions  sets asserts mode 
   * @return  old asserts state
   */
  public static boolean setAsserts(boolean setAssertions) {
    boolean xOldValue = mIsAsserts;
    mIsAsserts = setAssertions;
    return xOldValue;
  }
  
  /**
   * Prints a message to the debug output when <TT>conditional</TT> is true.
   * @param   message  the message we want printed
   * @param   conditional  whether the message should be printed
   */
  public static void print(String message, boolean conditional) {
    // The message goes out at the current level, so only the enabled flag and the condition
    // decide.
    if (conditional == true) {
      print(message, mLevel);
    }
  }

  /**
   * Prints a message to the debug output.
   * @param   message  the message we want printed
   */
  public static void print(String message) {
    // Printing at the current level always passes the level test, so only the enabled flag
    // controls this output.
    print(message, mLevel);
  }

  /**
   * Prints a message to the debug output if debugging is enabled and the
   * level allows it.
   * @param   message  the message we want printed
   * @param   level    the message's level
   */
  public static void print(String message, int level) {
    if (mIsEnabled) {
      // A level of -1 lets every message through; otherwise only messages at or below the current
      // level are printed.
      if (mLevel == -1 || mLevel >= level) {
        mOutputTarget.println(message);
      }
    }
  }
  
  /**
   * Checks an assertion and reports it to the debug output when it fails.
   * @param   assertion boolean condition to control the assertion
   * @param   message   explanatory text that should be issued when an 
   *                    assertion has failed.
   * @param   trace     if set to <TT>true</TT> then a stack trace is 
   *                    printed and the program exits.
   * @return  boolean condition.  If <TT>assertion</TT> is <TT>true</TT> false 
   *                    is returned.
   */
  public static boolean assertion(boolean assertion, String message) {
    return assertion(assertion, message, false);
  }
  public static boolean assertion(boolean assertion, String message, boolean trace) {
    // The result is the negation, so a failed assertion returns true.
    boolean xResult = (!assertion);
    // The asserts flag lets failures be reported even while general debugging is off.
    if ((mIsEnabled || mIsAsserts) && xResult == true) {
      mOutputTarget.println(new StringBuffer("ASSERTION: ").append(message).toString());
      // Tracing ends the whole process with exit status 1 after printing the stack.
      if (trace == true) {
        (new Exception()).printStackTrace(mOutputTarget);
        System.exit(1);
      }
    }
    return xResult;
  }

  /**
   * Prints the output of the given assistant, only building it when
   * debugging is enabled.
   * @param   debugAssistant supplies the debug output
   */
  public static void execute(DebugAssistant debugAssistant) {
    // The assistant is only called when debugging is on, so the cost of building the text is
    // skipped otherwise.
    if (mIsEnabled) {
      print(debugAssistant.debugOutput(null));
    }
  }
  
  /**
   * Specializes debugging output for a tagged section.
   * @param   debugAssistant supplies the debug output
   * @param   section the section name which marks what part of code is dumping
   *                  debug output.
   */
  public static void execute(DebugAssistant debugAssistant, String section) {
    if (mIsEnabled) {
      print(debugAssistant.debugOutput(section));
    }
  }
  
}
