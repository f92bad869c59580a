package com.belritix.smartlib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.belritix.smartlib.R;
import com.belritix.smartlib.base.MainActivityFragment;

/**
 * Test host for the drawer's screens while v2_DashBoardActivity is out of the build: the
 * dashboard's own layout (toolbar as action bar, content frame) on its base class; {@link #show}
 * puts a screen in the frame as the drawer's selectItem does.
 */
public class ListsHost extends MainActivityFragment {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_dashboard);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    public void show(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_content_frame, fragment, tag)
                .addToBackStack("dashboard").commit();
        getSupportFragmentManager().executePendingTransactions();
    }
}
