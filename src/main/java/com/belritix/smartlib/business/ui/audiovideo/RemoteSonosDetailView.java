/*
 * Builds a remote-control screen for a networked audio player: the view inflates a now-playing
 * layout, copies device states into cached fields in stateManagement, and pushes those fields onto
 * widgets in refreshViewImpl. User gestures become device commands through executeAction, and the
 * play, mute, next and previous buttons are enabled by the permission holder or by a demo session.
 * A side panel slides in over the controls to show one of four lazily inflated sections (queue,
 * explorer, equalizer, rooms), and each section's widgets are wired the first time it is shown.
 * Queue, explorer and group data come from AsyncTask subclasses whose callbacks fill adapters.
 * Equalizer changes are debounced through Handler repeats and one-second Timer sends, while
 * authorizeRefresh keeps incoming states from moving a slider the user is adjusting.
 */
package com.belritix.smartlib.business.ui.audiovideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.core.IOnBackPressedManager;
import com.belritix.helpers.MyBlurTransformation;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.SonosGroupsAdapter;
import com.belritix.smartlib.activities.adapter.SonosPlaylistAdapter;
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
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.SonosGroup;
import com.belritix.smartlib.model.SonosTrack;
import com.belritix.smartlib.model.StockedDevice;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import data.Session;

import holders.ActionPermHolder;
import holders.audiovideo.SonosActionPermHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

import net.business.coreservices.request.ExecuteOneActionRequest;
import net.request.BaseRequest;
import net.request.RequestArgs;
import net.request.RequestResponse;

/**
 * Each instance is bound to one stored device and its descriptor, both passed to the base class.
 * Cached playback and tone fields are written by stateManagement and read by refreshViewImpl and
 * the lazily built panels, so these fields are the only bridge between incoming state and widgets
 * that may not exist yet.
 */
public class RemoteSonosDetailView extends BaseDetailView {
    //Types
    public enum PanelRequest {COLLAPSED, PLAYLIST, GROUPS, PARAMETERS, EXPLORE}

    /**
     * Returned to the base class through getActionPermHolder. Its flags are read in
     * refreshViewAction to enable or grey out each transport button, and inside the play listener
     * to pick between pause, stop and play.
     */
    SonosActionPermHolder actionPermHolder = new SonosActionPermHolder();

    /**
     * Captured once in the constructor from the session. When true, song and artist come from the
     * two hard-coded demo entries, and stateManagement does not reset them to the unknown
     * placeholders.
     */
    private boolean isDemoMode;
    private View mainView;

    private ImageView ivLogo;
    private ImageView ivAlbum;
    private ImageView ivBackgroundBlurred;
    private View vBackgroundColor;
    private TextView tvSong, tvArtist;
    private ImageButton ibPlay, ibPrevious, ibNext, ibPlaylist, ibGroups, ibParams, ibExplore, ibSound, ibRandom, ibCycle;
    private SeekBar sbSound;

    private View vPanel;
    /**
     * Parallel lists read by changeSong. In demo mode they hold two entries indexed by
     * currentSong. Otherwise stateManagement keeps one entry in each: the unknown placeholder,
     * replaced by the title or artist state when the device reports one.
     */
    private ArrayList<String> listSongs = new ArrayList<String>();
    private ArrayList<String> listArtists = new ArrayList<String>();

    /**
     * Index into listSongs and listArtists in demo mode. toggleSong keeps it at 0 or 1.
     */
    private int currentSong;

    /**
     * Tone values are stored in slider units, not device units. Bass and treble are offset by +10,
     * so the default 10 is a device value of 0. Balance is passed through unchanged, with 100 as
     * its default. currentTrackNumber is 1-based, matching the drop and remove arithmetic further
     * down.
     */
    private Integer bass = 10, treble = 10, balance = 100, currentTrackNumber = 0;
    private String currentTrackType, coverLinkUrl, coverLinkUrlLoaded;
    private boolean isMute, isPlaying, isRepeat, isRandom, isLoudness;
    private CompoundButton cbLoudness;

    //Panel views (lazy loading)
    private PanelRequest panelRequest = PanelRequest.COLLAPSED;
    /**
     * True only after an expand animation has ended, and false again after a collapse animation
     * ends. doClick, the back-press handler and checkMenuButtonSource read it to decide between
     * expanding, collapsing or just switching the requested section.
     */
    private boolean panelExpanded;
    /**
     * Set when an animation starts and cleared in onAnimationEnd, so a second toggle while the
     * panel is sliding is ignored rather than stacking animations.
     */
    private boolean panelMoving;

    /**
     * Remember the drawable last applied to each menu button, so checkMenuButtonSource calls
     * setImageResource only when a button's picture actually changes.
     */
    private int ibPlaylistRessource = R.drawable.sonos_selector_playlist_off, ibGroupsResource = R.drawable.sonos_selector_group_off,
            ibParamsResource = R.drawable.sonos_selector_params_off, ibExploreResource = R.drawable.sonos_selector_library_off;

    /**
     * Stays null until the playlist stub is inflated on first expansion. The containers for the
     * other panels follow the same rule, and the null check in togglePanel is what prevents
     * inflating a ViewStub twice.
     */
    private View vsContainerPlaylistOverlayed = null;
    private DragSortListView lvPlaylist;
    private ImageButton ibPlaylistEdit;
    private ImageButton ibPlaylistClear;
    private SonosPlaylistAdapter playlistAdapter;
    private EditActionMode editActionMode;
    private ActionMode actionMode;
    private DragSortController controller;


    private View vsContainerExplorerOverlayed = null;
    private DragSortListView lvExplorer;
    private ImageView ivBackExplorer;
    private ImageButton ibLibrary, ibPlaylists, ibInput, ibFavorites;
    private SonosPlaylistAdapter explorerAdapter;
    /**
     * Current explorer location and the one before the last setExplorerPath call. The back button
     * uses the previous value only for paths starting with "SC:", and walks up by '/' segments for
     * library paths.
     */
    private String _prev_explorer_path = SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY, _explorer_path = SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY;
    /**
     * Shared by all three equalizer sliders and the loudness switch. It is set false when the user
     * starts changing a control, so setBass, setTreble, setBalance and setLoudness skip incoming
     * values. It is set true again when a delayed send runs or when the view detaches.
     */
    private boolean authorizeRefresh = true;

    private View vsContainerEqualizerOverlayed = null;
    private ImageView ivDecrementBass, ivIncrementBass;
    private SeekBar sbBass;
    private ImageView ivDecrementTreble, ivIncrementTreble;
    private SeekBar sbTreble;
    private TextView tvDecrementBalance, tvIncrementBalance;
    private SeekBar sbBalance;
    private Button bInit;


    private View vsContainerGroupsOverlayed = null;
    private DragSortListView lvGroup;
    private ImageButton ibPauseAllGroups;
    private SonosGroupsAdapter groupsAdapter;

    //Async
    private GetSonosPlaylistTask getSonosPlaylistTask;
    /**
     * Kept as a field so cancelExplorerTask can cancel an unfinished browse before a new explorer
     * request starts. The task fields after it are held for the same reason.
     */
    private GetSonosExplore getSonosExploreTask;
    private ListenEntryStreamTask listenEntryStreamTask;
    private AddAndPlayTask addAndPlayTask;
    private AddTrackInPlaylistTask addTrackInPlaylistTask;
    private DeleteListTask deleteListTask;
    private AddFavoriteTask addFavoriteTask;
    private DeleteFavoriteTask deleteFavoriteTask;
    private GetSonosGroupsTask getSonosGroupsTask;
    private MakeNewGroupTask makeNewGroupTask;

    //Handler
    private Handler incrementationBassHandler = new Handler();
    /**
     * Press-and-hold state for the bass buttons. The repeating runnable keeps stepping only while
     * this is true, and onStopTrackingTouchBass clears it on release. The treble and balance
     * fields below follow the same pattern with their own Handler, Timer and TimerTask.
     */
    private boolean touchedBass = false;
    private Timer incrementationBassTimer;
    private TimerTask incrementationBassTimerTask;
    private Handler incrementationTrebleHandler = new Handler();
    private boolean touchedTreble = false;
    private Timer incrementationTrebleTimer;
    private TimerTask incrementationTrebleTimerTask;
    private Handler incrementationBalanceHandler = new Handler();
    private boolean touchedBalance = false;
    private Timer incrementationBalanceTimer;
    private TimerTask incrementationBalanceTimerTask;
    /**
     * onLayout re-applies the panel position only when this is false, and resets it to true right
     * after.
     */
    private boolean flag = true;

    /**
     * Detaching stops all three press-and-hold repeats, then flushes any tone value still waiting
     * for its one-second delayed send so the last adjustment is not lost. It also re-opens
     * refreshes so the next attachment shows device state again.
     */
    @Override
    protected void onDetachedFromWindow() {
        incrementationBassHandler.removeCallbacksAndMessages(null);
        incrementationTrebleHandler.removeCallbacksAndMessages(null);
        incrementationBalanceHandler.removeCallbacksAndMessages(null);
        sendPendingAndStop(incrementationBassTimerTask, incrementationBassTimer);
        sendPendingAndStop(incrementationTrebleTimerTask, incrementationTrebleTimer);
        sendPendingAndStop(incrementationBalanceTimerTask, incrementationBalanceTimer);
        authorizeRefresh = true;
        super.onDetachedFromWindow();
    }

    /** A value still waiting for its delayed send goes out now, then the timer's thread ends. */
    static void sendPendingAndStop(TimerTask task, Timer timer) {
        // TimerTask.cancel returns true when it stopped a scheduled run that had not yet happened,
        // so run() is called here, on the caller's thread, exactly for a pending value. A task
        // that already ran or was cancelled returns false and is not repeated.
        if (task != null && task.cancel())
            task.run();
        if (timer != null)
            timer.cancel();
    }

    /**
     * Lets the base class fill the permission flags used by refreshViewAction.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    /**
     * Order matters here: permissions are loaded before the layout is inflated, every top-level
     * widget is looked up before refreshView and refreshViewAction read them, and the demo lists
     * are seeded before changeSong indexes into them.
     */
    public RemoteSonosDetailView(StockedDevice device, DeviceDescriptor deviceModel, Context context) {
        super(device, deviceModel, context);
        //init call (for actions)
        authorizationManagement();

        // The base application's type check picks between two layouts. Both must provide the same
        // ids, because all lookups below are shared.
        if (Global.getBaseApplication(getActivity()).isGrandstreamType()) {
            this.addView(LayoutInflater.from(context).inflate(R.layout.control_sonos_grandstream, null));
        } else {
            this.addView(LayoutInflater.from(context).inflate(R.layout.control_sonos, null));
        }

        mainView = this;

        this.setBackgroundColor(Color.TRANSPARENT);
        // Sets the demo flag from the session.
        if (Session.getInstance().isDemo()) {
            isDemoMode = true;
        } else {
            isDemoMode = false;
        }

        ivLogo = (ImageView) mainView.findViewById(R.id.ivLogo);
        ivAlbum = (ImageView) mainView.findViewById(R.id.ivAlbum);
        ivBackgroundBlurred = (ImageView) mainView.findViewById(R.id.ivBackgroundBlurred);
        vBackgroundColor = mainView.findViewById(R.id.vBackgroundColor);
        tvSong = (TextView) mainView.findViewById(R.id.tvSong);
        tvArtist = (TextView) mainView.findViewById(R.id.tvArtist);

        ibPlay = (ImageButton) mainView.findViewById(R.id.ibPlay);
        ibPrevious = (ImageButton) mainView.findViewById(R.id.ibPrevious);
        ibNext = (ImageButton) mainView.findViewById(R.id.ibNext);
        ibPlaylist = (ImageButton) mainView.findViewById(R.id.ibPlaylist);
        ibGroups = (ImageButton) mainView.findViewById(R.id.ibGroups);
        ibParams = (ImageButton) mainView.findViewById(R.id.ibParams);
        ibExplore = (ImageButton) mainView.findViewById(R.id.ibExplore);
        ibSound = (ImageButton) mainView.findViewById(R.id.ibSound);
        ibRandom = (ImageButton) mainView.findViewById(R.id.ibRandom);
        ibCycle = (ImageButton) mainView.findViewById(R.id.ibCycle);

        sbSound = (SeekBar) mainView.findViewById(R.id.sbSound);

        vPanel = mainView.findViewById(R.id.vPanel);

        // Two demo entries at matching indexes: index 0 pairs the first song with the first
        // artist, and toggleSong flips between 0 and 1.
        if (isDemoMode) {
            listArtists.add("C2C");
            listArtists.add("Bobby McFerrin");
            listSongs.add("Down the road");
            listSongs.add("Don't Worry be Happy");
            currentSong = 0;
        }

        // Draws cached state onto the widgets through the base refresh, then binds the action
        // listeners according to current permissions.
        refreshView();
        refreshViewAction();
    }

    /**
     * After a layout pass, when flag is false, calls togglePanel with a zero duration and the
     * current expansion state, so the panel snaps to its position without a visible slide. flag is
     * then reset to true.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!flag) {
            flag = true;
            togglePanel(0L, panelExpanded);
        }
    }

    /**
     * Applies cached fields to the widgets. Tone and loudness go through the guarded setters, so a
     * slider the user is holding is left alone. Track number, track type and playing state are
     * forwarded to the playlist adapter if it exists.
     */
    @Override
    public void refreshViewImpl() {
        changeSong();
        setBass(bass);
        setTreble(treble);
        setBalance(balance);
        setLoudness(isLoudness);
        setCurrentTrackNumber(currentTrackNumber);
        setCurrentTrackType(currentTrackType);
        setIsPlaying(isPlaying);

        // The random and repeat pictures reflect the last reported device state, not the last tap.
        // A tap only sends a command, and the picture changes on the next state refresh.
        if (isRandom) {
            ibRandom.setImageResource(R.drawable.sonos_selector_random_on);
        } else {
            ibRandom.setImageResource(R.drawable.sonos_selector_random_off);
        }

        if (isRepeat) {
            ibCycle.setImageResource(R.drawable.sonos_selector_cycle_on);
        } else {
            ibCycle.setImageResource(R.drawable.sonos_selector_cycle_off);
        }

        // Each tap sends the opposite of the cached flag: with isRandom true the command is OFF,
        // and with it false the command is ON. The listeners are rebound on every refresh.
        ibRandom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAction(DevicePropertyEnum.RANDOM.toString(), isRandom ? DeviceActionEnum.OFF.toString() : DeviceActionEnum.ON.toString(), 0, null);
            }
        });
        ibCycle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAction(DevicePropertyEnum.REPEAT.toString(), isRepeat ? DeviceActionEnum.OFF.toString() : DeviceActionEnum.ON.toString(), 0, null);

            }
        });

        // The cover is reloaded only when the URL differs from the one last handed to Glide, so
        // repeated refreshes with the same cover do not restart both image loads. The sharp copy
        // fills the album view with a placeholder; the second copy is blurred for the background.
        if (getActivity() != null && (coverLinkUrlLoaded == null || !coverLinkUrlLoaded.equals(coverLinkUrl))) {
            coverLinkUrlLoaded = coverLinkUrl;
            Glide.with(getActivity()).load(coverLinkUrl).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().placeholder(R.drawable.sonos_cover).into(ivAlbum);
            Glide.with(getActivity()).load(coverLinkUrl).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new MyBlurTransformation(getActivity(), 20)).into(ivBackgroundBlurred);
        }
        // Picks a background colour resource depending on whether a cover URL is known.
        vBackgroundColor.setBackgroundResource(coverLinkUrl == null ? R.color.belritix_black_40 : R.color.black);
    }

    /**
     * Binds listeners that depend on permissions. Each transport button is either enabled at full
     * opacity with a listener, or disabled at half opacity with its listener removed, so a greyed
     * button cannot send anything.
     */
    @Override
    public void refreshViewAction() {
        // Volume is sent once, when the finger leaves the bar, with the bar's progress wrapped in
        // the args XML. For example, releasing at 35 sends a value of 35. Intermediate progress
        // changes send nothing.
        sbSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                executeAction(DevicePropertyEnum.VOLUME.toString(), DeviceActionEnum.AV.toString(), 0, "<args><arg><name>value</name><value>" + seekBar.getProgress() + "</value></arg></args>");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // The play button is usable if the session is a demo or any of play, pause or stop is
        // permitted.
        if (Session.getInstance().isDemo() ||
                actionPermHolder.actionPlayEnabled ||
                actionPermHolder.actionPauseEnabled ||
                actionPermHolder.actionStopEnabled) {
            ibPlay.setEnabled(true);
            ibPlay.setAlpha(1f);
            ibPlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While playing, pause is preferred and stop is the fallback. While stopped,
                    // only play is possible. If none of these is permitted, as can happen in a
                    // demo session, action stays null and nothing is sent.
                    String action = null;
                    if (isPlaying) {
                        if (actionPermHolder.actionPauseEnabled) {
                            action = "CLSID-DEVC-PROP-PAUSE";
                        } else if (actionPermHolder.actionStopEnabled) {
                            action = "CLSID-DEVC-PROP-STOP";
                        }
                    } else {
                        if (actionPermHolder.actionPlayEnabled) {
                            action = "CLSID-DEVC-PROP-PLAY";
                        }
                    }
                    if (action != null)
                        executeAction(action, DeviceActionEnum.AV.toString(), 0, null);
                }
            });
        } else {
            // Removing the listener as well as disabling the button keeps a permission change from
            // leaving an old listener bound.
            ibPlay.setEnabled(false);
            ibPlay.setAlpha(.5f);
            ibPlay.setOnClickListener(null);
        }

        // Mute sends a TOGGLE rather than an explicit value, so the device decides the new state
        // and the icon updates from the next STATE_MUTE.
        if (Session.getInstance().isDemo() || actionPermHolder.actionMuteToggleEnabled) {
            ibSound.setEnabled(true);
            ibSound.setAlpha(1f);
            ibSound.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction("CLSID-DEVC-PROP-MUTE", DeviceActionEnum.TOGGLE.toString(), 0, null);
                }
            });
        } else {
            ibSound.setEnabled(false);
            ibSound.setAlpha(.5f);
            ibSound.setOnClickListener(null);
        }

        // In demo mode, next and previous both flip the local demo song before sending. Outside
        // demo mode toggleSong does nothing and the title comes from the next state update.
        if (Session.getInstance().isDemo() || actionPermHolder.actionNextEnabled) {
            ibNext.setEnabled(true);
            ibNext.setAlpha(1f);
            ibNext.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSong();
                    executeAction("CLSID-DEVC-PROP-NEXT", DeviceActionEnum.AV.toString(), 0, null);
                }
            });
        } else {
            ibNext.setEnabled(false);
            ibNext.setAlpha(.5f);
            ibNext.setOnClickListener(null);
        }

        if (Session.getInstance().isDemo() || actionPermHolder.actionPreviousEnabled) {
            ibPrevious.setEnabled(true);
            ibPrevious.setAlpha(1f);
            ibPrevious.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSong();
                    executeAction("CLSID-DEVC-PROP-PREVIOUS", DeviceActionEnum.AV.toString(), 0, null);
                }
            });
        } else {
            ibPrevious.setEnabled(false);
            ibPrevious.setAlpha(0.5f);
            ibPrevious.setOnClickListener(null);
        }

        //Explore, Playlist ...
        ibPlaylist.setOnClickListener(new OnClickListener() {
            // The four menu buttons do not open panels directly. doClick records which section is
            // wanted and decides whether to slide the panel in or out.
            @Override
            public void onClick(View v) {
                doClick(PanelRequest.PLAYLIST);
            }
        });
        ibGroups.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(PanelRequest.GROUPS);
            }
        });
        ibParams.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(PanelRequest.PARAMETERS);
            }
        });
        ibExplore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(PanelRequest.EXPLORE);
            }
        });
    }

    /**
     * Swaps the demo index between 0 and 1 and redraws the titles. It has no effect outside demo
     * mode.
     */
    private void toggleSong() {
        if (isDemoMode) {
            if (currentSong == 0) {
                currentSong = 1;
            } else {
                currentSong = 0;
            }
            changeSong();
        }
    }

    /**
     * Outside demo mode it reads index 0, relying on stateManagement having left one entry in each
     * list.
     */
    private void changeSong() {
        if (isDemoMode) {
            tvSong.setText(listSongs.get(currentSong));
            tvArtist.setText(listArtists.get(currentSong));
        } else {
            tvSong.setText(listSongs.get(0));
            tvArtist.setText(listArtists.get(0));
        }
    }

    /**
     * Tapping the button of the open section collapses the panel. Tapping another button while the
     * panel is expanded only records the new request; the visible containers are not switched
     * here. When collapsed, the panel expands and onAnimationStart builds the requested section.
     */
    private void doClick(PanelRequest request) {
        if (panelExpanded && this.panelRequest == request) {
            togglePanel();
        } else {
            this.panelRequest = request;
            if (!panelExpanded)
                togglePanel();
        }
    }

    /**
     * Default toggle with a 300 ms slide.
     */
    public void togglePanel() {
        togglePanel(300L);
    }

    /**
     * Inverts the current expansion state with the given duration.
     */
    public void togglePanel(long delay) {
        togglePanel(delay, !panelExpanded);
    }

    /**
     * Slides vPanel horizontally by its own width: from off-screen right to 0 when expanding, and
     * back when collapsing. Work is split between the animation callbacks: onAnimationStart
     * inflates and shows the section so it slides in with content, and onAnimationEnd updates
     * state and loads remote data.
     */
    public void togglePanel(long delay, final boolean expand) {
        // While an animation runs, further calls return at once, so rapid taps cannot start
        // overlapping slides.
        if (panelMoving) return;

        panelMoving = true;

        TranslateAnimation ta;
        if (expand) {
            //collapse ----> expand
            ta = new TranslateAnimation(vPanel.getWidth(), 0, 0, 0);
        } else {
            //expand ----> collapse
            panelRequest = PanelRequest.COLLAPSED;
            // Collapsing resets the request to COLLAPSED before the animation, so a later expand
            // needs a fresh request from doClick.
            ta = new TranslateAnimation(0, vPanel.getWidth(), 0, 0);
        }
        ta.setInterpolator(new DecelerateInterpolator());
        // Setup and teardown happen in these callbacks, which run on the UI thread at the start
        // and end of the slide.
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // When the slide-in starts, a back-press listener is installed on the hosting
                // context, which must implement IOnBackPressedManager. While the panel is
                // expanded, back collapses it and reports the press consumed; otherwise it reports
                // unconsumed.
                if (expand) {
                    //collapse ----> expand
                    ((IOnBackPressedManager) context).setOnBackPressedListener(new IOnBackPressedManager.OnBackPressedListener() {
                        @Override
                        public IOnBackPressedManager.OnBackPressedReturnType onBackPressedListener() {
                            if (panelExpanded) {
                                togglePanel();
                                return IOnBackPressedManager.OnBackPressedReturnType.CONSUMED_AND_FLUSH;
                            }
                            return IOnBackPressedManager.OnBackPressedReturnType.UNCONSUMED_AND_FLUSH;
                        }
                    });

                    vPanel.setBackgroundResource(R.color.belritix_navbar_gray3_dark);

                    vPanel.setVisibility(VISIBLE);
                    // Each section's ViewStub is inflated on its first use, and its inflated root
                    // is cached in the matching field. Later expansions only make it visible.
                    // instantiatePanelItem then wires the widgets once, keyed by 0 playlist, 1
                    // explorer, 2 equalizer and 3 groups.
                    switch (panelRequest) {
                        case PLAYLIST:
                            if (vsContainerPlaylistOverlayed == null) {
                                ((ViewStub) mainView.findViewById(R.id.vsContainerPlaylist)).inflate();
                                vsContainerPlaylistOverlayed = mainView.findViewById(R.id.vsContainerPlaylistOverlayed);
                            }
                            vsContainerPlaylistOverlayed.setVisibility(VISIBLE);
                            instantiatePanelItem(0);
                            break;
                        case EXPLORE:
                            if (vsContainerExplorerOverlayed == null) {
                                ((ViewStub) mainView.findViewById(R.id.vsContainerExplorer)).inflate();
                                vsContainerExplorerOverlayed = mainView.findViewById(R.id.vsContainerExplorerOverlayed);
                            }
                            vsContainerExplorerOverlayed.setVisibility(VISIBLE);
                            instantiatePanelItem(1);
                            break;
                        case PARAMETERS:
                            if (vsContainerEqualizerOverlayed == null) {
                                ((ViewStub) mainView.findViewById(R.id.vsContainerEqualizer)).inflate();
                                vsContainerEqualizerOverlayed = mainView.findViewById(R.id.vsContainerEqualizerOverlayed);
                            }
                            vsContainerEqualizerOverlayed.setVisibility(VISIBLE);
                            instantiatePanelItem(2);
                            break;
                        case GROUPS:
                            if (vsContainerGroupsOverlayed == null) {
                                ((ViewStub) mainView.findViewById(R.id.vsContainerGroups)).inflate();
                                vsContainerGroupsOverlayed = mainView.findViewById(R.id.vsContainerGroupsOverlayed);
                            }
                            vsContainerGroupsOverlayed.setVisibility(VISIBLE);
                            instantiatePanelItem(3);
                            break;
                        case COLLAPSED:
                            break;
                    }
                } else {
                    // Starting a collapse ends any playlist edit mode first, so drag handles are
                    // not left enabled on a hidden list.
                    stopEditMode();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // panelExpanded becomes true only here, once the slide has finished. The remote
                // list for the shown section is requested after that; the equalizer has no fetch
                // because its values come from cached state.
                if (expand) {
                    panelExpanded = true;
                    switch (panelRequest) {
                        case PLAYLIST:
                            refreshPlaylist();
                            break;
                        case EXPLORE:
                            refreshExplorer();
                            break;
                        case GROUPS:
                            refreshGroups();
                            break;
                    }
                } else {
                    //expand ---> collapse
                    panelExpanded = false;
                    // The panel is made invisible and every inflated container is set to GONE, so
                    // the next expansion shows only the section made visible in onAnimationStart.
                    vPanel.setVisibility(INVISIBLE);
                    if (vsContainerPlaylistOverlayed != null) {
                        vsContainerPlaylistOverlayed.setVisibility(GONE);
                    }
                    if (vsContainerExplorerOverlayed != null) {
                        vsContainerExplorerOverlayed.setVisibility(GONE);
                    }
                    if (vsContainerEqualizerOverlayed != null) {
                        vsContainerEqualizerOverlayed.setVisibility(GONE);
                    }
                    if (vsContainerGroupsOverlayed != null) {
                        vsContainerGroupsOverlayed.setVisibility(GONE);
                    }
                    // Drops cover images held by the playlist and explorer adapters once the panel
                    // is hidden.
                    clearCover();
                }
                // Cleared after either direction, which re-allows toggling.
                panelMoving = false;
                stopEditMode();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        ta.setInterpolator(new DecelerateInterpolator());
        ta.setDuration(delay);
        // setFillAfter keeps the panel at the animation's end position once the animation
        // finishes.
        ta.setFillAfter(true);

        vPanel.startAnimation(ta);
    }

    /**
     * Chooses the on or off picture for each menu button from panelExpanded and panelRequest, then
     * applies only those that changed. The Ressource fields hold the previous choice between
     * calls.
     */
    private void checkMenuButtonSource() {
        //Store old images
        int oldIbPlaylistRessource = ibPlaylistRessource;
        int oldIbGroupsResource = ibGroupsResource;
        int oldIbParamsResource = ibParamsResource;
        int oldIbExploreResource = ibExploreResource;

        // A collapsed panel turns every button off whatever panelRequest says.
        if (!panelExpanded) {
            ibPlaylistRessource = R.drawable.sonos_selector_playlist_off;
            ibGroupsResource = R.drawable.sonos_selector_params_off;
            ibParamsResource = R.drawable.sonos_selector_params_off;
            ibExploreResource = R.drawable.sonos_selector_library_off;
        } else {
            switch (panelRequest) {
                case PLAYLIST:
                    ibPlaylistRessource = R.drawable.sonos_selector_playlist_on;
                    ibGroupsResource = R.drawable.sonos_selector_params_off;
                    ibParamsResource = R.drawable.sonos_selector_params_off;
                    ibExploreResource = R.drawable.sonos_selector_library_off;
                    break;
                case EXPLORE:
                    ibPlaylistRessource = R.drawable.sonos_selector_playlist_off;
                    ibGroupsResource = R.drawable.sonos_selector_params_off;
                    ibParamsResource = R.drawable.sonos_selector_params_off;
                    ibExploreResource = R.drawable.sonos_selector_library_on;
                    break;
                case PARAMETERS:
                    ibPlaylistRessource = R.drawable.sonos_selector_playlist_off;
                    ibGroupsResource = R.drawable.sonos_selector_params_off;
                    ibParamsResource = R.drawable.sonos_selector_params_on;
                    ibExploreResource = R.drawable.sonos_selector_library_off;
                    break;
                case GROUPS:
                    ibPlaylistRessource = R.drawable.sonos_selector_playlist_off;
                    ibGroupsResource = R.drawable.sonos_selector_params_on;
                    ibParamsResource = R.drawable.sonos_selector_params_off;
                    ibExploreResource = R.drawable.sonos_selector_library_off;
                    break;
                case COLLAPSED:
                default:
                    ibPlaylistRessource = R.drawable.sonos_selector_playlist_off;
                    ibGroupsResource = R.drawable.sonos_selector_params_off;
                    ibParamsResource = R.drawable.sonos_selector_params_off;
                    ibExploreResource = R.drawable.sonos_selector_library_off;
                    break;
            }
        }

        //Update images only if it's necessary
        if (oldIbPlaylistRessource != ibPlaylistRessource) {
            // Comparing with the stored previous id avoids reloading a drawable that is already
            // shown.
            ibPlaylist.setImageResource(ibPlaylistRessource);
        }
        if (oldIbGroupsResource != ibGroupsResource) {
            ibGroups.setImageResource(ibGroupsResource);
        }
        if (oldIbParamsResource != ibParamsResource) {
            ibParams.setImageResource(ibParamsResource);
        }
        if (oldIbExploreResource != ibExploreResource) {
            ibExplore.setImageResource(ibExploreResource);
        }
    }

    /**
     * Rebuilds the cached fields from the device's current state map. It only writes fields,
     * besides the volume bar and the mute and play icons, which are set directly; the rest reach
     * the widgets through refreshViewImpl.
     */
    @Override
    protected void stateManagement() {
        if (device != null) {
            // Song and artist are reset to the localized unknown labels before the states are
            // read, so a state missing from this update shows as unknown rather than keeping the
            // previous track's text. Demo mode keeps its own lists.
            if (!isDemoMode && getActivity() != null) {
                listSongs.clear();
                listArtists.clear();
                listArtists.add(getActivity().getString(R.string.artiste_inconnu));
                listSongs.add(getActivity().getString(R.string.son_inconnu));
            }

            // Only the first value of each state is used, and states without a class id or a first
            // value are skipped.
            for (Map.Entry stateMap : device.getStates().entrySet()) {
                IStateDescriptor StateCurrent = (IStateDescriptor) stateMap.getValue();
                if (StateCurrent.getState_clsid() != null && StateCurrent.getValue(0) != null) {
                    ValueDescriptor val = StateCurrent.getValue(0);
                    // A numeric state that fails to parse is logged and skipped, leaving that
                    // field at its previous value while the loop continues with the other states.
                    try {
                        switch (StateCurrent.getState_clsid()) {
                            case STATE_TITLE:
                                listSongs.clear();
                                listSongs.add(val.getValue());
                                break;
                            case STATE_ARTIST:
                                listArtists.clear();
                                listArtists.add(val.getValue());
                                break;
                            case STATE_VOLUME:
                                // Volume goes straight to the bar and is not guarded by
                                // authorizeRefresh, unlike the equalizer values.
                                sbSound.setProgress(Integer.parseInt(val.getValue()));
                                break;
                            case STATE_MUTE:
                                //Default mute value should be false
                                isMute = Boolean.parseBoolean(val.getValue());
                                if (isMute) {
                                    ibSound.setImageResource(R.drawable.sonos_selector_mute_on);
                                } else {
                                    ibSound.setImageResource(R.drawable.sonos_selector_mute_off);
                                }
                                break;
                            case STATE_ISPLAYING:
                                //Default playing value should be false
                                isPlaying = Boolean.parseBoolean(val.getValue());
                                if (isPlaying) {
                                    ibPlay.setImageResource(R.drawable.sonos_selector_pause);
                                } else {
                                    ibPlay.setImageResource(R.drawable.sonos_selector_play);
                                }
                                break;
                            // Only the URL is stored here. The image is loaded in refreshViewImpl
                            // when this URL differs from the last one loaded.
                            case STATE_COVERLINK:
                                coverLinkUrl = val.getValue();
                                break;
                            case STATE_RANDOM:
                                isRandom = Boolean.parseBoolean(val.getValue());
                                break;
                            case STATE_REPEAT:
                                isRepeat = Boolean.parseBoolean(val.getValue());
                                break;
                            case STATE_BALANCE:
                                // Balance is stored in device units; it is sent back unchanged by
                                // onStopTrackingTouchBalance.
                                balance = Integer.parseInt(val.getValue());
                                break;
                            case STATE_BASS:
                                // Converts the device bass value to slider units by adding 10. For
                                // example, a device value of -3 becomes progress 7, and sending
                                // progress 7 later subtracts 10 again to give -3. Treble below
                                // uses the same offset.
                                bass = Integer.parseInt(val.getValue()) + 10;
                                break;
                            case STATE_LOUDNESS:
                                isLoudness = Boolean.parseBoolean(val.getValue());
                                break;
                            case STATE_TREBLE:
                                treble = Integer.parseInt(val.getValue()) + 10;
                                break;
                            case CURRENTTRACKNUMBER:
                                // 1-based position of the playing item in the queue. The drag and
                                // remove handlers adjust it locally before the next state update
                                // arrives.
                                currentTrackNumber = Integer.parseInt(val.getValue());
                                break;
                            case TRACKTYPE:
                                currentTrackType = val.getValue();
                                break;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

//  Lazy Loading View Stub
    /**
     * instantiate panel lazy objects
     *
     * @param panelIndex panel selected
     */
    public void instantiatePanelItem(int panelIndex) {
        // Each case wires its section only once: the guard checks a widget or adapter that is
        // created inside the case, together with the inflated container, so a repeat call after
        // expansion is a no-op.
        switch (panelIndex) {
            case 0: {   //Playlist
                // The playlist adapter is seeded with the cached track number, type and playing
                // state, because the forwarding setters did nothing while the adapter was null.
                if (playlistAdapter == null && vsContainerPlaylistOverlayed != null) {
                    View view = vsContainerPlaylistOverlayed;

                    lvPlaylist = (DragSortListView) view.findViewById(R.id.lvPlaylist);
                    ibPlaylistEdit = (ImageButton) view.findViewById(R.id.ibPlaylistEdit);
                    ibPlaylistClear = (ImageButton) view.findViewById(R.id.ibPlaylistClear);

                    playlistAdapter = new SonosPlaylistAdapter(context);
                    lvPlaylist.setAdapter(playlistAdapter);
                    //set current track
                    playlistAdapter.setCurrentTrackNumber(currentTrackNumber);
                    playlistAdapter.setCurrentTrackType(currentTrackType);
                    playlistAdapter.setIsPlaying(isPlaying);

                    // The same DragSortController serves as float-view manager and touch listener,
                    // so drags started on the handle id and taps on the remove id are both
                    // interpreted by it and reported through onDrop and onRemove.
                    controller = buildController(lvPlaylist);
                    lvPlaylist.setFloatViewManager(controller);
                    lvPlaylist.setOnTouchListener(controller);
                    lvPlaylist.setDropListener(onDrop);
                    lvPlaylist.setRemoveListener(onRemove);

                    lvPlaylist.setOnItemClickListener(new ItemClick());

                    ibPlaylistClear.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteList();
                        }
                    });

                    ibPlaylistEdit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startEditMode();
                        }
                    });

                    // Created once and reused for every edit session started from the edit button.
                    editActionMode = new EditActionMode();
                }

                break;
            }
            case 1: {   //Explorer
                // The explorer uses a second SonosPlaylistAdapter instance, so queue and explorer
                // lists are filled independently.
                if (explorerAdapter == null && vsContainerExplorerOverlayed != null) {
                    View view = vsContainerExplorerOverlayed;

                    lvExplorer = (DragSortListView) view.findViewById(R.id.lvExplorer);
                    explorerAdapter = new SonosPlaylistAdapter(context);
                    lvExplorer.setAdapter(explorerAdapter);

                    ivBackExplorer = (ImageView) view.findViewById(R.id.ivBackExplorer);
                    ibLibrary = (ImageButton) view.findViewById(R.id.ibLibrary);
                    ibPlaylists = (ImageButton) view.findViewById(R.id.ibPlaylists);
                    ibInput = (ImageButton) view.findViewById(R.id.ibInput);
                    ibFavorites = (ImageButton) view.findViewById(R.id.ibFavorites);

                    // Back navigation depends on the current path. For a path beginning with
                    // "SC:", it returns to the previous path. For a library path other than the
                    // library root, it drops the last '/' segment, or returns to the library root
                    // when there is no '/'. Any other path does nothing.
                    ivBackExplorer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (_explorer_path == null) {
                                return;
                            }

                            // The length checks before each substring keep short paths from
                            // throwing. A path shorter than the prefix simply does not match.
                            if (_explorer_path.length() >= 3 &&
                                    _explorer_path.substring(0, 3).equals("SC:")) {
                                setExplorerPath(_prev_explorer_path);
                                refreshExplorer();
                            } else if (!_explorer_path.equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY) &&
                                    _explorer_path.length() >= 2 &&
                                    _explorer_path.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY)) {
                                // Example: a library path ending in "a/b" becomes the same path
                                // ending in "a". A library path with no '/' goes straight back to
                                // the library root.
                                if (_explorer_path.lastIndexOf("/") == -1) {
                                    setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY);
                                } else {
                                    setExplorerPath(_explorer_path.substring(0, _explorer_path.lastIndexOf("/")));
                                }
                                refreshExplorer();
                            }
                        }
                    });

                    // Each of the four tab buttons jumps to its root prefix and reloads.
                    // setExplorerPath records the old path, so the "SC:" back rule can return from
                    // there.
                    ibLibrary.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY);
                            refreshExplorer();
                        }
                    });

                    ibPlaylists.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_PLAYSLIST);
                            refreshExplorer();
                        }
                    });

                    ibInput.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_INPUT);
                            refreshExplorer();
                        }
                    });

                    ibFavorites.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_RADIO);
                            refreshExplorer();
                        }
                    });

                    // Routes a tapped explorer row by the prefix of its id. Library rows either
                    // open a choice dialog or descend one level. Input rows start listening to
                    // that input. Search rows are added and played at once. Radio, playlist and
                    // track rows open the options dialog.
                    lvExplorer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SonosTrack track = explorerAdapter.getItem(position);
                            String trackId = track.getId();
                            // Rows without an id, for example headers, are ignored.
                            if (trackId == null) {
                                return;
                            }

                            if (trackId.length() >= 2 && trackId.substring(0, 2)
                                    .equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY)) {
                                // A library row with number -1, or the "{CLSID-LBL-ALL}" row, is
                                // offered as a playable selection through the options dialog
                                // instead of being opened as a folder.
                                if (track.getNumber() == -1 || "{CLSID-LBL-ALL}".equals(track.getTitle())) {
                                    showDialogOptions(track);
                                } else {
                                    setExplorerPath(trackId);
                                    refreshExplorer();
                                }
                            } else if (trackId.length() >= 3 && trackId.substring(0, 3)
                                    .equals(SonosTrack.SONOS_EXPLORE_PREFIX_INPUT)) {
                                // The row's device key identifies the input source to listen to,
                                // separate from the key of the device shown on this screen.
                                listenEntryStream(track.getDeviceKey());
                            } else if (trackId.length() >= 3 && trackId.substring(0, 3)
                                    .equals(SonosTrack.SONOS_EXPLORE_PREFIX_SEARCH)) {
                                addAndPlay(track);
                            } else if ((trackId.length() >= 4 && trackId.substring(0, 4)
                                    .equals(SonosTrack.SONOS_EXPLORE_PREFIX_RADIO)) ||
                                    (trackId.length() >= 3 && trackId.substring(0, 3)
                                            .equals(SonosTrack.SONOS_EXPLORE_PREFIX_PLAYSLIST)) ||
                                    (trackId.length() >= 2 && trackId.substring(0, 2)
                                            .equals(SonosTrack.SONOS_EXPLORE_PREFIX_TRACK))) {
                                showDialogOptions(track);
                            }
                        }
                    });

                }
                break;
            }
            case 2: {   //Equalizer
                // Sliders start from cached values already converted to slider units, for example
                // bass 10 for a device value of 0. The loudness switch is set before its listener
                // is attached, so the initial setChecked sends nothing.
                if (ivDecrementBass == null && vsContainerEqualizerOverlayed != null) {
                    View view = vsContainerEqualizerOverlayed;

                    ivDecrementBass = (ImageView) view.findViewById(R.id.ivDecrementBass);
                    ivIncrementBass = (ImageView) view.findViewById(R.id.ivIncrementBass);
                    sbBass = (SeekBar) view.findViewById(R.id.sbBass);

                    ivDecrementTreble = (ImageView) view.findViewById(R.id.ivDecrementTreble);
                    ivIncrementTreble = (ImageView) view.findViewById(R.id.ivIncrementTreble);
                    sbTreble = (SeekBar) view.findViewById(R.id.sbTreble);

                    tvDecrementBalance = (TextView) view.findViewById(R.id.tvDecrementBalance);
                    tvIncrementBalance = (TextView) view.findViewById(R.id.tvIncrementBalance);
                    sbBalance = (SeekBar) view.findViewById(R.id.sbBalance);

                    cbLoudness = (CompoundButton) view.findViewById(R.id.cbLoudness);

                    bInit = (Button) view.findViewById(R.id.bInit);

                    //Values
                    sbBass.setProgress(bass);
                    sbTreble.setProgress(treble);
                    sbBalance.setProgress(balance);
                    cbLoudness.setChecked(isLoudness);

                    //Bass
                    sbBass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            onStopTrackingTouchBass();
                        }

                        // Dragging a slider blocks refreshes from its first touch. The send and
                        // re-opening happen in the stop handler after its one-second delay.
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            authorizeRefresh = false;
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }
                    });

                    // The step buttons work through touch events rather than clicks: ACTION_DOWN
                    // steps once and starts a 200 ms repeat, and ACTION_UP or ACTION_CANCEL ends
                    // the repeat and schedules the delayed send.
                    ivDecrementBass.setOnClickListener(null);
                    ivDecrementBass.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // Bounds are checked before stepping. At progress 0 a press
                                    // does nothing: no repeat is posted and touchedBass stays
                                    // false.
                                    if (sbBass.getProgress() > 0) {
                                        authorizeRefresh = false;
                                        sbBass.setProgress(sbBass.getProgress() - 1);
                                        touchedBass = true;
                                        incrementationBassHandler.postDelayed(updateDecrementBass, 200);
                                    }
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    onStopTrackingTouchBass();
                                    break;
                            }
                            // Returning false leaves the event unconsumed, so the view still
                            // receives its normal touch handling.
                            return false;
                        }
                    });

                    ivIncrementBass.setOnClickListener(null);
                    ivIncrementBass.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    if (sbBass.getProgress() < sbBass.getMax()) {
                                        authorizeRefresh = false;
                                        sbBass.setProgress(sbBass.getProgress() + 1);
                                        touchedBass = true;
                                        incrementationBassHandler.postDelayed(updateIncrementBass, 200);
                                    }
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    onStopTrackingTouchBass();
                                    break;
                            }
                            return false;
                        }
                    });
                    //Treble
                    sbTreble.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            onStopTrackingTouchTreble();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            authorizeRefresh = false;
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }
                    });

                    // Treble buttons mirror the bass ones, with their own handler, flag, runnables
                    // and send.
                    ivDecrementTreble.setOnClickListener(null);
                    ivDecrementTreble.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    if (sbTreble.getProgress() > 0) {
                                        authorizeRefresh = false;
                                        sbTreble.setProgress(sbTreble.getProgress() - 1);
                                        touchedTreble = true;
                                        incrementationTrebleHandler.postDelayed(updateDecrementTreble, 200);
                                    }
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    onStopTrackingTouchTreble();
                                    break;
                            }
                            return false;
                        }
                    });

                    ivIncrementTreble.setOnClickListener(null);
                    ivIncrementTreble.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    if (sbTreble.getProgress() < sbTreble.getMax()) {
                                        authorizeRefresh = false;
                                        sbTreble.setProgress(sbTreble.getProgress() + 1);
                                        touchedTreble = true;
                                        incrementationTrebleHandler.postDelayed(updateIncrementTreble, 200);
                                    }
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    onStopTrackingTouchTreble();
                                    break;
                            }
                            return false;
                        }
                    });
                    //Balance
                    sbBalance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            onStopTrackingTouchBalance();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            authorizeRefresh = false;
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }
                    });

                    // Balance uses the same press-and-hold scheme, but its labels are text views
                    // and its value is sent without an offset.
                    tvDecrementBalance.setOnClickListener(null);
                    tvDecrementBalance.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    if (sbBalance.getProgress() > 0) {
                                        authorizeRefresh = false;
                                        sbBalance.setProgress(sbBalance.getProgress() - 1);
                                        touchedBalance = true;
                                        incrementationBalanceHandler.postDelayed(updateDecrementBalance, 200);
                                    }
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    onStopTrackingTouchBalance();
                                    break;
                            }
                            return false;
                        }
                    });

                    tvIncrementBalance.setOnClickListener(null);
                    tvIncrementBalance.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    if (sbBalance.getProgress() < sbBalance.getMax()) {
                                        authorizeRefresh = false;
                                        sbBalance.setProgress(sbBalance.getProgress() + 1);
                                        touchedBalance = true;
                                        incrementationBalanceHandler.postDelayed(updateIncrementBalance, 200);
                                    }
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    onStopTrackingTouchBalance();
                                    break;
                            }
                            return false;
                        }
                    });

                    //Loundness
                    cbLoudness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // Loudness is sent as soon as the switch changes, as true or false in the
                        // args XML, with no debounce.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            executeAction(DevicePropertyEnum.LOUDNESS.toString(), DeviceActionEnum.AV.toString(), 0, "<args><arg><name>value</name><value>" + isChecked + "</value></arg></args>");
                        }
                    });
                    // Resets to device-neutral values, bass 10 and treble 10 (device 0) and
                    // balance 100, then schedules all three sends. Each goes out after its own
                    // one-second delay.
                    bInit.setOnClickListener(new OnClickListener() {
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
                break;
            }
            case 3: {    //Groups
                // The groups adapter is created with this device's key, and its new-group request
                // opens the room-choice dialog built from all rooms.
                if (groupsAdapter == null && vsContainerGroupsOverlayed != null) {
                    View view = vsContainerGroupsOverlayed;

                    lvGroup = (DragSortListView) view.findViewById(R.id.lvGroup);
                    ibPauseAllGroups = (ImageButton) view.findViewById(R.id.ibPauseAllGroups);

                    groupsAdapter = new SonosGroupsAdapter(context, device.getDevice_key());
                    lvGroup.setAdapter(groupsAdapter);

                    groupsAdapter.setOnNewGroupDialogRequestListener(new SonosGroupsAdapter.OnNewGroupDialogRequestListener() {
                        @Override
                        public void onNewGroupDialogRequestListener(ArrayList<SonosGroup> allRooms, SonosGroup currRoom) {
                            showDialogGroup(allRooms, currRoom);
                        }
                    });

                    ibPauseAllGroups.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends PAUSE to every group key held by the adapter. The list is null
                            // until the groups panel has been built, and then nothing is sent.
                            ArrayMap<String, ArrayList<SonosGroup>> groupList = getGroupList();
                            if (groupList != null) {
                                for (int i = 0; i < groupList.size(); i++) {
                                    String groupKey = groupList.keyAt(i);
                                    ExecuteOneActionRequest.ExecuteOneActionArgs a = new ExecuteOneActionRequest.ExecuteOneActionArgs(groupKey, DevicePropertyEnum.PAUSE.toString(), DeviceActionEnum.AV.toString());

                                    // Only the last request carries a callback, which reloads the
                                    // groups. The other requests are fire-and-forget, and a second
                                    // reload is posted one second later regardless of responses.
                                    if (i == (groupList.size() - 1)) {
                                        ExecuteOneActionRequest.executeAsync(a, new BaseRequest.Callback() {
                                            @Override
                                            public void onResponse(RequestArgs requestArgs, RequestResponse requestResponse) {
                                                refreshGroups();
                                            }
                                        });
                                    } else {
                                        ExecuteOneActionRequest.executeAsync(a);
                                    }
                                }
                                new Handler().postDelayed(updateGroups, 1000);
                            }
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Every explorer navigation goes through here, so the previous path is always the one shown
     * before the latest change.
     */
    private void setExplorerPath(String path) {
        _prev_explorer_path = _explorer_path;
        _explorer_path = path;
    }



    /**
     * Either adapter may be null if its panel was never opened.
     */
    public void clearCover() {
        if (playlistAdapter != null)
            playlistAdapter.clearCover();
        if (explorerAdapter != null)
            explorerAdapter.clearCover();
    }

    //Playlist
    public void refreshPlaylist() {
        // An unfinished fetch is cancelled before a new one starts, so an older, slower response
        // does not overwrite a newer list through the callback.
        if (getSonosPlaylistTask != null &&
                getSonosPlaylistTask.getStatus() != AsyncTask.Status.FINISHED) {
            getSonosPlaylistTask.cancel(true);
        }

        getSonosPlaylistTask = new GetSonosPlaylistTask((AppCompatActivity) context, device.getDevice_key());
        getSonosPlaylistTask.setOnPlaylistReceivedListener(new GetSonosPlaylistTask.OnPlaylistReceivedListener() {
            @Override
            public void onPlaylistReceivedListener(ArrayList<SonosTrack> list) {
                // The adapter check keeps a late callback from failing if the playlist section was
                // never wired.
                if (playlistAdapter != null) {
                    playlistAdapter.setList(list);
                }
            }
        });
        getSonosPlaylistTask.execute();
    }

    /**
     * Requires the playlist section to be wired, because it uses the adapter, the list and
     * editActionMode. It is reached from the edit button, which exists only after wiring.
     */
    public void startEditMode() {
        // Any earlier action mode is finished first, so at most one edit session is shown.
        if (actionMode != null) {
            actionMode.finish();
        }
        actionMode = ((AppCompatActivity) context).startSupportActionMode(editActionMode);
        actionMode.setTitle(context.getString(R.string.action_mode_edition));

        // Item clicks are removed during editing so a tap on a row cannot change the current track
        // while the user is reordering or deleting.
        playlistAdapter.setEditMode(true);
        lvPlaylist.setOnItemClickListener(null);
        lvPlaylist.setOnItemLongClickListener(null);

        lvPlaylist.setDragEnabled(true);
    }

    /**
     * Finishing the action mode runs EditActionMode.onDestroyActionMode, which turns edit mode off
     * and restores item clicks.
     */
    public void stopEditMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Moves a row locally first, then asks the device to reorder. Positions from the list are
     * 0-based, while the device and currentTrackNumber use 1-based numbers.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping a row back on its own position changes nothing and sends nothing.
            if (from == to) {
                return;
            }

            SonosTrack item = playlistAdapter.getItem(from);

            playlistAdapter.remove(item, from);
            playlistAdapter.insert(item, to);

            // Keeps the playing marker on the same item. Example: from 0 to 2, a current track of
            // 1 moves to 3, while current tracks 2 and 3 shift down to 1 and 2. Moving upward from
            // 3 to 0, tracks 1 to 3 shift up by one.
            if (currentTrackNumber == from + 1) {
                setCurrentTrackNumber(to + 1);
            } else if (currentTrackNumber > from + 1 && currentTrackNumber <= to + 1) {
                setCurrentTrackNumber(currentTrackNumber - 1);
            } else if (currentTrackNumber < from + 1 && currentTrackNumber >= to + 1) {
                setCurrentTrackNumber(currentTrackNumber + 1);
            } else {
                //Notify change
                playlistAdapter.notifyDataSetChanged();
            }

            // Indexes for the device are 1-based. When moving down, the target is increased by
            // one. Example: from 0 to 2 gives indexfrom 1 and indexto 4, since 1 < 3.
            int indexfrom = from + 1;
            int indexto = to + 1;

            if (indexfrom < indexto) {
                indexto++;
            }
            new ReorderTrackTask((AppCompatActivity) context, device.getDevice_key(), indexfrom, indexto).execute();
        }
    };

    /**
     * Removes a row locally, then asks the device to remove the same 1-based position.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            SonosTrack item = playlistAdapter.getItem(which);

            //remove item in view
            playlistAdapter.remove(item, which);
            // A playing track after the removed one moves up one place. Example: removing row 2
            // (position 3) while track 5 plays sets the track to 4.
            if (currentTrackNumber > which + 1) {
                setCurrentTrackNumber(currentTrackNumber - 1);
            } else {
                //Notify change
                playlistAdapter.notifyDataSetChanged();
            }

            int position = which + 1;
            new RemoveTrackFromPlaylistTask((AppCompatActivity) context, device.getDevice_key(), position).execute();
        }
    };

    /**
     * A tap on a queue row asks the device to jump to that row's own track number, not its list
     * position.
     */
    private class ItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SonosTrack track = playlistAdapter.getItem(position);

            new SetCurrentTrackNumberTask((AppCompatActivity) context, device.getDevice_key(), track.getNumber()).execute();
        }
    }

    /**
     * onPrepareActionMode returns false because the menu never changes. onDestroyActionMode undoes
     * what startEditMode changed.
     */
    private final class EditActionMode implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            playlistAdapter.setEditMode(false);
            lvPlaylist.setDragEnabled(false);

            lvPlaylist.setOnItemClickListener(new ItemClick());
        }
    }

    /**
     * Dragging starts from the row's handle view. A tap on the row's remove view deletes the row
     * through onRemove.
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
     * Cancels every unfinished explorer-side task, both browsing and actions such as add, delete
     * or favourite, so starting a new explorer operation leaves at most one of them in flight.
     */
    private void cancelExplorerTask() {
        //ExplorerAsync cancel
        if (getSonosExploreTask != null &&
                getSonosExploreTask.getStatus() != AsyncTask.Status.FINISHED) {
            getSonosExploreTask.cancel(true);
        }

        if (listenEntryStreamTask != null &&
                listenEntryStreamTask.getStatus() != AsyncTask.Status.FINISHED) {
            listenEntryStreamTask.cancel(true);
        }

        if (addAndPlayTask != null &&
                addAndPlayTask.getStatus() != AsyncTask.Status.FINISHED) {
            addAndPlayTask.cancel(true);
        }

        if (addTrackInPlaylistTask != null &&
                addTrackInPlaylistTask.getStatus() != AsyncTask.Status.FINISHED) {
            addTrackInPlaylistTask.cancel(true);
        }

        if (deleteListTask != null &&
                deleteListTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteListTask.cancel(true);
        }

        if (addFavoriteTask != null &&
                addFavoriteTask.getStatus() != AsyncTask.Status.FINISHED) {
            addFavoriteTask.cancel(true);
        }

        if (deleteFavoriteTask != null &&
                deleteFavoriteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteFavoriteTask.cancel(true);
        }
    }

    /**
     * Browses the current path and then updates the tab pictures to match it. The previous
     * explorer work is cancelled first.
     */
    public void refreshExplorer() {
        cancelExplorerTask();
        getSonosExploreTask = new GetSonosExplore((AppCompatActivity) context, device.getDevice_key(), _explorer_path);
        getSonosExploreTask.setOnExploreReceivedListener(new GetSonosExplore.OnExploreReceivedListener() {
            @Override
            public void onExploreReceivedListener(ArrayList<SonosTrack> list) {
                if (explorerAdapter != null) {
                    explorerAdapter.setList(list);
                }
                // Tab pictures are updated after each result arrives, so they follow the path that
                // was actually loaded.
                checkPanelMenuButtonSource();
            }
        });
        getSonosExploreTask.execute();
    }

    /**
     * Builds the action dialog for a selected item. The title is the item's title, or the
     * localized "all" label for the "{CLSID-LBL-ALL}" row.
     */
    private void showDialogOptions(final SonosTrack track) {
        if (track == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BelritixProgressDialog);
        if (track.getTitle() != null && track.getTitle().equals("{CLSID-LBL-ALL}")) {
            builder.setTitle(R.string.sonos_all);
        } else {
            builder.setTitle(track.getTitle());
        }

        String trackId = track.getId();
        // The item list is chosen by id prefix. Track, playlist and library items get the general
        // choices, and favourite items get either a folder list or a radio list depending on their
        // track type.
        if ((trackId.length() >= 2 && trackId.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_TRACK)) ||
                (trackId.length() >= 3 && trackId.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_PLAYSLIST)) ||
                (trackId.length() >= 2 && trackId.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY))) {
            builder.setItems(R.array.sonos_explorer_choices, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:     //Add & Play
                            addAndPlay(track);
                            break;
                        case 1:     //Add to playlist
                            addTrackInPlaylist(track);
                            break;
                        // Choices 1 and 2 both call addTrackInPlaylist; choice 3 clears the queue
                        // and then plays the item.
                        case 2:
                            addTrackInPlaylist(track);
                            break;
                        case 3:     //Delete and replace .
                            deleteAndPlay(track);
                            break;
                        case 4:     //Add to my favorite
                            addFavorite(track);
                            break;
                    }
                    dialog.cancel();
                }
            });
        } else if (trackId.length() >= 3 && trackId.substring(0, 3)
                .equals(SonosTrack.SONOS_EXPLORE_PREFIX_FAVORITE)) {
            // A favourite with track type 1 gets the radio list, offering play or
            // add-to-favourites. Any other type gets the favourite list, whose last choice deletes
            // the favourite.
            if (track.getTrackType() != 1) {
                //Folder, Playlist ...
                builder.setItems(R.array.sonos_explorer_choices_fav, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:     //Add & Play
                                addAndPlay(track);
                                break;
                            case 1:     //Add to playlist
                                addTrackInPlaylist(track);
                                break;
                            case 2:
                                addTrackInPlaylist(track);
                                break;
                            case 3:     //Delete and replace .
                                deleteAndPlay(track);
                                break;
                            case 4:     //Delete from my favorite
                                deleteFavorite(track);
                                break;
                        }
                        dialog.cancel();
                    }
                });
            } else {
                //Radio
                builder.setItems(R.array.sonos_explorer_choices_radio, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:     //Play on selection
                                addAndPlay(track);
                                break;
                            case 1:     //Add to my favorite
                                addFavorite(track);
                                break;
                        }
                        dialog.cancel();
                    }
                });
            }
        }

        AlertDialog dialog = builder.create();
        dialog.show();
        // The title divider is looked up by name at runtime, since it is not a public id. When it
        // is found it is recoloured; if the platform theme has none, the null check skips it.
        View titleView = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleView != null) {
            titleView.setBackgroundColor(getResources().getColor(R.color.belritix_sonos_grey_line));
        }
    }

    /**
     * Each explorer action cancels pending explorer work, stores its task in the matching field so
     * a later cancel can reach it, then starts it.
     */
    public void listenEntryStream(String deviceKey) {
        cancelExplorerTask();
        listenEntryStreamTask = new ListenEntryStreamTask((AppCompatActivity) context, device.getDevice_key(), deviceKey);
        listenEntryStreamTask.execute();
    }

    public void addAndPlay(final SonosTrack track) {
        cancelExplorerTask();
        addAndPlayTask = new AddAndPlayTask((AppCompatActivity) context, device.getDevice_key(), track);
        addAndPlayTask.execute();
    }

    public void addTrackInPlaylist(final SonosTrack track) {
        cancelExplorerTask();
        addTrackInPlaylistTask = new AddTrackInPlaylistTask((AppCompatActivity) context, device.getDevice_key(), track);
        addTrackInPlaylistTask.execute();
    }

    /**
     * Deletes the queue and, only once deletion reports completion, adds and plays the item. The
     * second step is a new addAndPlay call, with its own cancel and task.
     */
    public void deleteAndPlay(final SonosTrack track) {
        cancelExplorerTask();
        deleteListTask = new DeleteListTask((AppCompatActivity) context, device.getDevice_key());
        deleteListTask.setOnListDeletedListener(new DeleteListTask.OnListDeletedListener() {
            @Override
            public void onListDeletedListener() {
                addAndPlay(track);
            }
        });
        deleteListTask.execute();
    }

    /**
     * After deletion, the queue is reloaded with a one-second delay through updatePlaylist rather
     * than at once.
     */
    public void deleteList() {
        cancelExplorerTask();
        deleteListTask = new DeleteListTask((AppCompatActivity) context, device.getDevice_key());
        deleteListTask.setOnListDeletedListener(new DeleteListTask.OnListDeletedListener() {
            @Override
            public void onListDeletedListener() {
                //Update view
                new Handler().postDelayed(updatePlaylist, 1000);
            }
        });
        deleteListTask.execute();
    }

    public void addFavorite(final SonosTrack track) {
        cancelExplorerTask();
        addFavoriteTask = new AddFavoriteTask((AppCompatActivity) context, device.getDevice_key(), track);
        addFavoriteTask.execute();
    }

    public void deleteFavorite(final SonosTrack track) {
        cancelExplorerTask();
        deleteFavoriteTask = new DeleteFavoriteTask((AppCompatActivity) context, device.getDevice_key(), track);
        deleteFavoriteTask.execute();
    }

    /**
     * Reused by the delayed reload in deleteList.
     */
    private Runnable updatePlaylist = new Runnable() {
        @Override
        public void run() {
            refreshPlaylist();
        }
    };

    /**
     * Highlights one of the four explorer tabs by path prefix. Search paths count as library.
     * Prefixes are tested in this order: library or search, radio (4 characters), input (3),
     * playlist (3). A path that matches none leaves the pictures unchanged.
     */
    private void checkPanelMenuButtonSource() {
        if (_explorer_path == null) {
            return;
        }

        if (_explorer_path.length() >= 2 &&
                _explorer_path.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY) ||
                _explorer_path.length() >= 3 &&
                        _explorer_path.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_SEARCH)) {
            ibLibrary.setImageResource(R.drawable.sonos_selector_library_on);
            ibPlaylists.setImageResource(R.drawable.sonos_selector_playlist_off);
            ibInput.setImageResource(R.drawable.sonos_selector_input_off);
            ibFavorites.setImageResource(R.drawable.sonos_selector_favorite_off);
        } else if (_explorer_path.length() >= 4 &&
                _explorer_path.substring(0, 4).equals(SonosTrack.SONOS_EXPLORE_PREFIX_RADIO)) {
            ibLibrary.setImageResource(R.drawable.sonos_selector_library_off);
            ibPlaylists.setImageResource(R.drawable.sonos_selector_playlist_off);
            ibInput.setImageResource(R.drawable.sonos_selector_input_off);
            ibFavorites.setImageResource(R.drawable.sonos_selector_favorite_on);
        } else if (_explorer_path.length() >= 3 &&
                _explorer_path.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_INPUT)) {
            ibLibrary.setImageResource(R.drawable.sonos_selector_library_off);
            ibPlaylists.setImageResource(R.drawable.sonos_selector_playlist_off);
            ibInput.setImageResource(R.drawable.sonos_selector_input_on);
            ibFavorites.setImageResource(R.drawable.sonos_selector_favorite_off);
        } else if (_explorer_path.length() >= 3 &&
                _explorer_path.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_PLAYSLIST)) {
            ibLibrary.setImageResource(R.drawable.sonos_selector_library_off);
            ibPlaylists.setImageResource(R.drawable.sonos_selector_playlist_on);
            ibInput.setImageResource(R.drawable.sonos_selector_input_off);
            ibFavorites.setImageResource(R.drawable.sonos_selector_favorite_off);
        }
    }

    //Equalizer
    private Runnable updateIncrementBass = new Runnable() {
        // Each repeat first cancels any pending delayed send, so a value scheduled by an earlier
        // release is not sent while the user is holding a button again. It then steps by one and
        // re-posts itself every 200 ms until release or the slider's maximum.
        public void run() {
            if (incrementationBassTimer != null) {
                incrementationBassTimer.cancel();
            }
            if (incrementationBassTimerTask != null) {
                incrementationBassTimerTask.cancel();
            }
            // With max 20 and progress 18, repeats raise it to 19 and 20 and then stop posting.
            // The decrement repeat stops at 0 the same way.
            if (touchedBass && sbBass.getProgress() < sbBass.getMax()) {
                sbBass.setProgress(sbBass.getProgress() + 1);
                incrementationBassHandler.postDelayed(this, 200);
            }
        }
    };
    private Runnable updateDecrementBass = new Runnable() {
        public void run() {
            if (incrementationBassTimer != null) {
                incrementationBassTimer.cancel();
            }
            if (incrementationBassTimerTask != null) {
                incrementationBassTimerTask.cancel();
            }
            if (touchedBass && sbBass.getProgress() > 0) {
                sbBass.setProgress(sbBass.getProgress() - 1);
                incrementationBassHandler.postDelayed(this, 200);
            }
        }
    };
    private Runnable updateIncrementTreble = new Runnable() {
        public void run() {
            if (incrementationTrebleTimer != null) {
                incrementationTrebleTimer.cancel();
            }
            if (incrementationTrebleTimerTask != null) {
                incrementationTrebleTimerTask.cancel();
            }
            if (touchedTreble && sbTreble.getProgress() < sbTreble.getMax()) {
                sbTreble.setProgress(sbTreble.getProgress() + 1);
                incrementationTrebleHandler.postDelayed(this, 200);
            }
        }
    };
    private Runnable updateDecrementTreble = new Runnable() {
        public void run() {
            if (incrementationTrebleTimer != null) {
                incrementationTrebleTimer.cancel();
            }
            if (incrementationTrebleTimerTask != null) {
                incrementationTrebleTimerTask.cancel();
            }
            if (touchedTreble && sbTreble.getProgress() > 0) {
                sbTreble.setProgress(sbTreble.getProgress() - 1);
                incrementationTrebleHandler.postDelayed(this, 200);
            }
        }
    };
    private Runnable updateIncrementBalance = new Runnable() {
        public void run() {
            if (incrementationBalanceTimer != null) {
                incrementationBalanceTimer.cancel();
            }
            if (incrementationBalanceTimerTask != null) {
                incrementationBalanceTimerTask.cancel();
            }
            if (touchedBalance && sbBalance.getProgress() < sbBalance.getMax()) {
                sbBalance.setProgress(sbBalance.getProgress() + 1);
                incrementationBalanceHandler.postDelayed(this, 200);
            }
        }
    };
    private Runnable updateDecrementBalance = new Runnable() {
        public void run() {
            if (incrementationBalanceTimer != null) {
                incrementationBalanceTimer.cancel();
            }
            if (incrementationBalanceTimerTask != null) {
                incrementationBalanceTimerTask.cancel();
            }
            if (touchedBalance && sbBalance.getProgress() > 0) {
                sbBalance.setProgress(sbBalance.getProgress() - 1);
                incrementationBalanceHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Ends a bass adjustment and debounces the send. The repeats are removed, any earlier timer is
     * cancelled, and a new one-shot timer sends the slider value after one second. Several
     * releases within a second therefore produce one send with the last value.
     */
    public synchronized void onStopTrackingTouchBass() {
        touchedBass = false;
        if (incrementationBassHandler != null) {
            incrementationBassHandler.removeCallbacks(updateIncrementBass);
            incrementationBassHandler.removeCallbacks(updateDecrementBass);
        }
        if (incrementationBassTimer != null) {
            incrementationBassTimer.cancel();
        }

        if (incrementationBassTimerTask != null) {
            incrementationBassTimerTask.cancel();
        }

        // A fresh Timer is created on each release, because a cancelled Timer cannot schedule
        // again.
        incrementationBassTimer = new Timer();
        incrementationBassTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread. Refreshes are re-opened before sending, so state
                // arriving after the command can move the slider again.
                authorizeRefresh = true;
                // Sends the value in device units. Example: progress 13 becomes 3, and progress 10
                // becomes 0.
                executeAction(DevicePropertyEnum.BASS.toString(), DeviceActionEnum.AV.toString(), 0, "<args><arg><name>value</name><value>" + (sbBass.getProgress() - 10) + "</value></arg></args>");
            }
        };
        incrementationBassTimer.schedule(incrementationBassTimerTask, 1000);
    }

    public synchronized void onStopTrackingTouchTreble() {
        touchedTreble = false;
        if (incrementationTrebleHandler != null) {
            incrementationTrebleHandler.removeCallbacks(updateIncrementTreble);
            incrementationTrebleHandler.removeCallbacks(updateDecrementTreble);
        }
        if (incrementationTrebleTimer != null) {
            incrementationTrebleTimer.cancel();
        }

        if (incrementationTrebleTimerTask != null) {
            incrementationTrebleTimerTask.cancel();
        }
        incrementationTrebleTimer = new Timer();
        incrementationTrebleTimerTask = new TimerTask() {
            @Override
            public void run() {
                authorizeRefresh = true;
                executeAction(DevicePropertyEnum.TREBLE.toString(), DeviceActionEnum.AV.toString(), 0, "<args><arg><name>value</name><value>" + (sbTreble.getProgress() - 10) + "</value></arg></args>");
            }
        };
        incrementationTrebleTimer.schedule(incrementationTrebleTimerTask, 1000);
    }

    public synchronized void onStopTrackingTouchBalance() {
        touchedBalance = false;
        if (incrementationBalanceHandler != null) {
            incrementationBalanceHandler.removeCallbacks(updateIncrementBalance);
            incrementationBalanceHandler.removeCallbacks(updateDecrementBalance);
        }
        if (incrementationBalanceTimer != null) {
            incrementationBalanceTimer.cancel();
        }

        if (incrementationBalanceTimerTask != null) {
            incrementationBalanceTimerTask.cancel();
        }

        incrementationBalanceTimer = new Timer();
        incrementationBalanceTimerTask = new TimerTask() {
            @Override
            public void run() {
                authorizeRefresh = true;
                executeAction(DevicePropertyEnum.BALANCE.toString(), DeviceActionEnum.AV.toString(), 0, "<args><arg><name>value</name><value>" + sbBalance.getProgress() + "</value></arg></args>");
            }
        };
        incrementationBalanceTimer.schedule(incrementationBalanceTimerTask, 1000);
    }

    //Groups
    public ArrayMap<String, ArrayList<SonosGroup>> getGroupList() {
        // Gives the adapter's grouping, keyed by group, or null before the groups panel has been
        // wired.
        if (groupsAdapter != null) {
            return groupsAdapter.getList();
        }
        return null;
    }

    /**
     * A still-running group fetch is cancelled before a new one, and the result replaces the
     * adapter's data if the adapter exists.
     */
    public void refreshGroups() {
        if (getSonosGroupsTask != null &&
                getSonosGroupsTask.getStatus() != AsyncTask.Status.FINISHED) {
            getSonosGroupsTask.cancel(true);
        }

        getSonosGroupsTask = new GetSonosGroupsTask((AppCompatActivity) context);
        getSonosGroupsTask.setOnGroupsReceivedListener(new GetSonosGroupsTask.OnGroupsReceivedListener() {
            @Override
            public void onGroupsReceivedListener(ArrayMap<String, ArrayList<SonosGroup>> list) {
                if (groupsAdapter != null) {
                    groupsAdapter.setList(list);
                }
            }
        });
        getSonosGroupsTask.execute();
    }

    /**
     * Lists every room from every group in one multi-choice dialog. A room starts checked when its
     * coordinator is the room the request came from, meaning it already belongs to that room's
     * group. OK sends the checked rooms as the new group.
     */
    private void showDialogGroup(final ArrayList<SonosGroup> allRooms, final SonosGroup currRoom) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BelritixProgressDialog);

        // The arrays are sized from the total room count across all groups. Example: groups of
        // sizes 2 and 1 give three rows, indexed 0 to 2 in adapter order.
        int total = 0;
        for (int i = 0; i < groupsAdapter.getCount(); i++) {
            total += groupsAdapter.getItem(i).size();
        }

        final String[] ids = new String[total];
        String[] roomNames = new String[total];
        final boolean[] isChecked = new boolean[total];

        int index = 0;
        for (int i = 0; i < groupsAdapter.getCount(); i++) {
            for (SonosGroup room : groupsAdapter.getItem(i)) {
                ids[index] = room.getDeviceKey();
                roomNames[index] = room.getSonosLabel();
                // Comparison uses equals on the coordinator key, so a room with no coordinator key
                // would throw here.
                isChecked[index] = room.getCoordinatorKey().equals(currRoom.getDeviceKey());
                index++;
            }
        }


        builder.setTitle(R.string.sonos_group_rooms)
                .setMultiChoiceItems(roomNames, isChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean checked) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        isChecked[which] = checked;
                    }
                });

        // Collects the device keys of the checked rows in dialog order. An empty selection reaches
        // makeNewGroup, which returns without sending.
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        List<String> newGroup = new ArrayList<>();
                        for (int i = 0; i < isChecked.length; i++) {
                            if (isChecked[i]) {
                                newGroup.add(ids[i]);
                            }
                        }
                        makeNewGroup(newGroup);
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.show();
        View titleView = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleView != null) {
            titleView.setBackgroundColor(getResources().getColor(R.color.belritix_sonos_grey_line));
        }
    }

    /**
     * Sends the new grouping and reloads the groups when the task reports completion. An
     * unfinished earlier request is cancelled first.
     */
    public void makeNewGroup(List<String> newGroup) {
        // An empty selection sends nothing and leaves the current groups as they are.
        if (newGroup.size() == 0) {
            return;
        }

        if (makeNewGroupTask != null &&
                makeNewGroupTask.getStatus() != AsyncTask.Status.FINISHED) {
            makeNewGroupTask.cancel(true);
        }

        makeNewGroupTask = new MakeNewGroupTask((AppCompatActivity) context, newGroup);
        makeNewGroupTask.setOnGroupDoneListener(new MakeNewGroupTask.OnGroupDoneListener() {
            @Override
            public void onGroupDoneListener() {
                refreshGroups();
            }
        });
        makeNewGroupTask.execute();
    }

    /**
     * Run one second after a pause-all, reloading the groups in addition to the reload from the
     * last request's callback.
     */
    private Runnable updateGroups = new Runnable() {
        @Override
        public void run() {
            refreshGroups();
        }
    };

    //Setters
    public void setBass(int bass) {
        // Setters do nothing while the user is adjusting a control or before the equalizer panel
        // has been wired. Values are in slider units, so bass 10 means a device value of 0.
        if (authorizeRefresh) {
            if (sbBass != null) {
                sbBass.setProgress(bass);
            }
        }
    }

    public void setTreble(int treble) {
        if (authorizeRefresh) {
            if (sbTreble != null) {
                sbTreble.setProgress(treble);
            }
        }
    }

    public void setBalance(int balance) {
        if (authorizeRefresh) {
            if (sbBalance != null) {
                sbBalance.setProgress(balance);
            }
        }
    }

    public void setLoudness(boolean loudness) {
        if (authorizeRefresh) {
            if (cbLoudness != null) {
                cbLoudness.setChecked(loudness);
            }
        }
    }

    /**
     * Forwards the 1-based playing position to the queue adapter. Before the playlist is wired the
     * call does nothing, and instantiatePanelItem seeds the adapter from the cached field instead.
     */
    public void setCurrentTrackNumber(Integer currentTrackNumber) {
        if (playlistAdapter != null) {
            playlistAdapter.setCurrentTrackNumber(currentTrackNumber);
        }
    }

    public void setCurrentTrackType(String currentTrackType) {
        if (playlistAdapter != null) {
            playlistAdapter.setCurrentTrackType(currentTrackType);
        }
    }

    /**
     * Only the playlist adapter receives this flag. The play button picture is set separately in
     * stateManagement.
     */
    public void setIsPlaying(boolean isPlaying) {
        if (playlistAdapter != null) {
            playlistAdapter.setIsPlaying(isPlaying);
        }
    }
}
