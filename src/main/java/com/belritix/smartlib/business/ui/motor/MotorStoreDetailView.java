/*
 * Shows a motor control panel that lets the user set a position percentage by dragging and a slat
 * angle with a vertical seek bar, with up, down, stop and angle buttons. Both constructors inflate
 * the layout, look up child views, then call refreshView and refreshViewAction, so every field
 * must be set before those calls. refreshViewImpl turns stateHolder values into the shared fields
 * percentage, angle and fulldegrees, then scales the slat images and scrolls the panel.
 * refreshViewAction shows, hides and wires controls from the flags in actionPermHolder. Touch and
 * seek handlers turn authorizeRefresh off while the user drags and back on just before the command
 * is sent.
 */
package com.belritix.smartlib.business.ui.motor;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.customView.VerticalSeekBar;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.StockedGroup;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.group.GroupDescriptor;
import model.state.DeviceStateEnum;

@Deprecated
public class MotorStoreDetailView extends BaseDetailView {

    /**
     * The base class gets both holders through the getters below; refreshViewImpl and
     * refreshViewAction read the same instances.
     */
    MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();
    MotorStateHolder stateHolder = new MotorStateHolder();

	private ImageButton ibUp;
	private ImageButton ibDown;
	private ImageButton ibStop;
	private ImageButton ibMinus;
	private ImageButton ibPlus;
	private View viewControl;
	private LinearLayout draggableView;
	private TextView tvPercentage;
	private TextView tvStoreAngle;
	private VerticalSeekBar sbStoreAngle;
	private View llSeekBar;
	
	/**
	 * Snap zone of 5dp in physical pixels; it is computed only when position control is enabled.
	 */
	private int magneticPx;
	/**
	 * True when the device reports a BLADE_INCLINE_180 state; it picks a 0..180 degree range over
	 * 0..90 and is updated only when stateHolder.angle is non-null.
	 */
	private boolean fulldegrees = false;
	
	/**
	 * Vertical scale last applied to the slat images; each new animation starts from it so the
	 * slats grow or shrink from where they are.
	 */
	public float fromY = 1.0f;
	/**
	 * Position in percent, where 0 matches POSSTATE_HIGH or isUp and 100 matches POSSTATE_LOW.
	 */
	public int percentage = 0;
	/**
	 * Slat angle in degrees, within 0..90 or 0..180 depending on fulldegrees.
	 */
	public int angle = 0;

	public MotorStoreDetailView(StockedDevice stockedDevice, DeviceDescriptor deviceDescriptor, Context context) {
		super(stockedDevice, deviceDescriptor, context);
		authorizationManagement();
		
		addView(LayoutInflater.from(context).inflate( R.layout.control_store, null));
		setBackgroundColor(Color.TRANSPARENT);
		
		ibUp = (ImageButton) findViewById(R.id.ibUp);
		ibDown = (ImageButton) findViewById(R.id.ibDown);
		ibStop = (ImageButton) findViewById(R.id.ibStop);
		ibMinus = (ImageButton) findViewById(R.id.ibMinus);
		ibPlus = (ImageButton) findViewById(R.id.ibPlus);
		viewControl = findViewById(R.id.viewControl);
		draggableView = (LinearLayout) findViewById(R.id.draggableView);
		tvPercentage = (TextView) findViewById(R.id.tvPercentage);
		tvStoreAngle = (TextView) findViewById(R.id.tvStoreAngle);
		sbStoreAngle = (VerticalSeekBar) findViewById(R.id.sbStoreAngle);
		llSeekBar = findViewById(R.id.llSeekBar);
		
		// Both refreshes dereference the views found above, so they must stay after the lookups.
		refreshView();
		refreshViewAction();
	}
	
	/**
	 * Initialize the view for a group (no angle +/- buttons).
	 */
	public MotorStoreDetailView(StockedGroup stockedGroup, GroupDescriptor groupDescriptor, Context context) {
		// ibMinus and ibPlus are never looked up here and stay null; refreshViewAction null-checks
		// each button, so those two are skipped for groups.
		super(stockedGroup, groupDescriptor, context);
		authorizationManagement();
		addView(LayoutInflater.from(context).inflate( R.layout.control_store, null));
		setBackgroundColor(Color.TRANSPARENT);
		
		ibUp = (ImageButton) findViewById(R.id.ibUp);
		ibDown = (ImageButton) findViewById(R.id.ibDown);
		ibStop = (ImageButton) findViewById(R.id.ibStop);
		viewControl = findViewById(R.id.viewControl);
		draggableView = (LinearLayout) findViewById(R.id.draggableView);
		tvPercentage = (TextView) findViewById(R.id.tvPercentage);
		tvStoreAngle = (TextView) findViewById(R.id.tvStoreAngle);
		sbStoreAngle = (VerticalSeekBar) findViewById(R.id.sbStoreAngle);
		llSeekBar = findViewById(R.id.llSeekBar);
		
		refreshView();
		refreshViewAction();
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void refreshViewImpl() {		
		// Refresh the current state.
		if(stateHolder.percentage != null)
			percentage = stateHolder.percentage;
		else {
			// Without an explicit percentage, the value falls back to posState, then isUp, then
			// actionState; if none is set, or posState has another value, percentage keeps its
			// previous value.
			if(stateHolder.posState != null) {
				switch(stateHolder.posState) {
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
			}
			else if(stateHolder.isUp != null) {
				percentage = stateHolder.isUp ? 0 : 100;
			}
			else if(stateHolder.actionState != null) {
				percentage = stateHolder.actionState;
			}
		}
		// Converts the angle from percent to degrees with integer division: 50 gives 90 in
		// 180-degree mode and 45 otherwise, and 33 gives 2970/100 = 29.
		if(stateHolder.angle != null) {
			fulldegrees = (device.getState(DeviceStateEnum.BLADE_INCLINE_180.toString()) != null);
			if(fulldegrees) {
				angle = (stateHolder.angle * 180) / 100;
			}
			else {
				angle = (stateHolder.angle * 90) / 100;
			}
		}
		
		draggableView.setContentDescription(getActivity().getString(R.string.common_ouverture_store));
		
		// The seek bar max matches the mode, so its progress is directly in degrees.
		sbStoreAngle.setMax(fulldegrees ? 180 : 90);
		sbStoreAngle.setProgressAndThumb(angle);
		sbStoreAngle.setContentDescription(getActivity().getString(R.string.common_angle_inclinaison)+angle+(stateHolder.angle_unity == null ? "" : stateHolder.angle_unity));
		
		float toY;
		if(angle <= 90) {
			// Maps the angle to a vertical scale: 0 gives 25/115 ≈ 0.22 and 90 gives 1.0; above 90
			// it mirrors, so 135 gives 70/115 ≈ 0.61.
			toY = ((float)angle + 25) / (100f + 15f);
		}
		else {
			toY = ((float)(180 - angle) + 25) / (100f + 15f);
		}
		// In 180-degree mode the scale is inverted: angle 0 becomes 1.2 - 0.22 ≈ 0.98 and 90
		// becomes 0.2.
		if(fulldegrees) toY = (float) (1.2 - toY);
		// Only Y is scaled; setFillAfter keeps the final scale after the animation ends, and one
		// animation instance is shared by all children.
		Animation anim = new ScaleAnimation(1.0f, 1.0f, fromY, toY);
		anim.setFillAfter(true);

		for(int i=0 ; i<draggableView.getChildCount() ; i++) {
			ImageView iv = ((ImageView) draggableView.getChildAt(i));
			iv.startAnimation(anim);
		}
		
		fromY = toY;
		
		tvStoreAngle.setText(angle+(stateHolder.angle_unity == null ? "" : stateHolder.angle_unity));
		
		// Update position in scrollview
		draggableView.scrollTo(0, draggableView.getHeight() - (percentage * draggableView.getHeight() / 100));
		
		// INVISIBLE keeps the label's space in the layout when position control is not permitted.
		tvPercentage.setVisibility(actionPermHolder.actionPosEnabled ? View.VISIBLE : View.INVISIBLE);
		tvPercentage.setText(percentage+(stateHolder.percentage_unity == null ? "" : stateHolder.percentage_unity));
	}

	@Override
	public void refreshViewAction() {
		// Each button is null-checked because the group constructor never assigns ibMinus and
		// ibPlus.
		if(ibUp != null) {
			// OPEN takes precedence over UP for both the icon and the command; the click handler
			// re-reads the flags when clicked.
			if(actionPermHolder.actionUpEnabled || actionPermHolder.actionOpenEnabled) {
				ibUp.setVisibility(View.VISIBLE);
				if(actionPermHolder.actionOpenEnabled) {
					ibUp.setImageResource(R.drawable.device_selector_open);
				}
				else {
					ibUp.setImageResource(R.drawable.device_selector_up);
				}
			    ibUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click is ignored when the view is no longer attached to an activity.
						if(getActivity() == null) return;
						if(actionPermHolder.actionOpenEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.OPEN.toString(), 0, null);
						}
						else if(actionPermHolder.actionUpEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.UP.toString(), 0, null);
						}
					}
				});
			}
			else {
				// The listener is cleared as well as the button hidden, so a stale handler from an
				// earlier call cannot fire.
				ibUp.setOnClickListener(null);
				ibUp.setVisibility(View.GONE);
			}
		}
		if(ibDown != null) {
			// CLOSE takes precedence over DOWN, mirroring the up button.
			if(actionPermHolder.actionDownEnabled || actionPermHolder.actionCloseEnabled) {
				ibDown.setVisibility(View.VISIBLE);
				if(actionPermHolder.actionCloseEnabled) {
					ibDown.setImageResource(R.drawable.device_selector_close);
				}
				else {
					ibDown.setImageResource(R.drawable.device_selector_down);
				}
			    ibDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(getActivity() == null) return;
						if(actionPermHolder.actionCloseEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.CLOSE.toString(), 0, null);
						}
						else if(actionPermHolder.actionDownEnabled) {
							executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.DOWN.toString(), 0, null);
						}
					}
				});
			}
			else {
				ibDown.setOnClickListener(null);
				ibDown.setVisibility(View.GONE);
			}
		}
		if(ibStop != null) {
			if(actionPermHolder.actionStopEnabled) {
				ibStop.setVisibility(View.VISIBLE);
				ibStop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(getActivity() == null) return;
						if(actionPermHolder.actionStopEnabled) {
							// Stop is sent on the MOTOR_SW_STOP property, not on MOTOR_UD like up
							// and down.
							executeAction(DevicePropertyEnum.MOTOR_SW_STOP.toString(), DeviceActionEnum.STOP.toString(), 0, null);
						}
					}
				});
			}
			else {
				ibStop.setOnClickListener(null);
				ibStop.setVisibility(View.GONE);
			}
		}
		if(ibMinus != null) {
			// Angle steps go to MOTOR_VA_SLAT_ANGLE_PM with index 0 and no value, one step per
			// click.
			if(actionPermHolder.actionPMAngleMoinsEnable) {
				ibMinus.setVisibility(View.VISIBLE);
				ibMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(getActivity() == null) return;
						if(actionPermHolder.actionPMAngleMoinsEnable) {
							executeAction(DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_PM.toString(), DeviceActionEnum.ANGLE_MOINS.toString(), 0, null);
						}
					}
				});
			}
			else {
				ibMinus.setOnClickListener(null);
				ibMinus.setVisibility(View.GONE);
			}
		}
		if(ibPlus != null) {
			if(actionPermHolder.actionPMAnglePlusEnable) {
				ibPlus.setVisibility(View.VISIBLE);
				ibPlus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(getActivity() == null) return;
						if(actionPermHolder.actionPMAnglePlusEnable) {
							executeAction(DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_PM.toString(), DeviceActionEnum.ANGLE_PLUS.toString(), 0, null);
						}
					}
				});
			}
			else {
				ibPlus.setOnClickListener(null);
				ibPlus.setVisibility(View.GONE);
			}
		}
		
		// The seek bar listener is bound whatever the permissions; only llSeekBar visibility below
		// controls access.
		sbStoreAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				authorizeRefresh = true;
				int progress = seekBar.getProgress();
				// Converts degrees back to percent with truncation: 60 gives 66 in 90-degree mode
				// and 33 in 180-degree mode; 66 reads back as 59, so a round trip can lose a
				// degree.
				int anglePercent = fulldegrees ? ((progress*100/180)) : ((progress*100/90));
				// The property follows the mode, and the percent goes in an XML argument named
				// ANGLE.
				executeAction(fulldegrees ? DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_180.toString() : DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>"+PropertyValueEnum.ANGLE.toString()+"</name><value>"+anglePercent+"</value></Arg></Args>");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Refresh stays off while dragging so incoming state does not move the thumb under
				// the finger.
				authorizeRefresh = false;
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Changes with fromUser false return early, so only user drags animate here.
				if(!fromUser) return;
				// The angle updates live, but no command is sent until tracking stops.
				angle = progress;
				sbStoreAngle.setContentDescription(angle+(stateHolder.angle_unity == null ? "" : stateHolder.angle_unity));
				
				// Same angle-to-scale mapping as refreshViewImpl; both must change together.
				float toY;
				if(angle <= 90) {
					toY = ((float)angle + 25) / (100f + 15f);
				}
				else {
					toY = ((float)(180 - angle) + 25) / (100f + 15f);
				}
				if(fulldegrees) toY = (float) (1.2 - toY);
				Animation anim = new ScaleAnimation(1.0f, 1.0f, fromY, toY);
				anim.setFillAfter(true);

				for(int i=0 ; i<draggableView.getChildCount() ; i++) {
					ImageView iv = ((ImageView) draggableView.getChildAt(i));
					iv.startAnimation(anim);
				}
				
				fromY = toY;
				
				tvStoreAngle.setText(progress+(stateHolder.angle_unity == null ? "" : stateHolder.angle_unity));
			}
		});

		// The angle row is shown when either the 90 or the 180 degree angle action is permitted.
		if(actionPermHolder.actionAngleEnabled || actionPermHolder.actionAngle180Enabled) {
			llSeekBar.setVisibility(View.VISIBLE);
		}
		else {
			llSeekBar.setVisibility(View.GONE);
		}
		
		// The touch listener and magneticPx are set only when position control is permitted.
		if(actionPermHolder.actionPosEnabled) {
			
			// Get magnetic field value in device pixels:
			//number of physical pixels that corresponds to 5dp
			magneticPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			
			// Configure movable scrollview usage
			viewControl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every touch event turns refresh off; only ACTION_UP turns it back on.
					authorizeRefresh = false;
					float y = event.getY();
					
					// Handle magnetic field when near top or bottom:
					if (y < magneticPx) {
						y = 0; //then activate magnetic and jump to Top
					}
					// With both checks, y is clamped to 0..height: with magneticPx 10 and height
					// 400, y 7 becomes 0 and y 395 becomes 400.
					if (y > draggableView.getHeight() - magneticPx) {
						y = draggableView.getHeight(); //then activate magnetic and jump to Bottom
					}

					// Move scrollview and update percentage
					draggableView.scrollTo(0, (int) (draggableView.getHeight() - y));
					// With height 400 and y 100, percentage is 25 and the panel scrolls to 300;
					// refreshViewImpl applies the inverse, height - percentage*height/100.
					percentage = Math.round((y / draggableView.getHeight()) * 100);
					draggableView.setContentDescription(percentage+(stateHolder.percentage_unity == null ? "" : stateHolder.percentage_unity));
					tvPercentage.setText(percentage+(stateHolder.percentage_unity == null ? "" : stateHolder.percentage_unity));
					// The position command is sent only on release, with the last percentage under
					// the POSITION argument.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						authorizeRefresh = true;
						executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>"+PropertyValueEnum.POSITION.toString()+"</name><value>"+Integer.toString(percentage)+"</value></Arg></Args>");
					}
					// Returning true consumes the event so the following MOVE and UP events reach
					// this listener.
					return true;
				}
			});
		}
		else {
			// Without position permission the drag area is disabled.
			viewControl.setEnabled(false);
		}
    }
}
