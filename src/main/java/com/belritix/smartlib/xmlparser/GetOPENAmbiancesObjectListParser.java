/*
 * Collects one Ambiance per "return" element. Each opening "return" starts a new object, each
 * recognised child fills a field from the inherited buffer text, and the closing "return" appends
 * the object to the list that getAmbiances returns. No flag limits where children are read, so a
 * matching element name anywhere in the response writes to the current ambiance.
 */
package com.belritix.smartlib.xmlparser;

import java.util.ArrayList;

import model.device.Ambiance;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetOPENAmbiancesObjectListParser extends ServerResponseParser {

	// structure XML

	private static final String AMBIANCE_ELEMENT_PROP_CLSID = "prop_clsid";
	private static final String AMBIANCE_ELEMENT_REFR_INDC = "refr_indc";
	private static final String AMBIANCE_ELEMENT_LABEL = "label";
	private static final String AMBIANCE_ELEMENT_PROP_NUMR = "prop_numr";
	private static final String AMBIANCE_ELEMENT_ROOT = "return";

	private Ambiance ambiance;

	private ArrayList<Ambiance> ambiances = new ArrayList<Ambiance>();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// on a atteint le daughter element

		if (localName.equalsIgnoreCase(AMBIANCE_ELEMENT_ROOT)) {
			ambiance = new Ambiance();
		}

	}

	// Evénement fermant une balise xml
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase(AMBIANCE_ELEMENT_PROP_CLSID)) {
			ambiance.setPropClsid(buffer.toString());
		} else if (localName.equalsIgnoreCase(AMBIANCE_ELEMENT_REFR_INDC)) {
			ambiance.setRefrIndc(buffer.toString());
		} else if (localName.equalsIgnoreCase(AMBIANCE_ELEMENT_LABEL)) {
			ambiance.setLabel(buffer.toString());
		} else if (localName.equalsIgnoreCase(AMBIANCE_ELEMENT_PROP_NUMR)) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and that
			// exception propagates out of endElement.
			ambiance.setPropNumr(Integer.parseInt(buffer.toString()));
		} else if (localName.equalsIgnoreCase(AMBIANCE_ELEMENT_ROOT)) {
			ambiances.add(ambiance);
		}

	}

	public ArrayList<Ambiance> getAmbiances() {
		return ambiances;
	}

}
