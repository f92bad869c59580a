/*
 * Binds one motor group row of the list to its view holder. It shows the row's name, its position
 * label and icon, and the up, down and stop buttons, each gated by the flags in
 * actionPermHolderMotor. It also opens the group's details, either as a full fragment or, on a
 * large landscape screen, inline in a detail pane. The constructor and update follow the same
 * order: take the holder and its edit and sort modes, call authorizationManagement, then
 * refreshView and refreshViewAction. Click listeners read group, position and the permission flags
 * when the click happens, not when the row is bound.
 */
package com.belritix.smartlib.business.ui.group;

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
import com.belritix.smartlib.model.enumerations.PostState;

import core.LocaleManager;

import helpers.EnumHelper;

import holders.ActionPermHolder;
import holders.motor.MotorActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.group.GroupDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

/**
 * The holder field is replaced on every update, so listeners set here act on whichever row views
 * were bound last.
 */
public class MotorGroupListItemController extends BaseListItemController {

    /**
     * View holder contenant les infos d'une zone
     */
    private ContentGroupListingAdapter.ViewHolderUpDownStop holder;


    /**
     * Flags qui permettent de savoir quelles actions sont autorisées sur le volet
     */
    MotorActionPermHolder actionPermHolderMotor = new MotorActionPermHolder();


    /**
     * Creates a new instance of this class.
     *
     * @param position
     * @param activity
     * @param detailViewGroup
     * @param group
     * @param cachedGroup
     * @param h
     * @param isLargeAndLandscapeScreen
     */
    public MotorGroupListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup,
                                        StockedGroup group, GroupDescriptor cachedGroup,
                                        ContentGroupListingAdapter.ViewHolderUpDownStop h,
                                        boolean isLargeAndLandscapeScreen) {
        // The base constructor takes the shared state first; the holder and its modes are copied
        // next because refreshViewAction reads editMode, sortMode and the holder's views.
        super(position, activity, detailViewGroup, group, cachedGroup, isLargeAndLandscapeScreen);
        holder = h;
        editMode = h.editMode;
        sortMode = h.sortMode;
        // This runs before both refresh calls, since refreshViewAction decides visibility and
        // listeners from the flags of actionPermHolderMotor.
        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    /**
     * Update content of selected device & holder
     * @param position updated position in list view
     * @param group updated group observed
     * @param cachedGroup updated device observed
     * @param h updated device holder
     */
    public void update(int position, StockedGroup group, GroupDescriptor cachedGroup,
                        ContentGroupListingAdapter.ViewHolderUpDownStop h) {
        // Rebinds an existing controller in the same order as the constructor: the base update,
        // then position, holder and modes, then authorization and both refresh passes.
        update(group, cachedGroup);
        this.position = position;
        holder = h;
        editMode = h.editMode;
        sortMode = h.sortMode;
        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    /**
     * Hands the motor-specific holder to base class code, so it works on the same instance whose
     * flags drive the buttons here.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolderMotor;
    }

    /**
     * Rafraichit la vue liée à cette zone
     */
    @Override
    public void refreshView() {
        /* Icône de l'appareil est différent s'il y a des actions "angle" ou non */
        boolean hasAngleAction = false;
        // The first action whose prop_clsid matches either slat angle property switches the icon
        // category to CATEGORY_STORE. A null group or null action list leaves
        // CATEGORY_VOLET_ROULANT.
        if (group != null && group.getActions() != null) {
            for (IActionDescriptor action : group.getActions()) {
                if (DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE.toString().equals(action.getProp_clsid()) ||
                        DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_180.toString().equals(action.getProp_clsid())) {
                    hasAngleAction = true;
                    break;
                }
            }
        }
        DeviceDisplayCategory categoryToDisplay = hasAngleAction ? DeviceDisplayCategory.CATEGORY_STORE : DeviceDisplayCategory.CATEGORY_VOLET_ROULANT;

        // On met le nom du groupe
        if (group != null) {
            // The label comes from the group when there is one; otherwise the server name stored
            // in stockedGroup is shown.
            holder.name.setText(LocaleManager.getLocalizedString(group.getLabel(), activity));
        } else {
            holder.name.setText(LocaleManager.getLocalizedString(stockedGroup.getServerName(), activity));
        }

        /* Extraction de la position globale du volet */
        PostState positionState = null;
        // The position is the first value of the GLOBAL_MOTOR_POSITION state. A missing group,
        // state, value or enum match gives a null positionState.
        IStateDescriptor globalMotorPositionDescriptor = group != null ? group.getState(DeviceStateEnum.GLOBAL_MOTOR_POSITION.toString()) : null;
        ValueDescriptor globalMotorPositionValueDescriptor = globalMotorPositionDescriptor != null && globalMotorPositionDescriptor.getValue(0) != null ? globalMotorPositionDescriptor.getValue(0) : null;
        if (globalMotorPositionValueDescriptor != null) {
            positionState = EnumHelper.getEnumFromString(PostState.class, globalMotorPositionValueDescriptor.getValue());
        }
        // With no known position the label is hidden and the icon uses the setImageViewContent
        // form with no variant index.
        if (positionState == null) {
            holder.valeur.setVisibility(View.GONE);
            DeviceDisplayCategory.setImageViewContent(holder.image, categoryToDisplay);
        } else {
            holder.valeur.setVisibility(View.VISIBLE);
            // HIGH shows the open label with icon variant 0, LOW the close label with variant 1,
            // and INTERMEDIATE the undefined label with variant 2. Any other PostState leaves the
            // label text and the icon as they were, while the label is still made visible.
            switch (positionState) {
                case POSSTATE_HIGH:
                    holder.valeur.setText(activity.getString(R.string.state_open).toUpperCase());
                    DeviceDisplayCategory.setImageViewContent(holder.image, categoryToDisplay, 0);
                    break;
                case POSSTATE_LOW:
                    holder.valeur.setText(activity.getString(R.string.state_close).toUpperCase());
                    DeviceDisplayCategory.setImageViewContent(holder.image, categoryToDisplay, 1);
                    break;
                case POSSTATE_INTERMEDIATE:
                    holder.valeur.setText(activity.getString(R.string.CLSID_LBL_UNDEFINED).toUpperCase());
                    DeviceDisplayCategory.setImageViewContent(holder.image, categoryToDisplay, 2);
                    break;
                default:
            }
        }


        // When a detail pane has been created by onItemSelect, it is refreshed with the same group
        // so it stays in step with the row.
        if (detailView != null) {
            detailView.refreshView(group);
        }

    }

    @Override
    public void refreshViewAction() {
        // All three buttons are hidden on a large landscape screen or when none of the five motor
        // flags is set. Otherwise they get the default stop, down and up icons, which the branches
        // below may still replace or hide.
        if (isLargeAndLandscapeScreen || (!actionPermHolderMotor.actionUpEnabled
                && !actionPermHolderMotor.actionDownEnabled
                && !actionPermHolderMotor.actionOpenEnabled
                && !actionPermHolderMotor.actionCloseEnabled
                && !actionPermHolderMotor.actionStopEnabled)) {
            holder.ivAction1.setVisibility(View.GONE);
            holder.ivAction2.setVisibility(View.GONE);
            holder.ivAction3.setVisibility(View.GONE);
        } else {
            holder.ivAction1.setVisibility(View.VISIBLE);
            holder.ivAction2.setVisibility(View.VISIBLE);
            holder.ivAction3.setVisibility(View.VISIBLE);
            holder.ivAction1.setImageResource(R.drawable.ic_stop_white_24dp);
            holder.ivAction2.setImageResource(R.drawable.ic_down_arrow_white_24dp);
            holder.ivAction3.setImageResource(R.drawable.ic_up_arrow_white_24dp);
        }
        // This runs after the block above, so its visibility settings win. In edit or sort mode
        // only ivAction1 stays, as a chevron with no listener. The edit button becomes INVISIBLE,
        // which keeps its layout space, while the background is removed.
        if (editMode || sortMode) {
            // On désinitialise les boutons
            holder.ivAction3.setOnClickListener(null);
            holder.ivAction3.setVisibility(View.GONE);

            holder.ivAction2.setOnClickListener(null);
            holder.ivAction2.setVisibility(View.GONE);

            holder.ivAction1.setOnClickListener(null);
            holder.ivAction1.setVisibility(View.VISIBLE);
            holder.ivEdit_button.setOnClickListener(null);

            // On affiche la flêche boutton
            holder.ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);

            // On désactive l'icône bouton d'édition
            holder.ivEdit_button.setVisibility(View.INVISIBLE);

            // On supprime la background dans le cas d'une tablette
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);

        } else {
            // On a large landscape screen the whole row is clickable through a transparent
            // background. A click marks this position as checked in the adapter, when there is
            // one, and then shows the detail pane through onItemSelect.
            if (isLargeAndLandscapeScreen) {
                // On active le background cliquable dans le cas d'une tablette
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

                // On supprime le bouton action
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);
                // ivAction1 was set GONE by the first block in this case; it is made visible again
                // here, with no new image or listener in this pass.
                holder.ivAction1.setVisibility(View.VISIBLE);
            } else {
                // On supprime la background dans le cas d'une tablette
                holder.ibBackground.setVisibility(View.GONE);
                holder.ibBackground.setOnClickListener(null);

                // On associe les actions aux boutons
                if (!actionPermHolderMotor.actionUpEnabled && !actionPermHolderMotor.actionOpenEnabled) {
                    // Si l'action haut n'est pas activée, on retire le onclicklistener et on enlève la visibilité du bouton
                    holder.ivAction3.setOnClickListener(null);
                    holder.ivAction3.setVisibility(View.GONE);
                } else {
                    // Sinon, on donne une action au clic + icône sur le bouton
                    holder.ivAction3.setVisibility(View.VISIBLE);
                    if (actionPermHolderMotor.actionOpenEnabled) {
                        holder.ivAction3.setImageResource(R.drawable.device_selector_open);
                    } else {
                        holder.ivAction3.setImageResource(R.drawable.device_selector_up);
                    }

                    //Bouton de position haute
                    holder.ivAction3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // group is read at click time, so a click after the group became null
                            // sends nothing.
                            if (group != null) {
                                String action = null;
                                if (actionPermHolderMotor.actionUpEnabled) {
                                    action = DeviceActionEnum.UP.toString();
                                    activity.getString(R.string.execute_up);
                                } else if (actionPermHolderMotor.actionOpenEnabled) {
                                    action = DeviceActionEnum.OPEN.toString();
                                    activity.getString(R.string.execute_open);
                                }

                                if (action != null) {
                                    // Up, open, down and close are all sent through the MOTOR_UD
                                    // property with index 0 and a null last argument.
                                    executeAction(group, DevicePropertyEnum.MOTOR_UD.toString(), action, 0, null);
                                }
                            }
                        }
                    });
                }

                // The down button mirrors the up button: the icon prefers close, but a click sends
                // DOWN when down is allowed and CLOSE only otherwise.
                if (!actionPermHolderMotor.actionDownEnabled && !actionPermHolderMotor.actionCloseEnabled) {
                    // Si l'action bas n'est pas activée, on retire le onclicklistener et on enlève la visibilité du bouton
                    holder.ivAction2.setOnClickListener(null);
                    holder.ivAction2.setVisibility(View.GONE);
                } else {
                    // Sinon, on donne une action au clic
                    holder.ivAction2.setVisibility(View.VISIBLE);
                    if (actionPermHolderMotor.actionCloseEnabled) {
                        holder.ivAction2.setImageResource(R.drawable.device_selector_close);
                    } else {
                        holder.ivAction2.setImageResource(R.drawable.device_selector_down);
                    }

                    //Bouton de position basse
                    holder.ivAction2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (group != null) {
                                String action = null;
                                if (actionPermHolderMotor.actionDownEnabled) {
                                    action = DeviceActionEnum.DOWN.toString();
                                    activity.getString(R.string.execute_down);
                                } else if (actionPermHolderMotor.actionCloseEnabled) {
                                    action = DeviceActionEnum.CLOSE.toString();
                                    activity.getString(R.string.execute_close);
                                }

                                if (action != null) {
                                    executeAction(group, DevicePropertyEnum.MOTOR_UD.toString(), action, 0, null);
                                }
                            }
                        }
                    });
                }

                // The stop button is wired only when stop is allowed. Its click checks the flag
                // again, because the listener reads the field when it fires. The command goes
                // through MOTOR_SW_STOP rather than MOTOR_UD.
                if (actionPermHolderMotor.actionStopEnabled) {
                    holder.ivAction1.setVisibility(View.VISIBLE);
                    //Bouton "stop"
                    holder.ivAction1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (group != null) {
                                String action = null;
                                if (actionPermHolderMotor.actionStopEnabled) {
                                    action = DeviceActionEnum.STOP.toString();
                                    activity.getString(R.string.execute_stop);
                                }

                                if (action != null) {
                                    executeAction(group, DevicePropertyEnum.MOTOR_SW_STOP.toString(),
                                        action, 0, null);
                                }
                            }
                        }
                    });
                } else {
                    // Without stop permission the listener is cleared as well as hidden, so an
                    // earlier binding of this view cannot still send STOP.
                    holder.ivAction1.setOnClickListener(null);
                    holder.ivAction1.setVisibility(View.GONE);
                }
                holder.ivEdit_button.setVisibility(View.VISIBLE);
                // The edit button replaces the dashboard content with GroupDetailsFragment, using
                // slide animations. The transaction joins the back stack, so Back returns to the
                // list. commitAllowingStateLoss lets the commit go ahead even after the activity
                // saved its state.
                holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (group != null) {
                            GroupDetailsFragment fragment = GroupDetailsFragment.newInstance(stockedGroup, MotorGroupListItemController.this.group);
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            if (fragmentManager != null && fragment != null) {
                                // The subtitle is set from the group label and then overwritten by
                                // the server name when one exists. For example, with both label
                                // and server name present, the server name is what stays.
                                if (activity.getSupportActionBar() != null){
                                    if (MotorGroupListItemController.this.group != null && MotorGroupListItemController.this.group.getLabel() != null) {
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(MotorGroupListItemController.this.group.getLabel()));
                                    }
                                    if (stockedGroup != null && stockedGroup.getServerName() != null) {
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedGroup.getServerName()));
                                    }
                                }
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
                                        R.anim.slide_out_right);
                                transaction.replace(R.id.dashboard_content_frame, fragment);
                                transaction.addToBackStack(null);
                                transaction.commitAllowingStateLoss();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the group's details in a pane. It returns early without a group or without a fragment
     * in dashboard_content_frame. The pane is the constructor's detailViewGroup when given,
     * otherwise rlDeviceDetail inside the current fragment's view.
     */
    @Override
    public synchronized void onItemSelect() {
        if (group == null) {
            return;
        }

        Fragment currentFragment =
                activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);

        if (currentFragment == null) {
            return;
        }

        // Any exception while finding the pane, building the detail view or attaching it is
        // printed and not rethrown, so the row stays usable.
        try {
            ViewGroup detailViewGroup;
            if (this.detailViewGroup != null) {
                detailViewGroup = this.detailViewGroup;
            } else {
                View fragmentContentView = currentFragment.getView();
                detailViewGroup = (ViewGroup) fragmentContentView.findViewById(R.id.rlDeviceDetail);
            }

            // The detail view is built once per controller; later selections only refresh it. Its
            // change listener re-renders this row.
            if (detailView == null) {
                detailView = new GroupDetailsView(stockedGroup, group, activity);
                detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
                    @Override
                    public void onDeviceChangedListener() {
                        // refreshView changes holder views, so the call is posted to the UI thread
                        // rather than run on the listener's calling thread.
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
            // The detail view fills the pane in both directions.
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            // The pane is cleared before adding, so a reused detailView that is already this
            // pane's child can be added again without an already-has-parent error.
            detailViewGroup.removeAllViews();
            detailViewGroup.addView(detailView, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


}
