package com.belritix.smartlib.business.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.fragments.ContentDeviceTypeDisplayListFragment;
import com.belritix.smartlib.fragments.ContentDisplayListFragment;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.stubs.box.BoxStandIn;


import model.state.DeviceStateEnum;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Detail screens as a user reaches them: Alice's login to the box stand-in (or the demo site), the
 * real dashboard, the drawer's OTHER list of every device of the site, and the device's row: its
 * edit button opens the detail fragment; on large-landscape screens a tap on the row shows its
 * detail view in the pane beside the list.
 */
public final class DetailScreens {

    public final ActivityController<v2_DashBoardActivity> dashboard;
    public final v2_DashBoardActivity host;
    /** The drawer's device list. */
    private final Fragment list;

    private DetailScreens(ActivityController<v2_DashBoardActivity> dashboard, int entry) {
        this.dashboard = dashboard;
        this.host = dashboard.get();
        App.drawer(host, entry);
        App.until("the drawer's list", () -> shown() instanceof ContentDisplayListFragment || shown() instanceof ContentDeviceTypeDisplayListFragment);
        list = shown();
    }

    /** Alice's login to the box over the remote access, on the dashboard's OTHER list. */
    public static DetailScreens login(BoxStandIn box) throws Exception {
        App.wifi("\"home\"");
        return new DetailScreens(App.dashboard(box), R.string.category_other);
    }

    /**
     * The demo site (the discovery screen's Demo, the site page's tap), on the dashboard's heating
     * list (its OTHER list reads the demo devices of no room, so it is empty).
     */
    public static DetailScreens demo() {
        ActivityController<v2_DashBoardActivity> dashboard = Robolectric.buildActivity(v2_DashBoardActivity.class, App.demo()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return new DetailScreens(dashboard, R.string.category_thermostat);
    }

    /** Leaves no screen polling for the next tests. */
    public void close() {
        dashboard.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return host.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
    }

    /** The device's row of the drawer's list (Back first from a detail screen), scrolled into view. */
    public View row(String deviceKey) {
        if (shown() != this.list) {
            host.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        App.until("the device list", () -> shown() == this.list && this.list.isResumed());
        ListView list = this.list.getView().findViewById(R.id.device_global_liste);
        int[] at = {-1};
        App.until("the row of " + deviceKey, () -> {
            for (int i = 0; at[0] < 0 && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i) instanceof StockedDevice && deviceKey.equals(((StockedDevice) list.getAdapter().getItem(i)).getDeviceKey()))
                    at[0] = i;
            return at[0] >= 0 && !list.isLayoutRequested() && App.toward(list, at[0]);
        });
        return list.getChildAt(at[0] - list.getFirstVisiblePosition());
    }

    /** Taps the device's edit button: the detail fragment the dashboard then shows. */
    @SuppressWarnings("unchecked")
    public <F extends Fragment> F open(String deviceKey) {
        click(row(deviceKey).findViewById(R.id.ivEdit_button));
        App.until("the detail screen", () -> shown() != list && shown() != null && shown().isResumed()
                && shown().getView() != null && shown().getView().getHeight() > 0);
        return (F) shown();
    }

    /** Large-landscape: taps the device's row; the detail view the pane beside the list then shows. */
    @SuppressWarnings("unchecked")
    public <V extends View> V pane(String deviceKey) {
        ViewGroup pane = list.getView().findViewById(R.id.rlDeviceDetail);
        App.until("the first row's detail view, shown once the list is in", () -> pane.getChildCount() == 1);
        click(row(deviceKey).findViewById(R.id.ibBackground));
        App.until("the detail view", () -> pane.getChildCount() == 1 && pane.getChildAt(0).getHeight() > 0);
        return (V) pane.getChildAt(0);
    }

    /**
     * A state of the device as the box stand-in holds it (index 0 unless given). The app's record
     * of what it last saw is put back, so the screen's own poll still finds the change.
     */
    public String state(String deviceKey, DeviceStateEnum state, int... index) {
        DeviceDescriptor seen = ResourcesSingleton.getInstance().getDevice(deviceKey);
        try {
            return App.state(host, deviceKey, state, index.length == 0 ? 0 : index[0]);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            if (seen != null)
                ResourcesSingleton.getInstance().storeDevice(seen);
        }
    }

    /** Waits until the box stand-in holds the value (an action is sent in the background). */
    public void atBox(String deviceKey, DeviceStateEnum state, String value, int... index) {
        App.until(state + " = " + value + " at the box", () -> value.equals(state(deviceKey, state, index)));
    }

    /** Asserts what a user sees of a view: shown, within the window, and at least that many dp wide and high (1 px at least). */
    public static void onScreen(View view, float dp) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        float density = view.getResources().getDisplayMetrics().density;
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || view.getWidth() < dp * density || view.getHeight() < dp * density
                || at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > window.getWidth() || at[1] + view.getHeight() > window.getHeight())
            throw new AssertionError("not shown within " + window.getWidth() + "x" + window.getHeight() + " px at " + dp + " dp or more: "
                    + view + " at " + at[0] + "," + at[1] + ", " + view.getWidth() + "x" + view.getHeight() + " px");
    }

    public static void click(View view) {
        App.tap(view);
    }

    /** A finger put down and lifted at (x, y) on a view. */
    public static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn from the middle of a view's left edge by dy px (dy < 0: up), as one scrolls a screen. */
    public static void swipe(View view, float dy) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + 100 * i, actions[i], 4, y + dy * Math.min(i, 2) / 2, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's poll bring the box's state (every 3 s, held 3 s after an action). */
    public static void nextRefresh() {
        long end = System.currentTimeMillis() + 7000;
        App.until("the next refresh", () -> System.currentTimeMillis() > end);
    }
}
