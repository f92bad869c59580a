/*
 * Exercises the lighting detail screens (on/off, dimmer, LED strip and Hue), the favourite star
 * and the large-landscape pane, against the box that DetailScreensAtBox starts for the class and
 * logs into before each test. Each test acts on a view, then polls screens.state for the box's
 * stored value, the screen for its new text or image, or both. drag imitates a finger on a slider
 * by calling its listener in the order a real drag fires it, and scrolledTo brings a view into
 * sight before it is tapped. bounds gives a view's rectangle in window coordinates for the overlap
 * check.
 */
package com.belritix.smartlib.business.ui;

import static com.belritix.smartlib.business.ui.DetailScreens.click;
import static com.belritix.smartlib.business.ui.DetailScreens.nextRefresh;
import static com.belritix.smartlib.business.ui.DetailScreens.onScreen;
import static com.belritix.smartlib.business.ui.DetailScreens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.ui.lighting.HueDetailsFragment;
import com.belritix.smartlib.business.ui.lighting.LEDDetailsFragment;
import com.belritix.smartlib.business.ui.lighting.TORDetailsFragment;
import com.belritix.smartlib.business.ui.lighting.VARLightDetailsFragment;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.ui.lighting.HueGroupListDialog;
import com.belritix.ui.lighting.HueSceneListDialog;
import com.google.ColorPickerBarView;


import model.state.DeviceStateEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** The lighting screens from a row's edit button, against the box stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LightingDetailsTest extends DetailScreensAtBox {

    private static final String LIGHT = "DEVC_00000000000000000000000000000000001";
    private static final String DIMMER = "DEVC_00000000000000000000000000000000003";
    private static final String LED = "DEVC_00000000000000000000000000000000005";
    private static final String HUE = "DEVC_00000000000000000000000000000000006";

    /** A slider dragged to {@code progress} and let go. */
    private static void drag(SeekBar seekBar, int progress) {
        // The listener is read through Robolectric's shadow. setProgress from code reports
        // fromUser as false, so onProgressChanged is called again with true between the start and
        // stop callbacks.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onProgressChanged(seekBar, progress, true);
        listener.onStopTrackingTouch(seekBar);
        // Running the main looper lets whatever the stop callback posted run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view scrolled into its screen, as a finger would, and shown there. */
    private static View scrolledTo(View view) {
        App.reveal(view);
        onScreen(view, 1);
        return view;
    }

    private static Rect bounds(View view) {
        // getLocationInWindow fills at with the view's left and top in window pixels. Adding the
        // width and height gives the right and bottom: a 100×40 view at (10, 200) gives Rect(10,
        // 200, 110, 240).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private boolean favourite(String key) {
        // A fresh FavoriteDAL on the host reads the favourites table itself, so the check does not
        // rest on the screen's isFavorite flag; finally closes it even when itemExist throws.
        FavoriteDAL favorites = new FavoriteDAL(screens.host);
        try {
            return favorites.itemExist(key, FavoriteCategory.DEVICE, ResourcesSingleton.getInstance().getCurrentSite().getSiteID());
        } finally {
            favorites.close();
        }
    }

    /** The star stores the device as a favourite and takes it back, the menu following the table. */
    @Test
    public void starMakesTheDeviceAFavouriteAndBack() throws Exception {
        TORDetailsFragment screen = screens.open(LIGHT);
        assertFalse(screen.isFavorite);
        // The star is pressed through the host's options menu via its shadow. isFavorite is
        // polled, not asserted at once, and the table is only checked after the flag flips.
        shadowOf(screens.host).clickMenuItem(R.id.action_favorite);
        App.until("the favourite stored and read back", () -> screen.isFavorite);
        assertTrue(favourite(LIGHT));
        shadowOf(screens.host).clickMenuItem(R.id.action_favorite);
        App.until("the favourite removed", () -> !screen.isFavorite);
        assertFalse(favourite(LIGHT));
    }

    /** Off, then a tap on the lamp, switch the light at the box; the screen follows. */
    @Test
    public void onOffLoadSwitchesFromItsScreen() throws Exception {
        TORDetailsFragment screen = screens.open(LIGHT);
        ImageView lamp = screen.getView().findViewById(R.id.ivToggle);
        // The description names what a tap would do: while the light is on it reads the switch-off
        // string, and after the switch-off it reads the switch-on string.
        assertEquals(screens.host.getString(R.string.common_eteindre_lumiere), lamp.getContentDescription());

        click(screen.getView().findViewById(R.id.led_powerOff));
        App.until("the light off at the box", () -> "false".equals(screens.state(LIGHT, DeviceStateEnum.LIGHT)));
        // This second wait is on the fragment's own device object, whose first LIGHT value turns
        // false only after the screen refreshes; the image and description are checked after it.
        App.until("the screen refreshed from the box", () -> "false".equals(screen.device.getState(DeviceStateEnum.LIGHT.toString()).getValue(0).getValue()));
        assertEquals(R.drawable.light_eco_off, shadowOf(lamp.getDrawable()).getCreatedFromResId());
        assertEquals(screens.host.getString(R.string.common_allumer_lumiere), lamp.getContentDescription());

        click(lamp);
        App.until("the light on at the box", () -> "true".equals(screens.state(LIGHT, DeviceStateEnum.LIGHT)));
    }

    /** In the large-landscape pane, the row's GenericDeviceDetailsView switches the light too. */
    @Test
    @Config(qualifiers = "large-land")
    public void onOffLoadSwitchesFromThePane() throws Exception {
        // In the large-land configuration, screens.pane gives the detail view shown beside the
        // list; its power buttons are found on that view, not on a fragment.
        GenericDeviceDetailsView pane = screens.pane(LIGHT);
        click(pane.findViewById(R.id.led_powerOff));
        App.until("the light off at the box", () -> "false".equals(screens.state(LIGHT, DeviceStateEnum.LIGHT)));
        click(pane.findViewById(R.id.led_powerOn));
        App.until("the light on at the box", () -> "true".equals(screens.state(LIGHT, DeviceStateEnum.LIGHT)));
    }

    /** The slider dims the light at the box, the halo and percentage follow; the halo switches it off, the unwired on/off images hidden. */
    @Test
    public void dimmerSetsItsLevel() throws Exception {
        VARLightDetailsFragment screen = screens.open(DIMMER);
        // The halo switches this dimmer (it has TOGGLE): the on/off images, left unwired, are not shown.
        assertEquals(View.GONE, screen.getView().findViewById(R.id.ivActionOn).getVisibility());
        assertEquals(View.GONE, screen.getView().findViewById(R.id.ivActionOff).getVisibility());
        // The box stores the percentage as the text "40"; the label is matched with startsWith, so
        // whatever follows the number does not matter.
        drag(screen.getView().findViewById(R.id.sbLightPercentage), 40);
        App.until("40 % at the box", () -> "40".equals(screens.state(DIMMER, DeviceStateEnum.POSITION_PERCENTAGE)));
        App.until("40 % shown", () -> ((TextView) screen.getView().findViewById(R.id.tvLightPercentage)).getText().toString().startsWith("40"));

        // rlLight is the halo; tapping it switches the dimmer off, LIGHT false at the box.
        click(screen.getView().findViewById(R.id.rlLight));
        App.until("the light off at the box", () -> "false".equals(screens.state(DIMMER, DeviceStateEnum.LIGHT)));
    }

    /** An LED strip's brightness, colour bar (as #rrggbb, kept after the refresh) and on/off reach the box. */
    @Test
    public void ledTakesBrightnessColourAndOnOff() throws Exception {
        LEDDetailsFragment screen = screens.open(LED);
        View root = screen.getView();
        drag(root.findViewById(R.id.sbValue), 30);
        App.until("30 % at the box", () -> "30".equals(screens.state(LED, DeviceStateEnum.POSITION_PERCENTAGE)));

        ViewGroup picker = root.findViewById(R.id.rlColorPicker);
        // The bar is cast only once rlColorPicker holds exactly one child.
        App.until("the colour bar", () -> picker.getChildCount() == 1);
        ColorPickerBarView bar = (ColorPickerBarView) picker.getChildAt(0);
        // A touch at the bar's left edge, at mid-height, picks red. The screen shows #FF0000 in
        // upper case, while the box stores #ff0000 in lower case.
        touch(bar, 0, bar.getHeight() / 2f);
        TextView hex = root.findViewById(R.id.tvHexaColor);
        assertEquals("#FF0000", hex.getText().toString());
        screens.atBox(LED, DeviceStateEnum.VALUE_LED_RGB, "#ff0000");
        nextRefresh();
        // The text still reads #FF0000 after the refresh, so the refresh did not overwrite the
        // picked colour.
        assertEquals("the picked colour after the refresh", "#FF0000", hex.getText().toString());

        click(root.findViewById(R.id.led_powerOff));
        App.until("the strip off at the box", () -> "false".equals(screens.state(LED, DeviceStateEnum.LED)));
    }

    /**
     * A Hue lamp's row shows its picture in its colour and its state apart from the slider; the lamp takes a
     * colour from its bar, which the lamp shows, switches and dims through its own properties (slider, - and +, as
     * shown); Scenes lists the scenarios acting on it; Groups the groups holding it, a row switching its group.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hueSwitchesDimsAndListsItsScenes() throws Exception {
        View row = screens.row(HUE);
        // Native graphics mode makes the row's drawn image readable: it must show the
        // philips_hue_off fill and also the colour 0xFFFFD080.
        assertTrue("the lamp's picture", App.shows(row.findViewById(R.id.flImage), App.fill(R.drawable.philips_hue_off)));
        assertTrue("in its colour", App.shows(row.findViewById(R.id.flImage), 0xFFFFD080));
        onScreen(row.findViewById(R.id.device_etat), 1);
        // The state label and the slider are compared as window rectangles and must not overlap.
        assertFalse("the state apart from the slider", Rect.intersects(bounds(row.findViewById(R.id.device_etat)), bounds(row.findViewById(R.id.device_seekbar))));
        HueDetailsFragment screen = screens.open(HUE);
        View root = screen.getView();
        ViewGroup picker = root.findViewById(R.id.rlColorPicker);
        // The touch below needs a bar that is shown and laid out, so a width above 0 is awaited
        // too, not just the child.
        App.until("the colour bar", () -> picker.getChildCount() == 1 && picker.getChildAt(0).isShown() && picker.getChildAt(0).getWidth() > 0);
        ColorPickerBarView bar = (ColorPickerBarView) picker.getChildAt(0);
        touch(bar, 0, bar.getHeight() / 2f);
        assertEquals("#FF0000", ((TextView) root.findViewById(R.id.tvHexaColor)).getText().toString());
        // After the pick, container_state must be drawn in pure red.
        assertTrue("the lamp in red", App.shows(root.findViewById(R.id.container_state), Color.RED));
        screens.atBox(HUE, DeviceStateEnum.COLOR_RGB, "#ff0000");

        Button off = root.findViewById(R.id.led_powerOff);
        assertTrue(off.isEnabled());
        click(off);
        App.until("the lamp off at the box", () -> "false".equals(screens.state(HUE, DeviceStateEnum.LIGHT)));

        // The slider at 99 makes the box store brightness 100. The label and the box then count
        // differently: + shows 40% and stores 102, and - shows 39% and stores 99.
        drag(root.findViewById(R.id.sbValue), 99);
        App.until("brightness 100 at the box", () -> "100".equals(screens.state(HUE, DeviceStateEnum.BRIGHTNESS)));
        TextView percent = root.findViewById(R.id.tvValue);
        click(scrolledTo(root.findViewById(R.id.ivIncrement)));
        assertEquals("40%", percent.getText().toString());
        screens.atBox(HUE, DeviceStateEnum.BRIGHTNESS, "102");
        click(scrolledTo(root.findViewById(R.id.ivDecrement)));
        assertEquals("39%", percent.getText().toString());
        screens.atBox(HUE, DeviceStateEnum.BRIGHTNESS, "99");

        click(scrolledTo(root.findViewById(R.id.bScenes)));
        // The scene list opens as a fragment in the host's flDialogContainer, so it is looked up
        // there, not as a dialog window.
        App.until("the scene list", () -> screens.host.getSupportFragmentManager().findFragmentById(R.id.flDialogContainer) instanceof HueSceneListDialog);
        ListView scenes = screens.host.getSupportFragmentManager().findFragmentById(R.id.flDialogContainer).getView().findViewById(R.id.lvHueList);
        App.until("a scene listed", () -> scenes.getChildCount() > 0 && "Allumer tout".equals(((TextView) scenes.getChildAt(0)).getText().toString()));

        // Back closes the scene list first, so flDialogContainer holds the group list next.
        screens.host.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(scrolledTo(root.findViewById(R.id.bGroups)));
        App.until("the group list", () -> screens.host.getSupportFragmentManager().findFragmentById(R.id.flDialogContainer) instanceof HueGroupListDialog);
        ListView groups = screens.host.getSupportFragmentManager().findFragmentById(R.id.flDialogContainer).getView().findViewById(R.id.lvHueList);
        // Exactly one group holds the lamp; its row's On button switches that group, and the
        // lamp's LIGHT turns true at the box.
        App.until("the lamp's group listed", () -> groups.getChildCount() == 1
                && "Lampes chambre".equals(((TextView) groups.getChildAt(0).findViewById(R.id.tvHueGroupLabel)).getText().toString()));
        View on = groups.getChildAt(0).findViewById(R.id.bHueGroupOn);
        onScreen(on, 1);
        click(on);
        screens.atBox(HUE, DeviceStateEnum.LIGHT, "true");
    }
}
