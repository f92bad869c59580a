package com.belritix.smartlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.db.dao.CameraDAL;
import com.belritix.smartlib.fragments.dashboard.camera.DashboardCameraFragment;
import com.belritix.smartlib.fragments.dashboard.camera.DashboardCameraSearchFragment;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.stubs.box.BoxStandIn;
import com.belritix.ui.camera.CameraDetails;
import com.belritix.ui.camera.CameraPagerDialog;
import com.belritix.ui.camera.LargeImageLoader;

import java.io.File;
import java.util.ArrayList;

import model.camera.CameraDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The camera screens from the dashboard's drawer after Alice's login to the box stand-in: the CAMERA
 * screen, the camera form and the box's cameras. A camera pointed at the stand-in's picture
 * (GetTrueContent on its HTTP port) stands for a camera's snapshot.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CamerasTest {

    static final String SNAPSHOT = "/DomoBox/Picture/GetTrueContent?picture_key=PICT_00000000000000000000000000000000201";

    private BoxStandIn box;
    private ActivityController<v2_DashBoardActivity> dashboard;
    private ListView list;

    @Before
    public void login() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
        dashboard = App.dashboard(box);
    }

    /** The drawer's CAMERA entry: its list. */
    private void cameras() {
        App.drawer(dashboard.get(), R.string.rooms_cameras);
        list = dashboard.get().findViewById(R.id.camera_lvCamera);
    }

    @After
    public void stop() {
        dashboard.pause().stop().destroy();
        box.stop();
    }

    private Fragment current() {
        return dashboard.get().getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
    }

    /** The thumbnail of the row showing {@code label}, once it holds a picture. */
    private ImageView thumbnail(String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            LargeImageLoader.ViewHolderCameraItem row = (LargeImageLoader.ViewHolderCameraItem) list.getChildAt(i).getTag();
            if (row.tvLabel.getText().toString().equals(label) && row.ivThumb.getDrawable() instanceof BitmapDrawable
                    && shadowOf(row.ivThumb.getDrawable()).getCreatedFromResId() != R.drawable.camera_list_item)
                return row.ivThumb;
        }
        return null;
    }

    /** Fills and sends the camera form the dashboard opened (a null field is left as it is). */
    private Activity form(String name, String localAddress, String localPort, String path) {
        dashboard.pause();
        v2_CameraEditionActivity form = App.open(v2_CameraEditionActivity.class);
        String[] values = {name, localAddress, localPort, path};
        int[] fields = {R.id.name, R.id.localAddress, R.id.localPort, R.id.adding};
        for (int i = 0; i < fields.length; i++)
            if (values[i] != null)
                App.type(form, fields[i], values[i]);
        App.click(form, R.id.button_accept);
        return form;
    }

    /**
     * Alice's camera is listed; in edit mode a tap opens the form, which points it at the
     * snapshot; back on the list its thumbnail shows it, and a tap opens the camera's screen.
     */
    @Test
    public void camerasAreListedRefreshedAndOpened() throws Exception {
        CameraDAL cameras = new CameraDAL(dashboard.get());
        cameras.insert(new CameraDescriptor("Porche", "127.0.0.1", String.valueOf(box.httpPort()), "", "", "/none",
                null, null, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null),
                ResourcesSingleton.getInstance().getCurrentSite().getSiteID());
        cameras.close();
        cameras();
        App.until("the camera", () -> list.getAdapter().getCount() == 1);

        shadowOf(dashboard.get()).clickMenuItem(R.id.action_edit);
        App.row(list, "Porche");
        Activity form = form(null, null, null, SNAPSHOT);
        App.until("the form closed", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        dashboard.resume();
        App.until("the snapshot in the row", () -> thumbnail("Porche") != null);

        App.row(list, "Porche");
        CameraDetails details = App.open(CameraDetails.class);
        App.until("the picture", () -> ((ImageView) details.findViewById(R.id.ivCamera)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Porche", details.getTitle().toString());
    }

    /** A new camera whose port was mistyped is refused with the reason; once mended it is stored and listed. */
    @Test
    public void newCameraIsCheckedThenStored() throws Exception {
        cameras();
        shadowOf(dashboard.get()).clickMenuItem(R.id.action_add);
        Activity form = form("Garden", "127.0.0.1", box.httpPort() + "a", SNAPSHOT);
        assertTrue(App.texts(form).contains(form.getString(R.string.camera_edition_local_port_valid).trim()));
        App.button((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        App.type(form, R.id.localPort, String.valueOf(box.httpPort()));
        App.click(form, R.id.button_accept);
        App.until("the form closed", form::isFinishing);
        ArrayList<CameraDescriptor> stored = shadowOf(form).getResultIntent().getParcelableArrayListExtra(DashboardCameraFragment.INTENT_CAMERAS);
        assertEquals(1, stored.size());

        dashboard.resume();
        App.until("the new row", () -> thumbnail("Garden") != null);
    }

    /** A new camera whose address was mistyped is refused with the reason, and the form stays open. */
    @Test
    public void newCameraWithAMistypedAddressIsRefused() throws Exception {
        cameras();
        shadowOf(dashboard.get()).clickMenuItem(R.id.action_add);
        Activity form = form("Garden", "127.0.0.300", String.valueOf(box.httpPort()), SNAPSHOT);
        assertTrue(App.texts(form).contains(form.getString(R.string.camera_edition_local_ip_invalid).trim()));
        assertFalse(form.isFinishing());
    }

    /** Import and removal: the box's camera is imported from the search screen, then removed after the confirmation. */
    @Test
    public void boxCameraIsImportedThenRemoved() throws Exception {
        cameras();
        App.until("the empty list", () -> App.texts(dashboard.get()).contains(dashboard.get().getString(R.string.camera_select_none)));

        shadowOf(dashboard.get()).clickMenuItem(R.id.action_search);
        App.until("the search screen", () -> current() instanceof DashboardCameraSearchFragment);
        ListView found = current().getView().findViewById(R.id.camera_lvCamera);
        App.until("the box's camera", () -> found.getAdapter().getCount() == 1);
        App.row(found, "Caméra entrée");
        App.until("back on the list", () -> current() instanceof CameraPagerDialog);
        list = dashboard.get().findViewById(R.id.camera_lvCamera);
        App.until("the imported camera", () -> list.getAdapter().getCount() == 1);

        shadowOf(dashboard.get()).clickMenuItem(R.id.action_delete);
        App.row(list, "Caméra entrée");
        App.button((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        App.until("the camera removed", () -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, dashboard.get().findViewById(R.id.camera_vsOverlayed).getVisibility());
    }
}
