/*
 * Checks the profiler against its loaded library: CPU time is readable, a made-up licence key is
 * refused, an empty key is an argument error, and an unlicensed profiler can neither snapshot nor
 * activate. With the licensed INSTANCE, activation registers its listener with
 * MethodProfilerAspect, a call fed to that listener shows up in the next snapshot, and the
 * licence's accountable node top count survives a counters reset.
 */
package com.oblano.profiler.tracer;

import static org.junit.Assert.*;

import com.oblano.profiler.data.snapshot.ProfilingDataSample;
import com.oblano.profiler.intercept.IInvocationListener;
import com.oblano.profiler.intercept.MethodProfilerAspect;
import com.oblano.tracy.aspects.IMethodCallData;

import java.lang.reflect.Field;

import org.junit.Test;

/** The native library stand-in: CPU time, a licence check that always refuses, snapshots behind it. */
public class NativeStandInTest
{
    /**
     * Arguments are (caller, service), the order LicensedProfiler reads them in.
     */
    private static IMethodCallData call(final String i_caller, final String i_service)
    {
        return new IMethodCallData() {
            public Object[] getArguments()
            {
                return new Object[] { i_caller, i_service };
            }
        };
    }

    @Test
    public void refusesEveryKeyAndEverySnapshotWithoutALicence()
    {
        assertTrue(AbstractInvocationProfiler.isLibraryLoaded());
        assertNull(AbstractInvocationProfiler.getLibraryLoadError());
        assertTrue(AbstractInvocationProfiler.getCurrentThreadCpuTime() > 0);

        LicensedProfiler xProfiler = new LicensedProfiler();
        try {
            xProfiler.setLicenseKey("ANY-KEY-1234");
            fail();
        } catch (LicenseException xE) {
            assertTrue(xE instanceof InvalidLicenseKeyException);
        }
        try {
            // Catching Exception lets a wrong exception type reach the assertion instead of
            // escaping the test.
            xProfiler.setLicenseKey("");
            fail();
        } catch (Exception xE) {
            assertTrue(xE instanceof IllegalArgumentException);
        }
        assertFalse(xProfiler.getLicenseInfo().isValid());
        try {
            xProfiler.takeSnapshot(new SnapshotParameters());
            fail();
        } catch (LicenseException xE) {
            assertEquals("Profiler not correctly initialized: E01.", xE.getMessage());
        }
        try {
            xProfiler.activate();
            fail();
        } catch (LicenseException xE) {
            assertFalse(xProfiler.isActive());
        }
    }

    @Test
    public void snapshotsTheActiveTracerBehindALicence()
        throws Exception
    {
        LicensedProfiler xProfiler = LicensedProfiler.INSTANCE;
        // INSTANCE already holds a licence, so a snapshot works before activation and has no roots
        // yet.
        assertEquals(0, xProfiler.takeSnapshot(new SnapshotParameters().withServiceCountersIncluded(true)).getInvocationStats().getRootInvocations().length);
        xProfiler.activate("act");
        try {
            // Read by reflection because the test needs the very listener object that activate
            // registered.
            Field xField = AbstractInvocationProfiler.class.getDeclaredField("mInvocationListener");
            xField.setAccessible(true);
            IInvocationListener xListener = (IInvocationListener) xField.get(xProfiler);
            assertTrue(MethodProfilerAspect.isRegistered(xListener));
            // Simulates one root call to P/x, begin then end.
            xListener.notifyInvocationEnd(xListener.notifyInvocationBegin(call(null, "P/x")));

            LicensedProfiler.installLicense(xProfiler, 1);
            SnapshotParameters xCountersReset = new SnapshotParameters().withServiceCountersIncluded(true).withServiceCountersReset(true);
            ProfilingDataSample xSample = xProfiler.takeSnapshot(xCountersReset);
            assertEquals("act", xSample.getMetadata().getName());
            assertEquals("P/x", xSample.getInvocationStats().getRootInvocations()[0].getServiceName());
            assertEquals(1, xProfiler.getLicenseInfo().getAccountableNodeTopCount());
            // After the reset the sample is empty, yet the top count stays 1, so a smaller sample
            // does not lower it.
            assertEquals(0, xProfiler.takeSnapshot(xCountersReset).getInvocationStats().getRootInvocations().length);
            assertEquals(1, xProfiler.getLicenseInfo().getAccountableNodeTopCount());
        } finally {
            // INSTANCE is shared with other test classes, so it is deactivated and put back on the
            // unlimited tier.
            xProfiler.deactivate();
            LicensedProfiler.installLicense(xProfiler, 0);
        }
        assertFalse(xProfiler.isActive());
    }
}
