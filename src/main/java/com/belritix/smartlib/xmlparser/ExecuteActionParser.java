/*
 * Records the text of a session_key element and the boolean value of a return element from an
 * action response, matching local names regardless of case.
 */
package com.belritix.smartlib.xmlparser;

import org.xml.sax.SAXException;

public class ExecuteActionParser extends ServerResponseParser
{
	private static final String RETURN = "return";
	private static final String SESSION_KEY = "session_key";
	private Boolean success = null;
	private String sessionKey;

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		if(localName.equalsIgnoreCase(SESSION_KEY))
		{
			sessionKey = buffer.toString();
		}
		if(localName.equalsIgnoreCase(RETURN))
		{
			// True only for the text "true" in any case; other text gives false, and success stays
			// null if no return element ends.
			success = Boolean.parseBoolean(buffer.toString());
		}
	}

	public Boolean getSuccess()
	{
		return success;
	}

	public String getToken()
	{
		return sessionKey;
	}
}
