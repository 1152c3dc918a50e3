/*
 * Closes an InputStream passed in the pipeline as "$filestream", reporting any IOException as a
 * "message" output instead of failing the service.
 */
package wia.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.io.IOException;
import java.io.InputStream;

// --- <<IS-END-IMPORTS>> ---

public final class file

{
	// ---( internal utility methods )---

	final static file _instance = new file();

	static file _newInstance() { return new file(); }

	static file _cast(Object o) { return (file)o; }

	// ---( server methods )---




	public static final void close (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(close)>> ---
		// [i] object:0:required $filestream
		// [o] field:0:optional message
		IDataCursor xPipeline_CUR = pipeline.getCursor();
		
		InputStream xStream = (InputStream)IDataUtil.get(xPipeline_CUR,"$filestream");
		
		// The finally block destroys the cursor on every path, including the early return after an
		// I/O error; a missing stream is skipped and writes no message.
		try {
			if(xStream != null) {
				xStream.close();
			}
		} catch(IOException ioe) {
			IDataUtil.put(xPipeline_CUR,"message",ioe.getMessage());
			return;
		} finally {
			xPipeline_CUR.destroy();
		}
		// --- <<IS-END>> ---

                
	}
}
