/*
 * Binds a list of AlertLog entries to RecyclerView rows built from the item_alarm_history layout,
 * hiding any of the three text fields whose value is empty. A click travels from the row view to
 * its holder, then to an inner listener the adapter installs when it creates the holder, then to
 * the listener set on the adapter, if there is one. setList replaces the whole list, and a null
 * list counts as zero rows. In demo sessions a message made of digits is read as a string resource
 * ID and shown as that resource's text.
 */
package com.belritix.smartlib.fragments.dashboard;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.model.AlertLog;

import data.Session;

import java.util.ArrayList;
import java.util.List;

public class AlarmItemAdapter extends RecyclerView.Adapter<AlarmItemAdapter.MyViewHolder> {

    /**
     * Starts empty so counts work before setList is called; setList can make it null later, which
     * getItem and getItemCount allow for.
     */
    private List<AlertLog> alertLogs = new ArrayList<>();

    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rlContainer;
        public TextView tvTitle;
        public TextView tvSubTitle1;
        public TextView tvSubTitle2;
        public ImageView ivThumb;

        private OnItemClickListener mItemClickListener;

        public MyViewHolder(View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.vMainViewGroup);
            tvTitle = (TextView) itemView.findViewById(R.id.vTitle);
            tvSubTitle1 = (TextView) itemView.findViewById(R.id.vSubTitle1);
            tvSubTitle2 = (TextView) itemView.findViewById(R.id.vSubTitle2);
            ivThumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            // The holder itself listens on the root item view, so the whole row is the touch
            // target.
            itemView.setOnClickListener(this);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mItemClickListener = listener;
        }

        /**
         * getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item left the adapter
         * before the click was handled; that value is passed on unchanged.
         */
        @Override
        public void onClick(View v) {
            // Triggers click upwards to the adapter on click
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    // Used to update list on adapter
    public void setList(List<AlertLog> alertLogs) {
        // Keeps the caller's list reference, so later changes to that list appear on the next
        // bind; notifyDataSetChanged rebinds every visible row because no finer change information
        // is available.
        this.alertLogs = alertLogs;
        notifyDataSetChanged();
    }

    public AlertLog getItem(int pos) {
        // Guards only against a null list; an out-of-range pos still throws from List.get.
        return alertLogs != null ? alertLogs.get(pos) : null;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AlarmItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_alarm_history, parent, false);

        MyViewHolder holder = new MyViewHolder(itemView);
        // The inner listener reads the adapter's field on each click, so a listener set after rows
        // exist is still reached, and clicks are dropped while none is set.
        holder.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int postion) {
                // We have to not blow up on non existing listener, easy and clean
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(view, postion);
            }
        });

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has one view type, so any recycled holder can be rebound to any position.
        return 0;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Called only for positions below getItemCount, which is 0 for a null list, so alertLogs is
        // non-null here.
        AlertLog alertLog = alertLogs.get(position);

        // Hide empty fields
        holder.tvTitle.setVisibility(TextUtils.isEmpty(alertLog.getLabel()) ? View.GONE : View.VISIBLE);
        // Visibility is set separately from the text; an entry with an empty message collapses
        // this subtitle with GONE so it takes no space.
        holder.tvSubTitle1.setVisibility(TextUtils.isEmpty(alertLog.getMessage()) ? View.GONE : View.VISIBLE);
        holder.tvSubTitle2.setVisibility(TextUtils.isEmpty(alertLog.getDate()) ? View.GONE : View.VISIBLE);

        // set text on the TextView in the ViewHolder
        holder.tvTitle.setText(alertLog.getLabel());
        holder.tvSubTitle1.setText(alertLog.getMessage());
        holder.tvSubTitle2.setText(alertLog.getDate());
        // getIdRessource is used directly as a drawable resource ID.
        holder.ivThumb.setImageResource(alertLog.getIdRessource());

        // In demo mode parseInt turns a message of digits into a string resource ID for getString;
        // any other message throws NumberFormatException and is shown as it is.
        if (Session.getInstance().isDemo()) {
            try {
                holder.tvSubTitle1.setText(holder.tvSubTitle1.getContext().getString(Integer.parseInt(alertLog.getMessage())));
            } catch (NumberFormatException e) {
                holder.tvSubTitle1.setText(alertLog.getMessage());
            }
        } else {
            holder.tvSubTitle1.setText(alertLog.getMessage());
        }

    }

    // return the size of dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called for it.
        return alertLogs != null ? alertLogs.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item ID, so an entry's ID changes whenever rows before
        // it are added or removed.
        return position;
    }

}
