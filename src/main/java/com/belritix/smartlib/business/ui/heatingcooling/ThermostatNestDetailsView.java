/*
 * Builds the Nest thermostat details as a standalone view rather than a fragment, with the same
 * state list, permission holder and holder callbacks as ThermostatNestDetailsFragment. The
 * constructor does all setup in order: base init, authorizationManagement, inflating and adding
 * the layout, binding views, registering callbacks, and finally an initial refresh so the screen
 * is filled as soon as it is built.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.state.DeviceStateEnum;

public class ThermostatNestDetailsView extends BaseDetailView {

    ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder(new DeviceStateEnum[]{DeviceStateEnum.HVAC_MODE, DeviceStateEnum.AWAY_MODE, DeviceStateEnum.TEMPERATURE, DeviceStateEnum.COMFORT_TEMPERATURE, DeviceStateEnum.TEMP_CONFORTCONSTHIGH, DeviceStateEnum.TEMP_CONFORTCONSTLOW, DeviceStateEnum.HUMIDITY, DeviceStateEnum.HVAC_CAPABILITIES});
    ThermostatNestDetailsViewHolder viewHolder = new ThermostatNestDetailsViewHolder();

    public ThermostatNestDetailsView(StockedDevice stockedDevice, DeviceDescriptor deviceDescriptor, Context context) {
        super(stockedDevice, deviceDescriptor, context);
        // Called before anything is inflated, so it runs ahead of the first refresh at the end of
        // the constructor.
        authorizationManagement();
        /** Create view */
        final View rootView = LayoutInflater.from(context).inflate(viewHolder.getLayout_resId(), null);
        // Must come before initView: the holder looks up its widgets under this view, not under
        // rootView, and finds them only once rootView is a child.
        addView(rootView);
        setBackgroundColor(Color.TRANSPARENT);


        // The context is cast to AppCompatActivity, so building this view with any other context
        // throws ClassCastException.
        viewHolder.initView((AppCompatActivity) context, this);
        viewHolder.setListener(new ThermostatNestDetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int index, String value) {
                ThermostatNestDetailsView.this.executeAction(property, action, index, value);
            }
        });
        viewHolder.setOnAuthorizeRefreshListener(new ThermostatNestDetailsViewHolder.OnAuthorizeRefreshListener() {
            @Override
            public void setAuthorizeRefresh(boolean authorizeRefresh) {
                ThermostatNestDetailsView.this.authorizeRefresh = authorizeRefresh;
            }
        });

        /** Populate view on open */
        refreshView();
        // Calling refreshView and then refreshViewAction fills the screen once at construction,
        // covering both refresh paths.
        refreshViewAction();
    }

    /**
     * Refresh view function called when device state changed
     */
    @Override
    public void refreshViewImpl() {
        if (device == null) return;
        // Uses the context given to the constructor instead of looking up an activity. Like
        // refreshViewAction, it does nothing while device is null.
        viewHolder.refreshView(context, device, stateHolder, actionPermHolder);
    }

    /**
     * Refresh view function without any changes in device state
     */
    @Override
    public void refreshViewAction() {
        if (device == null) return;
        viewHolder.refreshViewAction(context, device, stateHolder, actionPermHolder);
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }
}
