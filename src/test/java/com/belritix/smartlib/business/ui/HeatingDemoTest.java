package com.belritix.smartlib.business.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.SplashScreen;
import com.belritix.smartlib.activities.v2_SiteDiscoverActivity;
import com.belritix.smartlib.activities.v2_SiteListActivity;
import com.belritix.smartlib.asynchronous.v2_RefreshDevicesTask;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatDetailsFragment;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 45 in the demo site: the kitchen thermostat's screen from its row, with the demo's controls. */
@RunWith(RobolectricTestRunner.class)
public class HeatingDemoTest {

    private static final String THERMOSTAT = "DEVC_00000000000000000000000000000000010";

    @Test
    public void demoThermostatShowsItsModeTemperatureAndControls() {
        v2_SiteDiscoverActivity discover = Robolectric.buildActivity(v2_SiteDiscoverActivity.class,
                new Intent().putExtra(SplashScreen.FROM_SPLASHSCREEN, true)).setup().get();
        App.click(discover, R.id.bDemo);
        v2_SiteListActivity list = App.open(v2_SiteListActivity.class);
        ViewPager pages = list.findViewById(R.id.vpSites);
        App.until("the site page", () -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        App.started(com.belritix.smartlib.activities.v2_DashBoardActivity.class.getName());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(R.id.dashboard_content_frame);
        host.setContentView(frame);

        // the thermostat's row in its room's list, as the demo site gives it
        final Object[] row = new Object[2];
        for (Room room : ResourcesSingleton.getInstance().getLoginResult().getRooms()) {
            v2_RefreshDevicesTask task = new v2_RefreshDevicesTask(host, true, null, room.getRoom_key(),
                    ResourcesSingleton.getInstance().getCurrentSite().getSiteID());
            task.setOnDeviceRefreshedListener((map, first, stocked, devices, categories, changed) -> {
                for (StockedDevice s : stocked) if (s.getDeviceKey().equals(THERMOSTAT)) row[0] = s;
                for (DeviceDescriptor d : devices) if (d.getDevice_key().equals(THERMOSTAT)) row[1] = d;
            });
            task.execute();
            App.until("the room's devices", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        }
        ThermostatDetailsFragment screen = ThermostatDetailsFragment.newInstance((StockedDevice) row[0], (DeviceDescriptor) row[1]);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_content_frame, screen).commitAllowingStateLoss();
        App.until("the thermostat's screen", () -> screen.getView() != null && screen.getView().getHeight() > 0
                && ((TextView) screen.getView().findViewById(R.id.tvTemperature)).getText().toString().endsWith("°C"));

        View root = screen.getView();
        for (int mode : new int[]{R.id.ibModeConfort, R.id.ibModeReduit, R.id.ibModeEco, R.id.ibModeHortGel})
            assertEquals(View.VISIBLE, root.findViewById(mode).getVisibility());
        assertTrue(root.findViewById(R.id.ibModeConfort).isSelected());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ibPlus).getVisibility());
        assertEquals("18.5°C", ((TextView) root.findViewById(R.id.tvConsigne)).getText().toString());
    }
}
