/*
 * Publishes Integration Server services that list what the server holds: package names filtered by
 * enabled state, and the namespace nodes, documents, services and triggers inside one named
 * package. Each public service reads its inputs from the pipeline through a cursor, writes its
 * outputs back under fixed keys and then destroys the cursor. The node-based services share one
 * walk. The private helpers invoke wm.server.ns:getNodes for a package and folder, recurse into
 * every node of type interface and accumulate results in a collection passed down through the
 * recursion. Trigger listing also needs the broker client prefix, fetched from the dispatcher's
 * broker settings.
 */
package wia.util;

import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.oblano.wm.is.util.ServiceInfo;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class list
{
	// ---( internal utility methods )---

	final static list _instance = new list();

	static list _newInstance() { return new list(); }

	static list _cast(Object o) { return (list)o; }

	// ---( server methods )---




	public static final void allPackageNames (IData pipeline)
		throws ServiceException
	{
		// --- <<IS-START(allPackageNames)>> ---
		// @subtype unknown
		String FLD_ENABLED			= "enabled";
		String FLD_PACKAGE_LIST		= "packageList";
		String FLD_ENABLED_LIST		= "isEnabledList";
		
		IDataCursor xPipeline_CUR = pipeline.getCursor() ;
		// The enabled input is read as a Boolean object, not a string. Its absence selects the
		// all-packages branch, true selects enabled packages only and false selects disabled
		// packages only.
		Boolean xEnabledStatus = (Boolean)IDataUtil.get( xPipeline_CUR, FLD_ENABLED) ;
		
		if (null == xEnabledStatus)
		{
			// Get all packages
			String[] xPackageNames = com.wm.app.b2b.server.ServerAPI.getPackages() ;
			// Also get the parallel (isEnabled) List
			Boolean[] xEnabledList = new Boolean[xPackageNames.length] ;
			
			// The enabled names are sorted because Arrays.binarySearch needs sorted input; the
			// list of all packages needs no order.
			String[] xEnabledPackageNames = com.wm.app.b2b.server.ServerAPI.getEnabledPackages() ;
			Arrays.sort(xEnabledPackageNames) ;
			// A non-negative search index means the package is enabled, so isEnabledList[i] pairs
			// with packageList[i]. For example, packages {A,B,C} with enabled {C,A} yield
			// {true,false,true}.
			for (int xIdx = 0; xIdx < xPackageNames.length; xIdx++)
				xEnabledList[xIdx] = new Boolean(Arrays.binarySearch(xEnabledPackageNames, xPackageNames[xIdx]) > -1) ;
			// insertAfter adds each key at the cursor position without looking for an existing key
			// of the same name, whereas IDataUtil.put replaces one.
			xPipeline_CUR.insertAfter(FLD_PACKAGE_LIST, xPackageNames) ;
			xPipeline_CUR.insertAfter(FLD_ENABLED_LIST, xEnabledList) ;
		}
		else if (xEnabledStatus.booleanValue())
			{
			// Get only the enabled packages
			IDataUtil.put(xPipeline_CUR,FLD_PACKAGE_LIST, com.wm.app.b2b.server.ServerAPI.getEnabledPackages() ) ;
			
		}
		else
		{
			// Get only the disabled packages
			String[] xAllPackageNames = com.wm.app.b2b.server.ServerAPI.getPackages() ;
			String[] xEnabledPackageNames = com.wm.app.b2b.server.ServerAPI.getEnabledPackages() ;
			// The disabled count is the difference of the two list sizes, so 7 packages with 5
			// enabled give an array of 2. When the difference is zero, an empty array is still
			// written.
			String[] xPackageNames = new String[xAllPackageNames.length - xEnabledPackageNames.length] ;
			if (xPackageNames.length > 0) {
				int xIdxDisabled = 0 ;
				
				Arrays.sort(xEnabledPackageNames) ;
				// The loop stops as soon as the array is full, so packages after the last disabled
				// one are never searched.
				for (int xIdx = 0; xIdx < xAllPackageNames.length && xIdxDisabled < xPackageNames.length; xIdx++)
				{
					// get only the package names that are not enabled
					if (Arrays.binarySearch(xEnabledPackageNames, xAllPackageNames[xIdx]) < 0)
					{
						// This is a disabled package
						xPackageNames[xIdxDisabled++] = xAllPackageNames[xIdx] ;
					}
				}
			}
			
			xPipeline_CUR.insertAfter(FLD_PACKAGE_LIST, xPackageNames) ;
		}
			
		xPipeline_CUR.destroy() ;
		
			
		// --- <<IS-END>> ---

                
	}



	/**
	 * Groups every non-folder node of the package by its node_type and writes them as nodes, one
	 * document per type holding the type string and the names found. The documents follow HashMap
	 * iteration order, which is unspecified.
	 */
	public static final void getPackageNodes (IData pipeline)
		throws ServiceException
	{
		// --- <<IS-START(getPackageNodes)>> ---
		// @subtype unknown
		IDataCursor xPipeline_CUR	= pipeline.getCursor() ;
		try
		{
			String xPackageName	= IDataUtil.getString(xPipeline_CUR, "package") ;
			// Without a package input, nothing is written to the pipeline.
			if (null != xPackageName)
			{
				HashMap			xNodesMap	= getPackageNodes(xPackageName, null, null) ;
				if (null != xNodesMap)
				{
					Vector		xNodesList	= new Vector() ;
					Iterator	xItr		= xNodesMap.keySet().iterator() ;
					while (xItr.hasNext())
					{
						String xNodeType = (String)xItr.next() ;
						
						IData xNode			= IDataFactory.create() ;
						IDataCursor xNode_CUR	= xNode.getCursor() ;
						
						xNode_CUR.insertAfter("type", xNodeType) ;
						// Each map value is a Vector of names built by the private walker; toArray
						// with a typed empty array yields a String[] sized to those names.
						xNode_CUR.insertAfter("names", (String[])((Vector)xNodesMap.get(xNodeType)).toArray(new String[0])) ;
						
						xNode_CUR.destroy() ;
						
						xNodesList.add(xNode) ;
					}
					
					IDataUtil.put(xPipeline_CUR, "nodes", (IData[])xNodesList.toArray(new IData[0])) ;
				}
			}
		}
		finally
		{
			// The finally block releases the pipeline cursor even when the walk throws.
			xPipeline_CUR.destroy() ;
		}			
			
		// --- <<IS-END>> ---

                
	}



	public static final void packageDocuments (IData pipeline)
		throws ServiceException
	{
		// --- <<IS-START(packageDocuments)>> ---
		// @subtype unknown
		IDataCursor xPipelineCursor	= pipeline.getCursor() ;
		String xPackageName		= IDataUtil.getString(xPipelineCursor, "package") ;
		String xFilter			= IDataUtil.getString(xPipelineCursor, "filter") ;
		// Two parallel Vectors travel through the recursive walk. Index i of the second holds the
		// broker type name of the document at index i of the first, or an empty string for a
		// non-publishable document.
		Vector[] xDocumentList		= new Vector[2] ;
		xDocumentList[0]		= new Vector() ; // Document names
		xDocumentList[1]		= new Vector() ; // Broker type names for each document
		
		boolean xAllowPublishable = true ;
		boolean xAllowNonPublishable = true ;
		
		// ALL keeps both kinds, PUBLISHABLE_ONLY keeps only publishable documents, and any other
		// filter value keeps only non-publishable ones.
		if (!xFilter.equals("ALL"))
		{
			xAllowPublishable = xFilter.equals("PUBLISHABLE_ONLY") ;
			xAllowNonPublishable = !xAllowPublishable ;
		}
		
		xDocumentList = addNodeDocuments(xPackageName, null, xDocumentList, xAllowPublishable, xAllowNonPublishable) ;
		
		// When no document matches, neither output key is set.
		if (xDocumentList[0].size() > 0)
		{
			Object[] xObjectDocList = xDocumentList[0].toArray() ;
			Object[] xObjectTypList = xDocumentList[1].toArray() ;
			String[] xDocumentNames = new String[xObjectDocList.length] ;
			String[] xBrokerTypeNames = new String[xObjectTypList.length] ;
					
			for (int xF = 0; xF < xDocumentNames.length; xF++)
			{
				xDocumentNames[xF] = (String)xObjectDocList[xF] ;
				xBrokerTypeNames[xF] = (String)xObjectTypList[xF] ;
			}
			IDataUtil.put(xPipelineCursor, "documents", xDocumentNames ) ;
			// brokerTypeNames is written only when publishable documents can appear; under a
			// non-publishable-only filter every entry would be empty.
			if (xAllowPublishable) IDataUtil.put(xPipelineCursor, "brokerTypeNames", xBrokerTypeNames ) ;
		}
					
		xPipelineCursor.destroy() ;
			
		// --- <<IS-END>> ---

                
	}



	public static final void packageServices (IData pipeline)
		throws ServiceException
	{
		// --- <<IS-START(packageServices)>> ---
		// @subtype unknown
		IDataCursor xPipelineCursor	= pipeline.getCursor() ;
		String xPackageName			= IDataUtil.getString(xPipelineCursor, "package") ;
		String xFilter				= IDataUtil.getString(xPipelineCursor, "filter") ;
		
		if (xPackageName != null)
		{
			// ALL becomes a null filter, which addToServicesList treats as keep everything and
			// record types. Any other value is compared with each service's type.
			if (xFilter.equals("ALL")) xFilter = null ;
			
			// Get the package object
			com.wm.app.b2b.server.Package xPackage = com.wm.app.b2b.server.PackageManager.getPackage(xPackageName) ;
			
			if (xPackage == null)
			{
				// An unknown package is reported as an error rather than as an empty result.
				throw new ServiceException("Package '" + xPackageName + "' does not exist or is out of reach.") ;
			}
			
			// First, add the services that were already loaded by the system
			Vector xServicesList = new Vector() ;
			Vector xServiceTypesList = new Vector() ;
			
			// Loaded services are added first, then the names keyed in the not-loaded table, and
			// the output keeps that order.
			Enumeration xServicesEnum = xPackage.getState().getLoaded() ;
			addToServicesList(xServicesEnum, xServicesList, xServiceTypesList, xFilter) ;
			
			// Then, add the services that have not been loaded by the system
			Hashtable xNotLoadedStatus = xPackage.getState().getNotLoaded() ;
			// The not-loaded table is consulted only when it exists and is non-empty; its keys are
			// the service names.
			if ((xNotLoadedStatus != null) && (xNotLoadedStatus.size() > 0))
			{
				xServicesEnum = xNotLoadedStatus.keys() ;
				addToServicesList(xServicesEnum, xServicesList, xServiceTypesList, xFilter) ;
			}
			
			if (xServicesList.size() > 0)
			{
				IDataUtil.put(xPipelineCursor, "services", (String[])xServicesList.toArray(new String[0])) ;
				// serviceTypes is parallel to services and is written only when no filter was
				// applied, because under a filter every entry would equal the filter.
				if (xFilter == null)
				{
					IDataUtil.put(xPipelineCursor, "serviceTypes", (String[])xServiceTypesList.toArray(new String[0])) ;
				}
			}
		}
			
		xPipelineCursor.destroy() ;
			
		// --- <<IS-END>> ---

                
	}



	public static final void packageTriggers (IData pipeline)
		throws ServiceException
	{
		// --- <<IS-START(packageTriggers)>> ---
		// @subtype unknown
		IDataCursor xPipelineCursor	= pipeline.getCursor() ;
		String xPackageName			= IDataUtil.getString(xPipelineCursor, "package") ;
		Vector xTriggerList			= new Vector() ;
		
		// Walks the package from its root and collects the name of every webMethods/trigger node,
		// descending into folders.
		xTriggerList = addNodeTriggers(xPackageName, null, xTriggerList) ;
		
		if (xTriggerList.size() > 0)
		{
			Object[] xObjectList = xTriggerList.toArray() ;
			String[] xTriggerNames = new String[xObjectList.length] ;
			String[] xClientIDs = new String[xObjectList.length] ;
			// The prefix is fetched once, before the loop, and reused for every trigger.
			String xClientPrefix = getClientPrefix() ;
					
			for (int xF = 0; xF < xClientIDs.length; xF++)
			{
				xTriggerNames[xF] = (String)xObjectList[xF] ;
				// Each client ID joins the prefix and the trigger name, with ':' replaced by '_'.
				// For example, prefix P and trigger a.b:t give P_a.b_t.
				xClientIDs[xF] = xClientPrefix + "_" + xTriggerNames[xF].replace(':', '_') ;
			}
			IDataUtil.put(xPipelineCursor, "triggers", xTriggerNames ) ;
			IDataUtil.put(xPipelineCursor, "clientIDs", xClientIDs ) ;
		}
					
		xPipelineCursor.destroy() ;
			
		// --- <<IS-END>> ---

                
	}

	// --- <<IS-START-SHARED>> ---
	
	private final static String K_WM_FOLDER		= "interface" ;
	/**
	 * These are the node_type values the walkers compare against: folder nodes are recursed into,
	 * and only nodes of the sought type are collected.
	 */
	private final static String K_WM_TRIGGER	= "webMethods/trigger" ;
	private final static String K_WM_DOCUMENT	= "record" ;
	private final static String K_WM_SERVICE	= "service" ;
	
	/**
	 * Recursive walker behind getPackageNodes. It lists the nodes of one folder, descends into
	 * interface nodes and appends every other node's name to the Vector stored under its
	 * node_type. The map passed in is filled in place and returned; a null map makes the call
	 * start a new one.
	 */
	private static HashMap getPackageNodes(String packageName, String interfaceName, HashMap nodes)
		throws ServiceException
	{
		HashMap xResult = nodes ;
		if (null == xResult) xResult = new HashMap() ;
		Object[] xCodedNodes = null ;
	
		// INPUT PARAMETERS
		// <package> The name of the package from which to retrieve the nodes.
		// <interface> The name of the folder from which to retrieve the nodes.
		
		IData xIN_Params ;
		xIN_Params = IDataFactory.create();
		IDataCursor xIN_Cursor = xIN_Params.getCursor();
		IDataUtil.put( xIN_Cursor, "package", packageName );
		IDataUtil.put( xIN_Cursor, "interface", interfaceName );
		xIN_Cursor.destroy() ;
		
		IData xOUT_Params = IDataFactory.create();
		
		// OUTPUT PARAMETERS
		// <nodes> The list of nodes in the specified folder.
		
		try {
		   // Any exception from the getNodes invocation is caught and dropped, leaving xCodedNodes
		   // null, so this folder contributes nothing and the walk carries on.
		   xOUT_Params = Service.doInvoke("wm.server.ns", "getNodes", xIN_Params);
		   IDataCursor xOUT_Cursor = xOUT_Params.getCursor() ;
		   xCodedNodes = IDataUtil.getObjectArray (xOUT_Cursor, "nodes") ;
		   xOUT_Cursor.destroy() ;
		} catch (Exception e) {
		}
		
		if (xCodedNodes != null)
		{
			for (int xF = 0; xF < xCodedNodes.length; xF++)
			{
				// Each returned node is an IDataPortable whose data view carries node_type and
				// node_nsName.
				IData xNodeData = ((IDataPortable)xCodedNodes[xF]).getAsData() ;
				IDataCursor xNodeCursor = xNodeData.getCursor() ;
				String xNodeType = IDataUtil.getString( xNodeCursor, "node_type") ;
				String xName =  IDataUtil.getString( xNodeCursor, "node_nsName") ;
				if (xNodeType.equals(K_WM_FOLDER))
				{
					// The recursive call receives the same map and its return replaces xResult, so
					// names from nested folders accumulate into one result.
					xResult = getPackageNodes(packageName, xName, xResult) ;
				}
				else
				{
					Vector xNamesList = (Vector)xResult.get(xNodeType) ;
					// A type seen for the first time gets a new Vector; for a type already
					// present, put stores the same Vector again.
					if (null == xNamesList) xNamesList = new Vector() ;
					xNamesList.add(xName) ;
					xResult.put(xNodeType, xNamesList) ;
				}
					
				xNodeCursor.destroy() ;
			}
		}
						
		return xResult;
	}
		
	/**
	 * Same folder walk as getPackageNodes, but it collects only record nodes and sorts them by
	 * whether an eventDescription is present. A failed getNodes call is rethrown as a
	 * ServiceException, which aborts the whole walk.
	 */
	private static Vector[] addNodeDocuments(String packageName, String interfaceName, Vector[] documentList, boolean allowPublishable, boolean allowNonPublishable)
		throws ServiceException
	{
		Object[] xCodedNodes = null ;
	
		// INPUT PARAMETERS
		// <package> The name of the package from which to retrieve the nodes.
		// <interface> The name of the folder from which to retrieve the nodes.
	
		IData xIN_Params ;
		xIN_Params = IDataFactory.create();
		IDataCursor xIN_Cursor = xIN_Params.getCursor();
		IDataUtil.put( xIN_Cursor, "package", packageName );
		IDataUtil.put( xIN_Cursor, "interface", interfaceName );
		xIN_Cursor.destroy() ;
		
		IData xOUT_Params = IDataFactory.create();
		
		// OUTPUT PARAMETERS
		// <nodes> The list of nodes in the specified folder.
		
		try {
		   xOUT_Params = Service.doInvoke("wm.server.ns", "getNodes", xIN_Params);
		   IDataCursor xOUT_Cursor = xOUT_Params.getCursor() ;
		   xCodedNodes = IDataUtil.getObjectArray (xOUT_Cursor, "nodes") ;
		   xOUT_Cursor.destroy() ;
		} catch (Exception e) {
		   throw new ServiceException(e);
		}
		
		if (xCodedNodes != null)
		{
			for (int xF = 0; xF < xCodedNodes.length; xF++)
			{
				IData xNodeData = ((IDataPortable)xCodedNodes[xF]).getAsData() ;
				IDataCursor xNodeCursor = xNodeData.getCursor() ;
				String xNodeType = IDataUtil.getString( xNodeCursor, "node_type") ;
				String xName =  IDataUtil.getString( xNodeCursor, "node_nsName") ;
				IData xEventDesc = IDataUtil.getIData( xNodeCursor, "eventDescription") ;
				// A document counts as publishable exactly when its node carries an
				// eventDescription.
				boolean xIsPublishable = (xEventDesc != null) ;
				if (xNodeType.equals(K_WM_FOLDER))
				{
					documentList = addNodeDocuments(packageName, xName, documentList, allowPublishable, allowNonPublishable) ;
				}
				else if (xNodeType.equals(K_WM_DOCUMENT))
				{
					if (xIsPublishable && allowPublishable)
					{
						// Add to the list of publishable documents
						documentList[0].add(xName) ;
						IDataCursor xEventDescCursor = xEventDesc.getCursor() ;
						// The broker event type name is read from the eventDescription, keeping
						// documentList[1] aligned with documentList[0].
						documentList[1].add(IDataUtil.getString(xEventDescCursor, "brokerEventTypeName")) ;
						xEventDescCursor.destroy() ;
					}
					else if ((!xIsPublishable) && allowNonPublishable)
					{
						// Add to the list of non publishable documents
						documentList[0].add(xName) ;
						// An empty string holds the slot so that both Vectors stay the same
						// length.
						documentList[1].add("") ;
					}
				}
					
				xNodeCursor.destroy() ;
			}
		}
		return documentList;
	}
		
	/**
	 * Folder walk that appends the namespace name of every trigger node to triggerNames. As in
	 * getPackageNodes, a failed getNodes call is swallowed and that folder adds nothing.
	 */
	private static Vector addNodeTriggers(String packageName, String interfaceName, Vector triggerNames)
		throws ServiceException
	{
		Object[] xCodedNodes = null ;
	
		// INPUT PARAMETERS
		// <package> The name of the package from which to retrieve the nodes.
		// <interface> The name of the folder from which to retrieve the nodes.
	
		IData xIN_Params ;
		xIN_Params = IDataFactory.create();
		IDataCursor xIN_Cursor = xIN_Params.getCursor();
		IDataUtil.put( xIN_Cursor, "package", packageName );
		IDataUtil.put( xIN_Cursor, "interface", interfaceName );
		xIN_Cursor.destroy() ;
		
		IData xOUT_Params = IDataFactory.create();
		
		// OUTPUT PARAMETERS
		// <nodes> The list of nodes in the specified folder.
		
		try {
		   xOUT_Params = Service.doInvoke("wm.server.ns", "getNodes", xIN_Params);
		   IDataCursor xOUT_Cursor = xOUT_Params.getCursor() ;
		   xCodedNodes = IDataUtil.getObjectArray (xOUT_Cursor, "nodes") ;
		   xOUT_Cursor.destroy() ;
		} catch (Exception e) {
		}
		
		if (xCodedNodes != null)
		{
			for (int xF = 0; xF < xCodedNodes.length; xF++)
			{
				IData xNodeData = ((IDataPortable)xCodedNodes[xF]).getAsData() ;
				IDataCursor xNodeCursor = xNodeData.getCursor() ;
				String xNodeType = IDataUtil.getString( xNodeCursor, "node_type") ;
				String xName =  IDataUtil.getString( xNodeCursor, "node_nsName") ;
				if (xNodeType.equals(K_WM_FOLDER))
				{
					triggerNames = addNodeTriggers(packageName, xName, triggerNames) ;
				}
				else if (xNodeType.equals(K_WM_TRIGGER))
				{
					triggerNames.add(xName) ;
				}
					
				xNodeCursor.destroy() ;
			}
		}
					
		return triggerNames;
	}
		
	/**
	 * Asks wm.server.dispatcher:getBrokerSettings for the broker client prefix, reading
	 * CLIENTPREFIX only when isConnected is the string true. If the broker is not connected, or
	 * the call throws, the initial value is returned.
	 */
	private static String getClientPrefix()
	{
		String xResult = "" ;
	
		IData xIN_Params ;
		xIN_Params = IDataFactory.create();
		
		IData xOUT_Params = IDataFactory.create();
	
		try {
		   xOUT_Params = Service.doInvoke("wm.server.dispatcher", "getBrokerSettings", xIN_Params);
		   IDataCursor xOUT_Cursor = xOUT_Params.getCursor() ;
		   String xIsConnected = IDataUtil.getString (xOUT_Cursor, "isConnected") ;
		   if (xIsConnected != null)
		   {
		   		if (xIsConnected.equals("true"))
		   		{
		   			xResult = IDataUtil.getString (xOUT_Cursor, "CLIENTPREFIX") ;
		   		}
		   }
		   
		   xOUT_Cursor.destroy() ;
		} catch (Exception e) {
		}
	
		return xResult ;
	}
		
	/**
	 * Appends service names from source to servicesList. With a null filter it also appends each
	 * type to serviceTypesList, keeping the two aligned; with a filter it keeps only names whose
	 * type equals the filter. A null source adds nothing.
	 */
	private static void addToServicesList(Enumeration source, Vector servicesList, Vector serviceTypesList, String filter)
	{
		// Scan the source
		if (source != null)
		{
			String xServiceName = null ;
			String xServiceType = null ;
			while (source.hasMoreElements())
			{
				xServiceName = (String)source.nextElement() ;
				try
				{
					// A type lookup that throws is recorded as unknown, so such services still
					// match a filter value of unknown.
					xServiceType = com.oblano.wm.is.util.ServiceInfo.getServiceType(xServiceName) ;
				}
				catch(Exception se)
				{
					xServiceType = "unknown" ;
				}
				if (filter == null)
				{
					servicesList.add(xServiceName) ;
					serviceTypesList.add(xServiceType) ;
				}
				else
				{
					if (filter.equals(xServiceType))
						servicesList.add(xServiceName) ;
				}
			}
		}
	}
	
	
	// --- <<IS-END-SHARED>> ---
}
