/*
 * A read-only view of one call-tree node: service and caller names, parent and children,
 * invocation and exception counts, elapsed-time and CPU-time totals with their extremes, and how
 * many nodes it aggregates.
 */
package com.oblano.profiler.data;

import java.util.Iterator;

public interface IInvocationNode
{
	public static final int SINGLE_AGGREGATED_NODE = 1;

	String getCallingServiceName();

	IInvocationNode getChildNode(String serviceName);

	Iterator childIterator();

	IInvocationNode getParent();

	IInvocationNode[] getChildNodes();

	long getExceptionCount();

	long getInvocationCount();

	long getMaxConsumedCpuTimeNanos();

	long getMaxElapsedTimeMillis();

	long getMinConsumedCpuTimeNanos();

	long getMinElapsedTimeMillis();

	String getServiceName();

	long getTotalConsumedCpuTimeNanos();

	long getTotalElapsedTimeMillis();

	int getAggregatedCount();
}
