package model.state;

import java.io.Serializable;

/**
 * One value of a state: its index within the state, the value text, its unit and an optional label.
 */
public class ValueDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer index;
	private String value;
	private String unit;
	private String label;

	public ValueDescriptor() {}

	/**
	 * @param index the index as text (see {@link #setIndex(String)})
	 */
	public ValueDescriptor(String index, String value, String unit) {
		setIndex(index);
		this.value = value;
		this.unit = unit;
	}

	public Integer getIndex() {
		return index;
	}

	/**
	 * Parses the index text. A null, empty or non-integer text leaves the value without index.
	 */
	public void setIndex(String index) {
		Integer parsed = null;
		if (index != null) {
			try {
				parsed = Integer.valueOf(index.trim());
			} catch (NumberFormatException e) {
				parsed = null;
			}
		}
		this.index = parsed;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Same value text (both null counts as the same).
	 */
	public boolean valueEquals(ValueDescriptor other) {
		if (other == null)
			return false;
		return value == null ? other.value == null : value.equals(other.value);
	}

	/**
	 * Same index, value, unit and label.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ValueDescriptor))
			return false;
		ValueDescriptor other = (ValueDescriptor) obj;
		return same(index, other.index) && same(value, other.value) && same(unit, other.unit) && same(label, other.label);
	}

	@Override
	public int hashCode() {
		int h = index == null ? 0 : index.hashCode();
		h = 31 * h + (value == null ? 0 : value.hashCode());
		h = 31 * h + (unit == null ? 0 : unit.hashCode());
		return 31 * h + (label == null ? 0 : label.hashCode());
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
