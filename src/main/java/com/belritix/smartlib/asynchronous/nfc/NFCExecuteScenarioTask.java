/*
 * Runs the scenario stored on a tag against its site. First it logs in over HTTPS to get a session
 * key, then it calls the execute-action service with that key and the tag's scenario key. A
 * progress dialog covers the time from onPreExecute to onPostExecute. On success the app uid is
 * cleared and the loader activity finishes. On any other outcome an error toast is shown.
 */
package com.belritix.smartlib.asynchronous.nfc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.PasswordSelection;
import com.belritix.smartlib.activities.nfc.NFCLoader;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.NFCCheckExistenceResult;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;
import com.belritix.smartlib.xmlparser.GetSessionKeyParser;

import data.Session;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class NFCExecuteScenarioTask extends AsyncTask<Void, Void, Boolean> {
	private NFCLoader activity;
	private NFCCheckExistenceResult loginResult;
	private ProgressDialog progressDialog;
	@SuppressWarnings("unused")
	private int NOTIFICATION_ID = 43;
	public NFCExecuteScenarioTask(NFCLoader activity,
			NFCCheckExistenceResult loginResult) {
		this.activity = activity;
		this.loginResult = loginResult;
	}

	@Override
	protected void onPreExecute() {
		try {
			// Showing the dialog is wrapped in a try so that a failure here does not stop the
			// task; onPostExecute checks for null before dismissing it.
			progressDialog = ProgressDialog
					.show(activity,
							activity.getString(R.string.common_loading_title),
							activity.getString(R.string.common_loading_content));
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
			GetSessionKeyParser xmlParser = new GetSessionKeyParser();
			// Cleared first so that an access type left over from an earlier run does not carry
			// over when this tag has no local value.
			Global.getBaseApplication(activity).setNetworkAccess(null);
			if (loginResult.getLocal() != null) {
				// "LOCAL" in any letter case selects LOCAL, and any other non-null text selects
				// REMOTE.
				Global.getBaseApplication(activity).setNetworkAccess((loginResult
						.getLocal().equalsIgnoreCase("LOCAL") ? Session.NetworkAccessType.LOCAL
						: Session.NetworkAccessType.REMOTE));
			}
			StockedSite site = null;
			SiteDAL dal = null;
			// Lookup errors are swallowed and leave site null, so the password then falls back to
			// the tag's. The finally block closes the DAL whether or not the lookup succeeded.
			try {
				dal = new SiteDAL(activity);
				site = dal.getBySiteKeyUserKey(loginResult.getSiteKey(),
						loginResult.getUserKey());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if(dal != null)
					dal.close();
			}

			// The stored site password is used only when it is non-empty; the tag password is used
			// even when it is empty. For example, a site password of "" and a tag password of "a
			// b" give "&password=a%20b". If neither applies, the parameter is left out.
			String passString = "";
			if (site != null && site.getPassword() != null && site.getPassword().length() > 0)
				passString = "&password=" + Uri.encode(site.getPassword());
			else if (loginResult.getPassword() != null)
				passString = "&password=" + Uri.encode(loginResult.getPassword());
			// The login URL is the generated prefix, the mobile path and the login path, followed
			// by site_key, user_key and the optional password. GetSessionKeyParser reads the
			// session key from the response.
			saxParser.parse(NetworkManager.HttpsGetInputStream(

			NetworkManager
							.GeneratePrefixUrl(activity,
									loginResult.getInternalAccess(),
									loginResult.getExternalAccess(),
									loginResult.getExternalPort())
							+ activity.getString(R.string.ws_domobox_mobile)
							+ activity
									.getString(R.string.ws_login_login_infos)
							+ "?site_key="
							+ loginResult.getSiteKey()
							+ "&user_key="
							+ loginResult.getUserKey() + passString, activity),
					xmlParser);
			// A missing or empty session key sends the user to pick a password, with request code
			// PasswordSelection.PASSWORD_SELECTION_RESULT; the task reports false, so the loader stays
			// to receive it and keeps the uid.
			if (xmlParser.getSessionKey() != null
					&& xmlParser.getSessionKey().length() > 0) {
				// The action call sends the session key, the scenario key as target_key, fixed
				// zero values, the CLSID-ACTION-RUN action and the same password parameter. The
				// parser's success flag becomes the task result.
				ExecuteActionParser exParser = new ExecuteActionParser();
				saxParser.parse(
						NetworkManager.HttpsGetInputStream(

						new StringBuffer()
								.append(NetworkManager
										.GeneratePrefixUrl(
												activity,
												loginResult.getInternalAccess(),
												loginResult.getExternalAccess(),
												loginResult.getExternalPort())
										+ activity
												.getString(R.string.ws_domobox_mobile)
										+ activity
												.getString(R.string.ws_execute_action)
										+ "?session_key=")
								.append(xmlParser.getSessionKey())
								.append("&target_key="
										+ loginResult.getScenarioKey())
								.append("&prop_clsid=0")
								.append("&action_clsid=CLSID-ACTION-RUN")
								.append("&prop_numr=0").append("&descriptor=0").append(passString)
								.toString(), activity), exParser);
				return exParser.getSuccess();
			} else {

				Intent intent = new Intent(activity, PasswordSelection.class);
				activity.startActivityForResult(intent, PasswordSelection.PASSWORD_SELECTION_RESULT);
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Null, like false, leads onPostExecute to the error toast instead of finishing the
		// activity. The run's own answer (its success) is returned above.
		return null;
	}

	@Override
	protected void onPostExecute(Boolean param) {
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The null check guards the unboxing, so only Boolean.TRUE reaches the finish branch.
		if (param != null && param) {
			Global.getBaseApplication(activity).setUid(null);
			activity.finish();
		} else
			Toast.makeText(activity,
					activity.getString(R.string.common_error), Toast.LENGTH_SHORT)
					.show();

	}
}
