/*
 * Shifts a Date by a signed offset in days, hours, minutes, seconds or milliseconds, and parses a
 * string into a Date. Each service opens one cursor on the pipeline, reads its inputs by key,
 * writes its output under "result" and destroys the cursor before returning. The add services
 * share one shape: the offset arrives as an Integer or a numeric String, is handed to Time with a
 * unit code, and the shifted instant is written back as a new Date. Parsing uses SimpleDateFormat
 * and writes no result when parsing fails.
 */
package wia.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.oblano.amabr.util.Time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class date

{
	// ---( internal utility methods )---

	final static date _instance = new date();

	static date _newInstance() { return new date(); }

	static date _cast(Object o) { return (date)o; }

	// ---( server methods )---




	public static final void addDaysToDate (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(addDaysToDate)>> ---
		// [i] field:0:required date
		// [i] field:0:required days
		// [o] field:0:required result
		IDataCursor xServiceCursor = pipeline.getCursor();
		
		// The input must be a java.util.Date; a value of another type fails this cast with a
		// ClassCastException.
		Date xDate = (Date)IDataUtil.get(xServiceCursor,"date");
		Object xDays = IDataUtil.get(xServiceCursor,"days");
		// Stays 0 when "days" is absent or of any type other than Integer or String, so the result
		// then equals the input instant.
		int xAddValue = 0;
		if(xDays instanceof Integer) {
			xAddValue = ((Integer)xDays).intValue();
		} else if(xDays instanceof String) {
			try {
				// Only a plain signed decimal is accepted: "-3" gives -3, while " 3" or "3.5"
				// throws NumberFormatException, which is reported as a ServiceException after the
				// cursor is closed.
				xAddValue = Integer.parseInt((String)xDays);
			} catch(NumberFormatException nfe) {
				xServiceCursor.destroy();
				throw new ServiceException(nfe.getMessage());
			}
		}
		
		// Time receives only the epoch milliseconds, and a fresh Date is built from its result, so
		// the input Date object is not modified here.
		Time xTime = new Time(xDate.getTime());
		// unit 1: days
		xTime.add(xAddValue,1);
		IDataUtil.put(xServiceCursor,"result",new java.util.Date(xTime.getAsMilliseconds()));
		
		// The cursor is destroyed on success and on a bad offset; any other exception above leaves
		// it open.
		xServiceCursor.destroy();
		// --- <<IS-END>> ---

                
	}



	public static final void addHoursToDate (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(addHoursToDate)>> ---
		// [i] field:0:required date
		// [i] field:0:required hours
		// [o] field:0:required result
		IDataCursor xServiceCursor = pipeline.getCursor();
		
		Date xDate = (Date)IDataUtil.get(xServiceCursor,"date");
		Object xHours = IDataUtil.get(xServiceCursor,"hours");
		int xAddValue = 0;
		if(xHours instanceof Integer) {
			xAddValue = ((Integer)xHours).intValue();
		} else if(xHours instanceof String) {
			try {
				xAddValue = Integer.parseInt((String)xHours);
			} catch(NumberFormatException nfe) {
				xServiceCursor.destroy();
				throw new ServiceException(nfe.getMessage());
			}
		}
		
		Time xTime = new Time(xDate.getTime());
		// unit 2: hours
		xTime.add(xAddValue,2);
		
		IDataUtil.put(xServiceCursor,"result",new java.util.Date(xTime.getAsMilliseconds()));
		xServiceCursor.destroy();
		// --- <<IS-END>> ---

                
	}



	public static final void addMillisecondsToDate (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(addMillisecondsToDate)>> ---
		// [i] field:0:required date
		// [i] field:0:required milliseconds
		// [o] field:0:required result
		IDataCursor xServiceCursor = pipeline.getCursor();
		
		Date xDate = (Date)IDataUtil.get(xServiceCursor,"date");
		Object xMilliSeconds = IDataUtil.get(xServiceCursor,"milliseconds");
		// A long lets a String carry offsets beyond the int range, such as "3000000000"; an
		// Integer input is widened, and other types leave the offset 0.
		long xAddValue = 0;
		if(xMilliSeconds instanceof Integer) {
			xAddValue = ((Integer)xMilliSeconds).longValue();
		} else if(xMilliSeconds instanceof String) {
			try {
				xAddValue = Long.parseLong((String)xMilliSeconds);
			} catch(NumberFormatException nfe) {
				xServiceCursor.destroy();
				throw new ServiceException(nfe.getMessage());
			}
		}
		
		Time xTime = new Time(xDate.getTime());
		// Unlike the other add services, this call passes the offset with no unit code.
		xTime.add(xAddValue);
		IDataUtil.put(xServiceCursor,"result",new java.util.Date(xTime.getAsMilliseconds()));
		
		xServiceCursor.destroy();
		// --- <<IS-END>> ---

                
	}



	public static final void addMinutesToDate (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(addMinutesToDate)>> ---
		// [i] field:0:required date
		// [i] field:0:required minutes
		// [o] field:0:required result
		IDataCursor xServiceCursor = pipeline.getCursor();
		
		Date xDate = (Date)IDataUtil.get(xServiceCursor,"date");
		Object xMinutes = IDataUtil.get(xServiceCursor,"minutes");
		int xAddValue = 0;
		if(xMinutes instanceof Integer) {
			xAddValue = ((Integer)xMinutes).intValue();
		} else if(xMinutes instanceof String) {
			try {
				xAddValue = Integer.parseInt((String)xMinutes);
			} catch(NumberFormatException nfe) {
				xServiceCursor.destroy();
				throw new ServiceException(nfe.getMessage());
			}
		}
		
		Time xTime = new Time(xDate.getTime());
		// unit 3: minutes
		xTime.add(xAddValue,3);
		
		IDataUtil.put(xServiceCursor,"result",new java.util.Date(xTime.getAsMilliseconds()));
		xServiceCursor.destroy();
		// --- <<IS-END>> ---

                
	}



	public static final void addSecondsToDate (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(addSecondsToDate)>> ---
		// [i] field:0:required date
		// [i] field:0:required seconds
		// [o] field:0:required result
		IDataCursor xServiceCursor = pipeline.getCursor();
		
		Date xDate = (Date)IDataUtil.get(xServiceCursor,"date");
		Object xSeconds = IDataUtil.get(xServiceCursor,"seconds");
		int xAddValue = 0;
		if(xSeconds instanceof Integer) {
			xAddValue = ((Integer)xSeconds).intValue();
		} else if(xSeconds instanceof String) {
			try {
				xAddValue = Integer.parseInt((String)xSeconds);
			} catch(NumberFormatException nfe) {
				xServiceCursor.destroy();
				throw new ServiceException(nfe.getMessage());
			}
		}
		
		Time xTime = new Time(xDate.getTime());
		// unit 4: seconds
		xTime.add(xAddValue,4);
		IDataUtil.put(xServiceCursor,"result",new java.util.Date(xTime.getAsMilliseconds()));
		xServiceCursor.destroy();
		// --- <<IS-END>> ---

                
	}



	public static final void stringToDate (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(stringToDate)>> ---
		// [i] field:0:required value
		// [i] field:0:required default
		// [i] field:0:required pattern
		// [i] object:0:optional locale
		// [o] field:0:required result
		IDataCursor xServiceCursor = pipeline.getCursor();
		
		// Locale is optional and used only when a pattern is also given; with no pattern, the
		// no-argument SimpleDateFormat uses the JVM's default pattern and locale.
		Locale xLocale = (Locale)IDataUtil.get(xServiceCursor,"locale");
		String xPattern = (String)IDataUtil.get(xServiceCursor,"pattern");
		String xValue = (String)IDataUtil.get(xServiceCursor,"value");;
		String xDefault = (String)IDataUtil.get(xServiceCursor,"default");;
		java.util.Date xResult = null;
		
		// The default replaces only an absent value, never an empty one, and is used only if
		// something remains after trimming, so a default of "  " leaves the value null and no
		// result is written.
		if(xValue == null && xDefault != null) {
			xDefault = xDefault.trim();
			if(xDefault.length() > 0) {
				xValue = xDefault;
			}
		}
		
		if(xValue != null) {
			SimpleDateFormat xDateParser = null;
			if(xPattern == null) {
				xDateParser = new SimpleDateFormat();
			} else if(xLocale == null) {
				xDateParser = new SimpleDateFormat(xPattern);
			} else {
				xDateParser = new SimpleDateFormat(xPattern,xLocale);
			}
			// This parse overload returns null instead of throwing when the text cannot be parsed,
			// and stops where the match ends, so trailing text after a valid date is ignored.
			xResult = xDateParser.parse(xValue,new ParsePosition(0));
		}
		
		
		// After a failed or skipped parse the "result" key is not written, so any earlier "result"
		// in the pipeline stays as it was.
		if(xResult != null) {
			IDataUtil.put(xServiceCursor,"result",xResult);
		} 
		xServiceCursor.destroy();
		// --- <<IS-END>> ---

                
	}
}
