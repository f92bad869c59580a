package com.belritix.ui.scenario;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.smartlib.R;
import com.belritix.smartlib.fragments.dashboard.DashboardScenariosFragment;

/**
 * The drawer's SCENARIO screen: shows the scenario list (DashboardScenariosFragment: run, activate,
 * favourite, sort, NFC; a row's tasks open in ScenarioListActionFragment) in its own frame. The
 * dashboard puts it in its content frame, where it shows as a plain screen, and hands it Back.
 */
public class ScenarioEditorDialogFragment extends DialogFragment {

    public static final String TAG = "ScenarioEditorDialogFragment";

    public static ScenarioEditorDialogFragment newInstance() {
        return new ScenarioEditorDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scenario_editor, container, false);
        // A recreated screen gets its list back from the child fragment manager.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.flScenarioEditor, new DashboardScenariosFragment())
                    .commit();
        }
        return view;
    }

    /**
     * Back steps back inside the screen first; on the list it leaves the screen as Back leaves any
     * other dashboard screen (the activity's own Back).
     */
    public void onBackPressed() {
        FragmentManager children = getChildFragmentManager();
        if (children.getBackStackEntryCount() > 0) {
            children.popBackStack();
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
