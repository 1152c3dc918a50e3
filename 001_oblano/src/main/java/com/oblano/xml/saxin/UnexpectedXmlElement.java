package com.oblano.xml.saxin;

/**
 * Thrown by a handler for a child element it does not accept.
 */
public class UnexpectedXmlElement extends Exception
{
    private static final long serialVersionUID = 1L;

    public UnexpectedXmlElement(XmlElementKey i_elementKey)
    {
        // For example, a key of "foo" gives "Unexpected XML element: <foo>".
        super("Unexpected XML element: <" + i_elementKey.getQName() + ">");
    }
}
