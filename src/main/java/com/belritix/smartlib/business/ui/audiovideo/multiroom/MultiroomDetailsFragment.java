/*
 * Shows and controls what a multiroom speaker group is playing, and keeps a per-second progress
 * display between device updates. stateManagement copies the device's reported states into fields.
 * refreshViewImpl draws those fields onto the views. refreshViewAction installs control listeners,
 * gated by the flags in actionPermHolder. Every request, and each of the explorer, playlist and
 * group dialogs, targets the current coordinator key. That key starts as the device's own key and
 * can be replaced by a reported state or by the group dialog. Track position is kept as a
 * reference value in seconds plus the wall-clock time it was taken. refreshTrackBar adds the
 * elapsed whole seconds to it, and a one-second timer drives it while playing on a resumed screen.
 */
package com.belritix.smartlib.business.ui.audiovideo.multiroom;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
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

/**
 * The device field, the refresh hooks and the permission holder hook all come from
 * BaseDetailsFragment; this subclass fills its own fields from the device states and renders them.
 */
public class MultiroomDetailsFragment extends BaseDetailsFragment
{
	//region Variables
	private ImageButton bFavorite;
	private ImageButton ibPlay;
	private ImageButton ibPrevious;
	private ImageButton ibNext;
	private ImageButton ibRandom;
	private ImageButton ibParams;
	private ImageButton ibCycle;
	private ImageButton ibSound;
	private ImageButton ibPowerGroup;
	private ImageView ivAlbum;
	private ImageView ivBackgroundBlurred;
	private ImageButton ibExplore;
	private ImageButton ibPlaylist;
	private ImageButton ibGroups;
	private TextView tvSong;
	private TextView tvArtist;
	private TextView tvAlbum;
	private TextView tvTime;
	private TextView tvDuration;
	private SeekBar seekBar1;
	private ProgressBar progressBar1;
	private SoundSeekBar sbSound;
	private View mainView;
	
	/**
	 * Its enabled flags decide which controls refreshViewAction wires up and whether the power
	 * button is visible. The same instance is handed to the base class through
	 * getActionPermHolder.
	 */
	SonosActionPermHolder actionPermHolder = new SonosActionPermHolder();

	private String trackTitle;
	private String trackArtist;
	private String trackAlbum;
	/**
	 * Last position shown, in whole seconds, clamped by refreshTrackBar to the range 0 to the
	 * track duration.
	 */
	private int progressPosition;
	/**
	 * Milliseconds between lastProgressRefreshTime and the latest bar refresh. Every setter that
	 * takes a new reference resets it to 0.
	 */
	private long progressGap;
	/**
	 * Cleared while the user is tapping the volume bar, so VOLUME_GROUP states arriving meanwhile
	 * do not move the bar under the finger.
	 */
	private boolean soundChangeEnabled = true;
	private boolean isPowered;
	private boolean isSwitchedOn;
	private boolean isRandom;
	private RepeatModeEnum repeatMode;
	private boolean isMute;
	private boolean isAddableToFavorites;
	private String coverLinkUrl;
	/**
	 * Cover URL last handed to Glide. Comparing against it keeps each refresh from reloading the
	 * same image.
	 */
	private String coverLinkUrlLoaded;
	/**
	 * Group volume as reported, without the bar offset added.
	 */
	private int _volume = 0;
	private boolean _isPlaying;
	/**
	 * Target of every play, volume, mute, seek and favorite request, and the key the dialogs are
	 * opened with.
	 */
	private String _coordinator_key;
	private DeviceDescriptor _coordinator;
	/**
	 * True while the user drags seekBar1; refreshTrackBar then leaves the bar and time text alone.
	 */
	private boolean progressBarDragging = false;
	/**
	 * Wall-clock milliseconds at which _trackTimePosition was last taken as the reference; 0 means
	 * no reference has been set yet.
	 */
	protected long lastProgressRefreshTime = 0;
	private Timer progressTimer = null;
	/**
	 * Each dialog reference is non-null only between opening it and its dismiss listener, which
	 * sets it back to null.
	 */
	private PlaylistDialog mPlaylistFragment = null;
	private ExplorerDialog mExplorerFragment = null;
	private GroupsDialog mGroupsFragment = null;
	private String currentTrackType;
	/**
	 * Bass and treble are stored as 10 plus the reported value, so a reported 0 is kept as 10.
	 */
	private Integer bass = 10;
	private Integer treble = 10;
	private boolean isFade;
	private Integer balance = 100;
	private boolean isLoudness;
	private Integer currentTrackNumber = 0;
	private ArrayList<Integer> coordinatorStateHash = new ArrayList<Integer>();
	/**
	 * Sleep timer in seconds, parsed from an hh:mm:ss state.
	 */
	private Integer sleeptimer = 0;
	/**
	 * Track duration in seconds; 0 means unknown, and the bar then stays at zero.
	 */
	private Integer _trackDuration = 0;
	/**
	 * Position in seconds at the moment lastProgressRefreshTime was taken, not the live position.
	 */
	private Integer _trackTimePosition = 0;
	//endregion

	/**
	 * instance of MultiroomDetailsFragment
	 *
	 * @param mStockedDevice The known stocked device
	 * @return A new instance of MultiroomDetailsFragment.
	 */
	public static final MultiroomDetailsFragment newInstance(final StockedDevice mStockedDevice, DeviceDescriptor device)
	{
		// The stocked device is stored as a Parcelable and the descriptor as a Serializable.
		// Whatever reads the arguments back must use these same two keys.
		MultiroomDetailsFragment fragment = new MultiroomDetailsFragment();
		Bundle args = new Bundle(1);
		args.putParcelable("intent_stocked_device", mStockedDevice);
		args.putSerializable("intent_device", device);
		fragment.setArguments(args);

		return fragment;
	}


	/**
	 * Method called when the component is created
	 *
	 * @param mInflater           The main mInflater
	 * @param mContainer          The main fragment container
	 * @param mSavedInstanceState The prepared saved instance
	 * @return The fully created view
	 */
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer,
	                         Bundle mSavedInstanceState)
	{
		// Inflate the layout for this fragment ( baseLayout )
		mainView = mInflater.inflate(R.layout.control_multiroom, null);

		mainView.setBackgroundColor(Color.TRANSPARENT);
		setHasOptionsMenu(true);


		// Views are looked up once and kept in fields. The refresh and listener methods assume
		// these lookups succeeded.
		ibPlay = (ImageButton) mainView.findViewById(R.id.ibPlay);
		ibPrevious = (ImageButton) mainView.findViewById(R.id.ibPrevious);
		ibNext = (ImageButton) mainView.findViewById(R.id.ibNext);
		ibRandom = (ImageButton) mainView.findViewById(R.id.ibRandom);
		ibParams = (ImageButton) mainView.findViewById(R.id.ibParams);
		ibCycle = (ImageButton) mainView.findViewById(R.id.ibCycle);
		ibSound = (ImageButton) mainView.findViewById(R.id.ibSound);
		bFavorite = (ImageButton) mainView.findViewById(R.id.bFavorite);
		sbSound = (SoundSeekBar) mainView.findViewById(R.id.sbSound);
		// The bar shows volume shifted up by VOLUME_MIN_OFFSET. A volume v sits at position v plus
		// the offset, and a release sends the position minus the offset, floored at 0. Any
		// position below the offset therefore sends 0.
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

		// Seeds the coordinator with the device's own key. COORDINATORKEY states or the group
		// dialog may replace it later.
		if(device != null){
			setCoordinatorKey(device.getDevice_key());
		}

		return mainView;
	}


	/**
	 * Refresh the linked view
	 * Called when the state of the linked device is changed
	 */
	@Override
	public void refreshViewImpl()
	{
		// Track text is shown only when the device is powered, switched on and has a cover link
		// containing "http". When powered and on but with no such link, the song line keeps its
		// previous text and only artist and album are cleared.
		if(isPowered && isSwitchedOn && !TextUtils.isEmpty(coverLinkUrl) && coverLinkUrl.contains("http"))
		{
			tvSong.setText(StringHelper.decode(trackTitle));
			tvArtist.setText(StringHelper.decode(trackArtist));
			tvAlbum.setText(StringHelper.decode(trackAlbum));
		}
		else
		{
			if(!isPowered){
				tvSong.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SONOS-UNPLUGGED}"));
			}
			else{
				if(!isSwitchedOn)
					tvSong.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OFF}"));
			}
			tvArtist.setText(null);
			tvAlbum.setText(null);
		}

		if(isRandom)
			ibRandom.setImageResource(R.drawable.sonos_selector_random_on);
		else
			ibRandom.setImageResource(R.drawable.sonos_selector_random_off);

		// Play button
		ibPlay.setImageResource(getIsPlaying() ? R.drawable.sonos_selector_pause : R.drawable.sonos_selector_play);

		// Cycle
		if(repeatMode == RepeatModeEnum.REPEAT_ALL)
			ibCycle.setImageResource(R.drawable.sonos_selector_cycle_on);
		else if(repeatMode == RepeatModeEnum.REPEAT_ONE)
			ibCycle.setImageResource(R.drawable.sonos_selector_cycleone_on);
		else
			ibCycle.setImageResource(R.drawable.sonos_selector_cycle_off);

		// isMute
		ibSound.setSelected(isMute);


		// Load image album
		if(isPowered && isSwitchedOn && !TextUtils.isEmpty(coverLinkUrl) && coverLinkUrl.contains("http"))
		{
			// Loads the cover only when the URL differs from the one last loaded. The same URL
			// goes to two targets: fitted into the album view, and blurred with radius 20 into the
			// background.
			if(coverLinkUrlLoaded == null || !coverLinkUrlLoaded.equals(coverLinkUrl))
			{
				coverLinkUrlLoaded = coverLinkUrl;
				Glide.with(getActivity()).load(coverLinkUrl)
					 .diskCacheStrategy(DiskCacheStrategy.ALL)
					 .fitCenter()
					 .into(ivAlbum);
				Glide.with(getActivity()).load(coverLinkUrl)
					 .diskCacheStrategy(DiskCacheStrategy.ALL)
					 .transform(new MyBlurTransformation(getActivity(), 20))
					 .into(ivBackgroundBlurred);
			}
		}
		else
		{
			// Without a usable cover, the album view falls back to the multiroom icon and the
			// blurred background is cleared.
			ivAlbum.setImageResource(R.drawable.icon_multiroom);
			ivBackgroundBlurred.setImageDrawable(null);
		}

		// Minutes and seconds; an hour or more shows as minutes past 59. For example, 3725 s
		// shows 62:05.
		tvDuration.setText(String.format("%02d:%02d", getTrackDuration() / 60, getTrackDuration() % 60));


		//Favorite
		if(isAddableToFavorites)
			bFavorite.setVisibility(View.VISIBLE);
		else
			bFavorite.setVisibility(View.GONE);

		// Passes the current track number, track type and playing state on to the playlist dialog
		// if it is open; the explorer and group variants do nothing here.
		updatePlaylistDialogFragment();
		updateExplorerDialogFragment();
		updateGroupDialogFragment();

		// The power button mirrors isSwitchedOn and is hidden unless powering on or off is
		// permitted.
		if(ibPowerGroup != null)
		{
			ibPowerGroup.setSelected(isSwitchedOn);
			ibPowerGroup.setVisibility(actionPermHolder.actionPowerOnEnabled || actionPermHolder.actionPowerOffEnabled ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Listeners on permission-gated controls are replaced on every call. Disabled controls get a
	 * null listener and half opacity, so stale handlers do not survive a permission change.
	 */
	@Override
	public void refreshViewAction()
	{
		/** SET ENABLED ACTIONS **/
		// Random
		ibRandom.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends OFF when shuffle is on and ON when it is off; the new state arrives later
				// through stateManagement.
				executeAction(isRandom ? DeviceActionEnum.OFF : DeviceActionEnum.ON, DevicePropertyEnum.RANDOM);
			}
		});

		// Cycle
		ibCycle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Repeat cycles off, then one, then all, then back to off. REPEAT_ALL sends OFF,
				// REPEAT_ONE sends REPEAT_ALL, and anything else, including a null mode, sends
				// REPEAT_ONE.
				if(repeatMode == RepeatModeEnum.REPEAT_ALL)
					executeAction(DeviceActionEnum.OFF, DevicePropertyEnum.REPEAT);
				else if(repeatMode == RepeatModeEnum.REPEAT_ONE)
					executeAction(DeviceActionEnum.REPEAT_ALL, DevicePropertyEnum.REPEAT);
				else
					executeAction(DeviceActionEnum.REPEAT_ONE, DevicePropertyEnum.REPEAT);
			}
		});

		if(actionPermHolder.actionVolumeGroupEnabled)
		{
			sbSound.setEnabled(true);
			sbSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					// Permission is checked again at release time, because the listener may
					// outlive a later permission change.
					if(actionPermHolder.actionVolumeGroupEnabled)
					{
						// Volume is sent once on release, as an XML args block carrying the bar
						// position minus the offset, floored at 0.
						executeAction(DevicePropertyEnum.VOLUME_GROUP.toString(),DeviceActionEnum.AV.toString(),0,
								"<args><arg><name>"+PropertyValueEnum.VALUE.toString()+"</name><value>" + Math.max(0, seekBar.getProgress() - SonosTrack.VOLUME_MIN_OFFSET) + "</value></arg></args>");
					}
				}
			});

			sbSound.setOnTapChangeListener(new SoundSeekBar.OnTapChangeListener()
			{
				@Override
				public boolean onTapStartChangeListener(SoundSeekBar volumeSeekBarView)
				{
					// Freezes incoming volume updates until onTapStopChangeListener sets the flag
					// back.
					soundChangeEnabled = false;
					return false;
				}

				@Override
				public void onTapChangeProgressListener(SoundSeekBar volumeSeekBarView, int progress)
				{
					// Each tap-driven progress change sends its own volume request.
					if(actionPermHolder.actionVolumeGroupEnabled)
					{
						executeAction(DevicePropertyEnum.VOLUME_GROUP.toString(),DeviceActionEnum.AV.toString(),0,
								"<args><arg><name>"+PropertyValueEnum.VALUE.toString()+"</name><value>" + Math.max(0, volumeSeekBarView.getProgress() - SonosTrack.VOLUME_MIN_OFFSET) + "</value></arg></args>");
					}
				}

				@Override
				public void onTapStopChangeListener(SoundSeekBar volumeSeekBarView)
				{
					soundChangeEnabled = true;
				}
			});
		}
		else
		{
			sbSound.setOnSeekBarChangeListener(null);
			sbSound.setOnTapChangeListener(null);
			sbSound.setEnabled(false);
		}

		// The play button is disabled only when play, pause and stop are all forbidden.
		if(!actionPermHolder.actionPlayEnabled && !actionPermHolder.actionPauseEnabled && !actionPermHolder.actionStopEnabled)
		{
			ibPlay.setEnabled(false);
			ibPlay.setAlpha(0.5f);
			ibPlay.setOnClickListener(null);
		}
		else
		{
			ibPlay.setEnabled(true);
			ibPlay.setAlpha(1f);
			ibPlay.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// While playing, pause is preferred over stop. While stopped, only play is
					// sent. If the needed action is forbidden, nothing is sent.
					DevicePropertyEnum dpe = null;
					if(getIsPlaying())
					{
						if(actionPermHolder.actionPauseEnabled)
							dpe = DevicePropertyEnum.PAUSE;
						else if(actionPermHolder.actionStopEnabled)
							dpe = DevicePropertyEnum.STOP;
					}
					else
					{
						if(actionPermHolder.actionPlayEnabled)
							dpe = DevicePropertyEnum.PLAY;
					}
					if(dpe != null)
						executeAction(dpe.toString(),DeviceActionEnum.AV.toString(),0, null);
				}
			});
		}

		if(!actionPermHolder.actionMuteGroupOffEnabled && !actionPermHolder.actionMuteGroupOnEnabled  && !actionPermHolder.actionMuteGroupToggleEnabled)
		{
			ibSound.setEnabled(false);
			ibSound.setAlpha(0.5f);
			ibSound.setOnClickListener(null);
		}
		else
		{
			ibSound.setEnabled(true);
			ibSound.setAlpha(1f);
			ibSound.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A permitted toggle wins over explicit on or off. Otherwise the explicit
					// action is chosen from the current isMute value.
					if(actionPermHolder.actionMuteGroupToggleEnabled)
					{
						executeAction(DevicePropertyEnum.MUTE_GROUP.toString(), DeviceActionEnum.TOGGLE.toString(), 0, null);
					}
					else if(isMute && actionPermHolder.actionMuteGroupOffEnabled)
					{
						executeAction(DevicePropertyEnum.MUTE_GROUP.toString(), DeviceActionEnum.OFF.toString(), 0, null);
					}
					else if(!isMute && actionPermHolder.actionMuteGroupOnEnabled)
					{
						executeAction(DevicePropertyEnum.MUTE_GROUP.toString(), DeviceActionEnum.ON.toString(), 0, null);
					}
				}
			});
		}

		// Next and previous are each gated by their own permission.
		if(actionPermHolder.actionNextEnabled)
		{
			ibNext.setEnabled(true);
			ibNext.setAlpha(1f);
			ibNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					executeAction(DevicePropertyEnum.NEXT.toString(),DeviceActionEnum.AV.toString(),0, null);
				}
			});
		}
		else
		{
			ibNext.setEnabled(false);
			ibNext.setAlpha(0.5f);
			ibNext.setOnClickListener(null);
		}

		if(actionPermHolder.actionPreviousEnabled)
		{
			ibPrevious.setEnabled(true);
			ibPrevious.setAlpha(1f);
			ibPrevious.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					executeAction(DevicePropertyEnum.PREVIOUS.toString(),DeviceActionEnum.AV.toString(),0, null);
				}
			});
		}
		else
		{
			ibPrevious.setEnabled(false);
			ibPrevious.setAlpha(0.5f);
			ibPrevious.setOnClickListener(null);
		}

		// Seeking is tied to the play permission. With it missing, the bar is disabled and its
		// listener removed.
		if(actionPermHolder.actionPlayEnabled)
		{
			seekBar1.setEnabled(true);
			seekBar1.setFadingEdgeLength(0);
			seekBar1.setOverScrollMode(View.OVER_SCROLL_NEVER);
			seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					progressBarDragging = false;

					if(getTrackDuration() > 0){
						// The target in whole seconds is duration times percent over 100, so a 300
						// s track released at 40 seeks to 120 s. Nothing is sent when the duration
						// is unknown.
						new ExecuteWSTask<>(new WSSetTrackTimePositionRequest(getCoordinatorKey(),(getTrackDuration() * seekBar.getProgress()) / 100)).execute();
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar)
				{
					progressBarDragging = true;
				}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Keeps progressBar1 and the time text following the thumb while dragging.
					progressBar1.setProgress(progress);
					if(getTrackDuration() > 0){
						// Duration * progress / 100 gives seconds. For example, 240 s at 25 gives
						// 60 s, shown as 01:00.
						int seconds = getTrackDuration() * progress / 100;
						tvTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
					}
				}
			});
		}
		else
		{
			seekBar1.setEnabled(false);
			seekBar1.setOnSeekBarChangeListener(null);
		}

		// Explorer, playlist and groups open the same way. When the smaller screen side is at
		// least 600 dp, the dialog is shown in a fresh transaction. Otherwise it is added into
		// flDialogContainer through the animated, back-stacked transaction prepared first.
		ibExplore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				ft.addToBackStack("DialogFragmentTag");
				mExplorerFragment  = ExplorerDialog.newInstance(getCoordinatorKey(),false);
				mExplorerFragment.setOnDismissListener(new ExplorerDialog.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
						// Dismissing resets the shared MultiroomData and its loader, so the next
						// dialog starts from fresh data.
						mExplorerFragment = null;
						MultiroomData.reset();
						data.audiovideo.multiroom.MultiroomDataLoader.reset();
					}
				});

				updateExplorerDialogFragment();
				DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
				// Density-independent size is pixels divided by density; 1080 px at density 3
				// gives 360 dp, so the dialog goes into the inline container.
				float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
				float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
				if(Math.min(dpWidth,dpHeight) >= 600){
					mExplorerFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), null);
				}else{
					ft.add(R.id.flDialogContainer, mExplorerFragment);
					ft.commit();
				}
			}
		});

		ibPlaylist.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				ft.addToBackStack("DialogFragmentTag");
				mPlaylistFragment = PlaylistDialog.newInstance(getCoordinatorKey());
				mPlaylistFragment.setOnDismissListener(new PlaylistDialog.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
						mPlaylistFragment = null;
						MultiroomData.reset();
						MultiroomDataLoader.reset();
					}
				});

				updatePlaylistDialogFragment();
				DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
				float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
				float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
				if(Math.min(dpWidth,dpHeight) >= 600){
					mPlaylistFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), null);
				}else{
					ft.add(R.id.flDialogContainer, mPlaylistFragment);
					ft.commit();
				}
			}
		});

		ibGroups.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				ft.addToBackStack("DialogFragmentTag");
				mGroupsFragment = GroupsDialog.newInstance(getCoordinatorKey(), false);
				mGroupsFragment.setOnDismissListener(new GroupsDialog.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
						mGroupsFragment = null;
						MultiroomData.reset();
						MultiroomDataLoader.reset();
					}
				});

				// Choosing another coordinator in the group dialog retargets this screen and the
				// open group dialog through setCoordinatorKey.
				mGroupsFragment.setOnCoordinatoorChangeListener(new GroupsDialog.OnCoordinatoorChangeListener()
				{
					@Override
					public void onChange(final String key)
					{
						setCoordinatorKey(key);
					}

					@Override
					public void onPower(String key, boolean isPowered)
					{
						// Sends the opposite of the power state the dialog reports, to that member.
						net.business.coreservices.request.ExecuteOneActionRequest.executeAsync(new net.business.coreservices.request.ExecuteOneActionRequest.ExecuteOneActionArgs(key, DevicePropertyEnum.POWER.toString(), (isPowered ? DeviceActionEnum.OFF : DeviceActionEnum.ON).toString()));
					}
				});

				mGroupsFragment.setOnPauseAllListener(new GroupsDialog.OnPauseAllListener()
				{
					@Override
					public void onPauseAll()
					{
						// Sends PAUSE to the coordinator of each group listed for the current
						// coordinator. A null or empty list sends nothing.
						List <GroupDescriptor> gList = MultiroomData.getInstance().getGroupList(getCoordinatorKey());
						if(gList != null && gList.size() > 0)
							for(int i = 0; i < gList.size(); i++)
							{
								final GroupDescriptor g = gList.get(i);
								net.business.coreservices.request.ExecuteOneActionRequest.executeAsync(new net.business.coreservices.request.ExecuteOneActionRequest.ExecuteOneActionArgs(g.getCoordinatorKey(), DevicePropertyEnum.PAUSE.toString(), DeviceActionEnum.AV.toString()));
							}
					}
				});

				updateGroupDialogFragment();
				DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
				float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
				float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
				if(Math.min(dpWidth, dpHeight) >= 600)
				{
					mGroupsFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), null);
				}
				else
				{
					ft.add(R.id.flDialogContainer, mGroupsFragment);
					ft.commit();
				}
			}
		});


		// Favorite and power handlers are wired only when their buttons exist in the layout.
		if(bFavorite != null)
		{
			bFavorite.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					addFavorite(v.getContext());
				}
			});
		}

		if(ibPowerGroup != null)
		{
			ibPowerGroup.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Power on is sent only when switched off and permitted, power off only when
					// switched on and permitted; otherwise a tap does nothing.
					if(actionPermHolder.actionPowerOnEnabled && !isSwitchedOn)
					{
						executeAction(DeviceActionEnum.ON, DevicePropertyEnum.POWER);
					}
					else if(actionPermHolder.actionPowerOffEnabled && isSwitchedOn)
					{
						executeAction(DeviceActionEnum.OFF, DevicePropertyEnum.POWER);
					}
				}
			});
		}
	}

	/**
	 * Asks for confirmation first. OK sends AddMediaToFavoritesRequest for the current coordinator
	 * with its other arguments null. Cancel just closes the dialog. A null context shows nothing.
	 */
	public void addFavorite(final Context context)
	{
		if(context == null) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Belritix_Dialog_Alert);
		builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-SONOS-ADD-FAVORITE}",context));
		builder.setMessage(LocaleManager.getLocalizedString("{CLSID-LBL-ADD-RADIO-TO-FAVORITES}",context));
		builder.setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				new ExecuteWSTask<>(new AddMediaToFavoritesRequest(getCoordinatorKey(), null, null, null)).execute();
				dialog.cancel();
			}
		}).setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}"), null);
		builder.create().show();
	}

	public void updatePlaylistDialogFragment()
	{
		// Does nothing unless the playlist dialog is open.
		if(mPlaylistFragment != null)
		{
			mPlaylistFragment.setCurrentTrackNumber(currentTrackNumber);
			mPlaylistFragment.setCurrentTrackType(currentTrackType);
			mPlaylistFragment.setIsPlaying(getIsPlaying());
		}
	}

	public void updateExplorerDialogFragment()
	{
	}

	public void updateGroupDialogFragment()
	{
	}


	public String getCoordinatorKey()
	{
		return _coordinator_key;
	}

	public void setCoordinatorKey(String key)
	{
		// Setting the same non-null key again is ignored, so the open group dialog is told only of
		// real changes.
		if((_coordinator_key != null) && (_coordinator_key.equals(key)))
			return;
		_coordinator_key = key;
		if(mGroupsFragment != null)
			mGroupsFragment.setCoordinatorKey(key);
	}

	public boolean getIsPlaying()
	{
		return _isPlaying;
	}

	/**
	 * Repeated values return at once, leaving the timing reference untouched. The timer starts
	 * only if the fragment is resumed; otherwise onResume starts it later. For example, a
	 * reference of 30 s with 12 s elapsed becomes 42 s on pause.
	 */
	public void setIsPlaying(boolean isPlaying)
	{
		if(_isPlaying == isPlaying) return;
		// Pausing folds the seconds played into the reference position, so the bar stays where
		// it was. On every change elapsed time is measured again from now, so paused time is not
		// counted as played.
		if(_isPlaying && lastProgressRefreshTime > 0)
			_trackTimePosition = getTrackTimePosition() + (int) ((System.currentTimeMillis() - lastProgressRefreshTime) / 1000);
		lastProgressRefreshTime = System.currentTimeMillis();
		progressGap = 0;
		_isPlaying = isPlaying;
		if(isPlaying)
		{
			if(isResumed())
				startProgressTimer();
		}
		else
		{
			stopProgressTimer();
		}
		refreshTrackBar();
	}

	/**
	 * Daemon timer, ticking at once and then every 1000 ms. It exists only while playing on a
	 * resumed screen.
	 */
	private void startProgressTimer()
	{
		if(progressTimer == null)
		{
			progressTimer = new Timer(true);
			// The task runs on the timer's own thread, which is why refreshTrackBar posts its view
			// work to the main looper.
			progressTimer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					refreshTrackBar();
				}
			}, 0, 1000);
		}
	}

	/** Cancelled and nulled, so that a later start creates a new timer. */
	private void stopProgressTimer()
	{
		if(progressTimer != null)
		{
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The timer stops while the screen is paused. Position keeps following wall-clock time, so
		// the bar catches up when onResume restarts the timer for a playing track.
		stopProgressTimer();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(getIsPlaying())
			startProgressTimer();
	}

	public Integer getTrackTimePosition()
	{
		return _trackTimePosition;
	}
	/**
	 * Takes a fresh reference position and clock, so the elapsed time counts from now.
	 */
	public void setTrackTimePosition(Integer timePosition)
	{
		this._trackTimePosition = timePosition;
		lastProgressRefreshTime = System.currentTimeMillis();
		progressGap = 0;
		refreshTrackBar();
	}

	public Integer getTrackDuration()
	{
		return _trackDuration;
	}

	public void setTrackDuration(Integer duration)
	{
		// Resets the clock reference as well, so elapsed time is measured again from this call.
		this._trackDuration = duration;
		lastProgressRefreshTime = System.currentTimeMillis();
		progressGap = 0;
		refreshTrackBar();
	}

	public void refreshTrackBar()
	{
		// All view updates are posted to the main thread, so this method can be called from the
		// timer thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if(getTrackDuration() > 0){
					if(!progressBarDragging)
					{
						long now = System.currentTimeMillis();
						// Shown position is the reference plus whole elapsed seconds, capped at
						// the duration and floored at 0. With a reference of 90 s, 15.4 s elapsed
						// and a 240 s track, it shows 105 s, bar 105 times 100 over 240, which is
						// 43, and text 01:45.
						progressGap = (lastProgressRefreshTime > 0) ? now - lastProgressRefreshTime : 0;
						progressPosition = Math.max(0, Math.round(Math.min(getTrackDuration(), getTrackTimePosition() + progressGap / 1000)));

						seekBar1.setProgress((progressPosition * 100) / getTrackDuration());
						progressBar1.setProgress(seekBar1.getProgress());

						tvTime.setText(String.format("%02d:%02d", progressPosition / 60, progressPosition % 60));
					}

				}else{
					// With no known duration, the bar and text reset to zero, even while dragging.
					seekBar1.setProgress(0);
					progressBar1.setProgress(seekBar1.getProgress());
					tvTime.setText("00:00");
				}
			}
		});
	}



	@Override
	protected void stateManagement() {
		if(device != null){
			// Each state uses only its first value; states without a class id or first value are
			// skipped, and unlisted classes fall to default.
			Iterator it = device.getStates().entrySet().iterator();
			while (it.hasNext()){
				Map.Entry pairs = (Map.Entry)it.next();
				IStateDescriptor stateDesc = (IStateDescriptor)pairs.getValue();
				if(stateDesc.getState_clsid() != null && stateDesc.getValue(0) != null ) {
					ValueDescriptor valueDescriptor = stateDesc.getValue(0);

					// A malformed number drops only that state. States already applied earlier in
					// the loop stay.
					try {
						switch (stateDesc.getState_clsid()) {
							case STATE_TITLE:
								trackTitle = valueDescriptor.getValue();
								break;

							case STATE_ARTIST:
								trackArtist = valueDescriptor.getValue();
								break;

							case VOLUME_GROUP:
							{
								// The volume is parsed as a double and truncated, so "35.7"
								// becomes 35. The bar moves only when no tap is in progress.
								_volume = (int) Double.parseDouble(valueDescriptor.getValue());
								if(soundChangeEnabled)
									sbSound.setProgress(_volume + SonosTrack.VOLUME_MIN_OFFSET);
							}
							break;

							case MUTE_GROUP:
								// Boolean.parseBoolean gives true only for "true" in any letter
								// case; anything else, including null, gives false.
								isMute = Boolean.parseBoolean(valueDescriptor.getValue());
								break;

							case STATE_ISPLAYING:
								// Goes through setIsPlaying so the timing reference and timer
								// follow the change.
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
								bass = 10 + Integer.parseInt(valueDescriptor.getValue());
								break;
							case STATE_LOUDNESS:
								isLoudness = Boolean.parseBoolean(valueDescriptor.getValue());
								break;
							case STATE_TREBLE:
								treble = 10 + Integer.parseInt(valueDescriptor.getValue());
								break;

							case CURRENTTRACKNUMBER:
								currentTrackNumber = Integer.parseInt(valueDescriptor.getValue());
								break;
							case TRACKTYPE:
								currentTrackType = valueDescriptor.getValue();
								break;

							case COORDINATORKEY:
								// The reported coordinator replaces the seeded key through
								// setCoordinatorKey.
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
								// Format "hh:mm:ss", converted to seconds
								if(valueDescriptor.getValue() != null){
									String[] splitedResponse = valueDescriptor.getValue().split(":");
									// Only a three-part value is used; "01:02:03" gives 3 plus 120
									// plus 3600, which is 3723 seconds. Other shapes leave the
									// previous value.
									if(splitedResponse != null && splitedResponse.length == 3){
										sleeptimer = (Integer.parseInt(splitedResponse[2]) +
												((Integer.parseInt(splitedResponse[1])) * 60) +
												((Integer.parseInt(splitedResponse[0]) * 3600)));
									}
								}
								break;
							case TRACKDURATION:
								// Duration and position go through their setters, which reset the
								// clock reference and redraw the bar.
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
					} catch(NumberFormatException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		// Returns the same instance whose flags refreshViewAction and refreshViewImpl read.
		return actionPermHolder;
	}


}
