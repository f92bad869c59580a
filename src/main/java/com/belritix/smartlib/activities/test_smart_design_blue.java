/*
 * Repaints the toolbar and status bar from three scenario views and runs a timed overlay that is
 * revealed in a circle and dismissed by touch, with debug logging of lifecycle and touch events.
 * onCreate wires each scenario view to set an action bar background and, on Lollipop and later, a
 * status bar colour. It then applies the coppery gradient that the third scenario also uses.
 * onStart posts featureDiscoveryRunnable, which reveals vgFeatureDiscovery after 500 ms; touching
 * the overlay collapses it, and onStop cancels a show that has not run yet. No view here is
 * null-checked, so the layout must contain every id looked up.
 */
package com.belritix.smartlib.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;

import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;

public class test_smart_design_blue extends AppCompatActivity {

    private View vgFeatureDiscovery;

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
        setContentView(R.layout.activity_test_smart_design_blue);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        View first = findViewById(R.id.ivScenario1);
        View second = findViewById(R.id.ivScenario2);
        View third = findViewById(R.id.ivScenario3);

        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Green action bar paired with the blue-dark colour on the status bar; the other
                // two scenarios use coppery shades for both.
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(test_smart_design_blue.this, R.color.dd_2017_theme_green)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    // setStatusBarColor only takes effect while the window draws the system bar
                    // backgrounds, so the flag is added before each colour change, and it is never
                    // cleared afterwards.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(test_smart_design_blue.this, R.color.dd_2017_theme_blue_dark));
                }
            }
        });

        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(test_smart_design_blue.this, R.color.material_2016_theme_coppery_light)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(test_smart_design_blue.this, R.color.material_2016_theme_coppery_dark));
                }
            }
        });

        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LEFT_RIGHT fades from the light coppery colour at the left edge to the dark one
                // at the right.
                getSupportActionBar().setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[] {
                                ContextCompat.getColor(test_smart_design_blue.this, R.color.material_2016_theme_coppery_light),
                                ContextCompat.getColor(test_smart_design_blue.this, R.color.material_2016_theme_coppery_dark) }));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(test_smart_design_blue.this, R.color.material_2016_theme_coppery_dark));
                }
            }
        });

        // The look on opening matches the third scenario, so tapping that one changes nothing
        // visible until another scenario has been chosen.
        getSupportActionBar().setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {
                        ContextCompat.getColor(this, R.color.material_2016_theme_coppery_light),
                        ContextCompat.getColor(this, R.color.material_2016_theme_coppery_dark) }));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.material_2016_theme_coppery_dark));
        }

        vgFeatureDiscovery = findViewById(R.id.vgFeatureDiscovery);
        vgFeatureDiscovery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getAction gives the raw action code, for example 0 for a press, 2 for a move and
                // 1 for a release, so one gesture logs several lines and calls hide for each.
                Log.d("LD_TAG", "SMART | BLUE onTouch " + motionEvent.getAction());
                hideMainMenuBar();
                // false leaves the touch unconsumed, so it still reaches the view's own handling.
                return false;
            }
        });

        Log.d("LD_TAG", "SMART | BLUE onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Calls the override below directly, so its log line appears on every start as well as
        // when the framework attaches the window.
        onAttachedToWindow();
        Log.d("LD_TAG", "SMART | BLUE onStart");
        // Re-posted on each start, so returning to the screen shows the overlay again after 500
        // ms.
        mHandler.postDelayed(featureDiscoveryRunnable, 500);
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        Log.d("LD_TAG", "SMART | BLUE onAttachedToWindow");
    }

    @Override
    protected void onStop() {
        Log.d("LD_TAG", "SMART | BLUE onStop");
        // Removes only a show that is still waiting; an animation already started keeps running.
        mHandler.removeCallbacks(featureDiscoveryRunnable);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.test_dashboard_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_edit) {
            // action_edit is consumed without doing anything; other items go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showMainMenuBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = DimensionHelper.convertOneDpToPixel((float)360, this);
            int cy = DimensionHelper.convertOneDpToPixel((float)360, this);
            // Both coordinates come from the same call, so the radius is twice that value: a
            // helper result of 720 gives centre (720, 720) and radius 1440.
            int finalRadius = Math.max(cx * 2, cy * 2);

            Animator ca = ViewAnimationUtils.createCircularReveal(vgFeatureDiscovery, cx, cy, 0, finalRadius);
            // Visible only after the animator exists and before it starts, so the overlay first
            // appears already clipped to radius 0.
            vgFeatureDiscovery.setVisibility(View.VISIBLE);
            ca.setDuration(300);
            ca.start();
        } else {
            vgFeatureDiscovery.setVisibility(View.VISIBLE);
        }
    }

    private void hideMainMenuBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = DimensionHelper.convertOneDpToPixel((float)360, this);
            int cy = DimensionHelper.convertOneDpToPixel((float)360, this);
            // cx * 2 equals the show radius because cx and cy are equal, so the collapse begins at
            // the circle the reveal ended on.
            int initialRadius = cx * 2;

            Animator ca = ViewAnimationUtils.createCircularReveal(vgFeatureDiscovery, cx, cy, initialRadius, 0);
            ca.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // GONE is set at the end, so the shrinking circle stays visible for the whole
                    // 300 ms.
                    vgFeatureDiscovery.setVisibility(View.GONE);
                }
            });
            ca.setDuration(300);
            ca.start();
        } else {
            // Before Lollipop there is no circular reveal, so the overlay disappears at once.
            vgFeatureDiscovery.setVisibility(View.GONE);
        }
    }

}
