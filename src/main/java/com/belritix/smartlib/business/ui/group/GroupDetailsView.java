/*
 * Shows a group's detail screen as a view that can be embedded, mirroring the fragment version.
 * The constructor runs every setup step in order: authorization handling, inflating the view
 * holder's layout into this view, binding, wiring actions to the base class's executeAction, and
 * then one refresh of state and actions. After that, refreshViewImpl redraws through the view
 * holder with the context given at construction.
 */
package com.belritix.smartlib.business.ui.group;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedGroup;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.group.GroupActionPermHolder;
import holders.group.GroupStateHolder;

import model.group.GroupDescriptor;

public class GroupDetailsView extends BaseDetailView {

    // ############################################
    // ###############INITIALIZATION###############
    // ############################################

    GroupActionPermHolder actionPermHolder = new GroupActionPermHolder();
    GroupStateHolder stateHolder = new GroupStateHolder();

    GroupDetailsViewHolder viewHolder = new GroupDetailsViewHolder();

    // ############################################
    // ###################BUILDERS#################
    // ############################################

    public GroupDetailsView(StockedGroup group, GroupDescriptor groupDescriptor, Context context) {
        super(group, groupDescriptor, context);
        // Runs before the layout is added and before the first refresh.
        authorizationManagement();
        // Inflated without a parent and then added as this view's child.
        addView(LayoutInflater.from(context).inflate(viewHolder.getLayout_resId(), null));
        setBackgroundColor(Color.TRANSPARENT);

        // The cast requires the context passed in to be an AppCompatActivity.
        viewHolder.initView((AppCompatActivity) context, this);
        viewHolder.setListener(new GroupDetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int index, String value) {
                // The qualified this reaches the base view's executeAction rather than this
                // listener's own method.
                GroupDetailsView.this.executeAction(property, action, index, value);
            }
        });

        // The first draw happens at construction, so the view shows the current state as soon as
        // it is built.
        refreshView();
        refreshViewAction();
    }

    // ############################################
    // ################ACTION/VIEWS################
    // ############################################

    @Override
    public void refreshViewImpl() {
        if (group == null) {
            return;
        }
        // Uses the context kept from the constructor, since a view has no hosting activity of its
        // own to ask for one.
        viewHolder.refreshView(context, group, stateHolder, actionPermHolder);
    }

    @Override
    public void refreshViewAction() {

    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }
}
