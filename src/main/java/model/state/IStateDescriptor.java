package model.state;

import java.util.Collection;

/**
 * A state of a device: its clsid (as the enum and as the raw box text), its data type and its
 * values, each value keyed by its index.
 */
public interface IStateDescriptor {
	DeviceStateEnum getState_clsid();

	String getState_clsid_cdata();

	StateDataTypeEnum getData_type();

	/**
	 * The indexes the state holds a value for.
	 */
	Collection<Integer> getIndexes();

	/**
	 * The value at index, or null when the state has none there.
	 */
	ValueDescriptor getValue(Integer index);
}
