/*
 * Shows a hygrostat's measured humidity, setpoint and running state, and lets the user switch it
 * on or off and change its setpoint. stateManagement copies device states into fields,
 * refreshViewImpl paints those fields, and refreshViewAction attaches or removes listeners
 * according to actionPermHolder. Setpoint edits come from the seek bar or from the minus and plus
 * buttons, which repeat every 200 ms while held. Every edit ends in onStopTrackingTouch, which
 * waits one second without further edits, then writes the setpoint into the device state and sends
 * a value action. The constructor must look up the views before it calls refreshView and
 * refreshViewAction, because both use them.
 */
package com.belritix.smartlib.business.ui.airtreatment;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.airtreatment.HygrostatActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

/**
 * Vue de detail d'un hygrostat.
 */
public class HygrostatDetailView extends BaseDetailView {

	/**
	 * The pending one-second send. A new stop or a repeat step cancels it, so a burst of edits
	 * within a second sends only the last value.
	 */
	private Timer incrementationTimer;
	private TimerTask incrementationTimerTask;

	/**
	 * Read by refreshViewAction and by the send task to decide which listeners and actions are
	 * enabled. getActionPermHolder returns this same instance.
	 */
	HygrostatActionPermHolder actionPermHolder = new HygrostatActionPermHolder();

	// Etat du device
	private boolean isOn = false;

    /**
     * Decides what the next background click sends: true sends OFF, false sends ON. The click
     * handler flips it at once, and stateManagement overwrites it from the lock state.
     */
    private boolean isLocked = false;

    // Consigne et humidite
	private int setpoint = 0;
	/**
	 * Whole numbers, because device values are rounded when read. The setpoint also serves as the
	 * seek bar progress, and the buttons keep it within 0 to 100.
	 */
	private int humidity = 0;
    /**
     * The humidity unit is stored from getUnit without a check, which is why refreshViewImpl tests
     * both units for null.
     */
    private String setpoint_unit = "";
    private String humidity_unit = "";


	// view elements
	private TextView tvCurrentConsigne, tvCurrentHumidite;
	private View rlHygroBG;
	private ImageView ivDehumidifier;
	private ImageView stateDevice;
	private View ivDecrement, ivIncrement;
	private SeekBar sbConsigne;
	/**
	 * Bound to the looper of the thread that builds this view. It runs the 200 ms repeat steps of
	 * the buttons.
	 */
	private Handler incrementationHandler = new Handler();
	/**
	 * True while a minus or plus button is held. The repeat runnables stop once
	 * onStopTrackingTouch clears it.
	 */
	private boolean touched = false;

	public HygrostatDetailView(final StockedDevice stockedDevice, final DeviceDescriptor device, final Context context) {
		super(stockedDevice, device, context);
		// Autorisation management
		authorizationManagement();

		/*
		 * INITIALISATION DE LA VIEW
		 */
		addView(LayoutInflater.from(context).inflate(R.layout.control_hygrostat, null));

		// Set transparent background
		setBackgroundColor(Color.TRANSPARENT);

		tvCurrentConsigne = (TextView) findViewById(R.id.tvConsignePercent);
		tvCurrentHumidite = (TextView) findViewById(R.id.tvHumiditePercent);
		rlHygroBG = findViewById(R.id.rlThermoGB);
		ivDehumidifier = (ImageView) findViewById(R.id.ivDehumidifier);
		 stateDevice = (ImageView) findViewById(R.id.stateDevice);
		ivDecrement = findViewById(R.id.ivDecrement);
		ivIncrement = findViewById(R.id.ivIncrement);
		sbConsigne = (SeekBar) findViewById(R.id.sbTemperature);

		/*
		 *
		 *
		 * INITIALISATION GRAPHIQUE AVEC L'ETAT DU DEVICE
		 */
		refreshView();

		/*
		 *
		 *
		 * INITIALISATION DES ACTIONS
		 */
		refreshViewAction();
	}

	/**
	 * Met a jour la vue (elements graphiques)
	 */
	@Override
	public void refreshViewImpl() {
		// The setpoint text is also set as the seek bar's accessibility description.
		sbConsigne.setContentDescription(setpoint + (setpoint_unit == null ? "" : setpoint_unit));
		sbConsigne.setProgress(setpoint);
		tvCurrentHumidite.setText(humidity + (humidity_unit == null ? "" : humidity_unit));
		tvCurrentConsigne.setText(setpoint + (setpoint_unit == null ? "" : setpoint_unit));
		// The main icon follows the working state (isOn), while the stateDevice icon changes only
		// in the click handler.
		ivDehumidifier.setImageResource(isOn ? R.drawable.device_hygrostat_marche : R.drawable.device_hygrostat_arret);
	}

	/**
	 * Met a jour les ecouteurs de callback d'action sur les <code>View</code>
	 */
	@Override
	public void refreshViewAction() {
		// Si l'action on ou off est possible
		if (actionPermHolder.actionOnEnabled || actionPermHolder.actionOffEnabled) {
			// Example: with isLocked false and ON allowed, a click sends ON, sets isLocked true
			// and shows the on icon. The next click sends OFF only if OFF is allowed; otherwise
			// the click does nothing.
			rlHygroBG.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Icon, accessibility text and isLocked switch right away, before the device reports its
					// new state.
					if (isLocked && actionPermHolder.actionOffEnabled) {
						executeAction(DevicePropertyEnum.TOR_SW.toString(), DeviceActionEnum.OFF.toString(), 0, null);
						isLocked = false;

                        stateDevice.setImageResource(R.drawable.hygrostat_off);
                        tvCurrentConsigne.setContentDescription(getActivity().getString(R.string.common_allumer_hygrostat));
					} else if (!isLocked && actionPermHolder.actionOnEnabled) {
						executeAction(DevicePropertyEnum.TOR_SW.toString(), DeviceActionEnum.ON.toString(), 0, null);
						isLocked = true;

                        stateDevice.setImageResource(R.drawable.hygrostat_on);
                        tvCurrentConsigne.setContentDescription(getActivity().getString(R.string.common_eteindre_hygrostat));
					}
				}
			});
		} else {
			// When neither ON nor OFF is allowed, the background ignores clicks.
			rlHygroBG.setOnClickListener(null);
		}

		// Si l'action de valeur est possible
		if (actionPermHolder.actionValueEnabled) {
			// Enable sb
			sbConsigne.setEnabled(true);
			sbConsigne.setFocusable(true);

			// Init listener
			sbConsigne.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) {
                    // Releasing the seek bar takes the same delayed-send path as releasing a
                    // button.
                    HygrostatDetailView.this.onStopTrackingTouch();
				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) {
					// Refresh is blocked from the start of a drag until the send task sets
					// authorizeRefresh back to true.
					HygrostatDetailView.this.authorizeRefresh = false;
					setpoint = seekBar.getProgress();
					tvCurrentConsigne.setText(setpoint + setpoint_unit);
				}

				@Override
				public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
					// Si l'action vient de l'utilisateur
					if (fromUser) {
						// Mettre à jour le texte de pourcentage
						setpoint = seekBar.getProgress();
						// Only user moves update the setpoint here; setProgress calls from code
						// arrive with fromUser false.
						tvCurrentConsigne.setText(setpoint + setpoint_unit);
					}

				}
			});

			// Enable overrides images
			ivDecrement.setVisibility(View.VISIBLE);
			ivDecrement.setFocusable(true);
			ivDecrement.setOnClickListener(null);
			ivDecrement.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The first step happens on press, then updateDecrement repeats after 200
						// ms. Example: at 50, holding for about one second reaches roughly 45.
						if (sbConsigne.getProgress() > 0) {
							HygrostatDetailView.this.authorizeRefresh = false;
							sbConsigne.setProgress(sbConsigne.getProgress() - 1);
							setpoint = sbConsigne.getProgress();
							tvCurrentConsigne.setText(setpoint + setpoint_unit);
							touched = true;
							incrementationHandler.postDelayed(updateDecrement, 200);
						}
						return false;
					// Release or cancel stops the repeats and schedules the one-second send.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
                        HygrostatDetailView.this.onStopTrackingTouch();
						return false;
					}
					return false;
				}
			});

			ivIncrement.setVisibility(View.VISIBLE);
			ivIncrement.setFocusable(true);
			ivIncrement.setOnClickListener(null);
			ivIncrement.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Mirrors the minus button, with 100 as the upper bound instead of 0.
						if (sbConsigne.getProgress() < 100) {
							HygrostatDetailView.this.authorizeRefresh = false;
							sbConsigne.setProgress(sbConsigne.getProgress() + 1);
							setpoint = sbConsigne.getProgress();
							tvCurrentConsigne.setText(setpoint + setpoint_unit);
							touched = true;
							incrementationHandler.postDelayed(updateIncrement, 200);
						}
						return false;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
                        HygrostatDetailView.this.onStopTrackingTouch();
						return false;
					}
					return false;
				}
			});
		}
		// Sinon on masque les ressources
		else {
			// Disable sb
			sbConsigne.setOnSeekBarChangeListener(null);
			// Without the value permission, the seek bar and both buttons are detached and hidden,
			// so the setpoint cannot be edited.
			sbConsigne.setFocusable(false);
			sbConsigne.setEnabled(false);

			// Disable overrides images
			ivDecrement.setOnTouchListener(null);
			ivIncrement.setOnTouchListener(null);
			ivDecrement.setFocusable(false);
			ivIncrement.setFocusable(false);
			ivDecrement.setVisibility(View.GONE);
			ivIncrement.setVisibility(View.GONE);
		}
	}

	/**
	 * Synchronized, so overlapping calls from the seek bar and the buttons replace the pending
	 * timer one at a time. It returns without scheduling anything when device is null.
	 */
	public synchronized void onStopTrackingTouch() {
		if(device == null) return;
		touched = false;
		if (incrementationHandler != null) {
			incrementationHandler.removeCallbacks(updateIncrement);
			incrementationHandler.removeCallbacks(updateDecrement);
		}
		if (incrementationTimer != null) {
			incrementationTimer.cancel();
		}
		if (incrementationTimerTask != null) {
			incrementationTimerTask.cancel();
		}

		// Each call creates a new Timer. The local copy lets the task cancel its own timer even
		// after the field has been replaced.
		final Timer timer = new Timer();
		incrementationTimer = timer;
		incrementationTimerTask = new TimerTask() {

			@Override
			public void run() {
                // Writes the chosen progress into the local device state, so stateManagement reads
                // this value back.
                HygrostatDetailView.this.device.setState(DeviceStateEnum.STATE_HYGROSTAT_CONSIGNE.toString(), Integer.toString(sbConsigne.getProgress()));
				HygrostatDetailView.this.authorizeRefresh = true;

				if (actionPermHolder.actionValueEnabled) {
                    // Example: with setpoint 45, the argument is "<Args><Arg><name>" + VALUE name
                    // + "</name><value>45</value></Arg></Args>".
                    HygrostatDetailView.this.executeAction(DevicePropertyEnum.HYGROSTAT_VA_CONSIGNE.toString(), DeviceActionEnum.VALUE.toString(),
                            0, "<Args><Arg><name>" + PropertyValueEnum.VALUE.toString() + "</name><value>"
                            + setpoint + "</value></Arg></Args>");
				}
				timer.cancel();
			}
		};

		// Executes the TimerTask after 1000ms
		incrementationTimer.schedule(incrementationTimerTask, 1000);
	}

	// Incrémentation
	private Runnable updateIncrement = new Runnable() {

		@Override
		public void run() {
			// Each repeat step cancels any pending send, so nothing is sent mid-hold. Stepping
			// stops at 100 or once touched is false.
			if (incrementationTimer != null) {
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null) {
				incrementationTimerTask.cancel();
			}
			if (touched && sbConsigne.getProgress() < 100) {
				sbConsigne.setProgress(sbConsigne.getProgress() + 1);
				setpoint = sbConsigne.getProgress();
				tvCurrentConsigne.setText(setpoint + setpoint_unit);
				incrementationHandler.postDelayed(this, 200);
			}
		}
	};

	// Décrémentation
	private Runnable updateDecrement = new Runnable() {

		@Override
		public void run() {
			// Mirrors updateIncrement, stepping down and stopping at 0.
			if (incrementationTimer != null) {
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null) {
				incrementationTimerTask.cancel();
			}
			if (touched && sbConsigne.getProgress() > 0) {
				sbConsigne.setProgress(sbConsigne.getProgress() - 1);
				setpoint = sbConsigne.getProgress();
				tvCurrentConsigne.setText(setpoint + setpoint_unit);
				incrementationHandler.postDelayed(this, 200);
			}
		}
	};

	/**
	 * Met a jour l'état du device
	 */
	@Override
	protected void stateManagement() {
		if (device != null) {
			// On execute la majStatus uniquement si une des conditions est remplie
			// - l'action n'a pas été executé
			// - l'action a été executé il y a plus de 3 sec
			if (lastExecutionActionTime == 0 || lastExecutionActionTime + 3000 < System.currentTimeMillis()) {

                StateDescriptor stateDescriptor = device.getState(DeviceStateEnum.VALUE.toString());
                ValueDescriptor valueDescriptor;
                // On recupere l'etat de Humidite
                if (stateDescriptor != null) {
                    // Example: "45.5" becomes 46 through Math.round. A non-numeric value makes
                    // Double.parseDouble throw NumberFormatException.
                    if (stateDescriptor.getValue(0) != null) {
                        valueDescriptor = stateDescriptor.getValue(0);
                        // A decimal value is rounded to the nearest whole number.
                        humidity = valueDescriptor != null ? (int) Math.round(Double.parseDouble(valueDescriptor.getValue())) : 0;
                        // Whatever getUnit returns, null included, is kept as the humidity unit.
                        humidity_unit = valueDescriptor != null ? valueDescriptor.getUnit() : "";
                    }
                }
				// On recupere l'etat de la consigne
				stateDescriptor = device.getState(DeviceStateEnum.STATE_HYGROSTAT_CONSIGNE.toString());

				// Si on a une valeur non null
				if (stateDescriptor != null) {
					if (stateDescriptor.getValue(0) != null) {
                        // Trouver la valeur
                        final ValueDescriptor valueDescriptor2 = stateDescriptor.getValue(0);

                        // On convertit la valeur en entier
                        setpoint = valueDescriptor2 != null ? (int) Math.round(Double.parseDouble(valueDescriptor2.getValue())) : 0;
                        // Unlike the humidity unit, a null setpoint unit falls back to an empty
                        // string.
                        setpoint_unit = valueDescriptor2 != null && valueDescriptor2.getUnit() != null ? valueDescriptor2.getUnit() : "";
                    }
				}

				// On recupere l'etat de fonctionnement
				stateDescriptor = device.getState(DeviceStateEnum.STATE_HYGROSTAT_WORKING.toString());

				// Si on a une valeur non null
				if (stateDescriptor != null) {
					// Boolean.parseBoolean gives true only for "true" in any letter case; any
					// other text gives false.
					if (stateDescriptor.getValue(0) != null) {
                    // Trouver la valeur
                    final ValueDescriptor valueDescriptor2 = stateDescriptor.getValue(0);

                    // On regarde si cela vaut true ou false converti en bool
						isOn = (valueDescriptor2 != null ? Boolean.parseBoolean(valueDescriptor2.getValue()) : false);
					}
				}

				// On recupere l'etat du blocage
				stateDescriptor = device.getState(DeviceStateEnum.STATE_HYGROSTAT_LOCK.toString());

				// Si on a une valeur non null
				if (stateDescriptor != null) {
					// The lock state read here decides whether the next background click sends ON
					// or OFF.
					if (stateDescriptor.getValue(0) != null) {
						// Trouver la valeur
						final ValueDescriptor valueDescriptor2 = stateDescriptor.getValue(0);

						// On regarde si cela vaut true ou false converti en bool
						isLocked = (valueDescriptor2 != null ? Boolean.parseBoolean(valueDescriptor2.getValue()) : false);
					}
				}
			}
		}
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

}
