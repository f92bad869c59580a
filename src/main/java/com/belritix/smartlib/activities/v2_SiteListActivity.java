/*
 * Shows the stored sites as ViewPager pages and turns login results into navigation. onCreate
 * takes the sites from the intent or the database and builds the adapter. Menu actions work on the
 * page currently shown. Each loginCallBack overload opens the next screen, asks for a password or
 * reports an error. A successful login with box version 0 first stamps the site's user accesses on
 * an io thread, then opens the dashboard and finishes this activity.
 */
package com.belritix.smartlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.SitePagerAdapter;
import com.belritix.smartlib.activities.nfc.NFCScenarioListing;
import com.belritix.smartlib.asynchronous.LoginToSiteTask;
import com.belritix.smartlib.base.BaseActivity;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.fragments.siteCreation.v2_SiteFormFragment;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.LoginNFCResult;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.StockedSite;

import data.server.UserAccessDAO;
import data.server.UserAccessManager;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import ws.WSError;

/**
 * The stored sites, one page each (SitePagerAdapter): tapping a page logs in to that site. The menu
 * logs in with a password, edits the shown site (v2_SiteFormFragment, whose own menu manages the
 * site's SSIDs), adds a site (discovery), and opens Informations and Preferences.
 * The sites come in the "bundle" extra under "SITE_ARRAY", or are read from the database.
 */
public class v2_SiteListActivity extends BaseActivity implements ldActivityInterface {

    /**
     * Fragment tag that hideEditForm uses to find the form again.
     */
    private static final String EDIT_FORM = "EDIT_FORM";

    /**
     * Set from outside this class. onDestroy cancels it if it is still running.
     */
    public LoginToSiteTask loginTask;

    private ViewPager vpSites;
    private View flEditForm;
    private SitePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The extras take priority; the database is read only when the bundle or its SITE_ARRAY
        // list is missing.
        ArrayList<StockedSite> sites = null;
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null)
            sites = bundle.getParcelableArrayList("SITE_ARRAY");
        if (sites == null)
            sites = readSites();

        vpSites = (ViewPager) findViewById(R.id.vpSites);
        flEditForm = findViewById(R.id.flEditForm);
        adapter = new SitePagerAdapter(this, sites);
        vpSites.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Stops a login that has not finished when the activity goes away; a null or already
        // cancelled task is left alone.
        if (loginTask != null && !loginTask.isCancelled())
            loginTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.site_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // site is null when there are no pages. The login and edit items then match no later
        // branch and go to super.
        StockedSite site = getShownSite();
        int id = item.getItemId();
        if (id == R.id.miPasswordLogin && site != null) {
            openPasswordLogin(site);
        } else if (id == R.id.miEdit && site != null) {
            // replace keeps at most one form in flEditForm, and the tag lets hideEditForm remove
            // it later.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flEditForm, v2_SiteFormFragment.newInstance(site), EDIT_FORM).commit();
            flEditForm.setVisibility(View.VISIBLE);
        } else if (id == R.id.miAddSite) {
            startActivity(new Intent(this, v2_SiteDiscoverActivity.class));
        } else if (id == R.id.miInformations) {
            startActivity(new Intent(this, Informations.class));
        } else if (id == R.id.miPreferences) {
            startActivity(new Intent(this, Preferences.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open edit form first, and leaves the activity only when no form is shown.
        if (flEditForm.getVisibility() == View.VISIBLE)
            hideEditForm();
        else
            super.onBackPressed();
    }

    /** Closes the site edit form; leaving it saves the edits. */
    public void hideEditForm() {
        Fragment form = getSupportFragmentManager().findFragmentByTag(EDIT_FORM);
        if (form != null)
            getSupportFragmentManager().beginTransaction().remove(form).commit();
        flEditForm.setVisibility(View.GONE);
    }

    /** Reads the stored sites again and rebuilds the pages; callable from any thread. */
    public void reload() {
        // The database read runs on the calling thread; only the adapter update is posted to the
        // UI thread.
        final ArrayList<StockedSite> sites = readSites();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refreshAdapter(sites);
            }
        });
    }

    /**
     * The end of a login started from a page. Success with box version 0 opens the dashboard; -1
     * and 1 ask for an upgrade. A site that the box refuses without a (right) password goes to
     * PasswordLogin; any other failure is reported.
     */
    public void loginCallBack(LoginResult loginResult, StockedSite stockedSite) {
        if (loginResult == null)
            return;
        if (!loginResult.getLoginError()) {
            // Any box version other than -1, 0 or 1 matches no case, and nothing happens.
            switch (loginResult.getBoxVersionResponse()) {
                case -1:
                    Toast.makeText(this, R.string.need_upgrade_application_version, Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    // The site and login result are stored before the dashboard opens.
                    ResourcesSingleton.getInstance().setCurrentSite(stockedSite);
                    ResourcesSingleton.getInstance().setLoginResult(loginResult);
                    stampAccessAndOpenDashboard(stockedSite.getSiteID());
                    break;
                case 1:
                    Toast.makeText(this, R.string.need_upgrade_box_version, Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (WSError.ErrorCode.INVALID_SESSION.toString().equals(loginResult.getErrorCode())) {
            openPasswordLogin(stockedSite);
        } else {
            Global.displayAlertDialog(getString(R.string.common_error), getString(R.string.site_edition_server_not_found), this).show();
        }
    }

    /**
     * The end of a login for an NFC tag (an uid is being registered): the site's scenarios open in
     * NFCScenarioListing; a refused login goes to PasswordLogin.
     */
    public void loginCallBack(LoginNFCResult loginResult, StockedSite stockedSite) {
        // Unlike the other overload, a null result shows the not-found alert instead of returning
        // silently.
        if (loginResult == null) {
            Global.displayAlertDialog(getString(R.string.common_error), getString(R.string.site_edition_server_not_found), this).show();
        } else if (loginResult.getLoginError()) {
            openPasswordLogin(stockedSite);
        } else {
            Intent intent = new Intent(this, NFCScenarioListing.class);
            intent.putExtra("LOGIN_RESULT", loginResult);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finish removes this activity, so back from the scenario list does not return here.
            finish();
        }
    }

    private StockedSite getShownSite() {
        if (adapter.getCount() == 0)
            return null;
        // The current page index doubles as the position in the adapter's site list.
        return adapter.getSites().get(vpSites.getCurrentItem());
    }

    private void openPasswordLogin(StockedSite site) {
        Intent intent = new Intent(this, PasswordLogin.class);
        intent.putExtra(PasswordLogin.CURRENT_SITE, site);
        startActivity(intent);
    }

    /**
     * Any failure while opening or reading the database yields an empty list, and the DAL is
     * closed in every case.
     */
    private ArrayList<StockedSite> readSites() {
        SiteDAL siteDAL = null;
        try {
            siteDAL = new SiteDAL(this);
            return siteDAL.getAll();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            if (siteDAL != null)
                siteDAL.close();
        }
    }

    /**
     * As after the other logins: stamps the login time on the provider user accesses of this site
     * (old_uid = site id), then opens the dashboard.
     */
    private void stampAccessAndOpenDashboard(final long siteId) {
        // Stamping runs on an io thread, and the dashboard is opened on the main thread.
        Single.just(siteId).map(new Function<Long, Long>() {
            @Override
            public Long apply(Long id) {
                UserAccessManager manager = new UserAccessManager(getContentResolver());
                // Every access whose old_uid equals the site id is updated, with the current time
                // as the last argument.
                for (UserAccessDAO access : manager.getUserAccessList())
                    if (access.old_uid() != null && access.old_uid().equals(id))
                        manager.updateById(access._id(), null, null, null, null, null, null, null, null,
                                null, null, null, null, System.currentTimeMillis());
                return id;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(Long id) {
                Intent intent = new Intent(v2_SiteListActivity.this, v2_DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed stamp still opens the dashboard, by passing the original site id to
                // onSuccess.
                onSuccess(siteId);
            }
        });
    }
}
