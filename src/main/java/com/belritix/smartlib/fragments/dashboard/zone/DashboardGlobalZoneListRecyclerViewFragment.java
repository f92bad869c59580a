/*
 * Shows the current site's zones as a vertical list of cards, one per room of the login result,
 * and opens a zone's content list when its card is tapped. The list is rebuilt on every resume by
 * a background task, which reads zones and rooms from the shared ResourcesSingleton and is
 * cancelled on pause. When zones already line up with rooms position by position, the task only
 * sorts them by display order. Otherwise it first reconciles the database through ZoneDAL,
 * deleting zones that have no room, renumbering existing zones and inserting missing ones, and
 * stores the reloaded list back into the login result. The sorted list then reaches the adapter on
 * the UI thread.
 */
package com.belritix.smartlib.fragments.dashboard.zone;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ZoneCardAdapter;
import com.belritix.smartlib.db.dao.ZoneDAL;
import com.belritix.smartlib.fragments.ContentDisplayListFragment;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.StockedZone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A {@link Fragment} which displays data in a {@link android.support.v7.widget.RecyclerView}
 *
 */
public class DashboardGlobalZoneListRecyclerViewFragment extends Fragment {
    /**
     * Read once, when the fragment instance is constructed. Because the instance is retained, this
     * site is kept across activity recreation. It sets the title in onCreateView and gives the
     * site ID for the database queries in RefreshZones.
     */
    private StockedSite currentSite = ResourcesSingleton.getInstance().getCurrentSite();

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ZoneCardAdapter mAdapter;

    /**
     * Holds the task started by the latest onResume so that onPause can cancel it.
     */
    private DashboardGlobalZoneListRecyclerViewFragment.RefreshZones refreshTask;

    /**
     * Because the instance is retained, fields such as currentSite and mAdapter survive activity
     * recreation, and onCreate is not run again then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dashboard_globalzone_recyclerview, container, false);

        setHasOptionsMenu(true);

        // The title uses the site's custom label if it has one and its plain label otherwise, and
        // the subtitle is cleared. With no site, the title and subtitle stay as the activity left
        // them.
        if (currentSite !=null) {
            if (currentSite.getCustomLabel() != null)
                getActivity().setTitle(currentSite.getCustomLabel());
            else
                getActivity().setTitle(currentSite.getLabel());

            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(null);
        }

        // The RecyclerView is looked up through the activity and made visible before it is
        // configured.
        mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.rvMainLayout);
        mRecyclerView.setVisibility(View.VISIBLE);

        // A fixed size lets RecyclerView skip re-measuring itself when the adapter content
        // changes.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts with no data. RefreshZones.onPostExecute supplies the list later through
        // refreshAdapter.
        mAdapter = new ZoneCardAdapter((AppCompatActivity)getActivity(), null);
        mAdapter.setOnItemClickListener(new ZoneCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is an adapter position, so this is the zone shown at that index
                // since the last refresh.
                StockedZone sZone = mAdapter.getItem(position);

                FragmentManager fragmentManager = getFragmentManager();
                // getFragmentManager returns null when the fragment is detached, and the tap is
                // then ignored.
                if (fragmentManager != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The first two animations run for the forward replace, and the last two run
                    // when Back pops the transaction.
                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                    transaction.replace(R.id.dashboard_content_frame, ContentDisplayListFragment.newInstance(sZone));
                    // The back stack entry lets Back pop the content list and bring this fragment
                    // back.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    /**
     * Starts a new task on each resume, so coming back from a zone's content list rebuilds the
     * list from the current login result and database.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Building the zone collection is done by an async task : AsyncTask<Params,Progress,Result>
        refreshTask = new DashboardGlobalZoneListRecyclerViewFragment.RefreshZones();
        refreshTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel(true) may interrupt the worker thread. A cancelled AsyncTask does not deliver
        // onPostExecute, so a run that outlives the pause never updates the adapter.
        if (refreshTask != null)
            refreshTask.cancel(true);
    }

    /**
     * Only redraws the adapter's current data and does not re-read zones, unlike onResume.
     * mAdapter is null until onCreateView has run.
     */
    public void refresh() {
        if (mAdapter !=null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * True only if both lists have the same size and, at every index, the room's key equals the
     * zone's room key. For example, room keys [A, B] with zone keys [B, A] fail at index 0, and
     * zone keys [A] fail on size.
     */
    private static boolean zonesMatchRooms(List<Room> rooms, List<StockedZone> zones) {
        if (rooms.size() != zones.size())
            return false;
        for (int i = 0; i < rooms.size(); i++) {
            if (!rooms.get(i).getRoom_key().equals(zones.get(i).getRoomKey()))
                return false;
        }
        return true;
    }

    //--------------------------------------------------------------------------------------------
    //BACKGROUND TASKS : read DB on Site for zones to display, and sync them with the rooms
    //--------------------------------------------------------------------------------------------

    private class RefreshZones extends AsyncTask<Void, Void, List<StockedZone>> {
        /**
         * Runs off the UI thread. It fills zoneByRoomOrder, one slot per room indexed by display
         * order, plus unorderedZones, a tail of zones whose display order is missing, out of range
         * or already taken. The result is the slots followed by the tail. It returns null when
         * cancelled or detached, and an empty list when there is no login result or reconciliation
         * throws.
         */
        @Override
        protected List<StockedZone> doInBackground(Void... params) {
            if (isCancelled() || getActivity() == null)
                return null;

            //Get zones and rooms from LoginResult
            List<StockedZone> result = null;
            if (ResourcesSingleton.getInstance().getLoginResult() != null) {
                List<StockedZone> zones = ResourcesSingleton.getInstance().getLoginResult().getZones();
                List<Room> rooms = ResourcesSingleton.getInstance().getLoginResult().getRooms();

                List<StockedZone> unorderedZones = null;
                boolean zonesInSyncWithRooms = true;
                if (zones == null)
                    zones = new ArrayList<>();

                // Slot k holds the zone whose display order is k. The length equals the room
                // count, so valid display orders run from 0 to rooms.size() - 1.
                StockedZone[] zoneByRoomOrder = new StockedZone[rooms.size()];

                // Fast path, kept only while the counts match and each zone's room key equals the
                // key of the room at the same index.
                if (rooms.size() == zones.size()) {
                    for (int i=0; i < rooms.size() && zonesInSyncWithRooms; i++) {
                        Room room = rooms.get(i);
                        StockedZone sZone = zones.get(i);

                        // A mismatch ends the loop, possibly with zoneByRoomOrder and
                        // unorderedZones partly filled. The slow path clears both.
                        if (!room.getRoom_key().equals(sZone.getRoomKey())) {
                            zonesInSyncWithRooms = false;        // different order
                            break;
                        }

                        // Example with 3 rooms and display orders 1, 1, 0: the first zone takes
                        // slot 1. The second finds slot 1 taken and joins the tail. The third
                        // takes slot 0. This gives slots [z3, z1, null] and tail [z2].
                        if (     sZone.getDisplayOrder() == null
                              || sZone.getDisplayOrder() < 0
                              || zoneByRoomOrder.length <= sZone.getDisplayOrder()
                              || zoneByRoomOrder[sZone.getDisplayOrder()] != null
                           ) {
                            if (unorderedZones == null)
                                unorderedZones = new ArrayList<>();

                            unorderedZones.add(sZone);      //no usable display order, appended at the end
                        }

                        else
                            zoneByRoomOrder[sZone.getDisplayOrder()]=sZone;
                    }
                }
                else
                    zonesInSyncWithRooms = false;    // different count

                //Restoring logical unicity of StockedZone by DisplayOrder in partial ListRooms recovered from DB
                if (!zonesInSyncWithRooms) {
                    // Discards whatever the fast path placed before it found the mismatch, so no
                    // zone is placed twice.
                    Arrays.fill(zoneByRoomOrder, null);
                    unorderedZones = null;
                    ZoneDAL zoneDAL = null;
                    try {
                        // Opened here and closed in finally, so it is released on every exit from
                        // the try, including exceptions.
                        zoneDAL = new ZoneDAL(getActivity());
                        // First pass: every zone whose room key matches no room is deleted from
                        // the database by its ID. The in-memory zones list is not changed.
                        for (StockedZone sZone : zones) {
                            //If sZone isn't referenced anymore by a Room
                            boolean zoneHasNoRoom = true;
                            for (Room room : rooms) {
                                //Is sZone still associated to an existing Room ?
                                if (room.getRoom_key().equals(sZone.getRoomKey())) {
                                    zoneHasNoRoom = false;
                                    break;
                                }
                            }
                            //If sZone isn't associated to an existing Room, delete it
                            if (zoneHasNoRoom) {
                                zoneDAL.delete(sZone.getID());
                            }
                        }

                        // Reloads the zones after the deletions. The index-based pass below reads
                        // this list as being in room order.
                        List<StockedZone> zonesDisplayedOrder = zoneDAL.getAllZoneBySite(currentSite.getSiteID());

                        // Renumbering and inserting only happen when the DB list is not aligned
                        // with the rooms.
                        if (!zonesMatchRooms(rooms, zonesDisplayedOrder)) {
                            // Second pass: the zone matching room i gets number i, written to the
                            // database only when its number is null or differs. A room with no
                            // zone gets a new zone, built from the site ID, the index i and the
                            // room key, inserted into the database.
                            for (int i = 0; i < rooms.size(); i++) {
                                Room room = rooms.get(i);
                                boolean isRoomWithoutReference = true;
                                for (StockedZone sZone : zonesDisplayedOrder ) {
                                    if (room.getRoom_key().equals(sZone.getRoomKey())) {
                                        isRoomWithoutReference = false;     // Room already associated to a StockedZone
                                        if (sZone.getNumber()== null || sZone.getNumber() != i) {
                                            sZone.setNumber(i);
                                            zoneDAL.update(sZone);
                                        }
                                        break;
                                    }
                                }

                                //If Room isn't yet associated to a StockedZone, insert it
                                if (isRoomWithoutReference) {
                                    StockedZone sZone = new StockedZone(currentSite.getSiteID(), null, i, room.getRoom_key(), null, null);
                                    long id = zoneDAL.insert(sZone);
                                    sZone.setID(id);
                                }
                            }

                            // Reloaded so that the zones inserted above are part of the list used
                            // below.
                            zonesDisplayedOrder = zoneDAL.getAllZoneBySite(currentSite.getSiteID());            // refreshed list
                        }

                        // Puts the reconciled list in the shared login result, which the next run
                        // reads as its zones.
                        ResourcesSingleton.getInstance().getLoginResult().setZones((ArrayList<StockedZone>) zonesDisplayedOrder);

                        // Uses the same placement rules as the fast path. A zone whose room key
                        // differs from room i's key is left out of both the slots and the tail,
                        // and entries past rooms.size() are never read.
                        for (int i=0; i < rooms.size(); i++) {
                            Room room = rooms.get(i);
                            StockedZone sZone = zonesDisplayedOrder.get(i);     // each zonesDisplayedOrder is filled up in the proper order

                            if (room.getRoom_key().equals(sZone.getRoomKey())) {
                                //Zones without a free, valid display order go to the unordered list
                                if (     sZone.getDisplayOrder() == null
                                      || sZone.getDisplayOrder() < 0
                                      || zoneByRoomOrder.length <= sZone.getDisplayOrder()
                                      || zoneByRoomOrder[sZone.getDisplayOrder()] != null
                                    ) {
                                    if (unorderedZones == null)
                                        unorderedZones = new ArrayList<>();

                                    unorderedZones.add(sZone);
                                }
                                //Otherwise, the order of the StockedZone is still relevant
                                else
                                    zoneByRoomOrder[sZone.getDisplayOrder()]=sZone;
                            }
                        }

                        // The slots in display order come first, followed by the tail.
                        List<StockedZone> displayedOrderedZones = new ArrayList<>(Arrays.asList(zoneByRoomOrder));

                        //If there are any unordered zones left, they are appended at the end
                        if (unorderedZones != null && !unorderedZones.isEmpty())
                            displayedOrderedZones.addAll(unorderedZones);

                        //Drop empty slots when there are more entries than rooms
                        if (displayedOrderedZones.size() > rooms.size()) {
                            // In the fast path, each tail zone leaves exactly one slot empty, so
                            // removing the nulls leaves one entry per room. For example, [z3, z1,
                            // null, z2] becomes [z3, z1, z2]. The i-- re-checks the element that
                            // shifts into the removed index.
                            for (int i = 0; i < displayedOrderedZones.size(); i++) {
                                if (displayedOrderedZones.get(i) == null) {
                                    displayedOrderedZones.remove(i);
                                    i--;
                                }
                            }
                        }

                        result = displayedOrderedZones;
                    } catch (Exception e) {
                        // Any failure during reconciliation is printed and result stays null, so
                        // the method returns an empty list.
                        ThrowableExtension.printStackTrace(e);
                    } finally {
                        // this gets called even if there is an exception somewhere above
                        if (zoneDAL != null)
                            zoneDAL.close();
                    }
                }
                else {
                    // Fast path result. Example: 3 rooms with display orders 2, null, 0 give slots
                    // [z3, null, z1] and tail [z2]. The size 4 exceeds 3, so the null is removed,
                    // leaving [z3, z1, z2].
                    List<StockedZone> displayedOrderedZones = new ArrayList<>(Arrays.asList(zoneByRoomOrder));

                    //If there are any unordered zones left, they are appended at the end
                    if (unorderedZones != null && !unorderedZones.isEmpty())
                        displayedOrderedZones.addAll(unorderedZones);

                    //Drop empty slots when there are more entries than rooms
                    if (displayedOrderedZones.size() > rooms.size()) {
                        for (int i = 0; i < displayedOrderedZones.size(); i++) {
                            if (displayedOrderedZones.get(i) == null) {
                                displayedOrderedZones.remove(i);
                                i--;
                            }
                        }
                    }

                    result = displayedOrderedZones;
                }
            }

            // Returns a non-null list on this path; null comes only from the early exit at the
            // top.
            return  result == null ? new ArrayList<StockedZone>() : result;
        }


        /**
         * Runs on the UI thread, and only for a run that was not cancelled, so the adapter is
         * changed on the thread that owns the RecyclerView.
         */
        @Override
        protected void onPostExecute(List<StockedZone> result) {
            //Update the adapter with fresh data
            mAdapter.refreshAdapter(result);

            ResourcesSingleton.getInstance().setCurrentDeviceListSelection(0);      //Init new adapter selected item to 0
        }
    }
}
