/*
 * A call-tree node that merges other invocation trees into itself. accumStatsTree adds up totals
 * and counts, widens the min/max ranges and recurses into the children. Any missing local child is
 * created on demand through the subclass's createChildNode. Because a miss creates and stores a
 * new child under the requested name, lookups through getChildNode or getAccumChildNode never
 * return null here.
 */
package com.oblano.profiler.data;

import java.util.Iterator;

public abstract class AbstractAccumInvocationNode extends AbstractInvocationNode
	implements
		IAccumInvocationNode
{
	public AbstractAccumInvocationNode(
		IInvocationNode parent,
		String callingServiceName,
		String serviceName)
	{
		super(parent, callingServiceName, serviceName);
	}

	/**
	 * The returned node must carry the given key as its service name. Otherwise the recursive
	 * accumStatsTree call on it throws IllegalArgumentException.
	 */
	protected abstract AbstractAccumInvocationNode createChildNode(String serviceKey);

	public final IAccumInvocationNode getAccumChildNode(final String serviceKey)
	{
		IAccumInvocationNode xResult = (IAccumInvocationNode) super.getChildNode(serviceKey);
		if (null == xResult)
		{
			xResult = createAndAddChildNode(serviceKey);
		}

		return xResult;
	}

	/**
	 * Overrides the plain lookup, so even a read adds an empty child when the name is unknown.
	 */
	public final IInvocationNode getChildNode(String serviceName)
	{
		IInvocationNode xResult = super.getChildNode(serviceName);
		if (null == xResult)
		{
			xResult = createAndAddChildNode(serviceName);
		}

		return xResult;
	}

	public final void accumStatsTree(IInvocationNode sourceTree)
	{
		// A null source is ignored, leaving this node unchanged.
		if (sourceTree != null)
		{
			accumNonNullStatsTree(sourceTree);
		}
	}

	public final Iterator childIterator()
	{
		return m_childrenByName.values().iterator();
	}

	public IInvocationNode[] getChildNodes()
	{
		return (IInvocationNode[]) m_childrenByName.values().toArray(EMPTY_INVOCATIONNODE_ARRAY);
	}

	private final void accumNonNullStatsTree(IInvocationNode sourceTree)
	{
		// Trees can only be merged at nodes whose service names are equal.
		if (!this.getServiceName()
			.equals(
				sourceTree.getServiceName()))
		{
			throw new IllegalArgumentException(
				new StringBuffer()
					.append("The given invocation node's service name (")
					.append(sourceTree.getServiceName())
					.append(") does NOT match the one for this node (")
					.append(this.getServiceName())
					.append(")")
					.toString());
		}

		m_totalElapsedTimeMillis += sourceTree.getTotalElapsedTimeMillis();
		m_totalConsumedCpuTimeNanos += sourceTree.getTotalConsumedCpuTimeNanos();

		m_invocationCount += sourceTree.getInvocationCount();
		m_exceptionCount += sourceTree.getExceptionCount();

		//Adjust the min/max stats
		if (sourceTree.getMinElapsedTimeMillis() < m_minElapsedTimeMillis)
		{
			m_minElapsedTimeMillis = sourceTree.getMinElapsedTimeMillis();
		}

		if (sourceTree.getMaxElapsedTimeMillis() > m_maxElapsedTimeMillis)
		{
			m_maxElapsedTimeMillis = sourceTree.getMaxElapsedTimeMillis();
		}

		if (sourceTree.getMinConsumedCpuTimeNanos() < m_minConsumedCpuTimeNanos)
		{
			m_minConsumedCpuTimeNanos = sourceTree.getMinConsumedCpuTimeNanos();
		}

		if (sourceTree.getMaxConsumedCpuTimeNanos() > m_maxConsumedCpuTimeNanos)
		{
			m_maxConsumedCpuTimeNanos = sourceTree.getMaxConsumedCpuTimeNanos();
		}

		//Accumulate the child stats
		Iterator xIter = sourceTree.childIterator();
		while (xIter.hasNext() == true)
		{
			IInvocationNode parcelChild = (IInvocationNode) xIter.next();
			if (parcelChild != null)
			{
				IAccumInvocationNode localChild = getAccumChildNode(parcelChild.getServiceName());

				localChild.accumStatsTree(parcelChild);
			}
		}
	}

	private IAccumInvocationNode createAndAddChildNode(String key)
	{
		final IAccumInvocationNode xResult = createChildNode(key);

		// Stores the child under the requested key, so later lookups with that key find it.
		m_childrenByName.put(key, xResult);

		return xResult;
	}
}
