package com.oblano.xml.saxin;

/**
 * Names an XML element by its qualified name, as SAX reports it.
 */
public class XmlElementKey
{
    /**
     * No equals of its own, so two keys with the same name are not equal; compare them by
     * getQName().
     */
    private final String m_qName;

    public XmlElementKey(String i_qName)
    {
        m_qName = i_qName;
    }

    public String getQName()
    {
        return m_qName;
    }
}
