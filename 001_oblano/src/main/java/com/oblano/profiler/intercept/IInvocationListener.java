package com.oblano.profiler.intercept;

import com.oblano.tracy.aspects.IMethodCallData;

/**
 * Told by {@link MethodProfilerAspect} of each intercepted invocation's begin and end.
 */
public interface IInvocationListener
{
    /**
     * @return the context that the end of this invocation is reported to
     */
    IInvocationContext notifyInvocationBegin(IMethodCallData i_callData);

    /**
     * Called once for each begin, with the context that begin returned, also when the invocation
     * throws.
     */
    void notifyInvocationEnd(IInvocationContext i_invocationContext);
}
