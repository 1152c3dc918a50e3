/*
 * Builds a java.util.Locale from the pipeline's language, country and optional variant strings and
 * puts it back into the pipeline under locale.
 */
package wia.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Locale;

public final class locale
{
	// ---( internal utility methods )---

	final static locale _instance = new locale();

	static locale _newInstance() { return new locale(); }

	static locale _cast(Object o) { return (locale)o; }

	// ---( server methods )---




	public static final void getNewLocale (IData pipeline)
		throws ServiceException
	{
		// --- <<IS-START(getNewLocale)>> ---
		// @subtype unknown
		IDataCursor xServiceInputCursor = pipeline.getCursor() ;
	
		String xLanguage = (String)IDataUtil.get(xServiceInputCursor, "language") ;
		String xCountry = (String)IDataUtil.get(xServiceInputCursor, "country") ;
		String xVariant = (String)IDataUtil.get(xServiceInputCursor, "variant") ;
		
		Locale xResult = null ;
		
		// The two-argument constructor is used when no variant is given. Locale's constructors
		// reject null arguments, so language and country must be present in the pipeline.
		if (xVariant == null)
		{
			xResult = new Locale(xLanguage, xCountry) ;
		}
		else
		{
			xResult = new Locale(xLanguage, xCountry, xVariant) ;		
		}
		
		if (xResult != null)
			IDataUtil.put(xServiceInputCursor, "locale", xResult) ;
		
		xServiceInputCursor.destroy() ;
			
		// --- <<IS-END>> ---

                
	}
}
