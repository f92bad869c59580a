/*
 * Configures one lighting toggle home-screen widget in steps: the user picks a stored site, the
 * screen logs in to it with a local or remote access type, lists that site's lighting devices,
 * then shows a label and refresh-options form. onCreate loads the sites in the background, and a
 * site click (or the only stored site) runs tryConnection, which picks the access type and calls
 * runLoginTask; a device click runs showForm, which makes the OK action visible. The OK action
 * writes the widget's values to SharedPreferences, asks LightingToggleProvider to redraw the
 * widget and returns RESULT_OK with the widget id. The public static save, load and delete helpers
 * need no activity instance and share one preferences file.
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

import java.util.ArrayList;
import java.util.List;

import model.device.DeviceCategoryEnum;

public class LightingToggleConfigActivity extends AppCompatActivity
{
    /**
     * Name of the SharedPreferences file that holds every per-widget value written and read by the
     * static helpers below.
     */
    private static final String PREFS_NAME = "com.belritix.smartlib.widgets.LightingToggleProvider";

    /**
     * Each key is a prefix followed by the widget id, so each placed widget gets its own entries;
     * for widget id 17 the label key is "widgt_lighting_label_17".
     */
    private static final String PREF_PREFIX_KEY_LABEL = "widgt_lighting_label_";
    private static final String PREF_PREFIX_KEY_SITE_ID = "widgt_lighting_site_id_";
    private static final String PREF_PREFIX_KEY_DEVICE_KEY = "widgt_lighting_device_key_";
    private static final String PREF_PREFIX_KEY_DEVICE_CLSID = "widgt_lighting_device_clsid_";

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no widget id extra, and onCreate
     * then calls finish().
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private View vgFormContainer;
    private View vgStateParamsContainer;
    private TextView tvTitle;
    private EditText etLabel;
    private Switch sStateSwitch;
    private Switch sStateMobileSwitch;
    private View loadingIcon;
    private RecyclerView mRecyclerView;

    private RecyclerView.LayoutManager mLayoutManager;

    private LightingTorSiteItemAdapter mSitesAdapter;
    private LightingTorDeviceItemAdapter mDevicesAdapter;


    /**
     * Set by tryConnection just before runLoginTask passes it to the device task.
     */
    private Session.NetworkAccessType networkAccess;
    /**
     * Both tasks are kept in fields so onDestroy can cancel them if they have not finished.
     */
    private AsyncTask<Void, Void, List<StockedSite>> getSitesTask;
    private v2_RefreshDevicesFromCatgForWidgetTask getDevicesTask;

    // Configured values
    private StockedSite selectedSite;
    /**
     * Set by a device click and read by showForm and the OK handler; the OK item only becomes
     * visible after showForm, so the handler runs with a device chosen.
     */
    private DeviceDescriptor selectedDevice;

    /**
     * Adds a fixed gap under every list row except the last; e.g. with 5 rows, positions 0 to 3
     * get the gap and position 4 does not.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration
    {

        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int mVerticalSpaceHeight)
        {
            this.mVerticalSpaceHeight = mVerticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // The last row is found by comparing its adapter position with item count minus one,
            // so the check follows whichever adapter is set at the time.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1)
            {
                outRect.bottom = mVerticalSpaceHeight;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.activity_widgt_lamp);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // The close icon only finishes, so the result stays RESULT_CANCELED and the host drops the
        // widget.
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.setTitle(R.string.common_settings);

        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.etLabel = (EditText) findViewById(R.id.etLabel);
        this.loadingIcon = findViewById(R.id.loadingIcon);
        this.mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The row gap is 1dp converted to pixels for the current screen density.
        this.mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(DimensionHelper.
                convertOneDpToPixel(1f, this)));
        this.mRecyclerView.setHasFixedSize(true);
        this.mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        this.vgFormContainer = findViewById(R.id.vgFormContainer);
        this.vgStateParamsContainer = findViewById(R.id.vgStateParamsContainer);
        this.sStateSwitch = (Switch) findViewById(R.id.sStateSwitch);
        this.sStateMobileSwitch = (Switch) findViewById(R.id.sStateMobileSwitch);

        // Sites adapter
        final LightingTorSiteItemAdapter myItemAdapter = new LightingTorSiteItemAdapter(this);
        myItemAdapter.setOnItemClickListener(new LightingTorSiteItemAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Clicking a site only records it and starts the login; the site list stays shown
                // until the device list replaces it.
                selectedSite = myItemAdapter.getItem(position);

                tryConnection();
            }
        });
        this.mSitesAdapter = myItemAdapter;


        // Devices adapter
        final LightingTorDeviceItemAdapter deviceAdapter = new LightingTorDeviceItemAdapter(this);
        deviceAdapter.setOnItemClickListener(new LightingTorDeviceItemAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Reads from the mDevicesAdapter field, which is assigned just below to this same
                // adapter before any click can happen.
                selectedDevice = mDevicesAdapter.getItem(position);

                showForm();
            }
        });
        this.mDevicesAdapter = deviceAdapter;

        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        // The list starts with the sites adapter; runLoginTask's listener later swaps in the
        // devices adapter on the same RecyclerView.
        this.mRecyclerView.setAdapter(this.mSitesAdapter);

        boolean getStatePref = WidgetData.loadStateRefreshPref(getApplicationContext());
        // The mobile preference is shown inverted: a stored true leaves the switch unchecked. The
        // OK handler inverts it again when saving, so the stored meaning survives the round trip.
        boolean getStateMobilePref = WidgetData.loadStateRefreshMobilePref(getApplicationContext());
        sStateSwitch.setChecked(getStatePref);
        sStateMobileSwitch.setChecked(!getStateMobilePref);
        // The mobile switch can only be changed while the main state switch is on.
        sStateMobileSwitch.setEnabled(getStatePref);

        this.sStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Turning the main switch off also unchecks the mobile switch; turning it back on
                // re-enables the mobile switch but leaves it unchecked.
                if (!isChecked)
                {
                    sStateMobileSwitch.setChecked(false);
                }

                sStateMobileSwitch.setEnabled(isChecked);
            }
        });

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }


        // Reads the stored sites off the main thread; onPostExecute then runs on the main thread
        // and touches the views.
        getSitesTask = new AsyncTask<Void, Void, List<StockedSite>>()
        {
            @Override
            protected List<StockedSite> doInBackground(Void... params)
            {
                SiteDAL dal = null;
                List<StockedSite> sites = null;

                try
                {
                    dal = new SiteDAL(LightingToggleConfigActivity.this);
                    sites = dal.getAll();
                }
                catch (Exception ex)
                {
                    // Any database error is printed and swallowed, so the task then returns null
                    // instead of a list.
                    ex.printStackTrace();
                }
                finally
                {
                    // The DAL is closed in finally so it is released whether getAll succeeded or
                    // threw.
                    if(dal != null)
                    {
                        dal.close();
                    }
                }

                return sites;
            }

            @Override
            protected void onPostExecute(List<StockedSite> sites)
            {
                super.onPostExecute(sites);

                // With exactly one site the list step is skipped and login starts at once; the
                // loading icon stays visible because runLoginTask shows it anyway. A null result,
                // no sites or several sites go to the list instead.
                if (sites != null && sites.size() == 1)
                {
                    // There is only one site stored. Automatically select it then

                    selectedSite = sites.get(0);
                    tryConnection();
                }
                else
                {
                    loadingIcon.setVisibility(View.INVISIBLE);

                    mSitesAdapter.setList(sites);
                }
            }
        };

        getSitesTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.appwidget_config_activity, menu);

        // The OK item is shown only once the form is visible; showForm calls invalidateOptionsMenu
        // so this method runs again and reveals it.
        menu.findItem(R.id.action_ok).setVisible(vgFormContainer != null && vgFormContainer.getVisibility() == View.VISIBLE);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok)
        {
            // The label is saved as typed, even when empty.
            String label = etLabel.getText().toString();

            // All values are stored before the provider redraws the widget; commit writes
            // synchronously, so they are already in storage when updateAppWidget runs.
            WidgetData.saveStateRefreshPref(this, sStateSwitch.isChecked());
            WidgetData.saveStateRefreshMobilePref(this, !sStateMobileSwitch.isChecked());
            saveTitlePref(this, mAppWidgetId, label);
            // The device class id is stored as its string form next to the device key.
            saveDeviceKeyPref(this, mAppWidgetId, selectedDevice.getDevice_key(), selectedDevice.getDevc_clsid().toString());
            saveSiteIdPref(this, mAppWidgetId, selectedSite.getSiteID());

            // It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            LightingToggleProvider.updateAppWidget(this, appWidgetManager, mAppWidgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            // The widget host expects the same widget id back with RESULT_OK to keep the widget
            // placed.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Write the title to the SharedPreferences object for this widget
    public static void saveTitlePref(Context context, int appWidgetId, String text)
    {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY_LABEL + appWidgetId, text);
        prefs.commit();
    }

    // Read the title from the SharedPreferences object for this widget.
    // If there is no preference saved, get the default from a resource
    public static String loadTitlePref(Context context, int appWidgetId)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String titleValue = prefs.getString(PREF_PREFIX_KEY_LABEL + appWidgetId, null);

        if (titleValue != null)
        {
            return titleValue;
        } else
        {
            return context.getString(R.string.category_lightning);
        }
    }

    /**
     * The site id is stored as text, e.g. 42 becomes "42", and loadSiteIdPref parses it back with
     * Long.parseLong.
     */
    public static void saveSiteIdPref(Context context, int appWidgetId, long siteID)
    {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY_SITE_ID + appWidgetId, siteID + "");
        prefs.commit();
    }

    public static long loadSiteIdPref(Context context, int appWidgetId)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String siteIdValue = prefs.getString(PREF_PREFIX_KEY_SITE_ID + appWidgetId, null);

        if (siteIdValue != null)
        {
            return Long.parseLong(siteIdValue);
        } else
        {
            // A widget with no stored site id gets 0.
            return 0;
        }
    }

    public static void saveDeviceKeyPref(Context context, int appWidgetId, String key, String devcClsid)
    {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY_DEVICE_KEY + appWidgetId, key);
        prefs.putString(PREF_PREFIX_KEY_DEVICE_CLSID + appWidgetId, devcClsid);
        prefs.commit();
    }

    /**
     * Returns null when no device key was saved for this widget.
     */
    public static String loadDeviceKeyPref(Context context, int appWidgetId)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_PREFIX_KEY_DEVICE_KEY + appWidgetId, null);
    }

    public static String loadDeviceClsidPref(Context context, int appWidgetId)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_PREFIX_KEY_DEVICE_CLSID + appWidgetId, null);
    }

    /**
     * Despite its name, removes all four keys of the given widget (label, site id, device key and
     * class id) in one commit.
     */
    public static void deleteTitlePref(Context context, int appWidgetId)
    {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_PREFIX_KEY_LABEL + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_SITE_ID + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_DEVICE_KEY + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_DEVICE_CLSID + appWidgetId);
        prefs.commit();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cancels any task still pending or running, so no result is delivered to this screen
        // after it is destroyed.
        if (getSitesTask != null && getSitesTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            getSitesTask.cancel(true);
        }

        if (getDevicesTask != null && getDevicesTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            getDevicesTask.cancel(true);
        }
    }

    /**
     * Chooses the access type before login. With no Wi-Fi the access is always REMOTE. On Wi-Fi, a
     * site with no external access is LOCAL, a site with no internal access is REMOTE, and a site
     * with both is decided by its stored SSID lists. Does nothing when no site is selected.
     */
    private void tryConnection()
    {
        if (selectedSite == null)
        {
            return;
        }

        // If the phone is connected to Wifi, the access type depends on the site's settings
        if (NetworkManager.IsWifiConnected(this))
        {
            // <------------- If site has NO External access, we assume that site is accessible by LOCAL connection
            if(selectedSite.getExternalAccess() == null || selectedSite.getExternalAccess().isEmpty())
            {
                // We set connection type to local
                networkAccess = Session.NetworkAccessType.LOCAL;

                runLoginTask(selectedSite);
            }
            else if(selectedSite.getInternalAccess() == null || selectedSite.getInternalAccess().isEmpty())   // <------------- If site has NO Internal access, we assume that the site is accessible by REMOTE connection
            {
                // We set connection type to REMOTE
                networkAccess = Session.NetworkAccessType.REMOTE;

                runLoginTask(selectedSite);
            }
            else // <------------- If both access are available, we check the actual SSID against the site's SSIDs
            {
                // The SSID lists are read synchronously on the calling thread, which is the main
                // thread, since this runs from a click or from onPostExecute.
                List<String> ssids = null;
                List<String> localSsids = null;
                SsidDAL dal = null;

                try
                {
                    dal = new SsidDAL(this);
                    ssids = dal.getAll(selectedSite.getSiteID());
                    localSsids = dal.getAllLocalSsid(selectedSite.getSiteID());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                finally
                {
                    if(dal != null)
                    {
                        dal.close();
                    }
                }


                // <------------- If the actual SSID is one of the SSIDs mapped to the site, its lists pick the access
                if (ssids.contains(NetworkManager.getSSID(this)))
                {
                    // Check if actual network SSID is in the Local Access SSID list

                    // we set connection type to LOCAL or REMOTE
                    if (localSsids.contains(NetworkManager.getSSID(this)))
                    {
                        networkAccess = Session.NetworkAccessType.LOCAL;
                    }
                    else
                    {
                        networkAccess = Session.NetworkAccessType.REMOTE;
                    }

                    runLoginTask(selectedSite);
                }
                else // <------------- Any other Wi-Fi network is reached remotely
                {
                    networkAccess = Session.NetworkAccessType.REMOTE;

                    runLoginTask(selectedSite);
                }
            }
        }
        else
        {
            // LOGIN REMOTELY
            networkAccess = Session.NetworkAccessType.REMOTE;

            runLoginTask(selectedSite);
        }
    }

    /**
     * Shows the loading icon and starts the device download for the selected site with the access
     * type already held in networkAccess.
     */
    private void runLoginTask(StockedSite aSite)
    {
        loadingIcon.setVisibility(View.VISIBLE);

        // The category is passed as the name of the LIGHTING enum constant, so only lighting
        // devices are requested.
        getDevicesTask = new v2_RefreshDevicesFromCatgForWidgetTask(this, networkAccess, DeviceCategoryEnum.LIGHTING.toString(), selectedSite);

        v2_RefreshDevicesFromCatgForWidgetTask.OnDeviceRefreshedListener devicesTaskListener = new v2_RefreshDevicesFromCatgForWidgetTask.OnDeviceRefreshedListener()
        {
            @Override
            public void onDeviceRefreshedListener(List<DeviceDescriptor> devices, ArrayList<Category> categories)
            {
                // On arrival the title changes and the same RecyclerView switches from the site
                // list to the device list.
                loadingIcon.setVisibility(View.INVISIBLE);
                tvTitle.setText(R.string.category_lampe);
                mDevicesAdapter.setList(devices);
                mRecyclerView.setAdapter(mDevicesAdapter);
            }
        };

        getDevicesTask.setOnDeviceRefreshedListener(devicesTaskListener);
        // Replaces any earlier device task in the field, so onDestroy can cancel only the latest
        // one.
        getDevicesTask.execute();
    }

    /**
     * Moves from the device list to the form: hides the list, shows the label field and the
     * refresh options, and then refreshes the menu so the OK action appears.
     */
    private void showForm()
    {
        if (selectedDevice == null)
        {
            return;
        }

        tvTitle.setText(R.string.CLSID_LBL_LABEL);
        mRecyclerView.setVisibility(View.GONE);
        etLabel.setVisibility(View.VISIBLE);
        vgFormContainer.setVisibility(View.VISIBLE);
        vgStateParamsContainer.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.INVISIBLE);

        invalidateOptionsMenu();

        // Pre-fills the label with the device's own label, which the user can edit before pressing
        // OK.
        etLabel.setText(selectedDevice.getLabel());
    }
}
