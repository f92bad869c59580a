/*
 * Supplies one page of StockedZone cards to a grid. The page with index positionPager shows the
 * slice of the shared zone list that starts at zonesPerSwipe × positionPager. getItemId converts a
 * cell position into an index in the whole list, and getItem and the room lookup both use that
 * index. Each cell shows the zone's label, a demo or room picture or a no-picture icon, and a
 * warning icon when detectors are enabled and the zone's id is in the warning list from
 * ResourcesSingleton. A newly inflated cell has its height forced to itemHeightPx.
 */
package com.belritix.smartlib.activities.adapter.zone;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.belritix.smartlib.R;
import com.belritix.smartlib.customView.SingleLineTextView;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedZone;

import data.Session;

import java.util.ArrayList;
import java.util.List;

/**
 *  Generate a gridview for a pages of element of a viewpager.
 * */
public class ZoneGridViewAdapter extends BaseAdapter {

    private Activity activity;
    private List<StockedZone> zones;
    /**
     * Zero-based index of the pager page this grid represents.
     */
    private int positionPager;

    // Setting
    private int zonesPerSwipe = 4;
    /**
     * Cell height in pixels, applied only when a cell is first inflated. The constructor always
     * overwrites this default and the one above.
     */
    private int itemHeightPx = 180;

    public ZoneGridViewAdapter(Activity activity, List<StockedZone> zones, int currentPage, int zonesPerSwipe, int itemHeightPx){
        this.activity = activity;
        this.zones = zones;
        this.positionPager = currentPage;
        this.zonesPerSwipe = zonesPerSwipe;
        this.itemHeightPx = itemHeightPx;
    }

    public int getCount() {
        // Example with 10 zones and 4 per page: page 1 leaves 6 remaining, so the count is capped
        // at 4; page 2 leaves 2, so it shows 2.
        int remainingCards = zones.size() - (zonesPerSwipe * positionPager);
        return (remainingCards < zonesPerSwipe) ? remainingCards : zonesPerSwipe;
    }

    public StockedZone getItem(int position) {
        // Converts the cell position to a list index. For example, cell 3 on page 1 with 4 per
        // page is index 7.
        int i = (int)getItemId(position);
        if( ( i >= 0) && (i < zones.size()) ) {
            return zones.get(i);
        }
        else {
            // An index outside the list yields a new empty StockedZone instead of null.
            return new StockedZone();
        }
    }

    public long getItemId(int position) {
        // Global index of the cell in the full zone list, not its position within the page.
        return (position + (zonesPerSwipe * positionPager));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(activity);

        // The same global index is used here as the room fallback, so the cell's room matches its
        // place in the whole list rather than in the page.
        StockedZone item = getItem(position);
        // Without a zone number the room is looked up by the zone's global index.
        Room room = ResourcesSingleton.getInstance().getRoom(item != null && item.getNumber() != null ? item.getNumber() : (int) getItemId(position));

        ViewHolderItemZone holder;

        // New cell: inflate it, cache its child views in a holder tag and fix its height. Recycled
        // cells keep the height they were given when first created.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_zone, parent, false);

            holder = new ViewHolderItemZone();
            holder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rlZoneItemContainer);
            holder.ivBackground = (ImageView) convertView.findViewById(R.id.ivSitePicture);
            holder.ivIco = (ImageView) convertView.findViewById(R.id.ivSiteNoPicture);
            holder.tvLabel = (SingleLineTextView) convertView.findViewById(R.id.tvSiteLabel);
            holder.ivWarning = (ImageView) convertView.findViewById(R.id.ivWarning);
            convertView.setTag(holder);

            // Adjust height
            ViewGroup.LayoutParams params = holder.rlContainer.getLayoutParams();
            // The height is written into the container's layout params object, which is then
            // assigned to the cell's root view.
            params.height = itemHeightPx;
            convertView.setLayoutParams(params);

        }
        else {
            holder = (ViewHolderItemZone) convertView.getTag();
        }

        if(item != null) {
            holder.zoneId = item.getID();

            // Demo mode takes priority over a real picture URL. The icon is set INVISIBLE rather
            // than GONE, so it still takes up layout space.
            if(Session.getInstance().isDemo() && room != null) {
                Glide.with(inflater.getContext()).load(room.getDemoPictureResource()).centerCrop().into(holder.ivBackground);
                holder.ivBackground.setVisibility(View.VISIBLE);
                holder.ivIco.setVisibility(View.INVISIBLE);

            } else if(room != null && room.getPicture_url() != null && !room.getPicture_url().isEmpty()) {
                ResourcesSingleton.loadBackgroundPicture(activity, holder.ivBackground, ResourcesSingleton.getInstance().getCurrentSite(), room);
                holder.ivBackground.setVisibility(View.VISIBLE);
                holder.ivIco.setVisibility(View.INVISIBLE);

            } else {
                // Clearing the bitmap keeps a recycled cell from showing another zone's picture.
                holder.ivBackground.setImageBitmap(null);
                holder.ivBackground.setVisibility(View.GONE);
                holder.ivIco.setImageResource(R.drawable.no_picture_large);
                holder.ivIco.setVisibility(View.VISIBLE);
            }

            if(item.getCustomLabel() != null)
                holder.tvLabel.setText(item.getCustomLabel());
            else if(room != null)
                holder.tvLabel.setText(room.getLabel());

            // Warning icons are considered only when the singleton reports a detector. In every
            // other case the icon is hidden, which also resets recycled cells.
            if(ResourcesSingleton.getInstance().getHaveDetector() == true) {
                List<Long> listZones = ResourcesSingleton.getInstance().getWarningZoneIds();
                // A null warning list is treated as empty, so no zone is flagged.
                if(listZones == null) listZones = new ArrayList<>();

                // The long id is boxed to a Long for contains, so it matches list entries equal in
                // value.
                if(listZones.contains(item.getID())) {
                    holder.ivWarning.setVisibility(View.VISIBLE);
                } else {
                    holder.ivWarning.setVisibility(View.GONE);
                }
            } else {
                holder.ivWarning.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public void setZones(List<StockedZone> zones) {
        // Only the list changes. The page index and the per-page count stay the same, so this
        // page's slice is recomputed against the new size.
        this.zones = zones;
        notifyDataSetChanged();
    }

    public static class ViewHolderItemZone {
        public RelativeLayout rlContainer;
        public ImageView ivBackground, ivIco;
        public String currentBackgroundPictureKey;
        /**
         * Set to the bound zone's id on every bind.
         */
        public long zoneId;
        public SingleLineTextView tvLabel;
        public ImageView ivWarning;
    }
}
