/*
 * Builds a list of AlertLog entries during SAX parsing. Each alert_log element starts a new entry,
 * and its label, message, date and devc_clsid children set fields. Its closing tag appends the
 * entry to the list. The session_key text is captured anywhere in the response.
 */
package com.belritix.smartlib.xmlparser;

import com.belritix.smartlib.model.AlertLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetAlertLogsParser extends ServerResponseParser
{
	private static final String ALERT_DATE = "date";
	private static final String ALERT_DEVICE = "devc_clsid";
	private static final String ALERT_LABEL = "label";
	private static final String ALERT_MESSAGE = "message";
	private static final String ALERT_ROOT = "alert_log";
	private static final String SESSION_KEY = "session_key";
	private ArrayList<AlertLog> alertLogs;
	private AlertLog alertLogBuffer;
	private String sessionKey;
	/**
	 * True only between an alert_log start and its end; it keeps field elements outside an entry
	 * from touching a stale buffer.
	 */
	private boolean inLog = false;

	public GetAlertLogsParser()
	{
		super();
		alertLogs = new ArrayList<AlertLog>();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase(ALERT_ROOT))
		{
			alertLogBuffer = new AlertLog();
			inLog = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		if(localName.equalsIgnoreCase(SESSION_KEY))
		{
			sessionKey = buffer.toString();
		}
		if (inLog)
		{
			if(localName.equalsIgnoreCase(ALERT_LABEL))
			{
				alertLogBuffer.setLabel(buffer.toString());
			}
			else if(localName.equalsIgnoreCase(ALERT_MESSAGE))
			{
				alertLogBuffer.setMessage(buffer.toString());
			}
			else if(localName.equalsIgnoreCase(ALERT_DATE))
			{
				// The text is read as epoch milliseconds and formatted with the default locale and
				// time zone, so month names follow the device language; text such as "abc" throws
				// NumberFormatException.
				alertLogBuffer.setDate(new SimpleDateFormat("dd MMMM yyyy HH:mm:ss").format(new Date(Long.parseLong(buffer.toString()))));
			}
			else if(localName.equalsIgnoreCase(ALERT_DEVICE))
			{
				alertLogBuffer.setDevc_clsid(buffer.toString());
			}
			else if (localName.equalsIgnoreCase(ALERT_ROOT))
			{
				// Cleared before the entry is stored so that no later element can change it.
				inLog = false;
				alertLogs.add(alertLogBuffer);
			}
		}
	}

	public ArrayList<AlertLog> getAlertLogs()
	{
		return alertLogs;
	}

	public String getToken()
	{
		return sessionKey;
	}
}
