package model.action;

import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

/**
 * An action a device or group offers: the property it acts on and the action, each kept as the
 * enum (null when no constant matches) and as raw box text.
 */
public interface IActionDescriptor {
	DevicePropertyEnum getProp_clsid();

	DeviceActionEnum getAction_clsid();

	String getAction_clsid_cdata();

	/**
	 * Whether this action is disabled on device right now.
	 */
	boolean computeDisabling(IDeviceDescriptor device);
}
