/*
 * Turns a consumption response into one Consumption holding a total, per-room entries and
 * per-device entries, and records any session_key separately as a token. startElement creates the
 * Consumption at "return", and a fresh total, room or device buffer at each opening "total_cons",
 * "room_cons" or "device_cons", raising the matching flag. endElement fills the open buffer from
 * the inherited buffer text and hands it to the Consumption when its element closes. The flags
 * decide which object receives a shared child name such as "value", "room_key" or "room_label".
 */
package com.belritix.smartlib.xmlparser;

import android.content.Context;

import com.belritix.smartlib.R;
import com.belritix.smartlib.model.Consumption;
import com.belritix.smartlib.model.DeviceConsumption;
import com.belritix.smartlib.model.RoomConsumption;
import com.belritix.smartlib.model.TotalConsumption;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetConsumptionParser extends ServerResponseParser {

	// structure XML

	private static final String SESSION_KEY = "session_key";
	private static final String CONSO_TOTAL_ROOT = "total_cons";
	private static final String CONSO_TOTAL_VALUE = "value";
	private static final String CONSO_TOTAL_PRIX = "prix";
	private static final String CONSO_TOTAL_CURRENCY = "currency";
	private static final String CONSO_ROOMS_ROOT = "rooms_cons";
	private static final String CONSO_ROOM_ROOT = "room_cons";
	private static final String CONSO_ROOM_KEY = "room_key";
	private static final String CONSO_ROOM_PICTURE_KEY = "picture_key";
	private static final String CONSO_ROOM_LABEL = "room_label";
	private static final String CONSO_ROOM_VALUE = "value";
	private static final String CONSO_DEVICES_ROOT = "devices_cons";
	private static final String CONSO_DEVICE_ROOT = "device_cons";
	private static final String CONSO_DEVICE_DEVICE_KEY = "device_key";
	private static final String CONSO_DEVICE_DEVICE_CLSID = "device_clsid";
	private static final String CONSO_DEVICE_ROOM_KEY = "room_key";
	private static final String CONSO_DEVICE_ROOM_LABEL = "room_label";
	private static final String CONSO_DEVICE_CATEGORY_CLSID = "category_clsid";
	private static final String CONSO_DEVICE_LABEL = "label";
	private static final String CONSO_DEVICE_VALUE = "value";
	private static final String CONSO_MAIN_ROOT = "return";

	// Session key
	private String sessionKey;

	// Contenu XML
	private boolean inMainElement = false;

	/**
	 * Set while inside total_cons; together with inRoom and inDevice it routes child values to the
	 * right object.
	 */
	private boolean inTotal = false;

	private boolean inRoom = false;

	private boolean inDevice = false;

	private Consumption consumption;

	private TotalConsumption totalConsumption;

	private RoomConsumption roomConsumption;

	private DeviceConsumption deviceConsumption;

	/**
	 * Used only to look up the localized label for entries that have no room.
	 */
	private Context context;

	public GetConsumptionParser(Context context) {
		this.context = context;
	}


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// on a atteint le daughter element

		if (localName.equalsIgnoreCase(CONSO_MAIN_ROOT)) {
			// Replaced at each "return" opening, so getConsumptions returns null until one has
			// been seen.
			consumption = new Consumption();
			inMainElement = true;
		} else if (localName.equalsIgnoreCase(CONSO_TOTAL_ROOT)
				&& inTotal == false) {
			totalConsumption = new TotalConsumption();
			inTotal = true;
		} else if (localName.equalsIgnoreCase(CONSO_ROOM_ROOT)
				&& inRoom == false) {
			roomConsumption = new RoomConsumption();
			inRoom = true;
		} else if (localName.equalsIgnoreCase(CONSO_DEVICE_ROOT)
				&& inDevice == false) {
			deviceConsumption = new DeviceConsumption();
			inDevice = true;
		}

	}

	// Evénement fermant une balise xml
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Read at any depth, even outside "return"; the last session_key to close wins.
		if (localName.equalsIgnoreCase(SESSION_KEY)) {
			sessionKey = buffer.toString();
		}
		if (inMainElement) {

			// Branch order matters for shared names: "value" goes to the total when inTotal is
			// set, otherwise it falls through to the room test and then the device test. Example:
			// a "value" closing inside room_cons with only inRoom set skips the total branch and
			// reaches the room's setValue.
			if (localName.equalsIgnoreCase(CONSO_TOTAL_VALUE) && inTotal == true) {
				totalConsumption.setValue(buffer.toString());
			} 
			else if (localName.equalsIgnoreCase(CONSO_TOTAL_PRIX) && inTotal == true) {
				// A price that is exactly the Unicode replacement character is stored as "0".
				if (buffer.toString().equalsIgnoreCase("\ufffd")){
					totalConsumption.setPrice("0");
				}
				else totalConsumption.setPrice(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_TOTAL_CURRENCY) && inTotal == true) {
				totalConsumption.setCurrency(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_TOTAL_ROOT)
					&& inTotal == true) {
				consumption.setTotalConsumptions(totalConsumption);
				inTotal = false;
			} else if (localName.equalsIgnoreCase(CONSO_ROOM_ROOT)
					&& inRoom == true) {
				// A room with no room_key element is filed under key "CONSO" with the localized
				// "others" label, replacing any room_label it carried. Devices get the same
				// fallback below.
				if (roomConsumption.getRoomKey()==null){
					roomConsumption.setRoomKey("CONSO");
					roomConsumption.setRoomLabel(context.getString(R.string.rooms_others));
				}
				consumption.addRoomConsumptions(roomConsumption);
				inRoom = false;
			} else if (localName.equalsIgnoreCase(CONSO_ROOM_KEY)
					&& inRoom == true) {
				roomConsumption.setRoomKey(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_ROOM_LABEL)
					&& inRoom == true) {
				roomConsumption.setRoomLabel(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_ROOM_PICTURE_KEY)
					&& inRoom == true) {
				roomConsumption.setPictureKey(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_ROOM_VALUE)
					&& inRoom == true) {
				roomConsumption.setValue(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_DEVICE_ROOT)
					&& inDevice == true) {
				if (deviceConsumption.getRoomKey()==null){
					deviceConsumption.setRoomKey("CONSO");
					deviceConsumption.setRoomLabel(context.getString(R.string.rooms_others));
				}
				consumption.addDeviceConsumptions(deviceConsumption);
				inDevice = false;
			} else if (localName.equalsIgnoreCase(CONSO_DEVICE_DEVICE_KEY)
					&& inDevice == true) {
				deviceConsumption.setDeviceKey(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_DEVICE_DEVICE_CLSID)
					&& inDevice == true) {
				deviceConsumption.setDeviceCLSID(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_DEVICE_ROOM_KEY)
					&& inDevice == true) {
				deviceConsumption.setRoomKey(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_DEVICE_ROOM_LABEL)
					&& inDevice == true) {
				deviceConsumption.setRoomLabel(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_DEVICE_CATEGORY_CLSID)
					&& inDevice == true) {
				deviceConsumption.setCategoryCLSID(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_DEVICE_LABEL)
					&& inDevice == true) {
				deviceConsumption.setLabel(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_DEVICE_VALUE)
					&& inDevice == true) {
				deviceConsumption.setValue(buffer.toString());
			} else if (localName.equalsIgnoreCase(CONSO_MAIN_ROOT)) {
				inMainElement = false;
			}

		}
	}

	public Consumption getConsumptions() {
		return consumption;
	}

	/**
	 * Null if the response carried no session_key element.
	 */
	public String getToken() {
		return sessionKey;
	}
}
