/*
 * Abstract RelativeLayout bound to one DeviceDescriptor and Context given at construction;
 * subclasses implement action execution, the callback told whether an action was launched and
 * whether feedback is used, state and authorization handling, and refresh from a new descriptor,
 * and share the last action time field.
 */
package com.belritix.smartlib.base;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;

public abstract class DeviceView extends RelativeLayout {
    protected Context context;
    protected DeviceDescriptor device;
    protected long lastExecutionActionTime;

    public DeviceView(DeviceDescriptor device, Context context) {
        super(context);

        this.context = context;
        this.device = device;
    }

    protected abstract void executeAction(String action_clsid, String value, String prop_value, boolean feedback, String path_deepth);
    public abstract void executeActionCallback(Boolean deviceActionLaunched, boolean useFeedback);
    protected abstract void stateManagement();
    protected abstract void authorizationManagement();
    public abstract void refreshDevice(DeviceDescriptor device);
}
