package holders;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import helpers.EnumHelper;

import model.device.BatteryLevelEnum;
import model.device.IDeviceLightDescriptor;
import model.group.GroupDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

/**
 * Base of the state holders: each pass of stateManagement clears the subclass fields, then reads
 * the device's states (state clsid -> value/unit) into them. A field stays null when its state is
 * absent, so the screens can tell "unknown" from a real value.
 * <p>
 * A holder built with a filter only reads the states the filter lists; the same list is handed
 * to {@code DeviceDescriptor.getState(List, String)} by the screens (null means no filter).
 */
public abstract class StateHolder {

    private final List<DeviceStateEnum> filterStateList;

    /** Level read from the BATTERY state, null when the device reports none. */
    private BatteryLevelEnum batteryLevel = null;

    public StateHolder() {
        this.filterStateList = null;
    }

    public StateHolder(DeviceStateEnum... filter) {
        this.filterStateList = filter != null ? Collections.unmodifiableList(Arrays.asList(filter)) : null;
    }

    public List<DeviceStateEnum> getFilterStateList() {
        return filterStateList;
    }

    public BatteryLevelEnum getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Reads the device's states. With no device every field is left cleared.
     */
    public void stateManagement(IDeviceLightDescriptor device) {
        clearStates();
        batteryLevel = null;
        if (device == null) {
            return;
        }
        batteryLevel = getEnum(device, DeviceStateEnum.BATTERY, BatteryLevelEnum.class);
        readStates(device);
    }

    /**
     * Reads a group's states. Only holders that show groups read anything here.
     */
    public void stateManagement(GroupDescriptor group) {
        clearStates();
        batteryLevel = null;
        if (group == null) {
            return;
        }
        readGroupStates(group);
    }

    /** Sets every state field back to its "no state" value. */
    protected abstract void clearStates();

    /** Fills the fields from the device's states. */
    protected abstract void readStates(IDeviceLightDescriptor device);

    protected void readGroupStates(GroupDescriptor group) {
    }

    /**
     * True when the filter lets this state through (always true without a filter).
     */
    protected boolean isAccepted(DeviceStateEnum state) {
        return filterStateList == null || filterStateList.contains(state);
    }

    /**
     * The device's state for this clsid, or null when it is absent or filtered out.
     */
    protected IStateDescriptor getState(IDeviceLightDescriptor device, DeviceStateEnum state) {
        if (device == null || state == null || !isAccepted(state)) {
            return null;
        }
        return device.getState(state.toString());
    }

    /**
     * True when the device has this state (and the filter accepts it).
     */
    protected boolean hasState(IDeviceLightDescriptor device, DeviceStateEnum state) {
        return getState(device, state) != null;
    }

    /** The first value (index 0) of the state, or null. */
    protected ValueDescriptor getValue(IDeviceLightDescriptor device, DeviceStateEnum state) {
        return firstValue(getState(device, state));
    }

    protected String getText(IDeviceLightDescriptor device, DeviceStateEnum state) {
        return text(getValue(device, state));
    }

    protected String getUnit(IDeviceLightDescriptor device, DeviceStateEnum state) {
        ValueDescriptor value = getValue(device, state);
        return value != null ? value.getUnit() : null;
    }

    protected Boolean getBoolean(IDeviceLightDescriptor device, DeviceStateEnum state) {
        return toBoolean(getValue(device, state));
    }

    protected Integer getInteger(IDeviceLightDescriptor device, DeviceStateEnum state) {
        return toInteger(getValue(device, state));
    }

    protected <E extends Enum<E>> E getEnum(IDeviceLightDescriptor device, DeviceStateEnum state, Class<E> type) {
        String text = getText(device, state);
        return text != null ? EnumHelper.getEnumFromString(type, text) : null;
    }

    /*
     * Value conversions. The box sends every value as text: "true"/"false", integers, decimals
     * written with a comma or a dot ("18,5"), enum texts. A value that does not convert gives
     * null, so the screen shows "unknown" rather than a wrong number.
     */

    protected static ValueDescriptor firstValue(IStateDescriptor state) {
        return state != null ? state.getValue(0) : null;
    }

    protected static String text(ValueDescriptor value) {
        return value != null ? value.getValue() : null;
    }

    protected static Boolean toBoolean(ValueDescriptor value) {
        String text = text(value);
        return text != null ? Boolean.valueOf(Boolean.parseBoolean(text.trim())) : null;
    }

    protected static Float toFloat(ValueDescriptor value) {
        return parseFloat(text(value));
    }

    protected static Integer toInteger(ValueDescriptor value) {
        Float f = toFloat(value);
        return f != null ? Integer.valueOf(Math.round(f)) : null;
    }

    protected static Float parseFloat(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Float.valueOf(text.replace(" ", "").replace(",", "."));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
