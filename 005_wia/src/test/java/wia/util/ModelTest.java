/*
 * Checks the model services in both directions. One reads a trigger's model id and must give one
 * error message for a trigger without a model and another for a node that is not a trigger. The
 * other finds a trigger name from a model id through the broker's subscriptions.
 */
package wia.util;

import static org.junit.Assert.*;
import static wia.util.Pipelines.*;

import com.wm.app.b2b.server.ServiceException;

import org.junit.Test;

public class ModelTest {

	@Test
	public void readsTheModelIdOfATrigger() throws Exception {
		assertEquals("71053f", get(invoke("wia.util.model:getTriggerModelID", "triggerName", "wia.triggers:onModel"), "modelID"));
		try {
			invoke("wia.util.model:getTriggerModelID", "triggerName", "wia.triggers.more:plain");
			fail();
		} catch (ServiceException xE) {
			// The error messages are compared word for word.
			assertEquals("'wia.triggers.more:plain' Trigger' is not associated with a Model.", xE.getMessage());
		}
		try {
			invoke("wia.util.model:getTriggerModelID", "triggerName", "wia.docs:Order");
			fail();
		} catch (ServiceException xE) {
			assertEquals("'wia.docs:Order' is not a Trigger.", xE.getMessage());
		}
	}

	@Test
	public void findsTheTriggerOfAModelThroughTheBroker() throws Exception {
		// The name found need not be a full namespace name: m1 gives lone_client, m2 gives
		// wia.triggers:onModel, and m9, which matches nothing, gives null.
		assertEquals("lone_client", get(invoke("wia.util.model:getTriggerName", "modelID", "m1"), "triggerName"));
		assertEquals("wia.triggers:onModel", get(invoke("wia.util.model:getTriggerName", "modelID", "m2"), "triggerName"));
		assertNull(get(invoke("wia.util.model:getTriggerName", "modelID", "m9"), "triggerName"));
	}
}
