/*
 * Tells the server to remove an entry from a device's playlist, passing the device key and an
 * integer as query parameters. The request is an HTTPS GET to a URL built from the current site's
 * addresses and the session key, and the XML reply is parsed with an ExecuteActionParser. No
 * result or failure reaches the caller: exceptions are only printed, and onPostExecute does
 * nothing.
 */
package com.belritix.smartlib.asynchronous.sonos;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;

import data.Session;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RemoveTrackFromPlaylistTask extends AsyncTask<Void, Void, Void> {

    private AppCompatActivity activity;
    private String device_key;
    /**
     * Sent without change as the value parameter; this class does no range check, so its meaning
     * is up to the server.
     */
    private int value;

    public RemoveTrackFromPlaylistTask(AppCompatActivity activity, String device_key, int value) {
        this.activity = activity;
        this.device_key = device_key;
        this.value = value;
    }

    @Override
    protected Void doInBackground(Void... values) {
        // Stops before any network work when the task was cancelled before this method started.
        if (isCancelled())
            return null;

        try {

            /*** DEMO ***/
            if (Session.getInstance().isDemo()) {

            } else {
                // The two external-entity features are turned off before the parser is created,
                // because a parser keeps the settings its factory had when it was made.
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // Do not resolve external entities from the server response
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser sp = spf.newSAXParser();

                ExecuteActionParser actionParserHandler = new ExecuteActionParser();

                // URL layout is prefix + mobile service path + action path +
                // ?session_key=…&device_key=…&value=…, and the int is written in decimal.
                sp.parse(
                        NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                                + activity.getString(R.string.ws_domobox_mobile) + activity
                                .getString(R.string.ws_set_sonos_removetrackfromplaylist) + "?" +
                                "session_key=" + Global.getBaseApplication(activity).getSessionKey() +
                                "&device_key=" + device_key + "&value=" + value, activity), actionParserHandler);

            }
        } catch (Exception e) {
            // The failure is printed and dropped, so the caller cannot tell whether the track was
            // removed.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void val) {

    }

}
