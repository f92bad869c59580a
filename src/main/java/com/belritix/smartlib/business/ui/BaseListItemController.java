/*
 * Drives one entry of a device or group list: it holds either a device pair or a group pair, along
 * with the list position, the hosting activity and the container for a detail view. Callers feed
 * new data through update and toggle edit and sort modes. They also trigger the empty item hooks
 * that subclasses fill in, while checkItemSelected decides whether a selection should open the
 * detail pane. Device and group actions are funnelled into one keyed asynchronous request,
 * bracketed by the start and end listeners. Permission checks go through the ActionPermHolder that
 * the subclass supplies.
 */
package com.belritix.smartlib.business.ui;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.StockedGroup;

import data.Session;

import holders.ActionPermHolder;

import model.device.IDeviceLightDescriptor;
import model.device.IObjectWithAction;
import model.group.GroupDescriptor;

import net.business.coreservices.request.ExecuteOneActionRequest;
import net.request.BaseRequest;
import net.request.RequestArgs;
import net.request.RequestResponse;

// Controller class of a list item composed with a global view (several device on a same line) and on detail view device fragment
public abstract class BaseListItemController
{
    // listeners notified when an action starts and ends
    public interface OnControllerActionStartListener
    {
        void onActionStartListener();
    }
    public interface OnControllerActionEndedListener
    {
        void onActionEndedListener();
    }

    // Container of the detail view
    protected ViewGroup detailViewGroup;

    // Detail view
    protected BaseDetailView detailView ;

    // listener
    protected BaseListItemController.OnControllerActionStartListener actionStartListener = null;
    /**
     * Fired from the request callback in executeAction once a response arrives, always after the
     * start listener has fired for the same request.
     */
    protected BaseListItemController.OnControllerActionEndedListener actionEndedistener = null;

    // edit mode
    protected boolean editMode = false;
    /**
     * Both flags are only stored here; their setters pass the change on through refreshViewAction
     * so subclasses can redraw their action controls.
     */
    protected boolean sortMode = false;

    // Localisation
    protected boolean displayRoom = false;

    // Context
    protected AppCompatActivity activity;
    protected boolean isLargeAndLandscapeScreen = false;
    /**
     * Read once from the session at construction and passed to every permission check in
     * authorizationManagement.
     */
    protected boolean isDemo = false;

    // item number
    protected int position;

    /**
     * Each constructor sets only one of the device pair and the group pair; the other stays null,
     * and authorizationManagement relies on that to choose what to check.
     */
    protected StockedDevice stockedDevice;
    protected IDeviceLightDescriptor device;

    protected StockedGroup stockedGroup;
    protected GroupDescriptor group;

    /**
     * Device-based item; stockedGroup and group stay null.
     */
    public BaseListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor device, boolean isLargeAndLandscapeScreen)
    {
        this.activity = activity;

        this.stockedDevice = stockedDevice;
        this.device = device;

        this.isLargeAndLandscapeScreen = isLargeAndLandscapeScreen;

        this.position = position;

        // Global parameters
        this.detailViewGroup = detailViewGroup;

        isDemo = Session.getInstance().isDemo();
    }

    /**
     * Group-based item; stockedDevice and device stay null.
     */
    public BaseListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedGroup stockedGroup, GroupDescriptor group, boolean isLargeAndLandscapeScreen)
    {
        this.activity = activity;

        this.stockedGroup = stockedGroup;
        this.group = group;

        this.isLargeAndLandscapeScreen = isLargeAndLandscapeScreen;

        this.position = position;

        // Global parameters
        this.detailViewGroup = detailViewGroup;

        isDemo = Session.getInstance().isDemo();
    }

    protected abstract ActionPermHolder getActionPermHolder();
    public BaseDetailView getDetailView(){ return detailView; }

    public boolean update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device)
    {
        // True only when both the stocked device and the descriptor equal the stored ones, with
        // two nulls counting as equal: updating with the same pair gives true, while swapping in
        // another device gives false. The position is not compared and is always overwritten.
        boolean needSetLayout = ((this.stockedDevice== null && stockedDevice== null) || (this.stockedDevice!= null && stockedDevice!= null && this.stockedDevice.equals(stockedDevice)))
                && (this.device == null && device == null || (this.device != null && device != null && this.device.equals(device)));
        this.position = position;
        this.stockedDevice = stockedDevice;
        this.device = device;
        return needSetLayout;
    }

    public boolean update(StockedGroup stockedGroup, GroupDescriptor group)
    {
        // Same comparison for the group pair; the position is left unchanged by this overload.
        boolean needSetLayout = ((this.stockedGroup== null && stockedGroup== null) || (this.stockedGroup!= null && stockedGroup!= null && this.stockedGroup.equals(stockedGroup)))
                && (this.group == null && group == null || (this.group != null && group != null && this.group.equals(group)));
        this.stockedGroup = stockedGroup;
        this.group = group;
        return needSetLayout;
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
        // refreshViewAction is empty in this class, so a mode change only shows when a subclass
        // overrides it.
        refreshViewAction();
    }

    public void setSortMode(boolean sortMode)
    {
        this.sortMode = sortMode;
        refreshViewAction();
    }


    public void setOnControllerActionStartListener(BaseListItemController.OnControllerActionStartListener listener)
    {
        this.actionStartListener = listener;
    }


    public void setOnControllerActionEndedListener(BaseListItemController.OnControllerActionEndedListener listener)
    {
        this.actionEndedistener = listener;
    }

    /**
     * Returns true when there is no permission holder, or when the item is neither an
     * action-capable device nor a group; otherwise it inverts the holder's answer. The device
     * branch wins when both are set, and a device that is not an IObjectWithAction falls through
     * to the group check.
     */
    protected boolean authorizationManagement()
    {
        if (getActionPermHolder()!=null)
        {
            if (device != null && device instanceof IObjectWithAction)
            {
                return !getActionPermHolder().authorizationManagement((IObjectWithAction) device, isDemo);
            } else
            if (group != null)
            {
                return !getActionPermHolder().authorizationManagement(group, isDemo);
            }
        }
        return true;
    }

    /**
     * Interaction hooks with empty bodies for subclasses to override; synchronized serialises
     * calls on the same controller.
     */
    public synchronized void onItemClick()
    {
    }
    public synchronized void onItemPush()
    {
    }
    public synchronized void onItemRelease()
    {
    }
    public synchronized void onItemEdit()
    {
    }

    public synchronized void onItemSelect()
    {
    }

    public void refreshView()
    {
    }

    public void refreshViewAction()
    {
    }

    /**
     * Without a detail view the item is selected at once. With one, selection happens only if the
     * container is still empty, so a detail already shown is not replaced; if no fragment sits in
     * the dashboard frame, nothing happens.
     */
    public void checkItemSelected()
    {
        if (detailView == null)
        {
            onItemSelect();
        }
        else
        {
            Fragment delegate = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
            if (delegate != null)
            {
                // The stored container is preferred; the rlDeviceDetail inside the fragment's view
                // is used only when none was given.
                ViewGroup fl = (detailViewGroup != null ? detailViewGroup : (ViewGroup)delegate.getView().findViewById(R.id.rlDeviceDetail));
                if (fl!=null && fl.getChildCount() == 0)
                {
                    onItemSelect();
                }
            }
        }
    }

    /**
     * A null device or group skips the action entirely, without firing either listener.
     */
    protected void executeAction(DeviceDescriptor device, String property, String action, int repetition, String param)
    {
        if (device == null) return;
        executeAction(device.getDevice_key(), property, action, repetition, param);
    }

    protected void executeAction(GroupDescriptor group, String property, String action, int repetition, String param)
    {
        if (group == null) return;
        executeAction(group.getGroup_key(), property, action, repetition, param);
    }

    protected void executeAction(String key, String property, String action, int repetition, String param)
    {
        if (key == null) return;
        // The start listener fires before the request is queued, and a null key has already
        // returned, so each start is matched by one end callback.
        if (actionStartListener != null)
            actionStartListener.onActionStartListener();
        ExecuteOneActionRequest.executeAsync(
                new ExecuteOneActionRequest.ExecuteOneActionArgs(key, property, action, repetition, param),
                new BaseRequest.Callback()
                {
                    @Override
                    public void onResponse(RequestArgs args, RequestResponse response)
                    {
                        // Called for any response whatever its content, so listeners learn that
                        // the action ended but not whether it succeeded.
                        if (actionEndedistener != null) {
                            actionEndedistener.onActionEndedListener();
                        }
                    }
                }
        );
    }


}
