/*
 * A ViewPager that builds a GestureDetector when constructed, using a scroll listener that reports
 * whether a drag is more vertical than horizontal. Both constructors call configuration so that
 * the detector exists in every instance.
 */
package com.belritix.smartlib.customView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ZoneViewPager extends ViewPager {
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    public ZoneViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        configuration(context);
    }

    public ZoneViewPager(Context context) {
        super(context);
        configuration(context);
    }

    private void configuration(Context context) {
        gestureDetector = new GestureDetector(context, new YSwipeDectector());
    }

    public class YSwipeDectector extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // True only when the vertical distance is strictly larger; an exactly diagonal move
            // returns false.
            return Math.abs(distanceX) < Math.abs(distanceY);
        }
    }

    public class XSwipeDetector extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The reverse test: true only for drags that are more horizontal than vertical.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }
}
