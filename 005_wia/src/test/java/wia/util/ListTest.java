/*
 * Checks the listing services against the packages and nodes the server holds while the test runs.
 * These cover package names with their enabled flags, a package's nodes grouped by type, its
 * documents split by whether they are publishable, its services with their types, and its triggers
 * with client ids. The names helper turns any array output into a List, so whole results can be
 * compared with assertEquals, order included.
 */
package wia.util;

import static org.junit.Assert.*;
import static wia.util.Pipelines.*;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ListTest {

	@Test
	public void namesAllEnabledAndDisabledPackages() throws Exception {
		IData xOut = invoke("wia.util.list:allPackageNames");
		// packageList and isEnabledList are parallel arrays, and the third package, OldPkg, is the
		// only disabled one.
		assertEquals(Arrays.asList("WiaUtilities", "ClientPkg", "OldPkg"), Arrays.asList((String[]) get(xOut, "packageList")));
		assertEquals(Arrays.asList(Boolean.TRUE, Boolean.TRUE, Boolean.FALSE), Arrays.asList((Boolean[]) get(xOut, "isEnabledList")));
		// With enabled given as TRUE or FALSE, only packages in that state are kept, in the same
		// order as in the full list.
		assertEquals(Arrays.asList("WiaUtilities", "ClientPkg"), names(invoke("wia.util.list:allPackageNames", "enabled", Boolean.TRUE), "packageList"));
		assertEquals(Arrays.asList("OldPkg"), names(invoke("wia.util.list:allPackageNames", "enabled", Boolean.FALSE), "packageList"));
	}

	@Test
	public void groupsAPackagesNodesByType() throws Exception {
		// Each node document carries a type and the names of that type. The names go into a map by
		// type so the check does not depend on the order of the groups.
		IData[] xNodes = (IData[]) get(invoke("wia.util.list:getPackageNodes", "package", "WiaUtilities"), "nodes");
		HashMap xByType = new HashMap();
		for (int xF = 0; xF < xNodes.length; xF++) {
			xByType.put(get(xNodes[xF], "type"), Arrays.asList((String[]) get(xNodes[xF], "names")));
		}
		// Exactly three kinds appear: record, webMethods/trigger and service.
		assertEquals(3, xByType.size());
		assertEquals(Arrays.asList("wia.docs:Order", "wia.docs.inner:Note"), xByType.get("record"));
		assertEquals(Arrays.asList("wia.triggers:onModel", "wia.triggers.more:plain"), xByType.get("webMethods/trigger"));
		assertTrue(((List) xByType.get("service")).contains("wia.flows:adapter"));
		// wia.flows:stale must not be among the service nodes here, though packageServices reports
		// it with type unknown.
		assertFalse(((List) xByType.get("service")).contains("wia.flows:stale"));
		// The disabled package gives an empty array, not null.
		assertEquals(0, ((IData[]) get(invoke("wia.util.list:getPackageNodes", "package", "OldPkg"), "nodes")).length);
	}

	@Test
	public void listsDocumentsByPublishability() throws Exception {
		// With filter ALL both documents are listed, and brokerTypeNames runs parallel to them:
		// Order has a broker type name and Note has an empty string.
		IData xOut = invoke("wia.util.list:packageDocuments", "package", "WiaUtilities", "filter", "ALL");
		assertEquals(Arrays.asList("wia.docs:Order", "wia.docs.inner:Note"), names(xOut, "documents"));
		assertEquals(Arrays.asList("wm::is::wia::docs::Order", ""), names(xOut, "brokerTypeNames"));
		// PUBLISHABLE_ONLY keeps Order, the one with a broker type name, while NON_PUBLISHABLE
		// keeps Note and returns no brokerTypeNames at all.
		xOut = invoke("wia.util.list:packageDocuments", "package", "WiaUtilities", "filter", "PUBLISHABLE_ONLY");
		assertEquals(Arrays.asList("wia.docs:Order"), names(xOut, "documents"));
		xOut = invoke("wia.util.list:packageDocuments", "package", "WiaUtilities", "filter", "NON_PUBLISHABLE");
		assertEquals(Arrays.asList("wia.docs.inner:Note"), names(xOut, "documents"));
		assertNull(get(xOut, "brokerTypeNames"));
	}

	@Test
	public void listsServicesWithTheirTypesOrOfOneType() throws Exception {
		IData xOut = invoke("wia.util.list:packageServices", "package", "WiaUtilities", "filter", "ALL");
		// services and serviceTypes are parallel arrays, so each type is read at its service's
		// index.
		List xServices = names(xOut, "services");
		List xTypes = names(xOut, "serviceTypes");
		assertEquals("flow", xTypes.get(xServices.indexOf("wia.flows:main")));
		assertEquals("AdapterService", xTypes.get(xServices.indexOf("wia.flows:adapter")));
		assertEquals("unknown", xTypes.get(xServices.indexOf("wia.flows:stale")));
		assertEquals("java", xTypes.get(xServices.indexOf("wia.util.sort:stringList")));
		// Giving a type name as the filter keeps only services of that type.
		assertEquals(Arrays.asList("wia.flows:main"), names(invoke("wia.util.list:packageServices", "package", "WiaUtilities", "filter", "flow"), "services"));
		try {
			invoke("wia.util.list:packageServices", "package", "NoSuchPkg", "filter", "ALL");
			fail();
		} catch (ServiceException xE) {
			// An unknown package fails with exactly this message.
			assertEquals("Package 'NoSuchPkg' does not exist or is out of reach.", xE.getMessage());
		}
	}

	@Test
	public void listsTriggersWithTheirClientIds() throws Exception {
		IData xOut = invoke("wia.util.list:packageTriggers", "package", "WiaUtilities");
		assertEquals(Arrays.asList("wia.triggers:onModel", "wia.triggers.more:plain"), names(xOut, "triggers"));
		// Each client id here is a prefix, then the trigger's folder, an underscore and its node
		// name, so wia.triggers:onModel gives pfx_wia.triggers_onModel.
		assertEquals(Arrays.asList("pfx_wia.triggers_onModel", "pfx_wia.triggers.more_plain"), names(xOut, "clientIDs"));
		// A package without triggers gives null, not an empty array.
		assertNull(get(invoke("wia.util.list:packageTriggers", "package", "ClientPkg"), "triggers"));
	}

	/**
	 * Casting to Object[] lets String and Boolean arrays alike become a List.
	 */
	private static List names(IData i_data, String i_key) {
		return Arrays.asList((Object[]) get(i_data, i_key));
	}
}
