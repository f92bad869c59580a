/*
 * Asks the server to group several devices together, then notifies an optional listener on the UI
 * thread. In the background step, the device keys are joined into one separator-delimited query
 * value and sent with the session key as an HTTPS GET to a URL built from the current site. The
 * XML reply goes through an ExecuteActionParser. The listener runs from onPostExecute only if no
 * exception was caught, so a caller must register it before calling execute.
 */
package com.belritix.smartlib.asynchronous.sonos;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;

import data.Session;

import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class MakeNewGroupTask extends AsyncTask<Void, Void, Void> {

    private AppCompatActivity activity;
    private List<String> device_keys;
    /**
     * Goes between keys in the devices_keys value, so ["a", "b", "c"] is sent as a;b;c.
     */
    static final Character CHAR_SEPARATOR = ';';
    private OnGroupDoneListener listener = null;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask runs that method only
     * after doInBackground has returned.
     */
    private boolean failed = false;

    public interface OnGroupDoneListener {
        public void onGroupDoneListener();
    }

    public void setOnGroupDoneListener(OnGroupDoneListener l) {
        listener = l;
    }

    public MakeNewGroupTask(AppCompatActivity activity,List<String> devices_keys) {
        this.activity = activity;
        this.device_keys = devices_keys;
    }

    @Override
    protected Void doInBackground(Void... values) {
        if (isCancelled())
            return null;

        // A null or empty list sends nothing, and failed stays false, so the listener is still
        // notified.
        if(device_keys == null || device_keys.size() == 0) {return null;}

        try {

            /*** DEMO ***/
            if (Session.getInstance().isDemo()) {

            } else {
                StringBuilder sb = new StringBuilder();

                // Writes the first key alone and puts the separator before each later one, so
                // there is no leading or trailing separator; a single key ["a"] gives just a.
                Iterator<String> it = device_keys.iterator();
                if (it.hasNext()) {
                    sb.append(it.next());
                }
                while (it.hasNext()) {
                    sb.append(CHAR_SEPARATOR);
                    sb.append(it.next());
                }

                // Each run builds a new factory and parser; both external-entity features must be
                // set before newSAXParser() so the parser is created with them.
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // Do not resolve external entities from the server response
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser sp = spf.newSAXParser();

                ExecuteActionParser actionParserHandler = new ExecuteActionParser();

                // The host prefix comes from the current site's internal address, external address
                // and external port; GeneratePrefixUrl receives all three and picks the host.
                sp.parse(
                        NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                                + activity.getString(R.string.ws_domobox_mobile) + activity
                                .getString(R.string.ws_get_sonos_makenewgroup) + "?" +
                                "session_key=" + Global.getBaseApplication(activity).getSessionKey() +
								"&devices_keys=" + sb.toString()
								, activity), actionParserHandler);

            }
        } catch (Exception e) {
            // Any failure in building the URL, the request or parsing ends up here, and the only
            // effect the listener's caller sees is that no callback arrives.
            failed = true;
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void val) {
        // Runs only when the task was not cancelled, because AsyncTask calls onCancelled instead
        // of onPostExecute in that case.
        if (listener != null && !failed) {
            listener.onGroupDoneListener();
        }
    }

}
