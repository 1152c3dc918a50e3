package com.oblano.amabr.util;

/**
  * <tt>Chronometer</tt> class represents a stopwatch.  It's intended to
  * measure the amount of time between two signals, just like a real
  * stopwatch.  A signal can be a click or anything in code that can be
  * used as a signal, for example, a method call.
  * @see   com.oblano.amabr.util.Chronometer#Chronometer()
 */
public class Chronometer {
  
  /**
   * A lap representation.
   */
  public class Lap {
    private String mName;
    private long   mValue;
    private long   mDelta;
    private Lap() { }
    private Lap(String name, long value, long delta) { 
      mName  = name; 
      mValue = value; 
      mDelta = delta; 
    }
 
    /**
     * Lap name.
     * @return lap name
     */
    public String name() { return mName; }
    /**
     * Lap value.
     * @return lap value in a <TT>Time</TT> object.
     * @see    com.oblano.amabr.util.Time
     */
    public Time value() { return new Time(mValue); }
    /**
     * Difference between last and current lap.  It should be pretty 
     * obvious that the first lap's delta is it's value, since there was
     * no previous lap.
     * @return lap value in a <TT>Time</TT> object.
     * @see    com.oblano.amabr.util.Time
     */
    public Time delta() { return new Time(mDelta); }
  }

  // this chronometer's name
  private String mName;
  // start and stop time
  private long mStartTime, mStopTime;
  // elapsed time, kept so that a stopped chronometer can be resumed
  private long mElapsedTime;
  // needed for calculating time deltas
  private long mLastLapPoint;
  // indicate whether the chronometer is running(by using start method)
  // or not(by using stop method)
  private boolean mIsStopped;
  // keeps track of laps
  private long[] mLaps;
  // optional lap names
  private StringBuffer[] mLapNames;
  // keep track of total laps
  private int mLapCounter;
  // maximum number of supported laps
  private int mMaxLapCount;
  // default maximum number of laps
  private static final int C_DEFAULT_MAX_LAPS = 20;
  
  /**
   * Create a new unnamed chronometer.  <TT>Chronometer</TT> is initialized
   * with an undefined start and stop time and the running status is set
   * to <code>false</code>.
   */
  public Chronometer() {
    this(null, C_DEFAULT_MAX_LAPS);
  }
  
  /**
   * Create a new unnamed chronometer and sets the amount of supported laps.
   * By default <TT>Chronometer</TT> only supports 20 laps.
   * @param maxLaps the maximum obtainable laps for this chronometer
   * @throws java.lang.NegativeArraySizeException if <code>maxLaps</code> is
   *         a negative number.
   */
  public Chronometer(int maxLaps) {
    this(null, maxLaps);
  }
  
  /**
   * Create a new named chronometer with a default number of maximum laps.
   * <TT>Chronometer</TT> is initialized with an undefined start and stop time 
   * and the running status is set to <code>false</code>.  Care must be taken
   * when choosing the chronometer name as it's also used for identifying 
   * log/printout lines.
   * By default <TT>Chronometer</TT> only supports 20 laps.
   * @param name a unique name for this chronometer
   */
  public Chronometer(String name) {
    this(name, C_DEFAULT_MAX_LAPS);
  }
  
  /**
   * Create a new named chronometer and sets the amount of supported laps.
   * <TT>Chronometer</TT> is initialized with an undefined start and stop time 
   * and the running status is set to <code>false</code>.  Care must be taken
   * when choosing the chronometer name as it's also used for identifying 
   * log/printout lines.
   * @param name a unique name for this chronometer
   * @param maxLaps the maximum obtainable laps for this chronometer
   * @throws java.lang.NegativeArraySizeException if <code>maxLaps</code> is
   *         a negative number.
   */
  public Chronometer(String name, int maxLaps) {
    mName = name;
    mMaxLapCount = maxLaps;
    reset();
  }
  
  /**
   * Chronometer's name.
   * @return name
   */
  public String name() { return mName; }
  
  /**
   * Resets a chronometer, clearing its times and laps and leaving it stopped.
   */
  public void reset() {
    mStartTime = 0;
    mStopTime  = 0;
    mElapsedTime  = 0;
    mLastLapPoint = 0;
    mIsStopped = true;
    // Lap storage is reallocated on every reset, so laps never survive a reset or a restart.
    mLaps      = new long[mMaxLapCount];
    mLapNames  = new StringBuffer[mMaxLapCount];
    mLapCounter   = 0;
  }
  
  /**
   * Starts a chronometer.
   */
  public void start() {
    // Subtracting the elapsed time makes a start after stop resume the count rather than begin
    // again, since elapsed() measures from this shifted start.
    mStartTime = System.currentTimeMillis() - mElapsedTime;
    mIsStopped = false;
  }
  
  /**
   * Stops a chronometer.
   */
  public void stop() {
    // A chronometer that isn't running keeps its elapsed time.
    if ( ! mIsStopped) {
      mStopTime = System.currentTimeMillis();
      // Elapsed time is taken from the possibly shifted start, so it adds up every running period
      // since the last reset.
      mElapsedTime = mStopTime - mStartTime;
      mIsStopped = true;
    }
  }

  /**
   * Restarts a chronometer.
   */
  public void restart() {
    reset();
    start();
  }

  /**
   * Gets the time recorded by the clock stopwatch.
   * @return the elapsed time for the chronometer, either stopped or running.
   * @see com.oblano.amabr.util.Time
   */
  public Time elapsed() {
    if (mIsStopped) { return new Time(mElapsedTime); }
    else { return new Time(System.currentTimeMillis() - mStartTime); }
  }

  /**
   * Laps a chronometer.  This version of the <tt>lap</tt> method lets
   * you use a <TT>null</TT> parameter thus specifying that no name 
   * should be provided.
   * @return time delta of the given lap
   */
  public long lap() {
    return lap(null);
  }

  /**
   * Get a new lap for the current chronometer.
   * @param   name a unique human readable name for this lap.
   * @return  time delta of the given lap
   */
  public long lap(String name) {
    long xLapDelta = 0;
    // Laps taken while stopped or beyond the maximum are dropped silently and return a delta of
    // zero.
    if ( ! mIsStopped && mLapCounter < mMaxLapCount) {
      // Lap values are offsets from the start time, not wall-clock times.
      mLaps[mLapCounter] = System.currentTimeMillis() - mStartTime;
      // The first lap's delta equals its value because the last lap point starts at zero after
      // reset.
      xLapDelta = mLaps[mLapCounter] - mLastLapPoint;
      mLastLapPoint = mLaps[mLapCounter];
      if (name != null) {
        mLapNames[mLapCounter] = new StringBuffer(name);
      }
      mLapCounter++;
    }
    return xLapDelta;
  }
  
  /**
   * Returns the list of this chronometer's laps, if any.
   * @return list of laps in an array.
   * @see com.oblano.amabr.util.Chronometer.Lap
   */
  public Lap[] lapList() {
    // The array is sized to the laps actually taken, so an unlapped chronometer gives an empty
    // array.
    Lap[] xResult = new Lap[mLapCounter];
    long xLastLapTime = 0;
    for (int xF = 0; xF < mLapCounter; xF++) {
      if (mLapNames[xF] == null) {
        // Deltas are recomputed from stored values; for laps at 100 and 250 ms the deltas are 100
        // and 150.
        xResult[xF] = new Lap(null, mLaps[xF], (mLaps[xF] - xLastLapTime));
      }
      else {
        xResult[xF] = new Lap(new String(mLapNames[xF]), mLaps[xF], (mLaps[xF] - xLastLapTime));
      }
      xLastLapTime = mLaps[xF];
    }
    return xResult;
  }

  /**
   * Gets a string with all laps and the stopped time.  If the stopwatch has been
   * running and was not stopped, it generates a message indicating it.
   * @return a human readable string, either with a stopwatch dump or with a 
   *         running message.
   * @see    com.oblano.amabr.util.Chronometer#start
   * @see    com.oblano.amabr.util.Chronometer#stop
   */
  public String toString() {
    // A running chronometer has no fixed elapsed time to print, so only a status message is
    // returned.
    if ( ! mIsStopped) {
      return "Chronometer is running!";
    }
    
    StringBuffer xBuffer = new StringBuffer();

    // step 1: check to append a nice header
    if (mName == null) { xBuffer.append("(unnamed chronometer):\n"); }
    else { xBuffer.append("(").append(mName).append("):\n"); }
  
    // unless defined, we  normalize lap names column size for printout purposes
    // step 2: check for the biggest size used for lap names, by setting up
    //         predefined names and validating size.
    int xNameLength = 8;
    // Unnamed laps get their index as a name here. Names are printed and padded from copies, so
    // the chronometer's own lap names stay as given.
    StringBuffer[] xLapNames = new StringBuffer[mLapCounter];
    for (int xF = 0; xF < mLapCounter; xF++) {
      xLapNames[xF] = new StringBuffer();
      if (mLapNames[xF] == null) {
        xLapNames[xF].append(xF);
      }
      else { xLapNames[xF].append(mLapNames[xF]); }
      if (xLapNames[xF].length() > xNameLength) {
        xNameLength = xLapNames[xF].length();
      }
    }
    // With the default width of 8, the name column is at least 9 characters wide.
    xNameLength++;  // allow for minimum separation
    
    // step 3: generate the title header
    StringBuffer xTitle = new StringBuffer("LAP NAME");
    for (int xG = xTitle.length(); xG < xNameLength; xG++) {
      xTitle.append(" ");
    }
    xTitle.append("          VALUE          DELTA");
    // cache length and add carriage return
    int xTitleLength = xTitle.length();
    xTitle.append("\n");
    // now create the first row
    for (int xG = 0; xG < xTitleLength; xG++) { xTitle.append("-"); }
    xBuffer.append(xTitle).append("\n");
    
    // print the laps, if any
    long xLastLapTime = 0;
    Time xTimeRep = new Time();
    for (int xF = 0; xF < mLapCounter; xF++) {
      for (int xG = xLapNames[xF].length(); xG < xNameLength; xG++) {
        xLapNames[xF].append(" ");
      }
      xBuffer.append(xLapNames[xF]).append(" ");
      xBuffer.append(xTimeRep.set(mLaps[xF]).toString()).append(" ");
      xBuffer.append(xTimeRep.set(mLaps[xF] - xLastLapTime).toString());
      xBuffer.append("\n");
      xLastLapTime = mLaps[xF];
    }
    
    // append a line with total time
    if (mName == null) {
      xBuffer.append("Total time is ");
    }
    else { xBuffer.append("Total time for ").append(mName).append(" is "); }
    // The total is the stored elapsed time; running chronometers never reach this line because of
    // the early return.
    xBuffer.append(xTimeRep.set(mElapsedTime).toString()).append("\n");
  
    // finished, return value
    return xBuffer.toString();
  }
  
}
