/*
 * Listens for connectivity broadcasts and decides whether the app reaches the current site through
 * its local or its remote address, storing the result with setNetworkAccess on the application.
 * Each broadcast is first reduced by getConnectivityStatus to Wi-Fi (Ethernet counts as Wi-Fi),
 * mobile or none. On Wi-Fi, the addresses configured for the site and the SSIDs saved for it pick
 * the mode. An unknown SSID opens a dialog, and the answer is saved so later broadcasts on that
 * network are decided without asking. With no current site, FinishActivityTask replaces the
 * activity with the site list or the site discovery screen.
 */
package com.belritix.smartlib.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.v2_SiteDiscoverActivity;
import com.belritix.smartlib.activities.v2_SiteListActivity;
import com.belritix.smartlib.customView.LocalRemoteChooserDialog;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.db.dao.SsidDAL;
import com.belritix.smartlib.model.StockedSite;

import data.Session;

import java.util.ArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Private codes returned by getConnectivityStatus. They are separate from
     * ConnectivityManager's type numbers, so only this class interprets them.
     */
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;
    private static final int TYPE_NOT_CONNECTED = 0;

    /**
     * The activity is the context for database access, SSID lookup, the dialog and navigation, so
     * the receiver depends on that activity being alive.
     */
    private AppCompatActivity activity = null;
    private StockedSite currentSite = null;

    public NetworkChangeReceiver(AppCompatActivity activity, StockedSite currentSite){
        this.activity = activity;
        this.currentSite = currentSite;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Demo sessions keep whatever access mode they already have, whatever the network.
        if(Session.getInstance().isDemo() )
            return;

        // LIST_WIFI receives every SSID saved for the site, and LOCAL_WIFI the subset saved as
        // local.
        ArrayList<String> LOCAL_WIFI = null;
        ArrayList<String> LIST_WIFI = null;

        int conn = getConnectivityStatus(context);
        switch (conn) {
            case TYPE_WIFI:
                Log.i("LD_TAG", "WearBroadcastReceiver : TYPE_WIFI");
                if(currentSite == null ){
                    // Navigation starts only while the activity is alive, because the task
                    // launches a screen from it and then finishes it.
                    if (activity != null) {
                        if (!activity.isDestroyed())
                            new FinishActivityTask().execute();
                    }
                    return;
                }

                // A site with a remote address but no local one is always reached remotely on
                // Wi-Fi. A site with no remote address is always reached locally.
                if (currentSite.getExternalAccess() != null && !currentSite.getExternalAccess().isEmpty()){

                    if(currentSite.getInternalAccess() != null && !currentSite.getInternalAccess().isEmpty()){
                        SsidDAL ssidDAL = null;

                        try {
                            ssidDAL = new SsidDAL(activity);
                            LIST_WIFI = ssidDAL.getAll(currentSite.getSiteID());
                            LOCAL_WIFI = ssidDAL.getAllLocalSsid(currentSite.getSiteID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            if (ssidDAL != null) {
                                ssidDAL.close();
                            }
                        }

                        // unknown SSID: let the user choose between local and remote access
                        if (!LIST_WIFI.contains(NetworkManager.getSSID(activity))) {
                            // The chosen mode applies at once, and the current SSID is saved for
                            // the site with the chosen local flag. It then appears in LIST_WIFI,
                            // and in LOCAL_WIFI when local, so the next broadcast on this network
                            // skips the dialog.
                            LocalRemoteChooserDialog remoteDialog = LocalRemoteChooserDialog.newInstance(new LocalRemoteChooserDialog.OnLocalRemoteChoosed(){
                                @Override
                                public void onLocalRemoteChoosed(boolean isLocal) {
                                    if (isLocal) {
                                        Global.getBaseApplication(activity).setNetworkAccess(Session.NetworkAccessType.LOCAL);

                                        SsidDAL ssidDAL = null;
                                        try {
                                            ssidDAL = new SsidDAL(activity);
                                            // Save failures are ignored. The mode still applies
                                            // now, but the dialog appears again on the next Wi-Fi
                                            // broadcast for this SSID.
                                            ssidDAL.insert(currentSite, NetworkManager.getSSID(activity), true);
                                        } catch (Exception e) {
                                            // ignored
                                        } finally {
                                            if (ssidDAL != null) {
                                                ssidDAL.close();
                                            }
                                        }
                                    } else {
                                        Global.getBaseApplication(activity).setNetworkAccess(Session.NetworkAccessType.REMOTE);

                                        SsidDAL ssidDAL = null;
                                        try {
                                            ssidDAL = new SsidDAL(activity);
                                            ssidDAL.insert(currentSite, NetworkManager.getSSID(activity), false);
                                        }catch (Exception e) {
                                            // ignored
                                        }
                                        finally {
                                            if (ssidDAL != null) {
                                                ssidDAL.close();
                                            }
                                        }
                                    }
                                }
                            });

                            try {
                                // Any exception while showing the dialog is swallowed, and the
                                // access mode then stays as it was until a later broadcast.
                                remoteDialog.show(activity.getSupportFragmentManager(), null);
                            } catch (Exception e) {
                                // ignored
                            }
                        } else if (LOCAL_WIFI.contains(NetworkManager.getSSID(activity))){
                            // A saved SSID marked local selects LOCAL. A saved SSID without that
                            // flag falls to the else branch and selects REMOTE.
                            Global.getBaseApplication(activity).setNetworkAccess(Session.NetworkAccessType.LOCAL);
                        } else {
                            Global.getBaseApplication(activity).setNetworkAccess(Session.NetworkAccessType.REMOTE);
                        }
                    } else {
                        Global.getBaseApplication(activity).setNetworkAccess(Session.NetworkAccessType.REMOTE);
                    }

                }else{
                    Global.getBaseApplication(activity).setNetworkAccess(Session.NetworkAccessType.LOCAL);
                }
                break;
            case TYPE_MOBILE:
                Log.i("LD_TAG", "WearBroadcastReceiver : TYPE_MOBILE");
                // Mobile data always selects REMOTE, whatever addresses the site has.
                Global.getBaseApplication(activity).setNetworkAccess(Session.NetworkAccessType.REMOTE);
                break;
            case TYPE_NOT_CONNECTED:
                Log.i("LD_TAG", "WearBroadcastReceiver : TYPE_NOT_CONNECTED");
                // With no connection the mode is left unchanged, so the last choice holds until
                // the next broadcast.
                break;
        }
    }

    /**
     * Reads the saved sites off the main thread. It opens discovery when none are saved, or
     * otherwise the site list with all of them, and then finishes the current activity.
     */
    private class FinishActivityTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            SiteDAL siteDAL = null;

            try {
                siteDAL = new SiteDAL(activity);
                ArrayList<StockedSite> siteList = siteDAL.getAll();
                Intent intent;

                if(siteList.isEmpty()) {
                    intent = new Intent(activity, v2_SiteDiscoverActivity.class);
                }
                else {
                    intent = new Intent(activity, v2_SiteListActivity.class);
                    Bundle b = new Bundle();
                    // The list screen must read the sites from the "bundle" extra under the key
                    // "SITE_ARRAY", so these names have to match there.
                    b.putParcelableArrayList("SITE_ARRAY", siteList);
                    intent.putExtra("bundle", b);
                }

                // CLEAR_TOP brings an existing instance of the target forward and removes the
                // screens above it in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                activity.startActivity(intent);
                activity.finish();
            }catch (Exception e){
                // On any failure the exception is only logged and the current activity stays open.
                e.printStackTrace();
            }
            finally {
                if (siteDAL != null) {
                    siteDAL.close();
                }
            }

            return null;
        }
    }

    /**
     * Only the active network counts. Wi-Fi and Ethernet give TYPE_WIFI, mobile gives TYPE_MOBILE,
     * and no active network or any other type gives TYPE_NOT_CONNECTED, which leaves the mode
     * untouched.
     */
    private int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if ((activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) || (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET))
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }
}
