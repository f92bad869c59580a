/*
 * Runs the setup screen for a scenario widget, which ends by storing the widget's label, scenario
 * key and site id. A background query lists the stored sites, and a single site is picked
 * automatically. tryConnection then chooses local or remote access and runLoginTask loads that
 * site's scenarios into the same list. Picking a scenario opens the label form, and the OK menu
 * action saves the three values, redraws the widget and returns RESULT_OK. The static save, load
 * and delete helpers let other classes read or clear the same per-widget preferences.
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
import android.widget.EditText;
import android.widget.TextView;

import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.v2_RefreshScenariosForWidgetTask;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.db.dao.SsidDAL;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.StockedSite;

import data.Session;

import java.util.ArrayList;
import java.util.List;

public class ScenarioConfigActivity extends AppCompatActivity {

	/**
	 * One preferences file is shared by all widgets, and each key is a prefix plus the widget id,
	 * so widget 42 keeps its label under "widgt_scenario_label_42".
	 */
	private static final String PREFS_NAME = "com.belritix.smartlib.widgets.ScenarioProvider";
	private static final String PREF_PREFIX_KEY_SITE_ID = "widgt_scenario_site_id_";
	private static final String PREF_PREFIX_KEY_SCENARIO_KEY =
			"widgt_scenario_key_";
	/**
	 * This stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID, and
	 * onCreate finishes the screen in that case.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;


	private static final String PREF_PREFIX_KEY_LABEL = "widgt_scenario_label_";

 	private EditText etLabel;
 	private View loadingIcon;
 	private TextView tvTitle;

	private LightingTorSiteItemAdapter mSitesAdapter;
	private ScenarioItemAdapter mScenarioAdapter;

	/**
	 * tryConnection sets this just before runLoginTask reads it to build the scenario task.
	 */
	private Session.NetworkAccessType networkAccess;
	/**
	 * Both selections are read by the OK action, which is only reachable after showForm has run
	 * with a non-null scenario.
	 */
	private Scenario selectedScenario;
	private StockedSite selectedSite;

	private android.support.v7.widget.RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;

	private View vgFormContainer;
	private View vgStateParamsContainer;

	/**
	 * Both tasks are kept in fields so that onDestroy can cancel whichever is still running.
	 */
	private AsyncTask<Void, Void, List<StockedSite>> getSitesTask;
	private v2_RefreshScenariosForWidgetTask getScenarioTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if the user presses the back button.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.activity_widgt_lamp);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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

 		tvTitle = findViewById(R.id.tvTitle);
 		etLabel = findViewById(R.id.etLabel);
 		loadingIcon = findViewById(R.id.loadingIcon);

		mRecyclerView = findViewById(R.id.recycler_view);
		// This adds a 1dp gap, converted to pixels for this screen, under every row except the
		// last.
		mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(DimensionHelper.convertOneDpToPixel(1f,this)));
		mRecyclerView.setHasFixedSize(true);

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

		vgFormContainer = findViewById(R.id.vgFormContainer);
		vgStateParamsContainer = findViewById(R.id.vgStateParamsContainer);


		final LightingTorSiteItemAdapter myItemAdapter = new LightingTorSiteItemAdapter(this);
		// Tapping a site stores it and starts the access choice and scenario load.
		myItemAdapter.setOnItemClickListener(new LightingTorSiteItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				selectedSite = myItemAdapter.getItem(position);
				tryConnection();
			}
		});
		mSitesAdapter = myItemAdapter;


		final ScenarioItemAdapter scenarioAdapter = new ScenarioItemAdapter(this);
		scenarioAdapter.setOnItemClickListener(new ScenarioItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// mScenarioAdapter is the same object as scenarioAdapter, so the position maps
				// into the list shown when the tap happened.
				selectedScenario = mScenarioAdapter.getItem(position);
				showForm();
			}
		});
		mScenarioAdapter = scenarioAdapter;

		mRecyclerView.setLayoutManager(mLayoutManager);
		// The list starts with sites, and runLoginTask later swaps in the scenario adapter on the
		// same RecyclerView.
		mRecyclerView.setAdapter(mSitesAdapter);

		//
		// If they gave us an intent without the widget id, just bail.
		//
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// finish() does not return from onCreate, so the site load below still starts, and
		// onDestroy cancels it if it is still running.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}



		getSitesTask = new AsyncTask<Void, Void, List<StockedSite>>() {

			@Override
			protected List<StockedSite> doInBackground(Void... params) {

				// sites stays null if the DAL throws, and onPostExecute then shows it like an
				// empty list.
				List<StockedSite> sites = null;
				SiteDAL dal = null;
				try {
					dal = new SiteDAL(ScenarioConfigActivity.this);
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
			protected void onPostExecute(List<StockedSite> stockedSites) {
				super.onPostExecute(stockedSites);

				// Only exactly one site skips the list: 1 site goes straight to tryConnection,
				// while null, 0 or 3 sites fill the list for a manual pick.
				if (stockedSites == null || stockedSites.size() != 1) {

					loadingIcon.setVisibility(View.INVISIBLE);

					mSitesAdapter.setList(stockedSites);
				} else {
					selectedSite = stockedSites.get(0);
					tryConnection();
				}
			}
		};

		getSitesTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.appwidget_config_activity, menu);
		// OK is shown only once the form is visible, and showForm calls invalidateOptionsMenu so
		// this runs again at that point.
		menu.findItem(R.id.action_ok).setVisible(vgFormContainer != null && vgFormContainer.getVisibility() == View.VISIBLE);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		if (item.getItemId() == R.id.action_ok) {

 			String label = etLabel.getText().toString();

			// All three values must be saved before updateAppWidget, because the widget draws from
			// these preferences.
			saveTitlePref(ScenarioConfigActivity.this,mAppWidgetId, label);
			saveScenarioKeyPref(ScenarioConfigActivity.this,mAppWidgetId,selectedScenario.getScenario_key());
			saveSiteIdPref(ScenarioConfigActivity.this,mAppWidgetId, selectedSite.getSiteID());

			ScenarioProvider.updateAppWidget(this, AppWidgetManager.getInstance(this), mAppWidgetId);

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// RESULT_OK replaces the RESULT_CANCELED set in onCreate and carries the same widget
			// id, so the host keeps the widget.
			setResult(RESULT_OK, resultValue);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);

 	}

	public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

		private final int mVerticalSpaceHeight;

		public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
			this.mVerticalSpaceHeight = mVerticalSpaceHeight;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
								   RecyclerView parent, RecyclerView.State state) {
			// Only the last adapter position gets no gap: with 3 items, positions 0 and 1 get the
			// bottom offset and position 2 does not.
			if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount()-1)
				outRect.bottom = mVerticalSpaceHeight;
		}
	}



	public static void saveTitlePref(Context context, int appWidgetId, String text) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.putString(PREF_PREFIX_KEY_LABEL + appWidgetId, text);
		// commit writes to storage before returning, so the values are in place when the widget is
		// redrawn right after.
		prefs.commit();
	}

	public static String loadTitlePref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A widget with no saved label falls back to the scenarios string resource.
		String label = prefs.getString(PREF_PREFIX_KEY_LABEL + appWidgetId, null);
		if (label != null) {
			return label;
		} else {
			return context.getString(R.string.CLSID_LBL_SCENARIOS);
		}
	}


	public static void saveSiteIdPref(Context context, int appWidgetId, long site_id) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// The id is stored as decimal text, e.g. 17 becomes "17", and loadSiteIdPref parses it
		// back with Long.parseLong.
		prefs.putString(PREF_PREFIX_KEY_SITE_ID + appWidgetId, site_id + "");
		prefs.commit();
	}

	public static long loadSiteIdPref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String site_id = prefs.getString(PREF_PREFIX_KEY_SITE_ID + appWidgetId, null);
		if (site_id != null) {
			return Long.parseLong(site_id);
		} else {
			// 0 is returned when this widget has no saved site.
			return 0;
		}
	}

	public static void saveScenarioKeyPref(Context context, int appWidgetId, String scenario_key) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.putString(PREF_PREFIX_KEY_SCENARIO_KEY + appWidgetId, scenario_key);
		prefs.commit();
	}


	public static String loadScenarioKeyPref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// null means no scenario has been saved for this widget id.
		String scenarioKey = prefs.getString(PREF_PREFIX_KEY_SCENARIO_KEY + appWidgetId, null);
		if (scenarioKey != null) {
			return scenarioKey;
		} else {
			return null;
		}
	}

	public static void deleteTitlePref(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// All three keys of the one widget id are removed, not only the label.
		prefs.remove(PREF_PREFIX_KEY_LABEL + appWidgetId);
		prefs.remove(PREF_PREFIX_KEY_SITE_ID + appWidgetId);
		prefs.remove(PREF_PREFIX_KEY_SCENARIO_KEY + appWidgetId);
		prefs.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pending loads are cancelled when the screen is destroyed. A cancelled AsyncTask does not call
		// onPostExecute, so no UI update arrives afterwards.
		if (getSitesTask != null && getSitesTask.getStatus() != AsyncTask.Status.FINISHED)
			getSitesTask.cancel(true);

		if (getScenarioTask != null && getScenarioTask.getStatus() != AsyncTask.Status.FINISHED)
			getScenarioTask.cancel(true);
	}

	/**
	 * tryConnection does nothing until a site is selected, and every other path sets networkAccess
	 * and calls runLoginTask.
	 */
	private void tryConnection() {
		if (selectedSite == null)
			return;

		if (NetworkManager.IsWifiConnected(this)) {
			// A site with no external address is reached locally, and one with no internal address
			// is reached remotely.
			if (selectedSite.getExternalAccess() == null || selectedSite.getExternalAccess().isEmpty()) {
				networkAccess = Session.NetworkAccessType.LOCAL;
				runLoginTask(selectedSite);
			} else if (selectedSite.getInternalAccess() == null || selectedSite.getInternalAccess().isEmpty()) {
				networkAccess = Session.NetworkAccessType.REMOTE;
				runLoginTask(selectedSite);
			} else {
				// When the site has both addresses, the choice rests on the SSID lists stored for
				// the site and the currently joined SSID.
				SsidDAL dal = null;
				List<String> localSsids = null;
				List<String> ssids = null;
				try {
					dal = new SsidDAL(this);
					ssids = dal.getAll(selectedSite.getSiteID());
					localSsids = dal.getAllLocalSsid(selectedSite.getSiteID());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dal != null)
						dal.close();
				}

				// An SSID listed for the site picks the access from its lists. Any other Wi-Fi
				// network is reached remotely.
				if (ssids.contains(NetworkManager.getSSID(this))) {

					// If the current SSID is in the site's list, it gives LOCAL when it is also in
					// the local list and REMOTE otherwise.
					if (localSsids.contains(NetworkManager.getSSID(this))) {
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
			// Without Wi-Fi the site is always reached remotely.
			networkAccess = Session.NetworkAccessType.REMOTE;
			runLoginTask(selectedSite);
		}
	}

	private void runLoginTask(StockedSite site) {

		// The spinner stays visible until the listener below hides it once scenarios arrive.
		loadingIcon.setVisibility(View.VISIBLE);

		getScenarioTask = new v2_RefreshScenariosForWidgetTask(ScenarioConfigActivity.this, networkAccess, site);
		v2_RefreshScenariosForWidgetTask.OnScenariosRefreshedListener listener = new v2_RefreshScenariosForWidgetTask.OnScenariosRefreshedListener() {
			@Override
			public void onScenariosRefreshedListener(ArrayList<Scenario> scenariosfromTask) {

				ArrayList<Scenario> scenariosToUse = new ArrayList<>();
				for (Scenario scenario : scenariosfromTask) {
					// Scenarios with a null label or a label containing "{" are dropped, so
					// "Morning" is listed and "{x}" is not.
					if (!(scenario.getLabel() == null || scenario.getLabel().contains("{"))) {
						scenariosToUse.add(scenario);
					}
				}


				loadingIcon.setVisibility(View.INVISIBLE);

				tvTitle.setText(R.string.CLSID_LBL_SCENARIOS);
				mScenarioAdapter.setList(scenariosToUse);

				// Swapping the adapter replaces the site rows with scenario rows, and the title
				// changes to match.
				mRecyclerView.setAdapter(mScenarioAdapter);
			}
		};
		getScenarioTask.setOnScenariosRefreshedListener(listener);

		getScenarioTask.execute();
	}

	private void showForm() {

		if( selectedScenario == null )
			return;
		
		tvTitle.setText(R.string.CLSID_LBL_LABEL);


		// The list is hidden and the label field shown in its place, so the same screen turns into
		// the form.
		mRecyclerView.setVisibility(View.GONE);
		etLabel.setVisibility(View.VISIBLE);
		loadingIcon.setVisibility(View.INVISIBLE);

		vgFormContainer.setVisibility(View.VISIBLE);
		invalidateOptionsMenu();
		// The label field starts with the scenario's own label, which the user can edit before
		// pressing OK.
		etLabel.setText(selectedScenario.getLabel());

	}


}
