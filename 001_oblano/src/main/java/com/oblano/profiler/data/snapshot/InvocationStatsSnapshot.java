/*
 * Copies a sampler id and its root invocation trees, each root through
 * InvocationNodeSnapshot.takeSnapshot, so the stats no longer follow their source.
 */
package com.oblano.profiler.data.snapshot;

import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.data.IProfilingInvocationStats;
import com.oblano.profiler.data.ProfilingSamplerId;

/**
 * A copy of a sampler's root invocation trees.
 */
public class InvocationStatsSnapshot implements IProfilingInvocationStats
{
    private final ProfilingSamplerId m_samplerId;
    private final IInvocationNode[] m_rootInvocations;

    /**
     * Private, so instances come only from takeSnapshot, which hands over a freshly built array.
     */
    private InvocationStatsSnapshot(ProfilingSamplerId i_samplerId, IInvocationNode[] i_rootInvocations)
    {
        m_samplerId = i_samplerId;
        m_rootInvocations = i_rootInvocations;
    }

    public static InvocationStatsSnapshot takeSnapshot(ProfilingSamplerId i_samplerId, IInvocationNode[] i_rootInvocations)
    {
        // A null root array becomes an empty one. A null root stays null in its slot, and a root
        // that already is a snapshot is shared rather than copied.
        IInvocationNode[] xRoots = new IInvocationNode[(i_rootInvocations == null) ? 0 : i_rootInvocations.length];
        for (int xIdx = 0; xIdx < xRoots.length; xIdx++) {
            xRoots[xIdx] = InvocationNodeSnapshot.takeSnapshot(i_rootInvocations[xIdx]);
        }
        return new InvocationStatsSnapshot(i_samplerId, xRoots);
    }

    public ProfilingSamplerId getProfilingSamplerId()
    {
        return m_samplerId;
    }

    public IInvocationNode[] getRootInvocations()
    {
        return m_rootInvocations;
    }
}
