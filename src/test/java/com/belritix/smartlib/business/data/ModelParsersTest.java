/*
 * Checks that the box's login reply (XML) and device list (JSON) are read into model objects whose
 * identifiers map back to enum constants. The XML tests push a string through a SAX parser into a
 * GetSessionKeyParser, which acts as the event handler, and then read what it collected through
 * its getters. The JSON test builds Gson with a deserializer for the device, state and action
 * types. Each payload splices in enum constants, so the wire identifiers are their toString
 * values. The assertions then expect those same constants back, either from typed getters or
 * through EnumHelper.
 */
package com.belritix.smartlib.business.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.model.device.DevicesDescriptor;
import com.belritix.smartlib.model.AlertLog;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.Task;
import com.belritix.smartlib.xmlparser.GetSessionKeyParser;
import com.belritix.smartlib.xmlparser.ServerResponseParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.EnumHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import model.action.ActionDescriptor;
import model.action.DeviceActionEnum;
import model.device.DeviceCategoryEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDataTypeEnum;
import model.state.StateDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The box replies (README.md's stand-in section) read into the model, identifiers mapped back to their enum constants. */
@RunWith(RobolectricTestRunner.class)
public class ModelParsersTest {

    /**
     * A new SAX parser per call drives the handler over the UTF-8 bytes of the string. Any
     * malformed XML throws, which fails the calling test.
     */
    private static void parse(String xml, ServerResponseParser parser) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
    }

    /** LoginToSiteTask's XML login: session key, rooms, scenarios with their tasks, alert logs, rights. */
    @Test
    public void loginInfosGiveSessionRoomsScenariosAlertsAndRights() throws Exception {
        GetSessionKeyParser p = new GetSessionKeyParser();
        // Two rooms are sent, but the assertions expect only ROOM_1 to be kept. The room keyed
        // GROUPS, with its empty picture_key, must not appear in getRooms.
        parse("<return><session_key>SK1</session_key><rooms>"
                + "<room><room_key>ROOM_1</room_key><label>Salon</label><picture_key>P1</picture_key></room>"
                + "<room><room_key>GROUPS</room_key><label>G</label><picture_key></picture_key></room></rooms>"
                + "<scenarios><scenario><scenario_key>SCNR_1</scenario_key><label>Soir</label><resume></resume>"
                + "<next_exe_date></next_exe_date><last_exec></last_exec><activate_state>true</activate_state>"
                + "<authorization_act>true</authorization_act><authorization_des>false</authorization_des><tasks>"
                + "<task><target>DEVC_1</target><action>" + DeviceActionEnum.ON + "</action><clsid>" + DeviceTypeEnum.ECLAIRAGE
                + "</clsid><room_label>Salon</room_label><offset>0</offset></task></tasks></scenario></scenarios>"
                + "<alert_log><label>Fumee</label><message>Cuisine</message><date>0</date><devc_clsid>" + DeviceTypeEnum.FUMEE_FEU
                + "</devc_clsid></alert_log><rights><right>R1</right></rights></return>", p);

        assertEquals("SK1", p.getSessionKey());
        // A count of 1, not 2, is what shows that the GROUPS room was dropped.
        assertEquals(1, p.getRooms().size());
        assertEquals("ROOM_1", p.getRooms().get(0).getRoom_key());
        Scenario scenario = p.getScenarios().get(0);
        assertEquals("SCNR_1", scenario.getScenario_key());
        // Tasks sit one level down, in a holder object, so the list is reached through
        // getTasks().getTask().
        Task task = scenario.getTasks().getTask().get(0);
        assertEquals(DeviceActionEnum.ON, EnumHelper.getEnumFromString(DeviceActionEnum.class, task.getAction()));
        assertEquals(DeviceTypeEnum.ECLAIRAGE, EnumHelper.getEnumFromString(DeviceTypeEnum.class, task.getClsid()));
        // The ECLAIRAGE clsid must lead to the lamp icon; the task works out its picture from the
        // clsid it holds.
        assertEquals(R.drawable.icon_lampe, task.getImageRessource());
        AlertLog alert = p.getAlertLogs().get(0);
        // The alert's picture id is only read after calculateRessource. The call has to come first
        // for getIdRessource to hold the smoke-detector icon expected below.
        alert.calculateRessource();
        assertEquals(R.drawable.icon_detecteurfumee_on, alert.getIdRessource());
        assertEquals("R1", p.getRights().get(0));
    }

    /** Devices and groups in a login reply: each action's ids in their own fields, and an item without actions or states gets none of the one before. */
    @Test
    public void loginDevicesAndGroupsKeepTheirOwnActionsAndStates() throws Exception {
        // This states fragment is reused both inside DEVC_1 and inside the first devices_group.
        // That way the same markup is read in two nestings.
        String state = "<states><state><state_clsid>" + DeviceStateEnum.POSITION_PERCENTAGE + "</state_clsid><type>NUMERIC</type><values><value>"
                + "<index>0</index><value>40</value><unit>%</unit></value></values></state></states>";
        // The fragment leaves the action element open, so each use closes it itself. For GRP_1,
        // the devices_groups are nested inside the action before the closing tags.
        String action = "<actions><action><action_clsid>" + DeviceActionEnum.ON + "</action_clsid><prop_clsid>" + DevicePropertyEnum.TOR_SW
                + "</prop_clsid><descriptor>D1</descriptor>";
        GetSessionKeyParser p = new GetSessionKeyParser();
        // DEVC_2 and GRP_2 carry no children. They check that an item does not inherit the actions
        // or states collected for the item before it.
        parse("<return><session_key>SK1</session_key><devices><device><device_key>DEVC_1</device_key>" + state + action
                + "</action></actions></device><device><device_key>DEVC_2</device_key></device></devices><groups><group>"
                + "<group_key>GRP_1</group_key>" + action + "<devices_groups><devices_group><device_label>L1</device_label>" + state
                + "</devices_group><devices_group><device_label>L2</device_label></devices_group></devices_groups></action></actions>"
                + "</group><group><group_key>GRP_2</group_key></group></groups></return>", p);

        assertEquals(1, p.getDevices().get(0).getActions().size());
        // A device without them gets empty lists, whereas a group item without them gets null, as
        // asserted further down.
        assertEquals(0, p.getDevices().get(1).getStates().size());
        assertEquals(0, p.getDevices().get(1).getActions().size());
        ActionDescriptor groupAction = (ActionDescriptor) p.getGroups().get(0).getActions().get(0);
        // Group actions keep the raw identifier strings in their cdata fields. These are compared
        // with the enums' toString, not with the constants.
        assertEquals(DeviceActionEnum.ON.toString(), groupAction.getAction_clsid_cdata());
        assertEquals(DevicePropertyEnum.TOR_SW.toString(), groupAction.getProp_clsid_cdata());
        assertEquals("D1", groupAction.getDescriptor_cdata());
        assertEquals(1, p.getGroups().get(0).getDevices_groups().get(0).getStates().size());
        // The second devices_group has no states element, so its states stay null rather than
        // reusing the first one's list.
        assertNull(p.getGroups().get(0).getDevices_groups().get(1).getStates());
        assertNull(p.getGroups().get(1).getActions());
        assertNull(p.getGroups().get(1).getDevices_groups());
    }

    /** The JSON device list (v2_RefreshDevicesTask's Gson set-up) gives the same model as the XML one. */
    @Test
    public void jsonDevicesComeWithTheirStatesAndActions() {
        // Registering each nested type lets the states and actions inside a device go through
        // their own deserializers as well.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DeviceDescriptor.class, new DeviceDescriptor.DeviceDeserializer())
                .registerTypeAdapter(StateDescriptor.class, new StateDescriptor.StateDeserializer())
                .registerTypeAdapter(ActionDescriptor.class, new ActionDescriptor.ActionDeserializer())
                .create();
        // Lists arrive wrapped in objects: "states":{"state":[...]}, "actions":{"action":[...]}
        // and "values":{"value":[...]}. The JSON key device_clsid is read back through
        // getDevc_clsid, and category_clsid through getCatg_clsid.
        DevicesDescriptor d = gson.fromJson("{\"device\":[{\"device_key\":\"DEVC_1\",\"device_clsid\":\"" + DeviceTypeEnum.VARIATEUR_230V
                + "\",\"category_clsid\":\"" + DeviceCategoryEnum.LIGHTING + "\",\"label\":\"Mur\",\"alarm\":false,"
                + "\"states\":{\"state\":[{\"state_clsid\":\"" + DeviceStateEnum.POSITION_PERCENTAGE + "\",\"type\":\"NUMERIC\","
                + "\"values\":{\"value\":[{\"index\":0,\"value\":\"40\",\"unit\":\"%\"}]}}]},"
                + "\"actions\":{\"action\":[{\"prop_clsid\":\"" + DevicePropertyEnum.DIMMER_VA_POS + "\",\"action_clsid\":\""
                + DeviceActionEnum.VALUE + "\",\"descriptor\":\"\"}]}}],\"code\":null,\"message\":null}", DevicesDescriptor.class);

        DeviceDescriptor device = d.getDevice().get(0);
        // The explicit null code means a reply with no error.
        assertNull(d.getCode());
        assertEquals(DeviceTypeEnum.VARIATEUR_230V, device.getDevc_clsid());
        assertEquals(DeviceCategoryEnum.LIGHTING, device.getCatg_clsid());
        // The state is looked up by its clsid string. The getters after it return the enum
        // constant and the data type.
        IStateDescriptor position = device.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString());
        assertEquals(DeviceStateEnum.POSITION_PERCENTAGE, position.getState_clsid());
        assertEquals(StateDataTypeEnum.NUMERIC, position.getData_type());
        // Although the type is NUMERIC, the value comes back as the string "40", with "%" as its
        // unit.
        assertEquals("40", position.getValue(0).getValue());
        assertEquals("%", position.getValue(0).getUnit());
        assertEquals(DevicePropertyEnum.DIMMER_VA_POS, device.getActions().get(0).getProp_clsid());
        assertEquals(DeviceActionEnum.VALUE, device.getActions().get(0).getAction_clsid());
    }
}
