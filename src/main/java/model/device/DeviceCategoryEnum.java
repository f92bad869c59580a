package model.device;

/**
 * Device category as the box names it (category_clsid). toString() is the box identifier, which
 * the app stores, sends as category_clsid and maps back with getEnumFromString, so each constant's
 * text must stay distinct: "CLSID-CATG-" followed by the name with '_' turned into '-' (case kept,
 * so CALENDARnCLOCK gives "CLSID-CATG-CALENDARnCLOCK").
 */
public enum DeviceCategoryEnum {
	AIR_TREATMENT,
	AUDIOVIDEO,
	CALENDARnCLOCK,
	DETECTOR,
	HEATING_COOLING,
	LIGHTING,
	MOTOR,
	PROTECTION,
	REMOTE_CONTROL,
	SCENARIO,
	SENSOR,
	UNIVERSAL,
	WATER_TREATMENT;

	@Override
	public String toString() {
		return "CLSID-CATG-" + name().replace('_', '-');
	}
}
