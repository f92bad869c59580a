/*
 * Shows an overlay half a second after the screen starts and removes it as soon as it is touched.
 * On Lollipop and later this uses a circular reveal; before that it simply switches visibility.
 * onStart posts featureDiscoveryRunnable on the main-thread handler, which calls showMainMenuBar,
 * and onStop removes it again. The overlay's touch listener calls hideMainMenuBar, and both
 * animations use the same centre and radius. The null checks on vgFeatureDiscovery let a layout
 * without the overlay run with no overlay at all.
 */
package com.belritix.smartlib.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;

public class test_smart_design extends AppCompatActivity {

    /**
     * Looked up in onCreate and null if the layout lacks it; every use here checks for that first.
     */
    private View vgFeatureDiscovery;

    /**
     * Bound to the main looper, so the delayed runnable touches views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable featureDiscoveryRunnable = new Runnable(){
        public void run() {
            showMainMenuBar();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_test_smart_design);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        View vOpak = findViewById(R.id.vOpak);

        vgFeatureDiscovery = findViewById(R.id.vgFeatureDiscovery);
        if (vgFeatureDiscovery != null) {
            vgFeatureDiscovery.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false leaves the event unconsumed, and hide runs for each touch
                    // event that reaches the overlay, not only the first press.
                    hideMainMenuBar();
                    return false;
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        onAttachedToWindow();

        if (vgFeatureDiscovery != null) {
            // Posted again on every start, so coming back to this screen shows the overlay once
            // more after 500 ms.
            mHandler.postDelayed(featureDiscoveryRunnable, 500);
        }
    }

    @Override
    protected void onStop() {
        // Drops a show that is still pending so it cannot run after the screen stops; a reveal
        // that has already started keeps running.
        mHandler.removeCallbacks(featureDiscoveryRunnable);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.test_dashboard_menu, menu);
        MenuItem mi = menu.findItem(R.id.action_edit);
        // Replaces whatever icon the menu resource gives action_edit.
        mi.setIcon(R.drawable.ic_tune_white_24dp);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_edit) {
            // action_edit is consumed without doing anything; every other item, the Up button
            // included, goes to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showMainMenuBar() {
        if (vgFeatureDiscovery == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = DimensionHelper.convertOneDpToPixel((float)360, this);
            int cy = DimensionHelper.convertOneDpToPixel((float)360, this);
            // cx and cy come from the same call, so the radius is twice that value: if the helper
            // returns 720, the centre is (720, 720) and the circle grows to 1440.
            int finalRadius = Math.max(cx * 2, cy * 2);

            Animator ca = ViewAnimationUtils.createCircularReveal(vgFeatureDiscovery, cx, cy, 0, finalRadius);
            // Made visible after the animator is built but before it starts, so the first frame
            // drawn is already clipped to radius 0.
            vgFeatureDiscovery.setVisibility(View.VISIBLE);
            ca.setDuration(300);
            ca.start();
        } else {
            vgFeatureDiscovery.setVisibility(View.VISIBLE);
        }
    }

    private void hideMainMenuBar() {
        if (vgFeatureDiscovery == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = DimensionHelper.convertOneDpToPixel((float)360, this);
            int cy = DimensionHelper.convertOneDpToPixel((float)360, this);
            // Equals the show radius because cx equals cy, so the collapse starts from the circle
            // the reveal ended on.
            int initialRadius = cx * 2;

            Animator ca = ViewAnimationUtils.createCircularReveal(vgFeatureDiscovery, cx, cy, initialRadius, 0);
            ca.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // GONE only after the circle has shrunk to 0, so the shrinking overlay stays
                    // on screen for the full 300 ms.
                    vgFeatureDiscovery.setVisibility(View.GONE);
                }
            });
            ca.setDuration(300);
            ca.start();
        } else {
            vgFeatureDiscovery.setVisibility(View.GONE);
        }
    }

}
