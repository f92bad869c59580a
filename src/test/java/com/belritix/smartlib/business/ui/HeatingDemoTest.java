/*
 * Opens the thermostat's detail screen in the demo site through DetailScreens.demo and checks what
 * the demo data puts on it: all four mode buttons visible, comfort selected, the plus button
 * visible and an 18.5 °C set-point. The wait for the temperature text to end in °C comes first, so
 * the later assertions read a screen that has already been filled.
 */
package com.belritix.smartlib.business.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kitchen thermostat's screen in the demo site, from its row, with the demo's controls. */
@RunWith(RobolectricTestRunner.class)
public class HeatingDemoTest {

    private static final String THERMOSTAT = "DEVC_00000000000000000000000000000000010";

    @Test
    public void demoThermostatShowsItsModeTemperatureAndControls() {
        DetailScreens screens = DetailScreens.demo();
        ThermostatDetailsFragment screen = screens.open(THERMOSTAT);
        App.until("the thermostat's temperature", () -> ((TextView) screen.getView().findViewById(R.id.tvTemperature)).getText().toString().endsWith("°C"));

        View root = screen.getView();
        for (int mode : new int[]{R.id.ibModeConfort, R.id.ibModeReduit, R.id.ibModeEco, R.id.ibModeHortGel})
            assertEquals(View.VISIBLE, root.findViewById(mode).getVisibility());
        assertTrue(root.findViewById(R.id.ibModeConfort).isSelected());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ibPlus).getVisibility());
        assertEquals("18.5°C", ((TextView) root.findViewById(R.id.tvConsigne)).getText().toString());
        // The test does not extend DetailScreensAtBox, which has no @After here, so it closes what
        // DetailScreens.demo opened itself.
        screens.close();
    }
}
