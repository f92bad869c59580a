package com.belritix.smartlib.business.ui.group.actioncontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belritix.smartlib.R;

/**
 * Widget affichant une layout comportant 2 boutons "chaud" et "froid" .
 */
public class GroupActionControlThermHeatModeView extends LinearLayout {

	/**
	 * Neither button keeps a selected state; the widget only reports which one was clicked.
	 */
	private ImageButton ibModeWarm;
	private ImageButton ibModeCool;

	/**
	 * Only one listener is kept. A new one replaces the old one, and with null every click is
	 * ignored.
	 */
	private OnActionCLickListener listener;

	/**
	 * .
	 * Interface definition for a callback to be invoked when a view is clicked.
	 */
	public interface OnActionCLickListener {

		/**
		 * .
		 * Called when a ibModeWarm on view has been clicked.
		 */
		void onClickWarm();

		/**
		 * .
		 * Called when a ibModeCool on view has been clicked.
		 */
		void onClickCool();
	}

	/**
	 * Simple constructor to use when creating a view from code.
	 *
	 * @param context The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public GroupActionControlThermHeatModeView(final Context context) {
		super(context);
		// Instanciation du layout
		LayoutInflater.from(context).inflate(R.layout.control_group_action_therm_heatmode,
				this, true);

		// Récupération des widgets
		this.ibModeWarm = (ImageButton) findViewById(R.id.ibModeWarm);
		this.ibModeCool = (ImageButton) findViewById(R.id.ibModeCool);

		this.ibModeWarm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// A click with no listener set is dropped.
				if (GroupActionControlThermHeatModeView.this.listener != null) {
					GroupActionControlThermHeatModeView.this.listener.onClickWarm();
				}
			}
		});
		this.ibModeCool.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (GroupActionControlThermHeatModeView.this.listener != null) {
					GroupActionControlThermHeatModeView.this.listener.onClickCool();
				}
			}
		});
	}

	/**
	 * Definit le OnActionCLickListener.
	 *
	 * @param listener .
	 */
	public void setOnActionCLickListener(final OnActionCLickListener listener) {
		this.listener = listener;
	}
}
