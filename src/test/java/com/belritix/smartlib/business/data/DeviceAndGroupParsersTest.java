/*
 * Reads hand-built XML replies through a SAX parser into GetDevicesParser, GetGroupsParser and
 * GetBookmarksParser, then checks the model they build. The helpers and constants write the XML
 * from the enums' toString values, so the text matches what the parsers map back. Each test also
 * checks getHaveStateChanged: a first parse of some keys reports a change, a fresh parser fed the
 * identical reply reports none, and a single altered value reports one again. The order of parses
 * inside a test therefore matters. The bookmarks reply renames DEVC_1 and GRPE_1 to DEVC_9 and
 * GRPE_9, so its items differ by key from those parsed in the other tests.
 */
package com.belritix.smartlib.business.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belritix.smartlib.business.data.device.GetDevicesParser;
import com.belritix.smartlib.business.data.group.GetGroupsParser;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.model.Task;
import com.belritix.smartlib.xmlparser.GetBookmarksParser;
import com.belritix.smartlib.xmlparser.ServerResponseParser;

import helpers.EnumHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import model.action.DeviceActionEnum;
import model.device.DeviceCategoryEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.group.DeviceGroup;
import model.group.FamilyGroupEnum;
import model.group.GroupDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.PosStateEnum;
import model.state.StateDataTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device, group and bookmark lists (README.md's stand-in section) read into the model; the parsers compare each item with the copy
 * ResourcesSingleton keeps, so a refresh with the same states reports no change.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndGroupParsersTest {

    /**
     * Encodes the reply as UTF-8 and hands the bytes to a fresh SAX parser with the given parser
     * as its handler; callers read the results from that handler afterwards.
     */
    private static void parse(String xml, ServerResponseParser parser) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
    }

    /**
     * Builds one state with a single value at index 0. For example, state(LIGHT, "BOOLEAN",
     * "true", "") gives LIGHT's clsid text, type BOOLEAN, value true and an empty unit element.
     */
    private static String state(DeviceStateEnum clsid, String type, String value, String unit) {
        return "<state><state_clsid>" + clsid + "</state_clsid><type>" + type + "</type><values><value><index>0</index><value>"
                + value + "</value><unit>" + unit + "</unit></value></values></state>";
    }

    /**
     * Holds an empty picture key and resume, two states (three-position LOW and percentage 100
     * with unit %) and one UP action on MOTOR_UD. The "<value>100</value>" text is what the first
     * test replaces to force a change.
     */
    private static final String SHUTTER = "<device><device_key>DEVC_1</device_key><picture_key></picture_key><device_clsid>"
            + DeviceTypeEnum.VOLET_ROULANT + "</device_clsid><room_label>Salon</room_label><category_clsid>" + DeviceCategoryEnum.MOTOR
            + "</category_clsid><label>Volet</label><resume></resume><alarm>false</alarm><feedback_enbl>true</feedback_enbl><states>"
            + state(DeviceStateEnum.POSITION_3POS, "POSITION_STATE", "POSSTATE_LOW", "")
            + state(DeviceStateEnum.POSITION_PERCENTAGE, "NUMERIC", "100", "%") + "</states><actions><action><action_clsid>"
            + DeviceActionEnum.UP + "</action_clsid><prop_clsid>" + DevicePropertyEnum.MOTOR_UD
            + "</prop_clsid><descriptor></descriptor></action></actions></device>";

    /**
     * Takes any type text, known or not, and gives the device a single LIGHT state set to true and
     * no actions. Unlike SHUTTER it has no picture_key or feedback_enbl element.
     */
    private static String device(String key, String clsid, DeviceCategoryEnum category) {
        return "<device><device_key>" + key + "</device_key><device_clsid>" + clsid + "</device_clsid><room_label>Salon</room_label>"
                + "<category_clsid>" + category + "</category_clsid><label>L</label><resume></resume><alarm>false</alarm>"
                + "<states>" + state(DeviceStateEnum.LIGHT, "BOOLEAN", "true", "") + "</states><actions></actions></device>";
    }

    /** ws_get_devices: types, categories, states and actions mapped back; unknown and MYHOME types dropped; category filter. */
    @Test
    public void devicesAreReadFilteredAndOnlyChangedOnesReported() throws Exception {
        // Holds four devices: the shutter, one of unknown type, a MYHOME alarm central and a
        // light. Only the first and the last should come out, in reply order.
        String reply = "<return><session_key>SK2</session_key>" + SHUTTER
                + device("DEVC_2", "CLSID-DEVC-TYPE-NOT-KNOWN", DeviceCategoryEnum.LIGHTING)
                + device("DEVC_3", DeviceTypeEnum.CENTRALE_ALARM_MYHOME.toString(), DeviceCategoryEnum.PROTECTION)
                + device("DEVC_4", DeviceTypeEnum.ECLAIRAGE.toString(), DeviceCategoryEnum.LIGHTING) + "</return>";
        GetDevicesParser p = new GetDevicesParser();
        parse(reply, p);

        assertEquals("SK2", p.getToken());
        List<DeviceDescriptor> devices = p.getDevices();
        assertEquals(2, devices.size());
        DeviceDescriptor shutter = devices.get(0);
        assertEquals(DeviceTypeEnum.VOLET_ROULANT, shutter.getDevc_clsid());
        assertEquals(DeviceCategoryEnum.MOTOR, shutter.getCatg_clsid());
        IStateDescriptor pos = shutter.getState(DeviceStateEnum.POSITION_3POS.toString());
        assertEquals(DeviceStateEnum.POSITION_3POS, pos.getState_clsid());
        assertEquals(StateDataTypeEnum.POSITION_STATE, pos.getData_type());
        // The position value is kept as raw text and turned back into PosStateEnum through
        // EnumHelper.
        assertEquals(PosStateEnum.POSSTATE_LOW, EnumHelper.getEnumFromString(PosStateEnum.class, pos.getValue(0).getValue()));
        assertEquals("%", shutter.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString()).getValue(0).getUnit());
        assertEquals(DevicePropertyEnum.MOTOR_UD, shutter.getActions().get(0).getProp_clsid());
        assertEquals(DeviceActionEnum.UP, shutter.getActions().get(0).getAction_clsid());
        assertEquals(DeviceTypeEnum.ECLAIRAGE, devices.get(1).getDevc_clsid());
        assertTrue(p.getHaveStateChanged());

        // With the LIGHTING filter, DEVC_2 has the right category but an unknown type and is
        // dropped, so DEVC_4 is left alone.
        GetDevicesParser lights = new GetDevicesParser(DeviceCategoryEnum.LIGHTING);
        parse(reply, lights); // the same states again: nothing changed
        assertEquals(1, lights.getDevices().size());
        assertEquals("DEVC_4", lights.getDevices().get(0).getDevice_key());
        // The reply is unchanged from the first parse, so this new parser finds every item
        // matching the copy kept from that parse.
        assertFalse(lights.getHaveStateChanged());
        GetDevicesParser again = new GetDevicesParser();
        // The only difference from the reply above is the shutter's percentage (100 becomes 60),
        // and that is enough for a change to be reported.
        parse(reply.replace("<value>100</value>", "<value>60</value>"), again);
        assertTrue(again.getHaveStateChanged());
    }

    /**
     * Has three actions (ON on TOR_SW, ON on MOTOR_UD, GLOBAL_LIGHT_OFF with an empty property)
     * and two member devices, the second of unknown type with no states.
     */
    private static final String GROUP = "<group><group_key>GRPE_1</group_key><label>Lumieres</label><resume></resume><family>"
            + FamilyGroupEnum.LIGHTING + "</family><actions>"
            + "<action><prop_clsid>" + DevicePropertyEnum.TOR_SW + "</prop_clsid><action_clsid>" + DeviceActionEnum.ON
            + "</action_clsid><descriptor></descriptor></action>"
            + "<action><prop_clsid>" + DevicePropertyEnum.MOTOR_UD + "</prop_clsid><action_clsid>" + DeviceActionEnum.ON
            + "</action_clsid><descriptor></descriptor></action>"
            + "<action><prop_clsid></prop_clsid><action_clsid>" + DeviceActionEnum.GLOBAL_LIGHT_OFF
            + "</action_clsid><descriptor></descriptor></action></actions>"
            + "<states>" + state(DeviceStateEnum.GLOBAL_TOR_ATLEASTON, "BOOLEAN", "true", "") + "</states><devices_groups>"
            + "<devices_group><device_label>Plafond</device_label><room_label>Salon</room_label><devc_clsid>" + DeviceTypeEnum.ECLAIRAGE
            + "</devc_clsid><states>" + state(DeviceStateEnum.LIGHT, "BOOLEAN", "true", "") + "</states></devices_group>"
            + "<devices_group><device_label>X</device_label><room_label>Salon</room_label><devc_clsid>CLSID-DEVC-TYPE-NOT-KNOWN"
            + "</devc_clsid><states></states></devices_group></devices_groups></group>";

    /** ws_get_groups: family, kept actions, group states and the group's known devices. */
    @Test
    public void groupsKeepFittingActionsAndKnownDevices() throws Exception {
        GetGroupsParser p = new GetGroupsParser();
        parse("<return>" + GROUP + "</return>", p);

        GroupDescriptor group = p.getGroups().get(0);
        assertEquals(FamilyGroupEnum.LIGHTING, group.getFamily());
        // Two of the three actions are kept in reply order: ON on MOTOR_UD is dropped, while
        // GLOBAL_LIGHT_OFF survives despite its empty property.
        assertEquals(2, group.getActions().size());
        assertEquals(DeviceActionEnum.ON, group.getActions().get(0).getAction_clsid());
        assertEquals(DevicePropertyEnum.TOR_SW, group.getActions().get(0).getProp_clsid());
        assertEquals(DeviceActionEnum.GLOBAL_LIGHT_OFF, group.getActions().get(1).getAction_clsid());
        assertEquals("true", group.getState(DeviceStateEnum.GLOBAL_TOR_ATLEASTON.toString()).getValue(0).getValue());
        // The member of unknown type is left out, so only the ECLAIRAGE light remains.
        assertEquals(1, group.getDevices_groups().size());
        DeviceGroup light = group.getDevices_groups().get(0);
        assertEquals(DeviceTypeEnum.ECLAIRAGE, light.getDevc_clsid());
        assertEquals(DeviceStateEnum.LIGHT, light.getState(DeviceStateEnum.LIGHT.toString()).getState_clsid());
        assertTrue(p.getHaveStateChanged());
    }

    /** ws_get_bookmarks: favourite devices, groups and scenarios; a second identical reply reports no change. */
    @Test
    public void bookmarksGiveDevicesGroupsAndScenarios() throws Exception {
        // Reuses SHUTTER and GROUP under new keys and adds one scenario whose single task lowers
        // DEVC_9.
        String reply = "<return><devices>" + SHUTTER.replace("DEVC_1", "DEVC_9") + "</devices><groups>"
                + GROUP.replace("GRPE_1", "GRPE_9") + "</groups><scenarios><scenario><scenario_key>SCNR_9</scenario_key>"
                + "<label>Soir</label><tasks><task><target>DEVC_9</target><action>" + DeviceActionEnum.DOWN + "</action><clsid>"
                + DeviceTypeEnum.VOLET_ROULANT + "</clsid><room_label>Salon</room_label><offset>0</offset></task></tasks>"
                + "</scenario></scenarios></return>";
        GetBookmarksParser p = new GetBookmarksParser();
        parse(reply, p);

        assertEquals(DeviceTypeEnum.VOLET_ROULANT, p.getDevices().get(0).getDevc_clsid());
        assertEquals(DeviceActionEnum.UP, p.getDevices().get(0).getActions().get(0).getAction_clsid());
        GroupDescriptor group = p.getGroups().get(0);
        assertEquals(FamilyGroupEnum.LIGHTING, group.getFamily());
        assertEquals(DeviceTypeEnum.ECLAIRAGE, group.getDevices_groups().get(0).getDevc_clsid());
        // Tasks sit two levels down (getTasks then getTask), and the action stays a string until
        // EnumHelper maps it.
        Task task = p.getFavScenarios().get(0).getTasks().getTask().get(0);
        assertEquals(DeviceActionEnum.DOWN, EnumHelper.getEnumFromString(DeviceActionEnum.class, task.getAction()));
        assertTrue(p.getHaveStateChanged());

        GetBookmarksParser again = new GetBookmarksParser();
        parse(reply, again);
        // A second parser fed the same reply finds the devices, groups and scenario already kept,
        // so no change is reported.
        assertFalse(again.getHaveStateChanged());
    }
}
