/*
 * Gathers User records from a server reply during a SAX parse. Each element named user starts a
 * new User, the user_key, nickname and picture_key children closed inside it set its fields from
 * the buffered text, and closing user appends it to the list that getUsers returns. Buffering and
 * error-code capture come from ServerResponseParser.
 */
package com.belritix.smartlib.xmlparser;

import com.belritix.smartlib.model.User;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class parses the xml response of the server which is a collection of the
 * collection {@link User}.
 * 
 * 
 */
public class GetUsersParser extends ServerResponseParser {

    private static final String  NICKNAME        = "nickname";
    private static final String  PICTURE_KEY     = "picture_key";
    private static final String  STRUCTURE       = "user";
    private static final String  USER_KEY        = "user_key";

    private User                 userBuffer;
    private ArrayList<User>      users           = new ArrayList<>();
    /**
     * True only between a user start and its end, so the three field names are ignored anywhere
     * else in the reply.
     */
    private boolean              inItem          = false;

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase(STRUCTURE)) {
            userBuffer = new User();
            inItem = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // Unlike the Sonos parsers, no session key is read here; super.endElement still records
        // any error code.
        if (inItem) {
            if (localName.equalsIgnoreCase(USER_KEY)) {
                userBuffer.setUser_key(buffer.toString());
            } else if (localName.equalsIgnoreCase(NICKNAME)) {
                userBuffer.setNickname(buffer.toString());
            } else if (localName.equalsIgnoreCase(PICTURE_KEY)) {
                userBuffer.setPicture_key(buffer.toString());
            } else if (localName.equalsIgnoreCase(STRUCTURE)) {
                inItem = false;
                // A user is added only when its element closes, and the list is never cleared
                // between parses.
                users.add(userBuffer);
            }
        }
    }

    /**
     * Gets the parsed response of the GetUser request.
     * 
     * @return ArrayList containing all the parsed {@link User}.
     */
    public ArrayList<User> getUsers() {
        return this.users;
    }
}
