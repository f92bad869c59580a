/*
 * Gathers one Site per "site" element into a list that getSites returns. An opening "site" creates
 * a new Site and sets inItem. While that flag is set, closing site_key, label and picture_key
 * elements copy the inherited buffer text into the current Site. The closing "site" clears the
 * flag and appends the Site, so a site whose tag never closes is left out.
 */
package com.belritix.smartlib.xmlparser;

import com.belritix.smartlib.model.Site;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetSitesParser extends ServerResponseParser {

    // structure XML

    private static final String STRUCTURE = "site";
    private static final String SITE_KEY = "site_key";
    private static final String LABEL = "label";
    private static final String PICTURE_KEY = "picture_key";

    private Site siteBuffer;

    // switches de localisation
    private boolean inItem = false;
    // résultat
    private ArrayList<Site> sites = new ArrayList<Site>();

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // on a atteint le daughter element

        if (localName.equalsIgnoreCase(STRUCTURE)) {
            siteBuffer = new Site();
            inItem = true;
        }

    }

    // Evénement fermant une balise xml
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        // Elements with matching names outside a site element are ignored.
        if (inItem) {

            if (localName.equalsIgnoreCase(SITE_KEY)) {
                siteBuffer.setSite_key(buffer.toString());
            } else if (localName.equalsIgnoreCase(LABEL)) {
                siteBuffer.setLabel(buffer.toString());
            } else if (localName.equalsIgnoreCase(PICTURE_KEY)) {
                siteBuffer.setPicture_key(buffer.toString());
            } else if (localName.equalsIgnoreCase(STRUCTURE)) {
                // Clearing the flag first keeps later stray children from changing a Site that is
                // already in the list.
                inItem = false;
                sites.add(siteBuffer);
            }

        }
    }

    public ArrayList<Site> getSites() {
        // Returns the field itself, not a copy.
        return sites;
    }

}
