package com.belritix.smartlib.business.ui.group.actioncontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;

/**
 * Widget affichant une layout comportant 2 boutons "Allumer" et "Eteindre" .
 */
public class GroupActionControlDoubleButtonView extends LinearLayout {

	/**
	 * The three child views come from the inflated layout. Every setter below does nothing when
	 * the matching view is absent from it.
	 */
	private TextView tvTitle;
	private Button bActionOn;
	private Button bActionOff;

	/**
	 * Only one listener is kept. Setting a new one replaces the old one, and null makes both
	 * buttons do nothing.
	 */
	private OnActionCLickListener listener;

	/**
	 * .
	 * Interface definition for a callback to be invoked when a view is clicked.
	 */
	public interface OnActionCLickListener {

		/**
		 * .
		 * Called when the on button has been clicked.
		 */
		void onClickOn();

		/**
		 * .
		 * Called when the off button has been clicked.
		 */
		void onClickOff();
	}

	/**
	 * Simple constructor to use when creating a view from code.
	 *
	 * @param context The Context the view is running in, through which it can
	 *                access the current theme, resources, etc.
	 */
	public GroupActionControlDoubleButtonView(final Context context) {
		// The layout is inflated into this view itself, so its children become direct children of
		// this LinearLayout and follow the vertical orientation set next.
		super(context);
		// Instanciation du layout
		LayoutInflater.from(context).inflate(R.layout.control_group_action_double_button,
				this, true);
		// Définition de l'orientantion verticale
		this.setOrientation(LinearLayout.VERTICAL);

		// Récupération des widgets
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		bActionOn = (Button) findViewById(R.id.bActionOn);
		bActionOff = (Button) findViewById(R.id.bActionOff);

		this.bActionOn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// A click that arrives while no listener is set is dropped, not queued.
				if (GroupActionControlDoubleButtonView.this.listener != null) {
					GroupActionControlDoubleButtonView.this.listener.onClickOn();
				}
			}
		});
		this.bActionOff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (GroupActionControlDoubleButtonView.this.listener != null) {
					GroupActionControlDoubleButtonView.this.listener.onClickOff();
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

	/**
	 * Definit le libéllé du titre du widget.
	 *
	 * @param title Chaine de caractères contenant le libéllé.
	 */
	public void setTitle(final CharSequence title) {
		if (this.tvTitle != null) {
			// A null title hides the label completely (GONE, no space kept). Any other value, even
			// an empty one, shows it.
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
			// Only a positive resource id shows the label; zero or a negative id hides it.
			this.tvTitle.setVisibility(resid > 0 ? View.VISIBLE : View.GONE);
			if (resid > 0) {
				this.tvTitle.setText(resid);
			}
		}
	}

	/**
	 * Définit l'état "Activé ou non" du bouton.
	 *
	 * @param enabled boolean true pour activer
	 */
	public void setButtonOnEnabled(final boolean enabled) {
		if (this.bActionOn != null) {
			this.bActionOn.setEnabled(enabled);
		}
	}

	/**
	 * Définit l'état "Activé ou non" du bouton.
	 *
	 * @param enabled boolean true pour activer
	 */
	public void setButtonOffEnabled(final boolean enabled) {
		if (this.bActionOff != null) {
			this.bActionOff.setEnabled(enabled);
		}
	}

	/**
	 * Définit le libéllé du bouton.
	 *
	 * @param label libéllé du bouton
	 */
	public void setButtonOnText(final CharSequence label) {
		if (this.bActionOn != null) {
			this.bActionOn.setText(label);
		}
	}

	/**
	 * Définit le libéllé du bouton.
	 *
	 * @param resid id du libéllé du bouton
	 */
	public void setButtonOnText(final int resid) {
		if (this.bActionOn != null) {
			this.bActionOn.setText(resid);
		}
	}

	/**
	 * Définit le libéllé du bouton.
	 *
	 * @param label libéllé du bouton
	 */
	public void setButtonOffText(final CharSequence label) {
		if (this.bActionOff != null) {
			this.bActionOff.setText(label);
		}
	}

	/**
	 * Définit le libéllé du bouton.
	 *
	 * @param resid id du libéllé du bouton
	 */
	public void setButtonOffText(final int resid) {
		if (this.bActionOff != null) {
			this.bActionOff.setText(resid);
		}
	}
}
