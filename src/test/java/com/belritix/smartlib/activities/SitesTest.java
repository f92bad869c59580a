package com.belritix.smartlib.activities;

import static com.belritix.smartlib.activities.StartupTest.GUEST;
import static com.belritix.smartlib.activities.StartupTest.SITE;
import static com.belritix.smartlib.activities.StartupTest.store;
import static com.belritix.smartlib.activities.StartupTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.db.dao.CameraDAL;
import com.belritix.smartlib.db.dao.SsidDAL;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Site;
import com.belritix.smartlib.model.StockedSite;

import data.server.ServerDAO;
import data.server.ServerManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Discovery, a site by hand, site and user choice, the demo site, editing a site and its SSIDs. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SitesTest {

    /**
     * The discovery test looks up the stored server by this id. The editing test sets it on the
     * site before Easylife fills the remote address.
     */
    private static final String UUID = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";
    private final Context context = RuntimeEnvironment.getApplication();

    private static String alert() {
        // Returns "" when no AlertDialog has been shown yet, so equals and contains in the waits
        // never meet null. String.valueOf turns a null message into the text "null".
        return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static v2_SiteDiscoverActivity discover() {
        // FROM_SPLASHSCREEN set to true opens discovery as the splash does, and setup() runs it
        // through create, start and resume.
        return Robolectric.buildActivity(v2_SiteDiscoverActivity.class, new Intent().putExtra(SplashScreen.FROM_SPLASHSCREEN, true)).setup().get();
    }

    /**
     * Refresh finds the box (stored as a server); Connect reads its one site, the user is
     * chosen and the site stored; choosing the same user again is refused.
     */
    @Test
    public void discoveredBoxGivesASiteForTheChosenUser() throws Exception {
        App.box();
        v2_SiteDiscoverActivity discover = discover();
        App.menu(discover, 0); // Refresh
        // Waits until the list shows the box's name and address, which proves Refresh found it.
        App.until("the box", () -> App.texts(discover).contains("DomoBox | 127.0.0.1"));
        // Discovery also stores the box as a server, with the address and web service port checked
        // below.
        ServerDAO server = new ServerManager(context.getContentResolver()).getServerByUuid(UUID);
        assertEquals("127.0.0.1", server.localHostAddress());
        assertEquals(Long.valueOf(8443L), server.distantPortWebService());

        // The first round stores the site for GUEST. The second round picks the same user again,
        // which must be refused and leave one stored site.
        for (int attempt = 0; attempt < 2; attempt++) {
            App.click(discover, R.id.bConnect);
            Intent creation = App.started(v2_SiteCreationActivity.class);
            // The creation intent carries the sites that Connect read from the box, and the box
            // has exactly one.
            assertEquals(1, ((ArrayList<?>) creation.getSerializableExtra(v2_SiteCreationActivity.SITE_ARRAY)).size());
            v2_SiteCreationActivity users = App.open(v2_SiteCreationActivity.class, creation);
            // The user list is filled once the ALICE user's name appears. Only then is the GUEST
            // row tapped.
            App.until("the users", () -> App.texts(users).contains("Alice"));
            App.row((ListView) users.findViewById(R.id.lvSelection), "Invité");
            if (attempt == 0) {
                App.started(v2_SiteListActivity.class);
                // The database holds only this test's rows, so the first stored site is the one
                // just created.
                StockedSite site = stored().get(0);
                assertEquals(SITE, site.getSiteKey());
                assertEquals("Maison", site.getLabel());
                assertEquals(GUEST, site.getUser_key());
                assertEquals("127.0.0.1", site.getInternalAccess());
            } else {
                // The refusal is the "user exists" message, matched in full, and the count check
                // shows nothing was added.
                App.until("the refusal", () -> alert().equals(context.getString(R.string.user_selection_validation_exist)));
                assertEquals(1, stored().size());
            }
        }
    }

    /** Back on discovery from the form by hand, Refresh lists the box again. */
    @Test
    public void boxIsListedAgainAfterTheFormByHand() throws Exception {
        App.box();
        // The controller is kept so the same screen instance can be taken back through its
        // lifecycle later.
        ActivityController<v2_SiteDiscoverActivity> screen = Robolectric.buildActivity(v2_SiteDiscoverActivity.class,
                new Intent().putExtra(SplashScreen.FROM_SPLASHSCREEN, true)).setup();
        v2_SiteDiscoverActivity discover = screen.get();
        App.menu(discover, 0); // Refresh
        App.until("the box", () -> App.texts(discover).contains("DomoBox | 127.0.0.1"));

        // Manual starts the form, and only its start is checked. The form itself is never driven.
        App.click(discover, R.id.bManual);
        App.started(v2_SiteFormActivity.class);
        // Takes the same screen through pause, stop, restart, start and resume, as coming back
        // from the form does.
        screen.pause().stop().restart().start().resume(); // back from the form
        App.menu(discover, 0);
        // Refresh after returning lists the box again, and Connect is enabled for it.
        App.until("the box again", () -> App.texts(discover).contains("DomoBox | 127.0.0.1"));
        assertTrue(discover.findViewById(R.id.bConnect).isEnabled());
    }

    /**
     * A port over 65536 is refused; on Wi-Fi with both addresses the user picks local access,
     * and the box's sites are read there and handed on with the typed site.
     */
    @Test
    public void siteTypedByHandIsCheckedThenConnected() throws Exception {
        App.box();
        // Wi-Fi being on, with both addresses filled, is what makes the form ask which access to
        // use.
        App.wifi("Home");
        v2_SiteFormActivity form = Robolectric.buildActivity(v2_SiteFormActivity.class).setup().get();
        App.type(form, R.id.etLabel, "Chalet");
        App.type(form, R.id.etInternalIp, "127.0.0.1");
        App.type(form, R.id.etExternalIp, "127.0.0.1");
        // 70000 is above the highest port, so saving shows the remote-port error instead of
        // connecting.
        App.type(form, R.id.etExternalPort, "70000");
        App.click(form, R.id.save);
        assertTrue(alert().contains(context.getString(R.string.camera_edition_remote_port_valid)));

        // Port 9 is valid, so saving now shows the access chooser, whose positive button is local
        // access.
        App.type(form, R.id.etExternalPort, "9");
        App.click(form, R.id.save);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.add_camera_local_access), chooser.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        App.button(chooser, DialogInterface.BUTTON_POSITIVE); // local: 127.0.0.1:8443, not port 9

        Intent creation = App.started(v2_SiteCreationActivity.class);
        // The typed site is handed on unchanged, keeping external port 9 even though the sites
        // were read over local access.
        StockedSite site = creation.getParcelableExtra("CURRENT_SITE");
        assertEquals("Chalet", site.getLabel());
        assertEquals("9", site.getExternalPort());
        // An unchecked cast. SITE_ARRAY holds the sites read from the box, with its site key
        // first.
        ArrayList<Site> sites = (ArrayList<Site>) creation.getSerializableExtra(v2_SiteCreationActivity.SITE_ARRAY);
        assertEquals(SITE, sites.get(0).getSite_key());
    }

    /**
     * Demo stores the demo site and its two cameras and opens the site list, where its login reads
     * the demo tables, with no box; a second Demo is refused.
     */
    @Test
    public void demoSiteIsCreatedOnce() {
        // No App.box() is started, so the demo needs no box.
        App.click(discover(), R.id.bDemo);
        Intent intent = App.started(v2_SiteListActivity.class);
        ArrayList<StockedSite> sites = intent.getBundleExtra("bundle").getParcelableArrayList("SITE_ARRAY");
        assertEquals("DEMO", sites.get(0).getSiteKey());
        CameraDAL cameras = new CameraDAL(context);
        // Two cameras are stored under the demo site's database id.
        assertEquals(2, cameras.getAll(sites.get(0).getSiteID(), false).size());
        cameras.close();

        v2_SiteListActivity list = App.open(v2_SiteListActivity.class, intent);
        ((ViewGroup) list.findViewById(R.id.vpSites)).getChildAt(0).performClick();
        // The demo login reached the dashboard, and its rooms come from the demo tables.
        App.started(com.belritix.smartlib.activities.v2_DashBoardActivity.class.getName());
        assertFalse(ResourcesSingleton.getInstance().getLoginResult().getRooms().isEmpty());

        // A second Demo on a fresh discovery screen is refused, and the demo site is not stored
        // twice.
        App.click(discover(), R.id.bDemo);
        App.until("the refusal", () -> alert().equals(context.getString(R.string.user_selection_validation_exist)));
        assertEquals(1, stored().size());
    }

    private static v2_SiteListActivity editForm(StockedSite site) {
        // Stores the site, opens the site list on it, and uses the Edit menu. The edit fields live
        // on the list screen, so the tests look them up there.
        store(site);
        v2_SiteListActivity list = Robolectric.buildActivity(v2_SiteListActivity.class).setup().get();
        App.menu(list, R.id.miEdit);
        return list;
    }

    /**
     * Easylife fills the remote address from the update server; edits are saved 800 ms after
     * typing, unless the local address is no IP address.
     */
    @Test
    public void storedSiteIsEditedInPlace() throws Exception {
        App.box();
        StockedSite site = StartupTest.boxSite(GUEST, "Invité", false);
        site.setUuid(UUID);
        // The remote address is emptied so that Easylife filling it can be seen in the stored row.
        site.setExternalAccess("");
        v2_SiteListActivity list = editForm(site);

        list.findViewById(R.id.cbEasylife).performClick();
        // Checking Easylife writes the remote address straight into the stored site.
        App.until("the Easylife address", () -> "127.0.0.1".equals(stored().get(0).getExternalAccess()));
        list.findViewById(R.id.cbEasylife).performClick();

        App.type(list, R.id.etLabel, "Chalet");
        // An octet of 300 is not a valid IP address. After the autosave delay the field shows an
        // error, and nothing is saved.
        App.type(list, R.id.etInternalIp, "300.1.2.3");
        App.until("the autosave delay", () -> ((EditText) list.findViewById(R.id.etInternalIp)).getError() != null);
        // The typed label is not saved either, because an invalid local address blocks the whole
        // autosave.
        assertEquals("Maison", stored().get(0).getLabel());

        App.type(list, R.id.etInternalIp, "127.0.0.1");
        // With a valid address the autosave stores the new label, and the site's page then shows
        // it.
        App.until("the autosave", () -> stored().get(0).getLabel().equals("Chalet"));
        App.until("the page", () -> App.texts(list).contains("Chalet"));
    }

    /** The site's SSID menu lists its local and remote networks; a confirmed tap forgets one. */
    @Test
    public void siteSsidIsForgotten() {
        // The GUEST site is stored and opened for editing, and its stored row is read back for its
        // id.
        v2_SiteListActivity list = editForm(StartupTest.boxSite(GUEST, "Invité", false));
        StockedSite site = stored().get(0);
        SsidDAL ssids = new SsidDAL(context);
        // The two SSIDs are stored with their quotes, one with true and one with false, the two
        // kinds that the menu lists.
        ssids.insert(site, "\"Home\"", true);
        ssids.insert(site, "\"Work\"", false);

        App.menu(list, R.id.miSsid);
        // The SSID menu opens a dialog whose list holds both networks.
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSSID);
        App.row(rows, "Work");
        // Tapping Work asks for confirmation, and the positive button forgets it.
        App.button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Only Home remains, still quoted, in the list for the site's id.
        assertEquals("[\"Home\"]", ssids.getAll(site.getSiteID()).toString());
        ssids.close();
    }
}
