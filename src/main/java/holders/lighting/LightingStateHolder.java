package holders.lighting;

import android.graphics.Color;

import holders.StateHolder;

import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;

/**
 * State of a light or other on/off output, of a dimmer, an RGB LED or a Hue lamp.
 * <ul>
 * <li>isOn: the first on/off state the device has (LIGHT, SOCKET, LED, then the output states of
 * the pool, heating and water devices); isOpened: OPENED; isLocked: LOCKED or LOCKED_ACTIVATED.</li>
 * <li>percentage: POSITION_PERCENTAGE, else the mean of the three LED channel dimmings
 * (DIMMING_LED_RED/GREEN/BLUE), as the LED list row shows it.</li>
 * <li>red, green, blue: VALUE_LED_RGB (six hex digits), else VALUE_LED_RED/GREEN/BLUE, else the Hue
 * COLOR_RGB; whiteCold, whiteWarm: VALUE_LED_COLD_WHITE, VALUE_LED_WARM_WHITE; brightness: BRIGHTNESS.</li>
 * <li>color, colorDimmed, colorFinale: see {@link #generateLEDColor()}, set only when the device
 * reports a colour.</li>
 * </ul>
 */
public class LightingStateHolder extends StateHolder {

    /** On/off states, in the order they are looked for. */
    private static final DeviceStateEnum[] ON_OFF_STATES = {
            DeviceStateEnum.LIGHT, DeviceStateEnum.SOCKET, DeviceStateEnum.LED,
            DeviceStateEnum.STATE_FILTRATION, DeviceStateEnum.STATE_ELECTROLYSER, DeviceStateEnum.STATE_HEATER,
            DeviceStateEnum.STATE_DEHUMIDIFIER, DeviceStateEnum.STATE_TOWELRAIL, DeviceStateEnum.STATE_AGAINST_RIDE,
            DeviceStateEnum.STATE_FURNACE, DeviceStateEnum.STATE_REGULATOR, DeviceStateEnum.SWITCHED_ON};

    public Boolean isOn;
    public Boolean isOpened;
    public Boolean isLocked;

    public Integer percentage;
    public String percentage_unity;
    public Integer brightness;
    public Integer whiteCold;
    public Integer whiteWarm;

    public int red;
    public int green;
    public int blue;

    public Integer color;
    public Integer colorDimmed;
    public Integer colorFinale;

    public LightingStateHolder() {
        super();
    }

    public LightingStateHolder(DeviceStateEnum... filter) {
        super(filter);
    }

    @Override
    protected void clearStates() {
        isOn = null;
        isOpened = null;
        isLocked = null;
        percentage = null;
        percentage_unity = null;
        brightness = null;
        whiteCold = null;
        whiteWarm = null;
        red = 0;
        green = 0;
        blue = 0;
        color = null;
        colorDimmed = null;
        colorFinale = null;
    }

    @Override
    protected void readStates(IDeviceLightDescriptor device) {
        for (DeviceStateEnum state : ON_OFF_STATES) {
            isOn = getBoolean(device, state);
            if (isOn != null) {
                break;
            }
        }
        isOpened = getBoolean(device, DeviceStateEnum.OPENED);
        isLocked = getBoolean(device, DeviceStateEnum.LOCKED);
        if (isLocked == null) {
            isLocked = getBoolean(device, DeviceStateEnum.LOCKED_ACTIVATED);
        }

        percentage = getInteger(device, DeviceStateEnum.POSITION_PERCENTAGE);
        percentage_unity = getUnit(device, DeviceStateEnum.POSITION_PERCENTAGE);
        if (percentage == null) {
            Integer redDimming = getInteger(device, DeviceStateEnum.DIMMING_LED_RED);
            Integer greenDimming = getInteger(device, DeviceStateEnum.DIMMING_LED_GREEN);
            Integer blueDimming = getInteger(device, DeviceStateEnum.DIMMING_LED_BLUE);
            if (redDimming != null || greenDimming != null || blueDimming != null) {
                percentage = (value(redDimming) + value(greenDimming) + value(blueDimming)) / 3;
                percentage_unity = getUnit(device, DeviceStateEnum.DIMMING_LED_RED);
            }
        }

        brightness = getInteger(device, DeviceStateEnum.BRIGHTNESS);
        whiteCold = getInteger(device, DeviceStateEnum.VALUE_LED_COLD_WHITE);
        whiteWarm = getInteger(device, DeviceStateEnum.VALUE_LED_WARM_WHITE);

        boolean hasColor = readHexColor(getText(device, DeviceStateEnum.VALUE_LED_RGB));
        if (!hasColor) {
            Integer r = getInteger(device, DeviceStateEnum.VALUE_LED_RED);
            Integer g = getInteger(device, DeviceStateEnum.VALUE_LED_GREEN);
            Integer b = getInteger(device, DeviceStateEnum.VALUE_LED_BLUE);
            if (r != null || g != null || b != null) {
                red = value(r);
                green = value(g);
                blue = value(b);
                hasColor = true;
            }
        }
        if (!hasColor) {
            hasColor = readHexColor(getText(device, DeviceStateEnum.COLOR_RGB));
        }
        if (hasColor) {
            generateLEDColor();
        }
    }

    /**
     * Recomputes the colours from red, green, blue and the dimming: color is the plain colour,
     * colorDimmed the same colour with an opacity that follows the percentage (null while the
     * percentage is unknown), colorFinale the colour shown, the dimmed one when known.
     */
    public void generateLEDColor() {
        color = Color.rgb(clamp(red), clamp(green), clamp(blue));
        if (percentage != null) {
            int alpha = Math.round(clamp100(percentage) * 255f / 100f);
            colorDimmed = Color.argb(alpha, clamp(red), clamp(green), clamp(blue));
        } else {
            colorDimmed = null;
        }
        colorFinale = colorDimmed != null ? colorDimmed : color;
    }

    /**
     * Reads "RRGGBB" (a leading '#' allowed), e.g. "FF8000" gives red 255, green 128, blue 0.
     * @return false when the text is not such a colour
     */
    private boolean readHexColor(String text) {
        if (text == null) {
            return false;
        }
        String hex = text.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() != 6) {
            return false;
        }
        try {
            int rgb = Integer.parseInt(hex, 16);
            red = (rgb >> 16) & 0xFF;
            green = (rgb >> 8) & 0xFF;
            blue = rgb & 0xFF;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static int value(Integer value) {
        return value != null ? value : 0;
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }

    private static int clamp100(int percent) {
        return Math.max(0, Math.min(100, percent));
    }
}
