/*
 * Drives each heating-family detail screen through screens.open, against the box that
 * DetailScreensAtBox starts once for the class and logs into before each test. A test taps or
 * holds a control under root, then usually waits twice: with shows, for the screen to reflect the
 * change, and with atBox, for the box's stored state to match. The helpers all read the shared
 * root field, so each test must set root from the opened fragment's view before it calls click,
 * hold, text or image. It must set root again whenever it moves to another screen or to a list
 * row.
 */
package com.belritix.smartlib.business.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.ui.heatingcooling.CentralUnitDetailsFragment;
import com.belritix.smartlib.business.ui.heatingcooling.ClimatisationDetailsFragment;
import com.belritix.smartlib.business.ui.heatingcooling.RadiatorDetailsFragment;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatBticinoDetailsFragment;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatDetailsFragment;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatFlatDetailsFragment;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatNestDetailsFragment;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatNetatmoDetailsFragment;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatUnivDetailsFragment;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatVirtuelDetailsFragment;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatZwaveDetailsFragment;

import java.time.Duration;

import model.state.DeviceStateEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The heating screens from a row's edit button (the fragment ThermostatListItemController or the family's
 * row opens), against the box stand-in: a mode or set-point change reaches the box and the screen
 * shows it after its next refresh.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HeatingDetailsTest extends DetailScreensAtBox {

    private static final String KNX = "DEVC_00000000000000000000000000000000022";
    private static final String X3D = "DEVC_00000000000000000000000000000000023";
    private static final String VIRTUEL = "DEVC_00000000000000000000000000000000025";
    private static final String CLIM = "DEVC_00000000000000000000000000000000028";
    private static final String RADIATOR = "DEVC_00000000000000000000000000000000029";
    private static final String PILOT_WIRE = "DEVC_00000000000000000000000000000000081";
    private static final String NETATMO = "DEVC_00000000000000000000000000000000073";
    private static final String ZWAVE = "DEVC_00000000000000000000000000000000074";
    private static final String UNIV = "DEVC_00000000000000000000000000000000075";
    private static final String CENTRAL = "DEVC_00000000000000000000000000000000076";
    private static final String BTICINO = "DEVC_00000000000000000000000000000000077";
    private static final String NEST = "DEVC_00000000000000000000000000000000078";

    private View root;

    /**
     * Taps the view under root, then runs the main looper's queued work, so the click handler and
     * anything it posts have run before the next check.
     */
    private void click(int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on a button for holdMillis, then lifted; the set-point goes 1 s later. */
    private void hold(int id, long holdMillis) {
        App.hold(root.findViewById(id), holdMillis);
        // Idles 1.1 s of looper time, just past the 1 s delay before the set-point goes, so the
        // delayed send has been posted by the time atBox starts polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's shadow records the resource id the drawable was created from, so comparing it
     * to an R.drawable id tells which selector image the screen shows.
     */
    private int image(int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The screen's own refresh (every 3 s, held back 3 s after an action) brings the box's new state. */
    private static void shows(String what, java.util.function.BooleanSupplier condition) {
        App.until(what + " on the screen", condition);
    }

    /**
     * Compares the box's stored value as text with equals, so the expected string must match
     * exactly: "28" and "28.0" would not match.
     */
    private void atBox(String key, DeviceStateEnum state, String value) {
        App.until(state + " " + value + " at the box", () -> value.equals(screens.state(key, state)));
    }

    /** A KNX heat mode, and a set-point held up past 28 °C stops there, though + is pressed again within the second. */
    @Test
    public void knxThermostatModeAndSetPointWithinItsLimit() throws Exception {
        // The type argument fixes the fragment class that open returns; only its view is kept, in
        // root, for the helpers.
        root = screens.<ThermostatDetailsFragment>open(KNX).getView();
        click(R.id.ibModeEco);
        shows("the change", () -> root.findViewById(R.id.ibModeEco).isSelected());
        atBox(KNX, DeviceStateEnum.HEATMODE, "ECO");

        // A 10 s press through App.hold directly, with no idling after it, then a second press
        // within the second through hold; the screen and the box both settle at 28, so the
        // set-point does not pass that limit.
        App.hold(root.findViewById(R.id.ibPlus), 10000);
        hold(R.id.ibPlus, 0);
        shows("the change", () -> "28°C".equals(text(R.id.tvConsigne)));
        atBox(KNX, DeviceStateEnum.COMFORT_TEMPERATURE, "28");
    }

    /** The X3D 6-position set-point, then a tap on + sends the set-point the screen shows. */
    @Test
    public void x3dThermostatSixPositionSetPoint() throws Exception {
        root = screens.<ThermostatFlatDetailsFragment>open(X3D).getView();
        // Before any tap, mode 1 shows the comfort-on image at full opacity, alpha 255 of 255.
        assertEquals(R.drawable.thermo_x3d_selector_comfort_on, image(R.id.ibMode1));
        assertEquals(255, ((ImageView) root.findViewById(R.id.ibMode1)).getImageAlpha());
        click(R.id.ibMode2);
        shows("the change", () -> R.drawable.thermo_x3d_selector_eco_on == image(R.id.ibMode2));
        // The second position, whose image is the eco-on selector, is stored at the box as
        // REDUCED.
        atBox(X3D, DeviceStateEnum.SETPOINT_6POS, "REDUCED");

        DetailScreens.onScreen(root.findViewById(R.id.ibPlus), 1);
        hold(R.id.ibPlus, 0);
        // The text is asserted at once after hold's 1.1 s idle, without polling, while the box's
        // value is polled.
        assertEquals("22.5°C", text(R.id.tvConsigne));
        atBox(X3D, DeviceStateEnum.SETPOINT_TEMPERATURE, "22.5");
    }

    /** A Bticino manual set-point, with the thermostat's own offset added; then Auto. */
    @Test
    public void bticinoThermostatManualSetPointAndOffset() throws Exception {
        root = screens.<ThermostatBticinoDetailsFragment>open(BTICINO).getView();
        // The offset here is +1 °C: the set-point starts at 21, shown as 22 with the offset, and
        // one press of + gives 21.5 plain and 22.5 with the offset. Only the plain 21.5 goes to
        // the box.
        assertEquals("22°C", text(R.id.tvConsigneWithOffset));
        hold(R.id.ibPlus, 0);
        shows("the change", () -> "21.5°C".equals(text(R.id.tvConsigne)) && "22.5°C".equals(text(R.id.tvConsigneWithOffset)));
        atBox(BTICINO, DeviceStateEnum.COMFORT_TEMPERATURE, "21.5");

        DetailScreens.onScreen(root.findViewById(R.id.ibModeAuto), 1);
        click(R.id.ibModeAuto);
        // Auto is stored as the function TERMFUNC_AUTO; the screen then marks Auto and unmarks
        // Manual.
        atBox(BTICINO, DeviceStateEnum.THERMOSTAT_FUNCTION, "TERMFUNC_AUTO");
        shows("Auto selected", () -> root.findViewById(R.id.ibModeAuto).isSelected() && !root.findViewById(R.id.ibModeMan).isSelected());
    }

    /** A Nest thermostat switched to cooling behind its parameters button. */
    @Test
    public void nestThermostatHvacMode() throws Exception {
        root = screens.<ThermostatNestDetailsFragment>open(NEST).getView();
        // The cooling button lies behind the parameters button, so ivParams is tapped first.
        click(R.id.ivParams);
        click(R.id.ivThermModeFroid);
        shows("the change", () -> R.drawable.thermo_x3d_selector_mode_froid_on == image(R.id.ivThermModeFroid));
        atBox(NEST, DeviceStateEnum.HVAC_MODE, "COOL");
    }

    /** A Netatmo thermostat set to away. */
    @Test
    public void netatmoThermostatMode() throws Exception {
        root = screens.<ThermostatNetatmoDetailsFragment>open(NETATMO).getView();
        // Mode 1 is selected on opening; mode 2 is stored at the box as AWAY.
        assertTrue(root.findViewById(R.id.ibMode1).isSelected());
        click(R.id.ibMode2);
        shows("the change", () -> root.findViewById(R.id.ibMode2).isSelected());
        atBox(NETATMO, DeviceStateEnum.HEATMODE, "AWAY");
    }

    /** A Z-Wave set-point stops at the 21 °C its action allows; cooling mode. */
    @Test
    public void zwaveThermostatSetPointLimitAndMode() throws Exception {
        root = screens.<ThermostatZwaveDetailsFragment>open(ZWAVE).getView();
        assertEquals("48%", text(R.id.tvHumidity));
        // Holding + for 2 s still leaves the box at 21 °C, the limit of this action; the screen
        // shows the same 21 °C once the mode has changed.
        hold(R.id.ibPlus, 2000);
        atBox(ZWAVE, DeviceStateEnum.COMFORT_TEMPERATURE, "21");
        click(R.id.ibMode3);
        shows("the change", () -> root.findViewById(R.id.ibMode3).isSelected() && "21°C".equals(text(R.id.tvConsigne)));
        atBox(ZWAVE, DeviceStateEnum.THERM_MODE, "COOL");
    }

    /** A universal thermostat's cooling set-point; a virtual thermostat's mode. */
    @Test
    public void universalAndVirtualThermostats() throws Exception {
        root = screens.<ThermostatUnivDetailsFragment>open(UNIV).getView();
        // The label is read from screens.host's resources, so the check follows the app's own
        // comfort string.
        assertEquals(screens.host.getString(R.string.heating_mode_confort), text(R.id.tvMode));
        // One press of the cooling minus lowers the high comfort bound; the box ends at 23.5.
        hold(R.id.ibMinusCooling, 0);
        atBox(UNIV, DeviceStateEnum.TEMP_CONFORTCONSTHIGH, "23.5");

        // root now points at the virtual thermostat's screen, so the helpers below act on it.
        root = screens.<ThermostatVirtuelDetailsFragment>open(VIRTUEL).getView();
        // Mode 1 is hidden on opening; the test taps mode 2 and then mode 1, and ends with CONFORT
        // at the box and mode 1 selected on screen.
        assertEquals(View.GONE, root.findViewById(R.id.ibMode1).getVisibility());
        click(R.id.ibMode2);
        click(R.id.ibMode1);
        shows("the change", () -> root.findViewById(R.id.ibMode1).isSelected());
        atBox(VIRTUEL, DeviceStateEnum.THERMOSTAT_MODE, "CONFORT");
    }

    /** The central unit put in manual, then its set-point raised. */
    @Test
    public void centralUnitFunctionAndSetPoint() throws Exception {
        root = screens.<CentralUnitDetailsFragment>open(CENTRAL).getView();
        // The programme container is visible before the change; manual must make the set-point
        // container visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.llCcontainerProg).getVisibility());
        click(R.id.ibModeMan);
        shows("the change", () -> View.VISIBLE == root.findViewById(R.id.llContainerConsigne).getVisibility());
        atBox(CENTRAL, DeviceStateEnum.TEMPCTRLUNIT_FUNCTION, "TERMFUNC_MANUAL");
        hold(R.id.ibPlus, 0);
        // In manual, the raised set-point is stored under TEMPCTRLUNIT_PROGRAM, as 20.5.
        atBox(CENTRAL, DeviceStateEnum.TEMPCTRLUNIT_PROGRAM, "20.5");
    }

    /** The air conditioner's set-point. */
    @Test
    public void airConditionerSetPoint() throws Exception {
        root = screens.<ClimatisationDetailsFragment>open(CLIM).getView();
        // The starting set-point is polled rather than asserted; one press of + then takes it from
        // 22 to 22.5 °C, on the screen and at the box.
        shows("the set-point", () -> "22°C".equals(text(R.id.tvConsigne)));
        hold(R.id.ibPlus, 0);
        shows("the change", () -> "22.5°C".equals(text(R.id.tvConsigne)));
        atBox(CLIM, DeviceStateEnum.COMFORT_CONS_TEMPERATURE, "22.5");
    }

    /** The radiator switched off, its OFF button lit; a pilot-wire radiator takes a heat mode, and its row's toggle locks it, its screen marking Lock. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void radiatorOnOff() throws Exception {
        root = screens.<RadiatorDetailsFragment>open(RADIATOR).getView();
        // The radiator opens on; the OFF tap swaps the state image to the off drawable.
        assertEquals(R.drawable.device_radiateur_on, image(R.id.ivState));
        click(R.id.bOff);
        shows("the change", () -> R.drawable.device_radiateur_off == image(R.id.ivState));
        // Native graphics mode makes the drawn pixels readable, so App.shows can check the OFF
        // button against the radiator_btn_on fill.
        assertTrue("OFF lit", App.shows(root.findViewById(R.id.bOff), App.fill(R.drawable.radiator_btn_on)));
        atBox(RADIATOR, DeviceStateEnum.STATE_HEATER, "false");

        // The pilot-wire radiator opens with OFF selected; its fourth heat-mode button is stored
        // as ECO.
        root = screens.<RadiatorDetailsFragment>open(PILOT_WIRE).getView();
        assertTrue(root.findViewById(R.id.bOff).isSelected());
        DetailScreens.onScreen(root.findViewById(R.id.ibHeatMode4), 1);
        click(R.id.ibHeatMode4);
        atBox(PILOT_WIRE, DeviceStateEnum.HEATMODE, "ECO");
        shows("the change", () -> root.findViewById(R.id.ibHeatMode4).isSelected());
        // root moves to the device's list row, whose image button locks it. The screen is then
        // opened again and polled until Lock shows, as bOn selected and bOff not.
        root = screens.row(PILOT_WIRE);
        DetailScreens.onScreen(root.findViewById(R.id.ibImageButton), 1);
        click(R.id.ibImageButton);
        atBox(PILOT_WIRE, DeviceStateEnum.LOCKED, "true");
        root = screens.<RadiatorDetailsFragment>open(PILOT_WIRE).getView();
        shows("Lock marked", () -> root.findViewById(R.id.bOn).isSelected() && !root.findViewById(R.id.bOff).isSelected());
    }
}
