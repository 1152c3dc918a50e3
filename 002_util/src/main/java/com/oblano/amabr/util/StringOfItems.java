package com.oblano.amabr.util;

import java.util.Vector;

/**
 * A list of items, each a value with an optional key, built from and printed
 * to a string such as <tt>a=1;b="x;y";c</tt>.  By default items are
 * separated by <tt>;</tt>, a key from its value by <tt>=</tt>, and values
 * that hold a separator are delimited by <tt>"</tt>.
 * @see com.oblano.amabr.util.ItemTokenizer
 * @see com.oblano.amabr.util.SOI_Item
 */
public class StringOfItems {

  // the items, in order
  private Vector mItems = new Vector();
  // finds an item by key in mItems
  private KeyLocator mLocator = new KeyLocator();
  // separators and delimiters
  private String mItemSeparator = ";";
  private String mKeyValueSeparator = "=";
  private String mStartDelimiter = "\"";
  private String mEndDelimiter = "\"";
  // whether toString leaves out the separator after the last item
  private boolean mIsDropLastSeparator = false;
  // whether setting an existing key replaces its value instead of adding an item
  private boolean mIsCheckDuplicateKeys = true;

  /**
   * Creates an empty list with the default settings.
   */
  public StringOfItems() {
  }

  /**
   * Creates a list with the items parsed from <i>source</i>.
   * @param source items, such as <tt>text/html; charset=UTF-8</tt>
   * @param itemSeparator what separates items in <i>source</i>
   */
  public StringOfItems(String source, String itemSeparator) {
    // The separator has to be set before set(source), which tokenizes with it.
    mItemSeparator = itemSeparator;
    set(source);
  }

  /**
   * Parses <i>source</i> and adds its items.
   * @param source items, such as <tt>a=1;b="x;y";c</tt>
   */
  public void set(String source) {
    ItemTokenizer xTokenizer = new ItemTokenizer(source, mItemSeparator, mKeyValueSeparator,
                                                 mStartDelimiter, mEndDelimiter);
    // The item collects tokens until an item separator arrives.
    SOI_Item xItem = new SOI_Item();
    ItemToken xToken;
    while ((xToken = xTokenizer.getNextToken()) != null) {
      // On a key separator the value so far becomes the key. With a second separator, as in a=b=c,
      // the key becomes b and the value c.
      if (xToken.typeId == ItemTokenizer.TK_VALUE_SEPARATOR) {
        // what came so far was the key
        xItem.setKey(xItem.getValue());
        xItem.setKeyDelimited(xItem.isValueDelimited());
        // The value is reset to "" rather than null, so a trailing "a=" is still added, with an
        // empty value.
        xItem.setValue("");
        xItem.setValueDelimited(false);
      }
      else if (xToken.typeId == ItemTokenizer.TK_ITEM_SEPARATOR) {
        // The current item is added unconditionally, so two adjacent separators add an item that
        // got no value token.
        add(xItem);
        xItem = new SOI_Item();
      }
      else {
        // A later value token in the same item overwrites an earlier one.
        xItem.setValue(xToken.value);
        xItem.setValueDelimited(xToken.typeId == ItemTokenizer.TK_DELIMITED_VALUE);
      }
    }
    // The last item is added only if its value is not null.
    if (xItem.getValue() != null) {
      add(xItem);
    }
  }

  /**
   * Adds each value as an item without a key, in order.
   * @param values item values
   */
  public void set(String[] values) {
    // Keyless items are never merged, so every value is appended.
    for (int xF = 0; xF < values.length; xF++) {
      add(new SOI_Item(null, values[xF]));
    }
  }

  /**
   * Adds an item with a key; when duplicate keys are checked, an item that
   * already has the key gets the value instead.
   * @param key item key
   * @param value item value
   */
  public void set(String key, String value) {
    add(new SOI_Item(key, value));
  }

  // adds an item, or replaces the value of the item with the same key
  private void add(SOI_Item item) {
    // A keyless item is always appended.
    int xIndex = (item.getKey() == null) ? -1 : indexOf(item.getKey());
    if (mIsCheckDuplicateKeys && xIndex != -1) {
      // Only the first item with the key is replaced, and it keeps its position. When checking is
      // off, duplicates are appended and key lookups find the first one.
      mItems.set(xIndex, item);
    }
    else {
      mItems.add(item);
    }
  }

  /**
   * Number of items.
   * @return count
   */
  public int count() {
    return mItems.size();
  }

  /**
   * Gets the key of an item.
   * @param index item position
   * @return the key, or <code>null</code> when the item has none or there is
   *         no such item
   */
  public String keyOf(int index) {
    SOI_Item xItem = itemAt(index);
    return (xItem == null) ? null : xItem.getKey();
  }

  /**
   * Gets the value of an item.
   * @param index item position
   * @return the value, or <code>null</code> when there is no such item
   */
  public String valueOf(int index) {
    SOI_Item xItem = itemAt(index);
    return (xItem == null) ? null : xItem.getValue();
  }

  /**
   * Gets the value of the first item with a key.
   * @param key item key
   * @return the value, or <code>null</code> when no item has the key
   */
  public String valueOf(String key) {
    return valueOf(indexOf(key));
  }

  /**
   * Finds the first item with a key.
   * @param key item key
   * @return the item position, or -1 when no item has the key
   */
  public int indexOf(String key) {
    // Vector.indexOf calls equals on the locator, so this relies on the locator's equals matching
    // an item that has the key.
    return mItems.indexOf(mLocator.getLocator(key));
  }

  /**
   * Removes the first item with a key, if any.
   * @param key item key
   */
  public void remove(String key) {
    // A missing key gives -1, which itemAt turns into a no-op.
    remove(indexOf(key));
  }

  /**
   * Removes an item, if there is one at <i>index</i>.
   * @param index item position
   */
  public void remove(int index) {
    if (itemAt(index) != null) {
      mItems.remove(index);
    }
  }

  /**
   * Removes every item.
   */
  public void removeAll() {
    mItems.removeAllElements();
  }

  private SOI_Item itemAt(int index) {
    // An index out of range gives null instead of throwing.
    return (index < 0 || index >= mItems.size()) ? null : (SOI_Item)mItems.get(index);
  }

  /**
   * Prints the items, delimiting each key or value that was delimited or
   * would not parse back as it is.
   * @return the items, such as <tt>a=1;b="x;y";c</tt>
   */
  public String toString() {
    StringBuffer xBuffer = new StringBuffer();
    for (int xF = 0; xF < mItems.size(); xF++) {
      SOI_Item xItem = (SOI_Item)mItems.get(xF);
      if (xItem.getKey() != null) {
        appendText(xBuffer, xItem.getKey(), xItem.isKeyDelimited());
        xBuffer.append(mKeyValueSeparator);
      }
      appendText(xBuffer, xItem.getValue(), xItem.isValueDelimited());
      // Every item is followed by a separator unless the last one is dropped: items a=1 and c
      // print as "a=1;c;".
      if (xF < mItems.size() - 1 || ! mIsDropLastSeparator) {
        xBuffer.append(mItemSeparator);
      }
    }
    return xBuffer.toString();
  }

  /**
   * text must not be null. The text is delimited when it was delimited when parsed, or when it
   * would not parse back as it is, e.g. " x" prints as "\" x\"".
   */
  private void appendText(StringBuffer buffer, String text, boolean isDelimited) {
    if (isDelimited
        || text.indexOf(mItemSeparator) != -1
        || text.indexOf(mKeyValueSeparator) != -1
        || text.indexOf(mStartDelimiter) != -1
        || ! text.trim().equals(text)) {
      buffer.append(mStartDelimiter).append(text).append(mEndDelimiter);
    }
    else {
      buffer.append(text);
    }
  }

  public String getItemSeparator() { return mItemSeparator; }
  /**
   * Changing a separator or delimiter affects only later parsing and printing, not items already
   * held.
   */
  public void setItemSeparator(String newValue) { mItemSeparator = newValue; }

  public String getKeyValueSeparator() { return mKeyValueSeparator; }
  public void setKeyValueSeparator(String newValue) { mKeyValueSeparator = newValue; }

  public String getStartDelimiter() { return mStartDelimiter; }
  public void setStartDelimiter(String newValue) { mStartDelimiter = newValue; }

  public String getEndDelimiter() { return mEndDelimiter; }
  public void setEndDelimiter(String newValue) { mEndDelimiter = newValue; }

  public boolean getDropLastSeparator() { return mIsDropLastSeparator; }
  public void setDropLastSeparator(boolean newValue) { mIsDropLastSeparator = newValue; }

  public boolean isCheckDuplicateKeys() { return mIsCheckDuplicateKeys; }
  public void setCheckDuplicateKeys(boolean newValue) { mIsCheckDuplicateKeys = newValue; }

}
