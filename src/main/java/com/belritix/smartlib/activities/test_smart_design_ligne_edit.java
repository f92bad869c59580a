/*
 * Colours the toolbar with a left-to-right coppery gradient and, on Lollipop and later, the status
 * bar with the dark coppery shade, then toggles a controls panel over a scrolling page. Tapping
 * the floating button runs showMainMenuBar, which grows vgControlsCols in a circle and removes the
 * button. Each scroll change of nsvMainLayout runs hideMainMenuBar(true), which shrinks the panel
 * to INVISIBLE and then shows the button. Both animations read the panel's current width and
 * height, so they assume it has already been laid out.
 */
package com.belritix.smartlib.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;

public class test_smart_design_ligne_edit extends AppCompatActivity {

    private NestedScrollView nsvMainLayout;
    private View vgControlsCols;
    private ImageButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_test_smart_design_ligne_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Relies on the toolbar having just been set as the support action bar; without that,
        // getSupportActionBar would return null here.
        getSupportActionBar().setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {
                        ContextCompat.getColor(this, R.color.material_2016_theme_coppery_light),
                        ContextCompat.getColor(this, R.color.material_2016_theme_coppery_dark) }));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor takes effect only while this flag is set on the window.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.material_2016_theme_coppery_dark));
        }

        nsvMainLayout = (NestedScrollView)findViewById(R.id.nsvMainLayout);
        vgControlsCols = findViewById(R.id.vgControlsCols);
        fab = (ImageButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMainMenuBar();
            }
        });
        nsvMainLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int i, int i1, int i2, int i3) {
                // Fires on every scroll change, even when the panel is already hidden. true
                // restores the FAB once the panel has closed.
                hideMainMenuBar(true);
            }
        });
    }

    private void showMainMenuBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The centre sits 44 helper units in from the right and bottom edges: a 720 by 400
            // panel with a helper result of 88 gives (632, 312), and the radius is 720.
            int cx = vgControlsCols.getWidth() - DimensionHelper.convertOneDpToPixel((float)44, this);
            int cy = vgControlsCols.getHeight() - DimensionHelper.convertOneDpToPixel((float)44, this);
            int finalRadius = Math.max(vgControlsCols.getWidth(), vgControlsCols.getHeight());

            Animator ca = ViewAnimationUtils.createCircularReveal(vgControlsCols, cx, cy, 0, finalRadius);
            // The button is removed at once; the panel becomes visible before start, so its first
            // frame is clipped to radius 0.
            fab.setVisibility(View.GONE);
            vgControlsCols.setVisibility(View.VISIBLE);
            ca.setDuration(200);
            ca.start();
        } else {
            vgControlsCols.setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);
        }
    }

    private void hideMainMenuBar(final boolean showFab) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = vgControlsCols.getWidth() - DimensionHelper.convertOneDpToPixel((float)44, this);
            int cy = vgControlsCols.getHeight() - DimensionHelper.convertOneDpToPixel((float)44, this);
            // Uses the width alone, whereas the reveal ended at the larger of width and height.
            int initialRadius = vgControlsCols.getWidth();

            Animator ca = ViewAnimationUtils.createCircularReveal(vgControlsCols, cx, cy, initialRadius, 0);
            ca.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // INVISIBLE keeps the panel laid out, so its size is still known at the next
                    // reveal.
                    vgControlsCols.setVisibility(View.INVISIBLE);
                    // The button comes back only after the 200 ms collapse has finished.
                    if (showFab) fab.setVisibility(View.VISIBLE);
                }
            });
            ca.setDuration(200);
            ca.start();
        } else {
            // Before Lollipop there is no circular reveal, so both changes happen at once.
            vgControlsCols.setVisibility(View.INVISIBLE);
            if (showFab) fab.setVisibility(View.VISIBLE);
        }
    }

}
