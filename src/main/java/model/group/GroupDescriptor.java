package model.group;

import helpers.EnumHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.action.ActionDescriptor;
import model.action.IActionDescriptor;
import model.device.IObjectWithAction;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

/**
 * A group as the box describes it: key, label, resume, family (raw text and enum), the group's own
 * states (keyed by raw state_clsid text), its actions and the devices it holds.
 */
public class GroupDescriptor implements IObjectWithAction, Serializable {
	private static final long serialVersionUID = 1L;

	private String group_key;
	private String label;
	private String resume;
	private String family_cdata;
	private FamilyGroupEnum family;
	private Map<String, StateDescriptor> states;
	private List<ActionDescriptor> actions;
	private List<DeviceGroup> devices_groups;

	public GroupDescriptor() {}

	/**
	 * @param family the family as box text (see {@link #setFamily(String)})
	 */
	public GroupDescriptor(String group_key, String label, String resume, String family,
			Map<String, StateDescriptor> states, ArrayList<ActionDescriptor> actions, ArrayList<DeviceGroup> devices_groups) {
		this.group_key = group_key;
		this.label = label;
		this.resume = resume;
		setFamily(family);
		this.states = states;
		this.actions = actions;
		this.devices_groups = devices_groups;
	}

	public String getGroup_key() {
		return group_key;
	}

	public void setGroup_key(String group_key) {
		this.group_key = group_key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public FamilyGroupEnum getFamily() {
		return family;
	}

	public String getFamily_cdata() {
		return family_cdata;
	}

	/**
	 * Keeps the raw text and converts it to a FamilyGroupEnum (null when no constant matches).
	 */
	public void setFamily(String family) {
		this.family_cdata = family;
		this.family = EnumHelper.getEnumFromString(FamilyGroupEnum.class, family);
	}

	public List<DeviceGroup> getDevices_groups() {
		return devices_groups;
	}

	public void setDevices_groups(ArrayList<DeviceGroup> devices_groups) {
		this.devices_groups = devices_groups;
	}

	@Override
	public List<? extends IActionDescriptor> getActions() {
		return actions;
	}

	public void setActions(ArrayList<ActionDescriptor> actions) {
		this.actions = actions;
	}

	public IStateDescriptor getState(String state_clsid) {
		return states != null ? states.get(state_clsid) : null;
	}

	public void setStates(Map<String, StateDescriptor> states) {
		this.states = states;
	}

	/**
	 * Tells whether neu differs from old: a null on either side, another label, other group
	 * states, another number of devices or other states on a device at the same position all count
	 * as changed.
	 */
	public static boolean getHaveStateChanged(GroupDescriptor old, GroupDescriptor neu) {
		if (old == null || neu == null)
			return true;
		if (old.label == null ? neu.label != null : !old.label.equals(neu.label))
			return true;
		if (statesDiffer(old.states, neu.states))
			return true;
		int a = old.devices_groups != null ? old.devices_groups.size() : 0;
		int b = neu.devices_groups != null ? neu.devices_groups.size() : 0;
		if (a != b)
			return true;
		for (int i = 0; i < a; i++) {
			if (statesDiffer(old.devices_groups.get(i).getStates(), neu.devices_groups.get(i).getStates()))
				return true;
		}
		return false;
	}

	/**
	 * Two state maps differ when their keys differ or a state holds another value at some index.
	 */
	private static boolean statesDiffer(Map<String, ? extends IStateDescriptor> a, Map<String, ? extends IStateDescriptor> b) {
		int sa = a != null ? a.size() : 0;
		int sb = b != null ? b.size() : 0;
		if (sa != sb)
			return true;
		if (sa == 0)
			return false;
		for (Map.Entry<String, ? extends IStateDescriptor> e : a.entrySet()) {
			IStateDescriptor other = b.get(e.getKey());
			if (other == null || !e.getValue().getIndexes().equals(other.getIndexes()))
				return true;
			for (Integer index : e.getValue().getIndexes()) {
				ValueDescriptor va = e.getValue().getValue(index);
				ValueDescriptor vb = other.getValue(index);
				if (va == null ? vb != null : !va.equals(vb))
					return true;
			}
		}
		return false;
	}
}
