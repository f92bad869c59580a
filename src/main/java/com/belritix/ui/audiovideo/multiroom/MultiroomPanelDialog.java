package com.belritix.ui.audiovideo.multiroom;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.smartlib.activities.adapter.SonosPagerAdapter;

/**
 * A panel of a multiroom player's coordinator (playlist, explorer or groups), as the Sonos panels
 * of SonosPagerAdapter show and drive it for that player. The adapter builds each panel in a page
 * of a pager; the dialog shows its one panel alone, so it takes that page out of a pager of its
 * own. It floats (show) or fills flDialogContainer (added as a fragment), on the plain white of the
 * app's other dialogs; either way the dismiss listener hears when it goes away.
 */
public abstract class MultiroomPanelDialog extends DialogFragment {

    static final String ARG_COORDINATOR_KEY = "coordinator_key";

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener onDismissListener;
    private FrameLayout container;
    protected SonosPagerAdapter panels;
    protected View panel;

    /** The panel's page in SonosPagerAdapter: 0 playlist, 1 explorer, 3 groups. */
    protected abstract int getPanelPosition();

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    protected String getCoordinatorKey() {
        return getArguments().getString(ARG_COORDINATOR_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(getActivity());
        container.setBackgroundColor(Color.WHITE);
        showPanel();
        return container;
    }

    /** (Re)builds the panel for the current coordinator. */
    protected void showPanel() {
        if (container == null) return;
        container.removeAllViews();
        panels = new SonosPagerAdapter(getActivity(), getCoordinatorKey());
        ViewPager pager = new ViewPager(getActivity());
        panel = (View) panels.instantiateItem(pager, getPanelPosition());
        pager.removeView(panel);
        container.addView(panel);
        panels.instantiateItem(getPanelPosition());
        onPanelShown();
    }

    /** Called once the panel is built and its data asked for. */
    protected void onPanelShown() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (panels != null) panels.stopEditMode();
        if (onDismissListener != null) onDismissListener.onDismiss();
    }
}
