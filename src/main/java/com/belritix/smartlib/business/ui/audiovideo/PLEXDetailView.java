/*
 * Builds a media remote panel from a fixed layout of fourteen image buttons and sends each pressed
 * button's tag to the device as an AV action. The constructor inflates the layout and reads the
 * vibration preference. It then dims and disables every button, and refreshViewAction re-enables
 * those whose flag is set in the permission holder. When touch is allowed, a recursive walk
 * attaches press and long-press listeners to every image in the view tree. A press fires one
 * action and a held long press repeats it.
 */
package com.belritix.smartlib.business.ui.audiovideo;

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

public class PLEXDetailView extends BaseDetailView
{

	private View mainView;
	
	/**
	 * Flags read by refreshViewAction; the same instance is returned by getActionPermHolder, so
	 * whatever sets its flags decides which buttons come alive.
	 */
	XBMCActionPermHolder actionPermHolder = new XBMCActionPermHolder();

	/**
	 * Read once in the constructor from shared preferences, defaulting to false; preference
	 * changes made later are not seen by this view.
	 */
	private boolean vibrate;

	/**
	 * Controls images
	 */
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
	private ImageView ivMenu;

	/**
	 * Constructor
	 * 
	 * @param device
	 * @param deviceDescriptor
	 * @param context
	 */
	public PLEXDetailView(StockedDevice device, DeviceDescriptor deviceDescriptor, final Context context)
	{
		super(device, deviceDescriptor, context);
		authorizationManagement();

		addView(LayoutInflater.from(context).inflate(R.layout.control_plex, null));
		// The inflated layout is a child of this view, so the lookups and the listener walk start
		// from this and reach the images through the child tree.
		mainView = this;

		setBackgroundColor(Color.TRANSPARENT);

		// Vibrate?
		vibrate = getActivity().getSharedPreferences(getActivity().getString(R.string.preferences_exposedPreferences), Context.MODE_PRIVATE).getBoolean(getActivity().getString(R.string.preferences_exposedPreferences_vibrate), false);

		// Controls images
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
		ivMenu = (ImageView) mainView.findViewById(R.id.ivMenu);

		// Must run after all lookups and before refreshViewAction: it sets every button to alpha
		// 70 of 255 (about 27% opacity) and unclickable, the baseline the refresh then raises.
		initDefaultDesign();

		refreshView();
		refreshViewAction();
	}

	/**
	 * Only raises buttons: a true flag sets full opacity 255 and clickable, while a false flag
	 * leaves the image as it was, so the dim baseline must already be in place. With touchEnabled
	 * it walks the tree again; each set listener call replaces the earlier one, so repeated
	 * refreshes do not stack handlers.
	 */
	@Override
	public void refreshViewAction()
	{
		// Change controls image details according to current state
		if (actionPermHolder.actionSelectEnabled){
			ivOk.getDrawable().setAlpha(255);
			ivOk.setClickable(true);
		}
		if (actionPermHolder.actionLeftEnabled){
			ivLeft.getDrawable().setAlpha(255);
			ivLeft.setClickable(true);
		}
		if (actionPermHolder.actionRightEnabled){
			ivRight.getDrawable().setAlpha(255);
			ivRight.setClickable(true);
		}
		if (actionPermHolder.actionUpEnabled){
			ivUp.getDrawable().setAlpha(255);
			ivUp.setClickable(true);
		}
		if (actionPermHolder.actionDownEnabled){
			ivDown.getDrawable().setAlpha(255);
			ivDown.setClickable(true);
		}
		if (actionPermHolder.actionPlayEnabled){
			ivPlay.getDrawable().setAlpha(255);
			ivPlay.setClickable(true);
		}
		if (actionPermHolder.actionPauseEnabled){
			ivPause.getDrawable().setAlpha(255);
			ivPause.setClickable(true);
		}
		if (actionPermHolder.actionStopEnabled){
			ivStop.getDrawable().setAlpha(255);
			ivStop.setClickable(true);
		}
		if (actionPermHolder.actionBackEnabled){
			ivBack.getDrawable().setAlpha(255);
			ivBack.setClickable(true);
		}
		if (actionPermHolder.actionPrevEnabled){
			ivPrev.getDrawable().setAlpha(255);
			ivPrev.setClickable(true);
		}
		if (actionPermHolder.actionRewindEnabled){
			ivRewind.getDrawable().setAlpha(255);
			ivRewind.setClickable(true);
		}
		if (actionPermHolder.actionForwardEnabled){
			ivForward.getDrawable().setAlpha(255);
			ivForward.setClickable(true);
		}
		if (actionPermHolder.actionNextEnabled){
			ivNext.getDrawable().setAlpha(255);
			ivNext.setClickable(true);
		}
		if (actionPermHolder.actionHomeEnabled){
			ivMenu.getDrawable().setAlpha(255);
			ivMenu.setClickable(true);
		}

		// Add vibration to other elements
		if (actionPermHolder.touchEnabled)
			setVibrationListener(mainView);
	}

	/**
	 * Add vibration to : - images
	 * 
	 * @param view
	 */
	private void setVibrationListener(View view)
	{
		// Depth-first walk: groups recurse into each child, images get listeners, and any other
		// view type is left untouched.
		if (view instanceof ViewGroup){
			ViewGroup vg = (ViewGroup) view;

			for (int i = 0; i < vg.getChildCount(); i++) {
				setVibrationListener(vg.getChildAt(i));
			}
		}
		else if (view instanceof android.widget.ImageView){
			// A press vibrates if the preference is on. A tagged clickable image is then darkened
			// and its tag is sent as an AV action; release or cancel clears the tint. Untagged or
			// unclickable images only vibrate.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN){
						if (vibrate) // Vibrate
							vibrate(); 
						if (v.getTag() != null && v.isClickable()){
							((ImageView) v).getDrawable().setColorFilter(0xFF505050, PorterDuff.Mode.MULTIPLY);
							executeAction(v.getTag().toString(), DeviceActionEnum.AV.toString(), 0, null);
						}
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
						if (v.getTag() != null)
							((ImageView) v).getDrawable().clearColorFilter();
					}

					v.invalidate();
					// Returning false leaves the event to the view's own handling, which is what
					// lets a held press still reach the long-click listener below.
					return false;
				}
			});

			view.setLongClickable(true);
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(final View v)
				{
					// Runs once at once, then reposts itself on mainView every 500 ms while
					// pressed; the pressed check comes after the action. Example: held 1.2 s past
					// long-press detection, it sends at 0, 500, 1000 and 1500 ms, the last run
					// finding the image released and not reposting, all on top of the action sent
					// at ACTION_DOWN.
					Runnable r = new Runnable() {

						@Override
						public void run()
						{
							if (v.getTag() != null && v.isClickable()){
								if (vibrate) // Vibrate
									vibrate();
								executeAction(v.getTag().toString(), DeviceActionEnum.AV.toString(), 0, null);

								// Relaunch task
								if (v.isPressed())
									mainView.postDelayed(this, 500);
							}
						}
					};
					r.run();

					// Returning true consumes the long click, so no ordinary click follows the
					// release.
					return true;
				}
			});

		}
	}

	private void vibrate()
	{
		Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// Fixed 50 ms pulse; callers invoke it only when the cached preference is on.
		v.vibrate(50);
	}

	@Override
	protected ActionPermHolder getActionPermHolder()
	{
		// Same holder instance that refreshViewAction reads its flags from.
		return actionPermHolder;
	}

	/**
	 * Initialize design
	 */
	private void initDefaultDesign()
	{
		// Alpha is set on each drawable, not on the view; refreshViewAction later restores 255 on
		// the same drawable.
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
		ivMenu.getDrawable().setAlpha(70);
		ivMenu.setClickable(false);
	}

}
