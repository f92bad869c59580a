/*
 * Fetches the Sonos tracks under a browse path for a device and hands them to an optional
 * listener. doInBackground posts the session key, the device key and the encoded path as an XML
 * body to the explore endpoint. It parses the reply with a GetSonosTracksParser and returns the
 * parser's track list, which onPostExecute then passes to the listener on the UI thread. In demo
 * mode, or when any step throws, the result stays null and the listener is not called.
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

public class GetSonosExplore extends AsyncTask<Void, Void, ArrayList<SonosTrack>> {
    private AppCompatActivity activity;
    private String deviceKey;
    private String path;

    /**
     * Optional; set it before the task completes for the tracks to be delivered.
     */
    private OnExploreReceivedListener listener = null;

    public GetSonosExplore(AppCompatActivity activity, String deviceKey, String path) {
        this.activity = activity;
        this.deviceKey = deviceKey;
        this.path = path;
    }

    public void setOnExploreReceivedListener(OnExploreReceivedListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<SonosTrack> doInBackground(Void... voids) {
        // Starts as null, so demo mode or an exception before the assignment yields no list.
        ArrayList<SonosTrack> sonosTracks = null;

        // Cancellation returns null, which onPostExecute treats as no data.
        if (isCancelled()) return null;

        try {
            if (!Session.getInstance().isDemo()){
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxParser = factory.newSAXParser();

                GetSonosTracksParser xmlParser = new GetSonosTracksParser();

                String wsSessionKey = Global.getBaseApplication(activity).getSessionKey();
                // The browse path is encoded before it goes between the path tags.
                String wsEncodedPath = NetworkManager.encode(path);

                // The URL is the site prefix from internal access, external access and external
                // port, plus the mobile service path and the explore endpoint resource.
                InputStream inputStream = NetworkManager.HttpsPostInputStream(
                        NetworkManager.GeneratePrefixUrl(activity,Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                                + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_get_sonos_explore), activity,
                        "<session_key>" + wsSessionKey + "</session_key><device_key>" + deviceKey + "</device_key><path>" + wsEncodedPath + "</path>");

                saxParser.parse(inputStream, xmlParser);
                // The list is read only after parse returns, once the parser has consumed the
                // whole reply.
                sonosTracks = xmlParser.getSonosTracks();
            }
        } catch(Exception e) {
            // An exception leaves sonosTracks null, so failure shows up only as the listener not
            // being called.
            ThrowableExtension.printStackTrace(e);
        }

        return sonosTracks;
    }

    @Override
    protected void onPostExecute(ArrayList<SonosTrack> sonosTracks) {
        // Both checks are needed: a null list means nothing was fetched, and the listener may
        // never have been set.
        if (sonosTracks != null && listener != null) listener.onExploreReceivedListener(sonosTracks);
    }

    public interface OnExploreReceivedListener {
        void onExploreReceivedListener(ArrayList<SonosTrack> tracks);
    }
}
