package model.consumption.rt;

/**
 * Category of a consumption pie slice, mapped from the chart's titles: the consumption of the
 * peak hours and of the off-peak hours of the meter's tariff.
 */
public enum CategoryValueTypeEnum {
	PEAK_HOURS,
	OFF_PEAK_HOURS;

	/**
	 * The label clsid of the category, "{CLSID-LBL-RT-" + name + "}".
	 */
	public String getLabelClsid() {
		return "{CLSID-LBL-RT-" + name().replace('_', '-') + "}";
	}
}
