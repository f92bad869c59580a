package com.belritix.smartlib.business.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.ui.motor.MotorDetailsFragment;
import com.belritix.smartlib.business.ui.motor.MotorPortailDetailsFragment;
import com.belritix.smartlib.business.ui.motor.MotorPorteDetailsFragment;
import com.belritix.smartlib.business.ui.motor.MotorRideauVDetailView;
import com.belritix.smartlib.business.ui.motor.MotorRideauVDetailsFragment;
import com.belritix.smartlib.business.ui.motor.MotorStoreBanneDetailsFragment;
import com.belritix.smartlib.business.ui.motor.MotorStoreDetailsFragment;


import model.state.DeviceStateEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** The motor screens from a row's edit button, against the box stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MotorDetailsTest extends DetailScreensAtBox {

    private static final String SHUTTER = "DEVC_00000000000000000000000000000000008";
    private static final String BLIND = "DEVC_00000000000000000000000000000000010";
    private static final String AWNING = "DEVC_00000000000000000000000000000000011";
    private static final String CURTAIN = "DEVC_00000000000000000000000000000000014";
    private static final String GATE = "DEVC_00000000000000000000000000000000017";
    private static final String DOOR = "DEVC_00000000000000000000000000000000018";
    private static final String LOCK = "DEVC_00000000000000000000000000000000080";

    private static void click(View view) {
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down on a view and lifted at a fraction of its height. */
    private static void drag(View view, float fraction) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() * fraction;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A roller shutter closes from its button and goes to the position dragged on its picture. */
    @Test
    public void shutterClosesAndTakesADraggedPosition() throws Exception {
        MotorDetailsFragment screen = screens.open(SHUTTER);
        View root = screen.getView();
        click(root.findViewById(R.id.bClose));
        App.until("closed at the box", () -> "POSSTATE_LOW".equals(screens.state(SHUTTER, DeviceStateEnum.POSITION_UD)));

        drag(root.findViewById(R.id.viewControl), 0.4f);
        App.until("40 % at the box", () -> "40".equals(screens.state(SHUTTER, DeviceStateEnum.POSITION_PERCENTAGE)));
        App.until("40 % shown after a refresh", () -> "40%".equals(text(root, R.id.tvPercentage)));
    }

    /** A slatted blind takes a slat angle from its upright slider. */
    @Test
    public void blindTakesASlatAngle() throws Exception {
        MotorStoreDetailsFragment screen = screens.open(BLIND);
        SeekBar angle = screen.getView().findViewById(R.id.sbStoreAngle);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(angle).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(angle);
        angle.setProgress(90);
        listener.onProgressChanged(angle, 90, true);
        listener.onStopTrackingTouch(angle);
        assertEquals("90°", text(screen.getView(), R.id.tvStoreAngle));
        // this blind reports a 180° slat: 90° is half of it
        App.until("half way at the box", () -> "50".equals(screens.state(BLIND, DeviceStateEnum.BLADE_INCLINE_180)));
        // the box's 90° slat state (BLADE_INCLINE) still holds 90 %, which the 180° scale would show as 162°
        DetailScreens.nextRefresh();
        assertEquals("90°", text(screen.getView(), R.id.tvStoreAngle));
    }

    /** An awning goes out as far as it is dragged, the screen and the box agreeing. */
    @Test
    public void awningFollowsADrag() throws Exception {
        MotorStoreBanneDetailsFragment screen = screens.open(AWNING);
        View root = screen.getView();
        drag(root.findViewById(R.id.viewControl), 0.25f);
        String shown = text(root, R.id.tvPercentage).replace("%", "");
        assertTrue(Integer.parseInt(shown) > 0);
        App.until("the dragged position at the box", () -> shown.equals(screens.state(AWNING, DeviceStateEnum.POSITION_PERCENTAGE)));
    }

    /** A vertical curtain takes a position from its strip and closes from its button. */
    @Test
    public void verticalCurtainTakesAPositionAndCloses() throws Exception {
        MotorRideauVDetailsFragment screen = screens.open(CURTAIN);
        View root = screen.getView();
        drag(root.findViewById(R.id.viewControl), 0.5f);
        App.until("50 % at the box", () -> "50".equals(screens.state(CURTAIN, DeviceStateEnum.POSITION_PERCENTAGE)));
        click(root.findViewById(R.id.ibDown));
        App.until("closed at the box", () -> "POSSTATE_LOW".equals(screens.state(CURTAIN, DeviceStateEnum.POSITION_UD)));
    }

    /** In the large-landscape pane, the row's MotorRideauVDetailView opens the curtain. */
    @Test
    @Config(qualifiers = "large-land")
    public void verticalCurtainOpensFromThePane() throws Exception {
        MotorRideauVDetailView pane = screens.pane(CURTAIN);
        click(pane.findViewById(R.id.ibUp));
        App.until("open at the box", () -> "POSSTATE_HIGH".equals(screens.state(CURTAIN, DeviceStateEnum.POSITION_UD)));
    }

    /** A one-button gate opens on a push, and its leaves slide open on the next refresh. */
    @Test
    public void gateOpensOnAPush() throws Exception {
        MotorPortailDetailsFragment screen = screens.open(GATE);
        View root = screen.getView();
        View leaf = root.findViewById(R.id.tbEntranceGateD);
        leaf.clearAnimation();
        View push = root.findViewById(R.id.ibPush);
        App.until("the push button on screen", () -> push.isShown() && push.getWidth() > 0 && push.getHeight() > 0);
        click(push);
        App.until("open at the box", () -> "POSSTATE_HIGH".equals(screens.state(GATE, DeviceStateEnum.POSITION_UD)));
        App.until("the leaves sliding open", () -> leaf.getAnimation() != null && leaf.getAnimation().getDuration() == 2000);
    }

    /**
     * A door opens from its action button, and its picture shows it open on the next
     * refresh; a connected lock's screen shows its battery and locks from the same button.
     */
    @Test
    public void doorOpensFromItsButton() throws Exception {
        MotorPorteDetailsFragment screen = screens.open(DOOR);
        ImageView door = screen.getView().findViewById(R.id.ivDoor);
        assertEquals(R.drawable.porte_closed, shadowOf(door.getDrawable()).getCreatedFromResId());
        click(screen.getView().findViewById(R.id.bOpen));
        App.until("open at the box", () -> "POSSTATE_HIGH".equals(screens.state(DOOR, DeviceStateEnum.POSITION_UD)));
        App.until("the door shown open", () -> shadowOf(door.getDrawable()).getCreatedFromResId() == R.drawable.porte_open);

        View lock = screens.<MotorPorteDetailsFragment>open(LOCK).getView();
        ImageView battery = lock.findViewById(R.id.ivAlarme);
        DetailScreens.onScreen(battery, 1);
        assertEquals(R.drawable.battery_level_medium_20dp, shadowOf(battery.getDrawable()).getCreatedFromResId());
        View bLock = lock.findViewById(R.id.bOpen);
        DetailScreens.onScreen(bLock, 1);
        click(bLock);
        App.until("locked at the box", () -> "true".equals(screens.state(LOCK, DeviceStateEnum.LOCKED)));
    }
}
