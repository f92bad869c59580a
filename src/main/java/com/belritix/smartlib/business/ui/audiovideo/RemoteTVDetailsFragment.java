/*
 * Shows a swipeable remote-control screen for an audio/video device. onCreate reads the vibrate
 * preference, onCreateView inflates the screen, and the inner pager adapter picks a list of page
 * layouts from the device class and the screen flags. Each page the pager builds has its image
 * buttons wired so that a press sends the button's tag as an AV action through executeAction,
 * darkens it while held, and repeats it every 500 ms on a long press. The indicator is looked up
 * before the adapter is built because the adapter hides it when a single page holds all the
 * buttons.
 */
package com.belritix.smartlib.business.ui.audiovideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.viewpagerindicator.CirclePageIndicator;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;

public class RemoteTVDetailsFragment extends BaseDetailsFragment {

	private ViewPager vPager;
	private CirclePageIndicator indicator;
	private boolean vibrate;
	private View mainView;

	/**
	 * Stores both objects in the fragment arguments under the keys intent_stocked_device and
	 * intent_device, so whatever reads them back must use the same strings; arguments survive
	 * re-creation of the fragment by the system.
	 */
	public static final RemoteTVDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor dd) {
		RemoteTVDetailsFragment f = new RemoteTVDetailsFragment();
		Bundle bundle = new Bundle(1);
		bundle.putParcelable("intent_stocked_device", stockedDevice);
		bundle.putSerializable("intent_device", dd);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Find preferences
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
				getActivity().getString(R.string.preferences_exposedPreferences),
				Context.MODE_PRIVATE);
		// Defaults to false when the preference was never stored, and is read only when onCreate
		// runs.
		vibrate = sharedPreferences.getBoolean(getActivity().getString(R.string.preferences_exposedPreferences_vibrate), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent drops the layout root's own layout parameters; the fragment
		// framework attaches the returned view.
		mainView = inflater.inflate(R.layout.control_remote_control, null);
		mainView.setBackgroundColor(Color.TRANSPARENT);
		this.setHasOptionsMenu(true);

		// Find the ViewPager view
		this.vPager = (ViewPager) mainView.findViewById(R.id.vpRemoteControl);

		// Find the Circle Indicator View
		this.indicator = (CirclePageIndicator) mainView.findViewById(R.id.ilvLine);

		// Set the View Pager Adapter into ViewPager
		this.vPager.setAdapter(new RemoteControlViewPagerAdapter(getActivity()));

		// Style the circle indicator and bind it to the pager
		this.indicator.setFillColor(getResources().getColor(R.color.belritix_remote_indicator_on));
		this.indicator.setPageColor(getResources().getColor(R.color.belritix_remote_indicator_off));
		this.indicator.setStrokeWidth(0);
		// setViewPager needs the pager to already have its adapter, so this must stay after
		// setAdapter; the indicator then shows one circle per page, filled for the current one.
		this.indicator.setViewPager(vPager);

		return mainView;
	}

	@Override
	protected ActionPermHolder getActionPermHolder(){
		return null;
	}

	/**
	 * Holds one layout resource per page, in swipe order; layouts stays null for a device class
	 * the switch does not handle, which makes getCount return 0 and leaves the pager empty.
	 */
	private class RemoteControlViewPagerAdapter extends PagerAdapter {

		int[] layouts;
		private Context context;

		public RemoteControlViewPagerAdapter(Context context) {
			super();
			this.context = context;
			// Chooses pages by device class, then by screen flags. Example: a TELEVISION on a
			// screen where isXLarge is false and isLarge is true gets two pages, tv_1_2 then tv_3,
			// and the indicator stays visible.
			switch (device.getDevc_clsid()) {
			case VIDEO_PROJ:
				// The single combined page needs a screen that is both extra large and split; an
				// extra large screen that is not split falls through to the isLarge test.
				if (Global.getBaseApplication(context).isXLarge() && Global.getBaseApplication(context).isXLargeSplited()) {
					indicator.setVisibility(View.GONE);
					this.layouts = new int[] { R.layout.remote_control_videoproj_1_2_3 };
				} else if (Global.getBaseApplication(context).isLarge()) {
					this.layouts = new int[] { R.layout.remote_control_videoproj_1_2,  R.layout.remote_control_videoproj_3 };
				} else {
					if (Global.getBaseApplication(context).isSmall() && Global.getBaseApplication(context).isLandscape()) {
						this.layouts = new int[] { R.layout.remote_control_videoproj_1,  R.layout.remote_control_videoproj_2_small, R.layout.remote_control_videoproj_3 };
					} else {
						// Default
						this.layouts = new int[] { R.layout.remote_control_videoproj_1, R.layout.remote_control_videoproj_2, R.layout.remote_control_videoproj_3 };
					}
				}
				break;
			case SATELLITE:
				if (Global.getBaseApplication(context).isLarge()) {
					indicator.setVisibility(View.GONE);
					this.layouts = new int[] { R.layout.remote_control_sat_1_2_3 };
				} else if (!Global.getBaseApplication(context).isLarge() && Global.getBaseApplication(context).isLandscape()) {
					this.layouts = new int[] { R.layout.remote_control_sat_1_grdstream, R.layout.remote_control_sat_2_grdstream, R.layout.remote_control_sat_3_grdstream };
				} else {
					this.layouts = new int[] { R.layout.remote_control_sat_1, R.layout.remote_control_sat_2, R.layout.remote_control_sat_3 };
				}
				break;
			case TELEVISION:
			case SMART_TV:
				if (Global.getBaseApplication(context).isXLarge()) {
					indicator.setVisibility(View.GONE);
					this.layouts = new int[] { R.layout.remote_control_tv_1_2_3 };
				} else if (Global.getBaseApplication(context).isLarge()) {
					this.layouts = new int[] { R.layout.remote_control_tv_1_2, R.layout.remote_control_tv_3 };
				} else if (!Global.getBaseApplication(context).isLarge() && Global.getBaseApplication(context).isLandscape()) {
					this.layouts = new int[] { R.layout.remote_control_tv_1_grdstream, R.layout.remote_control_tv_2_grdstream, R.layout.remote_control_tv_3 };
				} else {
					this.layouts = new int[] { R.layout.remote_control_tv_1, R.layout.remote_control_tv_2, R.layout.remote_control_tv_3 };
				}
				break;
			case LECTEUR_DVD:
				if (Global.getBaseApplication(context).isLarge()) {
					indicator.setVisibility(View.GONE);
					this.layouts = new int[] { R.layout.remote_control_dvd_1_2_3 };
				} else if (!Global.getBaseApplication(context).isLarge() && Global.getBaseApplication(context).isLandscape()) {
					this.layouts = new int[] { R.layout.remote_control_dvd_1_grdstream, R.layout.remote_control_dvd_2_grdstream, R.layout.remote_control_dvd_3_grdstream };
				} else {
					this.layouts = new int[] { R.layout.remote_control_dvd_1, R.layout.remote_control_dvd_2, R.layout.remote_control_dvd_3 };
				}
				break;
			case TUNER:
				if (Global.getBaseApplication(context).isLarge()) {
					indicator.setVisibility(View.GONE);
					this.layouts = new int[] { R.layout.remote_control_tuner_1_2 };
				} else if (!Global.getBaseApplication(context).isLarge() && Global.getBaseApplication(context).isLandscape()) {
					this.layouts = new int[] { R.layout.remote_control_tuner_1_grdstream_1, R.layout.remote_control_tuner_1_grdstream_2, R.layout.remote_control_tuner_2_grdstream  } ;
				} else {
					this.layouts = new int[] { R.layout.remote_control_tuner_1, R.layout.remote_control_tuner_2 };
				}
				break;
			case DUNEHD:
				if (Global.getBaseApplication(context).isLarge()) {
					indicator.setVisibility(View.GONE);
					this.layouts = new int[] { R.layout.remote_control_dune_1_2_3 };
				} else if (!Global.getBaseApplication(context).isLarge() && Global.getBaseApplication(context).isLandscape()) {
					this.layouts = new int[] { R.layout.remote_control_dune_1_grdstream, R.layout.remote_control_dune_2_grdstream, R.layout.remote_control_dune_3_grdstream };
				} else {
					this.layouts = new int[] { R.layout.remote_control_dune_1, R.layout.remote_control_dune_2, R.layout.remote_control_dune_3 };
				}
				break;
			case POPCORN:
				if (Global.getBaseApplication(context).isLarge()) {
					indicator.setVisibility(View.GONE);
					this.layouts = new int[] { R.layout.remote_control_popcorn_1_2_3};
				} else if (!Global.getBaseApplication(context).isLarge() && Global.getBaseApplication(context).isLandscape()) {
					// The third page of this device class reuses a television layout and sends
					// whatever tags that layout defines.
					this.layouts = new int[] { R.layout.remote_control_popcorn_1_grdstream, R.layout.remote_control_popcorn_2_grdstream, R.layout.remote_control_tv_2_grdstream };
				} else {
					this.layouts = new int[] { R.layout.remote_control_popcorn_1, R.layout.remote_control_popcorn_2, R.layout.remote_control_tv_2 };
				}
				break;
			case PLEX:
				this.layouts = new int[] { R.layout.control_plex};
				break;
			case XBMC:
				this.layouts = new int[] { R.layout.control_xbmc_pager1, R.layout.control_xbmc_pager2 };
				break;
			default:
				break;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager only asks for positions below getCount, which keeps this index inside
			// layouts.
			ViewGroup v= (ViewGroup) LayoutInflater.from(context).inflate(layouts[position], null);
			setVibrationListener(v);
			((ViewPager) container).addView(v, 0);
			return v;
		}
		
		@SuppressLint("ClickableViewAccessibility")
		private void setVibrationListener(View view) {
			// Walks the view tree depth first; only ImageView leaves get listeners, so a button
			// must be an ImageView to send anything.
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					setVibrationListener(group.getChildAt(i));
				}
			} else if (view instanceof ImageView) {
				view.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								// On press it vibrates when enabled, even for an untagged image,
								// and for a tagged one multiplies the drawable with grey and sends
								// the tag as the action name.
								if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
									if (vibrate) vibrate();
									if (v.getTag() != null) {
										((ImageView)v).getDrawable().setColorFilter(0xFF505050, PorterDuff.Mode.MULTIPLY);
										executeAction(v.getTag().toString(), DeviceActionEnum.AV.toString(), 0, null);
									}
								} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
									if (v.getTag() != null) {
										((ImageView)v).getDrawable().clearColorFilter();
									}
								}
								v.invalidate();
								// Returning false lets the view's own handling run, which sets the
								// pressed state and detects the long press the listener below
								// needs.
								return false;
							} 
						});
				view.setLongClickable(true);
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {
						// Repeats the action every 500 ms while the button stays pressed
						Runnable run = new Runnable() {
							public void run() {
								if (v.getTag() != null) {
									// The pressed check comes before each send, including the
									// first run at the long press, and release ends the chain.
									// Example: a button held one second past the long-press point
									// sends on touch-down, at the long press, and about twice
									// more.
									if(v.isPressed()){
										if (vibrate) vibrate();
										executeAction(v.getTag().toString(), DeviceActionEnum.AV.toString(), 0, null);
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
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		private void vibrate() {
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 50 ms; the app needs the VIBRATE permission for this call.
			v.vibrate(50);
		}
		
		@Override
		public int getCount() {
			return layouts == null ? 0 : layouts.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

}
