package model.state;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import helpers.EnumHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device state as the box describes it: state_clsid and type (each kept as raw text and as the
 * enum, null when no constant matches) and its values keyed by index.
 */
public class StateDescriptor implements IStateDescriptor, Serializable {
	private static final long serialVersionUID = 1L;

	private String state_clsid_cdata;
	private DeviceStateEnum state_clsid;
	private StateDataTypeEnum data_type;
	/**
	 * Values in the order they were added, keyed by their index.
	 */
	private Map<Integer, ValueDescriptor> values = new LinkedHashMap<Integer, ValueDescriptor>();

	public StateDescriptor() {}

	@Override
	public DeviceStateEnum getState_clsid() {
		return state_clsid;
	}

	@Override
	public String getState_clsid_cdata() {
		return state_clsid_cdata;
	}

	/**
	 * Keeps the raw text (the key the state is stored under) and converts it to a DeviceStateEnum.
	 */
	public void setState_clsid(String state_clsid) {
		this.state_clsid_cdata = state_clsid;
		this.state_clsid = EnumHelper.getEnumFromString(DeviceStateEnum.class, state_clsid);
	}

	@Override
	public StateDataTypeEnum getData_type() {
		return data_type;
	}

	public void setData_type(String data_type) {
		this.data_type = EnumHelper.getEnumFromString(StateDataTypeEnum.class, data_type);
	}

	@Override
	public Collection<Integer> getIndexes() {
		return values.keySet();
	}

	@Override
	public ValueDescriptor getValue(Integer index) {
		return values.get(index);
	}

	/**
	 * Adds a value under its own index; a value with the same index replaces the earlier one.
	 */
	public void setValue(ValueDescriptor value) {
		if (value != null)
			values.put(value.getIndex(), value);
	}

	/**
	 * True once the state has a value; a state listed without values has none yet.
	 */
	public boolean isValueInited() {
		return !values.isEmpty();
	}

	/**
	 * Builds a state from the JSON form of the XML state element:
	 * {"state_clsid": "...", "type": "NUMERIC", "values": {"value": [{"index": 0, "value": "21",
	 * "unit": "°C", "label": "..."}]}}, the same nesting as the device list's "states":{"state":[...]}.
	 * Absent or null keys are left unset.
	 */
	public static class StateDeserializer implements JsonDeserializer<StateDescriptor> {

		@Override
		public StateDescriptor deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			StateDescriptor state = new StateDescriptor();
			if (!json.isJsonObject())
				return state;
			JsonObject obj = json.getAsJsonObject();
			String clsid = text(obj, "state_clsid");
			if (clsid != null) state.setState_clsid(clsid);
			String type = text(obj, "type");
			if (type != null) state.setData_type(type);

			JsonElement values = obj.get("values");
			if (values != null && values.isJsonObject())
				values = values.getAsJsonObject().get("value");
			if (values != null && values.isJsonArray()) {
				for (JsonElement v : values.getAsJsonArray()) {
					if (!v.isJsonObject())
						continue;
					JsonObject vo = v.getAsJsonObject();
					ValueDescriptor value = new ValueDescriptor(text(vo, "index"), text(vo, "value"), text(vo, "unit"));
					value.setLabel(text(vo, "label"));
					state.setValue(value);
				}
			}
			return state;
		}

		private static String text(JsonObject obj, String key) {
			JsonElement e = obj.get(key);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}
	}
}
