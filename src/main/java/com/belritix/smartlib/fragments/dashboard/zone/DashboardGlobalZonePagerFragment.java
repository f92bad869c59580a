/*
 * Shows the current site's zones as pages of a ZoneViewPager with a circle indicator, and builds
 * the ordered zone list in a background task. onCreateView sets the title, picks an offscreen page
 * limit from screen density, creates the adapter with the zones field (null until the first load
 * ends) and restores the page selection kept in ResourcesSingleton. onResume starts
 * RefreshGlobalZone when zones are missing or a re-sort is flagged. Its doInBackground orders
 * zones by display order, first resynchronising the zone table through ZoneDAL when zones do not
 * pair with rooms, and onPostExecute hands the list to the adapter.
 */
package com.belritix.smartlib.fragments.dashboard.zone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ZoneGridViewAdapter;
import com.belritix.smartlib.activities.adapter.zone.ZonePagerAdapter;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.activities.v2_SitePreferences;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.customView.ZoneGridView;
import com.belritix.smartlib.customView.ZoneViewPager;
import com.belritix.smartlib.db.dao.ZoneDAL;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.StockedZone;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashboardGlobalZonePagerFragment extends Fragment {

	private static Logger log = LoggerFactory.getLogger(DashboardGlobalZonePagerFragment.class);
	private List<StockedZone> zones;
    
    private ZoneViewPager zoneViewPager;
    private ZonePagerAdapter adapter;
	private CirclePageIndicator indicator;
	
	private TextView tvHeader;
	
	/**
	 * Default of 2 pages kept alive on each side; onCreateView raises it on denser screens.
	 */
	private int offscreenPageLimit = 2;
	
	private RefreshGlobalZone refreshTask;
	
	/**
	 * Read once when the fragment object is built, so a later site change in the singleton is not
	 * seen here; the background task also uses it for the site ID.
	 */
	private StockedSite currentSite = ResourcesSingleton.getInstance().getCurrentSite();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The instance survives configuration changes, so zones and currentSite keep their values
		// while onCreateView runs again for the new activity.
		setRetainInstance(true);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The custom label wins over the plain label as title; outside the Grandstream app type
		// the action bar subtitle is cleared.
		if (currentSite != null){
	        if (currentSite.getCustomLabel() != null)
	            getActivity().setTitle(currentSite.getCustomLabel());
	        else
	        	getActivity().setTitle(currentSite.getLabel());
	        if (!((BaseApplication)getActivity().getApplication()).isGrandstreamType())
	        	if (((AppCompatActivity)getActivity()).getSupportActionBar() != null)
	        		((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(null);
		}
		
		// Resets the warning zone IDs to an empty list each time the view is built.
		refreshWarningZones();
		
		View view = inflater.inflate(R.layout.dashboard_globalzone_pager, null);
		
		setHasOptionsMenu(true);
		
		tvHeader = (TextView) view.findViewById(R.id.tvHeader);

		zoneViewPager = (ZoneViewPager) view.findViewById(R.id.vpZones);
        
        // 3/1.5 is double division, so the threshold is 2.0: density 3.0 gives 6 pages, 1.5 gives
        // 4, and 1.0 or less keeps 2.
        if (getActivity().getResources().getDisplayMetrics().density > (3/1.5))
			offscreenPageLimit = 6;
		else if (getActivity().getResources().getDisplayMetrics().density > 1.0F)
			offscreenPageLimit = 4;
        
        zoneViewPager.setOffscreenPageLimit(offscreenPageLimit);
        
        int zoneHeight = 0;
        int zoneWidth = 0;
        
        if (container != null){
        	// The pager was just inflated and not yet measured, so these sizes start at 0;
        	// dividing pixels by density gives dp, e.g. 960 px at density 2.0 is 480.
        	zoneHeight = (int) (zoneViewPager.getHeight() / inflater.getContext().getResources().getDisplayMetrics().density);
        	zoneWidth = (int) (zoneViewPager.getWidth() / inflater.getContext().getResources().getDisplayMetrics().density);
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		// Recompute the zone size whenever the container is laid out again
        		container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8) {
						// The listener stays on the container after the fragment detaches, so it
						// does nothing once there is no activity.
						if (getActivity() != null){
							int zHeight = (int) (zoneViewPager.getHeight() / getActivity().getResources().getDisplayMetrics().density);
			        		int zWidth = (int) (zoneViewPager.getWidth() / getActivity().getResources().getDisplayMetrics().density);
			        		
			        		// adapter is assigned below, before any layout pass can call this
			        		// listener.
			        		adapter.refreshAdapter(zHeight, zWidth);
			        		checkCurrentItemPostion();
						}
					}
				});
        	}
        }
        
        // On first creation zones is still null; the adapter receives the real list in
        // onPostExecute.
        adapter = new ZonePagerAdapter(getActivity(), getFragmentManager(), zones, zoneHeight, zoneWidth);
        zoneViewPager.setAdapter(adapter);

        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(zoneViewPager);
        indicator.setSnap(true);
        indicator.setRadius(4 * getActivity().getResources().getDisplayMetrics().density);
        // The listener is set on the indicator because the indicator handles the pager's page
        // changes after setViewPager; the stored selection lets a rebuilt view reopen the same
        // page.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageSelected(int arg0) {
				ResourcesSingleton.getInstance().setCurrentZonePagerSelection(arg0);
			}
        	@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
        });
        
        checkCurrentItemPostion();
        
        return view;
	}
	
	/**
	 * Hides the indicator unless there are at least two pages, then restores the saved page if it
	 * is a valid index. Otherwise it only clamps an out-of-range current page: with 3 pages, a
	 * saved 5 and a current 4, the pager moves to page 2. With no pages nothing is set.
	 */
	private void checkCurrentItemPostion(){
		indicator.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);

		int adapterCount = adapter.getCount();
		if (ResourcesSingleton.getInstance().getCurrentZonePagerSelection() >= 0 &&
    			ResourcesSingleton.getInstance().getCurrentZonePagerSelection() < adapterCount)
			zoneViewPager.setCurrentItem(ResourcesSingleton.getInstance().getCurrentZonePagerSelection(), false);
		else if (adapterCount > 0){
			if (zoneViewPager.getCurrentItem() >= adapterCount){
				zoneViewPager.setCurrentItem(adapterCount - 1, false);
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dashboard_globalzone_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		
		// The list action gets the list icon and layout title, settings is shown and sort is
		// hidden.
		MenuItem action_list = menu.findItem(R.id.action_list);
		if (action_list != null){
			action_list.setIcon(R.drawable.ic_action_view_as_list);
			action_list.setTitle(R.string.common_zone_layout);
		}
		MenuItem action_settings = menu.findItem(R.id.action_settings);
		if (action_settings != null)
			action_settings.setVisible(true);
		MenuItem action_sort = menu.findItem(R.id.action_sort);
		if (action_sort != null)
			action_sort.setVisible(false);
		
    	if (getActivity() != null){
        	if (getActivity().getApplication() != null){
    			// For the Grandstream app type the list and sort actions move into the overflow
    			// menu.
    			if (((BaseApplication)getActivity().getApplication()).isGrandstreamType()){
    				menu.findItem(R.id.action_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    				menu.findItem(R.id.action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    			}
    		}
    	}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The list action asks the host, cast to v2_DashBoardActivity, to switch to the list
		// layout.
		if (item.getItemId() == R.id.action_list){
			((v2_DashBoardActivity)getActivity()).setZoneListItem();
			return true;
		} else if (item.getItemId() == R.id.action_settings) {
			Intent intent = new Intent(getActivity(), v2_SitePreferences.class);
			// Started from the activity, so the result comes back to the activity's
			// onActivityResult under MENU_RESULT.
			getActivity().startActivityForResult(intent, v2_DashBoardActivity.MENU_RESULT);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		} 
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads when nothing is loaded or a re-sort was requested; the flag is cleared first so
		// a single request triggers a single reload.
		if (zones == null || zones.isEmpty() || ResourcesSingleton.getInstance().refreshZoneSort)
		{
	        ResourcesSingleton.getInstance().refreshZoneSort = false;
	        refreshTask = new RefreshGlobalZone();
	        refreshTask.execute();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// With cancel(true), AsyncTask skips onPostExecute, so a paused fragment gets no late
		// adapter update.
		if (refreshTask != null)
			refreshTask.cancel(true);
	}
	
	/**
	 * Only pages the pager currently holds as children are notified; pages built later read fresh
	 * data anyway.
	 */
	public void refresh() {
        if (zoneViewPager!= null){
            for (int p = 0; p < zoneViewPager.getChildCount(); p++) {
            	ZoneGridView gridView = (ZoneGridView)zoneViewPager.getChildAt(p).findViewById(R.id.gridview);
            	if (gridView != null)
            		((ZoneGridViewAdapter)gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    }
	
	public void refreshWarningZones(){
        ArrayList<Long> list = new ArrayList<Long>();
        ResourcesSingleton.getInstance().setWarningZoneIds(list);
	}
	
	/**
	 * Returns null when there is no activity or login result, which makes onPostExecute leave the
	 * current zones untouched.
	 */
	private class RefreshGlobalZone extends AsyncTask<Void, Void, List<StockedZone>> {
		
		@Override
		protected List<StockedZone> doInBackground(Void... nothing) {
			
			if (getActivity() != null && ResourcesSingleton.getInstance().getLoginResult() != null){
				List<StockedZone> zoneSorted = null;
				
				// This local list shadows the zones field; the field changes only in
				// onPostExecute.
				ArrayList<StockedZone> zones = ResourcesSingleton.getInstance().getLoginResult().getZones();
				List<Room> rooms = ResourcesSingleton.getInstance().getLoginResult().getRooms();
				
				if (zones == null)
					zones = new ArrayList<StockedZone>();
				if (rooms == null)
					rooms = new ArrayList<Room>();
				
				// One slot per room, indexed by each zone's display order.
				StockedZone[] zoneSortedArray = new StockedZone[rooms.size()];
				List<StockedZone> unorderedZones = null;
				
				boolean allMatch = false;
				
				// Fast path: counts must be equal and each zone at index i must carry the room key
				// of room i; a single mismatch sends everything to the resynchronisation below.
				if (rooms.size() == zones.size()){
					allMatch = true;
					for (int i = 0, l = rooms.size(); i < l; i++){
						Room room = rooms.get(i);
						StockedZone zone = zones.get(i);
						
						if (!room.getRoom_key().equals(zone.getRoomKey())){
							allMatch = false;
							break;
						} else {
							// A zone's display order is used as its slot index only when it is in
							// range and the slot is still free; out-of-range, missing or duplicate
							// orders go to unorderedZones and end up after the ordered zones. With 3
							// rooms and orders 0, 2, 2 the array is [z0, null, z1] and unorderedZones is
							// [z2].
							if (zone.getDisplayOrder() != null && zoneSortedArray.length > zone.getDisplayOrder() && zoneSortedArray[zone.getDisplayOrder()] == null)
								zoneSortedArray[zone.getDisplayOrder()] = zone;
							else {
								if (unorderedZones == null)
									unorderedZones = new ArrayList<StockedZone>();
								unorderedZones.add(zone);
							}
						}
					}
					
					if (allMatch){
						zoneSorted = new ArrayList<StockedZone>(Arrays.asList(zoneSortedArray));
						
						if (unorderedZones != null && !unorderedZones.isEmpty())
							zoneSorted.addAll(unorderedZones);
						// Each zone fills either a slot or unorderedZones, so every null gap comes with
						// one extra unorderedZones entry. The list is then longer than rooms, and
						// dropping the nulls gives exactly one zone per room: [z0, null, z1, z2]
						// becomes [z0, z1, z2].
						if (zoneSorted.size() > rooms.size()){
							for (int i = 0; i < zoneSorted.size(); i++){
								if (zoneSorted.get(i) == null){
									zoneSorted.remove(i);
									i--;
								}
							}
						}
					}
				}
				
				// Stored zones no longer match the rooms: resynchronise them in the database
				if (!allMatch){
					ZoneDAL zoneDal = null;
					try{
						zoneDal = new ZoneDAL(getActivity());
						
						// Deletes every stored zone whose room key matches no current room.
						for (StockedZone zone : zones){
							boolean isObsoleteZone = true;
							for (Room room : rooms){
								if (room.getRoom_key().equals(zone.getRoomKey())){
									isObsoleteZone = false;
									break;
								}
							}
							if (isObsoleteZone)
								zoneDal.delete(zone.getID());
						}
						
						// Re-reads the site's zones after the deletions, then gives each matching
						// zone its room index as number, writing only when the number differs.
						List<StockedZone> siteZones = zoneDal.getAllZoneBySite(currentSite.getSiteID());
						
						for (int i = 0, l = rooms.size(); i < l; i++){
							Room room = rooms.get(i);
							boolean isNewZone = true;
							for (StockedZone zone : siteZones){
								if (room.getRoom_key().equals(zone.getRoomKey())){
									isNewZone = false;
									if (zone.getNumber() == null || zone.getNumber() != i){
										zone.setNumber(i);
										zoneDal.update(zone);
									}
									break;
								}
							}
							if (isNewZone){
								// A room with no zone gets a new zone numbered with the room's
								// index.
								StockedZone zone = new StockedZone(currentSite.getSiteID(), null, i, room.getRoom_key(), null, null);
								long id = zoneDal.insert(zone);
								zone.setID(id);
							}
						}
						// The database copy becomes the login result's zone list, so later
						// refreshes start from the synchronised zones.
						zones = (ArrayList) zoneDal.getAllZoneBySite(currentSite.getSiteID());
						ResourcesSingleton.getInstance().getLoginResult().setZones(zones);
						
						for (int i = 0, l = rooms.size(); i < l; i++){
							Room room = rooms.get(i);
							// Zones are paired with rooms by index; a zone whose room key differs
							// from its room's is left out of the result.
							StockedZone zone = zones.get(i);
							if (room.getRoom_key().equals(zone.getRoomKey())){
								if (zone.getDisplayOrder() != null && zoneSortedArray.length > zone.getDisplayOrder() && zoneSortedArray[zone.getDisplayOrder()] == null)
									zoneSortedArray[zone.getDisplayOrder()] = zone;
								else {
									if (unorderedZones == null)
										unorderedZones = new ArrayList<StockedZone>();
									unorderedZones.add(zone);
								}
							}
						}
						
						// Same slot-then-unordered assembly and null removal as the fast path.
						zoneSorted = new ArrayList<StockedZone>(Arrays.asList(zoneSortedArray));
						
						if (unorderedZones != null && !unorderedZones.isEmpty())
							zoneSorted.addAll(unorderedZones);
						if (zoneSorted.size() > rooms.size()){
							for (int i = 0; i < zoneSorted.size(); i++){
								if (zoneSorted.get(i) == null){
									zoneSorted.remove(i);
									i--;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (zoneDal != null)
							zoneDal.close();
					}
				}
				// A non-null result, even an empty one, tells onPostExecute to replace the zones.
				return zoneSorted == null ? new ArrayList<StockedZone>() : zoneSorted;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(List<StockedZone> result) {
			// Hides the activity's indeterminate progress indicator.
			if (getActivity() != null)
				getActivity().setProgressBarIndeterminateVisibility(false);
			
			if (result != null){
				zones = result;
				// Both selections are reset to 0, so the check below moves the pager to the first
				// page of the new list.
				ResourcesSingleton.getInstance().setCurrentZonePagerSelection(0);
                ResourcesSingleton.getInstance().setCurrentDeviceListSelection(0);
				adapter.refreshAdapter(result);
				
				checkCurrentItemPostion();
			}
		}
		
	}
}
