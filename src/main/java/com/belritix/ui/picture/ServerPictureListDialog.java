/*
 * Fetches a list of picture keys in the background and shows each key's image in a grid.
 * onCreateView builds the grid and its click handler, then starts LoadPicturesTask. The task runs
 * GetPicturesRequest off the main thread, then, back on the main thread, replaces pictureKeys and
 * tells PicturesAdapter to redraw. The task, the adapter and the click handler all read the one
 * pictureKeys list, so a grid position indexes the same key its cell drew. Each cell loads its
 * image with Glide and marks the key that matches the room picture argument.
 */
package com.belritix.ui.picture;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.NetworkManager;
import com.bumptech.glide.Glide;

import data.Session;
import data.mobile.request.GetPicturesRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The box's pictures, one of which the user gives a room (the room's context menu, "choose a
 * picture of the box"): its current picture is marked; a tap tells the listener the chosen key and
 * closes the dialog.
 */
public class ServerPictureListDialog extends DialogFragment {

    /**
     * Bundle keys for newInstance's arguments: the page name becomes the title, and getView
     * compares each key with the room picture key.
     */
    private static final String PAGE_NAME = "page_name";
    private static final String ROOM_KEY = "room_key";
    private static final String ROOM_PICTURE_KEY = "room_picture_key";

    /** Told the chosen picture's key. */
    public interface OnPictureSelectedListener {
        void onPictureSelected(String picture_key);
    }

    /**
     * Set only through setOnPictureSelectedListener; the click handler skips the call while it is
     * null.
     */
    private OnPictureSelectedListener listener;
    /**
     * Filled only in onPostExecute, so the grid has no cells before the load ends and no tap can
     * reach get(position) on an empty list.
     */
    private final List<String> pictureKeys = new ArrayList<>();
    private PicturesAdapter adapter;

    public static ServerPictureListDialog newInstance(String pageName, String roomKey, String roomPictureKey) {
        ServerPictureListDialog dialog = new ServerPictureListDialog();
        Bundle args = new Bundle();
        args.putString(PAGE_NAME, pageName);
        args.putString(ROOM_KEY, roomKey);
        args.putString(ROOM_PICTURE_KEY, roomPictureKey);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnPictureSelectedListener(OnPictureSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_server_pictures, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getArguments().getString(PAGE_NAME));
        GridView grid = (GridView) view.findViewById(R.id.gvPictures);
        adapter = new PicturesAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                if (listener != null) {
                    listener.onPictureSelected(pictureKeys.get(position));
                }
                // Closes the dialog even when no listener was set.
                dismiss();
            }
        });
        // A new load starts each time the view is created.
        new LoadPicturesTask().execute();
        return view;
    }

    /** The box's picture keys, read off the main thread. */
    private class LoadPicturesTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... voids) {
            GetPicturesRequest request = new GetPicturesRequest();
            request.execute();
            // May be null; onPostExecute then leaves the list as it was.
            return request.getResults();
        }

        @Override
        protected void onPostExecute(List<String> keys) {
            // isAdded drops results that arrive after the dialog was closed, when adapter and
            // arguments no longer belong to a shown dialog.
            if (keys != null && isAdded()) {
                // Clearing first makes a reload replace the keys instead of appending to them.
                pictureKeys.clear();
                pictureKeys.addAll(keys);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class PicturesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pictureKeys.size();
        }

        @Override
        public String getItem(int position) {
            return pictureKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The grid position serves as the id; the click handler indexes pictureKeys by
            // position, not by id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; only a null convertView is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server_picture, parent, false);
            }
            String key = getItem(position);
            ImageView picture = (ImageView) convertView.findViewById(R.id.ivPicture);
            Glide.with(parent.getContext())
                    .load(NetworkManager.GeneratePrefixUrl(parent.getContext()) + "DomoBox/Picture/GetTrueContent?session_key="
                            + Session.getInstance().getSessionKey() + "&picture_key=" + key + "&size_dtyp=MOBILE")
                    .centerCrop().into(picture);
            // Set on every bind, because a recycled cell may still show the mark from another key;
            // INVISIBLE keeps the cell's layout unchanged.
            convertView.findViewById(R.id.vBackground).setVisibility(key.equals(getArguments().getString(ROOM_PICTURE_KEY)) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
