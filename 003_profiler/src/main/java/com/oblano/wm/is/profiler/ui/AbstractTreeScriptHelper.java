/*
 * Generates JavaScript variable declarations for tree-node icons and icon overlays, and maps names
 * and overlay bit sets onto those variable names. A subclass fills the two base-name arrays.
 * renderVariableNameDeclarations then sorts them and builds the variable-name tables, so the
 * lookups below only work after that call. Each overlay is one bit of an overlay state, and every
 * possible state gets a pre-built script array, so a node can refer to its combination by name
 * through getOverlayArrayVariableName.
 */
package com.oblano.wm.is.profiler.ui;

import java.util.Arrays;

/**
 * Root class for the BRS and BS script helpers
 *
 */
public abstract class AbstractTreeScriptHelper {
	
	protected static final String WARNING_BNAME = "warning";
	
	protected static final String FALSEROOT_BNAME = "fauxroot";
	
	protected static final String EXCEPTION_BNAME = "exception";
	
	private static final String ICONNAME_PREFIX = "tree_";
	private static final String ICONNAME_SUFFIX = ".gif";
	
	private static final String ICONOVERLAY_PREFIX = "tree_ovl_";
	private static final String ICONOVERLAY_SUFFIX = ".gif";
	
	private static final String ICONNAME_VAR_PREFIX = "i";
	private static final String ICONOVERLAY_VAR_PREFIX = "o";
	private static final String ICONOVERLAY_VARARRAY_PREFIX = "a";
	
	
	/** Base names of the node icons  */
	protected String[] mNodeIconBaseNames = null;

	/** Set of icon overlays  */
	protected String[] mNodeIconOverlayBaseNames = null;

    
    /**
     * Icon variable names, parallel to the sorted mNodeIconBaseNames; index k holds "i" followed
     * by k.
     */
    private String[] mNodeIconVarNames = null;

    private String[] mNodeOverlayVarNames = null;
    
    public static final String EOL = System.getProperty("line.separator");    

    public void renderVariableNameDeclarations(StringBuffer xResult) {
    	int xIdx = 0;
    	
    	if (mNodeIconBaseNames != null) {
    		// sorted so that names can be looked up by binary search
    		Arrays.sort(mNodeIconBaseNames);
	    	mNodeIconVarNames = new String[mNodeIconBaseNames.length];
	    	for(xIdx = 0; xIdx < mNodeIconBaseNames.length; xIdx++) {
	    		mNodeIconVarNames[xIdx] =  new StringBuffer(ICONNAME_VAR_PREFIX).append(xIdx).toString();	    		
	    		// With the default images folder, a base name sorted to position 2 produces a line
	    		// such as var i2='images/tree_<name>.gif'; so the numbering follows sorted order,
	    		// not the order the subclass listed.
	    		xResult.append("var ").append(mNodeIconVarNames[xIdx])
	    			.append("='").append(getImagesFolder())
	    			.append(ICONNAME_PREFIX) .append(mNodeIconBaseNames[xIdx]).append(ICONNAME_SUFFIX).append("';").append(EOL);
	    	}
	    	xResult.append(EOL);	
    	}
	    	    
    	if (mNodeIconOverlayBaseNames != null) {
    		// Sorting fixes each overlay's bit: the overlay at sorted position k becomes variable
    		// o<k> and bit k of an overlay state.
    		Arrays.sort(mNodeIconOverlayBaseNames);
        	mNodeOverlayVarNames = new String[mNodeIconOverlayBaseNames.length];
        	for(xIdx = 0; xIdx < mNodeIconOverlayBaseNames.length; xIdx++) {
        		mNodeOverlayVarNames[xIdx] =  new StringBuffer(ICONOVERLAY_VAR_PREFIX).append(xIdx).toString();	    		
        		xResult.append("var ")
        			.append(mNodeOverlayVarNames[xIdx])
        			.append("='").append(getImagesFolder())
        			.append(ICONOVERLAY_PREFIX).append(mNodeIconOverlayBaseNames[xIdx]).append(ICONOVERLAY_SUFFIX).append("';")
        			.append(EOL);
        	}
        	
        	xResult.append(EOL);	
        	
        	/* define the set of all arrays need to map all the overlay combinations
        	 * (iterating a counter on overlays)!*/
        	final int xArrayCombinationCount = (int) Math.pow(2, mNodeIconOverlayBaseNames.length);
        	// State 0, with no overlay at all, is declared as an empty string rather than an
        	// array.
        	xResult.append("var ").append(ICONOVERLAY_VARARRAY_PREFIX).append(0).append("='';").append(EOL);
        	// One more flag than overlays: the loop below always sets the flag above the lowest bit,
        	// which a single overlay has not.
        	final boolean[] xIconsToUse = new boolean[mNodeOverlayVarNames.length + 1];
        	// Each state c from 1 to 2^M-1 (M overlays) gets a<c> listing the overlays whose bit
        	// is set in c, lowest bit first; for example c=3 yields var a3=new Array(o0,o1);
        	for (int xOverlayCombinationIdx = 1; xOverlayCombinationIdx < xArrayCombinationCount; xOverlayCombinationIdx++) {
        		xResult.append("var ").append(ICONOVERLAY_VARARRAY_PREFIX).append(xOverlayCombinationIdx).append("=new Array(");
        		// decide which item to use by looking at current combination 
        		int xRunningDividend = xOverlayCombinationIdx;
        		int xSignificantIdx = 0;
        		// Splits c into bits, lowest first, until one bit is left. For c=1 the dividend
        		// drops to 0 and index 1 gets false. For c=6 the flags become false, true, true.
        		// Flags above xSignificantIdx may still hold values from an earlier c but are
        		// never read.
        		do {
        			xIconsToUse[xSignificantIdx++] = (xRunningDividend % 2) != 0;
        			xRunningDividend /= 2;        			
        		} while(xRunningDividend > 1);
        		// last element should always be the 'most significant bit' 
        		xIconsToUse[xSignificantIdx] = 1 == xRunningDividend;
        		
        		// render the code.
        		boolean xIsFirstElement = true;
        		int xVarIdx = 0;
        		// xIdxMod only counts the xSignificantIdx+1 valid flags, while xVarIdx walks them
        		// upward so the overlay numbers appear in ascending order.
        		for (int xIdxMod = xSignificantIdx; xIdxMod>= 0; xIdxMod--, xVarIdx++) {
        			if (xIconsToUse[xVarIdx]) {
        				if (xIsFirstElement) {
        					xIsFirstElement = false;
        				} else {
        					xResult.append(',');
        				}
        				xResult.append(ICONOVERLAY_VAR_PREFIX).append(xVarIdx);
        			}        			
        		}
        		
        		xResult.append(");").append(EOL);        		
        	}    
        	
        	xResult.append(EOL);
    	}
    }

    /**
     * Maps a state from an OverlayState onto its array name, for example 5 gives a5; values
     * outside 0 to 2^M-1 name no declared variable.
     */
    public String getOverlayArrayVariableName(int i_overlayState) {
    	return new StringBuffer(ICONOVERLAY_VARARRAY_PREFIX).append(i_overlayState).toString();    	
   	}

    
    private String mphImagesFolder = "images/";
    public String getImagesFolder()
    {
        return mphImagesFolder;
    }
    
	public void setImagesFolder(String newValue)
	{
		mphImagesFolder = newValue;
	}


	/**
	 * The binary search depends on the sort done while rendering. A name absent from the set
	 * yields a negative index and thus an ArrayIndexOutOfBoundsException, which the subclasses'
	 * service-name lookups catch.
	 */
	protected String getIconVariableName(String baseName) {
		return mNodeIconVarNames[Arrays.binarySearch(mNodeIconBaseNames, baseName)];
	}

	/**
	 * Returns the overlay's bit position; a negative result means the name is not one of this
	 * helper's overlays.
	 */
	protected int getIconOverlayPosition(String baseName) {
		return Arrays.binarySearch(mNodeIconOverlayBaseNames, baseName);
	}	    
}
