/*
 * Shows a scenario's tasks one row each. Each row has the task's icon, the target name with the
 * room in parentheses when one is set, and the action with the offset and its unit on a second
 * line. refreshAdapter swaps in a new list and redraws.
 */
package com.belritix.smartlib.activities.adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.model.Task;

import java.util.ArrayList;
import java.util.List;

public class ScenarioContentAdapter extends BaseAdapter {


	/**
	 * Must not be null: getCount, getItem and getView read it without a check.
	 */
	private List<Task> scenarioActions;
	private LayoutInflater inflater;


	/**
	 * Keeps the given list by reference; later changes to it appear after the next redraw.
	 */
	public ScenarioContentAdapter(AppCompatActivity activity, ArrayList<Task> actions) {
		inflater = LayoutInflater.from(activity);
		this.scenarioActions= actions;
		
	}

	public int getCount() {
		return scenarioActions.size();
	}

	public Task getItem(int position) {
		return scenarioActions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses recycled rows through the holder stored in the view tag, then binds the task at this
	 * position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItemScenario holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_scenario_task, parent, false);
			holder = new ViewHolderItemScenario();
			holder.image = (ImageView) convertView
					.findViewById(R.id.device_image);
			holder.action_description = (TextView) convertView
					.findViewById(R.id.tvDescription);

			holder.function_name = (TextView) convertView
					.findViewById(R.id.device_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItemScenario) convertView
					.getTag();
		}
		Task item = getItem(position);
		// getImageRessource must return a valid drawable resource id.
		holder.image.setImageResource(item.getImageRessource());
		// Without a room label only the target is shown.
		if(item.getRoom_label() != null) {
			holder.function_name.setText(item.getTarget()+" ("+item.getRoom_label()+")");
		} else {
			holder.function_name.setText(item.getTarget());
		}
		// Example: action "ON" with offset 5 shows "ON" on one line and "5" plus the unit string
		// on the next.
		holder.action_description.setText(item.getAction() +"\n"+Integer.toString(item.getOffset())+" "+ inflater.getContext().getString(R.string.unit_scenario_offset));


		return convertView;
	}
	public void refreshAdapter(List<Task> actions){
		this.scenarioActions=actions;
		notifyDataSetChanged();
	}


	private static class ViewHolderItemScenario {
		private ImageView image;

		private TextView function_name;
		private TextView action_description;

	}

}
