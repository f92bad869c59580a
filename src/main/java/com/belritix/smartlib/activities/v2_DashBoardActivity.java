/*
 * Runs the main dashboard: a navigation drawer whose entries are loaded per site from a local menu
 * table, and a content frame into which selectItem swaps one fragment per drawer entry.
 * InitMenuTask builds or migrates the stored menu off the main thread, fills the drawer, and on a
 * fresh launch selects the rooms page. checkMenu later re-checks whichever drawer entry matches
 * the fragment the back stack exposes. currentFragment is the shared record of the visible
 * fragment; several lifecycle and key callbacks refresh it from the fragment manager before it is
 * used. A room-picture flow goes from a context menu through camera, gallery or server choice to
 * an upload task, and SharedPreferences carry the room key across the external activity; lifecycle
 * methods install and remove global handlers, and a background job resends the push token to the
 * server.
 */
package com.belritix.smartlib.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.telletor.itydom.tabs.home.video.TycamAccessExoPlayerFragment;
import com.telletor.itydom.tabs.home.video.TycamAccessNativePlayerFragment;
import com.telletor.itydom.tabs.home.video.TycamAccessPlayerFragment;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belritix.asynchonous.UploadRoomPictureTask;
import com.belritix.core.CommonMainActivity;
import com.belritix.core.TelletorServices;
import com.belritix.core.GlideCircleTransform;
import com.belritix.core.BelritixWhatsNew;
import com.belritix.core.MyGlideModule;
import com.belritix.core.sip.VisioPage;
import com.belritix.helpers.AndroidHelper;
import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.nfc.TagNFCSaveScenario;
import com.belritix.smartlib.asynchronous.CancelRoomPictureTask;
import com.belritix.smartlib.base.DemoActionDataHandlerImpl;
import com.belritix.smartlib.base.MainActivityFragment;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.db.dao.MenuItemDAL;
import com.belritix.smartlib.fragments.ContentDeviceTypeDisplayListFragment;
import com.belritix.smartlib.fragments.ContentDisplayListFragment;
import com.belritix.smartlib.fragments.dashboard.DashboardAlarmsOnlyFragment;
import com.belritix.smartlib.fragments.dashboard.DashboardConsommationFragment;
import com.belritix.smartlib.fragments.dashboard.DashboardFavorisFragment;
import com.belritix.smartlib.fragments.dashboard.DashboardGroupsFragment;
import com.belritix.smartlib.fragments.dashboard.DashboardScenariosFragment;
import com.belritix.smartlib.fragments.dashboard.DashboardZoneFragment;
import com.belritix.smartlib.fragments.dashboard.camera.DashboardCameraFragment;
import com.belritix.smartlib.fragments.dashboard.zone.DashboardGlobalZoneListRecyclerViewFragment;
import com.belritix.smartlib.fragments.dashboard.zone.DashboardGlobalZoneListeFragment;
import com.belritix.smartlib.fragments.dashboard.zone.DashboardGlobalZonePagerFragment;
import com.belritix.smartlib.gcm.ServerUtilities;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkChangeReceiver;
import com.belritix.smartlib.helpers.RealPathUtil;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.DashbordMenuItem;
import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.StockedZone;
import com.belritix.smartlib.model.enumerations.DashbordMenuItemEnum;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.ui.camera.CameraPagerDialog;
import com.belritix.ui.picture.ServerPictureListDialog;
import com.belritix.ui.scenario.ScenarioEditorDialogFragment;
import com.sbstrm.appirater.Appirater;

import data.Session;
import data.audiovideo.multiroom.MultiroomData;
import data.audiovideo.multiroom.MultiroomDataLoader;
import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;
import data.history.HistoryData;
import data.history.HistoryLoader;
import data.lighting.philipshue.PhilipsHueData;
import data.lighting.philipshue.PhilipsHueDataLoader;
import data.protection.tyxalplus.TyxalPlusData;
import data.protection.tyxalplus.TyxalPlusDataLoader;
import data.scenario.ScenarioData;
import data.scenario.ScenarioDataLoader;
import data.visio.VisioData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import model.device.DeviceCategoryEnum;
import model.scenario.ScenarioDescriptor;

import net.request.BaseRequest;

/**
 * The drawer, title and background helpers used here, such as getBaseApplication,
 * setSIPConnexionEnabled, toggleVisio and setOnVisioEvent, are inherited from the superclass chain
 * rather than declared in this class. onSaveInstanceState adds nothing to the bundle. Across
 * recreation, the visible page therefore survives only through the fragment manager's own restore
 * and the values written to SharedPreferences.
 */
public class v2_DashBoardActivity extends MainActivityFragment {

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Text copied into the drawer header by setupDrawerContent. Both are filled in onCreate from
     * currentSite, with the custom label taking priority over the plain label for SITE, and both
     * stay "" when no site is current.
     */
    private String NAME = "";
    private String SITE = "";
    /**
     * Read from ResourcesSingleton when the activity object is constructed, before onCreate runs,
     * and not reassigned anywhere below. Every site check in this class, including those on
     * background threads, goes through this captured value.
     */
    private StockedSite currentSite = ResourcesSingleton.getInstance().getCurrentSite();

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;

    private View vMainMenuBar;
    private ImageButton fab;
    private ImageButton ibShortAction1;
    private ImageButton ibShortAction2;
    private ImageButton ibShortAction3;
    private ImageButton ibShortAction4;
    private SharedPreferences settings;

    /**
     * Visible menu rows produced by the last InitMenuTask run. onCreate sets it to an empty list.
     * selectItem and checkMenu do nothing while it is null.
     */
    private List<DashbordMenuItem> onglet;

    /**
     * Best-known fragment in R.id.dashboard_content_frame. selectItem sets it, and onResume,
     * onPause, onBackPressed, onOptionsItemSelected and onKeyDown re-read it from the fragment
     * manager. The duplicate-selection guards, the refresh calls and the permission forwarding all
     * depend on it being current.
     */
    private Fragment currentFragment = null;
    /**
     * Cached once created, so repeated ROOMS selections reuse the same pager or list instance
     * instead of building a new one each time.
     */
    private DashboardGlobalZonePagerFragment zonePagerFragment = null;
    private DashboardGlobalZoneListeFragment zoneListFragment = null;
    private DashboardGlobalZoneListRecyclerViewFragment zoneListRecyclerViewFragment = null;

    // Menu intent
    public static final int MENU_RESULT = 12468;
    /**
     * Request codes compared in onActivityResult and onRequestPermissionsResult. Because those
     * methods switch on plain ints, these values must not collide with each other or with the
     * player fragment's REQUEST_STORAGE, which shares the permission switch.
     */
    public static final int PICK_RESULT = 12345;
    public static final int CAMERA_RESULT = 1234;
    public static final int MY_PERMISSIONS_REQUEST_TAKE_PHOTO = 2;
    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String PREFS_MENU = "MenuDashboard";

    /**
     * Extra keys for intents. In this class only the scenario key and label are used, when
     * onShowNFC starts the NFC scenario screen.
     */
    public static final String ITENT_DEVICE = "intent_device";
    public static final String ITENT_GROUP = "intent_group";
    public static final String ITENT_STOCKED_DEVICE = "intent_stocked_device";
    public static final String ITENT_STOCKED_GROUP = "intent_stocked_group";
    public static final String ITENT_ZONE = "intent_zone";
    public static final String ITENT_ZONE_ID = "intent_zone_id";
    public static final String ITENT_SCENARIO = "intent_scenario";
    public static final String ITENT_SCENARIO_KEY = "intent_scenario_key";
    public static final String ITENT_SCENARIO_LABEL = "intent_scenario_label";
    public static final String ITENT_CATG_CLSID = "intent_catg_clsid";
    // Pour switch design
    public static final String PREFS_DASHBOARD = "ConfigDashboard";
    /**
     * Boolean key in the PREFS_DASHBOARD file. true selects the zone list fragment for ROOMS and
     * false selects the pager. onCreate writes false once if the key is absent, and
     * setZoneListItem and setZonePagerItem flip it.
     */
    public static final String PREF_GLOBALZONE = "switch_design";
    // Prefs camera
    public static final String PREFS_CURRENT_ROOM_KEY = "pref_current_room_key";
    /**
     * Keys that persist the room chosen in the context menu before the camera or gallery activity
     * starts. If the fields are null when the result arrives, onActivityResult reads them back.
     * After an upload or reset starts, all four are written as null.
     */
    public static final String PREFS_CURRENT_ROOM_PICTURE_KEY = "pref_current_room_picture_key";
    public static final String PREFS_CURRENT_PAGE_NAME = "pref_current_page_name";
    public static final String PREFS_CURRENT_PHOTO_PATH = "pref_current_photo_path";
    // GCM
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Keys in the default SharedPreferences for the push token. The count key gets the site ID
     * appended, so site 7 uses "registration_id_store_req_count7", and each site counts its
     * launches separately.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_REG_ID_STORE_REQ_COUNT = "registration_id_store_req_count";
    private AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Set by createImageFile to "file:" plus the absolute path of the new photo file, so Uri.parse
     * in onActivityResult turns it back into a path.
     */
    private String mCurrentPhotoPath;
    /**
     * Filled by onCreateContextMenu for the long-pressed zone and read by every picture action.
     * The room key is set back to null once an upload or reset has started, and a null key at
     * result time makes onActivityResult fall back to the saved preferences.
     */
    private String current_context_room_key;
    private String current_context_room_picture_key;
    private String current_context_page_name;
    /**
     * Indefinite "Processing..." snackbar for the running upload. The progress callbacks change
     * its text only while it is non-null, and the completion callback clears it before showing
     * "Room updated.".
     */
    private Snackbar currentSnackbar;

    // *******************************************************************
    // Receiver des mises à jours des sites
    private NetworkChangeReceiver networkReceiver;

    // Load background
    private boolean backgroundLoaded = false;
    private RecyclerView mRecyclerView;

    /**
     * An open drawer takes the back press first. Otherwise the default back handling pops the
     * support fragment back stack immediately, or finishes the activity when the stack is empty.
     * The lookup afterwards sees the fragment that was revealed, and checkMenu runs only when it
     * differs from currentFragment, so the drawer highlight follows the page now on screen.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null &&
            mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();

            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && !fm.isDestroyed()) {
                Fragment fragment = fm.findFragmentById(R.id.dashboard_content_frame);
                if (fragment != null && !fragment.equals(currentFragment)) {
                    currentFragment = fragment;
                    checkMenu();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, otherwise Android
        // throws, so this call comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // ********************************************************
        // Test FireBase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // ********************************************************

        settings = this.getSharedPreferences(PREFS_DASHBOARD, Context.MODE_PRIVATE);
        // Sharedpreferences pour le design de l'application.
        if (!settings.contains(PREF_GLOBALZONE)) {
            // Init
            SharedPreferences.Editor editor = settings.edit();
            // Written only when the key is missing, so a choice made earlier by the user survives
            // later launches. selectItem reads the key with the same false default, so a missing
            // key and false both give the pager layout.
            editor.putBoolean(PREF_GLOBALZONE, false);
            editor.apply();
        }

        // Set the view.
        setContentView(R.layout.v2_activity_dashboard);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // For the device type flagged by the base application, the action bar is hidden. setTitle
        // then writes the window title instead, and the home-button setup further down is skipped
        // for the same flag.
        if (getBaseApplication().isGrandstreamType()) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }

        // The large-landscape flag is true only in landscape with a screen size class of large or
        // extra-large. For example, a normal-size phone turned sideways gives false.
        // onConfigurationChanged recomputes the same expression.
        getBaseApplication().setIsLargeLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        // Init les selections.
        ResourcesSingleton.getInstance().setCurrentZoneListSelection(0);
        // All three selection indexes in the shared singleton are set to 0 on every create, so a
        // new activity instance does not inherit positions left by an earlier one.
        ResourcesSingleton.getInstance().setCurrentZonePagerSelection(0);
        ResourcesSingleton.getInstance().setCurrentDeviceListSelection(0);

        // Si n'est pas en mode démo
        if (!Session.getInstance().isDemo()) {

            // Runs only outside demo mode. It registers the connectivity receiver for the current
            // site and starts the token registration on a worker thread.
            networkReceiver = new NetworkChangeReceiver(this, Global.getBaseApplication(this).getCurrentSite());
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            registerInBackground();
        }

        if (!getBaseApplication().isGrandstreamType()) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true); // show or hide the default home button
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }

        // Fill site details section
        if (currentSite != null) {
            // Fills NAME and SITE before setupDrawerContent copies them into the header. When
            // currentSite is null, both stay "" and the title is empty.
            this.NAME = currentSite.getUser();
            if (currentSite.getCustomLabel() != null) {
                SITE = currentSite.getCustomLabel();
            } else {
                this.SITE = currentSite.getLabel();
            }
        }

        setTitle(SITE);

        onglet = new ArrayList<DashbordMenuItem>();

        // Set up the drawer.
        navigationView = this.findViewById(R.id.nav_view);
        if (navigationView != null) {
            // setupDrawerContent reads NAME and SITE, so it has to run after they are filled
            // above.
            setupDrawerContent(navigationView);
        }

        // The drawer layout must be found before the menu task can finish. onPostExecute runs on
        // the main thread only after onCreate returns, and its selectItem call closes the drawers.
        // Passing savedInstanceState == null makes the task auto-select the rooms page only on a
        // fresh start, because on recreation the fragment manager restores the previous content
        // itself.
        mDrawerLayout = this.findViewById(R.id.dashboard_drawer_layout);

        // Init le menu et select le first item si on a pas fait save
        new InitMenuTask().execute((savedInstanceState == null));

        NavigationView navigationView = this.findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }

        // Opening or closing the drawer resets the title to the site's custom label, or its plain
        // label when there is none. This replaces any title a page set, and
        // supportInvalidateOptionsMenu lets onPrepareOptionsMenu rebuild the options menu for the
        // new state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.execute_open, R.string.execute_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (currentSite != null) {
                    if (currentSite.getCustomLabel() != null) {
                        setTitle(currentSite.getCustomLabel());
                    } else {
                        setTitle(currentSite.getLabel());
                    }
                }

                // calling onPrepareOptionsMenu()
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                if (currentSite != null) {
                    if (currentSite.getCustomLabel() != null) {
                        setTitle(currentSite.getCustomLabel());
                    } else {
                        setTitle(currentSite.getLabel());
                    }
                }

                // calling onPrepareOptionsMenu()
                supportInvalidateOptionsMenu();
            }
        };

        // syncState after the listener is attached makes the toolbar's drawer indicator match
        // whether the drawer starts open or closed.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        mRecyclerView = (RecyclerView) this.findViewById(R.id.rvMainLayout);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void startSocket() {
        // Starting and closing communication here only switches the SIP connection on or off
        // through the inherited setter.
        setSIPConnexionEnabled(true);
    }

    @Override
    public void closeAllCommunication() {
        setSIPConnexionEnabled(false);
    }

    private void showMainMenuBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get the center for the clipping circle
            int cx = (vMainMenuBar.getWidth() - DimensionHelper.convertOneDpToPixel(36, this));
            int cy = vMainMenuBar.getHeight() / 2;

            // get the final radius for the clipping circle
            int finalRadius = Math.max(vMainMenuBar.getWidth(), vMainMenuBar.getHeight());
            // create the animator for this view (the start radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(vMainMenuBar, cx, cy, 0, finalRadius);
            fab.setVisibility(View.GONE);

            // make the view visible and start the animation
            vMainMenuBar.setVisibility(View.VISIBLE);
            anim.setDuration(200);
            anim.start();

        } else {
            vMainMenuBar.setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);
        }
    }

    private void hideMainMenuBar(final boolean showFab) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get the center for the clipping circle
            int cx = (vMainMenuBar.getWidth() - DimensionHelper.convertOneDpToPixel(70, this));
            int cy = vMainMenuBar.getHeight() / 2;

            // get the initial radius for the clipping circle
            int initialRadius = vMainMenuBar.getWidth();

            // create the animation (the final radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(vMainMenuBar, cx, cy, initialRadius, 0);

            // make the view invisible when the animation is done
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    vMainMenuBar.setVisibility(View.INVISIBLE);
                    if (showFab) {
                        fab.setVisibility(View.VISIBLE);
                    }
                }
            });

            // start the animation
            anim.setDuration(200);
            anim.start();
        } else {
            vMainMenuBar.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public synchronized void loadBackground() {

        if (backgroundLoaded) {
            return;
        }

        ImageView ivBackground = (ImageView) this.findViewById(R.id.ivBackground);
        View vBackgroundOpacity = this.findViewById(R.id.vBackgroundOpacity);

        if (ivBackground == null) {
            return;
        }

        backgroundLoaded = true;

        try {
            // Background image
            vBackgroundOpacity.setVisibility(ResourcesSingleton.loadBackgroundPicture(this, ivBackground, currentSite, null) ? View.GONE : View.VISIBLE);
        } catch (OutOfMemoryError ex) {
            Crashlytics.logException(ex);
            Toast.makeText(this, this.getResources().getText(R.string.outOfMemory), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onStart() {
        // The request handler, the dialog callback and the visio handler are all installed here
        // and removed in onStop, so they point at this activity only while it is visible.
        super.onStart();

        // Register to handle execute data
        BaseRequest.setHandler(new DemoActionDataHandlerImpl(this));

        // Dialog fragment request handler
        AndroidHelper.setDialogFragmentRequestCallBack(new AndroidHelper.DialogFragmentRequest() {
            @Override
            public void onShowRequest(DialogFragment fragment) {
                onShowRequest(fragment, null);
            }

            @Override
            public void onShowRequest(DialogFragment fragment, @Nullable String tag) {
                onShowRequest(fragment, tag, false);
            }

            @Override
            public void onShowRequest(DialogFragment fragment, @Nullable String tag, boolean force) {

                // smallestSize is the shorter screen side in dp. For example, 1080x1920 px at
                // density 3 gives min(360, 640) = 360 dp, which is below 600, so the dialog
                // replaces the content frame and goes on the back stack. 1600x2560 at density 2
                // gives 800 dp, so the fragment is shown as a floating dialog unless force is
                // true.
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                float smallestSize = Math.min(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (force || smallestSize < 600) {
                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.slide_out_right);
                    transaction.replace(R.id.dashboard_content_frame, fragment, tag);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    fragment.show(transaction, tag);
                }
            }

            @Override
            public void onShowNFC(String scenario_key, String scenario_label) {
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing NFC screen to the top instead of
                // stacking another one, and the scenario key and label travel as extras under the
                // ITENT_SCENARIO_* names.
                Intent i = new Intent(v2_DashBoardActivity.this, TagNFCSaveScenario.class);
                i.putExtra(ITENT_SCENARIO_KEY, scenario_key);
                i.putExtra(ITENT_SCENARIO_LABEL, scenario_label);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

            @Override
            public void setFavorite(String scenario_key, boolean isFavorite) {
                // SetFavorite writes the change and then chains a GetFavoriteTask, so the scenario
                // shown ends up matching what the database actually holds.
                new SetFavorite(v2_DashBoardActivity.this, Global.getBaseApplication(v2_DashBoardActivity.this).getCurrentSite().getSiteID(), scenario_key, isFavorite).execute();
            }

            @Override
            public void refreshFavorite(String scenario_key) {
                new GetFavoriteTask(v2_DashBoardActivity.this, Global.getBaseApplication(v2_DashBoardActivity.this).getCurrentSite().getSiteID(), scenario_key).execute();
            }
        });

        // Handle visio events
        this.setOnVisioEvent(new CommonMainActivity.OnVisioEvent() {
            @Override
            public void onShowVisio(String visiophone, long site_id, String info) {

                // Hide drawer
                mDrawerLayout.closeDrawers();
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                // The page is added under the tag "visio_fragment", which hideVisio uses to find
                // and remove it. Changing the tag in one place breaks the other.
                final VisioPage visioPage = VisioPage.newInstance(VisioData.getInstance().getVisiophone(), visiophone, site_id, info);
                visioPage.setOnVisioEventListener(new VisioPage.OnVisioEventListener() {
                    @Override
                    public void onHideVisio() {
                        hideVisio();
                    }
                });

                // ----------------------------------------------------
                // Ajout du fragment pour accueillir le cardview visio
                // ----------------------------------------------------
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.flDialogContainer, visioPage, "visio_fragment")
                        .commit();
                // Load data
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        visioPage.loadWidgetData();
                    }
                });
            }

            @Override
            public void hideVisio() {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment frag = getSupportFragmentManager().findFragmentByTag("visio_fragment");
                if (frag != null) {
                    transaction.remove(frag).commit();
                }
                // After the visio overlay is removed, the drawer check is reapplied for whatever
                // currentFragment now is.
                checkMenu();
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Listeners cleared in onStop are cleared again when the activity comes back. This gives
        // the visible pages a fresh start as they re-attach in onStart and onResume.
        RtData.clear();
        RtDataLoader.clear();
        HistoryData.clear();
        HistoryLoader.clear();
        PhilipsHueData.clear();
        PhilipsHueDataLoader.clear();
        TyxalPlusData.clear();
        TyxalPlusDataLoader.clear();
    }

    @Override
    protected void onResume() {

        // currentFragment is refreshed before super.onResume, so code reached from the resume path
        // sees the fragment that is actually in the content frame.
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && !fm.isDestroyed()) {
            Fragment fragment = fm.findFragmentById(R.id.dashboard_content_frame);
            if (fragment != null) {
                currentFragment = fragment;
            }
        }

        super.onResume();

        // Check if we need to reload menu
        if (ResourcesSingleton.getInstance().refreshDashboardMenu) {
            // The shared flag requests a menu rebuild, for example after the site preferences
            // change. false stops the task from auto-selecting a page, so the current page stays.
            // The flag is cleared whether or not it was set.
            new InitMenuTask().execute(false);
        }
        ResourcesSingleton.getInstance().refreshDashboardMenu = false;
    }

    @Override
    protected void onPause() {
        // Records the visible fragment before pausing, so onRequestPermissionsResult and the
        // upload callbacks can still target it while the activity is in the background.
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && !fm.isDestroyed()) {
            Fragment fragment = fm.findFragmentById(R.id.dashboard_content_frame);
            if (fragment != null) {
                currentFragment = fragment;
            }
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Unregister handlers for request
        BaseRequest.setHandler(null);
        // The handlers are removed before super.onStop, so global requests arriving after this
        // point no longer reach a stopped activity.
        setOnVisioEvent(null);
        AndroidHelper.setDialogFragmentRequestCallBack(null);

        // Reset all listeners
        RtData.clear();
        RtDataLoader.clear();
        HistoryData.clear();
        HistoryLoader.clear();
        PhilipsHueData.clear();
        PhilipsHueDataLoader.clear();
        TyxalPlusData.clear();
        TyxalPlusDataLoader.clear();

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Stop long running task
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }

        // Désactiver le receiver.
        if (networkReceiver != null) {
            // Unregisters only when onCreate registered the receiver, which happens only outside
            // demo mode.
            unregisterReceiver(networkReceiver);
        }

        // Reset all listeners
        RtData.reset();
        // Unlike onStop and onRestart, which only clear, onDestroy resets these data holders. It
        // also resets the multiroom and scenario holders, which are touched only here.
        RtDataLoader.reset();
        HistoryData.reset();
        HistoryLoader.reset();
        PhilipsHueData.reset();
        PhilipsHueDataLoader.reset();
        TyxalPlusData.reset();
        TyxalPlusDataLoader.reset();
        MultiroomData.reset();
        MultiroomDataLoader.reset();
        ScenarioData.reset();
        ScenarioDataLoader.reset();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The visible fragment is recorded before the drawer toggle gets the home button, so later
        // handling sees the current page.
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && !fm.isDestroyed()) {
            Fragment fragment = fm.findFragmentById(R.id.dashboard_content_frame);
            if (fragment != null) {
                currentFragment = fragment;
            }
        }
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Assumes the long-pressed view is an AdapterView whose items are StockedZone. The room is
        // then looked up in the singleton by the zone's number, and its label and picture key are
        // kept for the picture actions that follow.
        AdapterView a = (AdapterView) v;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        StockedZone selectedItem = (StockedZone) a.getItemAtPosition(info.position);

        current_context_room_key = selectedItem.getRoomKey();
        Room room = ResourcesSingleton.getInstance().getRoom(selectedItem.getNumber());
        current_context_page_name = room.getLabel();
        current_context_room_picture_key = room.getPicture_key();

        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.customize_menu_room, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.room_pict_pick_from_gallery:

                // Only when some app handles ACTION_PICK are the room context and photo path
                // written to preferences, so onActivityResult can recover them if this instance is
                // recreated while the gallery is in front.
                if (Global.isIntentAvailable(this, Intent.ACTION_PICK)) {
                    // *********************************************************
                    // Save to sharedPreference
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(PREFS_CURRENT_ROOM_KEY, current_context_room_key);
                    editor.putString(PREFS_CURRENT_ROOM_PICTURE_KEY, current_context_room_picture_key);
                    editor.putString(PREFS_CURRENT_PAGE_NAME, current_context_page_name);
                    editor.putString(PREFS_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
                    editor.apply();
                    // *********************************************************

                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_RESULT);
                }
                break;
            case R.id.room_pict_pick_from_server:

                if (current_context_room_key != null) {
                    // Choosing a server picture passes its key, with no file, to the upload
                    // options dialog. A null key, as when nothing is chosen, shows nothing.
                    final ServerPictureListDialog dialog = ServerPictureListDialog.newInstance(current_context_page_name, current_context_room_key, current_context_room_picture_key);
                    dialog.setOnPictureSelectedListener(new ServerPictureListDialog.OnPictureSelectedListener() {
                        @Override
                        public void onPictureSelected(String picture_key) {
                            if (picture_key != null) {
                                showDialogUploadPictureOptions(current_context_page_name, picture_key, null);
                            }
                        }
                    });
                    dialog.show(getSupportFragmentManager(), null);
                }

                break;
            case R.id.room_pict_reset:
                if (current_context_room_key != null) {
                    // Resets the room picture on the server. The refresh in the callback targets
                    // whichever zone fragment is current when the result arrives. The room key and
                    // the saved preferences are cleared right away, without waiting for that
                    // result.
                    CancelRoomPictureTask cancelRoomPictureTask = new CancelRoomPictureTask(current_context_room_key);
                    cancelRoomPictureTask.setRoomPictureListener(new CancelRoomPictureTask.OnRoomPictureCanceledListener() {
                        @Override
                        public void onRoomPictureCanceledListener(Boolean success, String roomKey) {
                            // Refresh
                            if (currentFragment instanceof DashboardZoneFragment) {
                                ((DashboardZoneFragment)currentFragment).refresh();
                            } else if (currentFragment instanceof DashboardGlobalZonePagerFragment) {
                                ((DashboardGlobalZonePagerFragment)currentFragment).refresh();
                            } else if (currentFragment instanceof DashboardGlobalZoneListeFragment) {
                                ((DashboardGlobalZoneListeFragment)currentFragment).refresh();
                            } else if (currentFragment instanceof DashboardGlobalZoneListRecyclerViewFragment) {
                                ((DashboardGlobalZoneListRecyclerViewFragment)currentFragment).refresh();
                            }

                        }
                    });
                    cancelRoomPictureTask.execute();

                    current_context_room_key = null;
                    // *********************************************************
                    // Save to sharedPreference
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(PREFS_CURRENT_ROOM_KEY, null);
                    editor.putString(PREFS_CURRENT_ROOM_PICTURE_KEY, null);
                    editor.putString(PREFS_CURRENT_PAGE_NAME, null);
                    editor.putString(PREFS_CURRENT_PHOTO_PATH, null);
                    editor.apply();
                    // *********************************************************
                }
                break;
            case R.id.room_pict_take_a_photo:
                // ********************************
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_TAKE_PHOTO);
                } else {
                    startCamera();
                }
                // ********************************
                break;
            default:
        }
        // Every branch falls through to the superclass, so the return value comes from super even
        // for the items handled above.
        return super.onContextItemSelected(item);
    }

    private void startCamera() {
        // Runs only when a camera activity exists and the intent resolves. If createImageFile
        // fails, the user sees a toast and the camera is not launched.
        if (Global.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                    Toast.makeText(this, "Unable to create the photo file.", Toast.LENGTH_SHORT).show();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {

                    // *********************************************************
                    // Save to sharedPreference
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(PREFS_CURRENT_ROOM_KEY, current_context_room_key);
                    editor.putString(PREFS_CURRENT_ROOM_PICTURE_KEY, current_context_room_picture_key);
                    editor.putString(PREFS_CURRENT_PAGE_NAME, current_context_page_name);
                    editor.putString(PREFS_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
                    editor.apply();
                    // *********************************************************

                    Uri photoURI = FileProvider.getUriForFile(this, getResources().getString(R.string.file_provider_authority), photoFile);
                    System.out.println("LD_TAG [MAX] startCamera startActivityForResult " + photoURI.getPath() + ", current_context_room_key=" + current_context_room_key);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, CAMERA_RESULT);
                }
            }
        }
    }

    private File createImageFile() throws IOException {

        // Create an image file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_". createTempFile then adds
        // unique characters and ".jpg" inside DCIM/Camera on public external storage, so two
        // photos taken in the same second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        Uri uri = null;
        switch (requestCode) {
            case CAMERA_RESULT:
                if (resultCode == RESULT_OK) {
                    try {

                        // A null room key means the fields were lost, for example because the
                        // activity was recreated behind the camera. The context is then reloaded
                        // from the values startCamera saved, and the photo path is taken from
                        // preferences only when it is also null.
                        if (current_context_room_key == null) {
                            current_context_room_key = settings.getString(PREFS_CURRENT_ROOM_KEY, null);
                            current_context_room_picture_key = settings.getString(PREFS_CURRENT_ROOM_PICTURE_KEY, null);
                            current_context_page_name = settings.getString(PREFS_CURRENT_PAGE_NAME, null);

                            if (mCurrentPhotoPath == null) {
                                mCurrentPhotoPath = settings.getString(PREFS_CURRENT_PHOTO_PATH, null);
                            }
                        }

                        if (current_context_room_key != null) {
                            // From camera
                            Uri uriFile = Uri.parse(mCurrentPhotoPath);
                            // The local file is offered for upload without a server key, so the
                            // options dialog can send the new picture.
                            showDialogUploadPictureOptions(current_context_page_name, null, new File(uriFile.getPath()));

                            // The new photo is passed to the media scanner so it shows up in
                            // gallery apps. Nothing is done when the scan completes.
                            MediaScannerConnection.scanFile(this, new String[]{uriFile.getPath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        }


                    }
                    catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        Toast.makeText(this, this.getResources().getText(R.string.outOfMemory), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case PICK_RESULT:
                if (resultCode == RESULT_OK) {
                    try {
                        // from gallery
                        if (current_context_room_key == null) {
                            // Restores the room context the same way as the camera branch. The
                            // gallery's content URI is then resolved to a file path through
                            // RealPathUtil before the file is offered for upload.
                            current_context_room_key = settings.getString(PREFS_CURRENT_ROOM_KEY, null);
                            current_context_room_picture_key = settings.getString(PREFS_CURRENT_ROOM_PICTURE_KEY, null);
                            current_context_page_name = settings.getString(PREFS_CURRENT_PAGE_NAME, null);
                            if (mCurrentPhotoPath == null) {
                                mCurrentPhotoPath = settings.getString(PREFS_CURRENT_PHOTO_PATH, null);
                            }
                        }
                        uri = returnedIntent.getData();
                        String path = RealPathUtil.getPath(this, uri);
                        showDialogUploadPictureOptions(current_context_page_name, null, new File(path));
                    }
                    catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        Toast.makeText(this, this.getResources().getText(R.string.outOfMemory), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_TAKE_PHOTO: {
                // Only a grant on the first result starts the camera. A denial, or an empty result
                // array from a cancelled request, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                }
                return;
            }

            case TycamAccessPlayerFragment.REQUEST_STORAGE:
                // The storage permission result is forwarded only when the player fragment is the
                // current page. Otherwise the result is dropped.
                if (currentFragment instanceof TycamAccessPlayerFragment) {
                    ((TycamAccessPlayerFragment) currentFragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;

        }

    }

    private void showDialogUploadPictureOptions(final String current_context_page_name, final String server_picture_key, final File output) {
        // The dialog is titled with the room's page name. In its item list, position 0 uploads
        // with visibility "MOBILE", 1 with "PROJECT", and 2 opens a password prompt before
        // uploading with "ALL_PROJECTS".
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Belritix_Dialog_Alert);
        alertDialog.setTitle(current_context_page_name);
        alertDialog.setItems(R.array.dialog_upload_picture_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        executeUploadPictureTask("MOBILE", null, server_picture_key, output);
                        break;
                    case 1:
                        executeUploadPictureTask("PROJECT", null, server_picture_key, output);
                        break;
                    case 2:

                        AlertDialog.Builder alert = new AlertDialog.Builder(v2_DashBoardActivity.this);
                        alert.setTitle(R.string.add_camera_password);

                        final EditText et = new EditText(v2_DashBoardActivity.this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        float density = v2_DashBoardActivity.this.getResources().getDisplayMetrics().density;
                        // Margins are density-scaled. At density 2 the left, right and bottom
                        // margins are 48 px and the top margin is 40 px, because the left value is
                        // also passed as the bottom margin.
                        int left_margin = (int) (24 * density);
                        int top_margin = (int) (20 * density);
                        lp.setMargins(left_margin, top_margin, left_margin, left_margin);

                        et.setLayoutParams(lp);
                        // The password variation and the transformation method together make the
                        // entered text show as dots.
                        et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        et.setHint(R.string.add_camera_password_hint);

                        LinearLayout linearLayout = new LinearLayout(v2_DashBoardActivity.this);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.addView(et);
                        alert.setView(linearLayout);

                        alert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The upload with "ALL_PROJECTS" starts only on OK, using the text
                                // typed at that moment. Cancel closes the prompt without
                                // uploading.
                                executeUploadPictureTask("ALL_PROJECTS", et.getText().toString(), server_picture_key, output);
                            }
                        });
                        alert.setNegativeButton(R.string.common_cancel, null);
                        alert.show();
                        break;
                    default:
                        break;
                }
                // The options list closes after any choice. For choice 2, the password prompt is a
                // separate dialog that stays open.
                dialog.cancel();
            }
        });
        alertDialog.create().show();
    }

    private void executeUploadPictureTask(String visibility, String password, String server_picture_key, File output) {
        // Without a room key nothing happens, so a key cleared by an earlier upload or reset stops
        // a second upload from the same context.
        if (current_context_room_key != null) {
            UploadRoomPictureTask uploadRoomPictureTask = new UploadRoomPictureTask(current_context_room_key, visibility, password, server_picture_key, output);
            uploadRoomPictureTask.setRoomPictureListener(new UploadRoomPictureTask.OnRoomPictureUploadedListener() {
                @Override
                public void onSDUploadStarted() {
                    // Progress callbacks may arrive off the main thread, so the snackbar text is
                    // changed through a main-looper handler. A null snackbar skips the update.
                    if (currentSnackbar != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                currentSnackbar.setText("SD picture upload started...");
                            }
                        });
                    }
                }

                @Override
                public void onHDUploadStarted() {
                    if (currentSnackbar != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                currentSnackbar.setText("HD picture upload started...");
                            }
                        });
                    }
                }

                @Override
                public void onRoomUpdateRequested() {
                    if (currentSnackbar != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                currentSnackbar.setText("Updating room...");
                            }
                        });
                    }
                }

                @Override
                public void onRoomPictureUploadedListener(Boolean success, String roomKey, String newPictureKey) {
                    // On success, the room with the matching key in the cached login result gets
                    // the new picture key. Its picture URL has every occurrence of the old key
                    // replaced, so a URL containing "k1" becomes one containing "k2" once the new
                    // key is "k2". The loop stops at the first match.
                    if (roomKey != null && success) {

                        List<Room> rooms = ResourcesSingleton.getInstance().getLoginResult().getRooms();
                        if (rooms != null) {
                            for (Room room : rooms) {
                                if (roomKey.equals(room.getRoom_key())) {
                                    String old_picture_key = room.getPicture_key();
                                    room.setPicture_key(newPictureKey);

                                    if (room.getPicture_url() != null && old_picture_key != null) {
                                        room.setPicture_url(room.getPicture_url().replace(old_picture_key, newPictureKey));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // The completion message is shown on the main thread whether or not the upload
                    // succeeded, and currentSnackbar is cleared there.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            currentSnackbar = null;
                            Snackbar.make(findViewById(R.id.main_content), "Room updated.", Snackbar.LENGTH_SHORT).show();
                        }
                    });

                    // Refresh
                    if (currentFragment instanceof DashboardZoneFragment) {
                        ((DashboardZoneFragment)currentFragment).refresh();
                    } else if (currentFragment instanceof DashboardGlobalZonePagerFragment) {
                        ((DashboardGlobalZonePagerFragment)currentFragment).refresh();
                    } else if (currentFragment instanceof DashboardGlobalZoneListeFragment) {
                        ((DashboardGlobalZoneListeFragment)currentFragment).refresh();
                    } else if (currentFragment instanceof DashboardGlobalZoneListRecyclerViewFragment) {
                        ((DashboardGlobalZoneListRecyclerViewFragment)currentFragment).refresh();
                    }

                }
            });

            // The snackbar is created and shown before the task starts, so the progress callbacks
            // find it non-null.
            currentSnackbar = Snackbar.make(findViewById(R.id.main_content), "Processing...", Snackbar.LENGTH_INDEFINITE);
            currentSnackbar.setAction("Undo", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            currentSnackbar.setActionTextColor(getResources().getColor(R.color.dd_2017_theme_green));
            currentSnackbar.show();

            // The task has already received the room key, so clearing the field and the saved
            // preferences after execute does not affect the running upload. It only stops a later
            // result from reusing this context.
            uploadRoomPictureTask.execute();

            current_context_room_key = null;
            // *********************************************************
            // Save to sharedPreference
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREFS_CURRENT_ROOM_KEY, null);
            editor.putString(PREFS_CURRENT_ROOM_PICTURE_KEY, null);
            editor.putString(PREFS_CURRENT_PAGE_NAME, null);
            editor.putString(PREFS_CURRENT_PHOTO_PATH, null);
            editor.apply();
            // *********************************************************
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The window title is used when the action bar is hidden for the flagged device type.
        // Otherwise the title goes to the action bar when there is one, and is dropped when there
        // is none.
        if (getBaseApplication().isGrandstreamType()) {
            super.setTitle(title);
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs again here because the drawer's open or closed state is known only after
        // onRestoreInstanceState.
        if (mDrawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Pass any configuration change to the drawer toggles
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
        // The block runs only when setIsLargeLandscape returns true for the new configuration. The
        // activity is then recreated only when the visible page is one of the five list-style
        // fragments named below. Other pages keep running through the rotation.
        if (getBaseApplication().setIsLargeLandscape(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && (newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)) {

            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && !fm.isDestroyed()) {
                Fragment fragment = fm.findFragmentById(R.id.dashboard_content_frame);
                if (fragment != null) {
                    if (fragment instanceof DashboardScenariosFragment ||
                            fragment instanceof DashboardFavorisFragment ||
                            fragment instanceof ContentDeviceTypeDisplayListFragment ||
                            fragment instanceof ContentDisplayListFragment ||
                            fragment instanceof DashboardGroupsFragment) {
                        recreate();
                    }
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here before onBackPressed. Returning true stops the default handling, so
        // pages that return true never reach the drawer and back-stack logic in onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && !fm.isDestroyed()) {
                Fragment fragment = fm.findFragmentById(R.id.dashboard_content_frame);
                if (fragment != null) {
                    currentFragment = fragment;
                }
            }

            // selectItem leaves exactly one back-stack entry named "dashboard" for a non-home
            // page. When that is the state, the scenario editor handles back itself, and the
            // player page falls through to the default handling. A zone page finishes the
            // activity, and any other page goes back to the rooms page.
            if (fm != null && !fm.isDestroyed() &&
                    fm.getBackStackEntryCount() == 1 &&
                    (fm.getBackStackEntryAt(0).getName() != null && fm.getBackStackEntryAt(0).getName().equals("dashboard"))) {
                if (currentFragment instanceof ScenarioEditorDialogFragment) {
                    ((ScenarioEditorDialogFragment) currentFragment).onBackPressed();
                    return true;
                } else if (currentFragment instanceof TycamAccessPlayerFragment) {
                    // Default key handling
                } else if (currentFragment instanceof DashboardZoneFragment ||
                           currentFragment instanceof DashboardGlobalZoneListRecyclerViewFragment ||
                           currentFragment instanceof DashboardGlobalZoneListeFragment ||
                           currentFragment instanceof DashboardGlobalZonePagerFragment) {
                    finish();
                    return true;
                } else {
                    selectItem(R.id.nav_rooms);
                    return true;
                }
            } else if (fm == null || fm.getBackStackEntryCount() == 0 ) {
                if (currentFragment instanceof DashboardZoneFragment ||
                    currentFragment instanceof DashboardGlobalZoneListRecyclerViewFragment ||
                    currentFragment instanceof DashboardGlobalZoneListeFragment ||
                    currentFragment instanceof DashboardGlobalZonePagerFragment) {
                    // Garde le main fragment
                } else {
                    selectItem(R.id.nav_rooms);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void selectItem(int id) {

        // Update the main content by replacing fragments
        Fragment fragment = null;
        String tag = null;

        // Only a positive id does anything. Drawer items are added with their label string
        // resource as item id, so the switch below matches R.string values. R.id.nav_rooms matches
        // no case, so it leaves dmie at its ROOMS default.
        if (id > 0) {
            if (onglet != null) {

                if (currentSite != null) {

                    if (currentSite.getCustomLabel() != null) {
                        setTitle(currentSite.getCustomLabel());
                    } else {
                        setTitle(currentSite.getLabel());
                    }

                    if (!getBaseApplication().isGrandstreamType()) {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setSubtitle(null);
                        }
                    }
                }

                DashbordMenuItemEnum dmie = DashbordMenuItemEnum.ROOMS;
                switch (id) {
                    case R.string.dashboard_favorites:
                        dmie = DashbordMenuItemEnum.FAVORITE;
                        break;
                    case R.string.dashboard_history:
                        dmie = DashbordMenuItemEnum.HISTORY;
                        break;
                    case R.string.dashboard_scenarios:
                        dmie = DashbordMenuItemEnum.SCENARIO;
                        break;
                    case R.string.dashboard_rooms:
                        dmie = DashbordMenuItemEnum.ROOMS;
                        break;
                    case R.string.rooms_cameras:
                        dmie = DashbordMenuItemEnum.CAMERA;
                        break;
                    case R.string.rooms_power:
                        dmie = DashbordMenuItemEnum.POWER;
                        break;
                    case R.string.category_lampe:
                        dmie = DashbordMenuItemEnum.LIGHT;
                        break;
                    case R.string.category_volet_roulant:
                        dmie = DashbordMenuItemEnum.SHUTTER;
                        break;
                    case R.string.category_detector:
                        dmie = DashbordMenuItemEnum.DETECTOR;
                        break;
                    case R.string.category_sensor:
                        dmie = DashbordMenuItemEnum.SENSOR;
                        break;
                    case R.string.category_thermostat:
                        dmie = DashbordMenuItemEnum.HEATER;
                        break;
                    case R.string.category_other:
                        dmie = DashbordMenuItemEnum.OTHER;
                        break;
                    case R.string.rooms_groups:
                        dmie = DashbordMenuItemEnum.GROUPS;
                        break;
                    case R.string.tycams:
                        dmie = DashbordMenuItemEnum.TYCAM;
                        break;
                    case R.string.visio:
                        dmie = DashbordMenuItemEnum.VISIO;
                        break;
                }

                switch (dmie) {
                    case ROOMS:

                        // ROOMS always produces a fragment, the cached list or pager instance
                        // chosen by the preference. That makes setZoneListItem and
                        // setZonePagerItem take effect at once, even when a zone page is already
                        // visible.
                        if (settings.getBoolean(v2_DashBoardActivity.PREF_GLOBALZONE, false)) {
                            if (zoneListFragment == null) {
                                zoneListFragment = new DashboardGlobalZoneListeFragment();
                            }
                            fragment = zoneListFragment;
                        } else {
                            if (zonePagerFragment == null) {
                                zonePagerFragment = new DashboardGlobalZonePagerFragment();
                            }
                            fragment = zonePagerFragment;
                        }

                        break;
                    case CAMERA:
                        // Most cases build a new fragment only when the current one is of a
                        // different type. Selecting the visible page again leaves fragment null,
                        // so no transaction runs and only the drawer closes.
                        if (!(currentFragment instanceof CameraPagerDialog)) {
                            fragment = new CameraPagerDialog();
                        }
                        break;
                    case TYCAM:
                        if (!(currentFragment instanceof TycamAccessPlayerFragment)) {
                            // On API 17 and above the native player fragment is used. Older
                            // versions get the ExoPlayer-based one.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                fragment = new TycamAccessNativePlayerFragment();
                            } else {
                                fragment = new TycamAccessExoPlayerFragment();
                            }
                        }
                        break;
                    case VISIO:
                        // VISIO shows or hides the visio overlay through the inherited toggle and
                        // leaves the content frame alone.
                        toggleVisio();
                        break;
                    case HISTORY:
                        if (!(currentFragment instanceof DashboardAlarmsOnlyFragment)) {
                            fragment = new DashboardAlarmsOnlyFragment();
                        }
                        break;
                    case SCENARIO: {
                        if (!(currentFragment instanceof ScenarioEditorDialogFragment)) {
                            fragment = ScenarioEditorDialogFragment.newInstance();
                            tag = ScenarioEditorDialogFragment.TAG;
                            // The scenario editor gets the activity background. loadBackground
                            // does its work only on the first successful call.
                            loadBackground();
                        }
                        break;
                    }
                    case POWER:
                        if (!(currentFragment instanceof DashboardConsommationFragment)) {
                            fragment = new DashboardConsommationFragment();
                        }
                        break;
                    case FAVORITE:
                        if (!(currentFragment instanceof DashboardFavorisFragment)) {
                            fragment = new DashboardFavorisFragment();
                        }
                        break;
                    case LIGHT:
                        // A device list is reused only when it already shows the same category. A
                        // null category, or a different category such as MOTOR while LIGHTING is
                        // wanted, creates a new list.
                        if (!(currentFragment instanceof ContentDeviceTypeDisplayListFragment) ||
                            ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid() == null ||
                            !((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid().equals(DeviceCategoryEnum.LIGHTING.toString())) {
                            fragment = ContentDeviceTypeDisplayListFragment.newInstance(DeviceCategoryEnum.LIGHTING.toString());
                        }
                        break;
                    case SHUTTER:
                        if (!(currentFragment instanceof ContentDeviceTypeDisplayListFragment) ||
                            ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid() == null ||
                            !((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid().equals(DeviceCategoryEnum.MOTOR.toString())) {
                            fragment = ContentDeviceTypeDisplayListFragment.newInstance(DeviceCategoryEnum.MOTOR.toString());
                        }
                        break;
                    case DETECTOR:
                        if (!(currentFragment instanceof ContentDeviceTypeDisplayListFragment) ||
                            ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid() == null ||
                            !((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid().equals(DeviceCategoryEnum.DETECTOR.toString())) {
                            fragment = ContentDeviceTypeDisplayListFragment.newInstance(DeviceCategoryEnum.DETECTOR.toString());
                        }
                        break;
                    case SENSOR:
                        if (!(currentFragment instanceof ContentDeviceTypeDisplayListFragment) ||
                            ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid() == null ||
                            !((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid().equals(DeviceCategoryEnum.SENSOR.toString())) {
                            fragment = ContentDeviceTypeDisplayListFragment.newInstance(DeviceCategoryEnum.SENSOR.toString());
                        }
                        break;
                    case HEATER:
                        if (!(currentFragment instanceof ContentDeviceTypeDisplayListFragment) ||
                            ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid() == null ||
                            !((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid().equals(DeviceCategoryEnum.HEATING_COOLING.toString())) {
                            fragment = ContentDeviceTypeDisplayListFragment.newInstance(DeviceCategoryEnum.HEATING_COOLING.toString());
                        }
                        break;
                    case OTHER:
                        // OTHER means the list without a zone. A list that is currently scoped to
                        // a zone is therefore replaced by a new one built with a null zone.
                        if (!(currentFragment instanceof ContentDisplayListFragment) ||
                            ((ContentDisplayListFragment)currentFragment).getCurrentZone() != null) {
                            fragment = ContentDisplayListFragment.newInstance(null);
                        }
                        break;
                    case GROUPS:
                        if (!(currentFragment instanceof DashboardGroupsFragment)) {
                            fragment = new DashboardGroupsFragment();
                        }
                        break;
                }

                // Fermer la fenetre d'edition du scernario si va sur un autre menu
                if (dmie != DashbordMenuItemEnum.SCENARIO && currentFragment instanceof ScenarioEditorDialogFragment) {
                    ((ScenarioEditorDialogFragment) currentFragment).dismiss();
                }

                // Each drawer item is checked only when its id equals the label resource of the
                // chosen entry, which works because InitMenuTask uses that resource as the item
                // id.
                Menu menu = navigationView.getMenu();
                for (int i = 0; i < menu.size(); i++ ) {
                    MenuItem item = menu.getItem(i);
                    if (item.getItemId() == dmie.getLabelResId(this)) {
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                }

                if (fragment != null) {
                    // The device list selection goes back to 0 whenever a new page is shown.
                    ResourcesSingleton.getInstance().setCurrentDeviceListSelection(0);

                    FragmentManager fm = getSupportFragmentManager();
                    System.out.println("LD_TAG: DS | DASHBOARD ACTIVITY getFM = " + fm.toString());

                    // Insert the fragment by replacing any existing fragment
                    try {
                        // On clear tout.
                        fm.popBackStack("dashboard", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // Clear menu
                        int backStackEntryCount = fm.getBackStackEntryCount();
                        // The "dashboard" entry is popped, and so is every entry still listed, so
                        // the new page starts from a cleared stack. This keeps at most one
                        // "dashboard" entry, which onKeyDown relies on.
                        for(int i = 0; i < backStackEntryCount; i++) {
                            fm.popBackStack(getSupportFragmentManager().getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }

                        // Zone pages replace the frame without a back-stack entry and act as the
                        // root page. Every other page is pushed as the single "dashboard" entry,
                        // so back returns to whatever root sits under it.
                        if (fragment instanceof DashboardZoneFragment ||
                            fragment instanceof DashboardGlobalZoneListRecyclerViewFragment ||
                            fragment instanceof DashboardGlobalZonePagerFragment ||
                            fragment instanceof DashboardGlobalZoneListeFragment) {
                            // Toutes les zones qui vient de DashboardZoneFragment ne doivent pas etre dans le menu.
                            // C'est juste un fragment de accueil
                            fm.beginTransaction().replace(R.id.dashboard_content_frame, fragment).commit();
                        } else {
                            fm.beginTransaction().replace(R.id.dashboard_content_frame, fragment, tag)
                                    .addToBackStack("dashboard")
                                    .commit();
                        }


                        // If the commit throws IllegalStateException, this line is skipped and the
                        // exception is ignored. currentFragment then keeps its old value, and the
                        // drawer still closes below.
                        currentFragment = fragment;
                    }
                    catch (IllegalStateException ignored) {
                    }
                }
                // Close the drawer
                mDrawerLayout.closeDrawers();
            }
        }
    }

    private void checkMenu() {
        // Maps the visible fragment back to its drawer entry, falling back to ROOMS for zone pages
        // and any unlisted type. Device lists are told apart by category, and the zone-less
        // content list maps to OTHER.
        if (currentFragment != null && onglet != null) {
            DashbordMenuItemEnum dmie = DashbordMenuItemEnum.ROOMS;
            if (currentFragment instanceof CameraPagerDialog) {
                dmie = DashbordMenuItemEnum.CAMERA;
            } else if (currentFragment instanceof DashboardCameraFragment) {
                dmie = DashbordMenuItemEnum.CAMERA;
            } else if (currentFragment instanceof TycamAccessPlayerFragment) {
                dmie = DashbordMenuItemEnum.TYCAM;
            } else if (currentFragment instanceof DashboardAlarmsOnlyFragment) {
                dmie = DashbordMenuItemEnum.HISTORY;
            } else if (currentFragment instanceof DashboardScenariosFragment) {
                dmie = DashbordMenuItemEnum.SCENARIO;
            } else if (currentFragment instanceof ScenarioEditorDialogFragment) {
                dmie = DashbordMenuItemEnum.SCENARIO;
            } else if (currentFragment instanceof DashboardConsommationFragment) {
                dmie = DashbordMenuItemEnum.POWER;
            } else if (currentFragment instanceof DashboardFavorisFragment) {
                dmie = DashbordMenuItemEnum.FAVORITE;
            } else if (currentFragment instanceof ContentDeviceTypeDisplayListFragment &&
                    ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid() != null &&
                    ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid().equals(DeviceCategoryEnum.LIGHTING.toString())) {
                dmie = DashbordMenuItemEnum.LIGHT;
            } else if (currentFragment instanceof ContentDeviceTypeDisplayListFragment &&
                    ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid() != null &&
                    ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid().equals(DeviceCategoryEnum.MOTOR.toString())) {
                dmie = DashbordMenuItemEnum.SHUTTER;
            } else if (currentFragment instanceof ContentDeviceTypeDisplayListFragment &&
                    ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid() != null &&
                    ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid().equals(DeviceCategoryEnum.DETECTOR.toString())) {
                dmie = DashbordMenuItemEnum.DETECTOR;
            } else if (currentFragment instanceof ContentDeviceTypeDisplayListFragment &&
                    ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid() != null &&
                    ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid().equals(DeviceCategoryEnum.SENSOR.toString())) {
                dmie = DashbordMenuItemEnum.SENSOR;
            } else if (currentFragment instanceof ContentDeviceTypeDisplayListFragment &&
                    ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid() != null &&
                    ((ContentDeviceTypeDisplayListFragment)currentFragment).getCategoryClsid().equals(DeviceCategoryEnum.HEATING_COOLING.toString())) {
                dmie = DashbordMenuItemEnum.HEATER;
            } else if (currentFragment instanceof ContentDisplayListFragment &&
                    ((ContentDisplayListFragment)currentFragment).getCurrentZone() == null) {
                dmie = DashbordMenuItemEnum.OTHER;
            } else if (currentFragment instanceof DashboardGroupsFragment) {
                dmie = DashbordMenuItemEnum.GROUPS;
            }

            // Uses the same id matching as selectItem, so the highlight follows back navigation
            // and visio hiding.
            Menu menu = navigationView.getMenu();
            for (int i = 0; i < menu.size(); i++ ) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == dmie.getLabelResId(this)) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
            }
        }
    }

    public void setZoneListItem() {
        SharedPreferences.Editor editor = settings.edit();
        // Switches rooms to the list layout and reselects ROOMS, which always rebuilds the page
        // from the preference just written.
        editor.putBoolean(PREF_GLOBALZONE, true);
        editor.apply();
        selectItem(R.id.nav_rooms);
    }

    public void setZonePagerItem() {
        SharedPreferences.Editor editor = settings.edit();
        // Switches rooms back to the pager layout the same way.
        editor.putBoolean(PREF_GLOBALZONE, false);
        editor.apply();
        selectItem(R.id.nav_rooms);
    }

    private void setupDrawerContent(NavigationView navigationView) {
        // Fills the header of the navigation view: the user and site texts, the settings button
        // that opens site preferences for a MENU_RESULT result, and the profile and background
        // pictures.
        View hView =  navigationView.getHeaderView(0);
        TextView nav_name = (TextView) hView.findViewById(R.id.name);
        TextView nav_site = (TextView) hView.findViewById(R.id.email);
        ImageView imageView = (ImageView) hView.findViewById(R.id.ivBackground);
        final ImageView ivSettings = (ImageView) hView.findViewById(R.id.ivSettings);
        View vBackgroundOpacity = hView.findViewById(R.id.vBackgroundOpacity);
        final ImageView roundedImageView = (ImageView) hView.findViewById(R.id.circleView);

        nav_name.setText(NAME);
        nav_site.setText(SITE);

        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v2_DashBoardActivity.this, v2_SitePreferences.class);
                v2_DashBoardActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                startActivityForResult(intent, MENU_RESULT);
            }
        });

        // A null tint list keeps each menu icon's own colours instead of applying the default
        // tint.
        navigationView.setItemIconTintList(null);
        // The selected item's id is its label string resource, which selectItem maps to a page.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {
                menuItem.setChecked(true);
                selectItem(menuItem.getItemId());
                mDrawerLayout.closeDrawers();
                return true;
            }
        });


        try {
            if (currentSite != null) {
                // Profile picture
                if (currentSite.getUserPictureUrl() != null && !currentSite.getUserPictureUrl().isEmpty() && !currentSite.getUserPictureUrl().equals("DEMO")) {
                    String model_key = "user_" + currentSite.getSiteID();
                    if (currentSite.getUserPictureKey() != null) {
                        model_key += "_" + currentSite.getUserPictureKey().toLowerCase();
                    }
                    Glide.with(this)
                            .load(new MyGlideModule.CustomModelParams(model_key, currentSite.getUserPictureUrl()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideCircleTransform(this))
                            .into(roundedImageView);
                } else {
                    Glide.with(this)
                            .load(R.drawable.picture_user)
                            .transform(new GlideCircleTransform(this))
                            .into(roundedImageView);
                }

            }
            // Background image
            boolean backgroundImageLoaded = ResourcesSingleton.loadBackgroundPicture(this, imageView, currentSite, null);
            vBackgroundOpacity.setVisibility(backgroundImageLoaded ? View.GONE : View.VISIBLE);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            Toast.makeText(this, this.getResources().getText(R.string.outOfMemory), Toast.LENGTH_SHORT).show();
        }
    }

    private void storeRegistrationId(String registrationId) {
        // The token is stored once for the whole app, while the request count below is stored per
        // site.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        editor.apply();
    }

    private void storeRegistrationIdRequestCount(long siteID, int count) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putInt(PROPERTY_REG_ID_STORE_REQ_COUNT + siteID, count);
        editor.apply();
    }

    private String getRegistrationId() {
        // Returns "" when no token has been stored yet, which registerInBackground treats as "must
        // send".
        String registrationId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        return registrationId;
    }

    private int getRegistrationIdRequestCount(long siteID) {
        // A site with no stored count reads as 0, which forces a send.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(PROPERTY_REG_ID_STORE_REQ_COUNT + siteID, 0);
    }

    private void registerInBackground() {

        // Runs on a new single-thread executor because the token lookup and the server call block.
        // Nothing here waits for it, and a null site ends the task at once.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (currentSite == null) {
                    return;
                }

                // Get id
                String device_id = FirebaseInstanceId.getInstance().getToken();

                // Get saved registration id
                String registrationId = getRegistrationId();

                int registrationIdRequestCount = getRegistrationIdRequestCount(currentSite.getSiteID());
                Log.d("LD_TAG", "SMART | Refreshed count=" + registrationIdRequestCount);
                // The token is sent when the count is 0 or above 20, when no token is stored, or
                // when the stored one differs from the current token. Otherwise the count goes up
                // by one. After a successful send stores count 1, launches with an unchanged token
                // raise it to 21, and the 21st triggers another send. A failed send stores
                // nothing, so the next launch retries.
                if (registrationIdRequestCount == 0 || registrationIdRequestCount > 20 || TextUtils.isEmpty(registrationId) || !registrationId.equals(device_id)) {
                    Log.d("LD_TAG", "SMART | token sent");
                    // Register to server
                    if (ServerUtilities.register(getApplicationContext(), device_id)) {
                        storeRegistrationId(device_id);
                        storeRegistrationIdRequestCount(currentSite.getSiteID(), 1);
                    }
                } else {
                    // Store new count
                    storeRegistrationIdRequestCount(currentSite.getSiteID(), registrationIdRequestCount + 1);
                }
            }
        });
    }

    /**
     * Builds the drawer for currentSite. The stored menu rows are read, migrated or recreated on a
     * background thread, and the main thread rebuilds the navigation menu from the visible rows.
     */
    private class InitMenuTask extends AsyncTask<Boolean, Void, ArrayList<DashbordMenuItem>> {

        private boolean autoSelect = false;

        @Override
        protected ArrayList<DashbordMenuItem> doInBackground(Boolean... params) {

            // With no site the task returns null, and onPostExecute then leaves the drawer and
            // onglet untouched.
            if (currentSite == null) {
                return null;
            }

            // true only when the task was started from a fresh onCreate. The onResume refresh
            // passes false.
            autoSelect = params[0];

            MenuItemDAL itemDAL = null;
            ArrayList<DashbordMenuItem> items = null;
            ArrayList<DashbordMenuItem> listReturn = new ArrayList<DashbordMenuItem>();

            try {
                itemDAL = new MenuItemDAL(getApplicationContext());
                // Migration depends on the row count. With 13 rows, TYCAM and VISIO are added at
                // orders 13 and 14, and with 14 rows only VISIO is added. With 15 rows, entries
                // lacking an enum get one from their stored label. Any other count, including 0,
                // deletes the site's rows and inserts the 15 defaults with orders 0 to 14.
                items = itemDAL.getAllMenuItemFromSiteId(currentSite.getSiteID());

                // Add many new items on new menu.
                if (items.size() == 13) {

                    // Tycam
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.TYCAM, 13, true));
                    // Visio
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.VISIO, 14, true));

                    items = itemDAL.getAllMenuItemFromSiteId(currentSite.getSiteID());

                } else if (items.size() == 14) {

                    // Visio
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.VISIO, 14, true));

                    items = itemDAL.getAllMenuItemFromSiteId(currentSite.getSiteID());
                }
                //Nouveau menu
                else if (items.size() == 15) {
                    for (DashbordMenuItem item : items) {
                        // Old rows kept only the label text. It is compared with the current
                        // localized strings, so a row saved in another language matches nothing
                        // and stays unchanged. Only rows that got an enum are written back.
                        if (item.getData() == null && item.getCdata() != null) {
                            if (item.getCdata().equals(getString(R.string.dashboard_rooms))) {
                                item.setData(DashbordMenuItemEnum.ROOMS);
                            } else if (item.getCdata().equals(getString(R.string.rooms_cameras))) {
                                item.setData(DashbordMenuItemEnum.CAMERA);
                            } else if (item.getCdata().equals(getString(R.string.dashboard_history))) {
                                item.setData(DashbordMenuItemEnum.HISTORY);
                            } else if (item.getCdata().equals(getString(R.string.dashboard_scenarios))) {
                                item.setData(DashbordMenuItemEnum.SCENARIO);
                            } else if (item.getCdata().equals(getString(R.string.rooms_power))) {
                                item.setData(DashbordMenuItemEnum.POWER);
                            } else if (item.getCdata().equals(getString(R.string.dashboard_favorites))) {
                                item.setData(DashbordMenuItemEnum.FAVORITE);
                            } else if (item.getCdata().equals(getString(R.string.category_lampe))) {
                                item.setData(DashbordMenuItemEnum.LIGHT);
                            } else if (item.getCdata().equals(getString(R.string.category_volet_roulant))) {
                                item.setData(DashbordMenuItemEnum.SHUTTER);
                            } else if (item.getCdata().equals(getString(R.string.category_detector))) {
                                item.setData(DashbordMenuItemEnum.DETECTOR);
                            } else if (item.getCdata().equals(getString(R.string.category_sensor))) {
                                item.setData(DashbordMenuItemEnum.SENSOR);
                            } else if (item.getCdata().equals(getString(R.string.category_thermostat))) {
                                item.setData(DashbordMenuItemEnum.HEATER);
                            } else if (item.getCdata().equals(getString(R.string.category_other))) {
                                item.setData(DashbordMenuItemEnum.OTHER);
                            } else if (item.getCdata().equals(getString(R.string.rooms_groups))) {
                                item.setData(DashbordMenuItemEnum.GROUPS);
                            }

                            if (item.getData() != null) {
                                itemDAL.update(item);
                            }
                        }
                    }
                } else {
                    // Supprime le menu et recréé
                    itemDAL.deleteAllMenuItemFromSiteId(currentSite.getSiteID());
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.ROOMS, 0, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.CAMERA, 1, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.TYCAM, 2, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.VISIO, 3, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.HISTORY, 4, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.SCENARIO, 5, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.FAVORITE, 6, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.LIGHT, 7, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.SHUTTER, 8, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.DETECTOR, 9, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.SENSOR, 10, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.HEATER, 11, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.OTHER, 12, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.GROUPS, 13, true));
                    itemDAL.insert(new DashbordMenuItem(currentSite.getSiteID(), DashbordMenuItemEnum.POWER, 14, true));
                    items = itemDAL.getAllMenuItemFromSiteId(currentSite.getSiteID());
                }


            } catch (Exception ex) {
                // Any database error is printed. The list returned is then built from whatever was
                // read before the failure, and is empty when nothing was read, in which case
                // onPostExecute clears the drawer.
                ThrowableExtension.printStackTrace(ex);
            } finally {
                if (itemDAL != null) {
                    itemDAL.close();
                    itemDAL = null;
                }
            }

            // Only rows marked visible are returned. The drawer filter applies further conditions.
            if (items != null && items.size() > 0) {
                for (DashbordMenuItem item : items) {
                    if (item.getIsVisible()) {
                        listReturn.add(item);
                    }
                }
            }

            return listReturn;
        }

        @Override
        protected void onPostExecute(ArrayList<DashbordMenuItem> items) {
            super.onPostExecute(items);
            // A non-null result replaces onglet, and the drawer menu is cleared and rebuilt.
            if (items != null) {

                // Stockage list des icones
                onglet = items;

                // Clear menu items
                Menu menu = navigationView.getMenu();
                menu.clear();

                for (final DashbordMenuItem item : onglet) {
                    // TYCAM rows are shown only when authorized and on API 16 or above. VISIO rows
                    // need the session availability check, visio authorization and at least one
                    // visiophone. Rows without an enum or without a positive label resource are
                    // skipped.
                    if (item.getIsVisible() &&
                            item.getData() != null &&
                            (item.getData() != DashbordMenuItemEnum.TYCAM || ResourcesSingleton.getInstance().isTycamAuthorized() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) &&
                            item.getData() != null &&
                            (item.getData() != DashbordMenuItemEnum.VISIO || Session.isMobotixAvailable() && ResourcesSingleton.getInstance().isVisioAuthorized() && VisioData.getInstance().getVisiophone() != null && VisioData.getInstance().getVisiophone().size() != 0)) {

                        int labelResId = item.getData().getLabelResId(v2_DashBoardActivity.this);
                        if (labelResId > 0) {
                            // Each item gets its label resource as its id and title and the row's
                            // order as its sort position, which lets selectItem and checkMenu
                            // match items by that id.
                            menu.add(R.id.nav_group, labelResId, item.getOrder(), labelResId)
                                    .setIcon(item.getData().getIconOffResId());
                        }
                    }

                }

                // Exclusive checking means that checking one item in the group unchecks the
                // others.
                menu.setGroupCheckable(R.id.nav_group, true, true);

                // Select first item
                if (menu.size() > 0) {
                    // Until a page is selected, the item at index 0 is shown as checked.
                    menu.getItem(0).setChecked(true);
                }

                if (autoSelect) {
                    selectItem(R.id.nav_rooms);

                    // The launch prompts run only on a fresh start outside demo mode, after the
                    // rooms page has been selected.
                    if (!Session.getInstance().isDemo()) {
                        try {
                            // BelritixWhatsNew is asked only when TelletorServices.appLaunched
                            // returns false. Appirater is called only when both return false. An
                            // exception from any of them is printed and does not undo the menu
                            // setup.
                            if (!TelletorServices.appLaunched(v2_DashBoardActivity.this, R.id.flDialogContainer) &&
                                !BelritixWhatsNew.appLaunched(v2_DashBoardActivity.this, true)) {
                                Appirater.appLaunched(v2_DashBoardActivity.this);
                            }
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds or removes a scenario favourite for one site in the local database, then re-reads it to
     * update the shared scenario list.
     */
    private class SetFavorite extends AsyncTask<Void, Void, Void> {

        private Context context;
        private long siteID;
        private String target_key;
        private boolean isFavorite;

        public SetFavorite(Context context, long siteID, String target_key, boolean isFavorite) {
            this.context = context;
            this.siteID = siteID;
            this.target_key = target_key;
            this.isFavorite = isFavorite;
        }

        @Override
        protected Void doInBackground(Void... params) {

            FavoriteDAL favoriteDAL = null;

            try {
                favoriteDAL = new FavoriteDAL(context);

                // Mise à jours base de donnée.
                if (isFavorite) {
                    // Inserts only when no favourite exists for this key, category and site, so
                    // favouriting twice keeps a single row.
                    if (!favoriteDAL.itemExist(target_key, FavoriteCategory.SCENARIO, siteID)) {
                        favoriteDAL.insert(new Favorite(siteID, target_key, FavoriteCategory.SCENARIO.getValue()), siteID);
                    }
                } else {
                    // Removes the favourite by target key and site.
                    favoriteDAL.delete(target_key, siteID);
                }

            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            } finally {
                if (favoriteDAL != null) {
                    favoriteDAL.close();
                    favoriteDAL = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The state is read back after the write, including a failed write, so the scenario
            // flag reflects the database rather than the requested value.
            super.onPostExecute(aVoid);

            // Mise à jours du scénario.
            new GetFavoriteTask(context, siteID, target_key).execute();
        }
    }

    /**
     * Reads whether a scenario is a favourite for a site and pushes the answer into the loaded
     * scenario list.
     */
    private class GetFavoriteTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private long siteID;
        private String target_key;

        public GetFavoriteTask(Context context, long siteID, String target_key) {
            this.context = context;
            this.siteID = siteID;
            this.target_key = target_key;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Stays false when the database read throws, so an error shows the scenario as not
            // favourite.
            Boolean isFavorite = false;
            FavoriteDAL favoriteDAL = null;

            try {
                favoriteDAL = new FavoriteDAL(context);
                isFavorite = favoriteDAL.itemExist(target_key, FavoriteCategory.SCENARIO, siteID);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            } finally {
                if (favoriteDAL != null) {
                    favoriteDAL.close();
                    favoriteDAL = null;
                }
            }

            return isFavorite;
        }

        @Override
        protected void onPostExecute(Boolean isFavorite) {
            super.onPostExecute(isFavorite);

            // Mise à jour du scénario
            if (ScenarioDataLoader.getInstance().isScenarioListLoaded()) {
                // Updates only when the scenario list has loaded and contains this key. Listeners
                // are then told through the DATA_CHANGED notification, and otherwise nothing
                // changes.
                ScenarioDescriptor scenario = ScenarioDataLoader.getInstance().getScenario(target_key);
                if (scenario != null) {
                    scenario.setFavorite(isFavorite);
                    // Notify data changed
                    ScenarioData.getInstance().notifyDataChanged(ScenarioData.DATA_CHANGED);
                }
            }

        }
    }
}
