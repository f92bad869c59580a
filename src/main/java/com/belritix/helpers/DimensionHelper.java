package com.belritix.helpers;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Screen dimension conversions, and the view a settings page is shown as.
 */
public final class DimensionHelper {

    private DimensionHelper() {
    }

    /** dp to whole pixels at the screen's density, rounded. Example: 20 dp at density 3 gives 60. */
    public static int convertOneDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The view a settings page is shown as: the page itself. */
    public static View getSettingsDisplayLayout(View view, FragmentActivity activity) {
        return view;
    }
}
