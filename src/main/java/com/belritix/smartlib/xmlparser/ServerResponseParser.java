package com.belritix.smartlib.xmlparser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class parses the xml response of the server to detect errors sent by it.
 * This class is an imperative parent for the other parsers.
 * 
 */
public class ServerResponseParser extends DefaultHandler {

    public static final String  AUTHORIZATION_BY_PASS   = "AUTHORIZATION_BY_PASS";
    public static final String  INVALID_SESSION         = "INVALID_SESSION";
    public static final String  OTHER                   = "OTHER";

    private static final String RESULT_ERROR_CODE       = "errorCode";

    protected String            errorCode;

    protected StringBuilder     buffer;

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // Resetting here keeps only text since the most recent opening tag; subclasses must call
        // this first, or characters() would hit a null buffer.
        buffer = new StringBuilder();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Matching uses localName, which SAX fills only with namespace processing on; a later
        // matching element overwrites an earlier code.
        if (localName.equalsIgnoreCase(RESULT_ERROR_CODE)) {
            errorCode = buffer.toString();
        } else if (localName
                .equalsIgnoreCase(ServerResponseParser.AUTHORIZATION_BY_PASS)) {
            errorCode = buffer.toString();
        } else if (localName.equalsIgnoreCase(ServerResponseParser.OTHER)) {
            errorCode = buffer.toString();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // One text node may arrive over several calls, hence appending.
        buffer.append(ch, start, length);
    }

    /**
     * Returns the errorCode sent in the xml response.
     * 
     * @return String containing errorCode.
     */
    public String getErrorCode() {
        return this.errorCode;
    }
}
