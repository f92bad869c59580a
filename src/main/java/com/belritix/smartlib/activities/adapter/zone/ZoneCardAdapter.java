/*
 * Binds a list of StockedZone entries to RecyclerView cards, each showing a picture and a label
 * taken from the zone itself or from the Room that ResourcesSingleton returns for it. In a demo
 * session the room's demo picture is loaded with Glide. Otherwise the room picture goes through
 * ResourcesSingleton.loadBackgroundPicture when the room has a non-empty URL, and if it has none
 * the image is cleared and hidden. Taps on a card's container reach the adapter's
 * OnItemClickListener with the card's adapter position. The listener is copied into each holder at
 * bind time, so a listener set later only reaches cards once they are rebound.
 */
package com.belritix.smartlib.activities.adapter.zone;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedZone;

import data.Session;

import java.util.List;

public class ZoneCardAdapter extends RecyclerView.Adapter<ZoneCardAdapter.ViewHolder>  {

    private AppCompatActivity activity;
    private List<StockedZone> zones;
    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public ZoneCardAdapter(AppCompatActivity ctx, List<StockedZone> zones) {
        this.activity = ctx;
        this.zones = zones;
    }

    /**
     * Ids are plain positions, so they are not stable across changes to the list.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getItemCount() {
        // A null list is shown as zero cards rather than throwing.
        return (zones == null) ? 0 : zones.size();
    }

    public StockedZone getItem(int position) {
        return  (zones == null) ? null : zones.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout_ attributes on the card's root element are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zone_card, null);
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listener is refreshed on every bind because holders are reused across positions and
        // may have been created before setOnItemClickListener was called.
        holder.setOnItemClickListener(mItemClickListener);

        StockedZone zone = getItem(position);
        // The room key is the zone's number when present, otherwise the card position. For
        // example, a zone with no number at position 2 uses room 2.
        Room room = ResourcesSingleton.getInstance().getRoom(zone != null && zone.getNumber() != null ? zone.getNumber() : position);
        if(zone != null) {
            holder.zoneId = zone.getID();

            // Demo mode takes priority over any real picture URL the room has.
            if(Session.getInstance().isDemo() && room != null) {
                Glide.with(activity).load(room.getDemoPictureResource()).centerCrop().into(holder.ivPicture);
                holder.ivPicture.setVisibility(View.VISIBLE);


            } else if(room != null && room.getPicture_url() != null && !room.getPicture_url().isEmpty()) {
                ResourcesSingleton.loadBackgroundPicture(activity, holder.ivPicture, ResourcesSingleton.getInstance().getCurrentSite(), room);
                holder.ivPicture.setVisibility(View.VISIBLE);


            } else {
                // Clearing the bitmap before hiding stops a recycled card from showing the
                // previous zone's picture if it is made visible again.
                holder.ivPicture.setImageBitmap(null);
                holder.ivPicture.setVisibility(View.GONE);
            }

            // A custom label wins over the room label. If neither is available, the text view
            // keeps whatever it showed before.
            if(zone.getCustomLabel() != null)
                holder.tvLabel.setText(zone.getCustomLabel());

            else if(room != null)
                holder.tvLabel.setText(room.getLabel());
        }
    }

    public void refreshAdapter(List<StockedZone> zones) {
        // Replaces the reference and redraws every card.
        this.zones = zones;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        private OnItemClickListener mItemClickListener;

        public ViewGroup glZoneItemContainer;
        public ImageView ivPicture;

        public long zoneId;
        public TextView tvLabel;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mItemClickListener = listener;
        }

        public ViewHolder(View itemView, ZoneCardAdapter adapter) {
            super(itemView);

            glZoneItemContainer = (ViewGroup) itemView.findViewById(R.id.glZoneItemContainer);
            ivPicture = (ImageView) itemView.findViewById(R.id.ivPicture);
            tvLabel = (TextView) itemView.findViewById(R.id.tvLabel);

            // If the layout has no such container, the card never reports clicks.
            if(glZoneItemContainer != null)
                glZoneItemContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout pass is
            // pending, and that value is passed on unchanged.
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }
}
