package holders;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.device.IObjectWithAction;
import model.group.GroupDescriptor;

/**
 * Base of the permission holders: authorizationManagement clears the subclass flags, then walks
 * the actions the device (or group) offers, each a pair (property clsid, action clsid), and lets
 * the subclass set the {@code action…Enabled} flags of the pairs its screens send.
 * <p>
 * It returns true when access is denied, that is when no offered action is one the family knows
 * (an empty or missing action list denies everything); the screens negate it into "allowed".
 * In demo mode the demo rows carry no real action list, so each family enables the controls its
 * demo devices answer to.
 */
public abstract class ActionPermHolder {

    /** Prefix of the box's property clsids, for properties that have no DevicePropertyEnum constant. */
    protected static final String PROPERTY_PREFIX = "CLSID-DEVC-PROP-";

    public boolean authorizationManagement(IObjectWithAction object, boolean isDemo) {
        return authorizationManagement(object != null ? object.getActions() : null, isDemo);
    }

    public boolean authorizationManagement(IDeviceDescriptor device, boolean isDemo) {
        return authorizationManagement(device != null ? device.getActions() : null, isDemo);
    }

    public boolean authorizationManagement(GroupDescriptor group, boolean isDemo) {
        return authorizationManagement(group != null ? group.getActions() : null, isDemo);
    }

    /**
     * Outside any session (e.g. a widget being configured), so never in demo mode.
     */
    public boolean authorizationManagement(IDeviceDescriptor device) {
        return authorizationManagement(device, false);
    }

    private boolean authorizationManagement(List<? extends IActionDescriptor> actions, boolean isDemo) {
        clearPermissions();

        if (isDemo) {
            enableDemoPermissions();
            return false;
        }

        boolean granted = false;
        if (actions != null) {
            synchronized (actions) {
                for (IActionDescriptor action : actions) {
                    if (action != null && managePermission(action)) {
                        granted = true;
                    }
                }
            }
        }
        completePermissions();
        return !granted;
    }

    /** Sets every flag back to false and every bound back to its default. */
    protected abstract void clearPermissions();

    /**
     * Sets the flags matching one offered action.
     * @return true when the action is one of this family's
     */
    protected abstract boolean managePermission(IActionDescriptor action);

    /** Sets the flags of the controls the family's demo devices answer to. */
    protected abstract void enableDemoPermissions();

    /** Runs once all offered actions have been seen, for rules over several actions. */
    protected void completePermissions() {
    }

    /*
     * Helpers for the subclasses.
     */

    protected static boolean is(IActionDescriptor action, DevicePropertyEnum property, DeviceActionEnum actionClsid) {
        return action.getProp_clsid() == property && action.getAction_clsid() == actionClsid;
    }

    /**
     * True when the action's property is the box property "CLSID-DEVC-PROP-" + name, for the
     * properties that have no DevicePropertyEnum constant (e.g. "SKIP-UP").
     */
    protected static boolean isProperty(IActionDescriptor action, String name) {
        String property = action.getProp_clsid_cdata();
        if (property == null) {
            return false;
        }
        return property.equalsIgnoreCase(PROPERTY_PREFIX + name);
    }

    /**
     * Text of the first element {@code <tag>} of the action's descriptor, or null. The descriptor
     * describes the action's arguments in the same XML as the arguments sent with it, e.g.
     * {@code <Args><Arg><name>temperature</name><min>5</min><max>28</max><deft>19</deft></Arg></Args>}.
     */
    protected static String descriptorValue(IActionDescriptor action, String tag) {
        String descriptor = action.getDescriptor_cdata();
        if (descriptor == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("<" + Pattern.quote(tag) + ">\\s*([^<]*?)\\s*</" + Pattern.quote(tag) + ">",
                Pattern.CASE_INSENSITIVE).matcher(descriptor);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Numeric descriptor value, NaN when absent or not a number. */
    protected static float descriptorFloat(IActionDescriptor action, String tag) {
        String value = descriptorValue(action, tag);
        if (value == null) {
            return Float.NaN;
        }
        try {
            return Float.parseFloat(value.replace(" ", "").replace(",", "."));
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /** The lower bound of the action's argument, NaN when the descriptor gives none. */
    protected static float descriptorMin(IActionDescriptor action) {
        return descriptorFloat(action, "min");
    }

    /** The upper bound of the action's argument, NaN when the descriptor gives none. */
    protected static float descriptorMax(IActionDescriptor action) {
        return descriptorFloat(action, "max");
    }

    /** The default of the action's argument, NaN when the descriptor gives none. */
    protected static float descriptorDefault(IActionDescriptor action) {
        float deft = descriptorFloat(action, "deft");
        return Float.isNaN(deft) ? descriptorFloat(action, "default") : deft;
    }

    /**
     * The {@code <value>} of the descriptor's argument named argName, or null.
     */
    protected static String descriptorArgValue(IActionDescriptor action, String argName) {
        String descriptor = action.getDescriptor_cdata();
        if (descriptor == null || argName == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("<name>\\s*" + Pattern.quote(argName) + "\\s*</name>\\s*<value>\\s*([^<]*?)\\s*</value>",
                Pattern.CASE_INSENSITIVE).matcher(descriptor);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * True when the descriptor names this argument (a {@code <name>} element with this text).
     */
    protected static boolean descriptorHasArg(IActionDescriptor action, String argName) {
        String descriptor = action.getDescriptor_cdata();
        if (descriptor == null || argName == null) {
            return false;
        }
        String lower = descriptor.toLowerCase(Locale.ROOT);
        return lower.contains("<name>" + argName.toLowerCase(Locale.ROOT) + "</name>");
    }
}
