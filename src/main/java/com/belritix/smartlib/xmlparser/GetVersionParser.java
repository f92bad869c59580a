package com.belritix.smartlib.xmlparser;

import org.xml.sax.SAXException;

/**
 * This class parses the xml response of the server which is a string containing
 * the server's version.
 * 
 * 
 */
public class GetVersionParser extends ServerResponseParser {

    private String  versionResponse;

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // Each closing tag overwrites the value, so the last one wins; its text is everything
        // since the last opening tag.
        versionResponse = buffer.toString();
    }

    /**
     * Gets the String which contains the server's version.
     * 
     * @return String containing the server's version.
     */
    public String getVersionResponse() {
        return versionResponse;
    }

}
