/*
 * Collects alarm records from a server reply during a SAX parse. Each element named return opens a
 * fresh SonosAlarm, and the text of each child element closed inside it is converted and stored on
 * that alarm; closing return appends the alarm to the result list. Text capture and error-code
 * detection come from ServerResponseParser, whose startElement resets the shared buffer, so each
 * handler here calls super first and reads buffer only after the element closes. A session_key
 * element is recorded wherever it appears. Results are read through getSonosAlarms and getToken
 * once the parse has finished.
 */
package com.belritix.smartlib.xmlparser;

import com.belritix.smartlib.model.SonosAlarm;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class parses the xml response of the server which is a list of a
 * collection {@link SonosAlarm}.
 * 
 * 
 */
public class GetSonosAlarmsParser extends ServerResponseParser {

    /**
     * Element names are compared with equalsIgnoreCase against the SAX localName, so Return or
     * RETURN match as well. localName may be empty when the parser is not namespace-aware, and
     * then no name here matches.
     */
    private static final String  ALARM_ROOT          = "return";
    private static final String  ALARM_DAYS          = "days";
    private static final String  ALARM_DEVICE_KEY    = "device_key";
    private static final String  ALARM_DURATION      = "duration";
    private static final String  ALARM_ENABLED       = "enabled";
    private static final String  ALARM_ID            = "id";
    private static final String  ALARM_INCLUDE       = "include_linked_zones";
    private static final String  ALARM_METADATA      = "programMetaData";
    private static final String  ALARM_NAME          = "music_name";
    private static final String  ALARM_PATH          = "path";
    private static final String  ALARM_RANDOM        = "random";
    private static final String  ALARM_UUID          = "roomUUID";
    private static final String  ALARM_START_TIME    = "start_time";
    private static final String  ALARM_VOLUME        = "volume";
    private static final String  ALARM_URI           = "programURI";

    private static final String  SESSION_KEY         = "session_key";

    /**
     * The alarm being filled between a return start and its end; a new instance replaces it at
     * each return start.
     */
    private SonosAlarm           sonosAlarmBuffer;
    /**
     * Grows for the life of the parser and is never cleared, so one instance should handle one
     * response.
     */
    private ArrayList<SonosAlarm> sonosAlarms        = new ArrayList<SonosAlarm>();
    /**
     * True between a return start and its end; child elements that close outside that span are
     * ignored.
     */
    private boolean              inAlarm             = false;

    private String               sessionKey;

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // Must run first: the parent gives each element a fresh buffer, which endElement later
        // reads as that element's text.
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase(ALARM_ROOT)) {
            sonosAlarmBuffer = new SonosAlarm();
            inAlarm = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Lets the parent record errorCode and the other error elements before the alarm fields
        // are read.
        super.endElement(uri, localName, qName);
        // Checked before inAlarm, so the session key is captured whether or not it sits inside an
        // alarm.
        if (localName.equalsIgnoreCase(SESSION_KEY)) {
            this.sessionKey = buffer.toString();
        }
        if (inAlarm) {
            // Each days element adds one day, so repeated elements accumulate on the same alarm.
            // Text that is not an integer, including empty text, is logged and that day is
            // skipped.
            if (localName.equalsIgnoreCase(ALARM_DAYS)) {
                try {
                    sonosAlarmBuffer
                            .addDay(Integer.parseInt(buffer.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (localName.equalsIgnoreCase(ALARM_DEVICE_KEY)) {
                sonosAlarmBuffer.setDeviceKey(buffer.toString());
            } else if (localName.equalsIgnoreCase(ALARM_DURATION)) {
                sonosAlarmBuffer.setDuration(buffer.toString());
            } else if (localName.equalsIgnoreCase(ALARM_ENABLED)) {
                // Boolean.parseBoolean yields true only for the text true in any letter case; any
                // other text, including empty text, gives false.
                sonosAlarmBuffer.setEnabled(Boolean.parseBoolean(buffer
                        .toString()));
            } else if (localName.equalsIgnoreCase(ALARM_ID)) {
                try {
                    // On a non-numeric id the stack trace is printed and the alarm keeps whatever
                    // id it had, so parsing goes on.
                    sonosAlarmBuffer.setId(Integer.parseInt(buffer.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (localName.equalsIgnoreCase(ALARM_INCLUDE)) {
                sonosAlarmBuffer.setIncludeLinkedZones(Boolean
                        .parseBoolean(buffer.toString()));
            } else if (localName.equalsIgnoreCase(ALARM_NAME)) {
                sonosAlarmBuffer.setMusicName(buffer.toString());
            } else if (localName.equalsIgnoreCase(ALARM_PATH)) {
                sonosAlarmBuffer.setPath(buffer.toString());
            } else if (localName.equalsIgnoreCase(ALARM_METADATA)) {
                sonosAlarmBuffer.setProgramMetaData(buffer.toString());
            } else if (localName.equalsIgnoreCase(ALARM_URI)) {
                sonosAlarmBuffer.setProgramURI(buffer.toString());
            } else if (localName.equalsIgnoreCase(ALARM_RANDOM)) {
                sonosAlarmBuffer.setRandom(Boolean.parseBoolean(buffer
                        .toString()));
            } else if (localName.equalsIgnoreCase(ALARM_UUID)) {
                sonosAlarmBuffer.setRoomUUID(buffer.toString());
            } else if (localName.equalsIgnoreCase(ALARM_START_TIME)) {
                sonosAlarmBuffer.setStartTime(buffer.toString());
            } else if (localName.equalsIgnoreCase(ALARM_VOLUME)) {
                try {
                    sonosAlarmBuffer
                            .setVolume(Integer.parseInt(buffer.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (localName.equalsIgnoreCase(ALARM_ROOT)) {
                inAlarm = false;
                sonosAlarms.add(sonosAlarmBuffer);
            }
        }
    }

    /**
     * Gets the parsed response of the GetSonosAlarms request.
     * 
     * @return ArrayList containing all the parsed {@link SonosAlarm}.
     */
    public ArrayList<SonosAlarm> getSonosAlarms() {
        // Returns the parser's own list rather than a copy, so changes made by the caller show up
        // here too.
        return this.sonosAlarms;
    }

    /**
     * Returns the session_key of the response if needed.
     * 
     * @return String containing session_key if needed.
     */
    public String getToken() {
        // Null until a session_key element has closed; if there are several, the last one wins.
        return sessionKey;
    }
}
