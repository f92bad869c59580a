/*
 * Shows a consumption dashboard as a swipeable pager with a title indicator, and adds a child
 * fragment with global totals when the layout has a frame for it. onCreateView builds the views
 * and the listener that routes refreshed data, so it must run before onResume uses that listener.
 * While the fragment is resumed, a refresh task starts at once and the handler loop then starts
 * another every 3000 ms whenever the previous one has finished. Each result goes to the pager
 * adapter and, if present, to the global fragment. onPause cancels an unfinished task and stops
 * the loop.
 */
package com.belritix.smartlib.fragments.dashboard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.ConsoViewPagerAdapter;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.asynchronous.v2_RefreshConsumptionTask;
import com.belritix.smartlib.model.Consumption;
import com.viewpagerindicator.TitlePageIndicator;

public class DashboardConsommationFragment extends Fragment {
    /**
     * Latest refresh task; the loop reads its status so it never starts a new task while this one
     * is still running.
     */
    private v2_RefreshConsumptionTask refreshConsumptionTask = null;
    /**
     * Created in onCreate on the main thread, so posted runnables run on the UI thread.
     */
    private Handler refreshStates;
    private v2_RefreshConsumptionTask.OnConsoRefreshedListener onConsoRefreshedListener;
    /**
     * Delay between loop ticks, in milliseconds.
     */
    private static final int REFRESH_DELAY = 3000;
    // Periodically starts a new refresh task while the fragment is resumed
    private Runnable updateStates = new Runnable() {
        public void run() {
            // When not resumed the runnable returns without reposting, which ends the loop.
            if (isResumed()) {
                if (refreshConsumptionTask == null || refreshConsumptionTask.getStatus() == AsyncTask.Status.FINISHED) {
                    refreshConsumptionTask = new v2_RefreshConsumptionTask((AppCompatActivity) getActivity());
                    refreshConsumptionTask.setOnConsoRefreshedListener(onConsoRefreshedListener);
                    refreshConsumptionTask.execute();
                }

                // Reposts every tick, even when the previous task is still running and no new one
                // was started.
                refreshStates.postDelayed(this, REFRESH_DELAY);
            }
        }

    };
    private ViewPager mPager;
    private ConsoViewPagerAdapter mAdapter;
    private TitlePageIndicator mIndicator;
    private DashboardConsommationGlobale globalConsoFrame;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        refreshStates = new Handler();

        // The cast throws ClassCastException unless the host activity is a v2_DashBoardActivity.
        if (getActivity() != null)
            ((v2_DashBoardActivity) getActivity()).loadBackground();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root; the returned view is attached by the fragment framework.
        View v = inflater.inflate(R.layout.dashboard_conso_pager, null,
                false);
        if (getActivity() != null)
            ((v2_DashBoardActivity) getActivity()).loadBackground();
        // Layouts without the global frame show only the pager
        FrameLayout globalConsoFrameView = (FrameLayout) v.findViewById(R.id.global_conso_frame);
        if (globalConsoFrameView == null) {
            // Compact styling scales sizes by screen density, e.g. density 2.0 gives 40 px title
            // text and 6 px footer lines.
            mAdapter = new ConsoViewPagerAdapter(getActivity(), false);
            mPager = (ViewPager) v.findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);
            mIndicator = (TitlePageIndicator) v.findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);
            final float density = getResources().getDisplayMetrics().density;
            mIndicator.setTextSize(20 * density);
            mIndicator.setTopPadding(0);
            mIndicator.setTitlePadding(0);
            mIndicator.setFooterColor(0xFFFFFFFF);
            mIndicator.setFooterLineHeight(3 * density);
            mIndicator.setFooterIndicatorHeight(3 * density);
            mIndicator.setSelectedBold(true);
        } else {
            // The child manager keeps the global fragment tied to this fragment's lifecycle.
            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                globalConsoFrame = new DashboardConsommationGlobale();
                transaction.replace(R.id.global_conso_frame, globalConsoFrame);
                transaction.commit();
            }
            mAdapter = new ConsoViewPagerAdapter(getActivity(), true);
            mPager = (ViewPager) v.findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);
            mIndicator = (TitlePageIndicator) v.findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);
            final float density = getResources().getDisplayMetrics().density;
            mIndicator.setTextSize(20 * density);
        }


        // Null results are dropped; the adapter receives the whole Consumption, while the global
        // fragment receives only its totals.
        onConsoRefreshedListener = new v2_RefreshConsumptionTask.OnConsoRefreshedListener() {
            @Override
            public void onConsoRefreshedListener(Consumption consumption) {
                if (consumption == null)
                    return;
                if (mAdapter != null)
                    mAdapter.setInstantConso(consumption);
                if (globalConsoFrame != null)
                    globalConsoFrame.setInstantConso(consumption.getTotalConsumptions());
            }
        };

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (onConsoRefreshedListener != null) {
            // Starts a first refresh at once, so data does not wait for the first 3000 ms tick.
            refreshConsumptionTask = new v2_RefreshConsumptionTask((AppCompatActivity) getActivity());
            refreshConsumptionTask.setOnConsoRefreshedListener(onConsoRefreshedListener);
            refreshConsumptionTask.execute();
        }
        if (refreshStates != null) {
            // Clears any pending tick first, so repeated resumes cannot run two loops at once.
            refreshStates.removeCallbacks(updateStates);
        }
        refreshStates.postDelayed(updateStates, REFRESH_DELAY);
    }

    @Override
    public void onPause() {
        if (refreshConsumptionTask != null && refreshConsumptionTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Passing true allows the running task's thread to be interrupted; finished tasks are
            // left alone.
            refreshConsumptionTask.cancel(true);
        }
        if (refreshStates != null)
            refreshStates.removeCallbacks(updateStates);
        super.onPause();
    }
}
