/*
 * Inline detail panel for a universal remote, placed into a container by the row controller. The
 * constructor inflates the view holder's layout into this view and routes the holder's action
 * callbacks to the base executeAction. It routes the end of an interaction, and refresh requests,
 * to a delayed refresh. It then draws state and actions once. One state holder and one permission
 * holder are passed to every view-holder refresh. stateManagement fills empty list fields with
 * placeholder entries.
 */
package com.belritix.smartlib.business.ui.universal;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.ui.DetailsViewHolder;

import data.Session;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.remotecontrol.RemoteUniverselActionPermHolder;
import holders.universal.RemoteUniversalStateHolder;

public class RemoteUniversalDetailView extends BaseDetailView {

    // Définition variable commune
    RemoteUniverselActionPermHolder actionPermHolder = new RemoteUniverselActionPermHolder();
    /**
     * Created once per view, so their contents persist across refreshes.
     */
    RemoteUniversalStateHolder stateHolder = new RemoteUniversalStateHolder();
    // Définition du viewHolder
    RemoteUniversalDetailsViewHolder viewHolder = new RemoteUniversalDetailsViewHolder();

    public RemoteUniversalDetailView(StockedDevice _inStockedDevice, DeviceDescriptor _inDevice, Context context) {
        super(_inStockedDevice, _inDevice, context);
        // Runs before the refreshViewAction at the end of the constructor, which uses the
        // permission holder.
        authorizationManagement();

        // Inflated without a parent and then attached to this view.
        View view = LayoutInflater.from(context).inflate(viewHolder.getLayout_resId(), null);
        this.addView(view);

        this.setBackgroundColor(Color.TRANSPARENT);

        // The context must be an AppCompatActivity, or this cast throws.
        viewHolder.initView((AppCompatActivity) context, this);

        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {

            @Override
            public void executeAction(String property, String action, int index, String value) {
                RemoteUniversalDetailView.this.executeAction(property, action, index, value);
            }
        });

        // Touch start does nothing. Touch end and refresh requests all schedule a delayed refresh,
        // and refreshTimer always reports false.
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            @Override
            public void startInteraction() {

            }

            @Override
            public void stopInteraction() {
                RemoteUniversalDetailView.this.refreshViewLater();
            }

            @Override
            public void refreshUILater() {
                RemoteUniversalDetailView.this.refreshViewLater();
            }

            @Override
            public void refreshUILater(long delay) {
                RemoteUniversalDetailView.this.refreshViewLater(delay);
            }

            @Override
            public boolean refreshTimer(int delay) {
                return false;
            }
        });

        refreshView();
        refreshViewAction();
    }

    @Override
    public void refreshViewImpl() {
        // Without a device nothing is drawn.
        if (device == null)
            return;

        viewHolder.refreshView(context, device, stateHolder, actionPermHolder);
    }

    @Override
    public void refreshViewAction() {
        if (device == null)
            return;

        viewHolder.refreshViewAction(context, device, stateHolder, actionPermHolder);
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected void stateManagement() {
        super.stateManagement();
        // In demo mode, and only when the artist list is empty, each of the artist, room and song
        // lists gets two fixed sample entries; the room names come from string resources.
        if (Session.getInstance().isDemo()) {
            if (stateHolder.listArtists.size() == 0) {
                stateHolder.listArtists.add("C2C");
                stateHolder.listArtists.add("Bobby McFerrin");

                stateHolder.listRooms.add(getActivity().getString(R.string.Salon));
                stateHolder.listRooms.add(getActivity().getString(R.string.Cuisine));

                stateHolder.listSongs.add("Down the road");
                stateHolder.listSongs.add("Don't Worry be Happy");
            }
        } else {
            // Outside demo mode, each empty list gets one "unknown" resource string, so none of
            // the three is left empty.
            if (stateHolder.listRooms.size() == 0) {
                stateHolder.listRooms.add(getActivity().getString(R.string.zone_inconnue));
            }
            if (stateHolder.listArtists.size() == 0) {
                stateHolder.listArtists.add(getActivity().getString(R.string.artiste_inconnu));
            }
            if (stateHolder.listSongs.size() == 0) {
                stateHolder.listSongs.add(getActivity().getString(R.string.son_inconnu));
            }
        }
    }

}
