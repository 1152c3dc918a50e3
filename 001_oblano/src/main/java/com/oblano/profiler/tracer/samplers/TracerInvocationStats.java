package com.oblano.profiler.tracer.samplers;

import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.data.IProfilingInvocationStats;
import com.oblano.profiler.data.ISamplerLifeCycleType;
import com.oblano.profiler.data.ProfilingSamplerId;
import com.oblano.profiler.tracer.TracerInvocationNode;
import com.oblano.profiler.tracer.samplers.snapshot.LicInvocationStatsSnapshot;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.NullArgumentException;

public final class TracerInvocationStats implements IProfilingInvocationStats {

	private static final IInvocationNode[] k_emptyIInvocationNodeArray = new IInvocationNode[0];
	
	private final Date m_beginTime;	
	private final ProfilingSamplerId m_profilingSamplerId;
	
	/**
	 * Map of root invocations by service name, 
	 * key type is {@link String}, value type is {@link TracerInvocationNode}.
	 */
	private final Map m_rootInvocationByService;
			
	public TracerInvocationStats(ProfilingSamplerId profilingSamplerId) {
		if(profilingSamplerId == null) {
			throw new NullArgumentException("profilingSamplerId");
		}
    	// A sampler tagged with the NOT_APPLIABLE life-cycle key cannot hold stats; the check is a
    	// string comparison against that key.
    	if(ISamplerLifeCycleType.NOT_APPLIABLE.equals(profilingSamplerId.getLifeCycleKey())) {
			throw new IllegalArgumentException("'profilingSamplerId' argument can NOT have the value SamplerLifeCycleEnum.NOT_APPLIABLE");
		}
		m_profilingSamplerId = profilingSamplerId; 					
		m_rootInvocationByService = new HashMap();
    	// Start of the summarization period is the moment of construction.
    	m_beginTime = new Date();
	}
	
	/**
	 * Accumulate the stats of an {@link IInvocationNode} tree.
	 * @param source {@link IInvocationNode} object used to accumulate 
	 * the stats of this sampler.
	 */
	public final synchronized void accumCounterTree(IInvocationNode source) {
		// A null tree is ignored rather than rejected.
		if(source != null) {
			// The tree is merged into the root node kept for its service name, so repeated trees
			// for one service add up on a single root.
			this.getRootInvocation(source.getCallingServiceName(), source.getServiceName()).accumStatsTree(source);
		}
	}
	
	/**
	 * @return Beginning time of this sampler's summarization period.
	 */
	public Date getBeginTime() {
		return m_beginTime;
	}
	
	/**
	 * @return The identification of this sampler.
	 */
	public ProfilingSamplerId getProfilingSamplerId() {
		return m_profilingSamplerId;
	}
	
	/**
	 * @return The root node of the invocation subtrees which compose this 
	 * snapshot. If this method returns an empty array then the snapshot does
	 * not contain any top level nodes. If there is more than one element in
	 * the returned array then this snapshot contains multiple top level nodes.
	 */ 
	public synchronized IInvocationNode[] getRootInvocations() {
		// Each call returns a new array; an empty sampler gives a zero-length array.
		IInvocationNode[] nodes = (IInvocationNode[])m_rootInvocationByService.values().toArray(k_emptyIInvocationNodeArray);
		return nodes;
	}

	public synchronized IProfilingInvocationStats takeSnapshot() {
		return LicInvocationStatsSnapshot.takeSnapshot(this);
	}
	
	/**
	 * @return The invocation node for the given service.
	 */
	private final TracerInvocationNode getRootInvocation(String i_callingServiceName, String i_serviceName) {
		// Roots are keyed by service name only, so the calling service name recorded is whichever
		// one came first for that service.
		TracerInvocationNode res = (TracerInvocationNode)m_rootInvocationByService.get(i_serviceName);
		
		if(res == null) {
			res = new TracerInvocationNode(null,i_callingServiceName,i_serviceName);
			m_rootInvocationByService.put(i_serviceName,res);
		}
		return res;
	}
}
