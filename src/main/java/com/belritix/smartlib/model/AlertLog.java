package com.belritix.smartlib.model;

import com.belritix.model.device.DeviceTypeDisplayEnum;
import com.belritix.smartlib.R;

import helpers.EnumHelper;

import model.device.DeviceTypeEnum;

/**
 * An alert the box logged for a device: label, message, date (already formatted text) and the
 * device's type clsid, from which calculateRessource picks the icon.
 */
public class AlertLog {
	private String label;
	private String message;
	private String date;
	private String devc_clsid;
	private int idRessource;

	public AlertLog() {}

	public AlertLog(String label, String message, String date, String devc_clsid) {
		this.label = label;
		this.message = message;
		this.date = date;
		this.devc_clsid = devc_clsid;
		calculateRessource();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDevc_clsid(String devc_clsid) {
		this.devc_clsid = devc_clsid;
	}

	/**
	 * Sets the icon from the device type: the type's "on" icon (a triggered detector, for
	 * instance), or the warning icon when the clsid names no known type.
	 */
	public void calculateRessource() {
		DeviceTypeDisplayEnum display = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(EnumHelper.getEnumFromString(DeviceTypeEnum.class, devc_clsid));
		idRessource = display != null ? display.getResIdOnOpened() : R.drawable.icon_warning;
	}

	public int getIdRessource() {
		return idRessource;
	}
}
