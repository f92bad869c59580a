/*
 * Lets the user write a chosen scenario to an NFC tag. onCreate starts the scan animation, reads
 * the scenario key and label from the launching intent and prepares the tech filters. onResume and
 * onPause turn foreground dispatch on and off, so tags scanned while the screen is in front arrive
 * in onNewIntent. onNewIntent stores the tag and its hex uid in BaseApplication, writes a
 * one-record NDEF message when the tag supports Ndef, and starts NFCCheckExistenceTask.
 * checkNFCExistence asks for confirmation and runs NFCSaveTask with the stored uid, and
 * saveTagCallBack reports the saved title and closes the screen.
 */
package com.belritix.smartlib.activities.nfc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.nfc.NFCCheckExistenceTask;
import com.belritix.smartlib.asynchronous.nfc.NFCSaveTask;
import com.belritix.smartlib.base.BaseActivity;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.LoginNFCResult;
import com.belritix.smartlib.model.NFCCheckExistenceResult;
import com.belritix.smartlib.model.Scenario;

import helpers.StringHelper;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 *         An NFC activity for saving scenarios on NFC tags.
 *         Allow to :
 *         <li/> Save a scenario to a tag
 *         <li/> Replace a scenario by another
 */

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class TagNFCSaveScenario extends BaseActivity
{
	/**
	 * Null when the device has no NFC; onCreate then finishes, and onResume and onPause check for
	 * null before using it.
	 */
	private NfcAdapter nfcAdapter;
	private String scenarioKey;
	private String scenarioLabel;
	private IntentFilter[] nfcFilters;
	private String[][] nfcTechLists;
	/**
	 * The confirmation dialog from checkNFCExistence, kept so onResume, onPause, onDestroy and the
	 * next confirmation can dismiss it.
	 */
	private AlertDialog nfcDialog;
	
	private View ivNfcError;

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		setContentView(R.layout.nfc_activity_loader);

		ImageView image = (ImageView) findViewById(R.id.ivScan);
		image.setBackgroundResource(R.drawable.nfc);
		// The cast holds only if R.drawable.nfc is an animation drawable; another drawable type
		// throws ClassCastException here.
		AnimationDrawable animatonDrawable = (AnimationDrawable) image.getBackground();
		animatonDrawable.start();
		
		ivNfcError = findViewById(R.id.ivNfcError);
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		if(nfcAdapter == null)
		{
			Toast.makeText(this, R.string.nfc_is_not_available, Toast.LENGTH_LONG).show();
			// Returning here skips the rest of setup, so the scenario fields and the filters stay
			// null.
			finish();
			return;
		}

		Intent intentFromActivity = getIntent();

		if(intentFromActivity != null)
		{
			// The scenario and favourite screens send the Scenario under "intent_scenario"; the
			// dashboard's onShowNFC sends its key and label. Passed as they are to NFCSaveTask.
			Scenario scenario = (Scenario) intentFromActivity.getSerializableExtra("intent_scenario");
			// If neither extra is present, both the key and the label stay null.
			scenarioKey = scenario != null ? scenario.getScenario_key() : intentFromActivity.getStringExtra("intent_scenario_key");
			scenarioLabel = scenario != null ? scenario.getLabel() : intentFromActivity.getStringExtra("intent_scenario_label");
		}
		
		nfcFilters = new IntentFilter[] {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };
		// Each inner array is a separate alternative, and a tag matches when it supports every
		// tech in one of them. A tag offering any one of NfcA, NfcB, NfcF, NfcV or Ndef is
		// therefore dispatched.
		nfcTechLists = new String[][] { new String[] { NfcA.class.getName() }, new String[] { NfcB.class.getName() }, new String[] { NfcF.class.getName() }, new String[] { NfcV.class.getName() }, new String[] { Ndef.class.getName()} };
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(nfcDialog != null && nfcDialog.isShowing())
			nfcDialog.dismiss();
		
		// FLAG_ACTIVITY_SINGLE_TOP makes a scanned tag come back to this running instance through
		// onNewIntent instead of starting a new one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		if(nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, nfcFilters, nfcTechLists);
	}

	@Override
	protected void onPause()
	{
		if(nfcDialog != null && nfcDialog.isShowing())
			nfcDialog.dismiss();
				
		// Dispatch is turned off before super.onPause, matching its enabling in onResume, so tags
		// are captured only while this screen is resumed.
		if(nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
		
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String action = intent.getAction();

		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action))
		{
			BaseApplication baseApplication = getBaseApplication();
			// Cleared first so an intent without a tag leaves no uid from an earlier scan behind.
			baseApplication.setUid(null);
			
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			if(tag != null)
			{
				baseApplication.setCurrentTag(tag);

				BaseApplication  application = (BaseApplication) getApplication();
				// The tag id bytes are stored as a hex string; checkNFCExistence and NFCSaveTask
				// read this uid back from the application.
				application.setUid(StringHelper.ConvertHexByteArrayToString(tag.getId()));
				
				// create the records
				NdefRecord[] records;
				NdefRecord inlined = null;

				// For an absolute-URI record the URI goes in the type field; the id and payload
				// are empty.
				inlined = new NdefRecord( NdefRecord.TNF_ABSOLUTE_URI, "http://www.vendor.example".getBytes(Charset.forName("US-ASCII")),new byte[0], new byte[0]);

				records = new NdefRecord[]
				{
					inlined
				};

				// Ndef.get returns null for tags without NDEF support; writing is then skipped,
				// but the existence check below still runs.
				Ndef ndef = Ndef.get(tag);
				
				if(ndef != null) 
				{
					try 
					{
						// The tag must be connected before writing; close in finally runs whether
						// the write succeeds or throws.
						ndef.connect();
						NdefMessage message = new NdefMessage(records);
						ndef.writeNdefMessage(message);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (FormatException e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							ndef.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}

				// Runs whether or not the write above succeeded.
				NFCCheckExistenceTask nfcCheckExistenceTask = new NFCCheckExistenceTask(this);
				nfcCheckExistenceTask.execute();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		if(nfcDialog != null && nfcDialog.isShowing())
			nfcDialog.dismiss();
		
		super.onDestroy();
	}
	
	/**
	 * Save tag callBack.
	 *
	 * @param scenarioTitle the saved scenario title
	 */
	public void saveTagCallBack(String scenarioTitle)
	{
		// A null title shows nothing and leaves the screen open.
		if(scenarioTitle != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The message is the nfc_save_to text with its placeholder string replaced by the
			// scenario title.
			builder.setMessage(getString(R.string.nfc_save_to).replace(getString(R.string.nfc_scenar_label_to_replace), scenarioTitle)).setCancelable(false).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					TagNFCSaveScenario.this.finish();
				}
			});
	
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Called when the tag existence check ends; asks to confirm saving the scenario on the tag when a tag uid is known.
	 *
	 * @param result the check result
	 */
	public void checkNFCExistence(NFCCheckExistenceResult result)
	{
		View image_scan = findViewById(R.id.ivScan);
		image_scan.setVisibility(View.GONE);
		ivNfcError.setVisibility(View.GONE);
		
		// Confirmation is offered only when onNewIntent stored a non-empty uid.
		if(((BaseApplication)getApplication()).getUid() != null && ((BaseApplication)getApplication()).getUid().length() != 0)
		{
			image_scan.setVisibility(View.VISIBLE);

			ivNfcError.setVisibility(View.GONE);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.nfc_replace)).setCancelable(false).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					ResourcesSingleton.getInstance().refreshScenarios = true;
					
					// The uid stored by onNewIntent identifies the tag; scenarioKey and
					// scenarioLabel are those read in onCreate.
					NFCSaveTask tagNFCSaveTask = new NFCSaveTask(TagNFCSaveScenario.this, new LoginNFCResult(getBaseApplication().getCurrentSite(), null, getBaseApplication().getUid()), scenarioKey, scenarioLabel);
					tagNFCSaveTask.execute();
				}
			}).setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.cancel();
				}
			});
			
			// Any earlier confirmation is dismissed so that only one shows at a time.
			if(nfcDialog != null && nfcDialog.isShowing())
				nfcDialog.dismiss();
			
			nfcDialog = builder.create();
			nfcDialog.show();
		}
		else
		{
			// With no uid, only the error image stays visible.
			ivNfcError.setVisibility(View.VISIBLE);
			image_scan.setVisibility(View.GONE);
		}
	}
}
