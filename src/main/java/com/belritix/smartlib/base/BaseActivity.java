/*
 * Common parent activity that keeps screens from running without a selected site and checks the
 * network on each resume. Most activities, at create and resume, have the app relaunched from its
 * launch intent and the process ended if no current site is loaded. On resume outside demo mode,
 * it shows the site list when there is no WiFi and no mobile data, or when the WiFi SSID is not
 * one stored for the site. Pause and resume start and stop the application's transition timer, and
 * startActivity, finish and back all add slide animations.
 */
package com.belritix.smartlib.base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.Informations;
import com.belritix.smartlib.activities.PasswordLogin;
import com.belritix.smartlib.activities.PasswordSelection;
import com.belritix.smartlib.activities.Preferences;
import com.belritix.smartlib.activities.ldActivityInterface;
import com.belritix.smartlib.activities.nfc.NFCLoader;
import com.belritix.smartlib.activities.nfc.NFCScenarioListing;
import com.belritix.smartlib.activities.nfc.TagNFCEdition;
import com.belritix.smartlib.activities.v2_SiteListActivity;
import com.belritix.smartlib.db.dao.SsidDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.StockedSite;

import data.Session;

import java.util.ArrayList;

/**
 * Base class extending AppCompatActivity
 * <p/>
 * - Adding horizontal animation when switching activity with FWD or BACK button
 * - Check if a current site exists in memory and restart app if required
 * - Provide global access to application data through getBaseApplication()
 * - Check the network connection and show the site listing when it does not fit the current site
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // Listed activities skip the site check, since they can run before any site has been
            // selected; a new activity of that kind must be added here and in onResume.
            if (this instanceof NFCLoader || this instanceof NFCScenarioListing || this instanceof TagNFCEdition ||
                    this instanceof ldActivityInterface || this instanceof Informations || this instanceof Preferences
                    || this instanceof PasswordLogin || this instanceof PasswordSelection)
            {
                // nothing to do
            }
        else {
                if (getBaseApplication() == null || getBaseApplication().getCurrentSite() == null) {

                    // The launch intent goes through the overridden startActivity, so even this
                    // restart gets the slide-left animation.
                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());

                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(i);

                    // The process is ended after the launch intent is sent, so the restarted app
                    // starts with empty in-memory state.
                    System.exit(0);
                }
            }
        }

    @Override
    protected void onResume() {
        try {
            super.onResume();

            ((BaseApplication)this.getApplication()).stopActivityTransitionTimer();

            // Same exemption list as in onCreate; the two lists have to be kept the same.
            if (this instanceof NFCLoader || this instanceof NFCScenarioListing || this instanceof TagNFCEdition ||
                    this instanceof ldActivityInterface || this instanceof Informations || this instanceof Preferences
                    || this instanceof PasswordLogin || this instanceof PasswordSelection) {
                // nothing to do
            } else {
                if (getBaseApplication() == null || getBaseApplication().getCurrentSite() == null) {

                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());

                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(i);

                    System.exit(0);
                } else {

                // Demo mode never checks the network, so no real connection is needed.
                if (Session.getInstance().isDemo()) {
                    // nothing to do
                } else {
                    StockedSite currentSite_db = Global.getBaseApplication(this).getCurrentSite();

                    // not on WiFi: show the site listing if there is no mobile network either
                    if (!NetworkManager.IsWifiConnected(this)) {
                        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        // No mobile network info or no mobile connection, while WiFi is also off,
                        // means no usable network, so the site list opens with FROM_NETWORK set to
                        // true.
                        if (ni == null || !ni.isConnected()) {
                            Intent k = new Intent(this, v2_SiteListActivity.class);
                            k.putExtra("FROM_NETWORK",true);

                            k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(k);

                            // Clears the slide animation that the overridden startActivity has
                            // just set, so the switch to the site list is not animated.
                            overridePendingTransition(0, 0);
                        }
                    }
                    else {
                            // Both internal and external access are configured
                            if ((currentSite_db.getInternalAccess() != null
                                    && currentSite_db.getInternalAccess().length() > 0)
                                    && (currentSite_db.getExternalAccess() != null
                                    && currentSite_db.getExternalAccess().length() > 0)) {

                                // Compare the current SSID with the SSIDs known for this site

                                WifiManager myWifi = (WifiManager) getApplicationContext()
                                        .getSystemService(Context.WIFI_SERVICE);
                                WifiInfo myWifiInfo = myWifi.getConnectionInfo();

                                // The DAL is always closed in finally, even when getAll fails.
                                SsidDAL ssidDAL = null;
                                ArrayList<String> ssidList = null;
                                try {
                                    ssidDAL = new SsidDAL(BaseActivity.this);
                                    ssidList = ssidDAL.getAll(Global.getBaseApplication(BaseActivity.this).getCurrentSite().getSiteID());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (ssidDAL != null) ssidDAL.close();
                                }

                                // Any SSID that is not stored for this site opens the site list,
                                // on the grounds that WiFi may belong to another network; this
                                // check runs only when both internal and external access are set.
                                if (!ssidList.contains(myWifiInfo.getSSID())) {
                                    Intent k = new Intent(this, v2_SiteListActivity.class);
                                    k.putExtra("FROM_NETWORK",true);

                                    k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(k);

                                    overridePendingTransition(0, 0);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable localThrowable) {
            // Rethrows the same Throwable unchanged, so errors move on as if there were no try
            // block.
            throw localThrowable;
        }

    }

    @Override
    protected void onPause() {
        // Starts the timer so the application can tell a move to another activity (resumed within
        // the delay) apart from going to the background.
        super.onPause();

        ((BaseApplication)this.getApplication()).startActivityTransitionTimer();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity call, including the restart and site-list intents above, gets a
        // slide-left animation unless the caller overrides it again afterwards.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // finish() sets a slide-right transition, and the same transition is set again here before
        // the default back handling runs.
        finish();
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The transition must be set before super.finish() for it to apply to this activity's
        // exit.
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.slide_out_right);
        super.finish();
    }

    public BaseApplication getBaseApplication() {
        // Casts the Application, so the manifest must name BaseApplication or a subclass, or this
        // throws ClassCastException.
        return (BaseApplication) getApplication();
    }

    //End of class
}
