/*
 * Holds the description of one device: its keys, labels and flags, its type and category, its
 * ambiances and alarm properties, a list of actions, and a map of states keyed by the raw state
 * class string. Type and category are each kept twice, as the raw string and as the enum converted
 * from it by EnumHelper. The nested Gson deserializer builds an instance from a JSON object
 * through the setters, and adds each state through addState. After that, setState updates state
 * values in place, and computeDisabling asks the matching action, passing this descriptor.
 * getHaveStateChanged compares two snapshots of a device, and equals compares device_key only.
 */
package com.belritix.smartlib.business.model.device;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.belritix.smartlib.model.ActionsDescriptor;
import com.belritix.smartlib.model.StatesDescriptor;

import helpers.EnumHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.action.ActionDescriptor;
import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.AlarmProperty;
import model.device.Ambiance;
import model.device.DeviceCategoryEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;

/**
 * Descripteur de devices
 * @see IDeviceDescriptor
 */
public class DeviceDescriptor implements Serializable, IDeviceDescriptor {
	/**
	 * ID Version
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Clé de device
	 */
	private String device_key;
	/**
	 * Clé de l'image de device
	 */
	private String picture_key;
	/**
	 * Classe du device
	 */
	private DeviceTypeEnum devc_clsid;
	/**
	 * Raw string given to setDevc_clsid, kept beside its enum conversion in devc_clsid so the
	 * original text stays readable whatever the conversion yields.
	 */
	private String devc_clsid_cdata;
	
	/**
	 * Raw connection class string, with no enum counterpart; set only through setConn_clsid_cdata.
	 */
	private String conn_clsid_cdata;
	
	/**
	 * Label de la pièce du device
	 */
	private String room_label;
	/**
	 * Catégorie du device
	 */
	private DeviceCategoryEnum catg_clsid;
	/**
	 * Raw string given to setCatg_clsid, paired with catg_clsid the same way devc_clsid_cdata is
	 * paired with devc_clsid.
	 */
	private String catg_clsid_cdata;
	/**
	 * Label de device
	 */
	private String label;
	/**
	 * Résumé de device
	 */
	private String resume;
	/**
	 * Alarm flag, set by the constructor, setAlarm or the JSON "alarm" key.
	 */
	private boolean alarm;
	/**
	 * Validité du retour d'information
	 */
	private boolean feedback_enbl;
	/**
	 * Liste d'ambiance 
	 */
	private List<Ambiance> ambiances = null;
	/**
	 * Liste des propriétés d'alarme
	 */
	private ArrayList<AlarmProperty> alarmProperties = null;
	/**
	 * Liste des actions
	 */
	@SuppressWarnings("unchecked")
	private List<? extends IActionDescriptor> actions = new ArrayList<IActionDescriptor>();
	/**
	 * Liste des états 
	 */
	private Map<String, StateDescriptor> states = new HashMap<String, StateDescriptor>();
	
	/**
	 * Constructeur de la classe
	 */
	public DeviceDescriptor() {}

	/**
	 * Constructeur de la classe
	 * @param device_key Clé de device
	 * @param devc_clsid Classe du device en chaîne de caractère (se verra converti en {@link DeviceTypeEnum} si cela est possible)
	 * @param room_label label de la pièce
	 * @param catg_clsid  Classe de la catégorie en chaîne de caractère (se verra converti en {@link DeviceCategoryEnum} si cela est possible)
	 * @param label label du device
	 * @param resume resume du device
	 * @param alarm Est-ce que le device est en alarme
	 * @param states États du device
	 * @param actions Actions du device
	 */
	public DeviceDescriptor(String device_key, String devc_clsid,
			String room_label, String catg_clsid, String label, String resume,
			boolean alarm, Map<String, StateDescriptor> states, List<ActionDescriptor> actions) {
		this.device_key = device_key;
		// Type and category go through their setters so that both the raw string and the enum
		// field are filled.
		this.setDevc_clsid(devc_clsid);
		this.room_label = room_label;
		this.setCatg_clsid(catg_clsid);
		this.label = label;
		this.resume = resume;
		this.alarm = alarm;
		// The map and list are stored by reference, so later changes by the caller show here; a
		// null map is accepted, and the state methods check for it.
		this.states = states;
		this.actions = actions;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getDevice_key()
	 */
	@Override
	public String getDevice_key() {
		return device_key;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#setDevice_key(java.lang.String)
	 */
	@Override
	public void setDevice_key(String device_key) {
		this.device_key = device_key;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getPicture_key()
	 */
	@Override
	public String getPicture_key() {
		return picture_key;
	}

	public void setPicture_key(String picture_key) {
		this.picture_key = picture_key;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getDevc_clsid()
	 */
	@Override
	public DeviceTypeEnum getDevc_clsid() {
		return devc_clsid;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getDevc_clsid_cdata()
	 */
	@Override
	public String getDevc_clsid_cdata() {
		return devc_clsid_cdata;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#setDevc_clsid(java.lang.String)
	 */
	@Override
	public void setDevc_clsid(String devc_clsid) {
		this.devc_clsid_cdata = devc_clsid;
		// The raw value is stored first, so getDevc_clsid_cdata returns the input even when the
		// conversion gives no enum.
		this.devc_clsid = EnumHelper.getEnumFromString(DeviceTypeEnum.class, devc_clsid);
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getRoom_label()
	 */
	@Override
	public String getRoom_label() {
		return room_label;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#setRoom_label(java.lang.String)
	 */
	@Override
	public void setRoom_label(String room_label) {
		this.room_label = room_label;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getCatg_clsid()
	 */
	@Override
	public DeviceCategoryEnum getCatg_clsid() {
		return catg_clsid;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getCatg_clsid_cdata()
	 */
	@Override
	public String getCatg_clsid_cdata() {
		return catg_clsid_cdata;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#setCatg_clsid(java.lang.String)
	 */
	@Override
	public void setCatg_clsid(String catg_clsid) {
		this.catg_clsid_cdata = catg_clsid;
		
		// Converts from the field just assigned, which holds the same value as the parameter.
		this.catg_clsid = EnumHelper.getEnumFromString(DeviceCategoryEnum.class, catg_clsid_cdata);
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getConn_clsid_cdata()
	 */
	@Override
	public String getConn_clsid_cdata() {
		return conn_clsid_cdata;
	}
	
	public void setConn_clsid_cdata(String conn_clsid_cdata) {
		this.conn_clsid_cdata = conn_clsid_cdata;
	}
	
	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#isAlarm()
	 */
	@Override
	public boolean isAlarm() {
		return alarm;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#setAlarm(boolean)
	 */
	@Override
	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#isFeedback_enbl()
	 */
	@Override
	public boolean isFeedback_enbl() {
		return feedback_enbl;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#setFeedback_enbl(boolean)
	 */
	@Override
	public void setFeedback_enbl(boolean feedback_enbl) {
		this.feedback_enbl = feedback_enbl;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getLabel()
	 */
	@Override
	public String getLabel() {
		return label;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#setLabel(java.lang.String)
	 */
	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getResume()
	 */
	@Override
	public String getResume() {
		return resume;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#setResume(java.lang.String)
	 */
	@Override
	public void setResume(String resume) {
		this.resume = resume;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getAmbiances()
	 */
	@Override
	public List<Ambiance> getAmbiances() {
		return ambiances;
	}

	public void setAmbiances(List<Ambiance> ambiances) {
		this.ambiances = ambiances;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getActions()
	 */
	@Override
	public List<? extends IActionDescriptor> getActions() {
		return actions;
	}

	/**
	 * Casts the field to ArrayList before adding, so this works only while actions holds an
	 * ArrayList: the default one or one passed to the constructor or setActions.
	 */
	public void addActions(ActionDescriptor actions) {
		((ArrayList<ActionDescriptor>)this.actions).add(actions);
	}
	
	public void setActions(List<ActionDescriptor> actions) {
		this.actions = actions;
	}

	/**
	 * Changes only the value object already stored at that index and never adds a state or an
	 * index. It does nothing if the map is null, the key is absent or maps to null, or
	 * getValue(index) returns null; for example, setState("X", "on", 2) on a state with no value
	 * at index 2 leaves everything unchanged.
	 */
	public void setState(String state_clsid, String value, int index) {
		if(states != null) {
			if(states.containsKey(state_clsid)) {
				if(states.get(state_clsid)!= null) {
					if(states.get(state_clsid).getValue(index) != null) states.get(state_clsid).getValue(index).setValue(value);
				}
			}
		}
	}
	
	public void setState(String state_clsid, String value) {
		// Targets index 0, the slot for single-valued states.
		setState(state_clsid, value, 0);
	}
	
	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getStates()
	 */
	@Override
	public Map<String, IStateDescriptor> getStates() {
		// A raw cast that exposes the same map object with the interface type, not a copy.
		return (Map) states;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getState(java.lang.String)
	 */
	@Override
	public StateDescriptor getState(String state_clsid) {
		if(states != null) {
			// Lookup is by the raw class string used as the key in addState.
			return states.get(state_clsid);
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getState(java.util.List, java.lang.String)
	 */
	@Override
	public StateDescriptor getState(List<DeviceStateEnum> filter, String state_clsid) {
		if(states != null) {
			// A null filter means no restriction; otherwise the string must convert to a
			// DeviceStateEnum found in the filter. For example, with filter [A] and state_clsid
			// "B", the result is null even if "B" is stored.
			if(filter != null) {
				DeviceStateEnum def = EnumHelper.getEnumFromString(DeviceStateEnum.class, state_clsid);
				if(def == null)
					return null;

				if(filter.indexOf(def) == -1)
					return null;
			}
			return states.get(state_clsid);
		}
		return null;
	}

	public void addState(StateDescriptor state) {
		// States without a raw class string are dropped, because that string is the map key.
		if(state == null || state.getState_clsid_cdata() == null)
			return;
		
		// Recreates the map when it is null, for example after setStates(null) or after the
		// constructor received null.
		if(states == null) {
			states = new HashMap<String, StateDescriptor>();
		}
		
		// A second state with the same class string replaces the first.
		states.put(state.getState_clsid_cdata(), state);
	}
	
	public void setStates(Map<String, StateDescriptor> states) {
		this.states = states;
	}

	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getAllStateInited()
	 */
	@Override
	public boolean getAllStateInited() {
		// A null or empty map counts as fully initialised, and the loop stops at the first state
		// whose value is not initialised.
		if(states != null) {
			for (Map.Entry<String, StateDescriptor> i : states.entrySet()) {
				if(!i.getValue().isValueInited()) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#getAlarmProperties()
	 */
	@Override
	public ArrayList<AlarmProperty> getAlarmProperties() {
		return alarmProperties;
	}
	
	/* (non-Javadoc)
	 * @see model.device.IDeviceDescriptor#computeDisabling(model.device.DevicePropertyEnum, model.action.DeviceActionEnum)
	 */
	@Override
	public boolean computeDisabling(DevicePropertyEnum prop_clsid, DeviceActionEnum action_clsid) {
		// Finds the first action whose property and action classes both match by ==, then lets it
		// decide, passing this descriptor. It returns false when actions is null or nothing
		// matches; the lock is held on the list object during the search.
		if(actions != null) {
			synchronized (actions) {
				for (IActionDescriptor actionDescriptor : actions) {
					if(actionDescriptor.getProp_clsid() == prop_clsid && actionDescriptor.getAction_clsid() == action_clsid) {
						return actionDescriptor.computeDisabling(this);
					}
				}
			}
		}
		
		return false;
	}

	public void setAlarmProperties(ArrayList<AlarmProperty> alarmProperties) {
		this.alarmProperties = alarmProperties;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceDescriptor other = (DeviceDescriptor) obj;
		// Identity rests on device_key alone, and two descriptors with null keys are equal.
		if (device_key == null) {
			if (other.device_key != null)
				return false;
		} else if (!device_key.equals(other.device_key))
			return false;
		return true;
	}
	
	/**
	 * Returns true when either argument is null, when both labels are set and differ, or when the
	 * state counts differ. It returns false when both have no states. Otherwise every old state
	 * must find a new state with the same class, the same number of indexes and equal values at
	 * each index. A label missing on either side is not treated as a change.
	 */
	public static boolean getHaveStateChanged(DeviceDescriptor d, DeviceDescriptor new_device) { 		
		if(d == null || new_device == null) {
			return true;
		}
		
		if(d.getLabel() != null && new_device.getLabel() != null) {
			if(d.getLabel().equals(new_device.getLabel()) == false) {
				return true;
			}
		}
		
		// A null map counts as zero states.
		int a = d.getStates() != null ? d.getStates().size() : 0;
		int b = new_device.getStates() != null ? new_device.getStates().size() : 0;
		
		if(a != b) {
			return true;
		} else if (a == 0) {
			return false;
		}
		
		boolean state_dif = false;
		for(Map.Entry<String, ? extends IStateDescriptor> sd : d.getStates().entrySet()) {
			// Old states lacking a class or index list are skipped, so they never count as a
			// difference.
			if(sd.getValue().getState_clsid() == null || sd.getValue().getIndexes() == null) continue;
			
			boolean find_similary = false;
			for(Map.Entry<String, ? extends IStateDescriptor> new_state : new_device.getStates().entrySet()) {
				// New states lacking a class or index list cannot be matched.
				if(new_state.getValue().getState_clsid() == null || new_state.getValue().getIndexes() == null) continue;
				
				// Classes are compared with ==, not equals.
				if(sd.getValue().getState_clsid() == new_state.getValue().getState_clsid()) {
					// A different index count marks a difference without comparing any values.
					if(sd.getValue().getIndexes().size() == new_state.getValue().getIndexes().size()) {
						for (Integer index : sd.getValue().getIndexes()) {
							// Null indexes in the old state are skipped.
							if(index == null) continue;
							
							boolean find_simil = false;
							
							for (Integer index2 : new_state.getValue().getIndexes()) {
								if(index.equals(index2)) {
									// Two null values at the same index count as equal. A value
									// counts as unchanged only when both equals and valueEquals
									// hold; one null and one set value is a difference.
									if(sd.getValue().getValue(index) == null && new_state.getValue().getValue(index2) == null) {
										find_simil = true;
									} else if(sd.getValue().getValue(index) != null && new_state.getValue().getValue(index2) != null &&
											sd.getValue().getValue(index).equals(new_state.getValue().getValue(index2)) &&
											sd.getValue().getValue(index).valueEquals(new_state.getValue().getValue(index2))) {
										find_simil = true;
									} else {
										state_dif = true;
										// find_simil is also set so that the difference is not
										// recorded again below; state_dif then ends the loops.
										find_simil = true;
									}
										// Only the first new index equal to the old one is
										// compared.
										break;
								}
							}
							
							// An old index with no equal new index is a difference.
							if(!find_simil) {
								state_dif = true;
							}
							
							if(state_dif) break;
						}
					} else {
						state_dif = true;
					}
					// Only the first new state with the same class is examined; any later one with
					// that class is ignored.
					find_similary = true;
					break;
				}
			}
			
			// An old state with no new state of the same class is a difference.
			if(!find_similary) {
				state_dif = true;
			}
			
			if(state_dif) break;
		}
		 
	    return state_dif;
	}

	/**
	 * Registered with Gson, this builds a DeviceDescriptor from JSON through its setters instead
	 * of by field reflection.
	 */
	public static class DeviceDeserializer implements JsonDeserializer<DeviceDescriptor> {

	    @Override
	    public DeviceDescriptor deserialize(JsonElement deviceElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
	        DeviceDescriptor device = new DeviceDescriptor();

	        // A non-object element yields an empty descriptor instead of an exception.
	        if(deviceElement.isJsonObject()) {
	            JsonObject device_jobj = deviceElement.getAsJsonObject();

	            // Each key is read only if present and not JSON null; absent keys keep the
	            // defaults. Its value must be convertible by getAsString or getAsBoolean.
	            if(device_jobj.has("device_key") && !device_jobj.get("device_key").isJsonNull()) device.setDevice_key(device_jobj.get("device_key").getAsString());
	            if (device_jobj.has("picture_key") && !device_jobj.get("picture_key").isJsonNull()) device.setPicture_key(device_jobj.get("picture_key").getAsString());
	            // The JSON names device_clsid and category_clsid differ from the field names, and
	            // the setters fill both the raw and the enum fields.
	            if (device_jobj.has("device_clsid") && !device_jobj.get("device_clsid").isJsonNull()) device.setDevc_clsid(device_jobj.get("device_clsid").getAsString());
	            if (device_jobj.has("room_label") && !device_jobj.get("room_label").isJsonNull()) device.setRoom_label(device_jobj.get("room_label").getAsString());
	            if (device_jobj.has("category_clsid") && !device_jobj.get("category_clsid").isJsonNull()) device.setCatg_clsid(device_jobj.get("category_clsid").getAsString());
	            if (device_jobj.has("label") && !device_jobj.get("label").isJsonNull()) device.setLabel(device_jobj.get("label").getAsString());
	            if (device_jobj.has("resume") && !device_jobj.get("resume").isJsonNull()) device.setResume(device_jobj.get("resume").getAsString());
	            if (device_jobj.has("alarm") && !device_jobj.get("alarm").isJsonNull()) device.setAlarm(device_jobj.get("alarm").getAsBoolean());
	            if (device_jobj.has("feedback_enbl") && !device_jobj.get("feedback_enbl").isJsonNull()) device.setFeedback_enbl(device_jobj.get("feedback_enbl").getAsBoolean());

	            // The value must be a JSON object, since getAsJsonObject throws otherwise. Each
	            // state then goes through addState, so states without a class string are dropped
	            // and duplicates keep the last one.
	            if (device_jobj.has("states") && !device_jobj.get("states").isJsonNull()) {
	                StatesDescriptor states = context.deserialize(device_jobj.get("states").getAsJsonObject(), StatesDescriptor.class);

	                if(states != null && states.getState() != null) {
	                    for(StateDescriptor state : states.getState()) {
	                        device.addState(state);
	                    }
	                }
	            }

	            // When actions are missing or the list is null, the default empty ArrayList stays,
	            // so addActions still works.
	            if (device_jobj.has("actions") && !device_jobj.get("actions").isJsonNull()) {
	                ActionsDescriptor actions = context.deserialize(device_jobj.get("actions").getAsJsonObject(), ActionsDescriptor.class);

	                if(actions != null && actions.getAction() != null) {
	                    device.setActions(actions.getAction());
	                }
	            }
	        }



	        return device;
	    }
	}
}
