/*
 * Shows the current site's groups in a drag-sortable list on the dashboard and keeps that list in
 * step with fresh group data. On view creation, a background task first loads the locally stored
 * groups. It drops null entries and groups with no family or the NONE family, and a refresh task
 * then runs whose listener may replace the adapter's rows. While the fragment is resumed, a
 * Handler reruns the refresh every five seconds; adapter actions pause this and onPause stops it.
 * A long click or the sort menu item opens an action mode that allows dragging, and leaving that
 * mode stores each group's list index as its display order. When the layout has a detail pane, the
 * checked row drives a favourite lookup, which sets the favourite menu icon.
 */
package com.belritix.smartlib.fragments.dashboard;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentGroupListingAdapter;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.asynchronous.v2_RefreshGroupsTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.db.dao.GroupDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.StockedGroup;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import data.Session;

import java.util.ArrayList;
import java.util.List;

import model.group.FamilyGroupEnum;
import model.group.GroupDescriptor;

public class DashboardGroupsFragment extends Fragment {
	/**
	 * The sort action mode now open, if any; it is finished before a new one starts, so at most
	 * one is open at a time.
	 */
	private ActionMode actionMode;
	/**
	 * True only when the inflated layout holds rlDeviceDetail; it is set again in each
	 * onCreateView.
	 */
	private boolean isLargeAndLandscapeScreen;
	/**
	 * The refresh task in flight; it becomes null when cancelled, and updateStates replaces it
	 * once it has finished.
	 */
	private v2_RefreshGroupsTask getGroupsTask;
	private DragSortListView listView;
    private RelativeLayout rlDeviceDetail;
    private ContentGroupListingAdapter adapter;
    
	private StockedSite currentSite;
	private SortActionMode sortActionMode;
	private DragSortController controller;
	/**
	 * A one-shot signal, set when the wide layout's rows are replaced, so that the next
	 * checkItemSelected call asks the adapter to re-check its selection.
	 */
	private boolean initFlag = false;
	/**
	 * The checked group's favourite state as last read from the database; onCreateOptionsMenu
	 * picks the menu icon from it.
	 */
	private boolean isFavorite = false;
	
	/**
	 * Milliseconds between two state polls, so 5000 is five seconds.
	 */
	private static final int REFRESH_DELAY = 5000;
	
	public static final DashboardGroupsFragment newInstance() {
		DashboardGroupsFragment fragment = new DashboardGroupsFragment();
		return fragment;
	}
	
	public DashboardGroupsFragment() {
		// The site is read once, at construction, so a site chosen later does not reach an
		// existing instance.
		currentSite = ResourcesSingleton.getInstance().getCurrentSite();
		isLargeAndLandscapeScreen = false;
	}
	
	/**
	 * Created in onCreate on the main thread; it runs updateStates and the one-second restart
	 * after an adapter action.
	 */
	private Handler refreshStates;
	private v2_RefreshGroupsTask.OnGroupRefreshedListener onGroupRefreshedListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshStates = new Handler();
		
		if (getActivity() != null)
			((v2_DashBoardActivity) getActivity()).loadBackground();
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_content_zone, container, false);
		setHasOptionsMenu(true);
		
		if (getActivity() != null)
			((v2_DashBoardActivity) getActivity()).loadBackground();
		
		listView = (DragSortListView) rootView.findViewById(R.id.device_global_liste);
		rlDeviceDetail = (RelativeLayout) rootView.findViewById(R.id.rlDeviceDetail);
		isLargeAndLandscapeScreen = (rlDeviceDetail != null);
		
		adapter = new ContentGroupListingAdapter((AppCompatActivity) getActivity(), null, null, isLargeAndLandscapeScreen, true);
		adapter.setDetailViewGroup(rlDeviceDetail);
		listView.setAdapter(adapter);
		
		if (isLargeAndLandscapeScreen) {
			// Each change of the checked row starts a database lookup for that group, and its
			// result updates isFavorite and the menu icon.
			adapter.setOnCheckedItemPositionChangedListener(new ContentGroupListingAdapter.OnCheckedItemPositionChangedListener() {
				@Override
				public void onCheckedItemPositionChangedListener(int checkedItemPosition) {
					new GetFavoriteTask(getActivity(), currentSite.getSiteID(), ((StockedGroup) adapter.getItem(checkedItemPosition)).getGroupKey()).execute();
				}
			});
		}
		
		// Relayouts of the detail pane call checkItemSelected, which does nothing unless initFlag
		// is set.
		if (rlDeviceDetail != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				rlDeviceDetail.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				     @Override
				     public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				    	checkItemSelected();
				     }
				});
		}
		
		// One controller serves as both float-view manager and touch listener; rows only drag
		// after setDragEnabled(true), which happens when sort mode starts.
		controller = buildController(listView);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		
		listView.setDropListener(onDrop);
		listView.setOnItemLongClickListener(new ContentLongClickListener());
		
		sortActionMode = new SortActionMode();
		
        if (currentSite != null) {
        	if (currentSite.getCustomLabel() != null)
        		getActivity().setTitle(currentSite.getCustomLabel());
        	else
        		getActivity().setTitle(currentSite.getLabel());
        }
        
		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        
        ImageView background = (ImageView) rootView.findViewById(R.id.ivBackground);
		boolean bdDefined = ResourcesSingleton.loadBackgroundPicture(getActivity(), background, currentSite, null);
		(rootView.findViewById(R.id.vBackgroundOpacity)).setVisibility(bdDefined ? View.GONE : View.VISIBLE);
		
		// Shows the stored groups straight away, before the network-backed refresh task below
		// returns.
		new ContentDeviceFromZone().execute();
		
		getGroupsTask = new v2_RefreshGroupsTask((AppCompatActivity) getActivity(), true);
		// This listener is shared by the first task and by every task that updateStates starts
		// later.
		onGroupRefreshedListener = new v2_RefreshGroupsTask.OnGroupRefreshedListener() {
			@Override
			public void onGroupRefreshedListener(boolean isInErrorOrDemo, ArrayList<StockedGroup> list, ArrayList<GroupDescriptor> groups, boolean refreshVisual) {
				// Rows are replaced when refreshVisual is set, or when not sorting and there is an
				// error or demo, groups is null, or the counts differ. For example, four rows and
				// five descriptors cause a replacement, while four and four without error only
				// re-check the selection. While sorting, only refreshVisual replaces rows, so a
				// poll does not undo a drag.
				if ((!adapter.getSortMode() && (isInErrorOrDemo || Session.getInstance().isDemo() || (groups == null || adapter == null || groups.size() != adapter.getCount()))) || refreshVisual) {
					// Marks that the selection must be re-checked once the new rows are laid out.
					if (isLargeAndLandscapeScreen)
						initFlag = true;
					
					List<Object> groupsObject = new ArrayList<Object>();
					groupsObject.addAll(list);
					// i is stepped back after each removal because later items shift left; for [a,
					// null, null, b], both nulls go and [a, b] remains.
					for (int i = 0; i < groupsObject.size(); i++)
						if (groupsObject.get(i) == null) {
							groupsObject.remove(i);
							i--;
						}
					
					adapter.refreshAdapter(groupsObject, groups);
				} else
					checkItemSelected();
			}
		};
		
		getGroupsTask.setOnGroupRefreshedListener(onGroupRefreshedListener);
		getGroupsTask.execute();
		
		return rootView;
	}
	
	/**
	 * Consumes initFlag, so a burst of layout changes leads to only one delayed re-check.
	 */
	public void checkItemSelected() {
		if (initFlag) {
			initFlag = false;
			checkItemSelectedDelayed();
		}
	}
	
	private Runnable checkItemSelectedRunnable = new Runnable() {
		@Override
		public void run() {
			adapter.checkItemSelected();
		}
	};
	
	/**
	 * The 200 ms delay lets the list settle before the adapter re-checks its selection; the
	 * Handler posts to the calling thread's looper.
	 */
	public void checkItemSelectedDelayed() {
		new Handler().postDelayed(checkItemSelectedRunnable, 200);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Handlers are restored to match the adapter's mode: edit mode keeps item clicks but no
		// touch callback, sort mode disables both, and normal mode enables both.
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
		
		// The first poll comes five seconds after resume; updateStates then posts itself again.
		refreshStates.postDelayed(updateStates, REFRESH_DELAY);
		// When the adapter starts an action, the in-flight refresh is cancelled and polling stops,
		// so stale states cannot overwrite the action's result; once the action ends, polling
		// resumes.
		adapter.setOnActionStartListener(new ContentGroupListingAdapter.OnActionStartListener() {
			@Override
			public void onActionStartListener() {
				if (getGroupsTask != null && getGroupsTask.getStatus() != AsyncTask.Status.FINISHED) {
					getGroupsTask.cancel(true);
					getGroupsTask = null;
					getActivity().setProgressBarIndeterminateVisibility(false);
				}
				
				if (refreshStates != null)
					refreshStates.removeCallbacks(updateStates);
			}
		});
		
		adapter.setOnActionEndedListener(new ContentGroupListingAdapter.OnActionEndedListener() {
			@Override
			public void onActionEndedListener() {
				refreshStates.postDelayed(updateStates, 1000); // Wait 1 second before checking states
			}
		});
	}
	
	@Override
	public void onPause() {
		// Listeners are detached and the task and polling stopped before super.onPause; the list's
		// click and touch handlers are cleared after it, and onResume sets them again.
		adapter.setOnActionStartListener(null);
		adapter.setOnActionEndedListener(null);
		
		if (getGroupsTask != null && getGroupsTask.getStatus() != AsyncTask.Status.FINISHED) {
			getGroupsTask.cancel(true);
			getGroupsTask = null;
			getActivity().setProgressBarIndeterminateVisibility(false);
		}
		
		if (refreshStates != null)
			refreshStates.removeCallbacks(updateStates);
		
		super.onPause();
		
		listView.setOnItemClickListener(null);
		controller.setTouchCallBack(null);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.scene_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		
		// The favourite item shows only on the wide layout, where a checked row exists; its icon
		// comes from isFavorite.
		MenuItem item = menu.findItem(R.id.action_favorite);
		if (item != null)
			if (!isLargeAndLandscapeScreen)
				item.setVisible(false);
			else {
				item.setVisible(true);
				if (isFavorite)
					item.setIcon(R.drawable.icon_favorite);
				else
					item.setIcon(R.drawable.ic_action_not_important);
			}
		
		if (getActivity() != null && getActivity().getApplication() != null) {
			// For this application type, sort and favourite move into the overflow menu instead of
			// the action bar.
			if (((BaseApplication) getActivity().getApplication()).isGrandstreamType()) {
				menu.findItem(R.id.action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				menu.findItem(R.id.action_favorite).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts the same sort mode as a long click on a row.
		if (item.getItemId() == R.id.action_sort) {
			if (actionMode != null)
				actionMode.finish();
			
			actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(sortActionMode);
			actionMode.setTitle(getString(R.string.action_mode_sortable));
			listView.setOnItemLongClickListener(null);
			listView.setDragEnabled(true);
			
			return true;
		}
		
		// Favourite toggling needs a checked row; INVALID_POSITION means none. The icon flips at once, and
		// SetFavorite then re-reads the stored state to confirm it.
		if (item.getItemId() == R.id.action_favorite && adapter.getCheckedItemPosition() != AdapterView.INVALID_POSITION) {
			StockedGroup group = (StockedGroup) adapter.getItem(adapter.getCheckedItemPosition());
			if (group != null) {
				if (isFavorite) {
					item.setIcon(R.drawable.ic_action_not_important);
					new SetFavorite(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), group.getGroupKey(), false).execute();
				} else {
					item.setIcon(R.drawable.icon_favorite);
					new SetFavorite(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), group.getGroupKey(), true).execute();
				}
			}
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
		
		if (getActivity() != null)
			getActivity().supportInvalidateOptionsMenu();
	}
	
	/// 
	/// Internal classes
	///
	
	private class GetFavoriteTask extends AsyncTask<Void, Void, Boolean> {
    	private Context context;
		private long siteId;
		private String target_key;
    	
    	public GetFavoriteTask(Context context, long siteId, String target_key) {
			this.context = context;
			this.siteId = siteId;
			this.target_key = target_key;
		}
    	
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			
			FavoriteDAL favoritesDatas = null;
			try {
				favoritesDatas = new FavoriteDAL(this.context);
				result = favoritesDatas.itemExist(this.target_key, FavoriteCategory.GROUP, this.siteId);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (favoritesDatas != null)
					favoritesDatas.close();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread, so setIsFavorite may touch the menu.
			setIsFavorite((boolean) result);
		}
	}
    
    /**
     * Writes a favourite for one group, then re-reads it, so the icon ends up showing the stored
     * state even when the write failed.
     */
    private class SetFavorite extends AsyncTask<Void, Void, Void> {
    	private Context context;
        private long siteId;
        private boolean isFavorite;
        private String target_key;
	     
        public SetFavorite(Context context, long siteId, String target_key, boolean isFavorite) {
			this.context = context;
			this.siteId = siteId;
			this.target_key = target_key;
			this.isFavorite = isFavorite;
		}
         
        @Override
        protected Void doInBackground(Void... params) {
        	FavoriteDAL favoritesDatas = null;
			try {
				favoritesDatas = new FavoriteDAL(this.context);
				if (isFavorite) {
					// The existence check keeps a second row for the same group and site from
					// being inserted.
					if (!favoritesDatas.itemExist(this.target_key, FavoriteCategory.GROUP, this.siteId))
						favoritesDatas.insert(new Favorite(siteId, target_key, FavoriteCategory.GROUP.getValue()), this.siteId);
				} else
					favoritesDatas.delete(this.target_key, this.siteId);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (favoritesDatas != null)
					favoritesDatas.close();
			}
			
			return null;
        }
         
        @Override
        protected void onPostExecute(Void result) {
        	// Chains a fresh lookup, which calls setIsFavorite and refreshes the menu.
        	new GetFavoriteTask(this.context, this.siteId, this.target_key).execute();
        }
    }
	
	/**
	 * Get all groups of the current site and display the result
	 */
	private class ContentDeviceFromZone extends AsyncTask<Void, Void, List<Object>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	    @Override
	    protected List<Object> doInBackground(Void... unused) {
	    	// Returns null when cancelled or when the fragment is detached, since there is then no
	    	// Context for the DAL.
	    	if (isCancelled() || getActivity() == null)
	    		return null;
	    	
	    	GroupDAL groupDatas = null;
	    	List<StockedGroup> groupsList = null;
	    	
			try {
				groupDatas = new GroupDAL(getActivity());
				groupsList = groupDatas.getAllGroupFromSiteIdOrdered(currentSite.getSiteID());
			} catch (Exception e) {
				// Cancelling here means onPostExecute is skipped, so the list keeps whatever rows
				// it already had.
				cancel(true);
				e.printStackTrace();
			} finally {
				if (groupDatas != null)
					groupDatas.close();
			}
			
			if (groupsList == null)
				return null;
			
			List<Object> groupsObject = new ArrayList<Object>();
			groupsObject.addAll(groupsList);
			// Removes nulls and groups whose family is null or equals the NONE name; from [a group
			// with a family, one with null family, one with NONE] only the first remains.
			for (int i = 0; i < groupsObject.size(); i++)
				if (groupsObject.get(i) == null) {
					groupsObject.remove(i);
					i--;
				} else if ((groupsObject.get(i) instanceof StockedGroup) && (((StockedGroup) groupsObject.get(i)).getGroupFamily() == null || ((StockedGroup) groupsObject.get(i)).getGroupFamily().equals(FamilyGroupEnum.NONE.toString()))) {
					groupsObject.remove(i);
					i--;
				}
			
			return groupsObject;
	    }
	    
	    @Override
	    protected void onPostExecute(List<Object> result) {
	    	// Marks the rows as new so the wide layout re-checks its selection after relayout.
	    	if (isLargeAndLandscapeScreen)
	    		initFlag = true;
	    	
			adapter.refreshAdapter(result, null);
	    }
	}
    
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
    	@Override
        public void drop(int from, int to) {
    		// Dropping a row onto its own place changes nothing; otherwise the item is taken out
    		// at from and put back at to.
    		if (from != to) {
		        Object item = adapter.getItem(from);
		        adapter.remove(item, false);
		        adapter.insert(item, to, true);
    		}
        }
    };
	
	/**
	 * Drives sort mode: onCreateActionMode turns sorting on, and onDestroyActionMode turns it off
	 * and saves the order.
	 */
	private final class SortActionMode implements ActionMode.Callback {
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Drag is enabled right after each start of this mode, so this branch covers a normal
			// exit.
			if (listView.isDragEnabled()) {
				// Turn off drag and drop
				listView.setDragEnabled(false);
				
		        // Turn on item long click listener
				listView.setOnItemLongClickListener(new ContentLongClickListener());
				
				// Save new order in background
				final List groups = adapter.getElements();
			    new AsyncTask<Void, Void, Void>() {
			        @Override
			        protected Void doInBackground(Void... params) {
			        	GroupDAL groupDatas = null;
			        	try {
			        		groupDatas = new GroupDAL(getActivity());
			        		
				        	for (int i = 0; i < groups.size(); i++)
				        		if (groups.get(i) instanceof StockedGroup) {
				        			StockedGroup group = ((StockedGroup) groups.get(i));
				        			group.setDisplayOrder(i);
				        			groupDatas.update(group);
				        		}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (groupDatas != null)
								groupDatas.close();
						}
			        	
			            return null;
			        }
			    }.execute();
			}
			
	        // Turn on item click listener
	        listView.setOnItemClickListener(adapter);
	        controller.setTouchCallBack(adapter);
	        
	        // With sort mode off, the refresh listener may once more replace rows.
	        adapter.setSortMode(false);
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	        // Turn off item click listener
	        listView.setOnItemClickListener(null);
	        controller.setTouchCallBack(null);
	        
	        adapter.setSortMode(true);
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
	 * Sets up sorting with removal off, and with dragging starting on a move after the press
	 * (ON_DRAG).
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
	
	private class ContentLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	        // Closes any open mode first so its destroy callback saves its order.
	        if (actionMode != null)
	            actionMode.finish();
	        
	        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(sortActionMode);
			actionMode.setTitle(getString(R.string.action_mode_sortable));
	        
			// Long click is off while sorting so a second long press cannot restart the mode;
			// onDestroyActionMode sets it again.
			listView.setOnItemLongClickListener(null);
		    listView.setDragEnabled(true);
	        
	        return true;
		}
	}
	
	private Runnable updateStates = new Runnable() {
		@Override
		public void run() {
			// Polls only while resumed, and starts a task only if the last one is null or
			// finished, so refreshes never overlap.
			if (isResumed()) {
				if (getGroupsTask == null || getGroupsTask.getStatus() == AsyncTask.Status.FINISHED) {
					getGroupsTask = new v2_RefreshGroupsTask((AppCompatActivity) getActivity(), false);
					getGroupsTask.setOnGroupRefreshedListener(onGroupRefreshedListener);
					getGroupsTask.execute();
				}
				
				// Reposting itself keeps the five-second cycle going until the fragment leaves the
				// resumed state or onPause removes it.
				refreshStates.postDelayed(this, REFRESH_DELAY);
			}
		}
	};
}
