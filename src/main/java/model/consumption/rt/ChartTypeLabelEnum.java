package model.consumption.rt;

/**
 * A period the consumption screens offer. TODAY and YESTERDAY both draw the hourly chart.
 * toString() is the constant's name, which the period buttons carry as their tag.
 */
public enum ChartTypeLabelEnum {
	TODAY(ChartTypeEnum.DAY),
	YESTERDAY(ChartTypeEnum.DAY),
	WEEK(ChartTypeEnum.WEEK),
	MONTH(ChartTypeEnum.MONTH),
	YEAR(ChartTypeEnum.YEAR),
	TOTAL(ChartTypeEnum.TOTAL);

	private final ChartTypeEnum chartType;

	private ChartTypeLabelEnum(ChartTypeEnum chartType) {
		this.chartType = chartType;
	}

	public ChartTypeEnum getChartType() {
		return chartType;
	}

	/**
	 * The label clsid of the period, e.g. "{CLSID-LBL-RT-TODAY}".
	 */
	public String getLabelClsid() {
		return "{CLSID-LBL-RT-" + name().replace('_', '-') + "}";
	}
}
