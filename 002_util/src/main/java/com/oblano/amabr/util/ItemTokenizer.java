package com.oblano.amabr.util;

/**
 * Tokenizes a string into values, value separators, item separators and
 * delimited values.
 * By default the delimiter is <TT>"</TT>.
 */
class ItemTokenizer {

  // token type identifiers
  public static final int TK_NONE = 0;
  public static final int TK_VALUE = 1;
  public static final int TK_VALUE_SEPARATOR = 2;
  public static final int TK_ITEM_SEPARATOR = 3;
  public static final int TK_DELIMITED_VALUE = 4;

  // what we're tokenizing
  private String mSource;
  // separators and delimiters, as given by the user
  private String mItemSeparator;
  private String mValueSeparator;
  private String mStartDelimiter;
  private String mEndDelimiter;
  private ItemToken mLastToken = new ItemToken();
  private int mStartPosition = 0;
  private int mItemSep_Length;
  private int mValueSep_Length;

  private ItemTokenizer() { }

  /**
   * Creates a new tokenizer with the default (assumed) value delimiter '"'.
   * @param    source a <code>String</code> with the content to be parsed.
   * @param    itemSeparator one or more chars, listed in one string.
   * @param    valueSeparator one or more chars, listed in a another string.
   */
  public ItemTokenizer(String source, 
                       String itemSeparator, 
                       String valueSeparator) {
    this(source, itemSeparator, valueSeparator, "\"", "\"");
  }
  
  /**
   * Creates a new tokenizer
   * @param    source a <code>String</code> with the content to be parsed.
   * @param    itemSeparator one or more chars, listed in one string.
   * @param    valueSeparator one or more chars, listed in a another string.
   * @param    startDelimiter one or more chars, listed in one string.
   * @param    endDelimiter one or more chars, listed in another string.
   */
  public ItemTokenizer(String source, 
                       String itemSeparator, 
                       String valueSeparator,
                       String startDelimiter,
                       String endDelimiter) {
    mSource = source;
    mItemSeparator  = itemSeparator;
    mValueSeparator = valueSeparator;
    mItemSep_Length  = mItemSeparator.length();
    mValueSep_Length = mValueSeparator.length();
    mStartDelimiter = startDelimiter;
    mEndDelimiter = endDelimiter;
    // Starting as if a delimiter came last makes a leading separator first yield the text before
    // it as a value.
    mLastToken.isDelimiter = true;
  }

  /**
   * Gets the next token from the input string and returns it's status.
   * @return   new token, with value and indication whether it's a delimiter
   *           or not; <code>null</code> when the input is exhausted
   */
  ItemToken getNextToken() {
    // find the nearest separator or start delimiter
    int xItemSep_Pos  = mSource.indexOf(mItemSeparator, mStartPosition);
    int xValueSep_Pos = mSource.indexOf(mValueSeparator, mStartPosition);
    int xValueDelim_Pos = mSource.indexOf(mStartDelimiter, mStartPosition);
    int xPosition = xItemSep_Pos;
    // The nearest of the three matches wins; -1 means absent and is replaced by any found
    // position.
    if (xPosition == -1 || ((xValueSep_Pos > -1) && (xValueSep_Pos < xPosition))) {
      xPosition = xValueSep_Pos;
    }
    if (xPosition == -1 || ((xValueDelim_Pos > -1) && (xValueDelim_Pos < xPosition))) {
      xPosition = xValueDelim_Pos;
    }

    // check for delimiters
    int xNextPosition;
    if (xPosition != -1) {
      if (xPosition == xValueDelim_Pos) {
        // Scanning starts one past the delimiter, which assumes a start delimiter of one
        // character.
        xNextPosition = getEndDelimiterPosition(mSource, (xPosition+1));
        mLastToken.typeId = TK_DELIMITED_VALUE;
        mLastToken.value = mSource.substring((xPosition+1), xNextPosition);
        mLastToken.isDelimiter = false;
        mStartPosition = (xNextPosition+1);
      }
      else if (xPosition == xValueSep_Pos) {
        // Separators alternate with values: after a value the separator itself is returned,
        // otherwise the text before it is.
        if (mLastToken.isDelimiter == false) {
          mLastToken.typeId = TK_VALUE_SEPARATOR;
          mLastToken.value = mSource.substring(xPosition, (xPosition+mValueSep_Length));
          mLastToken.isDelimiter = true;
          mStartPosition = xPosition+mValueSep_Length;
        }
        else {
          mLastToken.typeId = TK_VALUE;
          mLastToken.value = mSource.substring(mStartPosition, xPosition).trim();
          mLastToken.isDelimiter = false;
          // The position stays on the separator so that the next call returns it as a separator
          // token.
          mStartPosition = xPosition;
        }
      }
      else if (xPosition == xItemSep_Pos) {
        if (mLastToken.isDelimiter == false) {
          mLastToken.typeId = TK_ITEM_SEPARATOR;
          mLastToken.value = mSource.substring(xPosition, (xPosition+mItemSep_Length));
          mLastToken.isDelimiter = true;
          mStartPosition = xPosition+mItemSep_Length;
        }
        else {
          mLastToken.typeId = TK_VALUE;
          mLastToken.value = mSource.substring(mStartPosition, xPosition).trim();
          mLastToken.isDelimiter = false;
          mStartPosition = xPosition;
        }
      }
      return mLastToken;
    }
    else if (mStartPosition < mSource.length()) {
      // Trailing text is trimmed; if only blanks remain, the end of input is reported as null.
      mLastToken.value = mSource.substring(mStartPosition).trim();
      if (mLastToken.value.length() > 0) {
        mLastToken.typeId = TK_VALUE;
        mLastToken.isDelimiter = false;
        mStartPosition = mSource.length();
        return mLastToken;
      }
      else { return null; }
    }
    else {
      return null;
    }
  }

  // nested delimiters are also taken care of.
  private int getEndDelimiterPosition(String source, int startPosition) {
    int xResult = startPosition;
    int xNSQPosition;
    int xNEQPosition = 0;
    // nesting level: each start delimiter before the next end delimiter opens one, each end
    // delimiter closes one, and the end delimiter that closes level 0 ends the value.
    int xLevel = 0;
    do {
      xNSQPosition = source.indexOf(mStartDelimiter, startPosition);
      xNEQPosition = source.indexOf(mEndDelimiter, startPosition);
      // When no further start delimiter exists, this makes the current end delimiter the next one
      // taken.
      if (xNSQPosition < 0) { xNSQPosition = xNEQPosition+1; }
      xLevel += (xNSQPosition < xNEQPosition) ? 1 : -1;
      startPosition = ((xNSQPosition < xNEQPosition) ? xNSQPosition : xNEQPosition)+1;
    } while (xLevel >= 0 && xNEQPosition != -1);
    // If no end delimiter is found, the start position is returned, which gives an empty delimited
    // value.
    if (xNEQPosition != -1) { xResult = xNEQPosition; }
    return xResult;
  }

}
