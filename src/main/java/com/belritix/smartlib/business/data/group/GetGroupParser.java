/*
 * Turns a SAX stream of a server reply into a GroupDescriptor and picks up the session key from
 * it. startElement builds fresh buffers for each group, action, device group, state and value, and
 * raises flags that say where the parser is. endElement fills those buffers with the element's
 * text from the inherited buffer and attaches each finished one to its parent. The states map is
 * shared: the group and each device group get it in turn. When the group closes, it is compared
 * with the copy held by ResourcesSingleton and stored there only if its state differs.
 */
package com.belritix.smartlib.business.data.group;

import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.xmlparser.ServerResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.action.ActionDescriptor;
import model.group.DeviceGroup;
import model.group.GroupDescriptor;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetGroupParser extends ServerResponseParser {

    /**
     * Read in endElement whether or not a group element is open, so the key is kept wherever it
     * appears in the reply.
     */
    private static final String SESSION_KEY = "session_key";

    private static final String GROUP_GROUP = "return";
    private static final String GROUP_GROUP_KEY = "group_key";
    private static final String GROUP_LABEL = "label";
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
     * Both the value wrapper and the value text inside it use this same tag name, so the parser
     * tells them apart by order (see inValue and secondValue) and not by name.
     */
    private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE = "value";
    private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_INDEX = "index";
    private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_UNIT = "unit";
    private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE = "value";

    private String sessionKey;
    private GroupDescriptor group;

    //boolean to know if we are in the return tag or not
    private boolean inItem = false;

    //boolean to know if we are in device tag or not
    private boolean inDevice = false;

    //boolean to know if we are in state tag or not
    private boolean inState = false;

    //boolean to know if we are in value tag or not
    private boolean inValue = false;

    //boolean to know if we are the second value tag or not
    private boolean secondValue = false;

    //boolean to know if we are in action tag or not
    private boolean inAction = false;

    /**
     * Objects under construction; each is replaced when its opening tag arrives and is added to
     * its parent when its closing tag arrives.
     */
    private GroupDescriptor groupBuffer;
    private DeviceGroup deviceBuffer;
    private ActionDescriptor actionBuffer;
    private StateDescriptor stateBuffer;
    private ValueDescriptor valueBuffer;

    private ArrayList<DeviceGroup> deviceGroups;
    /**
     * A single map used for both group-level and device-level states; it is handed to its owner
     * and set to null when the matching states element closes.
     */
    private Map<String, StateDescriptor> states;
    private ArrayList<ActionDescriptor> actions;

    /**
     * Only ever set to true after construction, so it reports whether any group parsed by this
     * instance differed from the stored copy.
     */
    private boolean haveStateChanged = false;

    public GetGroupParser() {
        super();
        this.haveStateChanged = false;
    }

    public String getToken() {
        return this.sessionKey;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes attributes) throws SAXException {

        // The base class runs first, before any buffer for this element is created.
        super.startElement(namespaceURI, localName, qName, attributes);

        if (localName.equalsIgnoreCase(GROUP_GROUP)) {
            groupBuffer = new GroupDescriptor();
            inItem = true;
        }

        if (localName.equalsIgnoreCase(GROUP_ACTIONS)) {
            actions = new ArrayList<ActionDescriptor>();
        }

        if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION)) {
            actionBuffer = new ActionDescriptor();
            inAction = true;
        }

        // A new list per devices_groups element, so only the last such element's device groups
        // reach the group.
        if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUPS)) {
            deviceGroups = new ArrayList<DeviceGroup>();
        }

        if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP)) {
            deviceBuffer = new DeviceGroup();
            inDevice = true;
        }

        if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES)) {
            states = new HashMap<String, StateDescriptor>();
        }

        if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE)) {
            stateBuffer = new StateDescriptor();
            inState = true;
        }

        if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES)) {
        }

        // The inner value element has the same name as its wrapper, and the inValue guard keeps it
        // from replacing the buffer the wrapper just created.
        if (!inValue && localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE)) {
            valueBuffer = new ValueDescriptor();
            inValue = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase(SESSION_KEY)) {
            sessionKey = this.buffer.toString();
        }

        // Group fields are only read between the opening and closing return tags; the same tag
        // names outside it are ignored.
        if (this.inItem) {
            if (localName.equalsIgnoreCase(GROUP_GROUP_KEY)) {
                groupBuffer.setGroup_key(this.buffer.toString());
            }

            if (localName.equalsIgnoreCase(GROUP_LABEL)) {
                groupBuffer.setLabel(this.buffer.toString());
            }

            if (localName.equalsIgnoreCase(GROUP_RESUME)) {
                groupBuffer.setResume(this.buffer.toString());
            }

            if (localName.equalsIgnoreCase(GROUP_FAMILY)) {
                groupBuffer.setFamily(this.buffer.toString());
            }

            if (inAction) {
                if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_PROP_CLSID)) {
                    actionBuffer.setProp_clsid_cdata(this.buffer.toString());
                }

                if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_ACTION_CLSID)) {
                    actionBuffer.setAction_clsid_cdata(this.buffer.toString());
                }

                if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DESCRIPTOR)) {
                    actionBuffer.setDescriptor_cdata(this.buffer.toString());
                }

                // The action is added to the list from the last actions element; no null check
                // guards this, so an action needs an enclosing actions element.
                if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION)) {
                    inAction = false;

                    actions.add(actionBuffer);
                }
            }

            // States met outside a device group belong to the group itself, and the branch under
            // inDevice below repeats the same steps for device states.
            if (inState && !inDevice) {
                if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_STATE_CLSID)) {
                    stateBuffer.setState_clsid(this.buffer.toString());
                }

                if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_TYPE)) {
                    stateBuffer.setData_type(this.buffer.toString());
                }

                if (inValue) {
                    if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_INDEX)) {
                        valueBuffer.setIndex(this.buffer.toString());
                    }

                    if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_UNIT)) {
                        valueBuffer.setUnit(this.buffer.toString());
                    }

                    // For <value><index>1</index><unit>C</unit><value>21</value></value>, the
                    // inner close stores "21" and sets secondValue, and the outer close then puts
                    // the finished value on the state and clears both flags.
                    if (secondValue && localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE)) {
                        secondValue = false;
                        inValue = false;

                        stateBuffer.setValue(valueBuffer);
                    } else if (!secondValue && localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE)) {
                        valueBuffer.setValue(this.buffer.toString());
                        secondValue = true;
                    }
                }

                // A state with no state_clsid is dropped, and a repeated state_clsid replaces the
                // earlier entry in the map.
                if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE)) {
                    inState = false;

                    if (stateBuffer != null && stateBuffer.getState_clsid_cdata() != null) {
                        states.put(stateBuffer.getState_clsid_cdata(), stateBuffer);
                    }
                }
            }

            // The !inDevice test sends this map to the group, while the map from a states element
            // inside a device group is handled further down.
            if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES) && !inDevice) {
                if (states != null) {
                    groupBuffer.setStates(states);
                }

                states = null;
            }

            // Closing a device group clears inDevice, so later states elements in the same group
            // fall back to the group-level branch.
            if (inDevice) {
                if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVICE_LABEL)) {
                    deviceBuffer.setDevice_label(this.buffer.toString());
                }

                if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_ROOM_LABEL)) {
                    deviceBuffer.setRoom_label(this.buffer.toString());
                }

                if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVC_CLSID)) {
                    deviceBuffer.setDevc_clsid(this.buffer.toString());
                }

                if (inState) {
                    if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_STATE_CLSID)) {
                        stateBuffer.setState_clsid(this.buffer.toString());
                    }

                    if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_TYPE)) {
                        stateBuffer.setData_type(this.buffer.toString());
                    }

                    if (inValue) {
                        if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_INDEX)) {
                            valueBuffer.setIndex(this.buffer.toString());
                        }

                        if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_UNIT)) {
                            valueBuffer.setUnit(this.buffer.toString());
                        }

                        if (secondValue && localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE)) {
                            secondValue = false;
                            inValue = false;

                            stateBuffer.setValue(valueBuffer);
                        } else if (!secondValue && localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE)) {
                            valueBuffer.setValue(this.buffer.toString());
                            secondValue = true;
                        }
                    }

                    if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE)) {
                        inState = false;

                        if (stateBuffer != null && stateBuffer.getState_clsid_cdata() != null) {
                            states.put(stateBuffer.getState_clsid_cdata(), stateBuffer);
                        }
                    }
                }

                if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES)) {
                    if (states != null) {
                        deviceBuffer.setStates(states);
                    }

                    states = null;
                }

                if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP)) {
                    inDevice = false;

                    // A device group without a devc_clsid is not added to the list.
                    if (deviceBuffer.getDevc_clsid() != null) {
                        deviceGroups.add(deviceBuffer);
                    }
                }
            }

            // Closing return finishes the group. Actions are attached whenever the list exists,
            // but the rest needs at least one device group.
            if (localName.equalsIgnoreCase(GROUP_GROUP)) {
                inItem = false;

                if (actions != null) {
                    groupBuffer.setActions(actions);
                }

                // When the list is missing or empty, the group is neither compared nor stored, and
                // getGroup keeps its earlier value, which is null for a fresh parser.
                if (deviceGroups != null && deviceGroups.size() > 0) {
                    groupBuffer.setDevices_groups(deviceGroups);

                    // Looks up the stored copy by this group's key so the two can be compared.
                    GroupDescriptor oldGroup = ResourcesSingleton.getInstance().getGroup(groupBuffer.getGroup_key());

                    // GroupDescriptor decides what counts as a state change between the stored
                    // copy and the new one.
                    boolean stateHaveChanged = GroupDescriptor.getHaveStateChanged(oldGroup, groupBuffer);

                    // The store is only overwritten on a change, so an unchanged reply leaves the
                    // cached group object as it was.
                    if (stateHaveChanged) {
                        this.haveStateChanged = stateHaveChanged;
                        ResourcesSingleton.getInstance().storeGroup(groupBuffer);
                    }

                    // Set whether or not the state changed, so callers get the newly parsed group
                    // even when the cache was not updated.
                    this.group = groupBuffer;
                }
            }
        }
    }

    /**
     * Returns the last group whose closing return tag had at least one device group, or null if
     * there was none.
     */
    public GroupDescriptor getGroup() {
        return this.group;
    }

    /**
     * True if any parsed group differed from the stored copy and was written to
     * ResourcesSingleton.
     */
    public boolean getHaveStateChanged() {
        return this.haveStateChanged;
    }
}
