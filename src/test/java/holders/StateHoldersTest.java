/*
 * Feeds the state holders devices and groups whose states are built with Devices.state (clsid,
 * data type, value, optional unit) and checks the fields they fill. Motor and LED holders are
 * reused within a test, so each stateManagement call must set back to null the fields that the new
 * device no longer reports. Numeric values may use a decimal comma, as in "18,56" and "22,5".
 */
package holders;

import static holders.Devices.device;
import static holders.Devices.state;
import static holders.Devices.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import holders.group.GroupStateHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.lighting.LightingStateHolder;
import holders.motor.MotorStateHolder;

import java.util.ArrayList;

import model.device.BatteryLevelEnum;
import model.device.DeviceTypeEnum;
import model.group.DeviceGroup;
import model.group.GroupDescriptor;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.ThermModeEnum;
import model.state.DeviceStateEnum;
import model.state.PosStateEnum;

import org.junit.Test;

/** What each family's screens show, from the states a device reports. */
public class StateHoldersTest {

    /**
     * POSITION_3POS is read as a PosStateEnum because the state's data type is POSITION_STATE.
     */
    private static final String POS = DeviceStateEnum.POSITION_3POS.toString();

    @Test
    public void aMotorPositionIsReadByTheStateDataType() {
        MotorStateHolder motor = new MotorStateHolder();
        motor.stateManagement(device(DeviceTypeEnum.VOLET_ROULANT, states(state(POS, "POSITION_STATE", "POSSTATE_LOW"))));
        assertEquals(PosStateEnum.POSSTATE_LOW, motor.posState);
        assertNull(motor.percentage);
        assertNull(motor.isUp);

        motor.stateManagement(device(DeviceTypeEnum.VOLET_ROULANT, states(
                state(DeviceStateEnum.POSITION_UD.toString(), "BOOLEAN", "true"),
                state(DeviceStateEnum.MOTOR_ACTIONSTATE.toString(), "NUMERIC", "1"))));
        // The posState left by the previous call must be null again once the device stops
        // reporting it.
        assertNull(motor.posState);
        assertFalse(motor.isUp);
        // the motion code is only read when the motor reports no position
        assertNull(motor.actionState);

        motor.stateManagement(device(DeviceTypeEnum.VOLET_ROULANT, states(
                state(DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "40", "%"),
                state(DeviceStateEnum.BLADE_INCLINE_180.toString(), "NUMERIC", "90", "°"))));
        // The 40 % position and the 90 ° blade angle come out as Integers, and the percentage
        // keeps its "%" unit.
        assertEquals(Integer.valueOf(40), motor.percentage);
        assertEquals("%", motor.percentage_unity);
        assertEquals(Integer.valueOf(90), motor.angle);
    }

    @Test
    public void aThermostatReadsOnlyItsFilterAndTheSyncoSetpointOfItsMode() {
        // The two enums passed in act as a filter: temperature and battery are read, and the
        // comfort temperature the device also reports is left null.
        HeatingCoolingStateHolder thermostat = new HeatingCoolingStateHolder(DeviceStateEnum.TEMPERATURE, DeviceStateEnum.BATTERY);
        thermostat.stateManagement(device(DeviceTypeEnum.THERMOSTAT_D_AMBIANCE, states(
                state(DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "18,56", "°C"),
                state(DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "21", "°C"),
                state(DeviceStateEnum.BATTERY.toString(), "NUMERIC", BatteryLevelEnum.LOW.toString()))));
        // "18,56" must read as exactly 18.5 (delta 0), so the value is cut to one decimal, not
        // rounded to 18.6.
        assertEquals(18.5f, thermostat.temperature, 0f);
        assertTrue(thermostat.stateTempEnabled);
        assertNull(thermostat.confortTemperature);
        assertFalse(thermostat.stateConfTempEnabled);
        assertEquals(BatteryLevelEnum.LOW, thermostat.getBatteryLevel());

        // The holder built without arguments picks its comfort value by mode: with mode COOL and
        // heat mode ECO it takes the ECO low setpoint, 26, and ignores COMFORT_TEMPERATURE, 21.
        HeatingCoolingStateHolder synco = new HeatingCoolingStateHolder();
        synco.stateManagement(device(DeviceTypeEnum.THERMOSTAT_D_AMBIANCE, states(
                state(DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "21", "°C"),
                state(DeviceStateEnum.THERMOSTAT_MODE.toString(), "NUMERIC", ThermModeEnum.TERMMODE_COOL.toString()),
                state(DeviceStateEnum.HEATMODE.toString(), "NUMERIC", HeatModeEnum.ECO.toString()),
                state(DeviceStateEnum.TEMP_ECOCONSTLOW.toString(), "NUMERIC", "26", "°C"))));
        assertEquals(26f, synco.confortTemperature, 0f);
        // No battery state is reported, so the level stays null.
        assertNull(synco.getBatteryLevel());
    }

    @Test
    public void aLedColourIsReadFromItsHexValueAndDimmed() {
        LightingStateHolder led = new LightingStateHolder();
        // VALUE_LED_RGB "FF8000" is read as hex: red 0xFF = 255, green 0x80 = 128, and the colour
        // gets full alpha, giving 0xFFFF8000.
        led.stateManagement(device(DeviceTypeEnum.LED_RVB, states(
                state(DeviceStateEnum.LED.toString(), "BOOLEAN", "true"),
                state(DeviceStateEnum.VALUE_LED_RGB.toString(), "NUMERIC", "FF8000"),
                state(DeviceStateEnum.DIMMING_LED_RED.toString(), "NUMERIC", "50"))));
        assertTrue(led.isOn);
        assertEquals(255, led.red);
        assertEquals(128, led.green);
        assertEquals(Integer.valueOf(0xFFFF8000), led.color);
        assertEquals(Integer.valueOf(16), led.percentage);
        // The dimmed colour keeps the RGB and sets alpha 0x29 = 41, which is 16 % of 255 (40.8)
        // rounded up.
        assertEquals(Integer.valueOf(0x29FF8000), led.colorDimmed);

        // A lighting device with no states clears the isOn and color fields left over from the
        // LED.
        led.stateManagement(device(DeviceTypeEnum.ECLAIRAGE, states()));
        assertNull(led.isOn);
        assertNull(led.color);
    }

    @Test
    public void aSensorGroupGetsMinMaxAndAverageOverItsDevices() {
        ArrayList<DeviceGroup> devices = new ArrayList<DeviceGroup>();
        // The three temperatures, one with a decimal comma, give min 19, max 22.5 and a sum of
        // 62.5, so the average is 62.5 / 3 ≈ 20.83.
        for (String temperature : new String[]{"19", "22,5", "21"}) {
            DeviceGroup device = new DeviceGroup();
            device.setStates(states(state(DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", temperature, "°C")));
            devices.add(device);
        }
        // The fourth member has no states; the average still divides by 3, so such members are
        // skipped, not counted as zero.
        devices.add(new DeviceGroup());
        GroupDescriptor group = new GroupDescriptor();
        group.setDevices_groups(devices);
        // The group's own GLOBAL_MOTOR_POSITION gives position HIGH, and isAtLeastOn stays null
        // because no global on/off state is given.
        group.setStates(states(state(DeviceStateEnum.GLOBAL_MOTOR_POSITION.toString(), "POSITION_STATE", "POSSTATE_HIGH")));

        GroupStateHolder holder = new GroupStateHolder();
        holder.stateManagement(group);
        assertEquals(19d, holder.min, 0d);
        assertEquals(22.5d, holder.max, 0d);
        assertEquals(62.5d / 3, holder.avg, 1e-6);
        assertEquals("°C", holder.max_unity);
        assertEquals(PosStateEnum.POSSTATE_HIGH, holder.position);
        assertNull(holder.isAtLeastOn);
    }
}
