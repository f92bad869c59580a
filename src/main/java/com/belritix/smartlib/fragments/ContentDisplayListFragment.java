/*
 * Shows the devices of one zone in a drag-sortable list, keeps their states refreshed while the
 * screen is visible, and manages the favorite and lighting actions for the checked device.
 * newInstance packs the zone into the arguments, and onCreate reads back the zone and its room.
 * onCreateView builds the adapter, the listeners and the first v2_RefreshDevicesTask.
 * onCreateAnimation then starts a local database load (ContentDeviceFromZone) and the network
 * refresh, and the updateStates Runnable on refreshStates re-posts itself every REFRESH_DELAY ms
 * while the fragment is resumed. Sort mode suspends refreshes, and when it ends each device's list
 * index is saved as its display order.
 */
package com.belritix.smartlib.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belritix.core.NetworkManager;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.asynchronous.v2_RefreshDevicesTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.DeviceDAL;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Category;
import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.StockedZone;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.ui.lighting.HueGroupListDialog;
import com.belritix.ui.lighting.HueSceneListDialog;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import data.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import model.device.DeviceTypeEnum;

public class ContentDisplayListFragment extends Fragment {

    /**
     * Poll interval in milliseconds for updateStates: 3000 ms, so one refresh attempt every 3
     * seconds.
     */
    private static final int REFRESH_DELAY = 3000;

    private DragSortListView listView;
    private ContentZoneListingAdapter adapter;
    /**
     * Read once, when the fragment object is constructed, so a later change of the singleton's
     * current site is not seen by this instance.
     */
    private StockedSite currentSite = ResourcesSingleton.getInstance().getCurrentSite();
    private StockedZone currentZone;
    private Room currentRoom;
    /**
     * isLargeAndLandscapeScreen is true when the layout has a detail pane. firstFlag is passed as
     * the "first" argument of tasks created by updateStates. initFlag asks for one selection
     * re-check after the next list refresh.
     */
    private boolean isLargeAndLandscapeScreen = false, firstFlag = false, initFlag = false, isFavorite = false, isHue = false;
    private ActionMode actionMode;
    private SortActionMode sortActionMode;
    private ContentDeviceFromZone preExecuteTask;
    private Handler refreshStates;
    private DragSortController controller;
    private v2_RefreshDevicesTask getDevicesTask;
    private v2_RefreshDevicesTask.OnDeviceRefreshedListener onDeviceRefreshedListener;
    private RelativeLayout rlDeviceDetail;

    /**
     * Resets the stored list scroll position to 0, so a freshly opened zone starts at the top;
     * onPostExecute restores a position only when it is above 0.
     */
    public static final ContentDisplayListFragment newInstance(StockedZone zone) {
        ResourcesSingleton.getInstance().setCurrentDeviceListSelection(0);
        ContentDisplayListFragment f = new ContentDisplayListFragment();

        Bundle bdl = new Bundle(1);
        bdl.putParcelable("intent_zone", zone);
        f.setArguments(bdl);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle fragmentBundle = getArguments();
        // The room is looked up only when a non-null zone was passed; otherwise currentRoom stays
        // null, and the title and refresh tasks fall back to the site.
        if (fragmentBundle.containsKey("intent_zone")) {
            this.currentZone = fragmentBundle.getParcelable("intent_zone");

            if (currentZone != null)
                this.currentRoom = ResourcesSingleton.getInstance().getRoom(this.currentZone.getRoomKey());
        }

        // A single Handler owns the polling loop, so removeCallbacks on it cancels every pending
        // updateStates run.
        refreshStates = new Handler();
    }

    public StockedZone getCurrentZone() {
        return currentZone;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_content_zone, container, false);

        this.setHasOptionsMenu(true);

        this.listView = (DragSortListView) view.findViewById(R.id.device_global_liste);

        rlDeviceDetail = (RelativeLayout) view.findViewById(R.id.rlDeviceDetail);
        // A large landscape screen is detected by the presence of the detail pane in the inflated
        // layout, not by measuring the screen.
        isLargeAndLandscapeScreen = rlDeviceDetail != null;
        this.adapter = new ContentZoneListingAdapter((AppCompatActivity) getActivity(), null, null, currentZone == null, isLargeAndLandscapeScreen, true, false);
        this.adapter.setDetailViewGroup(rlDeviceDetail);
        this.listView.setAdapter(this.adapter);

        if (isLargeAndLandscapeScreen) {
            // On the two-pane layout, checking a row records whether the device is of the
            // PHILIPS_HUE enum type and reads its favorite state in the background.
            // GetFavoriteTask ends in setIsFavorite, which rebuilds the options menu, so that
            // rebuild also picks up the new isHue value.
            adapter.setOnCheckedItemPositionChangedListener(new ContentZoneListingAdapter.OnCheckedItemPositionChangedListener() {
                @Override
                public void onCheckedItemPositionChangedListener(int position) {
                    StockedDevice stockedDevice = (StockedDevice) adapter.getItem(position);
                    setIsHue(stockedDevice.getDeviceType() != null && stockedDevice.getDeviceType().equals(DeviceTypeEnum.PHILIPS_HUE.toString()));
                    new GetFavoriteTask(getActivity(), currentSite.getSiteID(), stockedDevice.getDeviceKey()).execute();
                }
            });
        }

        if (rlDeviceDetail != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Each layout pass of the detail pane calls checkItemSelected, which does nothing
            // unless a refresh has set initFlag.
            rlDeviceDetail.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    checkItemSelected();
                }
            });
        }

        // The controller is both the float-view manager and the touch listener; dragging stays off
        // until sort mode calls setDragEnabled(true).
        controller = buildController(this.listView);
        this.listView.setFloatViewManager(controller);
        this.listView.setOnTouchListener(controller);
        this.listView.setDropListener(onDrop);
        this.listView.setOnItemLongClickListener(new ContentLongClickListener());

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Saves the first visible row whenever the scroll state changes, so onPostExecute
                // of a later load can restore the scroll position.
                ResourcesSingleton.getInstance().setCurrentDeviceListSelection(absListView.getFirstVisiblePosition());
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });

        sortActionMode = new SortActionMode();

        // Title priority: the zone's custom label, then the room label. Without a zone, the site's
        // custom label, then the plain site label.
        if (currentZone != null) {
            if (this.currentZone.getCustomLabel() != null) {
                getActivity().setTitle(this.currentZone.getCustomLabel());
            } else if (currentRoom != null) {
                getActivity().setTitle(this.currentRoom.getLabel());
            }
        } else if (currentSite != null) {
            if (this.currentSite.getCustomLabel() != null) {
                getActivity().setTitle(currentSite.getCustomLabel());
            } else {
                getActivity().setTitle(currentSite.getLabel());
            }
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);

        // Zone background
        ImageView zoneImg = (ImageView) view.findViewById(R.id.ivBackground);
        View backgroundImgOpacity = view.findViewById(R.id.vBackgroundOpacity);
        try {
            // The semi-opaque overlay is shown only when no background picture was loaded. An
            // OutOfMemoryError from decoding the picture is caught, so the screen shows a toast
            // instead of crashing.
            boolean backgroundLoaded = ResourcesSingleton.loadBackgroundPicture(inflater.getContext(), zoneImg, currentSite, currentRoom);
            backgroundImgOpacity.setVisibility(backgroundLoaded ? View.GONE : View.VISIBLE);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getText(R.string.outOfMemory), Toast.LENGTH_SHORT).show();
        }

        // The first task is created with first=true. Its room key falls back from the room to the
        // zone's room key, and the site id falls back to 0 when there is no site. The task is not
        // started here; onCreateAnimation starts it.
        getDevicesTask = new v2_RefreshDevicesTask((AppCompatActivity) getActivity(), true, currentZone != null ? currentZone.getID() : null, currentRoom != null ? currentRoom.getRoom_key() : (currentZone != null ? currentZone.getRoomKey() : null), currentSite != null ? currentSite.getSiteID() : 0);
        onDeviceRefreshedListener = new v2_RefreshDevicesTask.OnDeviceRefreshedListener() {
            @Override
            public void onDeviceRefreshedListener(HashMap<Category, ArrayList<StockedDevice>> deviceListAll, boolean first, ArrayList<StockedDevice> stockedDeviceArrayList, List<DeviceDescriptor> data, ArrayList<Category> listCategory, boolean reloadAny) {
                // The list is rebuilt only outside sort mode, and only when something may have
                // changed: a first load, a reload request, demo mode, missing data, or a device
                // count that differs from the adapter's. Otherwise only the pending selection
                // check runs, so unchanged polls do not reset the list.
                if (!adapter.getSortMode() && (first || reloadAny || Session.getInstance().isDemo() ||
                        data == null || adapter == null ||
                        data.size() != adapter.getCount())) {

                    if (ContentDisplayListFragment.this.isLargeAndLandscapeScreen) {
                        ContentDisplayListFragment.this.initFlag = true;
                    }

                    List<Object> elements = new ArrayList<Object>();
                    elements.addAll(stockedDeviceArrayList);
                    // Removes null entries in place, stepping the index back after each removal.
                    // For [a, null, null, b], index 1 is removed twice and the result is [a, b].
                    for (int i = 0; i < elements.size(); i++) {
                        if (elements.get(i) == null) {
                            elements.remove(i);
                            i--;
                        }
                    }

                    adapter.refreshAdapter(elements, data);
                } else checkItemSelected();
            }
        };
        getDevicesTask.setOnDeviceRefreshedListener(onDeviceRefreshedListener);

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim = null;

        // nextAnim 0 means no transition animation, so loading starts at once. Otherwise it starts
        // in onAnimationEnd, after the animation finishes. An AsyncTask can run only once, so the
        // refresh task is started only while still PENDING and only when online; a PENDING task
        // left over while offline is started later by updateStates.
        if (nextAnim == 0) {
            preExecuteTask = new ContentDeviceFromZone();
            preExecuteTask.execute();
            if (getDevicesTask != null && getDevicesTask.getStatus() == AsyncTask.Status.PENDING && NetworkManager.getInstance().isConnected())
                getDevicesTask.execute();
            // Removing before posting keeps a single polling chain even if this runs more than
            // once.
            refreshStates.removeCallbacks(updateStates);
            refreshStates.postDelayed(updateStates, REFRESH_DELAY);
        } else {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    preExecuteTask = new ContentDeviceFromZone();
                    preExecuteTask.execute();
                    if (getDevicesTask != null && getDevicesTask.getStatus() == AsyncTask.Status.PENDING && NetworkManager.getInstance().isConnected())
                        getDevicesTask.execute();
                    refreshStates.removeCallbacks(updateStates);
                    refreshStates.postDelayed(updateStates, REFRESH_DELAY);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        return anim;
    }

    /**
     * Consumes initFlag, so the delayed adapter selection check runs once per list refresh,
     * however many layout changes follow.
     */
    public void checkItemSelected() {
        if (initFlag) {
            initFlag = false;
            checkItemSelectedDelayed();
        }
    }

    public void checkItemSelectedDelayed() {
        // A new Handler bound to the calling thread runs the check 200 ms later, after the
        // refreshed list has had time to lay out.
        new Handler().postDelayed(checkItemSelectedRunnable, 200);
    }

    private Runnable checkItemSelectedRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.checkItemSelected();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Click and touch wiring depends on the adapter mode: edit mode keeps item clicks without
        // the touch callback, sort mode removes both, and normal mode installs both.
        if (adapter.getEditMode()) {
            listView.setOnItemClickListener(adapter);
            controller.setTouchCallBack(null);
        } else if (adapter.getSortMode()) {
            listView.setOnItemClickListener(null);
            controller.setTouchCallBack(null);
        } else {
            listView.setOnItemClickListener(adapter);
            controller.setTouchCallBack(adapter);
        }

        // Restarts polling, which onPause stopped, without stacking a second chain.
        refreshStates.removeCallbacks(updateStates);
        refreshStates.postDelayed(updateStates, REFRESH_DELAY);

        // While the adapter runs a device action, any unfinished refresh is cancelled and dropped
        // and polling is stopped. The ended listener resumes polling after 1000 ms, and a fresh
        // task is created then because getDevicesTask is null.
        adapter.setOnActionStartListener(new ContentZoneListingAdapter.OnActionStartListener() {
            @Override
            public void onActionStartListener() {
                if (getDevicesTask != null && getDevicesTask.getStatus() != AsyncTask.Status.FINISHED) {
                    getDevicesTask.cancel(true);
                    getDevicesTask = null;
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().setProgressBarIndeterminateVisibility(false);
                            }
                        });
                }
                if (refreshStates != null) {
                    refreshStates.removeCallbacks(updateStates);
                }
            }
        });
        adapter.setOnActionEndedListener(new ContentZoneListingAdapter.OnActionEndedListener() {
            @Override
            public void onActionEndedListener() {
                refreshStates.postDelayed(updateStates, 1000);
            }
        });
    }

    @Override
    public void onPause() {
        // Listeners are detached and tasks cancelled before the fragment leaves, so no callback
        // updates the list or schedules a refresh while it is paused.
        adapter.setOnActionStartListener(null);
        adapter.setOnActionEndedListener(null);
        if (preExecuteTask != null) {
            preExecuteTask.cancel(true);
        }
        if (getDevicesTask != null && getDevicesTask.getStatus() != AsyncTask.Status.FINISHED) {
            getDevicesTask.cancel(true);
            getDevicesTask = null;
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
        if (refreshStates != null) refreshStates.removeCallbacks(updateStates);
        super.onPause();

        // Clearing the click and touch callbacks stops taps from reaching the adapter until
        // onResume wires them again.
        listView.setOnItemClickListener(null);
        controller.setTouchCallBack(null);
    }

    /**
     * Runnable to update device states every 3s
     */
    private Runnable updateStates = new Runnable() {

        @Override
        public void run() {
            // Returns without re-posting, so the polling chain ends once the fragment is no longer
            // resumed; onResume starts a new one.
            if (!isResumed())
                return;

            // A tick is skipped in sort mode, while a refresh is RUNNING, or when offline. The
            // runnable re-posts itself in every case except when not resumed.
            if (!adapter.getSortMode() && (getDevicesTask == null || getDevicesTask.getStatus() != AsyncTask.Status.RUNNING) && NetworkManager.getInstance().isConnected()) {
                // A task still PENDING (created while offline) is started as is; otherwise a new
                // one is created. Unlike the first task, the room key falls back to null here, not
                // to the zone's room key.
                if (getDevicesTask == null || getDevicesTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // firstFlag starts false and becomes true after the first sort session ends;
                    // from then on every new task is created with first=true.
                    getDevicesTask = new v2_RefreshDevicesTask((AppCompatActivity) ContentDisplayListFragment.this.getActivity(), firstFlag, currentZone != null ? currentZone.getID() : null, currentRoom != null ? currentRoom.getRoom_key() : null, currentSite != null ? currentSite.getSiteID() : 0);
                    getDevicesTask.setOnDeviceRefreshedListener(onDeviceRefreshedListener);
                }
                getDevicesTask.execute();
            }
            refreshStates.postDelayed(this, REFRESH_DELAY);
        }
    };

    /**
     * Uses the internal cache directory when external storage is neither mounted nor fixed.
     * Otherwise it uses the external cache, falling back to the internal one when that is null.
     * The result is the chosen directory plus a separator plus uniqueName.
     */
    private File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath;

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isExternalStorageRemovable()) {
            cachePath = context.getCacheDir().getPath();
        } else {
            File externalCacheDir = getExternalCacheDir(context);
            cachePath = externalCacheDir != null ? externalCacheDir.getPath() : context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    private boolean isExternalStorageRemovable() {
        // Before Gingerbread, external storage is treated as removable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    private File getExternalCacheDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            return context.getExternalCacheDir();
        }

        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    /**
     * A long press starts sort mode the same way the sort menu item does. Any open action mode is
     * finished first, and long-press handling is removed so a second long press cannot restart it;
     * onDestroyActionMode puts it back.
     */
    private class ContentLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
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
     * Configures the controller for reordering only: removal is off, sorting is on, and a drag
     * starts in ON_DRAG mode.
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
     * Moves the dragged element from index from to index to, for example from 2 to 5: remove the
     * element at 2, then insert it at 5. Drops onto the same index are ignored.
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
     * Action-mode callback that drives sort mode. Setting the adapter's sort mode also stops
     * updateStates and the refresh listener from rebuilding the list during a drag.
     */
    private final class SortActionMode implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            listView.setOnItemClickListener(null);
            controller.setTouchCallBack(null);
            adapter.setSortMode(true);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the action mode that its menu was not changed; no menu items
            // are inflated in onCreateActionMode.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Order is saved only if dragging was enabled, that is, if sort mode was entered
            // through a long press or the sort menu item.
            if (listView.isDragEnabled()) {
                listView.setDragEnabled(false);

                listView.setOnItemLongClickListener(new ContentLongClickListener());

                final List<Object> devices = adapter.getElements();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        DeviceDAL deviceDAL = null;
                        try {
                            deviceDAL = new DeviceDAL(getActivity());
                            // Each StockedDevice gets its index in the adapter's element list as
                            // its display order. Non-device elements are skipped but still use an
                            // index, so [A, header, B] saves A=0 and B=2. The writes run off the
                            // UI thread, and any failure is only logged.
                            for (int i = 0; i < devices.size(); i++) {
                                if (devices.get(i) instanceof StockedDevice) {
                                    ((StockedDevice) devices.get(i)).setDisplayOrder(i);
                                    deviceDAL.update((StockedDevice) devices.get(i));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (deviceDAL != null)
                                deviceDAL.close();
                        }
                        return null;
                    }
                }.execute();
            }

            // Sort mode ends: item clicks and the touch callback are restored and the adapter
            // leaves sort mode.
            listView.setOnItemClickListener(adapter);
            controller.setTouchCallBack(adapter);
            adapter.setSortMode(false);

            firstFlag = true;
        }
    }

    //<editor-fold desc="Inner classes">

    private class ContentDeviceFromZone extends AsyncTask<Void, Void, List<Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Object> doInBackground(Void... params) {
            // Returns null without querying when the task was cancelled or the fragment has no
            // activity.
            if (isCancelled() || getActivity() == null)
                return null;

            List<StockedDevice> devices = null;
            {
                // The flag stays true unless the query completes, so any exception makes the task
                // return null after the DAL is closed.
                boolean exceptionHappened = true;
                DeviceDAL deviceDAL = null;
                try {
                    deviceDAL = new DeviceDAL(getActivity());
                    devices = deviceDAL.getAllDeviceFromRoomKey(currentSite.getSiteID(), currentZone.getRoomKey());
                    exceptionHappened = false;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (deviceDAL != null)
                        deviceDAL.close();
                }

                if (exceptionHappened)
                    return null;
            }

            // devicesByDisplayOrder has one slot per device, so a display order equal to or above the device count
            // cannot be slotted.
            StockedDevice[] devicesByDisplayOrder = new StockedDevice[devices.size()];
            // Devices whose display order is missing, out of range or already taken keep their
            // query order and go after the ordered slots. With orders 0, 5, 0 for A, B, C over 3
            // slots, the array is [A, null, null], B and C are appended, and after null removal
            // the list is [A, B, C].
            List<StockedDevice> ungroupedDevices = null;
            for (int i = 0, size = devices.size(); i < size; i++) {
                StockedDevice stockedDevice = devices.get(i);
                if (stockedDevice.getDisplayOrder() != null && stockedDevice.getDisplayOrder() < devicesByDisplayOrder.length && devicesByDisplayOrder[stockedDevice.getDisplayOrder()] == null) {
                    devicesByDisplayOrder[stockedDevice.getDisplayOrder()] = stockedDevice;
                } else {
                    if (ungroupedDevices == null) {
                        ungroupedDevices = new ArrayList<StockedDevice>();
                    }
                    ungroupedDevices.add(stockedDevice);
                }
            }
            List<Object> objects = new ArrayList<Object>(Arrays.asList(devicesByDisplayOrder));
            if (ungroupedDevices != null && !ungroupedDevices.isEmpty()) {
                objects.addAll(ungroupedDevices);
            }
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i) == null) {
                    objects.remove(i);
                    i--;
                }
            }
            List<Object> elements = new ArrayList<Object>();
            elements.addAll(objects);
            return elements;
        }

        @Override
        protected void onPostExecute(List<Object> objects) {
            // Results that arrive after the fragment stopped being resumed are dropped.
            if (!isResumed())
                return;

            // On the two-pane layout, this asks the next layout change of the detail pane to
            // re-check the selected item.
            if (ContentDisplayListFragment.this.isLargeAndLandscapeScreen) {
                ContentDisplayListFragment.this.initFlag = true;
            }

            adapter.refreshAdapter(objects, null);

            // Restores the scroll position saved by the scroll listener; 0 means the list stays at
            // the top.
            if (ResourcesSingleton.getInstance().getCurrentDeviceListSelection() > 0)
                listView.setSelection(ResourcesSingleton.getInstance().getCurrentDeviceListSelection());
        }

    }
    //</editor-fold>

    private void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
        // Invalidating the options menu makes onCreateOptionsMenu run again, so the favorite icon
        // and the menu choice follow the new state.
        if (getActivity() != null)
            getActivity().supportInvalidateOptionsMenu();
    }

    private void setIsHue(boolean isHue) {
        this.isHue = isHue;
    }

    /**
     * Reads whether the device key is stored as a DEVICE favorite for the site. The result is
     * false when the lookup throws.
     */
    private class GetFavoriteTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private String target_key;
        private long siteId;

        public GetFavoriteTask(Context context, long siteId, String target_key) {
            super();
            this.context = context;
            this.siteId = siteId;
            this.target_key = target_key;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            FavoriteDAL favoriteDAL = null;
            boolean itemExist = false;
            try {
                favoriteDAL = new FavoriteDAL(context);
                itemExist = favoriteDAL.itemExist(target_key, FavoriteCategory.DEVICE, siteId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (favoriteDAL != null)
                    favoriteDAL.close();
            }
            return itemExist;
        }

        @Override
        protected void onPostExecute(Boolean itemExist) {
            ContentDisplayListFragment.this.setIsFavorite(itemExist);
        }
    }

    /**
     * Adds or removes a DEVICE favorite for the key. An insert happens only when no entry exists
     * yet, which avoids duplicates.
     */
    private class SetFavorite extends AsyncTask<Void, Void, Void> {

        private Context context;
        private String target_key;
        private boolean isFavorite;
        private long siteId;

        public SetFavorite(Context context, long siteId, String target_key, boolean isFavorite) {
            super();
            this.context = context;
            this.siteId = siteId;
            this.target_key = target_key;
            this.isFavorite = isFavorite;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FavoriteDAL favoriteDAL = null;
            boolean itemExist = false;
            try {
                favoriteDAL = new FavoriteDAL(context);
                if (isFavorite) {
                    itemExist = favoriteDAL.itemExist(target_key, FavoriteCategory.DEVICE, siteId);
                    if (!itemExist) {
                        favoriteDAL.insert(new Favorite(siteId, target_key, FavoriteCategory.DEVICE.getValue()), siteId);
                    }
                } else {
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
        protected void onPostExecute(Void aVoid) {
            // Re-reads the stored state so isFavorite and the menu icon match the database, even
            // if the write failed.
            new GetFavoriteTask(context, siteId, target_key).execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The menu with lighting actions is used when the checked device is of the PHILIPS_HUE
        // type.
        if (isHue) {
            inflater.inflate(R.menu.scene_menu_with_hue, menu);
        } else {
            inflater.inflate(R.menu.scene_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem favorite = menu.findItem(R.id.action_favorite);
        if (favorite != null) {
            // The favorite action is shown only on the two-pane layout, where a device can be
            // checked; its icon reflects isFavorite.
            if (!isLargeAndLandscapeScreen) {
                favorite.setVisible(false);
            } else {
                favorite.setVisible(true);
                if (isFavorite) {
                    favorite.setIcon(R.drawable.icon_favorite);
                } else {
                    favorite.setIcon(R.drawable.ic_action_not_important);
                }
            }
            // When the application's isGrandstreamType flag is set, the favorite and sort items
            // are moved into the overflow menu.
            if (getActivity() != null && getActivity().getApplication() != null && ((BaseApplication) getActivity().getApplication()).isGrandstreamType()) {
                favorite.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
        if (getActivity() != null && getActivity().getApplication() != null && ((BaseApplication) getActivity().getApplication()).isGrandstreamType()) {
            menu.findItem(R.id.action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            if (actionMode != null) {
                actionMode.finish();
            }
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(sortActionMode);
            actionMode.setTitle(getString(R.string.action_mode_sortable));
            listView.setOnItemLongClickListener(null);
            listView.setDragEnabled(true);
            return true;
        } else if (item.getItemId() == R.id.action_favorite) {
            // With no checked item, the click falls through to the superclass.
            if (adapter.getCheckedItemPosition() != AdapterView.INVALID_POSITION) {

                StockedDevice stockedDevice = (StockedDevice) adapter.getItem(adapter.getCheckedItemPosition());

                if (stockedDevice != null) {
                    setIsHue(stockedDevice.getDeviceType() != null && stockedDevice.getDeviceType().equals(DeviceTypeEnum.PHILIPS_HUE.toString()));
                    // The icon is switched at once, before the write. SetFavorite then reloads the
                    // stored state, which corrects the icon if needed. The site id comes from the
                    // application here, not from the currentSite field.
                    if (isFavorite) {
                        item.setIcon(R.drawable.ic_action_not_important);
                        new SetFavorite(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), stockedDevice.getDeviceKey(), false).execute();
                    } else {
                        item.setIcon(R.drawable.icon_favorite);
                        new SetFavorite(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), stockedDevice.getDeviceKey(), true).execute();
                    }
                }
                return true;
            }
        } else if (item.getItemId() == R.id.action_hue_scenes) {
            // The smallest screen width in dp is min(width, height) / density. For example, 1200
            // by 1920 px at density 2 gives 600 by 960 dp, so the smallest width is 600. At 600 or
            // above, the scene list opens as a dialog; below that it replaces the dialog container
            // with slide animations.
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            float dpiWidth = metrics.widthPixels / metrics.density;
            float dpiHeight = metrics.heightPixels / metrics.density;
            float smallestWidthDp = Math.min(dpiWidth, dpiHeight);
            DeviceDescriptor deviceDescriptor = adapter.getDeviceItem(adapter.getCheckedItemPosition());
            if (smallestWidthDp >= 600) {
                HueSceneListDialog.newInstance(deviceDescriptor.getDevice_key()).show(((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction(), null);
            } else {
                HueSceneListDialog hueSceneListDialog = HueSceneListDialog.newInstance(deviceDescriptor.getDevice_key());

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.flDialogContainer, hueSceneListDialog);
                // Adding to the back stack lets the back key close the scene list and return to
                // the device list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        } else if (item.getItemId() == R.id.action_hue_groups) {
            // Same sizing rule as the scenes item: at a smallest width of 600 dp or more, the
            // group list is shown as a dialog. Otherwise it replaces the dialog container and is
            // added to the back stack.
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            float dpiWidth = metrics.widthPixels / metrics.density;
            float dpiHeight = metrics.heightPixels / metrics.density;
            float smallestWidthDp = Math.min(dpiWidth, dpiHeight);
            DeviceDescriptor deviceDescriptor = adapter.getDeviceItem(adapter.getCheckedItemPosition());
            if (smallestWidthDp >= 600) {
                HueGroupListDialog.newInstance(deviceDescriptor.getDevice_key()).show(((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction(), null);
            } else {
                HueGroupListDialog hueGroupListDialog = HueGroupListDialog.newInstance(deviceDescriptor.getDevice_key());

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.flDialogContainer, hueGroupListDialog);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
        // The sort and favorite branches return true themselves, but a favorite click without a
        // checked item and the scenes and groups branches end up here.
        return super.onOptionsItemSelected(item);
    }

}
