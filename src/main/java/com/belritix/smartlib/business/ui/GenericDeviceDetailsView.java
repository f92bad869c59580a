/*
 * View counterpart of GenericDeviceDetailsFragment that does all its setup in the constructor. It
 * stores the holders, runs the permission check and inflates the device-specific layout into
 * itself. It then wires the view holder's action and interaction callbacks and draws state and
 * action controls once. Attaching to or detaching from a window resets the view holder before the
 * base class handles the event.
 */
package com.belritix.smartlib.business.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;

public class GenericDeviceDetailsView<D, U extends ActionPermHolder, T extends StateHolder, V extends DetailsViewHolder<T, U>> extends BaseDetailView
{
    U actionPermHolder;
    T stateHolder;
    DetailsViewHolder<T, U> viewHolder;

    public GenericDeviceDetailsView(StockedDevice stockedDevice, DeviceDescriptor device, Context context, U actionPermHolder, T stateHolder, DetailsViewHolder<T, U> viewHolder)
    {
        super(stockedDevice, device, context);

        // The holders are stored first because refreshViewImpl and refreshViewAction, reached at
        // the end of this constructor, pass them to the view holder.
        this.actionPermHolder = actionPermHolder;
        this.stateHolder = stateHolder;
        this.viewHolder = viewHolder;

        authorizationManagement();

        // The view holder picks the layout resource per device; it is inflated with no parent and
        // then added as a child of this view.
        addView(LayoutInflater.from(context).inflate(viewHolder.getLayout_resId(device),null));
        setBackgroundColor(Color.TRANSPARENT);

        // The context has to be an AppCompatActivity, or this cast throws ClassCastException.
        viewHolder.initView((AppCompatActivity)context, this);
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener()
        {
            @Override
            public void executeAction(String property, String action, int index, String value)
            {
                GenericDeviceDetailsView.this.executeAction(property,action,index,value);
            }
        });
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener()
        {
            @Override
            public void startInteraction()
            {

            }

            @Override
            public void stopInteraction()
            {
                // The redraw is deferred by 3000 ms after an interaction ends, where the fragment
                // variant uses the default delay.
                GenericDeviceDetailsView.this.refreshViewLater(3000L);
            }

            @Override
            public void refreshUILater()
            {
                GenericDeviceDetailsView.this.refreshViewLater();
            }

            @Override
            public void refreshUILater(long delay)
            {
                GenericDeviceDetailsView.this.refreshViewLater(delay);
            }


            @Override
            public boolean refreshTimer(int delay)
            {
                return false;
            }
        });

        // Draws current state and action controls once, so the view is complete before it is
        // attached.
        refreshView();
        refreshViewAction();
    }


    @Override
    protected void onAttachedToWindow()
    {
        // The view holder is reset on both attach and detach, each time before the base class sees
        // the event.
        viewHolder.reinitView();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        viewHolder.reinitView();
        super.onDetachedFromWindow();
    }

    @Override
    public void refreshViewImpl()
    {
        // With no device there is nothing to draw, so the view holder is not called.
        if (device == null) return;
        viewHolder.refreshView(context, device, stateHolder, actionPermHolder);
    }

    @Override
    public void refreshViewAction()
    {
        if (device == null) return;
        viewHolder.refreshViewAction(context, device, stateHolder, actionPermHolder);
    }


    @Override
    protected StateHolder getStateHolder()
    {
        return stateHolder;
    }

    @Override
    protected ActionPermHolder getActionPermHolder()
    {
        return actionPermHolder;
    }


}
