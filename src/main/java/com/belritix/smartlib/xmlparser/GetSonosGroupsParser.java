/*
 * Turns a server reply into a list of SonosGroup objects as a SAX handler. An element named return
 * starts a new group, closing its named children copies their text into it, and closing return
 * appends it to the list. It relies on ServerResponseParser to reset the text buffer at each
 * element start and collect characters, and on super.endElement to note error codes. The
 * session_key text is captured anywhere in the document and returned by getToken, while
 * getSonosGroups returns the collected groups after the parse.
 */
package com.belritix.smartlib.xmlparser;

import android.net.Uri;

import com.belritix.smartlib.model.SonosGroup;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class parses the xml response of the server which is a collection of a
 * collection {@link SonosGroup}.
 * 
 * 
 */
public class GetSonosGroupsParser extends ServerResponseParser {

    private static final String  GROUP_ROOT             = "return";

    private static final String  GROUP_TITLE            = "title";
    private static final String  GROUP_ALBUM            = "album";
    private static final String  GROUP_ARTIST           = "artist";
    private static final String  GROUP_COORDINATOR_KEY  = "coordinator_key";
    private static final String  GROUP_COVER            = "cover_link";
    private static final String  GROUP_DEVICE_KEY       = "device_key";
    private static final String  GROUP_IS_PLAYING       = "is_playing";
    private static final String  GROUP_SONOS_LABEL      = "sonos_label";
    private static final String  SESSION_KEY            = "session_key";

    private SonosGroup           sonosGroupBuffer;
    /**
     * Never cleared, so groups from every parse run by this instance pile up here.
     */
    private ArrayList<SonosGroup> sonosGroups             = new ArrayList<SonosGroup>();
    /**
     * Set at a return start and cleared at its end; fields that close outside that span are
     * dropped.
     */
    private boolean              inGroup                 = false;

    private String               sessionKey;


    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // Called first so the buffer starts empty for this element; the child text read in
        // endElement depends on this reset.
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase(GROUP_ROOT)) {
            sonosGroupBuffer = new SonosGroup();
            inGroup = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // Captured before the inGroup check, so a session key inside or outside a group is kept.
        if (localName.equalsIgnoreCase(SESSION_KEY)) {
            this.sessionKey = buffer.toString();
        }
        if (inGroup) {
            if (localName.equalsIgnoreCase(GROUP_ALBUM)) {
                sonosGroupBuffer.setAlbum(buffer.toString());
            } else if (localName.equalsIgnoreCase(GROUP_ARTIST)) {
                sonosGroupBuffer.setArtist(buffer.toString());
            } else if (localName.equalsIgnoreCase(GROUP_COORDINATOR_KEY)) {
                sonosGroupBuffer.setCoordinatorKey(buffer.toString());
            } else if (localName.equalsIgnoreCase(GROUP_COVER)) {
                // Uri.decode turns percent escapes into characters as UTF-8, so a%20b.jpg is
                // stored as a b.jpg.
                sonosGroupBuffer.setCover(Uri.decode(buffer.toString()));
            } else if (localName.equalsIgnoreCase(GROUP_DEVICE_KEY)) {
                sonosGroupBuffer.setDeviceKey(buffer.toString());
            } else if (localName.equalsIgnoreCase(GROUP_IS_PLAYING)) {
                // Only the text true, in any letter case, marks the group as playing; anything
                // else, whether empty or malformed, means not playing.
                sonosGroupBuffer.setIsPlaying(Boolean.parseBoolean(buffer.toString()));
            } else if (localName.equalsIgnoreCase(GROUP_SONOS_LABEL)) {
                sonosGroupBuffer.setSonosLabel(buffer.toString());
            } else if (localName.equalsIgnoreCase(GROUP_TITLE)) {
                sonosGroupBuffer.setTitle(buffer.toString());
            } else if (localName.equalsIgnoreCase(GROUP_ROOT)) {
                // The group is added only on its closing return, so a group cut off before that
                // point is lost.
                inGroup = false;
                sonosGroups.add(sonosGroupBuffer);
            }
        }
    }

    /**
     * Gets the parsed response of the GetSonosGroups request.
     * 
     * @return ArrayList containing all the parsed {@link SonosGroup}.
     */
    public ArrayList<SonosGroup> getSonosGroups() {
        // Hands out the live list rather than a copy.
        return this.sonosGroups;
    }

    /**
     * Returns the session_key of the response if needed.
     * 
     * @return String containing session_key if needed.
     */
    public String getToken() {
        // Stays null if the reply had no session_key; a later one overwrites an earlier one.
        return sessionKey;
    }
}
