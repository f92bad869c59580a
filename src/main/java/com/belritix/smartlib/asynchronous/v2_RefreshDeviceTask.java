/*
 * Fetches the current state of one device, identified by the key given at construction, on a
 * worker thread and reports it together with a state-changed flag. In demo mode the device is read
 * from the demo database. Otherwise a GET request goes out through OkHttp and its XML body is
 * parsed with SAX. An INVALID_SESSION error triggers a login request that also returns the device
 * state. doInBackground writes the flag into a field that onPostExecute reads, and the listener is
 * called only with a non-null device.
 */
package com.belritix.smartlib.asynchronous;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.data.device.GetDeviceStateParser;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.DEMODeviceDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;

import data.Session;

import java.io.IOException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.OkHttpBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Single-use task whose device key is fixed per instance, so each refresh of a device needs a new
 * task.
 */
public class v2_RefreshDeviceTask extends AsyncTask<Void,Void,DeviceDescriptor> {

    private AppCompatActivity activity = null;
    private String deviceKey = null;
    /**
     * Set from whichever parser produced the device; it stays false in demo mode and on any
     * failure.
     */
    private boolean haveStateChanged = false;

    public interface OnDeviceRefreshedListener {
        void onDeviceRefreshedListener(DeviceDescriptor deviceDescriptor, boolean haveStateChanged);
    }

    private OnDeviceRefreshedListener listener = null;

    public v2_RefreshDeviceTask(AppCompatActivity activity, String deviceKey){
        this.activity = activity;
        this.deviceKey = deviceKey;
    }

    public void setOnDeviceRefreshedListener(OnDeviceRefreshedListener listener){
        this.listener = listener;
    }

    @Override
    protected DeviceDescriptor doInBackground(Void... voids) {
        // Checked only once; a later cancel does not interrupt the request, it only keeps
        // onPostExecute from running.
        if (isCancelled()) return null;

        DeviceDescriptor deviceDecriptor = null;

        // The inner catch handles I/O errors, and this outer one catches everything else, such as
        // parser configuration or SAX errors. Both only log, and the method returns the descriptor
        // as it stands, null unless already assigned.
        try {
            if (Session.getInstance().isDemo()) {
                DEMODeviceDAL demoDeviceDAL = new DEMODeviceDAL(activity);
                deviceDecriptor = demoDeviceDAL.getDeviceByKey(deviceKey);
                demoDeviceDAL.close();
            } else {
                // The session key and device key are appended as query parameters without URL
                // encoding.
                String uri = NetworkManager.GeneratePrefixUrl(activity,
                        Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                        Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                        Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) +
                        activity.getString(R.string.ws_domobox_mobile) +
                        activity.getString(R.string.ws_get_device_state) + "?session_key=" +
                        Global.getBaseApplication(activity).getSessionKey() +
                        "&device_key=" + deviceKey;

                try {
                    OkHttpClient okHttpClient = OkHttpBuilder.getUnsafeOkHttpClient();
                    Request request = new Request.Builder().url(uri).build();
                    if (request != null) {
                        // execute() blocks until the reply arrives, which is acceptable because
                        // doInBackground already runs on a worker thread.
                        Response response = okHttpClient.newCall(request).execute();
                        if (response != null) {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            GetDeviceStateParser handler = new GetDeviceStateParser();
                            try {
                                // Parsing sits in try/finally so the response is closed, releasing
                                // its connection, even if parsing throws.
                                sp.parse(response.body().byteStream(), handler);
                            } finally {
                                response.close();
                            }

                            GetDeviceStateParser new_handler = null;

                            // Session expired: log in again and fetch the device state in the same call
                            if (handler.getErrorCode() != null && handler.getErrorCode().equalsIgnoreCase("INVALID_SESSION")) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(NetworkManager.GeneratePrefixUrl(activity,
                                        Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                                        Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                                        Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) +
                                        activity.getString(R.string.ws_domobox_mobile) +
                                        activity.getString(R.string.ws_login_device_state));
                                sb.append("?site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey());
                                sb.append("&user_key=" + Global.getBaseApplication(activity).getCurrentSite().getUser_key());
                                if (Global.getBaseApplication(activity).getCurrentSite().getPassword() != null && Global.getBaseApplication(activity).getCurrentSite().getPassword().length() > 0) {
                                    sb.append("&password=" + Uri.encode(Global.getBaseApplication(activity).getCurrentSite().getPassword()));
                                }
                                sb.append("&device_key=" + deviceKey);

                                Request new_request = new Request.Builder().url(sb.toString()).build();
                                if (new_request != null) {

                                    // Reuses the same client and SAX parser; a fresh handler keeps
                                    // the two replies apart.
                                    Response new_response = okHttpClient.newCall(new_request).execute();
                                    if (new_response != null) {
                                        new_handler = new GetDeviceStateParser();
                                        try {
                                            sp.parse(new_response.body().byteStream(), new_handler);
                                        } finally {
                                            new_response.close();
                                        }
                                    }
                                }
                            }

                            // If a login reply was parsed, its token, when present, replaces the
                            // stored session key, and its device and flag are used. If no login
                            // was attempted or it produced no response, the first handler's
                            // results apply.
                            if (new_handler != null) {
                                if (new_handler.getToken() != null)
                                    Global.getBaseApplication(activity).setSessionKey(new_handler.getToken());
                                deviceDecriptor = new_handler.getDevice();
                                haveStateChanged = new_handler.getHaveStateChanged();
                            } else {
                                deviceDecriptor = handler.getDevice();
                                haveStateChanged = handler.getHaveStateChanged();
                            }
                        }
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return deviceDecriptor;
    }

    @Override
    protected void onPostExecute(DeviceDescriptor result) {
        // Runs on the UI thread only if the task was not cancelled; a null device is dropped, so
        // the listener sees only successful refreshes.
        if(result != null && listener != null)
            listener.onDeviceRefreshedListener(result, haveStateChanged);
    }
}
