/*
 * Shows a list of stored sites as RecyclerView rows, each with the site label, the user name and a
 * round user picture loaded with Glide. setList replaces the list and redraws every row. A click
 * on a row's container goes from the holder to a relay made in onCreateViewHolder, which calls the
 * adapter's current listener. Remote pictures are keyed by a signature built from the site id and
 * picture key, so each site and key pair gets its own cache entry.
 */
package com.belritix.smartlib.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.core.GlideCircleTransform;
import com.belritix.core.MyGlideModule;
import com.belritix.smartlib.R;
import com.belritix.smartlib.model.StockedSite;

import java.util.ArrayList;
import java.util.List;

public class LightingTorSiteItemAdapter extends RecyclerView.Adapter<LightingTorSiteItemAdapter.MyViewHolder> {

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
     * Starts empty so getItemCount returns 0 before setList; a null list passed later is also
     * counted as 0 rows.
     */
    private List<StockedSite> sites = new ArrayList<>();

    /**
     * Caches one inflated row's views for rebinding; only the view with id vMainViewGroup reports
     * clicks.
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
            // The holder handles its own clicks and forwards them to the listener set by the
            // adapter.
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

    public LightingTorSiteItemAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Stores the caller's list reference without copying, so later edits need another notify call
     * before they show.
     */
    public void setList(List<StockedSite> sites) {
        this.sites = sites;
        notifyDataSetChanged();
    }

    /**
     * Returns null only for a null list; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public StockedSite getItem(int position) {
        return sites != null ? sites.get(position) : null;
    }


    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_widget_site, parent, false);
        viewHolder = new MyViewHolder(view);
        ((MyViewHolder)viewHolder).setOnItemClickListener(new OnItemClickListener() {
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

        final StockedSite site = sites.get(position);

        holder.tvTitle.setText(site.getLabel());
        holder.tvSubTitle.setText(site.getUser());

        // Picture User
        if (site != null) {
            // A remote picture is loaded only when the URL is non-null, non-empty and not the
            // marker "DEMO"; otherwise the bundled picture_user drawable is shown.
            if (site.getUserPictureUrl() != null && !site.getUserPictureUrl().isEmpty() && !site.getUserPictureUrl().equals("DEMO")) {
                // For example, site id 12 with key "AbC" gives "user_12_abc"; with no key it stays
                // "user_12". Lowercasing makes keys that differ only in case give the same
                // signature.
                String signature = "user_" + site.getSiteID();
                if (site.getUserPictureKey() !=null) {
                    signature += "_" + site.getUserPictureKey().toLowerCase();
                }

                GlideCircleTransform glideCircleTransform = new GlideCircleTransform(context);
                // The signature travels with the URL to the app's Glide module, and
                // DiskCacheStrategy.ALL keeps the result on disk.
                MyGlideModule.CustomModelParams customModelParams = new MyGlideModule.CustomModelParams(signature, site.getUserPictureUrl());
                Glide.with(context)
                        .load(customModelParams)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(glideCircleTransform)
                        .into(holder.ivThumb);
            } else {
                // Loading into ivThumb in this branch as well replaces any request still pending
                // on the recycled view, so a row never shows another site's picture.
                GlideCircleTransform glideCircleTransform = new GlideCircleTransform(context);
                Glide.with(context)
                        .load(R.drawable.picture_user)
                        .transform(glideCircleTransform)
                        .into(holder.ivThumb);
            }
        }
    }

    public int getItemCount() {
        return sites != null ? sites.size() : 0;
    }

    public long getItemId(int position) {
        // The id is the position, so it shifts when rows are inserted or removed before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One shared layout means one view type for every row.
        return 0;
    }
}
