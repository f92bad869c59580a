/*
 * Binds a list of stored device groups to rows in four layouts (on/off, dimmer, setpoint,
 * up/down/stop), picked from each group's family. getView inflates or recycles a row, caches its
 * views in a matching holder, finds the group's descriptor, and then either rebinds the controller
 * stored for that position or builds a new one of the matching kind. Each controller's start and
 * end events are passed on to the listeners registered on the adapter. refreshAdapter swaps in new
 * data, sizes the per-position controller array and, on large landscape screens, keeps a valid
 * checked row whose background is highlighted.
 */
package com.belritix.smartlib.activities.adapter.zone;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.group.MotorGroupListItemController;
import com.belritix.smartlib.business.ui.group.TORLightGroupListItemController;
import com.belritix.smartlib.business.ui.group.ThermostatGroupListItemController;
import com.belritix.smartlib.business.ui.group.VARLightGroupListItemController;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.StockedGroup;

import java.util.ArrayList;
import java.util.List;

import model.group.FamilyGroupEnum;
import model.group.GroupDescriptor;

/**
 * Also registered as an item click and touch listener, but both callbacks do nothing; rows react
 * through their controllers instead.
 */
public class ContentGroupListingAdapter extends
		BaseAdapter
		implements
		AdapterView.OnItemClickListener,
		View.OnTouchListener {

	public static final double RANGE = 256;
	public static final double HALF_CIRCLE_DEGREE = 180;

	/**
	 * Fired when any row controller reports the start of an action; getView hooks every controller
	 * to this adapter-level listener.
	 */
	public interface OnActionStartListener {
		void onActionStartListener();
	}

	/**
	 * Counterpart of the start listener, forwarded the same way from each row controller when its
	 * action ends.
	 */
	public interface OnActionEndedListener {
		void onActionEndedListener();
	}

	/**
	 * Told the new checked row index by setCheckedItemPosition, and by refreshAdapter when it
	 * resets the checked row to 0.
	 */
	public interface OnCheckedItemPositionChangedListener {
		void onCheckedItemPositionChangedListener(int position);
	}

	/**
	 * Caches the views of an on/off row so findViewById runs once per inflated row, not on every
	 * bind; stored as the row's tag.
	 */
	public static class ViewHolderOnOff {

		/**
		 * Set to the owning adapter when the holder is created; the mode flags below are copied
		 * from the adapter on every bind, so a controller reading them sees the current modes.
		 */
		public ContentGroupListingAdapter adapter;
		public View vBackground;
		public ImageButton ibBackground;
		public ImageButton ibImageButton;
		public ImageView image;
		public ImageView ivEdit_button;
		public TextView name;
		public TextView valeur;
		public ImageView ivAction1;
		public ImageView ivAction2;
		public ImageView ivAction3;
		public boolean editMode = false;
		public boolean sortMode = false;
	}

	/**
	 * Holder for the setpoint row layout used by heating/cooling groups; only this holder has the
	 * extra consigne text view.
	 */
	public static class ViewHolderConsigne {
		public ContentGroupListingAdapter adapter;
		public View vBackground;
		public ImageButton ibBackground;
		public ImageView image;
		public ImageButton ivEdit_button;
		public TextView name;
		public TextView valeur;
		public TextView consigne;
		public ImageView ivAction1;
		public ImageView ivAction2;
		public ImageView ivAction3;
		public boolean editMode = false;
		public boolean sortMode = false;
	}

	/**
	 * Holder for dimmer rows; adds the intensity container, seek bar and increase/decrease buttons
	 * to the on/off set of views.
	 */
	public static class ViewHolderOnOffDimmer {
		public ContentGroupListingAdapter adapter;
		public View vBackground;
		public ImageButton ibBackground;
		public ImageButton ibImageButton;
		public ImageView image;
		public ImageView ivEdit_button;
		public TextView name;
		public TextView valeur;
		public RelativeLayout device_container_intensite;
		public SeekBar seekbar;
		public ImageView ivAction1;
		public ImageView ivAction2;
		public ImageView ivAction3;
		public ImageView ivIncrease_button;
		public ImageView ivDecrease_button;
		public boolean editMode = false;
		public boolean sortMode = false;
	}

	/**
	 * Holder for motor-type rows; unlike the on/off holders it has no ibImageButton field.
	 */
	public static class ViewHolderUpDownStop {
		public ContentGroupListingAdapter adapter;
		public View vBackground;
		public ImageView image;
		public ImageButton ibBackground;
		public ImageButton ivEdit_button;
		public TextView name;
		public TextView valeur;
		public ImageView ivAction1;
		public ImageView ivAction2;
		public ImageView ivAction3;
		public boolean editMode = false;
		public boolean sortMode = false;
	}

	/**
	 * These values must run from 0 to TYPE_COUNT - 1 because ListView uses them as indexes into
	 * its per-type recycle pools.
	 */
	private static final int TYPE_ON_OFF = 0;
	private static final int TYPE_CONSIGNE = 1;
	private static final int TYPE_UP_DOWN_STOP = 2;
	private static final int TYPE_ON_OFF_DIMMER = 3;

	/**
	 * Reported by getViewTypeCount so ListView only hands back a recycled view of the same type,
	 * which keeps the casts of getTag in getView valid.
	 */
	private static final int TYPE_COUNT = 4;

	private AppCompatActivity activity;
	/**
	 * Row data; getItemViewType and getView only treat StockedGroup entries specially, and any
	 * other object gets an on/off row.
	 */
	private List<Object> elements;
	/**
	 * Descriptors matched to rows either by row position or by the stored group number, depending
	 * on customDisplayOrder.
	 */
	private List<GroupDescriptor> groups;
	/**
	 * One controller slot per row position, allocated only by refreshAdapter; while it is null,
	 * setController discards controllers and every getView builds a new one.
	 */
	private BaseListItemController[] controllers = null;
	private boolean editMode = false;
	private boolean sortMode = false;
	/**
	 * Guards the structural changes made by insert and remove.
	 */
	private final Object lock = new Object();
	private LayoutInflater inflater;
	/**
	 * Enables the checked-row clamping in refreshAdapter and is passed to every controller getView
	 * constructs.
	 */
	private boolean isLargeAndLandscapeScreen = false;
	private boolean customDisplayOrder = false;
	/**
	 * Index of the highlighted row, or -1 for none.
	 */
	private int checkedItemPosition = -1;
	/**
	 * Passed to controllers only when they are constructed; update() does not receive it, so it
	 * should be set before rows are first built.
	 */
	private ViewGroup detailViewGroup;
	private OnActionStartListener actionStartListener = null;
	private OnActionEndedListener actionEndedListener = null;
	private OnCheckedItemPositionChangedListener checkedItemPositionChangedListener = null;

	/**
	 * Keeps the given lists, not copies, so insert and remove act on the caller's lists; the
	 * controller array stays null until refreshAdapter runs.
	 */
	public ContentGroupListingAdapter(AppCompatActivity activity, List<Object> listElements, List<GroupDescriptor> groups, boolean isLargeAndLandscapeScreen, boolean customDisplayOrder) {
		this.activity = activity;
		elements = listElements;
		this.groups = groups;
		inflater = LayoutInflater.from(activity);
		this.isLargeAndLandscapeScreen = isLargeAndLandscapeScreen;
		this.customDisplayOrder = customDisplayOrder;
	}

	public void setOnActionStartListener(OnActionStartListener listener) {
		actionStartListener = listener;
	}

	public void setOnActionEndedListener(OnActionEndedListener listener) {
		actionEndedListener = listener;
	}

	public void setOnCheckedItemPositionChangedListener(OnCheckedItemPositionChangedListener listener) {
		checkedItemPositionChangedListener = listener;
	}

	public int getCheckedItemPosition() {
		return checkedItemPosition;
	}

	/**
	 * notifyDataSetChanged comes first so rows redraw with the new highlight before the listener
	 * is told; no range check is made here.
	 */
	public void setCheckedItemPosition(int checkedItemPosition) {
		this.checkedItemPosition = checkedItemPosition;

		notifyDataSetChanged();

		if (checkedItemPositionChangedListener != null) {
			checkedItemPositionChangedListener.onCheckedItemPositionChangedListener(checkedItemPosition);
		}
	}

	public void setDetailViewGroup(ViewGroup detailViewGroup) {
		this.detailViewGroup = detailViewGroup;
	}

	public List<Object> getElements() {
		return elements;
	}

	public List<GroupDescriptor> getGroups() {
		return groups;
	}

	/**
	 * Maps the group family to a layout type: DIMMER gives 3, HEATCOLD gives 1, the three MOTOR
	 * kinds and NONE give 2. Any other family, or any element that is not a StockedGroup, falls
	 * through to on/off (0).
	 */
	@Override
	public int getItemViewType(int position) {
		FamilyGroupEnum family = null;

		if (elements != null
				&& elements.get(position) instanceof StockedGroup) {
			family = Global.getEnumFromString(
					FamilyGroupEnum.class,
					((StockedGroup) elements.get(position)).getGroupFamily());

			switch (family) {
				case DIMMER:
					return TYPE_ON_OFF_DIMMER;
				case HEATCOLD:
					return TYPE_CONSIGNE;
				case MOTOR:
				case MOTOR_HORIZONTAL:
				case MOTOR_VERTICAL:
				case NONE:
					return TYPE_UP_DOWN_STOP;
			}// switch
		}// if

		return TYPE_ON_OFF;
	}// getItemViewType()

	@Override
	public int getCount() {
		return elements == null ? 0 : elements.size();
	}// getCount()

	@Override
	public Object getItem(int position) {
		return elements == null ? null : elements.get(position);
	}// getItem()

	@Override
	public long getItemId(int position) {
		return position;
	}// getItemId()

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * With customDisplayOrder the list order differs from the descriptor list order, so the stored
	 * group number is the index. For example, a row at position 0 whose number is 3 reads
	 * groups.get(3). Otherwise the row position is used. If the index is out of range or the list
	 * is null, the descriptor is looked up by group key in ResourcesSingleton. Returns null for
	 * non-StockedGroup rows.
	 */
	public GroupDescriptor getGroupItem(int position) {
		StockedGroup stockedGroup;
		GroupDescriptor group = null;

		if (getItem(position) instanceof StockedGroup) {
			stockedGroup = (StockedGroup) getItem(position);

			if (customDisplayOrder) {
				if (groups != null
						&& groups.size() > stockedGroup.getNumber()) {
					group = groups.get(stockedGroup.getNumber()); // We need to
					// take the
					// number
					// because of the
					// current
					// display order
				}
			} else {
				if (groups != null
						&& groups.size() > position) {
					group = groups.get(position);
				}
			}

			if (group == null) {
				group = ResourcesSingleton.getInstance().getGroup(stockedGroup.getGroupKey());
			}
		}

		return group;
	}// getGroupItem()

	/**
	 * Returns null for -1, for an unallocated array and for positions past its end, so callers
	 * must handle a missing controller.
	 */
	public BaseListItemController getController(int position) {
		if (position != -1 && controllers != null && controllers.length > position) {
			return controllers[position];
		}

		return null;
	}// getController()

	public void setController(int position, BaseListItemController controller) {
		// The controller array may not be allocated yet or may be shorter than the list
		if (controllers != null && position >= 0 && position < controllers.length) {
			controllers[position] = controller;
		}
	}// setController()

	/**
	 * Resolves the data first, then the view: a recycled convertView already carries a holder of
	 * the same type, because getViewTypeCount and getItemViewType keep the recycle pools apart.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StockedGroup stockedGroup = null;
		GroupDescriptor group = null;
		FamilyGroupEnum familyGroupEnum;
		BaseListItemController controller;

		// For non-StockedGroup rows stockedGroup and group stay null and are still passed on to
		// the on/off controller.
		if (getItem(position) instanceof StockedGroup) {
			stockedGroup = (StockedGroup) getItem(position);
			group = getGroupItem(position);

			familyGroupEnum = Global.getEnumFromString(
					FamilyGroupEnum.class,
					stockedGroup.getGroupFamily());
		}

		int type = getItemViewType(position);

		Object holder;
		// A new row is inflated without attaching it to the parent, as an adapter row must be;
		// ListView attaches it itself.
		if (convertView == null) {
			switch (type) {
				case TYPE_ON_OFF:
					convertView = inflater.inflate(
							R.layout.device_on_off, parent,
							false);

					holder = new ViewHolderOnOff();

					((ViewHolderOnOff) holder).adapter = this;
					((ViewHolderOnOff) holder).vBackground = convertView.findViewById(R.id.vBackground);
					((ViewHolderOnOff) holder).ibBackground = (ImageButton) convertView.findViewById(R.id.ibBackground);
					((ViewHolderOnOff) holder).ibImageButton = (ImageButton) convertView.findViewById(R.id.ibImageButton);
					((ViewHolderOnOff) holder).image = (ImageView) convertView
							.findViewById(R.id.device_image);
					((ViewHolderOnOff) holder).name = (TextView) convertView
							.findViewById(R.id.device_name);
					((ViewHolderOnOff) holder).valeur = (TextView) convertView
							.findViewById(R.id.device_etat);
					((ViewHolderOnOff) holder).ivAction1 = (ImageView) convertView.findViewById(R.id.ivAction1);
					((ViewHolderOnOff) holder).ivAction2 = (ImageView) convertView.findViewById(R.id.ivAction2);
					((ViewHolderOnOff) holder).ivAction3 = (ImageView) convertView.findViewById(R.id.ivAction3);
					((ViewHolderOnOff) holder).ivEdit_button = (ImageView) convertView
							.findViewById(R.id.ivEdit_button);
					break;

				case TYPE_CONSIGNE:
					convertView = inflater.inflate(
							R.layout.device_consigne, parent,
							false);

					holder = new ViewHolderConsigne();

					((ViewHolderConsigne) holder).adapter = this;
					((ViewHolderConsigne) holder).vBackground = convertView.findViewById(R.id.vBackground);
					((ViewHolderConsigne) holder).ibBackground = (ImageButton) convertView.findViewById(R.id.ibBackground);
					((ViewHolderConsigne) holder).image = (ImageView) convertView
							.findViewById(R.id.device_image);
					((ViewHolderConsigne) holder).name = (TextView) convertView
							.findViewById(R.id.device_name);
					((ViewHolderConsigne) holder).valeur = (TextView) convertView
							.findViewById(R.id.device_etat);
					((ViewHolderConsigne) holder).consigne = (TextView) convertView
							.findViewById(R.id.device_consigne);
					((ViewHolderConsigne) holder).ivAction1 = (ImageView) convertView.findViewById(R.id.ivAction1);
					((ViewHolderConsigne) holder).ivAction2 = (ImageView) convertView.findViewById(R.id.ivAction2);
					((ViewHolderConsigne) holder).ivAction3 = (ImageView) convertView.findViewById(R.id.ivAction3);
					((ViewHolderConsigne) holder).ivEdit_button = (ImageButton) convertView.findViewById(R.id.ivEdit_button);
					break;

				case TYPE_UP_DOWN_STOP:
					convertView = inflater.inflate(
							R.layout.device_updownstop, parent,
							false);

					holder = new ViewHolderUpDownStop();

					((ViewHolderUpDownStop) holder).adapter = this;
					((ViewHolderUpDownStop) holder).vBackground = convertView.findViewById(R.id.vBackground);
					((ViewHolderUpDownStop) holder).image = (ImageView) convertView
							.findViewById(R.id.device_image);
					((ViewHolderUpDownStop) holder).name = (TextView) convertView
							.findViewById(R.id.device_name);
					((ViewHolderUpDownStop) holder).valeur = (TextView) convertView
							.findViewById(R.id.device_etat);
					((ViewHolderUpDownStop) holder).ivAction1 = (ImageView) convertView.findViewById(R.id.ivAction1);
					((ViewHolderUpDownStop) holder).ivAction2 = (ImageView) convertView.findViewById(R.id.ivAction2);
					((ViewHolderUpDownStop) holder).ivAction3 = (ImageView) convertView.findViewById(R.id.ivAction3);
					((ViewHolderUpDownStop) holder).ibBackground = (ImageButton) convertView.findViewById(R.id.ibBackground);
					((ViewHolderUpDownStop) holder).ivEdit_button = (ImageButton) convertView.findViewById(R.id.ivEdit_button);
					break;

				case TYPE_ON_OFF_DIMMER:
					convertView = inflater.inflate(
							R.layout.device_on_off_dimmer, parent,
							false);

					holder = new ViewHolderOnOffDimmer();

					((ViewHolderOnOffDimmer) holder).adapter = this;
					((ViewHolderOnOffDimmer) holder).vBackground = convertView.findViewById(R.id.vBackground);
					((ViewHolderOnOffDimmer) holder).image = (ImageView) convertView
							.findViewById(R.id.device_image);
					((ViewHolderOnOffDimmer) holder).ibBackground = (ImageButton) convertView.findViewById(R.id.ibBackground);
					((ViewHolderOnOffDimmer) holder).ibImageButton = (ImageButton) convertView.findViewById(R.id.ibImageButton);
					((ViewHolderOnOffDimmer) holder).device_container_intensite = (RelativeLayout) convertView.findViewById(R.id.device_container_intensite);
					((ViewHolderOnOffDimmer) holder).name = (TextView) convertView
							.findViewById(R.id.device_name);
					((ViewHolderOnOffDimmer) holder).valeur = (TextView) convertView
							.findViewById(R.id.device_etat);
					((ViewHolderOnOffDimmer) holder).seekbar = (SeekBar) convertView.findViewById(R.id.device_seekbar);
					((ViewHolderOnOffDimmer) holder).ivIncrease_button = (ImageView) convertView.findViewById(R.id.ivIncrease_button);
					((ViewHolderOnOffDimmer) holder).ivDecrease_button = (ImageView) convertView.findViewById(R.id.ivDecrease_button);
					((ViewHolderOnOffDimmer) holder).ivAction1 = (ImageView) convertView.findViewById(R.id.ivAction1);
					((ViewHolderOnOffDimmer) holder).ivAction2 = (ImageView) convertView.findViewById(R.id.ivAction2);
					((ViewHolderOnOffDimmer) holder).ivAction3 = (ImageView) convertView.findViewById(R.id.ivAction3);
					((ViewHolderOnOffDimmer) holder).ivEdit_button = (ImageView) convertView.findViewById(R.id.ivEdit_button);
					break;

				default:
					holder = null;
					break;
			}// switch

			// The holder is stored on the row so a later bind of the recycled view skips the view
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = convertView.getTag();
		}// if

		// This is the controller stored for this position from an earlier bind; it may belong to
		// another layout type if the list changed.
		controller = getController(position);

		// The controller is chosen from the holder actually attached to the view
		if (holder instanceof ViewHolderOnOff) {
				((ViewHolderOnOff) holder).editMode = editMode;
				((ViewHolderOnOff) holder).sortMode = sortMode;

				// Only the checked row shows its background, and the other rows hide it explicitly
				// because a recycled view may still show an old highlight.
				if (((ViewHolderOnOff) holder).vBackground != null) {
					if (checkedItemPosition == position) {
						((ViewHolderOnOff) holder).vBackground.setVisibility(View.VISIBLE);
					} else {
						((ViewHolderOnOff) holder).vBackground.setVisibility(View.INVISIBLE);
					}
				}

				// A stored controller of the matching class is rebound to the possibly recycled
				// holder and fresh data through update(). Otherwise a new one is built, which also
				// covers a missing or wrong-type stored controller.
				if (controller instanceof TORLightGroupListItemController) {
					((TORLightGroupListItemController) controller).update(
							position, stockedGroup, group,
							(ViewHolderOnOff) holder);
				} else {
					controller = new TORLightGroupListItemController(position, activity,
							detailViewGroup,
							stockedGroup, group,
							(ViewHolderOnOff) holder,
							isLargeAndLandscapeScreen);
				}

		} else if (holder instanceof ViewHolderOnOffDimmer) {
				((ViewHolderOnOffDimmer) holder).editMode = editMode;
				((ViewHolderOnOffDimmer) holder).sortMode = sortMode;

				if (((ViewHolderOnOffDimmer) holder).vBackground != null) {
					if (checkedItemPosition == position) {
						((ViewHolderOnOffDimmer) holder).vBackground.setVisibility(View.VISIBLE);
					} else {
						((ViewHolderOnOffDimmer) holder).vBackground.setVisibility(View.INVISIBLE);
					}
				}

				// Same reuse rule as the on/off branch, but with the dimmer controller and holder.
				if (controller instanceof VARLightGroupListItemController) {
					((VARLightGroupListItemController) controller).update(
							position, stockedGroup, group,
							(ViewHolderOnOffDimmer) holder);
				} else {
					controller = new VARLightGroupListItemController(position, activity,
							detailViewGroup,
							stockedGroup, group,
							(ViewHolderOnOffDimmer) holder,
							isLargeAndLandscapeScreen);
				}

		} else if (holder instanceof ViewHolderConsigne) {
				((ViewHolderConsigne) holder).editMode = editMode;
				((ViewHolderConsigne) holder).sortMode = sortMode;

				if (((ViewHolderConsigne) holder).vBackground != null) {
					if (checkedItemPosition == position) {
						((ViewHolderConsigne) holder).vBackground.setVisibility(View.VISIBLE);
					} else {
						((ViewHolderConsigne) holder).vBackground.setVisibility(View.INVISIBLE);
					}
				}

				// Setpoint rows reuse a stored thermostat controller or build one.
				if (controller instanceof ThermostatGroupListItemController) {
					((ThermostatGroupListItemController) controller).update(
							position, stockedGroup, group,
							(ViewHolderConsigne) holder);
				} else {
					controller = new ThermostatGroupListItemController(position, activity,
							detailViewGroup,
							stockedGroup, group,
							(ViewHolderConsigne) holder, isLargeAndLandscapeScreen);
				}

		} else if (holder instanceof ViewHolderUpDownStop) {
				((ViewHolderUpDownStop) holder).editMode = editMode;
				((ViewHolderUpDownStop) holder).sortMode = sortMode;

				if (((ViewHolderUpDownStop) holder).vBackground != null) {
					if (checkedItemPosition == position) {
						((ViewHolderUpDownStop) holder).vBackground.setVisibility(View.VISIBLE);
					} else {
						((ViewHolderUpDownStop) holder).vBackground.setVisibility(View.INVISIBLE);
					}
				}

				// Motor-family rows reuse a stored motor controller or build one.
				if (controller instanceof MotorGroupListItemController) {
					((MotorGroupListItemController) controller).update(
							position, stockedGroup, group,
							(ViewHolderUpDownStop) holder);
				} else {
					controller = new MotorGroupListItemController(position, activity,
							detailViewGroup,
							stockedGroup, group,
							(ViewHolderUpDownStop) holder,
							isLargeAndLandscapeScreen);
				}
		}// if

		// The forwarding listeners are attached again on every bind, whether the controller is new
		// or reused, so each controller always reports to the adapter's current listeners.
		if (controller != null) {

			controller
					.setOnControllerActionStartListener(new BaseListItemController.OnControllerActionStartListener() {
						@Override
						public void onActionStartListener() {
							if (actionStartListener != null) {
								actionStartListener.onActionStartListener();
							}
						}// onActionStartListener()
					});

			controller
					.setOnControllerActionEndedListener(new BaseListItemController.OnControllerActionEndedListener() {
						@Override
						public void onActionEndedListener() {
							if (actionEndedListener != null) {
								actionEndedListener.onActionEndedListener();
							}
						}// onActionEndedListener()
					});

		}

		// Stores the controller so the next bind of this position can call update() instead of
		// building a new one; this is ignored while the array is unallocated or too short.
		setController(position, controller);

		return convertView;
	}// getView()

	/**
	 * Passes the call only to the controller in slot 0, and only if that row has been bound and
	 * stored; otherwise it does nothing.
	 */
	public void checkItemSelected() {
		BaseListItemController controller = null;

		if (controllers != null && controllers.length > 0) {
			controller = controllers[0];
		}

		if (controller != null) {
			controller.checkItemSelected();
		}
	}// checkItemSelected()

	/**
	 * A null list clears everything: the controllers, the checked row and the data. The lists are
	 * then stored as given, not copied.
	 */
	public void refreshAdapter(List<Object> listElements, ArrayList<GroupDescriptor> groups) {
		if (listElements == null) {
			controllers = null;
			checkedItemPosition = -1;
			elements = listElements;
			this.groups = groups;

			notifyDataSetChanged();
			return;
		}

		// The array is rebuilt only when the row count changes, which drops every stored
		// controller. With an equal count the old controllers are kept and reused through update()
		// on the next bind.
		if (elements == null || elements.size() != listElements.size()) {
			controllers = new BaseListItemController[listElements.size()];
		}

		elements = listElements;
		this.groups = groups;

		// On large landscape screens a row is always checked when any exist. For example, with
		// checked row 7 and a new list of 3 items it becomes 0 and the listener hears 0. An empty
		// list sets it to -1 without calling the listener.
		if (isLargeAndLandscapeScreen) {
			if (elements.size() == 0) {
				checkedItemPosition = -1;
			} else {
				if (checkedItemPosition == -1 || checkedItemPosition >= elements.size()) {
					checkedItemPosition = 0;
					if (checkedItemPositionChangedListener != null) {
						checkedItemPositionChangedListener.onCheckedItemPositionChangedListener(0);
					}
				}
			}
		}

		notifyDataSetChanged();
	}// refreshAdapter()

	/**
	 * Does nothing when there is no element list. The controller array keeps its length, so only
	 * refreshAdapter resizes it, and a caller passing notify=false must call notifyDataSetChanged
	 * later.
	 */
	public void insert(Object object, int index, boolean notify) {
		if (elements != null) {
			synchronized (lock) {
				elements.add(index, object);
			}

			if (notify) {
				notifyDataSetChanged();
			}
		}
	}// insert()

	/**
	 * Removes by equality, not by index, so only the first equal element goes; the rules on the
	 * null list and notify match insert.
	 */
	public void remove(Object object, boolean notify) {
		if (elements != null) {
			synchronized (lock) {
				elements.remove(object);
			}

			if (notify) {
				notifyDataSetChanged();
			}
		}
	}// remove()

	/**
	 * Changes only the descriptor list. Rows that match descriptors by position may then pair with
	 * other descriptors until the element list is changed to match.
	 */
	public void insert(GroupDescriptor object, int index, boolean notify) {
		if (groups != null) {
			synchronized (lock) {
				groups.add(index, object);
			}

			if (notify) {
				notifyDataSetChanged();
			}
		}
	}// insert()

	/**
	 * Removes the first equal descriptor; does nothing when the descriptor list is null.
	 */
	public void remove(GroupDescriptor object, boolean notify) {
		if (groups != null) {
			synchronized (lock) {
				groups.remove(object);
			}

			if (notify) {
				notifyDataSetChanged();
			}
		}
	}// remove()

	public boolean getEditMode() {
		return editMode;
	}// getEditMode()

	/**
	 * Redraws only when the mode actually changes; the new value reaches each row through its
	 * holder on the next bind.
	 */
	public void setEditMode(boolean mode) {
		if (editMode != mode) {
			editMode = mode;

			notifyDataSetChanged();
		}
	}// setEditMode()

	/**
	 * Always redraws, unlike setEditMode, because the value always changes.
	 */
	public void toggleEditMode() {
		editMode = !editMode;

		notifyDataSetChanged();
	}// toggleEditMode()

	public boolean getSortMode() {
		return sortMode;
	}// getSortMode()

	/**
	 * Like setEditMode, redraws only on a real change.
	 */
	public void setSortMode(boolean mode) {
		if (sortMode != mode) {
			sortMode = mode;

			notifyDataSetChanged();
		}
	}// setSortMode()

	public void toggleSortMode() {
		sortMode = !sortMode;

		notifyDataSetChanged();
	}// toggleSortMode()

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

	}// onItemClick()

	/**
	 * Returning false leaves the touch event unconsumed, so normal list scrolling and clicks go
	 * on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}// onTouch()

}// ContentGroupListingAdapter
