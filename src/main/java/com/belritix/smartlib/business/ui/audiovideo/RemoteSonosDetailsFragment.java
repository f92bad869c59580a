/*
 * Drives a remote control screen for a networked music player. It reads the device's reported
 * states into fields, shows them on the play controls, cover art and equalizer, and sends user
 * actions back through executeAction or background tasks. A side panel slides in to show one of
 * four views: playlist, explorer, equalizer or room groups. Each view is inflated on first use,
 * chosen by panelRequest and wired once by instantiatePanelItem. stateManagement fills the fields,
 * refreshViewImpl applies them, and refreshViewAction binds the transport buttons to permission
 * flags. While the user adjusts the equalizer, authorizeRefresh holds back incoming refreshes, and
 * each value is sent one second after the last touch.
 */
package com.belritix.smartlib.business.ui.audiovideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.business.ui.audiovideo.RemoteSonosDetailView.PanelRequest;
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

public class RemoteSonosDetailsFragment extends BaseDetailsFragment {

    // data models
    SonosActionPermHolder actionPermHolder = new SonosActionPermHolder();
    /**
     * Set once in onCreate from the session. When true, the song and artist lists hold two fixed
     * entries, and next or previous swaps between them locally.
     */
    private boolean isDemoMode;
    /**
     * Outside demo mode, stateManagement resets each list to a single entry: a placeholder,
     * replaced by the reported title or artist. changeSong always reads index 0 in that mode.
     */
    private ArrayList<String> listSongs = new ArrayList<>();
    private ArrayList<String> listArtists = new ArrayList<>();
    /**
     * Index into the demo lists, switched between 0 and 1 by toggleSong.
     */
    private int currentSong;
    private boolean isPlaying;
    /**
     * Bass and treble are kept as seek bar positions, which are the device value plus 10. A
     * reported -3 is stored as 7, and 10 is the neutral position that bInit restores. Balance is
     * kept unshifted, with 100 as its reset value.
     */
    private Integer bass = 10;
    private Integer treble = 10;
    private Integer balance = 100;
    private boolean isLoudness;
    private boolean isMute;
    /**
     * 1-based track number as last reported by the device. setCurrentTrackNumber only forwards to
     * the playlist adapter and never changes this field, so only stateManagement updates it.
     */
    private Integer currentTrackNumber = 0;
    private String currentTrackType;
    private String coverLinkUrl;
    private boolean isRandom;
    private boolean isRepeat;
    /**
     * Last URL handed to Glide. It is compared with coverLinkUrl so the album image and blurred
     * background are reloaded only when the reported cover changes.
     */
    private String coverLinkUrlLoaded;

    // View
    private View mainView;
    private TextView tvSong;
    private TextView tvArtist;
    private ImageButton ibPlay;
    private ImageButton ibPrevious;
    private ImageButton ibNext;
    private ImageButton ibPlaylist;
    private ImageButton ibGroups;
    private ImageButton ibParams;
    private ImageButton ibExplore;
    private ImageButton ibRandom;
    private ImageButton ibCycle;
    private ImageButton ibSound;
    private SeekBar sbSound;
    private View vPanel;

    /**
     * Which content the side panel shows or is about to show. It is set back to COLLAPSED when a
     * collapse starts.
     */
    private PanelRequest panelRequest = PanelRequest.COLLAPSED;

    /**
     * panelExpanded changes only at the end of a slide animation. panelMoving is true from the
     * start of a slide to its end, and while true it blocks overlapping toggles.
     */
    private boolean panelExpanded;
    private boolean panelMoving;
    /**
     * Each overlay stays null until its ViewStub is inflated on the first expand of that panel.
     * After that, the cached view is only shown or hidden.
     */
    private View vsContainerPlaylistOverlayed = null;
    private View vsContainerExplorerOverlayed = null;
    private View vsContainerEqualizerOverlayed = null;
    private View vsContainerGroupsOverlayed = null;
    private ImageView ivLogo;
    private ImageView ivAlbum;
    private View vBackgroundColor;
    private ImageView ivBackgroundBlurred;

    /**
     * Packs the stored device and its descriptor into the arguments Bundle under the two keys
     * below. The capacity of 1 is only an initial size, and both entries are kept.
     */
    public static final RemoteSonosDetailsFragment newInstance(StockedDevice device, DeviceDescriptor deviceDescriptor) {
        RemoteSonosDetailsFragment fragment = new RemoteSonosDetailsFragment();

        Bundle args = new Bundle(1);
        args.putParcelable("intent_stocked_device", device);
        args.putSerializable("intent_device", deviceDescriptor);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Demo mode is read once per fragment creation, so a later change in the session does not
        // switch an existing fragment. The permission checks in refreshViewAction read the session
        // again on every call, though.
        if(Session.getInstance().isDemo()){
            isDemoMode = true;
        }
        else
        {
            isDemoMode = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout variant depends on the application type. Both variants must define every id
        // looked up below, because the lookups are not null-checked before the views are used.
        if(Global.getBaseApplication(getActivity()).isGrandstreamType())
        {
            mainView = inflater.inflate(R.layout.control_sonos_grandstream, null);
        }
        else {
            mainView = inflater.inflate(R.layout.control_sonos, null);
        }
        mainView.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);
        // Inflate all views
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

        // Demo mode seeds two parallel entries, so index i of listSongs pairs with index i of
        // listArtists. currentSong starts on the first pair.
        if(isDemoMode) {
            listArtists.add("C2C");
            listArtists.add("Bobby McFerrin");
            listSongs.add("Down the road");
            listSongs.add("Don't Worry be Happy");
            currentSong = 0;
        }
        return mainView;
    }

    @Override
    protected void refreshViewImpl() {
        // Applies the fields collected by stateManagement to the views. The equalizer setters are
        // skipped while authorizeRefresh is false, and the playlist setters do nothing until the
        // playlist panel has been built.
        changeSong();
        setBass(bass);
        setTreble(treble);
        setBalance(balance);
        setLoudness(isLoudness);
        setCurrentTrackNumber(currentTrackNumber);
        setCurrentTrackType(currentTrackType);
        setIsPlaying(isPlaying);

        // The icons show the stored random and repeat flags. The click handlers read the same
        // flags at click time, so each tap requests the opposite state. Example: with isRandom
        // true, a tap sends RANDOM with OFF, and the icon changes only after a later state update
        // sets isRandom false.
        if(isRandom)
            ibRandom.setImageResource(R.drawable.sonos_selector_random_on);
        else
            ibRandom.setImageResource(R.drawable.sonos_selector_random_off);
        if(isRepeat)
            ibCycle.setImageResource(R.drawable.sonos_selector_cycle_on);
        else
            ibCycle.setImageResource(R.drawable.sonos_selector_cycle_off);

        ibRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAction(DevicePropertyEnum.RANDOM.toString(), (isRandom? DeviceActionEnum.OFF:DeviceActionEnum.ON).toString(), 0, null);
            }
        });
        ibCycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAction(DevicePropertyEnum.REPEAT.toString(), (isRepeat? DeviceActionEnum.OFF:DeviceActionEnum.ON).toString(), 0, null);
            }
        });

        // getActivity() is checked because Glide needs a context and this can run while detached.
        // The album view gets a fitted image with a placeholder, and the background gets the same
        // image through MyBlurTransformation. While no cover URL has arrived both URL fields are
        // null, so this condition stays true and the load repeats on every refresh.
        if(getActivity() != null && (coverLinkUrlLoaded == null || !coverLinkUrlLoaded.equals(coverLinkUrl))) {
            coverLinkUrlLoaded = coverLinkUrl;
            Glide.with(getActivity())
                    .load(coverLinkUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .placeholder(R.drawable.sonos_cover)
                    .into(ivAlbum);
            Glide.with(getActivity())
                    .load(coverLinkUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new MyBlurTransformation(getActivity(), 20))
                    .into(ivBackgroundBlurred);
        }
        // This runs on every refresh, unlike the image load, so the backing color always tracks
        // whether a cover URL is currently known.
        vBackgroundColor.setBackgroundResource(coverLinkUrl == null? R.color.belritix_black_40:R.color.black);
    }

    @Override
    public void refreshViewAction() {
        // on volume change
        sbSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                executeAction(DevicePropertyEnum.VOLUME.toString(), DeviceActionEnum.AV.toString(),  0, "<args><arg><name>value</name><value>" + seekBar.getProgress() + "</value></arg></args>");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // Outside demo mode, the play button is disabled and dimmed to half opacity when none of
        // play, pause and stop is permitted. In demo mode it stays enabled whatever the flags say.
        if (!Session.getInstance().isDemo() && (!actionPermHolder.actionPlayEnabled && !actionPermHolder.actionPauseEnabled && !actionPermHolder.actionStopEnabled)) {
            ibPlay.setEnabled(false);
            ibPlay.setAlpha(0.5f);
            ibPlay.setOnClickListener(null);
        }
        else {
            ibPlay.setEnabled(true);
            ibPlay.setAlpha(1f);
            ibPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The command follows the last reported playing state. While playing, pause is
                    // preferred and stop is the fallback; while not playing, only play is
                    // possible. If no permitted command matches, clsid stays null and the tap
                    // sends nothing, for example when playing with only play allowed.
                    String clsid;
                    if (isPlaying) {
                        if (actionPermHolder.actionPauseEnabled)
                            clsid = "CLSID-DEVC-PROP-PAUSE";
                        else if (actionPermHolder.actionStopEnabled)
                            clsid = "CLSID-DEVC-PROP-STOP";
                        else
                            clsid = null;
                    } else {
                        if (actionPermHolder.actionPlayEnabled)
                            clsid = "CLSID-DEVC-PROP-PLAY";
                        else
                            clsid = null;
                    }
                    if (clsid != null)
                        executeAction(clsid, DeviceActionEnum.AV.toString(), 0, null);
                }
            });
        }

        // Mute sends TOGGLE rather than an explicit value, so the device flips its own state. The
        // icon is corrected when stateManagement next reads STATE_MUTE.
        if (!Session.getInstance().isDemo() && !actionPermHolder.actionMuteToggleEnabled) {
            ibSound.setEnabled(false);
            ibSound.setAlpha(0.5f);
            ibSound.setOnClickListener(null);
        }
        else {
            ibSound.setEnabled(true);
            ibSound.setAlpha(1f);
            ibSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction("CLSID-DEVC-PROP-MUTE", DeviceActionEnum.TOGGLE.toString(), 0, null);
                }
            });
        }

        if(!Session.getInstance().isDemo() && !actionPermHolder.actionNextEnabled) {
            ibNext.setEnabled(false);
            ibNext.setAlpha(0.5f);
            ibNext.setOnClickListener(null);
        }
        else {
            ibNext.setEnabled(true);
            ibNext.setAlpha(1f);
            ibNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggleSong changes the display only in demo mode, where it swaps the shown
                    // demo song. The action is sent in both modes.
                    toggleSong();
                    executeAction("CLSID-DEVC-PROP-NEXT", DeviceActionEnum.AV.toString(), 0, null);
                }
            });
        }

        if(!Session.getInstance().isDemo() && !actionPermHolder.actionPreviousEnabled) {
            ibPrevious.setEnabled(false);
            ibPrevious.setAlpha(0.5f);
            ibPrevious.setOnClickListener(null);
        }
        else {
            ibPrevious.setEnabled(true);
            ibPrevious.setAlpha(1f);
            ibPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSong();
                    executeAction("CLSID-DEVC-PROP-PREVIOUS", DeviceActionEnum.AV.toString(), 0, null);
                }
            });
        }

        // The four panel buttons all go through doClick, which decides whether to open, close or
        // retarget the side panel.
        ibPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(PanelRequest.PLAYLIST);
            }
        });
        ibGroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(PanelRequest.GROUPS);
            }
        });
        ibParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(PanelRequest.PARAMETERS);
            }
        });
        ibExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(PanelRequest.EXPLORE);
            }
        });
    }

    /**
     * Switches currentSong between the two demo entries and redraws. Outside demo mode it does
     * nothing, and the shown title changes only when stateManagement reads a new one.
     */
    private void toggleSong() {
        if(isDemoMode)
        {
            if(currentSong == 0)
                currentSong = 1;
            else
                currentSong = 0;
            changeSong();
        }
    }

    /**
     * Demo mode shows the entry at currentSong; otherwise it shows index 0, which stateManagement
     * keeps as the only entry. Outside demo mode this needs stateManagement to have run at least
     * once, since the lists start empty.
     */
    private void changeSong() {
        if(isDemoMode) {
            tvSong.setText(listSongs.get(currentSong));
            tvArtist.setText(listArtists.get(currentSong));
        }
        else {
            tvSong.setText(listSongs.get(0));
            tvArtist.setText(listArtists.get(0));
        }
    }

    /**
     * Tapping the button of the panel already open collapses it. Any other tap records the new
     * request and expands the panel only if it is closed. If the panel is already open on another
     * request, togglePanel is not called, so this call shows no new container.
     */
    private void doClick(PanelRequest panelRequest) {
        if(panelExpanded && this.panelRequest == panelRequest)
            togglePanel();
        else {
            this.panelRequest = panelRequest;
            if(!panelExpanded)
                togglePanel();
        }
    }

    /**
     * Default slide of 300 ms toward the opposite of the current panelExpanded state.
     */
    public void togglePanel() {
        togglePanel(300);
    }

    public void togglePanel(long animDuration) {
        togglePanel(animDuration, !panelExpanded);
    }

    /**
     * Slides vPanel horizontally by its own width: an expand starts one width to the right and
     * ends at 0, a collapse does the reverse. Calls made while a slide runs are dropped through
     * panelMoving, so a second tap within the animation is ignored rather than queued.
     */
    public void togglePanel(long animDuration, final boolean expand) {
        if(panelMoving)
            return;
        panelMoving = true;
        TranslateAnimation slide;
        if(expand) {
            slide = new TranslateAnimation(vPanel.getWidth(), 0, 0, 0);
        }
        else {
            // Cleared before the slide starts, so during a collapse no panel type counts as open.
            panelRequest = PanelRequest.COLLAPSED;
            slide = new TranslateAnimation(0, vPanel.getWidth(), 0, 0);
        }
        slide.setInterpolator(new DecelerateInterpolator());
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Work that needs the panel visible is done when an expand starts, so the content
                // is laid out while it slides in. The host activity must implement
                // IOnBackPressedManager for this cast. The listener makes back collapse an open
                // panel and return CONSUMED_AND_FLUSH, or return UNCONSUMED_AND_FLUSH once the
                // panel is closed.
                if(expand) {
                    // add specific back action
                    ((IOnBackPressedManager) getActivity()).setOnBackPressedListener(new IOnBackPressedManager.OnBackPressedListener() {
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
                    vPanel.setVisibility(View.VISIBLE);
                    // Each case inflates its ViewStub only on first use, then finds the inflated
                    // root by its overlay id, because an inflated stub is replaced in the
                    // hierarchy. The index passed to instantiatePanelItem is 0 for playlist, 1 for
                    // explorer, 2 for equalizer and 3 for groups.
                    switch (panelRequest) {
                        case PLAYLIST: {
                            if (vsContainerPlaylistOverlayed == null) {
                                ViewStub vsContainerPlaylist = (ViewStub) mainView.findViewById(R.id.vsContainerPlaylist);
                                vsContainerPlaylist.inflate();
                                vsContainerPlaylistOverlayed = mainView.findViewById(R.id.vsContainerPlaylistOverlayed);
                            }
                            vsContainerPlaylistOverlayed.setVisibility(View.VISIBLE);
                            instantiatePanelItem(0);
                            break;
                        }
                        case EXPLORE: {
                            if (vsContainerExplorerOverlayed == null) {
                                ViewStub vsContainerExplorer = (ViewStub) mainView.findViewById(R.id.vsContainerExplorer);
                                vsContainerExplorer.inflate();
                                vsContainerExplorerOverlayed = mainView.findViewById(R.id.vsContainerExplorerOverlayed);
                            }
                            vsContainerExplorerOverlayed.setVisibility(View.VISIBLE);
                            instantiatePanelItem(1);
                            break;
                        }
                        case PARAMETERS: {
                            if (vsContainerEqualizerOverlayed == null) {
                                ViewStub vsContainerEqualizer = (ViewStub) mainView.findViewById(R.id.vsContainerEqualizer);
                                vsContainerEqualizer.inflate();
                                vsContainerEqualizerOverlayed = mainView.findViewById(R.id.vsContainerEqualizerOverlayed);
                            }
                            vsContainerEqualizerOverlayed.setVisibility(View.VISIBLE);
                            instantiatePanelItem(2);
                            break;
                        }
                        case GROUPS: {
                            if (vsContainerGroupsOverlayed == null) {
                                ViewStub vsContainerGroups = (ViewStub) mainView.findViewById(R.id.vsContainerGroups);
                                vsContainerGroups.inflate();
                                vsContainerGroupsOverlayed = mainView.findViewById(R.id.vsContainerGroupsOverlayed);
                            }
                            vsContainerGroupsOverlayed.setVisibility(View.VISIBLE);
                            instantiatePanelItem(3);
                            break;
                        }
                    }
                }
                else {
                    // Starting a collapse ends any playlist edit mode first, which restores row
                    // taps and disables dragging.
                    stopEditMode();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Data loads start only after the slide finishes and panelExpanded is true.
                // PARAMETERS has no case here because the equalizer is filled from the stored
                // values in instantiatePanelItem and by refreshViewImpl.
                if(expand) {
                    panelExpanded = true;
                    switch (panelRequest) {
                        case PLAYLIST: {
                            refreshPlaylist();
                            break;
                        }
                        case EXPLORE: {
                            refreshExplorer();
                            break;
                        }
                        case GROUPS: {
                            refreshGroups();
                            break;
                        }
                    }
                }
                else {
                    // After a collapse, every overlay that exists is hidden with GONE, not only
                    // the one that was open, and the adapters drop their covers through
                    // clearCover.
                    panelExpanded = false;
                    vPanel.setVisibility(View.INVISIBLE);
                    if(vsContainerPlaylistOverlayed != null) {
                        vsContainerPlaylistOverlayed.setVisibility(View.GONE);
                    }
                    if(vsContainerExplorerOverlayed != null) {
                        vsContainerExplorerOverlayed.setVisibility(View.GONE);
                    }
                    if(vsContainerEqualizerOverlayed != null) {
                        vsContainerEqualizerOverlayed.setVisibility(View.GONE);
                    }
                    if(vsContainerGroupsOverlayed != null) {
                        vsContainerGroupsOverlayed.setVisibility(View.GONE);
                    }

                    clearCover();
                }

                // panelMoving is released only here, so toggles resume once the slide completes.
                // stopEditMode runs after every slide, expands included.
                panelMoving = false;
                stopEditMode();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slide.setInterpolator(new DecelerateInterpolator());
        slide.setDuration(animDuration);
        slide.setFillAfter(true);
        // Be sure that the slide position will stay in place
        vPanel.startAnimation(slide);
    }

    /**
     * Reads the device's reported states into fields, and for volume, mute and playing state
     * straight into the views. It therefore needs the views found in onCreateView, since those
     * three cases touch them directly.
     */
    @Override
    protected void stateManagement() {
        if(device != null){
            // init default values
            if (!isDemoMode && getActivity() != null) {
                listSongs.clear();
                listArtists.clear();
                listArtists.add(getActivity().getString(R.string.artiste_inconnu));
                listSongs.add(getActivity().getString(R.string.son_inconnu));
            }

            // Only the first value of each state is used. States with no class id or no first
            // value are skipped.
            for (Map.Entry<?, ? extends IStateDescriptor> entry : device.getStates().entrySet()) {
                IStateDescriptor state = entry.getValue();
                if (state.getState_clsid() == null || state.getValue(0) == null)
                    continue;
                ValueDescriptor value = state.getValue(0);

                // The try sits inside the loop, so a value that does not parse as a number drops
                // only that state, and the remaining states are still read.
                try {
                    switch (state.getState_clsid()) {
                        case STATE_VOLUME: {
                            // Volume goes straight onto the seek bar; there is no separate field
                            // holding it.
                            sbSound.setProgress(Integer.parseInt(value.getValue()));
                            break;
                        }
                        case STATE_MUTE: {
                            isMute = Boolean.parseBoolean(value.getValue());
                            if (isMute)
                                ibSound.setImageResource(R.drawable.sonos_selector_mute_on);
                            else
                                ibSound.setImageResource(R.drawable.sonos_selector_mute_off);
                            break;
                        }
                        case STATE_ISPLAYING: {
                            isPlaying = Boolean.parseBoolean(value.getValue());
                            if (isPlaying)
                                ibPlay.setImageResource(R.drawable.sonos_selector_pause);
                            else
                                ibPlay.setImageResource(R.drawable.sonos_selector_play);
                            break;
                        }
                        // Cover, random, repeat and the equalizer values are only stored here.
                        // refreshViewImpl applies them to the views.
                        case STATE_COVERLINK: {
                            coverLinkUrl = value.getValue();
                            break;
                        }
                        case STATE_RANDOM: {
                            isRandom = Boolean.parseBoolean(value.getValue());
                            break;
                        }
                        case STATE_REPEAT: {
                            isRepeat = Boolean.parseBoolean(value.getValue());
                            break;
                        }
                        case STATE_BALANCE: {
                            balance = Integer.parseInt(value.getValue());
                            break;
                        }
                        case STATE_BASS: {
                            // The reported bass is shifted up by 10 into seek bar range, so -4
                            // becomes 6. onStopTrackingTouchBass subtracts the same 10 before
                            // sending.
                            bass = Integer.parseInt(value.getValue())+10;
                            break;
                        }
                        case STATE_LOUDNESS: {
                            isLoudness = Boolean.parseBoolean(value.getValue());
                            break;
                        }
                        case STATE_TREBLE: {
                            // Same +10 shift as bass: a reported 2 becomes position 12.
                            treble = Integer.parseInt(value.getValue())+10;
                            break;
                        }
                        case CURRENTTRACKNUMBER: {
                            currentTrackNumber = Integer.parseInt(value.getValue());
                            break;
                        }
                        case TRACKTYPE: {
                            currentTrackType = value.getValue();
                            break;
                        }
                        // A title or artist replaces the whole list with this single entry.
                        case STATE_TITLE: {
                            listSongs.clear();
                            listSongs.add(value.getValue());
                            break;
                        }
                        case STATE_ARTIST: {
                            listArtists.clear();
                            listArtists.add(value.getValue());
                            break;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Playlist panel views, null until instantiatePanelItem(0) runs. playlistAdapter being
     * non-null marks the panel as wired.
     */
    private DragSortListView lvPlaylist;
    private ImageButton ibPlaylistEdit;
    private ImageButton ibPlaylistClear;
    private SonosPlaylistAdapter playlistAdapter;

    /**
     * Explorer panel views. explorerAdapter being non-null marks them as wired.
     */
    private DragSortListView lvExplorer;
    private ImageView ivBackExplorer;
    private ImageButton ibLibrary;
    private ImageButton ibPlaylists;
    private ImageButton ibInput;
    private ImageButton ibFavorites;
    private SonosPlaylistAdapter explorerAdapter;

    /**
     * Equalizer views. ivDecrementBass being non-null marks the equalizer as wired, and the
     * setters near the end skip these seek bars while they are null.
     */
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

    /**
     * Groups panel views. groupsAdapter also backs getGroupList.
     */
    private DragSortListView lvGroup;
    private ImageButton ibPauseAllGroups;
    private SonosGroupsAdapter groupsAdapter;

    /**
     * Wires a freshly inflated panel the first time it is shown. Each branch is guarded, so a
     * later expand of the same panel reuses the existing listeners and adapter. If the overlay
     * field has not been set by the expand handler, the call does nothing.
     */
    public void instantiatePanelItem(int panelIndex) {
        if(panelIndex == 0) {
            if(playlistAdapter == null && vsContainerPlaylistOverlayed != null) {
                lvPlaylist = (DragSortListView) vsContainerPlaylistOverlayed.findViewById(R.id.lvPlaylist);
                ibPlaylistEdit = (ImageButton) vsContainerPlaylistOverlayed.findViewById(R.id.ibPlaylistEdit);
                ibPlaylistClear = (ImageButton) vsContainerPlaylistOverlayed.findViewById(R.id.ibPlaylistClear);
                playlistAdapter = new SonosPlaylistAdapter(getActivity());
                lvPlaylist.setAdapter(playlistAdapter);
                // The new adapter is seeded with the playing state held in fields, because
                // refreshViewImpl could not pass that state on while the adapter was null.
                playlistAdapter.setCurrentTrackNumber(currentTrackNumber);
                playlistAdapter.setCurrentTrackType(currentTrackType);
                playlistAdapter.setIsPlaying(isPlaying);
                // The controller serves as both float view manager and touch listener, so drag and
                // click-remove gestures reach it. onDrop and onRemove keep the device's queue in
                // step with the list.
                controller = buildController(lvPlaylist);
                lvPlaylist.setFloatViewManager(controller);
                lvPlaylist.setOnTouchListener(controller);
                lvPlaylist.setDropListener(onDrop);
                lvPlaylist.setRemoveListener(onRemove);
                lvPlaylist.setOnItemClickListener(new ItemClick());
                ibPlaylistClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteList();
                    }
                });
                ibPlaylistEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEditMode();
                    }
                });
                // editActionMode is created only here, so startEditMode requires this panel to
                // have been built first.
                editActionMode = new EditActionMode();
            }
        }
        else if(panelIndex == 1) {
            if(explorerAdapter == null && vsContainerExplorerOverlayed != null) {
                lvExplorer = (DragSortListView) vsContainerExplorerOverlayed.findViewById(R.id.lvExplorer);
                explorerAdapter = new SonosPlaylistAdapter(getActivity());
                lvExplorer.setAdapter(explorerAdapter);
                ivBackExplorer = (ImageView) vsContainerExplorerOverlayed.findViewById(R.id.ivBackExplorer);
                ibLibrary = (ImageButton) vsContainerExplorerOverlayed.findViewById(R.id.ibLibrary);
                ibPlaylists = (ImageButton) vsContainerExplorerOverlayed.findViewById(R.id.ibPlaylists);
                ibInput = (ImageButton) vsContainerExplorerOverlayed.findViewById(R.id.ibInput);
                ibFavorites = (ImageButton) vsContainerExplorerOverlayed.findViewById(R.id.ibFavorites);
                ivBackExplorer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back depends on the current path. An SC: path returns to the single
                        // remembered previous path, and a library sub-path drops its last
                        // /-segment. Any other path, the library root included, leaves the view
                        // unchanged. Example: a library path ending in /Albums/Blue becomes the
                        // same path ending in /Albums, and a library sub-path with no / returns to
                        // the library root.
                        if(_explorer_path == null)
                            return;
                        else if (_explorer_path.length() >= 3 && _explorer_path.substring(0, 3).equals("SC:")) {
                            setExplorerPath(_prev_explorer_path);
                            refreshExplorer();
                        }
                        else if (! _explorer_path.equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY) && _explorer_path.length() >= 2 && _explorer_path.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY)) {
                            if(_explorer_path.lastIndexOf("/") == -1)
                                setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY);
                            else
                                setExplorerPath(_explorer_path.substring(0, _explorer_path.lastIndexOf("/")));
                            refreshExplorer();
                        }
                    }
                });
                // Each source tab resets the path to its prefix and reloads. setExplorerPath
                // remembers the path being left.
                ibLibrary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY);
                        refreshExplorer();
                    }
                });
                ibPlaylists.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_PLAYSLIST);
                        refreshExplorer();
                    }
                });
                ibInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_INPUT);
                        refreshExplorer();
                    }
                });
                ibFavorites.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_RADIO);
                        refreshExplorer();
                    }
                });
                lvExplorer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            final View view, int position, long id) {
                        // A tap depends on the prefix of the entry id, tested in this order.
                        // Library entries with a real number open as a folder; those numbered -1
                        // or titled {CLSID-LBL-ALL} open the options dialog. Inputs are passed to
                        // listenEntryStream with their device key. Search results are added and
                        // played at once. Radio, playlist and track entries open the options
                        // dialog. An entry with a null id or no matching prefix does nothing.
                        final SonosTrack track = explorerAdapter.getItem(position);
                        String path = track.getId();
                        if(path == null) {
                            return;
                        } else if (path.length() >= 2 && path.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY)) {
                            if(track.getNumber() != -1 && !("{CLSID-LBL-ALL}".equals(track.getTitle()))) {
                                setExplorerPath(path);
                                refreshExplorer();
                            }
                            else {
                                showDialogOptions(track);
                            }
                        }
                        else if(path.length() >= 3 && path.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_INPUT)) {
                            listenEntryStream(track.getDeviceKey());
                        } else if(path.length() >= 3 && path.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_SEARCH)) {
                            addAndPlay(track);
                        } else if((path.length() >= 4 && path.substring(0, 4).equals(SonosTrack.SONOS_EXPLORE_PREFIX_RADIO)) || (path.length() >= 3 && path.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_PLAYSLIST)) || (path.length() >= 2 && path.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_TRACK))) {
                            showDialogOptions(track);
                        }
                    }
                });
            }
        }
        else if(panelIndex == 2) {
            // The seek bars start from the stored values in their own scales: bass and treble with
            // the +10 shift, balance unshifted.
            if (ivDecrementBass == null && vsContainerEqualizerOverlayed != null) {
                ivDecrementBass = (ImageView) vsContainerEqualizerOverlayed.findViewById(R.id.ivDecrementBass);
                ivIncrementBass = (ImageView) vsContainerEqualizerOverlayed.findViewById(R.id.ivIncrementBass);
                sbBass = (SeekBar) vsContainerEqualizerOverlayed.findViewById(R.id.sbBass);
                ivDecrementTreble = (ImageView) vsContainerEqualizerOverlayed.findViewById(R.id.ivDecrementTreble);
                ivIncrementTreble = (ImageView) vsContainerEqualizerOverlayed.findViewById(R.id.ivIncrementTreble);
                sbTreble = (SeekBar) vsContainerEqualizerOverlayed.findViewById(R.id.sbTreble);
                tvDecrementBalance = (TextView) vsContainerEqualizerOverlayed.findViewById(R.id.tvDecrementBalance);
                tvIncrementBalance = (TextView) vsContainerEqualizerOverlayed.findViewById(R.id.tvIncrementBalance);
                sbBalance = (SeekBar) vsContainerEqualizerOverlayed.findViewById(R.id.sbBalance);
                cbLoudness = (CompoundButton) vsContainerEqualizerOverlayed.findViewById(R.id.cbLoudness);
                bInit = (Button) vsContainerEqualizerOverlayed.findViewById(R.id.bInit);
                sbBass.setProgress(bass);
                sbTreble.setProgress(treble);
                sbBalance.setProgress(balance);
                cbLoudness.setChecked(isLoudness);

                // Starting a drag sets authorizeRefresh false, so state refreshes do not move the
                // bar under the finger. Releasing schedules the delayed send.
                sbBass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar arg0) {
                        onStopTrackingTouchBass();
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {

                        authorizeRefresh = false;
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                    }
                });
                // The click listener is cleared so only the touch listener acts, and returning
                // false leaves the event unconsumed. ACTION_DOWN steps once by 1 and posts the
                // repeat runnable after 200 ms; UP or CANCEL stops the repeat and schedules the
                // send. Example: holding for about 650 ms from position 10 gives 9 at once, then
                // 8, 7 and 6 at 200, 400 and 600 ms.
                ivDecrementBass.setOnClickListener(null);
                ivDecrementBass.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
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
                        return false;
                    }
                });
                // Mirror of the decrement handler, capped at getMax() instead of 0. At the cap,
                // the press does not step, repeat or change authorizeRefresh, though the release
                // still schedules a send.
                ivIncrementBass.setOnClickListener(null);
                ivIncrementBass.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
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
                // Treble uses the same drag, step and repeat scheme as bass, with its own handler,
                // flag and timer.
                sbTreble.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar arg0) {
                        onStopTrackingTouchTreble();
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {

                        authorizeRefresh = false;
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                    }
                });
                ivDecrementTreble.setOnClickListener(null);
                ivDecrementTreble.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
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
                ivIncrementTreble.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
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
                // Balance follows the same scheme, but its value is sent without the 10 offset.
                sbBalance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar arg0) {
                        onStopTrackingTouchBalance();
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {

                        authorizeRefresh = false;
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                    }
                });
                tvDecrementBalance.setOnClickListener(null);
                tvDecrementBalance.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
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
                tvIncrementBalance.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                if (sbBalance.getProgress() < sbBalance.getMax()) {
                                    authorizeRefresh = false;
                                    sbBalance.setProgress(sbBalance.getProgress() + 1);
                                    touchedBalance = true;
                                    incrementationBalanceHandler.postDelayed(updateIncrementBalance, 200);
                                }
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP: {
                                onStopTrackingTouchBalance();
                                break;
                            }
                        }
                        return false;
                    }
                });
                // Loudness is sent at once on every change, with true or false as the value. The
                // setChecked call above runs before this listener is attached, but a later
                // setLoudness call from a refresh does fire it.
                cbLoudness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        executeAction(DevicePropertyEnum.LOUDNESS.toString(), DeviceActionEnum.AV.toString(), 0, "<args><arg><name>value</name><value>" + isChecked + "</value></arg></args>");
                    }
                });
                // Reset moves bass and treble to the neutral 10 and balance to 100, then schedules
                // all three sends. A second later they go out as bass 0, treble 0 and balance 100.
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
        }
        else if(panelIndex == 3) {
            // The groups adapter is built with this device's key, and its new-group request opens
            // the room picker dialog.
            if(groupsAdapter == null && vsContainerGroupsOverlayed != null) {
                lvGroup = (DragSortListView) vsContainerGroupsOverlayed.findViewById(R.id.lvGroup);
                ibPauseAllGroups = (ImageButton) vsContainerGroupsOverlayed.findViewById(R.id.ibPauseAllGroups);
                groupsAdapter = new SonosGroupsAdapter(getActivity(), device.getDevice_key());
                lvGroup.setAdapter(groupsAdapter);
                groupsAdapter.setOnNewGroupDialogRequestListener(new SonosGroupsAdapter.OnNewGroupDialogRequestListener() {
                    @Override
                    public void onNewGroupDialogRequestListener(ArrayList<SonosGroup> alGroupsWithoutPivot, SonosGroup pivotGroupElement) {
                        showDialogGroup(alGroupsWithoutPivot, pivotGroupElement);
                    }
                });
                ibPauseAllGroups.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends PAUSE for every key in the group map. Only the last request
                        // refreshes the groups when it answers, and a second refresh runs one
                        // second later either way. With no adapter the map is null and nothing
                        // happens; an empty map sends nothing but still posts the delayed refresh.
                        ArrayMap<String, ArrayList<SonosGroup>> groupsList = getGroupList();
                        if(groupsList != null) {
                            ExecuteOneActionRequest.ExecuteOneActionArgs args;
                            for(int i = 0; i < groupsList.size(); i++) {
                                String key = groupsList.keyAt(i);
                                args = new ExecuteOneActionRequest.ExecuteOneActionArgs(key, DevicePropertyEnum.PAUSE.toString(), DeviceActionEnum.AV.toString());
                                if(i == (groupsList.size()-1)) {
                                    ExecuteOneActionRequest.executeAsync(args, new BaseRequest.Callback() {
                                        @Override
                                        public void onResponse(RequestArgs requestArgs, RequestResponse requestResponse) {
                                            refreshGroups();
                                        }
                                    });
                                }
                                else
                                    ExecuteOneActionRequest.executeAsync(args);
                            }
                            Handler updateGroupsHandler = new Handler();
                            updateGroupsHandler.postDelayed(updateGroups, 1000);
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps exactly one level of history: each new path overwrites the previous one, so the SC:
     * back branch can step back only once.
     */
    private void setExplorerPath(String path) {
        _prev_explorer_path = _explorer_path;
        _explorer_path = path;
    }

    /**
     * Clears covers in whichever adapters exist. It is called when the panel finishes collapsing.
     */
    public void clearCover() {
        if(playlistAdapter != null)
            playlistAdapter.clearCover();
        if(explorerAdapter != null)
            explorerAdapter.clearCover();
    }

    /**
     * Cancels any unfinished playlist load before starting a new one, so at most one load is
     * tracked at a time. The result reaches the adapter only if the playlist panel has been built.
     */
    public void refreshPlaylist() {
        if(getSonosPlaylistTask != null && getSonosPlaylistTask.getStatus() != AsyncTask.Status.FINISHED)
            getSonosPlaylistTask.cancel(true);
        getSonosPlaylistTask = new GetSonosPlaylistTask((AppCompatActivity)getActivity(), device.getDevice_key());
        getSonosPlaylistTask.setOnPlaylistReceivedListener(new GetSonosPlaylistTask.OnPlaylistReceivedListener() {
            @Override
            public void onPlaylistReceivedListener(ArrayList<SonosTrack> playlistTracks) {
                if(playlistAdapter != null)
                    playlistAdapter.setList(playlistTracks);
            }
        });
        Log.d("LD_TAG", "SONOS NEW TASK getSonosPlaylistTask");
        getSonosPlaylistTask.execute();
    }

    /**
     * Tapping a playlist row asks the device to jump to that row's track number. Edit mode removes
     * this listener, and EditActionMode installs a new one when the mode ends.
     */
    private class ItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            final SonosTrack track = playlistAdapter.getItem(position);
            Log.d("LD_TAG", "SONOS NEW TASK SetCurrentTrackNumberTask");
            new SetCurrentTrackNumberTask((AppCompatActivity)getActivity(), device.getDevice_key(), track.getNumber()).execute();
        }
    }

    private ActionMode actionMode;
    private EditActionMode editActionMode;
    /**
     * Needs the playlist panel built, since it uses editActionMode, playlistAdapter and
     * lvPlaylist. Any open action mode is finished first, so at most one is open. Row taps are
     * then switched off and dragging on until the mode is destroyed.
     */
    public void startEditMode() {
        if(actionMode != null)
            actionMode.finish();
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(editActionMode);
        actionMode.setTitle(getActivity().getString(R.string.action_mode_edition));

        playlistAdapter.setEditMode(true);
        lvPlaylist.setOnItemClickListener(null);
        lvPlaylist.setOnItemLongClickListener(null);
        lvPlaylist.setDragEnabled(true);
    }

    /**
     * Finishing the action mode triggers EditActionMode.onDestroyActionMode, which undoes what
     * startEditMode changed.
     */
    public void stopEditMode() {
        if(actionMode != null)
            actionMode.finish();
    }

    private DragSortController controller;
    /**
     * Keeps the local list, the highlighted current track and the device's queue in step after a
     * drag. Dropping a row where it started sends nothing.
     */
    private DragSortListView.DropListener onDrop =
        new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    SonosTrack item = playlistAdapter.getItem(from);
                    playlistAdapter.remove(item, from);
                    playlistAdapter.insert(item, to);
                    // Adapter positions are 0-based and track numbers are 1-based, hence from+1
                    // and to+1. If the dragged track is the current one, the current number
                    // follows it. Otherwise only a current number past the start position, up to
                    // and including the target position, moves by one. Example: current 3,
                    // dragged from 0 to 4, becomes 2. Current 2, dragged from 4 to 0, becomes 3.
                    if(currentTrackNumber == (from+1)) {
                        setCurrentTrackNumber(to + 1);
                    } else if(currentTrackNumber > (from+1) && currentTrackNumber <= (to+1)) {
                        setCurrentTrackNumber(currentTrackNumber-1);
                    } else if(currentTrackNumber < (from+1) && currentTrackNumber >= (to+1)) {
                        setCurrentTrackNumber(currentTrackNumber+1);
                    }
                    else {
                        playlistAdapter.notifyDataSetChanged();
                    }
                    // The position sent to the device is shifted by direction: moving down adds 2
                    // to the 0-based target, moving up adds 1. Example: from 0 to 4 sends a
                    // reorder from 1 to 6, and from 4 to 0 sends 5 to 1.
                    if((from+1) < (to+1))
                        to +=2;
                    else
                        to +=1;
                    Log.d("LD_TAG", "SONOS NEW TASK ReorderTrackTask");
                    new ReorderTrackTask((AppCompatActivity)getActivity(), device.getDevice_key(), from+1, to).execute();
                }
            }
        };

    /**
     * A removal drops the row locally and sends its 1-based position to the device. If the removed
     * track came before the current one, the highlighted number moves down by one. Example:
     * removing row 1 while track 4 is current highlights 3 and sends 2. Removing the current track
     * itself leaves the number unchanged.
     */
    private DragSortListView.RemoveListener onRemove =
        new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
                SonosTrack item = playlistAdapter.getItem(which);
                playlistAdapter.remove(item, which);
                if(currentTrackNumber > (which+1)) {
                    setCurrentTrackNumber(currentTrackNumber-1);
                } else {
                    playlistAdapter.notifyDataSetChanged();
                }
                Log.d("LD_TAG", "SONOS NEW TASK RemoveTrackFromPlaylistTask");
                new RemoveTrackFromPlaylistTask((AppCompatActivity)getActivity(), device.getDevice_key(), (which+1)).execute();
            }
        };

    /**
     * Drags start from the ivArrow handle, and tapping ivRemove removes a row. CLICK_REMOVE
     * selects click removal, which matches setClickRemoveId.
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
     * Only switches the playlist between edit and normal modes. It adds no menu items and handles
     * no clicks; onCreateActionMode returns true so that the mode starts.
     */
    private final class EditActionMode implements ActionMode.Callback {

        /**
         * Runs however the mode ends, from stopEditMode or from the user closing it, and restores
         * row taps and disables dragging.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            playlistAdapter.setEditMode(false);
            lvPlaylist.setDragEnabled(false);
            lvPlaylist.setOnItemClickListener(new ItemClick());
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

    /**
     * Loads the entries for the current path after cancelling any explorer task still running. The
     * tab icons are updated from the path after each result.
     */
    public void refreshExplorer() {
        cancelExplorerTask();
        getSonosExploreTask = new GetSonosExplore((AppCompatActivity)getActivity(), device.getDevice_key(), _explorer_path);
        getSonosExploreTask.setOnExploreReceivedListener(new GetSonosExplore.OnExploreReceivedListener() {
            @Override
            public void onExploreReceivedListener(ArrayList<SonosTrack> explorerTracks) {
                if(explorerAdapter != null)
                    explorerAdapter.setList(explorerTracks);
                checkPanelMenuButtonSource();
            }
        });
        Log.d("LD_TAG", "SONOS NEW TASK getSonosExploreTask");
        getSonosExploreTask.execute();
    }

    /**
     * One reference per explorer task type. cancelExplorerTask cancels each one that is still
     * unfinished, so starting any of these actions cancels the others.
     */
    private GetSonosExplore getSonosExploreTask;
    private ListenEntryStreamTask listenEntryStreamTask;
    private AddAndPlayTask addAndPlayTask;
    private AddTrackInPlaylistTask addTrackInPlaylistTask;
    private DeleteListTask deleteListTask;
    private AddFavoriteTask addFavoriteTask;
    private DeleteFavoriteTask deleteFavoriteTask;

    private GetSonosPlaylistTask getSonosPlaylistTask;

    /**
     * The dialog items depend on the id prefix, and inside the listeners id is the tapped item
     * index. Track, playlist and library entries get five actions: 0 adds and plays, 1 and 2 both
     * add to the playlist, 3 deletes the list then adds and plays, and 4 adds a favorite.
     * Favorites not of track type 1 remove the favorite instead at index 4. Type 1 favorites get
     * only play and add favorite. Any other prefix shows a title with no choices.
     */
    private void showDialogOptions(final SonosTrack sonosTrack) {
        if(sonosTrack == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The all-items marker title is shown as the localized sonos_all text.
        if(sonosTrack.getTitle() != null && sonosTrack.getTitle().equals("{CLSID-LBL-ALL}"))
            builder.setTitle(R.string.sonos_all);
        else
            builder.setTitle(sonosTrack.getTitle());
        String id = sonosTrack.getId();
        if((id.length() >= 2 && id.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_TRACK)) || (id.length() >= 3 && id.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_PLAYSLIST)) || (id.length() >= 2 && id.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY))) {
            builder.setItems(R.array.sonos_explorer_choices, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    switch (id){
                        case 0: {
                            addAndPlay(sonosTrack);
                            break;
                        }
                        case 1: {
                            addTrackInPlaylist(sonosTrack);
                            break;
                        }
                        case 2: {
                            addTrackInPlaylist(sonosTrack);
                            break;
                        }
                        case 3: {
                            deleteAndPlay(sonosTrack);
                            break;
                        }
                        case 4: {
                            addFavorite(sonosTrack);
                            break;
                        }
                    }
                    dialog.cancel();
                }
            });
        }
        else if(id.length() >= 3 && id.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_FAVORITE)) {
            if(sonosTrack.getTrackType() != 1) {
                builder.setItems(R.array.sonos_explorer_choices_fav, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case 0: {
                                addAndPlay(sonosTrack);
                                break;
                            }
                            case 1: {
                                addTrackInPlaylist(sonosTrack);
                                break;
                            }
                            case 2: {
                                addTrackInPlaylist(sonosTrack);
                                break;
                            }
                            case 3: {
                                deleteAndPlay(sonosTrack);
                                break;
                            }
                            case 4: {
                                deleteFavorite(sonosTrack);
                                break;
                            }
                        }
                        dialog.cancel();
                    }
                });
            } else {
                builder.setItems(R.array.sonos_explorer_choices_radio, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case 0: {
                                addAndPlay(sonosTrack);
                                break;
                            }
                            case 1: {
                                addFavorite(sonosTrack);
                                break;
                            }
                        }
                        dialog.cancel();
                    }
                });
            }
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Passes this player's key and the chosen input's device key to ListenEntryStreamTask, after
     * cancelling pending explorer tasks like the other explorer actions.
     */
    public void listenEntryStream(String deviceKey) {
        cancelExplorerTask();
        listenEntryStreamTask = new ListenEntryStreamTask((AppCompatActivity)getActivity(), device.getDevice_key(), deviceKey);
        Log.d("LD_TAG", "SONOS NEW TASK listenEntryStreamTask");
        listenEntryStreamTask.execute();
    }

    public void addAndPlay(SonosTrack sonosTrack) {
        cancelExplorerTask();
        addAndPlayTask = new AddAndPlayTask((AppCompatActivity)getActivity(), device.getDevice_key(), sonosTrack);
        Log.d("LD_TAG", "SONOS NEW TASK addAndPlayTask");
        addAndPlayTask.execute();
    }

    public void addTrackInPlaylist(SonosTrack sonosTrack) {
        cancelExplorerTask();
        addTrackInPlaylistTask = new AddTrackInPlaylistTask((AppCompatActivity)getActivity(), device.getDevice_key(), sonosTrack);
        Log.d("LD_TAG", "SONOS NEW TASK addTrackInPlaylistTask");
        addTrackInPlaylistTask.execute();
    }

    /**
     * Chains two tasks: the list is deleted first, and the track is added and played only when the
     * deletion reports completion.
     */
    public void deleteAndPlay(final SonosTrack sonosTrack) {
        cancelExplorerTask();
        deleteListTask = new DeleteListTask((AppCompatActivity)getActivity(), device.getDevice_key());
        deleteListTask.setOnListDeletedListener(new DeleteListTask.OnListDeletedListener() {
            @Override
            public void onListDeletedListener() {
                addAndPlay(sonosTrack);
            }
        });
        Log.d("LD_TAG", "SONOS NEW TASK deleteListTask");
        deleteListTask.execute();
    }

    private Runnable updatePlaylist = new Runnable() {
        @Override
        public void run() {
            refreshPlaylist();
        }
    };

    /**
     * The playlist reloads one second after the deletion reports completion, through
     * updatePlaylist. The Handler is created on the thread that runs the callback.
     */
    public void deleteList() {
        cancelExplorerTask();
        deleteListTask = new DeleteListTask((AppCompatActivity)getActivity(), device.getDevice_key());
        deleteListTask.setOnListDeletedListener(new DeleteListTask.OnListDeletedListener() {
            @Override
            public void onListDeletedListener() {
                Handler updatePlaylistHandler = new Handler();
                updatePlaylistHandler.postDelayed(updatePlaylist, 1000);
            }
        });
        Log.d("LD_TAG", "SONOS NEW TASK deleteListTask");
        deleteListTask.execute();
    }

    public void addFavorite(SonosTrack sonosTrack) {
        cancelExplorerTask();
        addFavoriteTask = new AddFavoriteTask((AppCompatActivity)getActivity(), device.getDevice_key(), sonosTrack);
        Log.d("LD_TAG", "SONOS NEW TASK addFavoriteTask");
        addFavoriteTask.execute();
    }

    public void deleteFavorite(SonosTrack sonosTrack) {
        cancelExplorerTask();
        deleteFavoriteTask = new DeleteFavoriteTask((AppCompatActivity)getActivity(), device.getDevice_key(), sonosTrack);
        Log.d("LD_TAG", "SONOS NEW TASK deleteFavoriteTask");
        deleteFavoriteTask.execute();
    }

    /**
     * Both paths start at the library root, so the first explorer load shows the library.
     */
    private String _prev_explorer_path = SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY;
    private String _explorer_path = SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY;
    /**
     * Cancels, with interruption, every explorer task that has not finished; finished and
     * never-created ones are left alone. Playlist, group and reorder tasks are not touched.
     */
    private void cancelExplorerTask() {
        if(getSonosExploreTask != null && getSonosExploreTask.getStatus() != AsyncTask.Status.FINISHED)
            getSonosExploreTask.cancel(true);
        if(listenEntryStreamTask != null && listenEntryStreamTask.getStatus() != AsyncTask.Status.FINISHED)
            listenEntryStreamTask.cancel(true);
        if(addAndPlayTask != null && addAndPlayTask.getStatus() != AsyncTask.Status.FINISHED)
            addAndPlayTask.cancel(true);
        if(addTrackInPlaylistTask != null && addTrackInPlaylistTask.getStatus() != AsyncTask.Status.FINISHED)
            addTrackInPlaylistTask.cancel(true);
        if(deleteListTask != null && deleteListTask.getStatus() != AsyncTask.Status.FINISHED)
            deleteListTask.cancel(true);
        if(addFavoriteTask != null && addFavoriteTask.getStatus() != AsyncTask.Status.FINISHED)
            addFavoriteTask.cancel(true);
        if(deleteFavoriteTask != null && deleteFavoriteTask.getStatus() != AsyncTask.Status.FINISHED)
            deleteFavoriteTask.cancel(true);
    }

    /**
     * Highlights exactly one source tab from the path prefix, with search results counted under
     * the library. It needs the explorer panel built, since it sets the tab icons directly. A path
     * that matches no prefix leaves the icons as they were.
     */
    private void checkPanelMenuButtonSource() {
        if (_explorer_path == null)
            return;

        if (_explorer_path.length() >= 2 && _explorer_path.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY) || (_explorer_path.length() >= 3 && _explorer_path.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_SEARCH))) {
            ibLibrary.setImageResource(R.drawable.sonos_selector_library_on);
            ibPlaylists.setImageResource(R.drawable.sonos_selector_playlist_off);
            ibInput.setImageResource(R.drawable.sonos_selector_input_off);
            ibFavorites.setImageResource(R.drawable.sonos_selector_favorite_off);
        } else if (_explorer_path.length() >= 4 && _explorer_path.substring(0, 4).equals(SonosTrack.SONOS_EXPLORE_PREFIX_RADIO)) {
            ibLibrary.setImageResource(R.drawable.sonos_selector_library_off);
            ibPlaylists.setImageResource(R.drawable.sonos_selector_playlist_off);
            ibInput.setImageResource(R.drawable.sonos_selector_input_off);
            ibFavorites.setImageResource(R.drawable.sonos_selector_favorite_on);
        } else if (_explorer_path.length() >= 3 && _explorer_path.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_INPUT)){
            ibLibrary.setImageResource(R.drawable.sonos_selector_library_off);
            ibPlaylists.setImageResource(R.drawable.sonos_selector_playlist_off);
            ibInput.setImageResource(R.drawable.sonos_selector_input_on);
            ibFavorites.setImageResource(R.drawable.sonos_selector_favorite_off);
        } else if (_explorer_path.length() >= 3 && _explorer_path.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_PLAYSLIST)){
            ibLibrary.setImageResource(R.drawable.sonos_selector_library_off);
            ibPlaylists.setImageResource(R.drawable.sonos_selector_playlist_on);
            ibInput.setImageResource(R.drawable.sonos_selector_input_off);
            ibFavorites.setImageResource(R.drawable.sonos_selector_favorite_off);
        }
    }

    /**
     * Shared by bass, treble and balance. It is false from the first touch of any of them until a
     * delayed send fires, and while false the setters keep refreshes from moving the bars.
     * onDestroyView also sets it back to true.
     */
    private boolean authorizeRefresh = true;
    private Handler incrementationBassHandler = new Handler();
    private Timer incrementationBassTimer;
    private TimerTask incrementationBassTimerTask;
    private boolean touchedBass = false;
    /**
     * Ends a hold and debounces the send: repeats and any pending send are cancelled, then a fresh
     * Timer sends the position minus 10 after 1000 ms. Rapid taps therefore produce one send, one
     * second after the last release. Example: position 13 sends 3. The task runs on the Timer's
     * own thread, not the UI thread, and re-enables refreshes before sending.
     */
    public synchronized void onStopTrackingTouchBass() {
        touchedBass = false;
        if(incrementationBassHandler != null) {
            incrementationBassHandler.removeCallbacks(updateIncrementBass);
            incrementationBassHandler.removeCallbacks(updateDecrementBass);
        }
        if(incrementationBassTimer != null)
            incrementationBassTimer.cancel();
        if(incrementationBassTimerTask != null)
            incrementationBassTimerTask.cancel();

        incrementationBassTimer = new Timer();
        incrementationBassTimerTask = new TimerTask() {
            @Override
            public void run() {
                authorizeRefresh = true;
                executeAction(DevicePropertyEnum.BASS.toString(), DeviceActionEnum.AV.toString(), 0, "<args><arg><name>value</name><value>" + (sbBass.getProgress()-10) + "</value></arg></args>");
            }
        };
        incrementationBassTimer.schedule(incrementationBassTimerTask, 1000);
    }
    /**
     * Repeats every 200 ms while the button is held, stopping at the bar's maximum or when release
     * clears touchedBass. Each step also cancels any pending send timer.
     */
    private Runnable updateIncrementBass = new Runnable() {
        @Override
        public void run() {
            if(incrementationBassTimer != null)
                incrementationBassTimer.cancel();
            if(incrementationBassTimerTask != null)
                incrementationBassTimerTask.cancel();
            if(touchedBass) {
                if(sbBass.getProgress() < sbBass.getMax()) {
                    sbBass.setProgress(sbBass.getProgress() + 1);
                    incrementationBassHandler.postDelayed(this, 200);
                }
            }
        }
    };
    /**
     * Counterpart that steps down and stops at 0.
     */
    private Runnable updateDecrementBass = new Runnable() {
        @Override
        public void run() {
            if(incrementationBassTimer != null)
                incrementationBassTimer.cancel();
            if(incrementationBassTimerTask != null)
                incrementationBassTimerTask.cancel();
            if(touchedBass) {
                if(sbBass.getProgress() > 0) {
                    sbBass.setProgress(sbBass.getProgress() - 1);
                    incrementationBassHandler.postDelayed(this, 200);
                }
            }
        }
    };

    private Handler incrementationTrebleHandler = new Handler();
    private boolean touchedTreble = false;
    private Timer incrementationTrebleTimer;
    private TimerTask incrementationTrebleTimerTask;
    /**
     * Same debounce as bass, also sending the position minus 10.
     */
    public synchronized void onStopTrackingTouchTreble() {
        touchedTreble = false;
        if(incrementationTrebleHandler != null) {
            incrementationTrebleHandler.removeCallbacks(updateIncrementTreble);
            incrementationTrebleHandler.removeCallbacks(updateDecrementTreble);
        }
        if(incrementationTrebleTimer != null)
            incrementationTrebleTimer.cancel();
        if(incrementationTrebleTimerTask != null)
            incrementationTrebleTimerTask.cancel();

        incrementationTrebleTimer = new Timer();
        incrementationTrebleTimerTask = new TimerTask() {
            @Override
            public void run() {
                authorizeRefresh = true;
                executeAction(DevicePropertyEnum.TREBLE.toString(), DeviceActionEnum.AV.toString(), 0, "<args><arg><name>value</name><value>" + (sbTreble.getProgress()-10) + "</value></arg></args>");
            }
        };
        incrementationTrebleTimer.schedule(incrementationTrebleTimerTask, 1000);
    }
    private Runnable updateIncrementTreble = new Runnable() {
        @Override
        public void run() {
            if(incrementationTrebleTimer != null)
                incrementationTrebleTimer.cancel();
            if(incrementationTrebleTimerTask != null)
                incrementationTrebleTimerTask.cancel();
            if(touchedTreble) {
                if(sbTreble.getProgress() < sbTreble.getMax()) {
                    sbTreble.setProgress(sbTreble.getProgress() + 1);
                    incrementationTrebleHandler.postDelayed(this, 200);
                }
            }
        }
    };
    private Runnable updateDecrementTreble = new Runnable() {
        @Override
        public void run() {
            if(incrementationTrebleTimer != null)
                incrementationTrebleTimer.cancel();
            if(incrementationTrebleTimerTask != null)
                incrementationTrebleTimerTask.cancel();
            if(touchedTreble) {
                if(sbTreble.getProgress() > 0) {
                    sbTreble.setProgress(sbTreble.getProgress() - 1);
                    incrementationTrebleHandler.postDelayed(this, 200);
                }
            }
        }
    };

    private Handler incrementationBalanceHandler = new Handler();
    private boolean touchedBalance = false;
    private Timer incrementationBalanceTimer;
    private TimerTask incrementationBalanceTimerTask;
    /**
     * Same debounce, but the balance position is sent unchanged, so 100 sends 100.
     */
    public synchronized void onStopTrackingTouchBalance() {
        touchedBalance = false;
        if(incrementationBalanceHandler != null) {
            incrementationBalanceHandler.removeCallbacks(updateIncrementBalance);
            incrementationBalanceHandler.removeCallbacks(updateDecrementBalance);
        }
        if(incrementationBalanceTimer != null)
            incrementationBalanceTimer.cancel();
        if(incrementationBalanceTimerTask != null)
            incrementationBalanceTimerTask.cancel();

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
    private Runnable updateIncrementBalance = new Runnable() {
        @Override
        public void run() {
            if(incrementationBalanceTimer != null)
                incrementationBalanceTimer.cancel();
            if(incrementationBalanceTimerTask != null)
                incrementationBalanceTimerTask.cancel();
            if(touchedBalance) {
                if(sbBalance.getProgress() < sbBalance.getMax()) {
                    sbBalance.setProgress(sbBalance.getProgress() + 1);
                    incrementationBalanceHandler.postDelayed(this, 200);
                }
            }
        }
    };
    private Runnable updateDecrementBalance = new Runnable() {
        @Override
        public void run() {
            if(incrementationBalanceTimer != null)
                incrementationBalanceTimer.cancel();
            if(incrementationBalanceTimerTask != null)
                incrementationBalanceTimerTask.cancel();
            if(touchedBalance) {
                if(sbBalance.getProgress() > 0 ) {
                    sbBalance.setProgress(sbBalance.getProgress() - 1);
                    incrementationBalanceHandler.postDelayed(this, 200);
                }
            }
        }
    };

    /**
     * Null until the groups panel is built; otherwise the adapter's map, whose keys the pause-all
     * button sends PAUSE to.
     */
    public ArrayMap<String, ArrayList<SonosGroup>> getGroupList() {
        if(groupsAdapter != null)
            return groupsAdapter.getList();
        return null;
    }

    /**
     * Group loading takes no device key. The result replaces the adapter list only if the panel
     * exists.
     */
    public void refreshGroups() {
        if(getSonosGroupsTask != null && getSonosGroupsTask.getStatus() != AsyncTask.Status.FINISHED)
            getSonosGroupsTask.cancel(true);
        getSonosGroupsTask = new GetSonosGroupsTask((AppCompatActivity)getActivity());
        getSonosGroupsTask.setOnGroupsReceivedListener(new GetSonosGroupsTask.OnGroupsReceivedListener() {
            @Override
            public void onGroupsReceivedListener(ArrayMap<String, ArrayList<SonosGroup>> groupTracks) {
                if(groupsAdapter != null)
                    groupsAdapter.setList(groupTracks);
            }
        });
        Log.d("LD_TAG", "SONOS NEW TASK getSonosGroupsTask");
        getSonosGroupsTask.execute();
    }

    /**
     * Shows every room from all groups as one checklist, built in two passes: the first counts
     * members to size the arrays, the second fills names, device keys and checked states at
     * matching indexes. A room starts checked when its coordinator key equals the pivot's device
     * key. Example: groups of 2 and 1 rooms give 3 rows. OK sends the keys of the checked rows to
     * makeNewGroup.
     */
    private void showDialogGroup(final ArrayList<SonosGroup> alGroupsWithoutPivot, final SonosGroup pivotGroupElement) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int size = 0;
        for(int i = 0; i < groupsAdapter.getCount(); i++)
            size = size+groupsAdapter.getItem(i).size();
        final String[] items = new String[size];
        final String[] ids = new String[size];
        final boolean[] checked = new boolean[size];
        int cpt = 0;
        for(int i = 0; i < groupsAdapter.getCount(); i++) {
            ArrayList<SonosGroup> group = groupsAdapter.getItem(i);
            for(SonosGroup sonosGroup : group) {
                ids[cpt] = sonosGroup.getDeviceKey();
                items[cpt] = sonosGroup.getSonosLabel();
                checked[cpt] = sonosGroup.getCoordinatorKey().equals(pivotGroupElement.getDeviceKey());
                cpt++;
            }
        }

        builder.setTitle(R.string.sonos_group_rooms)

        .setMultiChoiceItems(items, checked,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // Toggles are written into the same array given to the dialog, so OK reads
                        // the final choices.
                        checked[which] = isChecked;
                    }
                })

        .setPositiveButton(R.string.common_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> listStringChecked = new ArrayList<>();
                        for(int i = 0; i < checked.length; i++) {
                            if(checked[i])
                                listStringChecked.add(ids[i]);
                        }
                        makeNewGroup(listStringChecked);
                    }
                })

        .setNegativeButton(R.string.common_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private GetSonosGroupsTask getSonosGroupsTask;
    private MakeNewGroupTask makeNewGroupTask;

    /**
     * An empty selection is ignored. Otherwise any unfinished grouping request is cancelled, and
     * the groups reload once the new request reports done.
     */
    public void makeNewGroup(List<String> listDeviceKeys) {
        if (listDeviceKeys.size() == 0)
            return;
        if(makeNewGroupTask != null && makeNewGroupTask.getStatus() != AsyncTask.Status.FINISHED)
            makeNewGroupTask.cancel(true);
        makeNewGroupTask = new MakeNewGroupTask((AppCompatActivity)getActivity(), listDeviceKeys);
        makeNewGroupTask.setOnGroupDoneListener(new MakeNewGroupTask.OnGroupDoneListener() {
            @Override
            public void onGroupDoneListener() {
                refreshGroups();
            }
        });
        Log.d("LD_TAG", "SONOS NEW TASK makeNewGroupTask");
        makeNewGroupTask.execute();
    }
    private Runnable updateGroups = new Runnable() {
        @Override
        public void run() {
            refreshGroups();
        }
    };

    /**
     * Skipped while the user adjusts the equalizer or before it is built, so a refresh cannot
     * overwrite a value not yet sent. Takes seek bar positions, which are already shifted by 10
     * for bass and treble.
     */
    public void setBass(int bass){
        if(authorizeRefresh && sbBass != null)
            sbBass.setProgress(bass);
    }

    public void setTreble(int treble)
    {
        if(authorizeRefresh && sbTreble != null)
            sbTreble.setProgress(treble);
    }

    public void setBalance(int balance)
    {
        if(authorizeRefresh && sbBalance != null)
            sbBalance.setProgress(balance);
    }

    public void setLoudness(boolean loudness){
        if(authorizeRefresh && cbLoudness != null)
            cbLoudness.setChecked(loudness);
    }

    /**
     * Only the adapter's highlight changes; the currentTrackNumber field keeps the last reported
     * value.
     */
    public void setCurrentTrackNumber(Integer currentTrackNumber){
        if(playlistAdapter != null)
            playlistAdapter.setCurrentTrackNumber(currentTrackNumber);
    }

    public void setCurrentTrackType(String currentTrackType){
        if(playlistAdapter != null)
            playlistAdapter.setCurrentTrackType(currentTrackType);
    }

    public void setIsPlaying(boolean isPlaying){
        if(playlistAdapter != null)
            playlistAdapter.setIsPlaying(isPlaying);
    }

    /**
     * Stops the repeat runnables first so no step runs after the views are gone. It then passes
     * each remaining timer task and its timer to RemoteSonosDetailView.sendPendingAndStop, and
     * re-enables refreshes for the next view.
     */
    @Override
    public void onDestroyView() {
        incrementationBassHandler.removeCallbacksAndMessages(null);
        incrementationTrebleHandler.removeCallbacksAndMessages(null);
        incrementationBalanceHandler.removeCallbacksAndMessages(null);
        RemoteSonosDetailView.sendPendingAndStop(incrementationBassTimerTask, incrementationBassTimer);
        RemoteSonosDetailView.sendPendingAndStop(incrementationTrebleTimerTask, incrementationTrebleTimer);
        RemoteSonosDetailView.sendPendingAndStop(incrementationBalanceTimerTask, incrementationBalanceTimer);
        authorizeRefresh = true;
        super.onDestroyView();
    }

    /**
     * The permission flags read in refreshViewAction come from this same instance.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }
}
