package com.belritix.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import data.Session;

import model.state.DeviceStateEnum;

import com.belritix.smartlib.activities.SplashScreen;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.activities.v2_SiteDiscoverActivity;
import com.belritix.smartlib.activities.v2_SiteListActivity;
import com.belritix.smartlib.asynchronous.LoginToSiteTask;
import com.belritix.smartlib.asynchronous.v2_RefreshDeviceTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.DetailScreens;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.stubs.box.BoxStandIn;
import com.belritix.stubs.box.DiscoveryResponder;
import com.belritix.stubs.box.UpdateServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Runs the app as a user would, for the tests: the box and update-server stand-ins on the app's
 * ports (started once), the main looper run until something happens, the screen the app opened
 * next, what a screen shows, and its picture.
 */
public final class App {

    private App() {
    }

    /**
     * The box (8443, 8080, discovery on udp 8092) and the update server (9443), started once per JVM
     * (a system property remembers it across Robolectric's sandboxes). When another test run on this
     * machine holds those ports, its stand-ins (the same code and seed) serve.
     */
    public static synchronized void box() throws Exception {
        if (System.getProperty("belritix.box.started") != null)
            return;
        File root = new File(System.getProperty("user.dir"));
        try {
            BoxStandIn box = BoxStandIn.start(root, BoxStandIn.HTTPS_PORT, BoxStandIn.HTTP_PORT);
            UpdateServerStandIn update = UpdateServerStandIn.start(root, BoxStandIn.UPDATE_PORT);
            box.reportTo(update);
            box.answerDiscovery(DiscoveryResponder.PORT);
        } catch (java.net.BindException e) {
            new java.net.Socket("127.0.0.1", BoxStandIn.HTTPS_PORT).close();
        }
        System.setProperty("belritix.box.started", "true");
    }

    /**
     * Alice's login to that box stand-in over the remote access (LoginToSiteTask, as a site page's tap
     * runs it), then the dashboard that the login opens. The site is reached at the box's own port,
     * not through the update server (which knows the box on the app's fixed ports).
     */
    public static ActivityController<v2_DashBoardActivity> dashboard(BoxStandIn box) throws Exception {
        login(box);
        ActivityController<v2_DashBoardActivity> dashboard = Robolectric.buildActivity(v2_DashBoardActivity.class).setup();
        Menu menu = ((NavigationView) dashboard.get().findViewById(R.id.nav_view)).getMenu();
        until("the drawer", () -> menu.size() > 0);
        // the first open shows the services panel over the screen: a user closes it first
        View close = dashboard.get().findViewById(R.id.bServicesClose);
        if (close != null) {
            DetailScreens.onScreen(close, 24);
            click(dashboard.get(), R.id.bServicesClose);
        }
        return dashboard;
    }

    /** Alice's login to that box stand-in, as {@link #dashboard} makes it before the dashboard opens. */
    public static void login(BoxStandIn box) throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        StockedSite site = new StockedSite();
        site.setSiteKey("SITE_00000000000000000000000000000000001");
        site.setLabel("Maison");
        site.setPicture_key("PICT_00000000000000000000000000000000001");
        site.setUser("Alice");
        site.setUser_key("USER_00000000000000000000000000000000001");
        site.setUserPictureKey("PICT_00000000000000000000000000000000011");
        site.setPassword("1234");
        site.setExternalAccess("127.0.0.1");
        site.setExternalPort(String.valueOf(box.httpsPort()));
        site.setEasyLifeEnabled(false);
        app.setNetworkAccess(Session.NetworkAccessType.REMOTE);
        String pictures = NetworkManager.GeneratePrefixUrl(app, site) + "DomoBox/Picture/GetTrueContent?picture_key=";
        site.setPictureUrl(pictures + site.getPictureKey());
        site.setUserPictureUrl(pictures + site.getUserPictureKey());
        SiteDAL sites = new SiteDAL(app);
        site.setSiteID(sites.insert(site));
        sites.close();
        ResourcesSingleton.getInstance().setCurrentSite(site);
        ResourcesSingleton.getInstance().setLoginResult(new LoginToSiteTask(app, app, site, false).execute().get(60, TimeUnit.SECONDS));
    }

    /**
     * The demo site's login as a first launch reaches it: the discovery screen's Demo, then the demo
     * site's page in the site list. Its result, the intent that opens the dashboard.
     */
    public static Intent demo() {
        v2_SiteDiscoverActivity discover = Robolectric.buildActivity(v2_SiteDiscoverActivity.class,
                new Intent().putExtra(SplashScreen.FROM_SPLASHSCREEN, true)).setup().get();
        click(discover, R.id.bDemo);
        v2_SiteListActivity sites = open(v2_SiteListActivity.class);
        ViewPager pages = sites.findViewById(R.id.vpSites);
        until("the demo site's page", () -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        return started(v2_DashBoardActivity.class);
    }

    /** The shown row of a device list in {@code screen} whose name is {@code label} (or "label - room"), scrolled whole onto the screen. */
    public static View deviceRow(View screen, String label) {
        View[] row = new View[1];
        until(label, () -> (row[0] = findRow(screen, label)) != null);
        return row[0];
    }

    private static View findRow(View view, String label) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++)
                if (named(list.getChildAt(i), label))
                    return toward(list, list.getFirstVisiblePosition() + i) ? list.getChildAt(i) : null;
            // scrolls to a row further down
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (named(list.getAdapter().getView(i, null, list), label)) {
                    for (int swipes = 0; swipes < 50 && !toward(list, i); swipes++)
                        shadowOf(Looper.getMainLooper()).idle();
                    return null;
                }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static boolean named(View row, String label) {
        TextView name = row.findViewById(R.id.device_name);
        return name != null && (name.getText().toString().equals(label) || name.getText().toString().startsWith(label + " - "));
    }

    /** A finger put down on the middle of a view and lifted, through its window, as a user taps: the view shown there, its middle within the window. */
    public static void tap(View view) {
        float[] at = middle(view);
        finger(view.getRootView(), at[0], at[1], 0);
    }

    /** A finger put down on the middle of a view as {@link #tap} puts it, held still for {@code millis} (1000: past a long press) and lifted. */
    public static void hold(View view, long millis) {
        float[] at = middle(view);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        view.getRootView().dispatchTouchEvent(down);
        down.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0);
        view.getRootView().dispatchTouchEvent(up);
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The middle of a view within its window, which must show it there. */
    private static float[] middle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || x >= window.getWidth() || y >= window.getHeight() || x < 0 || y < 0)
            throw new AssertionError("can't be touched in the " + window.getWidth() + "x" + window.getHeight() + " px window: " + view + " at " + at[0] + "," + at[1]);
        return new float[] {x, y};
    }

    /** Draws a finger once along the list toward its row at {@code position}, unless the row is shown whole: whether it is. */
    public static boolean toward(AbsListView list, int position) {
        int first = list.getFirstVisiblePosition();
        View row = list.getChildAt(position - first);
        if (row != null && row.getTop() >= 0 && row.getBottom() <= list.getHeight())
            return true;
        int[] at = new int[2];
        list.getLocationInWindow(at);
        boolean up = position < first || row != null && row.getTop() < 0;
        float dy = row == null ? list.getHeight() / 2f : up ? -row.getTop() : row.getBottom() - list.getHeight();
        dy += ViewConfiguration.get(list.getContext()).getScaledTouchSlop() + 1;
        finger(list.getRootView(), at[0] + list.getWidth() / 2f, at[1] + list.getHeight() * (up ? 0.2f : 0.8f), up ? dy : -dy);
        return false;
    }

    /** Draws a finger across the scrolling view that holds {@code view} until the view is shown whole there. */
    public static void reveal(View view) {
        View scroller = (View) view.getParent();
        while (!(scroller instanceof HorizontalScrollView || scroller instanceof ScrollView || scroller instanceof NestedScrollView || scroller instanceof ListView))
            scroller = (View) scroller.getParent();
        float slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop() + 1;
        for (int tries = 0; tries < 5; tries++) {
            int[] shown = new int[2], at = new int[2];
            scroller.getLocationInWindow(shown);
            view.getLocationInWindow(at);
            int right = Math.min(shown[0] + scroller.getWidth(), scroller.getRootView().getWidth());
            int bottom = Math.min(shown[1] + scroller.getHeight(), scroller.getRootView().getHeight());
            float dx = Math.min(0, right - at[0] - view.getWidth()) + Math.max(0, shown[0] - at[0]);
            float dy = Math.min(0, bottom - at[1] - view.getHeight()) + Math.max(0, shown[1] - at[1]);
            if (dx == 0 && dy == 0)
                break;
            // the finger goes down near the far end of its way (in the middle, else, when a control there holds it, near the start edge) and stays within
            float width = right - shown[0], height = bottom - shown[1], across = tries % 2 == 0 ? 0.5f : 0.12f;
            dx = Math.max(-0.8f * width, Math.min(0.8f * width, dx + Math.signum(dx) * slop));
            dy = Math.max(-0.8f * height, Math.min(0.8f * height, dy + Math.signum(dy) * slop));
            float x = shown[0] + width * (dx < 0 ? 0.9f : dx > 0 ? 0.1f : across), y = shown[1] + height * (dy < 0 ? 0.9f : dy > 0 ? 0.1f : across);
            finger(scroller.getRootView(), x, y, dx, dy);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // an edge stretched by the finger springs back
    }

    /** Draws a finger across the pager to its next page (back: its previous one), as a user turns a page. */
    public static void turn(ViewPager pages, boolean back) {
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        finger(pages.getRootView(), at[0] + pages.getWidth() * (back ? 0.1f : 0.9f), at[1] + pages.getHeight() / 2f, (back ? 0.8f : -0.8f) * pages.getWidth(), 0);
        // the page slides in as the screen is drawn
        until("the page shown", () -> drawn(pages.getRootView()) != null && pages.getScrollX() % pages.getWidth() == 0);
    }

    /** A finger put down at (x, y) of a window, drawn dy px (dy < 0: up), held still so that nothing flings, and lifted. */
    public static void finger(View window, float x, float y, float dy) {
        finger(window, x, y, 0, dy);
    }

    public static void finger(View window, float x, float y, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        float length = (float) Math.hypot(dx, dy), slop = ViewConfiguration.get(window.getContext()).getScaledTouchSlop();
        float[] path = length == 0 ? new float[]{0, 0} : new float[]{0, Math.min(1, (slop + 1) / length), 1, 1, 1};
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long time = now + (length == 0 ? 0 : 50 * i + (i >= 3 ? 300 : 0));
            MotionEvent event = MotionEvent.obtain(now, time, action, x + dx * path[i], y + dy * path[i], 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 1));
    }

    /** A device's state as the box (in demo, the DEMO tables) holds it, as the app's refresh reads it: its value of that index. */
    public static String state(AppCompatActivity activity, String device, DeviceStateEnum state, int index) throws Exception {
        DeviceDescriptor descriptor = new v2_RefreshDeviceTask(activity, device).execute().get(10, TimeUnit.SECONDS);
        assertNotNull(descriptor);
        return descriptor.getState(state.toString()).getValue(index).getValue();
    }

    /** Taps the dashboard's drawer entry of that title (R.string.dashboard_favorites, category_other, …). */
    public static void drawer(Activity dashboard, int entry) {
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        until("the drawer", () -> menu.findItem(entry) != null);
        menu.performIdentifierAction(entry, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) while background work goes on, until the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app started (waiting for it), which must be {@code screen}: its intent. */
    public static Intent started(Class<? extends Activity> screen) {
        return started(screen.getName());
    }

    public static Intent started(String screen) {
        final Intent[] intent = new Intent[1];
        until(screen, () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen, intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Opens the next screen the app started, which must be {@code screen}. */
    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, started(screen));
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The phone on Wi-Fi network {@code ssid}, which WifiInfo reports in quotes (by default Robolectric's phone is on mobile data only). */
    public static void wifi(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Taps an entry of the screen's toolbar menu, as the menu does (its click listener, else the screen's handler). */
    public static void menu(Activity activity, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    public static void click(Activity activity, int view) {
        activity.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of a dialog. */
    public static void button(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list that shows {@code text}. */
    public static void row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            collect(row, texts, false);
            if (texts.toString().contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + text);
    }

    /** The texts a screen shows, and those of a dialog open over it. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            collect(dialog.getWindow().getDecorView(), out, true);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out, boolean shownOnly) {
        if (shownOnly ? !view.isShown() : view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText)
                text = ((EditText) view).getHint();
            if (text != null && text.length() > 0)
                out.append(text).append(" | ");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out, shownOnly);
    }

    /** The view drawn as the screen draws it (needs @GraphicsMode(NATIVE)). */
    public static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the view, drawn as the screen draws it, has a pixel of that colour (needs @GraphicsMode(NATIVE)). */
    public static boolean shows(View view, int colour) {
        Bitmap bitmap = drawn(view);
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        bitmap.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
        return IntStream.of(pixels).anyMatch(p -> p == colour);
    }

    /**
     * How well a text (or what a view draws) reads where the screen draws it: the most that one of its pixels
     * stands out from the screen behind it, the colour that most of its box shows (needs @GraphicsMode(NATIVE)).
     */
    public static double contrast(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        drawn(view.getRootView()).getPixels(pixels, 0, view.getWidth(), at[0], at[1], view.getWidth(), view.getHeight());
        Map<Integer, Long> counts = IntStream.of(pixels).boxed().collect(Collectors.groupingBy(p -> p, Collectors.counting()));
        int behind = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
        return counts.keySet().stream().mapToDouble(p -> ColorUtils.calculateContrast(p, behind)).max().orElse(1);
    }

    /** Waits until the screen shows its picture (ivBackground, as Glide loads it), unless its veil (vBackgroundOpacity) shows instead. */
    public static void pictured(View screen) {
        until("the picture", () -> screen.findViewById(R.id.vBackgroundOpacity).getVisibility() == View.VISIBLE
                || ((ImageView) screen.findViewById(R.id.ivBackground)).getDrawable() != null);
    }

    /** A placeholder PNG's own colour: its pixel under the middle of its top edge. */
    public static int fill(int drawable) {
        return fill(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable));
    }

    public static int fill(Bitmap png) {
        return png.getPixel(png.getWidth() / 2, 3);
    }

    /** Draws the screen into target/{name}.png (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            android.util.DisplayMetrics m = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, m.widthPixels, m.heightPixels);
        }
        Bitmap bitmap = drawn(decor);
        File file = new File(System.getProperty("user.dir"), "target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
