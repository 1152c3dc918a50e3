/*
 * Static helpers that read SAX attribute values by qualified name and turn them into text, long or
 * Date. Optional reads return null or a caller default when the attribute is absent, while
 * mandatory reads throw IllegalArgumentException.
 */
package com.oblano.profiler.data.xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;

/**
 * This class contains utility methods
 *
 */
public class XmlParseTool
{
    public static final long getLong(Attributes in_attribs, String in_qName, long in_default) 
    {
        String text = in_attribs.getValue(in_qName);
        // An absent attribute yields the default, but a present non-numeric value still throws
        // NumberFormatException from Long.parseLong.
        return (text == null) ? in_default : Long.parseLong(text);
    }
    
    
    public static final long getMandatoryLong(Attributes in_attribs, String in_qName)
    {
        return Long.parseLong(getMandatoryText(in_attribs, in_qName));
    }
    
    
    public static final String getMandatoryText(Attributes in_attribs, String in_qName)
    {
        String res = in_attribs.getValue(in_qName);
        if (res == null)
        {
            throw new IllegalArgumentException("Mandatory attribute not found: " + in_qName);
        }
        return res;
    }
    
    
    public static final String getText(Attributes in_attribs, String in_qName)
    {
        return in_attribs.getValue(in_qName);
    }
    
    
    public static final Date getMandatoryTime(Attributes  in_attribs, String in_qName) 
    	throws ParseException
    {
        String dateStr = getMandatoryText(in_attribs, in_qName);
        // Text that does not match the pattern surfaces as ParseException, so callers must handle
        // both that and the missing-attribute IllegalArgumentException.
        return XmlParseTool.getTimeFormat().parse(dateStr);
    }
    
    
    public static final SimpleDateFormat getTimeFormat()
    {
        // Each call builds its own formatter, so concurrent parsers never share a SimpleDateFormat
        // instance, which is not thread-safe.
        return new SimpleDateFormat(XmlConstants.XML_TIMEFORMAT_PATTERN);
    }
}
