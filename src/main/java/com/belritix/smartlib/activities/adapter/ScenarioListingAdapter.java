/*
 * Lists scenarios with their label, next execution time and an NFC marker, showing a drag icon in
 * edit mode and an arrow otherwise. setScenarios reorders the incoming list by slots saved in
 * SharedPreferences for the current site. remove, insert and setEditMode change state without
 * redrawing, so callers must call notifyDataSetChanged. The activity is kept for inflating rows
 * and reading preferences.
 */
package com.belritix.smartlib.activities.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.Scenario;

import java.util.ArrayList;

public class ScenarioListingAdapter extends BaseAdapter {


	private LayoutInflater layoutInflater;
	/**
	 * getCount treats a null list as empty.
	 */
	private ArrayList<Scenario> scenarios;
	private Activity activity;

	
	/**
	 * Changes only the arrow icon; rows pick it up on their next bind.
	 */
	private boolean isEditMode = false;
	
	public static class ViewHolderScenarioItem {
		public TextView tvLabel;
		public TextView tvExecutionTime;
		public LinearLayout llExecutionTime;
		public ImageView ivNfc;
	}
	
	public ScenarioListingAdapter(Activity act, ArrayList<Scenario> scenarios) {
		 activity = act;
		 this.scenarios =scenarios;
		 layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

    /**
     * Removes the first equal scenario; no redraw is triggered.
     */
    public void remove(Scenario scenario) {
        scenarios.remove(scenario);
    }

	/**
	 * position must be between 0 and size or add throws; no redraw is triggered.
	 */
	public void insert(Scenario customScenar, int position) {
		this.scenarios.add(position,customScenar);	
	}
	
	public void setEditMode(boolean value){
		this.isEditMode=value;
	}

	@Override
	public int getCount() {
		if (this.scenarios !=null){
			return scenarios.size();
		}else{
			return 0;
		}
	}

	/**
	 * Orders scenarios by slots saved for the current site. Favorites use file siteID+"scnfav"
	 * with key scenarioKey+"fav"; otherwise the file is siteID+"scn" with key scenarioKey.
	 * Scenarios with a valid slot come first in slot order, then the rest in incoming order.
	 * Example: A, B, C with B at 0 and C at 1 gives B, C, A. Without a current site,
	 * this.scenarios is left as it was.
	 */
	public void setScenarios(ArrayList<Scenario> scenarios, boolean isScenarioFavoritesDisplayed) {
        if(scenarios == null) {
            scenarios = new ArrayList<>();
        }
        // originalSize fixes the slot table length, so a saved slot of -1 or at or past the list
        // size is ignored and that scenario is appended later.
        int originalSize = scenarios.size();
        Scenario scenariosTable[] = new Scenario[originalSize];
        if(Global.getBaseApplication(activity).getCurrentSite() != null) {
            // An empty incoming list is stored here because the loops below never run for it.
            if(originalSize == 0) {
                this.scenarios = scenarios;
            }
            if(isScenarioFavoritesDisplayed) {
                SharedPreferences prefs = activity.getSharedPreferences(Global.getBaseApplication(activity).getCurrentSite().getSiteID()+"scnfav", Context.MODE_PRIVATE);
                for (int i = 0; i < scenarios.size(); i++) {
                    // When two scenarios share a saved slot, the later one in input order takes
                    // the table cell and the earlier one is appended afterwards. Example: A and B
                    // both at 0 gives B, A.
                    if (prefs.contains(scenarios.get(i).getScenario_key()+"fav")) {
                        int position = prefs.getInt(scenarios.get(i).getScenario_key()+"fav", -1);
                        if(position != -1 && position < scenariosTable.length) {
                            scenariosTable[position] = scenarios.get(i);
                        }
                    }
                    // The new list is built once, on the last pass, after every slot is filled,
                    // and holds the slotted scenarios in slot order.
                    if (i == originalSize - 1) {
                        this.scenarios = new ArrayList<>();
                        for (int j = 0; j < scenariosTable.length; j++) {
                            if (scenariosTable[j] != null)
                                this.scenarios.add(scenariosTable[j]);
                        }
                    }
                }
                // Appends each scenario not placed in the table, in incoming order, comparing by
                // reference; the nested loop is quadratic in list size.
                for (int i = 0; i < scenarios.size(); i++) {
                    boolean trouve = false;
                    for (int j = 0; j < scenariosTable.length; j++) {
                        if (scenarios.get(i) == scenariosTable[j])
                            trouve = true;
                    }
                    if (trouve == false)
                        this.scenarios.add(scenarios.get(i));
                }
        	} else {
        		// Same two passes as the favorites branch, using the plain file and the bare
        		// scenario key.
        		SharedPreferences prefs = activity.getSharedPreferences(Global.getBaseApplication(activity).getCurrentSite().getSiteID()+"scn", Context.MODE_PRIVATE);
        		for (int i = 0; i < originalSize; i++) {
        			if (prefs.contains(scenarios.get(i).getScenario_key())) {
        				int position = prefs.getInt(scenarios.get(i).getScenario_key(), -1);
        				if(position != -1 && position < scenariosTable.length) {
        					scenariosTable[position] = scenarios.get(i);
        				}
        			}
        			// Built once on the last pass, from the filled slots in order.
        			if (i == originalSize - 1) {
        				this.scenarios = new ArrayList<>();
        				for (int j = 0; j < scenariosTable.length; j++) {
        					if (scenariosTable[j] != null)
        						this.scenarios.add(scenariosTable[j]);
        				}
        			}
        		}
        		// Appends the scenarios without a usable slot, in incoming order.
        		for (int i = 0; i < scenarios.size(); i++) {
        			boolean trouve = false;
        			for (int j = 0; j < scenariosTable.length; j++) {
        				if (scenarios.get(i) == scenariosTable[j])
        					trouve = true;
        			}
        			if (trouve == false)
        				this.scenarios.add(scenarios.get(i));
        		}
        	}
    	} 
	}

	@Override
	public Scenario getItem(int position) {
		// No bounds or null check; the list view asks only for positions below getCount.
		return this.scenarios.get(position);			
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		ViewHolderScenarioItem viewHolderItem;

		// A new row inflates the selection layout with no parent and caches its views in a holder
		// tag.
		if(convertView==null){
			// Inflating the layout

			convertView = layoutInflater.inflate(R.layout.item_scenario_selection, null);

			viewHolderItem= new ViewHolderScenarioItem();
			viewHolderItem.tvLabel =(TextView) convertView.findViewById(R.id.tvLabel);
			viewHolderItem.llExecutionTime =(LinearLayout) convertView.findViewById(R.id.llExecutionTime);
			viewHolderItem.tvExecutionTime =(TextView) convertView.findViewById(R.id.tvExecutionTime);
			viewHolderItem.ivNfc = (ImageView) convertView.findViewById(R.id.ivNfc);

			convertView.setTag(viewHolderItem);
		}else{
			viewHolderItem=(ViewHolderScenarioItem) convertView.getTag();

		}
		// ivArrow is looked up on every bind because the holder does not cache it.
		if(isEditMode){
			((ImageView)convertView.findViewById(R.id.ivArrow)).setImageResource(R.drawable.drag);
		}else{
			((ImageView)convertView.findViewById(R.id.ivArrow)).setImageResource(R.drawable.arrowright);
		}
		Scenario scenario =getItem(position);

		if(scenario.isNfc()) {
        	viewHolderItem.ivNfc.setVisibility(View.VISIBLE);
		} else {
        	viewHolderItem.ivNfc.setVisibility(View.GONE);
		}
		
		// The next execution date is parsed as epoch milliseconds; an empty or missing value hides
		// the whole time row.
		if(scenario.getNext_exe_date()  != null && scenario.getNext_exe_date().length() >0) {
            viewHolderItem.llExecutionTime.setVisibility(View.VISIBLE);
            viewHolderItem.tvExecutionTime.setText(DateFormat.format("dd MMMM yyyy kk:mm:ss", java.lang.Long.parseLong(scenario.getNext_exe_date())));
		} else {
            viewHolderItem.llExecutionTime.setVisibility(View.GONE);
		}

		// The label is shown as stored, without localization.
		viewHolderItem.tvLabel.setText(scenario.getLabel());


		return convertView;
	}

}
