package com.belritix.smartlib.activities;

import static com.belritix.smartlib.activities.StartupTest.ALICE;
import static com.belritix.smartlib.activities.StartupTest.GUEST;
import static com.belritix.smartlib.activities.StartupTest.boxSite;
import static com.belritix.smartlib.activities.StartupTest.store;
import static com.belritix.smartlib.activities.StartupTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.db.dao.SsidDAL;
import com.belritix.smartlib.activities.nfc.NFCScenarioListing;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkChangeReceiver;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.LoginNFCResult;
import com.belritix.smartlib.model.StockedSite;

import data.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Logging in from the site list and with a password, network changes, the site list's menu. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A site reached on 127.0.0.1 both locally (8443) and remotely. */
    private static StockedSite bothAddresses(String userKey, String user) {
        StockedSite site = boxSite(userKey, user, false);
        site.setInternalAccess("127.0.0.1");
        return site;
    }

    /** Taps the page of the site list that shows {@code text}. */
    static void tapPage(v2_SiteListActivity list, String text) {
        ViewGroup pages = (ViewGroup) list.findViewById(R.id.vpSites);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (((TextView) page.findViewById(R.id.user)).getText().toString().equals(text)) {
                page.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no page " + text);
    }

    /**
     * On an unknown Wi-Fi the user says how the box is reached (stored for that SSID), the
     * login runs and the dashboard opens; a site the box refuses without a password asks for it.
     */
    @Test
    public void tappedSiteLogsInOrAsksForThePassword() throws Exception {
        App.box();
        App.wifi("Home");
        store(bothAddresses(GUEST, "Invité"));
        store(boxSite(ALICE, "Alice", false));
        v2_SiteListActivity list = Robolectric.buildActivity(v2_SiteListActivity.class).setup().get();

        tapPage(list, "Alice");
        StockedSite asked = App.started(PasswordLogin.class).getParcelableExtra(PasswordLogin.CURRENT_SITE);
        assertEquals(ALICE, asked.getUser_key());

        tapPage(list, "Invité");
        App.button((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // local
        App.started(com.belritix.smartlib.activities.v2_DashBoardActivity.class.getName());
        assertTrue(Session.getInstance().isLocalAccess());
        assertEquals(GUEST, ResourcesSingleton.getInstance().getCurrentSite().getUser_key());
        SsidDAL ssids = new SsidDAL(context);
        assertEquals("[\"Home\"]", ssids.getAllLocalSsid(ResourcesSingleton.getInstance().getCurrentSite().getSiteID()).toString());
        ssids.close();

        // registering an NFC tag (its uid kept): the site's scenarios open instead, on the SSID now known
        Global.getBaseApplication(list).setUid("04A1B2C3");
        tapPage(list, "Invité");
        LoginNFCResult scenarios = (LoginNFCResult) App.started(NFCScenarioListing.class).getSerializableExtra("LOGIN_RESULT");
        assertFalse(scenarios.getScenarios().isEmpty());
    }

    /** A wrong password leaves the screen as it is; the right one, remembered, is stored and opens the dashboard. */
    @Test
    public void passwordIsCheckedThenRemembered() throws Exception {
        App.box();
        store(boxSite(ALICE, "Alice", false));
        PasswordLogin login = App.open(PasswordLogin.class, new Intent(context, PasswordLogin.class).putExtra(PasswordLogin.CURRENT_SITE, stored().get(0)));
        App.type(login, R.id.etPassword, "0000");
        App.click(login, R.id.bLogin);
        App.until("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        App.click(login, R.id.cbRemember);
        App.type(login, R.id.etPassword, "1234");
        App.click(login, R.id.bLogin);
        App.started(com.belritix.smartlib.activities.v2_DashBoardActivity.class.getName());
        assertEquals("1234", stored().get(0).getPassword());
    }

    /**
     * With the receiver the dashboard registers, a Wi-Fi change to an unknown SSID asks local or
     * remote and stores the answer; a known local SSID gives local access without asking.
     */
    @Test
    public void networkChangesPickTheAccess() {
        store(bothAddresses(GUEST, "Invité"));
        StockedSite site = stored().get(0);
        SsidDAL ssids = new SsidDAL(context);
        ssids.insert(site, "\"Home\"", true);
        v2_SiteListActivity host = Robolectric.buildActivity(v2_SiteListActivity.class).setup().get();
        host.registerReceiver(new NetworkChangeReceiver(host, site), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        App.wifi("Cafe");
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.until("the question", () -> ShadowDialog.getLatestDialog() != null);
        App.button((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE); // remote
        assertTrue(Session.getInstance().isRemoteAccess());
        assertEquals("[\"Cafe\"]", ssids.getAllRemoteSsid(site.getSiteID()).toString());

        App.wifi("Home");
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.until("local access", () -> Session.getInstance().isLocalAccess());
        ssids.close();
    }

    /** The site list's menu opens the informations (version) and the preferences, stored as typed. */
    @Test
    public void siteListMenuOpensInformationsAndPreferences() {
        store(boxSite(GUEST, "Invité", false));
        v2_SiteListActivity list = Robolectric.buildActivity(v2_SiteListActivity.class).setup().get();
        App.menu(list, R.id.miInformations);
        Informations informations = App.open(Informations.class);
        assertTrue(App.texts(informations), App.texts(informations).contains("Version 2.2.4-122"));
        assertTrue(App.texts(informations).contains("Belritix needs a Belritix box"));

        App.menu(list, R.id.miPreferences);
        Preferences preferences = App.open(Preferences.class);
        App.click(preferences, R.id.cbVibrate);
        App.type(preferences, R.id.etSmoke, "112");
        SharedPreferences stored = context.getSharedPreferences(context.getString(R.string.preferences_exposedPreferences), Context.MODE_PRIVATE);
        assertTrue(stored.getBoolean(context.getString(R.string.preferences_exposedPreferences_vibrate), false));
        assertEquals("112", stored.getString(context.getString(R.string.preferences_exposedPreferences_smoke), ""));
    }
}
