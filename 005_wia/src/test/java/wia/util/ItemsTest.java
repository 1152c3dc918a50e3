/*
 * Exercises the items services in two ways. The direct services parse or build a delimited string
 * of key=value items in a single call. The instance services share one StringOfItems object, which
 * create puts into the pipeline and each later call on that same pipeline changes. In the second
 * test the order of calls matters, because each assertion depends on the items the earlier calls
 * left behind.
 */
package wia.util;

import static org.junit.Assert.*;
import static wia.util.Pipelines.*;

import com.oblano.amabr.util.StringOfItems;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.util.Arrays;

import org.junit.Test;

public class ItemsTest {

	@Test
	public void directParsesAndBuilds() throws Exception {
		// Traced with the defaults: ';' splits items and '=' splits key from value. The quoted
		// "x;y" stays one item with no key, so its key comes back as an empty string and the
		// quotes are dropped.
		IData xOut = invoke("wia.util.items.direct:parse", "source", "a=1;\"x;y\";c=3");
		assertEquals(Arrays.asList("a", "", "c"), Arrays.asList((String[]) get(xOut, "keys")));
		assertEquals(Arrays.asList("1", "x;y", "3"), Arrays.asList((String[]) get(xOut, "values")));
		// With ',' as separator no item in "p,q" has a key, and keys then comes back null rather
		// than as an array of blanks.
		assertNull(get(invoke("wia.util.items.direct:parse", "source", "p,q", "config", data("separator", ",")), "keys"));

		// A key of one blank writes the value alone, giving "a=1,2", and isDropLastSeparator
		// leaves off the ',' that would follow the last item.
		xOut = invoke("wia.util.items.direct:convertToString", "values", new String[] { "1", "2" }, "keys", new String[] { "a", " " },
				"config", data("separator", ",", "isDropLastSeparator", Boolean.TRUE));
		assertEquals("a=1,2", get(xOut, "result"));
		// An empty values array gives a null result, not an empty string.
		assertNull(get(invoke("wia.util.items.direct:convertToString", "values", new String[0]), "result"));

		// The defaults come back as a document holding the separator, the key-value separator and
		// a valueDelimiters document whose start is a double quote.
		IData xDefault = (IData) get(invoke("wia.util.items.direct:getPropertyDefaults"), "default");
		assertEquals(";", get(xDefault, "separator"));
		assertEquals("=", get(xDefault, "keyValueSeparator"));
		assertEquals("\"", get((IData) get(xDefault, "valueDelimiters"), "start"));
	}

	@Test(expected = ServiceException.class)
	public void directRefusesKeysAndValuesOfOtherSizes() throws Exception {
		// Two values against one key must fail, since both arrays must have the same length.
		invoke("wia.util.items.direct:convertToString", "values", new String[] { "1", "2" }, "keys", new String[] { "a" });
	}

	@Test
	public void instanceCarriesItsItemsFromServiceToService() throws Exception {
		IData xPipeline = invoke("wia.util.items.instance:create", "source", "a=1;b=2");
		// The object itself is kept, because later asserts on its toString and count show that
		// each service changes this same instance.
		StringOfItems xSOI = (StringOfItems) get(xPipeline, "stringOfItems");
		run("wia.util.items.instance:addItem", xPipeline, "key", "c", "value", "3");
		// A blank key adds a value-only item, and by default a separator also follows the last
		// item.
		run("wia.util.items.instance:addItem", xPipeline, "key", " ", "value", "free");
		assertEquals("a=1;b=2;c=3;free;", xSOI.toString());

		// Looking up b sets value to "2" and index to 1, counting from zero.
		run("wia.util.items.instance:getItem", xPipeline, "key", "b");
		assertEquals("2", get(xPipeline, "value"));
		assertEquals(new Integer(1), get(xPipeline, "index"));
		// With a null key the index picks the item and its key comes back, so index 2 gives c.
		run("wia.util.items.instance:getItem", xPipeline, "key", null, "index", new Integer(2));
		assertEquals("c", get(xPipeline, "key"));
		// An index past the end, 9 with four items, sets index to -1.
		run("wia.util.items.instance:getItem", xPipeline, "key", null, "index", new Integer(9));
		assertEquals(new Integer(-1), get(xPipeline, "index"));

		// Removing a, then index 0, leaves c=3 and free: the second removal counts in the list
		// left by the first, where b is at 0.
		run("wia.util.items.instance:removeItem", xPipeline, "key", "a");
		run("wia.util.items.instance:removeItem", xPipeline, "key", null, "index", new Integer(0));
		// Reconfiguring applies to the items already held, so the string comes out joined with '|'
		// and without a trailing one.
		run("wia.util.items.instance:reconfigure", xPipeline, "config", data("separator", "|", "isDropLastSeparator", Boolean.TRUE));
		run("wia.util.items.instance:convertToString", xPipeline);
		assertEquals("c=3|free", get(xPipeline, "result"));
		run("wia.util.items.instance:convertToArray", xPipeline);
		// In the array form, the value-only item has an empty key.
		assertEquals(Arrays.asList("c", ""), Arrays.asList((String[]) get(xPipeline, "keys")));

		// removeAll empties the shared instance, so its count drops to 0.
		run("wia.util.items.instance:removeAll", xPipeline);
		assertEquals(0, xSOI.count());
	}
}
