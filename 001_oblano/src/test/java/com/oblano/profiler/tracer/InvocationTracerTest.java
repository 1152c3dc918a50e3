/*
 * Traces invocations through InvocationTracer and checks the ProfilingDataSample it returns. The
 * first test runs one nested pattern on two threads and expects both runs to merge into one tree
 * with summed counts, exceptions and timings. The second resets counters while a thread is parked
 * inside traced calls, then checks the thread dump and the sample after it. The third changes
 * java.version to check how the version is parsed.
 */
package com.oblano.profiler.tracer;

import static org.junit.Assert.*;

import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.data.IProfiledThreadState;
import com.oblano.profiler.data.IProfilingInvocationStats;
import com.oblano.profiler.data.ProfilingSamplerId;
import com.oblano.profiler.data.snapshot.ProfilingDataSample;
import com.oblano.profiler.intercept.IInvocationContext;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;

public class InvocationTracerTest
{
    @BeforeClass
    public static void licensed()
    {
        // Loading LicensedProfiler runs its static block, which installs an unlimited licence on
        // INSTANCE before any sample is taken; the assertion only forces that load.
        assertNotNull(LicensedProfiler.INSTANCE);
    }

    /** Runs top, which calls child twice, the second time throwing through top. */
    public static void runTopWithChildren(InvocationTracer i_tracer)
        throws InterruptedException
    {
        // Arguments are the calling service key, then the service key; a null caller makes P/a:top
        // a root.
        IInvocationContext xTop = i_tracer.traceInvocationBegin(null, "P/a:top");
        IInvocationContext xChild = i_tracer.traceInvocationBegin("P/a:top", "P/a:child");
        Thread.sleep(5);
        xChild.invocationHasEnded();
        // This second call's context is not kept, and xChild ends it; the tests count it as a
        // second P/a:child invocation, two per run.
        i_tracer.traceInvocationBegin("P/a:top", "P/a:child");
        Exception xThrown = new IllegalStateException("failed");
        // The same exception is reported once by the child and once by top, so each run adds one
        // exception to each node.
        xChild.setLastThrownException(xThrown);
        xChild.invocationHasEnded();
        xTop.setLastThrownException(xThrown);
        xTop.invocationHasEnded();
    }

    @Test
    public void countsNestedInvocationsOfSeveralThreads()
        throws Exception
    {
        // Per the assertions below, the sample reports the server name trimmed to "srv".
        final InvocationTracer xTracer = new InvocationTracer(" srv ", "act");
        Thread xOther = new Thread() {
            public void run()
            {
                try {
                    runTopWithChildren(xTracer);
                } catch (InterruptedException xE) {
                }
            }
        };
        xOther.start();
        runTopWithChildren(xTracer);
        xOther.join();
        // Runs after join, so both threads are done; it adds a second root beside the merged
        // P/a:top.
        xTracer.traceInvocationBegin(null, "P/b:alone").invocationHasEnded();

        ProfilingDataSample xSample = xTracer.getDataSample(new SnapshotParameters().withServiceCountersIncluded(true));
        assertEquals("srv", xSample.getMetadata().getServerName());
        assertEquals("act", xSample.getMetadata().getName());
        // Two threads traced calls, so the max thread count is 2; no thread dump was asked for, so
        // the running state is null.
        assertEquals(2, xSample.getMetadata().getThreadMaxCount());
        assertNull(xSample.getRunningServicesState());
        IProfilingInvocationStats xStats = xSample.getInvocationStats();
        assertSame(ProfilingSamplerId.ADHOC_LEGACY, xStats.getProfilingSamplerId());
        assertEquals(2, xStats.getRootInvocations().length);

        IInvocationNode xTop = root(xStats, "P/a:top");
        // Two runs give top 2 invocations and 2 exceptions, and child 4 invocations and 2
        // exceptions; the 5 ms sleep in each first child puts the max at 5 ms or more.
        assertEquals(2, xTop.getInvocationCount());
        assertEquals(2, xTop.getExceptionCount());
        assertNull(xTop.getCallingServiceName());
        IInvocationNode xChild = xTop.getChildNodes()[0];
        assertEquals(1, xTop.getChildNodes().length);
        assertEquals(4, xChild.getInvocationCount());
        assertEquals(2, xChild.getExceptionCount());
        assertEquals("P/a:top", xChild.getCallingServiceName());
        assertTrue(xChild.getMinElapsedTimeMillis() <= xChild.getMaxElapsedTimeMillis());
        assertTrue(xChild.getMaxElapsedTimeMillis() >= 5);
        assertTrue(xTop.getTotalElapsedTimeMillis() >= xChild.getTotalElapsedTimeMillis());
        assertTrue(xTop.getTotalConsumedCpuTimeNanos() > 0);
        assertEquals(1, root(xStats, "P/b:alone").getInvocationCount());
        assertEquals(0, root(xStats, "P/b:alone").getExceptionCount());
    }

    @Test
    public void resetsCountersAndSnapshotsRunningThreads()
        throws Exception
    {
        // With a null name the metadata reads "UNKNOWN".
        InvocationTracer xTracer = new InvocationTracer(null, null);
        runTopWithChildren(xTracer);
        CountDownLatch xRelease = new CountDownLatch(1);
        Thread xRunning = startInside(xTracer, xRelease);

        // Samples with a reset, a thread dump and Java stack traces while runner is still parked
        // inside P/a:slow and P/a:wait.
        ProfilingDataSample xSample = xTracer.getDataSample(new SnapshotParameters().withServiceCountersIncluded(true)
            .withServiceCountersReset(true).withThreadDumpIncluded(true).withJavaStackTraceIncluded(true));
        assertEquals("UNKNOWN", xSample.getMetadata().getName());
        assertEquals(1, xSample.getInvocationStats().getRootInvocations().length);
        IProfiledThreadState[] xThreads = xSample.getRunningServicesState().getThreadsState();
        assertEquals(1, xThreads.length);
        assertTrue(xSample.getRunningServicesState().isJavaStackTraceIncluded());
        assertEquals("runner", xThreads[0].getThreadName());
        // Frame 1 is P/a:wait and points back to frame 0 as its calling frame.
        assertEquals(2, xThreads[0].getFrames().length);
        assertEquals("P/a:wait", xThreads[0].getFrames()[1].getInvocationNode().getServiceName());
        assertSame(xThreads[0].getFrames()[0], xThreads[0].getFrames()[1].getCallingStackFrame());
        assertTrue(xThreads[0].getLastInvocationEvent().isInvocationBeginEvent());
        assertEquals(xRunning.getId(), xThreads[0].getThreadInfo().getThreadId());
        // Parked on the latch, the thread reports WAITING, a lock owner id of -1 and no deadlock.
        assertEquals("WAITING", xThreads[0].getThreadInfo().getThreadStateText());
        assertEquals(-1L, xThreads[0].getThreadInfo().getLockOwnerId());
        assertFalse(xThreads[0].getThreadInfo().isDeadlocked());

        // Once runner has finished, the captured state must stay as sampled: root count 0, still
        // two frames.
        xRelease.countDown();
        xRunning.join();
        assertEquals(0, xThreads[0].getRootInvocation().getInvocationCount());
        assertEquals(2, xThreads[0].getFrames().length);

        ProfilingDataSample xNext = xTracer.getDataSample(new SnapshotParameters().withServiceCountersIncluded(true).withThreadDumpIncluded(true));
        // The previous sample reset the counters, so this sampling period starts exactly where
        // that one ended.
        assertEquals(xSample.getMetadata().getSamplingEndTime(), xNext.getMetadata().getSamplingBeginTime());
        assertEquals(1, xNext.getInvocationStats().getRootInvocations().length);
        // Only the runner's tree, finished after the reset, remains; P/a:top from before is gone.
        IInvocationNode xWait = root(xNext.getInvocationStats(), "P/a:slow").getChildNodes()[0];
        assertEquals("P/a:wait", xWait.getServiceName());
        assertEquals(1, xWait.getInvocationCount());
        // A dump was asked for, so the state exists but is empty, as no thread is inside a traced
        // call; stack traces were not asked for.
        assertEquals(0, xNext.getRunningServicesState().getThreadsState().length);
        assertFalse(xNext.getRunningServicesState().isJavaStackTraceIncluded());
    }

    @Test
    public void readsTheVersionOfAJavaWithoutAMinorNumber()
        throws Exception
    {
        String xVersion = System.getProperty("java.version");
        Method xMainVersion = InvocationTracer.class.getDeclaredMethod("jvmMainVersion", new Class[0]);
        Method xLibraryBaseName = AbstractInvocationProfiler.class.getDeclaredMethod("getLibraryBaseName", new Class[0]);
        xMainVersion.setAccessible(true);
        xLibraryBaseName.setAccessible(true);
        try {
            // A version with no minor part, bare or with a suffix, must parse to 21 and not give
            // the name ending "_sp", while "1.4.2_19" does.
            System.setProperty("java.version", "21");
            assertEquals(21f, ((Float) xMainVersion.invoke(null, new Object[0])).floatValue(), 0f);
            assertFalse(((String) xLibraryBaseName.invoke(null, new Object[0])).endsWith("_sp"));
            System.setProperty("java.version", "21-ea");
            assertEquals(21f, ((Float) xMainVersion.invoke(null, new Object[0])).floatValue(), 0f);
            System.setProperty("java.version", "1.4.2_19");
            assertTrue(((String) xLibraryBaseName.invoke(null, new Object[0])).endsWith("_sp"));
        } finally {
            // Restores the real version for the rest of the JVM.
            System.setProperty("java.version", xVersion);
        }
    }

    /** Starts a thread "runner" that waits for the release inside P/a:slow, inside P/a:wait, and returns once it waits. */
    public static Thread startInside(final InvocationTracer i_tracer, final CountDownLatch i_release)
        throws InterruptedException
    {
        final CountDownLatch xInside = new CountDownLatch(1);
        Thread xResult = new Thread("runner") {
            public void run()
            {
                IInvocationContext xContext = i_tracer.traceInvocationBegin(null, "P/a:slow");
                i_tracer.traceInvocationBegin("P/a:slow", "P/a:wait");
                xInside.countDown();
                try {
                    i_release.await();
                } catch (InterruptedException xE) {
                }
                // Both calls are ended through the outer context; the next sample then finds
                // P/a:wait once under P/a:slow.
                xContext.invocationHasEnded();
                xContext.invocationHasEnded();
            }
        };
        xResult.start();
        xInside.await();
        // countDown runs before the runner reaches await, so xInside alone does not show it is
        // parked; polling until WAITING lets the dump see the asserted state.
        while (xResult.getState() != Thread.State.WAITING) {
            Thread.sleep(1);
        }
        return xResult;
    }

    /**
     * Linear search by service name; null when no root matches, so a missing node fails the caller
     * with a NullPointerException.
     */
    static IInvocationNode root(IProfilingInvocationStats i_stats, String i_serviceName)
    {
        IInvocationNode[] xRoots = i_stats.getRootInvocations();
        for (int xIdx = 0; xIdx < xRoots.length; xIdx++) {
            if (xRoots[xIdx].getServiceName().equals(i_serviceName)) {
                return xRoots[xIdx];
            }
        }
        return null;
    }
}
