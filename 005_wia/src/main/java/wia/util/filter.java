/*
 * Filters lists of names against a regular expression from the optional "filter" input, using the
 * org.apache.regexp RE class. Both services read names either from the "name" field of records or,
 * for packages, from a plain string list. They keep the names the pattern matches, in input order,
 * and write them back as a String array. An absent filter means ".*", so every non-null name is
 * kept. An invalid pattern ends the service with a ServiceException wrapping the syntax error.
 */
package wia.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Vector;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

// --- <<IS-END-IMPORTS>> ---

public final class filter

{
	// ---( internal utility methods )---

	final static filter _instance = new filter();

	static filter _newInstance() { return new filter(); }

	static filter _cast(Object o) { return (filter)o; }

	// ---( server methods )---




	public static final void documentTypeList (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(documentTypeList)>> ---
		// [i] field:0:optional filter
		// [i] record:1:optional DocTypes
		// [o] field:1:optional documentTypexList
		IDataCursor xPipelineCursor = pipeline.getCursor();
		
		String xFilter = IDataUtil.getString(xPipelineCursor,"filter");
		IData[] xDocTypes = IDataUtil.getIDataArray(xPipelineCursor,"DocTypes");;
		
		// With no DocTypes input the service writes nothing, not even an empty list; an empty
		// array gives an empty list.
		if(xDocTypes != null) {
			if(xFilter == null) {
				xFilter = ".*";
			}
			try {
				Vector xMatchedObjects = new java.util.Vector();
				
				RE xRE_Mask = new RE(xFilter);
				for(int xF=0;xF < xDocTypes.length;xF++) {
					// Each record gets its own cursor, destroyed after its name is read; records
					// without a name are skipped.
					IDataCursor xDocTypesCursor = xDocTypes[xF].getCursor();
					String xName = IDataUtil.getString(xDocTypesCursor,"name");
					if(xName != null && xRE_Mask.match(xName)) {
						xMatchedObjects.add(xName);
					}
					xDocTypesCursor.destroy();
				}
				
				// Vector holds untyped Objects, so the matches are copied one by one into a String
				// array for the output.
				Object[] xObjectArray = xMatchedObjects.toArray();
				String[] xMatchedNames = new String[xObjectArray.length];
				for(int xF=0;xF < xObjectArray.length;xF++) {
					xMatchedNames[xF] = (String)xObjectArray[xF];
				}
				IDataUtil.put(xPipelineCursor,"documentTypexList",xMatchedNames);
			} catch(RESyntaxException se) {
				xPipelineCursor.destroy();
				throw new ServiceException(se);
			}
		}
		xPipelineCursor.destroy();
		// --- <<IS-END>> ---

                
	}



	public static final void packageList (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(packageList)>> ---
		// [i] field:0:optional filter
		// [i] record:1:optional packages
		// [i] field:1:optional packageList
		// [o] field:1:optional packageList
		IDataCursor xPipelineCursor = pipeline.getCursor();
		String xFilter = IDataUtil.getString(xPipelineCursor,"filter");
		IData[] xPackages = IDataUtil.getIDataArray(xPipelineCursor,"packages");
		// When both inputs are present the string list wins and the records are ignored; the
		// result is written back under the same "packageList" key, replacing the input list.
		String[] xPackageList = IDataUtil.getStringArray(xPipelineCursor,"packageList");
		if(xPackageList != null || xPackages != null) {
			if(xFilter == null) {
				xFilter = ".*";
			}
			try {
				Vector xMatchedObjects = new java.util.Vector();
				
				RE xRE_Mask = new RE(xFilter);
				if(xPackageList != null) {
					for(int xF=0;xF < xPackageList.length;xF++) {
						// Null entries are skipped, so a list of three names with one null and a
						// filter of ".*" yields two names.
						if(xPackageList[xF] != null && xRE_Mask.match(xPackageList[xF])) {
							xMatchedObjects.add(xPackageList[xF]);
						}
					}
				} else {
					for(int xF=0;xF < xPackages.length;xF++) {
						IDataCursor xPackagesCursor = xPackages[xF].getCursor();
						String xName = IDataUtil.getString(xPackagesCursor,"name");
						if(xName != null && xRE_Mask.match(xName)) {
							xMatchedObjects.add(xName);
						}
						xPackagesCursor.destroy();
					}
				}
				Object[] xObjectArray = xMatchedObjects.toArray();
				String[] xMatchedNames = new String[xObjectArray.length];
				for(int xF=0;xF < xObjectArray.length;xF++) {
					xMatchedNames[xF] = (String)xObjectArray[xF];
				}
				IDataUtil.put(xPipelineCursor,"packageList",xMatchedNames);
			} catch(RESyntaxException se) {
				xPipelineCursor.destroy();
				throw new ServiceException(se);
			}
		}
		xPipelineCursor.destroy();
		// --- <<IS-END>> ---

                
	}
}
