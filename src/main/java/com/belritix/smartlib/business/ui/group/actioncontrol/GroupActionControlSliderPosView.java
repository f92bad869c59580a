package com.belritix.smartlib.business.ui.group.actioncontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;

/**
 * Widget contrôle affichant un slider et l'état actuel de la position par un pourcentage.
 */
public class GroupActionControlSliderPosView extends LinearLayout {

	/**
	 * Every SeekBar event is forwarded to this listener unchanged. With null, only the value label
	 * is updated.
	 */
	private SeekBar.OnSeekBarChangeListener listener;

	private TextView tvTitle;
	private SeekBar sbValue;
	private TextView tvValue;
	
	/**
	 * Appended directly after the number with no space: progress 42 with "%" shows "42%".
	 */
	private String unity = "%";
	

	/**
	 * Crée ce widget "LinearLayout" basé sur un layout.
	 */
	public GroupActionControlSliderPosView(final Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.control_group_action_slider_pos, this, true);

		//Récupération des widgets
		this.tvTitle = (TextView) findViewById(R.id.tvTitle);
		this.sbValue = (SeekBar) findViewById(R.id.sbValue);
		this.tvValue = (TextView) findViewById(R.id.tvValue);

		this.sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				if (GroupActionControlSliderPosView.this.listener != null) {
					GroupActionControlSliderPosView.this.listener.onStopTrackingTouch(seekBar);
				}
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
				if (GroupActionControlSliderPosView.this.listener != null) {
					GroupActionControlSliderPosView.this.listener.onStartTrackingTouch(seekBar);
				}
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				// The label is updated before the listener is called, for both user and
				// programmatic changes.
				GroupActionControlSliderPosView.this.tvValue.setText(progress+GroupActionControlSliderPosView.this.unity);
				if (GroupActionControlSliderPosView.this.listener != null) {
					GroupActionControlSliderPosView.this.listener.onProgressChanged(seekBar, progress, fromUser);
				}
			}
		});
	}

	/**
	 * Permet de définir l'action listener pour le slider.
	 * @param onPositionActionListener
	 */
	public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener onPositionActionListener) {
		this.listener = onPositionActionListener;
	}

	/**
	 * Permet d'activer/désactiver le slider
	 * @param enabled
	 */
	public void setSliderEnabled(final boolean enabled) {
		if (this.sbValue != null) {
			this.sbValue.setEnabled(enabled);
		}
		if (this.tvValue != null) {
			if (enabled) {
				this.tvValue.setTextColor(this.getContext()
						.getResources().getColor(R.color.material_white_text));
			} else {
				this.tvValue.setTextColor(this.getContext()
						.getResources().getColor(R.color.material_disabled_button_text));
			}
			
		}
	}
	

	/**
	 * Definit la position du curseur du slider.
	 * @param value
	 */
	public synchronized void setProgress(final int value) {
		if (this.sbValue != null) {
			// Ignored while the user is pressing the bar, so an outside update cannot pull the
			// thumb away during a drag.
			if (!this.sbValue.isPressed()) {
				this.sbValue.setProgress(value);
			}
		}
	}

	/**
	 * Définit la valeur maximum du slider
	 * @param max
	 */
	public synchronized void setMax(final int max) {
		if (this.sbValue != null) {
			if (!this.sbValue.isPressed()) {
				// Same rule as setProgress: a new maximum is dropped while the bar is pressed.
				this.sbValue.setMax(max);
			}
		}
	}
	
	
	/**
	 * Retourne la "String" définissant l'unité utilisé pour l'affichage du taux d'exécution suivant
	 * l'aspect du widget (%/°/ %-%%).
	 * @return
	 */
	public String getUnity() {
		return this.unity;
	}

	/**
	 * Définit la "String" définissant l'unité utilisé pour l'affichage du taux d'exécution suivant
	 * l'aspect du widget (/% /°/ %-%%).
	 * @param unity
	 */
	public void setUnity(final String unity) {
		// Takes effect on the next progress change; the text already shown is not rewritten.
		this.unity = unity;
	}
	
	/**
	 * Définit le libéllé du titre du widget.
	 *
	 * @param title
	 */
	public void setTitle(final CharSequence title) {
		if (this.tvTitle != null) {
			// A null title hides the label with GONE, while an empty one still shows it.
			this.tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
			this.tvTitle.setText(title);
		}
	}

	/**
	 * Définit le libéllé du titre du widget.
	 *
	 * @param resid représentant l'ID à afficher
	 */
	public void setTitle(final int resid) {
		if (this.tvTitle != null) {
			this.tvTitle.setVisibility(resid > 0 ? View.VISIBLE : View.GONE);
			if (resid > 0) {
				this.tvTitle.setText(resid);
			}
		}
	}
}
