/*
 * SAX handler that rebuilds one device from a server response: top-level elements fill a
 * DeviceDescriptor, nested states and actions go into a map and a list, and the session key is
 * kept as a token. Element text is read from the inherited buffer at each end tag, and the
 * inState, inValue, secondValue and inAction flags decide which object receives it. At the closing
 * return element the device is checked against its ResourcesSingleton copy and stored there only
 * if it changed.
 */
package com.belritix.smartlib.business.data.device;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.xmlparser.ServerResponseParser;

import java.util.ArrayList;
import java.util.HashMap;

import model.action.ActionDescriptor;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetDeviceStateParser extends ServerResponseParser{

	private DeviceDescriptor device;
	private String sessionKey;
	/**
	 * Set to true only by the closing return element when a change is reported; nothing sets it
	 * back to false.
	 */
	private boolean haveStateChanged = false;
	
	// Device State
	
	private static final String DEVICE_ROOT = "return";
	private static final String DEVICE_KEY = "device_key";
	private static final String DEVICE_CLSID = "device_clsid";
	private static final String DEVICE_CATEGORY = "category_clsid";
	private static final String DEVICE_LABEL = "label";
	private static final String DEVICE_ROOM = "room_label";
	private static final String DEVICE_RESUME = "resume";
	private static final String SESSION_KEY = "session_key";
	private static final String DEVICE_STATES = "states";
	private static final String DEVICE_ACTIONS = "actions";
	private static final String DEVICE_FEEDBACK = "feedback_enbl";
	private static final String DEVICE_ALARM = "alarm";
	
	// States
	
	private static final String DEVICE_STATES_STATE = "state";
	private static final String DEVICE_STATES_STATE_CLSID = "state_clsid";
	private static final String DEVICE_STATES_STATE_TYPE = "type";
	private static final String DEVICE_STATES_STATE_VALUES = "values";
	private static final String DEVICE_STATES_STATE_VALUES_VALUE = "value";
	/**
	 * Same tag name as the enclosing value element; endElement tells the inner from the outer one
	 * by the secondValue flag.
	 */
	private static final String DEVICE_STATES_STATE_VALUES_VALUE_VALUE = "value";
	private static final String DEVICE_STATES_STATE_VALUES_VALUE_INDEX = "index";
	private static final String DEVICE_STATES_STATE_VALUES_VALUE_UNIT = "unit";

	private HashMap<String, StateDescriptor> states;
	private ArrayList<ActionDescriptor> actions;

	private StateDescriptor stateBuffer;
	private ValueDescriptor valueBuffer;
	private ActionDescriptor actionBuffer;

	private boolean inState = false;
	private boolean inValue = false;
	private boolean secondValue = false;
	private boolean inAction = false;
	
	// Actions

	private static final String DEVICE_ACTIONS_ACTION = "action";
	private static final String DEVICE_ACTIONS_ACTION_ACTION_CLSID = "action_clsid";
	private static final String DEVICE_ACTIONS_ACTION_DESCRIPTOR = "descriptor";
	private static final String DEVICE_ACTIONS_ACTION_PROP_CLSID = "prop_clsid";
	
	public GetDeviceStateParser() {
		super();		
		
		haveStateChanged = false;
		device = new DeviceDescriptor();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// Each tag is tested independently, and a states or actions start replaces any collection
		// built earlier in the same parse.
		if (localName.equalsIgnoreCase(DEVICE_STATES))
			states = new HashMap<String, StateDescriptor>();
		if (localName.equalsIgnoreCase(DEVICE_STATES_STATE)) {
			stateBuffer = new StateDescriptor();
			inState = true;
		} if (localName.equalsIgnoreCase(DEVICE_ACTIONS))
			actions = new ArrayList<ActionDescriptor>();
		if (localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION)) {
			actionBuffer = new ActionDescriptor();
			inAction = true;
		}
		
		if (localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES) == false) {
			// Only the outer value start creates a buffer; the nested value start is skipped
			// because inValue is already set, so both levels fill the same ValueDescriptor.
			if ((inValue == false) && (localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES_VALUE))) {
				valueBuffer = new ValueDescriptor();
				inValue = true;
			}
		} 
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Checked before the state and action branches, so a session key is captured wherever it
		// appears.
		if (localName.equalsIgnoreCase(SESSION_KEY))
			sessionKey = buffer.toString();

		if (inState) {
			if (localName.equalsIgnoreCase(DEVICE_STATES_STATE_CLSID))
				stateBuffer.setState_clsid(buffer.toString());

			if (localName.equalsIgnoreCase(DEVICE_STATES_STATE_TYPE))
				stateBuffer.setData_type(buffer.toString());

			if (inValue) {
				if (localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES_VALUE_INDEX))
					valueBuffer.setIndex(buffer.toString());

				if (localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES_VALUE_UNIT))
					valueBuffer.setUnit(buffer.toString());

				boolean endCondition = false;
				// This outer-close test runs first and sets endCondition so the same end tag is
				// not also taken as inner text. Example: value, value 21, unit C, closing value;
				// the inner end stores 21 and sets secondValue, unit is stored, and the outer end
				// attaches the buffer to the state.
				if (secondValue && localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES_VALUE)) {
					endCondition = true;
					secondValue = false;
					inValue = false;

					stateBuffer.setValue(valueBuffer);
				}

				if ((secondValue == false) && (endCondition == false) && localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES_VALUE_VALUE)) {
					valueBuffer.setValue(buffer.toString());
					secondValue = true;
				}

				// Closing values clears both flags, so the next state starts with no open value.
				if (localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES)) {
					secondValue = false;
					inValue = false;
				}
			}

			if (localName.equalsIgnoreCase(DEVICE_STATES_STATE)) {
				inState = false;
				// States without a state_clsid are dropped, and a repeated clsid replaces the
				// earlier entry in the map.
				if ((stateBuffer != null) && (stateBuffer.getState_clsid_cdata() != null))
					states.put(stateBuffer.getState_clsid_cdata(), stateBuffer);
			}

		} else if (inAction) {
			if (localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION_ACTION_CLSID))
				actionBuffer.setAction_clsid_cdata(buffer.toString());

			if (localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION_DESCRIPTOR))
				actionBuffer.setDescriptor_cdata(buffer.toString());

			if (localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION_PROP_CLSID))
				actionBuffer.setProp_clsid_cdata(buffer.toString());

			if (localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION)) {
				inAction = false;
				actions.add(actionBuffer);
			}
		} else {
			// Device fields are read only when no state or action is open, so tags nested inside
			// those cannot overwrite them.
			if (localName.equalsIgnoreCase(DEVICE_KEY))
				device.setDevice_key(buffer.toString());

			if (localName.equalsIgnoreCase(DEVICE_CLSID))
				device.setDevc_clsid(buffer.toString());

			if (localName.equalsIgnoreCase(DEVICE_ROOM))
				device.setRoom_label(buffer.toString());

			if (localName.equalsIgnoreCase(DEVICE_CATEGORY))
				device.setCatg_clsid(buffer.toString());

			if (localName.equalsIgnoreCase(DEVICE_LABEL))
				device.setLabel(buffer.toString());

			if (localName.equalsIgnoreCase(DEVICE_RESUME))
				device.setResume(buffer.toString());

			// Boolean.parseBoolean yields true only for the text true in any letter case; any
			// other text gives false.
			if (localName.equalsIgnoreCase(DEVICE_ALARM))
				device.setAlarm(Boolean.parseBoolean(buffer.toString()));
			
			if (localName.equalsIgnoreCase(DEVICE_FEEDBACK))
				device.setFeedback_enbl(Boolean.parseBoolean(buffer.toString()));
		} if (localName.equalsIgnoreCase(DEVICE_ROOT)) {
			// Runs on the closing return tag whichever branch matched above; an absent actions
			// element becomes an empty list, while absent states leave the descriptor's states as
			// they are.
			if (states != null)
				device.setStates(states);
			if (actions != null)
				device.setActions(actions);
			else
				device.setActions(new ArrayList<ActionDescriptor>());
				
			// DeviceDescriptor.getHaveStateChanged is given the cached device for this key and the
			// new one; the cache entry is replaced only when it returns true, and this local
			// shadows the field.
			boolean haveStateChanged = DeviceDescriptor.getHaveStateChanged(ResourcesSingleton.getInstance().getDevice(device.getDevice_key()), device);
			
			if (haveStateChanged) {
				this.haveStateChanged = haveStateChanged;
				ResourcesSingleton.getInstance().storeDevice(device);
			}
		}
	}
	
	/**
	 * Returns the descriptor even if no return element was seen, in which case it holds only the
	 * fields parsed so far.
	 */
	public DeviceDescriptor getDevice() {
		return device;
	}
	
	public String getToken() {
		return sessionKey;
	}
	
	public boolean getHaveStateChanged() {
		return haveStateChanged;
	}
}
