/*
 * Shows a remote-control detail screen with either one push button or an up/down pair, depending
 * on the flags in TelecommandeActionPermHolder. refreshViewAction picks the layout and attaches
 * touch listeners. A touch-down calls onItemPush and a touch-up or cancel calls onItemRelease.
 * Each of these turns the first matching flag into a property/action string pair for executeAction
 * and swaps the pressed or idle images. stateManagement copies the REMOTE state into isOn, but
 * only outside the 3000 ms window after the last action.
 */
package com.belritix.smartlib.business.ui.remotecontrol;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.remotecontrol.TelecommandeActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

/**
 * Vue détaillée d'une télécommande : un bouton poussoir, ou deux boutons haut / bas.
 **/
public class RemoteButtonDetailsFragment extends BaseDetailsFragment {
	/**
	 * Permission flags that decide which buttons appear and which property/action each touch
	 * sends. getActionPermHolder returns this same instance under its ActionPermHolder type.
	 */
	TelecommandeActionPermHolder actionPermHolder = new TelecommandeActionPermHolder();

	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

	private View mainView;
	/**
	 * Last on/off value taken from the REMOTE state by stateManagement.
	 */
	private boolean isOn =false;

	/**
	 * ivRemote is the single push button, and ivRemoteUp/ivRemoteDown form the two-button variant;
	 * refreshViewAction shows one set or the other.
	 */
	private ImageView ivRemote;
	private ImageView ivRemoteUp;
	private ImageView ivRemoteDown;

	/**
	 * Stores the stocked device as a Parcelable and the descriptor as a Serializable under the
	 * "intent_stocked_device" and "intent_device" keys.
	 */
	public static final RemoteButtonDetailsFragment newInstance(StockedDevice stockedDevice,DeviceDescriptor device ){
		RemoteButtonDetailsFragment fragment = new RemoteButtonDetailsFragment();
		Bundle bundle = new Bundle(1);
		bundle.putParcelable("intent_stocked_device", stockedDevice);
        bundle.putSerializable("intent_device", device);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params declared on the layout root are not applied.
        mainView = inflater.inflate(R.layout.control_remote_push, null);
        mainView.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);
        ivRemote = (ImageView) mainView.findViewById(R.id.ivRemotePush);
        ivRemoteUp = (ImageView) mainView.findViewById(R.id.ivRemoteUp);
        ivRemoteDown = (ImageView) mainView.findViewById(R.id.ivRemoteDown);

        manageBackground(mainView);
		return mainView;
	}

	@Override
    protected void refreshViewImpl() {
    	// Switching on a null enum would throw NullPointerException, so devices without a class id
    	// are skipped.
    	if(device.getDevc_clsid()!=null){
    		switch (device.getDevc_clsid()) {

	         // All these remote kinds share one accessibility description; any other kind leaves
	         // the description unchanged.
	         case TELECOMMANDE_POUSSOIR:
	         case TELECOMMANDE_POUSSOIR_OFF:
	         case TELECOMMANDE_POUSSOIR_ON:
	         case TELECOMMANDE_POUSSOIR_TOGGLE:
	         case TELECOMMANDE_PULSE:
	         case TELECOMMANDE_DIM_UPDOWN:
	         case TELECOMMANDE_1BYTE:
	         case TELECOMMANDE_2BYTE: {
	        	ivRemote.setContentDescription(getActivity().getString(R.string.push_telecommande_poussoir));
	            break;
	         }
	 		 default:
	 			break;
	        }
    	}
    }

	@Override
	public void refreshViewAction() {

		// Push-style flags take priority. If, for example, actionAuxPushEnable and
		// actionAuxUpEnable are both true, the single button is shown and the up/down pair is
		// hidden and detached.
		if(actionPermHolder.actionOffOnPushEnable || actionPermHolder.actionOnOffPushEnable || actionPermHolder.actionAuxPushEnable){
			ivRemoteUp.setEnabled(false);
			ivRemoteUp.setOnTouchListener(null);
			ivRemoteUp.setVisibility(View.GONE);
			ivRemoteDown.setEnabled(false);
			ivRemoteDown.setOnTouchListener(null);
			ivRemoteDown.setVisibility(View.GONE);
			ivRemote.setVisibility(View.VISIBLE);
			ivRemote.setEnabled(true);
			// Returning true consumes ACTION_DOWN, so the view keeps getting the rest of the
			// gesture and UP or CANCEL reach onItemRelease. A null actionType selects the push
			// branches of onItemPush.
			ivRemote.setOnTouchListener(new View.OnTouchListener() {
		        public boolean onTouch(View view, MotionEvent event) {
		            switch (event.getAction()) {
		                case MotionEvent.ACTION_DOWN:
		                    onItemPush(null);
		                    return true;
		                case MotionEvent.ACTION_UP:
		                case MotionEvent.ACTION_CANCEL:
		                	onItemRelease();
		                    return true;
		            }
		            return true;
		        }
		     });
		}else{
			// Only reached when no push flag is set; either aux direction flag brings up both
			// arrow buttons.
			if(actionPermHolder.actionAuxUpEnable || actionPermHolder.actionAuxDownEnable){
				ivRemote.setEnabled(false);
				ivRemote.setOnTouchListener(null);
				ivRemote.setVisibility(View.GONE);
				ivRemoteUp.setVisibility(View.VISIBLE);
				ivRemoteUp.setEnabled(true);
				ivRemoteUp.setOnTouchListener(new View.OnTouchListener() {
			        public boolean onTouch(View view, MotionEvent event) {
			            switch (event.getAction()) {
			                case MotionEvent.ACTION_DOWN:
			                    // The UP string is matched in onItemPush; without it the up branch
			                    // there is skipped.
			                    onItemPush(DeviceActionEnum.UP.toString());
			                    return true;
			                case MotionEvent.ACTION_UP:
			                case MotionEvent.ACTION_CANCEL:
			                	onItemRelease();
			                    return true;
			            }
			            return true;
			        }
			     });

				ivRemoteDown.setVisibility(View.VISIBLE);
				ivRemoteDown.setEnabled(true);
				ivRemoteDown.setOnTouchListener(new View.OnTouchListener() {
			        public boolean onTouch(View view, MotionEvent event) {
			            switch (event.getAction()) {
			                case MotionEvent.ACTION_DOWN:
			                    onItemPush(DeviceActionEnum.DOWN.toString());
			                    return true;
			                case MotionEvent.ACTION_UP:
			                case MotionEvent.ACTION_CANCEL:
			                	onItemRelease();
			                    return true;
			            }
			            return true;
			        }
			     });
			}else{
				// No usable flag: the single button stays visible but is disabled and has no
				// listener, so touches send nothing.
				ivRemoteUp.setEnabled(false);
				ivRemoteUp.setOnTouchListener(null);
				ivRemoteUp.setVisibility(View.GONE);
				ivRemoteDown.setEnabled(false);
				ivRemoteDown.setOnTouchListener(null);
				ivRemoteDown.setVisibility(View.GONE);
				ivRemote.setVisibility(View.VISIBLE);
				ivRemote.setEnabled(false);
				ivRemote.setOnTouchListener(null);
			}
		}
	}

	/**
	 * Pousser sur entrée
	 * @param actionType
	 */
    public synchronized void onItemPush(String actionType){
        // Without a device, neither the image nor the command changes.
        if(device==null){
        	return;
        }
        String property = null;
        String action = null;
        String messageToast = null;

        if(actionPermHolder.actionOnOffPushEnable){
            ivRemote.setImageResource(R.drawable.device_telecommande_poussoir_push);
            property = DevicePropertyEnum.MOTOR_ON_OFF.toString();
            action = DeviceActionEnum.PUSH.toString();
            messageToast = getActivity().getString(R.string.execute_push);

        }else if(actionPermHolder.actionOffOnPushEnable){
        	ivRemote.setImageResource(R.drawable.device_telecommande_poussoir_push);
            property = DevicePropertyEnum.MOTOR_OFF_ON.toString();
            action = DeviceActionEnum.PUSH.toString();
            messageToast = getActivity().getString(R.string.execute_push);

        }else if(actionPermHolder.actionAuxPushEnable){
        	ivRemote.setImageResource(R.drawable.device_telecommande_poussoir_push);
            property = DevicePropertyEnum.REMOTE_AUX.toString();
            action = DeviceActionEnum.PUSH.toString();
            messageToast = getActivity().getString(R.string.execute_push);

        }else if(actionPermHolder.actionAuxUpEnable && actionType != null && actionType.equals(DeviceActionEnum.UP.toString())){
        	ivRemoteUp.setImageResource(R.drawable.teleco_up_on);
            property = DevicePropertyEnum.REMOTE_AUX.toString();
            action = DeviceActionEnum.UP.toString();
            messageToast = getActivity().getString(R.string.execute_push);

        }else if(actionPermHolder.actionAuxDownEnable && actionType != null && actionType.equals(DeviceActionEnum.DOWN.toString())){
        	ivRemoteDown.setImageResource(R.drawable.teleco_down_on);
            property = DevicePropertyEnum.REMOTE_AUX.toString();
            action = DeviceActionEnum.DOWN.toString();
            messageToast = getActivity().getString(R.string.execute_push);
        }

        if(action!=null) {
            executeAction(property, action, 0, null);
        }
     }

  /**
	 * Relacher sur une entrée
	 */
    public synchronized void onItemRelease(){
	    if(device==null){
	      return;
	    }

	    ivRemote.setImageResource(R.drawable.device_telecommande_poussoir_idle);
	    ivRemoteUp.setImageResource(R.drawable.teleco_up_off);
	    ivRemoteDown.setImageResource(R.drawable.teleco_down_off);

	    String property= null;
	    String action = null;
	    String messageToast = null;

	    if(actionPermHolder.actionOnOffReleaseEnable){
	    	property= DevicePropertyEnum.MOTOR_ON_OFF.toString();
	    	action = DeviceActionEnum.RELEASE.toString();
	    	messageToast = getActivity().getString(R.string.execute_release);

	    }else if (actionPermHolder.actionAuxReleaseEnable) {
	    	property= DevicePropertyEnum.REMOTE_AUX.toString();
	    	action = DeviceActionEnum.RELEASE.toString();
	    	messageToast = getActivity().getString(R.string.execute_release);

		}

	    if(action!=null){
	        executeAction(property, action, 0, null);
	    }
    }

	/**
	 * State is read only before any action has run or once 3000 ms have passed since the last one;
	 * an action at t = 10000 ms holds reads back until t = 13000 ms. Only a first value parsing as
	 * "true" (any case) counts as on.
	 */
	protected void stateManagement(){
		if(this.device!=null ){
			if(lastExecutionActionTime == 0 || lastExecutionActionTime + 3000 < System.currentTimeMillis()) {
				StateDescriptor stateDescriptor = this.device!=null?this.device.getState(DeviceStateEnum.REMOTE.toString()):null;
				// Only the first value of the REMOTE state is used; a missing state or a missing
				// first value gives null.
				ValueDescriptor valueDescriptor = (stateDescriptor!=null && stateDescriptor.getValue(0)!=null)?stateDescriptor.getValue(0):null;
				isOn = (valueDescriptor!=null) && Boolean.parseBoolean(valueDescriptor.getValue());
			}
		}
	}
}
