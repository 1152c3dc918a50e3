package com.oblano.wm.is.profiler;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.oblano.profiler.data.snapshot.ProfilingDataSample;
import com.oblano.profiler.tracer.AbstractInvocationProfiler;
import com.oblano.profiler.tracer.AbstractInvocationProfiler.CallSignature;
import com.oblano.profiler.tracer.AbstractInvocationProfiler.LicenseInfo;
import com.oblano.profiler.tracer.LicenseException;
import com.oblano.profiler.tracer.SnapshotParameters;
import com.oblano.tracy.aspects.IMethodCallData;

import java.io.IOException;
import java.io.InputStream;

/**
 * The entry point for the service performance profiler for WmIS.
 *
 */
public class ServiceProfiler {

	
	/**
	 * Single shared profiler for the whole server; every static method below delegates to it, so
	 * all callers see one activation state and one set of counters.
	 */
	private static final ServiceInvocationProfilerImpl m_serviceProfilerImpl = new ServiceInvocationProfilerImpl("ISSPROF");
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private ServiceProfiler() {
		// no instances!
	}


    /**
     * Ask whether we are active or not.
     * @return true If we are active, false otherwise.
     */
    public static final boolean isActive() {
    	return m_serviceProfilerImpl.isActive();
    }
	
    /**
     * Ask for the name this profiler used to enter the active mode.
     * @return The name of activation.
     */
    public static final String getActivationName() {
    	return m_serviceProfilerImpl.getActivationName();
    }
    
    /**
     * Indicates if the jni counterpart of the profiler was able to get loaded and initialized.
     * If it returns false, see {@link #getLibraryLoadError()}.
     * @return true if the native library is loaded and initialized, false otherwise.
     */
    public static final boolean isLibraryLoaded() {
    	return AbstractInvocationProfiler.isLibraryLoaded();
    }
    
    /**
     * Ask for the exception that prevented the jni counterpart to load and initialize correctly.
     * @return The exception emitted at load time or null.
     */
    public static final Throwable getLibraryLoadError() {
    	return AbstractInvocationProfiler.getLibraryLoadError();
    }

    /**
     * Ask for licensing status.
     * @return The licensing information.
     */
    public static LicenseInfo getLicenseInfo() {
    	return m_serviceProfilerImpl.getLicenseInfo();
    }

    
    /** 
     * Indicates if the current platform is able to build stack traces during service profiling.
     * @return true if stack trace data is provided, false otherwise.
     */
    public static boolean isStackTraceCapable() {
    	return AbstractInvocationProfiler.isStackTraceCapable();
    }
    
    
    /**
     * Sets the license key for this product. Use {@link #getLicenseInfo()} to read licensing status.
     * @param i_licenseKey The license key.
     * @throws LicenseException If the license is refused.
     */
    public static void setLicenseKey(String i_licenseKey) throws LicenseException {
    	m_serviceProfilerImpl.setLicenseKey(i_licenseKey);
    }
    
    /**
     * Return the server name that is transmitted on snapshots.
     * @return The server name.
     */
    public static final String getServerName() {
    	return m_serviceProfilerImpl.getServerName();
    }
    
    /**
     * Sets the server name under which the profiling data will be saved. This name can be contained in xml snapshot data and can thus help 
     * keeping track from where the snapshots are coming from.
     * 
     * @param newValue The new value of the server name.
     */
    public static final void setServerName(String newValue) {
    	m_serviceProfilerImpl.setServerName(newValue);
    }

    /**
     * Sets the server name and activates the profiler without an activation name.
     * @param serverName The server name to use.
     * @throws LicenseException If the current licensing does not allow activation.
     */
    public static final void activate(String serverName) throws LicenseException {
        // The server name is set before activation, so the profiler never becomes active under a
        // stale name; if activation throws LicenseException the new name has still been stored.
        m_serviceProfilerImpl.setServerName(serverName);
    	m_serviceProfilerImpl.activate();
    }
    
    /**
     * Sets the server name and activates the profiler with the given activation name.
     * @param serverName The server name to use.
     * @param i_activationName The name of activation.
     * @throws LicenseException If the current licensing does not allow activation.
     */
    public static final void activate(String serverName, String i_activationName) throws LicenseException {
        // Same order as the one-argument overload: the name is stored even when activation is
        // refused.
        m_serviceProfilerImpl.setServerName(serverName);
    	m_serviceProfilerImpl.activate(i_activationName);
    }

    /**
     * Deactivates the profiler. 
     */
    public static final void deactivate() {
    	m_serviceProfilerImpl.deactivate();
    }

    /** Resets the counters' values. */
    public static final void resetCounters() {
    	m_serviceProfilerImpl.resetCounters();
    }

    /**
     * Takes a snapshot of the data in memory. 
     * @param i_parameters A set of options that control the way data is kept and optional information content.
     * @return The obtained data.
     * @throws LicenseException If the current licensing does not allow to save data.
     */
    public static final ProfilingDataSample takeSnapshot(SnapshotParameters i_parameters) throws LicenseException { 
    	return m_serviceProfilerImpl.takeSnapshot(i_parameters);
    }

    /**
     * Returns the counters data sample and sends it to xml.
     * @param encoding The encoding to use in xml to map characters on bitstream
     * @param i_resetCounters To indicate if counters are reset after the snapshot
     * @return The data must be closed by clients
     * @throws IOException if encoding cannot be handled
     * @throws LicenseException if the current license key does not allow to persist data
     */
    public static final InputStream takeXmlSnapshot(String encoding, boolean i_resetCounters) throws IOException, LicenseException {
    	// Service counters are always included in this snapshot; only resetting is left to the
    	// caller.
    	return takeXmlSnapshot(encoding, new SnapshotParameters().withServiceCountersIncluded(true).withServiceCountersReset(i_resetCounters));
    }
    
    /**
     * Returns the counters data sample and sends it to xml.
     * The counters are not reset after the snapshot.
     * @param encoding The encoding to use in xml to map characters on bitstream
     * @return The data must be closed by clients
     * @throws IOException if encoding cannot be handled, LicenseException if the current license key does not allow to persist data
     */
    public static final InputStream takeXmlSnapshot(String encoding) throws IOException, LicenseException {
    	// Passing false keeps the counters, so repeated calls accumulate data.
    	return takeXmlSnapshot(encoding, false);
    }
    
    /**
     * Returns the counters data sample and sends it to xml using some parameters.
     * @param encoding The encoding to use in xml to map characters on bitstream
     * @param i_parameters Flags allowing to control the sampling behavior.
     * @return The data must be closed by clients
     * @throws IOException if encoding cannot be handled, LicenseException if the current license key does not allow to persist data
     */
    public static final InputStream takeXmlSnapshot(String encoding, SnapshotParameters i_parameters) throws IOException, LicenseException {
    	return m_serviceProfilerImpl.takeXmlSnapshot(encoding, i_parameters);
    }
    
    /**
     * An implementation which can deal with the Intersrv specific
     * requirements.
     */
    private final static class ServiceInvocationProfilerImpl extends AbstractInvocationProfiler {
    	protected ServiceInvocationProfilerImpl(String i_productId) {
    		super(i_productId);
    	}
    	
    	 /**
    	  * Builds the "package/namespace name" key for a service, or null for a null service. A
    	  * package name that cannot be found becomes the text "null", giving for example
    	  * "null/a.b:svc".
    	  */
    	 protected final static String serviceKey(NSService i_service) {
    		 if (i_service == null) {
    			 return null;
    		 }	    		 
 	       final String pkgName;
 	        // A BaseService reports its package name directly; any other service is asked through
 	        // its namespace node, whose package may be absent.
 	        if (i_service instanceof BaseService) {
 	        	pkgName = ((BaseService)i_service).getPackageName();
 	        } else {
 	           final NSPackage pkg = i_service.getPackage(); 
 	           pkgName = pkg == null ? null : pkg.getName();
 	        }
 	        
 	        // This key format must match getSignatureKey, so that caller/callee pairs and
 	        // single-service keys refer to the same service.
 	        return new StringBuffer(String.valueOf(pkgName)).append("/").append(i_service.getNSName()).toString();    	    	
     	} 
 	        	    	
	 	/**
	 	 * The first call argument is taken to be the invoked BaseService; a different first
	 	 * argument makes the cast throw ClassCastException.
	 	 */
	 	protected CallSignature getCallSignature(IMethodCallData i_callData) {
 	         final Object[] xInnerParams = i_callData.getArguments();
 		
		  final BaseService xCalledService = (BaseService) xInnerParams[0];
		  
		  /* The calling service is looked up in the context of the entered call.
		   * If the called service is the current one, the caller is taken from
		   * the invocation state; a service calling itself in succession can
		   * therefore not be identified with certainty.
		   */
		  final NSService xParentService;
		  final NSService xCurService = InvokeState.getCurrentService();
		  // Identity comparison: if the invocation state already names the called service, the
		  // real caller is one level up.
		  if (xCalledService == xCurService) {
			  xParentService = Service.getCallingService();
		  } else {
			  xParentService = xCurService;
		  }
		  
          // The parent key is null when no caller can be found, which marks a top-level
          // invocation.
          return new CallSignature(ServiceInvocationProfilerImpl.serviceKey(xParentService), 
        		                        ServiceInvocationProfilerImpl.serviceKey(xCalledService));
	    }


	     /**
	      * Same key layout as serviceKey, but reads the package name straight from the BaseService
	      * argument with no null check on the service.
	      */
	     protected String getSignatureKey(IMethodCallData i_callData) {	   	    	
	    	 final Object[] xInnerParams = i_callData.getArguments();
		
	    	 final BaseService xResult = (BaseService) xInnerParams[0];
	    	 
	    	 return new StringBuffer(String.valueOf(xResult.getPackageName())).append("/").append(xResult.getNSName()).toString(); 
	     } 	        	    	    	
    }
}
