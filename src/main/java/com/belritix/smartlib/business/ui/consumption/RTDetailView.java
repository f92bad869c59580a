/*
 * Shows a real-time consumption dashboard for one device inside a detail view by hosting a
 * ConsumptionDashboardFragment in the activity's frameContainer. The constructor points the RtData
 * and RtDataLoader singletons at the device key and starts loading. The dashboard is only added
 * once the view is both created and attached and the loader reports its data loaded. While
 * attached, the view observes RtData, and each DATA_CHANGED notification retries showFragment on
 * the main thread. Attaching and detaching remove any dashboard already in the container and reset
 * fragmentShowed, so a fresh dashboard can be added after each reattachment.
 */
package com.belritix.smartlib.business.ui.consumption;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.telletor.itydom.tabs.home.consumption.ConsumptionDashboardFragment;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import holders.ActionPermHolder;

import java.util.Observable;
import java.util.Observer;

public class RTDetailView extends BaseDetailView implements Observer {
    /**
     * These three flags gate showFragment: viewCreated and viewAttached describe this view, and
     * fragmentShowed records that the dashboard was already handled since the last cleanFragment.
     */
    private boolean viewCreated = false;
    private boolean viewAttached = false;
    private boolean fragmentShowed = false;

    public RTDetailView(StockedDevice d, DeviceDescriptor dec, Context context) {
        super(d,dec,context);
        authorizationManagement();
        LayoutInflater inflater = LayoutInflater.from(context);
        View parentView = inflater.inflate(R.layout.control_rt, null);
        addView(parentView);
        setBackgroundColor(Color.TRANSPARENT);

        // Both calls go to singletons keyed by this device, so the loader can finish before any
        // observer is registered.
        RtData.getInstance().setDeviceKey(dec.getDevice_key());
        RtDataLoader.getInstance().loadDataNChartType(dec.getDevice_key());
        viewCreated = true;
        // The view is not attached yet, so this showFragment returns at once; the dashboard is
        // added from onAttachedToWindow or from a later DATA_CHANGED.
        cleanFragment();
        showFragment();

        refreshView();
        refreshViewAction();
    }

    @Override
    protected void onAttachedToWindow () {
        super.onAttachedToWindow();
        // Removes a dashboard left from an earlier attachment and clears fragmentShowed before
        // observing again.
        cleanFragment();
        RtData.getInstance().addObserver(this);
        viewAttached = true;
        // If loading finished before this observer was registered, no DATA_CHANGED would ever
        // arrive, so the state is checked once now.
        update(null, RtData.DATA_CHANGED);
    }

    @Override
    protected void onDetachedFromWindow() {
        // After deregistering, viewAttached=false makes any update already posted return early in
        // showFragment.
        RtData.getInstance().deleteObserver(this);
        viewAttached = false;
        cleanFragment();
        super.onDetachedFromWindow();
    }

    private void cleanFragment() {
        fragmentShowed = false;
        try {

            // The cast requires context to be an AppCompatActivity; any failure here, the cast
            // included, is printed and swallowed. commitAllowingStateLoss lets the removal go
            // through even after the activity saved its state.
            FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();
            Fragment currentFragVM = fm.findFragmentById(R.id.frameContainer);
            if (currentFragVM != null && currentFragVM instanceof ConsumptionDashboardFragment)
                fm.beginTransaction().remove(currentFragVM).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so two callers cannot both see fragmentShowed false and each add a dashboard.
     */
    public synchronized void showFragment() {
        if(!viewCreated || !viewAttached)
            return;
        if(!fragmentShowed && RtDataLoader.getInstance().isDataNChartTypeLoaded()){
            fragmentShowed = true;
            FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();
            Fragment currentFragVM = fm.findFragmentById(R.id.frameContainer);
            // A dashboard whose view already sits in a parent is kept; otherwise a new one is
            // added under the tag visio_fragment, with a plain commit.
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
        // Only DATA_CHANGED triggers work, and null or other payloads are ignored. Fragment
        // transactions are issued on the main thread, so calls from other threads are posted
        // through this view's message queue.
        if (data != null && data.equals(RtData.DATA_CHANGED)) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                updateRunImpl();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateRunImpl();
                    }
                });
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
