package com.oblano.amabr.util;

import java.util.Date;

/**
 * Generates a time string encoded in base-36, optionally padded or cut to a size given by the caller.
 * <P>
 * A <code>TimeStamp</code> object represents a fixed time in the case you have a reference date to use instead of the
 * current time.
 * </P>
 * <P>Example</P>
 * 
 * <pre>
 * long referenceTime = java.sql.Date.valueOf(&quot;2003-01-01&quot;).getTime();
 * TimeStamp ts = new TimeStamp(referenceTime);
 * System.out.println(ts.getValue());
 * 
 * Thread.sleep(10000);
 * System.out.println(ts.getValue());
 * </pre>
 */
public class TimeStamp
{
    private long    mFixedReference;

    private boolean mIsFixed = false;


    /**
     * Creates a time stamp that follows the current time.
     */
    public TimeStamp()
    {
    }


    public TimeStamp(final Date anchor)
    {
        // The anchor is read once here, so later changes to the Date object do not move this time
        // stamp.
        this(anchor.getTime());
    }


    /**
     * Creates a time stamp fixed at <code>anchor</code>.
     * 
     * @param anchor
     *            the base time to use as an anchor
     */
    public TimeStamp(final long anchor)
    {
        this.mFixedReference = anchor;
        // This flag is what makes getValue return the anchor instead of the current time. The
        // no-argument constructor leaves it false.
        this.mIsFixed = true;
    }


    /**
     * Returns a string representation of the time in base-36.
     * 
     * @return a string representation of the time in base-36.
     */
    public String getValue()
    {
        long xValue;

        if (this.mIsFixed)
        {
            xValue = this.mFixedReference;
        }
        else
        {
            xValue = System.currentTimeMillis();
        }

        // Radix 36 uses the digits 0-9 and the lowercase letters a-z. A negative time gets a
        // leading minus sign.
        return Long.toString(xValue, 36);
    }


    /**
     * Returns a string representation of the time in base-36, left padded with zeros and keeping only the last
     * <code>size</code> characters.
     * 
     * @param size
     *            the pad size of number.
     * @return a string representation of the time in base-36 (<code>size</code> characters).
     */
    public String getValue(int size)
    {
        StringBuffer xResult = new StringBuffer();

        // Prepends size zeros, so the buffer is always at least size long and the substring below
        // never starts before index zero.
        for (int xCount = 0; xCount < size; xCount++)
        {
            xResult.append('0');
        }
        xResult.append(getValue());

        // Keeps only the last size characters, so a longer value is cut from the left. For
        // example, size 4 with value "abcdef" gives "0000abcdef" and then "cdef". A negative size
        // makes substring throw.
        return xResult.substring(xResult.length() - size);
    }

}
