package com.oblano.profiler.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes XML markup to a stream or writer. Attribute values and text arrive
 * already encoded (see {@link #encodedText(String)}); an attribute whose value
 * is null is left out.
 */
public class XmlPrinter
{
    private final Writer m_target;
    private final String m_encoding;

    /**
     * @param i_target where the bytes go
     * @param i_encoding the character encoding, also declared in the header
     */
    public XmlPrinter(OutputStream i_target, String i_encoding)
        throws IOException
    {
        // An unknown encoding name fails here with an UnsupportedEncodingException, which is an
        // IOException.
        this(new OutputStreamWriter(i_target, i_encoding), i_encoding);
    }

    /**
     * @param i_target where the characters go
     * @param i_encoding the encoding declared in the header, or null for none
     */
    public XmlPrinter(Writer i_target, String i_encoding)
    {
        m_target = i_target;
        m_encoding = i_encoding;
    }

    public void putHeader()
        throws IOException
    {
        m_target.write("<?xml version=\"1.0\"");
        if (m_encoding != null) {
            // The encoding name is written as given, without escaping.
            m_target.write(" encoding=\"" + m_encoding + "\"");
        }
        m_target.write("?>\n");
    }

    public void openTag(String i_name)
        throws IOException
    {
        openTag(i_name, null);
    }

    /**
     * @param i_attributes name and value pairs, or null for none
     */
    public void openTag(String i_name, String[][] i_attributes)
        throws IOException
    {
        putTag(i_name, i_attributes, ">");
    }

    public void closeTag(String i_name)
        throws IOException
    {
        // Tag names are never escaped.
        m_target.write("</" + i_name + ">");
    }

    /**
     * Writes an element with attributes and no content.
     * @param i_attributes name and value pairs, or null for none
     */
    public void putElement(String i_name, String[][] i_attributes)
        throws IOException
    {
        putTag(i_name, i_attributes, "/>");
    }

    public void newLine()
        throws IOException
    {
        // Always a single '\n', whatever the platform's line separator.
        m_target.write('\n');
    }

    public void flush()
        throws IOException
    {
        m_target.flush();
    }

    public void close()
        throws IOException
    {
        // Closing the writer also closes the stream it wraps.
        m_target.close();
    }

    /**
     * Escapes the characters that can't stand as they are in XML text or an
     * attribute value.
     * @return the encoded text, or null for null
     */
    public static String encodedText(String i_text)
    {
        if (i_text == null) {
            return null;
        }
        // The length is only the initial capacity; entities make the result grow. For example
        // "a&b" (3 chars) becomes "a&amp;b" (7).
        StringBuffer xResult = new StringBuffer(i_text.length());
        for (int xIdx = 0; xIdx < i_text.length(); xIdx++) {
            char xChar = i_text.charAt(xIdx);
            switch (xChar) {
                case '&':  xResult.append("&amp;"); break;
                case '<':  xResult.append("&lt;"); break;
                case '>':  xResult.append("&gt;"); break;
                case '"':  xResult.append("&quot;"); break;
                // The apostrophe is escaped too, so the result can stand inside either kind of
                // quote.
                case '\'': xResult.append("&apos;"); break;
                default:   xResult.append(xChar);
            }
        }
        return xResult.toString();
    }

    private void putTag(String i_name, String[][] i_attributes, String i_end)
        throws IOException
    {
        StringBuffer xTag = new StringBuffer("<").append(i_name);
        if (i_attributes != null) {
            for (int xIdx = 0; xIdx < i_attributes.length; xIdx++) {
                // Each pair holds the name at [0] and the value at [1]. A pair with a null value
                // is skipped. Values are written as given, so a raw '"' in one would end the value
                // early.
                if (i_attributes[xIdx][1] != null) {
                    xTag.append(' ').append(i_attributes[xIdx][0]).append("=\"").append(i_attributes[xIdx][1]).append('"');
                }
            }
        }
        // The whole tag goes out in one write.
        m_target.write(xTag.append(i_end).toString());
    }
}
