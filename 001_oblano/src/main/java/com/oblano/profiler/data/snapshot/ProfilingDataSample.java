/*
 * Holds one profiling sample and, through takeSnapshot, detaches it from live profiler objects:
 * the metadata is rebuilt as ProfilingMetadata, the invocation stats become an
 * InvocationStatsSnapshot and the thread states a ProfiledThreadsStateGroupSnapshot. The public
 * constructor takes its parts as given, without copying.
 */
package com.oblano.profiler.data.snapshot;

import com.oblano.profiler.data.IProfiledThreadsStateGroup;
import com.oblano.profiler.data.IProfilingDataSample;
import com.oblano.profiler.data.IProfilingInvocationStats;
import com.oblano.profiler.data.IProfilingMetadata;

/**
 * A sample of profiling data: metadata, invocation stats and running threads,
 * the last two each possibly absent.
 */
public class ProfilingDataSample implements IProfilingDataSample
{
    private final IProfilingMetadata m_metadata;
    private final IProfilingInvocationStats m_invocationStats;
    private final IProfiledThreadsStateGroup m_runningServicesState;

    public ProfilingDataSample(
        IProfilingMetadata i_metadata,
        IProfilingInvocationStats i_invocationStats,
        IProfiledThreadsStateGroup i_runningServicesState)
    {
        m_metadata = i_metadata;
        m_invocationStats = i_invocationStats;
        m_runningServicesState = i_runningServicesState;
    }

    /**
     * Copies a sample into snapshot classes, so that it no longer depends on its source.
     */
    public static ProfilingDataSample takeSnapshot(IProfilingDataSample i_source)
    {
        IProfilingMetadata xMeta = i_source.getMetadata();
        // Metadata that already is a ProfilingMetadata is kept as it is, and null stays null.
        if (xMeta != null && !(xMeta instanceof ProfilingMetadata)) {
            // The copy is rebuilt from the source's six getters, and because it is a
            // ProfilingMetadata, a later takeSnapshot keeps it unchanged.
            xMeta = ProfilingMetadata.createMetadata(xMeta.getSamplerId(), xMeta.getName(), xMeta.getServerName(),
                xMeta.getSamplingBeginTime(), xMeta.getSamplingEndTime(), xMeta.getThreadMaxCount());
        }
        IProfilingInvocationStats xStats = i_source.getInvocationStats();
        IProfiledThreadsStateGroup xThreads = i_source.getRunningServicesState();
        // Absent stats or thread states stay null in the copy instead of becoming empty snapshots,
        // so readers of a sample still have to check for null.
        return new ProfilingDataSample(
            xMeta,
            (xStats == null) ? null : InvocationStatsSnapshot.takeSnapshot(xStats.getProfilingSamplerId(), xStats.getRootInvocations()),
            (xThreads == null) ? null : ProfiledThreadsStateGroupSnapshot.takeSnapshot(xThreads));
    }

    public IProfilingMetadata getMetadata()
    {
        return m_metadata;
    }

    public IProfilingInvocationStats getInvocationStats()
    {
        return m_invocationStats;
    }

    public IProfiledThreadsStateGroup getRunningServicesState()
    {
        return m_runningServicesState;
    }
}
