package com.oblano.amabr.util;

/**
 * An amount of time, kept in milliseconds and printed as
 * <tt>D HH:MM:SS.mmm</tt>, days unpadded.
 * @see com.oblano.amabr.util.Chronometer
 */
public class Time {

  /**
   * Units are in milliseconds, so C_DAY is 86400000.
   */
  private static final long C_SECOND = 1000L;
  private static final long C_MINUTE = 60 * C_SECOND;
  private static final long C_HOUR = 60 * C_MINUTE;
  private static final long C_DAY = 24 * C_HOUR;

  // the amount of time, in milliseconds
  private long mMilliseconds;

  /**
   * Creates a time of zero milliseconds.
   */
  public Time() {
    this(0);
  }

  /**
   * Creates a time of the given milliseconds.
   * @param milliseconds amount of time
   */
  public Time(long milliseconds) {
    mMilliseconds = milliseconds;
  }

  /**
   * Sets the amount of time.
   * @param milliseconds new amount of time
   * @return this time
   */
  public Time set(long milliseconds) {
    mMilliseconds = milliseconds;
    return this;
  }

  /**
   * Adds milliseconds to this time.
   * @param milliseconds amount to add, negative to subtract
   * @return this time
   */
  public Time add(long milliseconds) {
    mMilliseconds += milliseconds;
    return this;
  }

  /**
   * Adds an amount of the given unit to this time.
   * @param value amount to add, negative to subtract
   * @param unit 1 days, 2 hours, 3 minutes or 4 seconds
   * @return this time
   * @throws IllegalArgumentException for another unit
   */
  public Time add(int value, int unit) {
    long xUnitLength;
    switch (unit) {
      case 1: xUnitLength = C_DAY; break;
      case 2: xUnitLength = C_HOUR; break;
      case 3: xUnitLength = C_MINUTE; break;
      case 4: xUnitLength = C_SECOND; break;
      default: throw new IllegalArgumentException("Unknown time unit " + unit);
    }
    // The int value is widened to long before multiplying, so add(3, 3) adds 180000 ms without int
    // overflow.
    return add(value * xUnitLength);
  }

  /**
   * Gets the amount of time.
   * @return milliseconds
   */
  public long getAsMilliseconds() {
    return mMilliseconds;
  }

  /**
   * Gets this time as <tt>D HH:MM:SS.mmm</tt>, for example
   * <tt>0 01:02:03.004</tt>.
   * @return printed time
   */
  public String toString() {
    // Each field is the remainder below the next larger unit. For example, 3723004 ms is 0 days, 1
    // hour, 2 minutes, 3 seconds and 4 ms, printed "0 01:02:03.004".
    StringBuffer xBuffer = new StringBuffer();
    long xRest = mMilliseconds;
    xBuffer.append(xRest / C_DAY).append(' ');
    appendPadded(xBuffer, (xRest % C_DAY) / C_HOUR, 2).append(':');
    appendPadded(xBuffer, (xRest % C_HOUR) / C_MINUTE, 2).append(':');
    appendPadded(xBuffer, (xRest % C_MINUTE) / C_SECOND, 2).append('.');
    appendPadded(xBuffer, xRest % C_SECOND, 3);
    return xBuffer.toString();
  }

  /**
   * Puts zeros in front of values shorter than width. Longer values are appended whole, never cut.
   */
  private static StringBuffer appendPadded(StringBuffer buffer, long value, int width) {
    String xValue = String.valueOf(value);
    for (int xF = xValue.length(); xF < width; xF++) {
      buffer.append('0');
    }
    return buffer.append(xValue);
  }

}
