/*
 * Reads a server reply listing SonosTrack items through SAX callbacks. Each return element opens a
 * track, each recognised child element fills one of its fields from the text collected since that
 * child opened, and the closing return adds the finished track to the list. The base
 * ServerResponseParser owns the text buffer and error-code capture, which is why both handlers
 * call super before anything else. A session_key element is kept whether or not it lies inside a
 * track. After parsing, getSonosTracks and getToken expose the results.
 */
package com.belritix.smartlib.xmlparser;

import android.net.Uri;

import com.belritix.smartlib.model.SonosTrack;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class parses the xml response of the server which is a collection of a
 * collection {@link SonosTrack}.
 * 
 * 
 */
public class GetSonosTracksParser extends ServerResponseParser {

    /**
     * Every name is matched case-insensitively against localName only; the qName argument is never
     * consulted.
     */
    private static final String  TRACK_ROOT             = "return";
    private static final String  TRACK_TITLE            = "title";
    private static final String  TRACK_ALBUM            = "album";
    private static final String  TRACK_ARTIST           = "artist";
    private static final String  TRACK_CONTAINER        = "container";
    private static final String  TRACK_COVER            = "cover";
    private static final String  TRACK_DESCRIPTION      = "description";
    private static final String  TRACK_DEVICE_KEY       = "device_key";
    /**
     * Unlike the alarm parser, the id here is kept as text, so no number format is enforced.
     */
    private static final String  TRACK_ID               = "id";
    private static final String  TRACK_METADATA         = "metadata";
    private static final String  TRACK_NUMBER           = "number";
    private static final String  TRACK_RINCON_URI       = "rincon_uri";
    private static final String  TRACK_TRACK_TYPE       = "track_type";
    private static final String  TRACK_TYPE_STR         = "type_str";
    private static final String  SESSION_KEY            = "session_key";

    private SonosTrack           sonosTrackBuffer;
    /**
     * Accumulates across parses, so one parser should be created for each response.
     */
    private ArrayList<SonosTrack> sonosTracks             = new ArrayList<SonosTrack>();
    /**
     * True from a return start to its end; child elements are mapped to track fields only during
     * that span.
     */
    private boolean              inTrack                = false;

    private String               sessionKey;


    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase(TRACK_ROOT)) {
            sonosTrackBuffer = new SonosTrack();
            inTrack = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Runs the parent's error-code check before any track handling.
        super.endElement(uri, localName, qName);
        // Sits outside the inTrack test, so a session key placed beside the tracks rather than
        // within one is still recorded.
        if (localName.equalsIgnoreCase(SESSION_KEY)) {
            this.sessionKey = buffer.toString();
        }
        if (inTrack) {
            if (localName.equalsIgnoreCase(TRACK_ALBUM)) {
                sonosTrackBuffer.setAlbum(buffer.toString());
            } else if (localName.equalsIgnoreCase(TRACK_ARTIST)) {
                sonosTrackBuffer.setArtist(buffer.toString());
            } else if (localName.equalsIgnoreCase(TRACK_CONTAINER)) {
                // container is true only for the text true in any letter case; any other value
                // leaves it false.
                sonosTrackBuffer.setContainer(Boolean.parseBoolean(buffer.toString()));
            } else if (localName.equalsIgnoreCase(TRACK_COVER)) {
                // Percent escapes are decoded as UTF-8, so cover%20art.png becomes cover art.png.
                sonosTrackBuffer.setCover(Uri.decode(buffer.toString()));
            } else if (localName.equalsIgnoreCase(TRACK_DEVICE_KEY)) {
                sonosTrackBuffer.setDeviceKey(buffer.toString());
            } else if (localName.equalsIgnoreCase(TRACK_NUMBER)) {
                try {
                    // Empty or non-numeric text throws here. The trace is printed and the track
                    // keeps its previous number, so the rest of the reply is still parsed.
                    sonosTrackBuffer.setNumber(Integer.parseInt(buffer.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (localName.equalsIgnoreCase(TRACK_TITLE)) {
                sonosTrackBuffer.setTitle(buffer.toString());
            } else if (localName.equalsIgnoreCase(TRACK_TRACK_TYPE)) {
                try {
                    // Same handling as number: a bad value is logged and left unset instead of
                    // stopping the parse.
                    sonosTrackBuffer.setTrackType(Integer.parseInt(buffer.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (localName.equalsIgnoreCase(TRACK_DESCRIPTION)) {
                sonosTrackBuffer.setDescription(buffer.toString());
            } else if (localName.equalsIgnoreCase(TRACK_ID)) {
                sonosTrackBuffer.setId(buffer.toString());
            } else if (localName.equalsIgnoreCase(TRACK_METADATA)) {
                sonosTrackBuffer.setMetadata(buffer.toString());
            } else if (localName.equalsIgnoreCase(TRACK_RINCON_URI)) {
                sonosTrackBuffer.setRinconUri(buffer.toString());
            } else if (localName.equalsIgnoreCase(TRACK_TYPE_STR)) {
                sonosTrackBuffer.setTypeStr(buffer.toString());
            } else if (localName.equalsIgnoreCase(TRACK_ROOT)) {
                // The track is appended only at its closing return, so an unterminated track never
                // reaches the list.
                inTrack = false;
                sonosTracks.add(sonosTrackBuffer);
            }
        }
    }

    /**
     * Gets the parsed response of the GetSonosTracks request.
     * 
     * @return ArrayList containing all the parsed {@link SonosTrack}.
     */
    public ArrayList<SonosTrack> getSonosTracks() {
        // Returns the list itself, so callers share it with the parser.
        return this.sonosTracks;
    }

    /**
     * Returns the session_key of the response if needed.
     * 
     * @return String containing session_key if needed.
     */
    public String getToken() {
        // Null when no session_key closed during the parse; otherwise the text of the last one.
        return sessionKey;
    }
}
