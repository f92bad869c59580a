package model.action;

import java.util.Locale;

/**
 * Name of an action argument, written into an action descriptor as
 * "<Args><Arg><name>" + X + "</name><value>...</value></Arg></Args>". toString() is that name: the
 * constant's name in lower case (VALUE gives "value", as the Sonos screens write it out).
 */
public enum PropertyValueEnum {
	ANGLE,
	BLUE,
	CODE,
	COLOR,
	CURRENT_FAN_SPEED,
	GACHE,
	GREEN,
	INDEX,
	PASSWORD,
	PERCENTAGE,
	POSITION,
	RATE,
	RED,
	TEMPERATURE,
	VALUE;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
