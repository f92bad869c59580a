package model.device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

/**
 * A device as the box describes it: identity, type and category (each kept as the enum and as the
 * raw box text), room, states and actions.
 */
public interface IDeviceDescriptor extends IDeviceLightDescriptor, IObjectWithAction {
	String getDevice_key();

	void setDevice_key(String device_key);

	String getPicture_key();

	DeviceTypeEnum getDevc_clsid();

	String getDevc_clsid_cdata();

	/**
	 * Keeps the raw text and converts it to a DeviceTypeEnum (null when no constant matches).
	 */
	void setDevc_clsid(String devc_clsid);

	String getRoom_label();

	void setRoom_label(String room_label);

	DeviceCategoryEnum getCatg_clsid();

	String getCatg_clsid_cdata();

	void setCatg_clsid(String catg_clsid);

	String getConn_clsid_cdata();

	boolean isAlarm();

	void setAlarm(boolean alarm);

	boolean isFeedback_enbl();

	void setFeedback_enbl(boolean feedback_enbl);

	String getLabel();

	void setLabel(String label);

	String getResume();

	void setResume(String resume);

	List<Ambiance> getAmbiances();

	List<? extends IActionDescriptor> getActions();

	Map<String, IStateDescriptor> getStates();

	IStateDescriptor getState(String state_clsid);

	/**
	 * The state keyed state_clsid, or null when a filter is given and the state is not in it.
	 */
	IStateDescriptor getState(List<DeviceStateEnum> filter, String state_clsid);

	boolean getAllStateInited();

	ArrayList<AlarmProperty> getAlarmProperties();

	/**
	 * Whether the action (prop_clsid, action_clsid) is disabled for this device right now.
	 */
	boolean computeDisabling(DevicePropertyEnum prop_clsid, DeviceActionEnum action_clsid);
}
