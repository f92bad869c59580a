/*
 * Sends one add-and-play request for a Sonos track to the current site's web service, on a
 * background thread. doInBackground takes the session key and site access settings from the base
 * application and encodes the track's rincon URI and metadata. It posts these, with the device key
 * and track number, as an XML body, then runs the reply through an ExecuteActionParser. Nothing is
 * sent in demo mode, and any failure is only printed, so the caller gets no result or error back.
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

public class AddAndPlayTask extends AsyncTask<Void, Void, Void> {
    /**
     * Serves two purposes: it supplies the endpoint string resources and it reaches the base
     * application that holds the session key and current site.
     */
    private AppCompatActivity activity;
    private String deviceKey;
    private SonosTrack sonosTrack;

    public AddAndPlayTask(AppCompatActivity activity, String deviceKey, SonosTrack sonosTrack) {
        this.activity = activity;
        this.deviceKey = deviceKey;
        this.sonosTrack = sonosTrack;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A task cancelled before its work starts returns at once and sends nothing.
        if (isCancelled()) return null;

        try {
            if (!Session.getInstance().isDemo()){
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxParser = factory.newSAXParser();

                ExecuteActionParser xmlParser = new ExecuteActionParser();

                String wsSessionKey = Global.getBaseApplication(activity).getSessionKey();
                // The URI and metadata are passed through NetworkManager.encode before being
                // placed between their XML tags.
                String wsEncodedRinconUri = NetworkManager.encode(sonosTrack.getRinconUri());
                String wsEncodedMetadata = NetworkManager.encode(sonosTrack.getMetadata());
                // The track number is sent as decimal text, so 7 becomes "7" inside the num
                // element.
                String wsNum = String.valueOf(sonosTrack.getNumber());

                // The URL is the site prefix built from its internal access, external access and
                // external port, followed by the mobile service path and the add-and-play endpoint
                // resource.
                InputStream inputStream = NetworkManager.HttpsPostInputStream(
                        NetworkManager.GeneratePrefixUrl(activity,Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                                + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_get_sonos_addandplay), activity,
                        "<session_key>" + wsSessionKey + "</session_key><device_key>" + deviceKey + "</device_key><rincon_uri>" + wsEncodedRinconUri + "</rincon_uri><metadata>" + wsEncodedMetadata + "</metadata><num>" + wsNum + "</num>");

                saxParser.parse(inputStream, xmlParser);
            }
        } catch(Exception e) {
            // Parser setup, network and parse exceptions all end here; the task still finishes
            // normally and returns null.
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

    }
}
