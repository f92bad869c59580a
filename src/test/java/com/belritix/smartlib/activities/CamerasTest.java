package com.belritix.smartlib.activities;

import static com.belritix.smartlib.activities.StartupTest.ALICE;
import static com.belritix.smartlib.activities.StartupTest.boxSite;
import static com.belritix.smartlib.activities.StartupTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.fragments.dashboard.camera.DashboardCameraFragment;
import com.belritix.smartlib.fragments.dashboard.camera.DashboardCameraSearchFragment;
import helpers.SecurePreferences;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.stubs.box.BoxStandIn;
import com.belritix.ui.DashboardHost;
import com.belritix.ui.camera.CameraDetails;
import com.belritix.ui.camera.CameraPagerDialog;
import com.belritix.ui.camera.LargeImageLoader;

import java.util.ArrayList;

import model.camera.CameraDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 29-31: the drawer's CAMERA screen (started as selectItem does, in a host standing for the
 * dashboard), the camera form and the box's cameras. Cameras are pointed at the box stand-in's
 * picture on 127.0.0.1:8080, which stands for a camera's snapshot.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CamerasTest {

    static final String SNAPSHOT = "/DomoBox/Picture/GetTrueContent?picture_key=PICT_00000000000000000000000000000000201";

    /** Discovery's Demo, then the demo site's page: the demo login (two demo cameras). */
    static void loginToDemo() {
        v2_SiteDiscoverActivity discover = Robolectric.buildActivity(v2_SiteDiscoverActivity.class,
                new Intent().putExtra(SplashScreen.FROM_SPLASHSCREEN, true)).setup().get();
        App.click(discover, R.id.bDemo);
        v2_SiteListActivity list = App.open(v2_SiteListActivity.class);
        ViewPager pages = list.findViewById(R.id.vpSites);
        App.until("the site page", () -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        App.started(com.belritix.smartlib.activities.v2_DashBoardActivity.class.getName());
    }

    /** Alice's site of the stand-in box on {@code httpsPort}, connected at start: the login ends on the dashboard. */
    static void loginToBox(int httpsPort) throws Exception {
        new SecurePreferences(RuntimeEnvironment.getApplication(), SplashScreen.PREFS_CONFIG, "<secure-prefs-key>", true).put(SplashScreen.PREF_CGU, "true");
        StockedSite site = boxSite(ALICE, "Alice", true);
        site.setPassword("1234");
        site.setExternalPort(String.valueOf(httpsPort));
        store(site);
        Robolectric.buildActivity(SplashScreen.class).setup();
        App.started(com.belritix.smartlib.activities.v2_DashBoardActivity.class.getName());
    }

    /** The drawer's CAMERA entry. */
    static ActivityController<DashboardHost> cameras() {
        ActivityController<DashboardHost> host = Robolectric.buildActivity(DashboardHost.class).setup();
        host.get().show(new CameraPagerDialog());
        return host;
    }

    /** The thumbnail of the row showing {@code label}, once it holds a picture. */
    private static ImageView thumbnail(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            LargeImageLoader.ViewHolderCameraItem row = (LargeImageLoader.ViewHolderCameraItem) list.getChildAt(i).getTag();
            if (row.tvLabel.getText().toString().equals(label) && row.ivThumb.getDrawable() instanceof BitmapDrawable)
                return row.ivThumb;
        }
        return null;
    }

    /** Fills and sends the camera form (a null field is left as it is). */
    private static Activity form(String name, String localAddress, String localPort, String remoteAddress, String remotePort, String path) {
        v2_CameraEditionActivity form = App.open(v2_CameraEditionActivity.class);
        String[] values = {name, localAddress, localPort, remoteAddress, remotePort, path};
        int[] fields = {R.id.name, R.id.localAddress, R.id.localPort, R.id.remoteAddress, R.id.remotePort, R.id.adding};
        for (int i = 0; i < fields.length; i++)
            if (values[i] != null)
                App.type(form, fields[i], values[i]);
        App.click(form, R.id.button_accept);
        return form;
    }

    /**
     * Job 29 in the demo: the demo cameras are listed; in edit mode a tap opens the form, which
     * points Camera 1 at a snapshot on this machine; back on the list its thumbnail shows it, and a
     * tap opens the camera's screen with its picture.
     */
    @Test
    public void camerasAreListedRefreshedAndOpened() throws Exception {
        App.box();
        loginToDemo();
        ActivityController<DashboardHost> host = cameras();
        ListView list = host.get().findViewById(R.id.camera_lvCamera);
        App.until("the demo cameras", () -> list.getAdapter().getCount() == 2);
        assertEquals("Camera 1", ((CameraDescriptor) list.getAdapter().getItem(0)).getLabel());

        shadowOf(host.get()).clickMenuItem(R.id.action_edit);
        App.row(list, "Camera 1");
        host.pause();
        Activity form = form(null, null, null, "127.0.0.1", "8080", SNAPSHOT);
        App.until("the form closed", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        host.resume();
        App.until("the snapshot in the row", () -> thumbnail(list, "Camera 1") != null);

        App.row(list, "Camera 1");
        CameraDetails details = App.open(CameraDetails.class);
        App.until("the picture", () -> ((ImageView) details.findViewById(R.id.ivCamera)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Camera 1", details.getTitle().toString());
    }

    /**
     * Job 30: a new camera whose port was mistyped is refused with the reason; once mended it is
     * stored and listed.
     */
    @Test
    public void newCameraIsCheckedThenStored() throws Exception {
        App.box();
        loginToDemo();
        ActivityController<DashboardHost> host = cameras();
        ListView list = host.get().findViewById(R.id.camera_lvCamera);
        App.until("the demo cameras", () -> list.getAdapter().getCount() == 2);

        shadowOf(host.get()).clickMenuItem(R.id.action_add);
        host.pause();
        Activity form = form("Garden", "127.0.0.1", "80a80", null, null, SNAPSHOT);
        assertTrue(App.texts(form).contains(form.getString(R.string.camera_edition_local_port_valid).trim()));
        App.button((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        App.type(form, R.id.localPort, "8080");
        App.click(form, R.id.button_accept);
        App.until("the form closed", form::isFinishing);
        ArrayList<CameraDescriptor> stored = shadowOf(form).getResultIntent().getParcelableArrayListExtra(DashboardCameraFragment.INTENT_CAMERAS);
        assertEquals(3, stored.size());

        host.resume();
        App.until("the new row", () -> thumbnail(list, "Garden") != null);
    }

    /**
     * Job 31 and removal: the box's camera is imported from the search screen, listed with its
     * snapshot, then removed after the confirmation.
     */
    @Test
    public void boxCameraIsImportedThenRemoved() throws Exception {
        App.box();
        loginToBox(BoxStandIn.HTTPS_PORT);
        ActivityController<DashboardHost> host = cameras();
        App.until("the empty list", () -> App.texts(host.get()).contains(host.get().getString(R.string.camera_select_none)));

        shadowOf(host.get()).clickMenuItem(R.id.action_search);
        App.until("the search screen", () -> host.get().current() instanceof DashboardCameraSearchFragment);
        ListView found = host.get().current().getView().findViewById(R.id.camera_lvCamera);
        App.until("the box's camera", () -> found.getAdapter().getCount() == 1);
        App.row(found, "Caméra entrée");
        App.until("back on the list", () -> host.get().current() instanceof CameraPagerDialog);
        ListView list = host.get().findViewById(R.id.camera_lvCamera);
        App.until("the imported camera's snapshot", () -> thumbnail(list, "Caméra entrée") != null);

        shadowOf(host.get()).clickMenuItem(R.id.action_delete);
        App.row(list, "Caméra entrée");
        App.button((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        App.until("the camera removed", () -> list.getAdapter().getCount() == 0);
        View overlay = host.get().findViewById(R.id.camera_vsOverlayed);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }
}
