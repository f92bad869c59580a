/*
 * Shows a device's reading as two lines of text in a fragment. newInstance packs the device
 * objects into the fragment arguments, and onCreateView inflates the layout and binds the date and
 * hour text views. stateManagement picks a main state, and for some states a secondary one, in a
 * fixed priority order and stores value index 0 of each as display text, with DATE and TIME values
 * formatted from epoch milliseconds. refreshViewImpl writes whatever those fields last held into
 * the two views, and updates are held back for a short while after an action.
 */
package com.belritix.smartlib.business.ui.calendarnclock;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

public class DateDetailsFragment extends BaseDetailsFragment {

	private boolean isOn        = false;
	private boolean isAlarm     = false;
	/**
	 * Text for tvDate; never reset, so it keeps its last value when a pass finds nothing or is
	 * skipped by the time check.
	 */
	private String  value1      = null;
	private String  unit1       = null;
	/**
	 * Text for tvHour; stays null until a secondary state with a value has been found.
	 */
	private String  value2      = null;
	private String  unit2       = null;
	private String  phoneNumber;

	private TextView tvDate;
	private TextView tvHour;


	/**
	 * The device travels as a Parcelable and the descriptor as a Serializable under fixed keys,
	 * which must match whatever reads these arguments. The Bundle size of 1 is only an initial
	 * capacity; it still holds both entries.
	 */
	public static final DateDetailsFragment newInstance(
            StockedDevice stockedDevice,
			DeviceDescriptor deviceDescriptor)
    {
		DateDetailsFragment f = new DateDetailsFragment();
		Bundle bundle = new Bundle(1);
		bundle.putParcelable("intent_stocked_device", stockedDevice);
		bundle.putSerializable("intent_device", deviceDescriptor);
		f.setArguments(bundle);
		return f;
	}

    @Override
	public View onCreateView (LayoutInflater   inflater,
                              ViewGroup        container,
                              Bundle           savedInstanceState)
    {
        // With a null root the layout's own root layout parameters are not applied; the fragment
        // manager adds the returned view itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.control_date, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
        // Views are looked up on the freshly inflated tree, because the fragment's view is not set
        // until this method returns.
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvHour = (TextView) view.findViewById(R.id.tvHour);
        return view;
	}

    @Override
	protected void refreshViewImpl()
    {
        // Needs onCreateView to have run first, since tvDate and tvHour are null until then.
        tvDate.setText(value1);
        tvHour.setText(value2);
    }

    @Override
    protected void stateManagement()
    {
        // Runs only if no action has been executed yet (time 0) or the last one was more than 3000
        // ms ago. For example, an action at t=10000 holds updates back until t=13000.
        if (device != null && (lastExecutionActionTime == 0L || lastExecutionActionTime + 3000L < System.currentTimeMillis()))
        {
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
                    // GENERAL_VALUE pairs with REALTIME_VALUE as its secondary state;
                    // REALTIME_VALUE alone is tried as a main state only later.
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
                    // Example: with only DATE and TIME states present, DATE becomes the main state
                    // and TIME the secondary one, so tvDate shows the date and tvHour the time.
                    stateD = device.getState(DeviceStateEnum.DATE.toString());
                    if (stateD != null)
                        stateD2 = device.getState(DeviceStateEnum.TIME.toString());
                }
                // A lone TIME state is the main state, so its time lands in tvDate and tvHour
                // keeps its earlier text.
                if (stateD == null)
                    stateD = device.getState(DeviceStateEnum.TIME.toString());

                if (stateD != null && stateD.getValue(0) != null)
                    valueD = stateD.getValue(0);
                if (stateD2 != null && stateD2.getValue(0) != null)
                    valueD2 = stateD2.getValue(0);

                // A flag is true only when the text is "true" in any letter case; a missing state
                // or value gives false.
                this.isOn = triggerValueD != null && Boolean.parseBoolean(triggerValueD.getValue());
                this.isAlarm = alarmValueD != null && Boolean.parseBoolean(alarmValueD.getValue());
                if (valueD != null)
                {
                    // The format follows the found descriptor's own class id, not the key it was
                    // looked up under.
                    switch (stateD.getState_clsid())
                    {
                        case DATE:
                            // DATE and TIME text must be decimal epoch milliseconds, or
                            // Long.parseLong throws NumberFormatException; the default locale and
                            // time zone apply.
                            value1 = new SimpleDateFormat("dd MMMM yyyy").format(new Date(Long.parseLong(valueD.getValue())));
                            break;
                        case TIME:
                            // Unlike DateDetailView, times include seconds. Example: "90000000" in
                            // UTC gives "01:00:00".
                            value1 = new SimpleDateFormat("HH:mm:ss").format(new Date(Long.parseLong(valueD.getValue())));
                            break;
                        default:
                            // Any other state is shown as its raw value text.
                            value1 = valueD.getValue();
                            break;
                    }
                    unit1 = valueD.getUnit();
                }
                if (valueD2 != null)
                {
                    // The secondary value is formatted by the same rules, keyed on stateD2's class
                    // id.
                    switch (stateD2.getState_clsid())
                    {
                        case DATE:
                            value2 = new SimpleDateFormat("dd MMMM yyyy").format(new Date(Long.parseLong(valueD2.getValue())));
                            break;
                        case TIME:
                            value2 = new SimpleDateFormat("HH:mm:ss").format(new Date(Long.parseLong(valueD2.getValue())));
                            break;
                        default:
                            value2 = valueD2.getValue();
                            break;
                    }
                    unit2 = valueD2.getUnit();
                }
            }
        }
    }

    /**
     * No ActionPermHolder is supplied for this fragment.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }


}
