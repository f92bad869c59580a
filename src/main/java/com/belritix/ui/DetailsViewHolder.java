package com.belritix.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import holders.ActionPermHolder;
import holders.StateHolder;

import model.device.IDeviceDescriptor;

/**
 * Common base of the device detail controls. A holder binds the views of its layout in initView,
 * then draws the device from its state holder (refreshView) and wires the actions the permission
 * holder allows (refreshViewAction). Actions go out through the OnExecuteActionListener that the
 * hosting fragment or view sets; interactions (a finger on a slider) are told to the
 * OnUserInteractionListener so the host can hold its refreshes back.
 */
public abstract class DetailsViewHolder<T extends StateHolder, U extends ActionPermHolder> {

    /**
     * Set once by setViewInited, at the end of initView; both refresh methods return early until then.
     */
    private final Object viewInitedLock = new Object();
    private boolean mIsViewInited = false;

    /**
     * When false, startInteraction and stopInteraction are not told to the host, which then keeps
     * its own refresh pace while the user works the controls.
     */
    private final boolean forwardInteractions;

    private OnExecuteActionListener listener;
    private OnUserInteractionListener userInteractionListener;

    public DetailsViewHolder() {
        this(true);
    }

    public DetailsViewHolder(boolean forwardInteractions) {
        this.forwardInteractions = forwardInteractions;
    }

    public abstract int getLayout_resId();

    /**
     * Layout for the given device; holders whose layout depends on the device class override it.
     */
    public int getLayout_resId(IDeviceDescriptor device) {
        return getLayout_resId();
    }

    public abstract void initView(Activity activity, View root);

    public abstract void refreshView(Context context, IDeviceDescriptor device, T stateHolder, U actionPermHolder);

    public abstract void refreshViewAction(Context context, IDeviceDescriptor device, T stateHolder, U actionPermHolder);

    /**
     * Called when the hosting view is attached or detached; holders that animate from the last
     * drawn state reset it here.
     */
    public void reinitView() {
    }

    public final boolean isViewInited() {
        synchronized (viewInitedLock) {
            return mIsViewInited;
        }
    }

    public final void setViewInited() {
        synchronized (viewInitedLock) {
            mIsViewInited = true;
        }
    }

    public void setListener(OnExecuteActionListener listener) {
        this.listener = listener;
    }

    public void setUserInteractionListener(OnUserInteractionListener userInteractionListener) {
        this.userInteractionListener = userInteractionListener;
    }

    /**
     * Sends one action on the device through the host; nothing is sent while no host listens.
     */
    protected void executeAction(String property, String action, int index, String value) {
        if (listener != null) {
            listener.executeAction(property, action, index, value);
        }
    }

    protected void startInteraction() {
        if (forwardInteractions && userInteractionListener != null) {
            userInteractionListener.startInteraction();
        }
    }

    protected void stopInteraction() {
        if (forwardInteractions && userInteractionListener != null) {
            userInteractionListener.stopInteraction();
        }
    }

    /**
     * Shows a sub-dialog of the control; holders that slide it into the screen override this.
     */
    public void showDialogFragmentInFullscreen(Context context, DialogFragment dialogFragment) {
        dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }

    public interface OnExecuteActionListener {
        void executeAction(String property, String action, int index, String value);
    }

    public interface OnUserInteractionListener {
        void startInteraction();

        void stopInteraction();

        void refreshUILater();

        void refreshUILater(long delayInMillis);

        boolean refreshTimer(int delay);
    }
}
