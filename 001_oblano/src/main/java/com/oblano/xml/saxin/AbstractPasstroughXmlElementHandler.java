package com.oblano.xml.saxin;

import org.xml.sax.Attributes;

/**
 * An element handler that does nothing at its element's begin and end, and
 * only hands its children on.
 */
public abstract class AbstractPasstroughXmlElementHandler
    implements IXmlElementHandler
{
    /**
     * The attributes are ignored; subclasses only need to supply getChildHandler.
     */
    public void beginElement(XmlElementKey i_elementKey, Attributes i_attributes)
    {
    }

    public void endElement(XmlElementKey i_elementKey)
    {
    }
}
