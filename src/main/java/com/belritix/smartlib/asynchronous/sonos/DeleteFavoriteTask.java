/*
 * Asks the web service, on a background thread, to remove a Sonos track from a device's favorites.
 * doInBackground posts an XML body holding the session key, the device key and the track's encoded
 * id to the delete-favorite endpoint, then parses the reply with an ExecuteActionParser. The body
 * has the same shape as the add-favorite request; only the endpoint resource differs. Demo mode
 * skips the request, and errors are printed and swallowed.
 */
package com.belritix.smartlib.asynchronous.sonos;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.SonosTrack;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;

import data.Session;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DeleteFavoriteTask extends AsyncTask<Void, Void, Void> {
    private AppCompatActivity activity;
    private String deviceKey;
    private SonosTrack sonosTrack;

    public DeleteFavoriteTask(AppCompatActivity activity, String deviceKey, SonosTrack sonosTrack) {
        this.activity = activity;
        this.deviceKey = deviceKey;
        this.sonosTrack = sonosTrack;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Cancellation before start means no request is made.
        if (isCancelled()) return null;

        try {
            if (!Session.getInstance().isDemo()){
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxParser = factory.newSAXParser();

                ExecuteActionParser xmlParser = new ExecuteActionParser();

                String wsSessionKey = Global.getBaseApplication(activity).getSessionKey();
                // The id is encoded and sent in the path element, as in the add-favorite body.
                String wsEncodedId = NetworkManager.encode(sonosTrack.getId());

                // The URL is the site prefix plus the mobile service path and the delete-favorite
                // endpoint resource.
                InputStream inputStream = NetworkManager.HttpsPostInputStream(
                        NetworkManager.GeneratePrefixUrl(activity,Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                                + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_get_sonos_deletefavorite), activity,
                        "<session_key>" + wsSessionKey + "</session_key><device_key>" + deviceKey + "</device_key><path>" + wsEncodedId + "</path>");

                saxParser.parse(inputStream, xmlParser);
            }
        } catch(Exception e) {
            // Failures end here; the task returns null and the caller is not told.
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

    }
}
