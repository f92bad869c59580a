/*
 * Parses an XML server response into rooms, scenarios with their tasks, alert logs, devices with
 * states and actions, groups with actions and device groups, bookmarked scenarios, rights and a
 * session key. startElement creates a fresh model object and raises an "in" flag when a tag opens.
 * endElement copies the inherited buffer's text into whichever object the flags mark as open, and
 * adds the finished object to its list when its own closing tag arrives. Tag names are compared
 * case-insensitively with localName, and names such as label, value, state, action, task and tasks
 * recur across sections, so the flags decide where text goes. The getters hand out the collected
 * results.
 */
package com.belritix.smartlib.xmlparser;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.model.AlertLog;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.Task;
import com.belritix.smartlib.model.TasksDescriptor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * All parse state lives in instance fields, so an instance follows one document at a time. The
 * result lists are created with the object, and nothing in this class empties them, so parsing
 * again with the same instance adds to the earlier results.
 */
public class GetSessionKeyParser extends ServerResponseParser
{

  private static final String SESSION_KEY = "session_key";

  /**
   * A room's label child has the same tag name as the labels of scenarios, alerts, devices and
   * groups, so the room's open flag decides which object receives it.
   */
  private static final String ROOM_STRUCTURE = "room";
  private static final String ROOM_KEY = "room_key";
  private static final String LABEL = "label";
  private static final String PICTURE_KEY = "picture_key";

  private static final String SCENARIOS = "scenarios";
  private static final String SCENARIO_ROOT = "scenario";
  private static final String SCENARIO_KEY = "scenario_key";
  private static final String SCENARIO_RESUME = "resume";
  private static final String SCENARIO_EXE = "next_exe_date";
  private static final String SCENARIO_LAST_EXE = "last_exec";
  private static final String SCENARIO_ACTIVATE = "activate_state";
  private static final String SCENARIO_AUTH_ACT = "authorization_act";
  private static final String SCENARIO_AUTH_DESC = "authorization_des";
  private static final String SCENARIO_LABEL = "label";

  private static final String TASKS_ROOT = "tasks";
  private static final String TASK_ROOT = "task";
  private static final String TASK_TARGET = "target";
  private static final String TASK_ACTION = "action";
  private static final String TASK_CLSID = "clsid";
  private static final String TASK_ROOM = "room_label";
  private static final String TASK_OFFSET = "offset";

  private static final String BOOKMARKS = "bookmarks";

  private static final String ALERT_ROOT = "alert_log";
  private static final String ALERT_LABEL = "label";
  private static final String ALERT_MESSAGE = "message";
  private static final String ALERT_DATE = "date";
  private static final String ALERT_DEVICE = "devc_clsid";

  private static final String DEVICES = "devices";
  private static final String DEVICE_ROOT = "device";
  private static final String DEVICE_KEY = "device_key";
  private static final String DEVICE_CLSID = "device_clsid";
  private static final String DEVICE_ROOM = "room_label";
  private static final String DEVICE_CATEGORY = "category_clsid";
  private static final String DEVICE_LABEL = "label";
  private static final String DEVICE_RESUME = "resume";
  private static final String DEVICE_ALARM = "alarm";
  private static final String DEVICE_STATES = "states";
  private static final String DEVICE_STATES_STATE = "state";
  private static final String DEVICE_STATES_STATE_CLSID = "state_clsid";
  private static final String DEVICE_STATES_STATE_TYPE = "type";
  private static final String DEVICE_STATES_STATE_VALUES = "values";
  /**
   * A state's value element wraps a child also named value, so these constants are equal;
   * endElement tells the outer from the inner tag only through inValue and secondValue.
   */
  private static final String DEVICE_STATES_STATE_VALUES_VALUE =
      "value";
  private static final String DEVICE_STATES_STATE_VALUES_VALUE_VALUE =
      "value";
  private static final String DEVICE_STATES_STATE_VALUES_VALUE_UNIT =
      "unit";
  private static final String DEVICE_STATES_STATE_VALUES_VALUE_INDEX =
      "index";
  private static final String DEVICE_ACTIONS = "actions";
  private static final String DEVICE_ACTIONS_ACTION = "action";
  private static final String DEVICE_ACTIONS_ACTION_DESCRIPTOR =
      "descriptor";
  private static final String DEVICE_ACTIONS_ACTION_ACTION_CLSID =
      "action_clsid";
  private static final String DEVICE_ACTIONS_ACTION_PROP_CLSID =
      "prop_clsid";

  private static final String GROUPS = "groups";
  private static final String GROUP_GROUP = "group";
  private static final String GROUP_GROUP_KEY = "group_key";
  private static final String GROUP_LABEL = "label";
  private static final String GROUP_RESUME = "resume";
  private static final String GROUP_FAMILY = "family";
  private static final String GROUP_ACTIONS = "actions";
  private static final String GROUP_ACTIONS_ACTION = "action";
  private static final String GROUP_ACTIONS_ACTION_DESCRIPTOR =
      "descriptor";
  private static final String GROUP_ACTIONS_ACTION_ACTION_CLSID =
      "action_clsid";
  private static final String GROUP_ACTIONS_ACTION_PROP_CLSID =
      "prop_clsid";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUPS =
      "devices_groups";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP =
      "devices_group";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVICE_LABEL =
      "device_label";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_ROOM_LABEL =
      "room_label";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVC_CLSID =
      "devc_clsid";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES =
      "states";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE =
      "state";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_STATE_CLSID =
      "state_clsid";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_TYPE =
      "type";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES =
      "values";
  /**
   * The group section nests value inside value in the same way, and groupSecondValue tells the
   * inner close from the outer one.
   */
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE =
      "value";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_VALUE =
      "value";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_UNIT =
      "unit";
  private static final String GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_INDEX =
      "index";

  private static final String RIGHTS = "rights";
  private static final String RIGHT = "right";

  /**
   * Each buffer holds the object being filled between its opening and closing tag; startElement
   * swaps in a new instance and endElement appends it to its result list on close.
   */
  private Room roomBuffer;
  private Scenario scenarioBuffer;
  private Task taskBuffer;
  private AlertLog alertLogBuffer;
  private DeviceDescriptor deviceBuffer;
  /**
   * Bookmarked scenarios and tasks get buffers of their own, so they fill favScenarios and never
   * reach the main scenario list.
   */
  private Scenario bookmarkScenarioBuffer;
  private Task bookmarkTaskBuffer;

  private StateDescriptor stateBuffer;
  private ActionDescriptor actionBuffer;
  private ValueDescriptor valueBuffer;

  private GroupDescriptor groupBuffer;
  private StateDescriptor groupStateBuffer;
  private ActionDescriptor groupActionBuffer;
  private ValueDescriptor groupValueBuffer;
  private DeviceGroup groupDeviceBuffer;

  /**
   * The section flags are raised on an opening tag and lowered on the matching close; endElement
   * reads text only for the sections whose flag is up.
   */
  private boolean inRoomItem = false;
  private boolean inScenario = false;
  private boolean inTask = false;
  private boolean inLog = false;
  /**
   * Set between the bookmarks open and close; it makes a scenario tag open a bookmark scenario
   * instead of a main one.
   */
  private boolean inBookmarks = false;
  private boolean inGroups = false;
  private boolean inDevices = false;
  private boolean inBookmarkScenarios = false;

  private boolean inItem = false;
  private boolean inState = false;
  private boolean inValue = false;
  /**
   * False after the outer value opens, true once the inner value has closed; the next value close
   * is then taken as the outer one.
   */
  private boolean secondValue = false;
  private boolean inAction = false;

  private boolean inRights = false;

  private boolean inGroupItem = false;
  private boolean inGroupDevice = false;
  private boolean inGroupState = false;
  private boolean inGroupValue = false;
  private boolean groupSecondValue = false;
  private boolean inGroupAction = false;

  private boolean inBookmarkScenario = false;
  private boolean inBookmarkTask = false;

  /**
   * Results returned by the getters; tasks and bookmarkTasks start null and are created anew at
   * each tasks tag.
   */
  private ArrayList<Room> rooms = new ArrayList<Room>();
  private ArrayList<Task> tasks;
  private ArrayList<Scenario> scenarios = new ArrayList<Scenario>();
  private ArrayList<AlertLog> alertLogs = new ArrayList<AlertLog>();

  private String sessionKey;
  private ArrayList<DeviceDescriptor> devices =
      new ArrayList<DeviceDescriptor>();
  private ArrayList<Scenario> favScenarios = new ArrayList<Scenario>();
  private ArrayList<Task> bookmarkTasks;

  /**
   * Set to null when a device opens and created at its states tag, so a device with no states tag
   * leaves it null at the close.
   */
  private HashMap<String, StateDescriptor> states;
  private ArrayList<ActionDescriptor> actions;
  private ArrayList<GroupDescriptor> groups = new ArrayList<GroupDescriptor>();

  /**
   * Reset to null at each devices_group open and rebuilt at its states tag, as with the device
   * states map.
   */
  private Map<String, StateDescriptor> groupStates;
  private ArrayList<ActionDescriptor> groupActions;
  private ArrayList<DeviceGroup> groupDeviceGroups;

  private ArrayList<String> rights = new ArrayList<String>();

  @Override
  public void startElement(String uri, String localName, String qName,
      Attributes attributes) throws SAXException
  {
    super.startElement(uri, localName, qName, attributes) ;

    if(localName.equalsIgnoreCase(ROOM_STRUCTURE))
    {
      // Any room tag starts a new Room, even one nested in another room, because inRoomItem is not
      // checked here; an unclosed earlier room is replaced and never added.
      roomBuffer = new Room();
      inRoomItem = true;
    }

    // Outside bookmarks a scenario tag fills scenarioBuffer; inside bookmarks the check further
    // down handles it instead. A tasks or task tag never equals scenario, so the else-if branches
    // below still run for it in both places.
    if(!inBookmarks && localName.equalsIgnoreCase(SCENARIO_ROOT))
    {
      scenarioBuffer = new Scenario();
      inScenario = true;
    }

    else if(localName.equalsIgnoreCase(TASKS_ROOT))
      tasks = new ArrayList<Task>();

    else if(localName.equalsIgnoreCase(TASK_ROOT))
    {
      // inTask and taskBuffer are set for every task tag, bookmarked or not; endElement reads them
      // only while inScenario is set.
      taskBuffer = new Task();
      inTask = true;
    }

    if(localName.equalsIgnoreCase(ALERT_ROOT))
    {
      alertLogBuffer = new AlertLog();
      inLog = true;
    }

    if(localName.equalsIgnoreCase(DEVICES))
      inDevices = true;

    if(localName.equalsIgnoreCase(BOOKMARKS))
      inBookmarks = true;

    if(localName.equalsIgnoreCase(GROUPS))
      inGroups = true;

    // The scenarios tag marks the bookmark scenario list only after a bookmarks tag has opened;
    // elsewhere it sets nothing.
    if(inBookmarks && localName.equalsIgnoreCase(SCENARIOS))
      inBookmarkScenarios = true;

    if(localName.equalsIgnoreCase(DEVICE_ROOT))
    {
      // Nulling states and actions shows, at the device's close, whether this device had its own
      // states or actions tag.
      deviceBuffer = new DeviceDescriptor();
      states = null;
      actions = null;
      inItem = true;
    }

    // The device and group sections share the names states, state, actions, action and value, so
    // these checks fire in the group section too and the group checks fire here; endElement
    // chooses the buffer by inDevices or inGroups.
    if(localName.equalsIgnoreCase(DEVICE_STATES))
      states = new HashMap<String, StateDescriptor>();

    if(localName.equalsIgnoreCase(DEVICE_STATES_STATE))
    {
      stateBuffer = new StateDescriptor();
      inState = true;
    }

    if(localName.equalsIgnoreCase(DEVICE_ACTIONS))
      actions = new ArrayList<ActionDescriptor>();

    if(localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION))
    {
      actionBuffer = new ActionDescriptor();
      inAction = true;
    }

    // The !inValue guard stops the inner value tag from replacing the ValueDescriptor opened by
    // the outer one. For value, value 21, unit C, only the outer tag creates valueBuffer. A value
    // tag never equals values, so the inValue test alone decides.
    if(!localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES)
        && !inValue)
    {
      if(localName.equalsIgnoreCase(DEVICE_STATES_STATE_VALUES_VALUE))
      {
        valueBuffer = new ValueDescriptor();
        inValue = true;
      }
    }

    // Inside bookmarks the scenario goes to its own buffer, so main and bookmarked scenarios never
    // share an object.
    if(inBookmarks && localName.equalsIgnoreCase(SCENARIO_ROOT))
    {
      bookmarkScenarioBuffer = new Scenario();
      inBookmarkScenario = true;
    }

    // Each tasks and task tag also sets up the bookmark list and buffer beside the ones above;
    // which pair gets filled depends on whether endElement finds inScenario or inBookmarkScenario
    // set.
    if(localName.equalsIgnoreCase(TASKS_ROOT))
      bookmarkTasks = new ArrayList<Task>();

    if(localName.equalsIgnoreCase(TASK_ROOT))
    {
      bookmarkTaskBuffer = new Task();
      inBookmarkTask = true;
    }

    if(localName.equalsIgnoreCase(GROUP_GROUP))
    {
      // Group actions and device groups start at null, so the group's close sets only the ones
      // whose container tags opened inside this group.
      groupBuffer = new GroupDescriptor();
      groupActions = null;
      groupDeviceGroups = null;
      inGroupItem = true;
    }

    if(localName.equalsIgnoreCase(GROUP_ACTIONS))
      groupActions = new ArrayList<ActionDescriptor>();

    if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION))
    {
      groupActionBuffer = new ActionDescriptor();
      inGroupAction = true;
    }

    if(localName.equalsIgnoreCase(GROUP_ACTIONS_ACTION_DEVICES_GROUPS))
      groupDeviceGroups = new ArrayList<DeviceGroup>();

    if(localName.equalsIgnoreCase(
        GROUP_ACTIONS_ACTION_DEVICES_GROUP))
    {
      // groupStates is reset per device group, so one device group's states never carry into the
      // next.
      groupDeviceBuffer = new DeviceGroup();
      groupStates = null;
      inGroupDevice = true;
    }

    if(localName.equalsIgnoreCase(
        GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES))
      groupStates = new HashMap<String, StateDescriptor>();

    if(localName.equalsIgnoreCase(
        GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE))
    {
      groupStateBuffer = new StateDescriptor();
      inGroupState = true;
    }

    // Same guard as for device values: only the outer value tag creates groupValueBuffer.
    if(!localName.equalsIgnoreCase(
        GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES)
        && !inGroupValue)
    {
      if(localName.equalsIgnoreCase(
          GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE))
      {
        groupValueBuffer = new ValueDescriptor();
        inGroupValue = true;
      }
    }

    // Only right tags closed while this flag is up are collected.
    if(localName.equalsIgnoreCase(RIGHTS))
      inRights = true;
  }

  @Override
  public void endElement(String uri, String localName, String qName)
      throws SAXException
  {
    super.endElement(uri, localName, qName) ;

    // Read wherever the tag appears; a later session_key overwrites an earlier one.
    if(localName.equalsIgnoreCase(SESSION_KEY))
      sessionKey = buffer.toString();

    if(inRoomItem)
    {
      // The else-if chain stops at the first match, so one closing tag sets at most one room
      // field.
      if(localName.equalsIgnoreCase(ROOM_KEY))
        roomBuffer.setRoom_key(buffer.toString());

      else if(localName.equalsIgnoreCase(LABEL))
        roomBuffer.setLabel(buffer.toString());

      else if(localName.equalsIgnoreCase(PICTURE_KEY))
        roomBuffer.setPicture_key(buffer.toString());

      else if(localName.equalsIgnoreCase(ROOM_STRUCTURE))
      {
        // Keys are compared case-insensitively, so a room_key of Cameras or groups drops the room;
        // a null or empty key drops it too.
        inRoomItem = false;

        // We must ignore rooms that are not really rooms
        if(roomBuffer.getRoom_key() != null
            && !roomBuffer.getRoom_key().isEmpty()
            && !roomBuffer.getRoom_key().equalsIgnoreCase("GROUPS")
            && !roomBuffer.getRoom_key().equalsIgnoreCase("CAMERAS")
            && !roomBuffer.getRoom_key().equalsIgnoreCase("CONSO"))
        {
          rooms.add(roomBuffer);
        }
      }
    }

    // Scenario fields are tested before inTask in the chain, so a field name closing inside a task
    // is still taken as a scenario field. While inTask is true the tasks and scenario closes are
    // not reached; inTask drops at each task close, so the next tasks close reaches its branch.
    if(inScenario)
    {
      if(localName.equalsIgnoreCase(SCENARIO_KEY))
        scenarioBuffer.setScenario_key(buffer.toString());

      else if(localName.equalsIgnoreCase(LABEL))
        scenarioBuffer.setLabel(buffer.toString());

      else if(localName.equalsIgnoreCase(SCENARIO_RESUME))
        scenarioBuffer.setResume(buffer.toString());

      else if(localName.equalsIgnoreCase(SCENARIO_EXE))
        scenarioBuffer.setNext_exe_date(buffer.toString());

      else if(localName.equalsIgnoreCase(SCENARIO_LAST_EXE))
        scenarioBuffer.setLast_exe(buffer.toString());

      else if(localName.equalsIgnoreCase(SCENARIO_ACTIVATE))
        scenarioBuffer.setActivate_state(buffer.toString());

      else if(localName.equalsIgnoreCase(SCENARIO_AUTH_ACT))
        scenarioBuffer.setAuthorization_act(buffer.toString());

      else if(localName.equalsIgnoreCase(SCENARIO_AUTH_DESC))
        scenarioBuffer.setAuthorization_des(buffer.toString());

      else if(inTask)
      {
        // offset must be a decimal int: Integer.parseInt throws NumberFormatException on empty or
        // non-numeric text, and that ends endElement before the later sections run.
        if(localName.equalsIgnoreCase(TASK_TARGET))
          taskBuffer.setTarget(buffer.toString());

        else if(localName.equalsIgnoreCase(TASK_ACTION))
          taskBuffer.setAction(buffer.toString());

        else if(localName.equalsIgnoreCase(TASK_CLSID))
          taskBuffer.setClsid(buffer.toString());

        else if(localName.equalsIgnoreCase(TASK_ROOM))
          taskBuffer.setRoom_label(buffer.toString());

        else if(localName.equalsIgnoreCase(TASK_OFFSET))
          taskBuffer.setOffset(Integer.parseInt(buffer.toString()));

        else if(localName.equalsIgnoreCase(TASK_ROOT))
        {
          inTask = false;
          // tasks is the list created at the last tasks tag; each task close appends to it, and
          // the tasks close wraps the whole list in a TasksDescriptor for the scenario.
          tasks.add(taskBuffer);
        }
      }
      else if(localName.equalsIgnoreCase(TASKS_ROOT))
        scenarioBuffer.setTasks(new TasksDescriptor(tasks));

      else if(localName.equalsIgnoreCase(SCENARIO_ROOT))
      {
        inScenario = false;
        // Added whatever its fields hold; no field is required.
        scenarios.add(scenarioBuffer);
      }
    }

    if(inLog)
    {
      if(localName.equalsIgnoreCase(ALERT_LABEL))
        alertLogBuffer.setLabel(buffer.toString());

      else if(localName.equalsIgnoreCase(ALERT_MESSAGE))
        alertLogBuffer.setMessage(buffer.toString());

      else if(localName.equalsIgnoreCase(ALERT_DATE))
      {
        // The date text is read as epoch milliseconds and formatted in the JVM's default time zone
        // and locale, so month names follow the locale. For example 0 gives 01 January 1970
        // 00:00:00 in a UTC zone with an English locale. Non-numeric text makes Long.parseLong
        // throw NumberFormatException.
        SimpleDateFormat sdf =
            new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
        Date d = new Date(Long.parseLong(buffer.toString()));
        alertLogBuffer.setDate(sdf.format(d));
      }

      else if(localName.equalsIgnoreCase(ALERT_DEVICE))
        alertLogBuffer.setDevc_clsid(buffer.toString());

      else if(localName.equalsIgnoreCase(ALERT_ROOT))
      {
        inLog = false;
        // Each alert_log close adds one entry, in document order.
        alertLogs.add(alertLogBuffer);
      }
    }

    // Once inBookmarks drops, later scenario tags go to the main scenario list again.
    if(localName.equalsIgnoreCase(BOOKMARKS))
      inBookmarks = false;

    if(inDevices)
    {
      if(inItem)
      {
        // Set device items
        if(localName.equalsIgnoreCase(DEVICE_KEY))
          deviceBuffer.setDevice_key(buffer.toString());

        // These are separate ifs, not else-if, so each closing tag is tested against every device
        // field.
        if(localName.equalsIgnoreCase(DEVICE_CLSID))
          deviceBuffer.setDevc_clsid(buffer.toString());

        if(localName.equalsIgnoreCase(DEVICE_ROOM))
          deviceBuffer.setRoom_label(buffer.toString());

        if(localName.equalsIgnoreCase(DEVICE_CATEGORY))
          deviceBuffer.setCatg_clsid(buffer.toString());

        if(localName.equalsIgnoreCase(DEVICE_LABEL))
          deviceBuffer.setLabel(buffer.toString());

        if(localName.equalsIgnoreCase(DEVICE_RESUME))
          deviceBuffer.setResume(buffer.toString());

        // Boolean.parseBoolean gives true only for true in any case; any other text, such as 1 or
        // yes, gives false.
        if(localName.equalsIgnoreCase(DEVICE_ALARM))
          deviceBuffer.setAlarm(Boolean.parseBoolean(buffer.toString()));

        // Set state items
        if(inState)
        {

          // State fields are read only between a state's open and close tags.
          if(localName.equalsIgnoreCase(DEVICE_STATES_STATE_CLSID))
            stateBuffer.setState_clsid(buffer.toString());

          if(localName.equalsIgnoreCase(DEVICE_STATES_STATE_TYPE))
            stateBuffer.setData_type(buffer.toString());

          if(inValue)
          {
            if(localName.equalsIgnoreCase(
                DEVICE_STATES_STATE_VALUES_VALUE_INDEX))
              valueBuffer.setIndex(buffer.toString());

            if(localName.equalsIgnoreCase(
                DEVICE_STATES_STATE_VALUES_VALUE_UNIT))
              valueBuffer.setUnit(buffer.toString());

            // Trace for value, value 21, unit C, index 0: the inner close finds secondValue false,
            // stores 21 and sets secondValue; unit and index fill their fields; the outer close
            // finds secondValue true, attaches valueBuffer to the state and clears both flags.
            // isElement keeps that same outer close from being read again as an inner value.
            boolean isElement = false;
            if(secondValue
                && localName.equalsIgnoreCase(
                DEVICE_STATES_STATE_VALUES_VALUE))
            {
              secondValue = false;
              inValue = false;
              stateBuffer.setValue(valueBuffer);
              isElement = true;
            }

            if(!secondValue && !isElement
                && localName.equalsIgnoreCase(
                DEVICE_STATES_STATE_VALUES_VALUE))
            {
              valueBuffer.setValue(buffer.toString());
              secondValue = true;
            }
          }

          if(localName.equalsIgnoreCase(DEVICE_STATES_STATE))
          {
            // States are keyed by their clsid through getState_clsid_cdata; a state for which it
            // returns null is left out, and a later state with the same clsid replaces the earlier
            // entry.
            inState = false;
            // Add state to the states Map
            if(stateBuffer != null
                && stateBuffer.getState_clsid_cdata() != null)
              states.put(stateBuffer.getState_clsid_cdata(),
                  stateBuffer);
          }
        }

        // Set action items
        if(inAction)
        {
          // Action fields are read only between an action's open and close tags.
          if(localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION_ACTION_CLSID))
            actionBuffer.setAction_clsid_cdata(buffer.toString());

          if (localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION_DESCRIPTOR)) {
            actionBuffer.setDescriptor_cdata(buffer.toString());
          }

          if (localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION_PROP_CLSID)) {
            actionBuffer.setProp_clsid_cdata(buffer.toString());
          }

          if(localName.equalsIgnoreCase(DEVICE_ACTIONS_ACTION))
          {
            inAction = false;
            // Actions are kept in document order.
            actions.add(actionBuffer);
          }
        }

        if(localName.equalsIgnoreCase(DEVICE_ROOT))
        {
          inItem = false;
          // With no states tag in the device, setStates is not called and the device keeps
          // whatever its own default is.
          if(states != null)
            deviceBuffer.setStates(states);

          // A device without an actions tag of its own gets an empty list instead of null.
          if(actions != null)
            deviceBuffer.setActions(actions);
          else
            deviceBuffer.setActions(new ArrayList<ActionDescriptor>());

          // Each device is added once, at its own close, after states and actions are attached.
          devices.add(deviceBuffer);
        }
      }

      // Tested after the item checks, so tags that close inside the section are handled before the
      // flag drops.
      if(localName.equalsIgnoreCase(DEVICES))
        inDevices = false;
    }

    if(inGroups)
    {
      // As for devices, each closing tag is tested against every group field with separate ifs.
      if(inGroupItem)
      {
        // Set group items
        if(localName.equalsIgnoreCase(
            GROUP_GROUP_KEY))
          groupBuffer.setGroup_key(buffer.toString());

        if(localName.equalsIgnoreCase(
            GROUP_LABEL))
          groupBuffer.setLabel(buffer.toString());

        if(localName.equalsIgnoreCase(
            GROUP_RESUME))
          groupBuffer.setResume(buffer.toString());

        if(localName.equalsIgnoreCase(
            GROUP_FAMILY))
          groupBuffer.setFamily(buffer.toString());

        // set action buffer;
        if(inGroupAction)
        {
          // Group action fields are read only between a group action's open and close tags.
          if(localName.equalsIgnoreCase(
              GROUP_ACTIONS_ACTION_PROP_CLSID))
            groupActionBuffer.setProp_clsid_cdata(buffer.toString());

          if(localName.equalsIgnoreCase(
              GROUP_ACTIONS_ACTION_ACTION_CLSID))
            groupActionBuffer.setAction_clsid_cdata(buffer.toString());

          if(localName.equalsIgnoreCase(
              GROUP_ACTIONS_ACTION_DESCRIPTOR))
            groupActionBuffer.setDescriptor_cdata(buffer.toString());

          if(localName.equalsIgnoreCase(
              GROUP_ACTIONS_ACTION))
          {
            inGroupAction = false;
            // groupActions is the list created at this group's actions tag.
            groupActions.add(groupActionBuffer);
          }
        }

        if(inGroupDevice)
        {
          // Fields of the current devices_group; its states are gathered in groupStates below.
          if(localName.equalsIgnoreCase(
              GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVICE_LABEL))
            groupDeviceBuffer.setDevice_label(buffer.toString());

          if(localName.equalsIgnoreCase(
              GROUP_ACTIONS_ACTION_DEVICES_GROUP_ROOM_LABEL))
            groupDeviceBuffer.setRoom_label(buffer.toString());

          if(localName.equalsIgnoreCase(
              GROUP_ACTIONS_ACTION_DEVICES_GROUP_DEVC_CLSID))
            groupDeviceBuffer.setDevc_clsid(buffer.toString());

          if(inGroupState)
          {
            if(localName.equalsIgnoreCase(
                GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_STATE_CLSID))
              groupStateBuffer.setState_clsid(buffer.toString());

            if(localName.equalsIgnoreCase(
                GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_TYPE))
              groupStateBuffer.setData_type(buffer.toString());

            // The inner and outer value closes work as for device states: the inner sets the value
            // text, the outer attaches groupValueBuffer to the state.
            if(inGroupValue)
            {
              if(localName.equalsIgnoreCase(
                  GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_INDEX))
                groupValueBuffer.setIndex(buffer.toString());

              if(localName.equalsIgnoreCase(
                  GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE_UNIT))
                groupValueBuffer.setUnit(buffer.toString());

              boolean isElement = false;
              if(groupSecondValue
                  && localName.equalsIgnoreCase(
                  GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE))
              {
                groupSecondValue = false;
                inGroupValue = false;
                groupStateBuffer.setValue(groupValueBuffer);
                isElement = true;
              }

              if(!groupSecondValue && !isElement
                  && localName.equalsIgnoreCase(
                  GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE_VALUES_VALUE))
              {
                groupValueBuffer.setValue(buffer.toString());
                groupSecondValue = true;
              }
            }

            if(localName.equalsIgnoreCase(
                GROUP_ACTIONS_ACTION_DEVICES_GROUP_STATES_STATE))
            {
              // Keyed by state clsid as for devices: a null key skips the state, and a repeated
              // key replaces the earlier entry.
              inGroupState = false;
              // Add state to the states Map
              if(groupStateBuffer != null
                  && groupStateBuffer.getState_clsid_cdata() != null)
                groupStates.put(groupStateBuffer.getState_clsid_cdata(),
                    groupStateBuffer);
            }
          }

          if(localName.equalsIgnoreCase(
              GROUP_ACTIONS_ACTION_DEVICES_GROUP))
          {
            // The device group takes groupStates only if its own states tag has opened that map.
            inGroupDevice = false;
            if(groupStates != null)
              groupDeviceBuffer.setStates(groupStates);

            // groupDeviceGroups is the list created at this group's devices_groups tag.
            groupDeviceGroups.add(groupDeviceBuffer);
          }
        }

        // Actions and device groups are set only when their container tags have appeared in this
        // group; otherwise they are left unset here.
        if(localName.equalsIgnoreCase(
            GROUP_GROUP))
        {
          inGroupItem = false;
          if(groupActions != null)
            groupBuffer.setActions(groupActions);

          if(groupDeviceGroups != null)
            groupBuffer.setDevices_groups(groupDeviceGroups);

          // Each group is added at its own close, after its actions and device groups are
          // attached.
          groups.add(groupBuffer);
        }

      }

      // Cleared last, as with devices, so tags closing inside the section are handled first.
      if(localName.equalsIgnoreCase(GROUPS))
        inGroups = false;
    }

    if(inBookmarkScenarios)
    {
      if(inBookmarkScenario)
      {
        // Unlike the main scenario branch these are separate ifs, so every field check runs on
        // each close, including while a bookmark task is open.
        if(localName.equalsIgnoreCase(SCENARIO_KEY))
          bookmarkScenarioBuffer.setScenario_key(buffer.toString());

        if(localName.equalsIgnoreCase(LABEL))
          bookmarkScenarioBuffer.setLabel(buffer.toString());

        if(localName.equalsIgnoreCase(SCENARIO_RESUME))
          bookmarkScenarioBuffer.setResume(buffer.toString());

        if(localName.equalsIgnoreCase(SCENARIO_EXE))
          bookmarkScenarioBuffer.setNext_exe_date(buffer.toString());

        if(localName.equalsIgnoreCase(SCENARIO_LAST_EXE))
          bookmarkScenarioBuffer.setLast_exe(buffer.toString());

        if(localName.equalsIgnoreCase(SCENARIO_ACTIVATE))
          bookmarkScenarioBuffer.setActivate_state(buffer.toString());

        if(localName.equalsIgnoreCase(SCENARIO_AUTH_ACT))
          bookmarkScenarioBuffer.setAuthorization_act(
              buffer.toString());

        if(localName.equalsIgnoreCase(SCENARIO_AUTH_DESC))
          bookmarkScenarioBuffer.setAuthorization_des(
              buffer.toString());

        if(inBookmarkTask)
        {
          if(localName.equalsIgnoreCase(TASK_TARGET))
            bookmarkTaskBuffer.setTarget(buffer.toString());

          if(localName.equalsIgnoreCase(TASK_ACTION))
            bookmarkTaskBuffer.setAction(buffer.toString());

          if(localName.equalsIgnoreCase(TASK_CLSID))
            bookmarkTaskBuffer.setClsid(buffer.toString());

          if(localName.equalsIgnoreCase(TASK_ROOM))
            bookmarkTaskBuffer.setRoom_label(buffer.toString());

          // Same parsing rule as the main task offset: non-numeric text throws
          // NumberFormatException.
          if(localName.equalsIgnoreCase(TASK_OFFSET))
            bookmarkTaskBuffer.setOffset(
                Integer.parseInt(buffer.toString()));

          if(localName.equalsIgnoreCase(TASK_ROOT))
          {
            inBookmarkTask = false;
            // bookmarkTasks is the list created at the last tasks tag and is wrapped for the
            // scenario when tasks closes.
            bookmarkTasks.add(bookmarkTaskBuffer);
          }
        }

        if(localName.equalsIgnoreCase(TASKS_ROOT))
          bookmarkScenarioBuffer.setTasks(
              new TasksDescriptor(bookmarkTasks));

        if(localName.equalsIgnoreCase(SCENARIO_ROOT))
        {
          inBookmarkScenario = false;
          // Bookmarked scenarios go to favScenarios only, never to scenarios.
          favScenarios.add(bookmarkScenarioBuffer);
        }
      }

      // Closing the bookmark scenarios list ends bookmark scenario handling even while inBookmarks
      // is still set.
      if(localName.equalsIgnoreCase(SCENARIOS))
        inBookmarkScenarios = false;
    }

    // Clearing inRights before the check below does not lose data, because rights and right are
    // different names.
    if(localName.equalsIgnoreCase(RIGHTS))
      inRights = false;

    if(inRights
        && localName.equalsIgnoreCase(RIGHT))
    {
      // Each right's text is appended in document order, and repeats are kept.
      rights.add(buffer.toString());
    }
  }

  /*
   * Getters
   */

  public String getSessionKey()
  {
    // Stays null until a session_key tag closes.
    return this.sessionKey;
  }

  public ArrayList<Room> getRooms()
  {
    // These getters return the lists themselves, not copies, so a caller's changes affect this
    // parser's results.
    return this.rooms;
  }

  public ArrayList<Scenario> getScenarios()
  {
    // Holds only scenarios outside bookmarks.
    return this.scenarios;
  }

  public ArrayList<AlertLog> getAlertLogs()
  {
    return this.alertLogs;
  }

  public ArrayList<DeviceDescriptor> getDevices()
  {
    // Each device carries a non-null actions list, empty when it had no actions tag.
    return this.devices;
  }

  public ArrayList<GroupDescriptor> getGroups()
  {
    return this.groups;
  }

  public ArrayList<Scenario> getFavScenarios()
  {
    // Holds the scenarios found under bookmarks, in document order.
    return this.favScenarios;
  }

  public ArrayList<String> getRights()
  {
    // Holds the text of every right tag inside a rights section.
    return this.rights;
  }

}
