/*
 * Drives one row of a zone device list for a sensor that reports temperature, humidity and a
 * health index. The constructor and update both copy the row's mode flags from the recycled
 * adapter holder, run the inherited authorisation step, load the device state into a private state
 * holder and then redraw the text before the actions. refreshViewAction either makes the row open
 * an inline detail panel through onItemSelect, on large landscape screens, or makes the edit
 * button push a full-screen detail fragment. Once a panel has been built, it reports device
 * changes back so the row redraws itself on the UI thread.
 */
package com.belritix.smartlib.business.ui.sensor;

import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.GenericDeviceDetailsView;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.sensor.SensorNetatmoStateHolder;

import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;

public class NetatmoListItemController extends BaseListItemController {

	/**
	 * Filled by stateManagement on construction and on each update; refreshView reads the
	 * temperature, humidity, their units and the health index from it.
	 */
	private SensorNetatmoStateHolder stateHolder = new SensorNetatmoStateHolder();

	/**
	 * Row widgets recycled by the list adapter; replaced on every update so the controller draws
	 * into the row it is currently bound to.
	 */
	private ContentZoneListingAdapter.ViewHolderConsigne holder;
	 
	 public NetatmoListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderConsigne holder, boolean isLargeAndLandscapeScreen) {
		super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);
		
		this.holder = holder;
		// The mode flags must be copied before refreshViewAction runs, because they choose its
		// branch.
		this.editMode = holder.editMode;
		this.sortMode = holder.sortMode;
		this.displayRoom = holder.displayRoom;

		authorizationManagement();
		if (device != null) stateHolder.stateManagement(device);
	
		refreshView();
		refreshViewAction();
	}

	 public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderConsigne holder){
		 update(position, stockedDevice, device);
		 
		 this.holder = holder;
		 this.editMode = holder.editMode;
		this.sortMode = holder.sortMode;
		 this.displayRoom = holder.displayRoom;
		 
		authorizationManagement();
		// With a null device the state holder keeps the previous values, but refreshView checks
		// device first and blanks the value texts anyway.
		if (device != null) stateHolder.stateManagement(device);

		refreshView();
		refreshViewAction();
	 }
	
	@Override
	public void refreshView() {
		// The icon category falls back in three steps: the category saved on the stored device,
		// then the default for the descriptor's class id, then the default for the stored device's
		// type string; each step runs only while the result is still null.
		DeviceDisplayCategory enumFromString = null ;
		
		if (stockedDevice != null) enumFromString = Global.getEnumFromString(DeviceDisplayCategory.class, stockedDevice.getDisplayCategoryType());
		if (enumFromString == null && device != null) enumFromString = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());
		if (enumFromString == null && stockedDevice != null) enumFromString = DeviceDisplayCategory.getDefaultCategory(Global.getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));

		String room = "";
		// With displayRoom on and a room label "Kitchen", a name "Sensor" is shown as "Sensor -
		// Kitchen".
		if (displayRoom && device != null && device.getRoom_label() != null) room = " - " + device.getRoom_label();
		
		// Name precedence is a non-empty stored display name, then the descriptor label, then the
		// server name; each one is localised before the room suffix is added.
		if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
			holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + room);
		}
		else if (device != null) {
			holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + room);
		} else if (stockedDevice != null) {
			holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + room);
		}
		
		// Without a temperature the row shows no reading at all: both value texts are cleared and
		// the health mask is hidden, even when humidity is known.
		if (device == null || stateHolder.temperature == null) {
			holder.valeur.setText(null);
			holder.consigne.setText(null);
			if (holder.image_mask != null) {
				holder.image_mask.clearColorFilter();
				holder.image_mask.setVisibility(View.INVISIBLE);
			}
		} else {
			// Value and unit are joined with nothing between them, e.g. "21.5" and "°C" give
			// "21.5°C".
			holder.valeur.setText(stateHolder.temperature+stateHolder.temperatureUnit);
			
			if (stateHolder.humidity == null) holder.consigne.setText(null);
			else holder.consigne.setText(stateHolder.humidity+stateHolder.humidityUnit);
			
			if (holder.image_mask != null) {
				holder.image_mask.setImageResource(R.drawable.icon_list_netatmo_mask);
				// The filter is cleared before it is set again because the recycled mask view may
				// still carry the previous row's tint.
				holder.image_mask.clearColorFilter();
				// SRC_IN tints the mask drawable's shape with the health index colour; the mask
				// stays hidden when the feature is off or no index is known.
				if (stateHolder.stateHealthIndexEnabled && stateHolder.healthIndex != null) {
					holder.image_mask.setVisibility(View.VISIBLE);
					holder.image_mask.setColorFilter(stateHolder.healthIndex.getColor(), PorterDuff.Mode.SRC_IN);
				} else {
					holder.image_mask.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		DeviceDisplayCategory.setImageViewContent(holder.image, enumFromString);
		
		// A panel built by onItemSelect is kept in step with the row; it only exists for
		// DeviceDescriptor devices, so the cast holds.
		if (detailView != null)
			detailView.refreshView((DeviceDescriptor)device);
	}

	@Override
	public void refreshViewAction() {
		// Only DeviceDescriptor devices can open details; a light descriptor or null device gets
		// no edit button, no tap target and a hidden action icon.
		if (!(device instanceof DeviceDescriptor)) {
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ivAction1.setVisibility(View.INVISIBLE);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
			return;
		}

		// In edit or sort mode the row must not navigate, so both click targets are removed while
		// the action icon stays visible.
		if (editMode || sortMode) {
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setFocusable(false);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ivAction1.setVisibility(View.VISIBLE);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
			return;
		}

		// On large landscape screens the whole row becomes a transparent tap target that marks
		// itself checked in the adapter and fills the side detail panel instead of replacing the
		// screen.
		if (isLargeAndLandscapeScreen) {
			holder.ibBackground.setVisibility(View.VISIBLE);
			holder.ibBackground.setBackgroundColor(activity.getResources().getColor(
					R.color.transparent));
			holder.ibBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.adapter != null) holder.adapter.setCheckedItemPosition(position);
					onItemSelect();
				}
			});
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setFocusable(false);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ivAction1.setVisibility(View.VISIBLE);

		} else {
			// On other screens only the edit button opens details, as a full-screen fragment.
			holder.ibBackground.setOnClickListener(null);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ivAction1.setVisibility(View.VISIBLE);
			holder.ivEdit_button.setVisibility(View.VISIBLE);

			holder.ivEdit_button.setFocusable(true);
			holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// device is read when the click happens, not when the listener was attached,
					// so its type is checked again here.
					if (device == null || !(device instanceof DeviceDescriptor))
						return;

					final FragmentManager fragmentManager = activity
							.getSupportFragmentManager();
					if (fragmentManager == null) return;

					// The subtitle follows the row name's precedence but without the room suffix
					// or the server-name fallback.
					if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty())
						activity.getSupportActionBar().setSubtitle(
								LocaleManager.getLocalizedString(stockedDevice
										.getDisplayName()));
					else
						activity.getSupportActionBar().setSubtitle(
								LocaleManager.getLocalizedString(device
										.getLabel()));

					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					// The four animations cover enter and exit, and the reverse pair played when
					// the back stack is popped.
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_left,
							R.anim.slide_in_right, R.anim.slide_out_right);
					fragmentTransaction
							.replace(
									R.id.dashboard_content_frame,
									NetatmoDetailsFragment
											.newInstance(
													stockedDevice,
													(DeviceDescriptor) device));
					// Putting the transaction on the back stack lets Back return to the list.
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			});
		}
	}

	@Override
	public synchronized void onItemSelect() {
		// Returns early unless the device is a DeviceDescriptor and some fragment occupies the
		// dashboard content frame.
		if (device == null || !(device instanceof DeviceDescriptor))
			return;

		Fragment device_detail_fragment = activity.getSupportFragmentManager()
				.findFragmentById(R.id.dashboard_content_frame);
		if (device_detail_fragment == null)
			return;

		try {
			ViewGroup detailViewGroup;
			// A panel passed into the constructor is used first; otherwise the panel is looked up
			// in the current dashboard fragment's view, and a missing view or panel ends in the
			// catch below.
			if (this.detailViewGroup != null)
				detailViewGroup = this.detailViewGroup;
			else
				detailViewGroup = (ViewGroup) device_detail_fragment.getView()
						.findViewById(R.id.rlDeviceDetail);

			if (detailView == null) {
				// The panel gets its own new state and view holders rather than this row's, and is
				// built once per controller; later selections only refresh it.
				detailView = new GenericDeviceDetailsView<>(
						stockedDevice, (DeviceDescriptor) device, activity,
						null, new SensorNetatmoStateHolder(), new NetatmoDetailsViewHolderImpl());
				detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
					@Override
					public void onDeviceChangedListener() {
						// The change callback may not come on the main thread, so the row redraw
						// is posted to the UI thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								refreshView();
							}
						});
					}
				});

			} else {
				detailView.refreshView();
			}

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			// Clearing first removes any earlier panel, including this one if it was already
			// shown, so it can be added again without a parent conflict.
			detailViewGroup.removeAllViews();
			detailViewGroup.addView(detailView, params);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return null;
	}
}
