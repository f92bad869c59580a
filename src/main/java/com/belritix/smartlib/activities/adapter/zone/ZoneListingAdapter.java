/*
 * Lists StockedZone rows, each paired with a Room from a parallel rooms list and drawn with a
 * background picture and a label. The room is chosen by the zone's number when that number indexes
 * into the rooms list, otherwise by row position, and if neither fits there is no room. The
 * background is loaded by ResourcesSingleton.loadBackgroundPicture, and its boolean result decides
 * whether the dimming overlay is shown. An OutOfMemoryError during loading is caught and reported
 * with a toast. Sort mode swaps the right-hand icon. insert and remove change the zone list under
 * a lock but do not notify the view; refreshAdapter and setSortMode do.
 */
package com.belritix.smartlib.activities.adapter.zone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.StockedZone;

import java.util.List;

public class ZoneListingAdapter extends BaseAdapter {

    private Context context;
    private List<StockedZone> zones;
    /**
     * Indexed in parallel with zones. getView reads its size without a null check, so it must be
     * non-null.
     */
    private List<Room> rooms;
    private LayoutInflater inflater;
    /**
     * Guards only the add and remove calls in insert and remove; the reads in getView and getCount
     * do not take it.
     */
    private final Object lock = new Object();

    private boolean sortMode = false;

    public ZoneListingAdapter(Context context, List<StockedZone> zones, List<Room> rooms) {
        this.context = context;
        this.zones = zones;
        this.rooms = rooms;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public StockedZone getItem(int position) {
        return zones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        StockedZone item = getItem(position);
        Room room = null;

        // Example with 5 rooms: zone number 3 picks rooms[3]. Zone number 7 falls back to the row
        // position, and if that is also 5 or more, the row has no room.
        if(item != null && item.getNumber() != null && item.getNumber() < rooms.size()) {
            room = rooms.get(item.getNumber());
        } else if(position < rooms.size()) {
            room = rooms.get(position);
        }

        ViewHolderItemZone holder;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_liste_zone, parent, false);
            // Applied only on inflation; recycled rows keep it.
            convertView.setBackgroundResource(R.color.transparent);

            holder = new ViewHolderItemZone();
            holder.textView = (TextView) convertView.findViewById(R.id.name);
            holder.ivBackground = (ImageView) convertView.findViewById(R.id.ivBackground);
            holder.vBackgroundOpacity = convertView.findViewById(R.id.backgroundOpacity);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.rightIcon);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolderItemZone) convertView.getTag();
        }


        try {
            StockedSite ss = ResourcesSingleton.getInstance().getCurrentSite();
            // room may be null here. The overlay is shown exactly when the call reports that no
            // picture was loaded.
            boolean pictureLoaded = ResourcesSingleton.loadBackgroundPicture(inflater.getContext(), holder.ivBackground, ss, room);
            holder.vBackgroundOpacity.setVisibility(pictureLoaded ? View.GONE : View.VISIBLE);
        } catch (OutOfMemoryError exception) {
            Toast.makeText(context, context.getResources().getText(R.string.outOfMemory), Toast.LENGTH_SHORT).show();
            exception.printStackTrace();
        }

        // The custom label wins. If neither a custom label nor a room is available, the text view
        // keeps its previous text.
        if(item != null && item.getCustomLabel() != null)
            holder.textView.setText(item.getCustomLabel());
        else if(room != null)
            holder.textView.setText(room.getLabel());

        // Both branches set the icon, so recycled rows always reflect the current mode.
        if(sortMode) {
            holder.rightIcon.setImageResource(R.drawable.icon_list);
        } else {
            holder.rightIcon.setImageResource(R.drawable.arrowright);
        }

        return convertView;
    }

    public List<StockedZone> getZones() {
        return zones;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    /**
     * Only the zone list changes, and no notification is sent; the caller must trigger a redraw.
     * index must lie between 0 and the list size inclusive.
     */
    public void insert(StockedZone zone, Room room, int index)
    {
        if (zones != null)
        {
            synchronized (lock)
            {
                zones.add(index, zone);
            }
        }
    }

    /**
     * List.remove uses equals and removes only the first match. Like insert, it does not notify
     * the view.
     */
    public void remove(StockedZone zone, Room room)
    {
        if (zones != null) {
            synchronized (lock) {
                zones.remove(zone);
            }
        }
    }

    public void refreshAdapter(List<StockedZone> zones, List<Room> rooms) {
        this.zones = zones;
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    public void setSortMode(boolean sortMode) {
        // A redraw is requested only when the mode actually changes.
        if(this.sortMode != sortMode) {
            this.sortMode = sortMode;
            notifyDataSetChanged();
        }
    }

    private static class ViewHolderItemZone {
        private TextView textView;
        private ImageView ivBackground;
        private ImageView rightIcon;
        private View vBackgroundOpacity;
    }
}
