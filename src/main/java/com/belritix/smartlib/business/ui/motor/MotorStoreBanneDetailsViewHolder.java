/*
 * Binds the awning layout's views and keeps them in step with a MotorStateHolder and a
 * MotorActionPermHolder for the fragment. initView finds the views and marks the holder ready.
 * refreshView works out a percentage and scrolls the draggable image to it. refreshViewAction
 * wires the drag control, and releasing a drag sends the chosen percentage as a MOTOR_VA_POS value
 * action. Both refresh methods return at once until initView has run, and otherwise end with
 * manageStateButton or manageActionButton.
 */
package com.belritix.smartlib.business.ui.motor;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belritix.smartlib.R;

import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

public class MotorStoreBanneDetailsViewHolder extends MotorDetailsViewHolder {

	public int layout_resId = R.layout.control_store_banne;

	@Override
	public int getLayout_resId() {
		return layout_resId;
	}

	/**
	 * The same layout is returned whatever device is described.
	 */
	@Override
	public int getLayout_resId(IDeviceDescriptor deviceDescription) {
		return getLayout_resId();
	}

	/**
	 * Separate function to set the view from id into attributes. Necessary in
	 * Fragment because of onSaveInstance
	 * 
	 * @param activity
	 * @param parentView
	 */
	@Override
	public void initView(Activity activity, View parentView) {

		this.bUp = (ImageButton) parentView.findViewById(R.id.bUp);
		this.bDown = (ImageButton) parentView.findViewById(R.id.bDown);
		this.bStop = (ImageButton) parentView.findViewById(R.id.bStop);
		this.bOpen = (Button) parentView.findViewById(R.id.bOpen);
		this.bClose = (Button) parentView.findViewById(R.id.bClose);

		this.vgPictureContainer = (ViewGroup) parentView
				.findViewById(R.id.vgPictureContainer);
		this.viewControl = parentView.findViewById(R.id.viewControl);
		this.draggableView = parentView.findViewById(R.id.draggableView);

		this.tvPercentage = (TextView) parentView
				.findViewById(R.id.tvPercentage);

		// In layouts with no separate viewControl, the picture container becomes the touch target.
		if (this.viewControl == null)
			this.viewControl = this.vgPictureContainer;

		super.setViewInited();
	}

	@Override
	public void refreshView(Context context, IDeviceDescriptor device,
			MotorStateHolder stateHolder, MotorActionPermHolder actionPermHolder) {

		if (!isViewInited())
			return;

		// The precedence is the exact percentage, then posState, then isUp, then actionState. The
		// unit changes only along with an exact percentage, and if every field is null the
		// previous value stays.
		if (stateHolder.percentage != null) {
			this.percentage = stateHolder.percentage;
			this.percentage_unity = stateHolder.percentage_unity;
		} else if (stateHolder.posState != null)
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

		// The label is shown when there is an exact value or the user may drag; otherwise GONE
		// frees its space.
		tvPercentage
				.setVisibility(stateHolder.percentage != null
						|| actionPermHolder.actionPosEnabled ? View.VISIBLE
						: View.GONE);

		// The right position is 30dp pixels (computed into px here)
		this.magneticPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources()
						.getDisplayMetrics());

		// No scrolling happens before layout gives the view a height. If the picture container has
		// a recorded height, that height less the padding on both sides is used instead, for
		// example 500 - 2*50 = 400. With magneticPx 60, 50% then scrolls to 400 - 60 - 50*140/100
		// = 270. A null percentage is drawn as 0.
		if (draggableView.getHeight() > 0) {
			int imageHeight = draggableView.getHeight();
			if (vgPictureContainer != null
					&& vgPictureContainerHeight > 0)
				imageHeight = vgPictureContainerHeight - verticalPaddingOffset
						* 2;
			if (imageHeight > 0) {
				// These positions are scrollPosition, not classical positions
				if (percentage == null || percentage == 0)
					draggableView.scrollTo(0, imageHeight - this.magneticPx);
				else if (percentage == 100)
					draggableView.scrollTo(0, imageHeight / 2);
				else
					draggableView.scrollTo(
							0,
							imageHeight - this.magneticPx - this.percentage
									* (imageHeight / 2 - this.magneticPx) / 100);
			}
		}

		// When the percentage is unknown, the label is cleared instead of showing a value.
		tvPercentage.setText(percentage != null ? (new StringBuilder())
				.append(percentage)
				.append(percentage_unity == null ? "" : percentage_unity)
				.toString() : "");

		manageStateButton(context, device, stateHolder, actionPermHolder);
	}

	@Override
	public void refreshViewAction(final Context context,
			final IDeviceDescriptor device, MotorStateHolder stateHolder,
			MotorActionPermHolder actionPermHolder) {

		if (!isViewInited())
			return;

		tvPercentage
				.setVisibility(stateHolder.percentage != null
						|| actionPermHolder.actionPosEnabled ? View.VISIBLE
						: View.GONE);

		addPaddingOffsetListener(context, device, stateHolder, actionPermHolder);

		if (actionPermHolder.actionPosEnabled) {
			viewControl.setEnabled(true);
			// Detect touch modification and update pan view accordingly
			viewControl.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Every touch event reports an interaction, and only a release or a cancel
					// ends it. On release, stopInteraction runs before the position is sent.
					startInteraction();

					// Unlike refreshView, the drag maps against draggableView's own height, not
					// the padded container height. y is clamped to [magneticPx, height/2] and
					// converted with float division, so height 400, magneticPx 60 and y 130 give
					// 50.
					float moveY = event.getY();

					if (moveY < magneticPx)
						moveY = magneticPx;
					if (moveY > draggableView.getHeight() / 2)
						moveY = draggableView.getHeight() / 2;

					draggableView
							.scrollTo(0,
									(int) (draggableView.getHeight() - moveY));

					// Compute the percentage from the moveY
					percentage = Math.round((moveY - magneticPx)
							/ (draggableView.getHeight() / 2 - magneticPx)
							* 100);

					tvPercentage.setText("" + percentage
							+ (percentage_unity == null ? "" : percentage_unity));

					if (event.getAction() == MotionEvent.ACTION_UP) {

						// Without a context, a release returns early and skips both
						// stopInteraction and the send.
						if (context == null)
							return true;

						stopInteraction();

						executeAction(DevicePropertyEnum.MOTOR_VA_POS
								.toString(), DeviceActionEnum.VALUE.toString(),
								0, "<Args><Arg><name>"
										+ PropertyValueEnum.POSITION.toString()
										+ "</name><value>"
										+ Integer.toString(percentage)
										+ "</value></Arg></Args>");

					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL)
						stopInteraction();
					// Returning true keeps the rest of the gesture coming to this listener.
					return true;

				}
			});

		} else
			// Disable touch control
			viewControl.setEnabled(false);

		manageActionButton(context, device, stateHolder, actionPermHolder);
	}

}
