/*
 * Startup activity that decides which screen follows launch and, when a stored site is set to
 * auto-connect, logs into it. onCreate sends an analytics view event, runs a one-time sync of the
 * old site and favorite stores, and logs the stored servers and accesses. The first onResume shows
 * the terms dialog or the migration dialog when needed, and onDialogResult carries the same flow
 * on after either dialog. loadSites runs only once isResumed, isConnectable and isDiscovered are
 * all true; isDiscovered is set by a delayed runnable or by a box discovery callback. The site
 * load runs on an io thread and then starts a login (which leads to sync and the dashboard) or
 * opens the site list or discovery screen.
 */
package com.belritix.smartlib.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belritix.activities.CguDialog;
import com.belritix.activities.LauncherActivity;
import com.belritix.activities.OnDialogCallback;
import com.belritix.activities.TydomMigrationDialog;
import com.belritix.domobox.discover.DiscoverResponseBody;
import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.LoginToSiteTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.db.BelritixOpenHelper;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.db.dao.SsidDAL;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;

import core.provider.AppContentProvider;
import core.provider.AppContract;

import data.Session;
import data.account.FavoriteDAO;
import data.account.FavoriteManager;
import data.server.ServerDAO;
import data.server.ServerManager;
import data.server.UserAccessDAO;
import data.server.UserAccessManager;

import helpers.SecurePreferences;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements OnDialogCallback so the terms and migration dialogs report back through
 * onDialogResult, and overrides the discovery callback onBoxReceived from LauncherActivity.
 */
public class SplashScreen extends LauncherActivity implements OnDialogCallback {
    private static Logger log = LoggerFactory.getLogger(SplashScreen.class);

    /**
     * Boolean extra set to true on every intent this activity starts toward the site list or
     * discovery screens.
     */
    public static final String FROM_SPLASHSCREEN = "FROM_SPLASHSCREEN";
    /**
     * Encrypted preference store holding the flags below as strings; they are read with
     * Boolean.parseBoolean, so a missing value reads as false.
     */
    private SecurePreferences settings;
    public static final String PREFS_CONFIG = "AppConfig";
    /**
     * Set to "true" in onCreate before the old site and favorite stores are synced, so that sync
     * runs only while the flag is unset.
     */
    public static final String PREF_MIGRATION_BELRITIX = "MigrationBelritix";
    /**
     * Set to "true" once the user has handled the migration dialog with result code 2 or 3 (in the
     * non-handover branch); while it is true, the migration dialog is not shown again.
     */
    public static final String PREF_MIGRATION_TYDOM = "MigrationTydom";
    /**
     * Set to "true" when the terms dialog returns result code 3; while false, the first onResume
     * shows the terms dialog.
     */
    public static final String PREF_CGU = "CGU";
    /**
     * Overwritten with a string resource on every onCreate and otherwise only read for debug
     * logging.
     */
    public static final String PREF_TEST = "ALEX";

    /**
     * Set in onResume and checked by loadSites; the site load waits until the activity has been
     * resumed at least once.
     */
    private boolean isResumed = false;
    /**
     * Set only after the terms and migration steps are settled (or by a tap on the background), so
     * no site load starts while a dialog is pending.
     */
    private boolean isConnectable = false;
    /**
     * Set by the delayed runnable or by the first box discovery; it gives discovery a short window
     * before the stored sites are used.
     */
    private boolean isDiscovered = false;
    /**
     * Ensures the terms and migration checks run only on the first onResume of this activity
     * instance.
     */
    private boolean doneOnceTime = false;
    /**
     * Main-looper handler for the discovery runnable; created in onResume and nulled in onPause,
     * so it can be null between those calls.
     */
    private Handler mHandler;

    /**
     * Login task for an auto-connect site; runLoginTask keeps at most one unfinished, uncancelled
     * task, and onDestroy and the background tap cancel it.
     */
    public LoginToSiteTask loginTask;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Marks discovery as done and tries the gated site load. onResume posts it 500 ms later as a
     * timeout, and onBoxReceived reposts it 300 ms after the first discovery.
     */
    private Runnable setDiscoveredNLoadSites = new Runnable() {
        @Override
        public void run() {
            isDiscovered = true;
            loadSites();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds "name-code" for the log, e.g. versionName "2.1" and versionCode 45 give "2.1-45";
        // it stays empty if the package lookup fails.
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName + "-" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        log.debug("[SPLASH] onCreate app version={}", versionName);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Logs a view_item event with category "screen" and item name "SplashScreen" on every
        // creation of this activity.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SplashScreen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);


        // Clear existing logged user uid
        ((BaseApplication) getApplication()).setUid(null);
        // The layout must be set before findViewById below and before fragments are placed into
        // flDialogContainer in onResume.
        setContentView(R.layout.activity_launcher);

        //Init resources
        ResourcesSingleton.getInstance().setContext(getApplicationContext());

        // Tapping the background skips waiting: it cancels an unfinished login and marks the
        // activity connectable, but loadSites still needs isResumed and isDiscovered.
        findViewById(R.id.vBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status check avoids cancelling a task that has already finished;
                // cancel(true) may interrupt the task while it runs.
                if (loginTask != null && loginTask.getStatus() != AsyncTask.Status.FINISHED)
                    loginTask.cancel(true);

                isConnectable = true;
                loadSites();
            }
        });


        // Opens the encrypted store that holds the migration, terms and test flags used throughout
        // this activity.
        settings = new SecurePreferences(getApplicationContext(), PREFS_CONFIG, "<secure-prefs-key>", true);

        // Debug dump of the stored flags, logged before the test key is overwritten on the next
        // line.
        log.debug("[ALEX] -------------------------->");
        log.debug("[ALEX] " + settings.getString(PREF_TEST));
        log.debug("[ALEX] " + PREF_MIGRATION_BELRITIX + "=" + settings.getString(PREF_MIGRATION_BELRITIX));
        log.debug("[ALEX] " + PREF_MIGRATION_TYDOM + "=" + settings.getString(PREF_MIGRATION_TYDOM));
        log.debug("[ALEX] " + PREF_CGU + "=" + settings.getString(PREF_CGU));
        settings.put(PREF_TEST, getString(R.string.test_gary));

        try {
            // Registers the old database helper with the content provider so the old tables can be
            // read and synced below; a NameNotFoundException is only printed and startup
            // continues.
            AppContentProvider.setOldOpenHelper(new BelritixOpenHelper(getApplicationContext()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The flag is written before the two syncs run, so this block runs only on a launch where
        // the flag is still unset.
        if (!Boolean.parseBoolean(settings.getString(PREF_MIGRATION_BELRITIX))) {
            settings.put(PREF_MIGRATION_BELRITIX, "true");
            SiteDAL siteDAL = new SiteDAL(this);
            siteDAL.sync();
            FavoriteDAL favoriteDAL = new FavoriteDAL(this);
            favoriteDAL.sync();
        }

        // The server and access listings below only feed the debug log and do not change any
        // state.
        ServerManager serverManager = new ServerManager(getContentResolver());
        List<ServerDAO> serverList = serverManager.getServerList();
        log.debug("[SPLASH] onCreate server " + serverList.size());
        for (ServerDAO serverDAO : serverList)
            log.debug("[SPLASH] server " + serverDAO.hostName() + " - " + serverDAO.localHostAddress() + " - " + serverDAO.customLabel());

        UserAccessManager userAccessManager = new UserAccessManager(getContentResolver());
        List<UserAccessDAO> userAccessList = userAccessManager.getUserAccessList();
        log.debug("[SPLASH] onCreate access " + userAccessList.size());
        for (UserAccessDAO userAccessDAO : userAccessList)
            log.debug("[SPLASH] access user " + userAccessDAO.site_label() + " - " + userAccessDAO.user_name() + " - " + userAccessDAO.old_uid());

        // For each non-demo access the favorite count is fetched only to be logged.
        FavoriteManager favoriteManager = new FavoriteManager(getContentResolver());
        for (UserAccessDAO userAccessDAO : userAccessList) {
            // Accesses with site key "DEMO" are skipped here, in migr and in the access loops
            // below.
            if (userAccessDAO.site_key().equals("DEMO"))
                continue;
            List<FavoriteDAO> favoriteList = favoriteManager.getFavoriteList(userAccessDAO._id());
            log.debug("[SPLASH] onCreate favorites " + favoriteList.size());
        }
    }

    @Override
    protected void onRestart() {
        // Logs the restart and then defers to the superclass; no splash state is reset here.
        log.debug("[SPLASH] onRestart");
        super.onRestart();
    }

    /**
     * Copies the servers, user accesses and favorites from the old provider tables into the
     * current ones, and also writes each access as a StockedSite with its favorites into the old
     * SiteDAL and FavoriteDAL stores. It is called from onDialogResult before the migration flag
     * is set.
     */
    private void migr() {
        log.debug("[SPLASH] MIGR ServerContract.URI " + AppContract.ServerContract.URI);
        log.debug("[SPLASH] MIGR ServerContract.URI_TYDOM " + AppContract.ServerContract.URI_TYDOM);

        ServerManager serverManager = new ServerManager(getContentResolver());
        List<ServerDAO> serverDAOList = serverManager.getTydomServerList();
        log.debug("[SPLASH] MIGR server Tydom " + serverDAOList.size());
        // Maps each old server _id to the new server _id, e.g. an old server with _id 4 whose uuid
        // matches a new server with _id 9 gives 4 -> 9; accesses are joined to servers through
        // this map.
        Map<Long, Long> serverMap = new ArrayMap<>();
        ServerDAO serverDAO;
        for (ServerDAO serverTydom : serverDAOList) {
            // Servers whose local address is "DEMO" are not copied, so their accesses are skipped
            // later because the map has no entry for them.
            if (serverTydom.localHostAddress() != null && serverTydom.localHostAddress().equals("DEMO"))
                continue;
            // Reusing a server found by uuid keeps a repeated migration from creating duplicate
            // server rows.
            serverDAO = serverManager.getServerByUuid(serverTydom.uuid());
            if (serverDAO != null)
                serverMap.put(serverTydom._id(), serverDAO._id());
            else {
                serverDAO = serverManager.createServer(
                        serverTydom.uuid(),
                        serverTydom.customLabel(),
                        serverTydom.hostName(),
                        serverTydom.localHostAddress(),
                        serverTydom.distantHostAddress(),
                        serverTydom.distantPortSocket(),
                        serverTydom.distantPortWebService(),
                        serverTydom.hardwareType(),
                        serverTydom.osType(),
                        serverTydom.softwareType(),
                        serverTydom.pinned()
                );
                // If createServer returns null, the server is left out of the map and every access
                // that points to it is skipped.
                if (serverDAO != null)
                    serverMap.put(serverTydom._id(), serverDAO._id());
            }
        }

        log.debug("[SPLASH] MIGR UserAccessContract.URI " + AppContract.UserAccessContract.URI);
        log.debug("[SPLASH] MIGR UserAccessContract.URI_TYDOM " + AppContract.UserAccessContract.URI_TYDOM);

        UserAccessManager userAccessManager = new UserAccessManager(getContentResolver());
        FavoriteManager favoriteManager = new FavoriteManager(getContentResolver());
        List<UserAccessDAO> usAccessDAOList = userAccessManager.getTydomUserAccessList();
        log.debug("[SPLASH] MIGR access Tydom " + usAccessDAOList.size());
        SiteDAL siteDAL = null;
        FavoriteDAL favDAL = null;
        // One try wraps the whole loop, so an exception stops the migration of the remaining
        // accesses; the finally block closes both DAL objects either way.
        try {
            siteDAL = new SiteDAL(this);
            favDAL = new FavoriteDAL(this);
            for (UserAccessDAO userAccessTydom : usAccessDAOList) {
                if (userAccessTydom.site_key().equals("DEMO"))
                    continue;

                // server_uid holds the old server _id, which is the key used in serverMap.
                if (!serverMap.containsKey(userAccessTydom.server_uid())) {
                    continue;
                }

                // The access is created under the new server id taken from serverMap; every other
                // field is copied from the old row, except the twelfth argument, which is passed
                // as null.
                UserAccessDAO usAccess = userAccessManager.createUserAccess(
                        userAccessTydom.old_uid(),
                        serverMap.get(userAccessTydom.server_uid()),
                        userAccessTydom.site_key(),
                        userAccessTydom.site_label(),
                        userAccessTydom.site_picture_key(),
                        userAccessTydom.user_key(),
                        userAccessTydom.user_name(),
                        userAccessTydom.user_picture_key(),
                        userAccessTydom.easylifeEnabled(),
                        userAccessTydom.autoconnect(),
                        userAccessTydom.favorite(),
                        null,
                        userAccessTydom.lastAccess()
                );

                // Favorites are copied to the new provider only when the access row was created,
                // using the new access _id as their owner.
                if (usAccess != null) {
                    List<FavoriteDAO> favTydomList = favoriteManager.getTydomFavoriteList(userAccessTydom._id());
                    for (FavoriteDAO favTydomDAO : favTydomList)
                        favoriteManager.createFavorite(usAccess._id(), favTydomDAO.target_key(), favTydomDAO.target_type(), favTydomDAO.position());
                }

                // The new server supplies the addresses and labels used for the StockedSite copy;
                // without it, the copy into the old store is skipped.
                ServerDAO server = serverManager.getServer(serverMap.get(userAccessTydom.server_uid()));
                if (server == null) {
                    continue;
                }
                StockedSite stockedSite = new StockedSite(userAccessTydom.site_key(),
                        userAccessTydom.site_label(),
                        userAccessTydom.user_name(),
                        userAccessTydom.user_key(),
                        userAccessTydom.user_picture_key(),
                        "https://" + server.localHostAddress() + ":8443/DomoBox/Picture/GetTrueContent?picture_key=" + userAccessTydom.user_picture_key(),
                        userAccessTydom.site_picture_key(),
                        "https://" + server.localHostAddress() + ":8443/DomoBox/Picture/GetTrueContent?picture_key=" + userAccessTydom.site_picture_key(),
                        server.localHostAddress(),
                        server.distantHostAddress(),
                        server.distantPortWebService() + "",
                        null,
                        userAccessTydom.favorite(),
                        server.customLabel(),
                        false,
                        server.uuid(),
                        userAccessTydom.easylifeEnabled(),
                        userAccessTydom.autoconnect());

                // A positive row id means the site was inserted; that id then owns the favorites
                // written to the old store.
                long id = siteDAL.insert(stockedSite);

                if (id > 0l) {
                    List<FavoriteDAO> favTydomList = favoriteManager.getTydomFavoriteList(userAccessTydom._id());
                    log.debug("[SPLASH] MIGR favorites Tydom " + favTydomList.size());
                    for (FavoriteDAO favTydomDAO : favTydomList) {
                        // The category is converted through FavoriteCategory, and a negative
                        // position becomes null, e.g. -1 gives null and 3 gives 3.
                        Favorite favorite = new Favorite(id, favTydomDAO.target_key(), FavoriteCategory.get(favTydomDAO.target_type()).getValue(), favTydomDAO.position() < 0l ? null : favTydomDAO.position().intValue());
                        favDAL.insert(favorite, id);
                    }
                }
            }
        } catch (Exception e) {
            // The exception is only printed, and the caller still sets the migration flag
            // afterwards.
            e.printStackTrace();
        } finally {
            if (siteDAL != null)
                siteDAL.close();
            if (favDAL != null)
                favDAL.close();
        }
    }

    /**
     * Starts a login for the given site unless a previous task is still live (not cancelled and
     * not finished); in that case the call returns and does nothing. Called from the site-loading
     * step in getSitesObservable.
     */
    private void runLoginTask(StockedSite autoConnectSite) {
        if (loginTask != null && !loginTask.isCancelled() && loginTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        // A new task is built for every login attempt, since an AsyncTask instance can be executed
        // only once.
        loginTask = new LoginToSiteTask((BaseApplication) getApplication(), SplashScreen.this, autoConnectSite, false);

        //Set here the method to use when the task finishes
        loginTask.setOnLoggedToSiteListener(new LoginToSiteTask.OnLoggedToSiteListener() {
            @Override
            public void onLoggedToSiteListener(LoginResult loginResult, StockedSite stockedSite) {
                // Routes the task's result to loginCallBack, which opens the dashboard on success
                // or the site screens otherwise.
                loginCallBack(loginResult, stockedSite);
            }
        });
        // Starts the login task built above, with its result listener already attached.
        loginTask.execute();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Logs the start; the splash flow itself begins in onResume.
        log.debug("[SPLASH] onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.debug("[SPLASH] onResume");

        // Once set, this flag is never cleared in the shown code.
        isResumed = true;

        // Because doneOnceTime guards the dialog checks, a later resume only reposts the discovery
        // runnable.
        if (!doneOnceTime) {
            doneOnceTime = true;

            // Unaccepted terms come first. The smallest screen side in dp picks the display mode,
            // e.g. 1080x1920 px at density 3 gives 360 dp, below 690, so the dialog is placed in
            // flDialogContainer with fades and a back-stack entry; a 720 dp tablet gets a floating
            // dialog.
            if (!Boolean.parseBoolean(settings.getString(PREF_CGU))) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                float dpHeight = metrics.heightPixels / metrics.density;
                float dpWidth = metrics.widthPixels / metrics.density;
                float smallest = Math.min(dpWidth, dpHeight);
                DialogFragment dialog = CguDialog.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (smallest >= 690.0f) {
                    dialog.show(ft, null);
                } else {
                    ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
                    ft.replace(R.id.flDialogContainer, dialog);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            } else {
                // With migration already handled, the activity becomes connectable right away and
                // only waits for isDiscovered.
                if (Boolean.parseBoolean(settings.getString(PREF_MIGRATION_TYDOM))) {
                    isConnectable = true;
                    loadSites();
                } else {
                    // The current access list is fetched only for logging; the decision below uses
                    // the old server list and the old access list.
                    ServerManager serverManager = new ServerManager(getContentResolver());
                    List<ServerDAO> serverDAOList = serverManager.getTydomServerList();
                    UserAccessManager userAccessManager = new UserAccessManager(getContentResolver());

                    List<UserAccessDAO> usAccessDAOList = userAccessManager.getUserAccessList();
                    for (UserAccessDAO usAccess : usAccessDAOList)
                        log.debug("[SPLASH] access user " + usAccess.site_label() + " - " + usAccess.user_name());

                    usAccessDAOList = userAccessManager.getTydomUserAccessList();
                    log.debug("[SPLASH] access Tydom " + usAccessDAOList.size());
                    for (UserAccessDAO usAccess : usAccessDAOList)
                        log.debug("[SPLASH] access user Tydom " + usAccess.site_label() + " - " + usAccess.user_name());

                    // With no old servers and no old accesses there is nothing to migrate, so the
                    // dialog is skipped and the flag stays unset; the check repeats on the next
                    // launch.
                    if (serverDAOList.size() == 0 && usAccessDAOList.size() == 0) {
                        isConnectable = true;
                        loadSites();
                    } else {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        float dpHeight = metrics.heightPixels / metrics.density;
                        float dpWidth = metrics.widthPixels / metrics.density;
                        float smallest = Math.min(dpWidth, dpHeight);

                        DialogFragment dialog = TydomMigrationDialog.newInstance();
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        // The migration dialog floats only at 600 dp or more, a lower threshold
                        // than the 690 dp used for the terms dialog.
                        if (smallest >= 600.0f) {
                            dialog.show(ft, null);
                        } else {
                            ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
                            ft.replace(R.id.flDialogContainer, dialog);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    }
                }
            }
        }

        // The handler is created again on each resume because onPause nulls it; the 500 ms post
        // sets isDiscovered even when no box answers.
        mHandler = new Handler(getMainLooper());
        mHandler.postDelayed(setDiscoveredNLoadSites, 500);

    }

    /**
     * On the first discovery, the pending 500 ms timeout is replaced by a 300 ms post, e.g. a box
     * seen 100 ms after resume leads to loadSites at about 400 ms; later discoveries are ignored.
     */
    @Override
    public void onBoxReceived(InetAddress inetAddress, DiscoverResponseBody discoverResponseBody, String s) {
        // The superclass handles the discovery data first; this override only adjusts the timing
        // of the site load.
        super.onBoxReceived(inetAddress, discoverResponseBody, s);
        if (!isDiscovered) {
            isDiscovered = true;
            if (mHandler != null)
                mHandler.removeCallbacks(setDiscoveredNLoadSites);
            else
                mHandler = new Handler(getMainLooper());

            mHandler.postDelayed(setDiscoveredNLoadSites, 300);
        }
    }

    @Override
    public void onDialogResult(int request, int resultCode) {
        // request 2: CGU dialog, request 1: Tydom migration dialog
        if (request == 2) {
            // Result code 3 stores the terms acceptance and continues exactly as onResume does
            // after the terms; any other code closes the activity.
            log.debug("onDialogResult REQUEST_CODE_CGU resultCode={}, migration={}", resultCode, settings.getString(PREF_MIGRATION_TYDOM));
            if (resultCode == 3) {

                settings.put(PREF_CGU, "true");
                if (Boolean.parseBoolean(settings.getString(PREF_MIGRATION_TYDOM))) {
                    isConnectable = true;
                    loadSites();
                } else {
                    ServerManager serverManager = new ServerManager(getContentResolver());
                    List<ServerDAO> serverDAOList = serverManager.getTydomServerList();
                    UserAccessManager userAccessManager = new UserAccessManager(getContentResolver());

                    List<UserAccessDAO> usAccessDAOList = userAccessManager.getUserAccessList();
                    for (UserAccessDAO usAccess : usAccessDAOList)
                        log.debug("[SPLASH] access user " + usAccess.site_label() + " - " + usAccess.user_name());

                    usAccessDAOList = userAccessManager.getTydomUserAccessList();
                    log.debug("[SPLASH] access Tydom " + usAccessDAOList.size());
                    for (UserAccessDAO usAccess : usAccessDAOList)
                        log.debug("[SPLASH] access user Tydom " + usAccess.site_label() + " - " + usAccess.user_name());

                    if (serverDAOList.size() == 0 && usAccessDAOList.size() == 0) {
                        isConnectable = true;
                        loadSites();
                    } else {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        float dpHeight = metrics.heightPixels / metrics.density;
                        float dpWidth = metrics.widthPixels / metrics.density;
                        float smallest = Math.min(dpWidth, dpHeight);

                        DialogFragment dialog = TydomMigrationDialog.newInstance();
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        if (smallest >= 600.0f) {
                            dialog.show(ft, null);
                        } else {
                            ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
                            ft.replace(R.id.flDialogContainer, dialog);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    }
                }
            } else {
                finish();
            }
        } else if (request == 1) {
            // Result code 3 either hands over to the other app (in the "TYDOM" build) or runs
            // migr; code 2 only sets the flag; any other code leaves the flag unset, so the dialog
            // returns next launch.
            if (resultCode == 3) {
                if (getString(R.string.app_type).equals("TYDOM")) {
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.belritix.phone.android");

                        if (intent != null) {
                            // We found the activity now start the activity
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // Otherwise open the store page
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("market://details?id=" + "com.belritix.phone.android"));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        // A failed launch is only printed; the activity still finishes below.
                        e.printStackTrace();
                    }
                    // The return skips the site load, since this activity is closing after the
                    // handover.
                    finish();
                    return;
                } else {
                    // migr runs before the flag is set and catches its own exceptions, so the flag
                    // is set even when the copy stops early.
                    migr();
                    settings.put(PREF_MIGRATION_TYDOM, "true");
                }
            } else if (resultCode == 2)
                settings.put(PREF_MIGRATION_TYDOM, "true");

            // Every path that does not hand over ends here, with the site load still waiting for
            // isResumed and isDiscovered.
            isConnectable = true;
            loadSites();
        }
    }

    @Override
    protected void onPause() {
        log.debug("[SPLASH] onPause");

        // Removing the pending runnable keeps the discovery timeout from firing while paused;
        // onResume posts it again.
        if (mHandler != null) {
            mHandler.removeCallbacks(setDiscoveredNLoadSites);
            mHandler = null;
        }

        // Pending callbacks are removed before the superclass pause runs.
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Logs the stop; no splash state changes here.
        log.debug("[SPLASH] onStop");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        log.debug("[SPLASH] onDestroy");
        // Cancels an uncancelled login task so it stops when the activity is destroyed; a finished
        // task is also passed to cancel here.
        if (loginTask != null && !loginTask.isCancelled())
            loginTask.cancel(true);

        super.onDestroy();
    }

    /**
     * A login counts as successful only when the result is non-null, carries no login error and
     * has box version response 0; any other result sends the user to the site screens.
     */
    public void loginCallBack(LoginResult loginResult, StockedSite stockedSite) {
        if (loginResult != null && !loginResult.getLoginError() &&
                loginResult.getBoxVersionResponse() == 0) {
            // The session site and login result are kept in the singleton for the next screens
            // before the access sync starts.
            ResourcesSingleton.getInstance().setCurrentSite(stockedSite);
            ResourcesSingleton.getInstance().setLoginResult(loginResult);

            // The site id is passed as the old uid, which sync matches against old_uid in the
            // access rows.
            sync(stockedSite.getSiteID());
        } else {
            SiteDAL siteDAL = null;
            try {
                // Rereads the stored sites so the fallback screen gets the current list.
                siteDAL = new SiteDAL(SplashScreen.this);
                ArrayList<StockedSite> sites = siteDAL.getAll();

                Intent intent;
                // With no stored sites the discovery screen opens; otherwise the list is passed as
                // the parcelable array "SITE_ARRAY" inside the "bundle" extra.
                if (sites.isEmpty())
                    intent = new Intent(this, v2_SiteDiscoverActivity.class);
                else {
                    intent = new Intent(this, v2_SiteListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("SITE_ARRAY", sites);
                    intent.putExtra("bundle", bundle);
                }
                intent.putExtra(FROM_SPLASHSCREEN, true);
                // Unlike the normal site-load path, this launch adds NEW_TASK and CLEAR_TOP.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(0, R.anim.splash_fade_out);
            } catch (Exception e) {
                // On an exception nothing is started and the splash stays open; the finally block
                // still closes the DAL.
                e.printStackTrace();
            } finally {
                if (siteDAL != null)
                    siteDAL.close();
            }
        }
    }

    public void loadSites() {
        // The log prints isResumed, isConnectable and isDiscovered in that order, although all
        // three placeholders are labelled isResumed.
        log.debug("[SPLASH] Load sites request isResumed={}, isResumed={}, isResumed={}", isResumed, isConnectable, isDiscovered);
        // All three gates must hold, so the callers (runnable, background tap, dialog results,
        // onResume) can call this in any order and only the last one to complete the set starts
        // the load.
        if (!isResumed || !isConnectable || !isDiscovered)
            return;

        // The database work runs on the io scheduler and the result is delivered on the main
        // thread, where the next activity is started; every call that passes the gate starts a new
        // load.
        getSitesObservable(0L).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSitesObserver());
    }

    /**
     * Reads the stored sites. If one is marked auto-connect and a network access type can be
     * chosen, it starts a login and emits null; otherwise it rewrites picture URLs for the current
     * network and emits the list. Any exception emits null.
     */
    private Single<ArrayList<StockedSite>> getSitesObservable(final Long maxLastAccess) {
        return Single.just(maxLastAccess)
                .map((Function<Long, ArrayList<StockedSite>>) maxLastAccess1 -> {
                    log.debug("[SPLASH] Load sites process");
                    SiteDAL siteDAL = null;
                    ArrayList<StockedSite> sites = null;

                    try {
                        siteDAL = new SiteDAL(this);
                        sites = siteDAL.getAll();

                        // An empty list skips all the checks and is returned as is, which leads to
                        // the discovery screen.
                        if (!sites.isEmpty()) {
                            //Check if one of the sites is defined as auto connect
                            StockedSite autoConnectSite = null;

                            // The first site marked auto-connect wins; any later ones are ignored.
                            for (StockedSite site : sites) {
                                if (site.isAutoConnect()) {
                                    autoConnectSite = site;
                                    break;
                                }
                            }

                            if (autoConnectSite != null) {
                                log.debug("[SPLASH] autoConnectSite.getLabel={}", autoConnectSite.getLabel());

                                // Once a login is started no site list is returned
                                if (!NetworkManager.IsWifiConnected(this)) {
                                    //Connect to remote
                                    ((BaseApplication) getApplication()).setNetworkAccess(Session.NetworkAccessType.REMOTE);
                                    // Off Wi-Fi the login always uses remote access, whatever
                                    // addresses the site stores.
                                    runLoginTask(autoConnectSite);
                                    return null;
                                } else {
                                    // On Wi-Fi, a site with only an internal address logs in
                                    // locally and one with only an external address logs in
                                    // remotely; with both, the SSID lists decide.
                                    if (autoConnectSite.getExternalAccess() == null || autoConnectSite.getExternalAccess().isEmpty()) {
                                        //Connect to local
                                        ((BaseApplication) getApplication()).setNetworkAccess(Session.NetworkAccessType.LOCAL);
                                        runLoginTask(autoConnectSite);
                                        return null;
                                    } else if (autoConnectSite.getInternalAccess() == null || autoConnectSite.getInternalAccess().isEmpty()) {
                                        //Connect to remote
                                        ((BaseApplication) getApplication()).setNetworkAccess(Session.NetworkAccessType.REMOTE);
                                        runLoginTask(autoConnectSite);
                                        return null;
                                    } else {
                                        // Loads the remote and local SSID lists stored for this
                                        // site.
                                        SsidDAL ssidDAL = null;
                                        ArrayList<String> remoteSSIDs = null;
                                        ArrayList<String> localSSIDs = null;
                                        try {
                                            ssidDAL = new SsidDAL(SplashScreen.this);
                                            remoteSSIDs = ssidDAL.getAll(autoConnectSite.getSiteID());
                                            localSSIDs = ssidDAL.getAllLocalSsid(autoConnectSite.getSiteID());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (ssidDAL != null)
                                                ssidDAL.close();
                                        }

                                        // Known SSID: local if it is also in the local list, else
                                        // remote. An SSID not in the remote list starts no login,
                                        // so the full list is returned and the site list opens.
                                        if (remoteSSIDs.contains(NetworkManager.getSSID(SplashScreen.this))) {
                                            if (localSSIDs.contains(NetworkManager.getSSID(SplashScreen.this)))
                                                ((BaseApplication) getApplication()).setNetworkAccess(Session.NetworkAccessType.LOCAL);
                                            else
                                                ((BaseApplication) getApplication()).setNetworkAccess(Session.NetworkAccessType.REMOTE);
                                            runLoginTask(autoConnectSite);
                                            return null;
                                        }
                                    }
                                }
                            } else {
                                // Without an auto-connect site, each site's picture URLs are
                                // rebuilt with a host chosen by network: off Wi-Fi the external
                                // address with its port; on Wi-Fi with only one address, that one
                                // (internal gets :8443); with both, the SSID lists decide.
                                for (StockedSite site : sites) {
                                    String url = null;
                                    if (NetworkManager.IsWifiConnected(this)) {
                                        if (site.getExternalAccess() != null && !site.getExternalAccess().isEmpty()) {
                                            if (site.getInternalAccess() != null && !site.getInternalAccess().isEmpty()) {
                                                SsidDAL ssidDAL = null;
                                                ArrayList<String> remoteSSIDs = null;
                                                ArrayList<String> localSSIDs = null;
                                                try {
                                                    ssidDAL = new SsidDAL(SplashScreen.this);
                                                    remoteSSIDs = ssidDAL.getAll(site.getSiteID());
                                                    localSSIDs = ssidDAL.getAllLocalSsid(site.getSiteID());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    if (ssidDAL != null)
                                                        ssidDAL.close();
                                                }

                                                // If the current SSID is not in the site's remote
                                                // list, url stays null and this site's picture URLs
                                                // are left unchanged.
                                                if (remoteSSIDs.contains(NetworkManager.getSSID(SplashScreen.this))) {
                                                    if (localSSIDs.contains(NetworkManager.getSSID(SplashScreen.this))) {

                                                        if (site.getInternalAccess() != null && !site.getInternalAccess().isEmpty())
                                                            url = site.getInternalAccess() + ":8443";
                                                    } else {
                                                        if (site.getExternalAccess() != null && !site.getExternalAccess().isEmpty()) {

                                                            // Without a stored port, the external address is
                                                            // used alone, with no port appended.
                                                            if (site.getExternalPort() != null && !site.getExternalPort().isEmpty())
                                                                url = site.getExternalAccess() + ":" + site.getExternalPort();
                                                            else
                                                                url = site.getExternalAccess();
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (site.getExternalAccess() != null && !site.getExternalAccess().isEmpty()) {

                                                    if (site.getExternalPort() != null && !site.getExternalPort().isEmpty())
                                                        url = site.getExternalAccess() + ":" + site.getExternalPort();
                                                    else
                                                        url = site.getExternalAccess();
                                                }
                                            }
                                        } else {
                                            if (site.getInternalAccess() != null && !site.getInternalAccess().isEmpty())
                                                url = site.getInternalAccess() + ":8443";
                                        }
                                    } else {
                                        if (site.getExternalAccess() != null && !site.getExternalAccess().isEmpty()) {

                                            if (site.getExternalPort() != null && !site.getExternalPort().isEmpty())
                                                url = site.getExternalAccess() + ":" + site.getExternalPort();
                                            else
                                                url = site.getExternalAccess();
                                        }
                                    }
                                    // Only sites with a resolved host have their URLs rewritten;
                                    // the length check over 10 keeps substring(8) within the
                                    // string.
                                    if (url != null && !url.isEmpty()) {
                                        if (site.getPictureUrl() != null && site.getPictureUrl().length() > 10) {
                                            log.debug("site old picture url {}", site.getPictureUrl());
                                            String params = site.getPictureUrl().substring(8);
                                            String pictureUrl = "https://" + url + (params.indexOf('/') >= 0 ? params.substring(params.indexOf('/')) : "");
                                            log.debug("site new picture url {}", pictureUrl);
                                            // The new URL is saved in the store and also set on
                                            // the in-memory site, so the list handed to the next
                                            // screen already shows it.
                                            siteDAL.setPictureUrl(site.getSiteID(), pictureUrl);
                                            site.setPictureUrl(pictureUrl);
                                        }

                                        if (site.getUserPictureUrl() != null && site.getUserPictureUrl().length() > 10) {
                                            log.debug("site old user picture url {}", site.getUserPictureUrl());
                                            // Same rewrite as above, applied to the user picture
                                            // URL.
                                            String params = site.getUserPictureUrl().substring(8);
                                            String userPictureUrl = "https://" + url + (params.indexOf('/') >= 0 ? params.substring(params.indexOf('/')) : "");
                                            log.debug("site new user picture url {}", userPictureUrl);
                                            siteDAL.setUserPictureUrl(site.getSiteID(), userPictureUrl);
                                            site.setUserPictureUrl(userPictureUrl);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during the load makes the whole result null, so the
                        // observer stays on the splash screen.
                        e.printStackTrace();
                        sites = null;
                    } finally {
                        if (siteDAL != null)
                            siteDAL.close();
                    }

                    // Null when a login was started or an error occurred; otherwise the site list,
                    // which may be empty.
                    return sites;
                });
    }

    /**
     * Opens the next screen from the result of the site load; a null result leaves the activity as
     * it is, waiting for the login callback.
     */
    private SingleObserver<ArrayList<StockedSite>> getSitesObserver() {
        return new SingleObserver<ArrayList<StockedSite>>() {
            @Override
            public void onSubscribe(Disposable d) {
                log.debug("[SPLASH] Loading sites started...");
            }

            @Override
            public void onSuccess(ArrayList<StockedSite> sites) {
                // Null means a login was started (loginCallBack then decides where to go) or the
                // load failed.
                if (sites == null) {
                    log.debug("[SPLASH] Loading sites ended with null value");
                    return;
                } else
                    log.debug("[SPLASH] Loading sites ended with {} value{} on thread {}", sites.size(), sites.size() > 1 ? "s" : "", Thread.currentThread().getName());

                log.debug("[SPLASH] isResumed={}, isResumed={}, isResumed={}", isResumed, isConnectable, isDiscovered);

                Intent intent;

                // Same choice as the failed-login path in loginCallBack, but started without
                // NEW_TASK or CLEAR_TOP flags.
                if (sites.isEmpty())
                    intent = new Intent(SplashScreen.this, v2_SiteDiscoverActivity.class);
                else {
                    intent = new Intent(SplashScreen.this, v2_SiteListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("SITE_ARRAY", sites);
                    intent.putExtra("bundle", bundle);
                }
                intent.putExtra(FROM_SPLASHSCREEN, true);
                startActivity(intent);
                finish();
                // Called after finish so the splash fades out with no enter animation for the next
                // screen.
                overridePendingTransition(0, R.anim.splash_fade_out);
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged and no screen is opened.
                log.debug("error");
            }
        };
    }

    /**
     * Stamps the current time as the last access on the accesses that match this old uid, then
     * opens the dashboard; called after a successful auto-connect login.
     */
    public void sync(final long oldUid) {
        getObservable(oldUid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.from(getMainLooper()))
                .subscribe(getSingleObserver());
    }

    /**
     * The update reads uid from the enclosing call; aLong carries the same value through the
     * Single.
     */
    private Single<String> getObservable(final Long uid) {
        return Single.just(uid)
                .map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) throws Exception {

                        if (uid != null) {
                            UserAccessManager userAccessManager = new UserAccessManager(getContentResolver());
                            List<UserAccessDAO> userAccessDAOList = userAccessManager.getUserAccessList();
                            if (userAccessDAOList != null)
                                for (UserAccessDAO usAccess : userAccessDAOList) {
                                    // Only the last argument, System.currentTimeMillis(), is
                                    // non-null in the update; every access whose old_uid equals
                                    // uid is updated.
                                    if (usAccess.old_uid() != null && usAccess.old_uid().equals(uid))
                                        userAccessManager.updateById(usAccess._id(), null, null, null, null, null, null, null, null,
                                                null, null, null, null, System.currentTimeMillis());
                                }
                        }
                        // The returned string is used only in the observer's log line.
                        return "UPDATE ACCESS OK";
                    }
                });
    }

    /**
     * Opens the dashboard once the access update ends; onError passes null to onSuccess.
     */
    private SingleObserver<String> getSingleObserver() {
        return new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                log.debug("Sync user access to CP started...");
            }

            @Override
            public void onSuccess(String s) {
                log.debug("Sync user access to CP ended with value : {}", s);

                // The dashboard opens once the update ends, whether it succeeded or not.
                Intent intent = new Intent(SplashScreen.this, v2_DashBoardActivity.class);
                // CLEAR_TOP removes activities above an existing dashboard in the task before it
                // is shown.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                // finish is called after the dashboard is started, so the splash leaves the back
                // stack.
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // The failure is logged with its stack trace before the dashboard is opened
                // anyway.
                log.error("Sync user access to CP failed", e);
                onSuccess(null);
            }
        };
    }
}
