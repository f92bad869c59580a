/*
 * Shows the devices of one zone, or of the whole current site when no zone arrives in the intent,
 * as a vertical card list under a collapsing toolbar. onCreate resolves the zone and its room,
 * sets the title and backdrop, then starts two loads that both end in mAdapter.refreshAdapter: a
 * local database read ordered by display order, and a v2_RefreshDevicesTask whose listener decides
 * whether to replace the list. While the activity is resumed, a Handler starts a fresh refresh
 * task every three seconds once the previous one has finished. onPause cancels both tasks and
 * stops the timer.
 */
package com.belritix.smartlib.activities;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneCardAdapter;
import com.belritix.smartlib.asynchronous.v2_RefreshDevicesTask;
import com.belritix.smartlib.base.BaseActivityFragment;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.DeviceDAL;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Category;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.StockedZone;

import data.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RoomDetailActivity extends BaseActivityFragment {
    private RecyclerView mRecyclerView;
    private ContentZoneCardAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ContentDeviceFromZone preExecuteTask;
    /**
     * Read when the activity instance is constructed, before onCreate runs, so a site changed
     * later in the singleton is not seen here.
     */
    private StockedSite currentSite = ResourcesSingleton.getInstance().getCurrentSite();
    private Room currentRoom;
    private StockedZone currentZone;

    /**
     * An AsyncTask can run only once, so the timer replaces this with a new instance after each
     * run finishes; null means the last one was cancelled in onPause.
     */
    private v2_RefreshDevicesTask getDevicesTask;
    private v2_RefreshDevicesTask.OnDeviceRefreshedListener onDeviceRefreshedListener;

    /**
     * Used both as the first delay after onResume and as the interval between later refresh ticks.
     */
    private static final int REFRESH_DELAY = 3000; //milliseconds

    /**
     * Passed to every periodic refresh task in the position where the first task in onCreate
     * passes true.
     */
    private boolean firstFlag = false;
    private Handler refreshStates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_room);
        // A missing extra leaves currentZone null, which switches the screen to site-wide mode:
        // the adapter flag below becomes true and the title comes from the site.
        this.currentZone = getIntent().getParcelableExtra("intent_zone");
        if(this.currentZone!=null){
            // The room is looked up through the zone's room key; it stays null when there is no
            // zone or the lookup finds nothing.
            this.currentRoom = ResourcesSingleton.getInstance().getRoom(currentZone.getRoomKey());
        }

        refreshStates = new Handler();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The 4 is applied as raw pixels in getItemOffsets, with no density scaling.
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(4));
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The fourth argument is true exactly when no zone was passed; the adapter starts with no
        // data until one of the loads below fills it.
        mAdapter = new ContentZoneCardAdapter(this, null, null, this.currentZone == null ? true : false, false, true, false);
        mAdapter.setOnItemClickListener(new ContentZoneCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A click only shows the clicked position in a toast.
                Toast.makeText(RoomDetailActivity.this, "Clicked " + position, Toast.LENGTH_SHORT).show();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Title precedence: the zone's custom label, then the room's label; without a zone, the
        // site's custom label, then the site's label. A zone with no custom label and no room
        // leaves the title unset.
        if (currentZone != null) {
            if (currentZone.getCustomLabel() != null)
                collapsingToolbar.setTitle(currentZone.getCustomLabel());
            else if (currentRoom != null)
                collapsingToolbar.setTitle(currentRoom.getLabel());
        } else
        if (currentSite != null) {
            if (currentSite.getCustomLabel() != null)
                collapsingToolbar.setTitle(currentSite.getCustomLabel());
            else
                collapsingToolbar.setTitle(currentSite.getLabel());

        }

        ResourcesSingleton.loadBackgroundPicture(this, (ImageView) findViewById(R.id.backdrop), currentSite, currentRoom);

        // The room key comes from the resolved room if there is one, otherwise straight from the
        // zone. With no site this first task gets null, while the periodic one passes 0L.
        getDevicesTask = new v2_RefreshDevicesTask(this, true, this.currentZone != null ?this.currentZone.getID(): null, this.currentRoom != null ? this.currentRoom.getRoom_key() : (this.currentZone != null ? this.currentZone.getRoomKey() : null), this.currentSite != null? this.currentSite.getSiteID():null);

        onDeviceRefreshedListener = new v2_RefreshDevicesTask.OnDeviceRefreshedListener() {
            @Override
            public void onDeviceRefreshedListener(HashMap<Category, ArrayList<StockedDevice>> devices, boolean dataModify, ArrayList<StockedDevice> stDevice, List<DeviceDescriptor> deviceDescriptors, ArrayList<Category> category, boolean zoneChanged) {
                // The list is rebuilt when data or the zone changed, in demo sessions, when no
                // descriptors came back, or when their count differs from the adapter's; for
                // example 5 descriptors against 4 shown items forces a rebuild.
                if ((dataModify || zoneChanged || Session.getInstance().isDemo()) || deviceDescriptors == null || mAdapter == null || (mAdapter != null && deviceDescriptors != null && deviceDescriptors.size()  != mAdapter.getItemCount()) ) {
                    List<Object> deviceList = new ArrayList<>();
                    deviceList.addAll(stDevice);
                    // After a removal the next element shifts into index i, so i is stepped back
                    // to check it too; in [a, null, null, b] both nulls are removed.
                    for(int i=0;i<deviceList.size();i++){// remove Null object
                        if(deviceList.get(i) == null){
                            deviceList.remove(i);
                            i--;
                        }
                    }
                    mAdapter.refreshAdapter(deviceList, deviceDescriptors);
                }
             }
        };
        // The same listener object is reused by every periodic task, so all refreshes follow the
        // same rebuild rule.
        getDevicesTask.setOnDeviceRefreshedListener(onDeviceRefreshedListener);

        // The database read and the refresh task run side by side; both push a list into mAdapter,
        // and neither waits for the other.
        preExecuteTask = new ContentDeviceFromZone();
        preExecuteTask.execute();

        // execute is allowed only on a PENDING task; calling it again would throw
        // IllegalStateException.
        if (getDevicesTask != null &&
                (getDevicesTask.getStatus() == AsyncTask.Status.PENDING)) {
            getDevicesTask.execute();
        }
    }

    /**
     * Reposts itself on every run, so it keeps ticking every REFRESH_DELAY until removeCallbacks
     * in onPause; a tick that finds a task still running skips starting another.
     */
    private Runnable updateStates = new Runnable() {
        @Override
        public void run() {
            if (getDevicesTask == null || getDevicesTask.getStatus() == AsyncTask.Status.FINISHED) {
                getDevicesTask = new v2_RefreshDevicesTask(RoomDetailActivity.this, firstFlag, currentZone != null ? currentZone.getID() : null, currentRoom != null ? currentRoom.getRoom_key() : (currentZone != null ? currentZone.getRoomKey() : null),currentSite != null ? currentSite.getSiteID() : 0L);
                getDevicesTask.setOnDeviceRefreshedListener(onDeviceRefreshedListener);
                getDevicesTask.execute();
            }
            refreshStates.postDelayed(this, REFRESH_DELAY);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Clearing any pending tick first keeps repeated onResume calls from stacking two refresh
        // loops.
        refreshStates.removeCallbacks(updateStates);
        refreshStates.postDelayed(updateStates, REFRESH_DELAY);
    }

    @Override
    public void onPause() {
        if (preExecuteTask != null)
            preExecuteTask.cancel(true);
        // A finished task is kept, which the next tick simply replaces; an unfinished one is
        // cancelled and dropped so that a tick after resuming starts a fresh instance.
        if (getDevicesTask != null && getDevicesTask.getStatus() != AsyncTask.Status.FINISHED) {
                getDevicesTask.cancel(true);
                getDevicesTask = null;
        }
        if (refreshStates != null)
            refreshStates.removeCallbacks(updateStates);
        super.onPause();
    }

    /**
     * Reads the zone's room devices from the local database and puts them in display order for the
     * first list shown.
     */
    private class ContentDeviceFromZone extends AsyncTask<Void, Void, List<Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected List<Object> doInBackground(Void... params) {
            // A task cancelled before it starts returns at once; a cancelled AsyncTask does not
            // call onPostExecute.
            if (isCancelled())
                return null;
            List<StockedDevice> mergedList = new ArrayList<>();
            DeviceDAL mDevicesDAL = null;
            boolean error = false;

            // Any exception while reading, including one from a null zone or site, is printed and
            // turns the result into null.
            try {
                mDevicesDAL = new DeviceDAL(RoomDetailActivity.this);
                mergedList = mDevicesDAL.getAllDeviceFromRoomKey(currentSite.getSiteID(), currentZone.getRoomKey());
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            }
            finally {
                // The DAL is closed whether the read succeeded or threw.
                if (mDevicesDAL != null) {
                    mDevicesDAL.close();
                }
            }
            if (error)
                return null;
            // Each device goes to the slot given by its display order when that is below the list
            // size and the slot is still free; the rest keep their read order after the slotted
            // ones. With orders 2, null, 2 for A, B, C the array is [null, null, A], the leftovers
            // are [B, C], and the final list is [A, B, C].
            StockedDevice[] mergedDevicesArray = new StockedDevice[mergedList.size()];
            List<StockedDevice> noOrderdDevices = null;
            for (int j = 0; j < mergedList.size(); j++) {
                StockedDevice stockedDevice = mergedList.get(j);
                if (stockedDevice.getDisplayOrder() != null && stockedDevice.getDisplayOrder() < mergedDevicesArray.length && mergedDevicesArray[stockedDevice.getDisplayOrder()] == null)
                    mergedDevicesArray[stockedDevice.getDisplayOrder()] = stockedDevice;
                else {
                    if (noOrderdDevices == null)
                        noOrderdDevices = new ArrayList<>();
                    noOrderdDevices.add(stockedDevice);
                }
            }
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the
            // null removal below would throw on it.
            List<StockedDevice> devices = new ArrayList<>(Arrays.asList(mergedDevicesArray));
            if (noOrderdDevices != null && !noOrderdDevices.isEmpty())
                devices.addAll(noOrderdDevices);
            // Empty slots left by unused display orders are removed, stepping i back after each
            // removal.
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) == null) {
                    devices.remove(i);
                    i--;
                }
            }
            List<Object> dataList = new ArrayList<>();
            dataList.addAll(devices);
            return dataList;
        }

        @Override
        protected void onPostExecute(List<Object> deviceList) {
            // Runs on the UI thread; after a read error the null result is what gets passed on.
            mAdapter.refreshAdapter(deviceList, null);
        }
    }

    /**
     * Puts a fixed gap under every list item except the last.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
            this.mVerticalSpaceHeight = mVerticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // With 5 items, positions 0 to 3 get the bottom gap and position 4 gets none.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = mVerticalSpaceHeight;
            }
        }
    }
}
