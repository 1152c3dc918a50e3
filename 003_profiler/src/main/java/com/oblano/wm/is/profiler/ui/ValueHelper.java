package com.oblano.wm.is.profiler.ui;

import com.oblano.amabr.util.Time;

/**
 * This class centralizes some value processings.
 *
 */
public class ValueHelper 
{
	/**
	 * Trims some leading zeros out of this data in order to render better time information. 
    * @return The trimmed printed version of this object
    */
   public static String getTrimmedTime(Time i_time)
   {
        String xResult = i_time.toString();
        
        int xCount = 0;
        // Strips leading zero fields from a string that starts with "0 "; for example "0
        // 00:05:07..." becomes "5:07...". The substring calls throw on strings shorter than the
        // checked positions.
        if (xResult.substring(0,2).equals("0 "))
        {            
            xCount += 2;
            if (xResult.substring(xCount,xCount+2).equals("00"))
            {
                xCount += 3;
                if (xResult.substring(xCount,xCount+2).equals("00"))
                {
                    xCount += 3;
                }
            }
        }
        
        if (xCount > 0)
        {
            xResult = xResult.substring(xCount);
            
            // Drops one leading zero from the first field that is kept, but only after some
            // trimming was done.
            if (xResult.startsWith("0"))
            {
                xResult = xResult.substring(1);
            }
        }

        return xResult;
   }
}
