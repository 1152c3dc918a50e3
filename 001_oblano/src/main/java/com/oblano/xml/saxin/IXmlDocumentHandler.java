package com.oblano.xml.saxin;

import org.xml.sax.Attributes;

/**
 * Handles an XML document: its begin and end, and the handler of its root element.
 */
public interface IXmlDocumentHandler
{
    /**
     * Asked once, for the root element. The handler it returns is then asked for the root's
     * children.
     */
    IXmlElementHandler getChildHandler(XmlElementKey i_childElementKey, Attributes i_attributes)
        throws Exception;

    /**
     * Any exception thrown here reaches the parser wrapped as a SAXException.
     */
    void beginDocument()
        throws Exception;

    void endDocument()
        throws Exception;
}
