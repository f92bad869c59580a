/*
 * Shows a fixed remote-control panel of twenty image buttons whose availability follows the flags
 * of an XBMCActionPermHolder. The constructor inflates the panel, reads the vibrate preference and
 * looks up every button; initDefaultDesign then dims and disables all of them, and
 * refreshViewAction re-enables those whose flag is set. When touch is allowed, each ImageView in
 * the tree gets a touch listener that sends its tag as an AV action through executeAction and a
 * long-click listener that repeats it every 500 ms. Both listeners skip buttons that were left
 * unclickable.
 */
package com.belritix.smartlib.business.ui.audiovideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.audiovideo.XBMCActionPermHolder;

import model.action.DeviceActionEnum;

public class XBMCDetailView extends BaseDetailView {

	private View mainView;
	/**
	 * Holds one flag per action; refreshViewAction reads these flags, and getActionPermHolder
	 * returns this same instance.
	 */
	XBMCActionPermHolder actionPermHolder= new XBMCActionPermHolder();
	private boolean vibrate;

	private ImageView ivOk;
	private ImageView ivLeft;
	private ImageView ivRight;
	private ImageView ivUp;
	private ImageView ivDown;

	private ImageView ivPlay;
	private ImageView ivPause;
	private ImageView ivStop;
	private ImageView ivBack;
	private ImageView ivPrev;
	private ImageView ivRewind;
	private ImageView ivForward;
	private ImageView ivNext;
	private ImageView ivTV;
	private ImageView ivVideo;
	private ImageView ivMusic;
	private ImageView ivPicture;
	private ImageView ivInfo;
	private ImageView ivMenu;
	private ImageView ivTitle;

	public XBMCDetailView(StockedDevice stockedDevice, DeviceDescriptor dd,
			Context context) {
		super(stockedDevice, dd, context);
		authorizationManagement();
		// The panel becomes a child of this view and mainView is the view itself, so button
		// lookups and posted repeats both go through this.
		this.addView(LayoutInflater.from(context).inflate(R.layout.control_xbmc,
				null));
		this.mainView = this;
		this.setBackgroundColor(Color.TRANSPARENT);

		// Defaults to false when the preference was never stored; it is read once, at
		// construction.
		vibrate = getActivity()
				.getSharedPreferences(
						getActivity().getString(
								R.string.preferences_exposedPreferences),
						Context.MODE_PRIVATE)
				.getBoolean(
						getActivity().getString(
								R.string.preferences_exposedPreferences_vibrate),
						false);

		// Every lookup must come before initDefaultDesign, which dereferences each field; an id
		// missing from control_xbmc would leave its field null and throw there.
		ivOk = (ImageView) mainView.findViewById(R.id.ivOk);
		ivLeft = (ImageView) mainView.findViewById(R.id.ivLeft);
		ivRight = (ImageView) mainView.findViewById(R.id.ivRight);
		ivUp = (ImageView) mainView.findViewById(R.id.ivUp);
		ivDown = (ImageView) mainView.findViewById(R.id.ivDown);
		ivPlay = (ImageView) mainView.findViewById(R.id.ivPlay);
		ivPause = (ImageView) mainView.findViewById(R.id.ivPause);
		ivStop = (ImageView) mainView.findViewById(R.id.ivStop);
		ivBack = (ImageView) mainView.findViewById(R.id.ivBack);
		ivPrev = (ImageView) mainView.findViewById(R.id.ivPrev);
		ivRewind = (ImageView) mainView.findViewById(R.id.ivRewind);
		ivForward = (ImageView) mainView.findViewById(R.id.ivForward);
		ivNext = (ImageView) mainView.findViewById(R.id.ivNext);
		ivTV = (ImageView) mainView.findViewById(R.id.ivTV);
		ivVideo = (ImageView) mainView.findViewById(R.id.ivVideo);
		ivMusic = (ImageView) mainView.findViewById(R.id.ivMusic);
		ivPicture = (ImageView) mainView.findViewById(R.id.ivPicture);
		ivInfo = (ImageView) mainView.findViewById(R.id.ivInfo);
		ivMenu = (ImageView) mainView.findViewById(R.id.ivMenu);
		ivTitle = (ImageView) mainView.findViewById(R.id.ivTitle);

		initDefaultDesign();
		refreshView();
		refreshViewAction();
	}

	@Override
	public void refreshViewAction() {
		// Every button is dimmed first, then only the permitted ones are enabled again.
		initDefaultDesign();
		// An enabled button gets full alpha and becomes clickable, and the listeners only act on
		// clickable buttons.
		if (actionPermHolder.actionSelectEnabled) {
			ivOk.getDrawable().setAlpha(255);
			ivOk.setClickable(true);
		}
		if (actionPermHolder.actionLeftEnabled) {
			ivLeft.getDrawable().setAlpha(255);
			ivLeft.setClickable(true);
		}
		if (actionPermHolder.actionRightEnabled) {
			ivRight.getDrawable().setAlpha(255);
			ivRight.setClickable(true);
		}
		if (actionPermHolder.actionUpEnabled) {
			ivUp.getDrawable().setAlpha(255);
			ivUp.setClickable(true);
		}
		if (actionPermHolder.actionDownEnabled) {
			ivDown.getDrawable().setAlpha(255);
			ivDown.setClickable(true);
		}
		if (actionPermHolder.actionPlayEnabled) {
			ivPlay.getDrawable().setAlpha(255);
			ivPlay.setClickable(true);
		}
		if (actionPermHolder.actionPauseEnabled) {
			ivPause.getDrawable().setAlpha(255);
			ivPause.setClickable(true);
		}
		if (actionPermHolder.actionStopEnabled) {
			ivStop.getDrawable().setAlpha(255);
			ivStop.setClickable(true);
		}
		if (actionPermHolder.actionBackEnabled) {
			ivBack.getDrawable().setAlpha(255);
			ivBack.setClickable(true);
		}
		if (actionPermHolder.actionPrevEnabled) {
			ivPrev.getDrawable().setAlpha(255);
			ivPrev.setClickable(true);
		}
		// Rewind is shown when either the rewind flag or the reverse flag is set.
		if (actionPermHolder.actionRewindEnabled
				|| actionPermHolder.actionReverseEnabled) {
			ivRewind.getDrawable().setAlpha(255);
			ivRewind.setClickable(true);
		}
		if (actionPermHolder.actionForwardEnabled) {
			ivForward.getDrawable().setAlpha(255);
			ivForward.setClickable(true);
		}
		if (actionPermHolder.actionNextEnabled) {
			ivNext.getDrawable().setAlpha(255);
			ivNext.setClickable(true);
		}
		if (actionPermHolder.actionTvEnabled) {
			ivTV.getDrawable().setAlpha(255);
			ivTV.setClickable(true);
		}
		if (actionPermHolder.actionVideoEnabled) {
			ivVideo.getDrawable().setAlpha(255);
			ivVideo.setClickable(true);
		}
		if (actionPermHolder.actionMusicEnabled) {
			ivMusic.getDrawable().setAlpha(255);
			ivMusic.setClickable(true);
		}
		if (actionPermHolder.actionPicturesEnabled) {
			ivPicture.getDrawable().setAlpha(255);
			ivPicture.setClickable(true);
		}
		if (actionPermHolder.actionInfoEnabled) {  
			ivInfo.getDrawable().setAlpha(255);
			ivInfo.setClickable(true);
		}
		if (actionPermHolder.actionMenuEnabled) {
			ivMenu.getDrawable().setAlpha(255);
			ivMenu.setClickable(true);
		}
		// The ivTitle button follows the home flag.
		if (actionPermHolder.actionHomeEnabled) {
			ivTitle.getDrawable().setAlpha(255);
			ivTitle.setClickable(true);
		}
		// Listeners are only attached here, and only when touch is allowed; a view holds one touch
		// listener and one long-click listener, so each call replaces those set by an earlier
		// call.
		if (actionPermHolder.touchEnabled){			
			setVibrationListener(mainView);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setVibrationListener(View view) {
		// Recurses through the tree so that buttons nested at any depth are reached; only
		// ImageView leaves get listeners.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setVibrationListener(group.getChildAt(i));
			}
		} else if (view instanceof ImageView) {
			view.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								// Vibration happens on any press when enabled, even on a dimmed
								// button; the tint and the action also need a tag and a clickable
								// button.
								if (vibrate) vibrate();
								if (v.getTag() != null && v.isClickable()) {
									((ImageView) v)
											.getDrawable()
											.setColorFilter(0xFF505050,
													PorterDuff.Mode.MULTIPLY);
									executeAction(v.getTag().toString(),
											DeviceActionEnum.AV.toString(), 0,
											null);
								}
							} else if (event.getAction() == MotionEvent.ACTION_UP
									|| event.getAction() == MotionEvent.ACTION_CANCEL) {
								// The tint is cleared for any tagged button, and clearing a
								// drawable that was never tinted leaves it unchanged.
								if (v.getTag() != null) {
									((ImageView) v).getDrawable()
											.clearColorFilter();
								}
							}
							v.invalidate();
							// Returning false lets the view's own handling run, which sets the
							// pressed state and detects the long press.
							return false;
						}
					});
			view.setLongClickable(true);
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					// Sends the action, then repeats it every 500 ms while the button stays pressed
					Runnable run = new Runnable() {
						public void run() {
							// Each run sends before it checks the pressed state, so the first run
							// fires at the long press itself, and a run already posted when the
							// button is released still sends once more. Example: a button held one
							// second past the long-press point sends on touch-down, at the long
							// press, and about twice more.
							if (v.getTag() != null && v.isClickable()) {
								if (vibrate) vibrate();
								executeAction(v.getTag().toString(),
										DeviceActionEnum.AV.toString(), 0, null);
								if (v.isPressed()){
									mainView.postDelayed(this, 500);
								}								
							}
						}
					};
					run.run();
					// Returning true consumes the long click, so no ordinary click follows it.
					return true;
				}
			});
		}
	}

	private void vibrate() {
		Vibrator v = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		// Vibrates for 50 ms; the app needs the VIBRATE permission for this call.
		v.vibrate(50);
	}

	private void initDefaultDesign() {
		// An alpha of 70 out of 255 leaves the icon at about 27 percent opacity to mark it
		// unavailable, and setClickable(false) makes both listeners ignore it.
		ivOk.getDrawable().setAlpha(70);
		ivOk.setClickable(false);
		ivLeft.getDrawable().setAlpha(70);
		ivLeft.setClickable(false);
		ivRight.getDrawable().setAlpha(70);
		ivRight.setClickable(false);
		ivUp.getDrawable().setAlpha(70);
		ivUp.setClickable(false);
		ivDown.getDrawable().setAlpha(70);
		ivDown.setClickable(false);
		ivPlay.getDrawable().setAlpha(70);
		ivPlay.setClickable(false);
		ivPause.getDrawable().setAlpha(70);
		ivPause.setClickable(false);
		ivStop.getDrawable().setAlpha(70);
		ivStop.setClickable(false);
		ivBack.getDrawable().setAlpha(70);
		ivBack.setClickable(false);
		ivPrev.getDrawable().setAlpha(70);
		ivPrev.setClickable(false);
		ivRewind.getDrawable().setAlpha(70);
		ivRewind.setClickable(false);
		ivForward.getDrawable().setAlpha(70);
		ivForward.setClickable(false);
		ivNext.getDrawable().setAlpha(70);
		ivNext.setClickable(false);
		ivTV.getDrawable().setAlpha(70);
		ivTV.setClickable(false);
		ivVideo.getDrawable().setAlpha(70);
		ivVideo.setClickable(false);
		ivMusic.getDrawable().setAlpha(70);
		ivMusic.setClickable(false);
		ivPicture.getDrawable().setAlpha(70);
		ivPicture.setClickable(false);
		ivInfo.getDrawable().setAlpha(70);
		ivInfo.setClickable(false);
		ivMenu.getDrawable().setAlpha(70);
		ivMenu.setClickable(false);
		ivTitle.getDrawable().setAlpha(70);
		ivTitle.setClickable(false);
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		// Returns the same holder whose flags refreshViewAction reads.
		return actionPermHolder;
	}

}
