package com.belritix.smartlib.business.ui;

import static com.belritix.smartlib.business.ui.DetailScreens.click;
import static com.belritix.smartlib.business.ui.DetailScreens.nextRefresh;
import static com.belritix.smartlib.business.ui.DetailScreens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.ui.airtreatment.HygrostatDetailsFragment;
import com.belritix.smartlib.business.ui.airtreatment.VMCDetailsFragment;
import com.belritix.smartlib.business.ui.watertreatment.PhRegulatorDetailsFragment;


import model.state.DeviceStateEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** The hygrostat, ventilation and regulator screens from a row's edit button, against the box stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AirWaterDetailsTest extends DetailScreensAtBox {

    private static final String HYGROSTAT = "DEVC_00000000000000000000000000000000032";
    private static final String VMC = "DEVC_00000000000000000000000000000000033";
    private static final String PH = "DEVC_00000000000000000000000000000000035";

    /** A tap switches the hygrostat on, + raises its setpoint at the box, the screen following. */
    @Test
    public void hygrostatSwitchesAndTakesItsSetpoint() throws Exception {
        HygrostatDetailsFragment screen = screens.open(HYGROSTAT);
        View view = screen.getView();
        assertEquals("62%", ((TextView) view.findViewById(R.id.tvHumiditePercent)).getText().toString());
        assertEquals(50, ((SeekBar) view.findViewById(R.id.sbTemperature)).getProgress());

        click(view.findViewById(R.id.rlThermoGB));
        screens.atBox(HYGROSTAT, DeviceStateEnum.STATE_HYGROSTAT_LOCK, "true");

        touch(view.findViewById(R.id.ivIncrement), 1, 1);
        screens.atBox(HYGROSTAT, DeviceStateEnum.STATE_HYGROSTAT_CONSIGNE, "51");
        nextRefresh();
        assertEquals("51%", ((TextView) view.findViewById(R.id.tvConsignePercent)).getText().toString());

        click(view.findViewById(R.id.rlThermoGB));
        screens.atBox(HYGROSTAT, DeviceStateEnum.STATE_HYGROSTAT_LOCK, "false");
    }

    /**
     * In Manual mode, Off stops the ventilation at the box and its fan stops turning after the refresh; On starts it again; Eco,
     * then the Off mode, once tapped shows its bright picture, the other its dark one; its four modes leave no fifth, empty button.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ventilationStopsAndStarts() throws Exception {
        VMCDetailsFragment screen = screens.open(VMC);
        assertFalse("no fifth mode", screen.getView().findViewById(R.id.ibMode5).isShown());
        View fan = screen.getView().findViewById(R.id.ivVmcHelices);
        assertNotNull(fan.getAnimation());
        click(screen.getView().findViewById(R.id.ibMode2));
        screens.atBox(VMC, DeviceStateEnum.MODE, "MANUAL");
        nextRefresh();

        click(screen.getView().findViewById(R.id.bOff));
        screens.atBox(VMC, DeviceStateEnum.STARTED, "false");
        nextRefresh();
        assertNull(fan.getAnimation());

        click(screen.getView().findViewById(R.id.bOn));
        screens.atBox(VMC, DeviceStateEnum.STARTED, "true");
        nextRefresh();
        assertNotNull(fan.getAnimation());

        View eco = screen.getView().findViewById(R.id.ibMode3), off = screen.getView().findViewById(R.id.ibMode4);
        click(eco);
        screens.atBox(VMC, DeviceStateEnum.MODE, "ECO");
        nextRefresh();
        assertTrue(App.shows(eco, App.fill(R.drawable.thermo_x3d_selector_eco_on)));
        assertTrue(App.shows(off, App.fill(R.drawable.thermo_x3d_selector_power_off)));
        click(off);
        screens.atBox(VMC, DeviceStateEnum.MODE, "OFF");
        nextRefresh();
        assertTrue(App.shows(off, App.fill(R.drawable.thermo_x3d_selector_power_on)));
        assertTrue(App.shows(eco, App.fill(R.drawable.thermo_x3d_selector_eco_off)));
    }

    /** In Manual mode, a touch let go on the bar's thumb where the box's rate put it sends that same rate. */
    @Test
    public void ventilationRateStaysWhenTheBarIsTouchedInPlace() throws Exception {
        VMCDetailsFragment screen = screens.open(VMC);
        click(screen.getView().findViewById(R.id.ibMode2));
        screens.atBox(VMC, DeviceStateEnum.MODE, "MANUAL");
        nextRefresh();

        SeekBar rate = (SeekBar) screen.getView().findViewById(R.id.sbValue);
        int track = rate.getWidth() - rate.getPaddingLeft() - rate.getPaddingRight();
        touch(rate, rate.getPaddingLeft() + track * (float) rate.getProgress() / rate.getMax(), rate.getHeight() / 2f);
        nextRefresh();
        assertEquals("60", screens.state(VMC, DeviceStateEnum.VALUE));
    }

    /** A tap on the running regulator switches it off at the box; its screen then offers to switch it on. */
    @Test
    public void phRegulatorSwitchesOff() throws Exception {
        PhRegulatorDetailsFragment screen = screens.open(PH);
        View regulator = screen.getView().findViewById(R.id.ivPHRegulator);
        assertEquals(screens.host.getString(R.string.eteindre_regulator), regulator.getContentDescription());

        click(regulator);
        screens.atBox(PH, DeviceStateEnum.STATE_REGULATOR, "false");
        nextRefresh();
        assertEquals(screens.host.getString(R.string.allumer_regulator), regulator.getContentDescription());
    }
}
