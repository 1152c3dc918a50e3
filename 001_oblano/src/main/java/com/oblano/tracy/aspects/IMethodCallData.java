package com.oblano.tracy.aspects;

/**
 * The data of an intercepted method call.
 */
public interface IMethodCallData
{
    /**
     * @return the arguments the method was called with
     */
    Object[] getArguments();
}
