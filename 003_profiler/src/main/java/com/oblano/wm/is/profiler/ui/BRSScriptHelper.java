/*
 * Supplies tree-rendering script with icon and overlay variable names. There is one icon per
 * service type, a warning icon, and thread icons chosen from a thread's reported state, plus four
 * overlays: false root, exception, paused and running. Once renderVariableNameDeclarations has
 * emitted the script variables, it creates the shared OverlayState. For each node a caller fetches
 * that state (which clears it), sets its flags and reads the resulting bit set, which
 * getOverlayArrayVariableName turns into an array name.
 */
package com.oblano.wm.is.profiler.ui;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.oblano.wm.is.util.ServiceInfo;

/**
 * Class providing utility functions to merge with the NS data to perform a scriptwise
 * rendering.
 *
 */
public class BRSScriptHelper extends AbstractTreeScriptHelper { 
    
  	private static final String THREAD_BNAME = "thread";
    
	private static final String THREAD_BLOCKED = "thread_blocked";

	private static final String THREAD_BLOCKED_OK = "thread_blocked_ok";

	private static final String THREAD_DEADLOCKED = "thread_deadlocked";

	private static final String THREAD_SUSPENDED = "thread_suspended";
	
	private static final String THREAD_WAITING = "thread_waiting";

	private static final String PAUSED_BNAME = "paused";

	private static final String RUNNING_BNAME = "running";

    
    public BRSScriptHelper() {
    	super();
    	// Sorted during rendering, so variable numbers follow sort order; "AdapterService" sorts
    	// before the lowercase names and becomes i0.
    	mNodeIconBaseNames = new String[] {"flow", "java", "AdapterService", "webservice", "c", "xsltservice", "blaze", 
    			                          WARNING_BNAME, THREAD_BNAME, THREAD_BLOCKED,THREAD_BLOCKED_OK, THREAD_DEADLOCKED, 
    			                          THREAD_SUSPENDED, THREAD_WAITING};
    	mNodeIconOverlayBaseNames = new String[] {FALSEROOT_BNAME, EXCEPTION_BNAME, PAUSED_BNAME, RUNNING_BNAME};
    }
    
    /**
     * Looks up the icon for the service's type; any exception from the type lookup or from a type
     * outside the icon set falls back to the warning icon.
     */
    public String getIconVariableName(String serviceName) {
    	String xResult = null;
    	try {
    		xResult = super.getIconVariableName(ServiceInfo.getServiceType(serviceName));
		} catch (Exception se) {
			xResult = getWarningIconVarName();
		}
    	return xResult;
    }
    
    public void renderVariableNameDeclarations(StringBuffer xResult) {
    	super.renderVariableNameDeclarations(xResult);
    	// Created only here because its bit values come from the overlay positions, which the sort
    	// in the call above fixes.
    	mphOverlayState = new OverlayState();
    }
    
    private String mphThreadIconVarName = null;
    
    public String getThreadIconVarName(IData i_threadInfo) {
    	// Cached after the first call; like every icon lookup it needs the declarations rendered
    	// first.
    	if (mphThreadIconVarName == null) {
    		mphThreadIconVarName = super.getIconVariableName(THREAD_BNAME);
    	}
    	String xResult = mphThreadIconVarName;
    	// Checks in priority order: deadlocked, then suspended, then the State value. Any other
    	// state, a missing State entry or null info keeps the plain thread icon.
    	if (i_threadInfo != null) {
    		IDataCursor xThreadInfo_CUR = i_threadInfo.getCursor();
    		
    		if (IDataUtil.getBoolean(xThreadInfo_CUR, "IsDeadlocked", false)) {
    			xResult = super.getIconVariableName(THREAD_DEADLOCKED);
    		} else if (IDataUtil.getBoolean(xThreadInfo_CUR, "IsSuspended", false)) {
    			xResult= super.getIconVariableName(THREAD_SUSPENDED);
    		} else if (xThreadInfo_CUR.first("State")) {
    			String xState = (String) xThreadInfo_CUR.getValue();

    			if (xState != null) {
    				if (xState.equals("BLOCKED")) {
    					String xLockName = IDataUtil.getString(xThreadInfo_CUR, "LockName");
    					// A thread blocked on a lock whose name starts with the profiler's tracer
    					// package gets the blocked_ok icon instead of the blocked one.
    					if (xLockName != null && xLockName.startsWith("com.oblano.profiler.tracer")) {
    						xResult = super.getIconVariableName(THREAD_BLOCKED_OK);
    					} else {
    						xResult = super.getIconVariableName(THREAD_BLOCKED);
    					}
    				} else if (xState.endsWith("WAITING")) {
    					xResult = super.getIconVariableName(THREAD_WAITING);
    				}
    			}
    		}
    	}
    	return xResult;
    }
    
    private String mphWarningIconVarName = null;
    public String getWarningIconVarName() {
    	if (mphWarningIconVarName == null) {
    		mphWarningIconVarName = super.getIconVariableName(WARNING_BNAME);    		
    	}
    	return mphWarningIconVarName;
    }
    
    
    private OverlayState mphOverlayState = null;

    /**
     * Returns the same instance every time, cleared, so a caller must read one node's state before
     * asking for the next.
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
    	
    	private int mPausedValue = 0;
    	
    	private int mRunningValue = 0;
    	
		public OverlayState() {
			super();
			// Each value is 2 to the overlay's sorted position; the sorted order exception,
			// fauxroot, paused, running gives 1, 2, 4 and 8.
			mFalseRootValue = (int) Math.pow(2, getIconOverlayPosition(FALSEROOT_BNAME));
			mExceptionValue = (int) Math.pow(2, getIconOverlayPosition(EXCEPTION_BNAME));
			mPausedValue = (int) Math.pow(2, getIconOverlayPosition(PAUSED_BNAME));
			mRunningValue = (int) Math.pow(2, getIconOverlayPosition(RUNNING_BNAME));
		}
		
		public void reset() {
			mphFalseRoot = false;
			mphWithExceptions = false;	
			mphOnStack = false;
			mphAtTopOfStack = false;
		}
		
		/**
		 * Sums the bits of the set flags; for example a false root with exceptions that is on the
		 * stack but not at its top gives 2+1+4=7, naming a7.
		 */
		public int getOverlayState() {
			int xResult = 0;
			if (mphFalseRoot) {
				xResult += mFalseRootValue;
			}

			if (mphWithExceptions) {
				xResult += mExceptionValue;
			}
			
			// Paused and running exclude each other and count only for nodes on the stack;
			// AtTopOfStack alone adds nothing.
			if (mphOnStack) {
				if (mphAtTopOfStack) {
					xResult += mRunningValue;
				} else {
					xResult += mPausedValue;
				}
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


    	private boolean mphOnStack = false;

    	/**
    	 * Indicates if the current node belongs to the stack trace currently shown.
    	 * @return true the node is in the stack trace currently shown, false otherwise.
    	 */
    	public boolean isOnStack() {
    		return mphOnStack;
    	}    	
    	
    	public void setOnStack(boolean newValue) {
    		mphOnStack = newValue;
    	}
    	
    	private boolean mphAtTopOfStack = false;

    	/**
    	 * Indicates if the current node is at the head of the stack trace currently shown.
    	 * @return true the node is the head of the stack trace currently shown, false otherwise.
    	 */
    	public boolean isAtTopOfStack() {
    		return mphAtTopOfStack;
    	}    	
    	
    	public void setAtTopOfStack(boolean newValue) {
    		mphAtTopOfStack = newValue;
    	}
    }
}
