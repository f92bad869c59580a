/*
 * Parses an XML server response that lists groups into GroupDescriptor objects, driven by SAX
 * callbacks. startElement creates an empty object when a tag opens. endElement fills that object
 * from the text gathered in the inherited buffer and, when its closing tag arrives, attaches it to
 * its parent. The boolean flags record which nested element is open, so that shared tag names such
 * as state_clsid reach the right object. Each finished group is compared with the copy held by
 * ResourcesSingleton, and that copy is replaced when they differ; callers read getGroups, getToken
 * and getHaveStateChanged once parsing ends.
 */
package com.belritix.smartlib.business.data.group;

import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.xmlparser.ServerResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.action.ActionDescriptor;
import model.device.DevicePropertyEnum;
import model.group.DeviceGroup;
import model.group.GroupDescriptor;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parse state lives in fields across callbacks, so one instance serves one document; groups and
 * the changed flag are never cleared after construction.
 */
public class GetGroupsParser extends ServerResponseParser{

	/**
	 * Tag names are compared case-insensitively against localName.
	 */
	private static final String SESSION_KEY = "session_key";
	private static final String GROUP_LABEL = "label";
	private static final String GROUP_GROUP_KEY = "group_key";
	private static final String GROUP_RESUME = "resume";
	private static final String GROUP_FAMILY = "family";
	private static final String GROUP_ACTIONS = "actions";
	private static final String GROUP_ACTIONS_ACTION = "action";
	private static final String GROUP_ACTIONS_ACTION_PROP_CLSID = "prop_clsid";
	private static final String GROUP_ACTIONS_ACTION_ACTION_CLSID = "action_clsid";
	private static final String GROUP_ACTIONS_ACTION_DESCRIPTOR = "descriptor";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUPS = "devices_groups";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP = "devices_group";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVICE_LABEL = "device_label";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_ROOM_LABEL = "room_label";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVC_CLSID = "devc_clsid";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES = "states";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE = "state";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_STATE_CLSID = "state_clsid";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_TYPE = "type";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES = "values";
	/**
	 * This constant and the next are both "value": the same tag name marks the wrapper element and
	 * the text element nested inside it, and endElement tells them apart with secondValue.
	 */
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE = "value";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_INDEX = "index";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE = "value";
	private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_UNIT = "unit";

	/**
	 * The outermost element of each group; its closing tag commits groupBuffer to groups.
	 */
	private static final String GROUP_GROUP = "group";


	/**
	 * Text of the last session_key element to close, or null if none has closed yet.
	 */
	private String sessionKey;
	
	//current status of requests (for consistence in parsing)
	private GroupDescriptor groupBuffer;
	/**
	 * Objects under construction, each replaced when its opening tag is seen and attached to its
	 * parent at its closing tag.
	 */
	private ActionDescriptor actionBuffer;
	private DeviceGroup deviceBuffer;
	private StateDescriptor stateBuffer;
	private ValueDescriptor valueBuffer;
	/**
	 * States of the states element now open, keyed by their state_clsid text; a later state with
	 * the same key replaces the earlier one in the HashMap.
	 */
	private Map<String, StateDescriptor> states;
	/**
	 * Accepted actions of the current group; reset to null after each group, so a group with no
	 * actions element is given null.
	 */
	private ArrayList<ActionDescriptor> actions;
	/**
	 * Device groups of the current group that have a devc_clsid; also reset to null after each
	 * group.
	 */
	private ArrayList<DeviceGroup> deviceGroups;
	
	//in groups
	private boolean inItem=false;
	/**
	 * True between the start and end of devices_group; it sends state tags to the device branch
	 * rather than the group-level state branch.
	 */
	private boolean inDevice=false;
	
	//in states
	private boolean inState=false;
	/**
	 * True from the outer value tag until the wrapper closes; it stops the inner value tag from
	 * starting a new descriptor.
	 */
	private boolean inValue=false;
	/**
	 * Set when the inner value text has been read, so the next value close is taken as the
	 * wrapper's.
	 */
	private boolean secondValue=false;
	
	//in actions
	private boolean inAction=false;
	
	/**
	 * Every parsed group, in document order, whether or not it changed.
	 */
	private ArrayList<GroupDescriptor> groups;
	
	/**
	 * Moves only from false to true during parsing; see the group-end step in endElement.
	 */
	private boolean haveStateChanged=false;
	
	
	/**
	 * True if at least one parsed group differed from its cached copy.
	 */
	public boolean getHaveStateChanged(){
		return this.haveStateChanged;
	}
	
	public GetGroupsParser(){
		this.groups=new ArrayList<GroupDescriptor>();
		this.haveStateChanged=false;
	}

	
	/**
	 * Session key text, or null if the response contained no session_key element.
	 */
	public String getToken(){
		return this.sessionKey;
	}

	/**
	 * Only creates objects and sets flags; text is read in endElement. Each tag test is
	 * independent, so a tag that matches none is ignored after the superclass call.
	 */
	public void startElement(String uri, String localName, String qName, final Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		
		// Opening a group sets inItem, which endElement needs before it handles any tag other than
		// session_key.
		if(localName.equalsIgnoreCase(GROUP_GROUP)){
			this.groupBuffer=new GroupDescriptor();
			this.inItem=true;
		}
		// Container tags start a fresh collection, dropping whatever the previous one held.
		if(localName.equalsIgnoreCase(GROUP_ACTIONS)){
			this.actions=new ArrayList<ActionDescriptor>();
		}
		if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION)){
			this.actionBuffer=new ActionDescriptor();
			this.inAction=true;
		}
		if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUPS)){
			this.deviceGroups=new ArrayList<DeviceGroup>();
		}
		if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP)){
			this.deviceBuffer=new DeviceGroup();
			this.inDevice=true;
		}
		
		if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES)){
			this.states=new HashMap<String, StateDescriptor>();
		}
		if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE)){
			this.stateBuffer=new StateDescriptor();
			this.inState=true;
		}
		if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES)){

		}
		// For <value><index>0</index><value>21</value><unit>C</unit></value> the outer tag creates
		// the descriptor and sets inValue, so the inner value tag fails this guard and the same
		// descriptor collects all three fields.
		if(!this.inValue && localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE)){
			this.valueBuffer=new ValueDescriptor();
			this.inValue=true;
		}
		
	}
	
	
	/**
	 * Dispatches on the open context in priority order: action, then a group-level state, then a
	 * device, otherwise the group's own fields. A tag is matched only in the first context found
	 * open.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Read whatever the context, even outside a group.
		if(localName.equalsIgnoreCase(SESSION_KEY)){
			this.sessionKey=this.buffer.toString();
		}
		
		
		if(this.inItem){
			
			// Reset on every call; set only when a closing action fails the type check below.
			boolean remove_action_list=false;
			
			// While an action is open, only its three fields and its closing tag are handled.
			if(this.inAction){
				
				if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_PROP_CLSID)){
					this.actionBuffer.setProp_clsid_cdata(this.buffer.toString());
				}
				if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_ACTION_CLSID)){
					this.actionBuffer.setAction_clsid_cdata(this.buffer.toString());
				}
				if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DESCRIPTOR)){
					this.actionBuffer.setDescriptor_cdata(this.buffer.toString());
				}
				
				// keep only actions whose action type fits their property
				if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION)){
					this.inAction=false;
					
					// An action with no action class is dropped.
					if(this.actionBuffer.getAction_clsid()!=null){
						// Each specific action type is kept only with the properties listed for
						// it. For example, ON with TOR_SW passes, while ON with MOTOR_UD sets
						// remove_action_list and is dropped.
						switch (this.actionBuffer.getAction_clsid()) {
						case VALUE:
							if(actionBuffer.getProp_clsid()!=DevicePropertyEnum.DIMMER_VA_POS && actionBuffer.getProp_clsid()!=DevicePropertyEnum.MOTOR_VA_POS && actionBuffer.getProp_clsid()!=DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_180){
								remove_action_list=true;
							}
							break;
						case OFF:
							if(actionBuffer.getProp_clsid()!=DevicePropertyEnum.DIMMER_SW && actionBuffer.getProp_clsid()!=DevicePropertyEnum.TOR_SW){
								remove_action_list=true;
							}
							break;
						case ON:
							if(actionBuffer.getProp_clsid()!=DevicePropertyEnum.DIMMER_SW && actionBuffer.getProp_clsid()!=DevicePropertyEnum.TOR_SW){
								remove_action_list=true;
							}
							break;
						case CLOSE:
							if(actionBuffer.getProp_clsid()!=DevicePropertyEnum.MOTOR_UD){
								remove_action_list=true;
							}
							break;
						case OPEN:
							if(actionBuffer.getProp_clsid()!=DevicePropertyEnum.MOTOR_UD){
								remove_action_list=true;
							}
							break;
						case UP:
							if(actionBuffer.getProp_clsid()!=DevicePropertyEnum.MOTOR_UD){
								remove_action_list=true;
							}
							break;
						case DOWN:
							if(actionBuffer.getProp_clsid()!=DevicePropertyEnum.MOTOR_UD){
								remove_action_list=true;
							}
							break;
						case TOGGLE:
							if(actionBuffer.getProp_clsid()!=DevicePropertyEnum.TOR_SW){
								remove_action_list=true;
							}
							break;
						case HEATMODE_COMFORT:
							if(actionBuffer.getProp_clsid()!=DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE){
								remove_action_list=true;
							}
							break;
						case HEATMODE_REDUCED:
							if(actionBuffer.getProp_clsid()!=DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE){
								remove_action_list=true;
							}
							break;
						case HEATMODE_ECONOMIC:
							if(actionBuffer.getProp_clsid()!=DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE){
								remove_action_list=true;
							}
							break;
						case HEATMODE_FROST:
							if(actionBuffer.getProp_clsid()!=DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE){
								remove_action_list=true;
							}
							break;
						// GLOBAL_ actions are kept whatever their property.
						case GLOBAL_LIGHT_OFF:
							break;
						case GLOBAL_LIGHT_ON:
							break;
						case GLOBAL_TOR_OFF:
							break;
						case GLOBAL_TOR_ON:
							break;
						case GLOBAL_DIMMER_SETPOS:
							break;
						case GLOBAL_THERMOSTAT_HOT:
							break;
						case GLOBAL_THERMOSTAT_COLD:
							break;
						case GLOBAL_THERMOSTAT_CONFORT:
							break;
						case GLOBAL_THERMOSTAT_REDUCED:
							break;
						case GLOBAL_THERMOSTAT_ECO:
							break;
						case GLOBAL_THERMOSTAT_FROST:
							break;
						case GLOBAL_THERMOSTAT_OFF:
							break;
						case GLOBAL_THERMOSTAT_SETPOINT:
							break;
						case GLOBAL_MOTOR_OPEN:
							break;
						case GLOBAL_MOTOR_CLOSE:
							break;
						case GLOBAL_MOTOR_STOP:
							break;
						case GLOBAL_MOTOR_SETPOS:
							break;
						case GLOBAL_DT_ALARM_ON:
							break;
						case GLOBAL_DT_ALARM_OFF:
							break;
						// Any other action type is dropped.
						default:
							remove_action_list=true;
							break;
						}
					}else{
						remove_action_list=true;
					}
					
					// Dropped actions are never added; they are lost when actionBuffer is next
					// replaced.
					if(!remove_action_list){
						this.actions.add(this.actionBuffer);
					}
					
				}
				
			}else if(this.inState && !this.inDevice ){
				// This branch handles a state directly under the group, outside any device group.
				if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_STATE_CLSID)){
					this.stateBuffer.setState_clsid(this.buffer.toString());
				}
				if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_TYPE)){
					this.stateBuffer.setData_type(this.buffer.toString());
				}

				if(this.inValue){
					if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_INDEX)){
						this.valueBuffer.setIndex(this.buffer.toString());
					}
					if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_UNIT)){
						this.valueBuffer.setUnit(this.buffer.toString());
					}
					// The first value close (the inner tag) stores its text and sets secondValue.
					// The next close (the wrapper) gives the finished ValueDescriptor to the state
					// and clears both flags. For the example in startElement, "21" is stored first
					// and then attached.
					if(this.secondValue && localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE)){
						this.secondValue=false;
						this.inValue=false;
						this.stateBuffer.setValue(this.valueBuffer);
					}else if(!this.secondValue && localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE)){
						this.valueBuffer.setValue(this.buffer.toString());
						this.secondValue=true;
					}
				}
				
				if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE)){
					this.inState=false;
					// A state with no state_clsid is left out of the map.
					if(this.stateBuffer!=null && this.stateBuffer.getState_clsid_cdata()!=null){
						this.states.put(this.stateBuffer.getState_clsid_cdata(), this.stateBuffer);
					}
				}
				
				
				
			}else if(this.inDevice){
				
				// Device fields; device_label and room_label do not clash with the group's own
				// label tag.
				if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVICE_LABEL)){
					this.deviceBuffer.setDevice_label(this.buffer.toString());
				}
				if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_ROOM_LABEL)){
					this.deviceBuffer.setRoom_label(this.buffer.toString());
				}
				if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVC_CLSID)){
					this.deviceBuffer.setDevc_clsid(this.buffer.toString());
				}

				// Device-level states are read exactly as group-level ones, but they end up in the
				// device's map.
				if(this.inState){
					if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_STATE_CLSID)){
						this.stateBuffer.setState_clsid(this.buffer.toString());
					}
					if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_TYPE)){
						this.stateBuffer.setData_type(this.buffer.toString());
					}

					if(this.inValue){
						if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_INDEX)){
							this.valueBuffer.setIndex(this.buffer.toString());
						}
						if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_UNIT)){
							this.valueBuffer.setUnit(this.buffer.toString());
						}
						if(this.secondValue && localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE)){
							this.secondValue=false;
							this.inValue=false;
							this.stateBuffer.setValue(this.valueBuffer);
						}else if(!this.secondValue && localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE)){
							this.valueBuffer.setValue(this.buffer.toString());
							this.secondValue=true;
						}
					}
					
					if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE)){
						this.inState=false;
						if(this.stateBuffer!=null && this.stateBuffer.getState_clsid_cdata()!=null){
							this.states.put(this.stateBuffer.getState_clsid_cdata(), this.stateBuffer);
						}
					}
					
				}
				
				
				// The map goes to the device and is then nulled, so the next states element starts
				// empty.
				if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES)){
					if(this.states!=null){
						this.deviceBuffer.setStates(this.states);
					}
					this.states=null;
				}
				
				if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP)){
					this.inDevice=false;
					// A device group with no devc_clsid is not added.
					if(this.deviceBuffer.getDevc_clsid()!=null){
						this.deviceGroups.add(this.deviceBuffer);
					}
				}
				
			}else{
				// Reached only when no action, state or device is open, so these tags are read as
				// the group's own fields.
				if(localName.equalsIgnoreCase(GROUP_GROUP_KEY)){
					this.groupBuffer.setGroup_key(this.buffer.toString());
				}
				if(localName.equalsIgnoreCase(GROUP_LABEL)){
					this.groupBuffer.setLabel(this.buffer.toString());
				}
				if(localName.equalsIgnoreCase(GROUP_RESUME)){
					this.groupBuffer.setResume(this.buffer.toString());
				}
				if(localName.equalsIgnoreCase(GROUP_FAMILY)){
					this.groupBuffer.setFamily(this.buffer.toString());
				}
			}
			
			// A states element that closes outside any device belongs to the group itself.
			if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES) && !this.inDevice){
				if(this.states!=null){
					this.groupBuffer.setStates(this.states);
				}
				this.states=null;
			}

			if(localName.equalsIgnoreCase(GROUP_GROUP)){
				this.inItem=false;
				// Either list may be null if the group had no matching container element.
				this.groupBuffer.setActions(this.actions);
				this.groupBuffer.setDevices_groups(this.deviceGroups);
				this.actions=null;
				this.deviceGroups=null;
				
				//compute this.haveStateChanged (if not already evaluated true)
				boolean st_changed=GroupDescriptor.getHaveStateChanged(ResourcesSingleton.getInstance().getGroup(this.groupBuffer.getGroup_key()), this.groupBuffer);
				// The group is compared with the cached copy found by its key. The flag is
				// assigned only when the result is true, so a later unchanged group cannot clear
				// it, and the cache is replaced only for changed groups.
				if(st_changed){
					this.haveStateChanged=st_changed;
					ResourcesSingleton.getInstance().storeGroup(this.groupBuffer);
				}

				// Every group is collected, changed or not.
				this.groups.add(this.groupBuffer);
			}
			
		}
		
	}


	/**
	 * Returns the parser's own list rather than a copy.
	 */
	public ArrayList<GroupDescriptor> getGroups(){
		return this.groups;
	}



}
