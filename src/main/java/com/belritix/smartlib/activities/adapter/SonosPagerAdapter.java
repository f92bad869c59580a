/*
 * Backs a four-page ViewPager that controls one playback device, identified by device_key. The
 * pages are a queue, a content explorer, an equalizer and room groups. The pager's instantiateItem
 * adds only a placeholder page with a ViewStub. The public instantiateItem(int) must be called
 * after it to inflate that page's real layout once, wire its listeners and start its refresh.
 * Device changes run as AsyncTasks built from the hosting activity, and arriving lists replace
 * adapter contents. Track, play and equalizer state are cached in fields so values set before a
 * page exists are applied when it is inflated.
 */
package com.belritix.smartlib.activities.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.sonos.AddAndPlayTask;
import com.belritix.smartlib.asynchronous.sonos.AddFavoriteTask;
import com.belritix.smartlib.asynchronous.sonos.AddTrackInPlaylistTask;
import com.belritix.smartlib.asynchronous.sonos.DeleteFavoriteTask;
import com.belritix.smartlib.asynchronous.sonos.DeleteListTask;
import com.belritix.smartlib.asynchronous.sonos.GetSonosExplore;
import com.belritix.smartlib.asynchronous.sonos.GetSonosGroupsTask;
import com.belritix.smartlib.asynchronous.sonos.GetSonosPlaylistTask;
import com.belritix.smartlib.asynchronous.sonos.ListenEntryStreamTask;
import com.belritix.smartlib.asynchronous.sonos.MakeNewGroupTask;
import com.belritix.smartlib.asynchronous.sonos.RemoveTrackFromPlaylistTask;
import com.belritix.smartlib.asynchronous.sonos.ReorderTrackTask;
import com.belritix.smartlib.asynchronous.sonos.SetCurrentTrackNumberTask;
import com.belritix.smartlib.model.SonosGroup;
import com.belritix.smartlib.model.SonosTrack;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SonosPagerAdapter extends PagerAdapter {

    /**
     * Explorer ids and paths are classified by their leading characters, using substring checks of
     * exactly each constant's length. The radio constant is the favorite constant followed by "2",
     * so any id matching it also passes the three-character favorite check in showDialogOptions.
     */
    public static String SONOS_EXPLORE_PREFIX_LIBRARY = "A:";
    public static String SONOS_EXPLORE_PREFIX_PLAYSLIST = "SQ:";
    public static String SONOS_EXPLORE_PREFIX_SEARCH = "SC:";
    public static String SONOS_EXPLORE_PREFIX_FAVORITE = "FV:";
    public static String SONOS_EXPLORE_PREFIX_RADIO = "FV:2";
    public static String SONOS_EXPLORE_PREFIX_INPUT = "IN:";
    public static String SONOS_EXPLORE_PREFIX_TRACK = "S:";
    /* package */ int[] layouts = new int[]{
            R.layout.sonos_panel_pager_stub,
            R.layout.sonos_panel_pager_stub,
            R.layout.sonos_panel_pager_stub,
            R.layout.sonos_panel_pager_stub,
    };
    /**
     * Each of these is set by the pager's instantiateItem for positions 0 to 3 and stays null
     * until then. While a stub is null, instantiateItem(int) skips inflating that page.
     */
    private ViewStub vsContainerPlaylist;
    private ViewStub vsContainerExplorer;
    private ViewStub vsContainerEqualizer;
    private ViewStub vsContainerGroups;
    private Context context;

    /**
     * Key of the controlled device, passed to the queue, explorer, reorder, remove and play tasks
     * and to the groups adapter.
     */
    private String device_key;
    /**
     * Built by buildController when the queue page is inflated, and used as both the float-view
     * manager and the touch listener of lvPlaylist.
     */
    private DragSortController controller;

    private DragSortListView lvPlaylist;
    /**
     * Null until the queue page is inflated. The track number, track type and play state setters
     * check it; while it is null they only update the cached fields.
     */
    private SonosPlaylistAdapter playlistAdapter;
    private ImageButton ibPlaylistClear;
    private ImageButton ibPlaylistEdit;

    private DragSortListView lvExplorer;
    private SonosPlaylistAdapter explorerAdapter;
    private ImageButton ibLibrary;
    private ImageButton ibPlaylists;
    private ImageButton ibInput;
    private ImageButton ibFavorites;
    private ImageView ivBackExplorer;

    private ImageView ivDecrementBass;
    private ImageView ivIncrementBass;
    private SeekBar sbBass;

    private ImageView ivDecrementTreble;
    private ImageView ivIncrementTreble;
    private SeekBar sbTreble;

    private TextView tvDecrementBalance;
    private TextView tvIncrementBalance;
    private SeekBar sbBalance;

    private CompoundButton cbLoudness;
    private Button bInit;

    private DragSortListView lvGroup;
    private SonosGroupsAdapter groupsAdapter;
    private ImageButton ibPauseAllGroups;

    /**
     * The latest instance of each task is kept so a refresh or action can cancel an unfinished one
     * before starting its replacement.
     */
    private GetSonosPlaylistTask getSonosPlaylistTask;
    private AddAndPlayTask addAndPlayTask;
    private AddTrackInPlaylistTask addTrackInPlaylistTask;
    private DeleteListTask deleteListTask;
    private AddFavoriteTask addFavoriteTask;
    private DeleteFavoriteTask deleteFavoriteTask;
    private ListenEntryStreamTask listenEntryStreamTask;
    private GetSonosExplore getSonosExploreTask;

    /**
     * Created with the queue page and reused for every edit session; actionMode holds the session
     * currently open, if any.
     */
    private EditActionMode editActionMode;
    private ActionMode actionMode;

    /**
     * These flags are only stored and exposed through their getters and setters. The queue actions
     * below clear the playlist flag, and nothing in this class sets any flag to true.
     */
    private boolean _panelPlaylistLoaded;
    private boolean _panelExplorerLoaded;
    private boolean _panelGroupsLoaded;

    /**
     * Current and previous explorer paths, both starting at the library root. setExplorerPath
     * shifts the current value into the previous one, which the back button restores when leaving
     * a search.
     */
    private String _prev_explorer_path = SONOS_EXPLORE_PREFIX_LIBRARY;
    private String _explorer_path = SONOS_EXPLORE_PREFIX_LIBRARY;

    private OnBassChangedListener listenerBass;
    private OnTrebleChangedListener listenerTreble;
    private OnBalanceChangedListener listenerBalance;
    private OnLoudnessChangedListener listenerLoudness;

    /**
     * Shared by all three seek bars and the loudness box. A drag or button press clears it, and
     * the delayed report task sets it again. setBass, setTreble, setBalance and setLoudness only
     * touch the controls while it is true.
     */
    private boolean authorizeRefresh = true;
    /**
     * Cached equalizer values, applied to the controls when the equalizer page is inflated. The
     * defaults 10, 10 and 100 are the same values the reset button writes.
     */
    private Integer bass = 10;
    private Integer treble = 10;
    private Integer balance = 100;
    private boolean isLoudness;

    /**
     * 1-based position of the current track in the queue, since the drop and remove listeners
     * compare it with the row index plus one. It is 0 until a value is set.
     */
    private Integer currentTrackNumber = 0;
    private String currentTrackType;
    private boolean isPlaying;
    private MakeNewGroupTask makeNewGroupTask;
    private GetSonosGroupsTask getSonosGroupsTask;
    /**
     * Reorders the local queue at once, keeps the current-track highlight on the same song, then
     * sends the move to the device.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A row dropped where it started changes nothing, so no redraw or reorder task is
            // sent.
            if (from == to) {
                return;
            }

            // Row indexes here are 0-based. The item is taken out and reinserted locally so the
            // list shows the new order without waiting for the device.
            SonosTrack item = playlistAdapter.getItem(from);
            playlistAdapter.remove(item, from);
            playlistAdapter.insert(item, to);

            // Keep the highlight on the same song. If the moved row was the current track, the
            // highlight follows it. Moving down from row 1 to row 4 with track 3 current makes it
            // track 2. Moving up from row 4 to row 1 with track 3 current makes it track 4. Only
            // tracks between the two ends, including the one at the drop row, shift.
            if (currentTrackNumber == from + 1) {
                setCurrentTrackNumber(to + 1);
            } else {
                if (currentTrackNumber > from + 1 && currentTrackNumber <= to + 1) {
                    // si en bas
                    setCurrentTrackNumber(currentTrackNumber - 1);
                } else if (currentTrackNumber < from + 1 && currentTrackNumber >= to + 1) {
                    // si en haut
                    setCurrentTrackNumber(currentTrackNumber + 1);
                } else {
                    // Moves outside the current track's range still need a redraw of the moved
                    // rows. The branches above hand a new number to the playlist adapter instead.
                    playlistAdapter.notifyDataSetChanged();
                }
            }

            // For a downward move, the target sent to the device is one past the drop row. Moving
            // row 0 to row 3 sends positions 1 and 5, while moving row 3 to row 0 sends 4 and 1
            // unchanged. The local list above was already updated with the unadjusted index.
            if (from + 1 < to + 1) {
                to++;
            }

            // The context must be an AppCompatActivity, because every task in this class is built
            // from this cast.
            ReorderTrackTask reorderTrackTask = new ReorderTrackTask(
                    (AppCompatActivity) context, device_key, from + 1, to + 1
            );
            reorderTrackTask.execute();
        }
    };
    /**
     * True while a bass button is held; the bass repeat runnables stop as soon as it turns false.
     */
    private boolean touchedBass = false;
    private Timer incrementationBassTimer;
    /**
     * Created without a looper argument, so it posts the repeat runnables to the looper of the
     * thread that constructed the adapter.
     */
    private Handler incrementationBassHandler = new Handler();
    /**
     * Adds one bass step every 200 ms while the button is held, stopping at the seek bar's
     * maximum. It first cancels any pending report, so a report scheduled by an earlier release
     * cannot fire in the middle of a long hold.
     */
    private Runnable updateIncrementBass = new Runnable() {
        @Override
        public void run() {
            if (incrementationBassTimer != null) incrementationBassTimer.cancel();
            if (incrementationBassTimerTask != null) incrementationBassTimerTask.cancel();

            if (touchedBass && sbBass.getProgress() < sbBass.getMax()) {
                sbBass.setProgress(sbBass.getProgress() + 1);
                incrementationBassHandler.postDelayed(this, 200);
            }
        }
    };

    private boolean touchedTreble = false;
    /**
     * Same as updateIncrementBass but steps bass down, stopping at 0.
     */
    private Runnable updateDecrementBass = new Runnable() {
        @Override
        public void run() {
            if (incrementationBassTimer != null) incrementationBassTimer.cancel();
            if (incrementationBassTimerTask != null) incrementationBassTimerTask.cancel();

            if (touchedBass && sbBass.getProgress() > 0) {
                sbBass.setProgress(sbBass.getProgress() - 1);
                incrementationBassHandler.postDelayed(this, 200);
            }
        }
    };
    private Timer incrementationTrebleTimer;
    private Handler incrementationTrebleHandler = new Handler();
    /**
     * Adds one treble step every 200 ms while held, up to the bar's maximum, and first cancels any
     * pending treble report.
     */
    private Runnable updateIncrementTreble = new Runnable() {
        @Override
        public void run() {
            if (incrementationTrebleTimer != null) incrementationTrebleTimer.cancel();
            if (incrementationTrebleTimerTask != null) incrementationTrebleTimerTask.cancel();

            if (touchedTreble && sbTreble.getProgress() < sbTreble.getMax()) {
                sbTreble.setProgress(sbTreble.getProgress() + 1);
                incrementationTrebleHandler.postDelayed(this, 200);
            }
        }
    };
    private Timer incrementationBalanceTimer;
    /**
     * Steps treble down every 200 ms while held and stops at 0, with the same cancellation of a
     * pending report.
     */
    private Runnable updateDecrementTreble = new Runnable() {
        @Override
        public void run() {
            if (incrementationTrebleTimer != null) incrementationTrebleTimer.cancel();
            if (incrementationTrebleTimerTask != null) incrementationTrebleTimerTask.cancel();

            if (touchedTreble && sbTreble.getProgress() > 0) {
                sbTreble.setProgress(sbTreble.getProgress() - 1);
                incrementationTrebleHandler.postDelayed(this, 200);
            }
        }
    };
    private Handler incrementationBalanceHandler = new Handler();
    private boolean touchedBalance = false;
    /**
     * Pending delayed reports, one per control. Each is replaced together with its Timer by the
     * matching onStopTrackingTouch call.
     */
    private TimerTask incrementationTrebleTimerTask;
    private TimerTask incrementationBassTimerTask;
    private TimerTask incrementationBalanceTimerTask;
    /**
     * Raises balance by one step every 200 ms while the increment label is held, capped at the
     * bar's maximum.
     */
    private Runnable updateIncrementBalance = new Runnable() {
        @Override
        public void run() {
            if (incrementationBalanceTimer != null) incrementationBalanceTimer.cancel();
            if (incrementationBalanceTimerTask != null) incrementationBalanceTimerTask.cancel();

            if (touchedBalance && sbBalance.getProgress() < sbBalance.getMax()) {
                sbBalance.setProgress(sbBalance.getProgress() + 1);
                incrementationBalanceHandler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Lowers balance by one step every 200 ms while the decrement label is held, stopping at 0.
     */
    private Runnable updateDecrementBalance = new Runnable() {
        @Override
        public void run() {
            if (incrementationBalanceTimer != null) incrementationBalanceTimer.cancel();
            if (incrementationBalanceTimerTask != null) incrementationBalanceTimerTask.cancel();

            if (touchedBalance && sbBalance.getProgress() > 0) {
                sbBalance.setProgress(sbBalance.getProgress() - 1);
                incrementationBalanceHandler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Called by the pause-all button on the groups page; while it is null, the button has no
     * effect.
     */
    private OnPauseAllGroupListener pauseListener = null;
    /**
     * Handles a click on a row's remove icon. It drops the row locally, shifts the current-track
     * number down if the removed row was above it, then asks the device to remove that 1-based
     * position. Removing row 1 (track 2) while track 5 is current makes track 4 current. Removing
     * the current track itself leaves the number as it was.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            SonosTrack item = playlistAdapter.getItem(which);
            playlistAdapter.remove(item, which);
            if (currentTrackNumber > which + 1) {
                setCurrentTrackNumber(currentTrackNumber - 1);
            } else {
                playlistAdapter.notifyDataSetChanged();
            }
            RemoveTrackFromPlaylistTask removeTrackFromPlaylistTask = new RemoveTrackFromPlaylistTask(
                    (AppCompatActivity) context, device_key, which + 1
            );
            removeTrackFromPlaylistTask.execute();
        }
    };

    /**
     * Only stores the arguments; views are created later by the two instantiateItem methods. The
     * context is cast to AppCompatActivity wherever tasks or action modes start, so it must be
     * one.
     */
    public SonosPagerAdapter(Context context, String device_key) {
        this.context = context;
        this.device_key = device_key;
    }


    /**
     * Receives the bass value one second after the user finishes adjusting, called from a
     * java.util.Timer thread rather than the UI thread.
     */
    public void setOnBassChangedListener(OnBassChangedListener listener) {
        listenerBass = listener;
    }

    /**
     * Receives the treble value after the one-second delayed report, on the treble Timer's thread.
     */
    public void setOnTrebleChangedListener(OnTrebleChangedListener listener) {
        listenerTreble = listener;
    }

    /**
     * Receives the balance value after the one-second delayed report, on the balance Timer's
     * thread.
     */
    public void setOnBalanceChangedListener(OnBalanceChangedListener listener) {
        listenerBalance = listener;
    }

    /**
     * Called on every change of the loudness check box, including changes made through
     * setLoudness, because setChecked notifies the listener when the state changes.
     */
    public void setOnLoudnessChangedListener(OnLoudnessChangedListener listener) {
        listenerLoudness = listener;
    }

    public void setOnPauseAllGroupListener(OnPauseAllGroupListener listener) {
        pauseListener = listener;
    }

    /**
     * Recording the previous path is what lets the back button return from a search. Each call
     * overwrites it, so only one step back is remembered.
     */
    private void setExplorerPath(String path) {
        _prev_explorer_path = _explorer_path;
        _explorer_path = path;
    }

    public boolean getPanelPlaylistLoaded() {
        return _panelPlaylistLoaded;
    }

    public void setPanelPlaylistLoaded(boolean loaded) {
        _panelPlaylistLoaded = loaded;
    }

    public boolean getPanelExplorerLoaded() {
        return _panelExplorerLoaded;
    }

    public void setPanelExplorerLoaded(boolean loaded) {
        _panelExplorerLoaded = loaded;
    }

    public boolean getPanelGroupsLoaded() {
        return _panelGroupsLoaded;
    }

    public void setPanelGroupsLoaded(boolean loaded) {
        _panelGroupsLoaded = loaded;
    }

    /**
     * Always updates the cache but moves the bar only when no adjustment is pending and the
     * equalizer page exists. During a drag the bar keeps the user's value, and before inflation
     * the cached value is applied later.
     */
    public void setBass(int value) {
        bass = value;
        if (authorizeRefresh && sbBass != null) sbBass.setProgress(value);
    }

    public void setTreble(int value) {
        treble = value;
        if (authorizeRefresh && sbTreble != null) sbTreble.setProgress(value);
    }

    public void setBalance(int value) {
        balance = value;
        if (authorizeRefresh && sbBalance != null) sbBalance.setProgress(value);
    }

    /**
     * Checking the box fires its change listener, so a differing value pushed here is also sent
     * back out through the loudness listener.
     */
    public void setLoudness(boolean isLoudness) {
        this.isLoudness = isLoudness;
        if (authorizeRefresh && cbLoudness != null) cbLoudness.setChecked(isLoudness);
    }

    /**
     * Caches the number and forwards it to the playlist adapter when the queue page exists. The
     * cached value is handed to the adapter when that page is inflated.
     */
    public void setCurrentTrackNumber(Integer currentTrackNumber) {
        if (this.currentTrackNumber == currentTrackNumber) return;
        this.currentTrackNumber = currentTrackNumber;

        if (playlistAdapter != null) {
            playlistAdapter.setCurrentTrackNumber(currentTrackNumber);
        }
    }

    /**
     * Caches the track type and forwards it to the playlist adapter when that adapter exists.
     */
    public void setCurrentTrackType(String currentTrackType) {
        if (this.currentTrackType == currentTrackType) return;
        this.currentTrackType = currentTrackType;

        if (playlistAdapter != null) {
            playlistAdapter.setCurrentTrackType(currentTrackType);
        }
    }

    /**
     * Caches the play state and forwards it to the playlist adapter when that adapter exists.
     */
    public void setIsPlaying(boolean isPlaying) {
        if (this.isPlaying == isPlaying) return;
        this.isPlaying = isPlaying;

        if (playlistAdapter != null) {
            playlistAdapter.setIsPlaying(isPlaying);
        }
    }

    /**
     * Called by the ViewPager. It inflates the shared stub layout, remembers that page's ViewStub
     * by position and adds the page to the pager at index 0. The returned layout is also the page
     * key checked by isViewFromObject. Real content appears only after instantiateItem(int) runs
     * for the same position.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the pager's addView below attaches it.
        ViewGroup layout = (ViewGroup) inflater.inflate(layouts[position], null);

        if (position == 0) {
            vsContainerPlaylist = (ViewStub) layout.findViewById(R.id.vsContainer);
        } else if (position == 1) {
            vsContainerExplorer = (ViewStub) layout.findViewById(R.id.vsContainer);
        } else if (position == 2) {
            vsContainerEqualizer = (ViewStub) layout.findViewById(R.id.vsContainer);
        } else if (position == 3) {
            vsContainerGroups = (ViewStub) layout.findViewById(R.id.vsContainer);
        }

        ((ViewPager) container).addView(layout, 0);

        return layout;
    }

    /**
     * On the first call for a position, inflates and wires that page's real content. The queue,
     * explorer and groups pages are refreshed on every call; the equalizer is not. While the pager
     * has not created the page its stub is null, so only the refresh runs. A ViewStub can be
     * inflated only once, and the null checks on the adapter or first view keep a second call from
     * inflating again.
     */
    public void instantiateItem(int position) {
        if (position == 0) {
            if (playlistAdapter == null && vsContainerPlaylist != null) {
                vsContainerPlaylist.setLayoutResource(R.layout.sonos_panel_pager1);
                ViewGroup stub = (ViewGroup) vsContainerPlaylist.inflate();

                lvPlaylist = (DragSortListView) stub.findViewById(R.id.lvPlaylist);
                ibPlaylistEdit = (ImageButton) stub.findViewById(R.id.ibPlaylistEdit);
                ibPlaylistClear = (ImageButton) stub.findViewById(R.id.ibPlaylistClear);

                // The new adapter receives the cached state at once, so a track number, type or
                // play state set before this page existed is shown.
                playlistAdapter = new SonosPlaylistAdapter(context);
                lvPlaylist.setAdapter(playlistAdapter);

                playlistAdapter.setCurrentTrackNumber(currentTrackNumber);
                playlistAdapter.setCurrentTrackType(currentTrackType);
                playlistAdapter.setIsPlaying(isPlaying);

                // DragSortListView needs the controller as both float-view manager and touch
                // listener for handle drags and click-to-remove to reach onDrop and onRemove.
                controller = buildController(lvPlaylist);
                lvPlaylist.setFloatViewManager(controller);
                lvPlaylist.setOnTouchListener(controller);
                lvPlaylist.setDropListener(onDrop);
                lvPlaylist.setRemoveListener(onRemove);
                // A normal tap asks the device to play that track. startEditMode removes this
                // listener, and EditActionMode installs a new one when editing ends.
                lvPlaylist.setOnItemClickListener(new ItemClick());

                ibPlaylistClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SonosPagerAdapter.this.deleteList();
                    }
                });

                ibPlaylistEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SonosPagerAdapter.this.startEditMode();
                    }
                });


                // Created here because startEditMode needs a callback, so editing requires this
                // page to be inflated first.
                editActionMode = new EditActionMode();
            }

            refreshPlaylist();
        } else if (position == 1) {
            if (explorerAdapter == null && vsContainerExplorer != null) {
                vsContainerExplorer.setLayoutResource(R.layout.sonos_panel_pager2);
                ViewGroup stub = (ViewGroup) vsContainerExplorer.inflate();

                lvExplorer = (DragSortListView) stub.findViewById(R.id.lvExplorer);
                // The explorer has its own SonosPlaylistAdapter instance, separate from the queue
                // adapter, so explorer results never touch the queue list.
                explorerAdapter = new SonosPlaylistAdapter(context);
                lvExplorer.setAdapter(explorerAdapter);

                ivBackExplorer = (ImageView) stub.findViewById(R.id.ivBackExplorer);
                ibLibrary = (ImageButton) stub.findViewById(R.id.ibLibrary);
                ibPlaylists = (ImageButton) stub.findViewById(R.id.ibPlaylists);
                ibInput = (ImageButton) stub.findViewById(R.id.ibInput);
                ibFavorites = (ImageButton) stub.findViewById(R.id.ibFavorites);

                ivBackExplorer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // a search goes back to the previous path, a library path goes up one level
                        if (_explorer_path == null) return;
                        if (_explorer_path.length() >= 3 && _explorer_path.substring(0, 3).equals(SONOS_EXPLORE_PREFIX_SEARCH)) {
                            setExplorerPath(_prev_explorer_path);
                            refreshExplorer();
                        } else if (!_explorer_path.equals(SONOS_EXPLORE_PREFIX_LIBRARY)
                                && _explorer_path.length() >= 2
                                && _explorer_path.substring(0, 2).equals(SONOS_EXPLORE_PREFIX_LIBRARY)
                                ) {
                            // A library path such as "A:X/Y" goes up to "A:X", and one with no
                            // slash such as "A:X" goes back to the root "A:". Paths under the
                            // other sources fall through both branches, so the button does nothing
                            // for them.
                            if (_explorer_path.lastIndexOf("/") == -1) {
                                setExplorerPath(SONOS_EXPLORE_PREFIX_LIBRARY);
                            } else {
                                setExplorerPath(_explorer_path.substring(0, _explorer_path.lastIndexOf("/")));
                            }
                            refreshExplorer();
                        }
                    }
                });

                // Each source button resets the path to that source's root and reloads, which also
                // replaces the remembered previous path.
                ibLibrary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setExplorerPath(SONOS_EXPLORE_PREFIX_LIBRARY);
                        refreshExplorer();
                    }
                });

                ibPlaylists.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setExplorerPath(SONOS_EXPLORE_PREFIX_PLAYSLIST);
                        refreshExplorer();
                    }
                });

                ibInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setExplorerPath(SONOS_EXPLORE_PREFIX_INPUT);
                        refreshExplorer();
                    }
                });

                // The favorites button opens the radio prefix rather than the plain favorite one.
                ibFavorites.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setExplorerPath(SONOS_EXPLORE_PREFIX_RADIO);
                        refreshExplorer();
                    }
                });

                // Chooses an action by id prefix. Library items numbered -1 open the options
                // dialog, and other library items are folders that become the new path. Input
                // entries start streaming from the item's own device key, and search results are
                // added and played at once. Radio, playlist and track items open the options
                // dialog. Ids matching none of these prefixes get no action.
                lvExplorer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SonosTrack sonosTrack = explorerAdapter.getItem(position);
                        String sonosTrackId = sonosTrack.getId();
                        // Null ids are skipped. Each prefix test below checks the length first
                        // because substring throws on a shorter string.
                        if (sonosTrackId == null) return;

                        if (sonosTrackId.length() >= 2 && sonosTrackId.substring(0, 2).equals(SONOS_EXPLORE_PREFIX_LIBRARY)) {
                            if (sonosTrack.getNumber() == -1) {
                                showDialogOptions(sonosTrack);
                            } else {
                                setExplorerPath(sonosTrackId);
                                refreshExplorer();
                            }
                        } else if (sonosTrackId.length() >= 3 && sonosTrackId.substring(0, 3).equals(SONOS_EXPLORE_PREFIX_INPUT)) {
                            listenEntryStream(sonosTrack.getDeviceKey());
                        } else if (sonosTrackId.length() >= 3 && sonosTrackId.substring(0, 3).equals(SONOS_EXPLORE_PREFIX_SEARCH)) {
                            addAndPlay(sonosTrack);
                        } else if (
                                (sonosTrackId.length() >= 4 && sonosTrackId.substring(0, 4).equals(SONOS_EXPLORE_PREFIX_RADIO))
                                        || (sonosTrackId.length() >= 3 && sonosTrackId.substring(0, 3).equals(SONOS_EXPLORE_PREFIX_PLAYSLIST))
                                        || (sonosTrackId.length() >= 2 && sonosTrackId.substring(0, 2).equals(SONOS_EXPLORE_PREFIX_TRACK))
                                ) {
                            showDialogOptions(sonosTrack);
                        }
                    }
                });
            }

            refreshExplorer();
        } else if (position == 2) {
            // The first bass view serves as the marker that the equalizer page has already been
            // inflated.
            if (ivDecrementBass == null && vsContainerEqualizer != null) {
                vsContainerEqualizer.setLayoutResource(R.layout.sonos_panel_pager3);
                ViewGroup stub = (ViewGroup) vsContainerEqualizer.inflate();

                ivDecrementBass = (ImageView) stub.findViewById(R.id.ivDecrementBass);
                ivIncrementBass = (ImageView) stub.findViewById(R.id.ivIncrementBass);
                sbBass = (SeekBar) stub.findViewById(R.id.sbBass);

                ivDecrementTreble = (ImageView) stub.findViewById(R.id.ivDecrementTreble);
                ivIncrementTreble = (ImageView) stub.findViewById(R.id.ivIncrementTreble);
                sbTreble = (SeekBar) stub.findViewById(R.id.sbTreble);

                tvDecrementBalance = (TextView) stub.findViewById(R.id.tvDecrementBalance);
                tvIncrementBalance = (TextView) stub.findViewById(R.id.tvIncrementBalance);
                sbBalance = (SeekBar) stub.findViewById(R.id.sbBalance);

                cbLoudness = (CompoundButton) stub.findViewById(R.id.cbLoudness);

                bInit = (Button) stub.findViewById(R.id.bInit);

                // Applies the cached values so anything set before the page existed appears now.
                sbBass.setProgress(bass);
                sbTreble.setProgress(treble);
                sbBalance.setProgress(balance);
                cbLoudness.setChecked(isLoudness);

                // Dragging sends nothing while progress changes; the value goes out only after
                // release, through the one-second delayed report.
                sbBass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        authorizeRefresh = false;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        onStopTrackingTouchBass();
                    }
                });

                // A null click listener still makes the view clickable. With onTouch returning
                // false, a clickable view consumes ACTION_DOWN and so goes on receiving the
                // ACTION_UP that ends the repeat.
                ivDecrementBass.setOnClickListener(null);
                ivDecrementBass.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouchBass();
                                break;
                            case MotionEvent.ACTION_DOWN:
                                if (sbBass.getProgress() > 0) {
                                    authorizeRefresh = false;
                                    sbBass.setProgress(sbBass.getProgress() - 1);
                                    touchedBass = true;
                                    incrementationBassHandler.postDelayed(updateDecrementBass, 200);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                        }
                        return false;
                    }
                });

                // Same press-and-hold handling as the decrement button, stepping up until the
                // bar's maximum.
                ivIncrementBass.setOnClickListener(null);
                ivIncrementBass.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouchBass();
                                break;
                            case MotionEvent.ACTION_DOWN:
                                if (sbBass.getProgress() < sbBass.getMax()) {
                                    authorizeRefresh = false;
                                    sbBass.setProgress(sbBass.getProgress() + 1);
                                    touchedBass = true;
                                    incrementationBassHandler.postDelayed(updateIncrementBass, 200);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                        }
                        return false;
                    }
                });

                // Treble follows the bass pattern: it stays silent while dragging and is reported
                // one second after release.
                sbTreble.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        authorizeRefresh = false;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        onStopTrackingTouchTreble();
                    }
                });

                // The treble buttons repeat in the same way through the treble handler, runnables
                // and touched flag.
                ivDecrementTreble.setOnClickListener(null);
                ivDecrementTreble.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouchTreble();
                                break;
                            case MotionEvent.ACTION_DOWN:
                                if (sbTreble.getProgress() > 0) {
                                    authorizeRefresh = false;
                                    sbTreble.setProgress(sbTreble.getProgress() - 1);
                                    touchedTreble = true;
                                    incrementationTrebleHandler.postDelayed(updateDecrementTreble, 200);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                        }
                        return false;
                    }
                });

                ivIncrementTreble.setOnClickListener(null);
                ivIncrementTreble.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouchTreble();
                                break;
                            case MotionEvent.ACTION_DOWN:
                                if (sbTreble.getProgress() < sbTreble.getMax()) {
                                    authorizeRefresh = false;
                                    sbTreble.setProgress(sbTreble.getProgress() + 1);
                                    touchedTreble = true;
                                    incrementationTrebleHandler.postDelayed(updateIncrementTreble, 200);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                        }
                        return false;
                    }
                });

                // Balance follows the same delayed-report pattern as bass and treble.
                sbBalance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        authorizeRefresh = false;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        onStopTrackingTouchBalance();
                    }
                });

                // Balance uses text labels instead of images, with the same hold-to-repeat
                // handling.
                tvDecrementBalance.setOnClickListener(null);
                tvDecrementBalance.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouchBalance();
                                break;
                            case MotionEvent.ACTION_DOWN:
                                if (sbBalance.getProgress() > 0) {
                                    authorizeRefresh = false;
                                    sbBalance.setProgress(sbBalance.getProgress() - 1);
                                    touchedBalance = true;
                                    incrementationBalanceHandler.postDelayed(updateDecrementBalance, 200);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                        }
                        return false;
                    }
                });

                tvIncrementBalance.setOnClickListener(null);
                tvIncrementBalance.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouchBalance();
                                break;
                            case MotionEvent.ACTION_DOWN:
                                if (sbBalance.getProgress() < sbBalance.getMax()) {
                                    authorizeRefresh = false;
                                    sbBalance.setProgress(sbBalance.getProgress() + 1);
                                    touchedBalance = true;
                                    incrementationBalanceHandler.postDelayed(updateIncrementBalance, 200);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                        }
                        return false;
                    }
                });

                // Fires for user taps and for setChecked calls alike, and reports at once, with no
                // delay and no authorizeRefresh check.
                cbLoudness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (listenerLoudness != null) {
                            listenerLoudness.onLoudnessChangedListener(b);
                        }
                    }
                });

                // Reset writes the defaults to the bars and then reports all three through the
                // delayed path, so the listeners receive 10, 10 and 100 about one second later.
                bInit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sbBass.setProgress(10);
                        sbTreble.setProgress(10);
                        sbBalance.setProgress(100);
                        onStopTrackingTouchBass();
                        onStopTrackingTouchTreble();
                        onStopTrackingTouchBalance();
                    }
                });
            }
        } else if (position == 3) {
            if (groupsAdapter == null && vsContainerGroups != null) {
                vsContainerGroups.setLayoutResource(R.layout.sonos_panel_pager4);
                ViewGroup stub = (ViewGroup) vsContainerGroups.inflate();

                lvGroup = (DragSortListView) stub.findViewById(R.id.lvGroup);
                ibPauseAllGroups = (ImageButton) stub.findViewById(R.id.ibPauseAllGroups);

                groupsAdapter = new SonosGroupsAdapter(context, device_key);
                lvGroup.setAdapter(groupsAdapter);
                // The groups adapter asks for the room dialog through this listener, passing the
                // group the new grouping starts from.
                groupsAdapter.setOnNewGroupDialogRequestListener(new SonosGroupsAdapter.OnNewGroupDialogRequestListener() {
                    @Override
                    public void onNewGroupDialogRequestListener(ArrayList<SonosGroup> selectables, SonosGroup groupTemplate) {
                        showDialogGroup(selectables, groupTemplate);
                    }
                });

                ibPauseAllGroups.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pauseListener != null) {
                            pauseListener.onPauseAllGroupListener();
                        }
                    }
                });
            }

            // Groups are reloaded every time this page is instantiated, even when its views
            // already exist.
            refreshGroups();
        }
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    /**
     * instantiateItem returns the page layout itself as the key, so the view matches its key when
     * the two are equal.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    /**
     * Clears cover art on whichever of the two list adapters has been created.
     */
    public void clearCover() {
        if (playlistAdapter != null) playlistAdapter.clearCover();
        if (explorerAdapter != null) explorerAdapter.clearCover();
    }

    /**
     * Cancels an unfinished load before starting a new one. When the list arrives, it replaces the
     * queue adapter's contents, but only if the queue page has been inflated.
     */
    public void refreshPlaylist() {
        if (getSonosPlaylistTask != null && getSonosPlaylistTask.getStatus() != AsyncTask.Status.FINISHED) {
            getSonosPlaylistTask.cancel(true);
        }

        getSonosPlaylistTask = new GetSonosPlaylistTask((AppCompatActivity) context, device_key);
        getSonosPlaylistTask.setOnPlaylistReceivedListener(new GetSonosPlaylistTask.OnPlaylistReceivedListener() {
            @Override
            public void onPlaylistReceivedListener(ArrayList<SonosTrack> sonos_playlist) {
                if (playlistAdapter != null) playlistAdapter.setList(sonos_playlist);
            }
        });
        getSonosPlaylistTask.execute();
    }

    /**
     * Needs the queue page inflated. It ends any session already open, starts the action mode with
     * the edit callback, switches the adapter to edit display and enables dragging. The click and
     * long-click listeners are removed so taps during editing do not change the playing track.
     * EditActionMode puts the click listener back when the session ends.
     */
    public void startEditMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
        actionMode = ((AppCompatActivity) context).startSupportActionMode(editActionMode);
        actionMode.setTitle(context.getString(R.string.action_mode_edition));
        playlistAdapter.setEditMode(true);
        lvPlaylist.setOnItemClickListener(null);
        lvPlaylist.setOnItemLongClickListener(null);
        lvPlaylist.setDragEnabled(true);
    }

    /**
     * Ends the session; the restore work runs in EditActionMode.onDestroyActionMode.
     */
    public void stopEditMode() {
        if (actionMode != null) actionMode.finish();
    }

    /**
     * A drag starts from a row's ivArrow handle once the finger moves, and a click on ivRemove
     * removes the row, which then reaches onRemove.
     */
    private DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.ivArrow);
        controller.setClickRemoveId(R.id.ivRemove);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        controller.setRemoveMode(DragSortController.CLICK_REMOVE);
        return controller;
    }

    /**
     * Nothing is removed here, so every page view and the fields set by instantiateItem stay in
     * place for the adapter's lifetime.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    /**
     * Cancels every unfinished explorer-side task, including queue and favorite changes. Starting
     * any explorer action or refresh therefore stops a previous one that is still running.
     */
    private void cancelExplorerTask() {
        if (getSonosExploreTask != null && getSonosExploreTask.getStatus() != AsyncTask.Status.FINISHED) {
            getSonosExploreTask.cancel(true);
        }

        if (listenEntryStreamTask != null && listenEntryStreamTask.getStatus() != AsyncTask.Status.FINISHED) {
            listenEntryStreamTask.cancel(true);
        }

        if (addAndPlayTask != null && addAndPlayTask.getStatus() != AsyncTask.Status.FINISHED) {
            addAndPlayTask.cancel(true);
        }

        if (addTrackInPlaylistTask != null && addTrackInPlaylistTask.getStatus() != AsyncTask.Status.FINISHED) {
            addTrackInPlaylistTask.cancel(true);
        }

        if (deleteListTask != null && deleteListTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteListTask.cancel(true);
        }

        if (addFavoriteTask != null && addFavoriteTask.getStatus() != AsyncTask.Status.FINISHED) {
            addFavoriteTask.cancel(true);
        }

        if (deleteFavoriteTask != null && deleteFavoriteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteFavoriteTask.cancel(true);
        }
    }

    /**
     * Loads the entries under the current explorer path after cancelling older explorer work. When
     * they arrive, the list is replaced and the source buttons are updated to match the path.
     */
    public void refreshExplorer() {
        cancelExplorerTask();

        getSonosExploreTask = new GetSonosExplore((AppCompatActivity) context, device_key, _explorer_path);
        getSonosExploreTask.setOnExploreReceivedListener(new GetSonosExplore.OnExploreReceivedListener() {
            @Override
            public void onExploreReceivedListener(ArrayList<SonosTrack> sonos_playlist) {
                if (explorerAdapter != null) explorerAdapter.setList(sonos_playlist);

                checkMenuButtonSource();
            }
        });
        getSonosExploreTask.execute();
    }

    /**
     * Builds a choice dialog for an explorer item. Track, playlist and library items get the
     * standard choices. Favorite-prefixed items get the favorite choices, or two radio choices
     * when their track type is 1. Any other id gets a dialog with only a title. The switch indexes
     * follow the order of the string arrays, so both must change together. The id must not be
     * null.
     */
    private void showDialogOptions(final SonosTrack sonosTrack) {
        if (sonosTrack == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BelritixProgressDialog);

        // A title equal to this marker string is shown as the localized all label instead.
        if (sonosTrack.getTitle() != null && sonosTrack.getTitle().equals("{CLSID-LBL-ALL}")) {
            builder.setTitle(R.string.sonos_all);
        } else {
            builder.setTitle(sonosTrack.getTitle());
        }

        String sonosTrackId = sonosTrack.getId();
        // The && binds tighter than ||, so each prefix test is its own length-and-substring pair
        // and any one of the three selects the standard choices.
        if ((sonosTrackId.length() >= 2
                && sonosTrackId.substring(0, 2).equals(SONOS_EXPLORE_PREFIX_TRACK)
                || (sonosTrackId.length() >= 3 && sonosTrackId.substring(0, 3).equals(SONOS_EXPLORE_PREFIX_PLAYSLIST))
                || (sonosTrackId.length() >= 2 && sonosTrackId.substring(0, 2).equals(SONOS_EXPLORE_PREFIX_LIBRARY))
        )) {
            builder.setItems(
                    R.array.sonos_explorer_choices,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 plays the item, indexes 1 and 2 both call
                            // addTrackInPlaylist, 3 clears the queue and then plays the item, and
                            // 4 adds it to favorites.
                            switch (which) {
                                case 0:
                                    SonosPagerAdapter.this.addAndPlay(sonosTrack);
                                    break;
                                case 1:
                                    SonosPagerAdapter.this.addTrackInPlaylist(sonosTrack);
                                    break;
                                case 2:
                                    SonosPagerAdapter.this.addTrackInPlaylist(sonosTrack);
                                    break;
                                case 3:
                                    SonosPagerAdapter.this.deleteAndPlay(sonosTrack);
                                    break;
                                case 4:
                                    SonosPagerAdapter.this.addFavorite(sonosTrack);
                                    break;
                            }
                            dialog.cancel();
                        }
                    }
            );
        } else if (sonosTrackId.length() >= 3 && sonosTrackId.substring(0, 3).equals(SONOS_EXPLORE_PREFIX_FAVORITE)) {
            if (sonosTrack.getTrackType() != 1) {
                builder.setItems(
                        R.array.sonos_explorer_choices_fav,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same order as the standard choices, except index 4 removes the
                                // favorite instead of adding it.
                                switch (which) {
                                    case 0:
                                        SonosPagerAdapter.this.addAndPlay(sonosTrack);
                                        break;
                                    case 1:
                                        SonosPagerAdapter.this.addTrackInPlaylist(sonosTrack);
                                        break;
                                    case 2:
                                        SonosPagerAdapter.this.addTrackInPlaylist(sonosTrack);
                                        break;
                                    case 3:
                                        SonosPagerAdapter.this.deleteAndPlay(sonosTrack);
                                        break;
                                    case 4:
                                        SonosPagerAdapter.this.deleteFavorite(sonosTrack);
                                        break;
                                }
                                dialog.cancel();
                            }
                        }
                );
            } else {
                builder.setItems(
                        R.array.sonos_explorer_choices_radio,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Radio items offer only play and add to favorites.
                                switch (which) {
                                    case 0:
                                        SonosPagerAdapter.this.addAndPlay(sonosTrack);
                                        break;
                                    case 1:
                                        SonosPagerAdapter.this.addFavorite(sonosTrack);
                                        break;
                                }
                                dialog.cancel();
                            }
                        }
                );
            }
        }

        AlertDialog dialog = builder.create();
        dialog.show();

        // The title divider is looked up by its platform resource name after show(), because the
        // dialog's views exist only then. The null check covers themes that have no such view.
        View v = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (v != null) {
            v.setBackgroundColor(ContextCompat.getColor(context, R.color.belritix_sonos_grey_line));
        }
    }

    /**
     * Starts playing an input source: the adapter's device_key is the target and deviceKey is the
     * source device taken from the explorer item. The playlist flag is cleared like the other
     * queue actions.
     */
    public void listenEntryStream(String deviceKey) {
        cancelExplorerTask();

        _panelPlaylistLoaded = false;

        listenEntryStreamTask = new ListenEntryStreamTask((AppCompatActivity) context, device_key, deviceKey);
        listenEntryStreamTask.execute();
    }

    /**
     * Every queue-changing action follows the same steps: cancel explorer work, mark the playlist
     * as not loaded, then start its task.
     */
    public void addAndPlay(SonosTrack sonosTrack) {
        cancelExplorerTask();

        _panelPlaylistLoaded = false;

        addAndPlayTask = new AddAndPlayTask((AppCompatActivity) context, device_key, sonosTrack);
        addAndPlayTask.execute();
    }

    public void addTrackInPlaylist(SonosTrack sonosTrack) {
        cancelExplorerTask();

        _panelPlaylistLoaded = false;

        addTrackInPlaylistTask = new AddTrackInPlaylistTask((AppCompatActivity) context, device_key, sonosTrack);
        addTrackInPlaylistTask.execute();
    }

    /**
     * Chains two tasks. The queue is cleared first, and once DeleteListTask reports completion,
     * addAndPlay starts the item. addAndPlay runs cancelExplorerTask and clears the flag again,
     * just as a fresh call would.
     */
    public void deleteAndPlay(final SonosTrack sonosTrack) {
        cancelExplorerTask();

        _panelPlaylistLoaded = false;

        deleteListTask = new DeleteListTask((AppCompatActivity) context, device_key);
        deleteListTask.setOnListDeletedListener(new DeleteListTask.OnListDeletedListener() {
            @Override
            public void onListDeletedListener() {
                SonosPagerAdapter.this.addAndPlay(sonosTrack);
            }
        });
        deleteListTask.execute();
    }

    /**
     * Clears the queue and reloads it only after the delete task reports completion, so the list
     * reflects the device's state after the delete.
     */
    public void deleteList() {
        cancelExplorerTask();

        _panelPlaylistLoaded = false;

        deleteListTask = new DeleteListTask((AppCompatActivity) context, device_key);
        deleteListTask.setOnListDeletedListener(new DeleteListTask.OnListDeletedListener() {
            @Override
            public void onListDeletedListener() {
                SonosPagerAdapter.this.refreshPlaylist();
            }
        });
        deleteListTask.execute();
    }

    /**
     * Unlike the queue actions, the favorite actions leave the playlist flag as it is.
     */
    public void addFavorite(SonosTrack sonosTrack) {
        cancelExplorerTask();

        addFavoriteTask = new AddFavoriteTask((AppCompatActivity) context, device_key, sonosTrack);
        addFavoriteTask.execute();
    }

    public void deleteFavorite(SonosTrack sonosTrack) {
        cancelExplorerTask();

        deleteFavoriteTask = new DeleteFavoriteTask((AppCompatActivity) context, device_key, sonosTrack);
        deleteFavoriteTask.execute();
    }

    /**
     * Highlights the source button matching the current path, and needs the explorer page
     * inflated. Library and search paths both light the library button. A path matching no prefix,
     * such as the plain favorite prefix without the 2, leaves the icons as they were.
     */
    private void checkMenuButtonSource() {
        if (_explorer_path == null) return;

        if ((_explorer_path.length() >= 2 && _explorer_path.substring(0, 2).equals(SONOS_EXPLORE_PREFIX_LIBRARY))
                || (_explorer_path.length() >= 3 && _explorer_path.substring(0, 3).equals(SONOS_EXPLORE_PREFIX_SEARCH))
        ) {
            ibLibrary.setImageResource(R.drawable.sonos_selector_library_on);
            ibPlaylists.setImageResource(R.drawable.sonos_selector_playlist_off);
            ibInput.setImageResource(R.drawable.sonos_selector_input_off);
            ibFavorites.setImageResource(R.drawable.sonos_selector_favorite_off);
        } else if (_explorer_path.length() >= 4 && _explorer_path.substring(0, 4).equals(SONOS_EXPLORE_PREFIX_RADIO)) {
            ibLibrary.setImageResource(R.drawable.sonos_selector_library_off);
            ibPlaylists.setImageResource(R.drawable.sonos_selector_playlist_off);
            ibInput.setImageResource(R.drawable.sonos_selector_input_off);
            ibFavorites.setImageResource(R.drawable.sonos_selector_favorite_on);
        } else if (_explorer_path.length() >= 3 && _explorer_path.substring(0, 3).equals(SONOS_EXPLORE_PREFIX_INPUT)) {
            ibLibrary.setImageResource(R.drawable.sonos_selector_library_off);
            ibPlaylists.setImageResource(R.drawable.sonos_selector_playlist_off);
            ibInput.setImageResource(R.drawable.sonos_selector_input_on);
            ibFavorites.setImageResource(R.drawable.sonos_selector_favorite_off);
        } else if (_explorer_path.length() >= 3 && _explorer_path.substring(0, 3).equals(SONOS_EXPLORE_PREFIX_PLAYSLIST)) {
            ibLibrary.setImageResource(R.drawable.sonos_selector_library_off);
            ibPlaylists.setImageResource(R.drawable.sonos_selector_playlist_on);
            ibInput.setImageResource(R.drawable.sonos_selector_input_off);
            ibFavorites.setImageResource(R.drawable.sonos_selector_favorite_off);
        }
    }

    /**
     * Ends a bass adjustment. It stops the hold repeat, then restarts a one-second timer whose
     * task re-enables refresh and reports the bar's value. Each call cancels the previous timer,
     * so quick repeated releases give one report: releases at 0 s and 0.5 s give a single report
     * at 1.5 s. The task runs on the Timer's own thread, not the UI thread.
     */
    public synchronized void onStopTrackingTouchBass() {
        touchedBass = false;
        if (incrementationBassHandler != null) {
            incrementationBassHandler.removeCallbacks(updateIncrementBass);
            incrementationBassHandler.removeCallbacks(updateDecrementBass);
        }

        if (incrementationBassTimer != null) incrementationBassTimer.cancel();
        if (incrementationBassTimerTask != null) incrementationBassTimerTask.cancel();
        // A cancelled java.util.Timer cannot schedule again, so each report gets a new Timer.
        incrementationBassTimer = new Timer();
        incrementationBassTimerTask = new TimerTask() {
            @Override
            public void run() {
                authorizeRefresh = true;

                if (listenerBass != null) {
                    listenerBass.onBassChangedListener(sbBass.getProgress());
                }
            }
        };

        incrementationBassTimer.schedule(incrementationBassTimerTask, 1000);
    }

    /**
     * Treble has its own timer, so bass and treble reports do not cancel each other.
     * authorizeRefresh is shared, though, so whichever report fires first re-enables refresh for
     * all bars.
     */
    public synchronized void onStopTrackingTouchTreble() {
        touchedTreble = false;
        if (incrementationTrebleHandler != null) {
            incrementationTrebleHandler.removeCallbacks(updateIncrementTreble);
            incrementationTrebleHandler.removeCallbacks(updateDecrementTreble);
        }

        if (incrementationTrebleTimer != null) incrementationTrebleTimer.cancel();
        if (incrementationTrebleTimerTask != null) incrementationTrebleTimerTask.cancel();
        incrementationTrebleTimer = new Timer();
        incrementationTrebleTimerTask = new TimerTask() {
            @Override
            public void run() {
                authorizeRefresh = true;

                if (listenerTreble != null) {
                    listenerTreble.onTrebleChangedListener(sbTreble.getProgress());
                }
            }
        };

        incrementationTrebleTimer.schedule(incrementationTrebleTimerTask, 1000);
    }

    /**
     * Balance version of the same one-second delayed report, with its own timer.
     */
    public synchronized void onStopTrackingTouchBalance() {
        touchedBalance = false;
        if (incrementationBalanceHandler != null) {
            incrementationBalanceHandler.removeCallbacks(updateIncrementBalance);
            incrementationBalanceHandler.removeCallbacks(updateDecrementBalance);
        }

        if (incrementationBalanceTimer != null) incrementationBalanceTimer.cancel();
        if (incrementationBalanceTimerTask != null) incrementationBalanceTimerTask.cancel();
        incrementationBalanceTimer = new Timer();
        incrementationBalanceTimerTask = new TimerTask() {
            @Override
            public void run() {
                authorizeRefresh = true;

                if (listenerBalance != null) {
                    listenerBalance.onBalanceChangedListener(sbBalance.getProgress());
                }
            }
        };

        incrementationBalanceTimer.schedule(incrementationBalanceTimerTask, 1000);
    }

    /**
     * Returns null until the groups page has been inflated.
     */
    public ArrayMap<String, ArrayList<SonosGroup>> getGroupList() {
        if (groupsAdapter != null) {
            return groupsAdapter.getList();
        }

        return null;
    }

    /**
     * Cancels an unfinished group load before starting another. Unlike the other loads, this task
     * is built without the device key.
     */
    public void refreshGroups() {
        if (getSonosGroupsTask != null && getSonosGroupsTask.getStatus() != AsyncTask.Status.FINISHED) {
            getSonosGroupsTask.cancel(true);
        }

        getSonosGroupsTask = new GetSonosGroupsTask((AppCompatActivity) context);
        getSonosGroupsTask.setOnGroupsReceivedListener(new GetSonosGroupsTask.OnGroupsReceivedListener() {
            @Override
            public void onGroupsReceivedListener(ArrayMap<String, ArrayList<SonosGroup>> sonos_groups) {
                if (groupsAdapter != null) groupsAdapter.setList(sonos_groups);
            }
        });
        getSonosGroupsTask.execute();
    }

    /**
     * Lists every room of every group as a multi-choice item, pre-checking rooms whose coordinator
     * is the template's device. On OK, it creates a group from the checked rooms. Two groups of
     * two rooms and one room give three items. The arrays are parallel, so index i in the keys,
     * labels and checks is the same room.
     */
    private void showDialogGroup(ArrayList<SonosGroup> selectables, final SonosGroup groupTemplate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BelritixProgressDialog);

        int totalGroup = 0;
        for (int i = 0; i < groupsAdapter.getCount(); i++) {
            totalGroup += groupsAdapter.getItem(i).size();
        }

        final String[] deviceKeys = new String[totalGroup];
        final String[] sonosLabels = new String[totalGroup];
        final boolean[] checkedItems = new boolean[totalGroup];

        int iSelectable = 0;
        for (int i = 0; i < groupsAdapter.getCount(); i++) {
            for (SonosGroup s : groupsAdapter.getItem(i)) {
                deviceKeys[iSelectable] = s.getDeviceKey();
                sonosLabels[iSelectable] = s.getSonosLabel();
                // Each room's coordinator key must be non-null, because equals is called on it.
                checkedItems[iSelectable] = s.getCoordinatorKey().equals(groupTemplate.getDeviceKey());
                iSelectable++;
            }
        }

        builder.setTitle(R.string.sonos_group_rooms)
                .setMultiChoiceItems(
                        sonosLabels,
                        checkedItems,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // The array handed to the dialog is updated here so the OK handler
                                // reads the current choices.
                                checkedItems[which] = isChecked;
                            }
                        }
                )
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        List<String> deviceKeysList = new ArrayList<>();
                        for (int i = 0; i < checkedItems.length; i++) {
                            if (checkedItems[i]) deviceKeysList.add(deviceKeys[i]);
                        }
                        // An empty selection reaches makeNewGroup, which ignores it.
                        makeNewGroup(deviceKeysList);
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        View v = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (v != null) {
            v.setBackgroundColor(ContextCompat.getColor(context, R.color.belritix_sonos_grey_line));
        }
    }

    /**
     * Does nothing for an empty list. Otherwise it cancels any unfinished grouping task, starts a
     * new one and reloads the groups when the group is done.
     */
    public void makeNewGroup(List<String> deviceKeysList) {
        if (deviceKeysList.size() == 0) return;

        if (makeNewGroupTask != null && makeNewGroupTask.getStatus() != AsyncTask.Status.FINISHED) {
            makeNewGroupTask.cancel(true);
        }

        makeNewGroupTask = new MakeNewGroupTask((AppCompatActivity) context, deviceKeysList);
        makeNewGroupTask.setOnGroupDoneListener(new MakeNewGroupTask.OnGroupDoneListener() {
            @Override
            public void onGroupDoneListener() {
                refreshGroups();
            }
        });
        makeNewGroupTask.execute();
    }

    /**
     * Callback for the queue edit session. It lets the mode start with an empty menu and handles
     * no actions. On exit it turns off edit display and dragging and restores the tap-to-play
     * listener.
     */
    private final class EditActionMode implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            playlistAdapter.setEditMode(false);
            lvPlaylist.setDragEnabled(false);
            // A fresh ItemClick replaces the listener cleared by startEditMode, so taps play
            // tracks again after editing.
            lvPlaylist.setOnItemClickListener(new ItemClick());
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

    /**
     * A tap asks the device to play the tapped track, using the number stored in the track rather
     * than the row position.
     */
    private class ItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            SonosTrack sonosTrack = SonosPagerAdapter.this.playlistAdapter.getItem(position);

            SetCurrentTrackNumberTask setCurrentTrackNumberTask = new SetCurrentTrackNumberTask(
                    (AppCompatActivity) SonosPagerAdapter.this.context, SonosPagerAdapter.this.device_key, sonosTrack.getNumber()
            );
            setCurrentTrackNumberTask.execute();
        }
    }


    /**
     * Receives the bass seek bar's progress after an adjustment ends.
     */
    public interface OnBassChangedListener {
        void onBassChangedListener(Integer bass);
    }

    /**
     * Receives the treble seek bar's progress after an adjustment ends.
     */
    public interface OnTrebleChangedListener {
        void onTrebleChangedListener(Integer treble);
    }

    /**
     * Receives the balance seek bar's progress after an adjustment ends.
     */
    public interface OnBalanceChangedListener {
        void onBalanceChangedListener(Integer balance);
    }

    /**
     * Receives each new state of the loudness check box.
     */
    public interface OnLoudnessChangedListener {
        void onLoudnessChangedListener(boolean isChecked);
    }

    /**
     * Triggered by the pause-all button on the groups page.
     */
    public interface OnPauseAllGroupListener {
        void onPauseAllGroupListener();
    }
}
