/*
 * Reads demo devices and groups back through DEMODeviceDAL, DEMOGroupDAL and DEMOValueDAL under
 * Robolectric, checking the enum each stored text maps to. Device keys are KEY followed by a
 * two-digit suffix. Each DAL is opened on the application context and closed once its reads are
 * done. The thermostat test writes a heat mode with DEMOValueDAL, closes it, then reads the value
 * back with a new DEMODeviceDAL, so the check goes through the stored row.
 */
package com.belritix.smartlib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.DEMODeviceDAL;
import com.belritix.smartlib.db.dao.DEMOGroupDAL;
import com.belritix.smartlib.db.dao.DEMOValueDAL;

import helpers.EnumHelper;

import java.util.Collections;
import java.util.List;

import model.action.DeviceActionEnum;
import model.device.DeviceCategoryEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.group.DeviceGroup;
import model.group.FamilyGroupEnum;
import model.group.GroupDescriptor;
import model.heatingcooling.HeatModeEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.PosStateEnum;
import model.state.StateDataTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The demo site: BelritixOpenHelper seeds it, the DEMO* DALs read it back as the demo screens do. */
@RunWith(RobolectricTestRunner.class)
public class DemoDatabaseTest {

    /**
     * Prefix shared by every demo device key; the tests append a two-digit suffix such as "01" or
     * "10".
     */
    private static final String KEY = "DEVC_000000000000000000000000000000000";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void demoDevicesComeBackWithTheirTypesStatesAndActions() {
        DEMODeviceDAL dal = new DEMODeviceDAL(context);
        // The light's state and action rows are read along with the device itself, so one lookup
        // serves every assertion down to the dimmer.
        DeviceDescriptor light = dal.getDeviceByKey(KEY + "01");
        assertEquals(DeviceTypeEnum.ECLAIRAGE, light.getDevc_clsid());
        assertEquals(DeviceCategoryEnum.LIGHTING, light.getCatg_clsid());
        IStateDescriptor on = light.getState(DeviceStateEnum.LIGHT.toString());
        assertEquals(StateDataTypeEnum.BOOLEAN, on.getData_type());
        // State values come back as text, so the boolean state is compared with the string "true".
        assertEquals("true", on.getValue(0).getValue());
        // the action column holds an action text or a property text: each maps back into its own enum only
        assertEquals(DeviceActionEnum.TOGGLE, light.getActions().get(0).getAction_clsid());
        assertNull(light.getActions().get(0).getProp_clsid());
        DeviceDescriptor dimmer = dal.getDeviceByKey(KEY + "05");
        assertEquals(DevicePropertyEnum.DIMMER_VA_POS, dimmer.getActions().get(0).getProp_clsid());
        assertNull(dimmer.getActions().get(0).getAction_clsid());
        // The dimmer's percentage state also carries a unit, read from its first value.
        assertEquals("%", dimmer.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString()).getValue(0).getUnit());
        // A shutter's up/down position is stored as text and is turned back into PosStateEnum only
        // through EnumHelper.
        assertEquals(PosStateEnum.POSSTATE_LOW, EnumHelper.getEnumFromString(PosStateEnum.class,
                dal.getDeviceByKey(KEY + "02").getState(DeviceStateEnum.POSITION_UD.toString()).getValue(0).getValue()));

        // Filters by category text and by a list of type texts. A one-element list is passed, so
        // only rolling shutters should come back.
        List<DeviceDescriptor> shutters = dal.getDevicesByCatg(DeviceCategoryEnum.MOTOR.toString(),
                Collections.singletonList(DeviceTypeEnum.VOLET_ROULANT.toString()));
        // Requiring more than one shutter makes the loop below check several rows, not just one.
        assertTrue(shutters.size() > 1);
        for (DeviceDescriptor shutter : shutters) assertEquals(DeviceTypeEnum.VOLET_ROULANT, shutter.getDevc_clsid());
        dal.close();

        DEMOGroupDAL groups = new DEMOGroupDAL(context);
        List<GroupDescriptor> all = groups.getGroups();
        groups.close();
        // Exactly two groups are seeded, and the lighting family comes first in the returned
        // order.
        assertEquals(2, all.size());
        assertEquals(FamilyGroupEnum.LIGHTING, all.get(0).getFamily());
        for (DeviceGroup device : all.get(0).getDevices_groups()) {
            assertEquals(DeviceTypeEnum.ECLAIRAGE, device.getDevc_clsid());
            // Each member of the lighting group must expose its LIGHT state under that state's
            // text key.
            assertEquals(DeviceStateEnum.LIGHT, device.getState(DeviceStateEnum.LIGHT.toString()).getState_clsid());
        }
    }

    /** The demo thermostat: DemoActionDataHandlerImpl picks the mode by DeviceActionEnum ordinal and stores the mode's text. */
    @Test
    public void demoThermostatModesAreStoredAndReadBack() {
        // These ordinals are pinned because the demo handler selects modes by position. Inserting
        // or reordering DeviceActionEnum constants fails here first.
        assertEquals(2, DeviceActionEnum.HEATMODE_COMFORT.ordinal());
        assertEquals(3, DeviceActionEnum.HEATMODE_ECONOMIC.ordinal());
        assertEquals(4, DeviceActionEnum.HEATMODE_FROST.ordinal());
        assertEquals(5, DeviceActionEnum.HEATMODE_REDUCED.ordinal());
        assertEquals(13, DeviceActionEnum.OFF.ordinal());
        assertEquals(90, DeviceActionEnum.SETPOINT_6POS_COMFORT.ordinal());
        assertEquals(93, DeviceActionEnum.SETPOINT_6POS_STOP.ordinal());
        assertEquals(102, DeviceActionEnum.AUTH_REVOKED.ordinal());
        assertEquals(104, DeviceActionEnum.AUTH_COOLING.ordinal());
        assertEquals(105, DeviceActionEnum.AUTH_AUTO.ordinal());

        DEMOValueDAL values = new DEMOValueDAL(context);
        // Stores HeatModeEnum.ECO's text as the HEATMODE state of device KEY+"10". The DAL is
        // closed before the read below opens another one.
        values.update(HeatModeEnum.ECO.toString(), KEY + "10", DeviceStateEnum.HEATMODE);
        values.close();
        DEMODeviceDAL dal = new DEMODeviceDAL(context);
        DeviceDescriptor thermostat = dal.getDeviceByKey(KEY + "10");
        dal.close();
        assertEquals(DeviceTypeEnum.THERMOSTAT_D_AMBIANCE, thermostat.getDevc_clsid());
        // The stored text must map back to ECO, which shows the write reached the thermostat the
        // device DAL returns.
        assertEquals(HeatModeEnum.ECO, EnumHelper.getEnumFromString(HeatModeEnum.class,
                thermostat.getState(DeviceStateEnum.HEATMODE.toString()).getValue(0).getValue()));
    }
}
