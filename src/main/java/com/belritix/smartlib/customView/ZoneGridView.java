/*
 * A GridView that changes only touch interception and keeps the three standard constructors, so it
 * can be created in code or inflated from XML with or without a style.
 */
package com.belritix.smartlib.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class ZoneGridView extends GridView {

    public ZoneGridView(Context context) {
        super(context);
    }

    public ZoneGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoneGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Never intercept, so touches always reach the child views
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }
}
