package com.belritix.smartlib.customView;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line, end-ellipsized TextView that shrinks its text size while the last line is
 * ellipsized, down to a floor of 5 px.
 */
public class SingleLineTextView  extends TextView
{
    /**
     * Text size last set by the caller, in px. It starts at the 5 px floor, so the first measure
     * records the real size.
     */
    private float maxSize = 5;

    /** Text size in px after this view's own last resize, or -1 before the first measure. */
    private float appliedSize = -1;

    public SingleLineTextView(Context context, AttributeSet set, int defStyleAttr)
    {
        super(context, set, defStyleAttr);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public SingleLineTextView(Context context, AttributeSet set)
    {
        super(context, set);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public SingleLineTextView(Context context)
    {
        super(context);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float textSize = getTextSize();
        // Restoring the largest size before each measure lets text grow back when more width is
        // available. For example, 40 px shrunk to 30 px is reset to 40 px, then shrunk again only
        // if still needed.
        if (textSize > maxSize || textSize != appliedSize)
            maxSize = textSize;
        else if (maxSize > textSize)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize);
        appliedSize = getTextSize();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        onMeasureRecusive(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onMeasureRecusive(int widthMeasureSpec, int heightMeasureSpec)
    {
        Layout layout = getLayout();
        if (layout == null)
            return;

        int lines = layout.getLineCount();
        if (lines <= 0)
            return;

        int ellipsisCount = layout.getEllipsisCount(lines - 1);
        if (ellipsisCount > 0)
        {
            float textSize = getTextSize();

            // textSize is already expressed in pixels
            if (textSize <= 5)
                return;

            int shrink = Math.min(10, ellipsisCount * 2); // shrink by 2 px per ellipsized character, at most 10 px per pass
            // Each pass lowers the size by at least 2 px or clamps it to 5 px, so the recursion
            // ends. For example, 20 px with 3 ellipsized characters becomes 14 px.
            if (textSize - shrink < 5)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 5);
            else
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - Math.min(10, shrink));
            appliedSize = getTextSize();
            // Re-measures so the layout reflects the new size before the next ellipsis check.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            onMeasureRecusive(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
