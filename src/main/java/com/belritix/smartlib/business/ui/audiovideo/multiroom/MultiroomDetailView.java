/*
 * Shows the playback state of a multiroom audio zone and sends playback, volume, mute, shuffle,
 * repeat, seek, power and favorite commands for it. stateManagement copies the device's state
 * values into fields, refreshViewImpl paints those fields, and refreshViewAction attaches
 * listeners whose enabled state follows the flags in actionPermHolder. The track position is not
 * polled: each position or duration update stores a reference time, and while playing on an
 * attached view a one-second timer calls refreshTrackBar, which adds the elapsed seconds on the
 * main thread. The coordinator key starts as the device key and can later change from a state
 * value or from the groups dialog. Every request and every dialog opened here targets that key.
 */
package com.belritix.smartlib.business.ui.audiovideo.multiroom;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.helpers.MyBlurTransformation;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.ui.audiovideo.multiroom.ExplorerDialog;
import com.belritix.ui.audiovideo.multiroom.GroupsDialog;
import com.belritix.ui.audiovideo.multiroom.PlaylistDialog;
import com.belritix.ui.custom.SoundSeekBar;

import core.LocaleManager;

import data.audiovideo.multiroom.MultiroomData;
import data.audiovideo.multiroom.MultiroomDataLoader;
import data.audiovideo.multiroom.request.AddMediaToFavoritesRequest;
import data.audiovideo.sonos.request.WSSetTrackTimePositionRequest;
import data.request.ExecuteWSTask;

import helpers.EnumHelper;
import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.audiovideo.SonosActionPermHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.audiovideo.multiroom.GroupDescriptor;
import model.audiovideo.multiroom.RepeatModeEnum;
import model.audiovideo.sonos.SonosTrack;
import model.device.DevicePropertyEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

import net.business.coreservices.request.ExecuteOneActionRequest;

/**
 * Holds both the decoded device state and the views that show it. The click listeners read the
 * fields when they run, not when they are attached, so a click always acts on the state received
 * last.
 */
public class MultiroomDetailView extends BaseDetailView {
    private View mainView;

    // Frontpage elements
    private ImageButton ibPlay, ibPrevious, ibNext;
    private ImageButton ibRandom, ibParams, ibCycle;
    private ImageButton ibSound;
    private ImageButton bFavorite;
    private SoundSeekBar sbSound;


    private ImageView ivAlbum, ivBackgroundBlurred;
    private TextView tvSong, tvArtist, tvAlbum, tvTime;
    private ProgressBar progressBar1;
    private SeekBar seekBar1;
    private TextView tvDuration;

    private ImageButton ibPowerGroup, ibExplore, ibPlaylist, ibGroups;

    /**
     * Read by refreshViewAction when it decides which controls are active, and read again inside
     * several listeners at click time. getActionPermHolder hands out this same instance.
     */
    SonosActionPermHolder actionPermHolder = new SonosActionPermHolder();

    /**
     * Every flag starts false, so until states arrive refreshViewImpl takes its not-powered branch
     * and the favorite button stays hidden.
     */
    private boolean isFade, isRandom, isPowered,isSwitchedOn, isMute, isLoudness, isAddableToFavorites ;
    private RepeatModeEnum repeatMode;

    /**
     * coverLinkUrlLoaded records the last URL handed to Glide, so a refresh with an unchanged
     * cover starts no new image loads.
     */
    private String trackArtist, trackTitle, trackAlbum, coverLinkUrl,coverLinkUrlLoaded;
    /**
     * Cleared for the length of a tap change on sbSound, so incoming volume states do not move the
     * thumb while the user is adjusting it.
     */
    private boolean soundChangeEnabled = true;
    private int _volume = 0;

    /**
     * True between the start and stop of a drag on seekBar1. While it is set, refreshTrackBar
     * leaves the bar and time label alone.
     */
    private boolean progressBarDragging = false;

    /**
     * Wall-clock milliseconds at which _trackTimePosition was last taken as the reference. Zero
     * means no reference yet, and in that case no elapsed time is added.
     */
    protected long lastProgressRefreshTime = 0;
    /**
     * Milliseconds between the reference time and the latest refreshTrackBar run.
     */
    private long progressGap;
    /**
     * Seconds last shown as the current position, clamped to the range 0 to the track duration.
     */
    private int progressPosition;

    /**
     * Back-stack name for the explorer, playlist and groups fragments when they are added inline
     * to the container.
     */
    public static final String DIALOG_FRAGMENT_TAG = "DialogFragmentTag";

    /**
     * Non-null only while playing and attached to a window.
     */
    private Timer progressTimer = null;


    /**
     * Each reference is set when its button opens the dialog and cleared by that dialog's dismiss
     * listener. The update*DialogFragment methods only push state while a reference is non-null.
     */
    private PlaylistDialog mPlaylistFragment = null;
    private ExplorerDialog mExplorerFragment = null;
    private GroupsDialog mGroupsFragment = null;

    /**
     * Bass and treble are stored shifted up by 10 from the received value. Duration and position
     * are in seconds, since both are shown as minutes and seconds by dividing by 60.
     */
    private Integer bass = 10, treble = 10, balance = 100, sleeptimer = 0, _trackDuration = 0, _trackTimePosition = 0;
    private Integer currentTrackNumber = 0;
    private String currentTrackType;
    private ArrayList<Integer> coordinatorStateHash = new ArrayList<>();
    /**
     * Device key that requests and dialogs address. It is replaced only through setCoordinatorKey.
     */
    private String _coordinator_key;
    private DeviceDescriptor _coordinator;
    private boolean _isPlaying;


    /**
     * Order matters here. authorizationManagement runs before refreshViewAction reads the
     * permission flags, and all views are looked up before the first refresh uses them.
     */
    public MultiroomDetailView(StockedDevice stockedDevice, DeviceDescriptor deviceDescriptor, Context context) {
        super(stockedDevice, deviceDescriptor, context);

        authorizationManagement();

        LayoutInflater factory = LayoutInflater.from(context);

        // Inflated without a parent and then added as a child. As a result, the lookups below
        // search the inflated subtree through this view.
        final View view = factory.inflate(R.layout.control_multiroom, null);
        addView(view);
        mainView = this;

        // Fully transparent, so the blurred cover behind shows through.
        this.setBackgroundColor(Color.TRANSPARENT);

        ibPlay = (ImageButton) mainView.findViewById(R.id.ibPlay);
        ibPrevious = (ImageButton) mainView.findViewById(R.id.ibPrevious);
        ibNext = (ImageButton) mainView.findViewById(R.id.ibNext);
        ibRandom = (ImageButton) mainView.findViewById(R.id.ibRandom);
        ibParams = (ImageButton) mainView.findViewById(R.id.ibParams);
        ibCycle = (ImageButton) mainView.findViewById(R.id.ibCycle);
        ibSound = (ImageButton) mainView.findViewById(R.id.ibSound);
        bFavorite = (ImageButton) mainView.findViewById(R.id.bFavorite);
        sbSound = (SoundSeekBar) mainView.findViewById(R.id.sbSound);
        // The bar spans VOLUME_MIN_OFFSET plus 100 steps, and the listeners subtract the offset
        // before sending. A progress of offset plus 35 therefore sends 35, and any progress below
        // the offset is clamped to 0.
        sbSound.setMax(SonosTrack.VOLUME_MIN_OFFSET + 100);

        ivAlbum = (ImageView) mainView.findViewById(R.id.ivAlbum);
        ivBackgroundBlurred = (ImageView) mainView.findViewById(R.id.ivBackgroundBlurred);
        tvSong = (TextView) mainView.findViewById(R.id.tvSong);
        tvArtist = (TextView) mainView.findViewById(R.id.tvArtist);
        tvAlbum = (TextView) mainView.findViewById(R.id.tvAlbum);
        tvTime = (TextView) mainView.findViewById(R.id.tvTime);
        progressBar1 = (ProgressBar) mainView.findViewById(R.id.progressBar1);
        seekBar1 = (SeekBar) mainView.findViewById(R.id.seekBar1);
        tvDuration = (TextView) mainView.findViewById(R.id.tvDuration);

        ibPowerGroup = (ImageButton) mainView.findViewById(R.id.ibPowerGroup);
        ibExplore = (ImageButton) mainView.findViewById(R.id.ibExplore);
        ibPlaylist = (ImageButton) mainView.findViewById(R.id.ibPlaylist);
        ibGroups = (ImageButton) mainView.findViewById(R.id.ibGroups);


        // With no descriptor the key stays null until a coordinator state arrives or the groups
        // dialog sets one.
        if (deviceDescriptor != null) {
            setCoordinatorKey(deviceDescriptor.getDevice_key());
        }


        // The view is painted first and the listeners are attached afterwards.
        refreshView();
        refreshViewAction();
    }






    /**
     * Paints from the stored fields only and fetches nothing. Track texts are shown only when the
     * device is powered, switched on and the cover link contains "http". If the device is powered
     * and on but has no such link, tvSong keeps whatever text it had, while artist and album are
     * cleared.
     */
    @Override
    public void refreshViewImpl() {

        if (isPowered && isSwitchedOn && !TextUtils.isEmpty(coverLinkUrl) && coverLinkUrl.contains("http")) {
            tvSong.setText(StringHelper.decode(trackTitle));
            tvArtist.setText(StringHelper.decode(trackArtist));
            tvAlbum.setText(StringHelper.decode(trackAlbum));
        } else {
            if (!isPowered) {
                tvSong.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SONOS-UNPLUGGED}"));
            } else if (!isSwitchedOn)
            {
                tvSong.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OFF}"));

            }
            tvArtist.setText(null);
            tvAlbum.setText(null);
        }
        if (isRandom) {
            ibRandom.setImageResource(R.drawable.sonos_selector_random_on);
        } else {
            ibRandom.setImageResource(R.drawable.sonos_selector_random_off);
        }
        if (getIsPlaying()) {
            ibPlay.setImageResource(R.drawable.sonos_selector_pause);
        } else {
            ibPlay.setImageResource(R.drawable.sonos_selector_play);
        }
        if (repeatMode == RepeatModeEnum.REPEAT_ALL) {
            ibCycle.setImageResource(R.drawable.sonos_selector_cycle_on);
        } else if (repeatMode == RepeatModeEnum.REPEAT_ONE) {
            ibCycle.setImageResource(R.drawable.sonos_selector_cycleone_on);
        } else {
            ibCycle.setImageResource(R.drawable.sonos_selector_cycle_off);
        }
        if (isMute) {
            ibSound.setSelected(true);
        } else {
            ibSound.setSelected(false);
        }

        // The same condition gates the cover. A new URL starts two Glide loads from the same
        // source: one fitted into the album view, and one blurred with radius 20 for the
        // background.
        if (isPowered && isSwitchedOn && !TextUtils.isEmpty(coverLinkUrl) && coverLinkUrl.contains("http")) {
            if ((coverLinkUrlLoaded == null) || !coverLinkUrlLoaded.equals(coverLinkUrl)) {
                coverLinkUrlLoaded = coverLinkUrl;

                Glide.with(context)
                        .load(coverLinkUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(ivAlbum);

                Glide.with(context)
                        .load(coverLinkUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new MyBlurTransformation(context, 20))
                        .into(ivBackgroundBlurred);


            }

        } else {
            // Without a usable cover, the generic icon is shown and the background is emptied.
            ivAlbum.setImageResource(R.drawable.icon_multiroom);
            ivBackgroundBlurred.setImageDrawable(null);
        }


        // A duration of 245 s gives 4 and 5, shown as 04:05. %02d sets a minimum width, so 6000 s
        // shows as 100:00.
        tvDuration.setText(String.format("%02d:%02d", getTrackDuration() / 60, getTrackDuration() % 60));


        // GONE rather than INVISIBLE, so the button takes no space when the current media cannot
        // be added.
        if (isAddableToFavorites) {
            bFavorite.setVisibility(VISIBLE);
        } else {
            bFavorite.setVisibility(GONE);
        }


        // Passes the current track number, track type and play state to any dialog that is open.
        updatePlaylistDialogFragment();
        updateExplorerDialogFragment();
        updateGroupDialogFragment();

        // The selected state mirrors the switched-on state. The button is hidden when neither
        // power-on nor power-off is permitted.
        if (ibPowerGroup != null) {
            ibPowerGroup.setSelected(isSwitchedOn);
            ibPowerGroup.setVisibility(actionPermHolder.actionPowerOnEnabled || actionPermHolder.actionPowerOffEnabled ? VISIBLE : GONE);
        }


    }


    /**
     * Each permission-gated control becomes enabled and fully opaque when allowed. Otherwise it is
     * disabled, drawn at half alpha and loses its listener. Because the listeners read state at
     * click time, this only needs to run again when the permissions change.
     */
    @Override
    public void refreshViewAction() {

        ibRandom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the opposite of the current shuffle state: OFF while shuffle is on, ON
                // while it is off.
                executeAction((isRandom ? DeviceActionEnum.OFF : DeviceActionEnum.ON), DevicePropertyEnum.RANDOM);
            }
        });
        ibCycle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks cycle through off, repeat one, repeat all, then off again. A null
                // repeatMode, either before any state or from a string that does not map, falls to
                // the else branch and asks for repeat one.
                if (repeatMode == RepeatModeEnum.REPEAT_ALL) {
                    executeAction(DeviceActionEnum.OFF, DevicePropertyEnum.REPEAT);
                } else if (repeatMode == RepeatModeEnum.REPEAT_ONE) {
                    executeAction(DeviceActionEnum.REPEAT_ALL, DevicePropertyEnum.REPEAT);
                } else {
                    executeAction(DeviceActionEnum.REPEAT_ONE, DevicePropertyEnum.REPEAT);
                }
            }
        });


        // When permitted, a drag sends one request on release and nothing while moving, because
        // onProgressChanged is empty. The permission is checked again inside the listener. The
        // value travels in an XML argument string.
        if (actionPermHolder.actionVolumeGroupEnabled) {
            sbSound.setEnabled(true);
            sbSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar p1) {
                    if (actionPermHolder.actionVolumeGroupEnabled) {
                        executeAction(DevicePropertyEnum.VOLUME_GROUP.toString(),
                                DeviceActionEnum.AV.toString(),
                                0,
                                "<args><arg><name>" + PropertyValueEnum.VALUE.toString() + "</name><value>" + (Math.max(0, p1.getProgress() - SonosTrack.VOLUME_MIN_OFFSET)) + "</value></arg></args>");
                    }
                }

                @Override
                public void onProgressChanged(SeekBar p1, int p2, boolean p3) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar p1) {
                }
            });

            // Tap changes send a request for each progress step, with the same offset and clamp as
            // a drag. soundChangeEnabled is off from tap start to tap stop. The start callback
            // returns false.
            sbSound.setOnTapChangeListener(new SoundSeekBar.OnTapChangeListener() {
                @Override
                public boolean onTapStartChangeListener(SoundSeekBar tapChangeSeekBar) {
                    soundChangeEnabled = false;
                    return false;
                }

                @Override
                public void onTapChangeProgressListener(SoundSeekBar tapChangeSeekBar, int progress) {
                    if (actionPermHolder.actionVolumeGroupEnabled) {
                        executeAction(DevicePropertyEnum.VOLUME_GROUP.toString(),
                                DeviceActionEnum.AV.toString(),
                                0,
                                "<args><arg><name>" + PropertyValueEnum.VALUE.toString() + "</name><value>" + (Math.max(0, tapChangeSeekBar.getProgress() - SonosTrack.VOLUME_MIN_OFFSET)) + "</value></arg></args>");
                    }
                }

                @Override
                public void onTapStopChangeListener(SoundSeekBar tapChangeSeekBar) {
                    soundChangeEnabled = true;
                }
            });

        } else {
            // Both listeners are removed, not just the bar disabled, so no volume request can come
            // from this bar without the permission.
            sbSound.setOnSeekBarChangeListener(null);
            sbSound.setOnTapChangeListener(null);
            sbSound.setEnabled(false);
        }


        // The button is active if any one of play, pause or stop is allowed.
        if (actionPermHolder.actionPlayEnabled || actionPermHolder.actionPauseEnabled || actionPermHolder.actionStopEnabled) {

            ibPlay.setEnabled(true);
            ibPlay.setAlpha(1f);
            ibPlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    DevicePropertyEnum dpe = null;

                    // While playing, pause is preferred and stop is the fallback. While stopped,
                    // only play is possible. If the chosen permission is missing, dpe stays null
                    // and the click sends nothing. For example, playing with only stop allowed
                    // sends STOP.
                    if (getIsPlaying()) {
                        if (actionPermHolder.actionPauseEnabled) {
                            dpe = DevicePropertyEnum.PAUSE;
                        } else if (actionPermHolder.actionStopEnabled) {
                            dpe = DevicePropertyEnum.STOP;
                        }
                    } else {
                        if (actionPermHolder.actionPlayEnabled) {
                            dpe = DevicePropertyEnum.PLAY;
                        }
                    }

                    if (dpe != null) {
                        executeAction(dpe.toString(),
                                DeviceActionEnum.AV.toString(),
                                0,
                                null);
                    }

                }
            });
        } else {
            ibPlay.setEnabled(false);
            ibPlay.setAlpha(0.5f);
            ibPlay.setOnClickListener(null);
        }

        if (actionPermHolder.actionMuteGroupOffEnabled || actionPermHolder.actionMuteGroupOnEnabled || actionPermHolder.actionMuteGroupToggleEnabled) {
            ibSound.setEnabled(true);
            ibSound.setAlpha(1f);
            ibSound.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A permitted toggle is always preferred. Otherwise the explicit command that
                    // flips the current mute state is sent, but only if that direction is allowed.
                    if (actionPermHolder.actionMuteGroupToggleEnabled) {
                        executeAction(DevicePropertyEnum.MUTE_GROUP.toString(),
                                DeviceActionEnum.TOGGLE.toString(),
                                0,
                                null);

                    } else if (isMute && actionPermHolder.actionMuteGroupOffEnabled) {
                        executeAction(DevicePropertyEnum.MUTE_GROUP.toString(),
                                DeviceActionEnum.OFF.toString(),
                                0,
                                null);


                    } else if (!isMute && actionPermHolder.actionMuteGroupOnEnabled) {
                        executeAction(DevicePropertyEnum.MUTE_GROUP.toString(),
                                DeviceActionEnum.ON.toString(),
                                0,
                                null);

                    }
                }
            });
        } else {

            ibSound.setEnabled(false);
            ibSound.setAlpha(0.5f);
            ibSound.setOnClickListener(null);
        }

        if (actionPermHolder.actionNextEnabled) {

            ibNext.setEnabled(true);
            ibNext.setAlpha(1f);

            ibNext.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    executeAction(DevicePropertyEnum.NEXT.toString(),
                            DeviceActionEnum.AV.toString(),
                            0,
                            null);


                }
            });

        } else {
            ibNext.setEnabled(false);
            ibNext.setAlpha(0.5f);
            ibNext.setOnClickListener(null);
        }

        if (actionPermHolder.actionPreviousEnabled) {

            ibPrevious.setEnabled(true);
            ibPrevious.setAlpha(1f);

            ibPrevious.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    executeAction(DevicePropertyEnum.PREVIOUS.toString(),
                            DeviceActionEnum.AV.toString(),
                            0,
                            null);

                }
            });

        } else {
            ibPrevious.setEnabled(false);
            ibPrevious.setAlpha(0.5f);
            ibPrevious.setOnClickListener(null);

        }


        // Seeking is gated by the play permission. The code treats seekBar1 progress as a
        // percentage of the track duration.
        if (actionPermHolder.actionPlayEnabled) {

            seekBar1.setEnabled(true);
            seekBar1.setFadingEdgeLength(0);
            seekBar1.setOverScrollMode(View.OVER_SCROLL_NEVER);

            seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    progressBarDragging = false;

                    if (getTrackDuration() > 0) {
                        // Converts the percentage to seconds with integer division. For example,
                        // 37 % of 240 s is 8880 / 100 = 88 s. With no known duration, no request
                        // is sent.
                        new ExecuteWSTask<>(new WSSetTrackTimePositionRequest(getCoordinatorKey(),(getTrackDuration() * seekBar.getProgress()) / 100)).execute();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops the timer ticks from moving the thumb away from the user's finger
                    // during the drag.
                    progressBarDragging = true;

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Runs for user drags and for programmatic changes from refreshTrackBar alike,
                    // so progressBar1 always follows seekBar1.
                    progressBar1.setProgress(progress);

                    if (getTrackDuration() > 0) {
                        // duration * progress / 100 seconds. For example, 240 s at 50 % gives
                        // 120 s, shown as 02:00.
                        int seconds = getTrackDuration() * progress / 100;
                        tvTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                    }

                }
            });
        } else {

            seekBar1.setEnabled(false);
            seekBar1.setOnSeekBarChangeListener(null);
        }


        // The view's context must be an AppCompatActivity for these casts. The transaction gets
        // slide animations and a back-stack entry before the screen size decides how the dialog
        // appears.
        ibExplore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                transaction.addToBackStack(DIALOG_FRAGMENT_TAG);

                mExplorerFragment = ExplorerDialog.newInstance(getCoordinatorKey(), false);
                // On dismissal the reference is dropped and the shared MultiroomData and
                // MultiroomDataLoader state is reset.
                mExplorerFragment.setOnDismissListener(new ExplorerDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        //the Dialog has been dismissed
                        mExplorerFragment = null;
                        MultiroomData.reset();
                        MultiroomDataLoader.reset();
                    }
                });
                updateExplorerDialogFragment();

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

                // Compares the smaller screen side in dp with 600. A screen of 1080 by 1920 px at
                // density 3 is 360 dp, so the dialog is embedded in flDialogContainer. At 600 dp
                // or more it floats via show() on a fresh transaction, and the prepared
                // transaction is never committed.
                if ((Math.min(displayMetrics.widthPixels / displayMetrics.density,
                        displayMetrics.heightPixels / displayMetrics.density)) >= 600) {
                    mExplorerFragment.show(((AppCompatActivity) context).getSupportFragmentManager().beginTransaction(),
                            null);
                } else {
                    transaction.add(R.id.flDialogContainer, mExplorerFragment);
                    transaction.commit();
                }
            }
        });

        ibPlaylist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                transaction.addToBackStack(DIALOG_FRAGMENT_TAG);

                // Same opening pattern as the explorer. The playlist dialog receives the current
                // track state before it is shown.
                mPlaylistFragment = PlaylistDialog.newInstance(getCoordinatorKey());
                mPlaylistFragment.setOnDismissListener(new PlaylistDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        //the Dialog has been dismissed
                        mPlaylistFragment = null;
                        MultiroomData.reset();
                        MultiroomDataLoader.reset();

                    }
                });
                updatePlaylistDialogFragment();

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

                if ((Math.min(displayMetrics.widthPixels / displayMetrics.density,
                        displayMetrics.heightPixels / displayMetrics.density)) >= 600) {
                    mPlaylistFragment.show(((AppCompatActivity) context).getSupportFragmentManager().beginTransaction(),
                            null);
                } else {
                    transaction.add(R.id.flDialogContainer, mPlaylistFragment);
                    transaction.commit();
                }
            }
        });

        ibGroups.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                transaction.addToBackStack(DIALOG_FRAGMENT_TAG);

                // Same opening pattern, with two extra listeners that connect group actions back
                // to this view.
                mGroupsFragment = GroupsDialog.newInstance(getCoordinatorKey(), false);
                mGroupsFragment.setOnDismissListener(new GroupsDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        //the Dialog has been dismissed
                        mGroupsFragment = null;
                        MultiroomData.reset();
                        MultiroomDataLoader.reset();
                    }
                });

                mGroupsFragment.setOnCoordinatoorChangeListener(new GroupsDialog.OnCoordinatoorChangeListener() {
                    @Override
                    public void onChange(String coordinatorKey) {
                        // Goes through setCoordinatorKey, which also forwards the new key to this
                        // open dialog.
                        setCoordinatorKey(coordinatorKey);
                    }

                    @Override
                    public void onPower(String groupMemberKey, boolean isSwitchedOn) {
                        // The flag describes the member's current state, so a switched-on member
                        // is sent OFF and a switched-off one is sent ON.
                        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(groupMemberKey, DevicePropertyEnum.POWER.toString(), (isSwitchedOn ? DeviceActionEnum.OFF : DeviceActionEnum.ON).toString()));
                    }
                });

                mGroupsFragment.setOnPauseAllListener(new GroupsDialog.OnPauseAllListener() {
                    @Override
                    public void onPauseAll() {

                        // Sends an asynchronous pause to the coordinator of every group listed for
                        // the current key. A null or empty list sends nothing.
                        MultiroomData data = MultiroomData.getInstance();
                        List<GroupDescriptor> groupDescriptors = data.getGroupList(getCoordinatorKey());
                        if (groupDescriptors != null && groupDescriptors.size() > 0) {
                            int size = groupDescriptors.size();
                            for (int i = 0; i < size; i++) {
                                GroupDescriptor groupDescriptor = groupDescriptors.get(i);
                                ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(groupDescriptor.getCoordinatorKey(), DevicePropertyEnum.PAUSE.toString(), DeviceActionEnum.AV.toString()));
                            }
                        }
                    }
                });


                updateGroupDialogFragment();

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

                if ((Math.min(displayMetrics.widthPixels / displayMetrics.density,
                        displayMetrics.heightPixels / displayMetrics.density)) >= 600) {
                    mGroupsFragment.show(((AppCompatActivity) context).getSupportFragmentManager().beginTransaction(),
                            null);
                } else {
                    transaction.add(R.id.flDialogContainer, mGroupsFragment);
                    transaction.commit();
                }
            }
        });

        // bFavorite and ibPowerGroup are null-checked here and in refreshViewImpl, so a layout
        // without them is tolerated.
        if (bFavorite != null) {

            bFavorite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFavorite();
                }
            });
        }

        if (ibPowerGroup != null) {
            ibPowerGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends ON only when allowed and currently off, and OFF only when allowed and
                    // currently on. In any other case the click does nothing.
                    if (actionPermHolder.actionPowerOnEnabled && !isSwitchedOn) {
                        executeAction(DeviceActionEnum.ON, DevicePropertyEnum.POWER);
                    } else if (actionPermHolder.actionPowerOffEnabled && isSwitchedOn) {
                        executeAction(DeviceActionEnum.OFF, DevicePropertyEnum.POWER);
                    }
                }
            });

        }
    }

    /**
     * Asks for confirmation first. OK sends the favorites request for the current coordinator,
     * with the other three arguments null, and closes the dialog. Cancel only closes it.
     */
    public void addFavorite() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Belritix_Dialog_Alert);
        builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-SONOS-ADD-FAVORITE}", context));
        builder.setMessage(LocaleManager.getLocalizedString("{CLSID-LBL-ADD-RADIO-TO-FAVORITES}", context));
        builder.setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ExecuteWSTask<>(new AddMediaToFavoritesRequest(getCoordinatorKey(), null, null, null)).execute();
                dialog.cancel();
            }
        })
                .setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}"), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void updatePlaylistDialogFragment() {
        if (mPlaylistFragment != null) {
            // Copies the values stored by stateManagement, so the dialog lags until the next
            // refresh after a state arrives.
            mPlaylistFragment.setCurrentTrackNumber(currentTrackNumber);
            mPlaylistFragment.setCurrentTrackType(currentTrackType);
            mPlaylistFragment.setIsPlaying(getIsPlaying());

        }
    }

    public void updateGroupDialogFragment() {
    }

    public void updateExplorerDialogFragment() {
        if (mExplorerFragment != null) {
        }
    }


    public String getCoordinatorKey() {
        return _coordinator_key;
    }

    /**
     * Returns early when the key is unchanged, but that check applies only once a key is set.
     * Otherwise the new key is stored and pushed to an open groups dialog.
     */
    public void setCoordinatorKey(String coordinatorKey) {

        if (this._coordinator_key != null && this._coordinator_key.equals(coordinatorKey)) {
            return;
        }

        _coordinator_key = coordinatorKey;

        if (mGroupsFragment != null) {
            mGroupsFragment.setCoordinatorKey(coordinatorKey);
        }


    }

    public boolean getIsPlaying() {
        return _isPlaying;
    }

    /**
     * Does nothing when the state is unchanged, so repeated play states do not reset the position
     * clock.
     */
    public void setIsPlaying(boolean isPlaying) {

        if (_isPlaying == isPlaying) {
            return;
        }

        // Folds the elapsed seconds into the reference position before pausing, so the position
        // shown at the moment of pausing is kept.
        if (_isPlaying && lastProgressRefreshTime > 0) {
            // The elapsed time is truncated to whole seconds. For example, position 60 with the
            // reference taken 12.5 s ago gives 72.
            _trackTimePosition = getTrackTimePosition() + (int) ((System.currentTimeMillis() - lastProgressRefreshTime) / 1000);
        }

        // On every change of play state the clock restarts from now with no gap. Elapsed time
        // therefore stops counting while paused.
        lastProgressRefreshTime = System.currentTimeMillis();
        progressGap = 0;

        _isPlaying = isPlaying;

        if (isPlaying) {
            // When the view is not attached, the timer is not started here; onAttachedToWindow
            // starts it later if still playing.
            if (isAttachedToWindow) {
                startProgressTimer();
            }
        } else {
            stopProgressTimer();
        }

        // One immediate redraw, so the play-state change shows without waiting for a tick.
        refreshTrackBar();
    }


    /**
     * A daemon timer, so it does not keep the process alive. It ticks immediately and then every
     * 1000 ms, and exists only while playing on a shown view.
     */
    private void startProgressTimer() {
        // The null check keeps repeated starts, such as attaching after setIsPlaying, from
        // creating a second timer. The tick runs on the timer's own thread, which is why
        // refreshTrackBar posts to the main looper.
        if (progressTimer == null) {
            progressTimer = new Timer(true);
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    refreshTrackBar();
                }

            }, 0, 1000);
        }
    }

    /** Cancelled and dropped: a later start creates a new timer, as a cancelled Timer cannot be rescheduled. */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Pairs with onDetachedFromWindow, so the timer exists only while the view is shown.
        super.onAttachedToWindow();
        if (getIsPlaying()) {
            startProgressTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before the base detach runs, so no tick comes in after this point.
        stopProgressTimer();
        super.onDetachedFromWindow();
    }

    public Integer getTrackTimePosition() {
        return _trackTimePosition;
    }

    /**
     * Each received position becomes the new reference and restarts the elapsed-time clock from
     * zero.
     */
    public void setTrackTimePosition(Integer trackTimePosition) {
        this._trackTimePosition = trackTimePosition;
        this.lastProgressRefreshTime = System.currentTimeMillis();
        this.progressGap = 0;
        refreshTrackBar();
    }

    public Integer getTrackDuration() {
        return _trackDuration;
    }

    public void setTrackDuration(Integer trackDuration) {
        // A new duration also restarts the clock, so the stored position is counted from this
        // moment.
        this._trackDuration = trackDuration;

        this.lastProgressRefreshTime = System.currentTimeMillis();
        this.progressGap = 0;

        refreshTrackBar();
    }

    public void refreshTrackBar() {

        // Posts to the main thread because it is called from the timer thread as well as from the
        // UI thread. Views may only be touched on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // Every division by the duration sits inside this check. A zero duration instead
                // resets the bar and shows 00:00.
                if (getTrackDuration() > 0) {

                    if (!progressBarDragging) {
                        long currentTime = System.currentTimeMillis();
                        progressGap = (lastProgressRefreshTime > 0 ? (currentTime - lastProgressRefreshTime) : 0);

                        // Adds the whole seconds elapsed since the reference and clamps the result
                        // to 0 through the duration. For example, position 50 with 30.4 s elapsed
                        // on a 200 s track gives 80, which is 40 % and shows as 01:20.
                        progressPosition = Math.max(0, Math.round(Math.min(getTrackDuration(), getTrackTimePosition() + (progressGap / 1000))));

                        seekBar1.setProgress((progressPosition * 100) / getTrackDuration());
                        progressBar1.setProgress(seekBar1.getProgress());

                        tvTime.setText(String.format("%02d:%02d", progressPosition / 60, progressPosition % 60));
                    }
                } else {
                    seekBar1.setProgress(0);
                    progressBar1.setProgress(seekBar1.getProgress());

                    tvTime.setText("00:00");
                }
            }


        });


    }

    /**
     * Walks every state of the device and reads only the first value of each. Each recognised
     * state identifier overwrites the matching field. Play state, duration and position go through
     * their setters so the timer and the position clock stay in step.
     */
    @Override
    protected void stateManagement() {
        if (device != null) {

            Iterator it = device.getStates().entrySet().iterator();
            IStateDescriptor stateDescriptor;
            ValueDescriptor valueDescriptor;
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                stateDescriptor = (IStateDescriptor) pair.getValue();

                // Skips entries without an identifier or a first value, because switching on a
                // null identifier would throw.
                if (stateDescriptor.getState_clsid() == null || stateDescriptor.getValue(0) == null) {
                    continue;
                }

                valueDescriptor = stateDescriptor.getValue(0);
                try {
                    switch (stateDescriptor.getState_clsid()) {
                        case STATE_TITLE:
                            trackTitle = valueDescriptor.getValue();
                            break;
                        case STATE_ARTIST:
                            trackArtist = valueDescriptor.getValue();
                            break;
                        case VOLUME_GROUP:
                            // Parsed as a double and truncated, so 35.7 becomes 35. The thumb is
                            // only moved when no tap change is in progress.
                            _volume = (int) (Double.parseDouble(valueDescriptor.getValue()));
                            if (soundChangeEnabled) sbSound.setProgress(_volume + SonosTrack.VOLUME_MIN_OFFSET);
                            break;
                        case MUTE_GROUP:
                            isMute = Boolean.parseBoolean(valueDescriptor.getValue());
                            break;

                        case STATE_ISPLAYING:
                            setIsPlaying(Boolean.parseBoolean(valueDescriptor.getValue()));
                            break;
                        case STATE_COVERLINK:
                            coverLinkUrl = valueDescriptor.getValue();
                            break;
                        case STATE_RANDOM:
                            isRandom = Boolean.parseBoolean(valueDescriptor.getValue());
                            break;
                        case REPEAT_MODE:
                            repeatMode = EnumHelper.getEnumFromString(RepeatModeEnum.class, valueDescriptor.getValue());
                            break;
                        case STATE_BALANCE:
                            balance = Integer.parseInt(valueDescriptor.getValue());
                            break;
                        case STATE_BASS:
                            // Stored shifted by 10, so a received -3 becomes 7. The same applies
                            // to treble.
                            bass = Integer.parseInt(valueDescriptor.getValue()) + 10;
                            break;
                        case STATE_LOUDNESS:
                            isLoudness = Boolean.parseBoolean(valueDescriptor.getValue());
                            break;
                        case STATE_TREBLE:
                            treble = Integer.parseInt(valueDescriptor.getValue()) + 10;
                            break;
                        case CURRENTTRACKNUMBER:
                            currentTrackNumber = Integer.parseInt(valueDescriptor.getValue());
                            break;
                        case TRACKTYPE:
                            currentTrackType = valueDescriptor.getValue();
                            break;
                        case COORDINATORKEY:
                            setCoordinatorKey(valueDescriptor.getValue());
                            break;
                        case ALBUM:
                            trackAlbum = valueDescriptor.getValue();
                            break;
                        case FADE:
                            isFade = Boolean.parseBoolean(valueDescriptor.getValue());
                            break;
                        case ISPOWERED:
                            isPowered = Boolean.parseBoolean(valueDescriptor.getValue());
                            break;
                        case SWITCHED_ON:
                            isSwitchedOn = Boolean.parseBoolean(valueDescriptor.getValue());
                            break;
                        case SLEEPTIMER:
                            if (valueDescriptor.getValue() != null) {
                                // Expects hours, minutes and seconds. For example, 01:02:03 gives
                                // 3 + 120 + 3600 = 3723 s. Any other number of parts leaves the
                                // previous value.
                                String ti[] = valueDescriptor.getValue().split(":");
                                if (ti != null && ti.length == 3) {
                                    sleeptimer = (Integer.parseInt(ti[2])) + (Integer.parseInt(ti[1]) * 60) + (Integer.parseInt(ti[0]) * 60 * 60);
                                }
                            }
                            break;
                        case TRACKDURATION:
                            setTrackDuration(Integer.parseInt(valueDescriptor.getValue()));
                            break;
                        case TRACKTIMEPOSITION:
                            setTrackTimePosition(Integer.parseInt(valueDescriptor.getValue()));
                            break;
                        case ADDABLE_TO_FAVORITES:
                            isAddableToFavorites = Boolean.parseBoolean(valueDescriptor.getValue());
                            break;

                        default:
                            break;
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the same holder that refreshViewAction and the listeners read.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }


}
