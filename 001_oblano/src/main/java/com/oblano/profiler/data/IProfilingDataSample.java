/*
 * One sample combining invocation statistics, its metadata and the running thread states.
 */
package com.oblano.profiler.data;

public interface IProfilingDataSample
{
	IProfilingInvocationStats getInvocationStats();

	IProfilingMetadata getMetadata();

	IProfiledThreadsStateGroup getRunningServicesState();
}
