/*
 * Hosts the zone dashboard and lets the user switch its content between a pager layout and a list
 * layout. The choice is stored in the private "ConfigDashboard" preferences under "switch_design",
 * where false means pager and true means list. onAttach seeds that flag, onCreateView puts the
 * matching child fragment into the globalzone container, and the options menu both reflects the
 * flag and flips it. The child is placed through the activity's fragment manager, so refresh and
 * the sort action also look it up there by container id. Every method after onAttach relies on
 * settings having been loaded there.
 */
package com.belritix.smartlib.fragments.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.activities.v2_SitePreferences;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.fragments.dashboard.zone.DashboardGlobalZoneListeFragment;
import com.belritix.smartlib.fragments.dashboard.zone.DashboardGlobalZonePagerFragment;

public class DashboardZoneFragment extends Fragment{

	private SharedPreferences settings;
	private FragmentManager fm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes, but onAttach still runs again for the new
		// activity and reloads settings.
		setRetainInstance(true);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		settings = activity.getSharedPreferences("ConfigDashboard", Context.MODE_PRIVATE);
		// The key is written only when absent, so the pager default reaches disk on first use and
		// an existing choice is never overwritten.
		if (!settings.contains("switch_design")) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("switch_design", false);
			editor.commit();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.dashboard_globalzone, container, false);
		rootView.setBackgroundColor(getResources().getColor(android.R.color.transparent, null));
		// Without this call, onCreateOptionsMenu below would never be invoked for this fragment.
		setHasOptionsMenu(true);

		// Each new view replaces whatever occupies globalzone. An IllegalArgumentException from
		// the transaction is only logged, and the root view is still returned without a child.
		try {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			if (!settings.getBoolean("switch_design", false)) {
				ft.replace(R.id.globalzone, new  DashboardGlobalZonePagerFragment(), 
						getActivity().getString(R.string.GlobalZonePager));
				ft.commit();
			} else {
				ft.replace(R.id.globalzone, new  DashboardGlobalZoneListeFragment(), 
						getActivity().getString(R.string.GlobalZoneListe));
				ft.commit();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.dashboard_globalzone_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		
		// In pager mode the toggle offers the list layout and sort is hidden. In list mode the
		// toggle offers the grid layout and sort is shown, because action_sort only acts on the
		// list fragment.
		if (!settings.getBoolean("switch_design", false)) {
			MenuItem item = menu.findItem(R.id.action_list);
			if (item!=null) {
				item.setIcon(R.drawable.ic_action_view_as_list);
				item.setTitle(R.string.common_zone_layout);
			}
			
			MenuItem itemSettings = menu.findItem(R.id.action_settings);
			if (itemSettings!=null) {
				itemSettings.setVisible(true);
			}
			
			MenuItem itemSort = menu.findItem(R.id.action_sort);
			if (itemSort!=null) {
				itemSort.setVisible(false);
			}
		} else {
			MenuItem item = menu.findItem(R.id.action_list);
			if (item!=null) {
				item.setIcon(R.drawable.icon_grid);
				item.setTitle(R.string.common_group_layout);
			}
			
			MenuItem itemSettings = menu.findItem(R.id.action_settings);
			if (itemSettings!=null) {
				itemSettings.setVisible(true);
			}
			
			MenuItem itemSort = menu.findItem(R.id.action_sort);
			if (itemSort!=null) {
				itemSort.setVisible(true);
			}
		}
		
		// When the application reports isGrandstreamType, the toggle and sort entries are moved
		// into the overflow menu instead of the action bar.
		if ((getActivity() != null) && (getActivity().getApplication() != null) && ((BaseApplication) getActivity().getApplication()).isGrandstreamType()) {
			menu.findItem(R.id.action_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.findItem(R.id.action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_list) {
			// The flag is flipped and written first, and the child is swapped only if commit
			// reports success, so the stored flag and the shown layout stay in step. For example,
			// with the pager showing and the flag false, a tap writes true and then puts the list
			// in its place.
			SharedPreferences.Editor editor = settings.edit();

			fm = getActivity().getSupportFragmentManager();
			if (!settings.getBoolean("switch_design", false)) {
				editor.putBoolean("switch_design", true);
				if (editor.commit()) {
					fm.beginTransaction()
						.replace(R.id.globalzone, new  DashboardGlobalZoneListeFragment(), 
								getActivity().getString(R.string.GlobalZonePager))
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
				}
			} else {
				editor.putBoolean("switch_design", false);
				if (editor.commit()) {
					fm.beginTransaction()
						.replace(R.id.globalzone, new  DashboardGlobalZonePagerFragment(), 
								getActivity().getString(R.string.GlobalZonePager))
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
				}
			}
			// This makes onCreateOptionsMenu run again, so the icon, title and sort visibility
			// match the flag as now stored.
			getActivity().supportInvalidateOptionsMenu();
			
			// Only the toggle consumes the event; the sort and settings branches fall through to
			// the base class result.
			return true;
		}

		if (item.getItemId() == R.id.action_sort) {
			// Sorting is forwarded only when the list fragment is in the container; otherwise the
			// tap does nothing.
			if (getActivity().getSupportFragmentManager().findFragmentById(R.id.globalzone) instanceof DashboardGlobalZoneListeFragment) {
				((DashboardGlobalZoneListeFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.globalzone)).startSortMode();
			}
		} else if (item.getItemId() == R.id.action_settings) {
			Intent intent = new Intent(getActivity(), v2_SitePreferences.class);
			// Because the activity starts it, the MENU_RESULT result is delivered to the
			// activity's onActivityResult, not to this fragment.
			getActivity().startActivityForResult(intent, v2_DashBoardActivity.MENU_RESULT);
			getActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Forwards a refresh to whichever child currently occupies globalzone, and does nothing if it
	 * is neither type. The fragment must be attached, since getActivity is dereferenced.
	 */
	public void refresh() {
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.globalzone) instanceof  DashboardGlobalZoneListeFragment) {
			((DashboardGlobalZoneListeFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.globalzone)).refresh();
		} else if (getActivity().getSupportFragmentManager().findFragmentById(R.id.globalzone) instanceof DashboardGlobalZonePagerFragment) {
			((DashboardGlobalZonePagerFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.globalzone)).refresh();
		}
	}
	
}
