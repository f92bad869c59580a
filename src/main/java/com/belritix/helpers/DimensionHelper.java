package com.belritix.helpers;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ScrollView;

/**
 * Screen dimension conversions, and the frame a settings page is shown in.
 */
public final class DimensionHelper {

    private DimensionHelper() {
    }

    /** dp to whole pixels at the screen's density, rounded. Example: 20 dp at density 3 gives 60. */
    public static int convertOneDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A settings page's view in the frame settings are shown in: one that scrolls, 16 dp around its content. */
    public static View getSettingsDisplayLayout(View view, FragmentActivity activity) {
        ScrollView frame = new ScrollView(activity);
        int padding = convertOneDpToPixel(16, activity);
        frame.setPadding(padding, padding, padding, padding);
        frame.addView(view);
        return frame;
    }
}
