/*
 * Shows one motorised awning: it turns a MotorStateHolder into a position percentage, scrolls a
 * draggable image to match, and wires the up, down, stop and drag controls from a
 * MotorActionPermHolder. The constructor looks up the child views before it calls refreshView and
 * refreshViewAction, because both of those paths use the views without null checks.
 * refreshViewImpl sets the shared percentage and magneticPx fields, and the drag listener reads
 * them to turn a finger position back into a percentage. A released drag sends that percentage as
 * a MOTOR_VA_POS value action, and the buttons send MOTOR_UD or MOTOR_SW_STOP actions through
 * executeAction.
 */
package com.belritix.smartlib.business.ui.motor;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

/**
 * A detail view of a single "device" with a draggable awning position
 * control.
 */
@Deprecated
public class MotorStoreBanneDetailView extends BaseDetailView {

	/**
	 * Permission flags are read when the controls are wired and again inside each click listener
	 * at click time.
	 */
	MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();
	MotorStateHolder stateHolder = new MotorStateHolder();

	/**
	 * Percentage saved to be able to reopen at same position when rotating
	 * screen for example
	 */
	public int percentage = 0;

	/**
	 * Pixel height of 30dp, set in refreshViewImpl and used as the top end of the drag range; it
	 * stays 0 until the first refresh.
	 */
	private int magneticPx;

	private ImageButton ibUp, ibDown, ibStop;
	private View draggableView, viewControl;
	private TextView tvPercentage;

	/**
	 * Setup view fields with arguments
	 * 
	 * 
	 * @param stockedDevice
	 * @param device
	 * @param context
	 */
	public MotorStoreBanneDetailView(StockedDevice stockedDevice, DeviceDescriptor device,
			Context context) {

		super(stockedDevice, device, context);

		authorizationManagement();

		// Insert the content layout to the device page
		addView(LayoutInflater.from(context).inflate(R.layout.control_store_banne, null));
		// Correct transparency
		this.setBackgroundColor(Color.TRANSPARENT);
		// These lookups must happen before refreshView and refreshViewAction, which use
		// draggableView, tvPercentage and viewControl directly.
		this.ibUp = (ImageButton) this.findViewById(R.id.ibUp);
		this.ibDown = (ImageButton) this.findViewById(R.id.ibDown);
		this.ibStop = (ImageButton) this.findViewById(R.id.ibStop);

		this.viewControl = this.findViewById(R.id.viewControl);
		this.draggableView = this.findViewById(R.id.draggableView);

		this.tvPercentage = (TextView) this.findViewById(R.id.tvPercentage);

		refreshView();
		refreshViewAction();
	}

	/**
	 * Scroll offset: 0% gives height minus magneticPx, 100% gives half the height, and values in
	 * between fall linearly. With height 400 and magneticPx 60, 50% gives 400 - 60 - 50*140/100 =
	 * 270. Multiplying before dividing means the integer result is truncated only once.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void refreshViewImpl() {

		// The first non-null source wins: the exact percentage, then posState (high 0,
		// intermediate 50, low 100), then isUp (0 or 100), then actionState. If all are null, the
		// previous percentage is kept.
		if (stateHolder.percentage != null)
			this.percentage = stateHolder.percentage;
		else if (stateHolder.posState != null)
			switch (stateHolder.posState) {
			case POSSTATE_HIGH:
				this.percentage = 0;

				break;
			case POSSTATE_INTERMEDIATE:
				this.percentage = 50;

				break;
			case POSSTATE_LOW:
				this.percentage = 100;

				break;

			}
		else if (stateHolder.isUp != null)
			this.percentage = stateHolder.isUp ? 0 : 100;
		else if (stateHolder.actionState != null)
			this.percentage = stateHolder.actionState;

		// The right position is 30dp pixels (computed into px here)
		this.magneticPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
						.getDisplayMetrics());

		// These positions are scrollPosition, not classical positions
		if (this.percentage == 0)
			draggableView.scrollTo(0,
					draggableView.getHeight() - this.magneticPx);
		else if (this.percentage == 100)
			draggableView.scrollTo(0, draggableView.getHeight() / 2);
		else
			draggableView.scrollTo(
					0,
					draggableView.getHeight()
							- this.magneticPx
							- this.percentage
							* (draggableView.getHeight() / 2 - this.magneticPx)
							/ 100);

		// Hide percentage number if update not authorized
		this.tvPercentage.setVisibility(this.actionPermHolder.actionPosEnabled ? View.VISIBLE
				: View.INVISIBLE);
		// A null unit is shown as nothing. INVISIBLE, set just above, keeps the label's layout
		// space when position updates are not allowed.
		this.tvPercentage
				.setText((new StringBuilder())
						.append(this.percentage)
						.append(stateHolder.percentage_unity == null ? ""
								: stateHolder.percentage_unity).toString());

		// The accessibility text puts the ouverture_rideau string before the same value; the drag
		// listener later sets it without that prefix.
		this.draggableView.setContentDescription((new StringBuilder())
				.append(getActivity().getString(R.string.ouverture_rideau))
				.append(this.percentage)
				.append(stateHolder.percentage_unity == null ? ""
						: stateHolder.percentage_unity).toString());

	}

	@Override
	public void refreshViewAction() {

		// Affect listener to the chosen image button
		if (this.ibUp != null)
			if ((!this.actionPermHolder.actionUpEnabled)
					&& (!this.actionPermHolder.actionOpenEnabled)) {
				this.ibUp.setOnClickListener(null);
				this.ibUp.setVisibility(View.GONE);
			} else {
				this.ibUp.setVisibility(View.VISIBLE);
				// Open takes precedence over up for both the icon and the action the listener
				// sends.
				if (this.actionPermHolder.actionOpenEnabled)
					this.ibUp.setImageResource(R.drawable.device_selector_open);
				else
					this.ibUp.setImageResource(R.drawable.device_selector_up);

				this.ibUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The flags are checked again at click time, so a permission withdrawn
						// after binding sends nothing; a missing activity also sends nothing.
						if (getActivity() == null)
							return;
						else if (actionPermHolder.actionOpenEnabled)
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(),
									DeviceActionEnum.OPEN.toString(), 0, null);
						else if (actionPermHolder.actionUpEnabled)
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(),
									DeviceActionEnum.UP.toString(), 0, null);

					}
				});
			}

		if (this.ibDown != null)
			if ((!this.actionPermHolder.actionDownEnabled)
					&& (!this.actionPermHolder.actionCloseEnabled)) {
				this.ibDown.setOnClickListener(null);
				this.ibDown.setVisibility(View.GONE);
			} else {
				this.ibDown.setVisibility(View.VISIBLE);
				if (this.actionPermHolder.actionCloseEnabled)
					this.ibDown
							.setImageResource(R.drawable.device_selector_close);
				else
					this.ibDown
							.setImageResource(R.drawable.device_selector_down);

				this.ibDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Works like the up button: close wins over down, and nothing is sent
						// without an activity or when both flags are off.
						if (getActivity() == null)
							return;
						else if (actionPermHolder.actionCloseEnabled)
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(),
									DeviceActionEnum.CLOSE.toString(), 0, null);
						else if (actionPermHolder.actionDownEnabled)
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(),
									DeviceActionEnum.DOWN.toString(), 0, null);

					}
				});
			}

		if (this.ibStop != null)
			if (this.actionPermHolder.actionStopEnabled) {
				this.ibStop.setVisibility(View.VISIBLE);

				this.ibStop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (getActivity() == null)
							return;
						else if (actionPermHolder.actionStopEnabled)
							executeAction(
									DevicePropertyEnum.MOTOR_SW_STOP.toString(),
									DeviceActionEnum.STOP.toString(), 0, null);

					}
				});
			} else {
				this.ibStop.setOnClickListener(null);
				this.ibStop.setVisibility(View.GONE);
			}

		if (this.actionPermHolder.actionPosEnabled) {
			viewControl.setEnabled(true);
			// Detect touch modification and update pan view accordingly
			viewControl.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Set false for the whole gesture and back to true only on release, just
					// before the new position is sent, or on cancel.
					authorizeRefresh = false;

					// The finger's y inside viewControl is clamped to [magneticPx, height/2], the
					// same range refreshViewImpl scrolls between. If half the height is below
					// magneticPx, the upper clamp wins.
					float moveY = event.getY();

					if (moveY < MotorStoreBanneDetailView.this.magneticPx)
						moveY = MotorStoreBanneDetailView.this.magneticPx;
					if (moveY > MotorStoreBanneDetailView.this.draggableView
							.getHeight() / 2)
						moveY = MotorStoreBanneDetailView.this.draggableView
								.getHeight() / 2;

					// This reverses refreshViewImpl's mapping. Height 400, magneticPx 60 and y 130
					// scroll to 270 and give round(70/140*100) = 50.
					MotorStoreBanneDetailView.this.draggableView.scrollTo(0,
							(int) (MotorStoreBanneDetailView.this.draggableView
									.getHeight() - moveY));

					// Compute the percentage from the moveY
					MotorStoreBanneDetailView.this.percentage = Math
							.round((moveY - MotorStoreBanneDetailView.this.magneticPx)
									/ (MotorStoreBanneDetailView.this.draggableView
											.getHeight()
											/ 2 - MotorStoreBanneDetailView.this.magneticPx)
									* 100);

					MotorStoreBanneDetailView.this.draggableView
							.setContentDescription(""
									+ MotorStoreBanneDetailView.this.percentage
									+ (MotorStoreBanneDetailView.this.stateHolder.percentage_unity == null ? ""
											: MotorStoreBanneDetailView.this.stateHolder.percentage_unity));
					MotorStoreBanneDetailView.this.tvPercentage
							.setText(""
									+ MotorStoreBanneDetailView.this.percentage
									+ (MotorStoreBanneDetailView.this.stateHolder.percentage_unity == null ? ""
											: MotorStoreBanneDetailView.this.stateHolder.percentage_unity));

					if (event.getAction() == MotionEvent.ACTION_CANCEL)
						authorizeRefresh = true;

					// Only a release sends the position, as a single POSITION argument, so 50 is
					// sent as <value>50</value> inside the Args string.
					if (event.getAction() == MotionEvent.ACTION_UP) {

						if (getActivity() == null)
							return true;

						authorizeRefresh = true;

						executeAction(
								DevicePropertyEnum.MOTOR_VA_POS.toString(),
								DeviceActionEnum.VALUE.toString(),
								0,
								"<Args><Arg><name>"
										+ PropertyValueEnum.POSITION.toString()
										+ "</name><value>"
										+ Integer
												.toString(MotorStoreBanneDetailView.this.percentage)
										+ "</value></Arg></Args>");

					}
					// Consuming every event, including the down event, keeps the whole gesture
					// coming to this listener.
					return true;
				}
			});
		} else
			viewControl.setEnabled(false);
	}

	/**
	 * Returns the same instance that refreshViewImpl reads, so state written through this getter
	 * is what the view draws.
	 */
	@Override
	protected StateHolder getStateHolder() {
		return stateHolder;
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

}
