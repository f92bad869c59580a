package com.belritix.smartlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.belritix.core.sip.VisioPage;
import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.stubs.box.BoxStandIn;
import com.belritix.ui.DashboardHost;
import com.telletor.itydom.tabs.home.video.TycamAccessNativePlayerFragment;

import data.Session;
import data.visio.VisioData;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Jobs 32 and 33 after Alice's login to the box stand-in (her rights name Tycam and the video door
 * phone; the box lists one door phone), started as the dashboard's drawer does, in a host standing
 * for it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoTest {

    /** This run's own stand-in (its seed, whatever another run serves on the app's ports). */
    private BoxStandIn box;

    @Before
    public void login() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
        CamerasTest.loginToBox(box.httpsPort());
    }

    @After
    public void stop() {
        box.stop();
    }

    /**
     * Job 32: TYCAM plays the frames the box relays; saving one asks for the storage permission,
     * whose answer the dashboard hands to the player, which then saves the frame.
     */
    @Test
    public void tycamPlaysAndSavesAFrame() throws Exception {
        assertTrue(ResourcesSingleton.getInstance().isTycamAuthorized());
        DashboardHost host = Robolectric.buildActivity(DashboardHost.class).setup().get();
        host.show(new TycamAccessNativePlayerFragment());
        ImageView video = host.findViewById(R.id.ivTycamVideo);
        App.until("a frame", () -> video.getDrawable() instanceof BitmapDrawable);

        App.click(host, R.id.bTycamSnapshot);
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(100117, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.onRequestPermissionsResult(100117, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    /**
     * Job 33: VISIO shows the door phone page over the screen; Answer takes the line, Hang up ends
     * the call and hides the page, and VISIO shows it again.
     */
    @Test
    public void visioPageShowsAnswersAndHangsUp() throws Exception {
        assertTrue(Session.isMobotixAvailable() && ResourcesSingleton.getInstance().isVisioAuthorized());
        assertEquals(2, VisioData.getInstance().getVisiophone().size());
        DashboardHost host = Robolectric.buildActivity(DashboardHost.class).setup().get();

        host.toggleVisio();
        App.until("the page", () -> App.texts(host).contains(host.getString(R.string.visio_ready)));
        assertTrue(App.texts(host).contains(host.getString(R.string.visio_door_phone, 1)));
        App.click(host, R.id.bVisioAnswer);
        App.until("the call", () -> App.texts(host).contains(host.getString(R.string.visio_in_call)));
        App.click(host, R.id.bVisioHangUp);
        App.until("the page hidden", () -> host.getSupportFragmentManager().findFragmentByTag("visio_fragment") == null);
        assertNull(host.findViewById(R.id.tvVisioName));

        host.toggleVisio();
        App.until("the page again", () -> host.getSupportFragmentManager().findFragmentByTag("visio_fragment") instanceof VisioPage);
    }
}
