/*
 * Drives an alarm panel screen: a keypad collects a numeric code, a background access-level
 * request checks it, and on success the control area replaces the keypad and fault statistics are
 * fetched for the history and fault buttons. Device states read in stateManagement set the
 * operating mode, warning flags, per-zone activation and labels, and the required code length.
 * refreshViewImpl redraws the mode buttons, pushes the zone maps to ZoneListAdapter and rebinds
 * the click listeners, whose actions send the validated password with each request. User actions
 * restart a 15-second idle timer whose expiry calls reset() and checkDisplay(), which returns the
 * screen to the keypad.
 */
package com.belritix.smartlib.business.ui.protection.tyxalplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.helpers.ScheduledThreadPoolExecutor2;
import com.belritix.smartlib.model.StockedDevice;

import core.LocaleManager;

import data.protection.tyxalplus.TyxalPlusDataLoader;
import data.protection.tyxalplus.request.GetAlarmFaultsStatisticsTask;
import data.protection.tyxalplus.request.GetAlarmeAccessLevelTask;

import helpers.EnumHelper;

import holders.ActionPermHolder;
import holders.protection.AlarmeTyxalPlusActionPermHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.AlarmProperty;
import model.device.DevicePropertyEnum;
import model.protection.tyxalplus.OperatingModeEnum;
import model.protection.tyxalplus.XxdAccessLevelEnum;
import model.protection.tyxalplus.XxdAlarmFaultCategoryEnum;
import model.protection.tyxalplus.XxdAlarmFaultsStatisticsDescriptor;
import model.protection.tyxalplus.XxdAlarmHistoryCategoryEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

/**
 * Keeps the keypad buffer, the validated access level, password and statistics, and the idle timer
 * future as fields shared by the click listeners, the async task callbacks and the timer task.
 */
public class AlarmTyxalPlusDetailView extends BaseDetailView{

    /**
     * Idle delay in milliseconds passed to refreshAlarmTimer: 15000 ms, so reset() runs 15 s after
     * the last restart.
     */
    public static final int LONG_DISPLAY_TIMER = 15000;


    /**
     * Permission flags checked before each action: arming, stop, maintenance, zone enable/disable,
     * and keypad entry through actionEnableEnabled; the same instance is returned by
     * getActionPermHolder().
     */
    AlarmeTyxalPlusActionPermHolder actionPermHolder = new AlarmeTyxalPlusActionPermHolder();

    private View mainView;
    
    /**
     * checkDisplay() shows exactly one of these containers: the keypad while the access level is
     * null or DENIED, the controls otherwise.
     */
    private View rlDigicodeContainer;
    private View rlControlsContainer;
    
    private TextView tvDigicode;

    /**
     * Digit keys; each one appends its digit through addCharacter().
     */
    private View bAlarm0;
    private View bAlarm1;
    private View bAlarm2;
    private View bAlarm3;
    private View bAlarm4;
    private View bAlarm5;
    private View bAlarm6;
    private View bAlarm7;
    private View bAlarm8;
    private View bAlarm9;
    /**
     * Despite the lock/unlock ids, bAlarmC deletes the last digit and bAlarmOk submits the code.
     */
    private View bAlarmC;
    private View bAlarmOk;

    /**
     * Operating mode buttons; their drawables and enabled state depend on operatingMode in
     * refreshViewImpl().
     */
    private View bAlarmOn;
    private View bAlarmOff;
    private View bAlarmMaint;

    /**
     * bFaults is visible only for Tyxal+ panels; bHistory lists unacknowledged events and
     * bHistoryAll lists all events.
     */
    private ImageButton bFaults;
    private ImageButton bHistory;
    private ImageButton bHistoryAll;

    /**
     * The zone list; the adapter reads mapActivation and mapLabels.
     */
    private ListView lvZones;
    private ProgressBar loadingIcon;
    private ZoneListAdapter adapter;


    /**
     * Null until a code is validated and again after reset(); DENIED is handled like null by the
     * arming, stop and zone actions, and maintenance needs MASTER exactly.
     */
    private XxdAccessLevelEnum current_access_level;
    /**
     * Parsed from the OPERATING_MODE state; while it is null refreshViewImpl leaves the mode
     * buttons as they are.
     */
    private OperatingModeEnum operatingMode;


    /**
     * Pending or finished access-level request, so that a newer code entry or reset() can cancel
     * it.
     */
    private GetAlarmeAccessLevelTask getAlarmeAccessLevelTask;
    /**
     * The access code returned by the access-level response; it is sent as the PASSWORD argument
     * of each action and given to the history and fault dialogs.
     */
    private String current_password;
    private GetAlarmFaultsStatisticsTask getAlarmFaultsStatisticsTask;
    /**
     * Fault statistics for the current unlock; null until the statistics response arrives and
     * cleared by a new code or reset().
     */
    private XxdAlarmFaultsStatisticsDescriptor current_stats;
    /**
     * Set when a statistics request is started so checkDisplay() starts at most one request per
     * unlock; reset() clears it.
     */
    private boolean isStatsLoaded;


    /**
     * Aggregate of the warning flags stored by setWarn(); checkDisplay() uses it for the fault
     * icon while statistics are missing.
     */
    private boolean isWarn;
    /**
     * Each warning flag mirrors one ALARM_WARN_* state parsed in stateManagement().
     */
    private boolean warn_events;
    private boolean warn_inhibited_products;
    private boolean warn_doubt_renoval;
    private boolean warn_telecommunication;
    private boolean warn_sim;
    private boolean warn_telemonitoring;
    private boolean warn_video_link;
    private boolean warn_tehnical_faults;
    private boolean warn_power;
    private boolean warn_self_protection;
    private boolean warn_battery;
    private boolean warn_open_entrances;

    /**
     * Alarm flags parsed from their matching states in stateManagement().
     */
    private boolean alarm_alerte_silencieuse;
    private boolean alarm_alerte_retardee;
    private boolean alarm_intrusion;
    private boolean alarm_zonestatus;

    /**
     * Digits typed so far, at most codeLenght characters.
     */
    private StringBuilder code = new StringBuilder();
    /**
     * Zone index to armed flag and zone index to label, filled from STATE_ALARM_ZONESTATUS; the
     * same instances are handed to the adapter.
     */
    private SparseBooleanArray mapActivation = new SparseBooleanArray();
    private Map<Integer, String> mapLabels = new HashMap<>();

    /**
     * Both start for a non-Tyxal+ panel with a 4-digit code; no shown code sets them back once the
     * telecommunication state has switched them.
     */
    private boolean isTyxalPlus = false;
    private int codeLenght = 4;


    /**
     * The history and fault dialogs currently shown; each is set back to null in its cancel
     * listener.
     */
    private AlarmTyxalListDialog currentAlarmDialog;
    private FaultTyxalListDialog currentFaultDialog;



    /**
     * Pending idle timeout, or null when no timer is scheduled.
     */
    private ScheduledFuture<Void> alarmScheduledFuture;


    /**
     * Constructor: initialisations des elements graphiques.
     *
     * @param stockedDevice
     * @param device_descriptor
     * @param context
     */
    public AlarmTyxalPlusDetailView(final StockedDevice stockedDevice, DeviceDescriptor device_descriptor, Context context) {

        super(stockedDevice, device_descriptor, context);

        authorizationManagement();

        // Inflated without a parent and then added as a child, so the layout sits inside this
        // view.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.dimmer_alarm_tyxal_plus, null);

        addView(v);

        // mainView is this view itself, so the lookups below search the layout just added.
        mainView = this;
        this.setBackgroundColor(Color.TRANSPARENT);

        rlDigicodeContainer = mainView.findViewById(R.id.rlDigicodeContainer);
        rlControlsContainer = mainView.findViewById(R.id.rlControlsContainer);
     
        tvDigicode = (TextView)mainView.findViewById(R.id.tvDigicode);
        bAlarm0 = mainView.findViewById(R.id.bAlarm0);
        bAlarm1 = mainView.findViewById(R.id.bAlarm1);
        bAlarm2 = mainView.findViewById(R.id.bAlarm2);
        bAlarm3 = mainView.findViewById(R.id.bAlarm3);
        bAlarm4 = mainView.findViewById(R.id.bAlarm4);
        bAlarm5 = mainView.findViewById(R.id.bAlarm5);
        bAlarm6 = mainView.findViewById(R.id.bAlarm6);
        bAlarm7 = mainView.findViewById(R.id.bAlarm7);
        bAlarm8 = mainView.findViewById(R.id.bAlarm8);
        bAlarm9 = mainView.findViewById(R.id.bAlarm9);
        bAlarmC = mainView.findViewById(R.id.bAlarmLock);
        bAlarmOk = mainView.findViewById(R.id.bAlarmUnlock);

        bAlarmOn = mainView.findViewById(R.id.bAlarmOn);
        bAlarmOff = mainView.findViewById(R.id.bAlarmOff);
        bAlarmMaint = mainView.findViewById(R.id.bAlarmMaint);

        bFaults = (ImageButton) mainView.findViewById(R.id.bFaults);
        bHistory = (ImageButton) mainView.findViewById(R.id.bHistory);
        bHistoryAll = (ImageButton) mainView.findViewById(R.id.bHistoryAll);

        lvZones = (ListView)mainView.findViewById(R.id.lvZones);

        loadingIcon = (ProgressBar) mainView.findViewById(R.id.loadingIcon);

        // At this point isTyxalPlus is still false; refreshViewImpl later passes the value taken
        // from the states through refreshMap.
        adapter = new ZoneListAdapter(context, mapActivation, mapLabels, device_descriptor.getAlarmProperties(), isTyxalPlus);

        lvZones.setAdapter(adapter);

        refreshView();

        refreshViewAction();
    }


    /**
     * Redraws the mode buttons for operatingMode, refreshes the zone rows and binds new click
     * listeners on each call, replacing the earlier ones; no branch here disables bAlarmOff.
     */
    @Override
    public void refreshViewImpl() {

        if(operatingMode != null){
            switch (operatingMode) {
                // Fully armed: On is highlighted, and maintenance cannot be chosen until the panel
                // is stopped.
                case FULL_ARMING:
                    bAlarmOn.setBackgroundResource(R.drawable.protection_selector_locked_large_on);
                    bAlarmOff.setBackgroundResource(R.drawable.protection_selector_unlocked_large_off);
                    bAlarmMaint.setBackgroundResource(R.drawable.protection_selector_maintenance_large_off);

                    bAlarmOn.setEnabled(true);
                    bAlarmOn.setAlpha(1.0f);

                    bAlarmMaint.setEnabled(false);
                    bAlarmMaint.setAlpha(0.5f);

                    break;
                // Partial arming shows its own drawable on the On button only for Tyxal+; other
                // panels show On as off.
                case PARTIAL_ARMING:
                    if(isTyxalPlus) {
                        bAlarmOn.setBackgroundResource(R.drawable.protection_partiel_large);
                    }else{
                        bAlarmOn.setBackgroundResource(R.drawable.protection_selector_locked_large_off);
                    }
                    bAlarmOff.setBackgroundResource(R.drawable.protection_selector_unlocked_large_off);
                    bAlarmMaint.setBackgroundResource(R.drawable.protection_selector_maintenance_large_off);

                    bAlarmOn.setEnabled(true);
                    bAlarmOn.setAlpha(1.0f);

                    bAlarmMaint.setEnabled(false);
                    bAlarmMaint.setAlpha(0.5f);

                    break;
                // In maintenance the On button is greyed out, and the maintenance button stays
                // usable only on a Tyxal+ panel.
                case MAINTENANCE:
                    bAlarmOn.setBackgroundResource(R.drawable.protection_selector_locked_large_off);
                    bAlarmOff.setBackgroundResource(R.drawable.protection_selector_unlocked_large_off);
                    bAlarmMaint.setBackgroundResource(R.drawable.protection_selector_maintenance_large_on);

                    bAlarmOn.setEnabled(false);
                    bAlarmOn.setAlpha(0.5f);

                    bAlarmMaint.setEnabled(isTyxalPlus);
                    bAlarmMaint.setAlpha(1.0f);

                    break;
                // Stopped: Off is highlighted, On is usable, and maintenance is offered only to
                // Tyxal+ panels.
                case STOP:
                    bAlarmOn.setBackgroundResource(R.drawable.protection_selector_locked_large_off);
                    bAlarmOff.setBackgroundResource(R.drawable.protection_selector_unlocked_large_on);
                    bAlarmMaint.setBackgroundResource(R.drawable.protection_selector_maintenance_large_off);

                    bAlarmOn.setEnabled(true);
                    bAlarmOn.setAlpha(1.0f);

                    bAlarmMaint.setEnabled(isTyxalPlus);
                    bAlarmMaint.setAlpha(1.0f);

                    break;
            }
        }

        if(adapter != null){
            // refreshMap also hands over the operating mode and the Tyxal+ flag, then calls
            // notifyDataSetChanged so every zone row redraws.
            adapter.refreshMap(mapActivation, mapLabels, operatingMode, isTyxalPlus);
        }

        bAlarmOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Arming needs its permission flag and a validated, non-DENIED access level; the
                // password goes as an XML argument whose name is the PASSWORD enum's string.
                if(actionPermHolder.actionModeFullArmingEnable == false) return;

                if(current_access_level != null && current_access_level != XxdAccessLevelEnum.DENIED) {
                    executeAction(DevicePropertyEnum.ALARM_OPERATING_MODE.toString(), DeviceActionEnum.ALARM_FULL_ARMING.toString(), 0, "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + current_password + "</value></arg></args>");
                    // Sending an action counts as activity, so the idle timeout starts over from
                    // 15 s.
                    refreshAlarmTimer(LONG_DISPLAY_TIMER);
                }
            }
        });

        bAlarmOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop follows the same checks as arming, with the ALARM_STOP action.
                if(actionPermHolder.actionModeStopEnable == false) return;

                if(current_access_level != null && current_access_level != XxdAccessLevelEnum.DENIED) {
                    executeAction(DevicePropertyEnum.ALARM_OPERATING_MODE.toString(), DeviceActionEnum.ALARM_STOP.toString(), 0, "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + current_password + "</value></arg></args>");
                    refreshAlarmTimer(LONG_DISPLAY_TIMER);
                }
            }
        });

        bAlarmMaint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Maintenance is stricter than the other modes: the access level must be MASTER,
                // so a null, DENIED or any other level returns here.
                if(current_access_level != XxdAccessLevelEnum.MASTER || actionPermHolder.actionModeMaintenanceEnable == false) return;

                executeAction(DevicePropertyEnum.ALARM_OPERATING_MODE.toString(), DeviceActionEnum.ALARM_MAINTENANCE.toString(), 0, "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + current_password + "</value></arg></args>");
                refreshAlarmTimer(LONG_DISPLAY_TIMER);
            }
        });

        bHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Timer restarted before the dialog is built and again after it is shown, so the
                // 15 s count starts once the dialog is on screen.
                refreshAlarmTimer(LONG_DISPLAY_TIMER);

                // The dialog receives the device key, the validated password and the
                // UNACKNOWLEDGED category.
                currentAlarmDialog = AlarmTyxalListDialog.newInstance(device.getDevice_key(), current_password, XxdAlarmHistoryCategoryEnum.UNACKNOWLEDGED);
                // The dialog's timer callback is a no-op here; the idle timer is only restarted by
                // the explicit calls around it and in the cancel listener.
                currentAlarmDialog.setOnRefreshAlarmTimerListener(new AlarmTyxalListDialog.OnRefreshAlarmTimerListener() {
                    @Override
                    public void onRefreshTimer() {
                    }
                });
                currentAlarmDialog.setOnMyCancelListener(new AlarmTyxalListDialog.OnMyCancelListener() {
                    @Override
                    public void onCancelled(int alarmCount, final String access_code) {

                        // Confirmation is asked only when the dialog reports at least one event
                        // and returns an access code; otherwise the timer is just restarted.
                        if(alarmCount > 0 && access_code != null) {

                            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.BelritixProgressDialog)
                                    .setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-ACKNOWLEDGE}", context))
                                    .setMessage(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-ACKNOWLEDGE-EVENTS}", context))
                                    .setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-YES}", context), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Uses access_code from the dialog rather than
                                            // current_password, both to drop the loader's
                                            // unacknowledged list and to send the acknowledge
                                            // action.
                                            TyxalPlusDataLoader.getInstance().unloadAlarmHistoryList(device.getDevice_key(), access_code, XxdAlarmHistoryCategoryEnum.UNACKNOWLEDGED);
                                            executeAction(DevicePropertyEnum.ALARM_ACKNOWLEDGE_EVENTS.toString(), DeviceActionEnum.ALARM_ACKNOWLEDGE_EVENTS.toString(), 0, "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + access_code + "</value></arg></args>");
                                            dialog.cancel();
                                            refreshAlarmTimer(LONG_DISPLAY_TIMER);
                                        }
                                    })
                                    .setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-NO}", context), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            refreshAlarmTimer(LONG_DISPLAY_TIMER);
                                        }
                                    })
                                    .create();

                            alertDialog.show();

                            // colore le séparateur du titre s'il existe
                            int dividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider = alertDialog.findViewById(dividerId);
                            if (divider != null) {
                                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.belritix_sonos_grey_line));
                            }

                        }else{
                            refreshAlarmTimer(LONG_DISPLAY_TIMER);
                        }

                        // Cleared as soon as the cancel callback runs, before the confirmation
                        // dialog is answered.
                        currentAlarmDialog = null;
                    }
                });

                // The cast requires this view to have been created with a FragmentActivity
                // context; any other context throws ClassCastException here.
                currentAlarmDialog.show(((FragmentActivity)context ).getSupportFragmentManager() , null);


                refreshAlarmTimer(LONG_DISPLAY_TIMER);
            }
        });

        // Full history: same dialog with the ALL category, and closing it only restarts the idle
        // timer.
        bHistoryAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                refreshAlarmTimer(LONG_DISPLAY_TIMER);

                currentAlarmDialog = AlarmTyxalListDialog.newInstance(device.getDevice_key(), current_password, XxdAlarmHistoryCategoryEnum.ALL);
                currentAlarmDialog.setOnRefreshAlarmTimerListener(new AlarmTyxalListDialog.OnRefreshAlarmTimerListener() {
                    @Override
                    public void onRefreshTimer() {
                    }
                });
                currentAlarmDialog.setOnMyCancelListener(new AlarmTyxalListDialog.OnMyCancelListener() {
                    @Override
                    public void onCancelled(int alarmCount, String access_code) {

                        refreshAlarmTimer(LONG_DISPLAY_TIMER);

                        currentAlarmDialog = null;
                    }
                });

                currentAlarmDialog.show(((FragmentActivity)context ).getSupportFragmentManager() , null);


                refreshAlarmTimer(LONG_DISPLAY_TIMER);
            }
        });

        bFaults.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without statistics there is nothing to pass to the fault dialog; checkDisplay
                // keeps this button disabled in that case.
                if(current_stats == null) {
                    return;
                }

                refreshAlarmTimer(LONG_DISPLAY_TIMER);

                // Default tab: open entrances unless their count is zero, then the first non-zero
                // of self-protection, others and inhibitions; e.g. openEntrance 0, selfProtection
                // 0, others 2 gives OTHERS, and all zero keeps OPEN_ENTRANCE.
                XxdAlarmFaultCategoryEnum default_category = XxdAlarmFaultCategoryEnum.OPEN_ENTRANCE;

                if(current_stats != null && current_stats.getOpenEntrance() == 0){
                    if(current_stats.getSelfProtection() > 0){
                        default_category = XxdAlarmFaultCategoryEnum.SELF_PROTECTIONS;
                    }else if(current_stats.getOthers() > 0){
                        default_category = XxdAlarmFaultCategoryEnum.OTHERS;
                    }else if(current_stats.getInhibitions() > 0){
                        default_category = XxdAlarmFaultCategoryEnum.INHIBITIONS;
                    }
                }

                // The dialog receives the statistics object already loaded, so it opens with the
                // counts shown by the icons.
                currentFaultDialog = FaultTyxalListDialog.newInstance(device.getDevice_key(), current_password, default_category, current_stats);
                currentFaultDialog.setOnRefreshAlarmTimerListener(new FaultTyxalListDialog.OnRefreshAlarmTimerListener() {
                    @Override
                    public void onRefreshTimer() {
                    }
                });
                currentFaultDialog.setOnMyCancelListener(new FaultTyxalListDialog.OnMyCancelListener() {
                    @Override
                    public void onCancelled(int alarmCount) {

                        refreshAlarmTimer(LONG_DISPLAY_TIMER);

                        currentFaultDialog = null;

                    }
                });

                currentFaultDialog.show(((FragmentActivity)context ).getSupportFragmentManager() , null);


                refreshAlarmTimer(LONG_DISPLAY_TIMER);
            }
        });

        // Each digit key forwards its character; addCharacter checks the permission and the length
        // limit.
        bAlarm0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('0');
            }
        });

        bAlarm1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('1');
            }
        });

        bAlarm2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('2');
            }
        });

        bAlarm3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('3');
            }
        });

        bAlarm4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('4');
            }
        });

        bAlarm5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('5');
            }
        });

        bAlarm6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('6');
            }
        });

        bAlarm7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('7');
            }
        });

        bAlarm8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('8');
            }
        });

        bAlarm9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('9');
            }
        });

        bAlarmC.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCharacter();
            }
        });

        // Submits the buffer; sendDigicode does nothing until exactly codeLenght digits are typed.
        bAlarmOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDigicode(false);
            }
        });

    }

    @Override
    protected void stateManagement(){

        // States are applied only if no action has run yet, or if the last action is more than
        // 3000 ms old. Otherwise the refresh is deferred through refreshViewLater().
        if(device != null && (lastExecutionActionTime == 0 || lastExecutionActionTime + 3000 < System.currentTimeMillis())) {

            if (device != null && device.getStates() != null) {

                // Every state of the device is scanned; several states can change the view in one
                // pass.
                for (Map.Entry<String, IStateDescriptor> entry : device.getStates().entrySet()) {

                    IStateDescriptor stateDescriptor = entry.getValue();

                    // Zone status states are indexed and may have no value at index 0, so they
                    // pass without it; any other state needs a value at index 0 before its
                    // getValue(0) is read.
                    if (stateDescriptor.getState_clsid() != null && (stateDescriptor.getState_clsid() == DeviceStateEnum.STATE_ALARM_ZONESTATUS || stateDescriptor.getValue(0) != null)) {

                        switch (stateDescriptor.getState_clsid()) {
                            case OPERATING_MODE:
                                operatingMode = EnumHelper.getEnumFromString(OperatingModeEnum.class, stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_ZONESTATUS:
                                // Boolean.parseBoolean yields true only for "true" in any letter
                                // case; any other text, including an empty one, gives false.
                                alarm_zonestatus = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_INTRUSION:
                                alarm_intrusion = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_ALERTE_RETARDEE:
                                alarm_alerte_retardee = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_ALERTE_SILENCIEUSE:
                                alarm_alerte_silencieuse = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;

                            case ALARM_WARN_UNACKNOWLEDGED_EVENTS:
                                warn_events = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_WARN_SELF_PROTECTION:
                                warn_self_protection = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_WARN_BATTERY:
                                warn_battery = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_WARN_OPEN_ENTRANCES:
                                warn_open_entrances = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_WARN_POWER:
                                warn_power = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_WARN_TECHNICAL_FAULTS:
                                warn_tehnical_faults = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_WARN_VIDEO_LINK:
                                warn_video_link = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_WARN_TELEMONITORING:
                                warn_telemonitoring = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_WARN_SIM:
                                warn_sim = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_WARN_TELECOMMUNICATION:
                                // seule une Tyxal+ remonte cet état : code à 6 chiffres
                                isTyxalPlus = true;
                                codeLenght = 6;
                                warn_telecommunication = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_WARN_INHIBITED_PRODUCTS:
                                warn_inhibited_products = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            case ALARM_WARN_DOUBT_REMOVAL:
                                warn_doubt_renoval = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                                break;
                            // Each index that carries a value updates both maps; null values are
                            // skipped, and indexes seen in earlier states stay in the maps.
                            case STATE_ALARM_ZONESTATUS:
                                if(stateDescriptor.getIndexes() != null) {
                                    for (Integer i : stateDescriptor.getIndexes()) {
                                        if(stateDescriptor.getValue(i) == null){
                                            continue;
                                        }
                                        mapActivation.put(i, Boolean.parseBoolean(stateDescriptor.getValue(i).getValue()));
                                        mapLabels.put(i, stateDescriptor.getValue(i).getLabel());
                                    }

                                }
                                break;
                            default:
                                break;
                        }

                        // Recomputed after each handled state; warn_open_entrances is left out
                        // here and checked on its own in checkDisplay().
                        boolean isWarn = warn_events || warn_self_protection || warn_battery || warn_power || warn_tehnical_faults || warn_video_link || warn_telemonitoring || warn_sim || warn_telecommunication || warn_inhibited_products || warn_doubt_renoval;
                        setWarn(isWarn);



                    }
                }
            }
        }else{
            refreshViewLater();
        }
    }

    /**
     * Stores the aggregate warning flag; an unchanged value returns early.
     */
    protected void setWarn(boolean warn) {

        if(isWarn == warn){
            return;
        }

        isWarn = warn;
    }

    /**
     * Annule les requêtes en cours et oublie le niveau d'accès, le code et les statistiques.
     */
    protected void reset(){

        // Only unfinished tasks are cancelled, with interruption allowed.
        if(getAlarmeAccessLevelTask != null && getAlarmeAccessLevelTask.getStatus() != AsyncTask.Status.FINISHED){
            getAlarmeAccessLevelTask.cancel(true);
        }

        if(getAlarmFaultsStatisticsTask != null && getAlarmFaultsStatisticsTask.getStatus() != AsyncTask.Status.FINISHED){
            getAlarmFaultsStatisticsTask.cancel(true);
        }

        // With these fields cleared, the next checkDisplay() shows the keypad again; the typed
        // code and the parsed device states are left untouched.
        current_access_level = null;
        current_password = null;
        current_stats = null;
        isStatsLoaded = false;
    }

    /**
     * Called by a zone row's On button; it re-checks the zone permission and the access level
     * before sending ALARM_ZONE_ENABLE with the password and the zone index, e.g. index 3 sends
     * the value 3 under the INDEX argument name.
     */
    protected void enableZone(int index){

        if(actionPermHolder.actionZoneEnableEnable == false) return;

        if(current_access_level != null && current_access_level != XxdAccessLevelEnum.DENIED) {
            executeAction(DevicePropertyEnum.ALARM_ZONE_SW.toString(), DeviceActionEnum.ALARM_ZONE_ENABLE.toString(), 0, "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + current_password + "</value></arg><arg><name>" + PropertyValueEnum.INDEX.toString() + "</name><value>" + index + "</value></arg></args>");
            refreshAlarmTimer(LONG_DISPLAY_TIMER);
        }
    }

    /**
     * Same as enableZone, with the disable permission and ALARM_ZONE_DISABLE.
     */
    protected void disableZone(int index){

        if(actionPermHolder.actionZoneDisableEnable == false) return;

        if(current_access_level != null && current_access_level != XxdAccessLevelEnum.DENIED) {
            executeAction(DevicePropertyEnum.ALARM_ZONE_SW.toString(), DeviceActionEnum.ALARM_ZONE_DISABLE.toString(), 0, "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + current_password + "</value></arg><arg><name>" + PropertyValueEnum.INDEX.toString() + "</name><value>" + index + "</value></arg></args>");
            refreshAlarmTimer(LONG_DISPLAY_TIMER);
        }
    }



    /**
     * Affiche le digicode ou les commandes selon le niveau d'accès courant, et met à jour les boutons historique et défauts.
     */
    private void checkDisplay(){

        // Hides the spinner that sendDigicode shows while the code is being checked.
        loadingIcon.setVisibility(View.INVISIBLE);

        if(current_access_level != null && current_access_level != XxdAccessLevelEnum.DENIED){
            rlControlsContainer.setVisibility(View.VISIBLE);
            rlDigicodeContainer.setVisibility(View.GONE);


            // An unfinished statistics request is cancelled on each call; isStatsLoaded then
            // decides whether a new one starts.
            if(getAlarmFaultsStatisticsTask != null && getAlarmFaultsStatisticsTask.getStatus() != AsyncTask.Status.FINISHED){
                getAlarmFaultsStatisticsTask.cancel(true);
            }
            if(isStatsLoaded == false) {
                isStatsLoaded = true;

                // The request is made with the validated password, not with the typed digits.
                getAlarmFaultsStatisticsTask = new GetAlarmFaultsStatisticsTask(device.getDevice_key(), current_password);
                getAlarmFaultsStatisticsTask.setOnGetAlarmFaultsStatisticsResponseListener(new GetAlarmFaultsStatisticsTask.OnGetAlarmFaultsStatisticsResponseListener() {
                    @Override
                    public void onResponse(String deviceKey, String access_code, XxdAlarmFaultsStatisticsDescriptor stats) {

                        // The response is stored and checkDisplay is posted back with View.post so
                        // the buttons redraw with the counts; isStatsLoaded stays true, so this
                        // second pass starts no new request.
                        current_stats = stats;

                        post(new Runnable() {
                            @Override
                            public void run() {
                                checkDisplay();
                            }
                        });
                    }

                    @Override
                    public void onCancelled(String deviceKey, String access_code) {

                    }
                });
                getAlarmFaultsStatisticsTask.execute();
            }


            // History is enabled when the statistics count unacknowledged events; before they
            // arrive, the warn_events state is used instead.
            if (current_stats != null && current_stats.getUnacknowledgedEvents() > 0 ){
                bHistory.setImageResource(R.drawable.protection_btn_unacknowledged_on);
                bHistory.setEnabled(true);
                bHistory.setAlpha(1.0f);
            } else if (current_stats == null && warn_events){
                bHistory.setImageResource(R.drawable.protection_btn_unacknowledged_on);
                bHistory.setEnabled(true);
                bHistory.setAlpha(1.0f);
            }else{
                bHistory.setImageResource(R.drawable.protection_btn_unacknowledged);
                bHistory.setEnabled(false);
                bHistory.setAlpha(0.5f);
            }

            if(isTyxalPlus) {
                bFaults.setVisibility(View.VISIBLE);

                // Faults are enabled when any of the four counts is above zero, e.g.
                // selfProtection 1; before statistics arrive a warning only lights the icon but
                // keeps it disabled, since the click handler needs statistics.
                if (current_stats != null && (current_stats.getOpenEntrance() > 0 || current_stats.getSelfProtection() > 0 || current_stats.getInhibitions() > 0 || current_stats.getOthers() > 0)) {
                    bFaults.setImageResource(R.drawable.protection_btn_defaults_on);
                    bFaults.setEnabled(true);
                    bFaults.setAlpha(1.0f);
                } else if (current_stats == null && (isWarn || warn_open_entrances)) {
                    bFaults.setImageResource(R.drawable.protection_btn_defaults_on);
                    bFaults.setEnabled(false);
                    bFaults.setAlpha(0.5f);
                } else {
                    bFaults.setImageResource(R.drawable.protection_btn_defaults);
                    bFaults.setEnabled(false);
                    bFaults.setAlpha(0.5f);
                }
            }else{
                bFaults.setVisibility(View.GONE);
            }

        }else{
            // Reached with no access level and also after a DENIED reply, so the user can type
            // another code.
            rlDigicodeContainer.setVisibility(View.VISIBLE);
            rlControlsContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Runs only when the buffer holds exactly codeLenght digits, e.g. 6 on a Tyxal+ panel, where 5
     * digits do nothing.
     */
    private void sendDigicode(boolean isMaint){
        if(actionPermHolder.actionEnableEnabled == false) return;

        if(code.length() == codeLenght) {

            String digicode = code.toString();

            // The buffer is cleared before the request, so the digits are kept only in the local
            // string.
            removeAllCharacter();

            refreshAlarmTimer(LONG_DISPLAY_TIMER);


            // Both earlier requests are cancelled so that a late reply from a previous code cannot
            // overwrite the new result.
            if(getAlarmeAccessLevelTask != null && getAlarmeAccessLevelTask.getStatus() != AsyncTask.Status.FINISHED){
                getAlarmeAccessLevelTask.cancel(true);
            }

            if(getAlarmFaultsStatisticsTask != null && getAlarmFaultsStatisticsTask.getStatus() != AsyncTask.Status.FINISHED){
                getAlarmFaultsStatisticsTask.cancel(true);
            }

            loadingIcon.setVisibility(View.VISIBLE);


            // The typed code is sent; the reply carries the level and the access code that later
            // actions use as the password.
            getAlarmeAccessLevelTask = new GetAlarmeAccessLevelTask(device.getDevice_key(), digicode);
            getAlarmeAccessLevelTask.setOnGetAlarmeAccessLevelResponseListener(new GetAlarmeAccessLevelTask.OnGetAlarmeAccessLevelResponseListener() {
                @Override
                public void onResponse(String deviceKey, String access_code, XxdAccessLevelEnum access_level) {

                    // Statistics from a previous unlock are dropped, so checkDisplay shows the
                    // fallback state until new ones load.
                    current_access_level = access_level;
                    current_password = access_code;
                    current_stats = null;

                    // The view update is posted with View.post rather than run directly inside the
                    // task callback.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            checkDisplay();
                        }
                    });
                }

                @Override
                public void onCancelled(String deviceKey, String access_code) {
                    // A cancelled check leaves no access, so checkDisplay() shows the keypad.
                    current_access_level = null;
                    current_password = null;
                    current_stats = null;

                    post(new Runnable() {
                        @Override
                        public void run() {
                            checkDisplay();
                        }
                    });
                }
            });
            getAlarmeAccessLevelTask.execute();
        }
    }


    /**
     * C is usable as soon as one digit is typed; OK once the length reaches codeLenght, e.g. 4
     * digits when codeLenght is 4.
     */
    private void checkButtonAvailability(){
        if(code.length() > 0){
            bAlarmC.setEnabled(true);
            bAlarmC.setAlpha(1.0f);
        }else{
            bAlarmC.setEnabled(false);
            bAlarmC.setAlpha(0.5f);
        }

        if(code.length() > codeLenght -1){
            bAlarmOk.setEnabled(true);
            bAlarmOk.setAlpha(1.0f);
        }else{
            bAlarmOk.setEnabled(false);
            bAlarmOk.setAlpha(0.5f);
        }
    }

    /**
     * Returns true only when the digit was appended; a full buffer or a missing keypad permission
     * returns false and leaves the timer untouched.
     */
    private boolean addCharacter(Character c){
        if(actionPermHolder.actionEnableEnabled == false) return false;

        if(code.length() < codeLenght) {

            refreshAlarmTimer(LONG_DISPLAY_TIMER);
            code.append(c);
            // The buffer itself is displayed, so the digits appear as typed.
            tvDigicode.setText(code);

            checkButtonAvailability();

            return true;
        }

        return false;
    }

    /**
     * Removes the last digit; an empty buffer returns false without restarting the timer.
     */
    private boolean removeCharacter(){
        if(actionPermHolder.actionEnableEnabled == false) return false;

        if(code.length() != 0) {

            refreshAlarmTimer(LONG_DISPLAY_TIMER);

            code.deleteCharAt(code.length() - 1);
            tvDigicode.setText(code);

            checkButtonAvailability();

            return true;
        }

        return false;
    }

    /**
     * Empties the buffer; called by sendDigicode after the code has been copied.
     */
    private boolean removeAllCharacter(){
        if(actionPermHolder.actionEnableEnabled == false) return false;

        if(code.length() != 0) {

            refreshAlarmTimer(LONG_DISPLAY_TIMER);

            code.delete(0, code.length());
            tvDigicode.setText(code);

            checkButtonAvailability();

            return true;
        }

        return false;
    }

    protected boolean setAlarmTimer(int millisecond) {

        // Idle timeout for the unlocked state. When it fires, reset() drops the access level,
        // password and statistics, and the view returns to the keypad. It runs on the executor
        // thread, so the reset and the view update are posted to the UI thread.
        alarmScheduledFuture = (ScheduledFuture<Void>) ScheduledThreadPoolExecutor2.getInstance().schedule(new Runnable() {
            @Override
            public void run() {

                post(new Runnable() {
                    @Override
                    public void run() {
                        reset();
                        checkDisplay();
                    }
                });

            }
        }, millisecond, TimeUnit.MILLISECONDS);

        return true;
    }

    /**
     * Cancels the pending timeout before scheduling a new one, so only the latest timer can fire;
     * taps at 0 s and 10 s lead to reset() at 25 s.
     */
    protected boolean refreshAlarmTimer(int millisecond) {
        stopAlarmTimer();

        setAlarmTimer(millisecond);

        return true;
    }

    /**
     * Cancels with interruption, forgets the future and asks the executor to purge; returns false
     * when no timer was pending.
     */
    protected boolean stopAlarmTimer() {
        if(alarmScheduledFuture != null) {
            alarmScheduledFuture.cancel(true);
            alarmScheduledFuture = null;

            ScheduledThreadPoolExecutor2.getInstance().purge();

            return true;
        }

        return false;
    }

    /**
     * The base class obtains the permission flags through this method, the same instance checked
     * by the listeners here.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }


    /**
     * Gestion de la liste des circuits
     */
    private static class ZoneViewHolder {

        /**
         * Row views looked up once and kept in the row's tag, so recycled rows skip findViewById.
         */
        public TextView tvZoneLabel;

        public Button bZoneOn;

        public Button bZoneOff;

    }

    /**
     * Gestion de la liste des circuits
     */
    class ZoneListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        /**
         * The adapter keeps its own copies of the mode and Tyxal+ flag; they change only through
         * refreshMap or setOperatingMode.
         */
        private OperatingModeEnum operatingMode;

        private SparseBooleanArray mapActivation;

        private Map<Integer, String> mapLabels;

        private boolean isTyxalPlus = false;

        private final List<AlarmProperty> alarmProperties;

        /**
         * Constructeur.
         * @param context context de creation.
         *
         */
        public ZoneListAdapter(Context context, SparseBooleanArray mapActivation, Map<Integer, String> mapLabels, List<AlarmProperty> alarmProperties, boolean isTyxalPlus) {

            this.inflater = LayoutInflater.from(context);

            this.mapActivation = mapActivation;
            this.mapLabels = mapLabels;
            this.alarmProperties = alarmProperties;
            this.isTyxalPlus = isTyxalPlus;
        }

        /**
         * Replaces the maps and flags, then notifyDataSetChanged makes the list call getView again
         * for the visible rows.
         */
        public void refreshMap(SparseBooleanArray mapActivation, Map<Integer, String> mapLabels, OperatingModeEnum operatingMode, boolean isTyxalPlus){
            this.mapActivation = mapActivation;
            this.mapLabels = mapLabels;
            this.isTyxalPlus = isTyxalPlus;
            this.operatingMode = operatingMode;

            notifyDataSetChanged();
        }

        /**
         * Changes only the mode and redraws the rows.
         */
        public void setOperatingMode(OperatingModeEnum mode){
            this.operatingMode = mode;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Counts AlarmProperty entries when the device describes them, limited to the zones
            // received in states, otherwise the zones received in states.
            return alarmProperties != null? Math.min(alarmProperties.size(), mapActivation != null? mapActivation.size() : 0) : mapActivation != null? mapActivation.size() : 0;
        }

        @Override
        public AlarmProperty getItem(int position) {
            // Returns null when the device describes no alarm properties; getView then falls back
            // to the labels from the states.
            return alarmProperties != null? alarmProperties.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent) {

            // A row position selects the position-th key of the SparseBooleanArray, whose keys are
            // kept in ascending order; with zones 1, 2 and 5, position 2 is zone 5.
            final int prop_numr = mapActivation.keyAt(position);
            boolean isActive = mapActivation.valueAt(position);
            final String label = mapLabels.get(prop_numr);

            // The same position also indexes alarmProperties, so both lists are read in the same
            // order.
            final AlarmProperty item = getItem(position);

            final ZoneViewHolder holder;
            if(convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_alarm_tyxal_zone, parent, false);
                holder = new ZoneViewHolder();
                holder.tvZoneLabel = (TextView) convertView.findViewById(R.id.tvZoneLabel);
                holder.bZoneOn = (Button) convertView.findViewById(R.id.bZoneOn);
                holder.bZoneOff = (Button) convertView.findViewById(R.id.bZoneOff);
                convertView.setTag(holder);
            } else {
                holder = (ZoneViewHolder) convertView.getTag();
            }

            // Label priority: the AlarmProperty label, then the label from the state, then a
            // localized template filled with the zone number.
            if(item != null) {
                holder.tvZoneLabel.setText(LocaleManager.getLocalizedString(item.getLabel(), inflater.getContext()));
            }else{
                if(!TextUtils.isEmpty(label)){
                    holder.tvZoneLabel.setText(LocaleManager.getLocalizedString(label, inflater.getContext()));
                }else if(isTyxalPlus) {
                    // The template's "%1$" placeholder becomes "%1$s" so String.format inserts the
                    // zone number as text, e.g. 5 gives "5".
                    holder.tvZoneLabel.setText(String.format(LocaleManager.getLocalizedString("{CLSID-LBL-TYXAL-ZONE}", inflater.getContext()).replace("%1$","%1$s"), "" + prop_numr));
                }else{
                    holder.tvZoneLabel.setText(String.format(LocaleManager.getLocalizedString("{CLSID-LBL-TYXAL-PARTIAL}", inflater.getContext()).replace("%1$","%1$s"), "" + prop_numr));
                }
            }


            // Tyxal+ rows show both buttons; in maintenance both show as off, otherwise the active
            // side follows the zone's flag.
            if(isTyxalPlus) {
                holder.bZoneOff.setVisibility(View.VISIBLE);


                if (operatingMode == OperatingModeEnum.MAINTENANCE){
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_selector_locked_medium_off);
                    holder.bZoneOff.setBackgroundResource(R.drawable.protection_selector_unlocked_medium_off);
                }else if (isActive) {
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_selector_locked_medium_on);
                    holder.bZoneOff.setBackgroundResource(R.drawable.protection_selector_unlocked_medium_off);
                } else {
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_selector_locked_medium_off);
                    holder.bZoneOff.setBackgroundResource(R.drawable.protection_selector_unlocked_medium_on);
                }

                // Each button needs its zone permission, and both are disabled in maintenance.
                holder.bZoneOff.setEnabled(actionPermHolder.actionZoneDisableEnable && operatingMode != OperatingModeEnum.MAINTENANCE);
                holder.bZoneOff.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disableZone(prop_numr);
                    }
                });

                holder.bZoneOn.setEnabled(actionPermHolder.actionZoneEnableEnable && operatingMode != OperatingModeEnum.MAINTENANCE);

            }else{
                // Other panels show one button: lit for an active zone in partial arming, an off
                // selector when stopped, inactive otherwise, and usable only when stopped.
                holder.bZoneOff.setVisibility(View.GONE);

                if(operatingMode == OperatingModeEnum.PARTIAL_ARMING) {
                    if (isActive) {
                        holder.bZoneOn.setBackgroundResource(R.drawable.protection_locked_medium_on);
                    } else {
                        holder.bZoneOn.setBackgroundResource(R.drawable.protection_unlocked_medium_inactif);
                    }
                }else if(operatingMode == OperatingModeEnum.STOP){
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_selector_locked_medium_off);
                }else{
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_unlocked_medium_inactif);
                }

                holder.bZoneOn.setEnabled(actionPermHolder.actionZoneEnableEnable && operatingMode == OperatingModeEnum.STOP);
            }


            // Bound for both kinds of row; enableZone repeats the permission and access checks
            // before anything is sent.
            holder.bZoneOn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableZone(prop_numr);
                }
            });

            return convertView;
        }


    }
}
