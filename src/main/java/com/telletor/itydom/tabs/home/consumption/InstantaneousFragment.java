/*
 * Polls one meter device while the screen is resumed and shows one value from it. onResume posts
 * the refresh runnable at once. Each run starts a v2_RefreshDeviceTask for RtData's device key if
 * no task is still running, then reposts itself. onPause removes the runnable and cancels the
 * task. The task's listener hands the refreshed device to showValue, which writes into valueLabel.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.v2_RefreshDeviceTask;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.telletor.itydom.tabs.generic.TelletorFragmentDialog;

import data.consumption.rt.RtData;

import helpers.StringHelper;

import java.util.List;

import model.consumption.rt.RtDataTypeEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

/**
 * The meter's real-time value for the dashboard's energy, read from the box every 3 s while the
 * screen shows: the value of its real-time state at the energy's index among the meter's energies
 * (as RtData lists them), else its only value.
 */
public class InstantaneousFragment extends TelletorFragmentDialog {

	/**
	 * Milliseconds between runs, counted from the end of each run, not from when its task ends.
	 */
	private static final int REFRESH_DELAY = 3000;

	private TextView valueLabel;
	private RtDataTypeEnum energy;
	private v2_RefreshDeviceTask refreshTask;
	/**
	 * Created with the fragment, so the runnable and showValue's label updates run on that
	 * thread's looper.
	 */
	private final Handler handler = new Handler();

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// A run that arrives when the fragment is not resumed ends the loop without reposting.
			if (!isResumed()) {
				return;
			}
			String deviceKey = RtData.getInstance().getDeviceKey();
			// A tick that finds a task still running, or no device key yet, starts nothing but
			// still reposts, so slow refreshes never pile up.
			if (deviceKey != null && (refreshTask == null || refreshTask.getStatus() == AsyncTask.Status.FINISHED)) {
				refreshTask = new v2_RefreshDeviceTask((AppCompatActivity) getActivity(), deviceKey);
				refreshTask.setOnDeviceRefreshedListener(new v2_RefreshDeviceTask.OnDeviceRefreshedListener() {
					@Override
					public void onDeviceRefreshedListener(DeviceDescriptor device, boolean haveStateChanged) {
						showValue(device);
					}
				});
				refreshTask.execute();
			}
			handler.postDelayed(this, REFRESH_DELAY);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.consumption_instantaneous_layout, container, false);

		// The dashboard this screen was opened from gives the energy
		Fragment dashboard = getFragmentManager().findFragmentByTag(ConsumptionDashboardFragment.RT_FRAGMENT_TAG);
		if (dashboard instanceof ConsumptionDashboardFragment) {
			energy = ((ConsumptionDashboardFragment) dashboard).getEnergy();
		}

		String title = "";
		if (energy != null) {
			// getIdentifier returns 0 when no string has that name, so the title part stays empty.
			int resId = getResources().getIdentifier(StringHelper.clsidToResName(energy.getLabelClsid()), "string", getActivity().getPackageName());
			if (resId > 0) {
				title = getResources().getString(resId);
			}
		}
		((TextView) rootView.findViewById(R.id.instantaneous_title_label)).setText(getResources().getString(R.string.rt_instantaneous) + " : " + title);
		valueLabel = (TextView) rootView.findViewById(R.id.instantaneous_value_label);
		// Placeholder until the first refresh delivers a value.
		valueLabel.setText("-");

		prepareForTablets();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// post rather than postDelayed, so the first refresh starts immediately.
		handler.post(refresh);
	}

	@Override
	public void onPause() {
		// The runnable is removed before the task is cancelled, so no new task can start
		// afterwards; nulling the task lets the next onResume start a fresh one.
		handler.removeCallbacks(refresh);
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		super.onPause();
	}

	private void showValue(DeviceDescriptor device) {
		if (valueLabel == null) {
			return;
		}
		StateDescriptor state = device.getState(DeviceStateEnum.REALTIME_VALUE.toString());
		ValueDescriptor shown = null;
		if (state != null) {
			List<RtDataTypeEnum> energies = RtData.getInstance().getDataTypeList();
			if (energies != null && energies.contains(energy)) {
				// The value index follows RtData's energy order: if the list holds three energies
				// and this one is third, getValue(2) is read.
				shown = state.getValue(energies.indexOf(energy));
			}
			// Fallback when the energy did not match or gave no value; it applies only when the
			// state has exactly one index.
			if (shown == null && state.getIndexes().size() == 1) {
				shown = state.getValue(state.getIndexes().iterator().next());
			}
		}

		if (shown == null || shown.getValue() == null) {
			valueLabel.setText("-");
		} else {
			// A unit follows after a space: value "230" with unit "W" shows "230 W"; without a
			// unit, only the value shows.
			valueLabel.setText(shown.getUnit() != null ? shown.getValue() + " " + shown.getUnit() : shown.getValue());
		}
	}
}
