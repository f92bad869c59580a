/*
 * Runs the detail view of a motor device: it picks a layout by device type, turns the state holder
 * into a position percentage, and shows that position by scrolling a draggable view or by swapping
 * its image. refreshView draws the state and then sets which buttons look selected.
 * refreshViewAction wires touch dragging and button clicks. Each click first changes the state
 * holder, then posts a refreshView to the main thread, then sends a command through executeAction.
 * The percentage and magneticPx fields are shared by the refresh code and the touch listeners. A
 * one-shot layout listener measures the picture container, pads it to a centred square and
 * repaints.
 */
package com.belritix.smartlib.business.ui.motor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceDescriptor;

/**
 * Binds a MotorStateHolder (what the motor reports) and a MotorActionPermHolder (which commands
 * are allowed) to one inflated layout; the views below may be null when the chosen layout lacks
 * them.
 */
public class MotorDetailsViewHolder extends DetailsViewHolder<MotorStateHolder,MotorActionPermHolder>{
	
	/**
	 * Snap zone in pixels near each end of the drag range; it is set in refreshView and read by
	 * the touch listeners, so it stays 0 until refreshView has run with a device.
	 */
	protected int magneticPx;
	/**
	 * Part that moves or changes image to show the position; depending on device type it is
	 * scrolled or cast to ImageView.
	 */
	protected View draggableView;
	protected View vgControlMotorContainer;
	protected ViewGroup vgPictureContainer;
	/**
	 * Area that takes touch drags; initView falls back to the picture container when the layout
	 * has no view with this id.
	 */
	protected View viewControl;
	protected Button bOpen;
	protected Button bClose;
	protected ImageButton ibPush;
	protected ImageButton bUp;
	protected ImageButton bDown;
	protected ImageButton bStop;
	protected TextView tvPercentage;
	private ImageView bgRideaux;
	
	/**
	 * Last known or dragged position, 0 to 100; null until a state or a drag supplies one. It
	 * keeps its old value when a refresh brings no position data.
	 */
	protected Integer percentage = null;
	/**
	 * Suffix appended to the percentage text; replaced by the state holder's unit whenever the
	 * state carries a percentage.
	 */
	protected String percentage_unity = "%";
	/**
	 * Container size seen at the last padding pass; 0 means not measured yet, and the refresh code
	 * then falls back to the draggable view's own size.
	 */
	protected int vgPictureContainerWidth = 0;
	protected int vgPictureContainerHeight = 0;
	/**
	 * Padding applied on each side by checkPaddingOffset, subtracted twice from the measured size
	 * to get the travel length.
	 */
	protected int horizontalPaddingOffset = 0;
	protected int verticalPaddingOffset = 0;


	/**
	 * Chooses the layout from the device type; a null device or any type not listed falls back to
	 * control_volet_dimmer.
	 */
	@Override
	public int getLayout_resId(IDeviceDescriptor device) {
		int layout_resId = R.layout.control_volet_dimmer;
		if (device != null) {
			switch (device.getDevc_clsid()) {
			case PORTE_DE_GARAGE:
				layout_resId = R.layout.control_garage_door_dimmer;
				break;

			case VELUX:
				layout_resId = R.layout.control_velux;
				break;

			case VOLET_DE_PISCINE:
				layout_resId = R.layout.control_swimming_pool_dimmer;
				break;

			case ECRAN_DE_CINEMA:
				layout_resId = R.layout.control_cinema_dimmer;
				break;
				
			case RIDEAU_HORIZONTAL:
				layout_resId =  R.layout.control_rideau_hori_dimmer;
				break;

			case VOLET_BATTANT:
				layout_resId =  R.layout.control_volet_battant;
				break;
				
			default:
				break;
			}
		}
		return layout_resId;
	}

	/**
	 * The overload without a device has no layout to offer and returns -1.
	 */
	@Override
	public int getLayout_resId() {
		return -1;
	}
	
	
	/**
	 * Looks up every control once; ids absent from the chosen layout leave their field null.
	 */
	@Override
	public void initView(Activity act, View v) {

		bUp = (ImageButton) v.findViewById(R.id.bUp);
		bDown = (ImageButton) v.findViewById(R.id.bDown);
		bStop = (ImageButton) v.findViewById(R.id.bStop);
		ibPush = (ImageButton) v.findViewById(R.id.ibPush);
		vgControlMotorContainer = v.findViewById(R.id.vgControlMotorContainer);
		bOpen = (Button) v.findViewById(R.id.bOpen);
		bClose = (Button) v.findViewById(R.id.bClose);
		vgPictureContainer = (ViewGroup) v.findViewById(R.id.vgPictureContainer);
		viewControl = v.findViewById(R.id.viewControl);
		draggableView = v.findViewById(R.id.draggableView);
		tvPercentage = (TextView) v.findViewById(R.id.tvPercentage);
		bgRideaux = (ImageView) v.findViewById(R.id.ivBgRideauH);
		
		// Keeps viewControl usable, since refreshViewAction enables it and attaches touch
		// listeners to it.
		if(viewControl == null) {
			viewControl = vgPictureContainer;
		}
		
		// Marks the holder ready; both refresh methods return early until this has run.
		setViewInited();
	}
	


	/**
	 * Derives the percentage, places the draggable view for the device type and writes the label,
	 * then updates button selection. The touch listeners and the click handlers repaint through
	 * this method.
	 */
	@Override
	public void refreshView(final Context context, final IDeviceDescriptor device, final MotorStateHolder stateHolder, final MotorActionPermHolder actionPermHolder) {

		// Refreshing before initView would find null views, so it is skipped.
		if(!isViewInited()) {
			return;
		}

		// Sources are tried in order: an explicit percentage, then posState, then isUp. If none is
		// set, the previous value is kept.
		if(stateHolder.percentage != null) {
			percentage = stateHolder.percentage;
			percentage_unity = stateHolder.percentage_unity;
		} else 
				if(stateHolder.posState != null) {
			// The three coarse states map to 0, 50 and 100, so high is drawn like 0% and low like
			// 100%; any other posState leaves percentage unchanged.
			switch (stateHolder.posState) {
			case POSSTATE_HIGH:
				percentage = 0;
				break;
				
			case POSSTATE_INTERMEDIATE:
				percentage = 50;
				break;
				
			case POSSTATE_LOW:
				percentage = 100;
				break;
				
			default:
				break;
			}
		} else if(stateHolder.isUp != null) {
			// A boolean up/down state maps to the ends of the range: up gives 0, down gives 100.
			percentage = (stateHolder.isUp ? 0 : 100);
		}
		
		// The label is hidden only when the device reports no percentage of its own and position
		// commands are not allowed. A percentage derived from posState or isUp alone does not keep
		// it visible.
		tvPercentage.setVisibility(stateHolder.percentage == null && !actionPermHolder.actionPosEnabled ? View.GONE : View.VISIBLE);

		if(device != null) {

			// Curtain devices move horizontally: the draggable view scrolls on x, by a share of
			// the width.
			if(device.getDevc_clsid() == DeviceTypeEnum.RIDEAU_HORIZONTAL) {
				/**** RIDEAU HORIZONTAL ************/
				if (bgRideaux.getWidth() > 0) {
					// Positioning waits until the background has been laid out; with width 0 the
					// scroll is left as it is.
					int parentWidth = bgRideaux.getWidth();
					if (vgPictureContainer != null && vgPictureContainerWidth > 0) {
						// Once the container is measured, its inner width is used instead, e.g.
						// 1200 wide with 150 px padding each side gives 900.
						parentWidth = vgPictureContainerWidth - 2 * horizontalPaddingOffset;
					}
					if (parentWidth > 0) {

						// The snap zone is 11% of the width, truncated: 1000 px gives 110 px. It
						// is taken off the scroll range, so at 0% the scroll is 1000 - 110 = 890.
						magneticPx = (int)( parentWidth * 11/100f );
						// 100% and an unknown position both give scroll 0. Otherwise, with a width
						// of 1000, 0% scrolls 890 and 40% scrolls (int)(890 * 0.6) = 534.
						if(percentage != null
								&& percentage != 100) {
							if(percentage == 0) {
								draggableView.scrollTo(parentWidth - magneticPx, 0);
							} else {
								// The offset shrinks as the percentage grows, the inverse of the
								// ratio computed by the curtain touch listener.
								draggableView.scrollTo((int)((parentWidth - magneticPx) * ((100-percentage)/100f)), 0);
							}
						} else {
							draggableView.scrollTo(0,0);
						}
					}
				}
				tvPercentage.setText(percentage != null ? percentage
						+ (percentage_unity != null?percentage_unity:"") : "");
			} else if(device.getDevc_clsid() == DeviceTypeEnum.VELUX) {
				/**** VELUX ************/

				magneticPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());


				// This type shows three images instead of scrolling: 0% gives velux03, 1 to 99
				// gives velux02, and 100 or unknown gives velux01.
				try {
					if(percentage != null
							&& percentage != 100) {
						if(percentage == 0) {
							((ImageView)draggableView).setImageResource(R.drawable.device_velux03);
						} else {
							((ImageView)draggableView).setImageResource(R.drawable.device_velux02);
						}
					} else {
						((ImageView)draggableView).setImageResource(R.drawable.device_velux01);
					}
				}  catch(OutOfMemoryError e) {
					// If decoding the image runs out of memory, the background is cleared and the
					// label is still updated below.
					e.printStackTrace();
					// setBackground exists only from Jelly Bean on; older versions need the older
					// setter.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						draggableView.setBackgroundDrawable(null);
					} else {
						draggableView.setBackground(null);
					} 
				}

				tvPercentage.setText(percentage != null ? percentage
						+ (percentage_unity != null?percentage_unity:"") : "");
			} else if(device.getDevc_clsid() == DeviceTypeEnum.VOLET_BATTANT) {
				/**** VOLET BATTANT ************/

				magneticPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
				
				// Same three-image scheme as above, with the volet battant drawables: 3 for 0%, 2
				// for in between, 1 for 100% or unknown.
				if(percentage != null
						&& percentage != 100) {
					if(percentage == 0) {
						((ImageView)draggableView).setImageResource(R.drawable.device_volet_battant_3);
					} else {
						((ImageView)draggableView).setImageResource(R.drawable.device_volet_battant_2);
					}
				} else {
					((ImageView)draggableView).setImageResource(R.drawable.device_volet_battant_1);
				}

				tvPercentage.setText(percentage != null ? percentage
						+ (percentage_unity != null?percentage_unity:"") : "");
			} else {
				// Every other type moves vertically, with a fixed 5 dp snap zone converted to
				// pixels for this screen's density.
				magneticPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());

				// Positioning waits for layout, because a height of 0 would give no usable range.
				if (draggableView.getHeight() > 0) {
					int parentHeight = draggableView.getHeight();
					// Once measured, the container's height minus top and bottom padding is used
					// in place of the view's own height.
					if (vgPictureContainer != null && vgPictureContainerHeight > 0) {
						parentHeight = vgPictureContainerHeight - 2 * verticalPaddingOffset;
					}
					if(parentHeight > 0) {
						if(percentage != null) {

							// Integer arithmetic: height 400 at 25% scrolls 400 - 100 = 300, at 0%
							// it scrolls 400 and at 100% it scrolls 0. At 33% it scrolls 400 - 132
							// = 268.
							draggableView.scrollTo(0, parentHeight - ((parentHeight * percentage) / 100));
						} else {
							draggableView.scrollTo(0,0);
						}
					}
				}


				tvPercentage.setText(percentage != null ? percentage
						+ (percentage_unity != null?percentage_unity:"") : "");
			}
		}

		// Runs even when device is null, so button selection still follows the state.
		manageStateButton(context, device, stateHolder, actionPermHolder);
	}


	/**
	 * Sets only the selected look of the open/close and up/down buttons from the state; it sends
	 * nothing. For STORE_BANNE and ECRAN_DE_CINEMA, 0 means closed, while for other types 100
	 * means closed.
	 */
	protected void manageStateButton(final Context context, final IDeviceDescriptor device, final MotorStateHolder stateHolder, final MotorActionPermHolder actionPermHolder) {

		// In push mode there is no open or closed state to show, so all four buttons are cleared.
		if(actionPermHolder.actionOnOffPushEnable) {
			bOpen.setSelected(false);
			bClose.setSelected(false);

			bUp.setSelected(false);
			bDown.setSelected(false);
		} else {
			// Branches are tried in order: isOpened, then isLocked (only when isOpened is null),
			// then actionState 1 or 2, then percentage, then isUp. The first that applies decides
			// bOpen and bClose.
			if(stateHolder.isOpened != null 
					&& stateHolder.isOpened == true) {
				if (device != null && (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE || device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA)) {
					// Open stays highlighted unless the percentage already sits at the closed end:
					// for these two types an opened state at 0% leaves bOpen unselected.
					bOpen.setSelected(stateHolder.percentage == null || stateHolder.percentage != 0);	
				} else {
					// For other types, opened at 100% leaves bOpen unselected; opened at 60% or
					// with no percentage selects it.
					bOpen.setSelected(stateHolder.percentage == null || stateHolder.percentage != 100);
				}
				bClose.setSelected(false);
			} else if(stateHolder.isOpened == null
					&& stateHolder.isLocked != null 
					&& stateHolder.isLocked == true) {

				// A lock state stands in for open/closed only when isOpened is unknown: locked
				// lights bOpen.
				bOpen.setSelected(true);
				bClose.setSelected(false);

			} else if(stateHolder.isOpened != null 
					&& stateHolder.isOpened == false) {

				bOpen.setSelected(false);
				// Closed lights bClose only at the type's closed end or with no percentage: for
				// these two types 0% does, while closed at 30% lights neither button.
				if (device != null && (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE || device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA)) {
					bClose.setSelected(stateHolder.percentage == null || stateHolder.percentage == 0);
				} else {
					bClose.setSelected(stateHolder.percentage == null || stateHolder.percentage == 100);
				}
			} else if(stateHolder.isOpened == null
					&& stateHolder.isLocked != null 
					&& stateHolder.isLocked == false) {

				// Unlocked with no open/closed data lights bClose.
				bOpen.setSelected(false);
				bClose.setSelected(true);

			} else if(stateHolder.actionState != null 
					&& stateHolder.actionState == 1) {
				// actionState 1 is treated like opened, with the same check of the closed end.
				if (device != null && (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE || device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA)) {
					bOpen.setSelected(stateHolder.percentage == null || stateHolder.percentage != 0);	
				} else {
					bOpen.setSelected(stateHolder.percentage == null || stateHolder.percentage != 100);
				}
				bClose.setSelected(false);
			} else if(stateHolder.actionState != null 
					&& stateHolder.actionState == 2) {

				bOpen.setSelected(false);
				if (device != null && (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE || device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA)) {
					bClose.setSelected(stateHolder.percentage == null || stateHolder.percentage == 0);
				} else {
					bClose.setSelected(stateHolder.percentage == null || stateHolder.percentage == 100);
				}
			} else if(stateHolder.percentage != null) {
				// With only a percentage, for these two types any value above 0 counts as open: 0
				// lights Close, 40 lights Open.
				if (device != null && (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE || device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA)) {
					bOpen.setSelected(stateHolder.percentage > 0);
					bClose.setSelected(stateHolder.percentage == 0);
				} else {
					// For other types any value below 100 counts as open: 100 lights Close, 99
					// lights Open.
					bOpen.setSelected(stateHolder.percentage < 100);
					bClose.setSelected(stateHolder.percentage == 100);
				}
			} else if(stateHolder.isUp != null 
					&& stateHolder.percentage == null) { //si percentage est !=null on affiche directement le%

				// isUp is used for open/close only when no percentage exists.
				bOpen.setSelected(stateHolder.isUp);
				bClose.setSelected(!stateHolder.isUp);
			} else {
				bOpen.setSelected(false);
				bClose.setSelected(false);
			}
			// Up/down selection is worked out on its own, with isUp taking priority over
			// percentage and actionState.
			if(stateHolder.isUp != null) {

				bUp.setSelected(stateHolder.isUp);
				bDown.setSelected(!stateHolder.isUp);
			} else if(stateHolder.percentage != null) {
				// From percentage alone, only exactly 0 counts as up; 1 to 100 count as down.
				bUp.setSelected(stateHolder.percentage == 0);
				bDown.setSelected(stateHolder.percentage > 0);
			} else if(stateHolder.actionState != null 
					&& stateHolder.actionState == 1) {
				bUp.setSelected(true);
				bDown.setSelected(false);
			} else if(stateHolder.actionState != null 
					&& stateHolder.actionState == 2) {
				bUp.setSelected(false);
				bDown.setSelected(true);
			} else {
				bUp.setSelected(false);
				bDown.setSelected(false);
			}


		}

	}	
	
	

	/**
	 * Runs after layout. When the container has a nonzero size that differs from the one stored
	 * last time, it stores the size, pads the container so the content area is a centred square
	 * with a 24-unit margin, and repaints with the new size. Repeat calls with the same size do
	 * nothing.
	 */
	private synchronized void checkPaddingOffset(final Context context, final IDeviceDescriptor device, final MotorStateHolder stateHolder, final MotorActionPermHolder actionPermHolder) {

		if (vgPictureContainer != null && vgPictureContainer.getWidth() > 0 && vgPictureContainer.getHeight() > 0 && (vgPictureContainerWidth != vgPictureContainer.getWidth() || vgPictureContainerHeight != vgPictureContainer.getHeight())) {

			vgPictureContainerWidth = vgPictureContainer.getWidth();
			vgPictureContainerHeight = vgPictureContainer.getHeight();

			// Only the longer side gets extra padding of half the difference, floored: a 600 x 400
			// container gives 100 on left and right and 0 on top and bottom.
			int widthExtraPadding = (vgPictureContainerWidth > vgPictureContainerHeight ? (int)Math.floor((vgPictureContainerWidth - vgPictureContainerHeight) / 2f) : 0);
			int heightExtraPadding = (vgPictureContainerWidth < vgPictureContainerHeight ? (int)Math.floor((vgPictureContainerHeight - vgPictureContainerWidth) / 2f) : 0);

			// The margin is the pixel value DimensionHelper returns for 24 and this context; it is
			// added on all four sides.
			int logicalPadding = DimensionHelper.convertOneDpToPixel(24, context);
			horizontalPaddingOffset = logicalPadding + widthExtraPadding;
			verticalPaddingOffset = logicalPadding + heightExtraPadding;
			// Setting padding changes the inner size that the refresh code measures against, so
			// refreshView runs next with the stored offsets.
			vgPictureContainer.setPadding(horizontalPaddingOffset, verticalPaddingOffset, horizontalPaddingOffset, verticalPaddingOffset);

			//On force la mise  jour
			refreshView(context, device, stateHolder, actionPermHolder);
		}
	}



	/**
	 * Schedules one padding pass for the next layout of the picture container; each call adds a
	 * fresh listener.
	 */
	protected void addPaddingOffsetListener(final Context context, final IDeviceDescriptor device, final MotorStateHolder stateHolder, final MotorActionPermHolder actionPermHolder) {

		if (vgPictureContainer != null) {
			ViewTreeObserver vto = vgPictureContainer.getViewTreeObserver();
			// A dead observer throws on use, so no listener is added then.
			if(vto.isAlive()) {
				vto.addOnGlobalLayoutListener( 
						new ViewTreeObserver.OnGlobalLayoutListener() { 
							@Override
							public void onGlobalLayout() { 
								// Ensure we call this only once 
								ViewTreeObserver vto = vgPictureContainer.getViewTreeObserver();
								// The listener is removed before any work, so the layout caused by
								// the new padding does not trigger it again; the removal method
								// was renamed in Jelly Bean.
								if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
									vto.removeOnGlobalLayoutListener(this);
								} else {
									vto.removeGlobalOnLayoutListener(this);
								}

								// Runs with the arguments captured when the listener was added, so
								// it repaints with that state holder.
								checkPaddingOffset(context, device, stateHolder, actionPermHolder);
							}
						});
			}
		}
	}



	/**
	 * Wires all interaction for the current permissions: the padding pass, touch dragging on
	 * viewControl, and the command buttons.
	 */
	@Override
	public void refreshViewAction(final Context context, final IDeviceDescriptor device, final MotorStateHolder stateHolder, final MotorActionPermHolder actionPermHolder) {
		
		if(!isViewInited()) {
			return;
		}

		// Same visibility rule as in refreshView, applied again here.
		tvPercentage.setVisibility(stateHolder.percentage == null && !actionPermHolder.actionPosEnabled ? View.GONE : View.VISIBLE);
		
		// Added on every call, so the container gets measured again whenever actions are
		// refreshed.
		addPaddingOffsetListener(context, device, stateHolder, actionPermHolder);
		// Enabled here and disabled again below only when position commands are not allowed.
		viewControl.setEnabled(true);

		// Each drag listener below is chosen by device type when position commands are allowed;
		// each updates the view live and sends MOTOR_VA_POS only when the finger is lifted.
		if(actionPermHolder.actionPosEnabled 
				&& device != null 
				&& device.getDevc_clsid() == DeviceTypeEnum.RIDEAU_HORIZONTAL) {
			viewControl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Called on every touch event, paired with stopInteraction on lift.
					startInteraction();

					// The x coordinate is clamped between the background's left edge plus the snap
					// zone and its right edge.
					float x = event.getX();
					float viewRightX = bgRideaux.getLeft() + bgRideaux.getWidth();
					// With left 0, width 1000 and a 110 px snap zone, the usable range runs from
					// 110 to 1000.
					float viewLeftX = bgRideaux.getLeft() + magneticPx;
					if(x < viewLeftX) {
						x = viewLeftX;
					}
					if(x > viewRightX) {
						x = viewRightX;
					}
					// Continuing the example: a touch at 555 gives 445 / 890 = 0.5.
					float clickLimit = (viewRightX - viewLeftX);
					float currentPoints = (x - viewLeftX);
					float clickRatio = currentPoints/clickLimit;
					// Ratio 0.5 scrolls 890 * 0.5 = 445, matching what refreshView draws for 50%.
					draggableView.scrollTo((int) (clickLimit * (1-clickRatio)),0);
					// Rounded to whole percent; the ends of the clamped range give exactly 0 and
					// 100.
					percentage = Math.round(clickRatio * 100);


					tvPercentage.setText(percentage
							+ (percentage_unity != null?percentage_unity:""));

					// Only the final event sends a command, so moving the finger updates the
					// screen without flooding the device.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						stopInteraction();

						// Position is sent as an XML argument list with one POSITION entry holding
						// the integer percentage.
						executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), 
								DeviceActionEnum.VALUE.toString(), 
								0, 
								"<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() +"</name><value>"+Integer.toString(percentage)+"</value></Arg></Args>");
					}
					// Returning true consumes the gesture, so later move and up events keep coming
					// to this listener.
					return true;
				}
			});
		} else if(actionPermHolder.actionPosEnabled 
				&& device != null 
				&& device.getDevc_clsid() == DeviceTypeEnum.VELUX) {
			// This type has no scroll; the drag picks one of the three images and a percentage
			// from the y position.
			viewControl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					startInteraction();
					
					// Measured against the draggable view's height, with y growing downward, so
					// the top reads as 0%.
					float y = event.getY();

					try {

						// Inside the snap zone the value snaps to an end: with height 200 and a 10
						// px zone, y 5 gives 0% and y 195 gives 100%.
						if (y <= magneticPx) {
							y = 0;
							((ImageView)draggableView).setImageResource(R.drawable.device_velux03);
						} else
							if (y > draggableView.getHeight()- magneticPx) {
								// Snapped to the full height, so the computed percentage is
								// exactly 100.
								y = draggableView.getHeight(); 
								((ImageView)draggableView).setImageResource(R.drawable.device_velux01);
							} else {
								((ImageView)draggableView).setImageResource(R.drawable.device_velux02);
							}
					}  catch(OutOfMemoryError e) {
						e.printStackTrace();



						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							draggableView.setBackgroundDrawable(null);
						} else {
							draggableView.setBackground(null);
						} 
					}

					// A y of 50 in a 200 px view gives Math.round(25.0) = 25.
					percentage = Math.round( 100 * (y / draggableView.getHeight()));

					tvPercentage.setText(percentage
							+ (percentage_unity != null?percentage_unity:""));

					// The command is sent on lift with the last computed percentage, as in the
					// curtain listener.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						stopInteraction();

						executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), 
								DeviceActionEnum.VALUE.toString(), 
								0, 
								"<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() +"</name><value>"+Integer.toString(percentage)+"</value></Arg></Args>");
					}
					return true;
				}
			});
		} else if(actionPermHolder.actionPosEnabled 
				&& device != null 
				&& device.getDevc_clsid() == DeviceTypeEnum.VOLET_BATTANT) {
			// Same scheme as the listener above, with the volet battant images and without the
			// out-of-memory guard.
			viewControl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					startInteraction();

					float y = event.getY();

					// With the 5 dp snap zone, touches near the top read 0% and near the bottom
					// 100%.
					if (y <= magneticPx) {
						y = 0;
						((ImageView)draggableView).setImageResource(R.drawable.device_volet_battant_3);
					} else
						if (y > draggableView.getHeight()- magneticPx) {
							y = draggableView.getHeight(); 
							((ImageView)draggableView).setImageResource(R.drawable.device_volet_battant_1);
						} else {
							((ImageView)draggableView).setImageResource(R.drawable.device_volet_battant_2);
						}

					// Same formula: y over height, times 100, rounded.
					percentage = Math.round( 100 * (y / draggableView.getHeight()));

					tvPercentage.setText(percentage
							+ (percentage_unity != null?percentage_unity:""));

					if (event.getAction() == MotionEvent.ACTION_UP) {
						stopInteraction();

						executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), 
								DeviceActionEnum.VALUE.toString(), 
								0, 
								"<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() +"</name><value>"+Integer.toString(percentage)+"</value></Arg></Args>");
					}
					return true;
				}
			});
		} else if(actionPermHolder.actionPosEnabled) {
			// Default vertical drag: the draggable view scrolls so that its visible part follows
			// the finger.
			viewControl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					startInteraction();

					float y = event.getY();
					// Values inside the snap zone at either end snap to 0 or to the full height.
					if (y < magneticPx) {
						y = 0;
					}
					if (y > (draggableView.getHeight()- magneticPx)) {
						y = draggableView.getHeight(); 
					}
					// Height 400 and y 100 scroll by 300, the same offset refreshView draws for
					// 25%.
					draggableView.scrollTo(0, (int) (draggableView.getHeight() - y));

					// The same touch gives Math.round(100 * 0.25) = 25.
					percentage = Math.round( 100 * (y / draggableView.getHeight()));

					tvPercentage.setText(percentage
							+ (percentage_unity != null?percentage_unity:""));

					if (event.getAction() == MotionEvent.ACTION_UP) {
						stopInteraction();

						executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), 
								DeviceActionEnum.VALUE.toString(), 
								0, 
								"<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() +"</name><value>"+Integer.toString(percentage)+"</value></Arg></Args>");
					}
					return true;
				}
			});
		} else {
			// With no position permission the area stays visible but takes no input; any earlier
			// touch listener stays attached.
			viewControl.setEnabled(false);
		}


		// Button visibility, labels and handlers are set after the touch setup.
		manageActionButton(context, device, stateHolder, actionPermHolder);
	}

	/**
	 * Picks one of three button modes: push only, open/close (with lock labels), or up/down. It
	 * sets the stop button on its own, and the enabled flags of the four main buttons last.
	 */
	protected void manageActionButton(final Context context, final IDeviceDescriptor device, final MotorStateHolder stateHolder, final MotorActionPermHolder actionPermHolder) {


		// Stop is shown only when allowed; when hidden, the old click listener stays but cannot be
		// reached.
		if(actionPermHolder.actionStopEnabled) { 
			bStop.setVisibility(View.VISIBLE);
			bStop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Stop sends MOTOR_SW_STOP with no arguments and changes nothing in the state
					// holder before the repaint.
					String property = DevicePropertyEnum.MOTOR_SW_STOP.toString();
					String action = DeviceActionEnum.STOP.toString();
					String argsXml = null;

					// Posting puts the repaint after this click handler returns, so it runs after
					// executeAction has been called.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							refreshView(context, device, stateHolder, actionPermHolder);
						}
					});

					// action is always set here, so the stop command is always sent.
					if(action != null) {
						executeAction(property, action, 0, argsXml);
					}
				}
			});
		} else {
			// Hidden rather than disabled, so the layout closes the gap.
			bStop.setVisibility(View.GONE);
		}

		// Push mode hides up, down and close; what remains depends on whether the layout has a
		// push image button.
		if(actionPermHolder.actionOnOffPushEnable) {
			bUp.setVisibility(View.GONE);
			bDown.setVisibility(View.GONE);
			bClose.setVisibility(View.GONE);

			// With a push button, bOpen and the whole motor control container are hidden too,
			// leaving only ibPush.
			if( ibPush != null) {
				ibPush.setVisibility(View.VISIBLE);
				bOpen.setVisibility(View.GONE);

				// The container is hidden only in this path; nothing in this method shows it
				// again.
				vgControlMotorContainer.setVisibility(View.GONE);

				ibPush.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						executeAction(DevicePropertyEnum.MOTOR_ON_OFF.toString(), 
								DeviceActionEnum.PUSH.toString(), 
								0, 
								null);
					}
				}); 

			} else {
				// Without ibPush, bOpen is reused as the push button and labelled with the
				// localized action string.
				bOpen.setVisibility(View.VISIBLE);
				bOpen.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION}", context).toUpperCase());

				bOpen.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						executeAction(DevicePropertyEnum.MOTOR_ON_OFF.toString(), 
								DeviceActionEnum.PUSH.toString(), 
								0, 
								null);
					}
				});
			}
		} else {

			// Any open, close, lock or position permission switches to the open/close pair;
			// otherwise up/down is shown.
			if(actionPermHolder.actionOpenEnabled 
					|| actionPermHolder.actionTOROnEnabled
					|| actionPermHolder.actionTOROpenEnabled
					|| actionPermHolder.actionLockEnable
					|| actionPermHolder.actionCloseEnabled
					|| actionPermHolder.actionTOROffEnabled
					|| actionPermHolder.actionTORCloseEnabled
					|| actionPermHolder.actionUnlockEnable
					|| actionPermHolder.actionDefaultUnlockEnable
					|| actionPermHolder.actionLockDefaultActivationEnable
					|| actionPermHolder.actionLockReleaseEnable
					|| actionPermHolder.actionPosEnabled) { 
				// The two modes never show both pairs at once.
				bUp.setVisibility(View.GONE);
				bDown.setVisibility(View.GONE);

				bOpen.setVisibility(View.VISIBLE);
				bClose.setVisibility(View.VISIBLE);

				//GESTION DES ACTIVATION LOCK.
				if(! (actionPermHolder.actionOpenEnabled 
						|| actionPermHolder.actionTOROnEnabled
						|| actionPermHolder.actionTOROpenEnabled)
						&& ( actionPermHolder.actionLockEnable 
						|| actionPermHolder.actionLockDefaultActivationEnable ) ) {
					// bOpen is relabelled for locking only when no open-style permission exists;
					// lock-default-activation takes the label over plain lock.
					bOpen.setText(LocaleManager.getLocalizedString(actionPermHolder.actionLockDefaultActivationEnable ? "{CLSID-LBL-LOCK-ACTIVATION}" : "{CLSID-LBL-ACTION-LOCK}", context).toUpperCase());
				} else {
					bOpen.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OPEN}", context).toUpperCase());
				}

				//GESTION DES DESACTIVATION LOCK.
				if(! (actionPermHolder.actionCloseEnabled
						|| actionPermHolder.actionTOROffEnabled
						|| actionPermHolder.actionTORCloseEnabled)
						&& (actionPermHolder.actionUnlockEnable 
						|| actionPermHolder.actionDefaultUnlockEnable
						|| actionPermHolder.actionLockReleaseEnable)) {
					// Likewise bClose shows a lock-release or unlock label only without a
					// close-style permission; lock release wins over unlock.
					bClose.setText(LocaleManager.getLocalizedString(actionPermHolder.actionLockReleaseEnable ? "{CLSID-LBL-LOCK-RELEASE}" : "{CLSID-LBL-ACTION-UNLOCK}", context).toUpperCase());
				} else {
					bClose.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CLOSE}", context).toUpperCase());
				}


				// The first matching permission picks the command: open (MOTOR_UD or TOR_SW), TOR
				// on, lock default activation, lock, then position. These handlers read
				// device.getDevc_clsid(), so they need a non-null device.
				bOpen.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						String property = null;
						String action = null;
						String argsXml = null;

						// The order mirrors the labels above, so the command sent matches the text
						// on the button.
						if(actionPermHolder.actionOpenEnabled 
								|| actionPermHolder.actionTOROpenEnabled) {
							if(stateHolder.isOpened != null ){

								// State fields are changed only when already known; an unknown
								// field stays null, so manageStateButton keeps using the same
								// branch.
								stateHolder.isOpened = true;
							}

							if(stateHolder.isUp != null) {
								// Opening means up for most types, but for STORE_BANNE and
								// ECRAN_DE_CINEMA it means down.
								stateHolder.isUp = device.getDevc_clsid() != DeviceTypeEnum.STORE_BANNE && device.getDevc_clsid() != DeviceTypeEnum.ECRAN_DE_CINEMA;
							}

							// MOTOR_UD is preferred when both open flags are set; TOR_SW is used
							// only for the TOR open permission.
							property = (actionPermHolder.actionOpenEnabled ? DevicePropertyEnum.MOTOR_UD.toString() : DevicePropertyEnum.TOR_SW.toString());
							action = DeviceActionEnum.OPEN.toString();

						} else if(actionPermHolder.actionTOROnEnabled) {
							if(stateHolder.isOpened != null ){

								stateHolder.isOpened = true;
							}

							property = DevicePropertyEnum.TOR_SW.toString();
							action = DeviceActionEnum.ON.toString();
						} else 
							if(actionPermHolder.actionLockDefaultActivationEnable) { 
								// Lock default activation takes priority over plain lock when both
								// are allowed.
								if(stateHolder.isLocked != null ){
									stateHolder.isLocked = true;
								}

								property = DevicePropertyEnum.MOTOR_ON_OFF.toString();
								action = DeviceActionEnum.LOCK_DEFAULT_ACTIVATION.toString();
							} else 
								if(actionPermHolder.actionLockEnable) {
									if(stateHolder.isLocked != null ){
										stateHolder.isLocked = true;
									}

									property = DevicePropertyEnum.MOTOR_ON_OFF.toString();
									action = DeviceActionEnum.LOCK.toString();
								} else 
									if(actionPermHolder.actionPosEnabled) { 
										// Position-only devices open by sending an end position
										// instead of an open command.
										if(stateHolder.isOpened != null ){
											stateHolder.isOpened = true;
										}

										property = DevicePropertyEnum.MOTOR_VA_POS.toString();
										action = DeviceActionEnum.VALUE.toString();

										// These two types count 100 as open, so they get 100 and
										// isUp false; others get 0 and isUp true.
										if (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE || device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA) {
											if(stateHolder.isUp != null ){
												stateHolder.isUp = false;
											}
											argsXml = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() +"</name><value>100</value></Arg></Args>";
										} else {
											if(stateHolder.isUp != null ){
												stateHolder.isUp = true;
											}
											argsXml = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() +"</name><value>0</value></Arg></Args>";
										}
									}


						// The optimistic state is drawn after this handler returns, before the
						// device confirms anything.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								refreshView(context, device, stateHolder, actionPermHolder);
							}
						});

						// If no permission matched, nothing is sent, but the repaint still
						// happens.
						if(property != null) {
							executeAction(property, action, 0, argsXml);
						}
					}
				});



				// Mirror of the bOpen handler: close (MOTOR_UD or TOR_SW), TOR off, the unlock
				// family, then position.
				bClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						String property = null;
						String action = null;
						String argsXml = null;


						// Close is preferred over TOR off when both are allowed.
						if(actionPermHolder.actionCloseEnabled 
								|| actionPermHolder.actionTORCloseEnabled) {
							if(stateHolder.isOpened != null ){
								stateHolder.isOpened = false;
							}
							if(stateHolder.isUp != null) {
								// Closing sets isUp true only for STORE_BANNE and ECRAN_DE_CINEMA,
								// the reverse of the open handler.
								stateHolder.isUp = device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE || device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA;
							}
							property = (actionPermHolder.actionCloseEnabled ? DevicePropertyEnum.MOTOR_UD.toString() : DevicePropertyEnum.TOR_SW.toString());
							action = DeviceActionEnum.CLOSE.toString();

						} else if(actionPermHolder.actionTOROffEnabled) {
							if(stateHolder.isOpened != null ){
								stateHolder.isOpened = false;
							}	
							property = DevicePropertyEnum.TOR_SW.toString();
							action = DeviceActionEnum.OFF.toString();		

						} else 
							if(actionPermHolder.actionUnlockEnable
									|| actionPermHolder.actionDefaultUnlockEnable
									|| actionPermHolder.actionLockReleaseEnable)	{
								// The unlock family sets isOpened false and isLocked false when
								// known, then sends one MOTOR_ON_OFF action.
								if(stateHolder.isOpened != null ){
									stateHolder.isOpened = false;
								}

								property = DevicePropertyEnum.MOTOR_ON_OFF.toString();
								if(stateHolder.isLocked != null ){
									stateHolder.isLocked = false;
								}
								//GESTION DES DESACTIVATION LOCK.
								if(actionPermHolder.actionLockReleaseEnable) {
									// Priority among the three is lock release, then default
									// unlock, then unlock.
									action = DeviceActionEnum.LOCK_RELEASE.toString();
								} else if(actionPermHolder.actionDefaultUnlockEnable) {
									action = DeviceActionEnum.DEFAULT_UNLOCK.toString();
								} else {
									action = DeviceActionEnum.UNLOCK.toString();
								}

							} else
								if(actionPermHolder.actionPosEnabled) {
									if(stateHolder.isOpened != null ){
										stateHolder.isOpened = false;
									}

									property = DevicePropertyEnum.MOTOR_VA_POS.toString();
									action = DeviceActionEnum.VALUE.toString();

									// The closed end is 0 for these two types and 100 for all
									// others, the reverse of the open handler.
									if (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE || device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA) {
										if(stateHolder.isUp != null ){
											stateHolder.isUp = true;
										}
										argsXml = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() +"</name><value>0</value></Arg></Args>";
									} else {
										if(stateHolder.isUp != null ){
											stateHolder.isUp = false;
										}
										argsXml = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() +"</name><value>100</value></Arg></Args>";
									}
								}


						// Same ordering as in the open handler: repaint is queued, then the
						// command is sent.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								refreshView(context, device, stateHolder, actionPermHolder);
							}
						});

						if(property != null) {
							executeAction(property, action, 0, argsXml);
						}
					}
				});
			} else {
				// Up/down mode is used when none of the open/close flags listed above is set.
				bUp.setVisibility(View.VISIBLE);
				bDown.setVisibility(View.VISIBLE);

				bOpen.setVisibility(View.GONE);
				bClose.setVisibility(View.GONE);


				// bUp sends MOTOR_UD UP if allowed, else a position of 0, and sets isUp true when
				// it is known.
				bUp.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						String property = null;
						String action = null;
						String argsXml = null;

						// The discrete command takes priority over position.
						if(actionPermHolder.actionUpEnabled) {
							if(stateHolder.isUp != null ){
								stateHolder.isUp = true;
							}
							property = DevicePropertyEnum.MOTOR_UD.toString();
							action = DeviceActionEnum.UP.toString();

						} else if(actionPermHolder.actionPosEnabled) {
							if(stateHolder.isUp != null ){
								stateHolder.isUp = true;
							}

							property = DevicePropertyEnum.MOTOR_VA_POS.toString();
							action = DeviceActionEnum.VALUE.toString();
							// 0 is the up end in refreshView's mapping, where isUp true maps to 0.
							argsXml = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() +"</name><value>0</value></Arg></Args>";
						}


						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								refreshView(context, device, stateHolder, actionPermHolder);
							}
						});

						if(property != null) {
							executeAction(property, action, 0, argsXml);
						}
					}
				});

				// bDown mirrors bUp: MOTOR_UD DOWN if allowed, else position 100.
				bDown.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						String property = null;
						String action = null;
						String argsXml = null;

						// Only isUp is changed; isOpened and percentage keep their old values
						// until the device reports.
						if(actionPermHolder.actionDownEnabled) {
							if(stateHolder.isUp != null ){
								stateHolder.isUp = false;
							}
							property = DevicePropertyEnum.MOTOR_UD.toString();
							action = DeviceActionEnum.DOWN.toString();	

						} else
							if(actionPermHolder.actionPosEnabled) {
								if(stateHolder.isUp != null ){
									stateHolder.isUp = false;
								}

								property = DevicePropertyEnum.MOTOR_VA_POS.toString();
								action = DeviceActionEnum.VALUE.toString();
								// 100 is the down end, matching isUp false in refreshView.
								argsXml = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() +"</name><value>100</value></Arg></Args>";
							}


						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								refreshView(context, device, stateHolder, actionPermHolder);
							}
						});

						if(property != null) {
							executeAction(property, action, 0, argsXml);
						}
					}
				});
			}
		}


		// Enabled state is set whatever the mode, so hidden buttons may still be enabled; position
		// permission alone enables all four.
		bUp.setEnabled(actionPermHolder.actionUpEnabled || actionPermHolder.actionPosEnabled);
		bDown.setEnabled(actionPermHolder.actionDownEnabled || actionPermHolder.actionPosEnabled);
		// bOpen is also enabled by push permission, because in push mode without ibPush it acts as
		// the push button.
		bOpen.setEnabled(actionPermHolder.actionOpenEnabled || actionPermHolder.actionTOROnEnabled || actionPermHolder.actionTOROpenEnabled || actionPermHolder.actionLockEnable || actionPermHolder.actionLockDefaultActivationEnable || actionPermHolder.actionPosEnabled|| actionPermHolder.actionOnOffPushEnable);
		// Any close-style, unlock-style or position permission enables bClose.
		bClose.setEnabled(actionPermHolder.actionCloseEnabled || actionPermHolder.actionTOROffEnabled || actionPermHolder.actionTORCloseEnabled || actionPermHolder.actionUnlockEnable || actionPermHolder.actionDefaultUnlockEnable || actionPermHolder.actionLockReleaseEnable || actionPermHolder.actionPosEnabled);

	}
}
