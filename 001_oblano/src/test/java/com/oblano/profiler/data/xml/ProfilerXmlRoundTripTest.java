/*
 * Round-trips tracer samples through the profiler XML format. One test writes invocation counters,
 * parses them back with ProfilerXmlReader, compares them, and merges the parsed tree into fresh
 * counters. The other prints running threads with their Java stack traces and looks for the
 * expected markup.
 */
package com.oblano.profiler.data.xml;

import static org.junit.Assert.*;

import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.data.IProfilingDataSample;
import com.oblano.profiler.data.ProfilingSamplerId;
import com.oblano.profiler.data.snapshot.ProfilingDataSample;
import com.oblano.profiler.tracer.InvocationTracer;
import com.oblano.profiler.tracer.InvocationTracerTest;
import com.oblano.profiler.tracer.LicensedProfiler;
import com.oblano.profiler.tracer.SnapshotParameters;
import com.oblano.profiler.tracer.samplers.TracerInvocationStats;
import com.oblano.profiler.util.XmlPrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProfilerXmlRoundTripTest
{
    @BeforeClass
    public static void licensed()
    {
        // Both tests need the licensed profiler, and a failure here stops the class before any
        // test runs.
        assertNotNull(LicensedProfiler.INSTANCE);
    }

    @Test
    public void writesASampleAndReadsTheSameCountersBack()
        throws Exception
    {
        // The ampersand in the server name checks encoding: it must print as &amp; and read back
        // as a plain ampersand.
        InvocationTracer xTracer = new InvocationTracer("srv & co", null);
        InvocationTracerTest.runTopWithChildren(xTracer);
        // Asks for service counters only, and the counters of the top invocation from
        // runTopWithChildren are what the rest of the test compares.
        ProfilingDataSample xSample = xTracer.getDataSample(new SnapshotParameters().withServiceCountersIncluded(true));

        InputStream xIn = ProfilerXmlTool.openXmlStream(xSample);
        ByteArrayOutputStream xXml = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1, so the whole document is in memory for
        // both the text checks and the parse.
        for (int xByte; (xByte = xIn.read()) != -1;) {
            xXml.write(xByte);
        }
        String xText = xXml.toString("UTF-8");
        assertTrue(xText, xText.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<service-counters version=\"1.1\""));
        assertTrue(xText.indexOf("server-name=\"srv &amp; co\" sampler-lifecycle=\"ADHOC_LEGACY\" sampler-name=\"ADHOC\"") != -1);

        // Sets the SAX property org.xml.sax.parser to Piccolo before the reader parses, and it
        // stays set for the rest of the JVM.
        System.setProperty("org.xml.sax.parser", "com.bluecast.xml.Piccolo");
        IProfilingDataSample xBack = new ProfilerXmlReader().parse(new ByteArrayInputStream(xXml.toByteArray()));
        assertEquals("ADHOC_LEGACY", xBack.getMetadata().getSamplerId().getLifeCycleKey());
        assertEquals("ADHOC", xBack.getMetadata().getSamplerId().getName());
        assertEquals("srv & co", xBack.getMetadata().getServerName());
        assertEquals(xSample.getMetadata().getSamplingBeginTime(), xBack.getMetadata().getSamplingBeginTime());
        assertEquals(xSample.getMetadata().getSamplingEndTime(), xBack.getMetadata().getSamplingEndTime());

        IInvocationNode xTop = xSample.getInvocationStats().getRootInvocations()[0];
        IInvocationNode xTopBack = xBack.getInvocationStats().getRootInvocations()[0];
        assertSameCounters(xTop, xTopBack);
        // In the parsed tree the child is found by its service name, not by position, while the
        // source side takes its first child.
        assertSameCounters(xTop.getChildNodes()[0], xTopBack.getChildNode("P/a:child"));
        // The parsed child's parent must be the parsed top node itself, not an equal copy.
        assertSame(xTopBack, xTopBack.getChildNodes()[0].getParent());

        // a tree read back, whose nodes are no accumulating nodes, merges into counters
        TracerInvocationStats xMerged = new TracerInvocationStats(ProfilingSamplerId.ADHOC_LEGACY);
        xMerged.accumCounterTree(xTopBack);
        // After the parsed tree is merged into empty counters, the merged root's child must carry
        // the same counters as the parsed child.
        assertSameCounters(xTopBack.getChildNode("P/a:child"), xMerged.getRootInvocations()[0].getChildNode("P/a:child"));
    }

    @Test
    public void printsRunningThreadsWithTheirJavaStackTraces()
        throws Exception
    {
        // The second argument shows up as the prefix of the printed sample-key, as checked below.
        InvocationTracer xTracer = new InvocationTracer("srv", "act");
        CountDownLatch xRelease = new CountDownLatch(1);
        Thread xRunning = InvocationTracerTest.startInside(xTracer, xRelease);
        ProfilingDataSample xSample = xTracer.getDataSample(new SnapshotParameters().withThreadDumpIncluded(true).withJavaStackTraceIncluded(true));
        // the thread info is read when printed, while the thread still waits
        StringWriter xOut = new StringWriter();
        // Printing happens before the latch is released, so the runner is still inside its traced
        // invocation and still waiting.
        ProfilerXmlTool.print(new XmlPrinter(xOut, null), xSample);
        xRelease.countDown();
        xRunning.join();
        String xText = xOut.toString();
        assertTrue(xText, xText.indexOf("sample-key=\"act-") != -1);
        assertTrue(xText.indexOf("sampler-lifecycle=\"\" sampler-name=\"\"") != -1);
        assertTrue(xText.indexOf("<running-threads><running-thread thread-name=\"runner\"") != -1);
        // The invocation has not ended yet, so its counters show a call-count of 0.
        assertTrue(xText.indexOf("<counters><invocation service=\"P/a:slow\" call-count=\"0\"") != -1);
        assertTrue(xText.indexOf("<call-stack><frame service=\"P/a:slow\"") != -1);
        // WAITING is the runner's state while it is blocked on the latch.
        assertTrue(xText.indexOf("<thread-info thread-id=\"" + xRunning.getId() + "\" state-text=\"WAITING\">") != -1);
        assertTrue(xText.indexOf("<stack-element class-name=\"com.oblano.profiler.tracer.InvocationTracerTest$") != -1);
    }

    /**
     * Compares only part of the counters: the name, the invocation and exception counts, total
     * elapsed and CPU time, minimum elapsed time and maximum CPU time.
     */
    private static void assertSameCounters(IInvocationNode i_expected, IInvocationNode i_actual)
    {
        assertEquals(i_expected.getServiceName(), i_actual.getServiceName());
        assertEquals(i_expected.getInvocationCount(), i_actual.getInvocationCount());
        assertEquals(i_expected.getExceptionCount(), i_actual.getExceptionCount());
        assertEquals(i_expected.getTotalElapsedTimeMillis(), i_actual.getTotalElapsedTimeMillis());
        assertEquals(i_expected.getTotalConsumedCpuTimeNanos(), i_actual.getTotalConsumedCpuTimeNanos());
        assertEquals(i_expected.getMinElapsedTimeMillis(), i_actual.getMinElapsedTimeMillis());
        assertEquals(i_expected.getMaxConsumedCpuTimeNanos(), i_actual.getMaxConsumedCpuTimeNanos());
    }
}
