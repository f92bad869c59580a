/*
 * Supplies the View to show for each tab position.
 */
package com.belritix.smartlib.activities.adapter;

import android.view.View;

public interface TabsAdapter {
    View getView(int position);
}
