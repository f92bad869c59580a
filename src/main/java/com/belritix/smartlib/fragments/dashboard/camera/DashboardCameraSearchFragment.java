/*
 * Lists the cameras reported by the current site's web service and lets the user pick one to save
 * into the local camera store. onCreateView starts CameraListingTask, which fetches and SAX-parses
 * the list off the UI thread and passes it to reloadOverlay. That method either shows an
 * empty-state overlay, or fills the adapter and starts a loop that redraws the list every
 * REFRESH_DELAY through updateLvCamera. Tapping a row runs CameraInsertTask, which stores the
 * camera for the current site and pops the fragment back stack when the write succeeds. The
 * started flag, set only by a non-empty result, ties the redraw loop to onResume and onPause.
 */
package com.belritix.smartlib.fragments.dashboard.camera;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.db.dao.CameraDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.xmlparser.GetCamerasParser;
import com.belritix.ui.camera.LargeImageLoader;
import com.mobeta.android.dslv.DragSortListView;

import data.Session;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.camera.CameraDescriptor;

public class DashboardCameraSearchFragment extends Fragment {
	/**
	 * Milliseconds between redraws in the updateLvCamera loop.
	 */
	private static final int REFRESH_DELAY = 1000;

	private CameraSearchListingAdapter cameraListingAdapter;
	private DragSortListView lvCamera;

	private Handler refreshLvCamera;
	/**
	 * Both tasks are kept so a new listing or insert can be refused while the previous one is
	 * still running.
	 */
	private AsyncTask<Void, Void, ArrayList<CameraDescriptor>> detectionTask;
	private AsyncTask<CameraDescriptor, Void, ArrayList<CameraDescriptor>> insertTask;

	/**
	 * Becomes true once a non-empty camera list arrives and is not reset here. While it is true,
	 * onResume restarts the loop and each run of the loop reschedules itself.
	 */
	private boolean started = false;
	
	public static final DashboardCameraSearchFragment newInstance() {
		DashboardCameraSearchFragment f = new DashboardCameraSearchFragment();

		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created in onCreate on the main thread, so posted runnables run on the main looper and
		// may touch views.
		refreshLvCamera = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated with a null parent, so its root layout params are not applied.
		ViewGroup currView = (ViewGroup) inflater.inflate(R.layout.activity_camera_selection, null);
		currView.setBackgroundColor(Color.TRANSPARENT);
		

		TextView tvHeader = (TextView) currView.findViewById(R.id.tvHeader);
		if (tvHeader != null) {
			tvHeader.setText(getActivity().getString(R.string.action_bar_cameras));
		}
		
		lvCamera = (DragSortListView) currView.findViewById(R.id.camera_lvCamera);
		cameraListingAdapter = new CameraSearchListingAdapter(getActivity().getBaseContext());
		lvCamera.setAdapter(cameraListingAdapter);
		lvCamera.setOnItemClickListener(new ContentClickListener());
		
		// Listing starts as soon as the view exists; the result comes back through reloadOverlay.
		detectionTask = new CameraListingTask().execute();
		
		return currView;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (started) {
			// Restarts the loop stopped in onPause, but only after a camera list has been shown.
			refreshLvCamera.postDelayed(updateLvCamera, REFRESH_DELAY);
		}
	}

	@Override
	public void onPause() {
		if (refreshLvCamera != null) {
			// The loop is stopped while paused, so no redraws are posted for a hidden list.
			refreshLvCamera.removeCallbacks(updateLvCamera);
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// With the adapter cleared, updateLvCamera and reloadOverlay skip list updates if they run
		// after destruction.
		cameraListingAdapter = null;

		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menu.add("Refresh").setIcon(R.drawable.ic_action_refresh).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// The listing is re-run only if the previous listing task has
								// finished; taps during a fetch are ignored.
								if (detectionTask != null && detectionTask.getStatus() == AsyncTask.Status.FINISHED) {
									detectionTask = new CameraListingTask().execute();
								}
								return true;
							}
				}).setShowAsAction(!((BaseApplication) getActivity().getApplication()).isGrandstreamType() ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
	}

	private class CameraInsertTask extends AsyncTask<CameraDescriptor, Void, ArrayList<CameraDescriptor>> {
		/**
		 * Set on the background thread when the insert or the reload throws. onPostExecute reads
		 * it to choose between a toast and popping the back stack.
		 */
		private boolean failed = false;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<CameraDescriptor> doInBackground(CameraDescriptor... params) {
			ArrayList<CameraDescriptor> cameras = null;

			CameraDAL cameraDAL = new CameraDAL(getActivity());
			try {
				// Insert and reload both use the current site ID. onPostExecute pops the back
				// stack only if the insert succeeded.
				cameraDAL.insert(params[0], Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID());
				cameras = cameraDAL.getAll(Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), Session.getInstance().isDemo());
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			} finally {
				if (cameraDAL != null) {
					// The store is closed on both the success and the failure path.
					cameraDAL.close();
				}
			}
			return cameras;
		}

		@Override
		protected void onPostExecute(ArrayList<CameraDescriptor> cameras) {
			if (failed) {
				// If the activity is gone by the time the task finishes, the toast is skipped, but
				// the method still returns without popping.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "Camera could not be saved", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if (getFragmentManager() != null) {
				getFragmentManager().popBackStack();		
			}
		}
	}

	private Runnable updateLvCamera = new Runnable() {
		@Override
		public void run() {
			// Makes the list call getView again for its visible rows on every tick.
			if (cameraListingAdapter != null) {
				cameraListingAdapter.notifyDataSetChanged();
			}

			if (started) {
				refreshLvCamera.postDelayed(this, REFRESH_DELAY);
			}
		}
	};

	private class CameraListingTask extends AsyncTask<Void, Void, ArrayList<CameraDescriptor>> {
		@Override
		protected void onPreExecute() {
			getActivity().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected ArrayList<CameraDescriptor> doInBackground(Void... params) {
			ArrayList<CameraDescriptor> cameras = null;

			try {
				SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
				GetCamerasParser parser = new GetCamerasParser();
				// The URL is the site prefix built from internal access, external access and
				// external port, followed by the mobile service path, the get-cameras path and the
				// session key as a query parameter. The HTTPS stream goes straight into the SAX
				// parser, which collects the cameras.
				saxParser.parse(NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getInternalAccess(), Global.getBaseApplication(getActivity()).getCurrentSite().getExternalAccess(), Global.getBaseApplication(getActivity()).getCurrentSite().getExternalPort()) + getActivity().getString(R.string.ws_domobox_mobile) + getActivity().getString(R.string.ws_get_cameras) + "?session_key=" + Global.getBaseApplication(getActivity()).getSessionKey(), getActivity()), parser);
				cameras = parser.getCameras();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return cameras;
		}

		@Override
		protected void onPostExecute(ArrayList<CameraDescriptor> cameras) {
			reloadOverlay(cameras);
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
		}
	}

	private void reloadOverlay(ArrayList<CameraDescriptor> cameras) {
		// Returns if the view was destroyed while the task ran.
		if (getView() == null) {
			return;
		}

		if (cameras == null || cameras.size() == 0) {
			// The first empty result inflates the stub. Once inflated, the stub is no longer
			// found, so later empty results show camera_vsOverlayed instead.
			ViewStub vsOverlay = (ViewStub) getView().findViewById(R.id.camera_vsOverlay);
			if (vsOverlay != null) {
				vsOverlay.inflate();
			} else {
				getView().findViewById(R.id.camera_vsOverlayed).setVisibility(View.VISIBLE);
			}
		} else {
			View vsOverlayed = getView().findViewById(R.id.camera_vsOverlayed);
			if (vsOverlayed != null) {
				vsOverlayed.setVisibility(View.GONE);
			}
			// A non-empty list hides the overlay and starts the redraw loop.
			started = true;
			refreshLvCamera.postDelayed(updateLvCamera, REFRESH_DELAY);
		}

		if (cameraListingAdapter != null) {
			// The adapter takes the list even when it is null or empty, so getCount drops to 0 and
			// the previous rows disappear.
			cameraListingAdapter.setCameras(cameras);
			cameraListingAdapter.notifyDataSetChanged();
		}
	}

	private class ContentClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> av, final View v, int position, long id) {
			// A tap starts an insert task for the tapped camera unless one is still running.
			if (insertTask != null && insertTask.getStatus() != AsyncTask.Status.FINISHED) {
				return;
			}
			// Only the descriptor at the tapped position is passed, and the insert task reads only
			// params[0].
			insertTask = new CameraInsertTask().execute(cameraListingAdapter.getItem(position));
		}
	}

	public class CameraSearchListingAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private ArrayList<CameraDescriptor> cameras = null;
		public LargeImageLoader imageLoader = new LargeImageLoader();

		public CameraSearchListingAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the list view never asks getItem for a row in
			// that state.
			return cameras == null ? 0 : cameras.size();
		}

		@Override
		public CameraDescriptor getItem(int position) {
			return cameras.get(position);
		}

		public void setCameras(ArrayList<CameraDescriptor> cameras) {
			this.cameras = cameras;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Reports one view type per camera, or 1 when there are none, and getItemViewType
			// gives each position its own type.
			return (cameras != null && cameras.size() > 0) ? cameras.size() : 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LargeImageLoader.ViewHolderCameraItem holder;
			CameraDescriptor cdCamera = getItem(position);

			// A new row gets a holder with its label and thumbnail views and a placeholder image;
			// a recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_camera_selection, parent, false);
				holder = new LargeImageLoader.ViewHolderCameraItem();
				
				holder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
				
				holder.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
				holder.ivThumb.setImageResource(R.drawable.camera_list_item);
				holder.ivThumb.setBackgroundResource(android.R.color.transparent);
				
				convertView.setTag(holder);
			} else {
				holder = (LargeImageLoader.ViewHolderCameraItem) convertView.getTag();
			}

			// A recycled holder still carries its previous row's values, so position and the
			// loader fields are reset on every bind before displayImage sees it.
			holder.position = position;
			holder.callExecuted = true;
			holder.failedCount = 0;
			imageLoader.displayImage(cdCamera, holder, position);
			holder.tvLabel.setText(cdCamera.getLabel());

			return convertView;
		}
	}
}
