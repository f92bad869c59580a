/*
 * Loads all Sonos group entries for the current session and groups them by coordinator key for an
 * optional listener. doInBackground sends a GET with the session key and parses the reply with
 * GetSonosGroupsParser. It builds an ArrayMap from each coordinator key to the entries that share
 * it, and onPostExecute delivers the map on the UI thread. The map exists before the request, so
 * demo mode gives an empty map and an exception midway returns whatever was added so far.
 */
package com.belritix.smartlib.asynchronous.sonos;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.SonosGroup;
import com.belritix.smartlib.xmlparser.GetSonosGroupsParser;

import data.Session;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class GetSonosGroupsTask extends AsyncTask<Void, Void, ArrayMap<String, ArrayList<SonosGroup>>> {
    private AppCompatActivity activity;

    private OnGroupsReceivedListener listener = null;

    public GetSonosGroupsTask(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setOnGroupsReceivedListener(OnGroupsReceivedListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayMap<String, ArrayList<SonosGroup>> doInBackground(Void... voids) {
        // This early return on cancellation is the only path that yields null.
        if (isCancelled()) return null;

        // Created before the try block, so it is returned non-null even when the request or parse
        // fails.
        ArrayMap<String, ArrayList<SonosGroup>> allSonosGroups = new ArrayMap<>();

        try {
            if (!Session.getInstance().isDemo()){
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxParser = factory.newSAXParser();

                GetSonosGroupsParser xmlParser = new GetSonosGroupsParser();

                // Only the session key is sent; the request covers every group, not one device.
                InputStream inputStream = NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(activity,Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                        + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_get_sonos_getallgroups) + "?session_key=" + Global.getBaseApplication(activity).getSessionKey(), activity);

                saxParser.parse(inputStream, xmlParser);
                ArrayList<SonosGroup> sonosGroups = xmlParser.getSonosGroups();

                // A null list from the parser leaves the map empty.
                if (sonosGroups != null) {
                    for (SonosGroup sonosGroup : sonosGroups) {
                        // Entries with an empty device key or coordinator key are dropped. For
                        // example, A and B with coordinator X, C with coordinator Y, and D with an
                        // empty coordinator key give {X: [A, B], Y: [C]}.
                        if (!TextUtils.isEmpty(sonosGroup.getDeviceKey()) && !TextUtils.isEmpty(sonosGroup.getCoordinatorKey())) {
                            // The list for a key is created the first time that coordinator
                            // appears, so the get on the next line never returns null.
                            if (!allSonosGroups.containsKey(sonosGroup.getCoordinatorKey())) allSonosGroups.put(sonosGroup.getCoordinatorKey(), new ArrayList<SonosGroup>());
                            allSonosGroups.get(sonosGroup.getCoordinatorKey()).add(sonosGroup);
                        }
                    }
                }
            }
        } catch(Exception e) {
            // A failure midway through the loop keeps the entries already grouped.
            ThrowableExtension.printStackTrace(e);
        }

        return allSonosGroups;
    }

    @Override
    protected void onPostExecute(ArrayMap<String, ArrayList<SonosGroup>> sonosGroups) {
        // Apart from the cancelled case, the listener gets the map even when it is empty.
        if (sonosGroups != null && listener != null) listener.onGroupsReceivedListener(sonosGroups);
    }

    public interface OnGroupsReceivedListener {
        void onGroupsReceivedListener(ArrayMap<String, ArrayList<SonosGroup>> groups);
    }
}
