package com.belritix.helpers;

import android.content.Context;

/**
 * Screen dimension conversions.
 */
public final class DimensionHelper {

    private DimensionHelper() {
    }

    /** dp to whole pixels at the screen's density, rounded. Example: 20 dp at density 3 gives 60. */
    public static int convertOneDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
