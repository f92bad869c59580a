/*
 * Robolectric tests of the route SplashScreen takes at start, and the shared fixtures that NfcTest
 * and SitesTest import: the site and user key constants, boxSite, store and stored. Each test
 * prepares state before building SplashScreen: accepted terms, stored sites, rows in the older
 * app's provider, or the running box. It then checks the screen the splash started and the data it
 * wrote. termsAccepted must run before the splash is built, otherwise the splash asks for the
 * terms first.
 */
package com.belritix.smartlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;

import core.provider.AppContentProvider;
import core.provider.AppContract;

import data.account.FavoriteDAO;
import data.server.ServerDAO;
import data.server.UserAccessDAO;
import data.server.UserAccessManager;

import helpers.SecurePreferences;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The launcher's route, the terms, the migration of the older app's sites, auto-connect. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartupTest {

    /**
     * Imported by the other tests, and compared with the keys that the box returns and the sites
     * store.
     */
    static final String SITE = "SITE_00000000000000000000000000000000001";
    static final String ALICE = "USER_00000000000000000000000000000000001";
    static final String GUEST = "USER_00000000000000000000000000000000002";

    private final Context context = RuntimeEnvironment.getApplication();

    /** A site of the stand-in box, reached remotely on 127.0.0.1:8443. */
    static StockedSite boxSite(String userKey, String user, boolean autoConnect) {
        // Every site gets the same site key and label, and only the user, its key and the
        // auto-connect flag vary. The picture URL's host differs from the box's address, so
        // storedSitesOpenTheSiteList can see the splash rewrite it.
        return new StockedSite(SITE, "Maison", user, userKey, "PICT_U", "", "PICT_S",
                "https://192.0.2.1:8443/DomoBox/Picture/GetTrueContent?picture_key=PICT_S", "", "127.0.0.1", "8443",
                null, false, null, false, null, false, autoConnect);
    }

    static long store(StockedSite site) {
        // Opens SiteDAL for one insert and closes it. The returned row id is what setAutoConnect
        // and getUserAccessByOldId take.
        SiteDAL dal = new SiteDAL(RuntimeEnvironment.getApplication());
        long id = dal.insert(site);
        dal.close();
        return id;
    }

    static ArrayList<StockedSite> stored() {
        // Reads every stored site fresh on each call, so waits that poll it see new writes.
        SiteDAL dal = new SiteDAL(RuntimeEnvironment.getApplication());
        ArrayList<StockedSite> sites = dal.getAll();
        dal.close();
        return sites;
    }

    private void termsAccepted() {
        // Writes the terms flag as "true" into the secure preferences that the splash reads, so
        // the splash skips the terms screen.
        new SecurePreferences(context, SplashScreen.PREFS_CONFIG, "<secure-prefs-key>", true).put(SplashScreen.PREF_CGU, "true");
    }

    /** On a first launch, declining the terms closes the app, and they are asked again next time. */
    @Test
    public void declinedTermsCloseTheApp() {
        // With no flag stored, the splash shows the terms.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        App.click(splash, R.id.bNo);
        assertTrue(splash.isFinishing());
        // Declining finishes the splash and stores no flag, so the terms are asked again on the
        // next launch.
        assertNull(new SecurePreferences(context, SplashScreen.PREFS_CONFIG, "<secure-prefs-key>", true).getString(SplashScreen.PREF_CGU));
    }

    /** With a stored site the launcher opens the site list, its picture pointed at the address reachable now. */
    @Test
    public void storedSitesOpenTheSiteList() throws Exception {
        // A stored site, with the terms accepted, sends the splash straight to the site list.
        termsAccepted();
        store(boxSite(GUEST, "Invité", false));
        Robolectric.buildActivity(SplashScreen.class).setup();

        Intent intent = App.started(v2_SiteListActivity.class);
        // The site list is told it was opened from the splash.
        assertTrue(intent.getBooleanExtra(SplashScreen.FROM_SPLASHSCREEN, false));
        ArrayList<StockedSite> sites = intent.getBundleExtra("bundle").getParcelableArrayList("SITE_ARRAY");
        assertEquals("Maison", sites.get(0).getLabel());
        // off Wi-Fi the remote address is the one reachable
        String url = "https://127.0.0.1:8443/DomoBox/Picture/GetTrueContent?picture_key=PICT_S";
        assertEquals(url, sites.get(0).getPictureUrl());
        // The rewritten URL is also saved to the stored row, not only to the copy handed to the
        // list.
        assertEquals(url, stored().get(0).getPictureUrl());
    }

    /**
     * The older app's sites are brought in when asked, with their favourites; its demo access is
     * left behind.
     */
    @Test
    public void olderAppsSitesAreMigrated() {
        termsAccepted();
        ContentResolver resolver = context.getContentResolver();
        // Registers the provider under the older app's authority, so the inserts below reach the
        // tables the migration reads.
        Robolectric.setupContentProvider(AppContentProvider.class, AppContract.AUTHORITY_TYDOM);
        // The server row's id links the accesses to it.
        long server = ContentUris.parseId(resolver.insert(AppContract.ServerContract.URI_TYDOM, ServerDAO.FACTORY.marshal()
                .uuid("UUID-T").hostName("DomoBox").localHostAddress("192.0.2.20").distantPortWebService(8443L).asContentValues()));
        // This access row's id links the favourite below to it.
        long access = ContentUris.parseId(resolver.insert(AppContract.UserAccessContract.URI_TYDOM, UserAccessDAO.FACTORY.marshal()
                .server_uid(server).site_key("SITE_T").site_label("Chalet").site_picture_key("PICT_S")
                .user_key("USER_T").user_name("Bob").user_picture_key("PICT_U").asContentValues()));
        // A DEMO access on the same server, which the migration must not bring in.
        resolver.insert(AppContract.UserAccessContract.URI_TYDOM, UserAccessDAO.FACTORY.marshal()
                .server_uid(server).site_key("DEMO").user_key("DEMO").asContentValues());
        // A scenario favourite at position 2, attached to the access above.
        resolver.insert(AppContract.FavoriteContract.URI_TYDOM, FavoriteDAO.FACTORY.marshal()
                .access_uid(access).target_key("SCNR_1").target_type(FavoriteCategory.SCENARIO.name()).position(2L).asContentValues());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash asks whether to migrate, with the same Yes button as the terms.
        App.until("the migration question", () -> splash.findViewById(R.id.bYes) != null);
        App.click(splash, R.id.bYes);

        ArrayList<StockedSite> sites = App.started(v2_SiteListActivity.class).getBundleExtra("bundle").getParcelableArrayList("SITE_ARRAY");
        // Exactly one site arrives, so the DEMO access was left out.
        assertEquals(1, sites.size());
        assertEquals("Chalet", sites.get(0).getLabel());
        assertEquals("192.0.2.20", sites.get(0).getInternalAccess());
        FavoriteDAL favorites = new FavoriteDAL(context);
        // The favourite's key now belongs to the new site's database id.
        assertEquals("[SCNR_1]", favorites.GetAllKey(sites.get(0).getSiteID(), FavoriteCategory.SCENARIO).toString());
        favorites.close();
        // Every access that the manager returns after migration has SITE_T, so the DEMO access is
        // not among them.
        for (UserAccessDAO migrated : new UserAccessManager(context.getContentResolver()).getUserAccessList())
            assertEquals("SITE_T", migrated.site_key());
    }

    /**
     * The auto-connect site logs in at start and the dashboard opens, the access stamped; one the
     * box refuses (no password) falls back to the site list.
     */
    @Test
    public void autoConnectLogsInOrFallsBackToTheSiteList() throws Exception {
        App.box();
        termsAccepted();
        // The box refuses the ALICE user's auto-connect, so the splash falls back to a site list
        // of one. The id is kept so auto-connect can be switched off.
        long refused = store(boxSite(ALICE, "Alice", true));
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(1, App.started(v2_SiteListActivity.class).getBundleExtra("bundle").getParcelableArrayList("SITE_ARRAY").size());

        SiteDAL dal = new SiteDAL(context);
        // Auto-connect is turned off on the refused site before the GUEST site is added, so the
        // second start tries GUEST.
        dal.setAutoConnect(refused, false);
        dal.close();
        long guest = store(boxSite(GUEST, "Invité", true));
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Auto-connect logged in, and the dashboard opened with GUEST as the current site.
        App.started(com.belritix.smartlib.activities.v2_DashBoardActivity.class.getName());
        assertEquals(GUEST, com.belritix.smartlib.helpers.ResourcesSingleton.getInstance().getCurrentSite().getUser_key());
        // The access row is found by the old SiteDAL id, and its last access is set and non-zero.
        UserAccessDAO access = new UserAccessManager(context.getContentResolver()).getUserAccessByOldId(guest);
        assertNotNull(access.lastAccess());
        assertFalse(access.lastAccess() == 0L);
    }
}
