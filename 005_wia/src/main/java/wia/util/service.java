package wia.util;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.net.HttpHeader;
import com.oblano.amabr.util.StringOfItems;

// -----( CODE-GENERATION HEADER (DO NOT MODIFY) )-----

public final class service
{
	// ---( internal utility methods )---

	final static service _instance = new service();

	static service _newInstance() { return new service(); }

	static service _cast(Object o) { return (service)o; }

	// ---( server methods )---




	public static final void isValidName (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(isValidName)>> ---
		// @subtype unknown
		// @sigtype java 3.5
		// [i] field:0:required serviceName
		// [o] field:0:required isValid
		IDataCursor xPipeline_CUR = pipeline.getCursor();
		String xServiceName = IDataUtil.getString( xPipeline_CUR, "serviceName" );
		
		try {
			// A null serviceName leaves isValid unset rather than false.
			if ( xServiceName != null ) {
				NSName xSrvName = NSName.create( xServiceName );
				BaseService xSrv = Namespace.getService( xSrvName );
				IDataUtil.put( xPipeline_CUR, "isValid", new Boolean( xSrv != null ) );
			}
		
		} catch ( Exception e ) {
			throw new ServiceException( e );
		} finally {
			xPipeline_CUR.destroy();
		
		}
		
		// --- <<IS-END>> ---

                
	}



	public static final void setResponse (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(setResponse)>> ---
		// @subtype unknown
		// @sigtype java 3.5
		// [i] object:0:required body
		// [i] field:0:optional contentType
		// [i] field:0:optional encoding
		// [i] recref:1:optional fields wia.pub.recdef:field
		// [i] - field:0:required name
		// [i] - field:0:required value
		IDataCursor xPipeline_CUR = pipeline.getCursor();
		// A missing body is sent as an empty response. Header fields with a null or empty name, or
		// a null value, are skipped.
		try {	// Resources
			byte[] xResponseBody = (byte[] )IDataUtil.get( xPipeline_CUR,"body" );
			if ( null == xResponseBody ) {
				xResponseBody = new byte[0];
			}
			
			HttpHeader xResponseHeader = Service.getHttpResponseHeader();
			
			String xContentType = IDataUtil.getString( xPipeline_CUR,"contentType" );
			String xEncoding = IDataUtil.getString( xPipeline_CUR,"encoding" );
			
			// The content type is set before the custom fields, so a content-type entry in fields
			// is applied after it.
			setContentType( xResponseHeader, xContentType, xEncoding );
			
			IData[] xFields = IDataUtil.getIDataArray( xPipeline_CUR,"fields" );
			if ( null != xFields ) {
				for ( int xIdx=0 ; xIdx < xFields.length ; xIdx++ ) {
					IDataCursor xField_CUR = xFields[xIdx].getCursor();
					String xFieldName = IDataUtil.getString( xField_CUR,"name" );
					String xFieldValue = IDataUtil.getString( xField_CUR,"value" );
			
					if (( null != xFieldName ) &&
						( xFieldName.length() > 0 ) &&
						( null != xFieldValue )) {
		
						xResponseHeader.setField( xFieldName, xFieldValue );
					}		
					xField_CUR.destroy();
				}
			}
			
			Service.setResponse( xResponseBody );
			
		} catch ( Exception e ) {
		
			throw new ServiceException( e );
		
		} finally {	// Resources
			xPipeline_CUR.destroy();
		
		}
		
		// --- <<IS-END>> ---

                
	}

	// --- <<IS-START-SHARED>> ---
	private static void setContentType ( HttpHeader responseHeader,
										 String contentType, String encoding )
	{
		// A blank contentType or encoding is filled from the existing content-type header, split
		// on ';'. If no content type results, the header is left unchanged.
		String xFIELD_NAME = "content-type";
		
		//	-- trim it if we can
		if ( null != contentType ) {
			contentType = contentType.trim();
		} else { // Empty string
			contentType = "";
		}
		if ( null != encoding ) {
			encoding = encoding.trim();
		} else { // Empty string
			encoding = "";
		}
		
		//	-- load the existing content-type
		String xExisting = responseHeader.getFieldValue( xFIELD_NAME );
		StringOfItems xCompositeSetting = new StringOfItems( ( null == xExisting ) ? "" : xExisting, ";" );
		xCompositeSetting.setDropLastSeparator( true );
		
		//	-- use existing content-type if needed
		if ( contentType.length() == 0 ) {
			contentType = xCompositeSetting.valueOf(0);
			if ( null == contentType ) {
				contentType = "";
			}
		}
		
		//	-- use existing encoding if needed
		if ( encoding.length() == 0 ) {
			encoding = xCompositeSetting.valueOf( "charset" );
			if ( null == encoding ) {
				encoding = "";
			}
		}
		
		//	-- reset the contentType only if it is valid
		if ( contentType.length() > 0 ) {
			String xFieldValue = contentType;
		
			//	-- add the encoding if it is valid
			if ( encoding.length() > 0 ) {
				// For example, text/html with UTF-8 gives "text/html; charset=UTF-8".
				xFieldValue = xFieldValue + "; charset=" + encoding;
			}
		
			responseHeader.setField( xFIELD_NAME, xFieldValue );
		}
	}
	// --- <<IS-END-SHARED>> ---
}
