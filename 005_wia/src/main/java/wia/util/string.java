package wia.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// -----( CODE-GENERATION HEADER (DO NOT MODIFY) )-----

public final class string
{
	// ---( internal utility methods )---

	final static string _instance = new string();

	static string _newInstance() { return new string(); }

	static string _cast(Object o) { return (string)o; }

	// ---( server methods )---




	public static final void fromStream (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(fromStream)>> ---
		// @subtype unknown
		// @sigtype java 3.5
		// [i] object:0:required stream
		// [o] field:0:required string
		IDataCursor xPipelineCursor = pipeline.getCursor();
		// A missing stream leaves string unset. Any read error is rethrown with its message only.
		InputStream xSource = (InputStream)IDataUtil.get( xPipelineCursor, "stream" );
		
		try {
			if ( null != xSource ) {
				// Reads in 8 KB chunks until read signals end of stream.
				byte[] xReadBuffer = new byte[1024 * 8];
				ByteArrayOutputStream xOutBuffer = new ByteArrayOutputStream();
		
				//	-- read the source into the buffer
				int xReadCount = 0;
				while ( ( xReadCount = xSource.read( xReadBuffer ) ) > 0 ) {
					xOutBuffer.write( xReadBuffer, 0, xReadCount );
				}
		
				//	-- create a String from the buffered stream, as UTF-8 as toStream writes it, and load it
				IDataUtil.put( xPipelineCursor, "string", xOutBuffer.toString( "UTF-8" ) );
			}
			
		} catch ( Exception e) {
			throw new ServiceException( e.getMessage() );
		} finally {
			xPipelineCursor.destroy();
		}
		// --- <<IS-END>> ---

                
	}



	public static final void toStream (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(toStream)>> ---
		// @subtype unknown
		// @sigtype java 3.5
		// [i] field:0:required string
		// [o] object:0:required stream
		IDataCursor xPipelineCursor = pipeline.getCursor();
		String xString = IDataUtil.getString( xPipelineCursor, "string" );
		
		try {
			if ( null != xString ) {
				// Encoded as UTF-8, so fromStream decodes the same text back.
				IDataUtil.put( xPipelineCursor, "stream", new ByteArrayInputStream( xString.getBytes( "UTF-8" ) ) );
			}
			
		} catch ( Exception e) {
			throw new ServiceException( e.getMessage() );
		} finally {
			xPipelineCursor.destroy();
		}
		// --- <<IS-END>> ---

                
	}
}
