/*
 * Fragment counterpart of the real-time detail view, hosting a ConsumptionDashboardFragment in the
 * activity's frameContainer for one device. newInstance packs the device and descriptor into
 * arguments. onCreateView points the RtData and RtDataLoader singletons at the device key and
 * marks the view created, while onAttach registers for RtData notifications and marks the fragment
 * attached. showFragment adds the dashboard only when both flags are set and the loader reports
 * data loaded, first popping any fragment_help back-stack entries. onAttach and onDetach remove an
 * existing dashboard and reset fragmentShowed, and onDestroyView clears viewCreated.
 */
package com.belritix.smartlib.business.ui.consumption;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.itydom.tabs.home.consumption.ConsumptionDashboardFragment;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedDevice;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import holders.ActionPermHolder;

import java.util.Observable;
import java.util.Observer;

public class RTDetailsFragment extends BaseDetailsFragment implements Observer {
    private boolean viewCreated = false;
    private boolean viewAttached = false;
    private boolean fragmentShowed = false;

    /**
     * Arguments survive fragment recreation by the system, unlike constructor parameters; the
     * stocked device goes in as a Parcelable and the descriptor as a Serializable.
     */
    public static final RTDetailsFragment newInstance(StockedDevice stockedDevice,DeviceDescriptor dec) {
        RTDetailsFragment rtDetailsFragment = new RTDetailsFragment();

        Bundle b = new Bundle(1);
        b.putParcelable("intent_stocked_device",stockedDevice);
        b.putSerializable("intent_device",dec);
        rtDetailsFragment.setArguments(b);
        return rtDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container itself.
        ViewGroup parentView = (ViewGroup) inflater.inflate(R.layout.control_rt, null);
        parentView.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);

        // onAttach has already run, so viewAttached is true and the showFragment below can add the
        // dashboard at once if data is loaded. cleanFragment first drops a leftover dashboard and
        // clears fragmentShowed.
        RtData.getInstance().setDeviceKey(device.getDevice_key());
        RtDataLoader.getInstance().loadDataNChartType(device.getDevice_key());
        viewCreated = true;
        cleanFragment();
        showFragment();

        manageBackground(parentView);

        return parentView;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity() is available after super.onAttach, so a leftover dashboard can be removed
        // here.
        cleanFragment();
        RtData.getInstance().addObserver(this);
        viewAttached = true;
        // Checks once in case loading finished before registration; on first attach viewCreated is
        // still false, so the add then happens in onCreateView.
        update(null, RtData.DATA_CHANGED);
    }

    @Override
    public void onDetach() {
        // After deregistering, clearing viewAttached makes updates that were already posted return
        // early in showFragment.
        RtData.getInstance().deleteObserver(this);
        viewAttached = false;
        cleanFragment();
        super.onDetach();
    }

    private void cleanFragment() {
        fragmentShowed = false;
        try {

            // Any exception, such as getActivity() returning null, is printed and swallowed.
            // commitAllowingStateLoss lets the removal proceed after state was saved.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment currentFragVM = fm.findFragmentById(R.id.frameContainer);
            if (currentFragVM != null && currentFragVM instanceof ConsumptionDashboardFragment)
                fm.beginTransaction().remove(currentFragVM).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void showFragment() {
        // viewCreated is reset when the view is destroyed, so the dashboard is only added while
        // the view exists.
        if(!viewCreated || !viewAttached)
            return;
        if(!fragmentShowed && RtDataLoader.getInstance().isDataNChartTypeLoaded()){
            fragmentShowed = true;
            FragmentManager fm =getActivity().getSupportFragmentManager();
            // Pops each entry named fragment_help together with every entry above it. popBackStack
            // is asynchronous, so count and the indices stay valid during the loop; for entries
            // [A, fragment_help, B], both the help entry and B are popped.
            int count = fm.getBackStackEntryCount();
            for(int i = 0; i < count; ++i) {
                if (fm.getBackStackEntryAt(i).getName() != null &&
                        fm.getBackStackEntryAt(i).getName().equals("fragment_help")) {
                    fm.popBackStack(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            Fragment currentFragVM = fm.findFragmentById(R.id.frameContainer);
            // A dashboard whose view already sits in a parent is kept; otherwise a new one is
            // added with the tag visio_fragment.
            if (currentFragVM != null &&
                    currentFragVM instanceof ConsumptionDashboardFragment &&
                    ((ConsumptionDashboardFragment)currentFragVM).getView() != null &&
                    ((ConsumptionDashboardFragment)currentFragVM).getView().getParent() != null){
                // continue
            } else {
                ConsumptionDashboardFragment rtDashboardFragment = new ConsumptionDashboardFragment();
                fm.beginTransaction().add(R.id.frameContainer, rtDashboardFragment, "visio_fragment").commit();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data != null && data.equals(RtData.DATA_CHANGED)) {
            // While there is no view yet, or no longer one, the update is posted to the main
            // looper instead.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                updateRunImpl();
            } else {
                // When a view exists, its message queue is used to reach the main thread.
                if (getView() != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            updateRunImpl();
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updateRunImpl();
                        }
                    });
                }
            }
        }
    }

    private void updateRunImpl() {
        showFragment();
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }
}
