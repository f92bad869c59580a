/*
 * Shows the detail screen of one detector device. onCreateView binds the views once, and each
 * refresh then turns the device class and the state holder's triggered flag into a label, a
 * picture, an LED drawable and a text colour. The same refresh sets up a call button that dials a
 * number stored per detector class, and sets the alarm toggle. refreshViewAction shows the alarm
 * toggle and wires it to ALERT_ON/ALERT_OFF actions only when both are permitted. authorizeAction
 * is lowered while refreshViewImpl writes the toggle, so that write does not send an action back.
 */
package com.belritix.smartlib.business.ui.detector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.model.device.DeviceTypeDisplayEnum;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.detector.DetectorActionPermHolder;
import holders.detector.DetectorStateHolder;

import model.action.DeviceActionEnum;
import model.detector.windowhandle.HandleDoorPositionEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;

/**
 * Supplies its own state and permission holders to BaseDetailsFragment and implements its two
 * refresh hooks.
 */
public class DetectorDetailsFragment extends BaseDetailsFragment {


    // ############################################
    // #################ATTRIBUTES#################
    // ############################################
    // ################VIEWS###################
    private ImageView ivDetector;
    private ImageView ivLED;
    /**
     * Made visible only by a triggered refresh that finds a non-empty phone number; no code here
     * hides it again.
     */
    private ImageButton callButton;
    private TextView tvState;
    private TextView tvActionAlarm;
    /**
     * Checked from stateHolder.isAlarm on each refresh; a user change sends ALERT_ON or ALERT_OFF
     * when that action is permitted.
     */
    private CompoundButton cbActionAlarm;

    // ################VALUES##################
    private String phoneNumber;


    // ############################################
    // ###############INITIALIZATION###############
    // ############################################

    DetectorActionPermHolder actionPermHolder = new DetectorActionPermHolder();

    /**
     * Returned to the base class by getStateHolder; refreshViewImpl reads isTriggerred for the
     * alert or rest branch, value1 for the window handle position and isAlarm for the toggle.
     */
    private DetectorStateHolder stateHolder = new DetectorStateHolder();

    static final int MY_PERMISSION_REQUEST_CALL_PHONE = 1; //has to be a positive integer since it is a request-code

    /**
     * Starts true and is false only for the length of refreshViewImpl, so the toggle listener
     * skips the setChecked call made there.
     */
    protected boolean authorizeAction = true;


    // ############################################
    // ####################OTHER###################
    // ############################################

    public static final DetectorDetailsFragment newInstance(StockedDevice device, DeviceDescriptor deviceDescriptor) {
        DetectorDetailsFragment f = new DetectorDetailsFragment();
        // The capacity of 1 is only an initial size hint; Bundle grows to hold both entries.
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("intent_stocked_device", device);
        bundle.putSerializable("intent_device", deviceDescriptor);
        f.setArguments(bundle);
        return f;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's own root layout parameters are not applied
        // and the caller attaches the returned root.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.control_detector, null);
        root.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);


        // Both refresh methods use these fields, so they can only run after onCreateView has bound
        // them.
        ivLED = (ImageView) root.findViewById(R.id.ivLED);
        callButton = (ImageButton) root.findViewById(R.id.ibAlertCall);
        tvState = (TextView) root.findViewById(R.id.tvState);
        ivDetector = (ImageView) root.findViewById(R.id.ivDetector);
        tvActionAlarm = (TextView) root.findViewById(R.id.tvActionAlarm);
        cbActionAlarm = (CompoundButton) root.findViewById(R.id.cbActionAlarm);

        return root;
    }

    @Override
    public void refreshViewImpl() {
        authorizeAction = false;

        // The colour starts red; with no states it stays red.
        int resLbl, resImg, resLED, color = Color.RED;

        // This first label survives only when the device has no states, because every path through
        // the states branch sets resLbl again.
        if (device.isAlarm()) {
            resLbl = R.string.state_alarm;
        } else {
            resLbl = R.string.state_alert;
        }

        final DeviceTypeDisplayEnum deviceTypeDisplayEnum = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(device.getDevc_clsid());
        // Private preferences file, named by a string resource, that holds one phone number per
        // detector class; a missing key reads as an empty string.
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getString(R.string.preferences_exposedPreferences), Context.MODE_PRIVATE);
        // With no states the screen shows the generic detector picture, the LED on and the red
        // alarm or alert label.
        if (device.getStates() != null && device.getStates().size() > 0) {
            // The LED starts off and is switched on only in the triggered branch.
            resLED = R.drawable.led_off_detail;
            try {
                // isTriggerred is a Boolean, so null counts as not triggered.
                if (stateHolder.isTriggerred != null && stateHolder.isTriggerred) {
                    if (device.isAlarm()) {
                        resLbl = R.string.state_alarm;
                    } else {
                        resLbl = R.string.state_alert;
                    }
                    color = Color.RED;
                    // Each triggered class picks its "on" picture, and only some classes also read
                    // a phone number. Snow, rain, closing and gas read none, so phoneNumber keeps
                    // whatever an earlier refresh left in it.
                    switch (device.getDevc_clsid()) {
                        case MOUVEMENT:
                            resImg = R.drawable.details_mvt_on;
                            // Movement uses the same presence preference key as PRESENCE below.
                            phoneNumber = sharedPreferences.getString(getActivity().getString(R.string.preferences_exposedPreferences_presence), "");
                            break;
                        case DETECTEUR_DE_NEIGE:
                            resImg = R.drawable.details_neige_on;
                            break;
                        case DETECTEUR_DE_PLUIE:
                            resImg = R.drawable.details_pluie_on;
                            break;
                        case BRIS_DE_GLACE:
                            resImg = R.drawable.details_glass_on;
                            phoneNumber = sharedPreferences.getString(getActivity().getString(R.string.preferences_exposedPreferences_brokenwindow), "");
                            break;
                        case OUVERTURE:
                        case FOND_DE_PORTE:
                            resImg = R.drawable.details_ouverture_on;
                            phoneNumber = sharedPreferences.getString(getActivity().getString(R.string.preferences_exposedPreferences_opening), "");
                            break;
                        case FERMETURE:
                            resImg = R.drawable.details_fermeture_on;
                            break;
                        case PRESENCE:
                            resImg = R.drawable.details_presence_on;
                            phoneNumber = sharedPreferences.getString(getActivity().getString(R.string.preferences_exposedPreferences_presence), "");
                            break;
                        case FUMEE_FEU:
                            resImg = R.drawable.details_fumees_on;
                            phoneNumber = sharedPreferences.getString(getActivity().getString(R.string.preferences_exposedPreferences_smoke), "");
                            break;
                        case FUITE_D_EAU:
                        case FUITE_DE_LIQUIDE:
                        case FUITE_DE_CARBURANT:
                            resImg = R.drawable.details_eau_on;
                            phoneNumber = sharedPreferences.getString(getActivity().getString(R.string.preferences_exposedPreferences_leak), "");
                            break;
                        case FUITE_DE_GAZ:
                            resImg = R.drawable.details_gaz_on;
                            break;
                        default:
                            // Classes not listed fall back to the display enum's "opened" picture;
                            // any exception thrown here lands in the catch below.
                            resImg = deviceTypeDisplayEnum.getResIdOnOpened();
                            break;
                    }
                    // Replaced on each triggered refresh. The listener reads phoneNumber when
                    // clicked, so it dials the number current at click time.
                    callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without CALL_PHONE the click only asks for the permission with
                            // request code 1 and places no call; the cast assumes the button's
                            // context is an Activity.
                            if (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.CALL_PHONE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Permission is not granted
                                ActivityCompat.requestPermissions((Activity) v.getContext(),
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        MY_PERMISSION_REQUEST_CALL_PHONE);

                            } else {
                                // Permission granted: place the call
                                String uri = "tel:" + phoneNumber;
                                // ACTION_CALL places the call directly; for example, a stored
                                // number 555 gives the URI "tel:555".
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(uri));
                                v.getContext().startActivity(intent);
                            }
                        }
                    });
                    // A null or empty number leaves the button as it was.
                    if (phoneNumber != null && phoneNumber.length() > 0) {
                        callButton.setVisibility(View.VISIBLE);
                    }
                    // The LED blinks while the device is triggered; the rest branch clears the
                    // animation.
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
                    ivLED.startAnimation(animation);
                    resLED = R.drawable.led_on_detail;
                } else {
                    // At rest the label is a green OK, except that opening classes show "closed"
                    // and FERMETURE shows "open".
                    resLbl = R.string.state_ok;
                    color = Color.GREEN;
                    ivLED.clearAnimation();
                    switch (device.getDevc_clsid()) {
                        case MOUVEMENT:
                            resImg = R.drawable.details_mvt_off;
                            break;
                        case DETECTEUR_DE_NEIGE:
                            resImg = R.drawable.details_neige_off;
                            break;
                        case DETECTEUR_DE_PLUIE:
                            resImg = R.drawable.details_pluie_off;
                            break;
                        case BRIS_DE_GLACE:
                            resImg = R.drawable.details_glass_off;
                            break;
                        case OUVERTURE:
                        case FOND_DE_PORTE:
                            resLbl = R.string.state_close;
                            resImg = R.drawable.details_ouverture_off;
                            break;
                        case FERMETURE:
                            resLbl = R.string.state_open;
                            resImg = R.drawable.details_fermeture_off;
                            break;
                        case PRESENCE:
                            resImg = R.drawable.details_presence_off;
                            break;
                        case FUMEE_FEU:
                            resImg = R.drawable.details_fumees_off;
                            break;
                        case FUITE_D_EAU:
                        case FUITE_DE_LIQUIDE:
                        case FUITE_DE_CARBURANT:
                            resImg = R.drawable.details_eau_off;
                            break;
                        case FUITE_DE_GAZ:
                            resImg = R.drawable.details_gaz_off;
                            break;
                        // Electrical meter classes have a picture only at rest; when triggered
                        // they fall to the default case.
                        case COMPTEUR_ELECTRIQUE:
                        case ENERGIE_ELECTRIQUE:
                        case INTENSITE:
                        case TENSION:
                            resImg = R.drawable.details_cpt_elec;
                            break;
                        default:
                            resImg = deviceTypeDisplayEnum.getResIdOffClosed();
                            break;
                    }
                }
            } catch (Exception ex) {
                // Any exception in the state branch gives the "on" label, the generic detector
                // picture, the LED off and red text.
                resLbl = R.string.state_on;
                resImg = R.drawable.category_detector;
                resLED = R.drawable.led_off_detail;
                color = Color.RED;
                ex.printStackTrace();
            }
            // Détail de la poignée de fenêtre
            if (device.getDevc_clsid() == DeviceTypeEnum.POIGNEE_DE_FENETRE) {
                color = Color.WHITE;
                resImg = R.drawable.details_windows_handle_deft;
                if (stateHolder.value1 != null) {
                    // value1 is compared with the position enum's toString(). A null or unmatched
                    // value keeps the default handle picture and shows no state text.
                    if (stateHolder.value1.equals(HandleDoorPositionEnum.CLOSE.toString())) {
                        resImg = R.drawable.details_windows_handle_down;
                        resLbl = R.string.state_low;
                    } else if (stateHolder.value1.equals(HandleDoorPositionEnum.OPEN.toString())) {
                        resImg = R.drawable.details_windows_handle_intermediate;
                        resLbl = R.string.state_intermediate;
                    } else if (stateHolder.value1.equals(HandleDoorPositionEnum.OPEN_FULL.toString())) {
                        resImg = R.drawable.details_windows_handle_up;
                        resLbl = R.string.state_high;
                    } else {
                        resLbl = 0;
                    }
                } else {
                    resLbl = 0;
                }
                // An LED resource of 0 leaves the LED image empty.
                resLED = 0;
            }
        } else {
            resImg = R.drawable.category_detector;
            resLED = R.drawable.led_on_detail;
        }
        // A label id of 0 means no state text, so the view is set to an empty string.
        if (resLbl != 0)
            tvState.setText(resLbl);
        else
            tvState.setText("");
        tvState.setTypeface(Typeface.DEFAULT_BOLD);
        tvState.setTextColor(color);
        ivDetector.setImageResource(resImg);
        ivLED.setImageResource(resLED);
        // A null isAlarm leaves the toggle unchecked; authorizeAction is still false, so the
        // listener ignores this change.
        cbActionAlarm.setChecked((stateHolder.isAlarm != null && stateHolder.isAlarm));

        authorizeAction = true;
    }

    @Override
    public void refreshViewAction() {
        // Action alarme
        if (actionPermHolder.actionAlarmOnEnabled && actionPermHolder.actionAlarmOffEnabled) {
            tvActionAlarm.setVisibility(View.VISIBLE);
            cbActionAlarm.setVisibility(View.VISIBLE);
            cbActionAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Ignores the programmatic setChecked made during refreshViewImpl.
                    if (!authorizeAction) {
                        return;
                    }
                    if (isChecked && actionPermHolder.actionAlarmOnEnabled) {
                        // Sends the alarm property with index 0 and no value.
                        executeAction(DevicePropertyEnum.DT_ALARM.toString(), DeviceActionEnum.ALERT_ON.toString(), 0, null);
                    }
                    if (!isChecked && actionPermHolder.actionAlarmOffEnabled) {
                        executeAction(DevicePropertyEnum.DT_ALARM.toString(), DeviceActionEnum.ALERT_OFF.toString(), 0, null);
                    }
                }
            });
        } else {
            // If either action is missing, the toggle and its label are hidden and no listener is
            // set.
            tvActionAlarm.setVisibility(View.GONE);
            cbActionAlarm.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the base class this fragment's permission holder.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }
}
