/*
 * Shows the current site's devices for one category in a drag-sortable list and keeps them up to
 * date. The fragment first loads rows from the local database with ContentDeviceFromZone, then
 * runs v2_RefreshDevicesFromCatgTask, whose listener refills the adapter. While the fragment is
 * resumed, updateStates starts a new refresh every REFRESH_DELAY ms. An adapter action pauses
 * refreshing and its end restarts it. Sort mode, entered from the menu or a long click, enables
 * dragging and writes the final order to the database when it ends. On large landscape layouts,
 * which have a detail pane, a favorite toggle reads and writes the checked device's favorite row.
 */
package com.belritix.smartlib.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.asynchronous.v2_RefreshDevicesFromCatgTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.DeviceDAL;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Category;
import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import data.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.device.DeviceCategoryEnum;
import model.device.DeviceTypeEnum;

/**
 * The list adapter is shared by all the tasks and listeners below. initFlag, firstFlag, isFavorite
 * and the handler state are only touched from main-thread callbacks and onPostExecute, never from
 * doInBackground.
 */
@SuppressWarnings("unchecked")
public class ContentDeviceTypeDisplayListFragment extends Fragment {
    private StockedSite currentSite;
    private ActionMode actionMode;
    private ContentZoneListingAdapter adapter;
    private String catg_clsid;
    private v2_RefreshDevicesFromCatgTask.OnDeviceRefreshedListener onDeviceRefreshedListener;
    private DragSortController controller;
    private DragSortListView listView;
    private RelativeLayout rlDeviceDetail;
    private boolean isLargeAndLandscapeScreen;
    /**
     * Set whenever the list is refilled on a large landscape screen. checkItemSelected consumes
     * it, so the detail pane re-syncs once per refill rather than on every layout pass.
     */
    private boolean initFlag = false;
    private boolean isFavorite = false;
    /**
     * Stays false until a sort mode has ended once. It is then passed to every later refresh task
     * in place of the true used for the first refresh.
     */
    private boolean firstFlag = false;
    private ContentDeviceFromZone preExecuteTask;
    private v2_RefreshDevicesFromCatgTask getDevicesTask;
    /**
     * Created in onCreate, so onResume, onPause and the adapter listeners depend on onCreate
     * having run first.
     */
    private Handler refreshStates;
    /**
     * Define the delay between each refresh (in millis)
     */
    private static final int REFRESH_DELAY = 3000;

    /**
     * The site is captured once at construction, so a site change after this point is not seen by
     * this instance.
     */
    public ContentDeviceTypeDisplayListFragment() {
        currentSite = ResourcesSingleton.getInstance().getCurrentSite();
        isLargeAndLandscapeScreen = false;
    }

    /**
     * Resets the saved scroll position to 0 so a newly created list starts at the top; later
     * recreations restore it in ContentDeviceFromZone.onPostExecute.
     */
    public static final ContentDeviceTypeDisplayListFragment newInstance(String catg_clsid) {
        ResourcesSingleton.getInstance().setCurrentDeviceListSelection(0);
        final ContentDeviceTypeDisplayListFragment f = new ContentDeviceTypeDisplayListFragment();
        final Bundle bdl = new Bundle(1);
        bdl.putString("intent_catg_clsid", catg_clsid);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the key is absent, catg_clsid stays null and the database query gets no category
        // filter list.
        if (getArguments().containsKey("intent_catg_clsid")) {
            catg_clsid = getArguments().getString("intent_catg_clsid");
        }

        refreshStates = new Handler();

        if (getActivity() != null) {
            ((v2_DashBoardActivity) getActivity()).loadBackground();
        }
    }

    public String getCategoryClsid() {
        return catg_clsid;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_content_zone, container, false);

        setHasOptionsMenu(true);

        if (getActivity() != null)
            ((v2_DashBoardActivity) getActivity()).loadBackground();

        listView = (DragSortListView) rootView.findViewById(R.id.device_global_liste);

        rlDeviceDetail = (RelativeLayout) rootView.findViewById(R.id.rlDeviceDetail);
        // The detail pane exists only in the large landscape layout, so its presence is what
        // enables the favorite menu item and the checked-item handling.
        isLargeAndLandscapeScreen = rlDeviceDetail != null;
        adapter = new ContentZoneListingAdapter((AppCompatActivity) getActivity(), null, null, true, isLargeAndLandscapeScreen, true, true);

        adapter.setDetailViewGroup(rlDeviceDetail);
        listView.setAdapter(adapter);

        if (isLargeAndLandscapeScreen) {
            // Each time the checked row changes, the favorite state of that device is looked up
            // again so the menu icon matches it.
            adapter.setOnCheckedItemPositionChangedListener(new ContentZoneListingAdapter.OnCheckedItemPositionChangedListener() {

                @Override
                public void onCheckedItemPositionChangedListener(int position) {
                    if (currentSite != null)
                        new GetFavoriteTask(getActivity(), currentSite.getSiteID(), ((StockedDevice) adapter.getItem(position)).getDeviceKey()).execute();
                }
            });
        }

        // Every layout change of the detail pane may consume initFlag through checkItemSelected.
        if (rlDeviceDetail != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            rlDeviceDetail.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    checkItemSelected();
                }

            });
        }

        // The controller starts sorting on drag and has removal disabled, so drops only reorder
        // rows. Dragging itself stays off until a sort mode enables it.
        controller = buildController(listView);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDropListener(onDrop);
        listView.setOnItemLongClickListener(new ContentLongClickListener());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saves the first visible row whenever the scroll state changes, so
                // ContentDeviceFromZone can restore it after the list is rebuilt.
                ResourcesSingleton.getInstance().setCurrentDeviceListSelection(view.getFirstVisiblePosition());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Must exist before any long click or sort menu item, both of which start an action mode
        // with it.
        sortActionMode = new SortActionMode();

        if (this.currentSite != null) {
            if (this.currentSite.getCustomLabel() != null)
                getActivity().setTitle(this.currentSite.getCustomLabel());
            else
                getActivity().setTitle(this.currentSite.getLabel());
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);

        // The quick database load and the first network refresh start together; whichever finishes
        // later decides the rows shown first.
        preExecuteTask = new ContentDeviceFromZone();
        preExecuteTask.execute();

        // A site id of 0 is used when no current site is set. The refresh task is given true for
        // the first run here, while later runs use firstFlag.
        getDevicesTask = new v2_RefreshDevicesFromCatgTask((AppCompatActivity) getActivity(), true, catg_clsid, this.currentSite == null ? 0 : this.currentSite.getSiteID());
        onDeviceRefreshedListener = new v2_RefreshDevicesFromCatgTask.OnDeviceRefreshedListener() {

            @Override
            public void onDeviceRefreshedListener(HashMap<Category, ArrayList<StockedDevice>> loadedPairs, boolean first, ArrayList<StockedDevice> allDevices, List<DeviceDescriptor> descriptors, ArrayList<Category> categories, boolean hasElements) {
                // if not in sort mode and must refresh interface elements
                if (!adapter.getSortMode() && (first || hasElements || Session.getInstance().isDemo() || descriptors == null || adapter == null || descriptors.size() != adapter.getCount())) {
                    if (isLargeAndLandscapeScreen) {
                        initFlag = true;
                    }
                    // Null devices are removed in place, and i is stepped back after each removal
                    // so the shifted element is tested too. For [a, null, null, b], i=1 removes
                    // twice and leaves [a, b].
                    List<Object> elements = new ArrayList<Object>();
                    elements.addAll(allDevices);

                    // remove null items on the array
                    for (int i = 0; i < elements.size(); i++) {
                        if (elements.get(i) == null) {
                            elements.remove(i);
                            i--;
                        }
                    }
                    adapter.refreshAdapter(elements, descriptors);
                } else {
                    checkItemSelected();
                }
            }
        };
        getDevicesTask.setOnDeviceRefreshedListener(onDeviceRefreshedListener);
        getDevicesTask.execute();

        return rootView;
    }

    /**
     * Runs the delayed selection check at most once per refill, because the flag is cleared before
     * the post.
     */
    public void checkItemSelected() {
        if (initFlag) {
            initFlag = false;
            checkItemSelectedDelayed();
        }
    }

    /**
     * The 200 ms delay lets the list and detail pane finish their layout before the adapter
     * restores the checked row.
     */
    public void checkItemSelectedDelayed() {
        new Handler().postDelayed(checkItemSelectedRunnable, 200);
    }

    /**
     * Self-rescheduling refresh loop. It stops once the fragment is no longer resumed, or when
     * onPause or an action start removes its callback.
     */
    private Runnable updateStates = new Runnable() {
        @Override
        public void run() {
            if (isResumed()) {
                if (currentSite != null) {
                    // A new task is started only when none is running and no sort is in progress.
                    // A tick that finds a task still running is simply skipped until the next
                    // tick.
                    if (!adapter.getSortMode() && (getDevicesTask == null || getDevicesTask.getStatus() == AsyncTask.Status.FINISHED)) {
                        // Update dynamic elements
                        getDevicesTask = new v2_RefreshDevicesFromCatgTask((AppCompatActivity) getActivity(), firstFlag, catg_clsid, currentSite.getSiteID());
                        getDevicesTask.setOnDeviceRefreshedListener(onDeviceRefreshedListener);
                        getDevicesTask.execute();
                    }
                }

                // Rescheduled even when the site is null or the refresh was skipped, so the loop
                // keeps ticking every 3000 ms while resumed.
                refreshStates.postDelayed(this, REFRESH_DELAY);
            }
        }
    };

    private Runnable checkItemSelectedRunnable = new Runnable() {

        @Override
        public void run() {
            adapter.checkItemSelected();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // In edit mode, clicks go to the adapter but touches do not. In sort mode, clicks are
        // disabled so drags are not taken as taps. Otherwise the adapter gets both.
        if (adapter.getEditMode()) {
            listView.setOnItemClickListener(adapter);
            controller.setTouchCallBack(null);
        } else {
            if (adapter.getSortMode()) {
                listView.setOnItemClickListener(null);
                controller.setTouchCallBack(null);
            } else {
                listView.setOnItemClickListener(adapter);
                controller.setTouchCallBack(adapter);
            }
        }

        // The first periodic refresh starts 3000 ms after resuming.
        refreshStates.postDelayed(updateStates, REFRESH_DELAY);
        adapter.setOnActionStartListener(new ContentZoneListingAdapter.OnActionStartListener() {

            @Override
            public void onActionStartListener() {
                // Cancelling and nulling the task lets the next updateStates tick start a fresh
                // one. The progress indicator is hidden here because the cancelled task will not
                // run its normal completion.
                if (getDevicesTask != null && getDevicesTask.getStatus() != AsyncTask.Status.FINISHED) {
                    // Stop refreshing current devices if an action is sent to avoid problem of displaying
                    getDevicesTask.cancel(true);
                    getDevicesTask = null;
                    try {
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Stops the loop for the length of the action; onActionEndedListener restarts it.
                if (refreshStates != null) {
                    refreshStates.removeCallbacks(updateStates);
                }
            }
        });
        adapter.setOnActionEndedListener(new ContentZoneListingAdapter.OnActionEndedListener() {
            @Override
            public void onActionEndedListener() {
                // Restarts refreshing sooner after an action: 3000 / 3 = 1000 ms.
                refreshStates.postDelayed(updateStates, REFRESH_DELAY / 3);
            }
        });
    }

    @Override
    public void onPause() {
        // Cancel all from the listening of the adapter
        adapter.setOnActionStartListener(null);
        adapter.setOnActionEndedListener(null);

        // Removing the adapter's action listeners first means no action callback can reschedule
        // updateStates while the fragment is paused.
        if (preExecuteTask != null) {
            preExecuteTask.cancel(true);
        }

        if (getDevicesTask != null && getDevicesTask.getStatus() != AsyncTask.Status.FINISHED) {
            getDevicesTask.cancel(true);
            getDevicesTask = null;
            try {
                getActivity().setProgressBarIndeterminateVisibility(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // remove all callbacks and stop refresh as soon as possible
        if (refreshStates != null) {
            // Without this, the queued updateStates would still run once. It would then find the
            // fragment not resumed and stop.
            refreshStates.removeCallbacks(updateStates);
        }

        super.onPause();
        listView.setOnItemClickListener(null);
        // Click and touch handling are restored by onResume according to the adapter's current
        // mode.
        controller.setTouchCallBack(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.scene_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.action_favorite);

        // The favorite item is shown only when there is a detail pane, and its icon follows
        // isFavorite as last set by GetFavoriteTask.
        if (item != null) {
            if (!isLargeAndLandscapeScreen) {
                item.setVisible(false);
            } else {
                item.setVisible(true);

                if (isFavorite) {
                    item.setIcon(R.drawable.icon_favorite);
                } else {
                    item.setIcon(R.drawable.ic_action_not_important);
                }
            }
            // For one application type reported by BaseApplication, the favorite and sort items
            // are moved into the overflow menu instead of the action bar.
            if (getActivity() != null && getActivity().getApplication() != null && ((BaseApplication)getActivity().getApplication()).isGrandstreamType()) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        if (getActivity() != null && getActivity().getApplication() != null && ((BaseApplication)getActivity().getApplication()).isGrandstreamType()) {
            menu.findItem(R.id.action_favorite).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any running action mode is finished first so only one is active. Long-click is turned
        // off while sorting, and ContentLongClickListener is set again when the sort mode ends.
        if (item.getItemId() == R.id.action_sort) {
            if (actionMode != null)
                actionMode.finish();

            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(sortActionMode);
            actionMode.setTitle(getString(R.string.action_mode_sortable));

            listView.setOnItemLongClickListener(null);
            // Make list sortable
            listView.setDragEnabled(true);
            return true;
        } else {
            // Acts only when a row is checked. The icon is flipped at once, and the stored state
            // is then written and read back, so the final icon comes from the database.
            if (item.getItemId() == R.id.action_favorite && adapter.getCheckedItemPosition() != AdapterView.INVALID_POSITION) {
                StockedDevice device = (StockedDevice) adapter.getItem(adapter.getCheckedItemPosition());

                if (device != null) {
                    if (isFavorite) {
                        item.setIcon(R.drawable.ic_action_not_important);
                        // The site id comes from the application's current site, not from the
                        // currentSite field captured at construction.
                        new SetFavorite(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), device.getDeviceKey(), false).execute();
                    } else {
                        item.setIcon(R.drawable.icon_favorite);
                        new SetFavorite(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), device.getDeviceKey(), true).execute();
                    }
                }
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Invalidating the options menu makes onCreateOptionsMenu run again, which redraws the
     * favorite icon from isFavorite.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setIsFavorite(boolean isFav) {
        isFavorite = isFav;
        if (getActivity() != null)
            getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Moves the dragged element in the adapter. For from=2, to=0, the third row is removed and
     * reinserted at the top. Persisting the order is left to SortActionMode.onDestroyActionMode.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                Object item = adapter.getItem(from);
                adapter.remove(item, false);
                adapter.insert(item, to, true);
            }
        }
    };

    /**
     * Drag handle and click-remove ids of 0 mean no child view is assigned to either role.
     */
    private DragSortController buildController(DragSortListView dslv) {
        final DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(0);
        controller.setClickRemoveId(0);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        return controller;
    }

    private SortActionMode sortActionMode;
    /**
     * Action-mode callback for sorting. Creating it puts the adapter in sort mode, which also
     * pauses periodic refreshes; destroying it saves the order and restores normal interaction.
     */
    private final class SortActionMode implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Clicks and touch callbacks are cleared so drag gestures are not also handled as row
            // actions.
            listView.setOnItemClickListener(null);
            controller.setTouchCallBack(null);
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
        public void onDestroyActionMode(ActionMode arg0) {
            // The order is saved only if dragging was actually enabled. Each StockedDevice is
            // given its list index as categoryOrder, so the third row gets 2; other element types
            // are skipped but still use up an index.
            if (listView.isDragEnabled()) {
                listView.setDragEnabled(false);
                listView.setOnItemLongClickListener(new ContentLongClickListener());

                // The element list is captured on the main thread, and the database writes run in
                // the background. Any exception ends the loop early, and the DAL is closed in
                // every case.
                final List devices = adapter.getElements();
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        DeviceDAL dal = null;
                        try {
                            dal = new DeviceDAL(getActivity());
                            for (int i = 0; i < devices.size(); i++) {
                                if (devices.get(i) instanceof StockedDevice) {
                                    ((StockedDevice) devices.get(i)).setCategoryOrder(i);
                                    dal.update(((StockedDevice) devices.get(i)));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (dal != null)
                                dal.close();
                        }
                        return null;
                    }

                }.execute();
            }
            // Restores the same click and touch setup as the normal branch of onResume and leaves
            // sort mode, which lets updateStates refresh again.
            listView.setOnItemClickListener(adapter);
            controller.setTouchCallBack(adapter);
            adapter.setSortMode(false);
            // Later refresh tasks receive true from here on.
            firstFlag = true;
        }

    }

    /**
     * A long click on any row enters sort mode in the same way as the sort menu item.
     */
    private class ContentLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (actionMode != null)
                actionMode.finish();

            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(sortActionMode);
            actionMode.setTitle(getString(R.string.action_mode_sortable));

            listView.setOnItemLongClickListener(null);
            // Make list sortable
            listView.setDragEnabled(true);

            return true;
        }

    }

    /**
     * Loads the category's devices from the local database so the list can be filled before the
     * network refresh returns.
     */
    private class ContentDeviceFromZone extends AsyncTask<Void, Void, List<Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Object> doInBackground(Void... params) {
            List<StockedDevice> devices = null;

            // Returns null without querying if the task was cancelled or the fragment is detached.
            if (!isCancelled() && getActivity() != null) {
                DeviceDAL deviceDomokitDAL = null;
                try {
                    deviceDomokitDAL = new DeviceDAL(getActivity());
                    List<String> typeClsids = null;

                    // Three categories are narrowed to explicit device type lists: three types for
                    // lighting, three for motors and two for heating and cooling. Any other
                    // category passes a null type list.
                    if (catg_clsid != null) {
                        if (catg_clsid.equals(DeviceCategoryEnum.LIGHTING.toString())) {
                            typeClsids = new ArrayList<String>();
                            typeClsids.add(DeviceTypeEnum.ECLAIRAGE.toString());
                            typeClsids.add(DeviceTypeEnum.VARIATEUR_230V.toString());
                            typeClsids.add(DeviceTypeEnum.VARIATEUR_1_10V.toString());
                        } else if (catg_clsid.equals(DeviceCategoryEnum.MOTOR.toString())) {
                            typeClsids = new ArrayList<String>();
                            typeClsids.add(DeviceTypeEnum.VOLET_ROULANT.toString());
                            typeClsids.add(DeviceTypeEnum.STORE.toString());
                            typeClsids.add(DeviceTypeEnum.VOLET_BATTANT.toString());
                        } else if (catg_clsid.equals(DeviceCategoryEnum.HEATING_COOLING.toString())) {
                            typeClsids = new ArrayList<String>();
                            typeClsids.add(DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString());
                            typeClsids.add(DeviceTypeEnum.THERMOSTAT_VIRTUEL.toString());
                        }
                    }

                    devices = deviceDomokitDAL.getAllDeviceFromCatgClsidOrdered(currentSite.getSiteID(), catg_clsid, typeClsids);
                } catch (Exception e) {
                    // Any query failure, including one with no current site, cancels the task. A
                    // cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
                    // adapter keeps its current rows.
                    cancel(true);
                    e.printStackTrace();
                    return null;
                } finally {
                    if (deviceDomokitDAL != null)
                        deviceDomokitDAL.close();
                }
            } else {
                return null;
            }

            // Nulls are removed with the same step-back loop as in the refresh listener.
            List<Object> toRet = new ArrayList<Object>();
            toRet.addAll(devices);

            // remove null items on the array
            for (int i = 0; i < toRet.size(); i++) {
                if (toRet.get(i) == null) {
                    toRet.remove(i);
                    i--;
                }
            }

            return toRet;
        }

        @Override
        protected void onPostExecute(List<Object> list) {
            // Marks the refill so the next layout change of the detail pane re-checks the selected
            // item.
            if (isLargeAndLandscapeScreen) {
                initFlag = true;
            }
            adapter.refreshAdapter(list, null);
            // The saved scroll row is restored only when it is above 0; the first row needs no
            // restoring.
            if (ResourcesSingleton.getInstance().getCurrentDeviceListSelection() > 0)
                listView.setSelection(ResourcesSingleton.getInstance().getCurrentDeviceListSelection());
        }

    }

    /**
     * Checks whether a device key is stored as a device favorite for a site, then updates the menu
     * icon. Any database error counts as not a favorite.
     */
    private class GetFavoriteTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String target_key;
        private long siteId;

        public GetFavoriteTask(Context context, long siteId, String target_key) {
            this.context = context;
            this.siteId = siteId;
            this.target_key = target_key;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean toRet = false;
            FavoriteDAL favoriteDAL = null;
            try {
                favoriteDAL = new FavoriteDAL(context);
                toRet = favoriteDAL.itemExist(target_key, FavoriteCategory.DEVICE, siteId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (favoriteDAL != null)
                    favoriteDAL.close();
            }

            return toRet;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // Runs on the main thread, so updating isFavorite and invalidating the menu here is
            // done on the main thread as well.
            setIsFavorite(b);
        }

    }

    /**
     * Adds or removes a device favorite in the background, then reads it back through
     * GetFavoriteTask.
     */
    private class SetFavorite extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String target_key;
        private long siteId;
        private boolean isFavorite;

        public SetFavorite(Context context, long siteId, String target_key, boolean isFavorite) {
            this.context = context;
            this.siteId = siteId;
            this.target_key = target_key;
            this.isFavorite = isFavorite;
        }

        @Override
        protected Void doInBackground(Void... params) {
            FavoriteDAL favoriteDAL = null;
            try {
                favoriteDAL = new FavoriteDAL(context);
                if (isFavorite) {
                    // The existence check keeps a second tap from adding a duplicate favorite row.
                    if (!favoriteDAL.itemExist(target_key, FavoriteCategory.DEVICE, siteId)) {
                        favoriteDAL.insert(new Favorite(siteId, target_key, FavoriteCategory.DEVICE.getValue()), siteId);
                    }
                } else {
                    // Removal uses only the key and site id, without the favorite category.
                    favoriteDAL.delete(target_key, siteId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (favoriteDAL != null)
                    favoriteDAL.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Reading the value back makes the menu icon match what was actually stored, even if
            // the write failed.
            new GetFavoriteTask(context, siteId, target_key).execute();
        }

    }

}
