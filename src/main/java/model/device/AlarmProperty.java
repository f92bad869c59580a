package model.device;

import java.io.Serializable;

/**
 * A zone of an alarm panel: its label and its property number, which keys the zone's state.
 */
public class AlarmProperty implements Serializable {
	private static final long serialVersionUID = 1L;

	private String label;
	private int propNumr;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getPropNumr() {
		return propNumr;
	}

	public void setPropNumr(int propNumr) {
		this.propNumr = propNumr;
	}
}
