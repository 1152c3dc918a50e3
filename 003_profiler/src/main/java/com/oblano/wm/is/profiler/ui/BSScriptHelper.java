/*
 * Provides icon and overlay variable names for a service tree with one icon per service type plus
 * warning and unlicensed icons, and two overlays, false root and exception. As in the base class,
 * rendering the declarations must come first. That call also creates the shared OverlayState,
 * whose bit values depend on the sorted overlay positions.
 */
package com.oblano.wm.is.profiler.ui;

import com.oblano.wm.is.util.ServiceInfo;

/**
 * Class providing utility functions to merge with the NS data to perform a scriptwise
 * rendering.
 *
 */
public class BSScriptHelper extends AbstractTreeScriptHelper {
    
    private static final String UNLICENSED_BNAME = "unlicensed";
    
    public BSScriptHelper() {
    	super();
    	mNodeIconBaseNames = new String[] {"flow", "java", "AdapterService", "webservice", "c", "xsltservice", "blaze", 
			                          WARNING_BNAME,
			                          UNLICENSED_BNAME};
    	mNodeIconOverlayBaseNames = new String[] {FALSEROOT_BNAME, EXCEPTION_BNAME};
    }
    
    
    /**
     * An unlicensed node gets the unlicensed icon whatever its type; otherwise any exception from
     * the type or icon lookup yields the warning icon.
     */
    public String getIconVariableName(String serviceName, boolean isUnlicensed) {
    	if (isUnlicensed) {
    		return getUnlicensedIconVarName();
    	}
    	
    	String xResult = null;
    	try {
    		xResult = super.getIconVariableName(ServiceInfo.getServiceType(serviceName));
		} catch (Exception se) {
			xResult = getWarningIconVarName();
		}
    	return xResult;
    }
    
    /**
     * Exposes the base lookup publicly; a name outside the icon set throws rather than falling
     * back to the warning icon.
     */
    public String getIconVariableName(String i_baseName) {
    	return super.getIconVariableName(i_baseName);
    }
    
    public void renderVariableNameDeclarations(StringBuffer xResult) {
    	super.renderVariableNameDeclarations(xResult);
    	mphOverlayState = new OverlayState();
    }
    
    private String mphUnlicensedIconVarName = null;
    private String getUnlicensedIconVarName() {
    	if (mphUnlicensedIconVarName == null) {
    		// Resolved through the one-argument overload, by base name rather than service type,
    		// and cached for later calls.
    		mphUnlicensedIconVarName = getIconVariableName(UNLICENSED_BNAME);    		
    	}
    	return mphUnlicensedIconVarName;
    }
    
    private String mphWarningIconVarName = null;
    private String getWarningIconVarName() {
    	if (mphWarningIconVarName == null) {
    		mphWarningIconVarName = getIconVariableName(WARNING_BNAME);    		
    	}
    	return mphWarningIconVarName;
    }
    
    
    private OverlayState mphOverlayState = null;

    /**
     * Hands back the one shared instance after clearing both flags, so callers must finish reading
     * a node's state before the next call.
     */
    public OverlayState getOverlayState() {
    	if (mphOverlayState != null) {
    		mphOverlayState.reset();
    		return mphOverlayState;
    	}
    	throw new IllegalStateException("No overlay exists. A prior call to 'renderVariableNameDeclarations(StringBuffer)' is mandatory.");
    }
    
    public class OverlayState {
    	
    	private int mFalseRootValue = 0;
    	
    	private int mExceptionValue = 0;
    	
		public OverlayState() {
			super();
			// The sorted overlays are exception then fauxroot, so the exception bit is 1 and the
			// false-root bit is 2; both set gives 3, the array a3 holding o0 and o1.
			mFalseRootValue = (int) Math.pow(2, getIconOverlayPosition(FALSEROOT_BNAME));
			mExceptionValue = (int) Math.pow(2, getIconOverlayPosition(EXCEPTION_BNAME));
		}
		
		public void reset() {
			mphFalseRoot = false;
			mphWithExceptions = false;			
		}
		
		public int getOverlayState() {
			int xResult = 0;
			if (mphFalseRoot) {
				xResult += mFalseRootValue;
			}

			if (mphWithExceptions) {
				xResult += mExceptionValue;
			}

			return xResult;
		}
		
    	private boolean mphFalseRoot = false;
    	
    	public boolean getFalseRoot() {
    		return mphFalseRoot;
    	}
    	
    	public void setFalseRoot(boolean newValue) {
    		mphFalseRoot = newValue;
    	}


    	private boolean mphWithExceptions = false;
    	
    	public boolean getWithExceptions() {
    		return mphWithExceptions;
    	}
    	
    	public void setWithExceptions(boolean newValue) {
    		mphWithExceptions = newValue;
    	}
    }
}
