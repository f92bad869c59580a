/*
 * Drives the detail screen of an intrusion alarm. A numeric keypad collects a 4- or 6-digit code,
 * and an AsyncTask checks it and returns an access level. Once access is granted, the arming
 * buttons, zone list and fault/history buttons replace the keypad. stateManagement copies device
 * states into mode, zone and warning fields, which refreshViewImpl, checkDisplay and the zone
 * adapter render. Every action carries the accepted code as a password argument, and most
 * interactions restart a 15-second timer whose expiry calls reset and brings the keypad back. A
 * sliding side panel shows fault or history pages fetched through TyxalPlusDataLoader, and
 * TyxalPlusData notifies FaultsObserver when items arrive.
 */
package com.belritix.smartlib.business.ui.protection.tyxalplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritix.core.IOnBackPressedManager;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.helpers.ScheduledThreadPoolExecutor2;
import com.belritix.smartlib.model.StockedDevice;

import core.LocaleManager;

import data.protection.tyxalplus.TyxalPlusData;
import data.protection.tyxalplus.TyxalPlusDataLoader;
import data.protection.tyxalplus.request.GetAlarmFaultsStatisticsTask;
import data.protection.tyxalplus.request.GetAlarmeAccessLevelTask;

import helpers.EnumHelper;

import holders.ActionPermHolder;
import holders.protection.AlarmeTyxalPlusActionPermHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.AlarmProperty;
import model.device.DevicePropertyEnum;
import model.protection.tyxalplus.OperatingModeEnum;
import model.protection.tyxalplus.XxdAccessLevelEnum;
import model.protection.tyxalplus.XxdAlarmFaultCategoryEnum;
import model.protection.tyxalplus.XxdAlarmFaultDescriptor;
import model.protection.tyxalplus.XxdAlarmFaultsStatisticsDescriptor;
import model.protection.tyxalplus.XxdAlarmHistoryCategoryEnum;
import model.protection.tyxalplus.XxdAlarmHistoryDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

/**
 * Builds on BaseDetailsFragment, whose device, lastExecutionActionTime, forceRefresh and
 * executeAction members are used throughout. It overrides that class's refreshViewImpl,
 * stateManagement and getActionPermHolder hooks.
 */
public class AlarmTyxalPlusDetailsFragment extends BaseDetailsFragment {

    /**
     * Inactivity window in milliseconds (15 s) passed to refreshAlarmTimer. If it elapses without
     * another refresh, reset drops the access level and checkDisplay shows the keypad again.
     */
    public static final int LONG_DISPLAY_TIMER = 15000;
    /**
     * Permission flags checked before the keypad, arming and zone actions run, and before the zone
     * buttons are enabled; getActionPermHolder returns this same instance.
     */
    AlarmeTyxalPlusActionPermHolder actionPermHolder = new AlarmeTyxalPlusActionPermHolder();

    //DRAWER
    private boolean panelExpanded;
    private boolean panelMoving;
    /**
     * Panel contents inflated from ViewStubs the first time each kind of panel opens. They stay
     * null until then, and afterwards they are reused so each stub is inflated only once.
     */
    private View vsContainerFaultsOverlayed = null;
    private View vsContainerHistoOverlayed = null;

    //region UI
    private View mainView;
    private View rlDigicodeContainer;
    private View rlControlsContainer;
    private View vPanel;
    private TextView tvDigicode;
    private LinearLayout llButtonContainer;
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
    private View bAlarmC;
    private View bAlarmOk;
    private View bAlarmMaint;
    private View bAlarmOn;
    private View bAlarmOff;
    private ImageButton bHistory;
    private ImageButton bHistoryAll;
    private ImageButton bFaults;
    private Button bHistoOnOff;
    private Button bHistoAll;
    private Button bHistoEvents;
    private Button bFaultSelf;
    private Button bFaultEntrance;
    private Button bFaultOthers;
    private Button bFaultInhibitions;
    private ListView lvZones;
    private ListView histo_listView;
    private ListView faults_listView;
    private ZoneListAdapter adapter;
    private XxdAlarmFaultDescriptorAdapter faults_adapter;
    private XxdAlarmHistoryDescriptorAdapter histo_adapter;
    /**
     * Pending inactivity job from setAlarmTimer, or null when none is scheduled; stopAlarmTimer
     * cancels it and clears the field.
     */
    private ScheduledFuture<Void> alarmScheduledFuture;
    private ProgressBar loadingIcon;
    //endregion

    //region DATA

    //region Alarm processor states
    private XxdAccessLevelEnum current_access_level;
    /**
     * The code returned with the last access-level response. It is inserted into every action's
     * XML arguments and is also part of the key under which fault and history lists are cached.
     */
    private String current_password;
    /**
     * Fault and event counters for the current session, fetched by checkDisplay. isStatsLoaded
     * makes that fetch run once until reset clears the flag.
     */
    private XxdAlarmFaultsStatisticsDescriptor current_stats;
    private boolean isStatsLoaded;
    private boolean alarm_zonestatus;
    private boolean alarm_intrusion;
    private boolean alarm_alerte_retardee;
    private boolean alarm_alerte_silencieuse;
    private boolean warn_events;
    private boolean warn_self_protection;
    private boolean warn_battery;
    private boolean warn_open_entrances;
    private boolean warn_power;
    private boolean warn_tehnical_faults;
    private boolean warn_video_link;
    private boolean warn_telemonitoring;
    private boolean warn_sim;
    private boolean warn_telecommunication;
    private boolean warn_inhibited_products;
    private boolean warn_doubt_renoval;
    /**
     * Stays null until an OPERATING_MODE state arrives; until then refreshViewImpl leaves the
     * three mode buttons as they are.
     */
    private OperatingModeEnum operatingMode;
    /**
     * OR of the warning flags computed in stateManagement. warn_open_entrances is not part of it;
     * checkDisplay tests it separately.
     */
    private boolean isWarn;
    //endregion

    //region Textbox
    private StringBuilder code = new StringBuilder();
    /**
     * Zone states keyed by zone index: activation in mapActivation, label in mapLabels.
     * SparseBooleanArray keeps keys ascending, so list row n shows the nth smallest index; for
     * zones 1, 3 and 5, row 1 is zone 3.
     */
    private SparseBooleanArray mapActivation = new SparseBooleanArray();
    private Map<Integer, String> mapLabels = new HashMap<>();
    /**
     * Both start for the shorter code (false, 4). They switch to true and 6 once an
     * ALARM_WARN_TELECOMMUNICATION state is read, and nothing here switches them back.
     */
    private boolean isTyxalPlus = false;
    private int codeLenght = 4;
    //endregion

    //region Tasks
    private GetAlarmeAccessLevelTask getAlarmeAccessLevelTask;
    private GetAlarmFaultsStatisticsTask getAlarmFaultsStatisticsTask;
    //endregion

    //region Datastore handlers
    private FaultsObserver faultsObserver = new FaultsObserver();
    /**
     * Which panel was requested. showFaults clears the history request and showHisto clears the
     * fault request, so at most one is non-null; collapsing the panel clears both.
     */
    private XxdAlarmFaultCategoryEnum categoryFaultRequest = null;
    private XxdAlarmHistoryCategoryEnum categoryHistoRequest = null;
    //endregion

    //region Faults/history list
    private XxdAlarmHistoryCategoryEnum histo_category;
    private XxdAlarmFaultCategoryEnum faults_category;
    //endregion
    //endregion

    //region Static constructor
    public static final AlarmTyxalPlusDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device) {
        // Packs the stocked device and the device descriptor into the fragment arguments under
        // "intent_stocked_device" and "intent_device". Each new instance needs these arguments.
        AlarmTyxalPlusDetailsFragment f = new AlarmTyxalPlusDetailsFragment();

        Bundle args = new Bundle(1);
        args.putParcelable("intent_stocked_device", stockedDevice);
        args.putSerializable("intent_device", device);
        f.setArguments(args);

        return f;
    }
    //endregion

    //region Override Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.dimmer_alarm_tyxal_plus, null);
        // A transparent background lets whatever lies behind the fragment show through the
        // inflated layout.
        mainView.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);

        //region Initializing view
        rlDigicodeContainer = mainView.findViewById(R.id.rlDigicodeContainer);
        rlControlsContainer = mainView.findViewById(R.id.rlControlsContainer);
        tvDigicode = (TextView) mainView.findViewById(R.id.tvDigicode);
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
        lvZones = (ListView) mainView.findViewById(R.id.lvZones);
        loadingIcon = (ProgressBar) mainView.findViewById(R.id.loadingIcon);
        vPanel = mainView.findViewById(R.id.vPanel);

        // device must already be set when the view is created, because its alarm properties are
        // read here. isTyxalPlus still holds its value from before any state was read;
        // refreshViewImpl passes the current value through refreshMap.
        adapter = new ZoneListAdapter(getActivity(), mapActivation, mapLabels, device.getAlarmProperties(), isTyxalPlus);
        lvZones.setAdapter(adapter);
        //endregion

        return mainView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the observer from the shared TyxalPlusData instance, so data changes no longer
        // reach this fragment after its view is gone.
        TyxalPlusData.getInstance().deleteObserver(faultsObserver);
        super.onDestroyView();
    }

    @Override
    protected void refreshViewImpl() {
        // Paints the arming, disarming and maintenance buttons for the current mode. Maintenance
        // is usable only in STOP or MAINTENANCE, arming is disabled only in MAINTENANCE, and the
        // off button is never disabled here.
        if (operatingMode != null) {
            switch (operatingMode) {
                default:
                    break;
                case FULL_ARMING:
                    bAlarmOn.setBackgroundResource(R.drawable.protection_selector_locked_large_on);
                    bAlarmOff.setBackgroundResource(R.drawable.protection_selector_unlocked_large_off);
                    bAlarmMaint.setBackgroundResource(R.drawable.protection_selector_maintenance_large_off);
                    bAlarmOn.setEnabled(true);
                    bAlarmOn.setAlpha(1f);
                    bAlarmMaint.setEnabled(false);
                    bAlarmMaint.setAlpha(.5f);
                    break;
                case PARTIAL_ARMING:
                    // Partial arming uses a dedicated icon on the six-digit variant; the
                    // four-digit variant shows the plain unlocked-arm icon instead.
                    if (isTyxalPlus) {
                        bAlarmOn.setBackgroundResource(R.drawable.protection_partiel_large);
                    } else {
                        bAlarmOn.setBackgroundResource(R.drawable.protection_selector_locked_large_off);
                    }
                    bAlarmOff.setBackgroundResource(R.drawable.protection_selector_unlocked_large_off);
                    bAlarmMaint.setBackgroundResource(R.drawable.protection_selector_maintenance_large_off);
                    bAlarmOn.setEnabled(true);
                    bAlarmOn.setAlpha(1f);
                    bAlarmMaint.setEnabled(false);
                    bAlarmMaint.setAlpha(.5f);
                    break;
                case MAINTENANCE:
                    bAlarmOn.setBackgroundResource(R.drawable.protection_selector_locked_large_off);
                    bAlarmOff.setBackgroundResource(R.drawable.protection_selector_unlocked_large_off);
                    bAlarmMaint.setBackgroundResource(R.drawable.protection_selector_maintenance_large_on);
                    bAlarmOn.setEnabled(false);
                    bAlarmOn.setAlpha(.5f);
                    bAlarmMaint.setEnabled(true);
                    bAlarmMaint.setAlpha(1f);
                    break;
                case STOP:
                    bAlarmOn.setBackgroundResource(R.drawable.protection_selector_locked_large_off);
                    bAlarmOff.setBackgroundResource(R.drawable.protection_selector_unlocked_large_on);
                    bAlarmMaint.setBackgroundResource(R.drawable.protection_selector_maintenance_large_off);
                    bAlarmOn.setEnabled(true);
                    bAlarmOn.setAlpha(1f);
                    bAlarmMaint.setEnabled(true);
                    bAlarmMaint.setAlpha(1f);
                    break;
            }
        }

        //region Refresh zones
        if (adapter != null) {
            // Hands the shared maps, mode and variant flag to the zone list, which redraws every
            // row with the current values.
            adapter.refreshMap(mapActivation, mapLabels, operatingMode, isTyxalPlus);
        }
        //endregion

        //region Setup buttons
        bAlarmOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arming and the other mode actions need both the permission flag and a non-null
                // access level other than DENIED. The click is silently ignored if either check
                // fails.
                if(!actionPermHolder.actionModeFullArmingEnable)return;
                if (AlarmTyxalPlusDetailsFragment.this.current_access_level == null || AlarmTyxalPlusDetailsFragment.this.current_access_level == XxdAccessLevelEnum.DENIED) {
                    return;
                }
                // The last argument is an XML list with a single PASSWORD argument whose value is
                // current_password; the same shape is reused by stop, maintenance and
                // acknowledgement.
                executeAction(
                        DevicePropertyEnum.ALARM_OPERATING_MODE.toString(),
                        DeviceActionEnum.ALARM_FULL_ARMING.toString(),
                        0,
                        "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + AlarmTyxalPlusDetailsFragment.this.current_password + "</value></arg></args>"
                );

                // Each successful action restarts the 15 s inactivity window, so the controls stay
                // visible while the user keeps working.
                refreshAlarmTimer(LONG_DISPLAY_TIMER);
            }
        });

        bAlarmOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!actionPermHolder.actionModeStopEnable)return;
                if (AlarmTyxalPlusDetailsFragment.this.current_access_level == null || AlarmTyxalPlusDetailsFragment.this.current_access_level == XxdAccessLevelEnum.DENIED) {
                    return;
                }
                executeAction(
                        DevicePropertyEnum.ALARM_OPERATING_MODE.toString(),
                        DeviceActionEnum.ALARM_STOP.toString(),
                        0,
                        "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + AlarmTyxalPlusDetailsFragment.this.current_password + "</value></arg></args>"
                );

                refreshAlarmTimer(LONG_DISPLAY_TIMER);
            }
        });

        bAlarmMaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maintenance is stricter than the other modes: it needs the MASTER level exactly,
                // not just any granted level, plus its own permission flag.
                if (AlarmTyxalPlusDetailsFragment.this.current_access_level != XxdAccessLevelEnum.MASTER || !actionPermHolder.actionModeMaintenanceEnable) {
                    return;
                }
                executeAction(
                        DevicePropertyEnum.ALARM_OPERATING_MODE.toString(),
                        DeviceActionEnum.ALARM_MAINTENANCE.toString(),
                        0,
                        "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + AlarmTyxalPlusDetailsFragment.this.current_password + "</value></arg></args>"
                );

                refreshAlarmTimer(LONG_DISPLAY_TIMER);
            }
        });


        bHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history button opens unacknowledged events, and the second history button
                // opens the full history with filters. Calling showHisto again with the same
                // category closes the panel.
                AlarmTyxalPlusDetailsFragment.this.showHisto(XxdAlarmHistoryCategoryEnum.UNACKNOWLEDGED);
            }
        });
        bHistoryAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTyxalPlusDetailsFragment.this.showHisto(XxdAlarmHistoryCategoryEnum.ALL);
            }
        });

        bFaults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the statistics, because instantiatePanelItem reads the counters without a
                // null check. Until the stats arrive, the click does nothing.
                if (AlarmTyxalPlusDetailsFragment.this.current_stats == null) {
                    return;
                }

                // Opens the first category with a nonzero count, in this order: open entrance,
                // self protection, others, inhibitions. For example, counts 0, 0, 2, 1 open
                // OTHERS. If every count is zero, OPEN_ENTRANCE stays.
                XxdAlarmFaultCategoryEnum faultRequested_category = XxdAlarmFaultCategoryEnum.OPEN_ENTRANCE;

                if(current_stats != null && current_stats.getOpenEntrance() == 0){
                    if(current_stats.getSelfProtection() > 0){
                        faultRequested_category = XxdAlarmFaultCategoryEnum.SELF_PROTECTIONS;
                    } else if(current_stats.getOthers() > 0){
                        faultRequested_category = XxdAlarmFaultCategoryEnum.OTHERS;
                    } else if(current_stats.getInhibitions() > 0){
                        faultRequested_category = XxdAlarmFaultCategoryEnum.INHIBITIONS;
                    }
                }

                AlarmTyxalPlusDetailsFragment.this.showFaults(faultRequested_category);
            }
        });

        //numpad
        bAlarm0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each keypad digit goes through addCharacter, which ignores input beyond
                // codeLenght or without the keypad permission.
                AlarmTyxalPlusDetailsFragment.this.addCharacter('0');
            }
        });
        bAlarm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTyxalPlusDetailsFragment.this.addCharacter('1');
            }
        });
        bAlarm2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTyxalPlusDetailsFragment.this.addCharacter('2');
            }
        });
        bAlarm3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTyxalPlusDetailsFragment.this.addCharacter('3');
            }
        });
        bAlarm4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTyxalPlusDetailsFragment.this.addCharacter('4');
            }
        });
        bAlarm5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTyxalPlusDetailsFragment.this.addCharacter('5');
            }
        });
        bAlarm6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTyxalPlusDetailsFragment.this.addCharacter('6');
            }
        });
        bAlarm7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTyxalPlusDetailsFragment.this.addCharacter('7');
            }
        });
        bAlarm8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTyxalPlusDetailsFragment.this.addCharacter('8');
            }
        });
        bAlarm9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTyxalPlusDetailsFragment.this.addCharacter('9');
            }
        });
        bAlarmC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock-labelled key erases the last digit, and the unlock-labelled key submits
                // the code through sendDigicode.
                AlarmTyxalPlusDetailsFragment.this.removeCharacter();
            }
        });
        bAlarmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTyxalPlusDetailsFragment.this.sendDigicode(false);
            }
        });
        //endregion
    }

    @Override
    protected void stateManagement() {
        // Skips reading states when the device is missing, or when an action ran less than 3000 ms
        // ago; forceRefresh is raised instead. For example, an action at t=10000 makes this true
        // until t=13000. A lastExecutionActionTime of 0 means no action yet, so states are read.
        if ((device == null || (lastExecutionActionTime != 0 && lastExecutionActionTime + 3000 > System.currentTimeMillis())) ){
            forceRefresh = true;
            return;
        }

        // Walks every state of the device and copies its first value, or all indexed values for
        // zone status, into the fragment fields that the rendering methods read.
        if ((device != null && device.getStates() != null) ) {
            for (Map.Entry entryState : device.getStates().entrySet()) {
                IStateDescriptor state = (IStateDescriptor) entryState.getValue();

                // States without a class id are skipped. So are states other than per-zone status
                // that have no value at index 0, which keeps the getValue(0) calls below from
                // dereferencing null.
                if (state.getState_clsid() == null || (state.getState_clsid() != DeviceStateEnum.STATE_ALARM_ZONESTATUS && state.getValue(0) == null))
                    continue;
                switch (state.getState_clsid()) {
                    default:
                        break;

                    //Alarm zones
                    case STATE_ALARM_ZONESTATUS:
                        // Each index with a value updates the activation and the label of that
                        // zone. Entries are added or replaced here but never removed, so a zone
                        // that stops reporting keeps its last values.
                        if (state.getIndexes() != null) {
                            for (Integer index : state.getIndexes()) {
                                if (state.getValue(index) == null)
                                    continue;
                                // Boolean.parseBoolean returns true only for "true" in any letter
                                // case; any other text, including null, counts as inactive.
                                mapActivation.put(index, Boolean.parseBoolean(state.getValue(index).getValue()));
                                mapLabels.put(index, state.getValue(index).getLabel());
                            }
                        }
                        break;

                    //Alarm modes
                    case OPERATING_MODE:
                        this.operatingMode = EnumHelper.getEnumFromString(OperatingModeEnum.class, state.getValue(0).getValue());
                        break;

                    //Alarm states
                    case ALARM_ZONESTATUS:
                        this.alarm_zonestatus = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_INTRUSION:
                        this.alarm_intrusion = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_ALERTE_RETARDEE:
                        this.alarm_alerte_retardee = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_ALERTE_SILENCIEUSE:
                        this.alarm_alerte_silencieuse = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;

                    //Alarm warnings
                    case ALARM_WARN_UNACKNOWLEDGED_EVENTS:
                        this.warn_events = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_WARN_SELF_PROTECTION:
                        this.warn_self_protection = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_WARN_BATTERY:
                        this.warn_battery = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_WARN_OPEN_ENTRANCES:
                        this.warn_open_entrances = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_WARN_POWER:
                        this.warn_power = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_WARN_TECHNICAL_FAULTS:
                        this.warn_tehnical_faults = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_WARN_VIDEO_LINK:
                        this.warn_video_link = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_WARN_TELEMONITORING:
                        this.warn_telemonitoring = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_WARN_SIM:
                        this.warn_sim = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_WARN_TELECOMMUNICATION:
                        // The presence of this warning state marks the six-digit variant: from
                        // here on the keypad requires six digits and the zone rows show separate
                        // on and off buttons.
                        this.isTyxalPlus = true;
                        this.codeLenght = 6;
                        this.warn_telecommunication = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_WARN_INHIBITED_PRODUCTS:
                        this.warn_inhibited_products = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;
                    case ALARM_WARN_DOUBT_REMOVAL:
                        this.warn_doubt_renoval = Boolean.parseBoolean(state.getValue(0).getValue());
                        break;

                }

                // Recomputed after each state, so once the loop ends isWarn reflects every warning
                // read so far.
                setWarn(warn_events ||
                        warn_self_protection ||
                        warn_battery ||
                        warn_power ||
                        warn_tehnical_faults ||
                        warn_video_link ||
                        warn_telemonitoring ||
                        warn_sim ||
                        warn_telecommunication ||
                        warn_inhibited_products ||
                        warn_doubt_renoval
                );
            }
        }
    }

    /**
     * Stores the flag only when it changes; no redraw is triggered from here.
     */
    protected void setWarn(boolean value) {
        if (isWarn == value) return;
        isWarn = value;
    }
    //endregion

    //region Alarm controls

    protected void reset() {
        // Runs when the inactivity timer fires on the executor thread. It cancels unfinished
        // access and statistics requests and clears the access level and statistics, so the next
        // accepted code fetches fresh counters.
        if (getAlarmeAccessLevelTask != null && getAlarmeAccessLevelTask.getStatus() != AsyncTask.Status.FINISHED)
            getAlarmeAccessLevelTask.cancel(true);
        if(getAlarmFaultsStatisticsTask != null && getAlarmFaultsStatisticsTask.getStatus() != AsyncTask.Status.FINISHED)
            getAlarmFaultsStatisticsTask.cancel(true);

        current_access_level = null;
        current_stats = null;
        isStatsLoaded = false;
    }

    /**
     * Turns a zone on using its index as the device reports it. Like the mode buttons, it requires
     * the matching permission and a granted access level, and it restarts the inactivity timer.
     */
    protected void enableZone(final int index) {
        if(!actionPermHolder.actionZoneEnableEnable)return;
        if (AlarmTyxalPlusDetailsFragment.this.current_access_level == null || AlarmTyxalPlusDetailsFragment.this.current_access_level == XxdAccessLevelEnum.DENIED) {
            return;
        }
        // The XML arguments carry two entries: PASSWORD with current_password and INDEX with the
        // zone index. For zone 3, the second entry's value is 3.
        executeAction(
                DevicePropertyEnum.ALARM_ZONE_SW.toString(),
                DeviceActionEnum.ALARM_ZONE_ENABLE.toString(),
                0,
                "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + AlarmTyxalPlusDetailsFragment.this.current_password + "</value></arg><arg><name>" + PropertyValueEnum.INDEX.toString() + "</name><value>" + index + "</value></arg></args>"
        );

        refreshAlarmTimer(LONG_DISPLAY_TIMER);
    }

    /**
     * Mirror of enableZone, sending ALARM_ZONE_DISABLE under the disable permission flag.
     */
    protected void disableZone(final int index) {
        if(!actionPermHolder.actionZoneDisableEnable)return;
        if (AlarmTyxalPlusDetailsFragment.this.current_access_level == null || AlarmTyxalPlusDetailsFragment.this.current_access_level == XxdAccessLevelEnum.DENIED) {
            return;
        }
        executeAction(
                DevicePropertyEnum.ALARM_ZONE_SW.toString(),
                DeviceActionEnum.ALARM_ZONE_DISABLE.toString(),
                0,
                "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + AlarmTyxalPlusDetailsFragment.this.current_password + "</value></arg><arg><name>" + PropertyValueEnum.INDEX.toString() + "</name><value>" + index + "</value></arg></args>"
        );

        refreshAlarmTimer(LONG_DISPLAY_TIMER);
    }

    private void checkDisplay() {
        // Switches between the keypad and the controls according to the access level. It hides the
        // spinner first, because each call follows either a finished request or a timer expiry.
        loadingIcon.setVisibility(View.INVISIBLE);

        if (AlarmTyxalPlusDetailsFragment.this.current_access_level == null || AlarmTyxalPlusDetailsFragment.this.current_access_level == XxdAccessLevelEnum.DENIED) {
            rlDigicodeContainer.setVisibility(View.VISIBLE);
            rlControlsContainer.setVisibility(View.GONE);
        } else {

            rlControlsContainer.setVisibility(View.VISIBLE);
            rlDigicodeContainer.setVisibility(View.GONE);

            // Any statistics request still in flight is cancelled before the one-time fetch below
            // decides whether to start a new one.
            if(getAlarmFaultsStatisticsTask != null && getAlarmFaultsStatisticsTask.getStatus() != AsyncTask.Status.FINISHED)
                getAlarmFaultsStatisticsTask.cancel(true);

            // The flag is set before the request starts, so the checkDisplay run posted from the
            // response refreshes the buttons without fetching again.
            if (!isStatsLoaded) {
                isStatsLoaded = true;

                getAlarmFaultsStatisticsTask = new GetAlarmFaultsStatisticsTask(device.getDevice_key(), current_password);
                getAlarmFaultsStatisticsTask.setOnGetAlarmFaultsStatisticsResponseListener(new GetAlarmFaultsStatisticsTask.OnGetAlarmFaultsStatisticsResponseListener() {
                    @Override
                    public void onResponse(String deviceKey, String password, XxdAlarmFaultsStatisticsDescriptor response) {
                        // The response arrives off the UI thread. The stats are stored there, and
                        // the redraw is posted to the view; if the view is gone, the redraw is
                        // skipped.
                        AlarmTyxalPlusDetailsFragment.this.current_stats = response;

                        if (AlarmTyxalPlusDetailsFragment.this.getView() != null) {
                            AlarmTyxalPlusDetailsFragment.this.getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    AlarmTyxalPlusDetailsFragment.this.checkDisplay();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(String deviceKey, String password) {

                    }
                });
                getAlarmFaultsStatisticsTask.execute();
            }

            // The history button is lit when the counters show unacknowledged events. Before the
            // counters arrive, the ALARM_WARN_UNACKNOWLEDGED_EVENTS state decides. Otherwise it is
            // dimmed and disabled.
            if (current_stats != null && current_stats.getUnacknowledgedEvents() > 0) {
                bHistory.setImageResource(R.drawable.protection_btn_unacknowledged_on);
                bHistory.setEnabled(true);
                bHistory.setAlpha(1f);
            } else if (current_stats == null && warn_events) {
                bHistory.setImageResource(R.drawable.protection_btn_unacknowledged_on);
                bHistory.setEnabled(true);
                bHistory.setAlpha(1f);
            } else {
                bHistory.setImageResource(R.drawable.protection_btn_unacknowledged);
                bHistory.setEnabled(false);
                bHistory.setAlpha(.5f);
            }

            // The faults button exists only on the six-digit variant. It is enabled only when a
            // fault counter is positive. Before the counters arrive, any warning lights its icon
            // but keeps it disabled, because showing faults needs the counters.
            if (isTyxalPlus) {
                bFaults.setVisibility(View.VISIBLE);
                if (current_stats != null && (current_stats.getOpenEntrance() > 0 ||
                        current_stats.getSelfProtection() > 0 ||
                        current_stats.getInhibitions() > 0 ||
                        current_stats.getOthers() > 0)
                        ) {
                    bFaults.setImageResource(R.drawable.protection_btn_defaults_on);
                    bFaults.setEnabled(true);
                    bFaults.setAlpha(1f);
                } else if (current_stats == null && (isWarn || warn_open_entrances)) {
                    bFaults.setImageResource(R.drawable.protection_btn_defaults_on);
                    bFaults.setEnabled(false);
                    bFaults.setAlpha(.5f);
                } else {
                    bFaults.setImageResource(R.drawable.protection_btn_defaults);
                    bFaults.setEnabled(false);
                    bFaults.setAlpha(.5f);
                }
            } else {
                bFaults.setVisibility(View.GONE);
            }
        }
    }
    //endregion

    //region Digicode

    private void sendDigicode(boolean isSilent) {

        // Submits the typed code only when it has exactly codeLenght digits, for example all 6 on
        // the six-digit variant, and only with the keypad permission.
        if(!actionPermHolder.actionEnableEnabled || code.length() != codeLenght )
            return;


        // The code is copied before the keypad is cleared, so the request still carries the digits
        // while the display empties at once.
        String globalCode = code.toString();
        removeAllCharacter();

        refreshAlarmTimer(LONG_DISPLAY_TIMER);

        // Requests still in flight from an earlier code are cancelled before the new check starts.
        if (getAlarmeAccessLevelTask != null && getAlarmeAccessLevelTask.getStatus() != AsyncTask.Status.FINISHED)
            getAlarmeAccessLevelTask.cancel(true);

        if(getAlarmFaultsStatisticsTask != null && getAlarmFaultsStatisticsTask.getStatus() != AsyncTask.Status.FINISHED)
            getAlarmFaultsStatisticsTask.cancel(true);

        loadingIcon.setVisibility(View.VISIBLE);
        // The spinner shown just above stays visible until checkDisplay hides it after the
        // response or cancellation.
        getAlarmeAccessLevelTask = new GetAlarmeAccessLevelTask(device.getDevice_key(), globalCode);
        getAlarmeAccessLevelTask.setOnGetAlarmeAccessLevelResponseListener(new GetAlarmeAccessLevelTask.OnGetAlarmeAccessLevelResponseListener() {
            @Override
            public void onResponse(String deviceKey, String password, XxdAccessLevelEnum response) {
                // The level and the password echoed by the task become the session used by every
                // later action. Statistics are cleared so the next checkDisplay refetches them if
                // isStatsLoaded allows it.
                AlarmTyxalPlusDetailsFragment.this.current_access_level = response;
                AlarmTyxalPlusDetailsFragment.this.current_password = password;
                AlarmTyxalPlusDetailsFragment.this.current_stats = null;

                if (AlarmTyxalPlusDetailsFragment.this.getView() != null) {
                    AlarmTyxalPlusDetailsFragment.this.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            AlarmTyxalPlusDetailsFragment.this.checkDisplay();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(String deviceKey, String password) {
                // On cancellation, the session is cleared entirely, so checkDisplay falls back to
                // the keypad.
                AlarmTyxalPlusDetailsFragment.this.current_access_level = null;
                AlarmTyxalPlusDetailsFragment.this.current_password = null;
                AlarmTyxalPlusDetailsFragment.this.current_stats = null;

                if (AlarmTyxalPlusDetailsFragment.this.getView() != null) {
                    AlarmTyxalPlusDetailsFragment.this.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            AlarmTyxalPlusDetailsFragment.this.checkDisplay();
                        }
                    });
                }
            }
        });
        getAlarmeAccessLevelTask.execute();
    }
    private void checkButtonAvailability() {
        // The erase key is usable once one digit is typed. OK becomes usable when the length
        // exceeds codeLenght - 1, that is at exactly 4 (or 6) digits, since addCharacter stops
        // there.
        if (code.length() > 0) {
            bAlarmC.setEnabled(true);
            bAlarmC.setAlpha(1f);
        } else {
            bAlarmC.setEnabled(false);
            bAlarmC.setAlpha(.5f);
        }

        if (code.length() > codeLenght - 1) {
            bAlarmOk.setEnabled(true);
            bAlarmOk.setAlpha(1f);
        } else {
            bAlarmOk.setEnabled(false);
            bAlarmOk.setAlpha(.5f);
        }
    }

    private boolean addCharacter(Character digit) {
        if(!actionPermHolder.actionEnableEnabled)return false;
        // Appends the digit only while the code is shorter than codeLenght. It returns true when
        // the digit was kept and false when it was refused.
        if (code.length() < codeLenght) {

            refreshAlarmTimer(LONG_DISPLAY_TIMER);
            code.append(digit);
            tvDigicode.setText(code);
            checkButtonAvailability();
            return true;
        }
        return false;
    }

    private boolean removeCharacter() {
        if(!actionPermHolder.actionEnableEnabled)return false;
        // Returns false on an empty code, so the display and the timer stay untouched when there
        // is nothing to erase.
        if (code.length() == 0) return false;
        refreshAlarmTimer(LONG_DISPLAY_TIMER);
        code.deleteCharAt(code.length() - 1);
        tvDigicode.setText(code);
        checkButtonAvailability();
        return true;
    }

    private boolean removeAllCharacter() {
        if(!actionPermHolder.actionEnableEnabled)return false;
        // Clears every digit in one step. sendDigicode calls it after it has already copied the
        // code.
        if (code.length() == 0) return false;
        refreshAlarmTimer(LONG_DISPLAY_TIMER);
        code.delete(0, code.length());
        tvDigicode.setText(code);
        checkButtonAvailability();
        return true;
    }
    //endregion

    //region Drawer

    private void showFaults(XxdAlarmFaultCategoryEnum category) {

        // Tapping the category already shown closes the panel. Any other category replaces the
        // request and opens the panel if closed. If the panel is already open, only the fields
        // change here.
        if(panelExpanded && categoryFaultRequest == category ){
            togglePanel();
        } else {

            categoryHistoRequest = null;
            categoryFaultRequest = category;
            faults_category = category;

            if (!panelExpanded)
                togglePanel();
        }
    }

    private void showHisto(XxdAlarmHistoryCategoryEnum category) {

        // Same toggle rule as showFaults for history categories; the fault request is cleared so
        // instantiatePanelItem takes the history branch.
        if(panelExpanded && categoryHistoRequest == category ){
            togglePanel();
        } else {

            categoryFaultRequest = null;
            categoryHistoRequest = category;
            histo_category = category;

            if (!panelExpanded)
                togglePanel();

        }
    }

    /** Toggles the side panel with the default duration.
     */
    public void togglePanel() {
        this.togglePanel(300L);
    }

    public void togglePanel(long duration) {
        this.togglePanel(duration, !panelExpanded);
    }

    /**
     * Slides the panel in from the right (translating from its width to 0) or back out. Expanding
     * needs a fault or history request; collapsing clears the requests and the cached list data.
     */
    public void togglePanel(long duration, final boolean expand) {

        if (panelMoving) return;

        panelMoving = true;

        TranslateAnimation translateLeftAnim;

        if (expand) {
            // With neither request set, the expansion has no content to show and returns before
            // any animation starts.
            if (categoryHistoRequest == null && categoryFaultRequest == null )
                return;

            refreshAlarmTimer(LONG_DISPLAY_TIMER);
            // Any opening of the panel restarts the inactivity window, so the session stays alive
            // while the lists are read.
            translateLeftAnim = new TranslateAnimation(
                    vPanel.getWidth(), 0.0f,
                    0.0f, 0.0f);
        } else {
            // Closing the unacknowledged-events view while a session exists asks whether to
            // acknowledge the events. Closing any other view only restarts the timer.
            if(current_password != null) {
                if(categoryHistoRequest != null && categoryHistoRequest.equals(XxdAlarmHistoryCategoryEnum.UNACKNOWLEDGED)){

                    AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.BelritixProgressDialog)
                            .setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-ACKNOWLEDGE}"))
                            .setMessage(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-ACKNOWLEDGE-EVENTS}"))
                            .setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-YES}"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //purge data here
                                    TyxalPlusDataLoader.getInstance().unloadAlarmHistoryList(AlarmTyxalPlusDetailsFragment.this.device.getDevice_key(), AlarmTyxalPlusDetailsFragment.this.current_password, XxdAlarmHistoryCategoryEnum.UNACKNOWLEDGED);

                                    // The cached unacknowledged list is unloaded first, so
                                    // reopening the view fetches a fresh list instead of showing
                                    // the events that were just acknowledged.
                                    executeAction(
                                            DevicePropertyEnum.ALARM_ACKNOWLEDGE_EVENTS.toString(),
                                            DeviceActionEnum.ALARM_ACKNOWLEDGE_EVENTS.toString(),
                                            0,
                                            "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + AlarmTyxalPlusDetailsFragment.this.current_password + "</value></arg></args>"
                                    );

                                    refreshAlarmTimer(LONG_DISPLAY_TIMER);

                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-NO}"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    refreshAlarmTimer(LONG_DISPLAY_TIMER);
                                }
                            })
                            .create();

                    dialog.show();

                    // The title divider is looked up by its platform resource name. getIdentifier
                    // returns 0 when the name is not found, and the null check skips recolouring
                    // when no such view is present.
                    View titleDivider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (titleDivider != null) {
                        titleDivider.setBackgroundColor(getActivity().getResources().getColor(R.color.belritix_sonos_grey_line /*Horizontal line*/));
                    }

                } else {
                    refreshAlarmTimer(LONG_DISPLAY_TIMER);
                }
            }
            // Both requests are cleared at once, even before the dialog is answered; the
            // acknowledgement handler reads only the device key and current_password.
            categoryFaultRequest = null;
            categoryHistoRequest = null;

            translateLeftAnim = new TranslateAnimation(
                    0, vPanel.getWidth(),
                    0.0f, 0.0f);

            // Stops listening, then resets the loader and the data store. A later panel opening
            // therefore starts from empty caches and loads page 0 again.
            TyxalPlusData.getInstance().deleteObserver(faultsObserver);
            TyxalPlusDataLoader.reset();
            TyxalPlusData.reset();
        }

        translateLeftAnim.setInterpolator(new DecelerateInterpolator());

        translateLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (expand) {

                    /** Register a back press listener that closes the panel while it is expanded. */
                    ((IOnBackPressedManager) AlarmTyxalPlusDetailsFragment.this.getActivity()).setOnBackPressedListener(new IOnBackPressedManager.OnBackPressedListener() {
                        @Override
                        public IOnBackPressedManager.OnBackPressedReturnType onBackPressedListener() {
                            if(panelExpanded){
                                AlarmTyxalPlusDetailsFragment.this.togglePanel();
                                return IOnBackPressedManager.OnBackPressedReturnType.CONSUMED_AND_FLUSH;
                            }
                            return IOnBackPressedManager.OnBackPressedReturnType.UNCONSUMED_AND_FLUSH;
                        }
                    });

                    vPanel.setBackgroundResource(R.color.belritix_navbar_gray3_dark);
                    vPanel.setVisibility(View.VISIBLE);
                    // Only the stub for the requested panel is inflated, and only on its first
                    // use. Later openings reuse the stored overlay view.
                    if (categoryFaultRequest != null && vsContainerFaultsOverlayed == null) {
                        ((ViewStub) mainView.findViewById(R.id.vsContainerFaults)).inflate();
                        vsContainerFaultsOverlayed = mainView.findViewById(R.id.vsContainerFaultsOverlayed);
                    } else if (categoryHistoRequest != null && vsContainerHistoOverlayed == null) {
                        ((ViewStub) mainView.findViewById(R.id.vsContainerHisto)).inflate();
                        vsContainerHistoOverlayed = mainView.findViewById(R.id.vsContainerHistoOverlayed);
                    }

                    // Binds the panel widgets after inflation and before the animation ends, so
                    // the buttons are filled in while the panel slides in.
                    instantiatePanelItem();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The observer is attached only once the panel is fully open, and loadData(0) then
                // either requests the first page or shows cached items at once.
                if (expand) {
                    panelExpanded = true;
                    TyxalPlusData.getInstance().addObserver(faultsObserver);
                    loadData(0);
                } else {
                    // After sliding out, the panel and both overlays are hidden, so the next
                    // opening shows only the requested one.
                    panelExpanded = false;

                    vPanel.setVisibility(View.INVISIBLE);
                    if (vsContainerFaultsOverlayed != null) {
                        vsContainerFaultsOverlayed.setVisibility(View.GONE);
                    }
                    if (vsContainerHistoOverlayed != null) {
                        vsContainerHistoOverlayed.setVisibility(View.GONE);
                    }

                }
                // Cleared on both paths when the animation ends, which lets the next togglePanel
                // call through.
                panelMoving = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        translateLeftAnim.setInterpolator(new DecelerateInterpolator());
        translateLeftAnim.setDuration(duration);
        translateLeftAnim.setFillAfter(true);
        vPanel.startAnimation(translateLeftAnim);
    }

    public void instantiatePanelItem() {
        // Shows the requested list view and fills its filter buttons. On the fault path,
        // current_stats must be non-null, because every counter is read without a check; the
        // faults button's handler guarantees this.
        if (categoryFaultRequest != null) {

            vsContainerFaultsOverlayed.setVisibility(View.VISIBLE);
            //region Init UI
            if (faults_adapter == null) { //reinit only if necessary

                bFaultEntrance = (Button) vsContainerFaultsOverlayed.findViewById(R.id.bFaultEntrance);
                bFaultSelf = (Button) vsContainerFaultsOverlayed.findViewById(R.id.bFaultSelf);
                bFaultOthers = (Button) vsContainerFaultsOverlayed.findViewById(R.id.bFaultOthers);
                bFaultInhibitions = (Button) vsContainerFaultsOverlayed.findViewById(R.id.bFaultInhibitions);
                faults_listView = (ListView) vsContainerFaultsOverlayed.findViewById(R.id.lvAlerts);

                faults_adapter = new XxdAlarmFaultDescriptorAdapter();
                faults_listView.setAdapter(faults_adapter);
            }
            //endregion

            //region Populate UI
            String langId = "{CLSID-LBL-XXD-FAULTCATG-OPEN-ENTRANCE}";
            // A zero count uses the plain category label and a positive count uses the label with
            // a counter. The same choice repeats for each of the four categories.
            if (current_stats.getOpenEntrance() > 0) {
                langId = "{CLSID-LBL-XXD-FAULTSTAT-OPEN-ENTRANCE}";
            }
            // The localized template marks its number as "%1$" without a conversion letter; the
            // replacement turns that into "%1$d" so String.format inserts the integer count, for
            // example 3.
            bFaultEntrance.setText(String.format(LocaleManager.getLocalizedString(langId).replace("%1$", "%1$d"), current_stats.getOpenEntrance()));
            langId = "{CLSID-LBL-XXD-FAULTCATG-SELF-PROTECTIONS}";
            if (current_stats.getSelfProtection() > 0) {
                langId = "{CLSID-LBL-XXD-FAULTSTAT-SELF-PROTECTIONS}";
            }
            bFaultSelf.setText(String.format(LocaleManager.getLocalizedString(langId).replace("%1$", "%1$d"), current_stats.getSelfProtection()));
            langId = "{CLSID-LBL-XXD-FAULTCATG-OTHERS}";
            if (current_stats.getOthers() > 0) {
                langId = "{CLSID-LBL-XXD-FAULTSTAT-OTHERS}";
            }
            bFaultOthers.setText(String.format(LocaleManager.getLocalizedString(langId).replace("%1$", "%1$d"), current_stats.getOthers()));
            langId = "{CLSID-LBL-XXD-FAULTCATG-INHIBITIONS}";
            if (current_stats.getInhibitions() > 0) {
                langId = "{CLSID-LBL-XXD-FAULTSTAT-INHIBITIONS}";
            }
            bFaultInhibitions.setText(String.format(LocaleManager.getLocalizedString(langId).replace("%1$", "%1$d"), current_stats.getInhibitions()));
            //endregion

            //region Enable/disable buttons
            if (current_stats.getOpenEntrance() > 0) {
                // A category button is clickable only when its count is positive. Empty categories
                // stay dimmed at half opacity and cannot be selected.
                bFaultEntrance.setEnabled(true);
                bFaultEntrance.setAlpha(1f);
            } else {
                bFaultEntrance.setEnabled(false);
                bFaultEntrance.setAlpha(.5f);
            }

            if (current_stats.getSelfProtection() > 0) {
                bFaultSelf.setEnabled(true);
                bFaultSelf.setAlpha(1f);
            } else {
                bFaultSelf.setEnabled(false);
                bFaultSelf.setAlpha(.5f);
            }

            if (current_stats.getOthers() > 0) {
                bFaultOthers.setEnabled(true);
                bFaultOthers.setAlpha(1f);
            } else {
                bFaultOthers.setEnabled(false);
                bFaultOthers.setAlpha(.5f);
            }

            if (current_stats.getInhibitions() > 0) {
                bFaultInhibitions.setEnabled(true);
                bFaultInhibitions.setAlpha(1f);
            } else {
                bFaultInhibitions.setEnabled(false);
                bFaultInhibitions.setAlpha(.5f);
            }
            //endregion

            //region Init listeners
            bFaultEntrance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each filter button changes only faults_category, restyles the four buttons
                    // and reloads from offset 0 for the new category.
                    AlarmTyxalPlusDetailsFragment.this.faults_category = XxdAlarmFaultCategoryEnum.OPEN_ENTRANCE;
                    AlarmTyxalPlusDetailsFragment.this.checkButtonStyle();
                    loadData(0);
                }
            });
            bFaultSelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmTyxalPlusDetailsFragment.this.faults_category = XxdAlarmFaultCategoryEnum.SELF_PROTECTIONS;
                    AlarmTyxalPlusDetailsFragment.this.checkButtonStyle();
                    loadData(0);
                }
            });

            bFaultOthers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmTyxalPlusDetailsFragment.this.faults_category = XxdAlarmFaultCategoryEnum.OTHERS;
                    AlarmTyxalPlusDetailsFragment.this.checkButtonStyle();
                    loadData(0);
                }
            });

            bFaultInhibitions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmTyxalPlusDetailsFragment.this.faults_category = XxdAlarmFaultCategoryEnum.INHIBITIONS;
                    AlarmTyxalPlusDetailsFragment.this.checkButtonStyle();
                    loadData(0);
                }
            });

            // Styles the buttons for the category chosen by the faults button before any filter is
            // tapped.
            checkButtonStyle();
            //endregion


        } else if (categoryHistoRequest != null) {
            // History views share one overlay. The filter bar appears for every category except
            // unacknowledged events, which has no filters.
            vsContainerHistoOverlayed.setVisibility(View.VISIBLE);
            //region Init UI
            if (histo_adapter == null) { //reinit only if necessary
                llButtonContainer = (LinearLayout) vsContainerHistoOverlayed.findViewById(R.id.llButtonContainer);
                bHistoAll = (Button) vsContainerHistoOverlayed.findViewById(R.id.bHistoAll);
                bHistoOnOff = (Button) vsContainerHistoOverlayed.findViewById(R.id.bHistoOnOff);
                bHistoEvents = (Button) vsContainerHistoOverlayed.findViewById(R.id.bHistoEvents);
                histo_listView = (ListView) vsContainerHistoOverlayed.findViewById(R.id.lvAlerts);
                histo_adapter = new XxdAlarmHistoryDescriptorAdapter();
                histo_listView.setAdapter(histo_adapter);
            }
            //endregion

            //region Init listeners
            if (histo_category != XxdAlarmHistoryCategoryEnum.UNACKNOWLEDGED) {
                // Filter labels and listeners are set again on each opening, because the view may
                // have been opened last time for unacknowledged events, with the bar hidden.
                llButtonContainer.setVisibility(View.VISIBLE);
                checkButtonStyle();

                bHistoAll.setText(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-HISTCATG-ALL}", getContext()));
                bHistoOnOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-HISTCATG-ON-OFF}", getContext()));
                bHistoEvents.setText(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-HISTCATG-WITHOUT-ON-OFF}", getContext()));


                bHistoAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlarmTyxalPlusDetailsFragment.this.histo_category = XxdAlarmHistoryCategoryEnum.ALL;
                        AlarmTyxalPlusDetailsFragment.this.checkButtonStyle();
                        loadData(0);
                    }
                });
                bHistoOnOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlarmTyxalPlusDetailsFragment.this.histo_category = XxdAlarmHistoryCategoryEnum.ON_OFF;
                        AlarmTyxalPlusDetailsFragment.this.checkButtonStyle();
                        loadData(0);
                    }
                });
                bHistoEvents.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlarmTyxalPlusDetailsFragment.this.histo_category = XxdAlarmHistoryCategoryEnum.WITHOUT_ON_OFF;
                        AlarmTyxalPlusDetailsFragment.this.checkButtonStyle();
                        loadData(0);
                    }
                });
            } else {
                llButtonContainer.setVisibility(View.GONE);
            }
            //endregion
        }
    }

    /**
     * Pulls the cached list and the completed flag for the active panel and filter from the data
     * singletons and hands them to the adapter. The cache is keyed by device key, password and
     * category.
     */
    private void onDataUpdated() {
        loadingIcon.setVisibility(View.INVISIBLE);

        if (categoryFaultRequest != null) {
            faults_adapter.setItems(TyxalPlusData.getInstance().getAlarmFaultList(device.getDevice_key(), current_password, faults_category));
            faults_adapter.setCompleted(TyxalPlusDataLoader.getInstance().isAlarmFaultListCompleted(device.getDevice_key(), current_password, faults_category));
        } else if (categoryHistoRequest != null) {
            histo_adapter.setItems(TyxalPlusData.getInstance().getAlarmHistoryList(device.getDevice_key(), current_password, histo_category));
            histo_adapter.setCompleted(TyxalPlusDataLoader.getInstance().isAlarmHistoryListCompleted(device.getDevice_key(), current_password, histo_category));
        }
    }

    /**
     * Requests a new page only when the page at offset is not loaded and the list is not complete.
     * Otherwise it shows the cached items straight away.
     */
    private void loadData(int offset) {
        if (categoryFaultRequest != null) {
            if (faults_category != null && !TyxalPlusDataLoader.getInstance().isAlarmFaultListLoaded(device.getDevice_key(), current_password, faults_category, offset) && !TyxalPlusDataLoader.getInstance().isAlarmFaultListCompleted(device.getDevice_key(), current_password, faults_category)) {
                loadingIcon.setVisibility(View.VISIBLE);
                // Loads the next page of ITEM_COUNT_LOADED items; offset is only used by the check
                // above. When the page arrives, FaultsObserver runs onDataUpdated, which hides the
                // spinner.
                TyxalPlusDataLoader.getInstance().loadNextAlarmFaultList(device.getDevice_key(), current_password, faults_category, FaultTyxalListDialog.ITEM_COUNT_LOADED);
            } else {
                onDataUpdated();
            }
        } else if (categoryHistoRequest != null) {
            if (histo_category != null && !TyxalPlusDataLoader.getInstance().isAlarmHistoryListLoaded(device.getDevice_key(), current_password, histo_category, offset) && !TyxalPlusDataLoader.getInstance().isAlarmHistoryListCompleted(device.getDevice_key(), current_password, histo_category)) {
                loadingIcon.setVisibility(View.VISIBLE);
                // Same paging for history; the new page also comes back through the observer.
                TyxalPlusDataLoader.getInstance().loadNextAlarmHistoryList(device.getDevice_key(), current_password, histo_category, AlarmTyxalListDialog.ITEM_COUNT_LOADED);
            } else {
                onDataUpdated();
            }
        }
    }

    /**
     * Highlights the button of the active filter and shows the others as unselected. A category
     * with no button leaves all of them unselected.
     */
    private void checkButtonStyle() {
        if (categoryFaultRequest != null) {
            if (faults_category == XxdAlarmFaultCategoryEnum.OPEN_ENTRANCE) {
                bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_selected);
                bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
                bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            } else if (faults_category == XxdAlarmFaultCategoryEnum.SELF_PROTECTIONS) {
                bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_selected);
                bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
                bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            } else if (faults_category == XxdAlarmFaultCategoryEnum.OTHERS) {
                bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_selected);
                bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
                bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            } else if (faults_category == XxdAlarmFaultCategoryEnum.INHIBITIONS) {
                bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_selected);
                bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
            } else { //none. shouldn't arrive
                bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            }
        } else if (categoryHistoRequest != null) {
            if (histo_category == XxdAlarmHistoryCategoryEnum.ALL) {
                bHistoAll.setBackgroundResource(R.drawable.button_x3d_selector_selected);
                bHistoAll.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
                bHistoOnOff.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bHistoOnOff.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bHistoEvents.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bHistoEvents.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            } else if (histo_category == XxdAlarmHistoryCategoryEnum.ON_OFF) {
                bHistoAll.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bHistoAll.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bHistoOnOff.setBackgroundResource(R.drawable.button_x3d_selector_selected);
                bHistoOnOff.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
                bHistoEvents.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bHistoEvents.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            } else if (histo_category == XxdAlarmHistoryCategoryEnum.WITHOUT_ON_OFF) {
                bHistoAll.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bHistoAll.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bHistoOnOff.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bHistoOnOff.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bHistoEvents.setBackgroundResource(R.drawable.button_x3d_selector_selected);
                bHistoEvents.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
            } else { //none. shouldn't arrive
                bHistoAll.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bHistoAll.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bHistoOnOff.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bHistoOnOff.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
                bHistoEvents.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
                bHistoEvents.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            }
        }
    }
    //endregion

    //region Timers

    protected boolean setAlarmTimer(int delaiMs) {

        // Schedules a one-shot job on the shared executor. After delaiMs it clears the session
        // through reset and posts checkDisplay to the view, so the keypad returns on the UI
        // thread. Callers go through refreshAlarmTimer so that only one job is pending.
        alarmScheduledFuture = (ScheduledFuture<Void>) ScheduledThreadPoolExecutor2.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                reset();
                if (AlarmTyxalPlusDetailsFragment.this.getView() != null) {
                    AlarmTyxalPlusDetailsFragment.this.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            AlarmTyxalPlusDetailsFragment.this.checkDisplay();
                        }
                    });
                }
            }
        }, delaiMs, TimeUnit.MILLISECONDS);
        return true;
    }

    /**
     * Cancelling before scheduling keeps a single pending expiry. For example, a digit typed 10 s
     * into the window pushes the expiry 15 s past that key press.
     */
    protected boolean refreshAlarmTimer(int delaiMs) {
        stopAlarmTimer();
        setAlarmTimer(delaiMs);
        return true;
    }

    /**
     * cancel(true) may interrupt the job if it is already running. The purge then asks the
     * executor to drop cancelled entries from its queue. Returns whether a timer was pending.
     */
    protected boolean stopAlarmTimer() {
        if (alarmScheduledFuture != null) {
            alarmScheduledFuture.cancel(true);
            alarmScheduledFuture = null;
            ScheduledThreadPoolExecutor2.getInstance().purge();
            return true;
        }
        return false;

    }
    //endregion

    //region adapters
    private static class ZoneViewHolder {
        public TextView tvZoneLabel;
        public Button bZoneOn;
        public Button bZoneOff;
    }

    /**
     * Lists the alarm zones with on and off buttons. The row contents depend on the variant flag,
     * the operating mode and the shared zone maps, which refreshMap reassigns before redrawing.
     */
    class ZoneListAdapter extends BaseAdapter {

        private boolean isTyxalPlus = false;
        private OperatingModeEnum operatingMode;
        private final LayoutInflater inflater;
        private SparseBooleanArray mapActivation;
        private Map<Integer, String> mapLabels;
        private final List<AlarmProperty> alarmProperties;

        public ZoneListAdapter(Context context, SparseBooleanArray mapActivation, Map<Integer, String> mapLabels, List<AlarmProperty> list, boolean isTyxalPlus) {
            this.inflater = LayoutInflater.from(context);
            this.mapActivation = mapActivation;
            this.mapLabels = mapLabels;
            this.alarmProperties = list;
            this.isTyxalPlus = isTyxalPlus;
        }

        /**
         * Like the four-argument overload, but keeps the previous operating mode.
         */
        public void refreshMap(SparseBooleanArray mapActivation, Map<Integer, String> mapLabels, boolean isTyxalPlus) {
            this.mapActivation = mapActivation;
            this.mapLabels = mapLabels;
            this.isTyxalPlus = isTyxalPlus;
            notifyDataSetChanged();
        }

        public void refreshMap(SparseBooleanArray mapActivation, Map<Integer, String> mapLabels, OperatingModeEnum operatingMode, boolean isTyxalPlus) {
            this.mapActivation = mapActivation;
            this.mapLabels = mapLabels;
            this.isTyxalPlus = isTyxalPlus;
            this.operatingMode = operatingMode;
            notifyDataSetChanged();
        }

        public void setOperatingMode(OperatingModeEnum operatingMode) {
            this.operatingMode = operatingMode;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The alarm property list sets the row count when present, limited to the zone states
            // received; otherwise the zone states do.
            return alarmProperties != null ? Math.min(alarmProperties.size(), mapActivation != null ? mapActivation.size() : 0) : mapActivation != null ? mapActivation.size() : 0;
        }

        @Override
        public AlarmProperty getItem(int position) {
            // Properties are paired with rows by position, so property n labels the nth smallest
            // zone index.
            return alarmProperties != null ? alarmProperties.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows read zones by position in the sorted activation array, which getCount keeps
            // within its size.
            final int index = mapActivation.keyAt(position);
            final boolean isActive = mapActivation.valueAt(position);
            final String label = mapLabels.get(index);
            final AlarmProperty alarmProperty = getItem(position);
            ZoneViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_alarm_tyxal_zone, parent, false);
                holder = new ZoneViewHolder();

                holder.tvZoneLabel = (TextView) convertView.findViewById(R.id.tvZoneLabel);
                holder.bZoneOn = (Button) convertView.findViewById(R.id.bZoneOn);
                holder.bZoneOff = (Button) convertView.findViewById(R.id.bZoneOff);

                convertView.setTag(holder);
            } else {
                holder = (ZoneViewHolder) convertView.getTag();
            }

            // Label priority: the alarm property's label, then the label from the zone state, then
            // a numbered template. The template says zone on the six-digit variant and partial on
            // the other. Index 7 without labels fills "%1$s" with "7".
            if (alarmProperty != null) {
                holder.tvZoneLabel.setText(LocaleManager.getLocalizedString(alarmProperty.getLabel(), inflater.getContext()));
            } else if (!TextUtils.isEmpty(label)) {
                holder.tvZoneLabel.setText(LocaleManager.getLocalizedString(label, inflater.getContext()));
            } else if (isTyxalPlus) {
                holder.tvZoneLabel.setText(String.format(LocaleManager.getLocalizedString("{CLSID-LBL-TYXAL-ZONE}", inflater.getContext()).replace("%1$", "%1$s"), "" + index));
            } else {
                holder.tvZoneLabel.setText(String.format(LocaleManager.getLocalizedString("{CLSID-LBL-TYXAL-PARTIAL}", inflater.getContext()).replace("%1$", "%1$s"), "" + index));
            }

            // On the six-digit variant both buttons are shown. In maintenance both are drawn off
            // and disabled; otherwise the lit button reflects the zone's activation.
            if (isTyxalPlus) {
                holder.bZoneOff.setVisibility(View.VISIBLE);

                if (operatingMode == OperatingModeEnum.MAINTENANCE) {
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_selector_locked_medium_off);
                    holder.bZoneOff.setBackgroundResource(R.drawable.protection_selector_unlocked_medium_off);
                } else {
                    if (isActive) {
                        holder.bZoneOn.setBackgroundResource(R.drawable.protection_selector_locked_medium_on);
                        holder.bZoneOff.setBackgroundResource(R.drawable.protection_selector_unlocked_medium_off);
                    } else {
                        holder.bZoneOn.setBackgroundResource(R.drawable.protection_selector_locked_medium_off);
                        holder.bZoneOff.setBackgroundResource(R.drawable.protection_selector_unlocked_medium_on);
                    }
                }

                holder.bZoneOff.setEnabled(actionPermHolder.actionZoneDisableEnable && operatingMode != OperatingModeEnum.MAINTENANCE);
                holder.bZoneOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlarmTyxalPlusDetailsFragment.this.disableZone(index);
                    }
                });
                holder.bZoneOn.setEnabled(actionPermHolder.actionZoneEnableEnable && operatingMode != OperatingModeEnum.MAINTENANCE);
            } else {

                holder.bZoneOff.setVisibility(View.GONE);

                // On the four-digit variant only the on button remains. It shows the zone as armed
                // only under partial arming, and it can be pressed only in STOP with the
                // permission.
                if (operatingMode == OperatingModeEnum.PARTIAL_ARMING) {
                    if (isActive) {
                        holder.bZoneOn.setBackgroundResource(R.drawable.protection_locked_medium_on);
                    } else {
                        holder.bZoneOn.setBackgroundResource(R.drawable.protection_unlocked_medium_inactif);
                    }
                } else if (operatingMode == OperatingModeEnum.STOP) {
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_selector_locked_medium_off);
                } else {
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_unlocked_medium_inactif);
                }
                holder.bZoneOn.setEnabled(actionPermHolder.actionZoneEnableEnable && operatingMode == OperatingModeEnum.STOP);
            }
            // The on listener is set for every row, but disabled buttons do not deliver clicks.
            holder.bZoneOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmTyxalPlusDetailsFragment.this.enableZone(index);
                }
            });
            return convertView;
        }
    }

    /**
     * View holders cache each row's child views in the row tag, so recycled rows skip
     * findViewById.
     */
    public static class HistoHolder {
        public LinearLayout lInfoContainer;
        public TextView tvAlertTitle;
        public TextView tvAlertMessage;
        public TextView tvAlertDate;
        public Button bLoad;
    }

    /**
     * Pages through history entries and adds a trailing "load more" row while the list is not
     * complete. That row asks loadData for the next offset.
     */
    public class XxdAlarmHistoryDescriptorAdapter extends BaseAdapter {

        private List<XxdAlarmHistoryDescriptor> items;
        /**
         * Full weekday name, day, full month name, four-digit year and 24-hour time, formatted in
         * the device's default locale.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM yyyy HH:mm");
        private final LayoutInflater inflater;
        private boolean completed;

        public XxdAlarmHistoryDescriptorAdapter() {
            this.inflater = LayoutInflater.from(vPanel.getContext()); // the dark panel's theme: light texts on it
        }

        public void setItems(List<XxdAlarmHistoryDescriptor> items) {
            this.items = items;

            notifyDataSetChanged();
        }

        /**
         * Notifies only on a real change, unlike setItems, which always redraws.
         */
        public void setCompleted(boolean completed) {
            if (this.completed == completed) return;
            this.completed = completed;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Adds one extra row for "load more" while loading is unfinished. With 20 items: 21
            // rows when incomplete and 20 when complete; with no list yet: 0 rows.
            return completed ? items != null ? items.size() : 0 : items != null ? (items != null ? items.size() : 0) + 1 : 0;
        }

        @Override
        public XxdAlarmHistoryDescriptor getItem(int position) {
            // Positions past the list, in practice only the extra trailing row, return null, which
            // getView renders as the load-more button.
            return this.items != null && position < this.items.size() ? this.items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_alarm_tyxal_histo, parent, false);
                holder = new HistoHolder();

                holder.lInfoContainer = (LinearLayout) convertView.findViewById(R.id.lInfoContainer);
                holder.tvAlertTitle = (TextView) convertView.findViewById(R.id.tvAlertTitle);
                holder.tvAlertMessage = (TextView) convertView.findViewById(R.id.tvAlertMessage);
                holder.tvAlertDate = (TextView) convertView.findViewById(R.id.tvAlertDate);
                holder.bLoad = (Button) convertView.findViewById(R.id.bLoad);


                convertView.setTag(holder);
            } else {
                holder = (HistoHolder) convertView.getTag();
            }

            final XxdAlarmHistoryDescriptor item = this.getItem(position);

            if (item != null) {
                holder.lInfoContainer.setVisibility(View.VISIBLE);
                holder.bLoad.setVisibility(View.GONE);

                String strZone = "";

                // Zone names follow the label after " - ", separated by commas. For zones A and B
                // the title reads "label - A, B", each part localized.
                if (item.getZones() != null && item.getZones().size() > 0) {
                    strZone += "" + " - ";
                    for (int i = 0; i < item.getZones().size(); i++) {
                        if (i > 0)
                            strZone += ", ";
                        strZone += LocaleManager.getLocalizedString(item.getZones().get(i));
                    }
                }
                holder.tvAlertTitle.setText(LocaleManager.getLocalizedString(item.getLabel()) + strZone);
                // Shows the originator's name, or its id when the name is absent, followed by the
                // type in parentheses when one is present.
                holder.tvAlertMessage.setText((item.getOriginatorName() != null ? item.getOriginatorName() : item.getOriginatorId()) + (item.getOriginatorType() != null ? (" (" + item.getOriginatorType() + ")") : ""));
                try {
                    // The timestamp is read as milliseconds since the epoch. A value of 0 or less
                    // leaves whatever date text the recycled row already held.
                    if (item.getTimestamp() > 0) {
                        final Date date = new Date(item.getTimestamp());
                        holder.tvAlertDate.setText(dateFormat.format(date));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                holder.lInfoContainer.setVisibility(View.INVISIBLE);
                holder.bLoad.setVisibility(View.VISIBLE);
                holder.bLoad.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-LOAD-MORE}"));
                holder.bLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current item count is the next offset; with 20 loaded, loadData(20)
                        // checks and requests the following page. This row only exists when items
                        // is non-null, because getCount returns 0 otherwise.
                        AlarmTyxalPlusDetailsFragment.this.loadData(items.size());
                    }
                });
            }

            return convertView;
        }
    }

    public static class FaultHolder {
        public LinearLayout lInfoContainer;
        public TextView tvAlertTitle;
        public TextView tvAlertMessage;
        public TextView tvAlertDate;
        public Button bLoad;
    }

    /**
     * Same paging scheme as the history adapter for fault entries. It reuses the history row
     * layout, with the zone shown where the date would be.
     */
    public class XxdAlarmFaultDescriptorAdapter extends BaseAdapter {

        private List<XxdAlarmFaultDescriptor> items;
        private final LayoutInflater inflater;
        private boolean completed;

        public XxdAlarmFaultDescriptorAdapter() {
            this.inflater = LayoutInflater.from(vPanel.getContext()); // the dark panel's theme: light texts on it
        }

        public void setItems(List<XxdAlarmFaultDescriptor> items) {
            this.items = items;

            notifyDataSetChanged();
        }

        public void setCompleted(boolean completed) {
            if (this.completed == completed) return;
            this.completed = completed;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Rows equal the items, plus one load-more row while the list is incomplete; with no
            // list, there are no rows.
            return completed ? items != null ? items.size() : 0 : items != null ? (items != null ? items.size() : 0) + 1 : 0;
        }

        @Override
        public XxdAlarmFaultDescriptor getItem(int position) {
            return this.items != null && position < this.items.size() ? this.items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FaultHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_alarm_tyxal_histo, parent, false);
                holder = new FaultHolder();

                holder.lInfoContainer = (LinearLayout) convertView.findViewById(R.id.lInfoContainer);
                holder.tvAlertTitle = (TextView) convertView.findViewById(R.id.tvAlertTitle);
                holder.tvAlertMessage = (TextView) convertView.findViewById(R.id.tvAlertMessage);
                holder.tvAlertDate = (TextView) convertView.findViewById(R.id.tvAlertDate);
                holder.bLoad = (Button) convertView.findViewById(R.id.bLoad);


                convertView.setTag(holder);
            } else {
                holder = (FaultHolder) convertView.getTag();
            }

            final XxdAlarmFaultDescriptor item = this.getItem(position);

            if (item != null) {
                holder.lInfoContainer.setVisibility(View.VISIBLE);
                holder.bLoad.setVisibility(View.GONE);

                holder.tvAlertTitle.setText(LocaleManager.getLocalizedString(item.getLabel()));
                // The product name is preferred, then the product id, each followed by a space;
                // the product type in parentheses is appended when present.
                holder.tvAlertMessage.setText((item.getProductName() != null ? item.getProductName() + " " : item.getProductId() != null ? item.getProductId() + " " : "") + (item.getProductType() != null ? ("(" + item.getProductType() + ")") : ""));
                holder.tvAlertDate.setText(item.getZone());
            } else {
                holder.lInfoContainer.setVisibility(View.INVISIBLE);
                holder.bLoad.setVisibility(View.VISIBLE);
                holder.bLoad.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-LOAD-MORE}"));
                holder.bLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlarmTyxalPlusDetailsFragment.this.loadData(items.size());
                    }
                });
            }

            return convertView;
        }
    }
    //endregion

    //region observer
    public class FaultsObserver implements Observer {

        public FaultsObserver() {
            super();
        }

        @Override
        public void update(Observable observable, Object data) {
            // Notifications arriving after the fragment has left its activity are ignored.
            if (getActivity() == null) {
                return;
            }

            // Only DATA_CHANGED triggers a redraw. On the main thread it runs directly; from
            // another thread it is posted to the view, and dropped if the view is already gone.
            if (data != null && data.equals(TyxalPlusData.DATA_CHANGED)) {
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    onDataUpdated();
                } else if (AlarmTyxalPlusDetailsFragment.this.getView() != null) {
                    AlarmTyxalPlusDetailsFragment.this.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            AlarmTyxalPlusDetailsFragment.this.onDataUpdated();
                        }
                    });
                }
            }
        }
    }
    //endregion

    @Override
    protected ActionPermHolder getActionPermHolder() {
        // Exposes the same holder whose flags guard the keypad, arming and zone actions in this
        // fragment.
        return actionPermHolder;
    }
}
