/*
 * Takes a scanned NFC tag from its arrival to running the scenario bound to it. A tag arrives
 * either with the launching intent (onCreate) or, while the activity is in the foreground, through
 * foreground dispatch delivered to onNewIntent. Both paths clear the UID in the shared
 * BaseApplication, store the new UID and Tag there, and start NFCCheckExistenceTask.
 * checkNFCExistence then handles the outcome: it asks the user before running
 * NFCExecuteScenarioTask, or runs it at once when the auto preference is set. When the tag is not
 * known it shows an error icon, or opens the stored sites list or site discovery.
 */
package com.belritix.smartlib.activities.nfc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.PasswordSelection;
import com.belritix.smartlib.activities.v2_SiteDiscoverActivity;
import com.belritix.smartlib.activities.v2_SiteListActivity;
import com.belritix.smartlib.asynchronous.nfc.NFCCheckExistenceTask;
import com.belritix.smartlib.asynchronous.nfc.NFCExecuteScenarioTask;
import com.belritix.smartlib.base.BaseActivity;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.model.NFCCheckExistenceResult;
import com.belritix.smartlib.model.StockedSite;

import helpers.StringHelper;

import java.util.ArrayList;

/*
 * NFCLoader belongs to the NFC Core.
 * 
 * Default Activity, displayed when only scanning NFC tag
 * 
 * Manage several events : 
 * 
 * - NFC Listener (enable/disable dispatch)
 * - Incoming Tag
 * - Check of NFC tag existence, once read
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class NFCLoader extends BaseActivity {

	/*
	 * NFC
	 */
	private NfcAdapter nfcAdapter; 
	private PendingIntent nfcPendingIntent; 
	/**
	 * Each inner array is one alternative: a tag matches if it supports every tech in any one
	 * inner array, so here either NfcV or Ndef is enough.
	 */
	private String[][] nfcTechLists;
	/**
	 * Only the TECH_DISCOVERED action is filtered, which is why nfcTechLists is needed to narrow
	 * the tags that get dispatched.
	 */
	private IntentFilter[] nfcFilters;

	/*
	 * Components
	 */
	private AlertDialog nfcDialog;
	/**
	 * ivScan marks a tag that was found and matched, and ivNfcError marks a read with no UID;
	 * checkNFCExistence hides both before showing one of them.
	 */
	private ImageView ivScan = null;
	private ImageView ivNfcError;

	/*
	 * Init components
	 * 
	 * @see com.belritix.smartlib.base.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.nfc_activity_loader);

		this.ivScan = (ImageView) this.findViewById(R.id.ivScan);
		this.ivNfcError = (ImageView) this.findViewById(R.id.ivNfcError);

		this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		//No NFC on this device: leave the application
		if (this.nfcAdapter == null) {
			Toast.makeText(this, this.getString(R.string.nfc_is_not_available), Toast.LENGTH_LONG).show();
			finish();
			System.exit(0);
			// The return keeps the rest of onCreate from running against a null adapter.
			return;
		}

		this.prepareNfcConfiguration();

		BaseApplication application = (BaseApplication) this.getApplication();
		// The UID is cleared before the launch tag is read, so a UID left from an earlier scan is
		// not reused; with no tag in the intent it stays null.
		application.setUid(null);

		this.processNFCTag(application);

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Any confirmation dialog left from an earlier tag is closed when the activity comes back.
		if (this.nfcDialog != null && this.nfcDialog.isShowing()) {
			this.nfcDialog.dismiss();
		}

		// FLAG_ACTIVITY_SINGLE_TOP sends dispatched tag intents to this running instance through
		// onNewIntent instead of stacking a new activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		if (this.nfcAdapter != null) {
			// Foreground dispatch only works while the activity is resumed, so it is turned on
			// here and off again in onPause.
			this.nfcAdapter.enableForegroundDispatch(this, pendingIntent, this.nfcFilters, this.nfcTechLists);
		}
	}

	@Override 
	protected void onPause() {

		if (this.nfcDialog != null && this.nfcDialog.isShowing()) {
			this.nfcDialog.dismiss();
		}

		super.onPause(); 

		if (this.nfcAdapter != null) {
			// Dispatch has to be turned off before the activity leaves the foreground.
			this.nfcAdapter.disableForegroundDispatch(this);
		}
	} 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/*
		 * On admin request result, check the tag again with the password
		 */
		if (requestCode == PasswordSelection.PASSWORD_SELECTION_RESULT && resultCode == Activity.RESULT_OK && data != null) {

			// The password comes from PasswordSelection under INTENT_PASSWORD; other request
			// codes, cancelled results and null data start no new check.
			String password = data.getStringExtra("INTENT_PASSWORD");

			NFCCheckExistenceTask checkExistence = new NFCCheckExistenceTask(this, password);
			checkExistence.execute();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		if (this.nfcDialog != null && this.nfcDialog.isShowing()) {
			this.nfcDialog.dismiss();
		}

		String action = intent.getAction();

		BaseApplication application = (BaseApplication) this.getApplication();
		// Each new intent resets the UID first, so an intent without EXTRA_TAG leaves it null and
		// no check is started.
		application.setUid(null);

		//Retrieve NFC Tag
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		processNFCTag(application, tag);
	}

	@Override
	protected void onDestroy() {

		if (this.nfcDialog != null && this.nfcDialog.isShowing()) {
			this.nfcDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Stores the tag and its UID, then checks whether the tag is known
	 * 
	 * @param application
	 * @param tag
	 */
	private void processNFCTag(BaseApplication application, Tag tag) {

		//Check UID tag
		if (tag != null) {

			// The UID is stored as a string that StringHelper builds from the tag id bytes, and
			// the Tag object is stored next to it in the application.
			application.setUid(StringHelper.ConvertHexByteArrayToString(tag.getId()));
			application.setCurrentTag(tag);

			if (this.nfcDialog != null && this.nfcDialog.isShowing()) {
				this.nfcDialog.dismiss();
			}

			// This constructor carries no password; the result comes back through
			// checkNFCExistence.
			NFCCheckExistenceTask checkExistence = new NFCCheckExistenceTask(this);
			checkExistence.execute();
		}
	}

	/**
	 * Processes the tag carried by the launching intent
	 * 
	 * @param application
	 */
	private void processNFCTag(BaseApplication application) {
		//Retrieve NFC Tag
		Tag tag = this.getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);

		//Check UID tag
		this.processNFCTag(application, tag);
	}

	/**
	 * Builds the foreground dispatch configuration
	 */
	private void prepareNfcConfiguration() {

		//Create NFC Intent
		this.nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		this.nfcFilters = new IntentFilter[] {
				new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
		};

		this.nfcTechLists = new String[][] { new String[] { NfcV.class.getName() },  new String[] { Ndef.class.getName() } };
	}

	/*
	 * Callback functions
	 */

	public void checkNFCExistence(NFCCheckExistenceResult result, String password) {

		// Both icons are hidden first, so at most one of them is visible after this call.
		this.ivScan.setVisibility(View.GONE);
		this.ivNfcError.setVisibility(View.GONE);

		if (result != null) {

			// The password is attached to the result so the execution task receives it; after a
			// plain scan it is null.
			result.setPassword(password);

			this.ivScan.setVisibility(View.VISIBLE);

			SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_exposedPreferences), Context.MODE_PRIVATE);
			// The preference defaults to false, so the user is asked to confirm unless automatic
			// execution was turned on.
			boolean isNfcAuto = prefs.getBoolean(this.getString(R.string.preferences_exposedPreferences_nfc_auto), false);

			if (!isNfcAuto) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The placeholder string inside nfc_execute is replaced with the scenario label.
				builder.setMessage(this.getString(R.string.nfc_execute).replace(this.getString(R.string.nfc_scenar_label_to_replace), result.getScenarioLabel()))
				.setCancelable(false)
				.setPositiveButton(this.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						//We launch the asynchronous task
						NFCExecuteScenarioTask taskExecution = new NFCExecuteScenarioTask(NFCLoader.this, result);
						taskExecution.execute();
					}
				}).setNegativeButton(this.getString(R.string.common_no), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});

				// The previous dialog is closed before its reference is replaced, so no dialog
				// stays on screen without a reference.
				if (this.nfcDialog != null && this.nfcDialog.isShowing()) {
					this.nfcDialog.dismiss();
				}

				// show() can throw when the activity's window is no longer valid; the error is
				// printed and no dialog appears.
				try {
					this.nfcDialog = builder.create();
					this.nfcDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				NFCExecuteScenarioTask taskExecution = new NFCExecuteScenarioTask(this, result);
				taskExecution.execute();
			}

		} else {

			//Unknown tag: open the stored sites list, or the site discovery if none
			if (((BaseApplication) this.getApplication()).getUid() == null || ((BaseApplication) this.getApplication()).getUid().length() == 0) {
				//nfc re-enter device
				this.ivNfcError.setVisibility(View.VISIBLE);

			} else {

				// It starts as null so that the finally block closes the DAL only if it was
				// opened.
				SiteDAL siteDAL = null;

				try {

					siteDAL = new SiteDAL(this);
					ArrayList<StockedSite> sites = siteDAL.getAll();

					Intent intent = null;
					// With zero stored sites the user goes to discovery; otherwise the list
					// activity gets the sites as SITE_ARRAY inside a Bundle under the extra
					// "bundle".
					if (sites.isEmpty()) {
						intent = new Intent(this, v2_SiteDiscoverActivity.class);
					} else {
						intent = new Intent(this, v2_SiteListActivity.class);

						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("SITE_ARRAY", sites);

						intent.putExtra("bundle", bundle);
					}
					// NEW_TASK with CLEAR_TOP starts the target as the new top of its task, and
					// finish() then removes this loader.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

					startActivity(intent);
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The DAL is closed whether the lookup succeeded or threw.
					if (siteDAL != null)
						siteDAL.close();
				}

			}
		}
	}

}
