/*
 * Shows a motor's position as a vertical drag area and its angle as a vertical seek bar, and sends
 * the user's changes back as device actions. initView must run first, since both refresh methods
 * return until it has marked the view as initialised. refreshView turns the state holder into a
 * percentage and an angle in degrees, then draws them. refreshViewAction installs the seek bar and
 * touch listeners, which call executeAction. The listeners share fulldegrees, angle, percentage
 * and fromY with refreshView.
 */
package com.belritix.smartlib.business.ui.motor;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.customView.VerticalSeekBar;

import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.state.DeviceStateEnum;

/**
 * Extends the motor details holder, reusing its up, down, stop, open and close buttons, its
 * draggable picture fields and its action helpers, and adds the angle seek bar.
 */
public class MotorStoreDetailsViewHolder extends MotorDetailsViewHolder{

	public int layout_resId = R.layout.control_store;
	@Override
	public int getLayout_resId() {
		return layout_resId;
	}

	@Override
	public int getLayout_resId(IDeviceDescriptor device) {
		return getLayout_resId();
	}
	
	
	/**
	 ******* MODEL
	 *******/
	//UI components (button are already defined in super)
	private View llSeekBar;
	private VerticalSeekBar sbStoreAngle;
	private TextView tvStoreAngle;

	//model data
	private boolean fulldegrees = false;
	/**
	 * Last vertical scale given to the draggable images; each new ScaleAnimation starts here so
	 * the images carry on from the previous scale instead of jumping.
	 */
	public float fromY = (float)1.0;

	/**
	 ******* PRESENTER
	 *******/
	@Override
	public void initView(Activity activity, View view) {

		//Init state button
		bUp = (ImageButton)view.findViewById(R.id.bUp);
		bDown = (ImageButton)view.findViewById(R.id.bDown);
		bStop = (ImageButton)view.findViewById(R.id.bStop);
		
		//Init action button
		bOpen = (Button)view.findViewById(R.id.bOpen);
		bClose = (Button)view.findViewById(R.id.bClose);
		
		//Init draggable component
		vgPictureContainer = (ViewGroup) view.findViewById(R.id.vgPictureContainer);
		viewControl = view.findViewById(R.id.viewControl);
		draggableView = view.findViewById(R.id.draggableView);
		tvPercentage = (TextView)view.findViewById(R.id.tvPercentage);
		
		//Init seekbar component
		tvStoreAngle = (TextView)view.findViewById(R.id.tvStoreAngle);
		sbStoreAngle = (VerticalSeekBar)view.findViewById(R.id.sbStoreAngle);
		llSeekBar = view.findViewById(R.id.llSeekBar);

		// When the layout has no viewControl, touches are taken on the picture container, so
		// refreshViewAction always has a view to attach its touch listener to.
		if (viewControl==null) {
			viewControl = vgPictureContainer;
		}

		setViewInited();
		
	}
	
	//----------------------------------------------------------

	protected Integer angle = null;
	
	protected Integer anglePerCent = null;
	protected String angle_unity = "°";
	
	@Override
	public void refreshView(
			Context context,
			IDeviceDescriptor device,
			MotorStateHolder stateHolder,
			MotorActionPermHolder actionPermHolder) {
		if (!isViewInited()) {
			return;
		}
		
		// Order of preference is the exact percentage, then posState, then isUp; HIGH and up map
		// to 0 and LOW and down map to 100. If none is set, percentage keeps its previous value.
		if (stateHolder.percentage!=null) {
			this.percentage = stateHolder.percentage;
			this.percentage_unity = stateHolder.percentage_unity;
		} else
		if (stateHolder.posState!=null) {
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
				default:
					break;
		    }
		} else
		if (stateHolder.isUp!=null) {
	        this.percentage = stateHolder.isUp ? 0 : 100;	    	
		}
		
		if (stateHolder.angle!=null) {
			this.fulldegrees = device.getState(DeviceStateEnum.BLADE_INCLINE_180.toString())!=null;
			this.anglePerCent = stateHolder.angle;
			// Converts the angle percentage to degrees with integer division, e.g. 50 gives 90
			// with fulldegrees and 45 without, and 33 gives 29 without.
			this.angle = ( fulldegrees ? stateHolder.angle * 180 : stateHolder.angle * 90 )/100;
			this.angle_unity = stateHolder.angle_unity;
		}


		//MANAGE VIEW
		//--------------
		
		tvPercentage.setVisibility(stateHolder.percentage==null && !actionPermHolder.actionPosEnabled  ? View.GONE : View.VISIBLE);
		
		sbStoreAngle.setMax( fulldegrees ? 180 : 90 );		
		sbStoreAngle.setProgressAndThumb(angle!=null?angle:0);
		float toY;
		// Up to 90 degrees the scale rises from 25/115, about 0.22, at 0 to 1.0 at 90, and it is
		// mirrored above 90. The line below inverts it for fulldegrees, so 90 gives 0.2. With no
		// angle, both modes end at 1.0.
		toY = !fulldegrees ? (float)1.0 : (float)0.2;
		if (angle!=null) {
		    if (angle<=90) {
			    toY = (float)(angle+25)/(float)(115);
		    }
		    else {
			    toY = (float)(180-angle+25)/(float)(115);
		    }
		}
		toY = fulldegrees ?  (float)(1.2 - toY) : toY;
		
		Animation an = new ScaleAnimation((float)1.0, (float)1.0, fromY, toY);
		fromY = toY;
		// Keeps the final scale after the animation ends; otherwise the images would spring back.
		an.setFillAfter(true);
		// Every child of draggableView must be an ImageView for these casts to hold.
		for (int i=0; i<((ViewGroup)draggableView).getChildCount();i++) {
			ImageView iv = (ImageView)((ViewGroup)draggableView).getChildAt(i);
			iv.startAnimation(an);
		}

		tvStoreAngle.setText( angle!=null ? angle+"°" : "" );
		if (percentage!=null) {
			// Scrolls by the unfilled share of the height, e.g. height 400 at 25 percent scrolls
			// to 300, and 100 percent scrolls to 0.
			draggableView.scrollTo(0, draggableView.getHeight() -percentage*draggableView.getHeight()/100);
		}
		tvPercentage.setText(percentage != null ? percentage + (percentage_unity==null ? "" : percentage_unity) : "");
		
        manageStateButton(context, device, stateHolder, actionPermHolder);
		
	}
	
	@Override
	public void refreshViewAction(
			Context context,
			IDeviceDescriptor device,
			MotorStateHolder stateHolder,
			MotorActionPermHolder actionPermHolder) {
		if (!isViewInited()) {
			return;
		}
		
		// refreshView sets fulldegrees the same way whenever the device reports an angle.
		this.fulldegrees = device.getState(DeviceStateEnum.BLADE_INCLINE_180.toString())!=null;

		// Touch starts and stops are bracketed by startInteraction and stopInteraction, and the
		// action is sent only when the thumb is released.
		sbStoreAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				stopInteraction();
				
				int progress = seekBar.getProgress();
				// Converts degrees back to a percentage of the range, e.g. 45 of 90 or 90 of 180
				// both give 50.
				int value = fulldegrees ? progress*100/180 : progress*100/90 ;
				executeAction(
						fulldegrees ? DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_180.toString() : DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE.toString() ,
						DeviceActionEnum.VALUE.toString(), 0,
						"<Args>"
							+"<Arg>"
								+"<name>"+PropertyValueEnum.ANGLE.toString()+"</name>"
								+"<value>"+value+"</value>"
							+"</Arg>"
						+"</Args>"
					);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				startInteraction();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Ignores changes made in code, such as setProgressAndThumb in refreshView, so
				// only user drags animate the images.
				if (!fromUser) return;
				angle = progress;
				sbStoreAngle.setContentDescription(angle + "°");
				float toY;
			    if (angle<=90) {
				    toY = (float)(angle+25)/(float)(115);
			    }
			    else {
				    toY = (float)(180-angle+25)/(float)(115);
			    }
				toY = fulldegrees ?  (float)(1.2 - toY) : toY;
			    
				Animation an = new ScaleAnimation((float)1.0, (float)1.0, fromY, toY);
				an.setFillAfter(true);	
				for (int i=0; i<((ViewGroup)draggableView).getChildCount();i++) {
					ImageView iv = (ImageView)((ViewGroup)draggableView).getChildAt(i);
					iv.startAnimation(an);
				}
				fromY = toY;
				tvStoreAngle.setText( progress +"°" );
				
			}
		});

		// The seek bar shows if either the 90 or the 180 angle action is permitted.
		if (!actionPermHolder.actionAngleEnabled && !actionPermHolder.actionAngle180Enabled) {
			llSeekBar.setVisibility(View.GONE);
		} else {
			llSeekBar.setVisibility(View.VISIBLE);
		}

		
		if (actionPermHolder.actionPosEnabled) {
			
			// A 5 dp snap zone, in pixels, at the top and bottom of the drag area.
			magneticPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());

			viewControl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					startInteraction();

					// Every move event updates the picture and the text, and only ACTION_UP sends
					// the position. For example, with height 400, a touch at y 100 gives 25
					// percent, and a touch within magneticPx of either edge snaps to 0 or 100.
					float ny = event.getY();

					//magnetic position
					if (ny<magneticPx) ny = 0;
					if (ny>draggableView.getHeight()-magneticPx) ny = draggableView.getHeight();

					draggableView.scrollTo(0, (int) (draggableView.getHeight() - ny));
					percentage = Math.round(ny / draggableView.getHeight() * 100.0F);
					draggableView.setContentDescription(percentage + (percentage_unity==null ? "" : percentage_unity));
					tvPercentage.setText(percentage + (percentage_unity==null ? "" : percentage_unity));
					if (event.getAction()==MotionEvent.ACTION_UP) {
						stopInteraction();

						executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0,
								"<Args>"
									+"<Arg>"
										+"<name>"+PropertyValueEnum.POSITION.toString()+"</name>"
										+"<value>"+Integer.toString(percentage)+"</value>"
									+"</Arg>"
								+"</Args>");
					}
					// Consuming every event keeps the move and up events arriving at this
					// listener.
					return true;
				}

			});
		} else {
			// Without position permission, the drag area takes no input.
			viewControl.setEnabled(false);
		}
        manageActionButton(context, device, stateHolder, actionPermHolder);
		
	}

	
}
