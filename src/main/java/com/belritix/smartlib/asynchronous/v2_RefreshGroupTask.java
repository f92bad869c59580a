/*
 * Fetches one group's descriptor on a background thread and hands it to a listener on the UI
 * thread. In a demo session the group comes from the local demo store; otherwise the get-group web
 * service response is SAX-parsed using the stored session key. If that response carries the
 * INVALID_SESSION error code, the login-group service is called with the site's credentials, any
 * token it returns becomes the new session key, and its group is used instead. A null result, from
 * an exception or an early cancel, means the listener is never called.
 */
package com.belritix.smartlib.asynchronous;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.data.group.GetGroupParser;
import com.belritix.smartlib.db.dao.DEMOGroupDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;

import data.Session;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.group.GroupDescriptor;

public class v2_RefreshGroupTask extends AsyncTask<Void, Void, GroupDescriptor> {

    private String groupKey;
    private OnGroupRefreshedListener listener = null;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards; it
     * stays false in demo mode and when an exception hits before it is assigned.
     */
    private boolean haveStateChanged = false;
    private AppCompatActivity activity;

    public v2_RefreshGroupTask(AppCompatActivity activity, String groupKey) {
        this.activity = activity;
        this.groupKey = groupKey;
    }

    public void setOnGroupRefreshedListener(OnGroupRefreshedListener listener) {
        this.listener = listener;
    }

    @Override
    protected GroupDescriptor doInBackground(Void... voids) {
        // A task cancelled before starting skips all work; AsyncTask then calls onCancelled rather
        // than onPostExecute, so the listener hears nothing.
        if (isCancelled())
            return null;
        GroupDescriptor returnedGroup = null;

        try {
            if (Session.getInstance().isDemo()) {
                DEMOGroupDAL dal = new DEMOGroupDAL(activity);
                returnedGroup = dal.getGroupByKey(groupKey);
                dal.close();
            } else {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                // The request URL is the site prefix from GeneratePrefixUrl, two string resources,
                // then the session_key and group_key query parameters.
                GetGroupParser groupParser = new GetGroupParser();
                //mise en place du XML avec les donnéees reçus
                sp.parse(NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_get_group) + "?session_key=" + Global.getBaseApplication(activity).getSessionKey() + "&group_key=" + groupKey, activity), groupParser);
                GetGroupParser loginGroupParser = null;
                // Only this error code, compared case-insensitively, triggers a re-login; any
                // other error code falls through and the group is read from the first parser as
                // is.
                if (groupParser.getErrorCode() != null && groupParser.getErrorCode().equalsIgnoreCase("INVALID_SESSION")) {
                    loginGroupParser = new GetGroupParser();
                    StringBuilder url = new StringBuilder();
                    url.append(NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_login_group));
                    url.append("?site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey());
                    url.append("&group_key=" + groupKey);
                    url.append("&user_key=" + Global.getBaseApplication(activity).getCurrentSite().getUser_key());
                    // The password parameter is sent only when non-empty, and Uri.encode escapes
                    // reserved characters so they cannot break the query string.
                    if (Global.getBaseApplication(activity).getCurrentSite().getPassword() != null && Global.getBaseApplication(activity).getCurrentSite().getPassword().length() > 0) {
                        url.append("&password=" + Uri.encode(Global.getBaseApplication(activity).getCurrentSite().getPassword()));
                    }

                    // The same SAXParser is reused, which is possible because the first parse has
                    // already finished.
                    sp.parse(NetworkManager.HttpsGetInputStream(url.toString(), activity), loginGroupParser);
                }
                // loginGroupParser is non-null exactly when the re-login path ran, and its answer
                // replaces the first response.
                if (loginGroupParser != null) {
                    // Storing the token lets later calls use the renewed session; without a token
                    // the old key is kept.
                    if (loginGroupParser.getToken() != null) {
                        Global.getBaseApplication(activity).setSessionKey(loginGroupParser.getToken());
                    }
                    returnedGroup = loginGroupParser.getGroup();
                    haveStateChanged = loginGroupParser.getHaveStateChanged();
                } else {
                    returnedGroup = groupParser.getGroup();
                    haveStateChanged = groupParser.getHaveStateChanged();
                }
            }
        } catch (Exception ex) {
            // Network, parse and database errors are all swallowed here, so failure shows up only
            // as a null result.
            ex.printStackTrace();
        }
        return returnedGroup;
    }

    @Override
    protected void onPostExecute(GroupDescriptor results) {
        // Null means nothing was fetched, so the listener is not told about failures at all.
        if (results == null)
            return;
        if (listener != null)
            listener.onGroupRefreshedListener(results, haveStateChanged);
    }

    public interface OnGroupRefreshedListener {
        void onGroupRefreshedListener(GroupDescriptor returnedGroup, boolean haveStateChanged);
    }
}
