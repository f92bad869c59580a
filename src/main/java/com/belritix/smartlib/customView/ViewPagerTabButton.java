package com.belritix.smartlib.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A pager tab: a button showing the tab's icon above its text (compound drawables) and
 * described for accessibility by its content description.
 */
public class ViewPagerTabButton extends Button {

    public ViewPagerTabButton(Context context) {
        super(context);
    }

    public ViewPagerTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerTabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
