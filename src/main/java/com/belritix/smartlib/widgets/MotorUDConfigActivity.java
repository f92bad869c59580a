/*
 * Configures one instance of the motor home-screen widget by walking the user through choosing a
 * site, then a motor device, then a label, and saving those choices under keys tied to the widget
 * id. onCreate loads the stored sites in the background; if exactly one exists it is chosen at
 * once, otherwise the list is shown. Choosing a site runs tryConnection, which picks local or
 * remote access and calls runLoginTask to fetch the site's motor devices into the same list.
 * Choosing a device runs showForm, which reveals the form and the OK menu item; OK writes the
 * preferences, asks MotorUDProvider to draw the widget and returns RESULT_OK. The static load and
 * delete methods read or clear those same per-widget keys.
 */
package com.belritix.smartlib.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.v2_RefreshDevicesFromCatgForWidgetTask;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.db.dao.SsidDAL;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.Category;
import com.belritix.smartlib.model.StockedSite;

import data.Session;

import holders.motor.MotorActionPermHolder;

import java.util.ArrayList;
import java.util.List;

import model.action.DeviceActionEnum;
import model.device.DeviceCategoryEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.StateDataTypeEnum;

/**
 * The configuration screen for the {@link MotorUDProvider MotorUDProvider} AppWidget.
 */
public class MotorUDConfigActivity extends AppCompatActivity {

    /**
     * Name of the preferences file that holds every widget's settings. Each key below has the
     * widget id appended, so each placed widget keeps its own set; for widget 42 the label is
     * stored under "widgt_motor_label_42".
     */
    private static final String PREFS_NAME = "com.belritix.smartlib.widgets.MotorUDProvider";
    private static final String PREF_PREFIX_KEY_SITE_ID = "widgt_motor_site_id_";
    private static final String PREF_PREFIX_KEY_DEVICE_KEY = "widgt_motor_device_key_";
    private static final String PREF_PREFIX_KEY_DEVICE_CLSID = "widgt_motor_device_clsid_";
    private static final String PREF_PREFIX_KEY_STATE_CLSID = "widgt_motor_state_clsid_";
    private static final String PREF_PREFIX_KEY_STATE_DATA_TYPE = "widgt_motor_state_data_type_";
    private static final String PREF_PREFIX_KEY_LABEL = "widgt_motor_label_";
    private static final String PREF_PREFIX_KEY_ACTION_1 = "widgt_motor_action_1_";
    private static final String PREF_PREFIX_KEY_ACTION_2 = "widgt_motor_action_2_";
    private static final String PREF_PREFIX_KEY_STOP = "widgt_motor_stop_";

    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads it from the launching intent; every
     * preference key written on OK is built from this value.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Written by tryConnection just before runLoginTask, which passes it to the device task, so
     * the access type must be chosen before the task is built.
     */
    private Session.NetworkAccessType networkAccess;
    private View loadingIcon;
    private View vgFormContainer;
    private View vgStateParamsContainer;
    private TextView tvTitle;
    private EditText etLabel;
    /**
     * Set either by a tap in the site list or automatically when only one site is stored;
     * tryConnection returns early while it is null.
     */
    private StockedSite selectedSite;
    private Switch sStateSwitch;
    private Switch sStateMobileSwitch;
    /**
     * Set by a tap in the device list; the OK handler reads it, and the OK item only becomes
     * visible after showForm has run with a non-null device.
     */
    private DeviceDescriptor selectedDevice;
    /**
     * One list shows the sites first and then the devices; runLoginTask's listener swaps in the
     * device adapter.
     */
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private LightingTorSiteItemAdapter mSitesAdapter;
    private LightingTorDeviceItemAdapter mDevicesAdapter;

    /**
     * Both task references are kept so onDestroy can cancel whichever is still running.
     */
    private AsyncTask<Void, Void, List<StockedSite>> getSitesTask;
    private v2_RefreshDevicesFromCatgForWidgetTask getDevicesTask;

    /**
     * Adds a fixed gap below each row of the list except the last one.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.mVerticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With three rows, positions 0 and 1 differ from the count minus one (2) and get the
            // bottom gap; position 2 gets none.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = this.mVerticalSpaceHeight;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // The layout supplies the toolbar, title, label field, list, form containers and the two
        // refresh switches looked up below.
        setContentView(R.layout.activity_widgt_lamp);


        ///// TOOLBAR
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // The close icon finishes without changing the result, so the CANCELED result set above
        // still applies and the host drops the placement.
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(R.string.common_settings);
        tvTitle = ((TextView) findViewById(R.id.tvTitle));
        etLabel = ((EditText) findViewById(R.id.etLabel));
        loadingIcon = findViewById(R.id.loadingIcon);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The gap between rows is 1 dp converted to pixels for this screen's density.
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(DimensionHelper.convertOneDpToPixel(1, this)));
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        vgFormContainer = findViewById(R.id.vgFormContainer);
        vgStateParamsContainer = findViewById(R.id.vgStateParamsContainer);
        sStateSwitch = ((Switch) findViewById(R.id.sStateSwitch));
        sStateMobileSwitch = ((Switch) findViewById(R.id.sStateMobileSwitch));

        // adapter listing the stored sites
        LightingTorSiteItemAdapter adapter = new LightingTorSiteItemAdapter(this);
        adapter.setOnItemClickListener(new LightingTorSiteItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter is read through the field, which is assigned just below; no tap can
                // arrive before onCreate has finished, so the field is set by then.
                selectedSite = mSitesAdapter.getItem(position);
                tryConnection();
            }
        });
        this.mSitesAdapter = adapter;

        // adapter listing the devices of the selected site
        LightingTorDeviceItemAdapter deviceAdapter = new LightingTorDeviceItemAdapter(this);
        deviceAdapter.setOnItemClickListener(new LightingTorDeviceItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same pattern as the site listener: the device adapter field is assigned before
                // any tap can reach this code.
                selectedDevice = mDevicesAdapter.getItem(position);
                showForm();
            }
        });
        this.mDevicesAdapter = deviceAdapter;


        mRecyclerView.setLayoutManager(mLayoutManager);
        // The site adapter is shown first; runLoginTask later replaces it with the device adapter.
        mRecyclerView.setAdapter(mSitesAdapter);

        boolean stateRefresh = WidgetData.loadStateRefreshPref(getApplicationContext());
        boolean stateRefreshMobile = WidgetData.loadStateRefreshMobilePref(getApplicationContext());
        sStateSwitch.setChecked(stateRefresh);
        // The mobile switch shows the inverse of the stored mobile flag: a stored true leaves it
        // unchecked. The OK handler inverts it again, so an untouched switch saves the same value
        // it loaded.
        sStateMobileSwitch.setChecked(!stateRefreshMobile);
        // The mobile switch can only be changed while state refresh is on.
        sStateMobileSwitch.setEnabled(stateRefresh);
        sStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning refresh off also unchecks the mobile switch; on save that becomes a
                // stored mobile flag of true, because the OK handler negates the switch.
                if (!isChecked){
                    sStateMobileSwitch.setChecked(false);
                }
                sStateMobileSwitch.setEnabled(isChecked);
            }
        });

        // Find the widget id from the intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without the extra the id stays INVALID_APPWIDGET_ID and the check below finishes the
            // activity.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // Reads every stored site from the local database off the UI thread; onPostExecute then
        // either auto-selects or fills the list.
        getSitesTask = new AsyncTask<Void, Void, List<StockedSite>>() {
            @Override
            protected List<StockedSite> doInBackground(Void... arg0) {

                List<StockedSite> listSite = null;

                SiteDAL sdal = null;
                // Any exception while reading is printed and leaves the result null, which
                // onPostExecute treats like a list that is not a single site.
                try {
                    sdal = new SiteDAL(MotorUDConfigActivity.this);
                    listSite = sdal.getAll();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The DAL is closed in finally so it is released even when getAll throws.
                    if (sdal != null) {
                        sdal.close();
                    }
                }

                return listSite;
            }


            @Override
            protected void onPostExecute(List<StockedSite> result) {
                super.onPostExecute(result);
                // With exactly one site the list is skipped and connection starts at once; the
                // loading icon stays up until the device task's listener hides it. With zero,
                // several or a null result the icon is hidden and the result goes to the site
                // adapter.
                if (result != null && result.size() == 1) {
                    selectedSite = result.get(0);
                    tryConnection();
                } else {
                    loadingIcon.setVisibility(View.INVISIBLE);
                    mSitesAdapter.setList(result);
                }
            }
        };
        getSitesTask.execute();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.appwidget_config_activity, menu);
        // OK is shown only while the form container is visible; showForm calls
        // invalidateOptionsMenu so this check runs again after a device is picked.
        menu.findItem(R.id.action_ok).setVisible(vgFormContainer != null && vgFormContainer.getVisibility() == View.VISIBLE);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {

            // The label is saved exactly as typed and may be empty.
            String text = etLabel.getText().toString();
            WidgetData.saveStateRefreshPref(this, sStateSwitch.isChecked());
            WidgetData.saveStateRefreshMobilePref(this, !sStateMobileSwitch.isChecked());
            Context context = MotorUDConfigActivity.this;
            // When the button is clicked, store the string locally
            SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            prefs.putString(PREF_PREFIX_KEY_LABEL + mAppWidgetId, text);
            prefs.putString(PREF_PREFIX_KEY_DEVICE_KEY + mAppWidgetId, selectedDevice.getDevice_key());
            prefs.putString(PREF_PREFIX_KEY_DEVICE_CLSID + mAppWidgetId, selectedDevice.getDevc_clsid().toString());
            prefs.putString(PREF_PREFIX_KEY_SITE_ID + mAppWidgetId, String.valueOf(selectedSite.getSiteID()));
            DeviceStateEnum motorPosState = null;
            StateDataTypeEnum dataType = null;
            // States are tried in a fixed order and the first one the device has wins. A device
            // exposing both POSITION_PERCENTAGE and OPENED is saved as POSITION_PERCENTAGE with
            // NUMERIC data. If none matches, both values stay null and neither key is written in
            // this commit.
            if (selectedDevice.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString()) != null) {
                motorPosState = DeviceStateEnum.POSITION_PERCENTAGE;
                dataType = StateDataTypeEnum.NUMERIC;
            } else if (selectedDevice.getState(DeviceStateEnum.POSITION_3POS.toString()) != null) {
                motorPosState = DeviceStateEnum.POSITION_3POS;
                dataType = StateDataTypeEnum.POSITION_STATE;
            } else if (selectedDevice.getState(DeviceStateEnum.POSITION_UD.toString()) != null) {
                motorPosState = DeviceStateEnum.POSITION_UD;
                dataType = StateDataTypeEnum.BOOLEAN;
            } else if (selectedDevice.getState(DeviceStateEnum.OPENED.toString()) != null) {
                motorPosState = DeviceStateEnum.OPENED;
                dataType = StateDataTypeEnum.BOOLEAN;
            }
            else if(selectedDevice.getState(DeviceStateEnum.LOCKED.toString()) != null){
                motorPosState = DeviceStateEnum.LOCKED;
                dataType = StateDataTypeEnum.BOOLEAN;
            }
            else if(selectedDevice.getState(DeviceStateEnum.LOCKED_ACTIVATED.toString()) != null){
                motorPosState = DeviceStateEnum.LOCKED_ACTIVATED;
                dataType = StateDataTypeEnum.BOOLEAN;
            }
            // Each branch above sets both values together, so they are either both written or both
            // skipped.
            if (motorPosState != null)
                prefs.putString(PREF_PREFIX_KEY_STATE_CLSID + mAppWidgetId, motorPosState.toString());

            if (dataType != null) {
                prefs.putString(PREF_PREFIX_KEY_STATE_DATA_TYPE + mAppWidgetId, dataType.toString());
            }

            // additional button if stop is enabled
            MotorActionPermHolder actionHolder = new MotorActionPermHolder();
            // The holder sets its permission flags from the selected device; the stop key and both
            // action keys below are chosen only from those flags.
            actionHolder.authorizationManagement(selectedDevice);
            if (actionHolder.actionStopEnabled){
                prefs.putString(PREF_PREFIX_KEY_STOP + mAppWidgetId, DevicePropertyEnum.MOTOR_SW_STOP.toString());
            } else {
                // On Android, putString with a null value removes the key, so loadStopPref then
                // returns null.
                prefs.putString(PREF_PREFIX_KEY_STOP + mAppWidgetId, null);
            }

            // first action of the device
            if (actionHolder.actionOnOffPushEnable) {
                prefs.putString(PREF_PREFIX_KEY_ACTION_1 + mAppWidgetId, DeviceActionEnum.PUSH.toString());
            } else if (actionHolder.actionOpenEnabled){
                prefs.putString(PREF_PREFIX_KEY_ACTION_1 + mAppWidgetId, DeviceActionEnum.OPEN.toString());
            } else if (actionHolder.actionUpEnabled){
                prefs.putString(PREF_PREFIX_KEY_ACTION_1 + mAppWidgetId, DeviceActionEnum.UP.toString());
            } else if (actionHolder.actionTOROpenEnabled){
                // Switched-output devices store the property name TOR_SW rather than an action
                // name, and the same value is used for the second action when closing is enabled.
                prefs.putString(PREF_PREFIX_KEY_ACTION_1 + mAppWidgetId, DevicePropertyEnum.TOR_SW.toString());
            } else if (actionHolder.actionLockDefaultActivationEnable){
                prefs.putString(PREF_PREFIX_KEY_ACTION_1 + mAppWidgetId, DeviceActionEnum.LOCK_DEFAULT_ACTIVATION.toString());
            } else if (actionHolder.actionLockEnable){
                prefs.putString(PREF_PREFIX_KEY_ACTION_1 + mAppWidgetId, DeviceActionEnum.LOCK.toString());
            } else if (actionHolder.actionPosEnabled){
                prefs.putString(PREF_PREFIX_KEY_ACTION_1 + mAppWidgetId, DeviceActionEnum.VALUE.toString());
            } else {
                prefs.putString(PREF_PREFIX_KEY_ACTION_1 + mAppWidgetId, null);
            }

            // second action of the device
            if (actionHolder.actionOnOffPushEnable){
                prefs.putString(PREF_PREFIX_KEY_ACTION_2 + mAppWidgetId, null);
            } else if (actionHolder.actionCloseEnabled){
                prefs.putString(PREF_PREFIX_KEY_ACTION_2 + mAppWidgetId, DeviceActionEnum.CLOSE.toString());
            } else if (actionHolder.actionDownEnabled){
                prefs.putString(PREF_PREFIX_KEY_ACTION_2 + mAppWidgetId, DeviceActionEnum.DOWN.toString());
            } else if (actionHolder.actionTORCloseEnabled){
                prefs.putString(PREF_PREFIX_KEY_ACTION_2 + mAppWidgetId, DevicePropertyEnum.TOR_SW.toString());
            } else if (actionHolder.actionLockReleaseEnable){
                prefs.putString(PREF_PREFIX_KEY_ACTION_2 + mAppWidgetId, DeviceActionEnum.LOCK_RELEASE.toString());
            } else if (actionHolder.actionDefaultUnlockEnable){
                prefs.putString(PREF_PREFIX_KEY_ACTION_2 + mAppWidgetId, DeviceActionEnum.DEFAULT_UNLOCK.toString());
            } else if (actionHolder.actionUnlockEnable){
                prefs.putString(PREF_PREFIX_KEY_ACTION_2 + mAppWidgetId, DeviceActionEnum.UNLOCK.toString());
            } else if (actionHolder.actionPosEnabled){
                prefs.putString(PREF_PREFIX_KEY_ACTION_2 + mAppWidgetId, DeviceActionEnum.VALUE.toString());
            } else {
                prefs.putString(PREF_PREFIX_KEY_ACTION_2 + mAppWidgetId, null);
            }
            // commit writes synchronously, so the values are on disk before updateAppWidget reads
            // them on the next line.
            prefs.commit();

            // It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The configuration screen draws the first widget state itself; the provider reads the
            // keys just committed for this id.
            MotorUDProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId);

            // Make sure we pass back the original appWidgetId
            Intent intent = new Intent();
            // The host expects the same widget id back in the OK result to complete placement.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, intent);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Read the prefix from the SharedPreferences object for this widget.
    // If there is no preference saved, get the default from a resource
    public static String loadTitlePref(Context context, int appWidgetId) {
        // Returns the stored label, or the motor category string when no label was saved for this
        // id.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String titleValue = prefs.getString(PREF_PREFIX_KEY_LABEL + appWidgetId, null);
        if (titleValue != null) {
            return titleValue;
        } else {
            return context.getString(R.string.category_motor);
        }
    }

    /**
     * Reads the site id stored as text and parses it back to a long.
     */
    public static long loadSiteIdPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String siteIdValue = prefs.getString(PREF_PREFIX_KEY_SITE_ID + appWidgetId, null);
        // A missing key yields 0; a stored value that is not a number makes Long.parseLong throw
        // NumberFormatException.
        if (siteIdValue != null) {
            return Long.parseLong(siteIdValue);
        } else {
            return 0;
        }
    }

    public static String loadDeviceKeyPref(Context context, int appWidgetId) {
        // Returns the stored device key, or null when none was saved for this id.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceKeyValue = prefs.getString(PREF_PREFIX_KEY_DEVICE_KEY + appWidgetId, null);
        if (deviceKeyValue != null) {
            return deviceKeyValue;
        } else {
            return null;
        }
    }


    public static String loadDeviceClsidPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceClsidValue = prefs.getString(PREF_PREFIX_KEY_DEVICE_CLSID + appWidgetId, null);
        if (deviceClsidValue != null) {
            return deviceClsidValue;
        } else {
            return null;
        }
    }

    /**
     * Holds the name of the state chosen on save, or null when the device had none of the probed
     * states.
     */
    public static String loadStateClsidPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stateClsidValue = prefs.getString(PREF_PREFIX_KEY_STATE_CLSID + appWidgetId, null);
        if (stateClsidValue != null) {
            return stateClsidValue;
        } else {
            return null;
        }
    }

    public static String loadStateDataTypePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stateDataTypeValue = prefs.getString(PREF_PREFIX_KEY_STATE_DATA_TYPE + appWidgetId, null);
        if (stateDataTypeValue != null) {
            return stateDataTypeValue;
        } else {
            return null;
        }
    }

    /**
     * Holds an action enum name, or TOR_SW for switched-output devices; null when no flag matched
     * on save.
     */
    public static String loadAction1Pref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String actionValue = prefs.getString(PREF_PREFIX_KEY_ACTION_1 + appWidgetId, null);
        if (actionValue != null) {
            return actionValue;
        } else {
            return null;
        }
    }

    /**
     * Null when the device is push-only or no second-action flag matched on save.
     */
    public static String loadAction2Pref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String actionValue = prefs.getString(PREF_PREFIX_KEY_ACTION_2 + appWidgetId, null);
        if (actionValue != null) {
            return actionValue;
        } else {
            return null;
        }
    }

    /**
     * Holds MOTOR_SW_STOP when the device allowed stop on save; otherwise the key was removed and
     * this returns null.
     */
    public static String loadStopPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stopValue = prefs.getString(PREF_PREFIX_KEY_STOP + appWidgetId, null);
        if (stopValue != null) {
            return stopValue;
        } else {
            return null;
        }
    }

    public static void deleteTitlePref(Context context, int appWidgetId) {
        // Clears all nine per-widget keys, not only the label, in one commit. The two refresh
        // flags saved through WidgetData are not removed here.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_PREFIX_KEY_LABEL + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_SITE_ID + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_DEVICE_KEY + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_DEVICE_CLSID + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_STATE_DATA_TYPE + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_STATE_CLSID + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_ACTION_1 + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_ACTION_2 + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_STOP + appWidgetId);
        prefs.commit();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pending tasks are cancelled when the screen is destroyed. A cancelled AsyncTask skips
        // onPostExecute, so neither list is filled later.
        if (getSitesTask != null && getSitesTask.getStatus() != AsyncTask.Status.FINISHED)
            getSitesTask.cancel(true);
        // The device task stays null until a site has been chosen, hence the null check.
        if (getDevicesTask != null && getDevicesTask.getStatus() != AsyncTask.Status.FINISHED)
            getDevicesTask.cancel(true);
    }

    private void tryConnection() {
        // Chooses LOCAL or REMOTE from the Wi-Fi state, the site's access fields and its stored
        // SSIDs, then always starts the device fetch once a site is set.
        if (selectedSite == null) return;
        //for local connexion
        if (NetworkManager.IsWifiConnected(this)) {
            // With Wi-Fi on but no external access recorded for the site, the branch below uses
            // LOCAL; with external access but no internal access it uses REMOTE.
            if (selectedSite.getExternalAccess() != null && !selectedSite.getExternalAccess().isEmpty()) {
                if (selectedSite.getInternalAccess() != null && !selectedSite.getInternalAccess().isEmpty()) {
                    //try to connect to the server and to the stocked SSID
                    SsidDAL dal_ssid = null;
                    ArrayList<String> ssids = null;
                    ArrayList<String> localSsids = null;

                    try {
                        dal_ssid = new SsidDAL(this);
                        // Loads two lists for the site: every SSID stored for it and the subset
                        // stored as local ones.
                        ssids = dal_ssid.getAll(selectedSite.getSiteID());
                        localSsids = dal_ssid.getAllLocalSsid(selectedSite.getSiteID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (dal_ssid != null) {
                            // Closed in finally so the DAL is released even when a query throws.
                            dal_ssid.close();
                        }
                    }

                    // An SSID listed for the site picks the access from its lists. Any other Wi-Fi
                    // network is reached remotely.
                    if (ssids.contains(NetworkManager.getSSID(this))) {

                        // Example: on Wi-Fi with both accesses set, an SSID found in both lists
                        // gives LOCAL; one found only in the full list gives REMOTE.
                        if (localSsids.contains(NetworkManager.getSSID(this))) {
                            // SSID locaux
                            networkAccess = Session.NetworkAccessType.LOCAL;
                        } else {
                            // SSID distants
                            networkAccess = Session.NetworkAccessType.REMOTE;
                        }
                        runLoginTask(selectedSite);
                    } else {
                        networkAccess = Session.NetworkAccessType.REMOTE;
                        runLoginTask(selectedSite);
                    }
                } else {
                    //try to connect to the server
                    networkAccess = Session.NetworkAccessType.REMOTE;
                    runLoginTask(selectedSite);
                }
            } else {
                //try to connect to database locale
                networkAccess = Session.NetworkAccessType.LOCAL;
                runLoginTask(selectedSite);
            }
        }
        //for remote connexion
        else {
            //try to connect to the stored server
            networkAccess = Session.NetworkAccessType.REMOTE;
            // Without Wi-Fi the stored server is always reached remotely.
            runLoginTask(selectedSite);
        }
    }
    /**
     * Shows the loading icon and starts the background fetch of the site's devices in the motor
     * category, using the access type chosen by tryConnection. The task is kept in a field so
     * onDestroy can cancel it.
     */
    private void runLoginTask(StockedSite site) {
        //Starting device refresh task.
        loadingIcon.setVisibility(View.VISIBLE);
        getDevicesTask = new v2_RefreshDevicesFromCatgForWidgetTask(
                this,
                networkAccess,
                DeviceCategoryEnum.MOTOR.toString(),
                selectedSite);

        // When the devices arrive the icon is hidden and the list switches to the device adapter;
        // taps from then on go to the device listener set in onCreate.
        v2_RefreshDevicesFromCatgForWidgetTask.OnDeviceRefreshedListener myListener = new v2_RefreshDevicesFromCatgForWidgetTask.OnDeviceRefreshedListener() {
            @Override
            public void onDeviceRefreshedListener(List<DeviceDescriptor> list, ArrayList<Category> arrayList) {
                loadingIcon.setVisibility(View.INVISIBLE);
                tvTitle.setText(R.string.category_lampe);
                mDevicesAdapter.setList(list);
                mRecyclerView.setAdapter(mDevicesAdapter);
            }
        };

        getDevicesTask.setOnDeviceRefreshedListener(myListener);
        // An AsyncTask can run only once, so each call builds a new task instead of reusing the
        // previous one.
        getDevicesTask.execute();
    }

    /**
     * Moves from device selection to the label form: it hides the list, shows the form parts and
     * refreshes the menu so the OK item appears.
     */
    private void showForm() {
        if (selectedDevice == null) return;
        tvTitle.setText(R.string.CLSID_LBL_LABEL);
        mRecyclerView.setVisibility(View.GONE);
        etLabel.setVisibility(View.VISIBLE);
        vgFormContainer.setVisibility(View.VISIBLE);
        vgStateParamsContainer.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.INVISIBLE);
        invalidateOptionsMenu();
        // The label field is prefilled with the device's own label, which the user can edit before
        // pressing OK.
        etLabel.setText(selectedDevice.getLabel());
    }
}
