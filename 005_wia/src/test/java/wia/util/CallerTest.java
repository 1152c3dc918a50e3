/*
 * Runs wia utility services through testsvc.caller:call so they see a calling service from
 * ClientPkg, and also at the top to check that they refuse. Covers the caller's name and home
 * folder and the package of a node. It also covers how FolderManager maps system names and
 * relative paths to folders under packages.var or logs, and how it creates folders and refuses
 * paths that leave the package.
 */
package wia.util;

import static org.junit.Assert.*;
import static wia.util.Pipelines.*;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.io.File;

import org.junit.Test;

import talmeto.ecosys.FolderManager;

/** Services that read who called them: each through testsvc.caller:call, of ClientPkg, and once at the top. */
public class CallerTest {

	private static IData call(String i_target, Object... i_pairs) throws Exception {
		// The target goes on the pipeline; caller splits it at ':' and invokes it with the same
		// pipeline, so the target sees testsvc.caller:call as its caller.
		return run("testsvc.caller:call", data(i_pairs), "target", i_target);
	}

	private static void assertRefusedAtTop(String i_service, String i_message) throws Exception {
		try {
			// dirname is supplied so the call fails because it has no caller, not because an input
			// is missing.
			invoke(i_service, "dirname", "$home");
			fail();
		} catch (ServiceException xE) {
			assertEquals(i_message, xE.getMessage());
		}
	}

	@Test
	public void namesTheCallingServiceAndItsHome() throws Exception {
		assertEquals("testsvc.caller:call", get(call("wia.util.flow:getThisServiceName"), "serviceName"));
		// The home folder is that of the caller's package, ClientPkg.
		assertEquals("packages" + File.separator + "ClientPkg", get(call("wia.util.pkg:getHomeDir"), "dir"));
		assertRefusedAtTop("wia.util.flow:getThisServiceName", "This Service must be called from another service: 'wia.util.flow:getThisServiceName'.");
		assertRefusedAtTop("wia.util.pkg:getHomeDir", "This Service cannot be called directly. It has to be called from another Service.");
	}

	@Test
	public void namesTheAPackageOfANode() throws Exception {
		assertEquals("WiaUtilities", get(invoke("wia.util.node:getPackageName", "nodeName", "wia.docs:Order"), "packageName"));
		IData xOut = invoke("wia.util.node:getPackageName", "nodeName", "wia.docs:Missing");
		// An unknown node gives no packageName and a message instead of an exception.
		assertNull(get(xOut, "packageName"));
		assertEquals("No 'node' object was found", get(xOut, "message"));
	}

	@Test
	public void givesTheSystemFoldersOfTheCallersPackage() throws Exception {
		// $logs maps under logs/packages, while the other system names and a plain relative path
		// map under packages.var/ClientPkg. create is false, so no folder is made.
		String[][] xExpected = {
				{ "$home", "packages.var/ClientPkg" }, { "$logs", "logs/packages/ClientPkg" },
				{ "$config", "packages.var/ClientPkg/config" }, { "$temp", "packages.var/ClientPkg/temp" },
				{ "$replicateOutbound", "packages.var/ClientPkg/replicate/outbound" }, { "data/in", "packages.var/ClientPkg/data/in" } };
		for (int xF = 0; xF < xExpected.length; xF++) {
			IData xOut = call("testsvc.folders:getDir", "dirname", xExpected[xF][0], "create", Boolean.FALSE);
			assertEquals(xExpected[xF][1], get(xOut, "dir"));
			// getDirPhysicalName gives the same path directly from a package name, without a
			// calling service.
			assertEquals(xExpected[xF][1], FolderManager.getDirPhysicalName("ClientPkg", xExpected[xF][0]));
		}
		assertTrue(FolderManager.isSystemDirName("$temp"));
		assertFalse(FolderManager.isSystemDirName("temp"));
	}

	@Test
	public void createsAFolderOfAnotherPackageAndRefusesPathsThatLeaveIt() throws Exception {
		// The package input picks Other instead of the caller's package; the folder is created,
		// and package is gone from the output.
		IData xOut = call("testsvc.folders:getDir", "dirname", "made/here", "package", "Other");
		assertEquals(Boolean.TRUE, get(xOut, "isCreated"));
		assertTrue(new File("packages.var/Other/made/here").isDirectory());
		assertNull(get(xOut, "package"));

		// A missing dirname comes back as a message on the pipeline, whereas a path that leaves
		// the package throws.
		assertEquals("Input argument 'dirname' is mandatory.", get(call("testsvc.folders:getDir"), "message"));
		try {
			call("testsvc.folders:getDir", "dirname", "../ClientPkgX", "create", Boolean.FALSE);
			fail();
		} catch (ServiceException xE) {
			assertEquals("Invalid directory: '../ClientPkgX' for package 'ClientPkg'.", xE.getMessage());
		}
		try {
			// A package name of ".." is refused with the same message pattern.
			FolderManager.getDirPhysicalName("..", "$home");
			fail();
		} catch (IllegalArgumentException xE) {
			assertEquals("Invalid directory: '$home' for package '..'.", xE.getMessage());
		}
		assertRefusedAtTop("testsvc.folders:getDir", "This Service cannot be called directly. It has to be called from another Service.");
	}
}
