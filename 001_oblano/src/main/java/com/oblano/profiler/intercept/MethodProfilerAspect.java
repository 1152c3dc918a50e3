package com.oblano.profiler.intercept;

import com.oblano.tracy.aspects.IMethodCallData;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Reports each invocation of the profiled methods to the one registered
 * {@link IInvocationListener}: its begin, a thrown exception, its end. The
 * pointcut is made concrete where the profiled host is known, for example by
 * a concrete-aspect in META-INF/aop.xml for load-time weaving.
 */
@Aspect
public abstract class MethodProfilerAspect
{
    /**
     * Read and written only under the class lock. A registration made there is therefore seen by
     * invocations that start after it.
     */
    private static IInvocationListener s_listener = null;

    /**
     * Registers the listener, in place of any registered before.
     */
    public static synchronized void registerInvocationListener(IInvocationListener i_listener)
    {
        s_listener = i_listener;
    }

    /**
     * Unregisters the listener, if it is the registered one.
     */
    public static synchronized void unregisterInvocationListener(IInvocationListener i_listener)
    {
        if (s_listener == i_listener) {
            s_listener = null;
        }
    }

    /**
     * @return true if the listener, not null, is the registered one
     */
    public static synchronized boolean isRegistered(IInvocationListener i_listener)
    {
        return i_listener != null && s_listener == i_listener;
    }

    @Pointcut
    public abstract void profiledMethods();

    @Around("profiledMethods()")
    public Object profile(final ProceedingJoinPoint i_joinPoint)
        throws Throwable
    {
        final IInvocationListener xListener;
        // The listener is read once. An invocation that began with it reports its end to the same
        // listener, even if that listener is unregistered meanwhile.
        synchronized (MethodProfilerAspect.class) {
            xListener = s_listener;
        }
        if (xListener == null) {
            // With no listener the call proceeds, with no cost beyond the lock.
            return i_joinPoint.proceed();
        }
        final IInvocationContext xContext = xListener.notifyInvocationBegin(new IMethodCallData() {
            public Object[] getArguments()
            {
                // The arguments are taken from the join point only when the listener asks for
                // them.
                return i_joinPoint.getArgs();
            }
        });
        try {
            return i_joinPoint.proceed();
        } catch (Throwable xThrown) {
            // Recorded before the finally block runs, so the context knows the exception when its
            // end is reported. The same throwable is rethrown.
            xContext.setLastThrownException(xThrown);
            throw xThrown;
        } finally {
            xListener.notifyInvocationEnd(xContext);
        }
    }
}
