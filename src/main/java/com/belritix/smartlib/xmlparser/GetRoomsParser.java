/*
 * Gathers one Room per "room" element into a list that getRooms returns. An opening "room" creates
 * a new Room and sets inItem. While inItem is set, closing room_key, label and picture_key
 * elements copy the inherited buffer text into it, and the closing "room" clears the flag and
 * appends the Room.
 */
package com.belritix.smartlib.xmlparser;

import com.belritix.smartlib.model.Room;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetRoomsParser extends ServerResponseParser {

	// structure XML

	private static final String STRUCTURE = "room";
	private static final String ROOM_KEY = "room_key";
	private static final String LABEL = "label";
	private static final String PICTURE_KEY = "picture_key";

	private Room roomBuffer;

	// switches de localisation
	private boolean inItem = false;
	// résultat
	private ArrayList<Room> rooms = new ArrayList<Room>();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// on a atteint le daughter element

		if (localName.equalsIgnoreCase(STRUCTURE)) {
			roomBuffer = new Room();
			inItem = true;
		}

	}

	// Evénement fermant une balise xml
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// room_key, label or picture_key elements outside a room element are ignored.
		if (inItem) {
			if (localName.equalsIgnoreCase(ROOM_KEY)) {
				roomBuffer.setRoom_key(buffer.toString());
			} else if (localName.equalsIgnoreCase(LABEL)) {
				roomBuffer.setLabel(buffer.toString());
			} else if (localName.equalsIgnoreCase(PICTURE_KEY)) {
				roomBuffer.setPicture_key(buffer.toString());
			} else if (localName.equalsIgnoreCase(STRUCTURE)) {
				// The flag is cleared before the add, so stray children after this point cannot
				// touch a Room that is already in the list.
				inItem = false;
				rooms.add(roomBuffer);
			}
		}
	}

	public ArrayList<Room> getRooms() {
		return rooms;
	}

}
