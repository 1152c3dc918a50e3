package com.oblano.profiler.intercept;

/**
 * The traced side of one intercepted invocation, told how it ends.
 */
public interface IInvocationContext
{
    /**
     * The invocation has returned or thrown.
     */
    void invocationHasEnded();

    /**
     * Records the exception the invocation is throwing.
     */
    void setLastThrownException(Throwable i_thrownException);
}
