/*
 * One active call on a thread: its node, calling frame and start times.
 */
package com.oblano.profiler.data;

public interface IInvocationStackFrame
{
	IInvocationNode getInvocationNode();

	IInvocationStackFrame getCallingStackFrame();

	long getBeginEarthTimeMillis();

	long getBeginThreadCpuTimeNanos();
}
