/*
 * Binds the widgets of the RGB LED detail layout to the inherited view holder fields, then sizes
 * the colour picker bar from the scroll view's measured size before handing each action refresh to
 * the parent class. initView must run first, because refreshViewAction returns early until
 * setViewInited has been called. A global layout listener, registered once per instance, re-runs
 * refreshViewAction whenever the scroll view's height changes, so the bar follows the available
 * space. Dialogs are shown by replacing the content of a container view in the hosting activity.
 */
package com.belritix.smartlib.business.ui.lighting;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;
import com.belritix.ui.lighting.LightingLedDetailsViewHolder;

import holders.lighting.LEDActionPermHolder;
import holders.lighting.LightingStateHolder;

import model.device.DeviceTypeEnum;
import model.device.IDeviceDescriptor;

public class LightingLedDetailsViewHolderImpl extends LightingLedDetailsViewHolder {
	/**
	 * The lighting fragments inflate this layout through getLayout_resId in onCreateView, so any
	 * change must take effect before that call.
	 */
	public int layout_resId = R.layout.control_led_rgb;

	@Override public int getLayout_resId() { return layout_resId; }

	/**
	 * Its width and height drive the colour bar sizing; it is assigned in initView.
	 */
	private ViewGroup scrollView;

	/**
	 * Holds the height read during the latest layout pass, while scrollViewHeight keeps the height
	 * that last triggered a refresh; comparing the two stops repeated refreshes at the same
	 * height.
	 */
	protected int scrollViewHeightRequested;
	private int scrollViewHeight;

	/**
	 * Guards layoutListenerAdded so that only one global layout listener is attached for this
	 * holder's lifetime.
	 */
	private Object lock = new Object();
	private boolean layoutListenerAdded = false;

	/**
	 * Package-private, so only code in this package, such as the lighting fragments, can create
	 * it.
	 */
	LightingLedDetailsViewHolderImpl() {
		super(true);
	}



	/**
	 * Each lookup yields null if the id is absent from the inflated layout. setViewInited comes
	 * last, so the guard in refreshViewAction only passes once every lookup has run.
	 */
	@Override public void initView (final Activity activity, final View view) {
		llOnOffContainer = (ViewGroup) view.findViewById(R.id.container_led_onoff);
		bOn = (Button) view.findViewById(R.id.led_powerOn);
		bOff = (Button) view.findViewById(R.id.led_powerOff);

		vgContainerState = view.findViewById(R.id.container_state);
		ivLamp = (ImageView) view.findViewById(R.id.ivLamp);
		ivMask = (ImageView) view.findViewById(R.id.ivMask);


		scrollView = (ViewGroup) view.findViewById(R.id.vgContainerScrollView);

		rlColorContainer = (ViewGroup) view.findViewById(R.id.rlColorContainer);
		rlTemperaturePicker = (ViewGroup) view.findViewById(R.id.rlTemperaturePicker);
		rlColorPicker = (ViewGroup) view.findViewById(R.id.rlColorPicker);

		vgColorControlsContainer = (ViewGroup) view.findViewById(R.id.vgColorControlsContainer);
		vgColorPresetsContainer = (ViewGroup) view.findViewById(R.id.vgColorPresetsContainer);

		bTune = (ImageButton) view.findViewById(R.id.bTune);
		bPalette = (ImageButton) view.findViewById(R.id.bPalette);

		bDeletePreset = (ImageButton) view.findViewById(R.id.bDeletePreset);
		bAddPreset = (ImageButton) view.findViewById(R.id.bAddPreset);
		svPreset = (HorizontalScrollView) view.findViewById(R.id.svPreset);
		vgPresetContainer = (ViewGroup) view.findViewById(R.id.vgPresetContainer);

		rlColorAdjustContainer = (ViewGroup) view.findViewById(R.id.rlColorAdjustContainer);
		vColorAdjustM3 = view.findViewById(R.id.vColorAdjustM3);
		vColorAdjustM2 = view.findViewById(R.id.vColorAdjustM2);
		vColorAdjustM1 = view.findViewById(R.id.vColorAdjustM1);
		vColorAdjust0 = view.findViewById(R.id.vColorAdjust0);
		vColorAdjustP1 = view.findViewById(R.id.vColorAdjustP1);
		vColorAdjustP2 = view.findViewById(R.id.vColorAdjustP2);
		vColorAdjustP3 = view.findViewById(R.id.vColorAdjustP3);

		tvHexaColor = (TextView) view.findViewById(R.id.tvHexaColor);

		vgColorSliders = (ViewGroup) view.findViewById(R.id.vgColorSliders);
		tvRedValue = (TextView) view.findViewById(R.id.tvRedValue);
		sbRedValue = (SeekBar) view.findViewById(R.id.sbRedValue);
		tvGreenValue = (TextView) view.findViewById(R.id.tvGreenValue);
		sbGreenValue = (SeekBar) view.findViewById(R.id.sbGreenValue);
		tvBlueValue = (TextView) view.findViewById(R.id.tvBlueValue);
		sbBlueValue = (SeekBar) view.findViewById(R.id.sbBlueValue);

		tvTitleDimmer = (TextView) view.findViewById(R.id.tvTitleDimmer);
		ibMinus = view.findViewById(R.id.ivDecrement);
		tvPercentage = (TextView) view.findViewById(R.id.tvValue);
		ibPlus = view.findViewById(R.id.ivIncrement);
		llContainerConsigne = (ViewGroup) view.findViewById(R.id.container_led_dimmer);
		sbValue = (SeekBar) view.findViewById(R.id.sbValue);

		tvTitleWhite = (TextView) view.findViewById(R.id.tvTitleCold);
		llContainerWhiteCold = (ViewGroup) view.findViewById(R.id.container_white_cold);
		sbValueCold = (SeekBar) view.findViewById(R.id.sbValueCold);
		llContainerWhiteWarm = (ViewGroup) view.findViewById(R.id.container_white_warm);
		sbValueWarm = (SeekBar) view.findViewById(R.id.sbValueWarm);
		vgContainerWhite = view.findViewById(R.id.container_led_white);

		tvValueCold = (TextView) view.findViewById(R.id.tvValueCold);
		ivDecrementCold = (ImageView) view.findViewById(R.id.ivDecrementCold);
		ivIncrementCold = (ImageView) view.findViewById(R.id.ivIncrementCold);
		tvValueWarm = (TextView) view.findViewById(R.id.tvValueWarm);
		ivDecrementWarm = (ImageView) view.findViewById(R.id.ivDecrementWarm);
		ivIncrementWarm = (ImageView) view.findViewById(R.id.ivIncrementWarm);

		llContainerExtra = (ViewGroup) view.findViewById(R.id.container_led_extra);
		bScenes = (Button) view.findViewById(R.id.bScenes);
		bGroups = (Button) view.findViewById(R.id.bGroups);

		setViewInited();
	}

	@Override
	public void refreshViewAction (final Context context, final IDeviceDescriptor data, final LightingStateHolder stateHolder, final LEDActionPermHolder actionPermHolder) {
		if ( ! isViewInited()) return;

		// Hue View changer les logos
		if (data.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE) {
			ivMask.setImageResource(R.drawable.details_philips_hue_mask);
			ivLamp.setImageResource(R.drawable.details_philips_hue);
		}

		// Si l'éclairage couleur est disponible, on calcule la taille de la barre de couleur selon
		// l'espace disponible dans la scrollview et on surveille sa hauteur.
		if (actionPermHolder.actionValueRGBEnabled ||
			actionPermHolder.actionHueRGBEnabled ||
			actionPermHolder.actionHueCTEnabled ||
			(actionPermHolder.actionValueREnabled && actionPermHolder.actionValueGEnabled && actionPermHolder.actionValueBEnabled)) {

			// Before the first layout pass the width is 0, so sizing is skipped and left to the
			// refresh that the layout listener triggers later. Example: a 1080 px scroll view at
			// 3x density, with 48 px margins on each side, reserves 168 + 48 + 48 px, giving a bar
			// width of 816 px.
			if (scrollView.getWidth() > 0) {
				int reservedWidthPx = DimensionHelper.convertOneDpToPixel(56f, context) + (int) context.getResources().getDimension(R.dimen.ui_control_view_margin_left) + (int) context.getResources().getDimension
						(R.dimen.ui_control_view_margin_right);
				colorPickerBarWidthRequested = scrollView.getWidth() - reservedWidthPx;
				// The height is whatever space the other controls leave free, with a floor of 160
				// dp. Example at 3x density: a content height of 274 dp is 822 px, so a 1500 px
				// scroll view yields 678 px, which is above the 480 px floor.
				colorPickerBarHeightRequested = Math.max(DimensionHelper.convertOneDpToPixel(160f, context), scrollView.getHeight() - DimensionHelper.convertOneDpToPixel(getContentHeight
						(actionPermHolder), context));
			}

			// On souscrit un listener onGlobalLayout une seule fois pour maintenir la barre de couleur en relation avec la hauteur de la scrollview
			synchronized (lock) {
				if ( ! layoutListenerAdded && scrollView != null) {
					layoutListenerAdded = true;
					final ViewTreeObserver observer = scrollView.getViewTreeObserver();
					if (observer.isAlive()) {
						observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override public void onGlobalLayout() {
								// Layout passes that run before the view has any height are
								// ignored.
								if (scrollView.getHeight() == 0) return;

								if (scrollView.getViewTreeObserver().isAlive()) {
									scrollViewHeightRequested = scrollView.getHeight();
									// Refreshing resizes the bar, which triggers another layout
									// pass. Only a real height change is acted on, which keeps
									// this from looping.
									if (scrollViewHeightRequested > 0 && scrollViewHeightRequested != scrollViewHeight) {
										scrollViewHeight = scrollViewHeightRequested;
										// Reuses the context, descriptor and holders captured from
										// the call that registered the listener, not those of any
										// later call.
										refreshViewAction(context, data, stateHolder, actionPermHolder);
									}
								}
							}
						});
					}
				}
			}
		}

		// The parent applies the requested bar sizes, so they must be computed before this call.
		super.refreshViewAction(context,  data,  stateHolder, actionPermHolder);
	}

	/**
	 * Fonction estimant la hauteur des contrôles afin d'ajuster la barre des couleurs si elle assure le redimensionnement.
	 *
	 * @param actionPermHolder
	 * 		Le LEDActionPermHolder
	 * @return La hauteur approximative en DP
	 */
	private int getContentHeight (final LEDActionPermHolder actionPermHolder) {
		// The estimate is in dp and starts from a 120 dp base. Example: on/off, dimmer and cold
		// white, with no colour temperature, gives 120 + 58 + 17 + 74 + 17 + 74 + 96 = 456 dp.
		int result = 120;
		if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled) || (actionPermHolder.actionHueOnEnabled && actionPermHolder.actionHueOffEnabled)) result += 58;

		if (actionPermHolder.actionDimmerEnabled || actionPermHolder.actionHueBrightnessEnabled) {
			if (actionPermHolder.actionValueCWEnabled || actionPermHolder.actionValueWWEnabled) result += 17;// hauteur du texte
			result += 74; // 42 hauteur du seekbar + un padding de 16 et 16 conteneur
		}

		if (actionPermHolder.actionValueCWEnabled || actionPermHolder.actionValueWWEnabled) {
			result += 17;// hauteur du texte
			result += 74; // 42 hauteur du seekbar + un padding de 16 et 16 conteneur
			if (actionPermHolder.actionValueCWEnabled && actionPermHolder.actionValueWWEnabled) result += 50; // 16 + 18 + 16 séparation au milieu du troisième bloc (ou deux)
		}

		// The temperature picker adds 98 dp only when it exists in the layout and colour
		// temperature is allowed. Every other case, including a missing picker, adds 96 dp.
		if (rlTemperaturePicker != null && actionPermHolder.actionHueCTEnabled) result += 98;
		else result += 96;
		return result;
	}


	/**
	 * The context must be a FragmentActivity, otherwise the cast throws, and the activity's layout
	 * must contain flDialogContainer. The transaction is added to the back stack, so pressing back
	 * removes the dialog with the reverse slide animations.
	 */
	@Override public void showDialogFragmentInFullscreen (final Context context, final DialogFragment dialogFragment) {
		final FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
		ft.replace(R.id.flDialogContainer, dialogFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
}
