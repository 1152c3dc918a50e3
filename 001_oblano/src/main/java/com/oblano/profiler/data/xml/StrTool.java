/*
 * Static helpers that move strings between null and empty, with or without trimming surrounding
 * whitespace.
 */
package com.oblano.profiler.data.xml;

/**
 * Misc string operations.
 */
public class StrTool
{
    public static final String EMPTY_STRING = "";

    public static final String nullAsEmpty(String i_str)
    {
        return (i_str == null)
                    ? EMPTY_STRING
                    : i_str;
    }

    /**
     * Any non-null, non-empty input is returned unchanged, including a whitespace-only string.
     */
    public static final String emptyAsNull(String i_str)
    {
        if (i_str == null) {
            return null;
        } else {
            return (i_str.length() > 0)
                ? i_str
                : null;
        }
    }

    public static final String trimmedToEmpty(String i_str)
    {
        return (i_str == null) ? EMPTY_STRING : i_str.trim();
    }

    public static final String trimmedToNull(String i_str)
    {
        if (i_str == null) {
            return null;
        }
        final String res = i_str.trim();
        // A whitespace-only input such as "   " trims to length 0 and so becomes null, whereas
        // trimmedToEmpty returns "" for it.
        return (res.length() > 0) ? res : null;
    }
}
