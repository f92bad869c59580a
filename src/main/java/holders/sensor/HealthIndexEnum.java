package holders.sensor;

import android.graphics.Color;

/**
 * Indoor air health index of a Netatmo home coach, 0 (healthy) to 4 (unhealthy), with the colour
 * the list row tints the device icon with.
 */
public enum HealthIndexEnum {
    HEALTHY(Color.rgb(0x3C, 0xB4, 0x4A)),
    FINE(Color.rgb(0x9A, 0xCD, 0x32)),
    FAIR(Color.rgb(0xFF, 0xD7, 0x00)),
    POOR(Color.rgb(0xFF, 0x8C, 0x00)),
    UNHEALTHY(Color.rgb(0xE5, 0x39, 0x35));

    private final int color;

    HealthIndexEnum(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * The index the box reports, as its number (0-4) or its name; null for anything else.
     */
    static HealthIndexEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        try {
            int index = (int) Float.parseFloat(text.replace(",", "."));
            return index >= 0 && index < values().length ? values()[index] : null;
        } catch (NumberFormatException e) {
            for (HealthIndexEnum health : values()) {
                if (health.name().equalsIgnoreCase(text)) {
                    return health;
                }
            }
            return null;
        }
    }
}
