/*
 * Shows the current site's zones as a list that can be reordered by dragging, with each zone
 * paired with a room from the login result. Each resume starts a background task that reconciles
 * the stored zones with the rooms, deleting, inserting or renumbering zone rows in the database
 * when they no longer line up. It then orders the zones by display order and hands zones and rooms
 * to the adapter. Sort mode, started from the menu, turns dragging on and item clicks off; ending
 * it writes each zone's list index back as its display order. Outside sort mode, tapping a zone
 * opens that zone's content list in the dashboard frame.
 */
package com.belritix.smartlib.fragments.dashboard.zone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ZoneListingAdapter;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.activities.v2_SitePreferences;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.db.dao.ZoneDAL;
import com.belritix.smartlib.fragments.ContentDisplayListFragment;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.StockedZone;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DashboardGlobalZoneListeFragment extends Fragment {

	private ZoneListingAdapter adapteur;

	private DragSortListView lvZone;
	private DragSortController controller;
	private ActionMode actionMode;
	private AnActionModeEpicProportions anactionModeEpicProportions;
	private StockedSite currentSite;
	private RefreshZones refreshTask;
	
	public DashboardGlobalZoneListeFragment() {
		// The site is read once, at construction; because the instance is retained, it stays the
		// site that was current when the fragment was created.
		this.currentSite = ResourcesSingleton.getInstance().getCurrentSite();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeping the instance means fields such as actionMode and currentSite survive
		// configuration changes, while the views are rebuilt in onCreateView.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.dashboard_globalzone_liste, container, false);
		setHasOptionsMenu(true);

		TextView tvHeader = (TextView) rootView.findViewById(R.id.tvHeader);

		// The custom label takes priority, and the plain label is used only when no custom label
		// is set.
		if (currentSite != null) {
			if(currentSite.getCustomLabel() != null){
				getActivity().setTitle(currentSite.getCustomLabel());
			}else{
				getActivity().setTitle(currentSite.getLabel());
			}

			((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(null);
		}
		
		if(tvHeader != null) tvHeader.setText(getActivity().getString(R.string.globalZone_rooms_liste));

		lvZone = (DragSortListView) rootView.findViewById(R.id.lvglobalzone);

		// The adapter starts empty and is filled by RefreshZones once the fragment resumes.
		adapteur = new ZoneListingAdapter(getActivity(), new ArrayList<StockedZone>(), new ArrayList<Room>());

		lvZone.setAdapter(adapteur);
		
		// The controller is both float view manager and touch listener, so it both draws and
		// starts drags; removal is disabled, so a drag can only reorder rows.
		controller = buildController(lvZone);
		lvZone.setFloatViewManager(controller);
		lvZone.setOnTouchListener(controller);
		lvZone.setDropListener(onDrop);

		lvZone.setOnItemClickListener(new ItemClick());
		lvZone.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Storing the first visible row on every scroll state change lets onPostExecute
				// restore the position after a refresh.
				ResourcesSingleton.getInstance().setCurrentZoneListSelection(view.getFirstVisiblePosition());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		anactionModeEpicProportions = new AnActionModeEpicProportions();
		getActivity().registerForContextMenu(lvZone);

		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.dashboard_globalzone_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);

		MenuItem gridMI = menu.findItem(R.id.action_list);
		if (gridMI != null) {
			gridMI.setIcon(R.drawable.icon_grid);
			gridMI.setTitle(R.string.common_group_layout);
		}
		
		MenuItem settiMI = menu.findItem(R.id.action_settings);
		if(settiMI != null) settiMI.setVisible(true);

		MenuItem sortMI = menu.findItem(R.id.action_sort);
		if (sortMI != null) {
			sortMI.setVisible(true);
		}

		// When the application's type check returns true, the list and sort items are moved to the
		// overflow menu.
		if(getActivity() != null && getActivity().getApplication() != null && ((BaseApplication) getActivity().getApplication()).isGrandstreamType()){
			menu.findItem(R.id.action_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.findItem(R.id.action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The list item switches the dashboard pager and consumes the event, while the sort and
		// settings branches fall through to the superclass return value.
		if( item.getItemId() == R.id.action_list){
			((v2_DashBoardActivity)getActivity()).setZonePagerItem();
			return true;
		}else if (item.getItemId() == R.id.action_sort) {

			startSortMode();

		} else if (item.getItemId() == R.id.action_settings) {
			Intent i = new Intent(getActivity(), v2_SitePreferences.class);

			// The activity starts the preferences screen, so the result arrives at the activity
			// under MENU_RESULT, not at this fragment.
			getActivity().startActivityForResult(i, v2_DashBoardActivity.MENU_RESULT);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A new task is created on each resume because an AsyncTask can run only once; cancelling
		// it in onPause stops onPostExecute from touching the list after the fragment pauses.
		refreshTask = new RefreshZones();
		refreshTask.execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(refreshTask != null) refreshTask.cancel(true);
	}
	
	/**
	 * Adds no action items, so the only job of this callback is ending sort mode when the action
	 * mode is destroyed.
	 */
	private final class AnActionModeEpicProportions implements ActionMode.Callback{

		public AnActionModeEpicProportions() {
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

			// Turns dragging off and restores normal item clicks before persisting the new order.
			adapteur.setSortMode(false);
			lvZone.setDragEnabled(false);
			lvZone.setOnItemClickListener(new ItemClick());

			ResourcesSingleton.getInstance().refreshZoneSort = true;

			// Both the zone list and the activity are captured on the UI thread, because
			// getActivity may return null by the time the background work runs.
			final List<StockedZone> zones = adapteur.getZones();
			final FragmentActivity activity = getActivity();
			AsyncTask<Void, Void, Void> asyncDbFlush = new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					ZoneDAL zDAL = null;
					try{
						zDAL = new ZoneDAL(activity);
						// Each zone's display order becomes its list index; for example, a zone
						// dragged to the top is saved with order 0. If one update fails, it is
						// logged and the loop continues with the next zone.
						for(int i = 0 ; i< zones.size() ; i++){
							zones.get(i).setDisplayOrder(i);
							try{
								zDAL.update(zones.get(i));
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(zDAL != null) zDAL.close();
					}

					return null;
				}

			};
			
			asyncDbFlush.execute();
		}

	}

	private DragSortController  buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(0);
		controller.setClickRemoveId(0);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DRAG);
		return controller;
	}

	/**
	 * Moves the zone and its room together, so the two lists stay aligned by index; for example,
	 * drop(3, 0) removes the entry at 3 and reinserts it at the top.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
				
			StockedZone zone = adapteur.getItem(from);
			Room room = adapteur.getRooms().get(from);
			
			adapteur.remove(zone, room);
			adapteur.insert(zone, room, to);
			
			adapteur.notifyDataSetChanged();
		}
	};

	public void startSortMode() {

		// Finishing an open mode runs onDestroyActionMode first, which saves the current order
		// before a new sort mode begins.
		if(actionMode != null){
			actionMode.finish();
		}
	
		actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(anactionModeEpicProportions);
		actionMode.setTitle(getString(R.string.action_mode_sortable));

		adapteur.setSortMode(true);
		
		lvZone.setOnItemClickListener(null);
		lvZone.setOnItemLongClickListener(null);
		lvZone.setDragEnabled(true);
	}
	
	/**
	 * Only redraws the data the adapter already holds; it does not reload the zones.
	 */
	public void refresh(){
		if(adapteur != null) adapteur.notifyDataSetChanged();
	}
	
	private class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction;

			// getFragmentManager returns null once the fragment is detached, and exceptions from
			// the transaction are logged rather than thrown.
			if(fragmentManager != null) {
				try {
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
					fragmentTransaction.replace(R.id.dashboard_content_frame, ContentDisplayListFragment.newInstance(adapteur.getItem(position)));
					// Adding the transaction to the back stack lets the back button return to this
					// list.
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class RefreshZones extends AsyncTask<Void, Void, List<StockedZone>>{

		@Override
		protected List<StockedZone> doInBackground(Void... params) {

			// Returns nothing when the task is cancelled or the fragment has no activity.
			if (isCancelled() || getActivity() == null)
				return null;

			List<StockedZone> zones = null;
			boolean siteMatchflag = false;

			if(ResourcesSingleton.getInstance().getLoginResult() != null) {

				zones = ResourcesSingleton.getInstance().getLoginResult().getZones();

				List<Room> rooms = ResourcesSingleton.getInstance().getLoginResult().getRooms();
				List<StockedZone> unsetZones = null;

				if (zones == null)
					zones = new ArrayList<>();


				// There is one slot per room, indexed by display order; zones that cannot claim a
				// slot go to unsetZones.
				StockedZone[] zoneArr = new StockedZone[rooms.size()];

				// The fast path applies only when the counts match and every zone's room key
				// equals the key of the room at the same index.
				if (rooms.size() == zones.size()) {

					siteMatchflag = true;

					for (int i = 0; i < rooms.size(); i++) {
						Room room = rooms.get(i);
						StockedZone zone = zones.get(i);

						if (!room.getRoom_key().equals(zone.getRoomKey())) {
							siteMatchflag = false;
							break;
						}

						// A zone is set aside when its order is missing, negative, past the last
						// slot or already taken. With three rooms and orders 2, 0 and 2, the array
						// becomes [z1, null, z0] and z2 is set aside.
						if (zone.getDisplayOrder() == null || zone.getDisplayOrder() < 0 || zoneArr.length <= zone.getDisplayOrder() || zoneArr[zone.getDisplayOrder()] != null) {
							if (unsetZones == null)
								unsetZones = new ArrayList<>();
							unsetZones.add(zone);
						} else {
							zoneArr[zone.getDisplayOrder()] = zone;
						}
					}
				}

				// Stored zones no longer match the rooms: resync them with the database
				if (!siteMatchflag) {
					// Any partial placement from the fast path is discarded before the database
					// resync.
					Arrays.fill(zoneArr, null);
					unsetZones = null;
					ZoneDAL zDal = null;

					try {
						zDal = new ZoneDAL(getActivity());
						// Zones whose room key matches none of the rooms are deleted.
						for (StockedZone zone : zones) {

							boolean delete = true;
							for (int i = 0; i < rooms.size(); i++) {
								if (rooms.get(i).getRoom_key().equals(zone.getRoomKey())) {
									delete = false;
									break;
								}
							}

							if (delete) {
								zDal.delete(zone.getID());
							}
						}

						zones = zDal.getAllZoneBySite(currentSite.getSiteID());

						// Missing zones are created, and numbers are rewritten, only when the
						// counts differ; each zone's number is the index of its room.
						if (rooms.size() != zones.size()) {
							for (int i = 0; i < rooms.size(); i++) {
								Room room = rooms.get(i);
								boolean create = true;

								for (StockedZone zone : zones) {
									if (room.getRoom_key().equals(zone.getRoomKey())) {
										create = false;

										if ((zone.getNumber() == null) || (zone.getNumber() != i)) {
											zone.setNumber(i);
											zDal.update(zone);
										}

										break;
									}
								}

								if (create) {
									// A new zone has no display order, so the placement loop below
									// sets it aside and it ends up at the end of the list.
									StockedZone zone = new StockedZone(currentSite.getSiteID(), null, i, room.getRoom_key(), null, null);
									zone.setID(zDal.insert(zone));
								}
							}

							zones = zDal.getAllZoneBySite(currentSite.getSiteID());
						}

						ResourcesSingleton.getInstance().getLoginResult().setZones((ArrayList<StockedZone>) zones);

						for (int i = 0; i < rooms.size(); i++) {
							Room room = rooms.get(i);

							// Because zones are visited in room order, set-aside zones are
							// appended in room order as well.
							for (StockedZone zone : zones) {
								if (room.getRoom_key().equals(zone.getRoomKey())) {
									if (zone.getDisplayOrder() == null || zoneArr.length <= zone.getDisplayOrder() || zoneArr[zone.getDisplayOrder()] != null) {
										if (unsetZones == null)
											unsetZones = new ArrayList<>();
										unsetZones.add(zone);
									} else {
										zoneArr[zone.getDisplayOrder()] = zone;
									}
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any database failure yields an empty list for the adapter.
						return new ArrayList<>();
					} finally {
						if (zDal != null) zDal.close();
					}
				}

				// The list keeps any empty slots as null entries, followed by the set-aside zones;
				// in the earlier example, this gives [z1, null, z0, z2].
				zones = new ArrayList<>(Arrays.asList(zoneArr));

				if (unsetZones != null && !unsetZones.isEmpty())
					zones.addAll(unsetZones);
				
				// Nulls are removed only when the list is longer than the room count, so [z1,
				// null, z0, z2] becomes [z1, z0, z2].
				if(zones.size() > rooms.size()){
					for(int i =0 ; i< zones.size() ; i++){
						if(zones.get(i) == null){
							zones.remove(i);
							i--;
						}
					}
				}

			}else{
				zones = new ArrayList<>();
			}
			
			return zones;
		}
		
		@Override
		protected void onPostExecute(List<StockedZone> result) {			
			
			// Without a login result there are no rooms, so the adapter receives an empty room
			// list.
			if(ResourcesSingleton.getInstance().getLoginResult() == null){
				adapteur.refreshAdapter(result, new ArrayList<Room>());
			}else{
				adapteur.refreshAdapter(result, ResourcesSingleton.getInstance().getLoginResult().getRooms());
			}
			
			// The saved scroll position is restored only when it is past the first row, and the
			// shared device list selection is then reset to 0.
			if(ResourcesSingleton.getInstance().getCurrentZoneListSelection() > 0)lvZone.setSelection(ResourcesSingleton.getInstance().getCurrentZoneListSelection());
			ResourcesSingleton.getInstance().setCurrentDeviceListSelection(0);
		}
	}
}
