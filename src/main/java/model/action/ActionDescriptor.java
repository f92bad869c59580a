package model.action;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import helpers.EnumHelper;

import java.io.Serializable;
import java.lang.reflect.Type;

import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

/**
 * An action as the box lists it (prop_clsid, action_clsid, descriptor). The clsids are kept as raw
 * text and converted to their enums, null when no constant matches.
 */
public class ActionDescriptor implements IActionDescriptor, Serializable {
	private static final long serialVersionUID = 1L;

	private String prop_clsid_cdata;
	private DevicePropertyEnum prop_clsid;
	private String action_clsid_cdata;
	private DeviceActionEnum action_clsid;
	private String descriptor_cdata;

	public ActionDescriptor() {}

	public ActionDescriptor(String prop_clsid, String action_clsid, String descriptor) {
		setProp_clsid_cdata(prop_clsid);
		setAction_clsid_cdata(action_clsid);
		setDescriptor_cdata(descriptor);
	}

	@Override
	public DevicePropertyEnum getProp_clsid() {
		return prop_clsid;
	}

	public void setProp_clsid_cdata(String prop_clsid) {
		this.prop_clsid_cdata = prop_clsid;
		this.prop_clsid = EnumHelper.getEnumFromString(DevicePropertyEnum.class, prop_clsid);
	}

	@Override
	public DeviceActionEnum getAction_clsid() {
		return action_clsid;
	}

	@Override
	public String getAction_clsid_cdata() {
		return action_clsid_cdata;
	}

	public void setAction_clsid_cdata(String action_clsid) {
		this.action_clsid_cdata = action_clsid;
		this.action_clsid = EnumHelper.getEnumFromString(DeviceActionEnum.class, action_clsid);
	}

	public void setDescriptor_cdata(String descriptor) {
		this.descriptor_cdata = descriptor;
	}

	/**
	 * The action stays disabled until every state of the device has its value.
	 */
	@Override
	public boolean computeDisabling(IDeviceDescriptor device) {
		return device != null && !device.getAllStateInited();
	}

	/**
	 * Builds an action from {"prop_clsid": "...", "action_clsid": "...", "descriptor": "..."}, the
	 * JSON form of the XML action element. Absent or null keys are left unset.
	 */
	public static class ActionDeserializer implements JsonDeserializer<ActionDescriptor> {

		@Override
		public ActionDescriptor deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			ActionDescriptor action = new ActionDescriptor();
			if (json.isJsonObject()) {
				JsonObject obj = json.getAsJsonObject();
				if (obj.has("prop_clsid") && !obj.get("prop_clsid").isJsonNull()) action.setProp_clsid_cdata(obj.get("prop_clsid").getAsString());
				if (obj.has("action_clsid") && !obj.get("action_clsid").isJsonNull()) action.setAction_clsid_cdata(obj.get("action_clsid").getAsString());
				if (obj.has("descriptor") && !obj.get("descriptor").isJsonNull()) action.setDescriptor_cdata(obj.get("descriptor").getAsString());
			}
			return action;
		}
	}
}
