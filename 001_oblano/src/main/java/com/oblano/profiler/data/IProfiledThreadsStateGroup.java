/*
 * The thread states of one sample, with a thread cap and a stack-trace flag.
 */
package com.oblano.profiler.data;

public interface IProfiledThreadsStateGroup
{
	IProfiledThreadState[] getThreadsState();

	int getThreadMaxCount();

	boolean isJavaStackTraceIncluded();
}
