/*
 * Asks the web service, with a GET request, to delete a device's list, then notifies an optional
 * listener on the UI thread. The session key and device key are appended as query parameters to
 * the delete-list endpoint URL, and the reply is parsed by an ExecuteActionParser. The listener
 * runs after every task that reaches onPostExecute, whether the request succeeded, failed or was
 * skipped in demo mode.
 */
package com.belritix.smartlib.asynchronous.sonos;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;

import data.Session;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DeleteListTask extends AsyncTask<Void, Void, Void> {
    private AppCompatActivity activity;
    private String deviceKey;

    /**
     * Stays null unless setOnListDeletedListener is called before the task finishes; with no
     * listener, completion is silent.
     */
    private OnListDeletedListener listener = null;

    public DeleteListTask(AppCompatActivity activity, String deviceKey) {
        this.activity = activity;
        this.deviceKey = deviceKey;
    }

    public void setOnListDeletedListener(OnListDeletedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A cancelled task returns before any request.
        if (isCancelled()) return null;

        try {
            if (!Session.getInstance().isDemo()){
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxParser = factory.newSAXParser();

                ExecuteActionParser xmlParser = new ExecuteActionParser();

                // The keys are passed as query parameters on a GET rather than in an XML body.
                InputStream inputStream = NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(activity,Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                        + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_get_sonos_deletelist) + "?session_key=" + Global.getBaseApplication(activity).getSessionKey() + "&device_key=" + deviceKey, activity);

                saxParser.parse(inputStream, xmlParser);
            }
        } catch(Exception e) {
            // Errors are printed only; onPostExecute still runs and still calls the listener.
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // doInBackground always returns null, so the result is not checked; a failed or skipped
        // delete triggers the callback too.
        if (listener != null) listener.onListDeletedListener();
    }

    public interface OnListDeletedListener {
        void onListDeletedListener();
    }
}
