/*
 * Turns a stock SeekBar upright by swapping width and height when it is measured and sized, then
 * rotating the canvas before the base class draws. Vertical touches are turned into progress here
 * instead of by the base class, so this class also reports start, change and stop to the listener.
 */
package com.belritix.smartlib.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: drawn turned a quarter turn, its minimum at the bottom, and moved by
 * a finger sliding up and down (the slat angle of a blind).
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * A copy is kept because onTouchEvent never passes events to the base class, which would
     * otherwise be the one to notify the listener.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base lays its track along its width, so it is given the swapped size.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base measures with the specs swapped, and its result is swapped back so the view
        // takes the upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Turning the canvas -90 degrees and shifting it by the height puts the base's horizontal
        // drawing inside the upright bounds, with progress growing upward.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /** Sets the progress and moves the thumb to it at once. */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Re-running onSizeChanged with the current size makes the base place the thumb again for
        // the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                setPressed(true);
                // fall through: the thumb follows the finger from the first touch
            case MotionEvent.ACTION_MOVE:
                // The top is max and the bottom is 0: with max 100 and height 200, y=50 gives
                // 100-25=75. Math.max(1, ...) avoids dividing by zero while the height is 0.
                int progress = getMax() - (int) (getMax() * event.getY() / Math.max(1, getHeight()));
                // Touches beyond the ends are clamped: y=-10 gives 105, which is kept to 100.
                progress = Math.max(0, Math.min(getMax(), progress));
                setProgress(progress);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (listener != null) listener.onProgressChanged(this, progress, true);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }
        return true;
    }
}
