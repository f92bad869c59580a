/*
 * Shows the current site's favorites as a three-page ViewPager: favorite devices, favorite groups
 * and scenarios, each in a drag-sortable list. The inner pager adapter builds each page and owns
 * the list adapters, drag controllers, sort action modes, a Handler and the current favorites
 * refresh task. While the fragment is resumed, that Handler re-runs a refresh every REFRESH_DELAY
 * milliseconds, and each result is merged into any list not in sort mode. The fragment's lifecycle
 * methods attach and detach click and touch callbacks and stop and restart the refresh loop. Its
 * options menu offers page-dependent actions whose work runs in background tasks that write the
 * local favorites store or call the site's web service.
 */
package com.belritix.smartlib.fragments.dashboard;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.DashboardScenarioListing;
import com.belritix.smartlib.activities.adapter.ScenarioContentAdapter;
import com.belritix.smartlib.activities.adapter.zone.ContentGroupListingAdapter;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.activities.nfc.TagNFCSaveScenario;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.asynchronous.v2_RefreshFavoritesTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.DeviceDAL;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.db.dao.GroupDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.StockedGroup;
import com.belritix.smartlib.model.StockedScenario;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.viewpagerindicator.TitlePageIndicator;

import core.LocaleManager;

import data.Session;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.action.DeviceActionEnum;
import model.group.GroupDescriptor;

import net.business.coreservices.request.ExecuteOneActionRequest;
import net.request.BaseRequest;
import net.request.RequestArgs;
import net.request.RequestResponse;

/**
 * Hosts the pager and its title indicator; all list state lives in mAdapter, which onResume,
 * onPause and the menu handlers read directly, so those callbacks need onCreateView to have built
 * mAdapter first.
 */
public class DashboardFavorisFragment extends Fragment {

    /**
     * Delay in milliseconds between two periodic refresh runs, also used as the first delay after
     * onResume and after a favorite is removed; the device action-ended listener restarts with
     * 1000 ms instead.
     */
    private static final int REFRESH_DELAY = 3000;
    /**
     * Placeholder titles that the adapter constructor replaces with three localized page titles;
     * its length sets the page count, so positions 0, 1 and 2 stand for devices, groups and
     * scenarios everywhere in the class.
     */
    private static String[] CONTENT = new String[] {"This", "Is", "Test"};
    private ConsoViewPagerAdapter mAdapter;
    private ViewPager mPager;
    private TitlePageIndicator mIndicator;

    /**
     * Asks the hosting dashboard activity to load its background; the cast means this fragment
     * only works inside that activity type, and onCreateView repeats the same call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            ((v2_DashBoardActivity) getActivity()).loadBackground();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent; the returned view is attached by the fragment machinery, not
        // here.
        View view = inflater.inflate(R.layout.dashboard_favorites_pager, null, false);


        // Add support for displaying a Menu/ActionBar from within the fragment
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            ((v2_DashBoardActivity) getActivity()).loadBackground();
        }
        // Creating the adapter also starts the first forced favorites refresh when a current site
        // exists, so data can start loading before any page view has been built.
        mAdapter = new ConsoViewPagerAdapter(getActivity());

        mPager = (ViewPager)view.findViewById(R.id.pager);
        // With only three pages, a limit of three keeps every page alive once created, so swiping
        // between them does not destroy and rebuild lists.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(mAdapter);

        mIndicator = (TitlePageIndicator)view.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        final float density = getResources().getDisplayMetrics().density;
        mIndicator.setTextSize(20f * density);
        mIndicator.setTopPadding(0f);
        mIndicator.setTitlePadding(0f);
        mIndicator.setFooterColor(Color.WHITE);
        mIndicator.setFooterLineHeight(3 * density);
        mIndicator.setFooterIndicatorHeight(3 * density);
        mIndicator.setSelectedBold(true);
        
        // Several menu items only appear on the scenario page, so each page change forces
        // onCreateOptionsMenu to run again for the new page.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // getActivity returns null once the fragment is detached, so the menu is only
                // invalidated while attached.
                if (getActivity() != null)
                    getActivity().supportInvalidateOptionsMenu();
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        
        return view;
    }

    /**
     * Undoes onPause: re-attaches click and touch callbacks for lists not in sort mode, restarts
     * the periodic refresh and hooks the device list's action start and end events into the
     * refresh loop.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Device
        if (mAdapter.devices_adapter != null) {
            // Sort Mode
            if (mAdapter.devices_adapter.getSortMode()) {
                mAdapter.devices_listView.setOnItemClickListener(null);
                mAdapter.devices_controller.setTouchCallBack(null);
            } else {
                mAdapter.devices_listView.setOnItemClickListener(mAdapter.devices_adapter);
                mAdapter.devices_controller.setTouchCallBack(mAdapter.devices_adapter);
            }
        }

        // Group
        if (mAdapter.groups_adapter != null) {
            // Sort Mode
            if (mAdapter.groups_adapter.getSortMode()) {
                mAdapter.groups_listView.setOnItemClickListener(null);
                mAdapter.groups_controller.setTouchCallBack(null);
            } else {
                mAdapter.groups_listView.setOnItemClickListener(mAdapter.groups_adapter);
                mAdapter.groups_controller.setTouchCallBack(mAdapter.groups_adapter);
            }
        }

        // Scenario
        if (mAdapter.scenarios_adapter != null) {
            // Sort Mode
            if (mAdapter.scenarios_adapter.getSortMode()) {
                mAdapter.scenarios_listView.setOnItemClickListener(null);
                mAdapter.scenarios_controller.setTouchCallBack(null);
            } else {
                mAdapter.scenarios_listView.setOnItemClickListener(mAdapter.scenarios_adapter);
                mAdapter.scenarios_controller.setTouchCallBack(mAdapter.scenarios_adapter);
            }
        }

        // Periodic refresh
        if (mAdapter.refreshStates != null) {
            // A single post here keeps the loop running, because updateStates re-posts itself on
            // each run until removeCallbacks is called or the fragment stops being resumed.
            mAdapter.refreshStates.postDelayed(mAdapter.updateStates, REFRESH_DELAY);
        }

        // Device
        if (mAdapter.devices_adapter != null) {
            // On Action Start Listener
            mAdapter.devices_adapter.setOnActionStartListener(new ContentZoneListingAdapter.OnActionStartListener() {

                @Override
                public void onActionStartListener() {
                    // A task that is null or already finished needs no cancelling.
                    if (mAdapter.getFavoritesTask != null &&
                            mAdapter.getFavoritesTask.getStatus() != AsyncTask.Status.FINISHED) {
                        mAdapter.getFavoritesTask.cancel(true);
                        mAdapter.getFavoritesTask = null;
                        // Hides the activity's indeterminate progress indicator together with the
                        // cancelled task.
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                    if (mAdapter.refreshStates != null) {
                        mAdapter.refreshStates.removeCallbacks(mAdapter.updateStates);
                    }
                }
            });

            // On Action Ended Listener
            mAdapter.devices_adapter.setOnActionEndedListener(new ContentZoneListingAdapter.OnActionEndedListener() {

                @Override
                public void onActionEndedListener() {
                    // Restarts the loop after 1000 ms rather than REFRESH_DELAY, so the state
                    // after the action is fetched sooner.
                    mAdapter.refreshStates.postDelayed(mAdapter.updateStates, 1000);
                }
            });
        }
    }

    /**
     * Reverses onResume: detaches the device action listeners, cancels a running refresh, removes
     * the pending loop tick, then clears click and touch callbacks on every list that exists.
     */
    @Override
    public void onPause() {

        // Device
        if (mAdapter.devices_adapter != null) {
            mAdapter.devices_adapter.setOnActionStartListener(null);
            mAdapter.devices_adapter.setOnActionEndedListener(null);
        }

        if (mAdapter.getFavoritesTask != null &&
                mAdapter.getFavoritesTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAdapter.getFavoritesTask.cancel(true);
            mAdapter.getFavoritesTask = null;
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
        // Removes the pending tick; without it one more tick would still fire, although its
        // isResumed check would end the chain there.
        if (mAdapter.refreshStates != null) {
            mAdapter.refreshStates.removeCallbacks(mAdapter.updateStates);
        }

        // Call super
        super.onPause();

        // Listener
        if (mAdapter.devices_listView != null) {
            mAdapter.devices_listView.setOnItemClickListener(null);
        }
        if (mAdapter.devices_controller != null) {
            mAdapter.devices_controller.setTouchCallBack(null);
        }
        if (mAdapter.groups_listView != null) {
            mAdapter.groups_listView.setOnItemClickListener(null);
        }
        if (mAdapter.groups_controller != null) {
            mAdapter.groups_controller.setTouchCallBack(null);
        }
        if (mAdapter.scenarios_listView != null) {
            mAdapter.scenarios_listView.setOnItemClickListener(null);
        }
        if (mAdapter.scenarios_controller != null) {
            mAdapter.scenarios_controller.setTouchCallBack(null);
        }
    }

    /**
     * Runs again on every invalidation (page change, auto state change, favorite removal);
     * visibility depends on the current page and on isLargeAndLandscapeScreen, which reflects
     * whether the last instantiated page's layout has a detail panel.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favoris_action_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Menu item - Action NFC
        MenuItem actionNFC = menu.findItem(R.id.action_nfc);
        if (actionNFC != null) {
            // The NFC action appears only on the scenario page of the two-pane layout, on API 10
            // or later, and only when the device reports an NFC adapter.
            if (mPager != null && mPager.getCurrentItem() == 2 &&
                    mAdapter != null && mAdapter.isLargeAndLandscapeScreen &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                NfcManager nfcManager = (NfcManager) getActivity().getSystemService(Context.NFC_SERVICE);
                NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
                if (nfcAdapter != null) {
                    actionNFC.setVisible(true);
                } else {
                    actionNFC.setVisible(false);
                }
            } else {
                actionNFC.setVisible(false);
            }
        }

        // Menu item - Auto
        MenuItem actionAuto = menu.findItem(R.id.action_auto_switch);
        if (actionAuto != null) {

            // Done
            if (mPager != null && mPager.getCurrentItem() == 2 &&
                    mAdapter != null && mAdapter.isLargeAndLandscapeScreen) {

                // Get item
                Scenario item = mAdapter.scenarios_adapter.getScenarioItem(mAdapter.scenarios_adapter.getCheckedItemPosition());

                // Done
                if (item != null && item.getActivate_state() != null) {
                    CompoundButton switchAuto = (CompoundButton) actionAuto.getActionView().findViewById(R.id.cbAuto);
                    // The switch shows isModeAutoOn, which loadScenarioActions and
                    // SetActivateScenarioTask keep current, instead of re-reading the scenario
                    // here.
                    switchAuto.setChecked(mAdapter.isModeAutoOn);
                    actionAuto.setVisible(true);
                    // Toggling sends the new state through SetActivateScenarioTask; the scenario
                    // is looked up again at toggle time, so the key sent belongs to whichever
                    // scenario is checked then.
                    switchAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // We execute the scenario's changing
                            Scenario scenario = mAdapter.scenarios_adapter.getScenarioItem(mAdapter.scenarios_adapter.getCheckedItemPosition());
                            // The task shows a progress dialog and, on failure, rebuilds the menu
                            // so the switch returns to the stored state.
                            new SetActivateScenarioTask((AppCompatActivity) getActivity(), scenario.getScenario_key(), isChecked).execute();
                        }
                    });
                } else {
                    actionAuto.setVisible(false);
                }
            }
            // Fail
            else {
                actionAuto.setVisible(false);
            }
        }

        // Menu item - Action PLAY
        MenuItem actionPlay = menu.findItem(R.id.action_play);
        if (actionPlay != null) {
            if (mPager != null && mPager.getCurrentItem() == 2 &&
                    mAdapter != null && mAdapter.isLargeAndLandscapeScreen) {
                actionPlay.setVisible(true);
            } else {
                actionPlay.setVisible(false);
            }
        }

        // Menu item - Action FAVORITE
        MenuItem actionFavorite = menu.findItem(R.id.action_favorite);
        if (actionFavorite != null) {
            if (mAdapter != null && mAdapter.isLargeAndLandscapeScreen) {
                actionFavorite.setVisible(true);
                actionFavorite.setIcon(R.drawable.icon_favorite);
            } else {
                actionFavorite.setVisible(false);
            }
        }

        // Menu item - Action SORT
        MenuItem actionSort = menu.findItem(R.id.action_sort);
        if (actionSort != null) {
                // Sort is shown on every page and in both layouts.
                actionSort.setVisible(true);
        }
        
        // Grandstream devices
        if (getActivity() != null && getActivity().getApplication() != null &&
                ((BaseApplication) getActivity().getApplication()).isGrandstreamType()) {
            menu.findItem(R.id.action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_auto_switch).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_nfc).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_play).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_favorite).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } 
    }

    /**
     * Dispatches on the item id; each page-dependent branch reads mPager's current item to choose
     * which list, adapter and sort mode to act on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Action Sort
        if (item.getItemId() == R.id.action_sort) {

            //When an action mode exists, we close it
            if (mAdapter.actionMode != null) {
                //Kill the old actionMode
                mAdapter.actionMode.finish();
            }

            // Right page -> Device
            if (mPager.getCurrentItem() == 0) {
                // Start the sort action mode
                mAdapter.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mAdapter.devices_sortActionMode);
                // startSupportActionMode has just run the page's onCreateActionMode, which turns
                // sort mode on and clears click and touch callbacks; removing long click and
                // enabling drag completes the switch to reordering, and onDestroyActionMode
                // reverts it and saves the order.
                mAdapter.actionMode.setTitle(getString(R.string.action_mode_sortable));
                mAdapter.devices_listView.setOnItemLongClickListener(null);
                mAdapter.devices_listView.setDragEnabled(true);
            }

            // Right page -> Group
            else if (mPager.getCurrentItem() == 1) {
                // Start the sort action mode
                mAdapter.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mAdapter.groups_sortActionMode);
                mAdapter.actionMode.setTitle(getString(R.string.action_mode_sortable));
                mAdapter.groups_listView.setOnItemLongClickListener(null);
                mAdapter.groups_listView.setDragEnabled(true);
            }

            // Right page -> Scenario
            else if (mPager.getCurrentItem() == 2) {
                // Start the sort action mode
                mAdapter.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mAdapter.scenarios_sortActionMode);
                mAdapter.actionMode.setTitle(getString(R.string.action_mode_sortable));
                mAdapter.scenarios_listView.setOnItemLongClickListener(null);
                mAdapter.scenarios_listView.setDragEnabled(true);
            }

            // The sort item is consumed on every page, even when the current page is none of the
            // three.
            return true;
        }

        // Action Favorite
        else if (item.getItemId() == R.id.action_favorite) {
            // Right page -> Devices
            if (mPager.getCurrentItem() == 0) {
                // We done
                if (mAdapter.devices_adapter.getCheckedItemPosition() != AdapterView.INVALID_POSITION) {

                    // We get the device object
                    final StockedDevice selectedDevice = (StockedDevice) mAdapter.devices_adapter.getItem(mAdapter.devices_adapter.getCheckedItemPosition());

                    // We done
                    if (selectedDevice != null) {
                        // We change icon
                        item.setIcon(R.drawable.ic_action_not_important);
                        // We execute the removing
                        new SetFavorite(getActivity(),
                                Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(),
                                selectedDevice.getDeviceKey()).execute();
                    }

                    // Reached only when a device is checked: the icon changes at once and
                    // SetFavorite deletes the favorite, then restarts the refresh; with nothing
                    // checked, control falls through to the super call at the end.
                    return true;
                }
            }

            // Right page -> Groups
            else if (mPager.getCurrentItem() == 1) {
                // We done
                if (mAdapter.groups_adapter.getCheckedItemPosition() != AdapterView.INVALID_POSITION) {

                    // We get the group
                    final StockedGroup selectedGroup = (StockedGroup) mAdapter.groups_adapter.getItem(mAdapter.groups_adapter.getCheckedItemPosition());

                    // We done
                    if (selectedGroup != null) {
                        // We change icon
                        item.setIcon(R.drawable.ic_action_not_important);
                        // We execute the removing
                        new SetFavorite(getActivity(),
                                Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(),
                                selectedGroup.getGroupKey()).execute();
                    }

                    // Same removal flow for the checked group, keyed by its group key under the
                    // current site.
                    return true;
                }
            }

            // Right page -> Scenarios
            else if (mPager.getCurrentItem() == 2) {
                // We done
                if (mAdapter.scenarios_adapter.getCheckedItemPosition() != AdapterView.INVALID_POSITION) {

                    // We get scenario
                    Scenario scenario = mAdapter.scenarios_adapter.getScenarioItem(mAdapter.scenarios_adapter.getCheckedItemPosition());

                    // We done
                    if (scenario != null) {
                        // We change icon
                        item.setIcon(R.drawable.ic_action_not_important);
                        // We execute the removing
                        new SetFavorite(getActivity(),
                                Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(),
                                scenario.getScenario_key()).execute();
                    }

                    // Same removal flow for the checked scenario, keyed by its scenario key.
                    return true;
                }
            }
        }

        // Action Play
        else if (item.getItemId() == R.id.action_play) {

            // Get item
            final Scenario currentScenario = mAdapter.scenarios_adapter.getScenarioItem(mAdapter.scenarios_adapter.getCheckedItemPosition());

            // Done
            if (currentScenario != null && getActivity() != null) {
                // We continue
                final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog_Alert);
                // The message below puts the scenario label in quotes between two localized halves
                // of the sentence.
                adb.setTitle(R.string.common_confirmation);
                String dialogContent = getActivity().getString(R.string.confirm_launch_left) + " \"" + currentScenario.getLabel() + "\" " + getActivity().getString(R.string.confirm_launch_right);
                adb.setMessage(dialogContent);
                // Nothing is sent until the user confirms; cancel just closes the dialog through
                // the null listener.
                adb.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // launch scenario
                        ExecuteOneActionRequest.ExecuteOneActionArgs args = new ExecuteOneActionRequest.ExecuteOneActionArgs(currentScenario.getScenario_key(), null, DeviceActionEnum.RUN.toString());
                        // Runs the scenario on the server with the RUN action and no second
                        // argument; the callback handles only a refused call whose response allows
                        // bypassing authorization with a password.
                        ExecuteOneActionRequest.executeAsync(args, new BaseRequest.Callback() {
                            @Override
                            public void onResponse(RequestArgs arguments, RequestResponse response) {

                                // A successful response, or a failure without the bypass flag,
                                // ends here with nothing shown.
                                if (!response.isSuccessful && response.isAuthorizationByPass()) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog_Alert);

                                    // Text comes from LocaleManager by placeholder key rather than
                                    // from a string resource; the same key supplies the password
                                    // field's hint.
                                    alert.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-PASSWORD}", getActivity()));

                                    LayoutInflater inflater = getActivity().getLayoutInflater();
                                    View alertView = inflater.inflate(R.layout.dialog_password_alert, null);
                                    final EditText etPassword = (EditText) alertView.findViewById(R.id.etPassword);
                                    etPassword.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-PASSWORD}", getContext()));
                                    alert.setView(alertView);
                                    alert.setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", getActivity()), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // An empty password skips the retry but still closes
                                            // the dialog below.
                                            if (!TextUtils.isEmpty(etPassword.getText().toString())) {
                                                String password = etPassword.getText().toString();
                                                // Execute action
                                                ExecuteOneActionRequest.ExecuteOneActionArgs args = new ExecuteOneActionRequest.ExecuteOneActionArgs(currentScenario.getScenario_key(), null, DeviceActionEnum.RUN.toString(), null, password);
                                                // The retry sends the same RUN request with the
                                                // typed password and passes no callback, so its
                                                // outcome is not reported here.
                                                ExecuteOneActionRequest.executeAsync(args);
                                            }
                                            dialog.cancel();
                                        }
                                    }).setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", getActivity()), null);
                                    alert.create().show();
                                }
                            }
                        });

                        // Closes the confirmation right after sending; the response arrives later
                        // through the callback above.
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.common_cancel, null);
                adb.create().show();
            }

            // Returns true even when no scenario is checked and no dialog appears.
            return true;
        }

        // Action NFC
        else if (item.getItemId() == R.id.action_nfc) {

            // Get scenario
            final Scenario scenario = mAdapter.scenarios_adapter.getScenarioItem(mAdapter.scenarios_adapter.getCheckedItemPosition());

            // We send data to nfc activity
            final Intent nfcIntent = new Intent(getActivity(), TagNFCSaveScenario.class);
            // The scenario goes to the NFC activity as a Serializable extra under the key
            // intent_scenario, which the receiving activity must read with that same key.
            nfcIntent.putExtra("intent_scenario", (Serializable) scenario);
            // CLEAR_TOP reuses an instance of that activity already on the back stack, closing the
            // activities above it, instead of stacking a new copy.
            nfcIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(nfcIntent);

            return true;
        }

        // Unknown items, and favorite clicks with nothing checked on the current page, go to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the three pages and owns what they need: list views, list adapters, drag controllers,
     * sort callbacks, the single shared ActionMode, the refresh Handler and the current refresh
     * task. The fragment reads and writes these fields directly from its lifecycle and menu
     * methods.
     */
    private class ConsoViewPagerAdapter extends PagerAdapter {

        private DevicesSortActionMode devices_sortActionMode;
        private GroupsSortActionMode groups_sortActionMode;
        private ScenarioSortActionMode scenarios_sortActionMode;
        /**
         * Only one action mode is kept: every starter finishes the existing one before opening
         * another.
         */
        private ActionMode actionMode;
        private Activity activity;
        /**
         * Starts at the placeholder length and is set again once the constructor replaces CONTENT.
         */
        private int mCount = CONTENT.length;
        private ContentZoneListingAdapter devices_adapter;
        private ContentGroupListingAdapter groups_adapter;
        private DashboardScenarioListing scenarios_adapter;
        /**
         * Lists the checked scenario's tasks; created only on the two-pane layout.
         */
        private ScenarioContentAdapter scenarios_actionAdapter;
        private DragSortListView devices_listView;
        private DragSortListView groups_listView;
        private DragSortListView scenarios_listView;
        /**
         * Task list inside the scenario page's detail panel; null on layouts without it, which
         * lets loadScenarioActions return early.
         */
        private DragSortListView scenarios_dslvContentList;
        private DragSortController devices_controller;
        private DragSortController groups_controller;
        private DragSortController scenarios_controller;
        private RelativeLayout devices_rlDeviceDetail;
        private RelativeLayout groups_rlDeviceDetail;
        /**
         * Read once when the adapter is built; every refresh and reorder started from this adapter
         * uses this site, and a null site means no refresh is ever started by the constructor or
         * the loop.
         */
        private StockedSite currentSite = ResourcesSingleton.getInstance().getCurrentSite();
        /**
         * Auto-activation state of the checked scenario, shown by the menu switch.
         */
        private boolean isModeAutoOn = false;
        /**
         * Set by each instantiateItem from whether that page's layout has a detail panel, so it
         * holds the value of the page built last.
         */
        private boolean isLargeAndLandscapeScreen = false;
        /**
         * One-shot flag armed when fresh list data arrives on the two-pane layout; the next
         * selection check consumes it and schedules one delayed checkItemSelected.
         */
        private boolean initFlag = false;
        /**
         * Posts updateStates on the thread that created the adapter; never null after
         * construction, despite the checks elsewhere.
         */
        private Handler refreshStates;
        /**
         * The latest refresh task; the loop replaces it only when it is null or finished, so a
         * slow refresh is never run twice at once from the loop.
         */
        private v2_RefreshFavoritesTask getFavoritesTask;
        /**
         * One listener shared by every refresh task, so forced and periodic results go through the
         * same merge into the lists.
         */
        private v2_RefreshFavoritesTask.OnDeviceRefreshedListener onFavoriteRefreshedListener;

        /**
         * Sets the page titles, creates the Handler and, when a site is known, starts a refresh
         * whose listener merges results into the page adapters; adapters may not exist yet when
         * results arrive, so each merge step checks for null.
         */
        public ConsoViewPagerAdapter(Activity activity) {
            this.activity = activity;
            // Replaces the shared static titles with localized ones in page order: devices,
            // groups, scenarios.
            CONTENT = new String[] { activity.getString(R.string.dashboard_favorite_devices),
                    activity.getString(R.string.dashboard_favorite_groups), activity.getString(R.string.dashboard_scenarios) };
            mCount = CONTENT.length;
            refreshStates = new Handler();
            if (currentSite != null) {
                // Created with true here and in SetFavorite, and with false by the periodic loop.
                getFavoritesTask = new v2_RefreshFavoritesTask((AppCompatActivity) getActivity(), true, currentSite.getSiteID());
                onFavoriteRefreshedListener = new v2_RefreshFavoritesTask.OnDeviceRefreshedListener() {

                    @Override
                    public void onDeviceRefreshedListener(boolean forceRefresh, List<StockedDevice> devices,
                            List<StockedGroup> groups, List<StockedScenario> scenarios, ArrayList<DeviceDescriptor> deviceDescriptors,
                            ArrayList<GroupDescriptor> groupDescriptors, ArrayList<Scenario> scenarioAvc, boolean haveStateChanged) {

                        // A non-forced result with haveStateChanged false skips the list rebuild and
                        // only re-runs the selected item check for the visible page. Forced
                        // results, and results with haveStateChanged true, fall through and rebuild the
                        // lists.
                        if (!forceRefresh && !haveStateChanged) {
                            // Either check does nothing unless initFlag was armed by an earlier
                            // data load; the scenario page has no such check.
                            if (mPager.getCurrentItem() == 0) {
                                devices_checkItemSelected();
                            } else if (mPager.getCurrentItem() == 1) {
                                groups_checkItemSelected();
                            }
                            return;
                        }

                        // Arms the one-shot selection check so the next layout change of the
                        // detail panel, or the next unchanged refresh, reselects the item in the
                        // panel.
                        if (isLargeAndLandscapeScreen) {
                            initFlag = true;
                        }

                        // DEVICE
                        List<Object> newDevices = new ArrayList<Object>();
                        // addAll throws on a null list, so the task has to deliver non-null device
                        // and group lists.
                        newDevices.addAll(devices);
                        // Removes nulls in place; i steps back after each removal because the next
                        // element shifts into slot i. For [a, null, null, b], i=1 removes a null,
                        // i returns to 0 and then 1, the second null goes, giving [a, b].
                        for (int i = 0; i < newDevices.size(); i++) {
                            if (newDevices.get(i) == null) {
                                newDevices.remove(i);
                                i--;
                            }
                        }

                        // A list being reordered is left untouched so the refresh cannot undo the
                        // drag; this result is dropped, not queued, and the next refresh fills the
                        // list.
                        if (devices_adapter != null && !devices_adapter.getSortMode()) {
                            devices_adapter.refreshAdapter(newDevices, deviceDescriptors);
                        }

                        // GROUP
                        List<Object> newGroups = new ArrayList<Object>();
                        newGroups.addAll(groups);
                        for (int i = 0; i < newGroups.size(); i++) {
                            if (newGroups.get(i) == null) {
                                newGroups.remove(i);
                                i--;
                            }
                        }

                        if (groups_adapter != null && !groups_adapter.getSortMode()) {
                            groups_adapter.refreshAdapter(newGroups, groupDescriptors);
                        }

                        // SCENARIO
                        if (scenarios_adapter != null && !scenarios_adapter.getSortMode()) {
                            // Scenarios are passed straight through with their matching Scenario
                            // list, with no null filtering.
                            scenarios_adapter.refreshAdapter(scenarios, scenarioAvc);
                        }
                    }
                };
                getFavoritesTask.setOnDeviceRefreshedListener(onFavoriteRefreshedListener);
                getFavoritesTask.execute();
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            LayoutInflater inflater = LayoutInflater.from(activity);
            switch (position) {
                case 0:
                    // Only this page is inflated against the container; the other two pass a null
                    // parent.
                    view = inflater.inflate(R.layout.fragment_content_zone_inpager, container, false);
                    devices_listView = (DragSortListView)view.findViewById(R.id.device_global_liste);
                    devices_rlDeviceDetail = (RelativeLayout)view.findViewById(R.id.rlDeviceDetail);
                    // The detail panel's presence in the inflated layout decides two-pane
                    // behaviour for this page's adapter and for the menu.
                    isLargeAndLandscapeScreen = devices_rlDeviceDetail != null;
                    devices_adapter = new ContentZoneListingAdapter((AppCompatActivity) getActivity(), null, null, true, isLargeAndLandscapeScreen, false, false);
                    devices_adapter.setDetailViewGroup(devices_rlDeviceDetail);
                    devices_listView.setAdapter(devices_adapter);

                    // Listen Layout Changed
                    if (devices_rlDeviceDetail != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Each layout pass of the detail panel while the device page is showing
                        // may run the selection check; initFlag keeps repeated passes from
                        // scheduling it more than once per data load.
                        devices_rlDeviceDetail.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                if (mPager != null && mPager.getCurrentItem() == 0) {
                                    devices_checkItemSelected();
                                }
                            }
                        });
                    }

                    // Each list gets its own controller from buildController, used as both float
                    // view manager and touch listener so that dragging can start on that list.
                    devices_controller = buildController(devices_listView);
                    devices_listView.setFloatViewManager(devices_controller);
                    devices_listView.setOnTouchListener(devices_controller);
                    devices_listView.setDropListener(devices_onDrop);
                    // A long press opens sort mode; the listener removes itself while sorting and
                    // the sort callback installs a new one on exit.
                    devices_listView.setOnItemLongClickListener(new DevicesContentLongClickListener());
                    devices_sortActionMode = new DevicesSortActionMode();

                    // Load devices in demo mode
                    if (Session.getInstance().isDemo()) {
                        new ContentDeviceFavoriteTask().execute();
                    }
                    break;
                case 1:
                    view = inflater.inflate(R.layout.fragment_content_zone, null, false);
                    groups_listView = (DragSortListView)view.findViewById(R.id.device_global_liste);
                    groups_rlDeviceDetail = (RelativeLayout)view.findViewById(R.id.rlDeviceDetail);
                    // Overwrites the value set by the device page with this page's own layout
                    // check.
                    isLargeAndLandscapeScreen = groups_rlDeviceDetail != null;
                    groups_adapter = new ContentGroupListingAdapter((AppCompatActivity) getActivity(), null, null, isLargeAndLandscapeScreen, false);

                    groups_adapter.setDetailViewGroup(groups_rlDeviceDetail);
                    groups_listView.setAdapter(groups_adapter);

                    // Listen Layout Changed
                    if (groups_rlDeviceDetail != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        groups_rlDeviceDetail.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                if (mPager != null && mPager.getCurrentItem() == 1) {
                                    groups_checkItemSelected();
                                }
                            }
                        });
                    }

                    groups_controller = buildController(groups_listView);
                    groups_listView.setFloatViewManager(groups_controller);
                    groups_listView.setOnTouchListener(groups_controller);
                    groups_listView.setDropListener(groups_onDrop);
                    groups_listView.setOnItemLongClickListener(new GroupsContentLongClickListener());
                    groups_sortActionMode = new GroupsSortActionMode();

                    // Load groups in demo mode
                    if (Session.getInstance().isDemo()) {
                        // Demo mode fills the group list the same way, from locally stored
                        // favorite groups.
                        new ContentGroupFavoriteTask().execute();
                    }
                    break;
                case 2:
                    view = inflater.inflate(R.layout.dashboard_scenarios, null, false);
                    
                    // Hide header
                    View header = view.findViewById(R.id.flHeader);
                    // The header is used without a null check, so the scenario layout has to
                    // contain flHeader.
                    header.setVisibility(View.GONE);

                    // Check large and landscape screen
                    isLargeAndLandscapeScreen = (RelativeLayout)view.findViewById(R.id.rlDeviceDetail) != null;

                    // Init
                    scenarios_listView = (DragSortListView)view.findViewById(R.id.scenarios_liste);
                    scenarios_dslvContentList = (DragSortListView)view.findViewById(R.id.dslvContentList);
                    scenarios_adapter = new DashboardScenarioListing((AppCompatActivity) getActivity(), null, null, isLargeAndLandscapeScreen, false);
                    scenarios_listView.setAdapter(scenarios_adapter);

                    // Additional data
                    if (isLargeAndLandscapeScreen) {
                        // Starts with an empty task list that loadScenarioActions fills whenever
                        // the checked scenario changes.
                        scenarios_actionAdapter = new ScenarioContentAdapter((AppCompatActivity) getActivity(), new ArrayList<>());
                        scenarios_dslvContentList.setAdapter(scenarios_actionAdapter);

                        // Selected position changed listener
                        scenarios_adapter.setOnCheckedItemPositionChangedListener(new DashboardScenarioListing.OnCheckedItemPositionChangedListener() {

                            @Override
                            public void onCheckedItemPositionChangedListener(int checkedItemPosition) {
                                // The list reports every change of checked position, so the task
                                // list and the auto switch follow the selection.
                                loadScenarioActions(checkedItemPosition);
                            }
                        });
                    }

                    scenarios_controller = buildController(scenarios_listView);
                    scenarios_listView.setFloatViewManager(scenarios_controller);
                    scenarios_listView.setOnTouchListener(scenarios_controller);
                    scenarios_listView.setDropListener(scenarios_onDrop);
                    scenarios_listView.setOnItemLongClickListener(new ScenarioContentLongClickListener());
                    scenarios_sortActionMode = new ScenarioSortActionMode();
                    break;
                default:
                    break;
            }
            ((ViewPager)container).addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            switch (position) {
                case 0:
                    devices_listView = null;
                    devices_rlDeviceDetail = null;
                    devices_adapter = null;
                    devices_controller = null;
                    devices_sortActionMode = null;
                    break;
                default:
                    break;
            }
            ((ViewPager)container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages use their root view as key, so identity is enough to match a view to its page.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With three titles, position 2 gives the scenarios title; the modulo folds any larger
            // position back into range, for example 4 maps to index 1.
            return CONTENT[position % CONTENT.length];
        }

        /**
         * Consumes initFlag so only the first call after a data load schedules a check; later
         * calls do nothing until the flag is armed again.
         */
        public void devices_checkItemSelected() {
            if (initFlag) {
                initFlag = false;
                devices_checkItemSelectedDelayed();
            }
        }

        public void devices_checkItemSelectedDelayed() {
            // Posts the check 200 ms later through a new Handler on the calling thread's looper.
            new Handler().postDelayed(devices_checkItemSelectedRunnable, 200);
        }

        private Runnable devices_checkItemSelectedRunnable = new Runnable() {

            @Override
            public void run() {
                devices_adapter.checkItemSelected();
            }
        };

        /**
         * Moves the dragged row in both parallel lists the adapter keeps, objects and device
         * descriptors, so they stay aligned by index. Dropping row 0 at 2 in [A, B, C] removes A,
         * giving [B, C], then inserts it at 2, giving [B, C, A]. Only the last call passes true.
         */
        private DragSortListView.DropListener devices_onDrop = new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                if (from != to) {

                    // Devices
                    Object object = devices_adapter.getItem(from);
                    DeviceDescriptor descriptor = devices_adapter.getDeviceItem(from);
                    devices_adapter.remove(object, false);
                    devices_adapter.insert(object, to, false);
                    devices_adapter.remove(descriptor, false);
                    devices_adapter.insert(descriptor, to, true);
                }
            }
        };

        /**
         * Fills the task list with the given scenario's tasks and, when the scenario has an
         * activation state, stores it as the auto mode and rebuilds the menu; returns early
         * without a task list view or a scenario.
         */
        public void loadScenarioActions(int currentScenarioPosition) {

            // View done
            if (scenarios_dslvContentList == null) {
                return;
            }

            // Get selected scenario
            Scenario scenario = scenarios_adapter.getScenarioItem(currentScenarioPosition);

            // Scenario done
            if (scenario == null) {
                return;
            }

            // Update Action list
            scenarios_actionAdapter.refreshAdapter(scenario.getTasks().getTask());

            // Update Auto state
            if (scenario.getActivate_state() != null) {
                // parseBoolean gives true only for the text true in any letter case, so any other
                // stored value turns the switch off.
                setIsModeAutoOn(Boolean.parseBoolean(scenario.getActivate_state()));
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void setIsModeAutoOn(final boolean newState) {
            // The menu rebuild reads this field into the switch, so the order matters: set first,
            // then invalidate.
            isModeAutoOn = newState;
            // Refresh the options menu
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        /**
         * One tick of the periodic refresh: while the fragment is resumed it starts a non-forced
         * refresh unless one is still running, then schedules itself again after REFRESH_DELAY;
         * once not resumed, nothing re-posts it and the chain ends.
         */
        private Runnable updateStates = new Runnable() {

            @Override
            public void run() {
                if (isResumed()) {
                    if (currentSite != null) {
                        // A refresh still pending or running is left alone, so a slow refresh
                        // makes the loop skip ticks rather than stack tasks.
                        if (getFavoritesTask == null || getFavoritesTask.getStatus() == AsyncTask.Status.FINISHED) {
                            getFavoritesTask = new v2_RefreshFavoritesTask((AppCompatActivity) getActivity(), false, currentSite.getSiteID());
                            getFavoritesTask.setOnDeviceRefreshedListener(onFavoriteRefreshedListener);
                            getFavoritesTask.execute();
                        }
                    }
                    refreshStates.postDelayed(this, REFRESH_DELAY);
                }
            }
        };

        /**
         * Loads the site's favorite devices from the local database off the main thread: reads the
         * keys of category DEVICE, fetches those devices, drops nulls, and fills the device
         * adapter if it is still empty.
         */
        private class ContentDeviceFavoriteTask extends AsyncTask<Void, Void, List<Object>> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Object> doInBackground(Void... params) {
                // Rights done
                if (!isCancelled() && getActivity() != null) {
                    // Init
                    DeviceDAL deviceDAL = null;
                    FavoriteDAL favoriteDAL = null;
                    List<StockedDevice> devices = null;
                    ArrayList<String> deviceKeys = null;

                    // Get Favorites
                    try {
                        deviceDAL = new DeviceDAL(getActivity());
                        favoriteDAL = new FavoriteDAL(getActivity());
                        deviceKeys = favoriteDAL.GetAllKey(currentSite.getSiteID(), FavoriteCategory.DEVICE);
                        devices = deviceDAL.getAllFavoriteDevice(currentSite.getSiteID(), deviceKeys);
                    } catch (Exception e) {
                        cancel(true);
                        ThrowableExtension.printStackTrace(e);
                    } finally {
                        // Both DAL objects are closed whether the reads succeeded or not.
                        if (deviceDAL != null) {
                            deviceDAL.close();
                        }
                        if (favoriteDAL != null) {
                            favoriteDAL.close();
                        }
                    }

                    // Return
                    List<Object> objects = new ArrayList<Object>();
                    if (devices != null) {
                        objects.addAll(devices);
                    }
                    // Same in-place null removal as the refresh merge, stepping i back after each
                    // removal.
                    for (int i = 0; i < objects.size(); i++) {
                        if (objects.get(i) == null) {
                            objects.remove(i);
                            i--;
                        }
                    }
                    return objects;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<Object> objects) {

                // Re-arm the selected item check
                if (isLargeAndLandscapeScreen) {
                    initFlag = true;
                }

                // Adapter
                if (devices_adapter.getCount() == 0) {
                    devices_adapter.refreshAdapter(objects, null);
                }
            }
        }

        /**
         * Same flow as the device loader, for favorite groups of category GROUP, filling the group
         * adapter only if it is empty.
         */
        private class ContentGroupFavoriteTask extends AsyncTask<Void, Void, List<Object>> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Object> doInBackground(Void... params) {
                // Rights done
                if (!isCancelled() && getActivity() != null) {
                    // Init
                    FavoriteDAL favoriteDAL = null;
                    GroupDAL groupDAL = null;
                    List<StockedGroup> groups = null;
                    ArrayList<String> groupKeys = null;

                    // Get Favorites
                    try {
                        groupDAL = new GroupDAL(getActivity());
                        favoriteDAL = new FavoriteDAL(getActivity());
                        groupKeys = favoriteDAL.GetAllKey(currentSite.getSiteID(), FavoriteCategory.GROUP);
                        groups = groupDAL.getAllFavoriteGroup(currentSite.getSiteID(), groupKeys);
                    } catch (Exception e) {
                        // As with devices, cancelling routes the result to onCancelled, so the
                        // group adapter is not filled after a failure.
                        cancel(true);
                        ThrowableExtension.printStackTrace(e);
                    } finally {
                        if (groupDAL != null) {
                            groupDAL.close();
                        }
                        if (favoriteDAL != null) {
                            favoriteDAL.close();
                        }
                    }

                    // Return
                    List<Object> objects = new ArrayList<Object>();
                    if (groups != null) {
                        objects.addAll(groups);
                    }
                    for (int i = 0; i < objects.size(); i++) {
                        if (objects.get(i) == null) {
                            objects.remove(i);
                            i--;
                        }
                    }
                    return objects;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<Object> objects) {

                // Re-arm the selected item check
                if (isLargeAndLandscapeScreen) {
                    initFlag = true;
                }

                // Adapter
                if (groups_adapter.getCount() == 0)
                    groups_adapter.refreshAdapter(objects, null);
            }
        }

        /**
         * Opens scenario sort mode from a long press on any row; the pressed position is not used.
         * Any open action mode is finished first so only one exists.
         */
        private class ScenarioContentLongClickListener implements AdapterView.OnItemLongClickListener {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                //When an action mode exists, we close it
                if (actionMode != null) {
                    //Kill the old actionMode
                    actionMode.finish();
                }
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(scenarios_sortActionMode);
                actionMode.setTitle(getString(R.string.action_mode_sortable));
                // Removing itself stops further long presses from restarting the mode while
                // dragging; ScenarioSortActionMode installs a fresh instance on exit.
                scenarios_listView.setOnItemLongClickListener(null);
                scenarios_listView.setDragEnabled(true);
                return true;
            }
        }

        /**
         * Same long-press entry into sort mode for the group list.
         */
        private class GroupsContentLongClickListener implements AdapterView.OnItemLongClickListener {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                //When an action mode exists, we close it
                if (actionMode != null) {
                    //Kill the old actionMode
                    actionMode.finish();
                }
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(groups_sortActionMode);
                actionMode.setTitle(getString(R.string.action_mode_sortable));
                groups_listView.setOnItemLongClickListener(null);
                groups_listView.setDragEnabled(true);
                return true;
            }
        }

        /**
         * Same long-press entry into sort mode for the device list.
         */
        private class DevicesContentLongClickListener implements AdapterView.OnItemLongClickListener {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                //When an action mode exists, we close it
                if (actionMode != null) {
                    //Kill the old actionMode
                    actionMode.finish();
                }
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(devices_sortActionMode);
                actionMode.setTitle(getString(R.string.action_mode_sortable));
                devices_listView.setOnItemLongClickListener(null);
                devices_listView.setDragEnabled(true);
                return true;
            }
        }

        /**
         * Group counterpart of devices_checkItemSelected: consumes initFlag and schedules one
         * delayed check.
         */
        public void groups_checkItemSelected() {
            if (initFlag) {
                initFlag = false;
                groups_checkItemSelectedDelayed();
            }
        }

        public void groups_checkItemSelectedDelayed() {
            // Posts the group selection check 200 ms later on the calling thread's looper.
            new Handler().postDelayed(groups_checkItemSelectedRunnable, 200);
        }

        private Runnable groups_checkItemSelectedRunnable = new Runnable() {

            @Override
            public void run() {
                groups_adapter.checkItemSelected();
            }
        };

        /**
         * Moves a dragged group in both the object list and the group descriptor list so they stay
         * aligned by index; only the last call passes true.
         */
        private DragSortListView.DropListener groups_onDrop = new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    // Groups
                    Object object = groups_adapter.getItem(from);
                    GroupDescriptor descriptor = groups_adapter.getGroupItem(from);
                    groups_adapter.remove(object, false);
                    groups_adapter.insert(object, to, false);
                    groups_adapter.remove(descriptor, false);
                    groups_adapter.insert(descriptor, to, true);
                }
            }
        };

        /**
         * Moves a dragged scenario in both the StockedScenario list and the Scenario list, going
         * through mAdapter, which is this same adapter instance.
         */
        private DragSortListView.DropListener scenarios_onDrop = new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    StockedScenario scenarioFrom = mAdapter.scenarios_adapter.getItem(from);
                    Scenario scenarioFromAVC = mAdapter.scenarios_adapter.getScenarioItem(from);
                    mAdapter.scenarios_adapter.remove(scenarioFrom, false);
                    mAdapter.scenarios_adapter.insert(scenarioFrom, to, false);
                    mAdapter.scenarios_adapter.remove(scenarioFromAVC, false);
                    mAdapter.scenarios_adapter.insert(scenarioFromAVC, to, true);
                }
            }
        };

        /**
         * Every list gets the same setup: sorting on, removal off, and drags starting in ON_DRAG
         * mode; dragging itself stays off until a sort mode calls setDragEnabled(true).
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

        /**
         * Callback for device sort mode. Creating the mode switches the adapter into sort mode and
         * removes item clicks and touch callbacks; destroying it turns drag off, restores the
         * long-click starter, saves the new order, and leaves sort mode with callbacks restored.
         */
        private final class DevicesSortActionMode implements ActionMode.Callback {
            @Override
            public void onDestroyActionMode(ActionMode mode) {

                //If we are still dragging
                if (devices_listView.isDragEnabled()) {
                    devices_listView.setDragEnabled(false);
                    devices_listView.setOnItemLongClickListener(new DevicesContentLongClickListener());
                    // The element list is captured on the main thread and read in the background;
                    // index i becomes each device favorite's display order. For elements [other,
                    // A, B], A gets order 1 and B order 2, keeping the gap left by the skipped
                    // element.
                    final List listAll = devices_adapter.getElements();
                    AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... arg0) {
                            FavoriteDAL favoriteDAL = null;
                            try {
                                favoriteDAL = new FavoriteDAL(getActivity());
                                Favorite favorite = null;
                                for (int i = 0; i < listAll.size(); i++) {
                                    if (listAll.get(i) instanceof StockedDevice) {
                                        favorite = favoriteDAL.GetFavorite(currentSite.getSiteID(), ((StockedDevice) listAll.get(i)).getDeviceKey());
                                        // Devices that have no favorite record for the site are
                                        // skipped.
                                        if (favorite != null) {
                                            favorite.setDisplayOrder(i);
                                            favoriteDAL.update(favorite);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure stops the loop; orders already written stay saved and
                                // the rest keep their old values.
                                ThrowableExtension.printStackTrace(e);
                            } finally {
                                if (favoriteDAL != null) {
                                    favoriteDAL.close();
                                }
                            }
                            return null;
                        }
                    };
                    asyncTask.execute();
                }

                // Runs whether or not an order was saved, so leaving the mode always restores
                // normal clicks and touch handling.
                devices_listView.setOnItemClickListener(devices_adapter);
                devices_controller.setTouchCallBack(devices_adapter);
                devices_adapter.setSortMode(false);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                devices_listView.setOnItemClickListener(null);
                devices_controller.setTouchCallBack(null);
                // Returning true lets the action mode start.
                devices_adapter.setSortMode(true);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The mode has no menu items of its own, so no click is handled.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the mode's menu was left unchanged.
                return false;
            }
        }

        /**
         * Group counterpart of the device sort callback, saving display orders from group keys.
         */
        private final class GroupsSortActionMode implements ActionMode.Callback {
            @Override
            public void onDestroyActionMode(ActionMode mode) {

                //If we are still dragging
                if (groups_listView.isDragEnabled()) {
                    groups_listView.setDragEnabled(false);
                    groups_listView.setOnItemLongClickListener(new GroupsContentLongClickListener());
                    final List listAll = groups_adapter.getElements();
                    AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... arg0) {
                            FavoriteDAL favoriteDAL = null;
                            try {
                                favoriteDAL = new FavoriteDAL(getActivity());
                                Favorite favorite = null;
                                // Index i in the adapter's element list becomes the display order
                                // of each group favorite, skipping elements that are not groups.
                                for (int i = 0; i < listAll.size(); i++) {
                                    if (listAll.get(i) instanceof StockedGroup) {
                                        favorite = favoriteDAL.GetFavorite(currentSite.getSiteID(), ((StockedGroup) listAll.get(i)).getGroupKey());
                                        if (favorite != null) {
                                            favorite.setDisplayOrder(i);
                                            favoriteDAL.update(favorite);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure stops the loop; orders written before it stay saved.
                                ThrowableExtension.printStackTrace(e);
                            } finally {
                                if (favoriteDAL != null) {
                                    favoriteDAL.close();
                                }
                            }
                            return null;
                        }
                    };
                    asyncTask.execute();
                }

                groups_listView.setOnItemClickListener(groups_adapter);
                groups_controller.setTouchCallBack(groups_adapter);
                groups_adapter.setSortMode(false);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                groups_listView.setOnItemClickListener(null);
                groups_controller.setTouchCallBack(null);
                groups_adapter.setSortMode(true);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        }

        /**
         * Scenario counterpart of the device sort callback, saving display orders from scenario
         * keys.
         */
        private final class ScenarioSortActionMode implements ActionMode.Callback {
            @Override
            public void onDestroyActionMode(ActionMode mode) {

                //If we are still dragging
                if (mAdapter.scenarios_listView.isDragEnabled()) {
                    mAdapter.scenarios_listView.setDragEnabled(false);
                    mAdapter.scenarios_listView.setOnItemLongClickListener(new ScenarioContentLongClickListener());
                    final List listAll = mAdapter.scenarios_adapter.getElements();
                    AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... arg0) {
                            FavoriteDAL favoriteDAL = null;
                            try {
                                favoriteDAL = new FavoriteDAL(getActivity());
                                Favorite favorite = null;
                                for (int i = 0; i < listAll.size(); i++) {
                                    if (listAll.get(i) instanceof StockedScenario) {
                                        // Uses the adapter's stored site, so orders are written
                                        // for the site read when the adapter was built.
                                        favorite = favoriteDAL.GetFavorite(mAdapter.currentSite.getSiteID(), ((StockedScenario) listAll.get(i)).getScenarioKey());
                                        if (favorite != null) {
                                            favorite.setDisplayOrder(i);
                                            favoriteDAL.update(favorite);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure stops the loop; orders written before it stay saved.
                                ThrowableExtension.printStackTrace(e);
                            } finally {
                                if (favoriteDAL != null) {
                                    favoriteDAL.close();
                                }
                            }
                            return null;
                        }
                    };
                    asyncTask.execute();
                }

                scenarios_listView.setOnItemClickListener(scenarios_adapter);
                scenarios_controller.setTouchCallBack(scenarios_adapter);
                scenarios_adapter.setSortMode(false);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                scenarios_listView.setOnItemClickListener(null);
                scenarios_controller.setTouchCallBack(null);
                scenarios_adapter.setSortMode(true);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        }
    }

    /**
     * Deletes one favorite, identified by its key and site id, from the local favorites database
     * off the main thread, then stops the refresh loop, starts a forced refresh, restarts the loop
     * and rebuilds the menu.
     */
    private class SetFavorite extends AsyncTask<Void, Void, Void> {

        private Context context;
        private long siteId;
        private String target_key;

        public SetFavorite(Context context, long siteID, String target_key) {
            this.context = context;
            this.siteId = siteID;
            this.target_key = target_key;
        }

        @Override
        protected Void doInBackground(Void... params) {
            FavoriteDAL favoriteDAL = null;
            try {
                favoriteDAL = new FavoriteDAL(context);
                // A failed delete is only logged; onPostExecute still runs and refreshes the
                // lists.
                favoriteDAL.delete(this.target_key, this.siteId);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (favoriteDAL != null) {
                    favoriteDAL.close();
                }
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onPostExecute(Void result) {

            // Stop current ui update
            if (mAdapter.getFavoritesTask != null &&
                    mAdapter.getFavoritesTask.getStatus() != AsyncTask.Status.FINISHED) {
                // Cancels an unfinished refresh so its older result cannot arrive after the forced
                // one started below.
                mAdapter.getFavoritesTask.cancel(true);
                mAdapter.getFavoritesTask = null;
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
            if (mAdapter.refreshStates != null) {
                mAdapter.refreshStates.removeCallbacks(mAdapter.updateStates);
            }

            // Refresh list of favorites
            mAdapter.getFavoritesTask = new v2_RefreshFavoritesTask((AppCompatActivity) getActivity(), true, siteId);
            mAdapter.getFavoritesTask.setOnDeviceRefreshedListener(mAdapter.onFavoriteRefreshedListener);
            mAdapter.getFavoritesTask.execute();

            // Restart periodic refresh
            if (mAdapter.refreshStates != null) {
                // Restarts the loop with a full delay after the forced refresh has been started.
                mAdapter.refreshStates.postDelayed(mAdapter.updateStates, REFRESH_DELAY);
            }

            // Refresh the options menu
            if (getActivity() != null)
                getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Sends a scenario's new auto-activation state to the site's web service: shows a progress
     * dialog, builds a GET URL from the site's access settings, session key, site key, scenario
     * key and state, and parses the XML reply. On success it updates the checked scenario and the
     * switch; on failure it restores the switch.
     */
    private class SetActivateScenarioTask extends AsyncTask<Void, Void, Void> {

        private String scenario_key;
        private boolean activate;
        private AppCompatActivity activity;
        private ProgressDialog progressDialog;
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes that write
         * visible on the main thread.
         */
        private boolean failed = false;

        public SetActivateScenarioTask(AppCompatActivity activity, String scenario_key, boolean activate) {
            this.activity = activity;
            this.scenario_key = scenario_key;
            this.activate = activate;
        }

        /**
         * The dialog opened here is cancelled in onPostExecute after both success and failure.
         */
        @Override
        protected void onPreExecute() {
            // Affichage du chargement
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.common_loading_title), activity.getString(R.string.common_loading_content));
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Do not resolve external entities in the server response
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                }
                // Created after the feature settings so the parser uses them; when a feature is
                // unsupported the exception is swallowed and defaults apply.
                SAXParser sp = factory.newSAXParser();
                // Only an exception from the request or the parse marks the task failed; the
                // handler's parsed content is not examined afterwards.
                ExecuteActionParser xmlParser = new ExecuteActionParser();

                // Appel WS
                StringBuffer urlBuffer = new StringBuffer();
                // NetworkManager picks the URL prefix from the site's internal and external access
                // settings and external port.
                urlBuffer.append(NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()));

                urlBuffer.append(activity.getString(R.string.ws_domobox_scenario));
                urlBuffer.append(activity.getString(R.string.ws_set_activate) + "?");

                urlBuffer.append("session_key=").append(Global.getBaseApplication(activity).getSessionKey());
                urlBuffer.append("&site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey());
                urlBuffer.append("&scenario_key=" + scenario_key);
                // Boolean.toString yields true or false, so the query ends with &activate=true or
                // &activate=false.
                urlBuffer.append("&activate=" + Boolean.toString(activate));

                // Any network or parse failure is caught below and marks the task as failed;
                // onPostExecute still runs.
                InputStream inStream = NetworkManager.HttpsGetInputStream(urlBuffer.toString(), activity);
                sp.parse(inStream, xmlParser);
            } catch (Exception e) {
                failed = true;
                ThrowableExtension.printStackTrace(e);
            }
            return null;
        }

        /**
         * When the request succeeds, the checked scenario takes the requested state. refreshScenarios is raised so that other
         * readers reload scenarios, and the auto switch is refreshed through setIsModeAutoOn.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Progress dialog
            progressDialog.cancel();

            // Calling setIsModeAutoOn with the unchanged stored value rebuilds the menu, so the
            // switch the user toggled shows the stored state again.
            if (failed) {
                // Restore the auto switch to the stored state
                DashboardFavorisFragment.this.mAdapter.setIsModeAutoOn(DashboardFavorisFragment.this.mAdapter.isModeAutoOn);
                return;
            }

            // Update the selected scenario
            DashboardFavorisFragment.this.mAdapter.scenarios_adapter.getScenarioItem(DashboardFavorisFragment.this.mAdapter.scenarios_adapter.getCheckedItemPosition()).setActivate_state(activate + "");
            // Flag scenarios for refresh
            ResourcesSingleton.getInstance().refreshScenarios = true;
            // Update Auto state
            DashboardFavorisFragment.this.mAdapter.setIsModeAutoOn(activate);
        }
    }
}
