/*
 * Shows the current site's scenarios in a drag-sortable list built from the login result held by
 * ResourcesSingleton. On large landscape layouts, detected by the presence of rlDeviceDetail, a
 * second list shows the checked scenario's tasks, and the action bar offers play, NFC, favorite
 * and auto-activate actions for that scenario. Checking an item calls loadScenarioActions, which
 * fills the task list, updates isModeAutoOn and starts GetFavoriteTask. Both flags invalidate the
 * options menu, so onCreateOptionsMenu redraws the icons and the switch from them. Sorting runs
 * inside a support action mode, and ending that mode writes the new display order to the database
 * on a background thread.
 */
package com.belritix.smartlib.fragments.dashboard;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.DashboardScenarioListing;
import com.belritix.smartlib.activities.adapter.ScenarioContentAdapter;
import com.belritix.smartlib.activities.nfc.TagNFCSaveScenario;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.asynchronous.v2_RefreshScenariosTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.db.dao.ScenarioDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.StockedScenario;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import core.LocaleManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.action.DeviceActionEnum;

import net.business.coreservices.request.ExecuteOneActionRequest;
import net.request.BaseRequest;
import net.request.RequestArgs;
import net.request.RequestResponse;

public class DashboardScenariosFragment extends Fragment {

    /**
     * Read once when the fragment instance is constructed; the title and the site used in
     * onCreateView come from this value.
     */
    private StockedSite currentSite = ResourcesSingleton.getInstance().getCurrentSite();

    private DashboardScenarioListing adapter;
    private DragSortListView listView;
    private DragSortListView dslvContentList;
    private DragSortController controller;
    private RelativeLayout rlDeviceDetail;
    private ActionMode actionMode;
    private SortActionMode sortActionMode;
    /**
     * True only when the inflated layout contains rlDeviceDetail; it gates the task list, the
     * checked-item listener and most of the menu items.
     */
    private boolean isLargeAndLandscapeScreen = false;
    /**
     * Favorite and activation state of the checked scenario; onCreateOptionsMenu reads these, so
     * they are changed through setters that also invalidate the menu.
     */
    private boolean isFavorite = false;
    private boolean isModeAutoOn = false;
    private ScenarioContentAdapter actionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks the host to load its background; the cast requires the hosting activity to be a
        // v2_DashBoardActivity.
        if (this.getActivity() != null) {
            ((v2_DashBoardActivity) this.getActivity()).loadBackground();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.dashboard_scenarios, container, false);
        // Transparent so the background loaded by the dashboard activity shows through the list.
        rootView.setBackgroundColor(Color.TRANSPARENT);

        // Layout
        rlDeviceDetail = (RelativeLayout) rootView.findViewById(R.id.rlDeviceDetail);
        isLargeAndLandscapeScreen = (rlDeviceDetail != null);

        // Action bar with site name;
        if (currentSite != null) {
            // A custom label takes precedence over the site's own label, and any previous subtitle
            // is cleared.
            if (currentSite.getCustomLabel() != null)
                getActivity().setTitle(currentSite.getCustomLabel());
            else
                getActivity().setTitle(currentSite.getLabel());
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        }
        TextView tvHeader = (TextView) rootView.findViewById(R.id.tvHeader);
        if (tvHeader != null)
            tvHeader.setText(getActivity().getString(R.string.action_bar_scenarios));

        if (this.getActivity() != null) {
            ((v2_DashBoardActivity) this.getActivity()).loadBackground();
        }

        // The adapter gets both the stored scenario entries, which hold display order, and the
        // Scenario objects used for labels, tasks and keys.
        ArrayList<StockedScenario> stockedScenarios = ResourcesSingleton.getInstance().getLoginResult().getStockedScenarios();
        List<Scenario> scenarios = ResourcesSingleton.getInstance().getLoginResult().getScenarios();

        listView = (DragSortListView) rootView.findViewById(R.id.scenarios_liste);
        dslvContentList = (DragSortListView) rootView.findViewById(R.id.dslvContentList);

        adapter = new DashboardScenarioListing((AppCompatActivity) getActivity(),
                stockedScenarios, scenarios, isLargeAndLandscapeScreen, true);
        listView.setAdapter(adapter);

        // The task adapter starts empty and is filled whenever the checked position changes, which
        // routes every selection through loadScenarioActions.
        if (isLargeAndLandscapeScreen) {
            actionAdapter = new ScenarioContentAdapter((AppCompatActivity) getActivity(),
                    new ArrayList<>());
            dslvContentList.setAdapter(actionAdapter);

            adapter.setOnCheckedItemPositionChangedListener(new DashboardScenarioListing.OnCheckedItemPositionChangedListener() {

                @Override
                public void onCheckedItemPositionChangedListener(int position) {
                    loadScenarioActions(position);
                }
            });
        }

        // The same controller serves as float view manager and touch listener, so drag gestures
        // reach it; item reordering ends in onDrop.
        controller = buildController(listView);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDropListener(onDrop);
        // Long press is one of two ways into sort mode; the other is the sort menu item.
        listView.setOnItemLongClickListener(new ContentLongClickListener());
        sortActionMode = new SortActionMode();

        // One-shot flag: it is cleared before the refresh starts, so the refresh runs once per
        // time it is set, for example after a successful activation change in
        // SetActivateScenarioTask.
        if (ResourcesSingleton.getInstance().refreshScenarios) {
            ResourcesSingleton.getInstance().refreshScenarios = false;

            v2_RefreshScenariosTask refreshScenariosTask =
                    new v2_RefreshScenariosTask((AppCompatActivity)getActivity(), currentSite);
            refreshScenariosTask.setOnScenariosRefreshedListener(new v2_RefreshScenariosTask.OnScenariosRefreshedListener() {
                @Override
                public void onScenariosRefreshedListener(ArrayList<StockedScenario> stockedScenarios, ArrayList<Scenario> scenarios) {
                    // Fresh results replace the adapter's content in place, keeping the list view
                    // and its listeners.
                    adapter.refreshAdapter(stockedScenarios, scenarios);
                }
            });
            refreshScenariosTask.execute();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause removes these listeners, so they are restored here; in sort mode they stay
        // detached so taps do not select items while dragging.
        if (adapter.getSortMode()) {
            listView.setOnItemClickListener(null);
            controller.setTouchCallBack(null);
        } else {
            listView.setOnItemClickListener(adapter);
            controller.setTouchCallBack(adapter);
        }

        // Ensures an item is checked after the fragment comes back, so the detail pane and the
        // menu have a scenario to act on.
        checkItemSelected();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detached while paused so clicks and touch callbacks do not reach the adapter; onResume
        // reattaches them.
        listView.setOnItemClickListener(null);
        controller.setTouchCallBack(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.scenario_action_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);

        // Option menu - NFC
        MenuItem nfcItem = menu.findItem(R.id.action_nfc);
        if (nfcItem != null) {
            // NFC is offered only on the large landscape layout, at API level 10 or higher, and
            // only when the device reports a default NFC adapter.
            if (isLargeAndLandscapeScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                // Check for available NFC Adapter
                NfcManager nfcManager = (NfcManager)this.getActivity().getSystemService(Context.NFC_SERVICE);
                NfcAdapter mNfcAdapter = nfcManager.getDefaultAdapter();
                if (mNfcAdapter != null) {
                    nfcItem.setVisible(true);
                } else {
                    nfcItem.setVisible(false);
                }
            } else {
                nfcItem.setVisible(false);
            }
        }

        // Option menu - ShowFav
        MenuItem favItem = menu.findItem(R.id.action_favorite);
        if (favItem != null) {
            if (isLargeAndLandscapeScreen) {
                favItem.setVisible(true);

                // Icon reflects isFavorite, which GetFavoriteTask sets from the database after
                // each selection or change.
                if (isFavorite) {
                    favItem.setIcon(R.drawable.icon_favorite);
                } else {
                    favItem.setIcon(R.drawable.ic_action_not_important);
                }
            } else {
                favItem.setVisible(false);
            }
        }

        // Option menu - Mode auto
        MenuItem switchItem = menu.findItem(R.id.action_auto_switch);
        if (switchItem != null) {
            if (isLargeAndLandscapeScreen) {
                // The switch appears only when the checked scenario has an activate_state;
                // scenarios without one cannot be toggled.
                Scenario scenario = adapter.getScenarioItem(adapter.getCheckedItemPosition());
                if (scenario != null && scenario.getActivate_state() != null) {
                    CompoundButton switchBtnAuto = (CompoundButton) switchItem.getActionView().findViewById(R.id.cbAuto);
                    // The checked state is set before the listener is attached, so restoring it
                    // from isModeAutoOn does not send an activation request.
                    switchBtnAuto.setChecked(isModeAutoOn);
                    switchItem.setVisible(true);

                    switchBtnAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The checked scenario is read again at toggle time rather than
                            // captured, so the request targets whatever is checked when the user
                            // flips the switch.
                            Scenario scenario = adapter.getScenarioItem(adapter.getCheckedItemPosition());
                            new SetActivateScenarioTask((AppCompatActivity) getActivity(),
                                    scenario.getScenario_key(), isChecked).execute();
                        }
                    });
                } else {
                    switchItem.setVisible(false);
                }
            } else {
                switchItem.setVisible(false);
            }
        }

        // Option menu - Play
        MenuItem playItem = menu.findItem(R.id.action_play);
        if (playItem != null) {
            if (isLargeAndLandscapeScreen) {
                playItem.setVisible(true);
            } else {
                playItem.setVisible(false);
            }
        }

        if (getActivity() != null) {
            // When the application's device-type check returns true, all five actions move into
            // the overflow menu instead of the action bar.
            if (getActivity().getApplication() != null && ((BaseApplication)getActivity().getApplication()).isGrandstreamType()) {
                menu.findItem(R.id.action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_auto_switch).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_nfc).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_play).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_favorite).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action here needs a checked scenario; with an empty list this falls through to the
        // superclass, so even sorting is unavailable.
        final Scenario scenario = adapter.getScenarioItem(adapter.getCheckedItemPosition());
        if (scenario == null) {
            return super.onOptionsItemSelected(item);
        }

        // Same steps as ContentLongClickListener: any open action mode is finished first so only
        // one sort mode is active.
        if (item.getItemId() == R.id.action_sort) {
            if (actionMode != null) {
                actionMode.finish();
            }
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(sortActionMode);
            actionMode.setTitle(getString(R.string.action_mode_sortable));

            listView.setOnItemLongClickListener(null);
            listView.setDragEnabled(true);
            return true;
        } else if (item.getItemId() == R.id.action_play) {
            // Launch scenario
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity(), R.style.Belritix_Dialog_Alert);
            // The message is the left string, the scenario label in quotes, then the right string.
            alertDialogBuilder.setTitle(R.string.common_confirmation);
            alertDialogBuilder
                    .setMessage(
                                    getActivity().getString(R.string.confirm_launch_left) +
                                    " \"" + scenario.getLabel() + "\" " +
                                    getActivity().getString(R.string.confirm_launch_right)
                    )
                    .setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,int id) {
                            // Sends a RUN action for the scenario key; the response is checked
                            // only for failure.
                            ExecuteOneActionRequest.ExecuteOneActionArgs args = new ExecuteOneActionRequest.ExecuteOneActionArgs(scenario.getScenario_key(), null, DeviceActionEnum.RUN.toString());
                            ExecuteOneActionRequest.executeAsync(args, new BaseRequest.Callback() {
                                @Override
                                public void onResponse(RequestArgs requestArgs, RequestResponse response) {
                                    // Failures flagged as authorization bypass lead to a password
                                    // prompt; other failures produce no feedback here.
                                    if (!response.isSuccessful) {
                                        if (response.isAuthorizationByPass())
                                        {
                                            AlertDialog.Builder builder =
                                                    new AlertDialog.Builder(
                                                            getActivity(),
                                                            R.style.Belritix_Dialog_Alert);
                                            builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-PASSWORD}",getActivity()));
                                            LayoutInflater inflater = getActivity().getLayoutInflater();
                                            View dialogLayout = inflater.inflate(R.layout.dialog_password_alert, null);
                                            final EditText etPassword = (EditText)dialogLayout.findViewById(R.id.etPassword);
                                            etPassword.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-PASSWORD}",getContext()));
                                            builder.setView(dialogLayout);
                                            builder.setPositiveButton(
                                                    LocaleManager.getLocalizedString("{CLSID-LBL-OK}",getActivity()), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            // An empty password only closes the dialog, without
                                                            // sending a second request.
                                                            if(!TextUtils.isEmpty(etPassword.getText().toString()))
                                                            {
                                                                String password = etPassword.getText().toString();
                                                                // The retry carries the entered password in the last
                                                                // argument and has no callback, so its result is not
                                                                // observed.
                                                                ExecuteOneActionRequest.ExecuteOneActionArgs args = new ExecuteOneActionRequest.ExecuteOneActionArgs(scenario.getScenario_key(), null, DeviceActionEnum.RUN.toString(), null, password);
                                                                ExecuteOneActionRequest.executeAsync(args);
                                                            }
                                                            dialog.cancel();
                                                        }
                                                    }).setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}",getActivity()),null);
                                            AlertDialog myPasswordDialog = builder.create();
                                            myPasswordDialog.show();
                                        }
                                    }
                                }
                            });

                            // Close dialog
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, null);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return true;
        } else if (item.getItemId() == R.id.action_nfc) {
            // NFC
            Intent intentNfcSave = new Intent(this.getActivity(), TagNFCSaveScenario.class);
            // The scenario travels under the extra key "intent_scenario"; the cast requires the
            // Scenario object to be Serializable.
            intentNfcSave.putExtra("intent_scenario", (Serializable)scenario);
            intentNfcSave.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            this.getActivity().startActivity(intentNfcSave);

            return true;
        } else if (item.getItemId() == R.id.action_favorite) {
            // The icon flips immediately; SetFavorite then writes the change and its follow-up
            // GetFavoriteTask sets isFavorite from what was stored.
            if (isFavorite) {
                item.setIcon(R.drawable.ic_action_not_important);
                new SetFavorite(this.getActivity(),
                        Global.getBaseApplication(this.getActivity()).getCurrentSite().getSiteID(),
                        scenario.getScenario_key(),
                        false).execute();
            } else {
                item.setIcon(R.drawable.icon_favorite);
                new SetFavorite(this.getActivity(),
                        Global.getBaseApplication(this.getActivity()).getCurrentSite().getSiteID(),
                        scenario.getScenario_key(),
                        true).execute();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the first row when the adapter has items and nothing is checked; on an empty list it
     * does nothing.
     */
    public void checkItemSelected() {
        if (adapter.getCount() > 0 && adapter.getCheckedItemPosition() == AdapterView.INVALID_POSITION) {
            adapter.setCheckedItemPosition(0);
        }
    }

    /**
     * Returns early on layouts without the task list and on positions with no scenario; otherwise
     * fills the tasks, updates auto mode and starts the favorite lookup.
     */
    public void loadScenarioActions(int checkedPosition) {
        if (dslvContentList == null) {
            return;
        }

        Scenario scenario = adapter.getScenarioItem(checkedPosition);
        if (scenario == null) {
            return;
        }

        actionAdapter.refreshAdapter(scenario.getTasks().getTask());

        // With a null activate_state isModeAutoOn keeps its old value, but onCreateOptionsMenu
        // hides the switch for such scenarios anyway.
        if (scenario.getActivate_state() != null) {
            setIsModeAutoOn(Boolean.parseBoolean(scenario.getActivate_state()));
        }

        new GetFavoriteTask(
                this.getActivity(),
                Global.getBaseApplication(this.getActivity()).getCurrentSite().getSiteID(),
                scenario.getScenario_key()).execute();
    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu run again, which redraws the favorite icon
     * from the new value.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setIsFavorite(boolean isFavorite) {
        this.isFavorite =  isFavorite;

        if (this.getActivity() != null) {
            this.getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Also used on failure to re-apply the previous value, so the rebuilt menu puts the switch
     * back where it was.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setIsModeAutoOn(boolean isModeAutoOn) {
        this.isModeAutoOn =  isModeAutoOn;

        if (this.getActivity() != null) {
            this.getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Removal is disabled and sorting enabled, with dragging started by a drag gesture; drag stays
     * off until sort mode enables it on the list.
     */
    private DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(0);
        controller.setClickRemoveId(0);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        return controller;
    }

    // Moves the dropped item to its new position.
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        // Moves one entry: dropping from 2 to 0 removes the item at 2 and inserts it at 0,
        // shifting the old rows 0 and 1 down. A drop onto the same position changes nothing.
        public void drop(int from, int to) {
            if (from != to) {
                StockedScenario item = adapter.getItem(from);
                adapter
                        .remove(item, false);
                adapter.insert(item,
                        to, true);
            }
        }
    };

    /**
     * Removes itself after starting sort mode so further long presses do nothing;
     * onDestroyActionMode installs a new one.
     */
    private class ContentLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (actionMode != null) {
                actionMode.finish();
            }
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(sortActionMode);
            actionMode.setTitle(getString(R.string.action_mode_sortable));

            listView.setOnItemLongClickListener(null);
            listView.setDragEnabled(true);
            return true;
        }
    }

    /**
     * Ties sort mode to the action mode's lifetime: creation detaches click and touch handling,
     * destruction restores it and persists the order.
     */
    private final class SortActionMode implements android.support.v7.view.ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            listView.setOnItemClickListener(null);
            controller.setTouchCallBack(null);

            // The adapter's sort flag is what onResume checks to decide whether to reattach
            // listeners.
            adapter.setSortMode(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Drag is enabled only by the two sort entry paths, so the order is saved only after a
            // real sort session; the check also stops a second save.
            if (listView.isDragEnabled()) {
                listView.setDragEnabled(false);
                listView.setOnItemLongClickListener(new ContentLongClickListener());

                // Each entry's index becomes its display order, so three entries after a drag get
                // 0, 1 and 2. Errors are printed and skipped, and the DAL is closed in finally.
                final List<StockedScenario> stockedScenarios = adapter.getElements();
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        ScenarioDAL scenarioDAL = null;
                        try {
                            scenarioDAL = new ScenarioDAL(getActivity());
                            for (int i = 0; i < stockedScenarios.size(); ++i) {
                                stockedScenarios.get(i).setDisplayOrder(i);
                                scenarioDAL.update(stockedScenarios.get(i));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (scenarioDAL != null) {
                                scenarioDAL.close();
                            }
                        }

                        return null;
                    }
                }.execute();
            }

            listView.setOnItemClickListener(adapter);
            controller.setTouchCallBack(adapter);

            adapter.setSortMode(false);
        }
    }

    /**
     * Sends the auto-activate change for one scenario to the server under a progress dialog, then
     * updates the cached scenario and the switch.
     */
    private class SetActivateScenarioTask extends AsyncTask<Void, Void, Void> {

        private String scenario_key;
        private boolean activate;
        private AppCompatActivity activity;
        private ProgressDialog progressDialog;
        private boolean failed = false;

        public SetActivateScenarioTask(AppCompatActivity activity, String scenario_key, boolean activate) {
            this.activity = activity;
            this.scenario_key = scenario_key;
            this.activate = activate;
        }

        @Override
        protected void onPreExecute() {
            progressDialog =
                    ProgressDialog.show(activity,
                            activity.getString(R.string.common_loading_title),
                            activity.getString(R.string.common_loading_content));
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                StringBuffer buffer;

                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                ExecuteActionParser xmlParser = new ExecuteActionParser();

                buffer = new StringBuffer();
                // The URL is the site's access prefix, two service path strings, then session_key,
                // site_key, scenario_key and activate as query parameters.
                buffer.append(NetworkManager.GeneratePrefixUrl(activity,
                        Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                        Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                        Global.getBaseApplication(activity).getCurrentSite().getExternalPort()))
                        .append(activity.getString(R.string.ws_domobox_scenario))
                        .append(activity.getString(R.string.ws_set_activate))
                        .append("?session_key=");
                buffer.append(Global.getBaseApplication(activity).getSessionKey());
                buffer.append("&site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey());
                buffer.append("&scenario_key=" + scenario_key);
                buffer.append("&activate=" + Boolean.toString(activate));

                // Any exception while building, sending or parsing the request sets failed, which
                // onPostExecute uses to choose the outcome.
                sp.parse(NetworkManager.HttpsGetInputStream(buffer.toString(), activity), xmlParser);
            } catch (Exception ex) {
                ex.printStackTrace();
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.cancel();
            if (failed) {
                // On failure the old value is re-applied, so the rebuilt menu resets the switch
                // the user just flipped.
                setIsModeAutoOn(isModeAutoOn);
                return;
            }
            // On success the checked scenario's cached state is updated and the refresh flag is
            // set, so the next onCreateView reloads scenarios from the server.
            adapter.getScenarioItem(adapter.getCheckedItemPosition()).setActivate_state("" + activate);
            ResourcesSingleton.getInstance().refreshScenarios = true;
            setIsModeAutoOn(activate);
        }
    }

    /**
     * Adds or removes a favorite entry for one scenario key in the local database, then reloads
     * the stored state.
     */
    private class SetFavorite extends AsyncTask<Void, Void, Void> {

        private long siteId;
        private String target_key;
        private boolean isFavorite;
        private Context context;

        public SetFavorite(Context context, long siteId, String target_key, boolean isFavorite) {
            this.context = context;
            this.siteId = siteId;
            this.target_key = target_key;
            this.isFavorite = isFavorite;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FavoriteDAL favoriteDAL = null;
            try {
                favoriteDAL = new FavoriteDAL(context);

                if (isFavorite) {
                    // Inserting only when no entry exists keeps repeated favoriting from creating
                    // duplicates.
                    if (!favoriteDAL.itemExist(target_key, FavoriteCategory.SCENARIO, siteId)) {
                        favoriteDAL.insert(
                                new Favorite(siteId, target_key, FavoriteCategory.SCENARIO.getValue()),
                                siteId);
                    }
                } else {
                    favoriteDAL.delete(target_key, siteId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (favoriteDAL != null) {
                    favoriteDAL.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Reading the stored state back makes isFavorite match the database even if the write
            // above failed.
            new GetFavoriteTask(context, siteId, target_key).execute();
        }
    }

    /**
     * Looks up whether the scenario key is stored as a favorite for the site and reports the
     * result through setIsFavorite.
     */
    private class GetFavoriteTask extends AsyncTask<Void, Void, Boolean> {

        private long siteId;
        private String target_key;
        private Context context;

        public GetFavoriteTask(Context context, long siteId, String target_key) {
            this.context = context;
            this.siteId = siteId;
            this.target_key = target_key;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            FavoriteDAL favoriteDAL = null;
            // Stays false when the lookup throws, so a database error shows the scenario as not
            // favorite.
            Boolean isFavorite = false;
            try {
                favoriteDAL = new FavoriteDAL(context);
                isFavorite = favoriteDAL.itemExist(target_key, FavoriteCategory.SCENARIO, siteId);

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (favoriteDAL != null) {
                    favoriteDAL.close();
                }
            }

            return isFavorite;
        }

        @Override
        protected void onPostExecute(Boolean isFavorite) {
            setIsFavorite(isFavorite);

            if (getActivity() != null) {
                // Also clears the activity's indeterminate progress indicator once the lookup is
                // done.
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        }
    }
}
