/*
 * Opens and closes a controls panel over a scrolling page. Tapping the floating button reveals
 * vgControlsCols in a growing circle and removes the button. Any scroll of nsvMainLayout shrinks
 * the panel away and brings the button back. Both directions centre the circle 44 helper units in
 * from the panel's bottom-right corner and read the panel's size at call time, so they need it to
 * be laid out first.
 */
package com.belritix.smartlib.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageButton;

import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;

public class test_smart_design_content_edit2 extends AppCompatActivity {

    private NestedScrollView nsvMainLayout;
    private View vgControlsCols;
    private ImageButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_test_smart_design_content_edit2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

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
                // Runs on every scroll step, even when the panel is already hidden. true shows
                // the FAB again once the panel is hidden.
                hideMainMenuBar(true);
            }
        });
    }

    private void showMainMenuBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The centre is inset from the right and bottom edges: a 1080 by 600 panel with a
            // helper result of 88 gives (992, 512), and the radius below is 1080.
            int cx = vgControlsCols.getWidth() - DimensionHelper.convertOneDpToPixel((float)44, this);
            int cy = vgControlsCols.getHeight() - DimensionHelper.convertOneDpToPixel((float)44, this);
            int finalRadius = Math.max(vgControlsCols.getWidth(), vgControlsCols.getHeight());

            Animator ca = ViewAnimationUtils.createCircularReveal(vgControlsCols, cx, cy, 0, finalRadius);
            // The button goes at once while the panel grows over 200 ms.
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
            // Uses the width alone, whereas the reveal ends at the larger of width and height.
            int initialRadius = vgControlsCols.getWidth();

            Animator ca = ViewAnimationUtils.createCircularReveal(vgControlsCols, cx, cy, initialRadius, 0);
            ca.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // INVISIBLE, not GONE, keeps the panel measured and laid out, so getWidth and
                    // getHeight still hold its size at the next reveal.
                    vgControlsCols.setVisibility(View.INVISIBLE);
                    // showFab is final so the listener can read it when the animation ends; the
                    // button returns only after the panel has closed.
                    if (showFab) fab.setVisibility(View.VISIBLE);
                }
            });
            ca.setDuration(200);
            ca.start();
        } else {
            // Before Lollipop the panel and the button switch at once, with no animation.
            vgControlsCols.setVisibility(View.INVISIBLE);
            if (showFab) fab.setVisibility(View.VISIBLE);
        }
    }

}
