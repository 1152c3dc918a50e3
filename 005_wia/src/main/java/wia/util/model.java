package wia.util;

import COM.activesw.api.client.BrokerAdminClient;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerSubscription;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSTrigger;

import java.util.Vector;

// -----( CODE-GENERATION HEADER (DO NOT MODIFY) )-----

public final class model
{
	// ---( internal utility methods )---

	final static model _instance = new model();

	static model _newInstance() { return new model(); }

	static model _cast(Object o) { return (model)o; }

	// ---( server methods )---




	public static final void getTriggerModelID (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getTriggerModelID)>> ---
		// @subtype unknown
		// @sigtype java 3.5
		// [i] field:0:required triggerName
		// [o] field:0:required modelID
		IDataCursor xPipelineCursor = pipeline.getCursor();
		//	-- Pre-setup UNKNOWN parameters to avoid NPE
		String xTriggerName = IDataUtil.getString( xPipelineCursor,"triggerName" );
		
		// Scans the trigger's conditions for the ChangeCommandVol message type and reads the model
		// ID from its filter. When no model ID is found, the service throws instead of setting
		// modelID.
		String xModelID = null;

		try {	// Cursor
			IDataUtil.put( xPipelineCursor,"modelID","modelID" );
		
			//	-- Resources needed for the getNode service
			String xErrorMessage = null;
			Object xNodeObject = null;
			IData xIN_Params = IDataFactory.create();
			IDataCursor xIN_Cursor = xIN_Params.getCursor();
			IDataUtil.put( xIN_Cursor, "name", xTriggerName );
			xIN_Cursor.destroy();
			
			IData xOUT_Params = IDataFactory.create();
			try {
				xOUT_Params = Service.doInvoke( "wm.server.ns", "getNode", xIN_Params );
				IDataCursor xOUT_Cursor = xOUT_Params.getCursor();
				xNodeObject = IDataUtil.get( xOUT_Cursor, "node" );
				xOUT_Cursor.destroy();
			} catch ( Exception e ) {
				throw new ServiceException( e );
			}
			// The error message narrows as parsing gets further: first "not a Trigger", then "not
			// associated with a Model". It is cleared only when a model ID is extracted.
			xErrorMessage = "'"+xTriggerName+"' is not a Trigger.";
		
			if ( (xNodeObject != null) &&
				 ( xNodeObject instanceof NSTrigger ) ) {
		
				//	-- parse the NSTrigger object
				IData xTriggerNode = ((NSTrigger)xNodeObject).getAsData();
				IDataCursor xNodeCursor = xTriggerNode.getCursor();
				IData xTriggerDef = IDataUtil.getIData( xNodeCursor,"trigger" );
				if ( xTriggerDef != null ) {
					xErrorMessage = "'"+xTriggerName+"' Trigger' is not associated with a Model.";
		
					//	-- parse the Trigger
					IDataCursor xTriggerDefCursor = xTriggerDef.getCursor();
					IData[] xConditionList = IDataUtil.getIDataArray( xTriggerDefCursor,"conditions" );
					if ( xConditionList != null ) {
						
						// The loop does not stop at a match, so the last matching condition
						// supplies the model ID.
						for (int xF=0 ; xF<xConditionList.length ; xF++) {
							IDataCursor xConditionCursor = xConditionList[xF].getCursor();
							IData xConditionData = IDataUtil.getIData( xConditionCursor,"data" );
							if ( xConditionData != null ) {
		
								//	-- parse the condition Data
								IDataCursor xDataCursor = xConditionData.getCursor();
								IData xTypeAndFilter = IDataUtil.getIData( xDataCursor,"messageTypeFilterPair" );
								if ( xTypeAndFilter != null ) {
									IDataCursor xTypeAndFilterCursor = xTypeAndFilter.getCursor();
								
									String xType = IDataUtil.getString( xTypeAndFilterCursor,"messageType" );
									if ( xType != null ) {
										if ( xType.equals( "wm.prt.status:ChangeCommandVol" ) ) {
		
											//	-- id found the condition, does it have the Model information
											//	-- in the filter string
											//  ex.  ProcessModelID L_EQUALS "71053f2f7bad11d8eee300303855ecbc"
											String xFilter = IDataUtil.getString( xTypeAndFilterCursor,"filter" );
											if ( xFilter != null ) {
												if ( xFilter.startsWith( "ProcessModelID L_EQUALS \"" ) ) {
													// 25 is the length of the prefix, and the last
													// character is the closing quote. For example,
													// ProcessModelID L_EQUALS "abc" yields abc.
													xModelID = xFilter.substring( 25, (xFilter.length()-1) );
													xErrorMessage = null;
												}
											}
										}
									}
									xTypeAndFilterCursor.destroy();
								}
								xDataCursor.destroy();
							}
							xConditionCursor.destroy();
						}
					}
					xTriggerDefCursor.destroy();
				}
				xNodeCursor.destroy();
			}
		
			//	-- Was there an error?
			if ( xErrorMessage != null ) {
				// Thrown inside the try so the finally still destroys the pipeline cursor.
				throw new ServiceException( xErrorMessage );
			}
		//	-- Post-setup UNKNOWN parameters for the pipeline
			IDataUtil.put( xPipelineCursor,"modelID", xModelID );
		} finally {
		xPipelineCursor.destroy();
		}
		// --- <<IS-END>> ---

                
	}



	/**
	 * Finds the trigger whose broker client subscribes with a filter on this model ID. Does
	 * nothing when no broker is connected. triggerName is null when no client matches or no
	 * trigger owns the matching clients.
	 */
	public static final void getTriggerName (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getTriggerName)>> ---
		// @subtype unknown
		// @sigtype java 3.5
		// [i] field:0:required modelID
		// [o] field:0:required triggerName
		String[] xBrokerSettings = model.getBrokerSettings();
		if ( xBrokerSettings != null ) {	// Broker settings
			IDataCursor xPipelineCursor = pipeline.getCursor();
			//	-- Pre-setup UNKNOWN parameters to avoid NPE
			String xModelID = IDataUtil.getString( xPipelineCursor,"modelID" );

			try {	// Cursor
				//	-- Pre-setup UNKNOWN parameters to avoid NPE
				String xTriggerName = null;
				try {	// Broker exception
					// Index 0 is the broker host and index 1 the broker name, as getBrokerSettings
					// fills them.
					String[] xModelClientIds = model.getModelClientIds( xModelID, xBrokerSettings[0], xBrokerSettings[1], "admin" );
					if ( xModelClientIds != null ) {
						// getModelClientIds returns null rather than an empty array, so index 0
						// exists here. Several matches are resolved through the package trigger
						// list.
						if ( xModelClientIds.length > 1 ) {
							xTriggerName = model.filterToTriggerName( xModelClientIds );
						} else {
							xTriggerName = xModelClientIds[0];
						}
					}
				} catch ( BrokerException be ) {
					throw new ServiceException( be );
				}
			//	-- Post-setup UNKNOWN parameters for the pipeline
				IDataUtil.put( xPipelineCursor,"triggerName", xTriggerName );
			} finally {
			xPipelineCursor.destroy();
			}
		}
		// --- <<IS-END>> ---

                
	}

	// --- <<IS-START-SHARED>> ---
	private static String filterToTriggerName( String[] clientIds )
		throws ServiceException
	{
		// Returns the trigger of the first given client ID, in the caller's order, that appears in
		// packageTriggers. Returns null when none appears or when clientIDs is missing.
		String xResult = null;
		String[] xClientIds = null;
		String[] xTriggers = null;
	
		//	-- Get the list of Triggers and their client ids
		IData xOUT_Params = IDataFactory.create();
		try {
			xOUT_Params = Service.doInvoke( "wia.pub.util.list", "packageTriggers", IDataFactory.create() );
			IDataCursor xOUT_Cursor = xOUT_Params.getCursor();
			xClientIds = IDataUtil.getStringArray( xOUT_Cursor,"clientIDs" );
			xTriggers = IDataUtil.getStringArray( xOUT_Cursor,"triggers" );
			xOUT_Cursor.destroy();
		} catch ( Exception e ) {
			throw new ServiceException ( e );
		}
		
		//	-- Is the list valid
		if ( xClientIds != null ) {
		
			//	-- For each of the clientIds, run through the Triggers,
			//	-- and, if a match is found, crack the loop
			for ( int xF=0 ; xF < clientIds.length ; xF++ ) {
				for ( int xG=0 ; xG < xClientIds.length ; xG++ ) {
					if ( xClientIds[xG].equals( clientIds[xF] ) ) {
						// triggers is read as parallel to clientIDs, so the same index names that
						// client's trigger.
						xResult = xTriggers[xG];
						break;
					}
				}
				if ( xResult != null ) {
					break;
				}
			}
		}
		return xResult;
	}
	//
	private static String[] getBrokerSettings()
		throws ServiceException
	{
		// Null unless the dispatcher reports isConnected as "true". Otherwise the array holds
		// host, broker name and client group, in that order.
		String[] xResult = null;
		
		IData xOUT_Params = IDataFactory.create();
		try {
			xOUT_Params = Service.doInvoke( "wm.server.dispatcher", "getBrokerSettings", IDataFactory.create() );
			IDataCursor xOUT_Cursor = xOUT_Params.getCursor();
			String xIsConnected = IDataUtil.getString( xOUT_Cursor,"isConnected" );
			if ( ( xIsConnected != null ) &&
		         ( xIsConnected.equals( "true" ) ) ) {
		
				xResult = new String[3];
				xResult[0] = IDataUtil.getString( xOUT_Cursor,"brokerHost" );
				xResult[1] = IDataUtil.getString( xOUT_Cursor,"brokerName" );
				xResult[2] = IDataUtil.getString( xOUT_Cursor,"clientGroupName" );
			}
			xOUT_Cursor.destroy();
		} catch ( Exception e) {
			throw new ServiceException( e );
		}
		return xResult;
	}
	//
	private static String[] getModelClientIds( String modelId, String brokerServer, String brokerName, String clientGroup )
		throws BrokerException
	{
		// Returns the IDs of clients subscribed to ChangeCommandVol with a filter on this model,
		// or null when none match. A client with several matching subscriptions is listed once per
		// subscription.
		BrokerAdminClient xBAC = null;
		String[] xResult = null;
		
		try {	// Broker Admin Client exists

			//	-- Get a list of local admin broker clients subscribed to the Trigger
			Vector xMatchListHolder = new Vector();
			xBAC = new BrokerAdminClient( brokerServer, brokerName, null, clientGroup, "TST Subscription", null );
			String[] xClientIdList = xBAC.getClientIdsWhichAreSubscribed( "wm::is::wm::prt::status::ChangeCommandVol" );

			//	-- Go through each Subscription of each local client
			for (int xF=0 ; xF<xClientIdList.length ; xF++) {
				BrokerSubscription[] xSubList = xBAC.getClientSubscriptionsById( xClientIdList[xF] );
		
				//	-- for each Subscription, check the filter for the modelID
				for (int xSubIdx=0 ; xSubIdx < xSubList.length ; xSubIdx++) {
					// Exact string match, so any difference in spacing or quoting means no match.
					if ( xSubList[xSubIdx].filter.equals( "(ProcessModelID == \"" + modelId + "\")" ) ) {
		
						//	-- got a match, get the ClientId
						xMatchListHolder.add( xClientIdList[xF] );
		
					}
				}			
			}
		
			//	-- adjust the result
			if ( xMatchListHolder.size() > 0 ) {
	
				Object[] xObjMatchList = xMatchListHolder.toArray();
				xResult = new String[ xObjMatchList.length ];
				for (int xF=0 ; xF < xObjMatchList.length ; xF++) {
					xResult[xF] = (String)xObjMatchList[xF];
				}
			}
		} finally {
			// Errors from destroy are swallowed so they cannot replace an exception thrown in the
			// try block.
			if ( xBAC != null ) {
				try {
					xBAC.destroy();
				} catch( BrokerException be ) {
					//  Ignore
				}
			}
		}
		return xResult;
	}
	// --- <<IS-END-SHARED>> ---
}
