/*
 * Drives the same curtain layout from a fragment, but reads state straight from the device's state
 * descriptors into position and position_unit instead of from a state holder. stateManagement
 * picks the first available position state, maps it to 0–100 and also reads a blade angle;
 * refreshViewImpl then draws the slats and the accessibility text from position. refreshViewAction
 * wires the up/down/stop buttons from the permission holder and, when allowed, a drag area that
 * updates position live and sends a MOTOR_VA_POS command on release. The view fields are set in
 * onCreateView, so the refresh methods rely on it having run first.
 */
package com.belritix.smartlib.business.ui.motor;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.motor.MotorActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;
import model.state.StateDataTypeEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

public class MotorRideauVDetailsFragment extends BaseDetailsFragment {

	MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();


	private ImageButton ibUp;
	private ImageButton ibDown;
	private ImageButton ibStop;
	private View viewControl;
	private TextView tvPercentage;
	private ViewGroup rlContainer2;
	private View ivLame;

	private int magneticPx;

	/**
	 * Curtain position in percent, 0 for up or HIGH and 100 for down or LOW; written by
	 * stateManagement and the drag listener, read by both refresh methods.
	 */
	private int position = 0;
	private int angle = 0;
	/**
	 * True when the position came from the motor action state rather than from a position state;
	 * reset on every state read.
	 */
	private boolean isMyHome = false;
	/**
	 * Unit text appended to the position; it is assigned from getUnit, so every place that prints
	 * it treats null as empty.
	 */
	private String position_unit = "";
	private String angle_unit = "";



	/**
	 * Stores the device and its descriptor in the argument Bundle under "intent_stocked_device"
	 * and "intent_device", so they survive re-creation of the fragment.
	 */
	public static final MotorRideauVDetailsFragment newInstance(StockedDevice stockedDevice,
			DeviceDescriptor devDescriptor) {

		MotorRideauVDetailsFragment f = new MotorRideauVDetailsFragment();
		Bundle bundle = new Bundle(1);
		bundle.putParcelable("intent_stocked_device", stockedDevice);
		bundle.putSerializable("intent_device", devDescriptor);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent; the fragment container attaches the returned view.
		View v = inflater.inflate(R.layout.control_rideau_verti_dimmer, null);
		v.setBackgroundColor(Color.TRANSPARENT);

		setHasOptionsMenu(true);

		ibUp = (ImageButton) v.findViewById(R.id.ibUp);
		ibDown = (ImageButton) v.findViewById(R.id.ibDown);
		ibStop = (ImageButton) v.findViewById(R.id.ibStop);
		viewControl = v.findViewById(R.id.viewControl);
		tvPercentage = (TextView) v.findViewById(R.id.tvPercentage);

		rlContainer2 = (ViewGroup) v.findViewById(R.id.rlContainer2);
		ivLame = v.findViewById(R.id.ivLame);


		manageBackground(v);

		return v;
	}


	@Override
	protected void refreshViewImpl() {
		// getActivity() is used here without a null check, so this must only run while the
		// fragment is attached.
		viewControl.setContentDescription(getActivity().getString(R.string.ouverture_rideau) + position
				+ (position_unit == null ? "" : position_unit));

		// get the display metrics information for the screen size
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// convert 5dp to pixels
		magneticPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);

		ivLame.setVisibility(View.INVISIBLE);
		// Same banding as the drag listener: below 14 no slat, each further band of about 14
		// percent adds one, and all six show above 85. For example, position 30 gives 2 slats.
		int visibleSlats = 0;
		if (position < 14) {
			visibleSlats = 0;
		} else {
			if (position <= 28) {
				visibleSlats = 1;
			} else if (position <= 42) {
				visibleSlats = 2;
			} else if (position <= 56) {
				visibleSlats = 3;
			} else if (position <= 70) {
				visibleSlats = 4;
			} else if (position <= 85) {
				visibleSlats = 5;
			} else {
				visibleSlats = 6;
			}
		}
		int i = 0;
		for (i = 0; i < rlContainer2.getChildCount(); i++) {
			View child = rlContainer2.getChildAt(i);
			if (child != null) {
				child.setVisibility((i < visibleSlats) ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	@Override
	public void refreshViewAction() {
		// The buttons are null until onCreateView has run, so each block is skipped before then.
		if (this.ibUp != null) {
			// Hidden when neither up nor open is permitted; if both are, the open icon and the
			// OPEN action take precedence.
			if (!this.actionPermHolder.actionUpEnabled && !this.actionPermHolder.actionOpenEnabled) {
				this.ibUp.setOnClickListener(null);
				this.ibUp.setVisibility(View.GONE);
			} else {
				this.ibUp.setVisibility(View.VISIBLE);

				if (this.actionPermHolder.actionOpenEnabled) {
					this.ibUp.setImageResource(R.drawable.device_selector_open);
				} else {
					this.ibUp.setImageResource(R.drawable.device_selector_up);
				}

				this.ibUp.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (getActivity() == null) {
							return;
						}

						// Permissions are checked again on click, using the holder as it is at
						// that moment.
						if (MotorRideauVDetailsFragment.this.actionPermHolder.actionOpenEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.OPEN.toString(), 0, null);
						} else if (MotorRideauVDetailsFragment.this.actionPermHolder.actionUpEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.UP.toString(), 0, null);
						}
					}
				});
			}
		}

		if (this.ibDown != null) {
			if (!this.actionPermHolder.actionDownEnabled && !this.actionPermHolder.actionCloseEnabled) {
				this.ibDown.setOnClickListener(null);
				this.ibDown.setVisibility(View.GONE);
			} else {
				this.ibDown.setVisibility(View.VISIBLE);

				if (this.actionPermHolder.actionCloseEnabled) {
					this.ibDown.setImageResource(R.drawable.device_selector_close);
				} else {
					this.ibDown.setImageResource(R.drawable.device_selector_down);
				}

				this.ibDown.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (getActivity() == null) {
							return;
						}

						if (MotorRideauVDetailsFragment.this.actionPermHolder.actionCloseEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.CLOSE.toString(), 0, null);
						} else if (MotorRideauVDetailsFragment.this.actionPermHolder.actionDownEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.DOWN.toString(), 0, null);

						}
					}
				});
			}
		}


		if (this.ibStop != null) {
			if (this.actionPermHolder.actionStopEnabled) {
				this.ibStop.setVisibility(View.VISIBLE);

				this.ibStop.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (getActivity() == null) {
							return;
						}

						if (MotorRideauVDetailsFragment.this.actionPermHolder.actionStopEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_SW_STOP.toString(), DeviceActionEnum.STOP.toString(), 0, null);
						}
					}
				});
			} else {
				this.ibStop.setOnClickListener(null);
				this.ibStop.setVisibility(View.GONE);
			}
		}

		// Dragging requires both the position permission and a vertical-curtain class; otherwise
		// the drag area is disabled.
		if ((this.actionPermHolder.actionPosEnabled) && (this.device.getDevc_clsid() == DeviceTypeEnum.RIDEAU_VERTICAL)) {
			tvPercentage.setVisibility(View.VISIBLE);
			tvPercentage.setText(position + (position_unit == null ? "" : position_unit));

			// Glissement
			viewControl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Blocks base-class refreshes for the whole gesture; only ACTION_UP sets the
					// flag back.
					authorizeRefresh = false;

					float touchY = event.getY();
					float lameHeight = ivLame.getHeight();

					// Pour un positionnement plus "magnétique" :
					touchY = (touchY < magneticPx) ? 0 : touchY;
					// With the line above, touches within magneticPx of an edge snap to it, and
					// any drag past either edge ends at 0 or the full height, so position stays
					// within 0–100.
					touchY = (touchY > viewControl.getHeight() - magneticPx) ? viewControl.getHeight() : touchY;

					// For example, touchY 150 in a 600 px area gives round(25.0) = 25, which shows
					// 1 slat.
					position = Math.round((touchY / viewControl.getHeight()) * 100);

					// Vélum

					int visibleSlats = 0;
					if (position < 14) {
						visibleSlats = 0;
					} else {
						if (position <= 28) {
							visibleSlats = 1;
						} else if (position <= 42) {
							visibleSlats = 2;
						} else if (position <= 56) {
							visibleSlats = 3;
						} else if (position <= 70) {
							visibleSlats = 4;
						} else if (position <= 85) {
							visibleSlats = 5;
						} else {
							visibleSlats = 6;
						}
					}

					for (int i = 0; i < rlContainer2.getChildCount(); i++) {
						View child = rlContainer2.getChildAt(i);
						if (child != null) {
							child.setVisibility((i < visibleSlats) ? View.VISIBLE : View.INVISIBLE);
						}
					}
					// Clamped after position is taken, so only the blade's drawn place is limited:
					// with a height of 600 and a 50 px blade, touchY 600 draws it at 550.
					touchY = (touchY > (viewControl.getHeight() - lameHeight)) ? viewControl.getHeight() - lameHeight : touchY;

					ivLame.setVisibility(View.VISIBLE);
					ivLame.setY((int) touchY);

					tvPercentage.setText(position + (position_unit == null ? "" : position_unit));

					// Only the release sends the command and restores refreshes; MOVE events just
					// update the display.
					if (event.getAction() == MotionEvent.ACTION_UP) {

						authorizeRefresh = true;

						viewControl.setContentDescription(getActivity().getString(R.string.ouverture_rideau) + position
								+ (position_unit == null ? "" : position_unit));

						// Envoi de la commande
						executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0,
								"<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>" + Integer.toString(position) + "</value></Arg>"
										+ "</Args>");
					}

					// Returning true claims the gesture, so its later MOVE and UP events keep
					// arriving here.
					return true;
				}
			});

		} else {
			viewControl.setEnabled(false);
		}
	}


	@Override
	protected void stateManagement() {
		// State is read only if no action has been sent yet (time 0), or the last one was more
		// than 3000 ms ago. For example, a refresh 4000 ms after an action reads state; one 2000
		// ms after does not.
		if (device != null
				&& (this.lastExecutionActionTime == 0 || this.lastExecutionActionTime + 3000L < System.currentTimeMillis())) {

			// Position states are tried in order: percentage, then three-position, then up/down;
			// the first one present is used.
			StateDescriptor devicePos = device.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString());
			if (devicePos == null) {
				devicePos = device.getState(DeviceStateEnum.POSITION_3POS.toString());
			}
			if (devicePos == null) {
				devicePos = device.getState(DeviceStateEnum.POSITION_UD.toString());
			}
			isMyHome = false;
			if (devicePos != null && devicePos.getValue(0) != null) {
				ValueDescriptor value = devicePos.getValue(0);
				if (value != null) {
					// If the data type is null, position and unit keep their previous values.
					if (devicePos.getData_type() != null) {
						if (devicePos.getData_type() == StateDataTypeEnum.POSITION_STATE) {
							// Matched as strings: LOW is fully down (100), INTERMEDIATE is 50 and
							// HIGH is 0; any other text leaves position unchanged.
							if (value.getValue().equals("POSSTATE_LOW")) {
								position = 100;
							} else if (value.getValue().equals("POSSTATE_INTERMEDIATE")) {
								position = 50;
							} else if (value.getValue().equals("POSSTATE_HIGH")) {
								position = 0;
							}
						} else if (devicePos.getData_type() == StateDataTypeEnum.NUMERIC) {
							// A decimal value is rounded, e.g. "40.4" gives 40.
							position = Math.round(Float.parseFloat(value.getValue()));
						} else if (devicePos.getData_type() == StateDataTypeEnum.BOOLEAN) {
							// parseBoolean is true only for a case-insensitive "true", so that
							// text gives 100 and any other text, including "false", gives 0.
							position = (Boolean.parseBoolean(value.getValue()) == false) ? 0 : 100;
						}
						position_unit = value.getUnit();
					}
				}
			} else {
				// Fallback when no position state has a value: a present action state sets
				// isMyHome and resets position to 0 before its value, if any, is read.
				devicePos = device.getState(DeviceStateEnum.MOTOR_ACTIONSTATE.toString());
				if (devicePos != null) {
					isMyHome = true;
					position = 0;
				}

				if (devicePos != null && devicePos.getValue(0) != null) {
					ValueDescriptor value = devicePos.getValue(0);
					if (value != null) {
						// parseInt needs a plain integer string; text such as "40.5" throws
						// NumberFormatException.
						position = Integer.parseInt(value.getValue());
						position_unit = value.getUnit();
					}
				}
			}

			// The blade angle comes from BLADE_INCLINE, or from BLADE_INCLINE_180 if that is
			// absent, and is read whichever branch the position lookup took.
			devicePos = device.getState(DeviceStateEnum.BLADE_INCLINE.toString());
			if (devicePos == null) {
				devicePos = device.getState(DeviceStateEnum.BLADE_INCLINE_180.toString());
			}
			if (devicePos != null && devicePos.getValue(0) != null) {
				ValueDescriptor value = devicePos.getValue(0);
				angle = (value != null) ? Integer.parseInt(value.getValue()) : 0;
				angle_unit = (value != null) ? value.getUnit() : "";
			}
		}
	}



	@Override
	protected ActionPermHolder getActionPermHolder() {
		return this.actionPermHolder;
	}



}
