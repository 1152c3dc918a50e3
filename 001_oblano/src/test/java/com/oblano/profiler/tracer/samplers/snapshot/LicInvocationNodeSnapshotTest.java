/*
 * Checks how the licence's service volume tier cuts the invocation tree of a sample. Each test
 * traces roots and children on a new tracer, installs a tier on LicensedProfiler.INSTANCE and
 * takes a sample with counters. It then checks the accountable node count, which nodes are kept,
 * and the "[any]/[unlicensed]" node that gathers the rest.
 */
package com.oblano.profiler.tracer.samplers.snapshot;

import static org.junit.Assert.*;

import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.intercept.IInvocationContext;
import com.oblano.profiler.tracer.InvocationTracer;
import com.oblano.profiler.tracer.LicensedProfiler;
import com.oblano.profiler.tracer.SnapshotParameters;

import org.junit.After;
import org.junit.Test;

/** The licence's volume rule, under tier 1 (25 services) unless said otherwise. */
public class LicInvocationNodeSnapshotTest
{
    /**
     * INSTANCE is shared, so each test ends by putting it back on the unlimited tier.
     */
    @After
    public void unlimited()
    {
        LicensedProfiler.installLicense(LicensedProfiler.INSTANCE, 0);
    }

    /**
     * The tier is set on INSTANCE, not on the tracer, yet it changes what the tracer's sample
     * keeps.
     */
    private static ILicProfilingInvocationStats sample(InvocationTracer i_tracer, int i_serviceVolumeTier)
    {
        LicensedProfiler.installLicense(LicensedProfiler.INSTANCE, i_serviceVolumeTier);
        return (ILicProfilingInvocationStats) i_tracer.getDataSample(new SnapshotParameters().withServiceCountersIncluded(true)).getInvocationStats();
    }

    /** Traces roots named prefix0.., each calling children named child0... */
    private static InvocationTracer traced(String i_prefix, int i_rootCount, int i_childCount)
    {
        // Child names repeat across roots, but each root gets its own child nodes; each child ends
        // before its root.
        InvocationTracer xTracer = new InvocationTracer("srv", null);
        for (int xRoot = 0; xRoot < i_rootCount; xRoot++) {
            IInvocationContext xContext = xTracer.traceInvocationBegin(null, i_prefix + xRoot);
            for (int xChild = 0; xChild < i_childCount; xChild++) {
                xTracer.traceInvocationBegin(i_prefix + xRoot, "P/child" + xChild).invocationHasEnded();
            }
            xContext.invocationHasEnded();
        }
        return xTracer;
    }

    private static long invocations(IInvocationNode[] i_nodes)
    {
        long xResult = 0;
        for (int xIdx = 0; xIdx < i_nodes.length; xIdx++) {
            xResult += i_nodes[xIdx].getInvocationCount();
        }
        return xResult;
    }

    @Test
    public void aggregatesTheRootsOverTheLimit()
    {
        ILicProfilingInvocationStats xStats = sample(traced("P/root", 30, 0), 1);
        IInvocationNode[] xRoots = xStats.getRootInvocations();
        assertEquals(30, xStats.getAccountableNodeCount());
        // 30 roots over a limit of 25: the first 25 stay and the other 5 invocations go into one
        // extra node, 26 in all, with all 30 invocations still counted.
        assertEquals(26, xRoots.length);
        assertEquals("[any]/[unlicensed]", xRoots[25].getServiceName());
        assertEquals(5, xRoots[25].getInvocationCount());
        assertEquals(10, xRoots[25].getAggregatedCount());
        assertEquals(30, invocations(xRoots));
        assertFalse(xRoots[24].getServiceName().startsWith("[any]"));
    }

    @Test
    public void aggregatesTheChildrenOfTheLevelThatPassesTheLimit()
    {
        // 2 roots with 20 children each make 42 accountable nodes. The two roots and the first
        // root's children use 22 of 25, so the second root keeps 3 children and its other 17 go
        // into an aggregate as its fourth child.
        ILicProfilingInvocationStats xStats = sample(traced("P/root", 2, 20), 1);
        IInvocationNode[] xRoots = xStats.getRootInvocations();
        assertEquals(42, xStats.getAccountableNodeCount());
        assertEquals(2, xRoots.length);
        IInvocationNode[] xKept = xRoots[0].getChildNodes();
        IInvocationNode[] xCut = xRoots[1].getChildNodes();
        assertEquals(20, xKept.length);
        assertEquals(4, xCut.length);
        assertEquals("[any]/[unlicensed]", xCut[3].getServiceName());
        assertEquals(17, xCut[3].getInvocationCount());
        assertEquals(20, invocations(xCut));
    }

    @Test
    public void collapsesEveryRootRightOnTheLimit()
    {
        InvocationTracer xTracer = traced("P/root", 24, 0);
        IInvocationContext xContext = xTracer.traceInvocationBegin(null, "P/parent");
        xTracer.traceInvocationBegin("P/parent", "P/a").invocationHasEnded();
        xTracer.traceInvocationBegin("P/parent", "P/b").invocationHasEnded();
        xContext.invocationHasEnded();
        ILicProfilingInvocationStats xStats = sample(xTracer, 1);
        // 24 roots plus P/parent and its 2 children give 27; the 25 roots fill the limit exactly,
        // so P/parent is collapsed into one child counting both invocations.
        assertEquals(27, xStats.getAccountableNodeCount());
        assertEquals(25, xStats.getRootInvocations().length);
        IInvocationNode xParent = null;
        // Root order is not assumed, so P/parent is searched among all 25.
        for (int xIdx = 0; xIdx < 25; xIdx++) {
            if ("P/parent".equals(xStats.getRootInvocations()[xIdx].getServiceName())) {
                xParent = xStats.getRootInvocations()[xIdx];
            }
        }
        assertTrue(((LicInvocationNodeSnapshot) xParent).isCollapsed());
        assertEquals(1, xParent.getChildNodes().length);
        assertEquals(2, xParent.getChildNodes()[0].getInvocationCount());
    }

    @Test
    public void leavesReservedTreesAndUnlimitedTiersWhole()
    {
        // Roots under the WiaUtilities/wia.util. prefix are not counted, and all 30 stay.
        ILicProfilingInvocationStats xStats = sample(traced("WiaUtilities/wia.util.root", 30, 0), 1);
        assertEquals(0, xStats.getAccountableNodeCount());
        assertEquals(30, xStats.getRootInvocations().length);

        xStats = sample(traced("P/root", 30, 2), 0);
        // Tier 0 reports -1 accountable nodes and cuts nothing, children included; an empty tracer
        // counts 0.
        assertEquals(-1, xStats.getAccountableNodeCount());
        assertEquals(30, xStats.getRootInvocations().length);
        assertEquals(2, xStats.getRootInvocations()[0].getChildNodes().length);

        assertEquals(0, sample(new InvocationTracer(null, null), 1).getAccountableNodeCount());
    }
}
