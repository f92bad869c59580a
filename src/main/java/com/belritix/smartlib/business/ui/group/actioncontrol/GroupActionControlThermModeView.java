package com.belritix.smartlib.business.ui.group.actioncontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belritix.smartlib.R;

/**
 * Widget affichant une layout comportant 5 boutons "Confort","Réduit","Eco",
 * "Hors gel" et "Off" .
 */
public class GroupActionControlThermModeView extends LinearLayout {

	/**
	 * Five mode buttons, each wired to exactly one callback of OnActionCLickListener. No selected
	 * mode is stored in this class.
	 */
	private ImageButton ibModeConfort;
	private ImageButton ibModeReduit;
	private ImageButton ibModeEco;
	private ImageButton ibModeHorsgel;
	private ImageButton ibModeOff;

	/**
	 * Only one listener is kept, replaced by each call to the setter. With null every click is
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
		 * Called when a ibModeConfort on view has been clicked.
		 */
		void onClickComfort();

		/**
		 * .
		 * Called when a ibModeReduit on view has been clicked.
		 */
		void onClickReduce();

		/**
		 * .
		 * Called when a ibModeEco on view has been clicked.
		 */
		void onClickEco();

		/**
		 * .
		 * Called when a ibModeHorsgel on view has been clicked.
		 */
		void onClickProtec();

		/**
		 * .
		 * Called when a ibModeOff on view has been clicked.
		 */
		void onClickOff();
	}

	/**
	 * Simple constructor to use when creating a view from code.
	 *
	 * @param context The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public GroupActionControlThermModeView(final Context context) {
		super(context);
		// Instanciation du layout
		LayoutInflater.from(context).inflate(R.layout.control_group_action_therm_mode,
				this, true);

		// Récupération des widgets
		this.ibModeConfort = (ImageButton) findViewById(R.id.ibModeConfort);
		this.ibModeReduit = (ImageButton) findViewById(R.id.ibModeReduit);
		this.ibModeEco = (ImageButton) findViewById(R.id.ibModeEco);
		this.ibModeHorsgel = (ImageButton) findViewById(R.id.ibModeHorsgel);
		this.ibModeOff = (ImageButton) findViewById(R.id.ibModeOff);

		this.ibModeConfort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (GroupActionControlThermModeView.this.listener != null) {
					GroupActionControlThermModeView.this.listener.onClickComfort();
				}
			}
		});
		// The Reduit button reports through onClickReduce.
		this.ibModeReduit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (GroupActionControlThermModeView.this.listener != null) {
					GroupActionControlThermModeView.this.listener.onClickReduce();
				}
			}
		});
		this.ibModeEco.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (GroupActionControlThermModeView.this.listener != null) {
					GroupActionControlThermModeView.this.listener.onClickEco();
				}
			}
		});
		// The Horsgel button reports through onClickProtec, whose name differs from the field
		// name.
		this.ibModeHorsgel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (GroupActionControlThermModeView.this.listener != null) {
					GroupActionControlThermModeView.this.listener.onClickProtec();
				}
			}
		});
		this.ibModeOff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (GroupActionControlThermModeView.this.listener != null) {
					GroupActionControlThermModeView.this.listener.onClickOff();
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
	 * Définit l'état "Activé ou non" du bouton.
	 *
	 * @param enabled boolean true pour activer
	 */
	public void setButtonComfortEnabled(final boolean enabled) {
		if (this.ibModeConfort != null) {
			// A disabled button stays on screen but does not fire its click, so its callback is
			// not called.
			this.ibModeConfort.setEnabled(enabled);
		}
	}

	/**
	 * Définit l'état "Activé ou non" du bouton.
	 *
	 * @param enabled boolean true pour activer
	 */
	public void setButtonReduceEnabled(final boolean enabled) {
		if (this.ibModeReduit != null) {
			this.ibModeReduit.setEnabled(enabled);
		}
	}

	/**
	 * Définit l'état "Activé ou non" du bouton.
	 *
	 * @param enabled boolean true pour activer
	 */
	public void setButtonEcoEnabled(final boolean enabled) {
		if (this.ibModeEco != null) {
			this.ibModeEco.setEnabled(enabled);
		}
	}

	/**
	 * Définit l'état "Activé ou non" du bouton.
	 *
	 * @param enabled boolean true pour activer
	 */
	public void setButtonHorsgelEnabled(final boolean enabled) {
		if (this.ibModeHorsgel != null) {
			this.ibModeHorsgel.setEnabled(enabled);
		}
	}

	/**
	 * Définit l'état "Activé ou non" du bouton.
	 *
	 * @param enabled boolean true pour activer
	 */
	public void setButtonOffEnabled(final boolean enabled) {
		if (this.ibModeOff != null) {
			this.ibModeOff.setEnabled(enabled);
		}
	}

	/**
	 * Définit la visibilité du bouton Off.
	 *
	 * @param visibility int constant View.VISIBLE, View.INVISIBLE, View.GONE
	 */
	public void setButtonOffVisibility(final int visibility) {
		if (this.ibModeOff != null) {
			// GONE frees the button's space in the row, while INVISIBLE keeps it. The value is
			// passed on without any check.
			this.ibModeOff.setVisibility(visibility);
		}
	}

	/**
	 * Définit la visibilité du bouton Confort.
	 *
	 * @param visibility int constant View.VISIBLE, View.INVISIBLE, View.GONE
	 */
	public void setButtonComfortVisibility(final int visibility) {
		if (this.ibModeConfort != null) {
			this.ibModeConfort.setVisibility(visibility);
		}
	}

	/**
	 * Définit la visibilité du bouton Reduire.
	 *
	 * @param visibility int constant View.VISIBLE, View.INVISIBLE, View.GONE
	 */
	public void setButtonReduceVisibility(final int visibility) {
		if (this.ibModeReduit != null) {
			this.ibModeReduit.setVisibility(visibility);
		}
	}

	/**
	 * Définit la visibilité du bouton Eco.
	 *
	 * @param visibility int constant View.VISIBLE, View.INVISIBLE, View.GONE
	 */
	public void setButtonEcoVisibility(final int visibility) {
		if (this.ibModeEco != null) {
			this.ibModeEco.setVisibility(visibility);
		}
	}

	/**
	 * Définit la visibilité du bouton Hors Gel.
	 *
	 * @param visibility int constant View.VISIBLE, View.INVISIBLE, View.GONE
	 */
	public void setButtonHorsgelVisibility(final int visibility) {
		if (this.ibModeHorsgel != null) {
			this.ibModeHorsgel.setVisibility(visibility);
		}
	}

	/**
	 * Définit la ressource de l'image du bouton Confort.
	 *
	 * @param resid identifiant de la ressource
	 */
	public void setButtonComfortImageResource(final int resid) {
		if (this.ibModeConfort != null) {
			// Only the Confort and Reduit buttons can have their image changed here. The other
			// three keep the image set by the layout.
			this.ibModeConfort.setImageResource(resid);
		}
	}

	/**
	 * Définit la ressource de l'image du bouton Reduire.
	 *
	 * @param resid identifiant de la ressource
	 */
	public void setButtonReduceImageResource(final int resid) {
		if (this.ibModeReduit != null) {
			this.ibModeReduit.setImageResource(resid);
		}
	}
}
