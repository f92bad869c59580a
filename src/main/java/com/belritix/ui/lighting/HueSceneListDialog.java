/*
 * Lists the current login's scenarios that contain a task aimed at one device, and a tap runs the
 * chosen scenario. Unlike the group list, the rows are computed synchronously in onCreateView from
 * the login result cached in ResourcesSingleton, so they do not change while the dialog is open.
 * The scenario list and its label list are built in the same order, so a clicked row's position
 * indexes both.
 */
package com.belritix.ui.lighting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.Task;

import java.util.ArrayList;
import java.util.List;

import model.action.DeviceActionEnum;

import net.business.coreservices.request.ExecuteOneActionRequest;

/**
 * Scenes of a Philips Hue light: the site's scenarios that act on the light. A tap runs the
 * scenario on the box (RUN on its key), as the dashboard's scenario list does.
 */
public class HueSceneListDialog extends DialogFragment {

    /**
     * Bundle key for the device key; onCreateView reads it back through getArguments.
     */
    private static final String ARG_DEVICE_KEY = "device_key";

    /**
     * Passing the key through setArguments keeps it when the framework re-creates the fragment.
     */
    public static HueSceneListDialog newInstance(String deviceKey) {
        HueSceneListDialog dialog = new HueSceneListDialog();
        Bundle args = new Bundle(1);
        args.putString(ARG_DEVICE_KEY, deviceKey);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Scenarios of the current login holding a task whose target is the device (a task names its
     * target by label and room, as the scenario's task list shows it).
     */
    static List<Scenario> getScenes(String deviceKey) {
        // The result is empty when the device, the login result or its scenarios are missing; a
        // scenario with no task container or no task list is skipped.
        List<Scenario> scenes = new ArrayList<>();
        DeviceDescriptor device = ResourcesSingleton.getInstance().getDevice(deviceKey);
        LoginResult loginResult = ResourcesSingleton.getInstance().getLoginResult();
        if (device == null || loginResult == null || loginResult.getScenarios() == null) return scenes;
        for (Scenario scenario : loginResult.getScenarios()) {
            if (scenario.getTasks() == null || scenario.getTasks().getTask() == null) continue;
            for (Task task : scenario.getTasks().getTask()) {
                // A null task room is a wildcard. For example, a task targeting "Lamp" with no
                // room matches the device "Lamp" in any room.
                if (task.getTarget() != null && task.getTarget().equals(device.getLabel())
                        && (task.getRoom_label() == null || task.getRoom_label().equals(device.getRoom_label()))) {
                    scenes.add(scenario);
                    // Stops at the first matching task, so each scenario appears at most once.
                    break;
                }
            }
        }
        return scenes;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hue_list, container, false);
        ((TextView) view.findViewById(R.id.tvHueListTitle)).setText(R.string.hue_scenes);

        // Kept final so the click listener can map a row position back to its scenario.
        final List<Scenario> scenes = getScenes(getArguments().getString(ARG_DEVICE_KEY));
        List<String> labels = new ArrayList<>();
        for (Scenario scenario : scenes) labels.add(scenario.getLabel());

        ListView lvHueList = (ListView) view.findViewById(R.id.lvHueList);
        lvHueList.setEmptyView(view.findViewById(R.id.tvHueListEmpty));
        // simple_list_item_1 shows each label as a single line of text.
        lvHueList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        lvHueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Runs the tapped scenario by sending RUN against its key; no result is read back.
                ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(
                        scenes.get(position).getScenario_key(), null, DeviceActionEnum.RUN.toString()));
            }
        });
        return view;
    }
}
