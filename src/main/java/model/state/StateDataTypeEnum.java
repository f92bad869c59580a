package model.state;

/**
 * Data type of a state value as the box names it (the state's type element). toString() is the
 * constant's name, the text the demo tables also hold ("BOOLEAN", "NUMERIC").
 */
public enum StateDataTypeEnum {
	BOOLEAN,
	NUMERIC,
	OPERATING_MODE,
	POSITION_STATE,
	SETPOINT_6POS
}
