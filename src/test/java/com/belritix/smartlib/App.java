package com.belritix.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belritix.stubs.box.BoxStandIn;
import com.belritix.stubs.box.DiscoveryResponder;
import com.belritix.stubs.box.UpdateServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a user would, for the tests: the box and update-server stand-ins on the app's
 * ports (started once), the main looper run until something happens, the screen the app opened
 * next, what a screen shows, and its picture.
 */
public final class App {

    private static BoxStandIn box;

    private App() {
    }

    /** The box (8443, 8080, discovery on udp 8092) and the update server (9443), started once per run. */
    public static synchronized BoxStandIn box() throws Exception {
        if (box == null) {
            File root = new File(System.getProperty("user.dir"));
            box = BoxStandIn.start(root, BoxStandIn.HTTPS_PORT, BoxStandIn.HTTP_PORT);
            box.reportTo(UpdateServerStandIn.start(root, BoxStandIn.UPDATE_PORT));
            box.answerDiscovery(DiscoveryResponder.PORT);
        }
        return box;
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

    public static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    public static void click(Activity activity, int view) {
        activity.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a screen shows, and those of a dialog open over it. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            collect(dialog.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown())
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
                collect(((ViewGroup) view).getChildAt(i), out);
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
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("user.dir"), "target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
