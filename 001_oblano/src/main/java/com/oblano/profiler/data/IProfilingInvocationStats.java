/*
 * The root call-tree nodes gathered by one sampler, tagged with its id.
 */
package com.oblano.profiler.data;

public interface IProfilingInvocationStats
{
	ProfilingSamplerId getProfilingSamplerId();

	IInvocationNode[] getRootInvocations();
}
