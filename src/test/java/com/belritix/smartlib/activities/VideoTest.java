package com.belritix.smartlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.core.sip.SipCall;
import com.belritix.core.sip.VisioPage;
import com.belritix.smartlib.App;
import com.belritix.smartlib.business.ui.DetailScreens;
import com.belritix.smartlib.R;
import com.belritix.stubs.box.BoxStandIn;
import com.telletor.itydom.tabs.home.video.TycamAccessNativePlayerFragment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The video screens from the dashboard's drawer after Alice's login to the box stand-in (her rights
 * name Tycam and the video door phone; the box lists its door phones).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoTest {

    private BoxStandIn box;
    private ActivityController<v2_DashBoardActivity> dashboard;

    @Before
    public void login() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
        dashboard = App.dashboard(box);
    }

    @After
    public void stop() {
        dashboard.pause().stop().destroy();
        box.stop();
    }

    /**
     * TYCAM plays the frames the box relays; saving one asks for the storage permission,
     * whose answer the dashboard hands to the player, which then saves the frame.
     */
    @Test
    public void tycamPlaysAndSavesAFrame() throws Exception {
        v2_DashBoardActivity screen = dashboard.get();
        App.drawer(screen, R.string.tycams);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame) instanceof TycamAccessNativePlayerFragment);
        ImageView video = screen.findViewById(R.id.ivTycamVideo);
        App.until("a frame", () -> video.getDrawable() instanceof BitmapDrawable);

        App.click(screen, R.id.bTycamSnapshot);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(100117, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(100117, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    /**
     * VISIO shows the door phone page over the screen with the drawer locked, and again once the
     * screen is made anew (as for another configuration); Answer takes the line, Hang up ends the
     * call, hides the page and unlocks the drawer; VISIO shows it again.
     */
    @Test
    public void visioPageShowsAnswersAndHangsUp() throws Exception {
        App.drawer(dashboard.get(), R.string.visio);
        App.until("the page", () -> App.texts(dashboard.get()).contains(dashboard.get().getString(R.string.visio_ready)));
        dashboard.recreate();
        v2_DashBoardActivity screen = dashboard.get();
        DrawerLayout drawer = screen.findViewById(R.id.dashboard_drawer_layout);
        App.until("the page made anew", () -> App.texts(screen).contains(screen.getString(R.string.visio_ready)));
        assertTrue(App.texts(screen).contains(screen.getString(R.string.visio_door_phone, 1)));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        App.click(screen, R.id.bVisioAnswer);
        App.until("the call", () -> App.texts(screen).contains(screen.getString(R.string.visio_in_call)));
        App.click(screen, R.id.bVisioHangUp);
        App.until("the page hidden", () -> screen.getSupportFragmentManager().findFragmentByTag("visio_fragment") == null);
        assertNull(screen.findViewById(R.id.tvVisioName));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        App.drawer(screen, R.string.visio);
        App.until("the page again", () -> screen.getSupportFragmentManager().findFragmentByTag("visio_fragment") instanceof VisioPage);
    }

    /**
     * While the SIP connexion is open, a ring whose key is none of the site's door phones takes no
     * door phone's line; a ring from door phone 2 shows its page, saying who rings.
     */
    @Test
    public void aRingShowsTheDoorPhonesPage() throws Exception {
        v2_DashBoardActivity screen = dashboard.get();
        SipCall.ring("VISI_00000000000000000000000000000000009", "a stranger");
        App.until("the unknown ring", () -> screen.getSupportFragmentManager().findFragmentByTag("visio_fragment") instanceof VisioPage);
        assertTrue(App.texts(screen).contains(screen.getString(R.string.visio_none)));
        assertFalse(screen.findViewById(R.id.bVisioAnswer).isEnabled());
        App.click(screen, R.id.bVisioHangUp);
        App.until("the page hidden", () -> screen.getSupportFragmentManager().findFragmentByTag("visio_fragment") == null);

        SipCall.ring("VISI_00000000000000000000000000000000002", "the postman");
        App.until("the ring", () -> App.texts(screen).contains(screen.getString(R.string.visio_incoming, "the postman")));
        assertTrue(App.texts(screen).contains(screen.getString(R.string.visio_door_phone, 2)));
        TextView state = screen.findViewById(R.id.tvVisioState);
        DetailScreens.onScreen(state, 1);
    }
}
