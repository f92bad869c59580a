/*
 * Shows a device's reading as two lines of text inside a custom view. stateManagement picks one
 * main state, and for some states a secondary one, from the device in a fixed priority order. It
 * reads value index 0 of each and stores it as display text, turning DATE and TIME values from
 * epoch milliseconds into formatted strings. refreshViewImpl copies whatever those fields last
 * held into the date and hour text views.
 */
package com.belritix.smartlib.business.ui.calendarnclock;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

public class DateDetailView extends BaseDetailView {

    private boolean isOn        = false;
    private boolean isAlarm     = false;
    /**
     * Text for the main state, shown in tvDate; nothing resets it, so it keeps its last value when
     * a later pass finds no main value.
     */
    private String  value1      = null;
    private String  unit1       = null;
    /**
     * Text for the secondary state, shown in tvHour; stays null until some pass finds a secondary
     * state with a value.
     */
    private String  value2      = null;
    private String  unit2       = null;
    private String  phoneNumber;

    private TextView tvDate;
    private TextView tvHour;


    public DateDetailView(
            StockedDevice stockedDevice,
            DeviceDescriptor deviceDescriptor,
            Context          context)
    {
        super(stockedDevice, deviceDescriptor, context);

        // Runs before the layout is added, so it cannot rely on tvDate or tvHour.
        authorizationManagement();

        // Inflated without a parent and then added as this view's child. The background is fully
        // transparent.
        addView(LayoutInflater.from(context).inflate(R.layout.control_date, null));
        setBackgroundColor(Color.TRANSPARENT);
        // These lookups must come after addView so they find the inflated children; earlier they
        // would return null.
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvHour = (TextView) findViewById(R.id.tvHour);

        refreshView();
        refreshViewAction();
    }

    /**
     * Has no body, so the constructor's call to it changes nothing for this view.
     */
    @Override
    public void refreshViewAction() {

    }

    @Override
    public void refreshViewImpl() {
        // A null value leaves the text view empty, as TextView.setText shows null as empty text.
        tvDate.setText(value1);
        tvHour.setText(value2);
    }

    @Override
    protected void stateManagement() {
        if (device != null)
        {
            StateDescriptor triggerStateD    = device.getState(DeviceStateEnum.TRIGGERRED.toString());
            StateDescriptor alarmStateD      = device.getState(DeviceStateEnum.DT_ALARM.toString());
            StateDescriptor stateD           = device.getState(DeviceStateEnum.VALUE.toString());
            StateDescriptor stateD2          = null;
            ValueDescriptor triggerValueD    = null;
            ValueDescriptor alarmValueD      = null;
            ValueDescriptor valueD           = null;
            ValueDescriptor valueD2          = null;

            if (triggerStateD != null && triggerStateD.getValue(0) != null)
                triggerValueD = triggerStateD.getValue(0);
            if (alarmStateD != null && alarmStateD.getValue(0) != null)
                alarmValueD = alarmStateD.getValue(0);

            // The main state is the first one found; some of them bring a secondary state
            if (stateD == null)
            {
                // Only POWER in this group brings POWER_ACTIVE as a secondary state; POWER1 to
                // POWER3 leave stateD2 null.
                stateD = device.getState(DeviceStateEnum.POWER.toString());
                if (stateD != null)
                    stateD2 = device.getState(DeviceStateEnum.POWER_ACTIVE.toString());
                if (stateD == null)
                    stateD = device.getState(DeviceStateEnum.POWER1.toString());
                if (stateD == null)
                    stateD = device.getState(DeviceStateEnum.POWER2.toString());
                if (stateD == null)
                    stateD = device.getState(DeviceStateEnum.POWER3.toString());
            }

            if (stateD == null)
                stateD = device.getState(DeviceStateEnum.FREQUENCY.toString());

            if (stateD == null)
                stateD = device.getState(DeviceStateEnum.AMPERAGE.toString());
            if (stateD == null)
                stateD = device.getState(DeviceStateEnum.AMPERAGE1.toString());
            if (stateD == null)
                stateD = device.getState(DeviceStateEnum.AMPERAGE2.toString());
            if (stateD == null)
                stateD = device.getState(DeviceStateEnum.AMPERAGE3.toString());

            if (stateD == null)
            {
                stateD = device.getState(DeviceStateEnum.GENERAL_VALUE.toString());
                if (stateD != null)
                    stateD2 = device.getState(DeviceStateEnum.REALTIME_VALUE.toString());
            }

            if (stateD == null)
                stateD = device.getState(DeviceStateEnum.VOLTAGE.toString());
            if (stateD == null)
                stateD = device.getState(DeviceStateEnum.VOLTAGE1.toString());
            if (stateD == null)
                stateD = device.getState(DeviceStateEnum.VOLTAGE2.toString());
            if (stateD == null)
                stateD = device.getState(DeviceStateEnum.VOLTAGE3.toString());

            if (stateD == null)
                stateD = device.getState(DeviceStateEnum.REALTIME_VALUE.toString());

            if (stateD == null)
                stateD = device.getState(DeviceStateEnum.POWER_ACTIVE.toString());

            if (stateD == null)
            {
                // Example: a device with only DATE and TIME states falls through every earlier
                // lookup, so DATE fills tvDate and TIME fills tvHour.
                stateD = device.getState(DeviceStateEnum.DATE.toString());
                if (stateD != null)
                    stateD2 = device.getState(DeviceStateEnum.TIME.toString());
            }
            // A lone TIME state becomes the main state, so the time lands in tvDate and tvHour
            // keeps its earlier text.
            if (stateD == null)
                stateD = device.getState(DeviceStateEnum.TIME.toString());

            if (stateD != null && stateD.getValue(0) != null)
                valueD = stateD.getValue(0);
            if (stateD2 != null && stateD2.getValue(0) != null)
                valueD2 = stateD2.getValue(0);

            // A flag is true only when the text is "true" in any letter case, as
            // Boolean.parseBoolean reads it; a missing state gives false.
            this.isOn = triggerValueD != null && Boolean.parseBoolean(triggerValueD.getValue());
            this.isAlarm = alarmValueD != null && Boolean.parseBoolean(alarmValueD.getValue());
            if (valueD != null)
            {
                // The format follows the found descriptor's own class id, not the key it was
                // looked up under.
                switch (stateD.getState_clsid())
                {
                    // DATE and TIME text must be decimal epoch milliseconds, or Long.parseLong
                    // throws NumberFormatException; the default locale and time zone apply.
                    // Example: "90000000" in UTC with an English locale gives "02 January 1970",
                    // or "01:00" as TIME.
                    case DATE:
                        value1 = new SimpleDateFormat("dd MMMM yyyy").format(new Date(Long.parseLong(valueD.getValue())));
                        break;
                    case TIME:
                        value1 = new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(valueD.getValue())));
                        break;
                    default:
                        value1 = valueD.getValue();
                        break;
                }
                unit1 = valueD.getUnit();
            }
            if (valueD2 != null)
            {
                // The secondary value follows the same rules, keyed on stateD2's class id.
                switch (stateD2.getState_clsid())
                {
                    case DATE:
                        value2 = new SimpleDateFormat("dd MMMM yyyy").format(new Date(Long.parseLong(valueD2.getValue())));
                        break;
                    case TIME:
                        value2 = new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(valueD2.getValue())));
                        break;
                    default:
                        value2 = valueD2.getValue();
                        break;
                }
                unit2 = valueD2.getUnit();
            }
        }
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }


}
