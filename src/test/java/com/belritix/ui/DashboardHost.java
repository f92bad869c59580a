package com.belritix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.belritix.core.CommonMainActivity;
import com.belritix.core.sip.VisioPage;
import com.belritix.smartlib.R;
import com.telletor.itydom.tabs.home.video.TycamAccessPlayerFragment;

import data.visio.VisioData;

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
        setOnVisioEvent(new OnVisioEvent() {
            @Override
            public void onShowVisio(String visiophone, long site_id, String info) {
                final VisioPage page = VisioPage.newInstance(VisioData.getInstance().getVisiophone(), visiophone, site_id, info);
                page.setOnVisioEventListener(new VisioPage.OnVisioEventListener() {
                    @Override
                    public void onHideVisio() {
                        hideVisio();
                    }
                });
                getSupportFragmentManager().beginTransaction().add(R.id.flDialogContainer, page, "visio_fragment").commit();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page.loadWidgetData();
                    }
                });
            }

            @Override
            public void hideVisio() {
                Fragment page = getSupportFragmentManager().findFragmentByTag("visio_fragment");
                if (page != null) {
                    getSupportFragmentManager().beginTransaction().remove(page).commit();
                }
            }
        });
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

    /** The Tycam player's permission answer, handed on as the dashboard does. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100117 && current() instanceof TycamAccessPlayerFragment) {
            current().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
