/*
 * Lists every file in the app's files directory whose name starts with the nfc prefix and parses
 * the JSON array under nfc_values in each. The list goes to TagNFCEdition.loadNFCTagCallBack, in
 * the order that listFiles returns the files. No matching files give an empty list. Any read or
 * parse error gives null instead of a partial list.
 */
package com.belritix.smartlib.asynchronous.nfc;

import android.os.AsyncTask;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.nfc.TagNFCEdition;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.NFCCheckExistenceResult;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class NFCLoadTask extends AsyncTask<Void, Void, ArrayList<NFCCheckExistenceResult>> {
	private TagNFCEdition activity;

	public NFCLoadTask(TagNFCEdition activity) {
		this.activity = activity;
	}

	@Override
	protected ArrayList<NFCCheckExistenceResult> doInBackground(Void... params) {
		ArrayList<NFCCheckExistenceResult> result = new ArrayList<NFCCheckExistenceResult>();
		try {
			for (File f : activity.getFilesDir().listFiles()) {
				if (f.getName().startsWith(activity.getString(R.string.nfc_file_prefix)))
					result.add(new NFCCheckExistenceResult(new JSONObject(Global.
							returnFileContent(
									activity,
									f.getName())).getJSONArray(activity.getString(R.string.nfc_values))));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(ArrayList<NFCCheckExistenceResult> result) {
		activity.loadNFCTagCallBack(result);
	}
}
