/*
 * A snapshot of one profiled thread. It holds the thread, its name, the root invocation node, the
 * array of active frames, and the last begin or end event. The event is null when the
 * three-argument constructor is used. getThreadInfo returns null at this level.
 */
package com.oblano.profiler.data;

public abstract class AbstractProfiledThreadState implements IProfiledThreadState {

	public AbstractProfiledThreadState(
			final Thread srcThread,
			final IInvocationNode rootInvocation,
			final IInvocationStackFrame[] frames,
			final ProfiledThreadInvocationEvent lastInvocationEvent)
	{
		thread = srcThread;
		// The name is read once here, so it stays as it was even if the thread is renamed later.
		m_threadName = srcThread.getName();
		m_rootInvocation = rootInvocation;
		m_frames = frames;
		m_lastInvocationEvent = lastInvocationEvent;
	}

	public AbstractProfiledThreadState(
		final Thread srcThread,
		final IInvocationNode rootInvocation,
		final IInvocationStackFrame[] frames)
	{
		this(srcThread, rootInvocation, frames, null);
	}

	public IInvocationStackFrame[] getFrames()
	{
		// Returns the stored array itself, so changes made by a caller show up in this state.
		return m_frames;
	}

	public ProfiledThreadInvocationEvent getLastInvocationEvent()
	{
		return m_lastInvocationEvent;
	}

	public IInvocationNode getRootInvocation()
	{
		return m_rootInvocation;
	}

	public String getThreadName()
	{
		return m_threadName;
	}

	protected final String m_threadName;
	protected IInvocationNode m_rootInvocation;
	protected ProfiledThreadInvocationEvent m_lastInvocationEvent;
	protected IInvocationStackFrame[] m_frames;

	private Thread thread = null;

	public Thread getThread() {
		return thread;
	}

	public IProfiledThreadInfo getThreadInfo() {
		return null;
	}
}
