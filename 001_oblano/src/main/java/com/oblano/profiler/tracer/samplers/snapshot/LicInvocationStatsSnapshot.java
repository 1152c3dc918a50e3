/*
 * Builds a license-checked copy of a TracerInvocationStats. LicInvocationNodeSnapshot.takeSnapshot
 * copies the roots, then validate returns the roots to keep and a count of accountable nodes. The
 * result holds these together with the sampler id.
 */
package com.oblano.profiler.tracer.samplers.snapshot;

import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.data.ProfilingSamplerId;
import com.oblano.profiler.tracer.samplers.TracerInvocationStats;

/**
 * A copy of a tracer's invocation stats under the license's volume rule: its
 * roots are {@link LicInvocationNodeSnapshot} copies passed through
 * {@link LicInvocationNodeSnapshot#validate(LicInvocationNodeSnapshot[])}.
 */
public final class LicInvocationStatsSnapshot implements ILicProfilingInvocationStats {

	private final ProfilingSamplerId m_profilingSamplerId;
	private final IInvocationNode[] m_rootInvocations;
	private final long m_accountableNodeCount;

	private LicInvocationStatsSnapshot(ProfilingSamplerId i_profilingSamplerId, IInvocationNode[] i_rootInvocations, long i_accountableNodeCount) {
		m_profilingSamplerId = i_profilingSamplerId;
		m_rootInvocations = i_rootInvocations;
		m_accountableNodeCount = i_accountableNodeCount;
	}

	/**
	 * Stats without any root have nothing to validate, and no accountable node.
	 */
	public static LicInvocationStatsSnapshot takeSnapshot(TracerInvocationStats i_source) {
		// Here a null result means there was no root to copy. In that case this path hands out a
		// zero-length root array, not null.
		LicInvocationNodeSnapshot[] xRoots = LicInvocationNodeSnapshot.takeSnapshot(i_source.getRootInvocations());
		if (xRoots == null) {
			return new LicInvocationStatsSnapshot(i_source.getProfilingSamplerId(), new IInvocationNode[0], 0);
		}
		LicInvocationNodeSnapshot.Validated xValidated = LicInvocationNodeSnapshot.validate(xRoots);
		// The stored roots are the ones validate returns, not xRoots itself, and they come with
		// the count that validate reports.
		return new LicInvocationStatsSnapshot(i_source.getProfilingSamplerId(), xValidated.getRootNodes(), xValidated.getAccountableNodeCount());
	}

	public ProfilingSamplerId getProfilingSamplerId() {
		return m_profilingSamplerId;
	}

	public IInvocationNode[] getRootInvocations() {
		return m_rootInvocations;
	}

	public long getAccountableNodeCount() {
		return m_accountableNodeCount;
	}
}
