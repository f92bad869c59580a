/*
 * Drives a two-step setup flow where the user picks a site, then a user of that site, and the
 * result is saved to the local site database. onCreate reads the working StockedSite and the
 * server's site list from the launching intent. selectSite copies the chosen site into currentSite
 * and starts GetUsersTask, which downloads the site's users and shows the user list fragment.
 * selectUser copies the chosen user into currentSite and starts ValidateTask, which writes the
 * configuration and returns to the site list activity. isProgressBarVisible is a busy flag: it
 * blocks further selections until the running task's onPostExecute clears it.
 */
package com.belritix.smartlib.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.widget.ImageView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseActivityFragment;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.db.dao.SsidDAL;
import com.belritix.smartlib.fragments.siteCreation.v2_SiteListFragment;
import com.belritix.smartlib.fragments.siteCreation.v2_SiteUserListFragment;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Site;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.User;
import com.belritix.smartlib.xmlparser.GetUsersParser;

import data.Session;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class v2_SiteCreationActivity extends BaseActivityFragment implements ldActivityInterface {

    /**
     * Set by selectSite and selectUser and cleared only at the end of each task's onPostExecute,
     * so taps made while a task is running are ignored.
     */
    boolean isProgressBarVisible = false;
    /**
     * Key for the incoming Site list in the launching intent, and also for the outgoing
     * StockedSite list sent to the site list activity.
     */
    public static final String SITE_ARRAY = "SITE_ARRAY";
    public static final String USER_ARRAY = "USER_ARRAY";
    /**
     * Values ValidateTask stores in validationResult when it returns null; CONFIGURATION_EXIST
     * gets its own alert, while ADD_FAIL falls through to the generic error alert.
     */
    public static final String CONFIGURATION_EXIST = "CONFIGURATION_EXIST";
    public static final String ADD_FAIL = "ADD_FAIL";

    /**
     * Working configuration taken from the "CURRENT_SITE" extra and changed in place by both
     * selections; selectSite dereferences it, so the intent must supply it.
     */
    private StockedSite currentSite;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_with_header);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = this.getIntent();
        ArrayList<Site> serverSites = null;
        if (intent != null) {
            currentSite = intent.getParcelableExtra("CURRENT_SITE");
            serverSites = (ArrayList<Site>) intent.getSerializableExtra(SITE_ARRAY);
        }
        // For example, a list holding one site skips the chooser and goes straight to fetching
        // users; a null, empty or multi-site list shows the list fragment instead.
        if (serverSites != null && serverSites.size() == 1) {
            selectSite(serverSites.get(0), true);
        } else {
            v2_SiteListFragment fr = v2_SiteListFragment.newInstance(currentSite, serverSites);
            getSupportFragmentManager().beginTransaction().replace(R.id.flContentFrame, fr).commit();
        }

        ResourcesSingleton.loadBackgroundPicture(this, (ImageView)findViewById(R.id.ivBackground), null, null);
    }

    public synchronized void selectSite(Site site, boolean fromList)
    {
        // Parameter validation
        if (site == null)
            return;

        // UI handling : ProgressBar
        if (isProgressBarVisible)
            return;

        isProgressBarVisible = true;

        // Populate site instance
        if (!site.getSite_key().equalsIgnoreCase(currentSite.getSiteKey()))
        {
            currentSite.setUser(null);
            currentSite.setUser_key(null);
        }
        currentSite.setSiteKey(site.getSite_key());
        currentSite.setPicture_key(site.getPicture_key());
        currentSite.setPictureUrl(site.getPicture_url());
        // Only an empty or missing label is replaced by the server label, so a label the user
        // already set survives.
        if (currentSite.getLabel() == null || currentSite.getLabel().length() == 0)
            currentSite.setLabel(site.getLabel());

        new GetUsersTask().execute();
    }

    public synchronized void selectUser(User user, boolean fromList)
    {
        // Parameter validation
        if (user == null)
            return;

        // UI handling : ProgressBar
        if (isProgressBarVisible)
            return;
        isProgressBarVisible = true;

        // Populate site instance
        currentSite.setUser_key(user.getUser_key());
        currentSite.setUserPictureKey(user.getPicture_key());
        currentSite.setUserPictureUrl(user.getPicture_url());
        currentSite.setUser(user.getNickname());

        new ValidateTask().execute();
    }

    /**
     * Runs the save on a worker thread. It returns the full stored site list on success, or null
     * with validationResult saying why it failed.
     */
    private class ValidateTask extends AsyncTask<Void, Void, ArrayList<StockedSite>>
    {
        private String validationResult = null;

        public ValidateTask()
        {
        }

        /**
         * Any failure to show the dialog is swallowed, so the background save still runs.
         */
        protected void onPreExecute()
        {
            try
            {
                progressDialog = ProgressDialog.show(v2_SiteCreationActivity.this, getString(R.string.common_loading_title), getString(R.string.common_loading_content));
            }
            catch (Exception e)
            {

            }
        }

        @Override
        protected ArrayList<StockedSite> doInBackground(Void... arg0)
        {
            SiteDAL sDal = null;
            SsidDAL ssiDal = null;
            try
            {
                sDal = new SiteDAL(v2_SiteCreationActivity.this);
                // Case : site update
                if (currentSite.getSiteID() > 0)
                {
                    sDal.update(currentSite);
                    return sDal.getAll();
                }
                // Case : site insert
                else
                {
                    // Validation : check if site does not already exists
                    if (sDal.configurationExist(currentSite))
                    {
                        validationResult = CONFIGURATION_EXIST;
                        return null;
                    }
                    else
                    {
                        // Insert site
                        currentSite.setSiteID(sDal.insert(currentSite));
                        // If current wifi connection does not belongs to site SSID list, we add current SSID to the site
                        if (NetworkManager.IsWifiConnected(v2_SiteCreationActivity.this))
                        {
                            ssiDal = new SsidDAL(v2_SiteCreationActivity.this);
                            ArrayList<String> ssids = ssiDal.getAll(currentSite.getSiteID());
                            // The current SSID is added only if missing. The flag is true in
                            // local-access sessions and false in remote ones; in neither mode
                            // nothing is inserted.
                            if (!ssids.contains(NetworkManager.getSSID(v2_SiteCreationActivity.this)))
                            {
                                if (Session.getInstance().isLocalAccess())
                                    ssiDal.insert(currentSite, NetworkManager.getSSID(v2_SiteCreationActivity.this), true);
                                else if (Session.getInstance().isRemoteAccess())
                                    ssiDal.insert(currentSite, NetworkManager.getSSID(v2_SiteCreationActivity.this), false);
                            }
                        }

                        return sDal.getAll();
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception, whether from the database or the network helper, ends as
                // ADD_FAIL.
                validationResult = ADD_FAIL;
                e.printStackTrace();
                return null;
            }
            finally
            {
                // Both DALs are closed on every path; ssiDal is only non-null when the Wi-Fi
                // branch ran.
                if (sDal != null)
                    sDal.close();
                if (ssiDal != null)
                    ssiDal.close();
            }
        }
        @Override
        protected void onPostExecute(ArrayList<StockedSite> sites)
        {
            try
            {
                progressDialog.cancel();
                if (sites != null)
                {
                    // CLEAR_TOP together with NEW_TASK restarts the site list on top of the stack
                    // with the fresh list, wrapped in a bundle under "bundle", and this activity
                    // then finishes.
                    Intent intent = new Intent(v2_SiteCreationActivity.this, v2_SiteListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle b = new Bundle();
                    b.putParcelableArrayList(SITE_ARRAY, sites);
                    intent.putExtra("bundle", b);
                    startActivity(intent);
                    finish();
                }
                else if (validationResult.equals(CONFIGURATION_EXIST))
                {
                    Global.displayAlertDialog(getString(R.string.user_selection_validation_exist), v2_SiteCreationActivity.this).show();
                }
                else
                {
                    Global.displayAlertDialog(getString(R.string.common_error), v2_SiteCreationActivity.this).show();
                }
            }
            // En cas d'exception, il se peut que l'activity ait été détruite.
            catch (Exception e)
            {
            }
            // The flag is reset outside the try, so a selection can be retried even if showing the
            // result threw.
            isProgressBarVisible = false;
        }
    }

    /**
     * Fetches the user list for currentSite's key without a dialog; the busy flag alone guards
     * against repeated taps.
     */
    private class GetUsersTask extends AsyncTask<Void, Void, ArrayList<User>>
    {
        @Override
        protected ArrayList<User> doInBackground(Void... arg0)
        {
            try
            {
                // Get users list
                SAXParserFactory saxPF = SAXParserFactory.newInstance();
                SAXParser sp = saxPF.newSAXParser();
                GetUsersParser parser = new GetUsersParser();

                // The request URL joins the site-specific prefix, two web-service path resources
                // and the site key, for example prefix + mobile path + users path + "?site_key=K".
                // The SAX parser collects the users while it reads the stream.
                sp.parse(NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(v2_SiteCreationActivity.this, currentSite)
                                + getString(R.string.ws_domobox_mobile) + getString(R.string.ws_get_users) + "?site_key=" + currentSite.getSiteKey(),
                        v2_SiteCreationActivity.this), parser);

                // Get parser results
                ArrayList<User> users = parser.getUsers();
                for (User user : users)
                {
                    // Each user's picture URL is rebuilt from the same prefix and that user's
                    // picture key, so images load from the site that was just queried.
                    user.setPicture_url(NetworkManager.GeneratePrefixUrl(v2_SiteCreationActivity.this, currentSite)
                            + "DomoBox/Picture/GetTrueContent?picture_key="
                            + user.getPicture_key());
                }
                return users;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A null result is handled the same way as an empty list: an error alert is shown.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<User> users)
        {
            // Only a non-empty list replaces the content frame. Otherwise the current screen stays
            // and an error is shown.
            if (users != null && users.size() > 0)
            {
                v2_SiteUserListFragment fr = v2_SiteUserListFragment.newInstance(currentSite, users);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.flContentFrame, fr).commit();
            }
            else
            {
                Global.displayAlertDialog(getString(R.string.common_error), v2_SiteCreationActivity.this).show();
            }
            isProgressBarVisible = false;
        }
    }

}
