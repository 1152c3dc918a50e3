/*
 * Checks the small value services: strings to streams and back, closing a stream and reporting a
 * failure to close, turning objects into strings, filling a null with a value of a named class,
 * and building a locale.
 */
package wia.util;

import static org.junit.Assert.*;
import static wia.util.Pipelines.*;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.junit.Test;

public class ValueServicesTest {

	@Test
	public void turnsStringsIntoStreamsAndBackAndClosesThem() throws Exception {
		// Non-ASCII characters must survive the round trip, so both services must agree on the
		// byte encoding.
		InputStream xStream = (InputStream) get(invoke("wia.util.string:toStream", "string", "héllo €"), "stream");
		assertEquals("héllo €", get(invoke("wia.util.string:fromStream", "stream", xStream), "string"));
		assertEquals("abc", get(invoke("wia.util.string:fromStream", "stream", new ByteArrayInputStream("abc".getBytes())), "string"));
		// A value that is not a String gives no stream rather than an error.
		assertNull(get(invoke("wia.util.string:toStream", "string", new Integer(1)), "stream"));

		// A close that succeeds leaves message absent.
		assertNull(get(invoke("wia.util.file:close", "$filestream", new ByteArrayInputStream(new byte[0])), "message"));
		// This subclass makes close throw, so the service must catch the IOException and report
		// its message instead.
		InputStream xFailing = new ByteArrayInputStream(new byte[0]) {
			public void close() throws IOException {
				throw new IOException("closed twice");
			}
		};
		assertEquals("closed twice", get(invoke("wia.util.file:close", "$filestream", xFailing), "message"));
	}

	@Test
	public void convertsObjectsAndFillsNulls() throws Exception {
		assertEquals("42", get(invoke("wia.util.obj:convertToString", "inputObject", new Integer(42)), "stringValue"));
		assertEquals("text", get(invoke("wia.util.obj:convertToString", "inputObject", "text"), "stringValue"));
		// With source absent, valueOnNull is trimmed and turned into the named class, so " 7 "
		// becomes Integer 7.
		assertEquals(new Integer(7), get(invoke("wia.util.obj:nullValue", "valueOnNull", " 7 ", "className", "java.lang.Integer"), "result"));
		// A present source is returned as given, even though it is not of the named class.
		assertEquals("kept", get(invoke("wia.util.obj:nullValue", "source", "kept", "valueOnNull", "7", "className", "java.lang.Integer"), "result"));
		// A blank valueOnNull leaves result null instead of failing to convert.
		assertNull(get(invoke("wia.util.obj:nullValue", "valueOnNull", "  ", "className", "java.lang.Integer"), "result"));
		try {
			// An unknown class name fails with a ServiceException whose cause is the
			// ClassNotFoundException.
			invoke("wia.util.obj:nullValue", "valueOnNull", "x", "className", "no.such.Class");
			fail();
		} catch (ServiceException xE) {
			assertTrue(xE.getCause() instanceof ClassNotFoundException);
		}
	}

	@Test
	public void buildsLocales() throws Exception {
		assertEquals(new Locale("pt", "PT"), get(invoke("wia.util.locale:getNewLocale", "language", "pt", "country", "PT"), "locale"));
		// When a variant is given, it becomes the locale's third part.
		assertEquals(new Locale("es", "ES", "Traditional"), get(invoke("wia.util.locale:getNewLocale", "language", "es", "country", "ES", "variant", "Traditional"), "locale"));
	}
}
