/*
 * Displays average, minimum and maximum readings as three text values, alongside three containers
 * that callers can show or hide independently. The constructor inflates the layout and looks up
 * all six views. The setters only write to those views and skip any the layout lacks. They neither
 * compute nor format values, so callers pass ready-made strings.
 */
package com.belritix.smartlib.business.ui.group.actioncontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;

/**
 * Widget contrôle affichant les valeurs moyenne, minimum et maximum.
 */
public class GroupActionControlStateSensorView extends LinearLayout {

	private TextView tvValueAvg;
	private TextView tvValueMin;
	private TextView tvValueMax;
	private LinearLayout llContainerMax;
	private LinearLayout llContainerMin;
	private LinearLayout llContainerAvg;

	/**
	 * Crée ce widget "LinearLayout" basé sur un layout.
	 */
	public GroupActionControlStateSensorView(final Context context) {
		super(context);

		// attachToRoot true puts the inflated widgets under this view, so the findViewById calls
		// below search them.
		LayoutInflater.from(context).inflate(R.layout.control_group_state_sensor,
				this, true);

		//Récupération des widgets
		this.llContainerAvg = (LinearLayout) findViewById(R.id.llContainerAvg);
		this.llContainerMin = (LinearLayout) findViewById(R.id.llContainerMin);
		this.llContainerMax = (LinearLayout) findViewById(R.id.llContainerMax);
		this.tvValueAvg = (TextView) findViewById(R.id.tvValueAvg);
		this.tvValueMin = (TextView) findViewById(R.id.tvValueMin);
		this.tvValueMax = (TextView) findViewById(R.id.tvValueMax);
	}

	/**
	 * Définit le texte d'une moyenne
	 * @param value
	 */
	public synchronized void setTextAvg(final String value) {
		if (this.tvValueAvg != null) {
			this.tvValueAvg.setText(value);
		}
	}
	
	/**
	 * Définit le texte d'un maximum
	 * @param value
	 */
	public synchronized void setTextMax(final String value) {
		if (this.tvValueMax != null) {
			this.tvValueMax.setText(value);
		}
	}
	
	/**
	 * Définit le texte d'une valeur mini
	 * @param value
	 */
	public synchronized void setTextMin(final String value) {
		if (this.tvValueMin != null) {
			this.tvValueMin.setText(value);
		}
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so a hidden container frees its space; text set earlier is
	 * kept and reappears when the container is enabled again.
	 */
	public synchronized void setAvgEnabled(final boolean enable) {
		if (this.llContainerAvg != null) {
			this.llContainerAvg.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Same show-or-hide rule as setAvgEnabled, applied to the minimum container.
	 */
	public synchronized void setMinEnabled(final boolean enable) {
		if (this.llContainerMin != null) {
			this.llContainerMin.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Same show-or-hide rule as setAvgEnabled, applied to the maximum container.
	 */
	public synchronized void setMaxEnabled(final boolean enable) {
		if (this.llContainerMax != null) {
			this.llContainerMax.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}
	
}
