/*
 * Checks isValidName with a known name, an unknown one and none. It then checks setResponse on the
 * HTTP response header and body, first when invoked directly and then when called from another
 * service.
 */
package wia.util;

import static org.junit.Assert.*;
import static wia.util.Pipelines.*;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;

import org.junit.Test;

public class ServiceTest {

	@Test
	public void tellsWhetherANameIsAService() throws Exception {
		assertEquals(Boolean.TRUE, get(invoke("wia.util.service:isValidName", "serviceName", "wia.flows:main"), "isValid"));
		assertEquals(Boolean.FALSE, get(invoke("wia.util.service:isValidName", "serviceName", "wia.flows:stale"), "isValid"));
		// With no serviceName, isValid is absent rather than false.
		assertNull(get(invoke("wia.util.service:isValidName"), "isValid"));
	}

	@Test
	public void setsTheResponseHeaderAndBody() throws Exception {
		// The field with an empty name must not be set.
		IData[] xFields = { data("name", "X-Trace", "value", "1"), data("name", "", "value", "ignored") };
		invoke("wia.util.service:setResponse", "body", "<p/>".getBytes(), "contentType", " text/html ", "encoding", "UTF-8", "fields", xFields);
		// The blanks around the content type are trimmed and the encoding is appended as a charset
		// parameter. The field is read back as x-trace, so lookup here ignores case.
		assertEquals("text/html; charset=UTF-8", Service.getHttpResponseHeader().getFieldValue("Content-Type"));
		assertEquals("1", Service.getHttpResponseHeader().getFieldValue("x-trace"));
		assertEquals("<p/>", new String(Service.getResponse()));

		// a new top-level response has no content type, so an encoding alone sets none
		run("testsvc.caller:call", data("target", "wia.util.service:setResponse", "encoding", "ISO-8859-1"));
		// After the nested call the body is empty rather than null.
		assertEquals(0, Service.getResponse().length);
		assertNull(Service.getHttpResponseHeader().getFieldValue("content-type"));
	}
}
