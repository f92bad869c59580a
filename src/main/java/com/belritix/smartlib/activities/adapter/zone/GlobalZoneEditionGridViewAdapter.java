/*
 * Shows zones as a grid of cells, each with a name, a room picture and a check mark that appears
 * only when the zone's global zone id equals the one given to the constructor. getView looks each
 * zone's room up through ResourcesSingleton and reuses recycled cells through a tag holder;
 * refreshAdapter either swaps the whole list or appends one zone, then redraws.
 */
package com.belritix.smartlib.activities.adapter.zone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.customView.SingleLineTextView;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedZone;

import data.Session;

import java.util.List;

public class GlobalZoneEditionGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private long globalZoneId;
    private List<StockedZone> zones;

    public GlobalZoneEditionGridViewAdapter(Context context, long globalZoneId, List<StockedZone> objects) {

        inflater = LayoutInflater.from(context);
        this.zones = objects;
        this.globalZoneId = globalZoneId;
    }

    @Override
    public int getCount() {
        // Requires a non-null list; there is no null check here.
        return zones.size();
    }

    @Override
    public StockedZone getItem(int i) {
        return zones.get(i);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        StockedZone zone = getItem(i);
        // A zone without a number falls back to its position as the room index, so the cell at
        // position 3 looks up room 3.
        Room r = ResourcesSingleton.getInstance().getRoom(zone.getNumber()==null?i:zone.getNumber());

        ViewHolerItemZoneInGlobalZone holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_zone_with_checked, viewGroup, false);
            holder = new ViewHolerItemZoneInGlobalZone();
            holder.imgMain = (ImageView) convertView.findViewById(R.id.ivSitePicture);
            holder.textView = (SingleLineTextView) convertView.findViewById(R.id.tvSiteLabel);
            holder.imgChecked = (ImageView) convertView.findViewById(R.id.checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolerItemZoneInGlobalZone) convertView.getTag();
        }

        // A custom label wins over the room label; with neither, the text stays as the recycled
        // cell had it.
        if(zone.getCustomLabel()!=null){
            holder.textView.setText(zone.getCustomLabel());
        }else if(r!=null){
            holder.textView.setText(r.getLabel());
        }

        // Image loading is wrapped so an OutOfMemoryError only logs and shows a short toast; a
        // demo session takes the room's bundled picture first, then a non-empty picture URL, then
        // the default icon.
        try {
            if (Session.getInstance().isDemo() && r != null)
            {
                holder.imgMain.setImageResource(r.getDemoPictureResource());
            }
            else if (r != null && r.getPicture_url() != null && !r.getPicture_url().isEmpty()) {
                ResourcesSingleton.loadBackgroundPicture(inflater.getContext(), holder.imgMain, ResourcesSingleton.getInstance().getCurrentSite(), r);
            } else {
                holder.imgMain.setScaleType(ImageView.ScaleType.CENTER);
                holder.imgMain.setImageResource(R.drawable.icon_default_no_picture);
            }
        }
        catch(OutOfMemoryError e)
        {
            e.printStackTrace();
            Toast.makeText(inflater.getContext(), inflater.getContext().getResources().getText(R.string.outOfMemory), Toast.LENGTH_SHORT).show();
        }

        // The null check comes first because the Long id is unboxed for the comparison with the
        // long field.
        if(zone.getGlobalZoneID()!=null && this.globalZoneId == zone.getGlobalZoneID()) {
            holder.imgChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imgChecked.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void refreshAdapter(List<StockedZone> zones){
        this.zones = zones;
        notifyDataSetChanged();
    }

    public void refreshAdapter(StockedZone zone){
        // Appends to the list held, which is the very list the constructor or refreshAdapter(List)
        // received, so the caller's list grows too.
        this.zones.add(zone);
        notifyDataSetChanged();
    }

    private static class ViewHolerItemZoneInGlobalZone {
        private ImageView imgMain;
        private SingleLineTextView textView;
        private ImageView imgChecked;
    }
}
