/*
 * Parses the server's bookmarks XML response as a SAX handler. It turns device, group and scenario
 * elements into DeviceDescriptor, GroupDescriptor and Scenario objects held in three lists, and it
 * captures the session key. startElement creates a fresh buffer object whenever an opening tag
 * names one and raises a position flag. endElement uses those flags to decide which buffer the
 * text of a closing tag belongs to, attaches finished children to their parent, and appends the
 * parent to its list when the parent closes. Each kept device and each group is compared with the
 * copy held by ResourcesSingleton and stored there when it differs, which also raises a flag that
 * stays up for the rest of the parse.
 */
package com.belritix.smartlib.xmlparser;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.Task;
import com.belritix.smartlib.model.TasksDescriptor;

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

/**
 * Handler class for parsing server responses while getting bookmarks
 */
public class GetBookmarksParser extends ServerResponseParser {

  /**
   * Element names of the bookmarks response
   */
  private static final String SESSION_KEY = "session_key";

  /**
   * Container elements. Their start and end tags raise and clear inDevices, inScenarios and
   * inGroups, which decide in endElement which section a shared tag name belongs to.
   */
  private static final String DEVICES = "devices";
  private static final String GROUPS = "groups";
  private static final String SCENARIOS = "scenarios";

  /**
   * Device element names. Several of them, such as "label", "state", "value", "action" and
   * "room_label", reappear in the group and scenario sections, so the tag name alone never tells
   * which object a value is for.
   */
  private static final String DEVICE_ROOT = "device";
  private static final String DEVICE_KEY = "device_key";
  private static final String DEVICE_CLSID = "device_clsid";
  private static final String DEVICE_CATEGORY = "category_clsid";
  private static final String DEVICE_ROOM = "room_label";
  private static final String DEVICE_LABEL = "label";
  private static final String DEVICE_RESUME = "resume";
  private static final String DEVICE_ALARM = "alarm";
  private static final String DEVICE_STATES = "states";
  private static final String DEVICE_STATES_STATE = "state";
  private static final String DEVICE_STATES_STATE_CLSID = "state_clsid";
  private static final String DEVICE_STATES_STATE_TYPE = "type";
  private static final String DEVICE_STATES_STATE_VALUES = "values";
  private static final String DEVICE_STATES_STATE_VALUES_VALUE = "value";
  /**
   * Same name as the enclosing value element: a value wraps an inner value plus index and unit,
   * and secondValue tells which of the two a closing "value" tag is.
   */
  private static final String DEVICE_STATES_STATE_VALUES_VALUE_VALUE = "value";
  private static final String DEVICE_STATES_STATE_VALUES_VALUE_INDEX = "index";
  private static final String DEVICE_STATES_STATE_VALUES_VALUE_UNIT = "unit";
  private static final String DEVICE_ACTIONS = "actions";
  private static final String DEVICE_ACTIONS_ACTION = "action";
  private static final String DEVICE_ACTIONS_ACTION_ACTION_CLSID = "action_clsid";
  private static final String DEVICE_ACTIONS_ACTION_DESCRIPTOR = "descriptor";
  private static final String DEVICE_ACTIONS_ACTION_PROP_CLSID = "prop_clsid";

  /**
   * Group element names. A group holds its own actions and states plus devices_group entries, each
   * with labels, a class id and states of its own.
   */
  private static final String GROUP_GROUP = "group";
  private static final String GROUP_GROUP_KEY = "group_key";
  private static final String GROUP_LABEL = "label";
  private static final String GROUP_RESUME = "resume";
  private static final String GROUP_FAMILY = "family";
  private static final String GROUP_ACTIONS = "actions";
  private static final String GROUP_ACTIONS_ACTION = "action";
  private static final String GROUP_ACTIONS_ACTION_ACTION_CLSID = "action_clsid";
  private static final String GROUP_ACTIONS_ACTION_DESCRIPTOR = "descriptor";
  private static final String GROUP_ACTIONS_ACTION_PROP_CLSID = "prop_clsid";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUPS = "devices_groups";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP = "devices_group";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVICE_LABEL = "device_label";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_ROOM_LABEL = "room_label";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVC_CLSID = "devc_clsid";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES = "states";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE = "state";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_STATE_CLSID =
      "state_clsid";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_TYPE = "type";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES = "values";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE =
      "value";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE =
      "value";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_INDEX =
      "index";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_UNIT =
      "unit";

  /**
   * Scenario element names. Every scenario field, including the execution dates, is kept as the
   * raw text of its element.
   */
  private static final String SCENARIO_ROOT = "scenario";
  private static final String SCENARIO_KEY = "scenario_key";
  private static final String SCENARIO_LABEL = "label";
  private static final String SCENARIO_RESUME = "resume";
  private static final String SCENARIO_EXE = "next_exe_date";
  private static final String SCENARIO_LAST_EXE = "last_exec";
  private static final String SCENARIO_ACTIVATE = "activate_state";
  private static final String SCENARIO_AUTH_ACT = "authorization_act";
  private static final String SCENARIO_AUTH_DESC = "authorization_des";

  /**
   * Task names inside a scenario. Here "action" is the same tag name as a device or group action,
   * and "room_label" is the same as a device's.
   */
  private static final String TASKS_ROOT = "tasks";
  private static final String TASK_ROOT = "task";
  private static final String TASK_TARGET = "target";
  private static final String TASK_ACTION = "action";
  private static final String TASK_CLSID = "clsid";
  private static final String TASK_ROOM = "room_label";
  private static final String TASK_OFFSET = "offset";

  /**
   * Objects built while parsing the response
   */
  private DeviceDescriptor deviceBuffer;
  /**
   * Objects under construction. Each is replaced when its opening tag starts and handed to its
   * parent when its closing tag ends; the groups_ prefixed ones serve the groups section.
   */
  private ActionDescriptor actionBuffer;
  private StateDescriptor stateBuffer;
  private ValueDescriptor valueBuffer;
  private GroupDescriptor groups_groupBuffer;
  private ActionDescriptor groups_actionBuffer;
  private DeviceGroup groups_deviceBuffer;
  private StateDescriptor groups_stateBuffer;
  private ValueDescriptor groups_valueBuffer;

  /**
   * Children of the current device. They are created when "actions" or "states" opens, then
   * attached and set back to null when the device closes, so the next device does not inherit
   * them.
   */
  private ArrayList<ActionDescriptor> actions;
  /**
   * Keyed by state class id, so a later state with the same id replaces the earlier one.
   */
  private Map<String, StateDescriptor> states;
  /**
   * Result list, created in the constructor, so getDevices returns an empty list rather than null
   * when the section is missing.
   */
  private ArrayList<DeviceDescriptor> devices;

  /**
   * Group counterparts. groups_states is shared by states placed directly under a group and states
   * under a devices_group, and it is reset when either of those closes.
   */
  private Map<String, StateDescriptor> groups_states;
  private ArrayList<ActionDescriptor> groups_actions;
  private ArrayList<DeviceGroup> groups_deviceGroups;
  private ArrayList<GroupDescriptor> groups;

  /**
   * The scenario being built, the task being built, the finished scenarios and the tasks of the
   * current scenario.
   */
  private Scenario scenarios_scenarioBuffer;
  private Task scenarios_taskBuffer;
  private ArrayList<Scenario> fav_scenarios;
  private ArrayList<Task> scenarios_tasks;

  /**
   * Text of the last session_key element closed anywhere in the document; null when there is none.
   */
  private String sessionKey;

  /**
   * Flags
   */
  private boolean inGroups;
  /**
   * Position flags, true between an element's opening and closing tag. inState and inAction pick
   * the branch in endElement, so a tag such as "label" is read as a device field only when neither
   * is set.
   */
  private boolean inDevices;
  private boolean inScenarios;
  private boolean inItem;
  private boolean inState;
  private boolean inValue;
  private boolean secondValue; // Tells the inner "value" tag from the enclosing one
  private boolean inAction;

  /**
   * Same position tracking for the groups section. groups_inDevice separates states inside a
   * devices_group from states placed directly on the group.
   */
  private boolean groups_inItem;
  private boolean groups_inDevice;
  private boolean groups_inState;
  private boolean groups_inValue;
  private boolean groups_secondValue; // Tells the inner "value" tag from the enclosing one
  private boolean groups_inAction;

  /**
   * Set to true when any device or group differs from its stored copy. Nothing sets it back to
   * false, so it reports whether at least one changed during this parse.
   */
  private boolean haveStateChanged;

  /**
   * Scenario position flags; task fields are read only while scenarios_inTask is true.
   */
  private boolean scenarios_inScenario;
  private boolean scenarios_inTask;

  /**
   * Starts every flag at false and creates the three result lists. The per-item collections stay
   * null until their container tag opens. Nothing clears the result lists, so one instance gathers
   * the results of one response.
   */
  public GetBookmarksParser() {
    inGroups = false;
    inDevices = false;
    inScenarios = false;
    // States
    inItem = false;
    inState = false;
    inValue = false;
    secondValue = false;
    // Actions
    inAction = false;

    groups_inItem = false;
    groups_inDevice = false;
    groups_inState = false;

    groups_inValue = false;
    groups_secondValue = false;
    groups_inAction = false;

    haveStateChanged = false;

    scenarios_inScenario = false;
    scenarios_inTask = false;


    devices = new ArrayList<DeviceDescriptor>();
    fav_scenarios = new ArrayList<Scenario>();
    groups = new ArrayList<GroupDescriptor>();
  }

  // ===========================================================
  // Methods
  // ===========================================================

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException {

    super.startElement(uri, localName, qName, attributes);

    // Each name is checked on its own, not inside the section that holds it. A shared name such as
    // "action" or "value" therefore starts the buffers of every section using it, and endElement's
    // section flags decide which of them receives data.
    if (localName.equalsIgnoreCase(DEVICES)) {
      inDevices = true;
    }

    if (localName.equalsIgnoreCase(SCENARIOS)) {
      inScenarios = true;
    }

    // A new device replaces the previous buffer. The previous device is already in devices if it
    // closed with a class id.
    if (localName.equalsIgnoreCase(DEVICE_ROOT)) {
      deviceBuffer = new DeviceDescriptor();
      inItem = true;
    }

    // A fresh map for each states element. It must open before its state children, which are put
    // into this map when they close.
    if (localName.equalsIgnoreCase(DEVICE_STATES)) {
      states = new HashMap<String, StateDescriptor>();
    }

    if (localName.equalsIgnoreCase(DEVICE_STATES_STATE)) {
      stateBuffer = new StateDescriptor();
      inState = true;
    }

    if (localName.equalsIgnoreCase(DEVICE_ACTIONS)) {
      actions = new ArrayList<ActionDescriptor>();
    }

    if (localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION)) {
      actionBuffer = new ActionDescriptor();
      inAction = true;
    }

    // The !inValue guard creates one ValueDescriptor for the outer value tag and skips the inner
    // tag with the same name, so the inner tag fills the same buffer. For
    // <value><value>5</value><unit>C</unit></value>, one buffer is made and receives value 5 and
    // unit C.
    if (!inValue && localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES_VALUE)) {
      valueBuffer = new ValueDescriptor();
      inValue = true;
    }

    if (localName.equalsIgnoreCase(GROUPS)) {
      inGroups = true;
    }

    // A new group buffer. Its actions, device groups and states are attached only when the group
    // closes.
    if (localName.equalsIgnoreCase(GROUP_GROUP)) {
      groups_groupBuffer = new GroupDescriptor();
      groups_inItem = true;
    }

    if (localName.equalsIgnoreCase(GROUP_ACTIONS)) {
      groups_actions = new ArrayList<ActionDescriptor>();
    }

    if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION)) {
      groups_actionBuffer = new ActionDescriptor();
      groups_inAction = true;
    }

    if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUPS)) {
      groups_deviceGroups = new ArrayList<DeviceGroup>();
    }

    // Each devices_group entry gets its own DeviceGroup, which is added to groups_deviceGroups
    // when the entry closes.
    if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP)) {
      groups_deviceBuffer = new DeviceGroup();
      groups_inDevice = true;
    }

    if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES)) {
      groups_states = new HashMap<String, StateDescriptor>();
    }

    if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE)) {
      groups_stateBuffer = new StateDescriptor();
      groups_inState = true;
    }

    // Same guard as for device values: only the outer value tag creates a buffer.
    if (!groups_inValue
        && localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE)) {
      groups_valueBuffer = new ValueDescriptor();
      groups_inValue = true;
    }

    if (localName.equalsIgnoreCase(SCENARIO_ROOT)) {
      scenarios_scenarioBuffer = new Scenario();
      scenarios_inScenario = true;
    }

    // A new task list for each tasks element; it is wrapped into a TasksDescriptor when tasks
    // closes.
    if (localName.equalsIgnoreCase(TASKS_ROOT)) {
      scenarios_tasks = new ArrayList<Task>();
    }

    if (localName.equalsIgnoreCase(TASK_ROOT)) {
      scenarios_taskBuffer = new Task();
      scenarios_inTask = true;
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    // Checked in every section: the text of the last session_key element to close becomes the
    // token.
    if (localName.equalsIgnoreCase(SESSION_KEY)) {
      sessionKey = buffer.toString();
    }

    if (inDevices) {
      if (inItem) {
        // While a state is open, the device-level fields are not read; the state's own tags fill
        // stateBuffer.
        if (inState) {
          if (localName.equalsIgnoreCase(DEVICE_STATES_STATE_CLSID)) {
            stateBuffer.setState_clsid(buffer.toString());
          }

          if (localName.equalsIgnoreCase(DEVICE_STATES_STATE_TYPE)) {
            stateBuffer.setData_type(buffer.toString());
          }

          if (inValue) {
            if (localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES_VALUE_INDEX)) {
              valueBuffer.setIndex(buffer.toString());
            }

            if (localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES_VALUE_UNIT)) {
              valueBuffer.setUnit(buffer.toString());
            }

            // Trace for <value><value>5</value><index>1</index></value>. The inner close finds
            // secondValue false, so it stores 5 and sets secondValue, and then index is stored.
            // The outer close finds secondValue true, clears both flags and hands the buffer to
            // the state. isClosing stops that outer close from also being taken as an inner value.
            boolean isClosing = false;
            if (secondValue && localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES_VALUE)) {
              secondValue = false;
              inValue = false;
              stateBuffer.setValue(valueBuffer);

              isClosing = true;
            }

            if (!secondValue && !isClosing
                && localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES_VALUE_VALUE)) {
              valueBuffer.setValue(buffer.toString());
              secondValue = true;
            }
          }

          // A state is kept only if it has a class id, which becomes its key; a state without an
          // id is dropped.
          if (localName.equalsIgnoreCase(DEVICE_STATES_STATE)) {
            inState = false;

            if (stateBuffer != null && stateBuffer.getState_clsid_cdata() != null) {

              states.put(stateBuffer.getState_clsid_cdata(), stateBuffer);
            }
          }
        } else if (inAction) {
          // Action fields are read only while no state is open, because this branch is reached
          // only when inState is false.
          if (localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION_ACTION_CLSID)) {
            actionBuffer.setAction_clsid_cdata(buffer.toString());
          }

          if (localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION_DESCRIPTOR)) {
            actionBuffer.setDescriptor_cdata(buffer.toString());
          }

          if (localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION_PROP_CLSID)) {
            actionBuffer.setProp_clsid_cdata(buffer.toString());
          }

          // The finished action is appended to the list created by the most recent actions tag.
          if (localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION)) {
            inAction = false;
            actions.add(actionBuffer);
          }
        } else {
          // Device-level fields, read only while neither a state nor an action is open.
          if (localName.equalsIgnoreCase(DEVICE_KEY)) {
            deviceBuffer.setDevice_key(buffer.toString());
          }

          if (localName.equalsIgnoreCase(DEVICE_CLSID)) {
            deviceBuffer.setDevc_clsid(buffer.toString());
          }

          if (localName.equalsIgnoreCase(DEVICE_ROOM)) {
            deviceBuffer.setRoom_label(buffer.toString());
          }

          if (localName.equalsIgnoreCase(DEVICE_CATEGORY)) {
            deviceBuffer.setCatg_clsid(buffer.toString());
          }

          if (localName.equalsIgnoreCase(DEVICE_LABEL)) {
            deviceBuffer.setLabel(buffer.toString());
          }

          if (localName.equalsIgnoreCase(DEVICE_RESUME)) {
            deviceBuffer.setResume(buffer.toString());
          }

          // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
          // including empty text, gives false.
          if (localName.equalsIgnoreCase(DEVICE_ALARM)) {
            deviceBuffer.setAlarm(Boolean.parseBoolean(buffer.toString()));
          }
        }

        // Closing a device attaches the finished children and sets the shared collections to null.
        // A device without a states element gets no setStates call, and one without actions gets
        // an empty list.
        if (localName.equalsIgnoreCase(DEVICE_ROOT)) {
          inItem = false;

          if (states != null) {
            deviceBuffer.setStates(states);
          }

          if (actions != null) {
            deviceBuffer.setActions(actions);
          } else {
            deviceBuffer.setActions(new ArrayList<ActionDescriptor>());
          }
          states = null;
          actions = null;

          // Only devices with a class id are compared and kept; the others are discarded here. The
          // stored copy is looked up by device key and compared with the parsed one. On a
          // difference, the parsed device replaces it in ResourcesSingleton and the overall flag
          // is raised.
          if (deviceBuffer.getDevc_clsid() != null) {
            boolean hasStateChanged =
                DeviceDescriptor.getHaveStateChanged(ResourcesSingleton.getInstance()
                    .getDevice(deviceBuffer.getDevice_key()), deviceBuffer);

            if (hasStateChanged) {
              haveStateChanged = hasStateChanged;
              ResourcesSingleton.getInstance().storeDevice(deviceBuffer);
            }

            devices.add(deviceBuffer);
          }
        }
      }

      // The section flag is cleared only when its own container tag closes.
      if (localName.equalsIgnoreCase(DEVICES)) {
        inDevices = false;
      }
    }

    if (inGroups) {
      if (groups_inItem) {
        // Group fields are matched at any depth inside the group, not only as direct children.
        if (localName.equalsIgnoreCase(GROUP_GROUP_KEY)) {
          groups_groupBuffer.setGroup_key(buffer.toString());
        }

        if (localName.equalsIgnoreCase(GROUP_LABEL)) {
          groups_groupBuffer.setLabel(buffer.toString());
        }

        if (localName.equalsIgnoreCase(GROUP_RESUME)) {
          groups_groupBuffer.setResume(buffer.toString());
        }

        if (localName.equalsIgnoreCase(GROUP_FAMILY)) {
          groups_groupBuffer.setFamily(buffer.toString());
        }

        // Group actions collect into groups_actions, which was created by the most recent actions
        // tag.
        if (groups_inAction) {
          if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_PROP_CLSID)) {
            groups_actionBuffer.setProp_clsid_cdata(buffer.toString());
          }

          if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_ACTION_CLSID)) {
            groups_actionBuffer.setAction_clsid_cdata(buffer.toString());
          }

          if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DESCRIPTOR)) {
            groups_actionBuffer.setDescriptor_cdata(buffer.toString());
          }

          if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION)) {
            groups_inAction = false;
            groups_actions.add(groups_actionBuffer);
          }
        }

        // States placed directly on the group, outside any devices_group. They follow the same
        // value tracing as device states.
        if (groups_inState && !groups_inDevice) {
          if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_STATE_CLSID)) {
            groups_stateBuffer.setState_clsid(buffer.toString());
          }

          if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_TYPE)) {
            groups_stateBuffer.setData_type(buffer.toString());
          }

          if (groups_inValue) {
            if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_INDEX)) {
              groups_valueBuffer.setIndex(buffer.toString());
            }

            if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_UNIT)) {
              groups_valueBuffer.setUnit(buffer.toString());
            }

            boolean isClosing = false;
            if (groups_secondValue
                && localName
                    .equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE)) {
              groups_secondValue = false;
              groups_inValue = false;
              groups_stateBuffer.setValue(groups_valueBuffer);

              isClosing = true;
            }

            if (!groups_secondValue
                && !isClosing
                && localName
                    .equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE)) {
              groups_valueBuffer.setValue(buffer.toString());
              groups_secondValue = true;
            }
          }

          // As for devices, a state without a class id is not stored.
          if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE)) {
            groups_inState = false;

            if (groups_stateBuffer != null && groups_stateBuffer.getState_clsid_cdata() != null) {
              groups_states.put(groups_stateBuffer.getState_clsid_cdata(), groups_stateBuffer);
            }
          }
        }

        // Closing a group-level states element attaches the map to the group. Inside a
        // devices_group, the map is kept until the devices_group closes.
        if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES) && !groups_inDevice) {
          if (groups_states != null) {
            groups_groupBuffer.setStates(groups_states);
          }
          groups_states = null;
        }

        // Per-device fields and states inside a devices_group entry.
        if (groups_inDevice) {
          if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVICE_LABEL)) {
            groups_deviceBuffer.setDevice_label(buffer.toString());
          }

          if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_ROOM_LABEL)) {
            groups_deviceBuffer.setRoom_label(buffer.toString());
          }

          if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVC_CLSID)) {
            groups_deviceBuffer.setDevc_clsid(buffer.toString());
          }

          if (groups_inState) {
            if (localName
                .equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_STATE_CLSID)) {
              groups_stateBuffer.setState_clsid(buffer.toString());
            }

            if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_TYPE)) {
              groups_stateBuffer.setData_type(buffer.toString());
            }

            if (groups_inValue) {
              if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_INDEX)) {
                groups_valueBuffer.setIndex(buffer.toString());
              }

              if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_UNIT)) {
                groups_valueBuffer.setUnit(buffer.toString());
              }

              // Both constants are "value", so this block matches the same tags as the group-level
              // block above. The inner close stores the text, and the outer close hands the buffer
              // over.
              boolean isClosing = false;
              if (groups_secondValue
                  && localName
                      .equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE)) {
                groups_secondValue = false;
                groups_inValue = false;
                groups_stateBuffer.setValue(groups_valueBuffer);

                isClosing = true;
              }

              if (!groups_secondValue
                  && !isClosing
                  && localName
                      .equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE)) {
                groups_valueBuffer.setValue(buffer.toString());
                groups_secondValue = true;
              }
            }

            if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE)) {
              groups_inState = false;

              if (groups_stateBuffer != null && groups_stateBuffer.getState_clsid_cdata() != null) {
                groups_states.put(groups_stateBuffer.getState_clsid_cdata(), groups_stateBuffer);
              }
            }
          }

          // Closing a devices_group attaches the states collected since it opened, then clears the
          // map so the next entry starts empty.
          if (localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUP)) {
            groups_inDevice = false;

            if (groups_states != null) {
              groups_deviceBuffer.setStates(groups_states);
            }
            groups_states = null;

            groups_deviceGroups.add(groups_deviceBuffer);
          }
        }

        // Closing a group attaches its actions and device groups. Unlike devices, every group is
        // compared and added, with no check that a key was read.
        if (localName.equalsIgnoreCase(GROUP_GROUP)) {
          groups_inItem = false;

          if (groups_actions != null) {
            groups_groupBuffer.setActions(groups_actions);
          }

          if (groups_deviceGroups != null) {
            groups_groupBuffer.setDevices_groups(groups_deviceGroups);
          }
          groups_actions = null;
          groups_deviceGroups = null;

          // Lookup is by group key. A difference stores the parsed group in ResourcesSingleton and
          // raises the overall flag.
          boolean hasStateChanged =
              GroupDescriptor.getHaveStateChanged(ResourcesSingleton.getInstance().getGroup(
                  groups_groupBuffer.getGroup_key()), groups_groupBuffer);

          if (hasStateChanged) {
            haveStateChanged = hasStateChanged;
            ResourcesSingleton.getInstance().storeGroup(groups_groupBuffer);
          }

          groups.add(groups_groupBuffer);
        }
      }

      if (localName.equalsIgnoreCase(GROUPS)) {
        inGroups = false;
      }
    }

    if (inScenarios) {
      if (scenarios_inScenario) {
        if (localName.equalsIgnoreCase(SCENARIO_KEY)) {
          scenarios_scenarioBuffer.setScenario_key(buffer.toString());
        }

        if (localName.equalsIgnoreCase(SCENARIO_LABEL)) {
          scenarios_scenarioBuffer.setLabel(buffer.toString());
        }

        if (localName.equalsIgnoreCase(SCENARIO_RESUME)) {
          scenarios_scenarioBuffer.setResume(buffer.toString());
        }

        if (localName.equalsIgnoreCase(SCENARIO_EXE)) {
          scenarios_scenarioBuffer.setNext_exe_date(buffer.toString());
        }

        if (localName.equalsIgnoreCase(SCENARIO_LAST_EXE)) {
          scenarios_scenarioBuffer.setLast_exe(buffer.toString());
        }

        if (localName.equalsIgnoreCase(SCENARIO_ACTIVATE)) {
          scenarios_scenarioBuffer.setActivate_state(buffer.toString());
        }

        if (localName.equalsIgnoreCase(SCENARIO_AUTH_ACT)) {
          scenarios_scenarioBuffer.setAuthorization_act(buffer.toString());
        }

        if (localName.equalsIgnoreCase(SCENARIO_AUTH_DESC)) {
          scenarios_scenarioBuffer.setAuthorization_des(buffer.toString());
        }

        // Task fields. A task is appended to the current task list when it closes.
        if (scenarios_inTask) {
          if (localName.equalsIgnoreCase(TASK_TARGET)) {
            scenarios_taskBuffer.setTarget(buffer.toString());
          }

          if (localName.equalsIgnoreCase(TASK_ACTION)) {
            scenarios_taskBuffer.setAction(buffer.toString());
          }

          if (localName.equalsIgnoreCase(TASK_CLSID)) {
            scenarios_taskBuffer.setClsid(buffer.toString());
          }

          if (localName.equalsIgnoreCase(TASK_ROOM)) {
            scenarios_taskBuffer.setRoom_label(buffer.toString());
          }

          // Integer.parseInt throws NumberFormatException, not SAXException, for empty or
          // non-numeric text, and that exception propagates out of endElement.
          if (localName.equalsIgnoreCase(TASK_OFFSET)) {
            scenarios_taskBuffer.setOffset(Integer.parseInt(buffer.toString()));
          }

          if (localName.equalsIgnoreCase(TASK_ROOT)) {
            scenarios_inTask = false;
            scenarios_tasks.add(scenarios_taskBuffer);
          }
        }

        // The task list is wrapped when tasks closes; a scenario with no tasks element gets no
        // setTasks call.
        if (localName.equalsIgnoreCase(TASKS_ROOT)) {
          scenarios_scenarioBuffer.setTasks(new TasksDescriptor(scenarios_tasks));
        }

        // Every closed scenario is added; unlike devices and groups, it is not compared with any
        // stored copy.
        if (localName.equalsIgnoreCase(SCENARIO_ROOT)) {
          scenarios_inScenario = false;
          fav_scenarios.add(scenarios_scenarioBuffer);
        }
      }

      if (localName.equalsIgnoreCase(SCENARIOS)) {
        inScenarios = false;
      }
    }
  }

  /**
   * Returns the list field itself, so changes made through it show in later calls.
   */
  public ArrayList<DeviceDescriptor> getDevices() {
    return devices;
  }

  /**
   * Returns the list field itself, holding every group closed so far.
   */
  public ArrayList<GroupDescriptor> getGroups() {
    return groups;
  }

  /**
   * Returns the list field itself, holding every scenario closed so far.
   */
  public ArrayList<Scenario> getFavScenarios() {
    return fav_scenarios;
  }

  /**
   * The session key from the response, or null if no session_key element was closed.
   */
  public String getToken() {
    return sessionKey;
  }

  /**
   * True when at least one device or group differed from the copy held in ResourcesSingleton.
   */
  public boolean getHaveStateChanged() {
    return haveStateChanged;
  }
}
