/*
 * Drives a tree of element handlers from SAX events. For <a><b/></a>, the document handler gives
 * a's handler, which is pushed and then begun; a's handler gives b's handler, which is pushed
 * above it. Each end tag pops the top handler and ends it, and any handler exception leaves as a
 * SAXException.
 */
package com.oblano.xml.saxin;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX content handler that keeps a stack of element handlers: the handler
 * of the enclosing element (the document's, for the root) gives each child's
 * handler, which is told of the child's begin and end.
 */
public class SaxStackedHandlersHandler extends DefaultHandler
{
    private final IXmlDocumentHandler m_documentHandler;
    private final LinkedList m_handlers = new LinkedList();

    public SaxStackedHandlersHandler(IXmlDocumentHandler i_documentHandler)
    {
        m_documentHandler = i_documentHandler;
    }

    public void startDocument()
        throws SAXException
    {
        // Clearing the stack at document start lets one instance parse several documents with no
        // handlers left over from an aborted parse.
        m_handlers.clear();
        try {
            m_documentHandler.beginDocument();
        } catch (Exception xE) {
            throw wrapped(xE);
        }
    }

    public void endDocument()
        throws SAXException
    {
        try {
            m_documentHandler.endDocument();
        } catch (Exception xE) {
            throw wrapped(xE);
        }
    }

    public void startElement(String i_uri, String i_localName, String i_qName, Attributes i_attributes)
        throws SAXException
    {
        XmlElementKey xKey = new XmlElementKey(i_qName);
        try {
            IXmlElementHandler xHandler = m_handlers.isEmpty()
                ? m_documentHandler.getChildHandler(xKey, i_attributes)
                : ((IXmlElementHandler) m_handlers.getLast()).getChildHandler(xKey, i_attributes);
            // A null child handler is still pushed, then fails at beginElement and leaves as a
            // SAXException wrapping the NullPointerException.
            m_handlers.addLast(xHandler);
            xHandler.beginElement(xKey, i_attributes);
        } catch (Exception xE) {
            throw wrapped(xE);
        }
    }

    public void endElement(String i_uri, String i_localName, String i_qName)
        throws SAXException
    {
        // SAX reports tags properly nested, so the handler removed here is the one pushed by the
        // matching startElement.
        try {
            ((IXmlElementHandler) m_handlers.removeLast()).endElement(new XmlElementKey(i_qName));
        } catch (Exception xE) {
            throw wrapped(xE);
        }
    }

    private static SAXException wrapped(Exception i_exception)
    {
        // A SAXException passes through unchanged, and any other exception becomes the cause of a
        // new one.
        return (i_exception instanceof SAXException) ? (SAXException) i_exception : new SAXException(i_exception);
    }
}
