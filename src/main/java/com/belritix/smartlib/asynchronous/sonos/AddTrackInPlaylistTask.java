/*
 * Asks the web service, on a background thread, to add a Sonos track to a device's playlist.
 * doInBackground encodes the track's rincon URI and metadata and wraps them, with the session key
 * and device key, in an XML body. It posts the body to the add-track-in-playlist endpoint and
 * parses the reply with an ExecuteActionParser. In demo mode nothing is sent, and failures are
 * only printed, so the caller receives no result.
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

public class AddTrackInPlaylistTask extends AsyncTask<Void, Void, Void> {
    private AppCompatActivity activity;
    private String deviceKey;
    private SonosTrack sonosTrack;

    public AddTrackInPlaylistTask(AppCompatActivity activity, String deviceKey, SonosTrack sonosTrack) {
        this.activity = activity;
        this.deviceKey = deviceKey;
        this.sonosTrack = sonosTrack;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A cancelled task returns before building or sending anything.
        if (isCancelled()) return null;

        try {
            if (!Session.getInstance().isDemo()){
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxParser = factory.newSAXParser();

                ExecuteActionParser xmlParser = new ExecuteActionParser();

                String wsSessionKey = Global.getBaseApplication(activity).getSessionKey();
                String wsEncodedRinconUri = NetworkManager.encode(sonosTrack.getRinconUri());
                // Unlike the add-and-play body, no track number is included; only the encoded
                // rincon URI and metadata describe the track.
                String wsEncodedMetadata = NetworkManager.encode(sonosTrack.getMetadata());

                // The prefix comes from the current site's internal access, external access and
                // external port; the two string resources append the service path and the playlist
                // endpoint.
                InputStream inputStream = NetworkManager.HttpsPostInputStream(
                        NetworkManager.GeneratePrefixUrl(activity,Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                                + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_get_sonos_addtrackinplaylist), activity,
                        "<session_key>" + wsSessionKey + "</session_key><device_key>" + deviceKey + "</device_key><rincon_uri>" + wsEncodedRinconUri + "</rincon_uri><metadata>" + wsEncodedMetadata + "</metadata>");

                saxParser.parse(inputStream, xmlParser);
            }
        } catch(Exception e) {
            // Errors from parser creation, the request or parsing are printed and otherwise
            // ignored.
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

    }
}
