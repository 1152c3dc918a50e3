/*
 * Checks that getServiceType returns a service's subtype when it has one and otherwise its type.
 * Names that don't resolve to a loaded service, and null, are refused by isValidServiceName and by
 * getServiceType.
 */
package com.oblano.wm.is.util;

import static org.junit.Assert.*;

import com.wm.app.b2b.server.ServiceException;

import org.junit.Test;

public class ServiceInfoTest {

	@Test
	public void givesTheSubtypeOrElseTheType() throws Exception {
		assertEquals("flow", ServiceInfo.getServiceType("a.b:flowSvc"));
		assertEquals("java", ServiceInfo.getServiceType("a.b:javaSvc"));
		assertEquals("AdapterService", ServiceInfo.getServiceType("a.b:adapterSvc"));
		assertEquals("c", ServiceInfo.getServiceType("a.b:plainSvc"));
	}

	@Test
	public void refusesNamesThatAreNoLoadedService() {
		String[] xNames = { "a.b:later", "a.b:Doc", "a.b", null };
		for (int xF = 0; xF < xNames.length; xF++) {
			assertFalse(ServiceInfo.isValidServiceName(xNames[xF]));
			try {
				ServiceInfo.getServiceType(xNames[xF]);
				fail(xNames[xF]);
			} catch (ServiceException xE) {
				// A null name gets a "Please provide" message; any other name gets a "Could not
				// resolve name" message that quotes it.
				assertTrue(xE.getMessage().startsWith(xNames[xF] == null ? "Please provide" : "Could not resolve name '" + xNames[xF] + "'"));
			}
		}
		assertTrue(ServiceInfo.isValidServiceName("a.b:javaSvc"));
	}
}
