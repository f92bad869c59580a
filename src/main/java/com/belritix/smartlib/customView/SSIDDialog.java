/*
 * Shows the Wi-Fi network names (SSIDs) saved for one site as a list of local entries and then
 * remote entries, each group under a header row, and deletes an entry once the user confirms. The
 * site id travels through the fragment arguments: newInstance stores it, and onCreate reads it
 * before onCreateView builds the adapter, which loads both lists through SsidDAL. Tapping an entry
 * opens an OK/Cancel dialog. OK deletes that name for the site, then reloads and redraws the list.
 */
package com.belritix.smartlib.customView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.db.dao.SsidDAL;

import java.util.ArrayList;

public class SSIDDialog extends DialogFragment {

    public static final String SITEID_TAG = "SITEID";
    private SSIDAdapter adapter;
    /**
     * The fragment must be created here so that onCreate finds the site id in its arguments. The
     * listener is set on the instance directly, not through the Bundle.
     */
    public static SSIDDialog newInstance(OnLocalRemoteChoosed listener, long siteID)
    {
        SSIDDialog myFragment = new SSIDDialog();
        myFragment.setListener(listener);
        Bundle args = new Bundle(1);
        args.putLong(SITEID_TAG, siteID);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // This has to run before onCreateView, because the adapter built there narrows siteID to
        // int in each query.
        siteID = getArguments().getLong(SITEID_TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.ssid_dialog, null, false);
        ListView listView = (ListView) root.findViewById(R.id.lvSSID);
        adapter = new SSIDAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The two header rows sit at position 0 and at the size of the local list plus 1;
                // they never trigger a delete. With 2 local names, positions 0 and 3 are skipped.
                if(position != adapter.getCateroryLocal() && position != adapter.getCategoryRemonte()) {
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.BelritixProgressDialog).create();
                    dialog.setMessage(getActivity().getString(R.string.ssid_delete_confirmation));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.common_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                SsidDAL dal = new SsidDAL(getActivity());
                                // position is the final copy taken at click time, and getItem
                                // returns the SSID string for a non-header row, so the delete uses
                                // that name and the site id.
                                dal.delete(adapter.getItem(position).toString(), (int) siteID);
                                dal.close();
                                // Both lists are read again from the database.
                                // notifyDataSetChanged then makes the ListView recompute the count
                                // and header positions from the new sizes.
                                adapter.ReloadData();
                                adapter.notifyDataSetChanged();
                                dialogInterface.cancel();
                            }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.common_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    dialogInterface.cancel();
                                }
                            });
                    dialog.show();

                    // Tint the system title divider, if the theme has one
                    int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(divierId);
                    if(divider != null)
                        divider.setBackgroundColor(getResources().getColor(R.color.belritix_sonos_grey_line));

                }
            }
        });
        return root;
    }

    public void setListener(OnLocalRemoteChoosed listener) {
        this.listener = listener;
    }

    /**
     * These type values must stay within 0 to getViewTypeCount() - 1, because the ListView
     * recycles views per type.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LOCAL = 1;
    private static final int TYPE_REMOTE = 2;
    private OnLocalRemoteChoosed listener;
    private long siteID;

    /**
     * Flattens the two lists into one position space: 0 is the local header, 1 to L are the local
     * names, L+1 is the remote header, and L+2 onward are the remote names, where L is the number
     * of local names.
     */
    private class SSIDAdapter extends BaseAdapter {
        SsidDAL ssidDal = null;
        ArrayList<String> ssidsRemote = null;
        ArrayList<String> ssidsLocaux = null;

        public SSIDAdapter() {
            ReloadData();
        }

        /**
         * Opens a new SsidDAL on each call and closes it in finally. If a query throws, the stack
         * trace is printed and the lists keep their earlier values, which are null on the first
         * load.
         */
        public void ReloadData(){
            try
            {
                ssidDal = new SsidDAL(getActivity());
                ssidsRemote = ssidDal.getAllRemoteSsid((int) siteID);
                ssidsLocaux=  ssidDal.getAllLocalSsid((int) siteID);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if(ssidDal != null)
                    ssidDal.close();
            }

        }
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            // The two added rows are the headers. With 2 local and 3 remote names the count is 7.
            return ssidsLocaux.size() + ssidsRemote.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            Object item;
            // The branches follow the same layout as getItemViewType, so every position yields a
            // String, either a header label or an SSID.
            if(position == 0)
            {
                item =  getActivity().getString(R.string.add_camera_local_access);
            }
            else if(position < ssidsLocaux.size() + 1)
            {
                item =  ssidsLocaux.get(position - 1);
            }
            else if(position == ssidsLocaux.size() + 1)
            {
                item =  getActivity().getString(R.string.add_camera_remote_access);
            }
            else
            {
                // The two header rows and the local names are subtracted. With 2 local names,
                // position 5 maps to ssidsRemote index 1.
                item =  ssidsRemote.get(position - ssidsLocaux.size() - 2);
            }
            return item;
        }

        public int getNumberElement(){
            return getCount() - 2;
        }
        /**
         * This is the position of the remote header row, just after the last local name.
         */
        public int getCategoryRemonte(){
            return ssidsLocaux.size() + 1;
        }

        public int getCateroryLocal(){
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Both header positions share one type, so their views, which hold the category image,
            // are recycled only among headers.
            if(position == 0 || position == ssidsLocaux.size() + 1)
            {
                return TYPE_HEADER;
            }

            if(position < ssidsLocaux.size() + 1)
            {
                return TYPE_LOCAL;
            }
            return TYPE_REMOTE;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            Integer type = getItemViewType(position);
            if(view == null)
            {
                holder = new ViewHolder();
                // Recycling is done per view type, so header views only come back for header
                // positions. That keeps categoryBar non-null where the icons are set below.
                if(type == TYPE_HEADER)
                {
                    // Header rows are set to non-clickable; the click listener also skips their
                    // positions.
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_ssid_category_bar, null);
                    view.setClickable(false);
                    holder.ssidName = (TextView) view.findViewById(R.id.category_bar);
                    holder.categoryBar = (ImageView) view.findViewById(R.id.imageType);
                    holder.ssidName.setTextColor(Color.parseColor("#FFFFFF"));
                }
                else
                {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_ssid, null);
                    holder.ssidName = (TextView) view.findViewById(R.id.name);
                }
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            // The cast holds because getItem returns a String for every position.
            String text = (String) getItem(position);
            holder.ssidName.setText(text);
           // Only header views have a categoryBar. Positions 0 and L+1 are headers, so categoryBar
           // is set for them.
           if(position == 0){
               holder.categoryBar.setBackgroundResource(R.drawable.localaccess_ssid);

            }
            if(position == ssidsLocaux.size() + 1)
            {
                holder.categoryBar.setBackgroundResource(R.drawable.remoteaccess_ssid);
            }

            return view;
        }
    }

    public interface OnLocalRemoteChoosed{
        void onLocalRemoteChoosed(boolean isLocal);
    }

    public static class ViewHolder {
        public TextView ssidName;
        public ImageView categoryBar;
    }
}
