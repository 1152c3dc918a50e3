package wia.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Arrays;
import java.util.Comparator;

// -----( CODE-GENERATION HEADER (DO NOT MODIFY) )-----

public final class sort
{
	// ---( internal utility methods )---

	final static sort _instance = new sort();

	static sort _newInstance() { return new sort(); }

	static sort _cast(Object o) { return (sort)o; }

	// ---( server methods )---




	public static final void documentList (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(documentList)>> ---
		// @subtype unknown
		// @sigtype java 3.5
		// [i] record:1:required documents
		// [i] record:0:required config
		// [i] - field:0:required key
		// [i] - object:0:optional isAscending
		IDataCursor xPipeline_CUR = pipeline.getCursor();
		// Null documents, config or key leave the pipeline as it was.
		IData[] xDocuments = IDataUtil.getIDataArray( xPipeline_CUR, "documents" );
		if ( xDocuments != null ) {
		
			// Get Configuration Params
			IData xConfig = IDataUtil.getIData( xPipeline_CUR, "config" );
			if ( xConfig != null ) {
				IDataCursor xConfigCursor = xConfig.getCursor();
		
				// Get the key to sort the documents by
				String xKey = IDataUtil.getString( xConfigCursor, "key" );
				if ( xKey != null ) {
		
					boolean xIsReverseOrder = false;
					// The sort is ascending unless isAscending is present and false.
					Boolean xIsAscending = (Boolean) IDataUtil.get( xConfigCursor, "isAscending" );
					if ( xIsAscending != null ) {
						xIsReverseOrder = !xIsAscending.booleanValue();
					}
					IData[] xSortedDocuments = IDataUtil.sortIDataArrayByKey( xDocuments, xKey, 0, null, xIsReverseOrder );
					if ( xSortedDocuments != null ) {
						// The sorted array replaces documents under the same key.
						IDataUtil.put( xPipeline_CUR, "documents", xSortedDocuments );
					}
				}
		
				xConfigCursor.destroy();
			}
		}
		
		xPipeline_CUR.destroy();
		
		// --- <<IS-END>> ---

                
	}



	public static final void stringList (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(stringList)>> ---
		// @subtype unknown
		// @sigtype java 3.5
		// [i] field:1:required strings
		// [i] field:0:optional reversed
		IDataCursor xPipeline_CUR = pipeline.getCursor();
		String[] xSource = IDataUtil.getStringArray( xPipeline_CUR, "strings" );
		
		// A null or empty list is left as it is.
		if (( xSource != null ) &&
			( xSource.length > 0 )) {
		
			//	-- check for reversor
			boolean xIsReversed = IDataUtil.getBoolean( xPipeline_CUR, "reversed" ); 
			// Only a true reversed gives descending order. When it is missing, the sort is
			// ascending.
			if ( xIsReversed ) {
				
				//	-- use a reversor
				Comparator xReversor = new StringClosure();
				// Sorts in place, and the same array is put back under strings.
				Arrays.sort( xSource, xReversor );
			
			} else {
			
				//	-- use no reversor
				Arrays.sort( xSource );
			
			}
		
			//	-- load the result
			IDataUtil.put( xPipeline_CUR, "strings", xSource );
		
		}
		
		xPipeline_CUR.destroy();
		
		
		// --- <<IS-END>> ---

                
	}
}
