package com.telletor.itydom.tabs.home.consumption;

import android.view.View;
import android.widget.Button;

import com.telletor.itydom.tabs.generic.TelletorFragmentDialog;

import model.consumption.rt.RtDataTypeEnum;

/**
 * Screen over the consumption dashboard showing one energy's figures, with a button that
 * initialises them. Shown in the dashboard's frame, or as a dialog on large screens.
 */
public abstract class GenericConsumptionFragment extends TelletorFragmentDialog {

	protected Button initButton;
	/**
	 * True once the figures of the energy were read from the loaded data.
	 */
	protected boolean isData;
	protected RtDataTypeEnum energy;
	/**
	 * Unit of the figures shown, the energy's once they are read.
	 */
	protected String unity;

	public void initValues(RtDataTypeEnum energy) {
		this.energy = energy;
	}

	/**
	 * Called when new consumption data was loaded.
	 */
	public abstract void onDataUpdated();

	/**
	 * Called when a command sent for the figures failed.
	 */
	public abstract void commandFailure();

	public abstract View.OnClickListener getOnInitClickListener();
}
