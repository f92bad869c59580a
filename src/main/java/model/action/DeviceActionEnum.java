package model.action;

/**
 * Action as the box names it (action_clsid). toString() is the box identifier: "CLSID-ACTION-"
 * followed by the name with '_' turned into '-' (AV gives "CLSID-ACTION-AV", RUN gives
 * "CLSID-ACTION-RUN", as the code also writes them out). It is sent as action_clsid and mapped back
 * with getEnumFromString, so each constant's text must stay distinct.
 *
 * THE DECLARATION ORDER MATTERS: DemoActionDataHandlerImpl switches on ordinal() for the demo
 * thermostat (cases 2-5, 13, 90-93 and 102-105), so those constants must sit at exactly those
 * positions, as marked below. The PADDING_n constants only fill positions 75-89 and 94-101 so that
 * the marked ones land where the demo handler expects them; no screen or box uses them. Insert new
 * constants after AUTH_AUTO, never before it.
 */
public enum DeviceActionEnum {
	ACTION,
	ALARM_ACKNOWLEDGE_EVENTS,
	HEATMODE_COMFORT, // 2: demo thermostat: HeatMode CONFORT
	HEATMODE_ECONOMIC, // 3: demo thermostat: HeatMode ECO
	HEATMODE_FROST, // 4: demo thermostat: HeatMode FREEZEOUT
	HEATMODE_REDUCED, // 5: demo thermostat: HeatMode REDUCED
	ALARM_FULL_ARMING,
	ALARM_MAINTENANCE,
	ALARM_STOP,
	ALARM_ZONE_DISABLE,
	ALARM_ZONE_ENABLE,
	ALERT_OFF,
	ON,
	OFF, // 13: demo thermostat: THERMOSTAT off
	ALERT_ON,
	ANGLE_MOINS,
	ANGLE_PLUS,
	AV,
	AWAY_MODE,
	CLOSE,
	COOLMODE,
	DEFAULT_UNLOCK,
	DOWN,
	EXECUTE,
	GLOBAL_DIMMER_SETPOS,
	GLOBAL_DT_ALARM_OFF,
	GLOBAL_DT_ALARM_ON,
	GLOBAL_LIGHT_OFF,
	GLOBAL_LIGHT_ON,
	GLOBAL_MOTOR_CLOSE,
	GLOBAL_MOTOR_OPEN,
	GLOBAL_MOTOR_SETPOS,
	GLOBAL_MOTOR_STOP,
	GLOBAL_THERMOSTAT_COLD,
	GLOBAL_THERMOSTAT_CONFORT,
	GLOBAL_THERMOSTAT_ECO,
	GLOBAL_THERMOSTAT_FROST,
	GLOBAL_THERMOSTAT_HOT,
	GLOBAL_THERMOSTAT_OFF,
	GLOBAL_THERMOSTAT_REDUCED,
	GLOBAL_THERMOSTAT_SETPOINT,
	GLOBAL_TOR_OFF,
	GLOBAL_TOR_ON,
	HEATMODE_MANUAL,
	HOME_MODE,
	LOCK,
	LOCK_DEFAULT_ACTIVATION,
	LOCK_RELEASE,
	OPEN,
	PUSH,
	RECORDING,
	RELEASE,
	REPEAT_ALL,
	REPEAT_ONE,
	RUN,
	SCENE,
	SETPOINT_3POS_ANTI_FROST,
	SETPOINT_3POS_AUTO,
	SETPOINT_3POS_STOP,
	SPEED,
	SPEED_V0,
	SPEED_V2,
	START,
	STOP,
	TOGGLE,
	UNLOCK,
	UP,
	VALUE,
	VMCMODE_AUTO,
	VMCMODE_ECONOMIC,
	VMCMODE_MANUAL,
	VMCMODE_OFF,
	VMCMODE_SCHEDULE,
	WARMMODE,
	WARM_AND_COOL_MODE,
	PADDING_75, // 75: padding
	PADDING_76, // 76: padding
	PADDING_77, // 77: padding
	PADDING_78, // 78: padding
	PADDING_79, // 79: padding
	PADDING_80, // 80: padding
	PADDING_81, // 81: padding
	PADDING_82, // 82: padding
	PADDING_83, // 83: padding
	PADDING_84, // 84: padding
	PADDING_85, // 85: padding
	PADDING_86, // 86: padding
	PADDING_87, // 87: padding
	PADDING_88, // 88: padding
	PADDING_89, // 89: padding
	SETPOINT_6POS_COMFORT, // 90: demo thermostat: 6-position COMFORT
	SETPOINT_6POS_REDUCED, // 91: demo thermostat: 6-position REDUCED
	SETPOINT_6POS_ANTI_FROST, // 92: demo thermostat: 6-position ANTI_FROST
	SETPOINT_6POS_STOP, // 93: demo thermostat: 6-position STOP
	PADDING_94, // 94: padding
	PADDING_95, // 95: padding
	PADDING_96, // 96: padding
	PADDING_97, // 97: padding
	PADDING_98, // 98: padding
	PADDING_99, // 99: padding
	PADDING_100, // 100: padding
	PADDING_101, // 101: padding
	AUTH_REVOKED, // 102: demo thermostat: auth REVOKED
	AUTH_HEATING, // 103: demo thermostat: auth HEATING
	AUTH_COOLING, // 104: demo thermostat: auth COOLING
	AUTH_AUTO; // 105: demo thermostat: auth AUTO (sent by no screen, named here for the demo case)

	@Override
	public String toString() {
		return "CLSID-ACTION-" + name().replace('_', '-');
	}
}
