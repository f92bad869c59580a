package com.belritix.smartlib.xmlparser;

import org.xml.sax.SAXException;

/**
 * This class parses the xml response of the server which is the UUID server.
 * 
 * 
 */
public class GetUuidParser extends ServerResponseParser {

    private String  uuid;

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // Every closing tag overwrites this, so the result is the text gathered since the last
        // opening tag, read at the final closing tag.
        uuid = buffer.toString();
    }

    /**
     * Gets the String which contains the uuid.
     * 
     * @return String uuid
     */
    public String getUuidResponse() {
        return uuid;
    }
}
