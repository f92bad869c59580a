/*
 * A base dialog fragment that reports its own dismissal to a consumption dashboard and offers a
 * borderless window on large screens. A caller registers the dashboard and an int id with
 * setFragmentId before the dialog closes; onDismiss then passes that id to the dashboard's
 * onDialogDismiss.
 */
package com.telletor.itydom.tabs.generic;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telletor.itydom.tabs.home.consumption.ConsumptionDashboardFragment;
import com.belritix.smartlib.helpers.Global;

public class TelletorFragmentDialog extends DialogFragment {

    // ****************************************************************************
    // Attributes
    // ****************************************************************************

    private ConsumptionDashboardFragment _fragment;
    private int _id;

    // ****************************************************************************
    // Methods
    // ****************************************************************************

    public void setFragmentId(ConsumptionDashboardFragment fragment, int id) {
        _fragment = fragment;
        _id = id;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Without a call to setFragmentId nothing is reported, and the id keeps its default of 0.
        if (_fragment != null) {
            _fragment.onDialogDismiss(_id);
        }
    }
    protected void prepareForTablets() {
        // Screens that are not large keep the default dialog window.
        if (!Global.getBaseApplication(getActivity()).isLarge()) {
            return;
        }
        // Window.requestFeature fails once content has been added, so this method must run before
        // the dialog's view is set up.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCancelable(true);
    }

    // Does nothing by default; subclasses may override.
    protected void prepareBackgroundForTablets(View view, int id) {
    }
}
