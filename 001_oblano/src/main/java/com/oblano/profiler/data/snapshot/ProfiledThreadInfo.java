package com.oblano.profiler.data.snapshot;

import com.oblano.profiler.data.AbstractThreadInfo;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

/**
 * Thread info whose lock, suspension, native and deadlock answers come from
 * the JVM's thread management, read when asked.
 */
public class ProfiledThreadInfo extends AbstractThreadInfo
{
    public ProfiledThreadInfo(Thread i_source)
    {
        super(i_source);
    }

    /**
     * @return the thread's management info, or null once it has ended
     */
    private ThreadInfo managementInfo()
    {
        // Each call asks the JVM again, so answers describe the thread now, not when the snapshot
        // was taken. The result is null for a thread that has ended.
        return ManagementFactory.getThreadMXBean().getThreadInfo(getThreadId());
    }

    public boolean isSuspended()
    {
        ThreadInfo xInfo = managementInfo();
        return xInfo != null && xInfo.isSuspended();
    }

    public boolean isInNative()
    {
        ThreadInfo xInfo = managementInfo();
        return xInfo != null && xInfo.isInNative();
    }

    public boolean isDeadlocked()
    {
        ThreadMXBean xBean = ManagementFactory.getThreadMXBean();
        // findDeadlockedThreads also counts waits on ownable synchronizers. Where the JVM does not
        // track those, only monitor deadlocks are found. Both return null when no thread is
        // deadlocked.
        long[] xDeadlocked = xBean.isSynchronizerUsageSupported() ? xBean.findDeadlockedThreads() : xBean.findMonitorDeadlockedThreads();
        if (xDeadlocked != null) {
            for (int xIdx = 0; xIdx < xDeadlocked.length; xIdx++) {
                if (xDeadlocked[xIdx] == getThreadId()) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getLockOwnerName()
    {
        ThreadInfo xInfo = managementInfo();
        return (xInfo == null) ? null : xInfo.getLockOwnerName();
    }

    /**
     * @return the id of the thread that holds the lock this one waits for, or -1
     */
    public long getLockOwnerId()
    {
        ThreadInfo xInfo = managementInfo();
        // Also -1 once the thread has ended.
        return (xInfo == null) ? -1L : xInfo.getLockOwnerId();
    }

    public String getLockName()
    {
        ThreadInfo xInfo = managementInfo();
        return (xInfo == null) ? null : xInfo.getLockName();
    }
}
