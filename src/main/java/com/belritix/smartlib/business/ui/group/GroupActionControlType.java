/*
 * Lists the kinds of group action control. Each kind carries a lowercase key that toString returns
 * in place of the constant name.
 */
package com.belritix.smartlib.business.ui.group;

public enum GroupActionControlType {
    DOUBLE_BUTTON("double_button"),
    UP_DOWN_STOP_BUTTON("up_down_stop_button"),
    SLIDER_MOTOR_POS("slider_motor_pos"),
    SLIDER_DIMMER_POS("slider_dimmer_pos"),
    THERM_HEAT_MODE("therm_heat_mode"),
    THERM_MODE("therm_mode"),
    THERM_SET_POINT("therm_set_point"),
    STATE_LABEL("state_label"),
    STATE_SENSOR("state_sensor");

    private final String value;

    GroupActionControlType(String value) {
        this.value = value;
    }

    /**
     * For example, DOUBLE_BUTTON.toString() gives "double_button", so code comparing strings must
     * use the key.
     */
    @Override
    public String toString() {
        return value;
    }
}
