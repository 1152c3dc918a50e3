/*
 * Checks the filter and sort services. A regular expression picks document type and package names,
 * and an unclosed pattern must fail. Documents are sorted by a key and strings in natural order,
 * each in both directions. The last asserts check that StringClosure's equals holds only for the
 * same instance.
 */
package wia.util;

import static org.junit.Assert.*;
import static wia.util.Pipelines.*;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.util.Arrays;

import org.junit.Test;

public class FilterAndSortTest {

	@Test
	public void filtersDocumentTypesAndPackagesByPattern() throws Exception {
		// The middle document has no name key, and the unfiltered call still returns 2 names, so
		// documents without a name are passed over rather than giving null entries.
		IData[] xDocTypes = { data("name", "wia.docs:Order"), data("other", "x"), data("name", "wia.docs:Note") };
		// "Ord" matches inside wia.docs:Order, so the filter looks for the pattern anywhere in the
		// name, not only from its start.
		assertEquals(Arrays.asList("wia.docs:Order"),
				Arrays.asList((String[]) get(invoke("wia.util.filter:documentTypeList", "filter", "Ord", "DocTypes", xDocTypes), "documentTypexList")));
		assertEquals(2, ((String[]) get(invoke("wia.util.filter:documentTypeList", "DocTypes", xDocTypes), "documentTypexList")).length);

		// When packageList is given, names come from it and the packages documents are not used:
		// WmOther would match ^Wm but is not in the result. The order of packageList is kept.
		assertEquals(Arrays.asList("WmRoot", "WmPublic"), Arrays.asList((String[]) get(invoke("wia.util.filter:packageList", "filter", "^Wm",
				"packageList", new String[] { "WmRoot", "Wia", "WmPublic" }, "packages", new IData[] { data("name", "WmOther") }), "packageList")));
		// Without packageList, the names come from the packages documents, and Wia fails ^Wm.
		assertEquals(Arrays.asList("WmOther"), Arrays.asList((String[]) get(invoke("wia.util.filter:packageList", "filter", "^Wm",
				"packages", new IData[] { data("name", "WmOther"), data("name", "Wia") }), "packageList")));
	}

	@Test(expected = ServiceException.class)
	public void refusesABadPattern() throws Exception {
		// An unclosed group is not a valid regular expression, so the service must end in a
		// ServiceException.
		invoke("wia.util.filter:packageList", "filter", "(unclosed", "packageList", new String[] { "a" });
	}

	@Test
	public void sortsDocumentsByKeyAndStringsBothWays() throws Exception {
		IData[] xDocuments = { data("n", "b"), data("n", "c"), data("n", "a") };
		// With isAscending FALSE the documents go from c down to a by their n key. The next call
		// leaves the flag out and gets ascending order.
		IData[] xSorted = (IData[]) get(invoke("wia.util.sort:documentList", "documents", xDocuments, "config", data("key", "n", "isAscending", Boolean.FALSE)), "documents");
		assertEquals("c", get(xSorted[0], "n"));
		assertEquals("a", get(xSorted[2], "n"));
		xSorted = (IData[]) get(invoke("wia.util.sort:documentList", "documents", xDocuments, "config", data("key", "n")), "documents");
		assertEquals("a", get(xSorted[0], "n"));

		// Here reversed is passed as the string "true", not as a Boolean.
		assertEquals(Arrays.asList("c", "b", "a"), Arrays.asList((String[]) get(invoke("wia.util.sort:stringList", "strings", new String[] { "b", "c", "a" }, "reversed", "true"), "strings")));
		assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList((String[]) get(invoke("wia.util.sort:stringList", "strings", new String[] { "b", "c", "a" }), "strings")));

		// Two new StringClosure objects differ, and null gives false, so equals holds only for the
		// very same instance.
		StringClosure xReversor = new StringClosure();
		assertTrue(xReversor.equals(xReversor));
		assertFalse(xReversor.equals(new StringClosure()));
		assertFalse(xReversor.equals(null));
	}
}
