package com.belritix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.belritix.core.CommonMainActivity;
import com.belritix.smartlib.R;

/**
 * For the tests, until v2_DashBoardActivity compiles: its two frames, a drawer entry's screen
 * put in the content frame as selectItem does, and the visio page shown and hidden over it as its
 * OnVisioEvent does.
 */
public class DashboardHost extends CommonMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.dashboard_content_frame);
        FrameLayout dialogs = new FrameLayout(this);
        dialogs.setId(R.id.flDialogContainer);
        root.addView(content);
        root.addView(dialogs);
        setContentView(root);
    }

    /** A drawer entry's screen, as selectItem shows it. */
    public void show(Fragment screen) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack("dashboard", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(R.id.dashboard_content_frame, screen).addToBackStack("dashboard").commit();
        fm.executePendingTransactions();
    }

    /** The screen in the content frame. */
    public Fragment current() {
        return getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
    }
}
