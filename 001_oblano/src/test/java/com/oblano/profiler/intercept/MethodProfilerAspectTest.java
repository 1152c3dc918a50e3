/*
 * Checks that MethodProfilerAspect keeps one invocation listener at a time: registering a second
 * replaces the first, unregistering a replaced listener leaves the current one, and null never
 * counts as registered.
 */
package com.oblano.profiler.intercept;

import static org.junit.Assert.*;

import com.oblano.tracy.aspects.IMethodCallData;

import org.junit.Test;

public class MethodProfilerAspectTest
{
    /**
     * Each call returns a new object, so the test's two listeners differ by identity; the hooks do
     * nothing because only registration is checked.
     */
    private static IInvocationListener listener()
    {
        return new IInvocationListener() {
            public IInvocationContext notifyInvocationBegin(IMethodCallData i_callData)
            {
                return null;
            }

            public void notifyInvocationEnd(IInvocationContext i_invocationContext)
            {
            }
        };
    }

    @Test
    public void keepsOneListenerAtATime()
    {
        IInvocationListener xFirst = listener();
        IInvocationListener xSecond = listener();
        assertFalse(MethodProfilerAspect.isRegistered(null));
        MethodProfilerAspect.registerInvocationListener(xFirst);
        MethodProfilerAspect.registerInvocationListener(xSecond);
        assertFalse(MethodProfilerAspect.isRegistered(xFirst));
        assertTrue(MethodProfilerAspect.isRegistered(xSecond));
        // xFirst is no longer registered, so this call must leave xSecond in place rather than
        // clear whatever listener is current.
        MethodProfilerAspect.unregisterInvocationListener(xFirst);
        assertTrue(MethodProfilerAspect.isRegistered(xSecond));
        MethodProfilerAspect.unregisterInvocationListener(xSecond);
        assertFalse(MethodProfilerAspect.isRegistered(xSecond));
        assertFalse(MethodProfilerAspect.isRegistered(null));
    }
}
