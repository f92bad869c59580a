package model.consumption.rt;

/**
 * Category of a consumption pie slice, mapped from the chart's titles. No category is named by the
 * app, so none is listed: every title maps to null.
 */
public enum CategoryValueTypeEnum {
	;

	/**
	 * The label clsid of the category, "{CLSID-LBL-RT-" + name + "}".
	 */
	public String getLabelClsid() {
		return "{CLSID-LBL-RT-" + name().replace('_', '-') + "}";
	}
}
