/*
 * Checks two MIME services: finding the separator among the headers, and cutting the closing
 * separator from multipart content that is read back through a stream.
 */
package wia.util;

import static org.junit.Assert.*;
import static wia.util.Pipelines.*;

import com.wm.data.IData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class MimeTest {

	@Test
	public void findsTheSeparatorHeader() throws Exception {
		// In these headers the separator entry's name equals its value and X holds null. Headers
		// without such an entry give a null separator.
		IData xHeaders = data("Content-Type", "multipart/mixed", "--b1", "--b1", "X", null);
		assertEquals("--b1", get(invoke("wia.util.mime:getMultipartSeparator", "mimeData", data("headers", xHeaders)), "multipartSeparator"));
		assertNull(get(invoke("wia.util.mime:getMultipartSeparator", "mimeData", data("headers", data("a", "b"))), "multipartSeparator"));
	}

	@Test
	public void cutsTheClosingSeparatorOnly() throws Exception {
		assertEquals("part one\r\n", cleanup("part one\r\n--b1--\r\n"));
		// Content ending in another boundary's closing line is left unchanged.
		assertEquals("part one\r\n--b2--\r\n", cleanup("part one\r\n--b2--\r\n"));
		assertEquals("no dash at the end of this", cleanup("no dash at the end of this"));
	}

	private static String cleanup(String i_content) throws Exception {
		InputStream xOut = (InputStream) get(invoke("wia.util.mime:multipartContentCleanup",
				"content", new ByteArrayInputStream(i_content.getBytes()), "multipartSeparator", "--b1"), "content");
		byte[] xBytes = new byte[i_content.length()];
		int xCount = xOut.read(xBytes);
		// When nothing is left to read, read returns -1, and Math.max turns that into an empty
		// string.
		return new String(xBytes, 0, Math.max(xCount, 0));
	}
}
