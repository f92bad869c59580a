/*
 * A CoordinatorLayout behavior that hides the floating action button while its content scrolls
 * down and brings it back on upward scroll. It accepts every purely vertical nested scroll, and
 * the layout then reports how much each scroll step consumed. The (Context, AttributeSet)
 * constructor is the form CoordinatorLayout uses when a behavior is named in layout XML.
 */
package com.belritix.smartlib.customView;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hides the floating action button while scrolling down and shows it again when scrolling up.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior
{
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs){
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Returning true for the vertical axis is what makes CoordinatorLayout forward the later
        // onNestedScroll calls.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // The visibility checks stop hide and show from being called again while the button is
        // already in that state.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }
}
