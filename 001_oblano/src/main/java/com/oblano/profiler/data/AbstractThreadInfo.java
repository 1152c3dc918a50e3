/*
 * Answers thread id, name, state and stack trace by querying the wrapped Thread on every call, so
 * each value reflects the thread at query time. Lock details and the suspended, native and
 * deadlock flags are left to subclasses. The public constructor rejects a null thread.
 */
package com.oblano.profiler.data;

import org.apache.commons.lang.NullArgumentException;

public abstract class AbstractThreadInfo
	implements
		IProfiledThreadInfo
{
	private Thread mThread = null;

	@SuppressWarnings({"unused"})
	private AbstractThreadInfo()
	{
		//NOOP
	}

	public AbstractThreadInfo(final Thread source)
	{
		if (null == source)
		{
			throw new NullArgumentException("source");
		}

		mThread = source;
	}

	protected Thread getThread()
	{
		return mThread;
	}

	public StackTraceElement[] getStackTrace()
	{
		return mThread.getStackTrace();
	}

	public long getThreadId()
	{
		return mThread.getId();
	}

	public String getThreadName()
	{
		return mThread.getName();
	}

	public String getThreadStateText()
	{
		// Returns the Thread.State constant name, such as "RUNNABLE" or "BLOCKED".
		return mThread.getState().name();
	}

	public abstract boolean isSuspended();

	public abstract boolean isInNative();

	public abstract boolean isDeadlocked();

	public abstract String getLockOwnerName();

	public abstract long getLockOwnerId();

	public abstract String getLockName();
}
