/*
 * Sends a listen-entry-stream request that names a target device key and a source device key, on a
 * background thread. The session key, device_key and device_key_src are appended as query
 * parameters to the endpoint URL, and the reply is parsed by an ExecuteActionParser. No request is
 * made in demo mode, failures are only printed, and the caller receives no result.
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

public class ListenEntryStreamTask extends AsyncTask<Void, Void, Void> {
    private AppCompatActivity activity;
    private String deviceKey;
    /**
     * Sent as device_key_src alongside deviceKey as device_key; swapping the two constructor
     * arguments swaps their roles in the request.
     */
    private String deviceKeySrc;

    public ListenEntryStreamTask(AppCompatActivity activity, String deviceKey, String deviceKeySrc) {
        this.activity = activity;
        this.deviceKey = deviceKey;
        this.deviceKeySrc = deviceKeySrc;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A cancelled task returns before sending.
        if (isCancelled()) return null;

        try {
            if (!Session.getInstance().isDemo()){
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxParser = factory.newSAXParser();

                ExecuteActionParser xmlParser = new ExecuteActionParser();

                // The URL is the site prefix, the mobile service path and the listen-entry-stream
                // endpoint, followed by the three query parameters.
                InputStream inputStream = NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(activity,Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                        + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_get_sonos_listenentrystream) + "?session_key=" + Global.getBaseApplication(activity).getSessionKey() + "&device_key=" + deviceKey + "&device_key_src=" + deviceKeySrc, activity);

                saxParser.parse(inputStream, xmlParser);
            }
        } catch(Exception e) {
            // Any setup, network or parse failure is printed and the task returns null.
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

    }
}
