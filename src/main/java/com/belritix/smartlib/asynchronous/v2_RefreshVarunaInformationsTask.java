/*
 * Fetches either alarm or event records for one device of the current site on a background thread.
 * The getAlarms flag picks the endpoint resource. The URL combines the current site's access data,
 * the stored session key and the device key, and the XML reply is parsed by a SAX handler. In demo
 * mode nothing is requested. Errors are only printed, so the listener is always called, with a
 * null list both in demo mode and after a failure.
 */
package com.belritix.smartlib.asynchronous;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.VarunaInformations;
import com.belritix.smartlib.xmlparser.GetVarunaInformationsParser;

import data.Session;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class v2_RefreshVarunaInformationsTask extends AsyncTask<Void, Void, ArrayList<VarunaInformations>> {

    private AppCompatActivity activity;
    private String deviceKey;
    /**
     * The initial true is always overwritten by the constructor argument.
     */
    private boolean getAlarms = true;
    private OnVarunaRefreshedListener listener = null;

    public v2_RefreshVarunaInformationsTask(AppCompatActivity p_activity, String p_deviceKey, boolean p_getAlarms) {
        super();

        activity = p_activity;
        deviceKey = p_deviceKey;
        getAlarms = p_getAlarms;
    }

    public void setOnVarunaRefreshedListener(OnVarunaRefreshedListener p_listener) {
        listener = p_listener;
    }

    @Override
    protected ArrayList<VarunaInformations> doInBackground(Void... params) {
        // Stays null in demo mode and when any step throws.
        ArrayList<VarunaInformations> result = null;

        try {
            // Nothing is fetched in demo mode
            if (!Session.getInstance().isDemo()) {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();

                GetVarunaInformationsParser gviXMLHandler = new GetVarunaInformationsParser();

                // The two branches differ only in the action resource, alarms or events. Both send
                // the same session_key and device_key parameters.
                if (getAlarms) {
                    sp.parse(NetworkManager
                                    .HttpsGetInputStream(
                                            NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) +
                                                    activity.getString(R.string.ws_domobox_mobile) +
                                                    activity.getString(R.string.ws_get_varuna_alarms) +
                                                    "?session_key=" + Global.getBaseApplication(activity).getSessionKey() +
                                                    "&device_key=" + deviceKey, activity)
                            , gviXMLHandler);
                } else {
                    sp.parse(NetworkManager
                                    .HttpsGetInputStream(
                                            NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) +
                                                    activity.getString(R.string.ws_domobox_mobile) +
                                                    activity.getString(R.string.ws_get_varuna_events) +
                                                    "?session_key=" + Global.getBaseApplication(activity).getSessionKey() +
                                                    "&device_key=" + deviceKey, activity)
                            , gviXMLHandler);
                }

                // Read only after a parse completes, so a partial parse never yields a list.
                result = gviXMLHandler.getVarunaInformations();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(final ArrayList<VarunaInformations> varunaInformationsArrayList) {
        // There is no failure flag, so the callback fires on every run. It passes the alarm flag
        // so one listener can tell the two kinds of result apart.
        if (listener != null) {
            listener.onVarunaRefreshedListener(getAlarms, varunaInformationsArrayList);
        }
    }

    public interface OnVarunaRefreshedListener {

        /**
         * The list may be null. Implementations must handle that case to cover demo mode and
         * failed requests.
         */
        public void onVarunaRefreshedListener(boolean isAlarm, ArrayList<VarunaInformations> varunaInformationsArrayList);
    }
}
