/*
 * An invocation node that can merge another tree's statistics into itself.
 */
package com.oblano.profiler.data;

public interface IAccumInvocationNode extends IInvocationNode
{
	void accumStatsTree(IInvocationNode sourceTree);
}
