/*
 * Binds one group row of a listing adapter's on/off view holder to a group's state and actions.
 * The constructor and update both copy the edit and sort flags from the holder, then call
 * authorizationManagement, refreshView and refreshViewAction in that order, so refreshViewAction
 * reads actionPermHolder.actionToggleEnabled only after authorizationManagement has run.
 * refreshView chooses an icon and an ON/OFF or default/OK label from the group's state.
 * refreshViewAction wires the row's buttons according to edit/sort mode and screen layout, leading
 * to onItemClick (toggle) or onItemSelect (inline detail view that calls back into refreshView).
 */
package com.belritix.smartlib.business.ui.group;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentGroupListingAdapter;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.model.StockedGroup;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.lighting.TORActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.group.FamilyGroupEnum;
import model.group.GroupDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

public class TORLightGroupListItemController extends BaseListItemController {
    /**
     * Returned by getActionPermHolder; its actionToggleEnabled flag decides both whether the
     * toggle button is shown and whether onItemClick sends anything.
     */
    TORActionPermHolder actionPermHolder = new TORActionPermHolder();
    /**
     * The adapter recycles holders, so this is replaced on every update and all listeners are
     * re-attached to the current row's views.
     */
    private ContentGroupListingAdapter.ViewHolderOnOff holder;


    public TORLightGroupListItemController(int position, AppCompatActivity activity,
                                           ViewGroup detailViewGroup, StockedGroup stockedGroup,
                                           GroupDescriptor group,
                                           ContentGroupListingAdapter.ViewHolderOnOff holder, boolean isLargeAndLandscapeScreen) {
        super(position, activity, detailViewGroup, stockedGroup, group, isLargeAndLandscapeScreen);
        this.holder = holder;
        // Edit and sort modes come from the holder, so the adapter's current mode decides which
        // controls refreshViewAction shows.
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.authorizationManagement();
        this.refreshView();
        this.refreshViewAction();
    }


    /**
     * Rebinds a recycled controller. The position is stored here because super.update does not
     * receive it, and the background click listener reads position when clicked, so it marks the
     * new row as checked.
     */
    public void update(int position, StockedGroup stockedGroup, GroupDescriptor group, ContentGroupListingAdapter.ViewHolderOnOff holder) {
        super.update(stockedGroup, group);
        this.position = position;
        this.holder = holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.authorizationManagement();
        this.refreshView();
        this.refreshViewAction();
    }


    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }


    @Override
    public void refreshView() {
        // The lamp icon is the fallback when neither a live group nor a matching stocked family is
        // available.
        DeviceDisplayCategory icon = DeviceDisplayCategory.CATEGORY_LAMPE;
        Boolean status = null;
        Boolean triggered = null;

        // The colour is reset each time because a recycled holder may carry another row's styling.
        holder.valeur.setTextColor(Color.WHITE);
        // The live group's label wins; the stocked group supplies the name and, by comparing its
        // family string with the enum's toString, the icon only when there is no live group.
        if (group != null) {
            holder.name.setText(LocaleManager.getLocalizedString(group.getLabel(), activity));
        } else if (stockedGroup != null) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedGroup.getServerName(), activity));
            if (stockedGroup.getGroupFamily() != null) {
                if (stockedGroup.getGroupFamily().equals(FamilyGroupEnum.LIGHTING.toString())) {
                    icon = DeviceDisplayCategory.CATEGORY_LAMPE;
                } else if (stockedGroup.getGroupFamily().equals(FamilyGroupEnum.TOR.toString())) {
                    icon = DeviceDisplayCategory.CATEGORY_PRISE_ELECTRIQUE;
                } else if (stockedGroup.getGroupFamily().equals(FamilyGroupEnum.DETECTOR.toString())) {
                    icon = DeviceDisplayCategory.CATEGORY_DETECTEUR_DEFAUT;
                } else if (stockedGroup.getGroupFamily().equals(FamilyGroupEnum.SENSOR.toString())) {
                    icon = DeviceDisplayCategory.CATEGORY_CAPTEUR_DEFAUT;
                }
            }


        }
        // For a live group its family replaces the icon; LIGHTING or any other family keeps the
        // lamp. Boolean.parseBoolean gives true only for "true" in any case, so a value such as
        // "1" reads as off.
        if (group != null) {
            IStateDescriptor st = group.getState(DeviceStateEnum.GLOBAL_TOR_ATLEASTON.toString());
            ValueDescriptor value = (st != null && st.getValue(0) != null) ? st.getValue(0) : null;
            if (value != null) {
                status = Boolean.parseBoolean(value.getValue());
            }
            if (group.getFamily() == FamilyGroupEnum.TOR) {
                icon = DeviceDisplayCategory.CATEGORY_PRISE_ELECTRIQUE;
            } else if (group.getFamily() == FamilyGroupEnum.DETECTOR) {
                icon = DeviceDisplayCategory.CATEGORY_DETECTEUR_DEFAUT;
                // Only detector groups read the triggered state, but status read above still takes
                // precedence when it is present.
                st = group.getState(DeviceStateEnum.GLOBAL_DT_TRIGGERED.toString());
                value = (st != null && st.getValue(0) != null) ? st.getValue(0) : null;
                if (value != null) {
                    triggered = Boolean.parseBoolean(value.getValue());
                }
            } else if (group.getFamily() == FamilyGroupEnum.SENSOR) {
                icon = DeviceDisplayCategory.CATEGORY_CAPTEUR_DEFAUT;
            }

        }

        // Status beats triggered, so a detector group reporting both shows ON/OFF. Icon variant 1
        // means on or triggered and 0 otherwise; with neither state the label is hidden and the
        // plain icon is used.
        if (status != null) {
            holder.valeur.setVisibility(View.VISIBLE);
            holder.valeur.setText(status ? activity.getString(R.string.devices_on).toUpperCase() : activity.getString(R.string.devices_off).toUpperCase());
            DeviceDisplayCategory.setImageViewContent(holder.image, icon, status ? 1 : 0);
        } else if (triggered != null) {
            holder.valeur.setVisibility(View.VISIBLE);
            holder.valeur.setText(triggered ? activity.getString(R.string.CLSID_LBL_DEFAULT).toUpperCase() : activity.getString(R.string.CLSID_LBL_OK).toUpperCase());
            DeviceDisplayCategory.setImageViewContent(holder.image, icon, triggered ? 1 : 0);
        } else {
            holder.valeur.setVisibility(View.GONE);
            DeviceDisplayCategory.setImageViewContent(holder.image, icon);
        }

        // detailView exists only after onItemSelect has created it, so rows never selected skip
        // this.
        if (detailView != null) {
            detailView.refreshView(group);
        }
    }

    @Override
    public void refreshViewAction() {
        if (detailView != null) {
            detailView.refreshViewAction();
        }

        // Normal mode: row controls are interactive; in edit or sort mode everything is cleared in
        // the else branch.
        if (!editMode && !sortMode) {
            // On large landscape screens a transparent background button selects the row, marks it
            // checked in the adapter and shows details inline beside the list.
            if (isLargeAndLandscapeScreen) {
                holder.ibBackground.setVisibility(View.VISIBLE);
                holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.adapter != null) {
                            holder.adapter.setCheckedItemPosition(position);
                        }
                        onItemSelect();
                    }
                });
            } else {

                // The listener is cleared as well as hidden so a recycled row cannot keep a
                // handler bound to an earlier group.
                holder.ibBackground.setOnClickListener(null);
                holder.ibBackground.setVisibility(View.GONE);
            }

            // The toggle button appears only when the permission flag allows toggling.
            if (actionPermHolder.actionToggleEnabled) {
                holder.ibImageButton.setVisibility(View.VISIBLE);
                holder.ibImageButton.setFocusable(true);
                holder.ibImageButton.setOnTouchListener(null);
                holder.ibImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick();
                    }
                });
            } else {
                holder.ibImageButton.setOnTouchListener(null);
                holder.ibImageButton.setOnClickListener(null);
                holder.ibImageButton.setFocusable(false);
                holder.ibImageButton.setVisibility(View.GONE);
            }

            // On other screens the edit button opens GroupDetailsFragment in place of the
            // dashboard content instead of the inline detail view.
            if (!isLargeAndLandscapeScreen) {
                holder.ivAction1.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setFocusable(true);

                holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (group != null) {

                            GroupDetailsFragment fragment = GroupDetailsFragment.newInstance(stockedGroup, group);

                            FragmentManager fm = activity.getSupportFragmentManager();
                            if (fm != null && fragment != null) {
                                // When both names exist the stocked group's server name ends up as
                                // the subtitle because it is set second.
                                if (activity.getSupportActionBar() != null) {
                                    if (group != null && group.getLabel() != null)
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(group.getLabel()));
                                    if (stockedGroup != null && stockedGroup.getServerName() != null)
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedGroup.getServerName()));
                                }

                                FragmentTransaction transaction = fm.beginTransaction();
                                // Adding to the back stack lets Back return to the list;
                                // commitAllowingStateLoss lets the commit go ahead even after the
                                // activity saved its state, in which case the change can be lost
                                // on restore.
                                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                                transaction.replace(R.id.dashboard_content_frame, fragment);
                                transaction.addToBackStack(null);
                                transaction.commitAllowingStateLoss();
                            }
                        }
                    }
                });
            } else {
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);
                holder.ivAction1.setVisibility(View.VISIBLE);
            }
        } else {
            // In edit or sort mode all action controls are cleared and hidden; ivAction1 stays
            // visible only on large landscape screens.
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(isLargeAndLandscapeScreen ? View.VISIBLE : View.GONE);
            holder.ibImageButton.setOnTouchListener(null);
            holder.ibImageButton.setOnClickListener(null);
            holder.ibImageButton.setVisibility(View.GONE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);

        }
    }

    @Override
    public synchronized void onItemClick() {
        // Clicks are ignored while editing or sorting and when there is no live group to act on.
        // The method is synchronized on the controller, so overlapping calls run one after the
        // other.
        if (sortMode || editMode) {
            return;
        }
        if (group == null) {
            return;
        }

        if (actionPermHolder.actionToggleEnabled) {
            // Sends a TOGGLE action on the TOR_SW property of the whole group through the base
            // class's executeAction.
            executeAction(group, DevicePropertyEnum.TOR_SW.toString(), DeviceActionEnum.TOGGLE.toString(), 0, null);
        }
    }

    @Override
    public synchronized void onItemSelect() {
        if (group == null) {
            return;
        }

        // Details are shown only when a fragment currently occupies dashboard_content_frame.
        Fragment currFragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
        if (currFragment != null) {
            try {
                // The container is detailViewGroup when supplied, otherwise rlDeviceDetail inside
                // the current fragment's view; a missing view or container throws and is caught
                // and printed below, leaving the screen unchanged.
                ViewGroup vg = (detailViewGroup != null) ? detailViewGroup : (ViewGroup) currFragment.getView().findViewById(R.id.rlDeviceDetail);
                // The detail view is built once per controller and reused afterwards, only being
                // refreshed on later selections.
                if (detailView == null) {
                    detailView = new GroupDetailsView(stockedGroup, group, activity);
                    detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
                        @Override
                        public void onDeviceChangedListener() {
                            // Posting to the UI thread makes refreshView touch the row's views
                            // there, whichever thread reports the change.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView();
                                }
                            });
                        }
                    });
                } else {
                    detailView.refreshView();
                }
                FrameLayout.LayoutParams rlParamsFrag = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Whatever was shown before, such as another group's details, is removed so this
                // detail view alone fills the container.
                vg.removeAllViews();
                vg.addView(detailView, rlParamsFrag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
