/*
 * Drives ServiceProfiler end to end. Without a licence it reports its status, refuses keys,
 * activation and snapshots, yet still records the names it was given. With a licence placed by
 * reflection it traces testsvc.work services and checks XML and object snapshots, a thread dump,
 * resetting and deactivating. The licence lives in the static profiler instance, so the licensed
 * test removes it in finally to keep the other test unlicensed, whatever order the tests run in.
 */
package com.oblano.wm.is.profiler;

import static org.junit.Assert.*;

import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.tracer.AbstractInvocationProfiler;
import com.oblano.profiler.tracer.InvalidLicenseKeyException;
import com.oblano.profiler.tracer.LicenseException;
import com.oblano.profiler.tracer.LicenseLevel;
import com.oblano.profiler.tracer.SnapshotParameters;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IDataFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import testsvc.work;

public class ServiceProfilerTest
{
	/** Installs on the profiler a valid licence of unlimited volume, or none; no main code does this. */
	private static void installLicense(boolean i_isValid) throws Exception
	{
		// The profiler instance sits in a static field, so get(null) reads it without an instance,
		// and changing its licence affects every later call.
		Field xImpl = ServiceProfiler.class.getDeclaredField("m_serviceProfilerImpl");
		xImpl.setAccessible(true);
		AbstractInvocationProfiler xProfiler = (AbstractInvocationProfiler) xImpl.get(null);
		AbstractInvocationProfiler.LicenseInfo xInfo = null;
		if (i_isValid) {
			// LicenseInfo is an inner class, so it is created through the profiler instance; its
			// private setLicenseInfo is then given the customer text.
			xInfo = xProfiler.new LicenseInfo("ISSPROF");
			Method xSetInfo = xInfo.getClass().getDeclaredMethod("setLicenseInfo", new Class[] { String.class });
			xSetInfo.setAccessible(true);
			xSetInfo.invoke(xInfo, new Object[] { "Test customer" });
		}
		Field xLicense = AbstractInvocationProfiler.class.getDeclaredField("mLicenseInfo");
		xLicense.setAccessible(true);
		// When i_isValid is false the field is set to null, which removes the licence again.
		xLicense.set(xProfiler, xInfo);
	}

	private static String read(InputStream i_in) throws Exception
	{
		ByteArrayOutputStream xOut = new ByteArrayOutputStream();
		// Collects every byte before decoding, so UTF-8 characters that span several bytes are not
		// split.
		for (int xByte; (xByte = i_in.read()) != -1;) {
			xOut.write(xByte);
		}
		i_in.close();
		return xOut.toString("UTF-8");
	}

	private static void invoke(String i_name) throws Exception
	{
		try {
			// Only a ServiceException with the "failing" service's message is tolerated; any other
			// message fails the test.
			Service.doInvoke("testsvc.work", i_name, IDataFactory.create());
		} catch (ServiceException xE) {
			assertEquals("failing fails", xE.getMessage());
		}
	}

	private static String counters(boolean i_reset) throws Exception
	{
		// When i_reset is true, the counters are cleared after this snapshot is taken.
		return read(ServiceProfiler.takeXmlSnapshot("UTF-8", i_reset));
	}

	@Test
	public void reportsItsStatusAndRefusesWithoutALicence() throws Exception
	{
		assertTrue(ServiceProfiler.isLibraryLoaded());
		assertNull(ServiceProfiler.getLibraryLoadError());
		assertTrue(ServiceProfiler.isStackTraceCapable());
		assertFalse(ServiceProfiler.getLicenseInfo().isValid());
		assertEquals("Profiler not correctly initialized: E01.", ServiceProfiler.getLicenseInfo().getErrorStatus().getMessage());
		assertFalse(ServiceProfiler.isActive());
		try {
			ServiceProfiler.setLicenseKey("SOME-KEY");
			fail();
		} catch (InvalidLicenseKeyException xE) {
			assertFalse(ServiceProfiler.getLicenseInfo().isValid());
		}
		try {
			ServiceProfiler.activate("srv1");
			fail();
		} catch (LicenseException xE) {
			// A refused activation still stores the server name, and the two-argument form also
			// stores the activation name.
			assertEquals("srv1", ServiceProfiler.getServerName());
		}
		try {
			ServiceProfiler.activate("srv2", "run1");
			fail();
		} catch (LicenseException xE) {
			assertEquals("run1", ServiceProfiler.getActivationName());
		}
		assertFalse(ServiceProfiler.isActive());
		try {
			ServiceProfiler.takeSnapshot(new SnapshotParameters());
			fail();
		} catch (LicenseException xE) {
		}
		try {
			ServiceProfiler.takeXmlSnapshot("UTF-8");
			fail();
		} catch (LicenseException xE) {
		}
		ServiceProfiler.setServerName(null);
		// A null server name is reported as "UNKNOWN".
		assertEquals("UNKNOWN", ServiceProfiler.getServerName());
	}

	@Test
	public void tracesServicesThroughTheWovenHostBehindALicence() throws Exception
	{
		installLicense(true);
		try {
			ServiceProfiler.activate("srv", "run");
			assertTrue(ServiceProfiler.isActive());
			invoke("outer");
			invoke("inner");

			// outer counts 1 call and 1 exception, which came from failing. inner appears in two
			// nodes: one with outer's 2 calls and one with the direct call.
			String xXml = counters(false);
			assertTrue(xXml, xXml.indexOf("server-name=\"srv\"") != -1);
			assertTrue(xXml.indexOf("<invocation service=\"TestPkg/testsvc.work:outer\" call-count=\"1\" exception-count=\"1\"") != -1);
			assertTrue(xXml.indexOf("<invocation service=\"TestPkg/testsvc.work:inner\" call-count=\"2\" exception-count=\"0\"") != -1);
			assertTrue(xXml.indexOf("<invocation service=\"TestPkg/testsvc.work:failing\" call-count=\"1\" exception-count=\"1\"") != -1);
			assertTrue(xXml.indexOf("<invocation service=\"TestPkg/testsvc.work:inner\" call-count=\"1\" exception-count=\"0\"") != -1);
			// The XML has no calling-service attribute, yet in the object snapshot every child of
			// a root node names outer as its caller.
			assertTrue(xXml.indexOf("calling-service") == -1);
			IInvocationNode[] xRoots = ServiceProfiler.takeSnapshot(new SnapshotParameters().withServiceCountersIncluded(true))
				.getInvocationStats().getRootInvocations();
			for (int xIdx = 0; xIdx < xRoots.length; xIdx++) {
				IInvocationNode[] xChildren = xRoots[xIdx].getChildNodes();
				for (int xChild = 0; xChild < xChildren.length; xChild++) {
					assertEquals("TestPkg/testsvc.work:outer", xChildren[xChild].getCallingServiceName());
				}
			}

			// a thread dump shows the service a thread runs
			Thread xRunner = new Thread() {
				public void run()
				{
					try {
						invoke("waiting");
					} catch (Exception xE) {
					}
				}
			};
			xRunner.start();
			// The snapshot is taken only after waiting counts INSIDE down, so the runner is still
			// inside the service. The latches are static with a count of one, so this works once
			// per JVM.
			work.INSIDE.await();
			xXml = read(ServiceProfiler.takeXmlSnapshot("UTF-8", new SnapshotParameters().withThreadDumpIncluded(true).withJavaStackTraceIncluded(true)));
			work.RELEASE.countDown();
			xRunner.join();
			// The runner thread is listed by its id, with the waiting service as its call-stack
			// frame.
			assertTrue(xXml, xXml.indexOf("<call-stack><frame service=\"TestPkg/testsvc.work:waiting\"") != -1);
			assertTrue(xXml.indexOf("<thread-info thread-id=\"" + xRunner.getId() + "\"") != -1);

			// A resetting snapshot still holds the counts taken so far, and the snapshot after it
			// has none.
			assertTrue(counters(true).indexOf("TestPkg/testsvc.work:waiting") != -1);
			assertTrue(counters(false).indexOf("<invocation") == -1);

			invoke("inner");
			// resetCounters clears the counts but leaves the profiler active.
			ServiceProfiler.resetCounters();
			assertTrue(ServiceProfiler.isActive());
			assertTrue(counters(false).indexOf("<invocation") == -1);

			invoke("inner");
			ServiceProfiler.deactivate();
			assertFalse(ServiceProfiler.isActive());
			invoke("inner");
			ServiceProfiler.activate("srv");
			// After activating again, neither the count from before deactivate nor the call made
			// while inactive appears.
			assertTrue(counters(false).indexOf("<invocation") == -1);
		} finally {
			// Doing this in finally keeps a failed assertion from leaving the static profiler
			// active and licensed.
			ServiceProfiler.deactivate();
			installLicense(false);
		}
	}
}
