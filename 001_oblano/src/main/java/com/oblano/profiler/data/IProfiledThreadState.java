/*
 * A thread's profiling snapshot: the thread, its name, open frames, last event, root node and
 * details.
 */
package com.oblano.profiler.data;

public interface IProfiledThreadState
{
	Thread getThread();

	String getThreadName();

	IInvocationStackFrame[] getFrames();

	ProfiledThreadInvocationEvent getLastInvocationEvent();

	IInvocationNode getRootInvocation();

	IProfiledThreadInfo getThreadInfo();
}
