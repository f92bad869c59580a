package model.device;

import java.io.Serializable;

/**
 * An ambiance of a thermoregulation unit, as the box lists it: label, property clsid, refresh
 * indicator and property number.
 */
public class Ambiance implements Serializable {
	private static final long serialVersionUID = 1L;

	private String label;
	private String propClsid;
	private String refrIndc;
	private int propNumr;

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPropClsid(String propClsid) {
		this.propClsid = propClsid;
	}

	public void setRefrIndc(String refrIndc) {
		this.refrIndc = refrIndc;
	}

	public void setPropNumr(int propNumr) {
		this.propNumr = propNumr;
	}
}
