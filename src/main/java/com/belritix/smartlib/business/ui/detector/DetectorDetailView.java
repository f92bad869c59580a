/*
 * Shows one detector device as a state label, a device picture, an LED image, a call button and an
 * alarm toggle. The constructor inflates control_detector, finds the widgets, then calls
 * refreshView and refreshViewAction. refreshViewImpl derives text, colour and images from the
 * device class and from stateHolder, which is exposed through getStateHolder. A triggered detector
 * blinks the LED and may offer a call to a number stored in shared preferences. refreshViewAction
 * shows the alarm toggle only when both alarm actions are permitted, and its listener sends
 * ALERT_ON or ALERT_OFF through executeAction. authorizeAction is false during a refresh, so the
 * programmatic setChecked sends no action.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.model.device.DeviceTypeDisplayEnum;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.detector.DetectorActionPermHolder;
import holders.detector.DetectorStateHolder;

import model.action.DeviceActionEnum;
import model.detector.windowhandle.HandleDoorPositionEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;

public class DetectorDetailView extends BaseDetailView {
    /**
     * Read by refreshViewAction and by the toggle listener, and handed out through
     * getActionPermHolder.
     */
    DetectorActionPermHolder actionPermHolder = new DetectorActionPermHolder();
    private DetectorStateHolder stateHolder = new DetectorStateHolder();
    private ImageView ivLED;
    private ImageButton callButton;
    private TextView tvState;
    private ImageView ivDetector;
    private TextView tvActionAlarm;
    private CompoundButton cbActionAlarm;
    /**
     * Guards the toggle listener: it is false while refreshViewImpl runs, so the setChecked that
     * ends the refresh does not send an alarm action.
     */
    protected boolean authorizeAction = true;
    /**
     * Read when the call button is tapped, not when the listener is set. Only a triggered refresh
     * of some device classes assigns it, so other refreshes keep the earlier value.
     */
    private String phoneNumber;

    public DetectorDetailView(StockedDevice d, DeviceDescriptor dec, Context context) {
        super(d,dec,context);
        authorizationManagement();
        LayoutInflater inflater = LayoutInflater.from(context);
        View parentView = inflater.inflate(R.layout.control_detector, null);
        addView(parentView);
        setBackgroundColor(Color.TRANSPARENT);

        ivLED = (ImageView)findViewById(R.id.ivLED);
        callButton = (ImageButton)findViewById(R.id.ibAlertCall);
        tvState = (TextView)findViewById(R.id.tvState);
        ivDetector = (ImageView)findViewById(R.id.ivDetector);
        tvActionAlarm = (TextView)findViewById(R.id.tvActionAlarm);
        cbActionAlarm = (CompoundButton)findViewById(R.id.cbActionAlarm);

        refreshView();
        refreshViewAction();
    }

    @Override
    public void refreshViewImpl(){
        authorizeAction = false;
        // These defaults apply to a device with no states: text chosen from isAlarm, the category
        // picture, the lit LED and red text.
        int detectorState = R.string.state_alert;
        int onState = device.isAlarm() ? R.string.state_alarm : R.string.state_alert;
        // Only the default branches of the two switches use detectorType, for classes without a
        // picture of their own.
        DeviceTypeDisplayEnum detectorType = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(device.getDevc_clsid());
        // Phone numbers live in this preference file under per-class keys; a missing key yields an
        // empty string.
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.preferences_exposedPreferences), Context.MODE_PRIVATE);
        int defaultImage = R.drawable.details_windows_handle_deft;
        int ledImage = R.drawable.led_on_detail;
        int stateColor = Color.RED;
        // With states present the LED starts unlit, and only a triggered state lights it.
        if (device.getStates() != null && device.getStates().size() > 0) {
            ledImage = R.drawable.led_off_detail;
            int detectorImage;
            try {
                // A null isTriggerred counts as not triggered.
                if (stateHolder.isTriggerred != null && stateHolder.isTriggerred) {
                    if (device.isAlarm())
                        detectorState = R.string.state_alarm;

                    // Triggered pictures per class. Only the classes that set phoneNumber can show
                    // the call button; MOUVEMENT and PRESENCE share one key, as do OUVERTURE and
                    // FOND_DE_PORTE.
                    switch (device.getDevc_clsid()) {
                        case MOUVEMENT: detectorImage = R.drawable.details_mvt_on;
                            phoneNumber = sp.getString(getActivity().getString(R.string.preferences_exposedPreferences_presence), "");
                            break;
                        case DETECTEUR_DE_PLUIE: detectorImage = R.drawable.details_pluie_on;
                            break;
                        case DETECTEUR_DE_NEIGE: detectorImage = R.drawable.details_neige_on;
                            break;
                        case FUMEE_FEU: detectorImage = R.drawable.details_fumees_on;
                            phoneNumber = sp.getString(getActivity().getString(R.string.preferences_exposedPreferences_smoke), "");
                            break;
                        case FUITE_DE_CARBURANT:
                        case FUITE_DE_LIQUIDE:
                        case FUITE_D_EAU:
                            detectorImage = R.drawable.details_eau_on;
                            phoneNumber = sp.getString(getActivity().getString(R.string.preferences_exposedPreferences_leak), "");
                            break;
                        case FUITE_DE_GAZ: detectorImage = R.drawable.details_gaz_on;
                            break;
                        case BRIS_DE_GLACE: detectorImage = R.drawable.details_glass_on;
                            phoneNumber = sp.getString(getActivity().getString(R.string.preferences_exposedPreferences_brokenwindow), "");
                            break;
                        case OUVERTURE: detectorImage = R.drawable.details_ouverture_on;
                            phoneNumber = sp.getString(getActivity().getString(R.string.preferences_exposedPreferences_opening), "");
                            break;
                        case FERMETURE: detectorImage = R.drawable.details_fermeture_on;
                            break;
                        case PRESENCE: detectorImage = R.drawable.details_presence_on;
                            phoneNumber = sp.getString(getActivity().getString(R.string.preferences_exposedPreferences_presence), "");
                            break;
                        case FOND_DE_PORTE:
                            detectorImage = R.drawable.details_ouverture_on;
                            phoneNumber = sp.getString(getActivity().getString(R.string.preferences_exposedPreferences_opening), "");
                            break;
                        default: detectorImage = detectorType.getResIdOnOpened();
                            break;
                    }
                    // Each triggered refresh replaces the previous listener.
                    callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without CALL_PHONE, the tap only requests the permission
                            // and places no call, so the user taps again once it is
                            // granted. context must be an Activity for the cast.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.CALL_PHONE}, DetectorDetailsFragment.MY_PERMISSION_REQUEST_CALL_PHONE);
                            } else {
                                String uri = "tel:" + phoneNumber;
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                                context.startActivity(intent);
                            }
                        }
                    });
                    // An empty number leaves the button's visibility as it was.
                    if (phoneNumber != null && phoneNumber.length() > 0)
                        callButton.setVisibility(View.VISIBLE);

                    // The blink continues until a later untriggered refresh calls clearAnimation.
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.blink);
                    ivLED.startAnimation(anim);
                    ledImage = R.drawable.led_on_detail;
                } else {
                    ivLED.clearAnimation();
                    // Idle text is state_ok in green, except OUVERTURE and FOND_DE_PORTE, which
                    // read closed, and FERMETURE, which reads open.
                    detectorState = R.string.state_ok;

                    switch (device.getDevc_clsid()) {
                        case MOUVEMENT: detectorImage = R.drawable.details_mvt_off;
                            break;
                        case DETECTEUR_DE_PLUIE: detectorImage = R.drawable.details_pluie_off;
                            break;
                        case DETECTEUR_DE_NEIGE: detectorImage = R.drawable.details_neige_off;
                            break;
                        case FUMEE_FEU: detectorImage = R.drawable.details_fumees_off;
                            break;
                        case FUITE_DE_CARBURANT:
                        case FUITE_DE_LIQUIDE:
                        case FUITE_D_EAU:
                            detectorImage = R.drawable.details_eau_off;
                            break;
                        case FUITE_DE_GAZ: detectorImage = R.drawable.details_gaz_off;
                            break;
                        case BRIS_DE_GLACE: detectorImage = R.drawable.details_glass_off;
                            break;
                        case OUVERTURE: detectorImage = R.drawable.details_ouverture_off;
                            detectorState = R.string.state_close;
                            break;
                        case FERMETURE: detectorImage = R.drawable.details_fermeture_off;
                            detectorState = R.string.state_open;
                            break;
                        // Meter classes have only an idle picture; when triggered they fall
                        // through to detectorType's opened picture.
                        case COMPTEUR_ELECTRIQUE:
                        case INTENSITE:
                        case TENSION:
                        case ENERGIE_ELECTRIQUE:
                            detectorImage = R.drawable.details_cpt_elec;
                            break;
                        case PRESENCE: detectorImage = R.drawable.details_presence_off;
                            break;
                        case FOND_DE_PORTE:
                            detectorImage = R.drawable.details_ouverture_off;
                            detectorState = R.string.state_close;
                            break;
                        default: detectorImage = detectorType.getResIdOffClosed();
                            break;
                    }
                    stateColor = Color.GREEN;
                }
            } catch (Exception e) {
                // Any exception in the block, including the NullPointerException a switch on a
                // null class gives, falls back to the category picture and state_on; colour and
                // LED keep the values set so far.
                e.printStackTrace();
                detectorImage = R.drawable.category_detector;
                detectorState = R.string.state_on;
            }
            // For window handles the position in value1 picks the picture and text, and the colour
            // is white; for OPEN, the intermediate picture and state_intermediate are shown.
            if (device.getDevc_clsid() == DeviceTypeEnum.POIGNEE_DE_FENETRE) {
                stateColor = Color.WHITE;
                if (stateHolder.value1 != null) {
                    if (stateHolder.value1.equals(HandleDoorPositionEnum.CLOSE.toString())) {
                        defaultImage = R.drawable.details_windows_handle_down;
                        onState = R.string.state_low;
                    } else if (stateHolder.value1.equals(HandleDoorPositionEnum.OPEN.toString())) {
                        defaultImage = R.drawable.details_windows_handle_intermediate;
                        onState = R.string.state_intermediate;
                    } else if (stateHolder.value1.equals(HandleDoorPositionEnum.OPEN_FULL.toString())) {
                        defaultImage = R.drawable.details_windows_handle_up;
                        onState = R.string.state_high;
                    } else
                        onState = 0;
                } else
                    onState = 0;

                // The LED image is cleared for handles. An unknown or null position sets onState
                // to 0 and keeps the default handle picture.
                ledImage = 0;
            } else {
                // Other classes take the text and picture chosen above.
                onState = detectorState;
                defaultImage = detectorImage;
            }
        } else
            defaultImage = R.drawable.category_detector;
        // Resource id 0 cannot be looked up by setText, so 0 shows empty text instead.
        if (onState != 0)
            tvState.setText(onState);
        else
            tvState.setText("");
        tvState.setTypeface(Typeface.DEFAULT_BOLD);
        tvState.setTextColor(stateColor);

        ivDetector.setImageResource(defaultImage);
        ivLED.setImageResource(ledImage);
        // A null isAlarm unchecks the toggle; authorizeAction is still false here, so no action is
        // sent.
        cbActionAlarm.setChecked(stateHolder.isAlarm != null && stateHolder.isAlarm ? true : false);
        authorizeAction=true;
    }

    @Override
    public void refreshViewAction(){
        // Both alarm-on and alarm-off must be permitted for the toggle to appear; if either is
        // missing, the label and toggle are hidden.
        if (actionPermHolder.actionAlarmOnEnabled && actionPermHolder.actionAlarmOffEnabled)
        {
            tvActionAlarm.setVisibility(View.VISIBLE);
            cbActionAlarm.setVisibility(View.VISIBLE);
            cbActionAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Drops the changes made by refreshViewImpl itself.
                    if(!authorizeAction)
                        return;

                    // Each direction rechecks its own permission when the change happens.
                    if (isChecked && actionPermHolder.actionAlarmOnEnabled)
                        executeAction(DevicePropertyEnum.DT_ALARM.toString(), DeviceActionEnum.ALERT_ON.toString(), 0, null);
                    if (!isChecked && actionPermHolder.actionAlarmOffEnabled)
                        executeAction(DevicePropertyEnum.DT_ALARM.toString(), DeviceActionEnum.ALERT_OFF.toString(), 0, null);
                }
            });
        } else {
            tvActionAlarm.setVisibility(View.GONE);
            cbActionAlarm.setVisibility(View.GONE);
        }
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

}
