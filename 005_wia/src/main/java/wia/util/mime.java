/*
 * Provides two pipeline services for MIME multipart bodies. One picks the multipart separator out
 * of a parsed message's headers; the other strips the closing separator from the end of a body
 * stream. The separator found by the first can be passed as multipartSeparator to the second. Both
 * read and write the pipeline through a cursor that is released in a finally block.
 */
package wia.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class mime
{
	// ---( internal utility methods )---

	final static mime _instance = new mime();

	static mime _newInstance() { return new mime(); }

	static mime _cast(Object o) { return (mime)o; }

	// ---( server methods )---




	public static final void getMultipartSeparator (IData pipeline)
		throws ServiceException
	{
		// --- <<IS-START(getMultipartSeparator)>> ---
		// @subtype unknown

		IDataCursor xPipelineCursor = pipeline.getCursor() ;
		try
		{
			IData xMimeData = IDataUtil.getIData(xPipelineCursor, "mimeData") ;
			if (null != xMimeData)
			{
				IDataCursor xMimeData_CUR = xMimeData.getCursor() ;	

				IData xHeaders = IDataUtil.getIData(xMimeData_CUR,"headers") ;
				if (null != xHeaders)
				{
					IDataCursor xHeaders_CUR = xHeaders.getCursor() ;
					while(xHeaders_CUR.next())
					{
						String xKey = xHeaders_CUR.getKey() ;
						String xValue = (String)xHeaders_CUR.getValue();
						// A header whose key and value are the same string is taken as the
						// separator. Because put replaces the output, the last matching header
						// wins when several match.
						if ((null != xKey) && (null != xValue) && xKey.equals(xValue))
						{
							IDataUtil.put(xPipelineCursor, "multipartSeparator", xValue) ;
						}
					}
					
					xHeaders_CUR.destroy() ;
				}
				xMimeData_CUR.destroy() ;
			}
		} 
		catch (Exception e)
		{
			// Any failure is rethrown carrying only its message.
			throw new ServiceException(e.getMessage()) ;
		}
		finally
		{
			xPipelineCursor.destroy() ;
		}			
			
		// --- <<IS-END>> ---

                
	}



	public static final void multipartContentCleanup (IData pipeline)
		throws ServiceException
	{
		// --- <<IS-START(multipartContentCleanup)>> ---
		// @subtype unknown
		// [i] object:0:rw,content
		// [i] field:0:optional,multipartSeparator
		// [o] object:0:rw,content

		IDataCursor xPipelineCursor = pipeline.getCursor() ;
	
		InputStream xSource = (InputStream) IDataUtil.get(xPipelineCursor, "content") ;
		String xSep = IDataUtil.getString(xPipelineCursor, "multipartSeparator") ;
	
		try
		{
		   // Unless both a content stream and a separator are present, the pipeline is left
		   // unchanged.
		   if ((null != xSource) && (null != xSep))
			{
				// STEP 1: Retrieve the contents of the body
				byte[] xContentBytes = null ;
				byte[] xReadBuffer = new byte[8192] ;
				ByteArrayOutputStream xOutBuffer = new ByteArrayOutputStream() ;
				int xReadCount  = 0 ;
				// The whole stream is read into memory 8192 bytes at a time, stopping when read
				// returns zero or -1.
				while ((xReadCount = xSource.read(xReadBuffer)) > 0)
				{
					xOutBuffer.write(xReadBuffer, 0, xReadCount) ;
				}
				xContentBytes = xOutBuffer.toByteArray() ;
	
				// Clean up
				try
				{
					xSource.close() ;
				}
				catch (IOException e)
				{
					/* ignore */
				}
				
				try
				{
					xOutBuffer.close() ;
				}
				catch (IOException e)
				{
					/* ignore */
				}
	
				// STEP 2: Calculate the separator size plus the trailing '--'
				byte[] xSepBytes = (xSep + "--").getBytes() ;
	
				// getBytes encodes the separator plus its closing dashes in the platform default
				// charset. Content no longer than that marker is kept whole.
				if (xContentBytes.length > xSepBytes.length)
				{
					//STEP 3: Locate the trailing '-'
					int xExtraByteCount = 0, xMaxExtraCount = 10 ;
					byte xCmpByte = "-".getBytes()[0] ;
					int xIdxContent = xContentBytes.length - 1 ;
					
					// Scans back from the last byte, counting bytes until a '-' is found or ten
					// have been counted. The post-decrement also steps past the '-', but only the
					// count is used afterwards.
					while ((xExtraByteCount < xMaxExtraCount) && (xIdxContent >= 0) && (xContentBytes[xIdxContent--] != xCmpByte))
					{
						xExtraByteCount++ ;
					}
	
					// With 10 or more trailing bytes and no '-', the content is left untouched, and so
					// is content too short to hold the closing marker before them.
					if ((xExtraByteCount < xMaxExtraCount) && (xSepBytes.length + xExtraByteCount <= xContentBytes.length))
					{
						byte[] xContentTrail = new byte[xSepBytes.length] ;
						// xContentLength is where the closing marker would start. For example,
						// separator --b gives the 5-byte marker --b--, and the 12-byte content xyz
						// CRLF --b-- CRLF has 2 trailing bytes, so the marker is checked at offset
						// 12-7=5.
						int xContentLength = xContentBytes.length - (xSepBytes.length + xExtraByteCount) ;
						System.arraycopy(xContentBytes, xContentLength, xContentTrail, 0, xSepBytes.length) ;
	
						if (Arrays.equals(xContentTrail, xSepBytes))
						{
							// STEP 4: Copy everything up to the last separator
							byte[] xAux = new byte[xContentLength] ;
							// On a match, only the bytes before the marker are kept, dropping the
							// marker and the bytes after it; in the example, the first 5 bytes
							// (xyz and its CRLF) remain.
							System.arraycopy(xContentBytes, 0, xAux, 0, xAux.length) ;
							xContentBytes = xAux ;
						}
					}
				}
				
				// The content is replaced with a new stream over the bytes, trimmed or not,
				// because the original stream has been read to its end and closed.
				IDataUtil.put(xPipelineCursor, "content", new ByteArrayInputStream(xContentBytes)) ;
			}
		}
		catch (Exception e)
		{
			throw new ServiceException(e.getMessage()) ;
		}
		finally
		{
			xPipelineCursor.destroy() ;
		}
				
			
		// --- <<IS-END>> ---

                
	}
}
