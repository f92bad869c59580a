/*
 * Lists SonosTrack rows and draws each one from the adapter's playback state: the current track
 * number, the current track type, the playing flag and edit mode. Each setter redraws only when
 * its value changes. In edit mode every row shows a handle and a remove icon. Outside it, the
 * current track is highlighted and shows a sound icon while playing, and browsable library entries
 * show an arrow. Placeholder titles become localized strings, and covers come from http URLs or
 * fall back to category icons chosen by id. insert and remove change the list under its lock
 * without redrawing, leaving the refresh to the caller, for example through the delayed
 * notifyDataSetChangedLater.
 */
package com.belritix.smartlib.activities.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;
import com.belritix.smartlib.model.SonosTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the listing of sonos tracks.
 */

public class SonosPlaylistAdapter extends BaseAdapter {

    // Track types
    public static String TRACKTYPE_INLINE = "INLINE";
    /**
     * When currentTrackType equals this constant or TRACKTYPE_INLINE, no row is highlighted as the
     * current track, whatever the track number.
     */
    public static String TRACKTYPE_RADIO = "RADIO";
    // Datas
    private ArrayList<SonosTrack> tracks = new ArrayList<>();
    /**
     * Emptied by clearCover; covers shown in rows are loaded through Glide instead.
     */
    private Map<String, Bitmap> tracksCover = new HashMap<>();
    protected Handler refreshHandler = new Handler();
    private LayoutInflater layoutInflater = null;
    /**
     * One-based: getView compares currentTrackNumber-1 with the zero-based position. For example,
     * 3 highlights position 2, and the default 0 matches no row.
     */
    private int currentTrackNumber = 0;
    /**
     * Null until set; a null or unknown type leaves highlighting to the track number alone.
     */
    private String currentTrackType;
    private boolean isPlaying;
    /**
     * Switches getView between the reorder/remove layout and the normal browsing layout.
     */
    private boolean editMode = false;

    /**
     * Constructor
     * @param context Context to show the datas.
     */
    public SonosPlaylistAdapter(Context context) {
        super();
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, which insert and remove later modify in place.
     */
    public void setList(ArrayList<SonosTrack> tracks){
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public void clearCover(){
        tracksCover.clear();
    }

    /**
     * An unchanged value returns early, so repeated calls from playback updates do not redraw the
     * list.
     */
    public void setCurrentTrackNumber(int currentTrackNumber){
        if (this.currentTrackNumber == currentTrackNumber) return;
        this.currentTrackNumber = currentTrackNumber;
        notifyDataSetChanged();
    }

    public void setCurrentTrackType(String currentTrackType){
        // Compared by reference, so an equal string held in a different object still counts as a
        // change and triggers a refresh.
        if (this.currentTrackType == currentTrackType) return;
        this.currentTrackType = currentTrackType;
        notifyDataSetChanged();
    }

    public void setIsPlaying(boolean isPlaying){
        if (this.isPlaying == isPlaying) return;
        this.isPlaying = isPlaying;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode){
        if (this.editMode == editMode) return;
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * index must be between 0 and size, or ArrayList throws IndexOutOfBoundsException. The list
     * object serves as the lock, and no refresh is triggered here.
     */
    public void insert(SonosTrack track, int index){
        if (tracks != null) {
            synchronized(this.tracks) {
                tracks.add(index, track);
            }
        }
    }

    /**
     * The element at index is removed, so index must be between 0 and size-1.
     */
    public void remove(SonosTrack track, int index){
        if (tracks != null) {
            synchronized(this.tracks) {
                tracks.remove(index);
            }
        }
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public SonosTrack getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder
        ViewHolderSiteItem viewHolderSiteItem = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_sonos_playlist, null);

            viewHolderSiteItem = new ViewHolderSiteItem();
            viewHolderSiteItem.rlContainer = convertView.findViewById(R.id.rlContainer);
            viewHolderSiteItem.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolderSiteItem.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
            viewHolderSiteItem.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
            viewHolderSiteItem.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            viewHolderSiteItem.ivRemove = (ImageView) convertView.findViewById(R.id.ivRemove);
            convertView.setTag(viewHolderSiteItem);
        } else {
            viewHolderSiteItem = (ViewHolderSiteItem) convertView.getTag();
        }

        // Values
        final SonosTrack track = getItem(position);
        // The id drives both the library-arrow check and the fallback cover icon.
        final String id = track.getId();

        // Edit mode shows the list-handle icon with 12 dp padding and the remove icon on every
        // row. The current-track highlight still applies there, but no sound icon is shown.
        if (editMode){
            viewHolderSiteItem.ivArrow.setImageResource(R.drawable.icon_list);
            int padding = DimensionHelper.convertOneDpToPixel(12, layoutInflater.getContext());
            viewHolderSiteItem.ivArrow.setPadding(padding, padding, padding, padding);
            viewHolderSiteItem.ivArrow.setVisibility(View.VISIBLE);
            viewHolderSiteItem.ivRemove.setVisibility(View.VISIBLE);

            // A row counts as the current track only when the type is neither radio nor inline and
            // position equals currentTrackNumber-1.
            if (TRACKTYPE_RADIO.equals(currentTrackType) || TRACKTYPE_INLINE.equals(currentTrackType) || ((currentTrackNumber-1) != position)){
                viewHolderSiteItem.rlContainer.setBackgroundResource(R.color.transparent);
            } else {
                viewHolderSiteItem.rlContainer.setBackgroundResource(R.color.belritix_white_30);
            }
        } else {
            viewHolderSiteItem.ivRemove.setVisibility(View.GONE);

            if (TRACKTYPE_RADIO.equals(currentTrackType) || TRACKTYPE_INLINE.equals(currentTrackType) || ((currentTrackNumber-1) != position)){
                viewHolderSiteItem.rlContainer.setBackgroundResource(R.color.transparent);

                // The length check keeps substring from throwing on ids shorter than two
                // characters. An arrow appears only for ids starting with the library prefix whose
                // number is not -1 and whose title is present and is not the "all" placeholder.
                if (id != null && id.length() >= 2 && id.substring(0,2).equals(SonosPagerAdapter.SONOS_EXPLORE_PREFIX_LIBRARY) && track.getNumber() != -1 && track.getTitle() != null && !track.getTitle().equals("{CLSID-LBL-ALL}")) {
                    viewHolderSiteItem.ivArrow.setImageResource(R.drawable.item_arrow);
                    int padding = DimensionHelper.convertOneDpToPixel(16, layoutInflater.getContext());
                    viewHolderSiteItem.ivArrow.setPadding(padding, padding, padding, padding);
                    viewHolderSiteItem.ivArrow.setVisibility(View.VISIBLE);
                } else {
                    viewHolderSiteItem.ivArrow.setVisibility(View.GONE);
                }
            } else {
                // Current track row: the highlight background is set, and the sound icon with 10
                // dp padding appears only while isPlaying is true.
                viewHolderSiteItem.rlContainer.setBackgroundResource(R.color.belritix_white_30);

                if (isPlaying){
                    viewHolderSiteItem.ivArrow.setImageResource(R.drawable.sonos_sound_on);
                    int padding = DimensionHelper.convertOneDpToPixel(10, layoutInflater.getContext());
                    viewHolderSiteItem.ivArrow.setPadding(padding, padding, padding, padding);
                    viewHolderSiteItem.ivArrow.setVisibility(View.VISIBLE);
                } else {
                    viewHolderSiteItem.ivArrow.setVisibility(View.GONE);
                }
            }
        }

        // Known placeholder titles map to string resources, other titles are shown as they are,
        // and a null title is passed through to setText unchanged.
        if (track.getTitle() != null) {
            if (track.getTitle().equals("{CLSID-LBL-MUSIC-ARTISTS}")) {
                viewHolderSiteItem.tvTitle.setText(R.string.sonos_artists);
            } else if (track.getTitle().equals("{CLSID-LBL-MUSIC-ALBUMS}")) {
                viewHolderSiteItem.tvTitle.setText(R.string.sonos_albums);
            } else if (track.getTitle().equals("{CLSID-LBL-MUSIC-GENRES}")) {
                viewHolderSiteItem.tvTitle.setText(R.string.sonos_genres);
            } else if (track.getTitle().equals("{CLSID-LBL-MUSIC-COMPOSERS}")) {
                viewHolderSiteItem.tvTitle.setText(R.string.sonos_composers);
            } else if (track.getTitle().equals("{CLSID-LBL-MUSIC-TRACKS}")) {
                viewHolderSiteItem.tvTitle.setText(R.string.sonos_tracks);
            } else if (track.getTitle().equals("{CLSID-LBL-ALL}")) {
                viewHolderSiteItem.tvTitle.setText(R.string.sonos_all);
            } else {
                viewHolderSiteItem.tvTitle.setText(track.getTitle());
            }
        } else {
            viewHolderSiteItem.tvTitle.setText(track.getTitle());
        }

        // Shows "artist - album" when both are present, the non-empty one when one is present, and
        // hides the view when both are empty.
        if (TextUtils.isEmpty(track.getArtist()) && TextUtils.isEmpty(track.getAlbum())) {
            viewHolderSiteItem.tvSubTitle.setVisibility(View.GONE);
        } else {
            viewHolderSiteItem.tvSubTitle.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(track.getArtist()) && !TextUtils.isEmpty(track.getAlbum())) {
                viewHolderSiteItem.tvSubTitle.setText(track.getArtist() + " - " + track.getAlbum());
            } else if (!TextUtils.isEmpty(track.getArtist())) {
                viewHolderSiteItem.tvSubTitle.setText(track.getArtist());
            } else {
                viewHolderSiteItem.tvSubTitle.setText(track.getAlbum());
            }
        }

        String currentCover = track.getCover();
        // Clearing before each bind cancels a Glide request left from an earlier row on this
        // recycled view, so a late load cannot overwrite the image chosen below.
        Glide.with(layoutInflater.getContext()).clear(viewHolderSiteItem.ivThumb);
        if (!TextUtils.isEmpty(currentCover) && currentCover.contains("http")) {
            Glide.with(layoutInflater.getContext())
                    .load(currentCover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .placeholder(R.drawable.sonos_cover)
                    .into(viewHolderSiteItem.ivThumb);
        } else if (track.getId() != null) {
            // Browse categories without a cover URL get a fixed icon chosen by id; any other id
            // falls back to the generic cover.
            if (track.getId().equals("A:ALBUMARTIST")) {
                viewHolderSiteItem.ivThumb.setImageResource(R.drawable.sonos_albumartist);
            } else if (track.getId().equals("A:ALBUM")) {
                viewHolderSiteItem.ivThumb.setImageResource(R.drawable.sonos_album);
            } else if (track.getId().equals("A:GENRE")) {
                viewHolderSiteItem.ivThumb.setImageResource(R.drawable.sonos_genre);
            } else if (track.getId().equals("A:COMPOSER")) {
                viewHolderSiteItem.ivThumb.setImageResource(R.drawable.sonos_composer);
            } else if (track.getId().equals("A:TRACKS")) {
                viewHolderSiteItem.ivThumb.setImageResource(R.drawable.sonos_track);
            } else {
                viewHolderSiteItem.ivThumb.setImageResource(R.drawable.sonos_cover);
            }
        } else {
            viewHolderSiteItem.ivThumb.setImageResource(R.drawable.sonos_cover);
        }

        return convertView;
    }

    static class ViewHolderSiteItem {
        public View rlContainer;
        public TextView tvSubTitle;
        public TextView tvTitle;
        public ImageView ivThumb;
        public ImageView ivArrow;
        public ImageView ivRemove;
    }

    /**
     * Method allowing to notify that some data changed after a while.
     */
    protected void notifyDataSetChangedLater() {
        // Cancelling the pending runnable before reposting collapses bursts of calls into one
        // refresh 300 ms after the last one.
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
}
