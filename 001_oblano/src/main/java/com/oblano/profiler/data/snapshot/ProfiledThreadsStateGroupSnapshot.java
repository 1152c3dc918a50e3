/*
 * Freezes a group of thread states together with its thread maximum and stack-trace flag.
 * takeSnapshot keeps the source's state array when every entry already is a
 * ProfiledThreadStateSnapshot, and otherwise has ProfiledThreadStateSnapshot copy them.
 */
package com.oblano.profiler.data.snapshot;

import com.oblano.profiler.data.IProfiledThreadState;
import com.oblano.profiler.data.IProfiledThreadsStateGroup;

/**
 * A copy of the states of the profiled threads.
 */
public class ProfiledThreadsStateGroupSnapshot implements IProfiledThreadsStateGroup
{
    private final IProfiledThreadState[] m_threadsState;
    private final int m_threadMaxCount;
    private final boolean m_isJavaStackTraceIncluded;

    private ProfiledThreadsStateGroupSnapshot(IProfiledThreadState[] i_threadsState, int i_threadMaxCount, boolean i_isJavaStackTraceIncluded)
    {
        m_threadsState = i_threadsState;
        m_threadMaxCount = i_threadMaxCount;
        m_isJavaStackTraceIncluded = i_isJavaStackTraceIncluded;
    }

    /**
     * Copies the group; the states it gives that are not snapshots yet are copied too.
     */
    public static ProfiledThreadsStateGroupSnapshot takeSnapshot(IProfiledThreadsStateGroup i_source)
    {
        IProfiledThreadState[] xStates = i_source.getThreadsState();
        // One state that is not a snapshot causes the whole array to be copied, snapshots
        // included; for example [snapshot, live] gives two new copies. An empty array has nothing
        // to copy and is kept as it is.
        for (int xIdx = 0; xIdx < xStates.length; xIdx++) {
            if (!(xStates[xIdx] instanceof ProfiledThreadStateSnapshot)) {
                // The source's stack-trace flag decides whether each copy carries its thread's
                // info.
                xStates = ProfiledThreadStateSnapshot.takeSnapshot(xStates, i_source.isJavaStackTraceIncluded());
                break;
            }
        }
        return new ProfiledThreadsStateGroupSnapshot(xStates, i_source.getThreadMaxCount(), i_source.isJavaStackTraceIncluded());
    }

    public IProfiledThreadState[] getThreadsState()
    {
        return m_threadsState;
    }

    public int getThreadMaxCount()
    {
        return m_threadMaxCount;
    }

    public boolean isJavaStackTraceIncluded()
    {
        return m_isJavaStackTraceIncluded;
    }
}
