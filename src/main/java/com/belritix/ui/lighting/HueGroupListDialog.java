/*
 * Lists the site groups that contain one device and lets each group be switched on or off.
 * newInstance stores the device key in the fragment arguments. onCreateView shows an empty list,
 * then runs a refresh task whose listener filters the returned groups through getGroups and
 * appends them to the adapter. getGroups looks the device up in ResourcesSingleton and matches
 * group members by label and room. Each row's buttons send the action asynchronously against the
 * group key through ExecuteOneActionRequest.
 */
package com.belritix.ui.lighting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.v2_RefreshGroupsTask;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.StockedGroup;

import java.util.ArrayList;
import java.util.List;

import model.action.DeviceActionEnum;
import model.group.DeviceGroup;
import model.group.GroupDescriptor;

import net.business.coreservices.request.ExecuteOneActionRequest;

/**
 * Groups of a Philips Hue light: the site's groups it belongs to, read from the box as the Groups
 * list reads them (group members are named by label and room). Each row switches its whole group
 * on or off (GLOBAL_LIGHT_ON / _OFF).
 */
public class HueGroupListDialog extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the device key; the refresh callback reads it back
     * from getArguments.
     */
    private static final String ARG_DEVICE_KEY = "device_key";

    /**
     * Passing the key through setArguments keeps it when the framework re-creates the fragment,
     * which a constructor argument would not.
     */
    public static HueGroupListDialog newInstance(String deviceKey) {
        HueGroupListDialog dialog = new HueGroupListDialog();
        Bundle args = new Bundle(1);
        args.putString(ARG_DEVICE_KEY, deviceKey);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns a new list, which is empty when the device is unknown or siteGroups is null; groups
     * whose member list is null are skipped. A member matches on an equal label, and its room must
     * also be equal unless the member has no room. For example, device "Lamp" in "Kitchen" matches
     * a member ("Lamp", null) and a member ("Lamp", "Kitchen"), but not a member ("Lamp", "Hall").
     */
    static List<GroupDescriptor> getGroups(String deviceKey, List<GroupDescriptor> siteGroups) {
        List<GroupDescriptor> groups = new ArrayList<>();
        DeviceDescriptor device = ResourcesSingleton.getInstance().getDevice(deviceKey);
        if (device == null || siteGroups == null) return groups;
        for (GroupDescriptor group : siteGroups) {
            if (group.getDevices_groups() == null) continue;
            for (DeviceGroup member : group.getDevices_groups()) {
                // A null member room acts as a wildcard, so only the label has to agree.
                if (member.getLabel() != null && member.getLabel().equals(device.getLabel())
                        && (member.getRoom_label() == null || member.getRoom_label().equals(device.getRoom_label()))) {
                    groups.add(group);
                    // Stops at the first matching member, so a group holding several matching
                    // members is still added only once.
                    break;
                }
            }
        }
        return groups;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hue_list, container, false);
        ((TextView) view.findViewById(R.id.tvHueListTitle)).setText(R.string.hue_groups);

        ListView lvHueList = (ListView) view.findViewById(R.id.lvHueList);
        lvHueList.setEmptyView(view.findViewById(R.id.tvHueListEmpty));
        // The row text is set by hand in getView because ArrayAdapter would otherwise show
        // GroupDescriptor.toString().
        final ArrayAdapter<GroupDescriptor> adapter = new ArrayAdapter<GroupDescriptor>(getActivity(), R.layout.item_hue_group, R.id.tvHueGroupLabel) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Rows are recycled, so both click listeners are set again on every call and each
                // captures the group for this position.
                final GroupDescriptor group = getItem(position);
                ((TextView) row.findViewById(R.id.tvHueGroupLabel)).setText(group.getLabel());
                row.findViewById(R.id.bHueGroupOn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchGroup(group, DeviceActionEnum.GLOBAL_LIGHT_ON);
                    }
                });
                row.findViewById(R.id.bHueGroupOff).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchGroup(group, DeviceActionEnum.GLOBAL_LIGHT_OFF);
                    }
                });
                return row;
            }
        };
        lvHueList.setAdapter(adapter);
        // Until the listener below fires, the adapter is empty and the list shows tvHueListEmpty.
        v2_RefreshGroupsTask task = new v2_RefreshGroupsTask((AppCompatActivity) getActivity(), false);
        task.setOnGroupRefreshedListener(new v2_RefreshGroupsTask.OnGroupRefreshedListener() {
            @Override
            public void onGroupRefreshedListener(boolean first, ArrayList<StockedGroup> stockedGroups, ArrayList<GroupDescriptor> returnedGroups, boolean haveStateChanged) {
                // Looks the device key up when the callback runs and keeps only the returned
                // groups that contain that device.
                adapter.addAll(getGroups(getArguments().getString(ARG_DEVICE_KEY), returnedGroups));
            }
        });
        task.execute();
        return view;
    }

    private void switchGroup(GroupDescriptor group, DeviceActionEnum action) {
        // Sends the action name as a string against the group key, with null as the second
        // argument; the result is not observed here.
        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(group.getGroup_key(), null, action.toString()));
    }
}
