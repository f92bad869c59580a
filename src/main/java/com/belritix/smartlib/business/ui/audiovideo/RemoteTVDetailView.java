/*
 * Shows a paged on-screen remote for a stored audio/video device, choosing page layouts from the
 * device class and from screen size and orientation reported by the application. The constructor
 * inflates a pager with a circle indicator. It then hands the pager an adapter whose constructor
 * fills the layout list and hides the indicator when all controls fit on one page. Each page is
 * inflated on demand, and every image in it gets listeners: a press sends the image's tag as an AV
 * action, and a held long press repeats it every 500 ms.
 */
package com.belritix.smartlib.business.ui.audiovideo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.viewpagerindicator.CirclePageIndicator;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;

public class RemoteTVDetailView extends BaseDetailView
{

	private View mainView;
	/**
	 * Read once in the constructor; the adapter's listeners check it on each press.
	 */
	private boolean vibrate;
	private ViewPager vPager;
	private CirclePageIndicator indicator;

	/**
	 * Constructor
	 * 
	 * @param device
	 * @param deviceDescriptor
	 * @param context
	 */
	public RemoteTVDetailView(StockedDevice device, DeviceDescriptor deviceDescriptor, final Context context)
	{
		super(device, deviceDescriptor, context);
		authorizationManagement();

		addView(LayoutInflater.from(context).inflate(R.layout.control_remote_control, null));
		// This view is the root for the pager and indicator lookups below.
		mainView = this;

		setBackgroundColor(Color.TRANSPARENT);

		// SharedPreferences
		vibrate = getActivity().getSharedPreferences(getActivity().getString(R.string.preferences_exposedPreferences), Context.MODE_PRIVATE).getBoolean(getActivity().getString(R.string.preferences_exposedPreferences_vibrate), false);

		vPager = (ViewPager) mainView.findViewById(R.id.vpRemoteControl);
		indicator = (CirclePageIndicator) mainView.findViewById(R.id.ilvLine);
		// Created only after indicator is assigned, because the adapter constructor may call
		// indicator.setVisibility, which would throw on a null field.
		vPager.setAdapter(new RemoteControlViewPagerAdapter(getActivity()));
		indicator.setFillColor(getResources().getColor(R.color.belritix_remote_indicator_on));
		indicator.setPageColor(getResources().getColor(R.color.belritix_remote_indicator_off));
		indicator.setStrokeWidth(0);
		// Called after setAdapter because the indicator requires the pager to already have its
		// adapter.
		indicator.setViewPager(vPager);

		refreshView();
		refreshViewAction();
	}

	/**
	 * The adapter to manage the pages
	 * 
	 */
	private class RemoteControlViewPagerAdapter extends PagerAdapter
	{
		private Context c;
		/**
		 * Layout resource ids, one per page in order; stays null for a device class outside the
		 * switch, which getCount turns into zero pages.
		 */
		int[] layouts;

		public RemoteControlViewPagerAdapter(Context c)
		{
			this.c = c;
			// Each class picks by screen, checked in order: extra-large gets one combined page
			// with the indicator hidden (TV and video projector also need the split extra-large
			// mode), large gets two pages, small landscape gets three with some small variants,
			// and all others get three. Example: a satellite box on a small landscape screen gets
			// sat_1, sat_2_small and sat_3_small.
			switch(device.getDevc_clsid()) {
			case SMART_TV:
			case TELEVISION:
				if (Global.getBaseApplication(c).isXLarge() && Global.getBaseApplication(c).isXLargeSplited()){
					indicator.setVisibility(View.GONE);
					layouts = new int[]{R.layout.remote_control_tv_1_2_3};
				}
				else if(Global.getBaseApplication(c).isLarge())
					layouts = new int[]{R.layout.remote_control_tv_1_2, R.layout.remote_control_tv_3};
				else if (Global.getBaseApplication(c).isSmall() && Global.getBaseApplication(c).isLandscape())
					layouts = new int[]{R.layout.remote_control_tv_1, R.layout.remote_control_tv_2_small, R.layout.remote_control_tv_3};
				else
					layouts = new int[]{R.layout.remote_control_tv_1, R.layout.remote_control_tv_2, R.layout.remote_control_tv_3};
				break;

			case LECTEUR_DVD:
				if (Global.getBaseApplication(c).isXLarge()){
					indicator.setVisibility(View.GONE);
					layouts = new int[]{R.layout.remote_control_dvd_1_2_3};
				}
				else if(Global.getBaseApplication(c).isLarge())
					layouts = new int[]{R.layout.remote_control_dvd_1_2, R.layout.remote_control_dvd_3};
				else if (Global.getBaseApplication(c).isSmall() && Global.getBaseApplication(c).isLandscape())
					layouts = new int[]{R.layout.remote_control_dvd_1, R.layout.remote_control_dvd_2, R.layout.remote_control_dvd_3_small};
				else
					layouts = new int[]{R.layout.remote_control_dvd_1, R.layout.remote_control_dvd_2, R.layout.remote_control_dvd_3};
				break;

			case DUNEHD:
				if (Global.getBaseApplication(c).isXLarge()){
					indicator.setVisibility(View.GONE);
					layouts = new int[]{R.layout.remote_control_dune_1_2_3};
				}
				else if(Global.getBaseApplication(c).isLarge())
					layouts = new int[]{R.layout.remote_control_dune_1_2, R.layout.remote_control_dune_3};
				else if (Global.getBaseApplication(c).isSmall() && Global.getBaseApplication(c).isLandscape())
					layouts = new int[]{R.layout.remote_control_dune_1, R.layout.remote_control_dune_2, R.layout.remote_control_dune_3_small};
				else
					layouts = new int[]{R.layout.remote_control_dune_1, R.layout.remote_control_dune_2, R.layout.remote_control_dune_3};
				break;


			case POPCORN:
				if (Global.getBaseApplication(c).isXLarge()){
					indicator.setVisibility(View.GONE);
					layouts = new int[]{R.layout.remote_control_popcorn_1_2_3};
				}
				else if(Global.getBaseApplication(c).isLarge())
					layouts = new int[]{R.layout.remote_control_popcorn_1_2, R.layout.remote_control_tv_2};
				else if (Global.getBaseApplication(c).isSmall() && Global.getBaseApplication(c).isLandscape())
					layouts = new int[]{R.layout.remote_control_popcorn_1, R.layout.remote_control_popcorn_2, R.layout.remote_control_tv_2_small};
				else
					layouts = new int[]{R.layout.remote_control_popcorn_1, R.layout.remote_control_popcorn_2, R.layout.remote_control_tv_2};
				break;

			// Tuner has at most two pages, and any large screen already merges them into one with
			// the indicator hidden.
			case TUNER:
				if (Global.getBaseApplication(c).isLarge()){
					indicator.setVisibility(View.GONE);
					layouts = new int[]{R.layout.remote_control_tuner_1_2};
				}
				else if (Global.getBaseApplication(c).isSmall() && Global.getBaseApplication(c).isLandscape())
					layouts = new int[]{R.layout.remote_control_tuner_1, R.layout.remote_control_tuner_2_small};
				else
					layouts = new int[]{R.layout.remote_control_tuner_1, R.layout.remote_control_tuner_2};
				break;

			case SATELLITE:
				if (Global.getBaseApplication(c).isXLarge()){
					indicator.setVisibility(View.GONE);
					layouts = new int[]{R.layout.remote_control_sat_1_2_3};
				}
				else if(Global.getBaseApplication(c).isLarge())
					layouts = new int[]{R.layout.remote_control_sat_1_2, R.layout.remote_control_sat_3};
				else if (Global.getBaseApplication(c).isSmall() && Global.getBaseApplication(c).isLandscape())
					layouts = new int[]{R.layout.remote_control_sat_1, R.layout.remote_control_sat_2_small, R.layout.remote_control_sat_3_small};
				else	
					layouts = new int[]{R.layout.remote_control_sat_1, R.layout.remote_control_sat_2, R.layout.remote_control_sat_3};
				break;

			case VIDEO_PROJ:
				if (Global.getBaseApplication(c).isXLarge() && Global.getBaseApplication(c).isXLargeSplited()){
					indicator.setVisibility(View.GONE);
					layouts = new int[]{R.layout.remote_control_videoproj_1_2_3};
				}
				else if(Global.getBaseApplication(c).isLarge())
					layouts = new int[]{R.layout.remote_control_videoproj_1_2, R.layout.remote_control_videoproj_3};
				else if (Global.getBaseApplication(c).isSmall() && Global.getBaseApplication(c).isLandscape())
					layouts = new int[]{R.layout.remote_control_videoproj_1, R.layout.remote_control_videoproj_2_small, R.layout.remote_control_videoproj_3};
				else
					layouts = new int[]{R.layout.remote_control_videoproj_1, R.layout.remote_control_videoproj_2, R.layout.remote_control_videoproj_3};
				break;

			default:
				break;	
			}
		}

		/**
		 * Add vibration to : - images
		 * 
		 * @param view
		 */
		private void setVibrationListener(View view)
		{
			// Recurses through groups and attaches listeners only to images; the press handler
			// requires just a tag, so every tagged image sends its action whatever its clickable
			// state.
			if (view instanceof ViewGroup){
				ViewGroup vg = (ViewGroup) view;

				for (int i = 0; i < vg.getChildCount(); i++) {
					setVibrationListener(vg.getChildAt(i));
				}
			}
			else if (view instanceof android.widget.ImageView){
				// A press darkens a tagged image by multiplying with 0xFF505050, scaling each
				// colour channel to 0x50/0xFF, about 31%, and sends the tag as an AV action;
				// release or cancel clears the filter. Vibration happens on any image press when
				// the preference is on.
				view.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							
							if (vibrate) // Vibrate
								vibrate();
							if (v.getTag() != null){
								((ImageView) v).getDrawable().setColorFilter(0xFF505050, PorterDuff.Mode.MULTIPLY);
								executeAction(v.getTag().toString(), DeviceActionEnum.AV.toString(), 0, null);
							}
						}
						else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							if (v.getTag() != null)
								((ImageView) v).getDrawable().clearColorFilter();
						}

						v.invalidate();
						// Returning false lets the view continue its own touch handling, so long
						// presses are still detected.
						return false;
					}
				});

				view.setLongClickable(true);
				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(final View v)
					{
						// Checks pressed before acting, so the repeat ends on the first tick after
						// release. Example: held 1.2 s past long-press detection, it sends at 0,
						// 500 and 1000 ms; at 1500 ms the image is no longer pressed and nothing
						// is sent or reposted.
						Runnable r = new Runnable() {

							@Override
							public void run()
							{
								if (v.getTag() != null && v.isPressed()){
									
									if (vibrate) // Vibrate
										vibrate();
									executeAction(v.getTag().toString(), DeviceActionEnum.AV.toString(), 0, null);

									// Relaunch task
									mainView.postDelayed(this, 500);
								}
							}
						};
						r.run();

						return true;
					}
				});

			}
		}

		/**
		 * Called by the pager for each page it builds, possibly again after destroyItem, so
		 * listeners are attached to each fresh inflation; the returned layout serves as both the
		 * page view and its key.
		 */
		@Override
		public Object instantiateItem(ViewGroup collection, int position)
		{

			LayoutInflater inflater = LayoutInflater.from(c);
			// Get the layout
			ViewGroup layout;

			// position indexes layouts directly; the pager keeps it below getCount, the array
			// length.
			layout = (ViewGroup) inflater.inflate(layouts[position], null);
			setVibrationListener(layout);

			((ViewPager) collection).addView(layout, 0);

			return layout;
		}

		private void vibrate()
		{
			// Uses the context given to the adapter, the activity passed in by the constructor.
			Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(50);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// object is the layout returned by instantiateItem, so it can be removed as a view
			// directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount()
		{
			return layouts == null ? 0 : layouts.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Matches because instantiateItem returns the page view itself as the key object.
			return view.equals(object);
		}

	}

	@Override
	protected ActionPermHolder getActionPermHolder()
	{
		// Returns null; nothing in this view reads a holder, and its buttons are never dimmed or
		// disabled.
		return null;
	}

}
