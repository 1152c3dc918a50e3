package com.oblano.xml.saxin;

import org.xml.sax.Attributes;

/**
 * Handles one XML element: its begin and end, and the handlers of its children.
 */
public interface IXmlElementHandler
{
    /**
     * The returned handler must not be null, since it is pushed and then told of the child's begin
     * directly.
     */
    IXmlElementHandler getChildHandler(XmlElementKey i_childElementKey, Attributes i_attributes)
        throws Exception;

    void beginElement(XmlElementKey i_elementKey, Attributes i_attributes)
        throws Exception;

    void endElement(XmlElementKey i_elementKey)
        throws Exception;
}
