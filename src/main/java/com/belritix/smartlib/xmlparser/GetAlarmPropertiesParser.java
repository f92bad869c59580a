/*
 * Builds a list of AlarmProperty objects during SAX parsing. Each return element starts a new
 * property, label and prop_numr elements inside it fill its fields, and its closing tag appends it
 * to the list. The session_key text is kept whether or not it appears inside a property.
 */
package com.belritix.smartlib.xmlparser;

import java.util.ArrayList;

import model.device.AlarmProperty;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetAlarmPropertiesParser extends ServerResponseParser
{
	private static final String ALARM_LABEL = "label";
	private static final String ALARM_PROPNUMR = "prop_numr";
	private static final String ALARM_ROOT = "return";
	private static final String SESSION_KEY = "session_key";
	private ArrayList<AlarmProperty> alarmProperties;
	private AlarmProperty alarmPropertyBuffer;
	private String sessionKey;
	/**
	 * Gates field assignment so that label or prop_numr elements outside a return element are
	 * ignored.
	 */
	private boolean inProperty = false;

	public GetAlarmPropertiesParser()
	{
		super();
		alarmProperties = new ArrayList<AlarmProperty>();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase(ALARM_ROOT))
		{
			alarmPropertyBuffer = new AlarmProperty();
			inProperty = true;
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
		if (inProperty)
		{
			if(localName.equalsIgnoreCase(ALARM_LABEL))
			{
				alarmPropertyBuffer.setLabel(buffer.toString());
			}
			else if(localName.equalsIgnoreCase(ALARM_PROPNUMR))
			{
				// Empty or non-numeric text throws NumberFormatException, which propagates out of
				// the parse.
				alarmPropertyBuffer.setPropNumr(Integer.parseInt(buffer.toString()));
			}
			else if (localName.equalsIgnoreCase(ALARM_ROOT))
			{
				// Cleared before adding so later elements cannot modify the finished property.
				inProperty = false;
				alarmProperties.add(alarmPropertyBuffer);
			}
		}
	}
	
	public ArrayList<AlarmProperty> getAlarmProperties()
	{
		return alarmProperties;
	}

	public String getToken()
	{
		return sessionKey;
	}
}
