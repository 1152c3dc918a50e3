package com.oblano.profiler.tracer.samplers.snapshot;

import com.oblano.profiler.data.AbstractInvocationNode;
import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.tracer.AbstractInvocationProfiler;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.collections.iterators.ObjectArrayIterator;

/**
 * Snapshot implementation of {@link IInvocationNode} without recording abilities. 
 * This class name is "Lic", because it also supplies implementation of "commercial license" model. 
 * This class also features aggregation function. 
 * @see AbstractInvocationNode 
 */
public final class LicInvocationNodeSnapshot extends AbstractInvocationNode {

	private static final LicInvocationNodeSnapshot[] k_emptyInvocationNodeSnapshotArray = new LicInvocationNodeSnapshot[0];
	/**
	 * Sentinel for aggregate meaning every sibling is merged.
	 */
	private static final int K_ALL_SIBLINGS = -1;
	private static final String K_ANONYMOUS = "[any]/[unlicensed]";
	/**
	 * The first instance ever built; validate needs an enclosing instance to create Validated, so
	 * it fails if no snapshot has been built yet.
	 */
	private static LicInvocationNodeSnapshot mSingletonThis = null;

	private static String[] K_ReservedNodeNames = 
           new String[]{"WiaRoot/wia.","WiaServiceProfiler/wia.","WiaUtilities/wia."};

	private LicInvocationNodeSnapshot[] m_childNodes;	
	
	/**
	 * Constructs a counter node from the specified one with recursive snapshot process.
	 */
	private LicInvocationNodeSnapshot(IInvocationNode i_source) {
		super(null, i_source.getCallingServiceName(), i_source.getServiceName());

		m_invocationCount = i_source.getInvocationCount();		
		m_exceptionCount = i_source.getExceptionCount();
		m_totalConsumedCpuTimeNanos = i_source.getTotalConsumedCpuTimeNanos();
		m_minConsumedCpuTimeNanos = i_source.getMinConsumedCpuTimeNanos();
		m_maxConsumedCpuTimeNanos = i_source.getMaxConsumedCpuTimeNanos();
		m_totalElapsedTimeMillis = i_source.getTotalElapsedTimeMillis();
		m_minElapsedTimeMillis = i_source.getMinElapsedTimeMillis();
		m_maxElapsedTimeMillis = i_source.getMaxElapsedTimeMillis();
		// Children are snapshotted recursively before their parent pointers are set to this node;
		// a source with no children leaves m_childNodes null.
		m_childNodes = takeSnapshot(i_source.getChildNodes());
		
        if(m_childNodes != null) {
            for(int xIdx = 0; xIdx < m_childNodes.length; xIdx++) {
                // Parent is kept in the override field, because the superclass was built with a
                // null parent.
                m_childNodes[xIdx].setParent(this);
            }
        }
        if( mSingletonThis == null ) {
            mSingletonThis = this;
        }
	}

    /**
     * @return If the node has been aggregated upward the tree, then the resulting name of service is "anonymous". Otherwise service name of parent {@link AbstractInvocationNode}. 
     * @see #isAggregated()
     */
    public String getServiceName() {
        // Once a node absorbs siblings it no longer stands for one service, so it reports the
        // anonymous name.
        if(isAggregated()) {
            return(K_ANONYMOUS);
        }
        return(super.getServiceName());
    }

    private IInvocationNode mphOverridenParent = null;
    
    /**
     * @return the overriding parent, if it was not <code>null</code>, otherwise the normal parent 
     */
    public IInvocationNode getParent() {
        IInvocationNode xResult = mphOverridenParent;
        if( xResult == null ) {
            xResult=super.getParent();
        }
        return(xResult);
    }

    /**
     * Overriding parent node pointer. Needed to support aggregating/collapsing solution.  
     * @param i_parent new pointer 
     */
    protected void setParent(IInvocationNode i_parent) {
        mphOverridenParent = i_parent;
    }

    
    private String mphCallingServiceName = null; 
    
    /**
     * @return if the node has been aggregated upward the tree, then returns {@link #mphCallingServiceName}. Otherwise calling service name of parent {@link AbstractInvocationNode}.
     * @see #isAggregated()
     **/
    public String getCallingServiceName() {
        if(isAggregated() ) {
            return(mphCallingServiceName);
        }
        return(super.getCallingServiceName());
    }

    /**
     * @return recursive count of {@link AbstractInvocationNode} subtree
     */
    public int getNodeCount() {
        // Adds the count this node absorbed (1 when not aggregated) to the counts of its visible
        // children.
        int xResult=getAggregatedCount(); 
        
        LicInvocationNodeSnapshot[] xChildren = (LicInvocationNodeSnapshot[]) getChildNodes();
        for(int xIdx = 0; xIdx < xChildren.length; xIdx++) {
            xResult += (xChildren[xIdx].getNodeCount());
        }
        return(xResult);
    }
    

    /**
     * Calculates an amount of nodes within invocation tree that are accountable under the license. 
     * Special list of node names is excluded from this count and their respective subtrees
     * are scanned to look for aggregation opportunities.
     * @param i_rootNodes top level snapshots.
     * @return validated root nodes with their accountable node count. 
     */
    public static Validated validate(LicInvocationNodeSnapshot[] i_rootNodes) {
        LicInvocationNodeSnapshot[] xResult=i_rootNodes;
        AbstractInvocationProfiler.LicenseInfo xLicenseInfo = AbstractInvocationProfiler.getLicense();
                 
        // With unlimited volume the trees are returned untouched and the accountable count is
        // reported as -1.
        if( xLicenseInfo.isUnlimitedServiceVolume()) {
            // an enclosing instance is needed to create the inner Validated class             
            return(mSingletonThis.new Validated(i_rootNodes, -1)); 
        }

        long xTotalAccountableNodes = evaluateAccountableNodes(i_rootNodes);                
        // Reshaping happens only when the accountable total reaches the licensed volume; below it
        // the trees and total pass through unchanged.
        if( i_rootNodes != null && xTotalAccountableNodes >= xLicenseInfo.getServicesVolume() ) {
            int xServiceLimit = xLicenseInfo.getServicesVolume();
            // Counts accountable roots only; evaluateAccountableNodes must run first because it
            // sets the reserved flags read here.
            int xRunningCount = getAccountableNodeCount(i_rootNodes);
            
            if (xRunningCount > xServiceLimit) {
                // More accountable roots than allowed: the excess roots at the tail merge into one
                // aggregator. With 7 roots and a limit of 5, the last 3 become one node and 5
                // remain.
                xResult = aggregate(i_rootNodes, xRunningCount - xServiceLimit);
                
                for(int xIdx=0; xIdx<xResult.length; xIdx++)
                    xResult[xIdx].collapse();
                
            } else if (xRunningCount < xServiceLimit) {    
                
                //going down the tree to find aggregation opportunities
                Vector xParentGroups = new Vector();
                xParentGroups.add(i_rootNodes);

                int xStartRunningCount;
                // Walks down one level per pass and adds each level's accountable children to the
                // running count until the limit is reached or no children are left.
                do {
                    xStartRunningCount = xRunningCount;
                    
                    Vector xNextParentGroups = new Vector();
                    Vector xSelectedParents = new Vector();
                    
                    //traversing one level of sub-tree looking for aggregation opportunities
                    for (Enumeration xEnum = xParentGroups.elements(); xEnum.hasMoreElements();) {
                        LicInvocationNodeSnapshot[] xParentNodes = (LicInvocationNodeSnapshot[]) xEnum.nextElement();
                        
                        for(int xIdx=0; xIdx < xParentNodes.length; xIdx++) {
                            LicInvocationNodeSnapshot[] xChilNodes = (LicInvocationNodeSnapshot[]) xParentNodes[xIdx].getChildNodes();
                            if( null!=xChilNodes && xChilNodes.length>0 ) {
                                xRunningCount += getAccountableNodeCount(xChilNodes);
                                xNextParentGroups.add(xChilNodes);
                                xSelectedParents.add(xParentNodes[xIdx]);
                            }
                        }
                    }//for
                    if( xRunningCount >= xServiceLimit ) {
                        //collecting traversed nodes and collapsing children, one by one from left to right
                        int xWorkingCount = xStartRunningCount;
                        boolean xIsBreached = false;
                        for( Enumeration xEnum = xSelectedParents.elements(); xEnum.hasMoreElements(); ) {
                            LicInvocationNodeSnapshot xCurrentParentNode = (LicInvocationNodeSnapshot) xEnum.nextElement();
                            LicInvocationNodeSnapshot[] xChilNodes = (LicInvocationNodeSnapshot[]) xCurrentParentNode.getChildNodes();
                            if(xIsBreached) {
                                //at this point we are done with aggregatable children, we can collapse rest
                                xCurrentParentNode.aggregate(K_ALL_SIBLINGS);
                            } else {
                                // Parents whose children still fit have each child collapsed; the
                                // first parent that crosses the limit has its overflow merged, and
                                // every later parent has all its children merged.
                                int xAccountableCount = getAccountableNodeCount(xChilNodes);
                                xWorkingCount+=xAccountableCount;
                                
                                if( xWorkingCount<=xServiceLimit ) {
                                    // collapsing all children
                                    for(int xIdx=0; xIdx<xChilNodes.length; xIdx++)
                                        xChilNodes[xIdx].collapse();
                                } else {
                                    //breached limit, aggregating down while collapsing left over  
                                    
                                    //we want head of collection to be aggregated left over
                                    
                                    int xToAggregateCount = xWorkingCount-xServiceLimit;  
                                    // Keeps the head children and merges the tail. With 6 children
                                    // and 2 over the limit, 4 are collapsed and the last 2 are
                                    // merged.
                                    int xToCollapseCount = xChilNodes.length - xToAggregateCount;  
                                    
                                    for(int xIdx=0; xIdx<xToCollapseCount; xIdx++)
                                        xChilNodes[xIdx].collapse();

                                    xCurrentParentNode.aggregate(xToAggregateCount);
                                    xIsBreached = true;
                                }
                            }
                        }//for
                        // Leaves after the level where the limit was reached; deeper levels are
                        // only collapsed, never counted.
                        break;
                    }//if
                    //prepare for a next trip
                    if( 0 >= xNextParentGroups.size() ) {
                        break; //there are no more children, nothing to aggregate
                    }
                    xParentGroups = xNextParentGroups;
                } while( true );
            }//if-else
            else {//we are right on limit - collapse all
                for(int xIdx=0; xIdx<xResult.length; xIdx++)
                    xResult[xIdx].collapse();
            }
            
        }//bigger block if

        // The reported count is the total evaluated before reshaping, not what remains afterwards.
        return(mSingletonThis.new Validated(xResult, xTotalAccountableNodes));
    }//func
    
	/**
	 * Static method for aggregation of {@link AbstractInvocationNode} siblings.
	 * Node wanting to be transformed into receptable of aggregation must have exclusive (not multi-parent) ownership
	 * over underlying siblings list.
	 * @param i_siblingNodes Set of sibling nodes that has to be aggregated to the same source 
	 * @param i_siblingCount number of nodes starting from end of the collection that should be aggregated to effectively free them. 
	 * @return if "-1" == <code>i_siblingCount</code>, then will aggregate everything in <code>i_siblingNodes</code> and return only one 
	 * instance of aggregator, or zero element array. If <code>i_siblingCount</code> is more than then number of elements available, will aggregate whole universe. 
	 * */
	public static LicInvocationNodeSnapshot[] aggregate(LicInvocationNodeSnapshot[] i_siblingNodes, int i_siblingCount) {
	    // Merges the tail of the array into the node at index length - count; the index is clamped
	    // to the array, so a count larger than the array merges everything into element 0.
	    LicInvocationNodeSnapshot[] xResult=i_siblingNodes;
	    int xSiblingCount = i_siblingCount;
	    
	    if( null!=i_siblingNodes && i_siblingNodes.length!=0 ) {
	        if( K_ALL_SIBLINGS == xSiblingCount ) {
	            xSiblingCount=i_siblingNodes.length;
	        }
	        
	        //aggregator index in <code>i_siblingNodes</code> 
	        int xAggregatorIdx = i_siblingNodes.length-xSiblingCount; 
	        
	        if( xAggregatorIdx<0 ) {
	            xAggregatorIdx=0;
	        } else if (xAggregatorIdx > i_siblingNodes.length-1) {
	            xAggregatorIdx=i_siblingNodes.length-1;
	        }
	        
	        //aggregator itself
	        LicInvocationNodeSnapshot xAggregator=i_siblingNodes[xAggregatorIdx];
	        int xSiblingsNodeCount=xAggregator.getNodeCount(); 
	        
 	        //consolidating info
	        for(int xIdxAggregates=xAggregatorIdx+1; xIdxAggregates<i_siblingNodes.length; xIdxAggregates++) {
	            LicInvocationNodeSnapshot xSource=i_siblingNodes[xIdxAggregates];
	            
	            xAggregator.m_invocationCount += xSource.getInvocationCount();		
	            xAggregator.m_exceptionCount += xSource.getExceptionCount();
	            xAggregator.m_totalConsumedCpuTimeNanos += xSource.getTotalConsumedCpuTimeNanos();
	            // Minimum and maximum times are summed like the totals, so after merging they no
	            // longer hold a real minimum or maximum.
	            xAggregator.m_minConsumedCpuTimeNanos += xSource.getMinConsumedCpuTimeNanos();
	            xAggregator.m_maxConsumedCpuTimeNanos += xSource.getMaxConsumedCpuTimeNanos();
	            xAggregator.m_totalElapsedTimeMillis += xSource.getTotalElapsedTimeMillis();
	            xAggregator.m_minElapsedTimeMillis += xSource.getMinElapsedTimeMillis();
	            xAggregator.m_maxElapsedTimeMillis += xSource.getMaxElapsedTimeMillis();
	            
	            xSiblingsNodeCount += xSource.getNodeCount();
	        }
	        
	        //keep in mind <code>xAggregator</count> itself, therefore not receptable of its own consolidation
	        xAggregator.setAggregatedCount((i_siblingNodes.length-xAggregatorIdx)+xSiblingsNodeCount);
	        
	        // Shortens the array to end at the aggregator; when nothing follows it, the original
	        // array is returned.
	        if( i_siblingNodes.length>(xAggregatorIdx+1) ) {
	            xResult = new LicInvocationNodeSnapshot[xAggregatorIdx+1];
	            
	            for(int xIdx=0; xIdx<xResult.length; xIdx++) {
	                xResult[xIdx] = i_siblingNodes[xIdx];
	            }
	        }
	    }
	
	    //returning (potentially new) collection of siblings to current owner
	    return(xResult);
	}
	
	/**
	 * Collapsing whole subtree down to this level. 
	 * Technically "collapsing" means re-arranging children into sub-tree with only one level unless
	 * already collapsed.
	 * @see #aggregate(int)
	 */
	public void collapse() {
	    if( !isCollapsed() ) {
	        // A node without children stays uncollapsed and is never marked collapsed.
	        if( getChildNodes().length > 0 ) {
	            // Merges all children into the first child, which then hides its own children
	            // behind its anonymous name.
	            this.aggregate(K_ALL_SIBLINGS);
	            mphCollapsed=true;
	        }
	    }
	    //else, nothing to do, it is already collapsed or has no children
	}

	/**
	 * @return Constructed {@link LicInvocationNodeSnapshot}, or <code>null</code>, if i_source is <code>null</code>
	 */
	public static LicInvocationNodeSnapshot takeSnapshot(IInvocationNode i_source) {
	    if(i_source == null) {
	        return(null);
	    } else if( i_source instanceof LicInvocationNodeSnapshot ) {
	        return((LicInvocationNodeSnapshot) i_source);
	    } else {
	        return(new LicInvocationNodeSnapshot(i_source));
	    }
	}
    
	/**
	 * @return Constructed snapshot of whole subtree.
	 */
    public static LicInvocationNodeSnapshot[] takeSnapshot(IInvocationNode[] i_source) {
        // Returns null rather than an empty array for null or empty input; getChildNodes turns
        // that null into an empty array.
        LicInvocationNodeSnapshot[] xResult = (LicInvocationNodeSnapshot[]) null;
        if(i_source != null && i_source.length > 0) {
            xResult = new LicInvocationNodeSnapshot[i_source.length];
            for(int xIdx = 0; xIdx < xResult.length; xIdx++) {
                xResult[xIdx] = takeSnapshot(i_source[xIdx]);
            }
        }
        return(xResult);
    }



	/** 
	 * @return Array of child counter nodes if it is not aggregated and not null. Otherwise returns empty array. 
	 **/
	public IInvocationNode[] getChildNodes() {
	    // Aggregated nodes hide their children, so traversals and node counts stop at them.
	    if( isAggregated() ) {
	        return(k_emptyInvocationNodeSnapshotArray);
	    }
	    else {
	        return(m_childNodes==null ? k_emptyInvocationNodeSnapshotArray : m_childNodes);
	    }
	}

    public Iterator childIterator() {
        return new ObjectArrayIterator(getChildNodes());
    }
	    
    /**
     * @see #collapse()
     */
    private boolean mphCollapsed =false;
    public boolean isCollapsed() {
        return(mphCollapsed);
    }

        
	/**
	 * @return true if this node has been aggregated, i.e. its aggregated count is greater than one.
	 **/
	public boolean isAggregated() {
	    if( mphAggregatedCount>1 ) {
	        return(true);
	    }
	    return(false);
	}
	
	/**
	 * Aggregates specified number of children nodes, if exist.
	 * @see #aggregate(LicInvocationNodeSnapshot[], int)  
	 */
    public void aggregate(int i_number) {
        m_childNodes = aggregate(m_childNodes, i_number);
    }
    
	private int mphAggregatedCount=1;

	/**
	 * Only meaningful if {@link #isAggregated()} returns <code>true</code>, otherwise returns one. 
	 * @return {@link #mphAggregatedCount} being the number of nodes that have been aggregated to this {@link AbstractInvocationNode}, that is respective child count.
	 */
	public int getAggregatedCount() {
	    return(mphAggregatedCount);
	}	

	/**
	 * Sets number of nodes that are being aggregated by this {@link AbstractInvocationNode} instance. Only sets if "i_newValue" is bigger than 0.
	 * @param i_newValue new aggregation counter.
	 */
	private void setAggregatedCount(int i_newValue ) {
	    // Values of zero or less are ignored, so the count never drops below 1.
	    if(i_newValue>0) {
	        mphAggregatedCount=i_newValue;
	    }
	}

    /**
     * Approximation of accountable nodes used for licensing control.
     * @param i_nodes set of top level nodes 
     */
	private static int getAccountableNodeCount(LicInvocationNodeSnapshot[] i_nodes ) {
	    int xResult=0;
	    for( int xIdx=0; xIdx<i_nodes.length; xIdx++ ) {
	        // Reads the flag that evaluateAccountableNodes set; it stays false until that has run.
	        if( !i_nodes[xIdx].mIsReservedNode ) {
	            xResult++;
	        }
	    }
	    return xResult;
	}

	private static int evaluateAccountableNodes(LicInvocationNodeSnapshot[] i_rootNodes ) {
	    int xResult=0;
	    if(null!=i_rootNodes && i_rootNodes.length>0) {
	        for( int xIdxNode=0; xIdxNode<i_rootNodes.length; xIdxNode++ ) {
	            xResult+=i_rootNodes[xIdxNode].evaluateAccountableNodes();
	        }
	    }
	    return(xResult);
	}
	
	/**
	 * Looks at reserved name list see if node itself is accountable or not.
	 * @return number of accountable nodes within subtree (includes current node)
	 */
	private long evaluateAccountableNodes() {
	    long xResult=0;
	    // A child counts unless its parent's name is reserved; a root counts unless its own name
	    // is reserved.
	    IInvocationNode xParentNode = getParent();
	    if( null == xParentNode ) {
	        if( !isReservedName(getServiceName()) ) {
	            xResult++;
	        }
	    }
	    else {
	        if( !isReservedName(xParentNode.getServiceName()) ) {
	            xResult++;
	        }
	    }
	    
	    mIsReservedNode=(0==xResult);
	    
	    LicInvocationNodeSnapshot[] xChildren = (LicInvocationNodeSnapshot[]) getChildNodes();
	    for(int xIdx=0; xIdx<xChildren.length; xIdx++) {
	        xResult+=xChildren[xIdx].evaluateAccountableNodes();
	    }	    
	    
	    return(xResult);
	}
	
	private boolean mIsReservedNode=false; 

	private static boolean isReservedName(String i_name) {
	    boolean xResult=false;
	    
	    for( int xIdxName=0; xIdxName<K_ReservedNodeNames.length; xIdxName++ ) {
	        // Matches reserved entries by prefix; a null name throws here.
	        if (i_name.startsWith(K_ReservedNodeNames[xIdxName]) ) {
	            xResult=true;
	            break;
	        }
	    }
	    
	    return(xResult);
	}

	public final class Validated {

	    private long mphAccountableNodeCount;
	    private LicInvocationNodeSnapshot[] mphRootNodes;
	    
	    private Validated() {
	        //do nothing
	    }

	    private Validated(LicInvocationNodeSnapshot[] i_rootNodes, long i_accountableNodeCount) {
            mphAccountableNodeCount = i_accountableNodeCount;
            mphRootNodes = i_rootNodes;	        
	    }

        public long getAccountableNodeCount() {
            return(mphAccountableNodeCount);
        }

        /**
         * @return validated tree of root nodes.  
         */
        public LicInvocationNodeSnapshot[] getRootNodes() {    
            return(mphRootNodes);
        }
    }

	
}//class
