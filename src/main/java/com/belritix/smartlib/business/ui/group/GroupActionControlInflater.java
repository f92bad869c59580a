/*
 * Builds a new group action control view for a control type and a context. A null type returns
 * null, and so does any type without a case; each of the nine current constants has one. Every
 * view built here is a LinearLayout subclass, because that is the declared type of v.
 */
package com.belritix.smartlib.business.ui.group;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlDoubleButtonView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlSliderDimmerPosView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlSliderPosView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlStateLabelView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlStateSensorView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlThermHeatModeView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlThermModeView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlThermSetPointView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlTripleButtonView;

public class GroupActionControlInflater {

    /**
     * The returned view is not attached to any parent; the caller adds it.
     */
    public static View inflate(GroupActionControlType type, Context context) {
        if (type == null) {
            return null;
        }
        LinearLayout v = null;
        switch (type) {
            case DOUBLE_BUTTON:
                v = new GroupActionControlDoubleButtonView(context);
                break;
            case UP_DOWN_STOP_BUTTON:
                v = new GroupActionControlTripleButtonView(context);
                break;
            case SLIDER_MOTOR_POS:
                v = new GroupActionControlSliderPosView(context);
                break;
            case SLIDER_DIMMER_POS:
                v = new GroupActionControlSliderDimmerPosView(context);
                break;
            case THERM_HEAT_MODE:
                v = new GroupActionControlThermHeatModeView(context);
                break;
            case THERM_MODE:
                v = new GroupActionControlThermModeView(context);
                break;
            case THERM_SET_POINT:
                v = new GroupActionControlThermSetPointView(context);
                break;
            case STATE_LABEL:
                v = new GroupActionControlStateLabelView(context);
                break;
            case STATE_SENSOR:
                v = new GroupActionControlStateSensorView(context);
                break;
        }
        return v;
    }
}
