package com.belritix.smartlib.activities.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.db.dao.SsidDAL;

import java.util.ArrayList;

/**
 * Rows: local header at 0, local SSIDs at 1..L, remote header at L+1, then remote SSIDs. For
 * example, L=2 and R=1 gives 5 rows: 0 header, 1-2 local, 3 header, 4 remote.
 */
public class SsidAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LOCAL = 1;
    private static final int TYPE_REMOTE = 2;
    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * list ssid
     */
    private ArrayList<String> ssidLocal = new ArrayList<>();
    private ArrayList<String> ssidRemote = new ArrayList<>();
    private SsidDAL db = null;
    private Long site_id = null;

    /**
     * Constructor.
     *
     * @param activity Activity to use to build the adapter and build the view.
     */
    public SsidAdapter(Activity activity, Long site_id) {
        super();
        // Both lists are loaded once here and the DAL is closed right away.
        this.db = new SsidDAL(activity);
        ssidLocal = db.getAllLocalSsid(site_id);
        ssidRemote = db.getAllRemoteSsid(site_id);
        this.db.close();
        this.activity = activity;
        this.site_id = site_id;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    /**
     * Refills both lists without notifying, so callers must call notifyDataSetChanged afterwards.
     */
    public void ReloadData() {
        this.db = new SsidDAL(activity);
        ssidLocal = db.getAllLocalSsid(site_id);
        ssidRemote = db.getAllRemoteSsid(site_id);
        this.db.close();
    }

    @Override
    public int getCount() {
        // Adds 2 for the two header rows.
        return ssidLocal.size() + ssidRemote.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return activity.getString(R.string.add_camera_local_access);
        }
        if (position < ssidLocal.size() + 1) {
            return ssidLocal.get(position - 1);
        }
        if (position < ssidLocal.size() + 1 + 1) {
            return activity.getString(R.string.add_camera_remote_access);
        }
        // Remote index = position - L - 2. For example, position 4 with L=2 gives index 0.
        return ssidRemote.get(position - 1 - ssidLocal.size() - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int pos) {
        // the first position and the one after the local ssids are headers
        if (pos == 0 || pos == ssidLocal.size() + 1)
            return TYPE_HEADER;
        if (pos < ssidLocal.size() + 1)
            return TYPE_LOCAL;
        return TYPE_REMOTE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With three view types, a recycled view always has this row's type, so header holders
        // always carry categoryBar.
        Integer viewType = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // create a new view
            if (viewType == TYPE_HEADER) {
                convertView = layoutInflater.inflate(R.layout.item_ssid_category_bar, null);
                convertView.setClickable(false);
                holder.ssidName = (TextView) convertView.findViewById(R.id.category_bar);
                holder.categoryBar = (ImageView) convertView.findViewById(R.id.imageType);
                holder.ssidName.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                convertView = layoutInflater.inflate(R.layout.item_ssid, null);
                holder.ssidName = (TextView) convertView.findViewById(R.id.name);
            }
            // set the view's viewHolder
            convertView.setTag(holder);
        } else {
            // otherwise load saved viewHolder instance from the convertView
            holder = (ViewHolder) convertView.getTag();
        }

        // display the ssid
        String ssid = (String) getItem(position);
        holder.ssidName.setText(ssid);
        // Only the two header positions set the category image. Local and remote rows have no
        // categoryBar.
        if (position == 0)
            holder.categoryBar.setBackgroundResource(R.drawable.localaccess_ssid);
        if (position == ssidLocal.size() + 1){
            holder.categoryBar.setBackgroundResource(R.drawable.remoteaccess_ssid);
        }

        // return the edited view so that it can be shown
        return convertView;
    }

    public static class ViewHolder {
        public TextView ssidName;
        public ImageView categoryBar; // category bar
    }

    /**
     * Number of SSIDs, not counting the two headers.
     */
    public int getNumberElement() {
        return this.getCount() - 2;
    }

    /**
     * Position of the remote header row.
     */
    public int getCategoryRemonte() {
        return ssidLocal.size() + 1;
    }

    public int getCateroryLocal() {
        return 0;
    }
}
