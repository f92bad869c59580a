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
import android.widget.EditText;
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

/**
 * The configuration screen for the {@link AudiovideoTvProvider} for a Audiovideo
 * category.
 */
public class AudiovideoTvConfigActivity extends AppCompatActivity {
	/**
	 * All widgets share this preferences file. Each key is a prefix plus the widget id, so widget
	 * 42 stores its label under "widgt_av_label_42".
	 */
	private static final String PREFS_NAME = "com.belritix.smartlib.widgets.AudiovideoTvProvider";
	private static final String PREF_PREFIX_KEY_DEVICE_KEY = "widgt_av_device_key_";
	private static final String PREF_PREFIX_KEY_SITE_ID = "widgt_av_site_id_";
	private static final String PREF_PREFIX_KEY_LABEL = "widgt_av_label_";
	private static final String PREF_PREFIX_KEY_DEVICE_CLSID = "widgt_av_device_clsid_";
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launch intent carries EXTRA_APPWIDGET_ID.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private RecyclerView mRecyclerView;
	private LightingTorDeviceItemAdapter mDevicesAdapter;
	private LightingTorSiteItemAdapter mSitesAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private View loadingIcon;
	private Session.NetworkAccessType networkAccess;
	private StockedSite selectedSite;
	private DeviceDescriptor selectedDevice;
	private TextView tvTitle;
	private EditText etLabel;
	private View vgFormContainer;
	private View vgStateParamsContainer;
	private v2_RefreshDevicesFromCatgForWidgetTask getDevicesTask;
	private AsyncTask<Void, Void, List<StockedSite>> getSitesTask;
	public AudiovideoTvConfigActivity() {
		super();
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if the user presses the back button.
		setResult(RESULT_CANCELED);
		
		setContentView(R.layout.activity_widgt_lamp);
		
		//set toolbar
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitle(R.string.common_settings);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etLabel = (EditText) findViewById(R.id.etLabel);
		loadingIcon = findViewById(R.id.loadingIcon);
		// construct the RecyclerView
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// Adds a 1dp gap between rows. The last row gets none; see VerticalSpaceItemDecoration.
		mRecyclerView.addItemDecoration(
				new VerticalSpaceItemDecoration(DimensionHelper.convertOneDpToPixel(1, AudiovideoTvConfigActivity.this)));
		
		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		mRecyclerView.setHasFixedSize(true);
		
		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		
		vgFormContainer = findViewById(R.id.vgFormContainer);
		vgStateParamsContainer = findViewById(R.id.vgStateParamsContainer);
		// One RecyclerView shows sites first. runLoginTask later swaps in the device adapter.
		final LightingTorSiteItemAdapter myItemAdapter = new LightingTorSiteItemAdapter(AudiovideoTvConfigActivity.this);
		myItemAdapter.setOnItemClickListener(new LightingTorSiteItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				selectedSite = myItemAdapter.getItem(position);
				tryConnection();
			}
		});
		mSitesAdapter = myItemAdapter;
		
		final LightingTorDeviceItemAdapter deviceAdapter = new LightingTorDeviceItemAdapter(AudiovideoTvConfigActivity.this);
		deviceAdapter.setOnItemClickListener(new LightingTorDeviceItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				// Reads the mDevicesAdapter field. It is assigned below, before any row can be
				// clicked.
				selectedDevice = mDevicesAdapter.getItem(position);
				showForm();
			}
		});
		mDevicesAdapter = deviceAdapter;
		
		// use a linear layout manager
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		// the sites are listed first
		mRecyclerView.setAdapter(mSitesAdapter);
		
		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Extras can be null when the activity is started without any.
		if(extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// If they gave us an intent without the widget id, just bail.
		if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		
		// Reads the stored sites off the main thread. The DAL is closed in finally even if getAll
		// throws. In that case the result is null.
		getSitesTask = new AsyncTask<Void, Void, List<StockedSite>>() {
			@Override
			protected List<StockedSite> doInBackground(Void... params) {
				SiteDAL dal = null;
				List<StockedSite> sites = null;
				try {
					dal = new SiteDAL(AudiovideoTvConfigActivity.this);
					sites = dal.getAll();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dal != null)
						dal.close();
				}
				return sites;
			}
			
			@Override
			protected void onPostExecute(List<StockedSite> siteList) {
				super.onPostExecute(siteList);
				// With exactly one site the picker is skipped and the connection starts at once.
				// An empty or null list goes to the picker instead.
				if (siteList != null && siteList.size() == 1) {
					selectedSite = siteList.get(0);
					tryConnection();
				} else {
					loadingIcon.setVisibility(View.INVISIBLE);
					mSitesAdapter.setList(siteList);
				}
			}
		};
		getSitesTask.execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.appwidget_config_activity, menu);
		// OK is shown only while the label form is visible. showForm calls invalidateOptionsMenu
		// so this is evaluated again.
		menu.findItem(R.id.action_ok).setVisible(vgFormContainer != null && vgFormContainer.getVisibility() == View.VISIBLE);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_ok) {
			final Context context = AudiovideoTvConfigActivity.this;
			
			String widgetText = etLabel.getText().toString();
			// OK is visible only after showForm, which needs a device. A device list is only
			// loaded after a site has been chosen.
			saveTitlePref(context, mAppWidgetId, widgetText);
			
			saveDeviceKeyPref(context, mAppWidgetId, selectedDevice.getDevice_key(), selectedDevice.getDevc_clsid().toString());
			saveSiteIdPref(context, mAppWidgetId, selectedSite.getSiteID());
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// The widget is redrawn from the prefs just committed, before the host gets RESULT_OK.
			AudiovideoTvProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId);
			
			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			// The host matches the result to the placement by this id.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	// Write the label to the SharedPreferences object for this widget
	public static void saveTitlePref(Context context, int appWidgetId, String text) {
		// commit() writes synchronously, so the provider reads the new value right after.
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.putString(PREF_PREFIX_KEY_LABEL + appWidgetId, text);
		prefs.commit();
	}
	
	// Read the label from the SharedPreferences object for this widget.
	// If there is no preference saved, get the default from a resource
	public static String loadTitlePref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String titleValue = prefs.getString(PREF_PREFIX_KEY_LABEL + appWidgetId, null);
		if(titleValue != null) {
			return titleValue;
		} else {
			return context.getString(R.string.category_lightning);
		}
	}
	
	// Write the site id to the SharedPreferences object for this widget
	public static void saveSiteIdPref(Context context, int appWidgetId, long siteID) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// The site id is stored as a decimal string, so 17 becomes "17". loadSiteIdPref parses it
		// back.
		prefs.putString(PREF_PREFIX_KEY_SITE_ID + appWidgetId, siteID + "");
		prefs.commit();
	}
	
	// Read the site id from the SharedPreferences object for this widget.
	// If there is no preference saved, return 0
	public static long loadSiteIdPref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String siteIdValue = prefs.getString(PREF_PREFIX_KEY_SITE_ID + appWidgetId, null);
		if(siteIdValue != null) {
			// A stored value that is not a number throws NumberFormatException.
			return Long.parseLong(siteIdValue);
		} else {
			// Returns 0 when this widget never saved a site.
			return 0;
		}
	}
	
	// Write the device key and clsid to the SharedPreferences object for this widget
	public static void saveDeviceKeyPref(Context context, int appWidgetId, String key, String devcClsid) {
		// The key and clsid are written in one commit, so both land together.
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.putString(PREF_PREFIX_KEY_DEVICE_KEY + appWidgetId, key);
		prefs.putString(PREF_PREFIX_KEY_DEVICE_CLSID + appWidgetId, devcClsid);
		prefs.commit();
	}
	
	// Read the device key from the SharedPreferences object for this widget.
	// If there is no preference saved, return null
	public static String loadDeviceKeyPref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(PREF_PREFIX_KEY_DEVICE_KEY + appWidgetId, null);
	}
	
	// Read the device clsid from the SharedPreferences object for this widget.
	// If there is no preference saved, return null
	public static String loadDeviceClsidPref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(PREF_PREFIX_KEY_DEVICE_CLSID + appWidgetId, null);
	}
	
	/**
	 * Removes all four keys of this widget, not only the label.
	 */
	public static void deleteTitlePref(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.remove(PREF_PREFIX_KEY_LABEL + appWidgetId);
		prefs.remove(PREF_PREFIX_KEY_SITE_ID + appWidgetId);
		prefs.remove(PREF_PREFIX_KEY_DEVICE_KEY + appWidgetId);
		prefs.remove(PREF_PREFIX_KEY_DEVICE_CLSID + appWidgetId);
		prefs.commit();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// cancel(true) stops onPostExecute from running. Neither task then touches the views after
		// the screen has been destroyed.
		if (getSitesTask != null && getSitesTask.getStatus() != AsyncTask.Status.FINISHED)
			getSitesTask.cancel(true);
		if (getDevicesTask != null && getDevicesTask.getStatus() != AsyncTask.Status.FINISHED)
			getDevicesTask.cancel(true);
	}
	
	/**
	 * Picks LOCAL or REMOTE access, then logs in.
	 */
	private void tryConnection() {
		// Does nothing until a site is chosen.
		if (selectedSite == null)
			return;
		
		// On wifi, a site with no external address is reached locally and one with no internal
		// address remotely. With both addresses, the current SSID decides. Without wifi, access is
		// always remote.
		if (NetworkManager.IsWifiConnected(AudiovideoTvConfigActivity.this)) {
			if (selectedSite.getExternalAccess() == null || selectedSite.getExternalAccess().isEmpty()) {
				networkAccess = Session.NetworkAccessType.LOCAL;
				runLoginTask(selectedSite);
			} else if (selectedSite.getInternalAccess() == null || selectedSite.getInternalAccess().isEmpty()) {
				networkAccess = Session.NetworkAccessType.REMOTE;
				runLoginTask(selectedSite);
			} else {
				SsidDAL dal = null;
				List<String> ssids = null;
				List<String> localSsids = null;
				try {
					dal = new SsidDAL(AudiovideoTvConfigActivity.this);
					ssids = dal.getAll(selectedSite.getSiteID());
					localSsids = dal.getAllLocalSsid(selectedSite.getSiteID());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dal != null)
						dal.close();
				}
				
				// a known wifi of the site picks the access from its lists
				if (ssids.contains(NetworkManager.getSSID(AudiovideoTvConfigActivity.this))) {
					
					// An SSID in the site's local list means LOCAL. Any other known SSID means
					// REMOTE. An unknown SSID is reached remotely.
					if (localSsids.contains(NetworkManager.getSSID(AudiovideoTvConfigActivity.this))) {
						networkAccess = Session.NetworkAccessType.LOCAL;
					} else {
						networkAccess = Session.NetworkAccessType.REMOTE;
					}
					
					runLoginTask(selectedSite);
				} else {
					networkAccess = Session.NetworkAccessType.REMOTE;
					runLoginTask(selectedSite);
				}
			}
		} else {
			networkAccess = Session.NetworkAccessType.REMOTE;
			runLoginTask(selectedSite);
		}
	}
	
	/**
	 * networkAccess must be set before this call, because it is passed to the task.
	 */
	private void runLoginTask(StockedSite siteToLogIn) {
		loadingIcon.setVisibility(View.VISIBLE);
		
		// Asks only for AUDIOVIDEO devices of the selected site.
		getDevicesTask = new v2_RefreshDevicesFromCatgForWidgetTask(AudiovideoTvConfigActivity.this, networkAccess, DeviceCategoryEnum.AUDIOVIDEO.toString(), selectedSite);
		v2_RefreshDevicesFromCatgForWidgetTask.OnDeviceRefreshedListener onDeviceRefreshedListener = new v2_RefreshDevicesFromCatgForWidgetTask.OnDeviceRefreshedListener() {
			@Override
			public void onDeviceRefreshedListener(List<DeviceDescriptor> devices, ArrayList<Category> categories) {
				// Swaps the list from sites to the returned devices.
				loadingIcon.setVisibility(View.INVISIBLE);
				tvTitle.setText("TV");
				mDevicesAdapter.setList(devices);
				mRecyclerView.setAdapter(mDevicesAdapter);
			}
		};
		
		getDevicesTask.setOnDeviceRefreshedListener(onDeviceRefreshedListener);
		getDevicesTask.execute();
	}
	
	/**
	 * Replaces the list with the label form, prefilled with the device's label, and makes OK
	 * visible.
	 */
	private void showForm() {
		if (selectedDevice == null)
			return;
		tvTitle.setText(R.string.CLSID_LBL_LABEL);
		mRecyclerView.setVisibility(View.GONE);
		etLabel.setVisibility(View.VISIBLE);
		vgFormContainer.setVisibility(View.VISIBLE);
		loadingIcon.setVisibility(View.INVISIBLE);
		invalidateOptionsMenu();
		
		etLabel.setText(selectedDevice.getLabel());
	}
	
	/**
	 * Adds space below every item except the last. With 5 items, positions 0 to 3 get the gap.
	 */
	public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

		private final int mVerticalSpaceHeight;

		public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
			this.mVerticalSpaceHeight = mVerticalSpaceHeight;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			final int itemPosition = parent.getChildAdapterPosition(view);
			if (itemPosition != (parent.getAdapter().getItemCount() - 1))
				outRect.bottom = mVerticalSpaceHeight;
		}
	}
}
