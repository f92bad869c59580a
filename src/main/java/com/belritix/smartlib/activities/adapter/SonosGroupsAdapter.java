/*
 * Shows one row per map entry, where each entry is a key and the list of SonosGroup members
 * grouped under it. getView picks one member of the list as coordinator. That member supplies the
 * title, the artist/album subtitle, the playing icon and the cover, while every member's label is
 * stacked into one text. The row whose key equals the device_key given at construction gets the
 * "on" background. Tapping the edit button hands the row's list and its coordinator to the
 * registered listener. notifyDataSetChangedLater batches refresh requests through the handler and
 * runs the refresh on the UI thread of the inflater's context.
 */
package com.belritix.smartlib.activities.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.smartlib.R;
import com.belritix.smartlib.model.SonosGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the listing sonos group.
 */

public class SonosGroupsAdapter extends BaseAdapter {

    // Datas
    private ArrayMap<String, ArrayList<SonosGroup>> groups = new ArrayMap<>();
    /**
     * Emptied by clearCover; the covers shown in rows are loaded through Glide rather than read
     * from this map.
     */
    private HashMap<String, Bitmap> tracksCover = new HashMap<String, Bitmap>();
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter, so delayed
     * refreshes are posted back to that thread.
     */
    protected Handler refreshHandler = new Handler();
    private LayoutInflater layoutInflater = null;
    /**
     * While null, taps on a row's edit button do nothing.
     */
    private OnNewGroupDialogRequestListener listener = null;
    /**
     * Compared against each map key in getView to choose the highlighted row.
     */
    final String device_key;

    /**
     * Constructor
     * @param context Context to show the datas.
     */
    public SonosGroupsAdapter(Context context, String device_key) {
        super();
        layoutInflater = LayoutInflater.from(context);
        this.device_key = device_key;
    }

    public void setOnNewGroupDialogRequestListener(OnNewGroupDialogRequestListener listener){
        this.listener=listener;
    }

    /**
     * Keeps the caller's map object itself, so getList returns that same instance.
     */
    public void setList(ArrayMap<String, ArrayList<SonosGroup>> groups){
        this.groups = groups;
        notifyDataSetChanged();
    }

    public ArrayMap<String, ArrayList<SonosGroup>> getList() {
        return groups;
    }

    public void clearCover(){
         tracksCover.clear();
    }

    @Override
    public int getCount() {
        // One row per key, not one row per group member.
        return groups.size();
    }

    @Override
    public ArrayList<SonosGroup> getItem(int position) {
        // Rows follow the ArrayMap's index order, which keyAt in getView uses with the same
        // position so key and list stay paired.
        return groups.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when setList reorders or replaces entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder
        ViewHolderSiteItem viewHolderSiteItem = null;
        // The holder caches the child lookups on the row, so a recycled row skips findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_sonos_group, null);

            viewHolderSiteItem = new ViewHolderSiteItem();
            viewHolderSiteItem.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolderSiteItem.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
            viewHolderSiteItem.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
            viewHolderSiteItem.vBackItem = convertView.findViewById(R.id.vBackItem);
            viewHolderSiteItem.tvGroupLabel = (TextView) convertView.findViewById(R.id.tvGroupLabel);
            viewHolderSiteItem.ivPlayGroup = (ImageView) convertView.findViewById(R.id.ivPlayGroup);
            viewHolderSiteItem.bEditGroup = (Button) convertView.findViewById(R.id.bEditGroup);
            convertView.setTag(viewHolderSiteItem);
        } else {
            viewHolderSiteItem = (ViewHolderSiteItem) convertView.getTag();
        }
        // Values
        final ArrayList<SonosGroup> groups = getItem(position);
        final SonosGroup finalCoordinator;
        // The key names the device whose member in the list is treated as coordinator.
        String deviceKey = this.groups.keyAt(position);
        // A single member is taken as coordinator without checking its key. Larger lists need a
        // member whose device key equals the map key; for example, key K2 with members K1, K2 and
        // K3 picks K2.
        if (groups.size() != 1) {
            SonosGroup coordinator = null;
            for (SonosGroup sonosGroup : groups) {
                if (sonosGroup.getDeviceKey().equals(deviceKey)) {
                    coordinator = sonosGroup;
                    break;
                }
            }
            finalCoordinator = coordinator;
        } else {
            finalCoordinator = groups.get(0);
        }

        if (deviceKey.equals(device_key)) {
            viewHolderSiteItem.vBackItem.setBackgroundResource(R.color.belritix_sonos_group_on);
        } else {
            viewHolderSiteItem.vBackItem.setBackgroundResource(R.color.belritix_sonos_group_off);
        }

        // Coordinator first, then each other member on its own line. For example, key K2 with
        // members K1 "Kitchen" and K2 "Living" gives "Living\nKitchen".
        String sonosLabel = finalCoordinator.getSonosLabel();
        if (groups.size() > 1) {
            for (SonosGroup sonosGroup : groups) {
                if (sonosGroup.getDeviceKey().equals(deviceKey)) {
                    continue;
                }
                sonosLabel += "\n" + sonosGroup.getSonosLabel();
            }
        }
        // Set again on every bind because holders are recycled; the closure captures this row's
        // list and coordinator.
        viewHolderSiteItem.bEditGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one registered after binding still
                // receives taps.
                if (listener!=null){
                    listener.onNewGroupDialogRequestListener(groups, finalCoordinator);
                }
            }
        });
        viewHolderSiteItem.tvGroupLabel.setText(sonosLabel);
        viewHolderSiteItem.tvTitle.setText(finalCoordinator.getTitle());

        // Shows "artist - album" when both are present, just the non-empty one when one is
        // present, and hides the view when both are empty.
        if (TextUtils.isEmpty(finalCoordinator.getArtist()) && TextUtils.isEmpty(finalCoordinator.getAlbum())) {
            viewHolderSiteItem.tvSubTitle.setVisibility(View.GONE);
        } else {
            viewHolderSiteItem.tvSubTitle.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(finalCoordinator.getArtist()) && !TextUtils.isEmpty(finalCoordinator.getAlbum())) {
                viewHolderSiteItem.tvSubTitle.setText(finalCoordinator.getArtist() + " - " + finalCoordinator.getAlbum());
            } else if (!TextUtils.isEmpty(finalCoordinator.getArtist())) {
                viewHolderSiteItem.tvSubTitle.setText(finalCoordinator.getArtist());
            } else {
                viewHolderSiteItem.tvSubTitle.setText(finalCoordinator.getAlbum());
            }
        }
        viewHolderSiteItem.ivPlayGroup.setVisibility(finalCoordinator.getIsPlaying() ? View.VISIBLE : View.GONE);

        String currentCover = finalCoordinator.getCover();

        // Only cover strings containing "http" are loaded remotely. DiskCacheStrategy.ALL keeps
        // both source and resized images on disk, and the placeholder shows until the load
        // finishes.
        if (!TextUtils.isEmpty(currentCover) && currentCover.contains("http")) {
            Glide.with(layoutInflater.getContext())
                    .load(currentCover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .placeholder(R.drawable.sonos_cover)
                    .into(viewHolderSiteItem.ivThumb);
        } else {
            // Cancels any pending load started by an earlier bind of this recycled ImageView, so a
            // late remote cover cannot replace the default drawable.
            Glide.with(layoutInflater.getContext()).clear(viewHolderSiteItem.ivThumb);
            viewHolderSiteItem.ivThumb.setImageResource(R.drawable.sonos_cover);
        }

        return convertView;
    }

    static class ViewHolderSiteItem {
        public TextView tvSubTitle;
        public TextView tvTitle;
        public ImageView ivThumb;
        public View vBackItem;
        public TextView tvGroupLabel;
        public ImageView ivPlayGroup;
        public Button bEditGroup;
    }

    /**
     * Method allowing to notify that some data changed after a while.
     */
    protected void notifyDataSetChangedLater() {
        // Cancelling the pending runnable before reposting collapses bursts into one refresh 300
        // ms after the last call. For example, calls at 0 ms and 200 ms give a single refresh at
        // 500 ms.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(updateRefreshLock);
        }
        refreshHandler.postDelayed(updateRefreshLock, 300);
    }

    /**
     * Runnable using to notify change.
     */
    private Runnable updateRefreshLock = new Runnable() {
        @Override
        public void run() {
            ((AppCompatActivity) layoutInflater.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Receives the member list of the tapped row and the coordinator chosen for it in getView.
     */
    public interface OnNewGroupDialogRequestListener {
        void onNewGroupDialogRequestListener(ArrayList<SonosGroup> groups, SonosGroup coordinator);
    }
}
