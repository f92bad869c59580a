package model.consumption.rt;

/**
 * A meter's totals: since it was installed (value) and since the user last reset it
 * (value_reset, counted from date_reset). Either value may be missing.
 */
public class TotalValueDescriptor {
	private Double value;
	private Double value_reset;
	private LdDateDescriptor date_reset;

	public Double getValue() {
		return value;
	}

	public Double getValue_reset() {
		return value_reset;
	}

	public LdDateDescriptor getDate_reset() {
		return date_reset;
	}
}
