/*
 * Drives the detail screen of a universal remote control. It binds the buttons and labels once,
 * then draws device state and button permissions on each refresh. initView must run first: it
 * finds the views, reads the vibrate preference and marks the view ready, and both refresh methods
 * do nothing until then. refreshView dims and disables every button outside demo mode and shows
 * the song, artist and room. refreshViewAction re-enables the permitted buttons and attaches
 * click, touch and long-click listeners to every ImageView. Each button's tag is sent as the
 * action through executeAction, and the touch listener swaps pressed and released images.
 */
package com.belritix.smartlib.business.ui.universal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import data.Session;

import holders.remotecontrol.RemoteUniverselActionPermHolder;
import holders.universal.RemoteUniversalStateHolder;

import model.action.DeviceActionEnum;
import model.device.IDeviceDescriptor;

public class RemoteUniversalDetailsViewHolder extends DetailsViewHolder<RemoteUniversalStateHolder, RemoteUniverselActionPermHolder>{

    /**
     * Public, and returned by getLayout_resId, so changing this field changes the layout the
     * holder reports.
     */
    public int                              layout_resId    = R.layout.control_telecommande_universelle;
    private TextView                        tvSong;
    private TextView                        tvArtist;
    private TextView                        tvRoomName;
    private ImageView                       ivPlay;
    private ImageView                       ivPause;
    private ImageView                       ivStop;
    private ImageView                       ivLeft;
    private ImageView                       ivRight;
    private ImageView                       ivPower;
    private ImageView                       ivMute;
    private ImageView                       ivVolumeUp;
    private ImageView                       ivVolumeDown;
    private ImageView                       ivProgramUp;
    private ImageView                       ivProgramDown;
    private ImageView                       ivPrevRoom;
    private ImageView                       ivNextRoom;
    private View                            mainView;
    /**
     * Read only in initView, so a change to the preference takes effect only when the view is
     * initialised again.
     */
    private boolean                         vibrate;
    /**
     * A single flag shared by all buttons. While one button is held, an ACTION_DOWN on a second
     * button is ignored, so only one button at a time shows its pressed image.
     */
    private boolean                         isTouched;
    /**
     * Either 0 or 1. It changes only in demo mode and indexes listSongs and listArtists.
     */
    private int                             currentSong     = 0;
    /**
     * Either 0 or 1. It changes only in demo mode and indexes listRooms.
     */
    private int                             currentRoom     = 0;

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity activity, View mainView) {
    	this.mainView = mainView;
    	tvSong = (TextView) this.mainView.findViewById(R.id.tvSong);
        tvArtist = (TextView) this.mainView.findViewById(R.id.tvArtist);
        tvRoomName = (TextView) this.mainView.findViewById(R.id.tvRoomName);
        ivPlay = (ImageView) this.mainView.findViewById(R.id.ivPlay);
        ivPause = (ImageView) this.mainView.findViewById(R.id.ivPause);
        ivStop = (ImageView) this.mainView.findViewById(R.id.ivStop);
        ivLeft = (ImageView) this.mainView.findViewById(R.id.ivLeft);
        ivRight = (ImageView) this.mainView.findViewById(R.id.ivRight);
        ivPower = (ImageView) this.mainView.findViewById(R.id.ivPower);
        ivMute = (ImageView) this.mainView.findViewById(R.id.ivMute);
        ivVolumeUp = (ImageView) this.mainView.findViewById(R.id.ivVolumeUp);
        ivVolumeDown = (ImageView) this.mainView.findViewById(R.id.ivVolumeDown);
        ivProgramUp = (ImageView) this.mainView.findViewById(R.id.ivProgramUp);
        ivProgramDown = (ImageView) this.mainView.findViewById(R.id.ivProgramDown);
        ivPrevRoom = (ImageView) this.mainView.findViewById(R.id.ivPrevRoom);
        ivNextRoom = (ImageView) this.mainView.findViewById(R.id.ivNextRoom);
        // The preferences file name and the key both come from string resources. The default of
        // false means no vibration when the preference was never set.
        SharedPreferences preferences = activity.getSharedPreferences(activity.getString(R.string.preferences_exposedPreferences), Context.MODE_PRIVATE);
		vibrate = preferences.getBoolean(activity.getString(R.string.preferences_exposedPreferences_vibrate), false);
		isTouched = false;
    	
    	// Until this is called, isViewInited stays false and both refresh methods return straight
    	// away.
    	setViewInited();
    }

    @Override
    public void refreshView(final Context context, final IDeviceDescriptor device, final RemoteUniversalStateHolder stateHolder, RemoteUniverselActionPermHolder permHolder) {
        // This guards against a refresh arriving before initView has bound the views, which would
        // otherwise dereference null fields.
        if (!isViewInited()) {
            return;
        }
        // DISABLE ALL ACTIONS BY DEFAULT
        if (!Session.getInstance().isDemo())
        	initDefaultDesign();
        
        // Outside demo mode, changeSong and changeRoom always read index 0, so the state holder's
        // lists must hold at least one entry. In demo mode they need two entries once the index
        // has been toggled.
        changeSong(stateHolder);
        changeRoom(stateHolder);
		
    }
    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device, final RemoteUniversalStateHolder stateHolder, RemoteUniverselActionPermHolder permHolder) {
    	if (!isViewInited()) {
            return;
        }
    	
    	// Each branch only ever enables a button. Disabling is left to initDefaultDesign in
    	// refreshView, so a permission that is turned off only shows after refreshView runs again.
    	// Alpha 255 is full opacity, against 70 for a dimmed button.
    	if (permHolder.actionPlayEnabled) {
			ivPlay.getDrawable().setAlpha(255);
			ivPlay.setClickable(true);
		}
		if (permHolder.actionPauseEnabled) {
			ivPause.getDrawable().setAlpha(255);
			ivPause.setClickable(true);
		}
		if (permHolder.actionStopEnabled) { 
			ivStop.getDrawable().setAlpha(255);
			ivStop.setClickable(true);
		}
		if (permHolder.actionSkipUpEnabled) {
			ivRight.getDrawable().setAlpha(255);
			ivRight.setClickable(true);
		}
		if (permHolder.actionSkipDownEnabled) {
			ivLeft.getDrawable().setAlpha(255);
			ivLeft.setClickable(true);
		}
		if (permHolder.actionPowerEnabled) {
			ivPower.getDrawable().setAlpha(255);
			ivPower.setClickable(true);
		}
		if (permHolder.actionVolumeUpEnabled) {
			ivVolumeUp.getDrawable().setAlpha(255);
			ivVolumeUp.setClickable(true);
		}
		if (permHolder.actionVolumeDownEnabled) {
			ivVolumeDown.getDrawable().setAlpha(255);
			ivVolumeDown.setClickable(true);
		}
		if (permHolder.actionChannelUpEnabled) {
			ivProgramUp.getDrawable().setAlpha(255);
			ivProgramUp.setClickable(true);
		}
		if (permHolder.actionChannelDownEnabled) {
			ivProgramDown.getDrawable().setAlpha(255);
			ivProgramDown.setClickable(true);
		}
		if (permHolder.actionMuteEnabled) {
			ivMute.getDrawable().setAlpha(255);
			ivMute.setClickable(true);
		}
		if (permHolder.actionZoneUpEnabled) {
			ivNextRoom.getDrawable().setAlpha(255);
			ivNextRoom.setClickable(true);
		}
		if (permHolder.actionZoneDownEnabled) {
			ivPrevRoom.getDrawable().setAlpha(255);
			ivPrevRoom.setClickable(true);
		}
		
		// This may run on every refresh. Each setter replaces the previous listener rather than
		// adding one, so repeated calls do not stack handlers.
		if (Session.getInstance().isDemo() || permHolder.touchEnabled) {
			setVibrationListener(context, device, stateHolder, mainView);
		}
		 

    }
    
    /**
     * Walks the view tree depth-first. Only ImageView leaves get listeners, including untagged
     * ones: their click only vibrates, and their touch only invalidates.
     */
    private void setVibrationListener(final Context context, final IDeviceDescriptor device, final RemoteUniversalStateHolder stateHolder, View view) {
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				setVibrationListener(context, device, stateHolder, viewGroup.getChildAt(i));
			}
		} else if (view instanceof ImageView) {
			final View longClickedView = view;
			// This captures the state before the listeners are attached, because setting a click
			// or long-click listener makes an Android view clickable. The value is restored below
			// so that buttons disabled by initDefaultDesign stay disabled.
			final boolean wasClickable = view.isClickable();
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (vibrate) {
						vibrate(context);
					}
					
					if (view.getTag() != null) {
    					// The tag string is the action identifier, sent under the AV category with
    					// 0 and null as the remaining arguments.
    					executeAction(view.getTag().toString(), DeviceActionEnum.AV.toString(), 0, null);	
    				}
				}
			});

			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					String tag = null;
					if (v.getTag() != null)
						tag = v.getTag().toString();
					
					if (tag != null) {

						// A press sets the flag and shows the pressed image. A release or a cancel
						// clears it and restores the normal image, so a cancelled gesture cannot
						// leave a button drawn as pressed.
						if (event.getAction() == MotionEvent.ACTION_DOWN
								&& ! isTouched) {
							isTouched = true;
							itemTouched(stateHolder, tag, v);
						}
						if ((event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL)
								&& isTouched) {
							isTouched = false;
							itemTouched(stateHolder, tag, v);
						}
					}
					v.invalidate();
					// Returning false leaves the event unconsumed, so the click and long-click
					// listeners still receive it.
					return false;
				}
			});

			view.setLongClickable(true);
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Repeat the action every 500 ms while the button stays pressed
					new Runnable() {
						@Override
						public void run() {
							if (longClickedView.getTag() != null) {
								if (vibrate) {
									vibrate(context);
								}
								executeAction(longClickedView.getTag().toString(),
										DeviceActionEnum.AV.toString(), 0, null);
								if(longClickedView.isPressed()) 
									mainView.postDelayed(this, 500);
							}
						}
					}.run();
					
					// Returning true marks the long press as handled.
					return true;
				}
			});
			// In demo mode every tagged button stays clickable, whatever its permission.
			if (!Session.getInstance().isDemo() && view.getTag() != null) {
				view.setClickable(wasClickable);
				view.setLongClickable(wasClickable);
			}
		}
	}
    
    /**
     * Chooses the image for the tagged button from isTouched, which the caller has already
     * updated. A tag that matches no branch changes nothing. In demo mode the skip and zone
     * buttons also swap the shown song or room, on press only.
     */
    private void itemTouched(RemoteUniversalStateHolder stateHolder, String tag,  View v) {

		ImageView iv = (ImageView) v;

		if (tag.equals("CLSID-DEVC-PROP-PLAY")) {
			if (isTouched)
				iv.setImageResource(R.drawable.teleco_uni_play_on);
			else
				iv.setImageResource(R.drawable.teleco_uni_play_off);
		} else if (tag.equals("CLSID-DEVC-PROP-SKIP-DOWN")) {
			if (isTouched) {
				iv.setImageResource(R.drawable.teleco_uni_left_on);
				if (Session.getInstance().isDemo())
					toggleSong(stateHolder);
			}
			else
				iv.setImageResource(R.drawable.teleco_uni_left_off);
		} else if (tag.equals("CLSID-DEVC-PROP-SKIP-UP")) {
			if (isTouched) {
				iv.setImageResource(R.drawable.teleco_uni_right_on);
				if (Session.getInstance().isDemo())
					toggleSong(stateHolder);
			}
			else
				iv.setImageResource(R.drawable.teleco_uni_right_off);
		} else if (tag.equals("CLSID-DEVC-PROP-PAUSE")) {
			if (isTouched)
				iv.setImageResource(R.drawable.teleco_uni_top_on);
			else
				iv.setImageResource(R.drawable.teleco_uni_top_off);
		} else if (tag.equals("CLSID-DEVC-PROP-STOP")) {
			if (isTouched)
				iv.setImageResource(R.drawable.teleco_uni_bottom_on);
			else
				iv.setImageResource(R.drawable.teleco_uni_bottom_off);
		} else if (tag.equals("CLSID-DEVC-PROP-POWER")) {
			if (isTouched)
				iv.setImageResource(R.drawable.teleco_uni_power_on);
			else
				iv.setImageResource(R.drawable.teleco_uni_power_off);
		} else if (tag.equals("CLSID-DEVC-PROP-MUTE")) {
			if (isTouched)
				iv.setImageResource(R.drawable.teleco_uni_mute_on);
			else
				iv.setImageResource(R.drawable.teleco_uni_mute_off);
		} else if (tag.equals("CLSID-DEVC-PROP-VOLUME-UP")) {
			if (isTouched)
				iv.setImageResource(R.drawable.teleco_uni_volume_on_top);
			else
				iv.setImageResource(R.drawable.teleco_uni_volume_off_top);

			// The background is set on both press and release, so it is in place after the first
			// touch on this button.
			iv.setBackgroundResource(R.drawable.teleco_uni_volume_icon_top);
		} else if (tag.equals("CLSID-DEVC-PROP-VOLUME-DOWN")) {
			if (isTouched)
				iv.setImageResource(R.drawable.teleco_uni_volume_on_bottom);
			else
				iv.setImageResource(R.drawable.teleco_uni_volume_off_bottom);

			iv.setBackgroundResource(R.drawable.teleco_uni_volume_icon_bottom);
		} else if (tag.equals("CLSID-DEVC-PROP-CHANNEL-UP")) {
			if (isTouched)
				iv.setImageResource(R.drawable.teleco_uni_program_on_top);
			else
				iv.setImageResource(R.drawable.teleco_uni_program_off_top);

			iv.setBackgroundResource(R.drawable.teleco_uni_program_icon_top);
		} else if (tag.equals("CLSID-DEVC-PROP-CHANNEL-DOWN")) {
			if (isTouched)
				iv.setImageResource(R.drawable.teleco_uni_program_on_bottom);
			else
				iv.setImageResource(R.drawable.teleco_uni_program_off_bottom);

			iv.setBackgroundResource(R.drawable.teleco_uni_program_icon_bottom);
		} else if (tag.equals("CLSID-DEVC-PROP-ZONE-UP")) {
			if (isTouched) {
				iv.setImageResource(R.drawable.teleco_uni_next_room_on);
				if (Session.getInstance().isDemo())
					toggleRoom(stateHolder);
			}
			else
				iv.setImageResource(R.drawable.teleco_uni_next_room_off);
		} else if (tag.equals("CLSID-DEVC-PROP-ZONE-DOWN")) {
			if (isTouched) {
				iv.setImageResource(R.drawable.teleco_uni_prev_room_on);
				if (Session.getInstance().isDemo())
					toggleRoom(stateHolder);
			}
			else
				iv.setImageResource(R.drawable.teleco_uni_prev_room_off);
		}

	}
	
	/**
	 * This flips the index between 0 and 1 and redraws, so both skip-up and skip-down just
	 * alternate between the first two songs.
	 */
	private void toggleSong(RemoteUniversalStateHolder stateHolder) {
		if (Session.getInstance().isDemo()) {
			if (currentSong == 0)
				currentSong = 1;
			else
				currentSong = 0;
			
			changeSong(stateHolder);
		}
	}
	
	private void changeSong(RemoteUniversalStateHolder stateHolder) {
		if (Session.getInstance().isDemo()) {
			// listArtists is read at the same index as listSongs, so the two lists must stay
			// aligned and be at least as long.
			tvSong.setText(stateHolder.listSongs.get(currentSong));
			tvArtist.setText(stateHolder.listArtists.get(currentSong));
		} else {
			tvSong.setText(stateHolder.listSongs.get(0));
			tvArtist.setText(stateHolder.listArtists.get(0));
		}
	}
	
	/**
	 * This flips between the first two rooms in the same way; next and previous give the same
	 * result.
	 */
	private void toggleRoom(RemoteUniversalStateHolder stateHolder) {
		if (Session.getInstance().isDemo()) {
			if (currentRoom == 0)
				currentRoom = 1;
			else
				currentRoom = 0;
			
			changeRoom(stateHolder);
		}
	}
	
	private void changeRoom(RemoteUniversalStateHolder stateHolder) {
		if (Session.getInstance().isDemo()) {
			tvRoomName.setText(stateHolder.listRooms.get(currentRoom));
		} else {
			tvRoomName.setText(stateHolder.listRooms.get(0));
		}
	}
    /**
	 * Vibrate the device
	 */
	private void vibrate(Context activity) {
		// Vibrates for 50 ms. This depends on the app holding the Android VIBRATE permission.
		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(50);
	}

	private void initDefaultDesign() {
		// Alpha 70 out of 255 is about 27 % opacity. Together with setClickable(false), this shows
		// each button as unavailable until refreshViewAction enables it.
		ivPlay.getDrawable().setAlpha(70);
		ivPlay.setClickable(false);
		ivPause.getDrawable().setAlpha(70);
		ivPause.setClickable(false);
		ivStop.getDrawable().setAlpha(70);
		ivStop.setClickable(false);
		ivLeft.getDrawable().setAlpha(70);
		ivLeft.setClickable(false);
		ivRight.getDrawable().setAlpha(70);
		ivRight.setClickable(false);
		ivPower.getDrawable().setAlpha(70);
		ivPower.setClickable(false);
		ivMute.getDrawable().setAlpha(70);
		ivMute.setClickable(false);
		ivVolumeUp.getDrawable().setAlpha(70);
		ivVolumeUp.setClickable(false);
		ivVolumeDown.getDrawable().setAlpha(70);
		ivVolumeDown.setClickable(false);
		ivProgramUp.getDrawable().setAlpha(70);
		ivProgramUp.setClickable(false);
		ivProgramDown.getDrawable().setAlpha(70);
		ivProgramDown.setClickable(false);
		ivPrevRoom.getDrawable().setAlpha(70);
		ivPrevRoom.setClickable(false);
		ivNextRoom.getDrawable().setAlpha(70);
		ivNextRoom.setClickable(false);
		
	}
}
