/*
 * Shows only the alert log in one vertical RecyclerView and polls the server for it every five
 * seconds while resumed. The list first shows the logs cached on the login result in
 * ResourcesSingleton. Each completed AlarmsListingTask then stores its result there and passes it
 * to the AlarmItemAdapter. onResume starts the polling runnable, which posts itself again, and
 * onPause stops it, with at most one listing task running at a time. DividerItemDecoration draws a
 * drawable divider under each row.
 */
package com.belritix.smartlib.fragments.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.AlertLog;
import com.belritix.smartlib.xmlparser.GetAlertLogsParser;

import data.Session;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Dashboard alarms fragment so you can see only the alarm list
 */
public class DashboardAlarmsOnlyFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private AlarmItemAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Delay in milliseconds between runnable runs, counted from each task launch.
     */
    private static final int REFRESH_DELAY = 5000;
    private Handler refreshAlarms;
    /**
     * The last listing task launched, checked by reloadAlarms and cancelled by onPause.
     */
    private AsyncTask<Void, Void, ArrayList<AlertLog>> detectionTask;

    public static final DashboardAlarmsOnlyFragment newInstance() {
        return new DashboardAlarmsOnlyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize refresh handler
        refreshAlarms = new Handler();

        if (getActivity() != null) {
            ((v2_DashBoardActivity) getActivity()).loadBackground();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(inflater.getContext().getString(R.string.dashboard_history));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);

        View view = inflater.inflate(R.layout.dashboard_alarms_list, container, false);
        setHasOptionsMenu(true);

        if (getActivity() != null) {
            ((v2_DashBoardActivity) getActivity()).loadBackground();
        }

        // Get the list view from layout
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Each row gets a divider from this drawable, as tall as the drawable's intrinsic height.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(inflater.getContext(), R.drawable.divider_white12_1dp));

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);

        // Define the adapter
        mAdapter = new AlarmItemAdapter();
        // Sets the adapter
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The cached logs are shown right away, before the first fetch; a null cached list just
        // shows zero rows.
        mRecyclerView.setAdapter(mAdapter);

        // Update results if any
        if (ResourcesSingleton.getInstance().getLoginResult() != null)
            mAdapter.setList(ResourcesSingleton.getInstance().getLoginResult().getAlertLogs());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Prepare the loop to update alarms and start
        refreshAlarms.post(updateAlarms);
    }

    @Override
    public void onPause() {
        // This screen shows no progress bar, so cancelling the task is the only cleanup needed.
        if (detectionTask != null && detectionTask.getStatus() != AsyncTask.Status.FINISHED) {
            // In case of the detection task is running, cancel it
            detectionTask.cancel(true);
        }

        // Remove callbacks from refresh monitoring to update alarms
        if (refreshAlarms != null)
            refreshAlarms.removeCallbacks(updateAlarms);

        super.onPause();
    }

    /**
     * Called from the main-thread runnable; a new task starts only when none was launched yet or
     * the previous one has finished.
     */
    private synchronized void reloadAlarms() {
        // Launch detection task only if not already running
        if (detectionTask == null || detectionTask.getStatus() == AsyncTask.Status.FINISHED)
            detectionTask = new AlarmsListingTask((AppCompatActivity) getActivity()).execute();
    }


    /**
     * Refresh alarms periodically while the fragment is resumed
     */
    private Runnable updateAlarms = new Runnable() {
        @Override
        public void run() {
            // If the fragment is not resumed, the runnable neither fetches nor posts itself again,
            // so the loop ends.
            if (isResumed()) {
                reloadAlarms();
                // Schedule the next refresh
                refreshAlarms.postDelayed(this, REFRESH_DELAY);
            }
        }
    };

    /**
     * AsyncTask for getting the alarms from the server
     */
    private class AlarmsListingTask extends AsyncTask<Void, Void, ArrayList<AlertLog>> {
        private AppCompatActivity activity;
        /**
         * True only after a caught exception, so onPostExecute can tell a failed request from a
         * demo or no-session null.
         */
        private boolean failed;

        public AlarmsListingTask(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<AlertLog> doInBackground(Void... params) {
            // Demo sessions never contact the server; the null result is not a failure, so it
            // clears the list.
            if (Session.getInstance().isDemo()) {
                return null;
            }

            // Get alarms logs only if a session key was found previously
            if (Session.getInstance().getSessionKey() != null
                    && Session.getInstance().getSessionKey().length() > 0) {
                // The session key here comes from Session, both for the check and for the query
                // parameter.
                try {
                    // URL for getting alert logs from API
                    String historyDetectionUrl = NetworkManager.GeneratePrefixUrl(activity,
                            Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                            Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                            Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                            + activity.getString(R.string.ws_domobox_mobile)
                            + activity.getString(R.string.ws_get_alert_logs)
                            + "?session_key=" + Session.getInstance().getSessionKey();

                    // Launch the request and use SAX to create list of alert logs
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser parser = factory.newSAXParser();
                    GetAlertLogsParser getAlertLogsParser = new GetAlertLogsParser();
                    parser.parse(NetworkManager.HttpsGetInputStream(historyDetectionUrl, activity), getAlertLogsParser);

                    ArrayList<AlertLog> logs = getAlertLogsParser.getAlertLogs();
                    for (AlertLog alertLog : logs) {
                        // Set the ressource ID from ressource name
                        alertLog.calculateRessource();
                    }

                    return logs;
                } catch (Exception e) {
                    // In case of any error => keep the current list and return null
                    e.printStackTrace();
                    // Marked as failed so onPostExecute keeps the current list and the stored
                    // logs.
                    failed = true;
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<AlertLog> result) {
            // On failure nothing changes; any other null result reaches setList and shows zero
            // rows.
            if (failed)
                return;

            // Update ResourcesSingleton (useful for minimization and restoration)
            if (ResourcesSingleton.getInstance().getLoginResult() != null)
                ResourcesSingleton.getInstance().getLoginResult().setAlertLogs(result);

            // mAdapter is only assigned in onCreateView, so it can still be null here.
            if (mAdapter != null)
                // update adapter list
                mAdapter.setList(result);
        }
    }

    /**
     * Draws dividers beneath the rows during onDraw, filling the RecyclerView's width inside its
     * padding.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;

        public DividerItemDecoration(Context context, int drawableId) {
            divider = ContextCompat.getDrawable(context, drawableId);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int dividerLeft = parent.getPaddingLeft();
            int dividerRight = parent.getWidth() - parent.getPaddingRight();

            // Only attached child views are visited, so dividers are drawn only for the rows
            // currently laid out.
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts at the child's bottom edge plus its bottom margin; for
                // example, with bottom 200, margin 0 and a 1-pixel drawable, the bounds run from
                // 200 to 201.
                int dividerTop = child.getBottom() + params.bottomMargin;
                int dividerBottom = dividerTop + divider.getIntrinsicHeight();

                divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                divider.draw(c);
            }
        }
    }
}
