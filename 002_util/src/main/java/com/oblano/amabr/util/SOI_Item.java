package com.oblano.amabr.util;

/**
 * A key/value item whose key and value may each be delimited.
 * @see com.oblano.amabr.util.ItemToken
 * @see com.oblano.amabr.util.KeySearchable
 */
public class SOI_Item extends KeySearchable {

  /**
   * This shadows the superclass key, and both are updated together in the constructors and in
   * setKey.
   */
  private String mKey;
  private boolean mIsKeyDelimited;
  private String mValue;
  private boolean mIsValueDelimited;

  /**
   * Instantiates an empty item.
   */
  public SOI_Item() {
    super(null);
  }

  /**
   * Instantiates an item.
   * @param  key the item's key
   * @param  isKeyDelimited whether the key is delimited
   * @param  value the item's value
   * @param  isValueDelimited whether the value is delimited
   */
  public SOI_Item(String key, 
                  boolean isKeyDelimited, 
                  String value, 
                  boolean isValueDelimited) {
    super.setKey(key);
    mKey = key;
    mIsKeyDelimited = isKeyDelimited;
    mValue = value;
    mIsValueDelimited = isValueDelimited;
  }

  /**
   * Instantiates an item.
   * @param  key the item's key
   * @param  value the item's value
   */
  public SOI_Item(String key, String value) {
    super.setKey(key);
    mKey = key;
    mValue = value;
  }

  /**
   * Hook applied to a key before it is set.
   * @param value key value to be set
   * @return <i>value</i> (the default version does nothing)
   */
  public String preSetKey(String value) {
    return value;
  }

  /**
   * Hook applied to a value before it is set.
   * @param value value to be set
   * @return <i>value</i> (the default version does nothing)
   */
  public String preSetValue(String value) {
    return value;
  }

  /**
   * Hook applied to a key after it is read.
   * @param value key value read
   * @return <i>value</i> (the default version does nothing)
   */
  public String postGetKey(String value) {
    return value;
  }

  /**
   * Hook applied to a value after it is read.
   * @param value value read
   * @return <i>value</i> (the default version does nothing)
   */
  public String postGetValue(String value) {
    return value;
  }

  /**
   * This is public, widening the protected superclass setter, and keeps both key copies in step.
   */
  public void setKey(String newValue) {
    super.setKey(newValue);
    mKey = newValue;
  }

  public void setKeyDelimited(boolean newValue) {
    mIsKeyDelimited = newValue;
  }

  public boolean isKeyDelimited() {
    return mIsKeyDelimited;
  }

  public void setValue(String newValue) {
    mValue = newValue;
  }

  public String getValue() {
    return mValue;
  }

  public void setValueDelimited(boolean newValue) {
    mIsValueDelimited = newValue;
  }

  public boolean isValueDelimited() {
    return mIsValueDelimited;
  }

}
