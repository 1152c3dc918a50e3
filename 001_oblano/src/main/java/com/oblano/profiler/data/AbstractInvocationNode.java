/*
 * Base state for one node of a call tree. It holds the service and its calling service, a parent
 * link, and children keyed by service name. It also keeps counters for invocations, exceptions,
 * elapsed milliseconds and consumed CPU nanoseconds. Subclasses update the protected fields
 * directly and supply the child enumeration. Every counter starts at zero except the two minimums,
 * which start at Long.MAX_VALUE so the first compared value replaces them.
 */
package com.oblano.profiler.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.NullArgumentException;

public abstract class AbstractInvocationNode implements IInvocationNode
{
	protected static final IInvocationNode[] EMPTY_INVOCATIONNODE_ARRAY =
		new IInvocationNode[0];

	public AbstractInvocationNode(
		IInvocationNode parent,
		String callingServiceName,
		String serviceName)
	{
		// The service name is required because child lookup and tree merging compare by it. The
		// parent and calling service name may be null.
		if (serviceName == null)
		{
			throw new NullArgumentException("serviceName");
		}

		this.parent = parent;
		m_callingServiceName = callingServiceName;
		m_serviceName = serviceName;
	}

	public String getCallingServiceName()
	{
		return m_callingServiceName;
	}

	/**
	 * Returns null for an unknown name. The accumulating subclass overrides this to create the
	 * child instead.
	 */
	public IInvocationNode getChildNode(String serviceName)
	{
		return (IInvocationNode) m_childrenByName.get(serviceName);
	}

	public long getExceptionCount()
	{
		return m_exceptionCount;
	}

	public long getInvocationCount()
	{
		return m_invocationCount;
	}

	public long getMaxConsumedCpuTimeNanos()
	{
		return m_maxConsumedCpuTimeNanos;
	}

	public long getMaxElapsedTimeMillis()
	{
		return m_maxElapsedTimeMillis;
	}

	public long getMinConsumedCpuTimeNanos()
	{
		return m_minConsumedCpuTimeNanos;
	}

	public long getMinElapsedTimeMillis()
	{
		return m_minElapsedTimeMillis;
	}

	public String getServiceName()
	{
		return m_serviceName;
	}

	public long getTotalConsumedCpuTimeNanos()
	{
		return m_totalConsumedCpuTimeNanos;
	}

	public long getTotalElapsedTimeMillis()
	{
		return m_totalElapsedTimeMillis;
	}

	public IInvocationNode getParent()
	{
		return this.parent;
	}

	public int getAggregatedCount()
	{
		// A plain node always represents a single node.
		return IInvocationNode.SINGLE_AGGREGATED_NODE;
	}

	public abstract IInvocationNode[] getChildNodes();

	public abstract Iterator childIterator();

	/**
	 * Child nodes keyed by service name.
	 */
	protected final Map m_childrenByName = new HashMap();
	private IInvocationNode parent;

	protected long m_exceptionCount = 0;

	protected long m_invocationCount = 0;

	protected long m_maxConsumedCpuTimeNanos = 0;
	protected long m_maxElapsedTimeMillis = 0;

	/**
	 * Long.MAX_VALUE here means no sample has been recorded yet.
	 */
	protected long m_minConsumedCpuTimeNanos = Long.MAX_VALUE;
	protected long m_minElapsedTimeMillis = Long.MAX_VALUE;

	/*
	 * The invocation property interface.
	 */
	private final String m_callingServiceName;
	private final String m_serviceName;

	protected long m_totalConsumedCpuTimeNanos = 0;

	/*
	 * The sum of time spent in the service (I.e. the sum
	 * of the calculated event effective cosnumed time)
	 */

	protected long m_totalElapsedTimeMillis = 0;
}
