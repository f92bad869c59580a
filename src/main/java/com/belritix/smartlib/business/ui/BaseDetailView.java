/*
 * An abstract view that shows one device or one group and redraws it through the subclass hook
 * refreshViewImpl. Each refreshView call first applies the state holder. It then draws only when
 * the view is attached, laid out and allowed to refresh. After executeAction sends a command,
 * redraws are held back for 3000 ms and rescheduled on refreshLockHandler. Subclasses supply the
 * permission holder and may supply a state holder.
 */
package com.belritix.smartlib.business.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.StockedGroup;

import data.Session;

import holders.ActionPermHolder;
import holders.StateHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.group.GroupDescriptor;

import net.business.coreservices.request.ExecuteOneActionRequest;

public abstract class BaseDetailView extends FrameLayout {

    /**
     * A single handler posts updateRefreshLock, so removeCallbacks on it cancels whichever delayed
     * refresh is pending.
     */
    protected Handler refreshLockHandler = new Handler();
    /**
     * Milliseconds timestamp of the last action that locked refreshing; 0 means no lock is active.
     */
    protected long lastExecutionActionTime = 0;
    /**
     * While false, refreshView draws nothing and the delayed runnable does not refresh either.
     */
    protected boolean authorizeRefresh = true;

    /**
     * Each constructor fills only one pair, the device pair or the group pair, and leaves the
     * other null.
     */
    protected DeviceDescriptor device = null;
    protected GroupDescriptor group = null;
    protected StockedDevice stockedDevice = null;
    protected StockedGroup stockedGroup = null;

    protected OnDeviceChangedListener listener = null;
    protected Context context;
    /**
     * Read from the session once, at construction, and passed to the permission checks.
     */
    protected boolean isDemo = false;
    protected boolean isAttachedToWindow = false;
    protected boolean isLayoutDrawn = false;

    public interface OnDeviceChangedListener {
        public void onDeviceChangedListener();
    }

    public BaseDetailView(StockedDevice stockedDevice, DeviceDescriptor device, Context context) {
        super(context);
        this.stockedDevice = stockedDevice;
        this.device = device;
        this.context = context;

        this.isDemo = Session.getInstance().isDemo();
    }

    public BaseDetailView(StockedGroup stockedGroup, GroupDescriptor group, Context context) {
        super(context);
        this.stockedGroup = stockedGroup;
        this.group = group;
        this.context = context;

        this.isDemo = Session.getInstance().isDemo();
    }

    public void setOnDeviceChangedListener(OnDeviceChangedListener listener) {
        this.listener = listener;
    }

    public void refreshViewAction() {

    }

    public Context getActivity() {
        return this.context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.isAttachedToWindow = true;

        refreshView();
    }

    @Override
    protected void onDetachedFromWindow() {

        // After this, refreshView still runs stateManagement but returns before drawing.
        this.isAttachedToWindow = false;

        super.onDetachedFromWindow();
    }

    public void refreshView(DeviceDescriptor device) {
        this.device = device;
        refreshView();
    }

    public void refreshView(GroupDescriptor group) {
        this.group = group;
        refreshView();
    }

    public final void refreshView() {
        // State is applied before the attachment check, so the holder is updated even for a
        // detached view.
        stateManagement();

        if (!isAttachedToWindow) {
            return;
        }

        // A height of 0 means the view is not laid out yet. The listener removes itself after its
        // first layout pass and calls refreshView again, so the drawing is retried once.
        if (getHeight() == 0) {
            this.isLayoutDrawn = false;
            ViewTreeObserver vto = getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        BaseDetailView.this.isLayoutDrawn = true;
                        ViewTreeObserver obs = getViewTreeObserver();
                        // removeOnGlobalLayoutListener exists only from API 16; older platforms
                        // need the deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeOnGlobalLayoutListener(this);
                        } else {
                            obs.removeGlobalOnLayoutListener(this);
                        }
                        refreshView();
                    }
                });
            }
        } else {
            this.isLayoutDrawn = true;

            if (!isLayoutDrawn || !authorizeRefresh) {
                return;
            }

            // With an action at 10000 ms, a call at 12000 is delayed (13000 > 12000), while a call
            // at 13000 draws and clears the lock.
            if (lastExecutionActionTime == 0 || lastExecutionActionTime + 3000 <= System.currentTimeMillis()) {
                lastExecutionActionTime = 0;
                refreshViewImpl();
            } else {
                refreshViewLater();
            }
        }
    }

    protected void refreshViewImpl() {

    }

    protected void refreshViewLater() {
        long timeLeft = lastExecutionActionTime + 3000 - System.currentTimeMillis();

        // The delay is the lock time remaining plus 500 ms, so an action 1000 ms ago gives
        // 2500 ms. The runnable checks the lock again when it runs.
        refreshViewLater(timeLeft + 500);
    }

    protected void refreshViewLater(long delay) {
        // Removing the old callback first keeps at most one delayed refresh queued.
        refreshLockHandler.removeCallbacks(updateRefreshLock);
        refreshLockHandler.postDelayed(updateRefreshLock, delay);
    }

    // Refreshes once the lock set by the last executed action has expired, otherwise reschedules itself.
    private Runnable updateRefreshLock = new Runnable()
    {
        public void run()
        {
            if (authorizeRefresh && (lastExecutionActionTime == 0 || lastExecutionActionTime + 3000 <= System.currentTimeMillis())) {
                lastExecutionActionTime = 0;
                refreshView();
            } else {
                // With no lock and refreshing not authorized, the chain stops here, and a later
                // refreshView call is needed to draw.
                if (lastExecutionActionTime > 0) {
                    refreshViewLater();
                }
            }
        }
    };

    protected void executeAction(DeviceActionEnum deviceAction, DevicePropertyEnum deviceProperty) {
        executeAction(deviceProperty.toString(), deviceAction.toString(), 0, null, true);
    }

    protected void executeAction(String property, String action, int index, String value) {
        executeAction(property, action, index, value, true);
    }

    protected void executeAction(String property, String action, int index, String value, boolean lockRefresh) {
        // Cancels any queued refresh so that the new lock window is the one that governs.
        refreshLockHandler.removeCallbacks(updateRefreshLock);

        // Demo sessions never lock. With lockRefresh false, any earlier timestamp is left
        // unchanged.
        if (lockRefresh && !Session.getInstance().isDemo()) {
            lastExecutionActionTime = System.currentTimeMillis();
        }

        ExecuteOneActionRequest.ExecuteOneActionArgs args = null;

        // A device key takes precedence over a group key. If neither is set, no request is sent.
        if (device != null) {
            args = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), property, action, index, value);
        } else {
            if (group != null) {
                args = new ExecuteOneActionRequest.ExecuteOneActionArgs(group.getGroup_key(), property, action, index, value);
            }
        }

        if (args != null) {
            ExecuteOneActionRequest.executeAsync(args);
        }
    }

    /**
     * Returns the opposite of the holder's answer. It returns true when there is no holder, or
     * when neither a device nor a group is set.
     */
    protected boolean authorizationManagement() {
        ActionPermHolder actionPermHolder = getActionPermHolder();

        if (actionPermHolder != null) {
            if (device != null) {
                return !getActionPermHolder().authorizationManagement(device, isDemo);
            } else if (group != null) {
                return !getActionPermHolder().authorizationManagement(group, isDemo);
            }
        }

        return true;
    }

    protected void stateManagement() {
        if (getStateHolder() != null) {
            // These checks are not exclusive, so if both objects are set, both are passed to the
            // holder.
            if (device != null) {
                getStateHolder().stateManagement(device);
            }
            if (group != null) {
                getStateHolder().stateManagement(group);
            }
        }
    }

    protected abstract ActionPermHolder getActionPermHolder();
    /**
     * The default null makes stateManagement do nothing unless a subclass overrides this.
     */
    protected StateHolder getStateHolder() {return null;}
}
