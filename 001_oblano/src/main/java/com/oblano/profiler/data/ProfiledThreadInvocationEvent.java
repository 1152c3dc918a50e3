/*
 * Records a call entering or leaving a frame: the affected frame, the wall-clock milliseconds and
 * thread CPU nanoseconds at the event, and any thrown exception. Every field is fixed at
 * construction.
 */
package com.oblano.profiler.data;

public class ProfiledThreadInvocationEvent
{
	public ProfiledThreadInvocationEvent(
		IInvocationStackFrame i_affectedFrame,
		boolean i_isInvocationBeginEvent,
		long i_eventEarthTimeMillis,
		long i_eventThreadCpuTimeNanos,
		Throwable i_thrownException)
	{
		m_affectedFrame = i_affectedFrame;
		m_isInvocationBeginEvent = i_isInvocationBeginEvent;
		m_eventEarthTimeMillis = i_eventEarthTimeMillis;
		m_eventThreadCpuTimeNanos = i_eventThreadCpuTimeNanos;
		m_thrownException = i_thrownException;
	}

	public IInvocationStackFrame getAffectedFrame()
	{
		return m_affectedFrame;
	}

	public long getEventEarthTimeMillis()
	{
		return m_eventEarthTimeMillis;
	}

	public long getEventThreadCpuTimeNanos()
	{
		return m_eventThreadCpuTimeNanos;
	}

	public boolean isInvocationBeginEvent()
	{
		return m_isInvocationBeginEvent;
	}

	public boolean isInvocationEndEvent()
	{
		// This is the negation of the begin flag, so every event is exactly one of begin or end.
		return m_isInvocationBeginEvent == false;
	}

	public Throwable getThrownException()
	{
		return m_thrownException;
	}

	private final boolean m_isInvocationBeginEvent;
	private final long m_eventEarthTimeMillis;
	private final long m_eventThreadCpuTimeNanos;
	private final IInvocationStackFrame m_affectedFrame;
	private final Throwable m_thrownException;
}
