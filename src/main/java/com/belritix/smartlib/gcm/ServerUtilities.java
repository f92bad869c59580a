package com.belritix.smartlib.gcm;

import android.content.Context;

import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to communicate with the server.
 */
public final class ServerUtilities {

    private static final Random random = new Random();

    /**
     * Register this account/device pair within the server.
     *
     * @return whether the registration succeeded or not.
     */
    public static boolean register(final Context context, final String regId) {
        // Without a current site there is no box address to build, so registration reports failure
        // before any request is made.
        if (Global.getBaseApplication(context).getCurrentSite() == null)
            return false;

        // The prefix follows the current local or remote access mode and ends with '/', so the
        // path is appended directly.
        String serverUrl = NetworkManager.GeneratePrefixUrl(context, Global.getBaseApplication(context).getCurrentSite().getInternalAccess(),
                Global.getBaseApplication(context).getCurrentSite().getExternalAccess(), Global.getBaseApplication(context).getCurrentSite().getExternalPort()) + "DomoBox/Mobile/RegisterNotifPhoneAndroid";

        Map<String, String> params = new HashMap<String, String>();
        params.put("registration_id", regId);
        params.put("session_key", Global.getBaseApplication(context).getSessionKey());

        try {
            get(context, serverUrl, params);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, final String regId, final String registrationKey) {
        // Unregistration goes to the fixed update server, not to the site's box, so it needs no
        // current site.
        String serverUrl = CommonUtilities.SERVER_URL + "/PushNotification/DeregistrationGoogleKey";
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        if (registrationKey != null)
            params.put("key", registrationKey);

        params.put("registration_id", regId);

        try {
            get(context, serverUrl, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Issue a GET request to the server with the parameters as query string.
     *
     * @param endpoint request address.
     * @param params   request parameters.
     * @throws java.io.IOException propagated from the request.
     */
    private static void get(Context context, String endpoint, Map<String, String> params)
            throws IOException {
        // Joins the parameters as key=value pairs separated by '&', in HashMap iteration order.
        // For example, {type=0, registration_id=abc} gives "type=0&registration_id=abc" or the
        // reverse order.
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // constructs the query string using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        // The response stream is not read; only an IOException counts as failure.
        NetworkManager.HttpsGetInputStream(endpoint + "?" + body, context);
    }
}
