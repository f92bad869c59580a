/*
 * Fetches the track list of one device's playlist and hands it to an optional listener.
 * doInBackground sends a GET to the playlist endpoint with the session key and device key as query
 * parameters, parses the reply with a GetSonosTracksParser and returns its track list.
 * onPostExecute passes the list to the listener on the UI thread. In demo mode, on cancellation or
 * when any step throws, the result is null and the listener is not called.
 */
package com.belritix.smartlib.asynchronous.sonos;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.SonosTrack;
import com.belritix.smartlib.xmlparser.GetSonosTracksParser;

import data.Session;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class GetSonosPlaylistTask extends AsyncTask<Void, Void, ArrayList<SonosTrack>> {
    private AppCompatActivity activity;
    private String deviceKey;

    /**
     * Optional callback; it receives tracks only if it is set before the task completes.
     */
    private OnPlaylistReceivedListener listener = null;

    public GetSonosPlaylistTask(AppCompatActivity activity, String deviceKey) {
        this.activity = activity;
        this.deviceKey = deviceKey;
    }

    public void setOnPlaylistReceivedListener(OnPlaylistReceivedListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<SonosTrack> doInBackground(Void... voids) {
        // Stays null unless parsing completes, which is how failure and demo mode are signalled to
        // onPostExecute.
        ArrayList<SonosTrack> sonosTracks = null;

        if (isCancelled()) return null;

        try {
            if (!Session.getInstance().isDemo()){
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxParser = factory.newSAXParser();

                GetSonosTracksParser xmlParser = new GetSonosTracksParser();

                // The URL is the site prefix plus the mobile service path and the playlist
                // endpoint, followed by the session_key and device_key query parameters.
                InputStream inputStream = NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(activity,Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                        + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_get_sonos_playlist) + "?session_key=" + Global.getBaseApplication(activity).getSessionKey() + "&device_key=" + deviceKey, activity);

                saxParser.parse(inputStream, xmlParser);
                // The list is taken only after the parser has read the whole reply.
                sonosTracks = xmlParser.getSonosTracks();
            }
        } catch(Exception e) {
            // An exception leaves the result null, so the listener simply does not fire.
            ThrowableExtension.printStackTrace(e);
        }

        return sonosTracks;
    }

    @Override
    protected void onPostExecute(ArrayList<SonosTrack> sonosTracks) {
        // Skips delivery both when no list came back and when no listener was set.
        if (sonosTracks != null && listener != null) listener.onPlaylistReceivedListener(sonosTracks);
    }

    public interface OnPlaylistReceivedListener {
        void onPlaylistReceivedListener(ArrayList<SonosTrack> tracks);
    }
}
