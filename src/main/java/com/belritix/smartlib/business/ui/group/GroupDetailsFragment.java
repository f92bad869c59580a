/*
 * Hosts a group's detail screen as a fragment. GroupDetailsViewHolder supplies the layout, binds
 * its views and redraws them on each refresh, and the action requests it raises are passed on to
 * the base class's executeAction. The state and permission holders go to the base class through
 * the two getters and to the view holder on every refresh.
 */
package com.belritix.smartlib.business.ui.group;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedGroup;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.group.GroupActionPermHolder;
import holders.group.GroupStateHolder;

import model.group.GroupDescriptor;

public class GroupDetailsFragment extends BaseDetailsFragment {

    // ############################################
    // ###############INITIALIZATION###############
    // ############################################

    GroupActionPermHolder actionPermHolder = new GroupActionPermHolder();

    GroupStateHolder stateHolder = new GroupStateHolder();

    GroupDetailsViewHolder viewHolder = new GroupDetailsViewHolder();

    // ############################################
    // ####################OTHER###################
    // ############################################

    public static final GroupDetailsFragment newInstance(StockedGroup group, GroupDescriptor groupDescriptor) {
        GroupDetailsFragment f = new GroupDetailsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("intent_stocked_group", group);
        bundle.putSerializable("intent_group", groupDescriptor);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view holder chooses the layout resource. It is inflated with a null parent and
        // returned for the caller to attach.
        ViewGroup root = (ViewGroup) inflater.inflate(viewHolder.getLayout_resId(), null);
        root.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);

        // The cast requires the hosting activity to be an AppCompatActivity; views are bound here
        // before the listener is set.
        viewHolder.initView((AppCompatActivity) getActivity(), root);
        viewHolder.setListener(new GroupDetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int index, String value) {
                // The qualified this calls the fragment's own method; an unqualified call would
                // call this listener method again, recursing without end.
                GroupDetailsFragment.this.executeAction(property, action, index, value);
            }
        });
        manageBackground(root);
        return root;
    }

    @Override
    protected void refreshViewImpl() {
        // Without a group nothing is drawn.
        if (group == null) {
            return;
        }
        viewHolder.refreshView(getActivity(), group, stateHolder, actionPermHolder);
    }

    /**
     * Left empty; this class adds no action controls here.
     */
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
