/*
 * Shows the current site's cameras in a drag-sortable list and keeps their thumbnails refreshed
 * while the screen is in use. Cameras are loaded from CameraDAL on a background task at every
 * resume, and deletions also run in the background. Every list that reaches the screen, whether
 * from a task or from an activity result, goes through reloadOverlay. That method shows an empty
 * overlay or the rows, and starts the Handler loop that re-requests thumbnails every REFRESH_DELAY
 * ms. Three action modes (edit, remove, sort) share the mode flags, which change what a row tap
 * does and stop the refresh loop. When a mode ends, the loop restarts only if no mode remains and
 * a list has been shown. Ending sort mode saves the new display order.
 */
package com.belritix.smartlib.fragments.dashboard.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.v2_CameraEditionActivity;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.db.dao.CameraDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.ui.camera.CameraDetails;
import com.belritix.ui.camera.LargeImageLoader;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.camera.CameraDescriptor;

public class DashboardCameraFragment extends Fragment {

    /**
     * Extra key under which the edit screen's result intent carries the updated camera list read
     * in onActivityResult.
     */
    public final static String INTENT_CAMERAS = "INTENT_CAMERAS";

    /**
     * Milliseconds between thumbnail refresh passes, used both for the first post and for every
     * repost of updateLvCamera.
     */
    private final static int REFRESH_DELAY = 800;

    /**
     * Runs updateLvCamera. It is created in onCreate, so it posts to the thread that created the
     * fragment.
     */
    private Handler refreshLvCamera;
    private CameraListingAdapter cameraListingAdapter;

    /**
     * Holds the current load. onResume starts a new one only when none is running, and onPause
     * cancels it.
     */
    private AsyncTask<Void, Void, ArrayList<CameraDescriptor>> detectionTask;

    /**
     * Becomes true only when reloadOverlay gets a non-empty list with a view present, and is never
     * reset here. It gates every refresh restart outside reloadOverlay.
     */
    private boolean started = false;
    /**
     * Edit, remove and sort flags, each set and cleared by its own ActionMode callback. While any
     * is true, the refresh loop stops reposting and row taps change meaning.
     */
    private boolean editMode = false;
    private boolean removeMode = false;
    private boolean sortMode = false;
    /**
     * Current action mode, or null. Each callback nulls it in onDestroyActionMode, and the menu
     * finishes the old mode before starting another.
     */
    private ActionMode actionMode;

    private DragSortListView lvCamera;
    private DragSortController controller;

    /**
     * CYCLE FRAGMENT METHODS
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshLvCamera = new Handler();

        // The cast requires the host to be v2_DashBoardActivity.
        if(getActivity() != null) ((v2_DashBoardActivity) getActivity()).loadBackground();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        View v = inflater.inflate(R.layout.activity_camera_selection, null);
        v.setBackgroundColor(Color.TRANSPARENT);

        TextView tvTitle = (TextView) v.findViewById(R.id.tvHeader);
        if (tvTitle != null)
            tvTitle.setText(getActivity().getString(R.string.action_bar_cameras));

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        if(getActivity() != null) ((v2_DashBoardActivity) getActivity()).loadBackground();

        // ListView camera selection
        lvCamera = (DragSortListView) v.findViewById(R.id.camera_lvCamera);
        cameraListingAdapter = new CameraListingAdapter(getActivity().getBaseContext());
        lvCamera.setAdapter(cameraListingAdapter);
        // The controller serves both as float view manager and as touch listener, so it receives
        // the touches that start a drag.
        controller = buildController(lvCamera);
        lvCamera.setFloatViewManager(controller);
        lvCamera.setOnTouchListener(controller);
        lvCamera.setDropListener(onDrop);
        // Dragging stays off until sort mode is chosen from the menu. SortActionMode turns it off
        // again when the mode ends.
        lvCamera.setDragEnabled(false);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause removed the refresh loop, so it is restarted here, but only after a list has
        // been shown and while no mode is active.
        if(started && !editMode && !sortMode && !removeMode)
            refreshLvCamera.postDelayed(updateLvCamera, REFRESH_DELAY);

        // Reloading on every resume picks up changes made on the edit or detail screens.
        if (detectionTask == null || detectionTask.getStatus() == AsyncTask.Status.FINISHED)
            detectionTask = new CameraListingTask().execute();

        // Listener
        if(sortMode) lvCamera.setOnItemClickListener(null);
        else lvCamera.setOnItemClickListener(new ContentClickListener());
    }

    @Override
    public void onPause() {
        // A cancelled task does not get onPostExecute, so a load still running at pause never
        // calls reloadOverlay afterwards.
        if (detectionTask != null && detectionTask.getStatus() != AsyncTask.Status.FINISHED)
            detectionTask.cancel(true);

        if(refreshLvCamera != null) refreshLvCamera.removeCallbacks(updateLvCamera);
        super.onPause();

        // Taps arriving while paused are ignored until onResume sets a listener again.
        lvCamera.setOnItemClickListener(null);
    }

    @Override
    public void onDestroy() {
        // Finishing the mode first lets its end callback run while the adapter still exists, since
        // the sort callback reads it.
        if (actionMode != null) actionMode.finish();
        cameraListingAdapter = null;

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit screen is started through the activity with request code CAMERA_EDITION_RESULT, so its result
        // reaches this method only if the hosting activity passes it on.
        if (requestCode == v2_CameraEditionActivity.CAMERA_EDITION_RESULT && resultCode == Activity.RESULT_OK) {
            // If the extra is absent, the getter returns null, which reloadOverlay shows as the
            // empty overlay.
            reloadOverlay(data.<CameraDescriptor>getParcelableArrayListExtra(INTENT_CAMERAS));
        }
    }

    /**
     * MENU & ACTION MODE
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.camera_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // When the application's type check is true, all five actions are moved into the overflow
        // menu instead of the bar.
        if (getActivity() != null && getActivity().getApplication() != null && ((BaseApplication) getActivity().getApplication()).isGrandstreamType()) {
            menu.findItem(R.id.action_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Search replaces the dashboard content and is added to the back stack, so Back
            // returns to this list.
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.dashboard_content_frame, DashboardCameraSearchFragment.newInstance());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }

            return true;
        } else if (item.getItemId() == R.id.action_edit) {
            // Finishing any open mode first runs its end callback, which clears its flag before
            // the new mode sets its own.
            if (actionMode != null) actionMode.finish();
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new EditModeCallBack());
            actionMode.setTitle(getActivity().getString(R.string.common_edition));

            return true;
        } else if (item.getItemId() == R.id.action_add) {
            Intent startEdition = new Intent(getActivity(), v2_CameraEditionActivity.class);
            startEdition.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Uses the same request code that onActivityResult checks. A camera passed in an extra
            // is only added in the edit-tap path.
            getActivity().startActivityForResult(startEdition, v2_CameraEditionActivity.CAMERA_EDITION_RESULT);

            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            if (actionMode != null) actionMode.finish();
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new RemoveModeCallBack());
            actionMode.setTitle(getActivity().getString(R.string.sites_delete));

            return true;
        } else if (item.getItemId() == R.id.action_sort) {
            if (actionMode != null) actionMode.finish();
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new SortActionMode());
            actionMode.setTitle(getActivity().getString(R.string.common_sort));
            // Enabled after the mode starts. SortActionMode's end uses this flag to decide whether
            // there is an order to save.
            lvCamera.setDragEnabled(true);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * While this mode is active, a row tap opens the edit screen for that camera. The mode adds no
     * menu items, so onActionItemClicked just consumes clicks.
     */
    private final class EditModeCallBack implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            editMode = true;
            if (refreshLvCamera != null) refreshLvCamera.removeCallbacks(updateLvCamera);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the mode's menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            editMode = false;
            actionMode = null;
            // After clearing its own flag, the loop restarts only if no other mode is still active
            // and a list was shown.
            if (started && !editMode && !sortMode && !removeMode)
                refreshLvCamera.postDelayed(updateLvCamera, REFRESH_DELAY);
        }
    }

    /**
     * While this mode is active, a row tap asks for confirmation and then deletes that camera.
     */
    private final class RemoveModeCallBack implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            removeMode = true;
            if (refreshLvCamera != null) refreshLvCamera.removeCallbacks(updateLvCamera);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            removeMode = false;
            actionMode = null;
            if (started && !editMode && !sortMode && !removeMode)
                refreshLvCamera.postDelayed(updateLvCamera, REFRESH_DELAY);
        }
    }

    /**
     * Reordering mode. It removes the row tap listener so touches only drag, and stops the refresh
     * loop for the duration.
     */
    private final class SortActionMode implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            lvCamera.setOnItemClickListener(null);
            sortMode = true;
            if (refreshLvCamera != null) refreshLvCamera.removeCallbacks(updateLvCamera);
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
            // Saving happens only if dragging was enabled, as it is when the mode came from the
            // sort menu item. Dragging is then disabled until the next sort.
            if (lvCamera.isDragEnabled()) {
                lvCamera.setDragEnabled(false);

                // getCameras returns null while the adapter still holds its initial empty list,
                // and then nothing is saved.
                final ArrayList<CameraDescriptor> cameras = cameraListingAdapter.getCameras();
                if (cameras != null) {
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            CameraDAL bd = null;
                            try {
                                bd = new CameraDAL(getActivity());

                                // The display order is the list index after drops, e.g. a camera
                                // dragged to the top gets 0 and the one below it gets 1. Rows are
                                // updated one by one, so an exception stops the loop with the
                                // earlier rows already saved, and the error is only printed.
                                for (int i = 0; i < cameras.size(); i++) {
                                    cameras.get(i).setDisplayOrder(i);
                                    bd.update(cameras.get(i));
                                }
                            } catch (Exception ex) {
                                ThrowableExtension.printStackTrace(ex);
                            } finally {
                                if (bd != null) bd.close();
                            }

                            return null;
                        }
                    };
                    task.execute();
                }
            }
            // Tapping is restored however the mode ended, including when nothing was saved.
            lvCamera.setOnItemClickListener(new ContentClickListener());
            sortMode = false;
            actionMode = null;
            if (started && !editMode && !sortMode && !removeMode)
                refreshLvCamera.postDelayed(updateLvCamera, REFRESH_DELAY);
        }
    }

    /**
     * DEVICE MANAGEMENT & DISPLAYING
     */

    private class CameraListingTask extends AsyncTask<Void, Void, ArrayList<CameraDescriptor>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<CameraDescriptor> doInBackground(Void... params) {
            CameraDAL bd = null;
            try {
                bd = new CameraDAL(getActivity());
                // Loads the cameras of the application's current site, passing the session's demo
                // flag. Any exception leads to a null result, which reloadOverlay shows as empty.
                return bd.getAll(Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), Session.getInstance().isDemo());
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            } finally {
                if (bd != null) bd.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CameraDescriptor> result) {
            // Display the data
            reloadOverlay(result);
        }
    }

    /**
     * Deletes the camera whose id is the first argument, then reloads the site's list so the
     * screen reflects the delete. Only ids[0] is used.
     */
    private class CameraDeletingTask extends AsyncTask<Integer, Void, ArrayList<CameraDescriptor>> {
        @Override
        protected ArrayList<CameraDescriptor> doInBackground(Integer... ids) {
            CameraDAL bd = null;
            try {
                bd = new CameraDAL(getActivity());
                bd.delete(ids[0]);

                return bd.getAll(Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), Session.getInstance().isDemo());
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            } finally {
                if (bd != null) bd.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CameraDescriptor> result) {
            // Display the data
            reloadOverlay(result);
        }
    }

    private void reloadOverlay(ArrayList<CameraDescriptor> cameras) {
        // An empty or null list shows the overlay. Once inflated, a ViewStub leaves the hierarchy,
        // so on later empty loads the stub lookup gives null and the camera_vsOverlayed view is
        // made visible instead.
        if (cameras == null || cameras.size() == 0) {
            // Display the overlay view stub
            ViewStub stub = getView() != null ? (ViewStub) getView().findViewById(R.id.camera_vsOverlay) : null;
            if (stub != null) stub.inflate();
            else if (getView() != null) {
                View v = getView().findViewById(R.id.camera_vsOverlayed);
                v.setVisibility(View.VISIBLE);
            }
        } else {
            // Hide the overlay
            if (getView() != null) {
                View v = getView().findViewById(R.id.camera_vsOverlayed);
                if (v != null) v.setVisibility(View.GONE);

                // Launch the refresh lvCamera runnable
                started = true;
                // Removing any pending run before posting keeps repeated loads from stacking
                // several self-reposting loops.
                if (refreshLvCamera != null) refreshLvCamera.removeCallbacks(updateLvCamera);
                refreshLvCamera.postDelayed(updateLvCamera, REFRESH_DELAY);
            }
        }

        if (cameraListingAdapter != null) {
            // The adapter keeps this same ArrayList, so drops reorder it in place and the sort
            // save writes that list back.
            cameraListingAdapter.setCameras(cameras);
            cameraListingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * CUSTOM SORT LIST METHODS
     */

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Moves a row by removing the item and inserting it at the target index. For example,
            // dropping row 0 onto row 2 in [A,B,C,D] gives [B,C,D], then [B,C,A,D], so A lands at
            // row 2.
            if (from != to) {
                CameraDescriptor item = cameraListingAdapter.getItem(from);
                cameraListingAdapter.remove(item);
                cameraListingAdapter.add(item, to);
                cameraListingAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Builds a controller with removal disabled and sorting enabled. ON_DRAG starts a drag when
     * the touch moves rather than on touch down or long press.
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
     * CONTENT CLICK LISTENER
     */

    private class ContentClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The camera is captured here because the dialog callback below runs later and needs
            // it.
            final CameraDescriptor currentCamera = cameraListingAdapter.getItem(position);
            if (editMode) {
                Intent intent = new Intent(getActivity(), v2_CameraEditionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CAMERA_INTENT", currentCamera);
                getActivity().startActivityForResult(intent, v2_CameraEditionActivity.CAMERA_EDITION_RESULT);

                cameraListingAdapter.notifyDataSetChanged();
            } else if (removeMode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getString(R.string.camera_select_delete_confirm))
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Check demo
                                if (Session.getInstance().isDemo()) {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.camera_select_demo_cant_delete), Toast.LENGTH_SHORT).show();
                                } else {
                                    new CameraDeletingTask().execute(currentCamera.getCameraId());
                                }
                            }
                        })
                        .setNegativeButton(getActivity().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            } else {

                Intent intent = new Intent(getActivity(), CameraDetails.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("CURRENT_CAMERA", currentCamera);
                intent.putExtra("bundle", bundle);

                getActivity().startActivity(intent);
            }

            // Any handled tap ends the current mode, so each edit or delete applies to a single
            // camera before the mode must be chosen again.
            if (actionMode != null) actionMode.finish();
        }
    }

    /*---------------------------------------------------------------------*/
    /*   Camera LISTING ADAPTER                                      */
    /*---------------------------------------------------------------------*/
    public class CameraListingAdapter extends BaseAdapter {
        /**
         * Starts as an immutable empty list. getCameras reports it as null, and drops cannot occur
         * until setCameras supplies rows.
         */
        private List<CameraDescriptor> cameras = Collections.emptyList();
        private LayoutInflater layoutInflater;
        /**
         * Public because parseViewGroup also calls it to re-request thumbnails for visible rows.
         */
        public LargeImageLoader imageLoader = new LargeImageLoader();

        public CameraListingAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        public void remove(CameraDescriptor item) {
            this.cameras.remove(item);
        }

        public void add(CameraDescriptor item, int pos) {
            this.cameras.add(pos, item);
        }

        public ArrayList<CameraDescriptor> getCameras() {
            // Only an ArrayList is handed out. Callers treat null as nothing to save or refresh.
            if (cameras instanceof ArrayList) return (ArrayList<CameraDescriptor>) cameras;
            return null;
        }

        public void setCameras(ArrayList<CameraDescriptor> cameras) {
            this.cameras = cameras;
        }

        @Override
        public int getCount() {
            return cameras != null ? cameras.size() : 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public CameraDescriptor getItem(int position) {
            return cameras.get(position);
        }

        public long getItemId(int position) {
            // Ids are just positions, and hasStableIds reports false to match.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // A recycled row view can come back for another position, so holder.id is set on
            // every bind. The framework needs at least one type, hence 1 for an empty list.
            return cameras.size() > 0 ? cameras.size() : 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is its own view type, which must stay below getViewTypeCount. With 5
            // cameras the types are 0 to 4 and the count is 5.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            CameraDescriptor camera = getItem(position);
            LargeImageLoader.ViewHolderCameraItem holder;
            if (convertView == null) {
                // Placeholder image and transparent background are set only when a row is first
                // created, not on reuse.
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
            // Holder state is reset on every bind, before the loader runs for this position.
            // The row is keyed by the camera key when there is one, otherwise by the id as
            // text. A camera with no key and id 12 gets "12".
            holder.id = camera.getCameraKey() != null ? camera.getCameraKey() : camera.getCameraId() + "";
            holder.position = position;
            holder.callExecuted = true;
            holder.failedCount = 0;
            imageLoader.displayImage(camera, holder, position);
            holder.tvLabel.setText(camera.getLabel());
            return convertView;
        }
    }

    /**
     * PRIVATE VIEW TOOLS
     */

    private void parseViewGroup(ViewGroup parent) {
        // Walks the view tree recursively. For each view tagged with a camera holder, it finds the
        // camera that the holder's id names and asks the loader to display it again at the
        // holder's stored position. A tagged view's children are not visited, and views that are
        // neither tagged nor groups are skipped.
        if (parent == null) return;
        int count = parent.getChildCount();

        View child;
        for (int i = 0; i < count; i++) {
            child = parent.getChildAt(i);

            if (child.getTag() != null && child.getTag() instanceof LargeImageLoader.ViewHolderCameraItem) {
                LargeImageLoader.ViewHolderCameraItem item = (LargeImageLoader.ViewHolderCameraItem) child.getTag();

                if (cameraListingAdapter != null) {
                    ArrayList<CameraDescriptor> cameras = cameraListingAdapter.getCameras();
                    if (cameras != null) {
                        CameraDescriptor cameraDescriptor;

                        for (int j = 0; j < cameras.size(); j++) {
                            cameraDescriptor = cameras.get(j);

                            // Matches the way getView set holder.id. A holder id of "12" matches a
                            // camera whose key is "12" or whose id is 12.
                            if ((cameraDescriptor.getCameraKey() != null && cameraDescriptor.getCameraKey().equals(item.id))
                                    || (cameraDescriptor.getCameraId() + "").equals(item.id)) {
                                cameraListingAdapter.imageLoader.displayImage(cameraDescriptor, item, item.position);
                                break;
                            }
                        }
                    }
                }
            } else if (child instanceof ViewGroup) {
                parseViewGroup((ViewGroup) child);
            }
        }
    }

    /**
     * Each run refreshes visible thumbnails and reposts itself only while the fragment is resumed
     * and no mode is active. A pause or a mode ends the loop, and it restarts from onResume, a
     * mode's end or reloadOverlay.
     */
    private Runnable updateLvCamera = new Runnable() {
        @Override
        public void run() {
            // Both checks guard runs that occur before the view is built or after onDestroy drops
            // the adapter.
            if (lvCamera != null && cameraListingAdapter != null)
                parseViewGroup(lvCamera);

            if (isResumed() && !editMode && !sortMode && !removeMode)
                refreshLvCamera.postDelayed(this, REFRESH_DELAY);
        }
    };
}
