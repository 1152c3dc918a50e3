/*
 * Live details of one thread: its id, name, state and stack, its lock and lock owner, and its
 * native, suspended and deadlock flags.
 */
package com.oblano.profiler.data;

public interface IProfiledThreadInfo
{
	long getThreadId();

	String getThreadName();

	StackTraceElement[] getStackTrace();

	String getLockName();

	long getLockOwnerId();

	String getLockOwnerName();

	String getThreadStateText();

	boolean isInNative();

	boolean isSuspended();

	boolean isDeadlocked();
}
