/*
 * Full-screen details page for a universal remote, opened from the list row's edit button.
 * newInstance stores the stocked device and the device in the fragment arguments, which the
 * framework keeps when it recreates the fragment. onCreateView inflates the view holder's layout,
 * wires its action callbacks to executeAction, and wires interaction end and refresh requests to
 * delayed refreshes. Each redraw passes one shared state holder and permission holder to the view
 * holder, and stateManagement fills empty lists with placeholders.
 */
package com.belritix.smartlib.business.ui.universal;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.ui.DetailsViewHolder;

import data.Session;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.remotecontrol.RemoteUniverselActionPermHolder;
import holders.universal.RemoteUniversalStateHolder;

public class RemoteUniversalDetailsFragment extends BaseDetailsFragment {

    // Définition variable commune
    RemoteUniverselActionPermHolder actionPermHolder = new RemoteUniverselActionPermHolder();
    /**
     * Created once per fragment instance, so they persist across redraws but not across
     * recreation.
     */
    RemoteUniversalStateHolder stateHolder = new RemoteUniversalStateHolder();
    // Définition du viewHolder
    RemoteUniversalDetailsViewHolder viewHolder = new RemoteUniversalDetailsViewHolder();

    /**
     * The stocked device is stored as a Parcelable and the device as a Serializable under separate
     * keys, so both types must support those forms.
     */
    public static final RemoteUniversalDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device) {
        final RemoteUniversalDetailsFragment f = new RemoteUniversalDetailsFragment();
        final Bundle args = new Bundle(1);
        args.putParcelable("intent_stocked_device", stockedDevice);
        args.putSerializable("intent_device", device);
        f.setArguments(args);
        return f;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; arguments are
     * supplied only through newInstance.
     */
    public RemoteUniversalDetailsFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the framework attaches the returned view to the container.
        final View view = inflater.inflate(viewHolder.getLayout_resId(), null);
        view.setBackgroundColor(Color.TRANSPARENT);

        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);

        viewHolder.initView(getActivity(), view);

        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {

            @Override
            public void executeAction(String property, String action, int index, String value) {
                RemoteUniversalDetailsFragment.this.executeAction(property, action, index, value);
            }
        });

        // Touch start does nothing. Touch end and refresh requests schedule a delayed refresh, and
        // refreshTimer always reports false.
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            @Override
            public void startInteraction() {

            }

            @Override
            public void stopInteraction() {
                RemoteUniversalDetailsFragment.this.refreshViewLater();
            }

            @Override
            public void refreshUILater() {
                RemoteUniversalDetailsFragment.this.refreshViewLater();
            }

            @Override
            public void refreshUILater(long delay) {
                RemoteUniversalDetailsFragment.this.refreshViewLater(delay);
            }

            @Override
            public boolean refreshTimer(int delay) {
                return false;
            }
        });

        return view;
    }


    @Override
    protected void refreshViewImpl() {
        // Without a device nothing is drawn.
        if (device == null)
            return;

        viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);
        // The redraw dims every key; the permitted ones are lit again here, since a redraw held
        // back until the first layout comes after the refreshViewAction that followed it.
        viewHolder.refreshViewAction(getActivity(), device, stateHolder, actionPermHolder);
    }

    @Override
    public void refreshViewAction() {
        // Without a device the actions are left as they are.
        if (device == null)
            return;

        viewHolder.refreshViewAction(getActivity(), device, stateHolder, actionPermHolder);
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected void stateManagement() {
        super.stateManagement();
        // In demo mode, and only when the artist list is empty, the artist, room and song lists
        // each get two fixed sample entries.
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
            // the three stays empty.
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
