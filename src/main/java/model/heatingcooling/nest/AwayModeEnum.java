package model.heatingcooling.nest;

/**
 * Presence mode of a thermostat (AWAY_MODE state). toString() is the constant's name, the state
 * value text.
 */
public enum AwayModeEnum {
	AUTO_AWAY,
	AWAY,
	HOME
}
