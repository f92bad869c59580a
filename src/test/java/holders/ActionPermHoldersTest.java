/*
 * Checks how each family's action-permission holder turns the actions a device or group offers
 * into boolean flags and numeric bounds. Devices and actions are built with the Devices helpers,
 * and each test calls authorizationManagement and then reads the holder's public fields. The call
 * returns true when access is denied and false otherwise, and its second argument marks a demo
 * row. Some holders are reused across calls, so each call must clear the flags set by the one
 * before rather than add to them.
 */
package holders;

import static holders.Devices.action;
import static holders.Devices.device;
import static holders.Devices.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;

import holders.audiovideo.XBMCActionPermHolder;
import holders.group.GroupActionPermHolder;
import holders.heatingcooling.ThermostatActionPermHolder;
import holders.lighting.LEDActionPermHolder;
import holders.lighting.TORActionPermHolder;
import holders.motor.MotorActionPermHolder;

import java.util.ArrayList;

import model.action.ActionDescriptor;
import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.group.GroupDescriptor;

import org.junit.Test;

/** What each family's screens may send, from the actions a device offers. */
public class ActionPermHoldersTest {

    @Test
    public void onlyTheOfferedCommandsAreEnabledAndNoKnownCommandDeniesAccess() {
        TORActionPermHolder tor = new TORActionPermHolder();
        // Only TOR_SW with ON is offered, and false marks a real rather than a demo device, so the
        // on flag alone may be set.
        DeviceDescriptor onOnly = device(DeviceTypeEnum.ECLAIRAGE, states(), action(DevicePropertyEnum.TOR_SW, DeviceActionEnum.ON));
        assertFalse(tor.authorizationManagement(onOnly, false));
        assertTrue(tor.actionOnEnabled);
        assertFalse(tor.actionOffEnabled);
        assertFalse(tor.actionToggleEnabled);

        // the same holder, re-used for a device offering nothing: flags cleared, access denied
        assertTrue(tor.authorizationManagement(device(DeviceTypeEnum.ECLAIRAGE, states()), false));
        // The on flag set by the previous call must be false again after the device that offers
        // nothing.
        assertFalse(tor.actionOnEnabled);
        // an action of another family is no permission for this one
        assertTrue(tor.authorizationManagement(device(DeviceTypeEnum.ECLAIRAGE, states(),
                action(DevicePropertyEnum.DIMMER_SW, DeviceActionEnum.ON)), false));

        // demo rows carry no real actions: the family's demo controls are enabled
        MotorActionPermHolder motor = new MotorActionPermHolder();
        // With true as the demo argument and no actions at all, access is granted and open, close
        // and position are enabled, while the on/off push flag stays off.
        assertFalse(motor.authorizationManagement(device(DeviceTypeEnum.VOLET_ROULANT, states()), true));
        assertTrue(motor.actionOpenEnabled && motor.actionCloseEnabled && motor.actionPosEnabled);
        assertFalse(motor.actionOnOffPushEnable);
    }

    @Test
    public void motorCommandsAreToldApartByProperty() {
        MotorActionPermHolder motor = new MotorActionPermHolder();
        // The property decides which flag an action sets: OPEN under TOR_SW enables the TOR open
        // flag and not the plain open one, and LOCK_RELEASE under MOTOR_ON_OFF does not enable
        // on/off push.
        motor.authorizationManagement(device(DeviceTypeEnum.PORTE_DE_GARAGE, states(),
                action(DevicePropertyEnum.TOR_SW, DeviceActionEnum.OPEN),
                action(DevicePropertyEnum.MOTOR_ON_OFF, DeviceActionEnum.LOCK_RELEASE),
                action(DevicePropertyEnum.MOTOR_SW_STOP, DeviceActionEnum.STOP)));
        assertTrue(motor.actionTOROpenEnabled);
        assertFalse(motor.actionOpenEnabled);
        assertTrue(motor.actionLockReleaseEnable);
        assertTrue(motor.actionStopEnabled);
        assertFalse(motor.actionOnOffPushEnable);
    }

    @Test
    public void setpointBoundsComeFromTheActionDescriptor() {
        ThermostatActionPermHolder thermostat = new ThermostatActionPermHolder();
        // The descriptor gives min 7 and max as "30,5" with a decimal comma, which the holder must
        // read as 30.5.
        thermostat.authorizationManagement(device(DeviceTypeEnum.THERMOSTAT_D_AMBIANCE, states(),
                action(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST, DeviceActionEnum.VALUE,
                        "<Args><Arg><name>temperature</name><min>7</min><max>30,5</max></Arg></Args>"),
                action(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH, DeviceActionEnum.VALUE)), false);
        assertTrue(thermostat.actionGeneralConstEnabled);
        assertEquals(7f, thermostat.min, 0f);
        assertEquals(30.5f, thermostat.max, 0f);
        assertTrue(thermostat.actionConfortConstHighEnabled);
        // The comfort-high setpoint action has no descriptor (the helper passes an empty string),
        // so its flag is enabled but its upper bound stays NaN.
        assertTrue(Float.isNaN(thermostat.max_high));
    }

    @Test
    public void netatmoHeatModesNeedAwayOrProgram() {
        ThermostatActionPermHolder thermostat = new ThermostatActionPermHolder();
        // A FROST heat mode offered alone leaves its flag disabled.
        thermostat.authorizationManagement(device(DeviceTypeEnum.THERMOSTAT_D_AMBIANCE, states(),
                action(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE, DeviceActionEnum.HEATMODE_FROST)), false);
        assertFalse(thermostat.actionNetatmoHeatModeFrostEnabled);

        thermostat.authorizationManagement(device(DeviceTypeEnum.THERMOSTAT_D_AMBIANCE, states(),
                action(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE, DeviceActionEnum.HEATMODE_FROST),
                action(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE, DeviceActionEnum.AWAY_MODE)), false);
        // With AWAY_MODE offered as well under the same HEATMODE property, both the frost and the
        // away flags are enabled.
        assertTrue(thermostat.actionNetatmoHeatModeFrostEnabled);
        assertTrue(thermostat.actionNetatmoHeatModeAwayEnabled);
    }

    @Test
    public void aLedChannelDimsOrSetsTheColourByItsArgument() {
        LEDActionPermHolder led = new LEDActionPermHolder();
        // The argument name in each channel's descriptor chooses the flag: "percentage" on R
        // enables the dimmer flag, "color" on G enables the value flag, and neither channel gets
        // both.
        led.authorizationManagement(device(DeviceTypeEnum.LED_RVB, states(),
                action(DevicePropertyEnum.LEDRGB_VA_R, DeviceActionEnum.VALUE, "<Args><Arg><name>percentage</name></Arg></Args>"),
                action(DevicePropertyEnum.LEDRGB_VA_G, DeviceActionEnum.VALUE, "<Args><Arg><name>color</name></Arg></Args>")), false);
        assertTrue(led.actionDimmerREnabled);
        assertFalse(led.actionValueREnabled);
        assertTrue(led.actionValueGEnabled);
        assertFalse(led.actionDimmerGEnabled);
    }

    @Test
    public void remoteKeysAreTheActionProperties() {
        XBMCActionPermHolder xbmc = new XBMCActionPermHolder();
        // The property is passed as a raw string rather than an enum; the SELECT property enables
        // the select key and touch, while play stays off.
        assertFalse(xbmc.authorizationManagement(device(DeviceTypeEnum.XBMC, states(),
                action("CLSID-DEVC-PROP-SELECT", DeviceActionEnum.AV)), false));
        assertTrue(xbmc.actionSelectEnabled);
        assertTrue(xbmc.touchEnabled);
        assertFalse(xbmc.actionPlayEnabled);
    }

    @Test
    public void groupsTakeGlobalActionsAndTheOldDeviceOnes() {
        GroupDescriptor group = new GroupDescriptor();
        ArrayList<ActionDescriptor> actions = new ArrayList<ActionDescriptor>();
        // A global action has a null property; its descriptor's min 10 and max 25 become the
        // group's setpoint bounds.
        actions.add(action(null, DeviceActionEnum.GLOBAL_THERMOSTAT_SETPOINT, "<Args><Arg><min>10</min><max>25</max></Arg></Args>"));
        // DIMMER_SW with ON enables only the old dimmer-on flag, not the light-on flag or the old
        // TOR-on flag.
        actions.add(action(DevicePropertyEnum.DIMMER_SW, DeviceActionEnum.ON));
        group.setActions(actions);
        GroupActionPermHolder holder = new GroupActionPermHolder();
        assertFalse(holder.authorizationManagement(group, false));
        assertTrue(holder.actionThermostatSetTempEnabled);
        assertEquals(10f, holder.setpoint_min, 0f);
        assertEquals(25f, holder.setpoint_max, 0f);
        assertTrue(holder.actionOldDimmerOnEnabled);
        assertFalse(holder.actionLightOnEnabled);
        assertFalse(holder.actionOldTorOnEnabled);
    }
}
