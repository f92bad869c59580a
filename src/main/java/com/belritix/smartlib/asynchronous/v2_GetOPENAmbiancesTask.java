/*
 * Fetches the OPEN ambiance list for one device on a background thread and hands it to an optional
 * listener. doInBackground builds the URL from the current site's access prefix, the device
 * web-service paths, the session key, the site key and deviceKey. It then streams the HTTPS
 * response into GetOPENAmbiancesObjectListParser and returns the parser's ambiances. Any exception
 * is printed and yields null, so on failure the listener receives null.
 */
package com.belritix.smartlib.asynchronous;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.xmlparser.GetOPENAmbiancesObjectListParser;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.device.Ambiance;

public class v2_GetOPENAmbiancesTask extends AsyncTask<Void, Void, ArrayList<Ambiance>> 
{

	public interface OnOPENAmbiancesTaskEndedListener
	{
		public void onOPENAmbiancesTaskEndedListener(ArrayList<Ambiance> ambiances);
	}
	/**
	 * Stays null unless set; onPostExecute then drops the result, so the listener must be set
	 * before the task ends.
	 */
	private OnOPENAmbiancesTaskEndedListener listener = null;
	private AppCompatActivity activity;

	private String deviceKey;
	public v2_GetOPENAmbiancesTask(AppCompatActivity activity, String deviceKey) 
	{
		this.activity = activity;
		this.deviceKey = deviceKey;
	}
	
	public void setOnOPENAmbiancesTaskEndedListener(
			OnOPENAmbiancesTaskEndedListener listener) {
		this.listener = listener;
	}

	@Override
	protected ArrayList<Ambiance> doInBackground(Void... params) 
	{
		// Stays null if any step throws, including a missing current site or a parse error.
		ArrayList<Ambiance> ambiances = null;
		try 
		{
			SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
			SAXParser mSaxService = mSaxParserFactory.newSAXParser();
			GetOPENAmbiancesObjectListParser mSaxListParser = new GetOPENAmbiancesObjectListParser();
			mSaxService.parse(NetworkManager
					.HttpsGetInputStream(
							NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
									+ activity.getString(R.string.ws_domobox_device)
									+ activity.getString(R.string.ws_get_open_ambiances_object_list)
									+ "?session_key="
									+ Global.getBaseApplication(activity).getSessionKey()
									+ "&site_key="
									+ Global.getBaseApplication(activity).getCurrentSite()
									.getSiteKey()
									+ "&device_key="
									+ deviceKey, activity),
					mSaxListParser);
			
			ambiances = mSaxListParser
					.getAmbiances();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return ambiances;
	}

	@Override
	protected void onPostExecute(ArrayList<Ambiance> result) 
	{
		// onPostExecute runs on the main thread, so the listener may update views directly.
		if(listener != null)
			listener.onOPENAmbiancesTaskEndedListener(result);
	}
}
