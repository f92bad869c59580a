/*
 * Draws an entrance gate as two leaves that slide apart or together, and shows the up/open,
 * down/close, stop and push buttons that the current permissions allow. The constructor builds the
 * layout, then runs both refresh paths once. refreshViewImpl turns whatever the state holder
 * reports into a position from 0 (up/open) to 100 (down/closed) and animates the leaves.
 * refreshViewAction rebuilds button visibility, icons and click handlers from the permission
 * holder. Both holders are the instances handed out by getStateHolder and getActionPermHolder, so
 * each refresh reads whatever the base class has put in them.
 */
package com.belritix.smartlib.business.ui.motor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;

/**
 * Motor portail detail view
 */
@Deprecated
public class MotorPortailDetailView extends BaseDetailView {

	private ImageButton ibUp;
	private ImageButton ibDown;
	private ImageButton ibStop;
    private Button bPush;
    private View vgContainerPush;

    /**
     * The click handlers read these flags again at click time. A permission change is therefore
     * honoured even before refreshViewAction runs again.
     */
    MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();
	MotorStateHolder stateHolder = new MotorStateHolder();

	/**
	 * Position last drawn, on the same 0-100 scale as position. The value -1 means nothing has
	 * been drawn yet, and it makes the first drawing instant instead of animated.
	 */
	private int oldPosition = -1;
	/**
	 * Current position: 0 for up/open and 100 for down/closed. It stays -1 until the state holder
	 * reports something, and it keeps its last value when a refresh brings no usable field.
	 */
	private int position = -1;

	private View	viewControl;
	private View	leftGate;
	private View	rightGate;
	private int	magneticPx;

	public MotorPortailDetailView(StockedDevice sd, DeviceDescriptor descriptor, Context context) {
		super(sd, descriptor, context);

		authorizationManagement();

		LayoutInflater objLayoutInflater = LayoutInflater.from(context);
		
		// Inflated with no parent and then added to this view, so the layout root's parameters are
		// not resolved against a parent at inflate time.
		View v = objLayoutInflater.inflate(R.layout.control_entrance_gate, null);
		addView(v);
		
		setBackgroundColor(Color.TRANSPARENT);
		
        // These lookups must follow addView, because findViewById searches this view's children.
        // The refresh calls below come after them so that the buttons and gate leaves are already
        // set.
        ibUp = (ImageButton) findViewById(R.id.ibUp);
        ibDown = (ImageButton) findViewById(R.id.ibDown);
        ibStop = (ImageButton) findViewById(R.id.ibStop);
        bPush = (Button) findViewById(R.id.bPush);
        vgContainerPush = findViewById(R.id.vgContainerPush);
        
        viewControl	= findViewById(R.id.control_entrance_gate);
		leftGate	= findViewById(R.id.tbEntranceGateG);
		rightGate	= findViewById(R.id.tbEntranceGateD);

		//	Mise à jour de la vue
		refreshView();

		//	Mise à jour des actions de la vue
		refreshViewAction();
        
	}

	/**
	 * Met à jour les données si changement de valeur
	 */
	@Override
	public void refreshViewImpl() {

		//Permet de faire une animation si la valeur a été modifiée
		int duration = 0;
		// A first drawing, with oldPosition still -1, gets duration 0, so the leaves jump straight
		// to their place. Any later change animates over 2000 ms.
		if (oldPosition != -1) {
			duration = 2000;
		}

		// en % (null si inconnu)
		if (stateHolder.percentage != null) {
			// Sources are tried in a fixed priority: percentage, then posState, then isUp, then
			// actionState, and the first non-null one wins. For example, percentage 30 gives
			// position 30 even when isUp is also set.
			position = stateHolder.percentage;
        }
		// POSSTATE_HIGH | POSSTATE_INTERMEDIATE | POSSTATE_LOW | null
		else if (stateHolder.posState != null) {
			
			// HIGH maps to 0, INTERMEDIATE to 50 and LOW to 100. Any other value leaves position
			// as it was.
			switch (stateHolder.posState) {
			case POSSTATE_HIGH:
	    		this.position = 0;
				break;
			case POSSTATE_INTERMEDIATE:
	    		this.position = 50;
				break;
			case POSSTATE_LOW:
	    		this.position = 100;
				break;
			default:
				break;
			}
		}
		// true|false
		else if (stateHolder.isUp != null) {
    		// Up counts as fully open (0); not up counts as fully closed (100).
    		this.position = stateHolder.isUp ? 0 : 100;
		}
		else if (stateHolder.actionState != null) {
    		// actionState is taken as a position value exactly as it comes.
    		this.position = stateHolder.actionState;
		}

		//Animation vers la position demandée
		TranslateAnimation rightGateOpen = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		// The open animations push each leaf outward by half the parent's width (right gate +0.5,
		// left gate -0.5). The close ones bring it back from there to its layout spot, and Y never
		// moves.
		TranslateAnimation rightGateClose = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
	    
		// The left leaf mirrors the right one, moving by -0.5 of the parent's width.
		TranslateAnimation leftGateOpen = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		TranslateAnimation leftGateClose = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);

		rightGateOpen.setDuration(duration);
		rightGateClose.setDuration(duration);

	    // setFillAfter keeps each leaf at its end offset once the animation finishes, which holds
	    // the gate open between refreshes. Without it the leaves would snap back to their layout
	    // spot.
	    rightGateOpen.setFillAfter(true);
		rightGateClose.setFillAfter(true);
		
		leftGateOpen.setFillAfter(true);
		leftGateClose.setFillAfter(true);

	    leftGateOpen.setDuration(duration);
		leftGateClose.setDuration(duration);

		// Nothing is started when the position is unchanged, so repeated refreshes with the same
		// state do not replay the animation.
		if (oldPosition != position) {
			//Portail ouvert
			if (position < 100) {
				// Any position below 100 counts as open: 0, 30 and 50 all play the open
				// animations. Only 100 or more plays the close ones.
				rightGate.startAnimation(rightGateOpen);
				leftGate.startAnimation(leftGateOpen);
			}
			//Porte fermé
			else {
				
				rightGate.startAnimation(rightGateClose);
				leftGate.startAnimation(leftGateClose);
			}
		}

	 	// Stored even while it is still -1. If no state has been reported yet, the first real
	 	// value is therefore drawn instantly.
	 	oldPosition = position;
	}

	/**
	 * Met à jour les actions permises
	 */
	@Override
	public void refreshViewAction() {
		
		//Set up
		if (ibUp != null) {
			// When both are allowed, open takes precedence over up for both the icon and the
			// action sent.
			if(actionPermHolder.actionUpEnabled || actionPermHolder.actionOpenEnabled) {
				ibUp.setVisibility(View.VISIBLE);
				if(actionPermHolder.actionOpenEnabled) {
					ibUp.setImageResource(R.drawable.device_selector_open);
				}
				else {
					ibUp.setImageResource(R.drawable.device_selector_up);
				}
				ibUp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// No need to proceed if not attached to an activity
						if (getActivity() == null) {
							return;
						}
						// Permissions are checked again here because they may have changed since
						// the listener was set. If neither is still allowed, the click does
						// nothing.
						if (actionPermHolder.actionOpenEnabled) {
							executeAction(
									DevicePropertyEnum.MOTOR_UD.toString(),
									DeviceActionEnum.OPEN.toString(), 0, null);
						} else if (actionPermHolder.actionUpEnabled) {
							executeAction(
									DevicePropertyEnum.MOTOR_UD.toString(),
									DeviceActionEnum.UP.toString(), 0, null);
						}
					}
				});
			}
			else {
				// The listener is cleared as well as the button hidden, so a hidden button can
				// send nothing.
				ibUp.setOnClickListener(null);
				ibUp.setVisibility(View.GONE);
			}
		}

		//Set down
		if (ibDown != null) { 
			// Close takes precedence over down, in the same way as open over up.
			if (actionPermHolder.actionDownEnabled || actionPermHolder.actionCloseEnabled) {
				ibDown.setVisibility(View.VISIBLE);
				if(actionPermHolder.actionCloseEnabled) {
					ibDown.setImageResource(R.drawable.device_selector_close);
				}
				else {
					ibDown.setImageResource(R.drawable.device_selector_down);
				}
				ibDown.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// No need to proceed if not attached to an activity
						if (getActivity() == null) {
							return;
						}
						if (actionPermHolder.actionCloseEnabled) {
							executeAction(
									DevicePropertyEnum.MOTOR_UD.toString(),
									DeviceActionEnum.CLOSE.toString(), 0, null);
						} else if (actionPermHolder.actionDownEnabled) {
							executeAction(
									DevicePropertyEnum.MOTOR_UD.toString(),
									DeviceActionEnum.DOWN.toString(), 0, null);
						}
					}
				});
			}
			else{
				ibDown.setOnClickListener(null);
				ibDown.setVisibility(View.GONE);
			}
		}

		//Set Stop
		if (ibStop != null) {
			// Stop is sent on its own property, MOTOR_SW_STOP, rather than on MOTOR_UD like up and
			// down.
			if (actionPermHolder.actionStopEnabled) {
				ibStop.setVisibility(View.VISIBLE);
				ibStop.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// No need to proceed if not attached to an activity
						if (getActivity() == null) {
							return;
						}
						if (actionPermHolder.actionStopEnabled) {
							executeAction(
									DevicePropertyEnum.MOTOR_SW_STOP
											.toString(),
									DeviceActionEnum.STOP.toString(), 0,
									null);
						}
					}
				});
			} else {
				ibStop.setOnClickListener(null);
				ibStop.setVisibility(View.GONE);
			}
		}

        //Set Push
        if (bPush != null) {
            // The whole push container is shown or hidden, not just the button.
            if (actionPermHolder.actionOnOffPushEnable) {
                vgContainerPush.setVisibility(View.VISIBLE);
                // The label comes from the locale manager and is uppercased using the default
                // locale.
                bPush.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION}", context).toUpperCase());
                bPush.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Push goes to the MOTOR_ON_OFF property with index 0 and no value.
                        executeAction(DevicePropertyEnum.MOTOR_ON_OFF.toString(),
                                DeviceActionEnum.PUSH.toString(), 0, null);
                    }
                });
            } else {
                vgContainerPush.setVisibility(View.GONE);
            }
        }
	}

	@Override
	protected StateHolder getStateHolder() {
		// Returns the same instance that refreshViewImpl reads, so anything the base class stores
		// in it is what the next refresh draws.
		return stateHolder;
	}


	@Override
	protected ActionPermHolder getActionPermHolder() {
		// Returns the same instance that refreshViewAction and the click handlers read.
		return actionPermHolder;
	}
}
