/*
 * Checks how StringOfItems parses and builds strings. Items are split by a separator, may be
 * key=value pairs, and sit between delimiters when they contain a separator. It also covers lookup
 * by index or key, replacement of duplicate keys, removal and custom separators. By default the
 * separators are ";" and "=", the delimiter is '"', and a trailing ";" is printed unless it is
 * dropped.
 */
package com.oblano.amabr.util;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

public class StringOfItemsTest {

  @Test
  public void parsesKeysAndDelimitedValues() {
    StringOfItems xSOI = new StringOfItems();
    // Spaces around items are trimmed, so " b=..." gives key "b", and "c" is a value without a
    // key.
    xSOI.set("a=1; b=\"x;y\" ;c");
    assertEquals(3, xSOI.count());
    assertEquals("a", xSOI.keyOf(0));
    assertEquals("x;y", xSOI.valueOf("b"));
    assertNull(xSOI.keyOf(2));
    assertEquals("c", xSOI.valueOf(2));
    assertNull(xSOI.valueOf(3));
    assertEquals(1, xSOI.indexOf("b"));
    assertEquals(-1, xSOI.indexOf("z"));

    Hashtable xByKey = new Hashtable();
    xByKey.put(new SOI_Item("b", "x;y"), "found");
    // A SOI_Item and the locator for the same key hash alike and compare equal, so the locator
    // finds an entry keyed by the item.
    assertEquals("found", xByKey.get(new KeyLocator().getLocator("b")));
  }

  @Test
  public void readsAContentTypeHeader() {
    StringOfItems xSOI = new StringOfItems("text/html; charset=UTF-8", ";");
    xSOI.setDropLastSeparator(true);
    assertEquals("text/html", xSOI.valueOf(0));
    assertEquals("UTF-8", xSOI.valueOf("charset"));
    // Printing drops the space after ";", and setDropLastSeparator removes the trailing ";".
    assertEquals("text/html;charset=UTF-8", xSOI.toString());
  }

  @Test
  public void buildsAStringThatParsesBack() {
    StringOfItems xSOI = new StringOfItems();
    xSOI.set(new String[] { "v1", "has;separator" });
    xSOI.set("k", "1");
    // With duplicate checking on, setting k again replaces its value in place, so "2" stays the
    // third item.
    xSOI.set("k", "2");
    xSOI.set("q", "a=b");
    // Values that contain ";" or "=" are wrapped in quotes, so parsing the output back, as xBack
    // does, gives the same items.
    assertEquals("v1;\"has;separator\";k=2;q=\"a=b\";", xSOI.toString());

    StringOfItems xBack = new StringOfItems();
    xBack.set(xSOI.toString());
    assertEquals(4, xBack.count());
    assertEquals("has;separator", xBack.valueOf(1));
    assertEquals("a=b", xBack.valueOf("q"));
    assertEquals(xSOI.toString(), xBack.toString());

    xSOI.setCheckDuplicateKeys(false);
    // With the check off, a second k is appended, and valueOf("k") still returns the first one.
    xSOI.set("k", "3");
    assertEquals(5, xSOI.count());
    assertEquals("2", xSOI.valueOf("k"));
  }

  @Test
  public void removesByKeyIndexAndAll() {
    StringOfItems xSOI = new StringOfItems();
    xSOI.setItemSeparator(",");
    xSOI.setKeyValueSeparator(":");
    xSOI.setStartDelimiter("[");
    xSOI.setEndDelimiter("]");
    xSOI.set("a:1,b:[2,3],c:4");
    assertEquals("2,3", xSOI.valueOf("b"));
    xSOI.remove("a");
    // Index 5 and the key "missing" match no item, so these removals change nothing.
    xSOI.remove(5);
    xSOI.remove("missing");
    xSOI.setDropLastSeparator(true);
    assertEquals("b:[2,3],c:4", xSOI.toString());
    // Removing a shifted the items, so index 1 now refers to c.
    xSOI.remove(1);
    assertEquals("b:[2,3]", xSOI.toString());
    xSOI.removeAll();
    assertEquals(0, xSOI.count());
  }
}
