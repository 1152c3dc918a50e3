package com.oblano.profiler.tracer.samplers.snapshot;

import com.oblano.profiler.data.IProfilingInvocationStats;

/**
 * Invocation stats that also report the number of nodes accountable under the license.
 */
public interface ILicProfilingInvocationStats extends IProfilingInvocationStats {
    /**
     * @return returns accountable number of nodes within all invocation tree(s) 
     * @see com.oblano.profiler.tracer.AbstractInvocationProfiler.LicenseInfo 
     */
    public long getAccountableNodeCount();
     
}//itf
