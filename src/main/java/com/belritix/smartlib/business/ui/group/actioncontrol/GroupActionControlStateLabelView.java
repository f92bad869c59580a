package com.belritix.smartlib.business.ui.group.actioncontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;

/**
 * Widget contrôle affichant un texte suivi d'un icon.
 */
public class GroupActionControlStateLabelView extends LinearLayout {

	private TextView tvValue;
	/**
	 * The icon is shown by the first setImageResource call, and nothing in this class hides it
	 * again.
	 */
	private ImageView ivIcon;

	/**
	 * Crée ce widget "LinearLayout" basé sur un layout.
	 */
	public GroupActionControlStateLabelView(final Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.control_group_state_label,
				this, true);

		//Récupération des widgets
		this.tvValue = (TextView) findViewById(R.id.tvValue);
		this.ivIcon = (ImageView) findViewById(R.id.ivIcon);
	}

	/**
	 * Définit le libéllé du texte.
	 * @param value
	 */
	public synchronized void setText(final String value) {
		if (this.tvValue != null) {
			// The value is shown as given; no unit or formatting is added.
			this.tvValue.setText(value);
		}
	}
	/**
	 * Définit l'image de l'icon et l'affiche.
	 * @param res La ressource a afficher
	 */
	public synchronized void setImageResource(final int res) {
		if (this.ivIcon != null) {
			this.ivIcon.setVisibility(View.VISIBLE);
			this.ivIcon.setImageResource(res);
		}
	}
}
