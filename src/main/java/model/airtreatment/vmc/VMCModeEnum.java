package model.airtreatment.vmc;

/**
 * Mode of a ventilation unit.
 */
public enum VMCModeEnum {
	AUTO,
	ECO,
	MANUAL,
	OFF,
	SCHEDULE
}
