package model.group;

import helpers.EnumHelper;

import java.io.Serializable;
import java.util.Map;

import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;

/**
 * A device inside a group (devices_group element): label, room, type and states keyed by their raw
 * state_clsid text.
 */
public class DeviceGroup implements IDeviceLightDescriptor, Serializable {
	private static final long serialVersionUID = 1L;

	private String device_label;
	private String room_label;
	private DeviceTypeEnum devc_clsid;
	private String picture_key;
	private Map<String, StateDescriptor> states;

	public DeviceGroup() {}

	/**
	 * @param devc_clsid the type as box text (see {@link #setDevc_clsid(String)})
	 */
	public DeviceGroup(String device_label, String room_label, String devc_clsid, Map<String, StateDescriptor> states, String picture_key) {
		this.device_label = device_label;
		this.room_label = room_label;
		setDevc_clsid(devc_clsid);
		this.states = states;
		this.picture_key = picture_key;
	}

	public void setDevice_label(String device_label) {
		this.device_label = device_label;
	}

	@Override
	public String getLabel() {
		return device_label;
	}

	@Override
	public String getRoom_label() {
		return room_label;
	}

	public void setRoom_label(String room_label) {
		this.room_label = room_label;
	}

	@Override
	public DeviceTypeEnum getDevc_clsid() {
		return devc_clsid;
	}

	/**
	 * Converts the box text to a DeviceTypeEnum (null when no constant matches).
	 */
	public void setDevc_clsid(String devc_clsid) {
		this.devc_clsid = EnumHelper.getEnumFromString(DeviceTypeEnum.class, devc_clsid);
	}

	@Override
	public String getPicture_key() {
		return picture_key;
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Map<String, IStateDescriptor> getStates() {
		return (Map) states;
	}

	public void setStates(Map<String, StateDescriptor> states) {
		this.states = states;
	}

	@Override
	public IStateDescriptor getState(String state_clsid) {
		return states != null ? states.get(state_clsid) : null;
	}
}
