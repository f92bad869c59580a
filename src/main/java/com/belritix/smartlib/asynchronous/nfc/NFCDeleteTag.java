/*
 * Deletes the tag file for one id, then reads every remaining file whose name starts with the nfc
 * prefix and returns their parsed values to TagNFCEdition. Deletion runs before the listing, so
 * the removed tag is left out of the result. One unreadable file turns the whole result into null
 * rather than a partial list.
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

public class NFCDeleteTag extends AsyncTask<Void, Void, ArrayList<NFCCheckExistenceResult>> {
	private TagNFCEdition activity;
	private String idTag;

	public NFCDeleteTag(TagNFCEdition activity, String idTag) {
		this.activity = activity;
		this.idTag = idTag;
	}

	@Override
	protected ArrayList<NFCCheckExistenceResult> doInBackground(Void... params) {
		ArrayList<NFCCheckExistenceResult> result = new ArrayList<NFCCheckExistenceResult>();
		try {
			// Context.deleteFile returns false for a missing file instead of throwing, so an
			// unknown id still produces the listing.
			activity.deleteFile(activity.getString(R.string.nfc_file_prefix) + idTag);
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
		activity.deleteNFCTagCallBack(result);
	}
}
