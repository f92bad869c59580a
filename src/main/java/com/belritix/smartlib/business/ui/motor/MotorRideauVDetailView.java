/*
 * Shows a vertical curtain motor as a stack of up to six slat views, up/down/stop buttons and a
 * drag area, all taken from one inflated layout. Each state refresh turns the state holder into a
 * 0–100 percentage and shows one slat per band of that value. refreshViewAction rebuilds the
 * button listeners from the permission holder and, when position control is allowed, attaches a
 * touch listener. Dragging updates percentage, the slats, the moving blade and the label live,
 * suspends base-class refreshes, and sends one MOTOR_VA_POS command on release. The two holders
 * are handed to the base class through the getters at the end.
 */
package com.belritix.smartlib.business.ui.motor;

import android.content.Context;
import android.graphics.Color;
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
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.state.PosStateEnum;

public class MotorRideauVDetailView extends BaseDetailView {

	MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();

	MotorStateHolder stateHolder = new MotorStateHolder();

	/**
	 * Curtain position in percent: 0 when the state reports up or HIGH, 100 for down or LOW;
	 * shared by refreshViewImpl, the drag listener and the label text.
	 */
	public int percentage = 0;

	private ImageButton ibUp;
	private ImageButton ibDown;
	private ImageButton ibStop;
	private View viewControl;
	private TextView tvPercentage;
	private ViewGroup rlContainer2;
	private View ivLame;

	/**
	 * Snap distance in pixels for the drag area; it stays 0, which turns snapping off, until
	 * refreshViewImpl has run once.
	 */
	private int magneticPx;

	public MotorRideauVDetailView(StockedDevice device, DeviceDescriptor devDescriptor, Context context) {
		super(device, devDescriptor, context);

		// Called while the view fields below are still null.
		this.authorizationManagement();

		// Utilisation de la LayoutInflater
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated with a null parent, so the inflater applies no layout params from the XML root;
		// addView then gives it default ones.
		this.addView(inflater.inflate(R.layout.control_rideau_verti_dimmer, null));

		setBackgroundColor(Color.TRANSPARENT);

		ibUp = (ImageButton) this.findViewById(R.id.ibUp);
		ibDown = (ImageButton) this.findViewById(R.id.ibDown);
		ibStop = (ImageButton) this.findViewById(R.id.ibStop);
		viewControl = this.findViewById(R.id.viewControl);
		tvPercentage = (TextView) this.findViewById(R.id.tvPercentage);

		rlContainer2 = (ViewGroup) this.findViewById(R.id.rlContainer2);
		ivLame = this.findViewById(R.id.ivLame);

		refreshView();
		// Runs after the state refresh because it prints the current percentage into the label.
		refreshViewAction();

	}

	@Override
	public void refreshViewImpl() {
		// Sources are tried in priority order: an explicit percentage, then the three-position
		// state, then the up flag, then the action state; if none is set, percentage keeps its
		// previous value.
		if (this.stateHolder.percentage != null) {
			percentage = this.stateHolder.percentage;
		} else if (this.stateHolder.posState != null) {
			// LOW maps to fully down (100), INTERMEDIATE to 50 and HIGH to 0; any other constant
			// leaves percentage unchanged.
			switch (this.stateHolder.posState) {
			case POSSTATE_LOW:
				percentage = 100;
				break;
			case POSSTATE_INTERMEDIATE:
				percentage = 50;
				break;
			case POSSTATE_HIGH:
				percentage = 0;
				break;
			default:
				break;
			}
		} else if (this.stateHolder.isUp != null) {

			percentage = (this.stateHolder.isUp == true) ? 0 : 100;

		} else if (this.stateHolder.actionState != null) {
			percentage = this.stateHolder.actionState.intValue();
		}

		viewControl.setContentDescription(this.getActivity().getString(R.string.ouverture_rideau));

		// Vélum
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// This is 5 dp in pixels. For example, at density 2.0 it is 10 px.
		magneticPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);

		// The blade marker is shown only while dragging, so each state refresh hides it again.
		ivLame.setVisibility(View.INVISIBLE);

		// One slat per band of about 14 percent: below 14 none, up to 28 one, and so on, with all
		// six above 85. For example, 60 falls in the 57–70 band and shows 4 slats.
		int visibleSlats = 0;
		if (percentage < 14) {
			visibleSlats = 0;
		} else {
			if (percentage <= 28) {
				visibleSlats = 1;
			} else if (percentage <= 42) {
				visibleSlats = 2;
			} else if (percentage <= 56) {
				visibleSlats = 3;
			} else if (percentage <= 70) {
				visibleSlats = 4;
			} else if (percentage <= 85) {
				visibleSlats = 5;
			} else {
				visibleSlats = 6;
			}
		}

		int i = 0;
		// Children at index 6 and above are never shown, because visibleSlats never exceeds 6.
		for (i = 0; i < rlContainer2.getChildCount(); i++) {
			View child = rlContainer2.getChildAt(i);
			if (child != null) {
				// The first visibleSlats children are shown and the rest hidden; INVISIBLE keeps
				// their space, so the layout does not shift.
				child.setVisibility((i < visibleSlats) ? View.VISIBLE : View.INVISIBLE);
			}
		}

	}

	@Override
	public void refreshViewAction() {

		// Each button is null-checked because findViewById returns null when the layout lacks that
		// id.
		if (this.ibUp != null) {
			// Up is hidden when neither up nor open is allowed; when both are allowed, the open
			// icon and the OPEN action win.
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

						// Permissions are read again at click time, so the listener uses the
						// holder as it is when tapped.
						if (MotorRideauVDetailView.this.actionPermHolder.actionOpenEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.OPEN.toString(), 0, null);
						} else if (MotorRideauVDetailView.this.actionPermHolder.actionUpEnabled) {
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

						if (MotorRideauVDetailView.this.actionPermHolder.actionCloseEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.CLOSE.toString(), 0, null);
						} else if (MotorRideauVDetailView.this.actionPermHolder.actionDownEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.DOWN.toString(), 0, null);

						}
					}
				});
			}
		}

		// Stop sends STOP on the MOTOR_SW_STOP property, not on MOTOR_UD like the other two
		// buttons.
		if (this.ibStop != null) {
			if (this.actionPermHolder.actionStopEnabled) {
				this.ibStop.setVisibility(View.VISIBLE);

				this.ibStop.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (getActivity() == null) {
							return;
						}

						if (MotorRideauVDetailView.this.actionPermHolder.actionStopEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_SW_STOP.toString(), DeviceActionEnum.STOP.toString(), 0, null);
						}
					}
				});
			} else {
				this.ibStop.setOnClickListener(null);
				this.ibStop.setVisibility(View.GONE);
			}
		}

		// Dragging needs both the position permission and a vertical-curtain device class;
		// otherwise the drag area is disabled.
		if ((this.actionPermHolder.actionPosEnabled) && (this.device.getDevc_clsid() == DeviceTypeEnum.RIDEAU_VERTICAL)) {
			tvPercentage.setVisibility(View.VISIBLE);
			tvPercentage.setText(percentage + (this.stateHolder.percentage_unity == null ? "" : this.stateHolder.percentage_unity));

			// Glissement
			viewControl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Cleared on every touch event and set back only on ACTION_UP or ACTION_CANCEL.
					MotorRideauVDetailView.this.authorizeRefresh = false;

					float touchY = event.getY();
					float lameHeight = ivLame.getHeight();

					// Pour un positionnement plus "magnétique" :
					touchY = (touchY < magneticPx) ? 0 : touchY;
					// Together with the previous line, touches within magneticPx of either edge
					// snap to that edge, and drags beyond the area fold into 0 or the full height,
					// so percentage stays within 0–100.
					touchY = (touchY > viewControl.getHeight() - magneticPx) ? viewControl.getHeight() : touchY;

					// Height fraction to percent: for example, touchY 300 in a 500 px area gives
					// round(60.0) = 60.
					percentage = Math.round((touchY / viewControl.getHeight()) * 100);

					// Vélum
					int position = 0;
					if (percentage < 14) {
						position = 0;
					} else {
						if (percentage <= 28) {
							position = 1;
						} else if (percentage <= 42) {
							position = 2;
						} else if (percentage <= 56) {
							position = 3;
						} else if (percentage <= 70) {
							position = 4;
						} else if (percentage <= 85) {
							position = 5;
						} else {
							position = 6;
						}
					}

					for (int i = 0; i < rlContainer2.getChildCount(); i++) {
						View child = rlContainer2.getChildAt(i);
						if (child != null) {
							child.setVisibility((i < position) ? View.VISIBLE : View.INVISIBLE);
						}
					}
					// Clamped after percentage is computed, so only the blade's drawn place is
					// limited: in a 500 px area with a 40 px blade, touchY 500 draws it at 460.
					touchY = (touchY > (viewControl.getHeight() - lameHeight)) ? viewControl.getHeight() - lameHeight : touchY;

					ivLame.setVisibility(View.VISIBLE);
					ivLame.setY((int) touchY);

					tvPercentage.setText(percentage + (stateHolder.percentage_unity == null ? "" : stateHolder.percentage_unity));

					// A cancelled gesture restores refreshes but sends nothing; the dragged value
					// stays on screen.
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						MotorRideauVDetailView.this.authorizeRefresh = true;
					}

					if (event.getAction() == MotionEvent.ACTION_UP) {

						MotorRideauVDetailView.this.authorizeRefresh = true;

						// Only a release sends the position, as an XML argument list with one
						// POSITION entry, for example <value>60</value> for 60; MOVE events just
						// update the display.
						viewControl.setContentDescription(context.getString(R.string.ouverture_rideau) + percentage + (stateHolder.percentage_unity == null ? "" : stateHolder.percentage_unity));

						// Envoi de la commande
						executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0,
								"<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>" + Integer.toString(percentage) + "</value></Arg>" + "</Args>");
					}

					// Returning true claims the gesture, so its later MOVE and UP events keep
					// arriving at this listener.
					return true;
				}
			});

		} else {
			viewControl.setEnabled(false);
		}
	}

	@Override
	protected StateHolder getStateHolder() {
		return this.stateHolder;
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return this.actionPermHolder;
	}

}
