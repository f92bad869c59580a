package com.belritix.smartlib.asynchronous;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseActivity;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * An asynchronous task that set activate scenarios.
 *
 *         Usage : Activate a scenario.
 */
public class SetActivateScenarioTask extends AsyncTask<Void, Void, Void>
{
	private ProgressDialog progressDialog;
	private BaseActivity activity;
	private String scenario_key;
	private boolean activate;
	private Exception error;
	
	/**
	 * Instantiates a new sets the activate scenario task.
	 *
	 * @param activity the activity
	 * @param scenario_key the scenario_key
	 * @param activate the activate
	 */
	public SetActivateScenarioTask(BaseActivity activity, String scenario_key, boolean activate)
	{
		this.activity = activity;
		this.scenario_key = scenario_key;
		this.activate = activate;
	}
	
	@Override
	protected void onPreExecute() 
	{
		// Shown on the UI thread before the request runs, and cancelled in onPostExecute once it
		// ends.
		progressDialog = ProgressDialog.show(activity, activity.getString(R.string.common_loading_title), activity.getString(R.string.common_loading_content));
	}
	
	@Override
	protected Void doInBackground(Void... voids) 
	{
		if (isCancelled()) 
		{
			return null;
		}
		else
		{
			try 
			{
				SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
				SAXParser mSaxService = mSaxParserFactory.newSAXParser();

				ExecuteActionParser executeActionParser = new ExecuteActionParser();
				StringBuffer url = new StringBuffer();
				
				
				// URL = site prefix from the internal and external access and port, then the
				// scenario service path and set-activate path, then session_key, site_key,
				// scenario_key and activate as query values. For example, activate true ends the
				// URL with "&activate=true".
				url.append(NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()));
				url.append(activity.getString(R.string.ws_domobox_scenario) + activity.getString(R.string.ws_set_activate) + "?session_key=");
				url.append(Global.getBaseApplication(activity).getSessionKey());
				url.append("&site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey());
				url.append("&scenario_key=" + scenario_key);
				url.append("&activate=" + Boolean.toString(activate));
				// The parsed response is not read. Any failure, including a missing current site,
				// is logged and kept so it can be shown to the user once the task ends.
				mSaxService.parse(NetworkManager.HttpsGetInputStream(url.toString(), activity), executeActionParser);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				error = ex;
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void voids)
	{
		progressDialog.cancel();
		if (error != null)
		{
			Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
		}
	}
}
