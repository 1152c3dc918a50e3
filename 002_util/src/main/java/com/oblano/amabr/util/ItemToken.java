package com.oblano.amabr.util;

/**
 * Define a simple item token structure.
 */
class ItemToken {
  /**
   * A tokenizer reuses one instance, so its fields are overwritten by each call.
   */
  public String  value = null;
  public int     typeId = 0;
  public boolean isDelimiter;
  public void reset() { value = null; typeId = 0; isDelimiter = false; }
}
