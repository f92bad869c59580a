/*
 * Wraps a list of device descriptors with a code and a message. Only the list has a setter; code
 * and message have getters only.
 */
package com.belritix.smartlib.business.model.device;

import java.io.Serializable;
import java.util.List;

public class DevicesDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<DeviceDescriptor> device;
    private String code;
    private String message;

    public List<DeviceDescriptor> getDevice() {
        return device;
    }
    public void setDevice(List<DeviceDescriptor> device) {
		this.device = device;
	}
    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
