/*
 * Logs in to a stored site, fetches its scenarios and flags those that already have a saved NFC
 * tag for that site. The result goes to v2_SiteListActivity or PasswordLogin. The session key from
 * the login call is needed for the scenario request. The tag files are then scanned, and the site,
 * the flagged scenarios and the app uid are wrapped in a LoginNFCResult. LoginNFCResult(true)
 * marks a login that produced no session key. Null marks an exception after login.
 */
package com.belritix.smartlib.asynchronous.nfc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.PasswordLogin;
import com.belritix.smartlib.activities.v2_SiteListActivity;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.LoginNFCResult;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.xmlparser.GetScenariosParser;
import com.belritix.smartlib.xmlparser.GetSessionKeyParser;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class NFCLoginToSiteTask extends
		AsyncTask<Void, Void, LoginNFCResult> {
	private StockedSite stockedSite;
	private Activity activity;
	private ProgressDialog progressDialog;

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param stockedSite
	 */
	public NFCLoginToSiteTask(Activity activity,
			StockedSite stockedSite) {
		this.activity = activity;
		this.stockedSite = stockedSite;
	}
	
	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param stockedSite
	 */
	public NFCLoginToSiteTask(Context activity,
			StockedSite stockedSite) {
		// The caller must pass an Activity, because the context is cast to one.
		this.activity = (Activity) activity;
		this.stockedSite = stockedSite;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, activity
				.getString(R.string.common_loading_title), activity
				.getString(R.string.common_loading_content));
	}

	@Override
	protected LoginNFCResult doInBackground(Void... params) {
		LoginNFCResult loginResult = null;
		try {
			SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
			GetSessionKeyParser xmlParser = new GetSessionKeyParser();
			// A failed login request is caught here so the flow still reaches the key check.
			// Unless a key was parsed before the failure, the else branch then gives the same
			// LoginNFCResult(true).
			try {
				// The password parameter is added only when the stored password is non-empty.
				saxParser.parse(NetworkManager.HttpsGetInputStream(new StringBuilder()
						.append(NetworkManager.GeneratePrefixUrl(activity,
								stockedSite.getInternalAccess(), stockedSite
										.getExternalAccess(), stockedSite
										.getExternalPort()))
						.append(activity.getString(R.string.ws_domobox_mobile))
						.append(activity
								.getString(R.string.ws_login_login_infos))
						.append("?site_key=")
						.append(stockedSite.getSiteKey())
						.append("&user_key=")
						.append(stockedSite.getUser_key())
						.append((stockedSite.getPassword() != null && stockedSite
								.getPassword().length() > 0) ? "&password="
								+ Uri.encode(stockedSite.getPassword()) : "").toString(), activity), xmlParser);
			} catch (Exception ex) {
				ex.printStackTrace();
				loginResult = new LoginNFCResult(true);

			}
			if (xmlParser.getSessionKey() != null
					&& xmlParser.getSessionKey().length() > 0) {

				GetScenariosParser localParser = new GetScenariosParser();
				saxParser.parse(NetworkManager.HttpsGetInputStream(
						NetworkManager.GeneratePrefixUrl(activity,
								stockedSite.getInternalAccess(), stockedSite
										.getExternalAccess(), stockedSite
										.getExternalPort())
								+ activity
										.getString(R.string.ws_domobox_mobile)
								+ activity.getString(R.string.ws_get_scenarios)
								+ "?session_key="
								+ xmlParser.getSessionKey(),activity), localParser);
				
				//Read NFC file and get list of activated scenarios
				ArrayList<Scenario> nfcScenarios = new ArrayList<Scenario>();
				// Each tag file's value at index 2 is compared with this site's key, ignoring
				// case. For each match, the value at index 7 becomes a Scenario to flag.
				for (File f : activity.getFilesDir().listFiles()) {
					if (f.getName().startsWith(activity.getString(R.string.nfc_file_prefix)))
					{
						JSONArray tagValues = new JSONObject(Global.
								returnFileContent(activity, f.getName())).getJSONArray(activity.getString(R.string.nfc_values));
						if(tagValues.getString(2).equalsIgnoreCase(stockedSite.getSiteKey()))
							nfcScenarios.add(new Scenario(tagValues.getString(7)));
					}
				}
				ArrayList<Scenario> scenarios = localParser.getScenarios();
				for (Scenario s : scenarios) {
					// contains relies on Scenario.equals, so a match depends on how Scenario
					// compares the key-only instances built above against the parsed ones.
					if(nfcScenarios.contains(s))
						s.setNfc(true);
				}
				loginResult = new LoginNFCResult(stockedSite,scenarios,((BaseApplication)activity.getApplication()).getUid());
			} else
				loginResult = new LoginNFCResult(true);
		} catch (Exception ex) {
			ex.printStackTrace();
			loginResult = null;
		}
		return loginResult;

	}

	@Override
	protected void onPostExecute(LoginNFCResult loginResult) {
		try {
			// Cancelling sits inside a try so that a failure here cannot stop the callback below.
			progressDialog.cancel();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// For any other activity type the result is dropped and no callback runs.
		if (activity instanceof v2_SiteListActivity)
			((v2_SiteListActivity) activity).loginCallBack(loginResult,
					stockedSite);
		else if (activity instanceof PasswordLogin)
			((PasswordLogin) activity).loginCallBack(loginResult);
	}
}
