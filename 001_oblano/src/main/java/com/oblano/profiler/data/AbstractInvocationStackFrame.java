/*
 * Holds one active invocation on a thread's stack: the calling frame, and the wall-clock
 * milliseconds and thread CPU nanoseconds taken at entry. All three are fixed at construction.
 * Subclasses supply the invocation node that gathers statistics for the frame.
 */
package com.oblano.profiler.data;

public abstract class AbstractInvocationStackFrame implements IInvocationStackFrame
{
	public AbstractInvocationStackFrame(
		IInvocationStackFrame i_callingStackFrame,
		long i_beginEarthTimeMillis,
		long i_beginThreadCpuTimeNanos)
	{
		m_callingStackFrame = i_callingStackFrame;
		m_beginEarthTimeMillis = i_beginEarthTimeMillis;
		m_beginThreadCpuTimeNanos = i_beginThreadCpuTimeNanos;
	}

	public final long getBeginEarthTimeMillis()
	{
		return m_beginEarthTimeMillis;
	}

	public final long getBeginThreadCpuTimeNanos()
	{
		return m_beginThreadCpuTimeNanos;
	}

	public IInvocationStackFrame getCallingStackFrame()
	{
		return m_callingStackFrame;
	}

	public abstract IInvocationNode getInvocationNode();

	private final IInvocationStackFrame m_callingStackFrame;
	private final long m_beginEarthTimeMillis;
	private final long m_beginThreadCpuTimeNanos;
}
