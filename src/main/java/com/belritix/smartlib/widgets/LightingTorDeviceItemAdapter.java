/*
 * Shows a list of device descriptors as RecyclerView rows, each with the device label, its room
 * label and an icon picked from the device class id. A caller hands over the list with setList,
 * which swaps the stored reference and redraws every row. A click on a row's container goes from
 * the holder to a relay made in onCreateViewHolder, and then to whatever listener the adapter
 * holds at that moment. The listener can therefore be set before or after rows exist.
 */
package com.belritix.smartlib.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.model.device.DeviceTypeDisplayEnum;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;

import java.util.ArrayList;
import java.util.List;

public class LightingTorDeviceItemAdapter extends RecyclerView.Adapter<LightingTorDeviceItemAdapter.MyViewHolder> {

    /**
     * Receives the clicked container view and the holder's adapter position, which is
     * RecyclerView.NO_POSITION (-1) if the row was removed before the next layout pass.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    private final Context context;
    private OnItemClickListener mItemClickListener;
    /**
     * Starts empty so getItemCount returns 0 before setList runs; a null list passed later is also
     * counted as 0 rows.
     */
    private List<DeviceDescriptor> devices = new ArrayList<>();

    /**
     * Caches one inflated row's views so binding does not repeat findViewById; only the view with
     * id vMainViewGroup reports clicks.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnItemClickListener mItemClickListener;

        public View rlContainer;
        public ImageView ivThumb;
        public TextView tvTitle;
        public TextView tvSubTitle;

        public MyViewHolder(View view) {
            super(view);
            rlContainer = view.findViewById(R.id.vMainViewGroup);
            tvTitle = (TextView) view.findViewById(R.id.name);
            tvSubTitle = (TextView) view.findViewById(R.id.user);
            ivThumb = (ImageView) view.findViewById(R.id.ivThumb);
            // The holder is its own click handler and forwards to the listener set by the adapter.
            rlContainer.setOnClickListener(this);
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.mItemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public LightingTorDeviceItemAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Keeps the caller's list itself, not a copy, so edits made to that list show only after
     * another notify call.
     */
    public void setList(List<DeviceDescriptor> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    /**
     * Returns null only when the list is null; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public DeviceDescriptor getItem(int position) {
        return devices != null ? devices.get(position) : null;
    }


    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_widget_site, parent, false);
        viewHolder = new MyViewHolder(view);
        ((MyViewHolder)viewHolder).setOnItemClickListener(new LightingTorDeviceItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(itemView, position);
                }
            }
        });

        return (MyViewHolder)viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final DeviceDescriptor device = devices.get(position);

        holder.tvTitle.setText(device.getLabel());
        holder.tvSubTitle.setText(device.getRoom_label());

        // An unmapped class id gives null, which falls back to the TELEVISION icon so every row
        // gets an image.
        DeviceTypeDisplayEnum deviceType = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(device.getDevc_clsid());

        if (deviceType==null) {
            deviceType = DeviceTypeDisplayEnum.TELEVISION;
        }
        holder.ivThumb.setImageResource(deviceType.getResIdDeft());
    }

    public int getItemCount() {
        return devices != null ? devices.size() : 0;
    }

    /**
     * The id is the position, so a row's id shifts when rows are added or removed before it.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single view type and recycle pool serve the whole list.
        return 0;
    }
}
