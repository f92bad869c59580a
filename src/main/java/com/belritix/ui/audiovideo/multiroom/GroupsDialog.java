package com.belritix.ui.audiovideo.multiroom;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.SonosPagerAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.helpers.ResourcesSingleton;

import data.audiovideo.multiroom.MultiroomDataLoader;

import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

/**
 * The groups of players a multiroom coordinator belongs to (the Sonos groups panel): each row is a
 * group with what it plays; its edit button regroups the players. Tapping a row makes its group
 * the one the player's screen drives, a long press switches that group's power, and the panel's
 * pause button pauses every group (the groups are loaded into MultiroomData for it).
 */
public class GroupsDialog extends MultiroomPanelDialog {

    private static final String ARG_CLOSE_ON_CHANGE = "close_on_change";

    public interface OnCoordinatoorChangeListener {
        void onChange(String coordinatorKey);

        void onPower(String groupMemberKey, boolean isSwitchedOn);
    }

    public interface OnPauseAllListener {
        void onPauseAll();
    }

    private OnCoordinatoorChangeListener onCoordinatorChangeListener;
    private OnPauseAllListener onPauseAllListener;

    /**
     * @param closeOnChange true to close the dialog once a group is picked, false to keep it open
     */
    public static GroupsDialog newInstance(String coordinatorKey, boolean closeOnChange) {
        GroupsDialog dialog = new GroupsDialog();
        Bundle args = new Bundle(2);
        args.putString(ARG_COORDINATOR_KEY, coordinatorKey);
        args.putBoolean(ARG_CLOSE_ON_CHANGE, closeOnChange);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnCoordinatoorChangeListener(OnCoordinatoorChangeListener listener) {
        onCoordinatorChangeListener = listener;
    }

    public void setOnPauseAllListener(OnPauseAllListener listener) {
        onPauseAllListener = listener;
    }

    /** The player's screen now drives another group: its row is the highlighted one. */
    public void setCoordinatorKey(String coordinatorKey) {
        if (coordinatorKey == null || coordinatorKey.equals(getCoordinatorKey())) return;
        getArguments().putString(ARG_COORDINATOR_KEY, coordinatorKey);
        MultiroomDataLoader.getInstance().loadGroupList(coordinatorKey);
        showPanel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MultiroomDataLoader.getInstance().loadGroupList(getCoordinatorKey());
    }

    @Override
    protected int getPanelPosition() {
        return 3;
    }

    @Override
    protected void onPanelShown() {
        panels.setOnPauseAllGroupListener(new SonosPagerAdapter.OnPauseAllGroupListener() {
            @Override
            public void onPauseAllGroupListener() {
                if (onPauseAllListener != null) onPauseAllListener.onPauseAll();
                panels.refreshGroups();
            }
        });
        AdapterView<?> lvGroup = (AdapterView<?>) panel.findViewById(R.id.lvGroup);
        lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = panels.getGroupList().keyAt(position);
                if (onCoordinatorChangeListener != null) onCoordinatorChangeListener.onChange(key);
                if (getArguments().getBoolean(ARG_CLOSE_ON_CHANGE)) close();
            }
        });
        lvGroup.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String key = panels.getGroupList().keyAt(position);
                if (onCoordinatorChangeListener != null) onCoordinatorChangeListener.onPower(key, isSwitchedOn(key));
                return true;
            }
        });
    }

    /** Whether the player is on, as its last refresh told. */
    private static boolean isSwitchedOn(String deviceKey) {
        DeviceDescriptor device = ResourcesSingleton.getInstance().getDevice(deviceKey);
        IStateDescriptor state = device == null ? null : device.getState(DeviceStateEnum.SWITCHED_ON.toString());
        return state != null && state.getValue(0) != null && Boolean.parseBoolean(state.getValue(0).getValue());
    }

    private void close() {
        if (getShowsDialog()) {
            dismiss();
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
