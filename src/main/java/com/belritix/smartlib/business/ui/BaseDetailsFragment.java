/*
 * A details screen base for one device or one group, chosen by the fragment arguments. onCreate
 * reads the descriptors and starts one refresh task. While the fragment is resumed, a handler loop
 * starts a new task every 3000 ms. Each refresh callback stores the new descriptor, reruns
 * permission handling and calls refreshView and refreshViewAction. refreshView waits until the
 * view is laid out, then holds back while a recently executed action is inside its 3000 ms lock
 * window, and otherwise calls the refreshViewImpl hook. The favorite flag is read from and written
 * to local storage by two background tasks, and its result updates the menu icon.
 */
package com.belritix.smartlib.business.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.v2_RefreshDeviceTask;
import com.belritix.smartlib.asynchronous.v2_RefreshGroupTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.StockedGroup;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.ui.lighting.HueGroupListDialog;
import com.belritix.ui.lighting.HueSceneListDialog;

import data.Session;

import holders.ActionPermHolder;
import holders.StateHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.group.GroupDescriptor;

import net.business.coreservices.request.ExecuteOneActionRequest;

public abstract class BaseDetailsFragment extends Fragment {
    /**
     * In milliseconds, used both as the polling interval and as the length of the lock window that
     * follows an executed action.
     */
    private static final int REFRESH_DELAY = 3000;

    protected StockedDevice stockedDevice;
    protected DeviceDescriptor device;
    protected StockedGroup stockedGroup;
    protected GroupDescriptor group;
    protected Room currentRoom;
    /**
     * Read from the singleton once, when the instance is built, and used only by manageBackground.
     */
    protected StockedSite currentSite = ResourcesSingleton.getInstance().getCurrentSite();

    //Status
    private Handler refreshStates;
    /**
     * Runs deferred refresh retries; refreshViewLater removes any pending updateRefreshLock before
     * posting, so at most one retry is queued.
     */
    protected Handler refreshLockHandler = new Handler();

    /**
     * Wall-clock time in ms of the last action sent outside demo mode; 0 means no lock is active.
     */
    protected long lastExecutionActionTime = 0;
    /**
     * When false, refreshView stops before refreshViewImpl and updateRefreshLock does not refresh.
     */
    protected boolean authorizeRefresh = true;
    /**
     * Makes the next refresh callback apply its descriptor even when the task reports no change;
     * set in onCreate and by updateRefreshLock, and cleared once a callback applies it.
     */
    protected boolean forceRefresh = false;

    protected boolean isFavorite = false;
    protected boolean isHue = false;

    /**
     * Set true once the view has a nonzero height.
     */
    protected boolean isLayoutDrawn = false;
    protected boolean isDemo;

    private v2_RefreshDeviceTask getDevicesTask;
    private v2_RefreshDeviceTask.OnDeviceRefreshedListener onDeviceRefreshedListener;
    private v2_RefreshGroupTask getGroupTask;
    private v2_RefreshGroupTask.OnGroupRefreshedListener onGroupRefreshedListener;

    /**
     * Polling loop. Each run starts a task for the device, or else for the group, but only when no
     * earlier task exists or it has FINISHED, so two refresh tasks never run at once. The run then
     * schedules itself again.
     */
    private Runnable updateStates = new Runnable() {

        public void run() {
            // Returning without reposting ends the loop; onResume starts it again.
            if (!isResumed()) {
                return;
            }

            if (device != null) {
                if (getDevicesTask == null || getDevicesTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDevicesTask = new v2_RefreshDeviceTask((AppCompatActivity)getActivity(), device.getDevice_key());
                    getDevicesTask.setOnDeviceRefreshedListener(onDeviceRefreshedListener);
                    getDevicesTask.execute();
                }
            }
            else if (group != null) {
                if (getGroupTask == null || getGroupTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getGroupTask = new v2_RefreshGroupTask((AppCompatActivity)getActivity(), group.getGroup_key());
                    getGroupTask.setOnGroupRefreshedListener(onGroupRefreshedListener);
                    getGroupTask.execute();
                }
            }

            // Reposting here is what keeps the loop going, one run every 3000 ms.
            refreshStates.postDelayed(this, REFRESH_DELAY);
        }
    };

    /**
     * Deferred retry of a refresh that was blocked by the action lock. It does nothing if
     * refreshes are disabled, and tries again later while the lock is still active.
     */
    private Runnable updateRefreshLock = new Runnable() {

        public void run() {
            // Example: an action at t=10000 lets this run refresh only when now is 13000 or later;
            // forceRefresh makes the next task callback apply its result even if unchanged.
            if (authorizeRefresh && (lastExecutionActionTime == 0 || lastExecutionActionTime + REFRESH_DELAY <= System.currentTimeMillis())) {
                lastExecutionActionTime = 0;
                forceRefresh = true;
                refreshView();
            } else if (lastExecutionActionTime > 0) {
                refreshViewLater();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; any of the four keys may be missing.
        if (getArguments().containsKey("intent_stocked_device")) {
            stockedDevice = getArguments().getParcelable("intent_stocked_device");
        }
        if (getArguments().containsKey("intent_device")) {
            device = (DeviceDescriptor)getArguments().getSerializable("intent_device");
        }
        if (getArguments().containsKey("intent_stocked_group")) {
            stockedGroup = getArguments().getParcelable("intent_stocked_group");
        }
        if (getArguments().containsKey("intent_group")) {
            group = (GroupDescriptor)getArguments().getSerializable("intent_group");
        }

        // Ensures the first refresh callback applies its result even when the task reports no
        // change.
        forceRefresh = true;

        if (stockedDevice != null) {
            // The room is used by manageBackground to pick the background picture.
            currentRoom = ResourcesSingleton.getInstance().getRoom(stockedDevice.getRoomKey());
        }

        isDemo = Session.getInstance().isDemo();

        // The return value is ignored; the call applies the holder's permission handling to the
        // initial descriptor.
        authorizationManagement();

        // One refresh starts at once here, because polling begins only 3000 ms after onResume. The
        // device branch is taken only when the device has at least one state. Both listeners are
        // created only in this method.
        if (device != null && device.getStates() != null && device.getStates().size() > 0) {
            getDevicesTask = new v2_RefreshDeviceTask((AppCompatActivity)getActivity(), device.getDevice_key());
            onDeviceRefreshedListener = new v2_RefreshDeviceTask.OnDeviceRefreshedListener() {
                @Override
                public void onDeviceRefreshedListener(DeviceDescriptor deviceDesc, boolean hasChanged) {
                    // Clearing the reference lets updateStates start a new task on its next run.
                    getDevicesTask = null;
                    // With no change and no forced refresh, nothing is redrawn.
                    if (!forceRefresh && !hasChanged) {
                        return;
                    }

                    forceRefresh = false;
                    device = deviceDesc;

                    // Permissions are re-evaluated against the new descriptor before the views are
                    // refreshed.
                    authorizationManagement();
                    refreshView();
                    refreshViewAction();
                }
            };
            Log.d("LD_TAG", "SONOS NEW TASK getDevicesTask");
            getDevicesTask.setOnDeviceRefreshedListener(onDeviceRefreshedListener);
            getDevicesTask.execute();
        }
        else if (group != null) {
            getGroupTask = new v2_RefreshGroupTask((AppCompatActivity)getActivity(), group.getGroup_key());
            onGroupRefreshedListener = new v2_RefreshGroupTask.OnGroupRefreshedListener() {
                @Override
                public void onGroupRefreshedListener(GroupDescriptor groupDesc, boolean hasChanged) {
                    getGroupTask = null;
                    if (!forceRefresh && !hasChanged) {
                        return;
                    }
                    forceRefresh = false;
                    group = groupDesc;

                    authorizationManagement();
                    refreshView();
                    refreshViewAction();
                }
            };
            getGroupTask.setOnGroupRefreshedListener(onGroupRefreshedListener);
            getGroupTask.execute();
        }

        // Created here and used by onResume and onPause, so onCreate must run before them.
        refreshStates = new Handler();
        if (Global.getBaseApplication(getActivity()).getCurrentSite() != null) {
            if (stockedDevice != null) {
                // isHue selects the menu resource inflated in onCreateOptionsMenu.
                setIsHue(stockedDevice.getDeviceType() != null && stockedDevice.getDeviceType().equals(DeviceTypeEnum.PHILIPS_HUE.toString()));
                // The lookup runs in the background; its result reaches setIsFavorite, which
                // rebuilds the menu.
                new GetFavoriteTask(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), stockedDevice.getDeviceKey(), FavoriteCategory.DEVICE).execute();
            }
            else if (stockedGroup != null) {
                new GetFavoriteTask(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), stockedGroup.getGroupKey(), FavoriteCategory.GROUP).execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first poll comes 3000 ms after resume; onCreate has already started an immediate
        // refresh.
        if (device != null || group != null) {
            refreshStates.postDelayed(updateStates, REFRESH_DELAY);
        }

        // Redraws from the descriptor already held, without waiting for a poll.
        refreshView();
        refreshViewAction();
    }

    @Override
    public void onPause() {
        // Cancels a running task so its callback does not arrive while paused. Clearing the
        // reference lets updateStates create a new one after resume. The activity's indeterminate
        // progress indicator is also hidden.
        if (getDevicesTask != null && getDevicesTask.getStatus() != AsyncTask.Status.FINISHED) {
            getDevicesTask.cancel(true);
            getDevicesTask = null;
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
        if (getGroupTask != null && getGroupTask.getStatus() != AsyncTask.Status.FINISHED) {
            getGroupTask.cancel(true);
            getGroupTask = null;
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
        if (refreshStates != null) {
            // Stops the polling loop; on resume it restarts with a fresh delay.
            refreshStates.removeCallbacks(updateStates);
        }

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isHue) {
            inflater.inflate(R.menu.scene_menu_with_hue, menu);
        }
        else {
            inflater.inflate(R.menu.scene_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);

        // The sort entry from the shared menu resource is hidden on this screen.
        MenuItem menuItem = menu.findItem(R.id.action_sort);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        menuItem = menu.findItem(R.id.action_favorite);
        if (menuItem != null) {
            // The icon follows isFavorite, which GetFavoriteTask sets after reading storage.
            if (isFavorite) {
                menuItem.setIcon(R.drawable.icon_favorite);
            }
            else {
                menuItem.setIcon(R.drawable.ic_action_not_important);
            }
        }

        // For this application type, both entries are moved into the overflow menu.
        if (getActivity() != null && getActivity().getApplication() != null
                && ((BaseApplication)getActivity().getApplication()).isGrandstreamType()) {
            menu.findItem(R.id.action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.action_favorite).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_favorite) {
            // Without a current site there is nowhere to store the favorite, so the click is
            // consumed and nothing changes.
            if (Global.getBaseApplication(getActivity()).getCurrentSite() == null) {
                return true;
            }
            if (stockedDevice != null) {
                setIsHue(stockedDevice.getDeviceType() != null && stockedDevice.getDeviceType().equals(DeviceTypeEnum.PHILIPS_HUE.toString()));
                // The icon flips at once; isFavorite itself changes only when SetFavorite's
                // follow-up GetFavoriteTask reads the stored state back.
                if (isFavorite) {
                    item.setIcon(R.drawable.ic_action_not_important);
                    new SetFavorite(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), stockedDevice.getDeviceKey(), false, FavoriteCategory.DEVICE).execute();
                }
                else {
                    item.setIcon(R.drawable.icon_favorite);
                    new SetFavorite(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), stockedDevice.getDeviceKey(), true, FavoriteCategory.DEVICE).execute();
                }
            }
            else if (stockedGroup != null) {
                if (isFavorite) {
                    item.setIcon(R.drawable.ic_action_not_important);
                    new SetFavorite(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), stockedGroup.getGroupKey(), false, FavoriteCategory.GROUP).execute();
                }
                else {
                    item.setIcon(R.drawable.icon_favorite);
                    new SetFavorite(getActivity(), Global.getBaseApplication(getActivity()).getCurrentSite().getSiteID(), stockedGroup.getGroupKey(), true, FavoriteCategory.GROUP).execute();
                }
            }

            return true;
        }
        else if (item.getItemId() == R.id.action_hue_scenes) {
            if (device != null) {
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

                // Pixels are converted to dp. Example: 1080x1920 px at density 3.0 gives 360x640
                // dp; the smallest side, 360, is below 600, so the dialog slides into the
                // container.
                float screenWidthDp = dm.widthPixels / dm.density;
                float screenHeightDp = dm.heightPixels / dm.density;

                float smallestScreenWidthDp = Math.min(screenWidthDp, screenHeightDp);

                // Large screens show a floating dialog, small ones slide it into the container
                if (smallestScreenWidthDp >= 600) {
                    HueSceneListDialog dialog = HueSceneListDialog.newInstance(device.getDevice_key());
                    // Assumes the context is a FragmentActivity.
                    dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction(), null);
                }
                else {
                    HueSceneListDialog dialog = HueSceneListDialog.newInstance(device.getDevice_key());

                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                    fragmentTransaction.replace(R.id.flDialogContainer, dialog);
                    // Adding to the back stack lets the back button remove the dialog again.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        }
        else if (item.getItemId() == R.id.action_hue_groups) {
            // The same smallest-width rule as the scenes entry decides how the groups dialog is
            // shown.
            if (device != null) {
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

                float screenWidthDp = dm.widthPixels / dm.density;
                float screenHeightDp = dm.heightPixels / dm.density;

                float smallestScreenWidthDp = Math.min(screenWidthDp, screenHeightDp);

                if (smallestScreenWidthDp >= 600) {
                    HueGroupListDialog dialog = HueGroupListDialog.newInstance(device.getDevice_key());
                    dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction(), null);
                }
                else {
                    HueGroupListDialog dialog = HueGroupListDialog.newInstance(device.getDevice_key());

                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                    fragmentTransaction.replace(R.id.flDialogContainer, dialog);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }

        }

        // The Hue entries fall through to here instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Invalidating the menu reruns onCreateOptionsMenu so the icon matches; this is skipped when
     * the fragment is detached.
     */
    private void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    private void setIsHue(boolean isHue) {
        this.isHue = isHue;
    }

    /**
     * stateManagement runs even when the fragment is not resumed or has no view, so the state
     * holder always sees the current descriptor.
     */
    public final void refreshView() {
        stateManagement();
        if (!isResumed() || getView() == null)
            return;

        // A height of 0 means the view has not been laid out yet. A one-shot global layout
        // listener removes itself, using the API that matches the platform version, and then calls
        // refreshView again.
        if (getView().getHeight() == 0) {
            isLayoutDrawn = false;
            ViewTreeObserver observer = getView().getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        isLayoutDrawn = true;
                        if (getView() != null) {
                            ViewTreeObserver obs = getView().getViewTreeObserver();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                obs.removeOnGlobalLayoutListener(this);
                            }
                            else {
                                obs.removeGlobalOnLayoutListener(this);
                            }
                            refreshView();
                        }
                    }
                });
            }
            return;
        }

        isLayoutDrawn = true;

        // isLayoutDrawn was just set, so only authorizeRefresh can stop the refresh here.
        if (!isLayoutDrawn || !authorizeRefresh)
            return;

        // Postpone the refresh while a recently executed action is still locking it
        if (lastExecutionActionTime != 0 && lastExecutionActionTime + REFRESH_DELAY > System.currentTimeMillis()) {
            // Example: 1000 ms after an action, the lock has 2000 ms left, so the refresh is
            // retried later by updateRefreshLock.
            refreshViewLater();
        }
        else {
            // The lock has expired; clearing it makes later calls skip the time check.
            lastExecutionActionTime = 0;
            refreshViewImpl();
        }
    }

    /**
     * The delay is the lock time remaining plus 500 ms. For example, 1000 ms after an action the
     * retry is posted 2500 ms later.
     */
    protected void refreshViewLater() {
        refreshViewLater(lastExecutionActionTime + REFRESH_DELAY - System.currentTimeMillis() + 500L);
    }

    /**
     * Replacing any pending retry keeps a single one queued; the delay is in milliseconds.
     */
    protected void refreshViewLater(long delay) {
        refreshLockHandler.removeCallbacks(updateRefreshLock);
        refreshLockHandler.postDelayed(updateRefreshLock, delay);
    }

    /**
     * Subclass hook for redrawing. refreshView calls it only when the fragment is resumed, laid
     * out, authorized and unlocked.
     */
    protected void refreshViewImpl() {

    }

    /**
     * Subclass hook called after refreshView by onResume and by the refresh callbacks, with no
     * layout or lock check.
     */
    public void refreshViewAction() {

    }

    /**
     * Subclasses supply the permission holder; null is allowed and makes authorizationManagement
     * return true.
     */
    protected abstract ActionPermHolder getActionPermHolder();

    /**
     * The default null turns stateManagement into a no-op.
     */
    protected StateHolder getStateHolder() {
        return null;
    }

    /**
     * Needs a view containing both ivBackground and vBackgroundOpacity; if either is missing or no
     * room is known, nothing happens. The overlay is hidden when loadBackgroundPicture returns
     * true and shown otherwise. An OutOfMemoryError is caught and reported with a toast.
     */
    public void manageBackground(View view) {
        ImageView ivBackground = (ImageView)view.findViewById(R.id.ivBackground);
        View viewBackgroundOpacity = view.findViewById(R.id.vBackgroundOpacity);

        if (currentRoom != null && ivBackground != null && viewBackgroundOpacity != null) {
            try {
                viewBackgroundOpacity.setVisibility(ResourcesSingleton.loadBackgroundPicture(
                        getActivity(), ivBackground, currentSite, currentRoom) ? View.GONE : View.VISIBLE);
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getText(R.string.outOfMemory), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the negation of the holder's result, or true when there is no holder or no
     * descriptor; the callers in this class ignore the value.
     */
    protected boolean authorizationManagement() {
        if (getActionPermHolder() != null) {
            if (device != null) {
                return !getActionPermHolder().authorizationManagement(device, isDemo);
            }
            else if (group != null) {
                return !getActionPermHolder().authorizationManagement(group, isDemo);
            }
        }

        return true;
    }

    /**
     * Passes the device to the state holder, or else the group, so subclasses can map the latest
     * states before a redraw.
     */
    protected void stateManagement() {
        if (getStateHolder() != null) {
            if (device != null) {
                getStateHolder().stateManagement(device);
            }
            else if (group != null) {
                getStateHolder().stateManagement(group);
            }
        }
    }

    /**
     * Shorthand that sends the action with index 0 and a null value.
     */
    protected void executeAction(DeviceActionEnum action, DevicePropertyEnum property) {
        executeAction(property.toString(), action.toString(), 0, null);
    }

    /**
     * The device key takes precedence over the group key; with neither, no request is sent.
     */
    protected void executeAction(String property, String action, int index, String value) {
        ExecuteOneActionRequest.ExecuteOneActionArgs args = null;
        if (device != null) {
            args = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), property, action, index, value);
        }
        else if (group != null) {
            args = new ExecuteOneActionRequest.ExecuteOneActionArgs(group.getGroup_key(), property, action, index, value);
        }

        if (args != null) {
            // Cancels any pending retry and stamps a new lock time, so refreshes within the next
            // 3000 ms are postponed. In demo mode no lock is set.
            refreshLockHandler.removeCallbacks(updateRefreshLock);
            if (!Session.getInstance().isDemo()) {
                lastExecutionActionTime = System.currentTimeMillis();
            }
            // The request runs asynchronously; its effect shows up through the polling loop.
            ExecuteOneActionRequest.executeAsync(args);
        }
    }

    /**
     * Adds or removes a favorite on a background thread, then rereads it with GetFavoriteTask so
     * isFavorite matches what is stored.
     */
    private class SetFavorite extends AsyncTask<Void, Void, Void> {
        private Context context;
        private long siteId;
        private String target_key;
        private boolean isFavorite;
        private FavoriteCategory favoriteCategory;

        public SetFavorite(Context context, long siteId, String target_key, boolean isFavorite, FavoriteCategory favoriteCategory) {
            this.context = context;
            this.siteId = siteId;
            this.target_key = target_key;
            this.isFavorite = isFavorite;
            this.favoriteCategory = favoriteCategory;
        }

        @Override
        protected Void doInBackground(Void... params) {
            FavoriteDAL favoriteDAL = null;
            try {
                favoriteDAL = new FavoriteDAL(context);
                if (isFavorite) {
                    // The existence check prevents a duplicate row when the target is already a
                    // favorite.
                    if (!favoriteDAL.itemExist(target_key, favoriteCategory, siteId)) {
                        favoriteDAL.insert(new Favorite(siteId, target_key, favoriteCategory.getValue().intValue()), siteId);
                    }
                }
                else {
                    // The removal matches on key and site only, not on category.
                    favoriteDAL.delete(target_key, siteId);
                }
            }
            catch (Exception e) {
                // Exceptions are only logged; onPostExecute still rereads the stored state.
                e.printStackTrace();
            }
            finally {
                // The DAL is closed whether the write succeeds or fails.
                if (favoriteDAL != null)
                    favoriteDAL.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            new GetFavoriteTask(context, siteId, target_key, favoriteCategory).execute();
        }
    }

    /**
     * Reads on a background thread whether the target is stored as a favorite for this site and
     * category, and hands the answer to setIsFavorite.
     */
    private class GetFavoriteTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private long siteId;
        private String target_key;
        private FavoriteCategory favoriteCategory;

        public GetFavoriteTask(Context context, long siteId, String target_key, FavoriteCategory favoriteCategory) {
            this.context = context;
            this.siteId = siteId;
            this.target_key = target_key;
            this.favoriteCategory = favoriteCategory;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false when the read throws, so the icon then shows "not favorite".
            Boolean existFavorite = false;
            FavoriteDAL favoriteDAL = null;
            try {
                favoriteDAL = new FavoriteDAL(context);
                existFavorite = favoriteDAL.itemExist(target_key, favoriteCategory, siteId);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (favoriteDAL != null)
                    favoriteDAL.close();
            }
            return existFavorite;
        }

        @Override
        protected void onPostExecute(Boolean existFavorite) {
            // Runs on the main thread, where setIsFavorite can safely rebuild the menu.
            setIsFavorite(existFavorite);
        }
    }
}
