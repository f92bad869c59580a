package model.consumption.rt;

/**
 * Kind of energy a consumption meter measures. toString() is the constant's name, which screens
 * pass in their arguments and map back with getEnumFromString.
 */
public enum RtDataTypeEnum {
	ELEC("kWh"),
	GAS("m³"),
	TEMP("°C"),
	UNDEF("");

	/**
	 * Unit of the values shown; the screens divide ELEC, GAS and UNDEF totals by 1000 first.
	 */
	private final String unit;

	private RtDataTypeEnum(String unit) {
		this.unit = unit;
	}

	public String getUnit() {
		return unit;
	}

	/**
	 * The label clsid of the energy, e.g. "{CLSID-LBL-RT-ELEC}".
	 */
	public String getLabelClsid() {
		return "{CLSID-LBL-RT-" + name().replace('_', '-') + "}";
	}
}
