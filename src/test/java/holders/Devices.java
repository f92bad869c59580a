package holders;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.action.ActionDescriptor;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

/**
 * Builds devices as the box parsers do: one StateDescriptor per state (clsid, type, value at
 * index 0 with its unit) and one ActionDescriptor per offered (property, action, descriptor).
 */
final class Devices {

    private Devices() {
    }

    /** {clsid, type, value, unit} */
    static StateDescriptor state(String... s) {
        StateDescriptor state = new StateDescriptor();
        state.setState_clsid(s[0]);
        state.setData_type(s[1]);
        state.setValue(new ValueDescriptor("0", s[2], s.length > 3 ? s[3] : null));
        return state;
    }

    static Map<String, StateDescriptor> states(StateDescriptor... states) {
        Map<String, StateDescriptor> map = new HashMap<String, StateDescriptor>();
        for (StateDescriptor state : states) {
            map.put(state.getState_clsid_cdata(), state);
        }
        return map;
    }

    /** {property, action, descriptor} */
    static ActionDescriptor action(Object... a) {
        return new ActionDescriptor(text(a[0]), text(a[1]), a.length > 2 ? text(a[2]) : "");
    }

    static DeviceDescriptor device(Object type, Map<String, StateDescriptor> states, ActionDescriptor... actions) {
        List<ActionDescriptor> list = new ArrayList<ActionDescriptor>();
        for (ActionDescriptor action : actions) {
            list.add(action);
        }
        return new DeviceDescriptor("DEVC_1", text(type), "Salon", null, "Device", "", false, states, list);
    }

    private static String text(Object o) {
        return o != null ? o.toString() : null;
    }
}
