package com.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replacement (the library is not served by any registry): a horizontal bar of the hue circle
 * (red, yellow, green, cyan, blue, magenta, back to red) of the size it is built with. A touch
 * along the bar picks the colour under the finger: each move is told to the
 * OnColorChangedListener, the colour where the finger leaves to the OnPickingColorListener.
 */
public class ColorPickerBarView extends View {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final OnColorChangedListener onColorChangedListener;
    private final OnPickingColorListener onPickingColorListener;
    private final int barWidth;
    private final int barHeight;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;

    public ColorPickerBarView(Context context, OnColorChangedListener onColorChangedListener, OnPickingColorListener onPickingColorListener,
                              int initialColor, int width, int height) {
        super(context);
        this.onColorChangedListener = onColorChangedListener;
        this.onPickingColorListener = onPickingColorListener;
        this.color = initialColor;
        this.barWidth = Math.max(1, width);
        this.barHeight = Math.max(1, height);
        setLayoutParams(new ViewGroup.LayoutParams(barWidth, barHeight));
        barPaint.setShader(new LinearGradient(0, 0, barWidth, 0, HUES, null, Shader.TileMode.CLAMP));
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3);
        markPaint.setColor(Color.WHITE);
    }

    /** The colour at {@code x} pixels along the bar (clamped to it). */
    public int colorAt(float x) {
        float position = Math.max(0f, Math.min(1f, x / barWidth)) * (HUES.length - 1);
        int i = Math.min((int) position, HUES.length - 2);
        float t = position - i;
        int from = HUES[i], to = HUES[i + 1];
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(barWidth, barHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, barWidth, barHeight, barPaint);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float x = hsv[0] / 360f * barWidth;
        canvas.drawRect(x - 3, 0, x + 3, barHeight, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                color = colorAt(event.getX());
                if (onColorChangedListener != null) onColorChangedListener.colorChanged(color);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                color = colorAt(event.getX());
                invalidate();
                if (onPickingColorListener != null) onPickingColorListener.colorPicked(color);
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }
}
