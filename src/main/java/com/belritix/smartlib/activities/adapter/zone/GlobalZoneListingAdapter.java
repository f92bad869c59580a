/*
 * Feeds a list of GlobalZone items to an AdapterView, one row per element, showing each zone's
 * display name and showing or hiding a default icon depending on whether the zone has an image.
 * Rows are recycled through a holder stored as the row view's tag, so child views are looked up
 * only once per inflated row. The list is held by reference, and insert, remove and updateAdapter
 * each change it and then call notifyDataSetChanged so the view redraws.
 */
package com.belritix.smartlib.activities.adapter.zone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.model.GlobalZone;

import java.util.List;

public class GlobalZoneListingAdapter extends BaseAdapter {

    /**
     * Shared with the caller by reference. getCount, getItem and getView read it without a null
     * check, so it must be non-null whenever the view asks for rows.
     */
    private List<GlobalZone> globalZones;
    private LayoutInflater inflater;
    /**
     * Only the add and remove calls are made under this lock; getCount and getView read the list
     * without it.
     */
    private final Object lock = new Object();

    public GlobalZoneListingAdapter(Context activity, List<GlobalZone> globalZones) {
        inflater = LayoutInflater.from(activity);
        this.globalZones = globalZones;
    }

    @Override
    public int getCount() {
        return globalZones.size();
    }

    @Override
    public GlobalZone getItem(int position) {
        return globalZones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so a zone's id shifts whenever an item is inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GlobalZone item = getItem(position);
        ViewHolderItemGlobalZone holder;

        // A null convertView means there is no recycled row to reuse. The layout is inflated and
        // its child views are cached in a new holder.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_liste_globalzone, parent, false);

            holder = new ViewHolderItemGlobalZone();
            holder.ivBackground = (ImageView) convertView.findViewById(R.id.globalZone_background);
            holder.texview = (TextView) convertView.findViewById(R.id.globalZone_name);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolderItemGlobalZone) convertView.getTag();
        }

        // With an image the default icon is hidden and the background view is not touched here.
        if(item.getHaveImage()) {
            convertView.findViewById(R.id.globalZone_defaulticon).setVisibility(View.GONE);
        }
        else {
            convertView.findViewById(R.id.globalZone_defaulticon).setVisibility(View.VISIBLE);
            // Clearing the bitmap keeps a recycled row from still showing the picture of the zone
            // it last displayed.
            holder.ivBackground.setImageBitmap(null);
        }

        holder.texview.setText(item.getDisplayName());

        return convertView;
    }

    public void remove(GlobalZone zone) {
        if (globalZones != null) {
            synchronized (lock) {
                globalZones.remove(zone);
            }
            // The view is notified after the lock is released. When the list is null, nothing is
            // removed and no notification is sent.
            notifyDataSetChanged();
        }
    }

    public void insert(GlobalZone zone, int index) {
        if (globalZones != null) {
            synchronized (lock) {
                // index must lie between 0 and the list size inclusive, otherwise List.add throws
                // IndexOutOfBoundsException.
                globalZones.add(index, zone);
            }
            notifyDataSetChanged();
        }
    }

    public List<GlobalZone> getGlobalZones() {
        return globalZones;
    }
    public void updateAdapter(List<GlobalZone> globalZones) {
        // Swaps the reference, so later insert and remove calls act on the new list.
        this.globalZones = globalZones;
        notifyDataSetChanged();
    }

    private static class ViewHolderItemGlobalZone{
        private TextView texview;
        private ImageView ivBackground;
    }
}
