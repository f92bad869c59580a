/*
 * Lists the scenarios carried by a LoginNFCResult and lets the user bind the current tag to one of
 * them. Tapping a row starts NFCSaveTask with the login result and the scenario key and label.
 * saveTagCallBack clears the application UID and, if a label came back, confirms the save and
 * restarts at the splash screen. Pressing back flags the sites listing for a refresh.
 */
package com.belritix.smartlib.activities.nfc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.SplashScreen;
import com.belritix.smartlib.activities.adapter.ScenarioListingAdapter;
import com.belritix.smartlib.asynchronous.nfc.NFCSaveTask;
import com.belritix.smartlib.base.BaseActivity;
import com.belritix.smartlib.model.LoginNFCResult;
import com.belritix.smartlib.model.Scenario;

public class NFCScenarioListing extends BaseActivity {

	/*
	 * Constants
	 */
	public static final String LOGIN_RESULT = "LOGIN_RESULT";

	/*
	 * Attributes
	 */
	private LoginNFCResult loginResult;

	/*
	 * Components
	 */
	public ScenarioListingAdapter scenarioListingAdapter;

	/*
	 * On generic back key manual management
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The refresh flag is set and then the default handling runs, so back still closes the
			// activity.
			this.getBaseApplication().setRefreshSitesListing(true);
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * On creation management
	 * 
	 * @see com.belritix.smartlib.base.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		this.setContentView(R.layout.nfc_activity_scenarios);

		//Title
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().setTitle(this.getString(R.string.dashboard_scenarios));
		}

		Intent intent = this.getIntent();
		if (intent != null) {
			// The login result arrives as a Serializable under LOGIN_RESULT; a missing extra
			// leaves loginResult null.
			this.loginResult = (LoginNFCResult) intent.getSerializableExtra(NFCScenarioListing.LOGIN_RESULT);
		}

		if (this.loginResult != null) {
			// The UID from the login result replaces any UID already in the application.
			this.getBaseApplication().setUid(this.loginResult.getUid());
		}

		ListView lvScenarios = (ListView) this.findViewById(R.id.lvScenarios);
		lvScenarios.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The adapter field is read at click time; it is assigned later in onCreate but
				// before the list can show any row.
				Scenario scenario = scenarioListingAdapter.getItem(position);
				if (scenario != null) {
					NFCSaveTask nfcSaveTask = new NFCSaveTask(NFCScenarioListing.this, loginResult, scenario.getScenario_key(), scenario.getLabel());
					//We lauch the asynchronous task
					nfcSaveTask.execute();
				}

			}
		});

		if (this.loginResult != null) {
			this.scenarioListingAdapter = new ScenarioListingAdapter(this, this.loginResult.getScenarios());
			this.scenarioListingAdapter.setScenarios(this.loginResult.getScenarios(), false);
		} else {
			// With no login result the adapter gets a null scenario list.
			this.scenarioListingAdapter = new ScenarioListingAdapter(this, null);
		}

		lvScenarios.setAdapter(this.scenarioListingAdapter);
	}

	/**
	 * Confirms the tag was saved, then goes back to the splash screen
	 * 
	 * @param scenLabel label of the saved scenario
	 */
	public void saveTagCallBack(String scenLabel) {

		// The UID is cleared whether or not the save returned a label.
		this.getBaseApplication().setUid(null);

		// A null label shows no dialog and leaves the user on this screen.
		if (scenLabel != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.nfc_save_to).replace(this.getString(R.string.nfc_scenar_label_to_replace), scenLabel))
			.setCancelable(false)
			.setPositiveButton(this.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					Intent intent = new Intent(NFCScenarioListing.this, SplashScreen.class);

					// NEW_TASK with CLEAR_TOP restarts the app at the splash screen, and finish()
					// removes this listing.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					NFCScenarioListing.this.startActivity(intent);
					NFCScenarioListing.this.finish();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show(); 
		}
	}

}
