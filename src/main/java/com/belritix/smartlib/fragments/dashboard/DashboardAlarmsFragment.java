/*
 * Shows alarms and history in ViewPager tabs and polls the server for the alert log every five
 * seconds while the fragment is resumed. onResume posts the updateAlarms runnable, which starts an
 * AlarmsListingTask unless one is still running and then posts itself again. onPause cancels a
 * running task and removes the pending runnable, which ends the loop. Fetched alert logs and
 * history read from the local database are stored on the shared login result in ResourcesSingleton
 * before the pager adapter is told to refresh. A delete menu item, shown only on the first tab,
 * asks for confirmation and then deletes the current site's history and reloads it.
 */
package com.belritix.smartlib.fragments.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.AlarmsViewPagerAdapter;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.db.dao.HistoryDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.AlertLog;
import com.belritix.smartlib.model.History;
import com.belritix.smartlib.xmlparser.GetAlertLogsParser;
import com.viewpagerindicator.TabPageIndicator;

import data.Session;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Dashboard alarms fragment so you can see the ViewPager alarm list
 */
public class DashboardAlarmsFragment extends Fragment {


    private ViewPager mPager;
    private TabPageIndicator mIndicator;
    private AlarmsViewPagerAdapter mAdapter;
    /**
     * Delay in milliseconds between one runnable run and the next; it is counted from when a task
     * is launched, not from when it finishes.
     */
    private static final int REFRESH_DELAY = 5000;
    /**
     * Created in onCreate on the main thread, so posted runnables run on the main thread.
     */
    private Handler refreshAlarms;
    /**
     * The last listing task launched; reloadAlarms checks it so only one runs at a time, and
     * onPause cancels it.
     */
    private AsyncTask<Void, Void, ArrayList<AlertLog>> detectionTask;

    public static final DashboardAlarmsFragment newInstance() {
        return new DashboardAlarmsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize refresh handler
        refreshAlarms = new Handler();

        // The cast means this fragment must be hosted by v2_DashBoardActivity; any other host
        // throws ClassCastException.
        if (getActivity() != null) {
            ((v2_DashBoardActivity) getActivity()).loadBackground();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(inflater.getContext().getString(R.string.dashboard_history));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);

        View view = inflater.inflate(R.layout.dashboard_alarms_pager, container, false);
        // Needed so the host calls onCreateOptionsMenu and onOptionsItemSelected on this fragment.
        setHasOptionsMenu(true);

        if (getActivity() != null) {
            ((v2_DashBoardActivity) getActivity()).loadBackground();
        }

        // Define the page view holder
        mAdapter = new AlarmsViewPagerAdapter(getActivity());
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // Bind TabPageIndicator
        mIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            // Invalidating makes the host call onCreateOptionsMenu again, where the delete item's
            // visibility is recomputed from the newly selected page.
            @Override
            public void onPageSelected(int i) {
                // Refresh options menu to update delete menu item display
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Prepare the loop to update alarms and start
        refreshAlarms.post(updateAlarms);

        // History is reloaded once per resume, while the alert log is polled repeatedly by the
        // runnable posted just above.
        new ReloadHistory((AppCompatActivity) getActivity()).execute();
    }

    @Override
    public void onPause() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the progress bar
        // that onPostExecute would hide is hidden here.
        if (detectionTask != null && detectionTask.getStatus() != AsyncTask.Status.FINISHED) {
            // In case of the detection task is running, cancel it
            detectionTask.cancel(true);
            // Hide loading bar
            getActivity().setProgressBarIndeterminateVisibility(false);
        }

        // Remove callbacks from refresh monitoring to update alarms
        if (refreshAlarms != null)
            refreshAlarms.removeCallbacks(updateAlarms);

        // The pending runnable is removed before pausing; a run that still slipped through would
        // stop itself at its isResumed check.
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.alarms_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Expects alarms_menu to contain action_delete; otherwise menuItem is null and the calls
        // below throw.
        MenuItem menuItem = menu.findItem(R.id.action_delete);

        // On Grandstream devices the delete item is never shown as an action
        if (getActivity() != null && getActivity().getApplication() != null) {
            if (((BaseApplication) getActivity().getApplication()).isGrandstreamType()) {
                // SHOW_AS_ACTION_NEVER puts the item in the overflow menu instead of on the action
                // bar.
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        // mPager is null until onCreateView runs; in that case the item keeps its visibility from
        // the menu resource.
        if (mPager != null) {
            // Show delete button only on the first tab
            menuItem.setVisible(mPager.getCurrentItem() == 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_delete) {
            // The check uses the history list held in memory, not the database: the dialog appears
            // only when it has at least one entry, and a toast appears otherwise.
            if (ResourcesSingleton.getInstance().getLoginResult() != null
                    && ResourcesSingleton.getInstance().getLoginResult().getHistories() != null
                    && ResourcesSingleton.getInstance().getLoginResult().getHistories().size() > 0) {

                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setIcon(getActivity().getApplicationInfo().icon);
                alertDialog.setTitle(R.string.dialog_confirm_title);
                alertDialog.setMessage(getActivity().getString(R.string.dashboard_history_requests_confirm_delete));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The deletion runs on a background thread, so the dialog is
                                // dismissed without waiting for it.
                                new DeleteHistory((AppCompatActivity) getActivity()).execute();
                                dialog.cancel();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialog.show();
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.dashboard_no_history), Toast.LENGTH_SHORT)
                        .show();
            }
            // The delete item is consumed whether the dialog or the toast was shown.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from the runnable on the main thread; the status check keeps a slow request from
     * being started again before it finishes.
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
            // When the fragment is not resumed, the runnable neither fetches nor posts itself
            // again, which ends the loop.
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
        /**
         * Set only when an exception is caught, which tells a failed request apart from the other
         * null results such as demo mode or a missing session key.
         */
        private AppCompatActivity activity;
        private boolean failed;

        public AlarmsListingTask(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // The indeterminate progress bar is hidden in onPostExecute or, for a cancelled task,
            // in onPause.
            getActivity().setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected ArrayList<AlertLog> doInBackground(Void... params) {
            // Demo sessions never contact the server; this null is not marked as failed, so
            // onPostExecute stores and shows it.
            if (Session.getInstance().isDemo()) {
                return null;
            }

            // Get alarms logs only if a session key was found previously
            if (Global.getBaseApplication(activity).getSessionKey() != null
                    && Global.getBaseApplication(activity).getSessionKey().length() > 0) {
                // The URL is the prefix GeneratePrefixUrl builds from the site's internal access,
                // external access and external port, then two path segments from string resources,
                // then the session key as a query parameter.
                try {
                    // URL for getting alert logs from API
                    String historyDetectionUrl = NetworkManager.GeneratePrefixUrl(activity,
                            Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                            Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                            Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                            + activity.getString(R.string.ws_domobox_mobile)
                            + activity.getString(R.string.ws_get_alert_logs)
                            + "?session_key=" + Global.getBaseApplication(activity).getSessionKey();

                    // Launch the request and use SAX to create list of alert logs
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser parser = factory.newSAXParser();
                    GetAlertLogsParser getAlertLogsParser = new GetAlertLogsParser();
                    // The SAX parser reads the HTTPS response stream directly, and
                    // GetAlertLogsParser collects the entries as it goes.
                    parser.parse(NetworkManager.HttpsGetInputStream(historyDetectionUrl, activity), getAlertLogsParser);

                    ArrayList<AlertLog> logs = getAlertLogsParser.getAlertLogs();
                    // Resource IDs are worked out here on the background thread, before the list
                    // reaches the UI.
                    for (AlertLog alertLog : logs) {
                        // Set the ressource ID from ressource name
                        alertLog.calculateRessource();
                    }

                    return logs;
                } catch (Exception e) {
                    // In case of any error => return null
                    e.printStackTrace();
                    // Any exception from building the URL, the request or parsing ends up here, so
                    // onPostExecute leaves the cached and displayed alerts unchanged.
                    failed = true;
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Runs on the main thread; getActivity can be null if the fragment was detached while the
         * request was running.
         */
        @Override
        protected void onPostExecute(ArrayList<AlertLog> result) {
            // No progress bar displayed
            if (getActivity() != null)
                getActivity().setProgressBarIndeterminateVisibility(false);

            // Keep the cached alert logs and the displayed list when the fetch failed
            if (failed)
                return;

            // Update ResourcesSingleton (useful for minimization and restoration)
            ResourcesSingleton.getInstance().getLoginResult().setAlertLogs(result);

            // mAdapter is only assigned in onCreateView, so it can still be null here.
            if (mAdapter != null)
                // update adapter list
                mAdapter.refreshAlarms(result);
        }
    }


    /**
     * AsyncTask to reload the history
     */
    public class ReloadHistory extends AsyncTask<Void, Void, ArrayList<History>> {
        private AppCompatActivity activity;

        public ReloadHistory(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<History> doInBackground(Void... params) {
            HistoryDAL historyDAL = null;
            try {
                // reload history from database
                historyDAL = new HistoryDAL(activity);
                // Loads the history rows for the current site; getIdentifier returns 0 when no
                // drawable has the stored resource name.
                ArrayList<History> historyList = historyDAL.getAllFromSiteID(Global.getBaseApplication(activity).getCurrentSite().getSiteID());

                for (History history : historyList) {
                    history.setRessourceId(activity.getResources().getIdentifier(
                            history.getRessourceName(),
                            "drawable",
                            activity.getPackageName()));
                }
                return historyList;
            } catch (Exception ex) {
                // In case of any error => return null
                ex.printStackTrace();
            } finally {
                // Closes the DAL on success and on error; historyDAL is still null if its
                // constructor threw, hence the check.
                if (historyDAL != null)
                    historyDAL.close();
            }
            // Reached only after an exception, so the null is then stored as the history list.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<History> result) {
            // update history list
            ResourcesSingleton.getInstance().getLoginResult().setHistories(result);
            // The histories are stored before refreshHistory is called.
            mAdapter.refreshHistory();
        }
    }


    /**
     * AsyncTask to delete the history
     */
    public class DeleteHistory extends AsyncTask<Void, Void, ArrayList<History>> {
        private AppCompatActivity activity;

        public DeleteHistory(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<History> doInBackground(Void... params) {
            HistoryDAL historyDAL = null;
            try {
                // delete history from database
                historyDAL = new HistoryDAL(activity);
                // Deletes first and then reads again, so the returned list is whatever remains in
                // the database for this site.
                historyDAL.delete(Global.getBaseApplication(activity).getCurrentSite().getSiteID());

                ArrayList<History> historyList = historyDAL.getAllFromSiteID(Global.getBaseApplication(activity).getCurrentSite().getSiteID());
                for (History history : historyList) {
                    history.setRessourceId(activity.getResources().getIdentifier(
                            history.getRessourceName(),
                            "drawable",
                            activity.getPackageName()));
                }
                return historyList;
            } catch (Exception ex) {
                // In case of any error => return null
                ex.printStackTrace();
            } finally {
                if (historyDAL != null)
                    historyDAL.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<History> result) {
            // update history list
            ResourcesSingleton.getInstance().getLoginResult().setHistories(result);
            // Follows the same order as ReloadHistory: store the list first, then refresh the
            // adapter.
            mAdapter.refreshHistory();
        }
    }

}
