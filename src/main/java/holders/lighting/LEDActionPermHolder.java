package holders.lighting;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;
import model.action.PropertyValueEnum;

/**
 * What an RGB LED or a Philips Hue lamp may send.
 * <ul>
 * <li>LEDRGB_SW: ON, OFF, TOGGLE; LEDRGB_VA_POS: the overall dimmer (VALUE).</li>
 * <li>LEDRGB_VA_R/G/B (VALUE): a channel's dimming when the action's argument is a percentage,
 * the channel's colour value when it is a colour (both when the descriptor names neither);
 * LEDRGB_VA_RGB, LEDRGB_VA_CW, LEDRGB_VA_WW (VALUE): the colour and the cold and warm whites.</li>
 * <li>LEDHUE_SW: ON, OFF; LEDHUE_VA_BRIGHTNESS (ACTION): brightness; the Hue colour and colour
 * temperature properties, which have no DevicePropertyEnum constant ("LEDHUE-VA-RGB",
 * "LEDHUE-VA-CT").</li>
 * </ul>
 */
public class LEDActionPermHolder extends ActionPermHolder {

    public boolean actionOnEnabled;
    public boolean actionOffEnabled;
    public boolean actionToggleEnabled;
    public boolean actionDimmerEnabled;
    public boolean actionDimmerREnabled;
    public boolean actionDimmerGEnabled;
    public boolean actionDimmerBEnabled;
    public boolean actionValueRGBEnabled;
    public boolean actionValueREnabled;
    public boolean actionValueGEnabled;
    public boolean actionValueBEnabled;
    public boolean actionValueCWEnabled;
    public boolean actionValueWWEnabled;
    public boolean actionHueOnEnabled;
    public boolean actionHueOffEnabled;
    public boolean actionHueBrightnessEnabled;
    public boolean actionHueRGBEnabled;
    public boolean actionHueCTEnabled;

    @Override
    protected void clearPermissions() {
        actionOnEnabled = false;
        actionOffEnabled = false;
        actionToggleEnabled = false;
        actionDimmerEnabled = false;
        actionDimmerREnabled = false;
        actionDimmerGEnabled = false;
        actionDimmerBEnabled = false;
        actionValueRGBEnabled = false;
        actionValueREnabled = false;
        actionValueGEnabled = false;
        actionValueBEnabled = false;
        actionValueCWEnabled = false;
        actionValueWWEnabled = false;
        actionHueOnEnabled = false;
        actionHueOffEnabled = false;
        actionHueBrightnessEnabled = false;
        actionHueRGBEnabled = false;
        actionHueCTEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        if (action.getAction_clsid() == null) {
            return false;
        }
        if (action.getProp_clsid() == null) {
            if (isProperty(action, "LEDHUE-VA-RGB")) {
                actionHueRGBEnabled = true;
                return true;
            }
            if (isProperty(action, "LEDHUE-VA-CT")) {
                actionHueCTEnabled = true;
                return true;
            }
            return false;
        }
        switch (action.getProp_clsid()) {
            case LEDRGB_SW:
                switch (action.getAction_clsid()) {
                    case ON: actionOnEnabled = true; return true;
                    case OFF: actionOffEnabled = true; return true;
                    case TOGGLE: actionToggleEnabled = true; return true;
                    default: return false;
                }
            case LEDRGB_VA_POS:
                switch (action.getAction_clsid()) {
                    case VALUE: actionDimmerEnabled = true; return true;
                    default: return false;
                }
            case LEDRGB_VA_R:
                switch (action.getAction_clsid()) {
                    case VALUE:
                        if (isDimming(action)) actionDimmerREnabled = true;
                        if (isColour(action)) actionValueREnabled = true;
                        return true;
                    default: return false;
                }
            case LEDRGB_VA_G:
                switch (action.getAction_clsid()) {
                    case VALUE:
                        if (isDimming(action)) actionDimmerGEnabled = true;
                        if (isColour(action)) actionValueGEnabled = true;
                        return true;
                    default: return false;
                }
            case LEDRGB_VA_B:
                switch (action.getAction_clsid()) {
                    case VALUE:
                        if (isDimming(action)) actionDimmerBEnabled = true;
                        if (isColour(action)) actionValueBEnabled = true;
                        return true;
                    default: return false;
                }
            case LEDRGB_VA_RGB:
                switch (action.getAction_clsid()) {
                    case VALUE: actionValueRGBEnabled = true; return true;
                    default: return false;
                }
            case LEDRGB_VA_CW:
                switch (action.getAction_clsid()) {
                    case VALUE: actionValueCWEnabled = true; return true;
                    default: return false;
                }
            case LEDRGB_VA_WW:
                switch (action.getAction_clsid()) {
                    case VALUE: actionValueWWEnabled = true; return true;
                    default: return false;
                }
            case LEDHUE_SW:
                switch (action.getAction_clsid()) {
                    case ON: actionHueOnEnabled = true; return true;
                    case OFF: actionHueOffEnabled = true; return true;
                    default: return false;
                }
            case LEDHUE_VA_BRIGHTNESS:
                switch (action.getAction_clsid()) {
                    case ACTION: actionHueBrightnessEnabled = true; return true;
                    default: return false;
                }
            default:
                return false;
        }
    }

    /** A channel action whose argument is a percentage dims the channel. */
    private static boolean isDimming(IActionDescriptor action) {
        return descriptorHasArg(action, PropertyValueEnum.PERCENTAGE.toString())
                || !descriptorHasArg(action, PropertyValueEnum.COLOR.toString());
    }

    /** A channel action whose argument is a colour sets the channel's value. */
    private static boolean isColour(IActionDescriptor action) {
        return descriptorHasArg(action, PropertyValueEnum.COLOR.toString())
                || !descriptorHasArg(action, PropertyValueEnum.PERCENTAGE.toString());
    }

    /**
     * The demo LEDs answer to ON and OFF on LEDRGB_SW and, per channel, to a dimming percentage
     * or a colour value.
     */
    @Override
    protected void enableDemoPermissions() {
        actionOnEnabled = true;
        actionOffEnabled = true;
        actionDimmerREnabled = true;
        actionDimmerGEnabled = true;
        actionDimmerBEnabled = true;
        actionValueREnabled = true;
        actionValueGEnabled = true;
        actionValueBEnabled = true;
    }
}
