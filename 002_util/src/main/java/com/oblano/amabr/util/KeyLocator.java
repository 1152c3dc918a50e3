package com.oblano.amabr.util;

/**
 * @see com.oblano.amabr.util.KeySearchable
 */
public class KeyLocator extends KeySearchable {

  /**
   * Instantiates a key locator. 
   */
  public KeyLocator() {
    super(null);
  }

  /**
   * Sets the sought <i>key</i> and returns this locator.
   * @param   key name sought.
   * @return  key locator
   */
  public KeySearchable getLocator(String key) {
    // The same locator is reused by changing its key, so it avoids creating a new object for each
    // lookup.
    super.setKey(key);
    return (this);
  }

}
