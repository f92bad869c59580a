/*
 * SAX handler that turns a server response into a list of devices, optionally limited to one
 * category. Each device element starts a fresh DeviceDescriptor and clears the previous device's
 * states and actions; inner elements are routed by the inItem, inState, inValue, secondValue and
 * inAction flags, and text is taken from the inherited buffer at each end tag. When a device
 * closes it is kept only if it has a type other than CENTRALE_ALARM_MYHOME and passes the filter,
 * and each kept device is checked against the ResourcesSingleton cache, stored there when changed,
 * and appended to the list.
 */
package com.belritix.smartlib.business.data.device;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.xmlparser.ServerResponseParser;

import java.util.ArrayList;
import java.util.HashMap;

import model.action.ActionDescriptor;
import model.device.DeviceCategoryEnum;
import model.device.DeviceTypeEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetDevicesParser extends ServerResponseParser {
	private DeviceDescriptor deviceBuffer;

	// Devices data
	
	private static final String DEVICE_PICTURE_KEY = "picture_key";
	private static final String DEVICE_KEY = "device_key";
	private static final String DEVICE_CLSID = "device_clsid";
	private static final String DEVICE_CATEGORY = "category_clsid";
	private static final String DEVICE_LABEL = "label";
	private static final String DEVICE_ROOM = "room_label";
	private static final String DEVICE_RESUME = "resume";
	private static final String SESSION_KEY = "session_key";
	private static final String DEVICE_ALARM = "alarm";
	private static final String DEVICE_FEEDBACK = "feedback_enbl";
	
	private static final String DEVICE_STATES = "states";
	private static final String DEVICE_ACTIONS = "actions";
	
	private static final String DEVICE_ROOT = "device";
	
	private String sessionKey;
	private boolean inItem = false;
	private ArrayList<DeviceDescriptor> devices;
	
	/**
	 * Becomes true once any kept device is reported as changed; it never goes back to false.
	 */
	private boolean haveStateChanged = false;
	
	/**
	 * Null means no filtering; only the second constructor sets it.
	 */
	private DeviceCategoryEnum filterDeviceCategoryType;
	
	// States
	
	private static final String DEVICE_STATES_STATE = "state";
	private static final String DEVICE_STATES_STATE_CLSID = "state_clsid";
	private static final String DEVICE_STATES_STATE_TYPE = "type";
	private static final String DEVICE_STATES_STATE_VALUES = "values";
	private static final String DEVICE_STATES_STATE_VALUES_VALUE = "value";
	private static final String DEVICE_STATES_STATE_VALUES_VALUE_VALUE = "value";
	private static final String DEVICE_STATES_STATE_VALUES_VALUE_INDEX = "index";
	private static final String DEVICE_STATES_STATE_VALUES_VALUE_UNIT = "unit";
	/**
	 * Shares its tag name with the device label; the two are told apart by whether a state is open
	 * at the end tag.
	 */
	private static final String DEVICE_STATES_STATE_VALUES_VALUE_LABEL = "label";

	private HashMap<String, StateDescriptor> states;
	private ArrayList<ActionDescriptor> actions;

	private StateDescriptor stateBuffer;
	private ValueDescriptor valueBuffer;
	private ActionDescriptor actionBuffer;

	private boolean inState = false;
	private boolean inValue= false;
	/**
	 * True once the inner value text is stored, so the following value end tag closes the outer
	 * value.
	 */
	private boolean secondValue = false;
	private boolean inAction = false;
	
	// Actions

	private static final String DEVICE_ACTIONS_ACTION = "action";
	private static final String DEVICE_ACTIONS_ACTION_ACTION_CLSID = "action_clsid";
	private static final String DEVICE_ACTIONS_ACTION_DESCRIPTOR = "descriptor";
	private static final String DEVICE_ACTIONS_ACTION_PROP_CLSID = "prop_clsid";

	public GetDevicesParser() {
		super();
		
		haveStateChanged = false;
		
		devices = new ArrayList<DeviceDescriptor>();
		filterDeviceCategoryType = null;
	}

	public GetDevicesParser(DeviceCategoryEnum filterDeviceCategoryType) {
		super();

		haveStateChanged = false;

		devices = new ArrayList<DeviceDescriptor>();
		this.filterDeviceCategoryType = filterDeviceCategoryType;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.equalsIgnoreCase(DEVICE_ROOT)) {
			deviceBuffer = new DeviceDescriptor();
			// Clearing here stops a device without its own states or actions element from
			// inheriting the previous device's collections.
			states = null;
			actions = null;
			inItem = true;
		}
		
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
			// Only the outer value start creates a buffer; the nested value start inside it is
			// skipped, so both levels fill the same ValueDescriptor.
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
		
		// Captured at any depth, inside or outside a device.
		if (localName.equalsIgnoreCase(SESSION_KEY))
			sessionKey = buffer.toString();

		if (inItem) {
			// Device-level tags are read only when no state or action is open, so for example a
			// label inside a value goes to the ValueDescriptor, not to the device.
			if ((inState == false) && (inAction == false)) {
				if (localName.equalsIgnoreCase(DEVICE_KEY))
					deviceBuffer.setDevice_key(buffer.toString());

				if (localName.equalsIgnoreCase(DEVICE_PICTURE_KEY))
					deviceBuffer.setPicture_key(buffer.toString());

				if (localName.equalsIgnoreCase(DEVICE_CLSID))
					deviceBuffer.setDevc_clsid(buffer.toString());

				if (localName.equalsIgnoreCase(DEVICE_ROOM))
					deviceBuffer.setRoom_label(buffer.toString());

				if (localName.equalsIgnoreCase(DEVICE_CATEGORY))
					deviceBuffer.setCatg_clsid(buffer.toString());

				if (localName.equalsIgnoreCase(DEVICE_LABEL))
					deviceBuffer.setLabel(buffer.toString());

				if (localName.equalsIgnoreCase(DEVICE_RESUME))
					deviceBuffer.setResume(buffer.toString());

				if (localName.equalsIgnoreCase(DEVICE_ALARM))
					deviceBuffer.setAlarm(Boolean.parseBoolean(buffer.toString()));
				
				if (localName.equalsIgnoreCase(DEVICE_FEEDBACK))
					deviceBuffer.setFeedback_enbl(Boolean.parseBoolean(buffer.toString()));
			}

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

					if (localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES_VALUE_LABEL))
						valueBuffer.setLabel(buffer.toString());

					boolean endCondition = false;
					// Example: value, value 21, unit C, closing value. The inner end stores 21 and
					// sets secondValue, unit is stored, and the outer end finds secondValue set
					// and attaches the buffer to the state; endCondition keeps that outer tag from
					// being read as inner text.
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

					// Closing values resets both flags, so the next state starts with no open
					// value.
					if (localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES)) {
						secondValue = false;
						inValue = false;
					}
				}

				if (localName.equalsIgnoreCase(DEVICE_STATES_STATE)) {
					inState = false;
					// States without a state_clsid are dropped, and a repeated clsid replaces the
					// earlier entry.
					if ((stateBuffer != null) && (stateBuffer.getState_clsid_cdata() != null))
						states.put(stateBuffer.getState_clsid_cdata(), stateBuffer);
				}
			}

			if (inAction) {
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
			}
			// A missing actions element yields an empty list, while a missing states element
			// leaves the descriptor's states as they are.
			if (localName.equalsIgnoreCase(DEVICE_ROOT)) {
				inItem = false;
				if (states != null)
					deviceBuffer.setStates(states);
				if (actions != null)
					deviceBuffer.setActions(actions);
					else
						deviceBuffer.setActions(new ArrayList<ActionDescriptor>());
					
				// Devices with no type, or of type CENTRALE_ALARM_MYHOME, are skipped entirely:
				// neither cached nor returned.
				if ((deviceBuffer.getDevc_clsid() != null) && (deviceBuffer.getDevc_clsid() != DeviceTypeEnum.CENTRALE_ALARM_MYHOME)) {
				
					boolean isDeviceSelected = true;
				
					// With a filter, only the listed types pass for LIGHTING, HEATING_COOLING and
					// MOTOR, and any other category lets every device through; for example a STORE
					// passes MOTOR but not LIGHTING.
					if (filterDeviceCategoryType != null) {
						isDeviceSelected = false;
						switch (filterDeviceCategoryType) {
						case LIGHTING:
							if ((deviceBuffer.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE) ||
									(deviceBuffer.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_230V) ||
									(deviceBuffer.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_1_10V) ||
									(deviceBuffer.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE)) {
							
								isDeviceSelected = true;
							}
							break;
						case HEATING_COOLING:
							if ((deviceBuffer.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE) ||
									(deviceBuffer.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_VIRTUEL))
								isDeviceSelected = true;
							break;
						case MOTOR:
							if (
									(deviceBuffer.getDevc_clsid() == DeviceTypeEnum.VOLET_ROULANT) ||
									(deviceBuffer.getDevc_clsid() == DeviceTypeEnum.STORE) ||
									(deviceBuffer.getDevc_clsid() == DeviceTypeEnum.VOLET_BATTANT)) {
							
								isDeviceSelected = true;
							}
							break;
						default:
							isDeviceSelected = true;
							break;
						}
					}
					
					if (isDeviceSelected == true) {
						// DeviceDescriptor.getHaveStateChanged is given the cached device with the
						// same key and the new one; the local variable shadows the field.
						boolean haveStateChanged = DeviceDescriptor.getHaveStateChanged(ResourcesSingleton.getInstance().getDevice(deviceBuffer.getDevice_key()), deviceBuffer);
	
						if (haveStateChanged) {
							this.haveStateChanged = haveStateChanged;
							ResourcesSingleton.getInstance().storeDevice(deviceBuffer);
						}
							
						// Added whether or not its state changed, so the list holds every selected
						// device in document order.
						devices.add(deviceBuffer);
					}
				}
			}
		}
	}
	
	public String getToken() {
		return sessionKey;
	}
	
	/**
	 * Returns the parser's own list, which grows while parsing and stays empty if no device
	 * passed.
	 */
	public ArrayList<DeviceDescriptor> getDevices() {
		return devices;
	}
	
	public boolean getHaveStateChanged() {
		return haveStateChanged;
	}
}
