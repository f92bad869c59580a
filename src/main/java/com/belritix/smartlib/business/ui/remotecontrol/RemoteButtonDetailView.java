/*
 * Detail view for a remote-control button device: it shows either one push image or an up/down
 * pair, depending on the flags in its TelecommandeActionPermHolder. Touch down on a shown image
 * sends a push, up or down action through executeAction, and touch up or cancel sends a release,
 * with the images swapped between pressed and idle drawables. stateManagement reads the REMOTE
 * state into isOn, but skips reading for three seconds after an action.
 */
package com.belritix.smartlib.business.ui.remotecontrol;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.remotecontrol.TelecommandeActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

public class RemoteButtonDetailView extends BaseDetailView {

    /**
     * Contient les permissions d'affichage des boutons
     */
    TelecommandeActionPermHolder actionPermHolder = new TelecommandeActionPermHolder();
    /**
     * Alias for this view itself, which after addView contains the inflated layout.
     */
    private View mainView;
    private ImageView ivRemote;
    private ImageView ivRemoteUp;
    private ImageView ivRemoteDown;

    private boolean isOn = false;

    public RemoteButtonDetailView(StockedDevice stockedDevice, DeviceDescriptor device, Context context) {
        super(stockedDevice, device, context);
        // Runs first because refreshViewAction at the end of the constructor reads
        // actionPermHolder's flags.
        authorizationManagement();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added as this view's child, so the later findViewById
        // calls on this view find its images.
        View view = inflater.inflate(R.layout.control_remote_push, null);

        addView(view);

        mainView = this;
        mainView.setBackgroundColor(Color.TRANSPARENT);
        ivRemote = (ImageView) mainView.findViewById(R.id.ivRemotePush);
        ivRemoteUp = (ImageView) mainView.findViewById(R.id.ivRemoteUp);
        ivRemoteDown = (ImageView) mainView.findViewById(R.id.ivRemoteDown);

        refreshView();
        refreshViewAction();

    }

    @Override
    public void refreshViewImpl() {
        // The null check is needed because a switch on a null enum throws; listed class ids get
        // the push description and others keep their current one.
        if (device.getDevc_clsid() != null) {
            switch (device.getDevc_clsid()) {
                case TELECOMMANDE_POUSSOIR:
                case TELECOMMANDE_POUSSOIR_OFF:
                case TELECOMMANDE_POUSSOIR_ON:
                case TELECOMMANDE_POUSSOIR_TOGGLE:
                case TELECOMMANDE_PULSE:
                case TELECOMMANDE_DIM_UPDOWN:
                case TELECOMMANDE_1BYTE:
                case TELECOMMANDE_2BYTE:
                    ivRemote.setContentDescription(getActivity().getString(R.string.push_telecommande_poussoir));
                    break;
            }
        }
    }

    @Override
    public void refreshViewAction() {

        // Three layouts: any push permission shows the single push image, otherwise an up or down
        // permission shows the up/down pair, otherwise the push image is shown but disabled.
        if (actionPermHolder.actionOffOnPushEnable || actionPermHolder.actionOnOffPushEnable || actionPermHolder.actionAuxPushEnable) {
            ivRemoteUp.setEnabled(false);
            ivRemoteUp.setOnTouchListener(null);
            ivRemoteUp.setVisibility(View.GONE);

            ivRemoteDown.setEnabled(false);
            ivRemoteDown.setOnTouchListener(null);
            ivRemoteDown.setVisibility(View.GONE);

            ivRemote.setVisibility(View.VISIBLE);
            ivRemote.setEnabled(true);

            // Down sends the press and up or cancel sends the release; returning true consumes the
            // gesture so the later up or cancel events still reach this listener.
            ivRemote.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View switchOnOff, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            onItemPush(null);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            onItemRelease();
                            break;
                    }
                    return true;
                }
            });
        } else if (actionPermHolder.actionAuxUpEnable || actionPermHolder.actionAuxDownEnable){
            ivRemote.setEnabled(false);
            ivRemote.setOnTouchListener(null);
            ivRemote.setVisibility(View.GONE);

            ivRemoteUp.setVisibility(View.VISIBLE);
            ivRemoteUp.setEnabled(true);
            ivRemoteUp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View switchOnOff, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The action name tells onItemPush which arrow was pressed, so only a
                            // matching up or down permission sends anything.
                            onItemPush(DeviceActionEnum.UP.toString());
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            onItemRelease();
                            break;
                    }
                    return true;
                }
            });

            ivRemoteDown.setVisibility(View.VISIBLE);
            ivRemoteDown.setEnabled(true);
            ivRemoteDown.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View switchOnOff, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            onItemPush(DeviceActionEnum.DOWN.toString());
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            onItemRelease();
                            break;
                    }
                    return true;
                }
            });

        }else{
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

    /**
     * Methode permettant de gérer le push du bouton poussoir ON-OFF
     */
    public synchronized void onItemPush(String action) {
        if (device == null) {
            return;
        }

        String property = null;
        String actionName = null;

        if (actionPermHolder.actionOnOffPushEnable) {
            ivRemote.setImageResource(R.drawable.device_telecommande_poussoir_push);
            property = DevicePropertyEnum.MOTOR_ON_OFF.toString();
            actionName = DeviceActionEnum.PUSH.toString();
            getActivity().getString(R.string.execute_push);
        } else if (actionPermHolder.actionOffOnPushEnable) {
            ivRemote.setImageResource(R.drawable.device_telecommande_poussoir_push);
            property = DevicePropertyEnum.MOTOR_OFF_ON.toString();
            actionName = DeviceActionEnum.PUSH.toString();
            getActivity().getString(R.string.execute_push);
        } else if (actionPermHolder.actionAuxPushEnable) {
            ivRemote.setImageResource(R.drawable.device_telecommande_poussoir_push);
            property = DevicePropertyEnum.REMOTE_AUX.toString();
            actionName = DeviceActionEnum.PUSH.toString();
            getActivity().getString(R.string.execute_push);
        } else if (actionPermHolder.actionAuxUpEnable && action != null && action.equals(DeviceActionEnum.UP.toString())){
            ivRemoteUp.setImageResource(R.drawable.teleco_up_on);
            property = DevicePropertyEnum.REMOTE_AUX.toString();
            actionName = DeviceActionEnum.UP.toString();
            getActivity().getString(R.string.execute_push);
        } else if (actionPermHolder.actionAuxDownEnable && action != null && action.equals(DeviceActionEnum.DOWN.toString())){
            ivRemoteDown.setImageResource(R.drawable.teleco_down_on   );
            property = DevicePropertyEnum.REMOTE_AUX.toString();
            actionName = DeviceActionEnum.DOWN.toString();
            getActivity().getString(R.string.execute_push);
        }
        if (actionName != null) {
            executeAction(property, actionName, 0, null);
        }
    }

    /**
     * Methode appelée au relâchement de la zone pressée
     */
    public synchronized void onItemRelease() {
        if (device == null ) {
            return;
        }

        String property = null;
        String actionName = null;
        // All three images return to idle whichever was pressed, before any release is sent.
        ivRemote.setImageResource(R.drawable.device_telecommande_poussoir_idle);
        ivRemoteUp.setImageResource(R.drawable.teleco_up_off);
        ivRemoteDown.setImageResource(R.drawable.teleco_down_off);
        // The on-off release permission takes precedence over the aux release; with neither set
        // nothing is sent.
        if (actionPermHolder.actionOnOffReleaseEnable) {
            property = DevicePropertyEnum.MOTOR_ON_OFF.toString();
            actionName = DeviceActionEnum.RELEASE.toString();
            getActivity().getString(R.string.execute_release);
        } else if (actionPermHolder.actionAuxReleaseEnable) {
            property = DevicePropertyEnum.REMOTE_AUX.toString();
            actionName = DeviceActionEnum.RELEASE.toString();
            getActivity().getString(R.string.execute_release);
        }
        if (actionName != null) {
            executeAction(property, actionName, 0, null);
        }
    }

    @Override
    protected void stateManagement() {
        /*Récupération de l'état si aucune demande d'action ou si plus de 3s passées depuis la demande d'action*/
        if (this.device != null && (lastExecutionActionTime == 0 || lastExecutionActionTime + 3000 < System.currentTimeMillis())) {
            ValueDescriptor state = null;
            StateDescriptor stateDescriptor = null;
            if (device != null) {
                stateDescriptor = this.device.getState(DeviceStateEnum.REMOTE.toString());
            }
            if (stateDescriptor != null && stateDescriptor.getValue(0) != null) {
                state = stateDescriptor.getValue(0);
            }
            // Only index 0 of the REMOTE state is used; a missing state or value leaves isOn
            // false.
            isOn = state != null && Boolean.parseBoolean(state.getValue());
        }
    }


    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }
}
