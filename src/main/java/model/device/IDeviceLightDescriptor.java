package model.device;

import java.util.Map;

import model.state.IStateDescriptor;

/**
 * What the list rows and state holders read of a device, whether it is a full device
 * (IDeviceDescriptor) or a device inside a group (DeviceGroup). States are keyed by their raw
 * state_clsid text, that is DeviceStateEnum.X.toString() for known states.
 */
public interface IDeviceLightDescriptor {
	DeviceTypeEnum getDevc_clsid();

	String getLabel();

	String getRoom_label();

	String getPicture_key();

	IStateDescriptor getState(String state_clsid);

	Map<String, IStateDescriptor> getStates();
}
