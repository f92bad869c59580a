/*
 * Shows a device or group's measured value next to an editable setpoint, and lets the user change
 * the setpoint with a seek bar or with press-and-hold minus and plus buttons. stateManagement
 * reads the device states into the current value and the setpoint. authorizationManagement takes
 * the allowed range from the permission holder. refreshViewImpl draws these values, and the OK
 * button sends the setpoint as a CONTROL_VA_CONS VALUE action. While the user edits,
 * authorizeRefresh is cleared; onStopTrackingTouch sets it again one second after the last touch
 * ends.
 */
package com.belritix.smartlib.business.ui.universal;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.StockedGroup;

import holders.ActionPermHolder;
import holders.universal.UniversalControlActionPermHolder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.group.GroupDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public class UniversalControlDetailsFragment extends BaseDetailsFragment {
	/**
	 * Its actionConsValueEnable flag decides whether the editing controls are shown and wired, and
	 * its min and max fields bound the setpoint range.
	 */
	UniversalControlActionPermHolder actionPermHolder = new UniversalControlActionPermHolder();

	private TextView tvValue;
	private TextView tvConsigne;

	private SeekBar sbPercentage;
	private View ivDecrement;
	private View ivIncrement;
	private View rlVariatorControl;
	private Button bOk;

	/**
	 * The range defaults to 0..100. The seek bar stores setpoint minus min, so min 15 and max 30
	 * give a bar maximum of 15, and a setpoint of 21 sits at progress 6.
	 */
	private int min = 0;
	private int max = 100;

	/**
	 * Both values are truncated to int when parsed in stateManagement, and each unit is appended
	 * to the text only when it is non-null.
	 */
	private int currentTemperature = 0;
	private int currentConfortTemperature = 0;
	private String currentTemperatureUnit = null;
	private String currentConfortTemperatureUnit = null;

	/**
	 * While touched is true, the increment and decrement runnables post themselves again on this
	 * handler every 200 ms, which gives auto-repeat while a button is held.
	 */
	private Handler incrementationHandler = new Handler();
	private boolean touched = false;
	/**
	 * The pending timer and task that set authorizeRefresh back to true; a new press or repeat
	 * step cancels them.
	 */
	private Timer incrementationTimer;
	private TimerTask incrementationTimerTask;

	/**
	 * The stocked device and its descriptor are stored under the "intent_stocked_device" and
	 * "intent_device" keys; the Bundle size is only a capacity hint, so both entries fit.
	 */
	public static final UniversalControlDetailsFragment newInstance(final StockedDevice stockedDevice, final DeviceDescriptor device) {
		UniversalControlDetailsFragment f = new UniversalControlDetailsFragment();

		// Supply params
		Bundle args = new Bundle(1);
		args.putParcelable("intent_stocked_device", stockedDevice);
		args.putSerializable("intent_device", device);
		f.setArguments(args);

		return f;
	}

	public static final UniversalControlDetailsFragment newInstance(final StockedGroup stockedGroup, final GroupDescriptor group) {
		UniversalControlDetailsFragment f = new UniversalControlDetailsFragment();

		// Supply params
		Bundle args = new Bundle(1);
		args.putParcelable("intent_stocked_group", stockedGroup);
		args.putSerializable("intent_group", group);
		f.setArguments(args);

		return f;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// ////////////// METHODES DU FRAGMENT
	// /////////////////////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// On instancie notre layout en tant que vue
		View view = inflater.inflate(R.layout.control_universal, null);
		view.setBackgroundColor(Color.TRANSPARENT);

		setHasOptionsMenu(true);

		tvValue = (TextView) view.findViewById(R.id.tvValue);
		tvConsigne = (TextView) view.findViewById(R.id.tvConsigne);

		sbPercentage = (SeekBar) view.findViewById(R.id.sbPercentage);
		ivDecrement = view.findViewById(R.id.ivDecrement);
		ivIncrement = view.findViewById(R.id.ivIncrement);
		rlVariatorControl = view.findViewById(R.id.device_container_intensite);
		bOk = (Button) view.findViewById(R.id.bOk);

		manageBackground(view);

		return view;
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

	@Override
	protected void refreshViewImpl() {
		if (device != null) {
			// TODO CREATE ANIMATION
			sbPercentage.setContentDescription(currentConfortTemperature + ((currentConfortTemperatureUnit != null) ? currentConfortTemperatureUnit : ""));
			// The bar maximum is the width of the range, and the progress is the setpoint offset
			// by min, matching the conversion the listeners use in reverse.
			sbPercentage.setMax(max - min);
			sbPercentage.setProgress(currentConfortTemperature - min);
			tvConsigne.setText(currentConfortTemperature + ((currentConfortTemperatureUnit != null) ? currentConfortTemperatureUnit : ""));
			tvValue.setText(currentTemperature + ((currentTemperatureUnit != null) ? currentTemperatureUnit : ""));
		}
	}

	@Override
	public void refreshViewAction() {
		if (device != null) {
			// The whole control area is hidden when the range has no width, for example when min
			// equals max.
			rlVariatorControl.setVisibility((sbPercentage.getMax() > 0) ? View.VISIBLE : View.GONE);

			if (actionPermHolder.actionConsValueEnable) {
				bOk.setVisibility(View.VISIBLE);
				bOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The permission is checked again at click time because it may have
						// changed since the listener was attached.
						if (actionPermHolder.actionConsValueEnable) {
							// The setpoint is sent as a single XML argument, so a setpoint of 21
							// is placed inside the value element.
							executeAction(DevicePropertyEnum.CONTROL_VA_CONS.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.VALUE.toString()
									+ "</name><value>" + currentConfortTemperature + "</value></Arg></Args>");
						}
					}
				});

				/************************* SB *************************/

				sbPercentage.setEnabled(true);
				sbPercentage.setFocusable(true);
				sbPercentage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(final SeekBar seekBar) {
						UniversalControlDetailsFragment.this.onStopTrackingTouch();
					}

					@Override
					public void onStartTrackingTouch(final SeekBar seekBar) {
						// Refresh is blocked as soon as a drag starts, so state updates cannot
						// move the bar under the user's finger.
						authorizeRefresh = false;
						currentConfortTemperature = min + seekBar.getProgress();
						tvConsigne.setText(currentConfortTemperature + ((currentConfortTemperatureUnit != null) ? currentConfortTemperatureUnit : ""));
					}

					@Override
					public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
						// Only user drags update the setpoint; calls to setProgress from code
						// leave it alone here, and the buttons update it themselves.
						if (fromUser) {
							currentConfortTemperature = min + seekBar.getProgress();
							tvConsigne.setText(currentConfortTemperature + ((currentConfortTemperatureUnit != null) ? currentConfortTemperatureUnit : ""));
						}
					}
				});

				/************************* BUTTONS *************************/

				ivDecrement.setVisibility(View.VISIBLE);
				ivDecrement.setFocusable(true);
				// The touch listener returns false, so the view still handles the event normally
				// after each step.
				ivDecrement.setOnClickListener(null);
				ivDecrement.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, final MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								// One step is taken at once on press, and repeating starts 200 ms
								// later; holding for one second gives about five more steps.
								// Nothing happens when the bar is already at 0.
								if (sbPercentage.getProgress() > 0) {
									authorizeRefresh = false;
									sbPercentage.setProgress(sbPercentage.getProgress() - 1);
									currentConfortTemperature = min + sbPercentage.getProgress();
									tvConsigne.setText(currentConfortTemperature + ((currentConfortTemperatureUnit != null) ? currentConfortTemperatureUnit : ""));
									touched = true;
									incrementationHandler.postDelayed(updateDecrement, 200);
								}
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								// Release or cancel stops the repeat and starts the one-second
								// wait before refresh is allowed again.
								onStopTrackingTouch();
								break;
						}
						return false;
					}
				});
				ivIncrement.setVisibility(View.VISIBLE);
				ivIncrement.setFocusable(true);
				ivIncrement.setOnClickListener(null);
				ivIncrement.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, final MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								// Mirrors the decrement button, but stops at the bar maximum
								// instead of 0.
								if (sbPercentage.getProgress() < sbPercentage.getMax()) {
									authorizeRefresh = false;
									sbPercentage.setProgress(sbPercentage.getProgress() + 1);
									currentConfortTemperature = min + sbPercentage.getProgress();
									tvConsigne.setText(currentConfortTemperature + ((currentConfortTemperatureUnit != null) ? currentConfortTemperatureUnit : ""));
									touched = true;
									incrementationHandler.postDelayed(updateIncrement, 200);
								}
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								onStopTrackingTouch();
								break;
						}
						return false;
					}
				});

			} else {
				// Without the setpoint permission, every listener is removed and the controls are
				// disabled and hidden, so no stale handler can send an action.
				bOk.setVisibility(View.GONE);
				bOk.setOnClickListener(null);

				/************************* SB *************************/

				sbPercentage.setOnSeekBarChangeListener(null);
				sbPercentage.setFocusable(false);
				sbPercentage.setEnabled(false);

				/************************* BUTTONS *************************/

				ivDecrement.setOnTouchListener(null);
				ivIncrement.setOnTouchListener(null);

				ivDecrement.setFocusable(false);
				ivIncrement.setFocusable(false);

				ivDecrement.setVisibility(View.GONE);
				ivIncrement.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * If the device is gone, the method returns early and authorizeRefresh keeps whatever value it
	 * had.
	 */
	public synchronized void onStopTrackingTouch() {
		if (device == null) {
			// Le device a quitté la mémoire entre temps. Impossible de
			// poursuivre l'action.
			return;
		}

		// Autorisation d'afficher la prochaine refreshView
		touched = false;

		if (incrementationHandler != null) {
			incrementationHandler.removeCallbacks(updateIncrement);
			incrementationHandler.removeCallbacks(updateDecrement);
		}
		// Cancelling any earlier timer means each release restarts the full one-second wait, so
		// only the last release re-enables refresh.
		if (incrementationTimer != null) {
			incrementationTimer.cancel();
		}
		if (incrementationTimerTask != null) {
			incrementationTimerTask.cancel();
		}
		// The timer is kept in a local variable so that the task can cancel its own timer thread
		// after it fires; authorizeRefresh is therefore set from that thread, not from the UI
		// thread.
		final Timer timer = new Timer();
		incrementationTimer = timer;
		incrementationTimerTask = new TimerTask() {
			@Override
			public void run() {
				authorizeRefresh = true;
				timer.cancel();
			}
		};
		incrementationTimer.schedule(incrementationTimerTask, 1000);
	}

	/**
	 * Each repeat step cancels a pending re-enable, so refresh stays blocked while a button is
	 * held; the repeat ends at the bar maximum or when touched is cleared.
	 */
	private Runnable updateIncrement = new Runnable() {
		public void run() {
			if (incrementationTimer != null) {
				incrementationTimer.cancel();
			}

			if (incrementationTimerTask != null) {
				incrementationTimerTask.cancel();
			}

			if (touched) {
				if (sbPercentage.getProgress() < sbPercentage.getMax()) {
					sbPercentage.setProgress(sbPercentage.getProgress() + 1);
					currentConfortTemperature = min + sbPercentage.getProgress();
					tvConsigne.setText(currentConfortTemperature + ((currentConfortTemperatureUnit != null) ? currentConfortTemperatureUnit : ""));
					incrementationHandler.postDelayed(this, 200);
				}
			}
		}
	};

	/**
	 * Same as updateIncrement, but it counts down and stops at progress 0.
	 */
	private Runnable updateDecrement = new Runnable() {
		public void run() {
			if (incrementationTimer != null) {
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null) {
				incrementationTimerTask.cancel();
			}

			if (touched) {
				if (sbPercentage.getProgress() > 0) {
					sbPercentage.setProgress(sbPercentage.getProgress() - 1);
					currentConfortTemperature = min + sbPercentage.getProgress();
					tvConsigne.setText(currentConfortTemperature + ((currentConfortTemperatureUnit != null) ? currentConfortTemperatureUnit : ""));
					incrementationHandler.postDelayed(this, 200);
				}
			}
		}
	};

	@Override
	protected void stateManagement() {
		if (device != null) {
			// States are applied only when no action has run yet, or when the last one ran more
			// than 3000 ms ago.
			if (lastExecutionActionTime == 0 || lastExecutionActionTime + 3000 < System.currentTimeMillis()) {
				if (device.getStates() != null) {
					// Each state with a class id and a first value is applied. STATE_CONTROL_CONS
					// feeds the setpoint and any other state feeds the measured value, so with
					// several such states the last one iterated wins.
					for (Map.Entry<String, IStateDescriptor> state : device.getStates().entrySet()) {
						if (state.getValue().getState_clsid_cdata() != null && state.getValue().getValue(0) != null) {
							if (state.getValue().getState_clsid() == DeviceStateEnum.STATE_CONTROL_CONS) {
								try {
									// The stored value is rewritten with a dot as decimal
									// separator, then parsed with the US locale: "21,5" becomes
									// 21.5 and then 21. When parsing fails the value becomes 0,
									// and the unit is still taken.
									state.getValue().getValue(0).setValue(state.getValue().getValue(0).getValue().replace(',', '.'));
									currentConfortTemperature = (int) NumberFormat.getInstance(Locale.US).parse(state.getValue().getValue(0).getValue()).doubleValue();
								} catch (ParseException e) {
									currentConfortTemperature = 0;
								}
								currentConfortTemperatureUnit = state.getValue().getValue(0).getUnit();
							} else {
								try {
									state.getValue().getValue(0).setValue(state.getValue().getValue(0).getValue().replace(',', '.'));
									currentTemperature = (int) NumberFormat.getInstance(Locale.US).parse(state.getValue().getValue(0).getValue()).doubleValue();
								} catch (ParseException e) {
									currentTemperature = 0;
								}
								currentTemperatureUnit = state.getValue().getValue(0).getUnit();
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected boolean authorizationManagement() {
		// The result of the base check is returned unchanged; this override only adds the range
		// update.
		boolean value = super.authorizationManagement();
		// Both bounds are applied only when neither is NaN, and the cast truncates them, so 15.9
		// becomes 15.
		if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
			min = (int) actionPermHolder.min;
			max = (int) actionPermHolder.max;
		}
		return value;
	}
}
