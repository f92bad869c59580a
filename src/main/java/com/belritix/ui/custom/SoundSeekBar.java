package com.belritix.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

/**
 * Volume bar that tells a tap from a drag. A drag moves the thumb as a plain SeekBar does and
 * reports through its OnSeekBarChangeListener; a tap (finger lifted without moving) sets the
 * progress at the tapped place and reports it through the OnTapChangeListener alone. Every
 * gesture is framed by onTapStartChangeListener and onTapStopChangeListener.
 */
public class SoundSeekBar extends SeekBar {

    public interface OnTapChangeListener {
        /**
         * A finger went down on the bar.
         *
         * @return true when the listener takes the gesture over: the bar then leaves its progress
         * alone until the finger is lifted
         */
        boolean onTapStartChangeListener(SoundSeekBar tapChangeSeekBar);

        /** A tap set the progress. */
        void onTapChangeProgressListener(SoundSeekBar tapChangeSeekBar, int progress);

        /** The finger was lifted. */
        void onTapStopChangeListener(SoundSeekBar tapChangeSeekBar);
    }

    private OnTapChangeListener tapListener;
    private float downX;
    private boolean inGesture;
    private boolean dragging;
    private boolean takenOver;

    public SoundSeekBar(Context context) {
        super(context);
    }

    public SoundSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTapChangeListener(OnTapChangeListener listener) {
        tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                inGesture = true;
                dragging = false;
                downX = event.getX();
                takenOver = tapListener != null && tapListener.onTapStartChangeListener(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!inGesture || takenOver) {
                    return true;
                }
                if (!dragging && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    MotionEvent down = MotionEvent.obtain(event);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    down.setLocation(downX, event.getY());
                    super.onTouchEvent(down);
                    down.recycle();
                }
                return !dragging || super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!inGesture) {
                    return true;
                }
                inGesture = false;
                if (dragging) {
                    super.onTouchEvent(event);
                } else if (!takenOver && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setProgress(progressAt(event.getX()));
                    if (tapListener != null) tapListener.onTapChangeProgressListener(this, getProgress());
                }
                if (tapListener != null) tapListener.onTapStopChangeListener(this);
                return true;
            default:
                return true;
        }
    }

    /** The progress at x along the bar, between 0 and the maximum. */
    private int progressAt(float x) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return getProgress();
        }
        int progress = Math.round(getMax() * (x - getPaddingLeft()) / available);
        return Math.max(0, Math.min(getMax(), progress));
    }
}
