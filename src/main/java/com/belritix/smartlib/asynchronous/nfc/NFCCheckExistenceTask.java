/*
 * Reads the saved tag file for the app's current uid in the background and hands its parsed values
 * to the activity that started the task. The file name is the nfc_file_prefix string followed by
 * the uid, and its JSON must hold an array under the nfc_values key. Any read or parse failure
 * gives null, which reaches the callback unchanged.
 */
package com.belritix.smartlib.asynchronous.nfc;

import android.app.Activity;
import android.os.AsyncTask;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.nfc.NFCLoader;
import com.belritix.smartlib.activities.nfc.TagNFCSaveScenario;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.NFCCheckExistenceResult;

import org.json.JSONObject;

public class NFCCheckExistenceTask extends
		AsyncTask<Void, Void, NFCCheckExistenceResult> {
	private Activity activity;
	/**
	 * Only passed on to NFCLoader's callback; the one-argument constructor leaves it null.
	 */
	private String password;

	/**
	 * Constructor with password
	 * 
	 * @param activity
	 * @param password
	 */
	public NFCCheckExistenceTask(Activity activity, String password) {
		this.activity = activity;
		this.password = password;
	}

	/**
	 * Default Constructor
	 * 
	 * @param activity
	 */
	public NFCCheckExistenceTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected NFCCheckExistenceResult doInBackground(Void... params) {
		try {
			JSONObject object = new JSONObject(Global.returnFileContent(
					activity, activity.getString(R.string.nfc_file_prefix)
							+ ((BaseApplication) activity.getApplication())
									.getUid()));
			return new NFCCheckExistenceResult(
					object.getJSONArray(activity.getString(R.string.nfc_values)));
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(NFCCheckExistenceResult result) {
		// The starting activity must be an NFCLoader or a TagNFCSaveScenario, because every other
		// type goes to the cast in the else branch.
		if (activity instanceof NFCLoader)
			((NFCLoader) activity).checkNFCExistence(result, password);
		else
			((TagNFCSaveScenario) activity).checkNFCExistence(result);
	}
}
