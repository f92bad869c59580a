/*
 * Saves the chosen scenario as an NFC tag record. It combines the login result, the scenario key
 * and label, the app uid and the current network access type. It then writes the record as JSON
 * under nfc_values to a file named with the nfc prefix plus the uid. The scenario label is
 * returned as the success value and null as the failure value. The callback goes to
 * NFCScenarioListing or, otherwise, to TagNFCSaveScenario.
 */
package com.belritix.smartlib.asynchronous.nfc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.nfc.NFCScenarioListing;
import com.belritix.smartlib.activities.nfc.TagNFCSaveScenario;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.LoginNFCResult;
import com.belritix.smartlib.model.NFCCheckExistenceResult;

import data.Session;

import org.json.JSONObject;

public class NFCSaveTask extends AsyncTask<Void, Void, String> {
	private Activity activity;
	private LoginNFCResult loginResult;
	private String scenarioKey;
	private String scenarioLabel;
	private ProgressDialog progressDialog;

	public NFCSaveTask(Activity activity, LoginNFCResult loginResult,
			String scenarioKey, String scenarioLabel) {
		this.activity = activity;
		this.loginResult = loginResult;
		this.scenarioKey = scenarioKey;
		this.scenarioLabel = scenarioLabel;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, activity
				.getString(R.string.common_loading_title), activity
				.getString(R.string.common_loading_content));
	}

	@Override
	protected String doInBackground(Void... params) {
		try {

			JSONObject object = new JSONObject();
			// Session must already hold a network access type; if getNetworkAccessType returned
			// null, toString would throw and the task would return null.
			NFCCheckExistenceResult result = new NFCCheckExistenceResult(
					((BaseApplication) activity.getApplication()).getUid(),
					Long.valueOf(loginResult.getSiteId()),
					loginResult.getSite_key(),
					loginResult.getInternalAccess(),
					loginResult.getExternalAccess(),
					loginResult.getExternalPort(),
					loginResult.getUser_key(),
					scenarioKey,
					"",
					loginResult.getLabel(),
					loginResult.getUser(), loginResult.getUser_picture_key(),
					loginResult.getUser_picture_url(),
					loginResult.getPicture_key(),
					loginResult.getPicture_url(), scenarioLabel, Session
							.getInstance().getNetworkAccessType().toString());
			object.put(activity.getString(R.string.nfc_values),
					result.serialize());
			// The file name uses the same prefix-plus-uid rule that NFCCheckExistenceTask reads
			// and NFCDeleteTag deletes by.
			Global.writeIntoFile(activity, object.toString(), activity
					.getString(R.string.nfc_file_prefix)
					+ ((BaseApplication) activity.getApplication()).getUid());
			return scenarioLabel;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null)
			progressDialog.cancel();
		// Any activity that is not an NFCScenarioListing must be a TagNFCSaveScenario for this
		// cast to succeed.
		if (activity instanceof NFCScenarioListing)
			((NFCScenarioListing) activity).saveTagCallBack(result);
		else
			((TagNFCSaveScenario) activity).saveTagCallBack(result);

	}

}
