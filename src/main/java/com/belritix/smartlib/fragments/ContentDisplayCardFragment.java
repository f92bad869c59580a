/*
 * Shows the devices of one zone, or of the whole current site when no zone is passed, as cards in
 * a grid whose column count follows the screen width. onCreateView builds the adapter, the header
 * and the background, and prepares a refresh task without starting it. The enter animation, or its
 * absence, then starts a local database load through ContentDeviceFromZone, starts that refresh
 * task and schedules updateStates. updateStates reruns a fresh refresh task every few seconds
 * while the fragment is resumed, and onPause cancels the running tasks and the schedule. The
 * database load and the refresh listener both feed the same adapter through refreshAdapter.
 */
package com.belritix.smartlib.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneCardAdapter;
import com.belritix.smartlib.asynchronous.v2_RefreshDevicesTask;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.DeviceDAL;
import com.belritix.smartlib.helpers.Global;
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

import model.device.DeviceCategoryEnum;
import model.device.DeviceTypeEnum;

/**
 * Fragment displaying the devices of a specified zone. If zone is null, display every zone.
 */
public class ContentDisplayCardFragment extends Fragment {

    private StockedZone currentZone;
    private Room currentRoom;
    /**
     * Read once when the fragment object is built, so this instance keeps the site that was
     * current at that moment.
     */
    private StockedSite currentSite = ResourcesSingleton.getInstance().getCurrentSite();

    private v2_RefreshDevicesTask.OnDeviceRefreshedListener onDeviceRefreshedListener;
    /**
     * An AsyncTask can be executed only once, so updateStates and onPause replace or drop this
     * reference instead of running a used task again.
     */
    private v2_RefreshDevicesTask getDevicesTask;
    private ContentDeviceFromZone preExecuteTask;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ContentZoneCardAdapter mAdapter;
    private TextView tvHeader;

    private Handler refreshStates;
    /**
     * Delay in milliseconds between two scheduled refresh passes.
     */
    private static final int REFRESH_DELAY = 3000;

    private boolean firstFlag = false;
    private boolean isFavorite = false;

    /**
     * Stores the zone under "intent_zone". A null zone is allowed and means the whole site. The
     * singleton's device-list selection is reset before the fragment is built.
     */
    public static final ContentDisplayCardFragment newInstance(StockedZone zone) {
        //Reset the device selections of any fragment previously used
        ResourcesSingleton.getInstance().setCurrentDeviceListSelection(0);
        ContentDisplayCardFragment f = new ContentDisplayCardFragment();

        Bundle bundle = new Bundle(1);
        bundle.putParcelable("intent_zone", zone);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are expected to come from newInstance. Without them getArguments() returns
        // null and this call throws.
        if (getArguments().containsKey("intent_zone")) {
            currentZone = getArguments().getParcelable("intent_zone");
            if (currentZone != null) {
                // The room is looked up only for a non-null zone. It feeds the header fallback and
                // the room key sent to the refresh task.
                currentRoom = ResourcesSingleton.getInstance().getRoom(currentZone.getRoomKey());
            }
        }
        // Created in onCreate, so it posts to the thread running fragment callbacks.
        refreshStates = new Handler();
    }

    public StockedZone getCurrentZone() {
        return currentZone;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_recyclerview, container, false);
        setHasOptionsMenu(true);
        tvHeader = (TextView) rootView.findViewById(R.id.tvHeader);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // Columns = floor((width in dp − 8) / 88). For example, a 360 dp screen gives floor(352 /
        // 88) = 4, and a 320 dp screen gives floor(312 / 88) = 3.
        int spanCount = (int) Math.floor((((float) inflater.getContext().getResources().getDisplayMetrics().widthPixels / inflater.getContext().getResources().getDisplayMetrics().density - 8f) / 88f));
        mLayoutManager = new GridLayoutManager(inflater.getContext(), spanCount);
        ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Motor devices take 4 spans (no more than a row has: 3 on a 320 dp screen) and
                // every other item takes 2. With 4 spans, a motor card fills a row and other cards
                // sit two per row.
                if (mAdapter.getItem(position) instanceof StockedDevice) {
                    DeviceTypeEnum deviceTypeEnum = Global.getEnumFromString(DeviceTypeEnum.class, ((StockedDevice) mAdapter.getItem(position)).getDeviceType());
                    if (deviceTypeEnum != null && deviceTypeEnum.getDeviceCategory() == DeviceCategoryEnum.MOTOR) {
                        return Math.min(4, ((GridLayoutManager) mLayoutManager).getSpanCount());
                    }
                }
                // Non-device items, and devices whose type string matches no DeviceTypeEnum, take
                // 2 spans.
                return 2;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Room labels on cards are turned on only when no zone is given, that is, when devices
        // from several rooms are shown together.
        mAdapter = new ContentZoneCardAdapter(
                (AppCompatActivity) getActivity(),
                null,   //ArrayList<StockedDevice>
                null,   //onVisibilityListener
                currentZone == null, //allowRoomDisplay
                false,  //allowMultipleSelection
                true, //allowForceRefresh
                false); //allowFavoriteDisplay
        mAdapter.setOnItemClickListener(new ContentZoneCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Toast.makeText(getActivity(), "Clicked " + position, Toast.LENGTH_SHORT).show();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // For the header and the activity title, a zone's custom label wins over its room label.
        // With no zone, the site's custom label wins over its plain label. If a zone has neither,
        // the header keeps the text from the layout.
        if (currentZone != null) {
            //MAJ HEADER
            if (currentZone.getCustomLabel() != null) {
                tvHeader.setText(currentZone.getCustomLabel());
                getActivity().setTitle(currentZone.getCustomLabel());
            } else if (currentRoom != null) {
                tvHeader.setText(currentRoom.getLabel());
                getActivity().setTitle(currentRoom.getLabel());
            }
        } else if (currentSite != null) {
            //MAJ HEADER
            if (currentSite.getCustomLabel() != null) {
                tvHeader.setText(currentSite.getCustomLabel());
                getActivity().setTitle(currentSite.getCustomLabel());
            } else {
                tvHeader.setText(currentSite.getLabel());
                getActivity().setTitle(currentSite.getLabel());
            }
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        //POUR LE BACKGROUND IMAGE
        ImageView ivBackground = (ImageView) rootView.findViewById(R.id.ivBackground);
        final View vBackgroundOpacity = rootView.findViewById(R.id.vBackgroundOpacity);
        try {
            // The dimming overlay is shown when loadBackgroundPicture returns false and hidden
            // when it returns true. An OutOfMemoryError while loading only produces a toast and
            // leaves both views as inflated.
            boolean isGoodBackground = ResourcesSingleton.loadBackgroundPicture(inflater.getContext(), ivBackground, currentSite, currentRoom);
            vBackgroundOpacity.setVisibility(isGoodBackground ? View.GONE : View.VISIBLE);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getText(R.string.outOfMemory), Toast.LENGTH_SHORT).show();
        }


        // This first task is built but not started; onCreateAnimation executes it. Its room key
        // falls back to the zone's own room key when the room lookup found nothing.
        this.getDevicesTask = new v2_RefreshDevicesTask((AppCompatActivity) getActivity(),
                true,
                currentZone != null ? currentZone.getID() : null,
                currentRoom != null ? currentRoom.getRoom_key() : currentZone != null ? currentZone.getRoomKey() : null,
                currentSite != null ? currentSite.getSiteID() : null);

        this.onDeviceRefreshedListener = new v2_RefreshDevicesTask.OnDeviceRefreshedListener() {
            @Override
            public void onDeviceRefreshedListener(HashMap<Category, ArrayList<StockedDevice>> devicesMap, boolean loading, ArrayList<StockedDevice> currentDevices, List<DeviceDescriptor> deviceDescriptors, ArrayList<Category> categories, boolean appStart) {
                //Skip the update when the number of devices did not change
                boolean listHaveChanged = true;
                // The refresh is dropped when it is not loading, not at app start and not in demo
                // mode, and the descriptor count equals the adapter's item count, for example 5
                // descriptors against 5 cards. In that case only a change in count redraws the
                // list.
                if (!loading && !appStart && !Session.getInstance().isDemo() && deviceDescriptors != null && mAdapter != null && deviceDescriptors.size() == mAdapter.getItemCount()) {
                    listHaveChanged = false;
                }
                if (!listHaveChanged) return;
                List<Object> items;
                items = new ArrayList<>();
                items.addAll(currentDevices);
                // Null entries are removed. The index steps back after each removal so the element
                // shifted into slot i is checked too.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) == null) {
                        items.remove(i);
                        i--;
                    }
                }
                mAdapter.refreshAdapter(items, deviceDescriptors);
            }

        };
        this.getDevicesTask.setOnDeviceRefreshedListener(this.onDeviceRefreshedListener);
        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation animation = null;
        // With no transition animation the loads start at once. Otherwise they start in
        // onAnimationEnd, after the transition has finished.
        if (nextAnim == 0) {
            preExecuteTask = new ContentDeviceFromZone();
            preExecuteTask.execute();
            // Executes only while PENDING, because an AsyncTask that is running or already ran
            // cannot be executed again.
            if (getDevicesTask != null && getDevicesTask.getStatus() == AsyncTask.Status.PENDING)
                getDevicesTask.execute();
            // Removing before posting keeps a single pending updateStates on the handler.
            refreshStates.removeCallbacks(updateStates);
            refreshStates.postDelayed(updateStates, REFRESH_DELAY);
        } else {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    preExecuteTask = new ContentDeviceFromZone();
                    preExecuteTask.execute();
                    if (getDevicesTask != null && getDevicesTask.getStatus() == AsyncTask.Status.PENDING)
                        getDevicesTask.execute();
                    refreshStates.removeCallbacks(updateStates);
                    refreshStates.postDelayed(updateStates, REFRESH_DELAY);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return animation;
    }

    private Runnable updateStates = new Runnable() {
        public void run() {
            // When the fragment is not resumed, nothing is reposted, so the loop stops until
            // onResume or the animation callback posts it again.
            if (isResumed()) {
                //Check if refresh is already in progress
                if (getDevicesTask == null || getDevicesTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // Unlike the first task, this one passes firstFlag, sends no fallback room key
                    // from the zone, and sends 0L instead of null when there is no site.
                    getDevicesTask = new v2_RefreshDevicesTask((AppCompatActivity) getActivity(),
                            firstFlag,
                            currentZone != null ? currentZone.getID() : null,
                            currentRoom != null ? currentRoom.getRoom_key() : null,
                            currentSite != null ? currentSite.getSiteID() : 0L);
                    getDevicesTask.setOnDeviceRefreshedListener(onDeviceRefreshedListener);
                    getDevicesTask.execute();
                }
                // Reposted after each pass, which gives one check every REFRESH_DELAY ms while the
                // fragment is resumed.
                refreshStates.postDelayed(this, REFRESH_DELAY);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        refreshStates.removeCallbacks(updateStates);
        refreshStates.postDelayed(updateStates, REFRESH_DELAY);
    }

    @Override
    public void onPause() {

        if (preExecuteTask != null)
            preExecuteTask.cancel(true);
        // An unfinished task is cancelled and dropped, so the next updateStates pass builds a new
        // one. The activity's progress indicator is hidden at the same time.
        if (getDevicesTask != null && getDevicesTask.getStatus() != AsyncTask.Status.FINISHED) {
            getDevicesTask.cancel(true);
            getDevicesTask = null;
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
        if (refreshStates != null)
            refreshStates.removeCallbacks(updateStates);
        super.onPause();
    }

    /**
     * Loads the zone's devices from the local database and orders them by display order before
     * handing them to the adapter.
     */
    private class ContentDeviceFromZone extends AsyncTask<Void, Void, List<Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Object> doInBackground(Void... params) {
            if (!isCancelled()) {
                Activity a = getActivity();
                if (a != null) {
                    boolean error = false;
                    DeviceDAL deviceDA = null;
                    List<StockedDevice> devicesList = null;
                    // Any exception during the query, including one from a missing site or zone,
                    // turns into a null result. The DAL is closed whether or not the query
                    // succeeded.
                    try {
                        deviceDA = new DeviceDAL(a);
                        devicesList = deviceDA.getAllDeviceFromRoomKey(currentSite.getSiteID(), currentZone.getRoomKey());
                    } catch (Exception e) {
                        error = true;
                        e.printStackTrace();
                    } finally {
                        if (deviceDA != null)
                            deviceDA.close();
                    }
                    if (error) return null;
                    // Each device goes into the slot of its display order. A device with no order,
                    // with an order at or beyond the list size, or whose slot is already taken
                    // goes to unorderedDevices instead, and those are appended in list order.
                    // Example: three devices A, B, C with orders 0, 0, 5 give [A, null, null] plus
                    // B and C, which becomes [A, B, C] once the nulls are removed.
                    StockedDevice[] displayOrderDevices = new StockedDevice[devicesList.size()];
                    List<StockedDevice> unorderedDevices = null;
                    for (int i = 0, size = devicesList.size(); i < size; i++) {
                        StockedDevice tempDevice = devicesList.get(i);
                        if (tempDevice.getDisplayOrder() == null || tempDevice.getDisplayOrder() >= displayOrderDevices.length || displayOrderDevices[tempDevice.getDisplayOrder()] != null) {
                            if (unorderedDevices == null)
                                unorderedDevices = new ArrayList<>();
                            unorderedDevices.add(tempDevice);
                        } else
                            displayOrderDevices[tempDevice.getDisplayOrder()] = tempDevice;
                    }
                    List<Object> orderedList = new ArrayList<>(Arrays.asList(displayOrderDevices));
                    if (unorderedDevices != null && !unorderedDevices.isEmpty())
                        orderedList.addAll(unorderedDevices);
                    // Removes the empty slots left by devices that went to the unordered list.
                    for (int i = 0; i < orderedList.size(); i++) {
                        if (orderedList.get(i) == null) {
                            orderedList.remove(i);
                            i--;
                        }
                    }
                    List<Object> items;
                    items = new ArrayList<>();
                    items.addAll(orderedList);
                    return items;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Object> result) {
            // Results that arrive after the fragment left the resumed state are discarded. A null
            // result from an error or cancellation is still passed on while resumed.
            if (!isResumed()) return;
            mAdapter.refreshAdapter(result, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
        if (getActivity() != null)
            getActivity().supportInvalidateOptionsMenu();
    }

}
