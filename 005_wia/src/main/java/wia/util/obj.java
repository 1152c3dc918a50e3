package wia.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.lang.reflect.Constructor;

// -----( CODE-GENERATION HEADER (DO NOT MODIFY) )-----

public final class obj
{
	// ---( internal utility methods )---

	final static obj _instance = new obj();

	static obj _newInstance() { return new obj(); }

	static obj _cast(Object o) { return (obj)o; }

	// ---( server methods )---




	public static final void convertToString (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(convertToString)>> ---
		// @subtype unknown
		// @sigtype java 3.5
		// [i] object:0:required inputObject
		// [o] field:0:required stringValue
		IDataCursor xCursor = pipeline.getCursor();
		// A null inputObject leaves stringValue unset.
		Object xObject = IDataUtil.get( xCursor, "inputObject" );
		if ( xObject != null ) {
			IDataUtil.put( xCursor, "stringValue",  xObject.toString() );
		}
		xCursor.destroy();
		
		// --- <<IS-END>> ---

                
	}



	public static final void nullValue (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(nullValue)>> ---
		// @subtype unknown
		// @sigtype java 3.x
		// [i] object:0:required source
		// [i] field:0:required valueOnNull
		// [i] field:0:required className
		// [o] object:0:required result
		IDataCursor xPipeline_CUR = pipeline.getCursor();
		Object xSource = IDataUtil.get( xPipeline_CUR, "source" );
		// A non-null source passes through unchanged. Only a missing one is built from
		// valueOnNull.
		if ( xSource == null ) {
		
			String xValueOnNull = (String)IDataUtil.get( xPipeline_CUR, "valueOnNull" );
			if ( xValueOnNull != null ) {
				xValueOnNull = xValueOnNull.trim();
				// A blank or whitespace-only valueOnNull counts as absent, and then no result is
				// set.
				if ( xValueOnNull.length() == 0 ) {
					xValueOnNull = null;
				}
			}
			if ( xValueOnNull != null ) {
		
				try {	// String translation problem
					Object xResult = null;
					// className must name a loadable class. A constructor taking one String is
					// preferred, with the trimmed valueOnNull as its argument.
					Class xClass = Class.forName( (String)IDataUtil.get( xPipeline_CUR, "className" ) );
					try {	// Use a String constructor
						Constructor xConstructor = xClass.getConstructor( String.class );
						xResult = xConstructor.newInstance( new String[] {xValueOnNull} );
					} catch ( NoSuchMethodException nsme ) {	// use a null constructor
						// Throws NoSuchMethodException when there is no public no-arg constructor
						// either. That and every other failure become a ServiceException.
						xClass.getConstructor( null );
						xResult = xClass.newInstance();
					}
				//	-- if we get down here, we have the result
				    if ( xResult != null ) {
						IDataUtil.put( xPipeline_CUR, "result", xResult );
				    }
				}	// String translation problem
				catch ( Throwable thE ) {
					throw new ServiceException( thE );
				} finally {
					xPipeline_CUR.destroy();
				}
			} else {
				xPipeline_CUR.destroy();
			}
		
		} else {
			IDataUtil.put( xPipeline_CUR, "result", xSource );
		
			xPipeline_CUR.destroy();
		
		}
		
		// --- <<IS-END>> ---

                
	}
}
