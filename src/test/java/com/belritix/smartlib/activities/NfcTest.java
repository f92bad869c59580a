package com.belritix.smartlib.activities;

import static com.belritix.smartlib.activities.StartupTest.ALICE;
import static com.belritix.smartlib.activities.StartupTest.GUEST;
import static com.belritix.smartlib.activities.StartupTest.SITE;
import static com.belritix.smartlib.activities.StartupTest.boxSite;
import static com.belritix.smartlib.activities.StartupTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.ListView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.nfc.NFCLoader;
import com.belritix.smartlib.activities.nfc.NFCScenarioListing;
import com.belritix.smartlib.activities.nfc.TagNFCEdition;
import com.belritix.smartlib.activities.nfc.TagNFCSaveScenario;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.xmlparser.GetScenariosParser;

import java.io.File;
import java.io.Serializable;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** NFC tags, scanned as a phone hands a tag to the app (TECH_DISCOVERED with the Tag). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NfcTest {

    /**
     * Every scan carries this same id, so the second scan in the first test finds the tag that the
     * first scan registered.
     */
    private static final byte[] UID = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3};
    /**
     * The Robolectric application context, used to build intents, read string resources and find
     * the files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void phoneHasNfc() {
        // Both the shadow adapter's hardware flag and the package manager's FEATURE_NFC are set,
        // so the phone reports NFC through either query.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** The intent a real NfcV tag of id UID gives the screen. */
    private Intent scan(Class<? extends Activity> screen) {
        // Tag has no public constructor, so the hidden static createMockTag is called by
        // reflection with the id, one technology, one empty extras bundle matching that
        // technology, and a service handle of 0.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, UID),
                ClassParameter.from(int[].class, new int[] {5 /* TagTechnology.NFC_V */}), ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}), ClassParameter.from(long.class, 0L));
        // An explicit intent to the given screen, with the dispatch action and the Tag as
        // EXTRA_TAG, as a phone hands a discovered tag to the app.
        return new Intent(context, screen).setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    private static AlertDialog confirmation(String text) {
        // Waits until the latest dialog is a showing AlertDialog whose message equals the text
        // exactly. This keeps an earlier dialog from being returned, for example the first "Run
        // the scenario Départ?" when the second one is awaited after the password screen.
        App.until(text, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().equals(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** When the box last ran the scenario, read as Alice. */
    private long lastRun(String label) throws Exception {
        // Reads the box's scenario list as the ALICE user with password 1234, SAX-parses it, and
        // returns the last execution time of the scenario with that label.
        GetScenariosParser parser = new GetScenariosParser();
        // The URL is the box's HTTPS port, plus two string resources, plus site_key, user_key and
        // password query parameters.
        SAXParserFactory.newInstance().newSAXParser().parse(NetworkManager.HttpsGetInputStream("https://127.0.0.1:8443/"
                + context.getString(R.string.ws_domobox_mobile) + context.getString(R.string.ws_login_scenarios)
                + "?site_key=" + SITE + "&user_key=" + ALICE + "&password=1234", context), parser);
        // The first scenario whose label matches decides the result.
        for (Scenario s : parser.getScenarios())
            if (s.getLabel().equals(label))
                return s.getLast_exe().isEmpty() ? 0 : Long.parseLong(s.getLast_exe());
        // A label the box does not list fails the test instead of returning a time.
        throw new AssertionError("no scenario " + label);
    }

    /**
     * An unknown tag is registered through the site list, the password login and the
     * scenario list; scanned again it asks, and as the site keeps no password, asks for it
     * (PasswordSelection), then the box runs the scenario, protected by that password, and the
     * loader closes with no error shown.
     */
    @Test
    public void unknownTagIsRegisteredThenRunsItsScenario() throws Exception {
        // The box must be up before anything that connects to it. The stored ALICE site is the one
        // the site list offers during registration.
        App.box();
        store(boxSite(ALICE, "Alice", false));
        // Taken before the first scan, so lastRun(...) >= start only passes for a run recorded
        // during this test.
        long start = System.currentTimeMillis();

        // The first scan of an unknown tag leads through the site list, the password login and the
        // scenario listing. Each App.open takes the screen that the previous step started.
        App.open(NFCLoader.class, scan(NFCLoader.class));
        v2_SiteListActivity list = App.open(v2_SiteListActivity.class);
        LoginTest.tapPage(list, "Alice");
        PasswordLogin login = App.open(PasswordLogin.class);
        App.type(login, R.id.etPassword, "1234");
        App.click(login, R.id.bLogin);
        NFCScenarioListing scenarios = App.open(NFCScenarioListing.class);
        App.row((ListView) scenarios.findViewById(R.id.lvScenarios), "Départ");
        // Confirming the link ends registration, and the app goes back to SplashScreen.
        App.button(confirmation("Link the tag to the scenario Départ?"), DialogInterface.BUTTON_POSITIVE);
        App.started(SplashScreen.class);

        // The second scan, with the same id, finds the registered tag and asks to run its scenario
        // instead.
        NFCLoader loader = App.open(NFCLoader.class, scan(NFCLoader.class));
        App.button(confirmation("Run the scenario Départ?"), DialogInterface.BUTTON_POSITIVE);
        // The intent is kept so that the password screen's result can be fed back to the loader
        // under it.
        Intent asked = App.started(PasswordSelection.class);
        PasswordSelection password = App.open(PasswordSelection.class, asked);
        App.type(password, R.id.etPassword, "1234");
        App.click(password, R.id.bValidate);
        // The password screen and the loader are separate shadowed activities, so the result
        // intent is delivered to the loader by hand.
        shadowOf(loader).receiveResult(asked, Activity.RESULT_OK, shadowOf(password).getResultIntent()); // as request 1337
        // The toast count is taken before the run. Any toast after this point counts as an error.
        int toasts = ShadowToast.shownToastCount();
        App.button(confirmation("Run the scenario Départ?"), DialogInterface.BUTTON_POSITIVE);
        // Waits for either outcome, so an error ends the wait as soon as it is shown.
        App.until("the loader closes or an error", () -> loader.isFinishing() || ShadowToast.shownToastCount() > toasts);
        assertEquals("no error shown", toasts, ShadowToast.shownToastCount());
        assertTrue(loader.isFinishing());
        // The box recorded a run of Départ at or after the test began.
        assertTrue(lastRun("Départ") >= start);
    }

    /**
     * After a login, the scenario screens' "intent_scenario" opens TagNFCSaveScenario;
     * a scanned tag, confirmed, is written with that scenario. Preferences -> Tags lists it, and a
     * confirmed tap deletes it.
     */
    @Test
    public void scenarioWrittenToATagIsListedThenDeleted() throws Exception {
        App.box();
        store(boxSite(GUEST, "Invité", false));
        // Tapping the GUEST site's page logs in, and the dashboard opening shows that the login
        // finished.
        LoginTest.tapPage(Robolectric.buildActivity(v2_SiteListActivity.class).setup().get(), "Invité");
        App.started(com.belritix.smartlib.activities.v2_DashBoardActivity.class.getName());
        // The login result's first scenario is the one written to the tag and named in the later
        // dialogs.
        Scenario scenario = ResourcesSingleton.getInstance().getLoginResult().getScenarios().get(0);

        // setup() brings the screen to resumed, so newIntent delivers the scan to a running
        // screen, as a foreground dispatch would.
        ActivityController<TagNFCSaveScenario> save = Robolectric.buildActivity(TagNFCSaveScenario.class,
                new Intent(context, TagNFCSaveScenario.class).putExtra("intent_scenario", (Serializable) scenario)).setup();
        save.newIntent(scan(TagNFCSaveScenario.class));
        // The two questions come in this order, and each is confirmed before the next one is
        // awaited.
        App.button(confirmation("This tag already runs a scenario. Replace it?"), DialogInterface.BUTTON_POSITIVE);
        App.button(confirmation("Link the tag to the scenario " + scenario.getLabel() + "?"), DialogInterface.BUTTON_POSITIVE);
        // Confirming the link closes the save screen.
        assertTrue(save.get().isFinishing());

        // The Tags button in Preferences starts TagNFCEdition, which App.open then takes.
        Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
        App.click(preferences, R.id.bTags);
        TagNFCEdition tags = App.open(TagNFCEdition.class);
        ListView list = (ListView) tags.findViewById(R.id.lvNfc);
        // The adapter is set only once the tags are loaded, so the row lookup waits for it.
        App.until("the tags", () -> list.getAdapter() != null);
        App.row(list, "04A1B2C3");
        // Deletion asks for confirmation, naming the tag's scenario.
        App.button(confirmation("Delete the tag of the scenario " + scenario.getLabel() + "?"), DialogInterface.BUTTON_POSITIVE);
        // The list empties once the tag is deleted.
        App.until("the tag deleted", () -> list.getAdapter().getCount() == 0);
        // Deleting the tag also removes its file from the app's files directory.
        assertFalse(new File(context.getFilesDir(), "nfc_04A1B2C3").exists());
    }
}
