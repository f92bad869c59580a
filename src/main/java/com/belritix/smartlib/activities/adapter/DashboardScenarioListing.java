/*
 * Binds a dashboard list of scenarios by pairing each StockedScenario row with a Scenario from a
 * second list. The pairing uses the row's stored number when custom display order is on, and the
 * same position otherwise. Sort mode hides every action and shows a list icon. In normal mode,
 * large landscape screens let a row be checked through checkedItemPosition and its listener, while
 * other screens offer an edit button that opens an action fragment and a launch button that runs
 * the scenario after confirmation. refreshAdapter swaps both lists and keeps the checked position
 * in range, and insert and remove edit either list and redraw on request.
 */
package com.belritix.smartlib.activities.adapter;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.fragments.scenario.ScenarioListActionFragment;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.StockedScenario;

import core.LocaleManager;

import java.util.List;

import model.action.DeviceActionEnum;

import net.business.coreservices.request.ExecuteOneActionRequest;

public class DashboardScenarioListing extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnTouchListener {
	/**
	 * Lock object held by the insert and remove overloads while they change either list.
	 */
	private final Object mLock = new Object(); 
    private LayoutInflater mInflater;
    /**
     * Drives the row count and getItem; a null list yields zero rows.
     */
    private List<StockedScenario> elements;
    /**
     * Holds the scenario details; rows read it by each element's number or by position, so its
     * order and length can differ from elements.
     */
    private List<Scenario> scenarios;
    /**
     * -1 means no row is checked; the highlight for this value is drawn only on large landscape
     * screens.
     */
    private int checkedItemPosition = -1;
    private boolean isLargeAndLandscapeScreen = false;
    private OnCheckedItemPositionChangedListener checkedItemPositionChangedListener = null;
    private boolean sortMode = false;
    /**
     * When true, a row's StockedScenario number selects the index of its Scenario instead of the
     * row position.
     */
    private boolean customDisplayOrder = false;

    /**
     * Keeps the passed lists by reference, so insert and remove also change the caller's lists.
     */
    public DashboardScenarioListing(AppCompatActivity activity, List<StockedScenario> elements, List<Scenario> scenarios, boolean isLargeAndLandscapeScreen, boolean customDisplayOrder) {
        mInflater = LayoutInflater.from(activity);
        this.elements = elements;
        this.scenarios = scenarios;
        this.isLargeAndLandscapeScreen = isLargeAndLandscapeScreen;
        this.customDisplayOrder = customDisplayOrder;
    }
    
    public List<StockedScenario> getElements(){
    	return elements;
    }
    
    public List<Scenario> getScenarios(){
    	return scenarios;
    }
    
    public void setOnCheckedItemPositionChangedListener(OnCheckedItemPositionChangedListener checkedItemPositionChangedListener) {
    	this.checkedItemPositionChangedListener = checkedItemPositionChangedListener;
    }
    
    public int getCheckedItemPosition() {
    	return checkedItemPosition;
    }
    
    /**
     * Stores the position, redraws every row, then reports the position to the listener if one is
     * set; it fires even when the value did not change.
     */
    public void setCheckedItemPosition(int checkedItemPosition) {
    	this.checkedItemPosition = checkedItemPosition;
    	notifyDataSetChanged();
	    if(checkedItemPositionChangedListener != null) {
	    	checkedItemPositionChangedListener.onCheckedItemPositionChangedListener(checkedItemPosition);
	    }
    }
    
    public interface OnCheckedItemPositionChangedListener{
    	public void onCheckedItemPositionChangedListener(int checkedItemPosition);
    }

    @Override
    public int getCount() {
        // Rows follow elements only, so a Scenario with no matching element is never shown.
        return elements == null? 0 : elements.size();
    }

    @Override
    public StockedScenario getItem(int position) {
        // Returns null for negative or out-of-range positions instead of throwing.
        return position >= 0 && elements != null && elements.size() > position ? elements.get(position) : null;
    }
    
    /**
     * Tries the element's number first when customDisplayOrder is on, and falls back to the same
     * position when the number is null, negative or out of range. Example: row 2 with number 5
     * reads scenarios.get(5); if scenarios holds only 4 entries it reads scenarios.get(2), and
     * returns null if that is out of range too.
     */
    public Scenario getScenarioItem(int position) {
    	StockedScenario stockedScenario = getItem(position);
    	Scenario scenario = null;
    	if(customDisplayOrder && stockedScenario != null && stockedScenario.getNumber() != null && 
    			scenarios != null && stockedScenario.getNumber() >= 0 && scenarios.size() > stockedScenario.getNumber()) {
    		scenario = scenarios.get(stockedScenario.getNumber());
    	}
    	if(scenario == null && scenarios != null && position >= 0 && scenarios.size() > position) {
    		scenario = scenarios.get(position);
    	}
    	return scenario;
    }
    
    public boolean getSortMode() {
    	return sortMode;
    }
    
    /**
     * Redraws only when the mode actually changes.
     */
    public void setSortMode(boolean sortMode) { 
    	if(this.sortMode != sortMode) {
    		this.sortMode = sortMode;
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Caches one inflated row's child views, stored as the row's tag so a recycled row skips
     * findViewById.
     */
    private static class ViewHolderItemScenario {
        private ImageView image;
        private ImageView ivNfc;
        private TextView name;
        private TextView tvDescription;
        private LinearLayout llControls;
        private View vBackground;
        private ImageButton ibBackground;
        private ImageButton ivEdit_button;
        private ImageView ivEdit;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever rows are reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// Pairs the row with its Scenario the same way getScenarioItem does.
    	StockedScenario stockedScenario = getItem(position);
    	Scenario scenario = null;
    	if(customDisplayOrder && stockedScenario != null && stockedScenario.getNumber() != null && 
    			scenarios != null && stockedScenario.getNumber() >= 0 && scenarios.size() > stockedScenario.getNumber()) {
    		scenario = scenarios.get(stockedScenario.getNumber());
    	}
    	if(scenario == null && scenarios != null && scenarios.size() > position) {
    		scenario = scenarios.get(position);
    	}

    	ViewHolderItemScenario holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_scenario, parent, false);
            holder = new ViewHolderItemScenario();
            holder.image = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.ivNfc = (ImageView) convertView.findViewById(R.id.ivNfc);
            holder.name = (TextView) convertView.findViewById(R.id.device_name);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            holder.llControls = (LinearLayout) convertView.findViewById(R.id.llControls);
            holder.ibBackground = (ImageButton) convertView.findViewById(R.id.ibBackground);
            holder.ivEdit_button = (ImageButton) convertView.findViewById(R.id.ivEdit_button);
            holder.vBackground = convertView.findViewById(R.id.vBackground);
            holder.ivEdit = (ImageView) convertView.findViewById(R.id.ivEdit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderItemScenario) convertView.getTag();
        }
        
        // Everything below is bound only when a matching Scenario exists.
        if(scenario != null) {
	        holder.name.setText(LocaleManager.getLocalizedString(scenario.getLabel(),mInflater.getContext()));
	        
	        if(scenario.isNfc()) {
	        	holder.ivNfc.setVisibility(View.VISIBLE);
	        } else {
	        	holder.ivNfc.setVisibility(View.GONE);
	        }
	        
	        // Shows the description when either time string is non-empty. Both strings are parsed
	        // with Long.parseLong as epoch milliseconds, so they must hold plain decimal digits.
	        // They are formatted as day, month name, year and 24-hour time.
	        if((scenario.getNext_exe_date() != null && scenario.getNext_exe_date().length() > 0) || (scenario.getLast_exe() != null && scenario.getLast_exe().length() > 0)) {
	            holder.tvDescription.setVisibility(View.VISIBLE);
	            // With both times present the text has two lines: last launch, a newline, then
	            // next launch.
	            if((scenario.getNext_exe_date() != null && scenario.getNext_exe_date().length() > 0) && (scenario.getLast_exe() != null && scenario.getLast_exe().length() > 0)) {
	            	holder.tvDescription.setText(mInflater.getContext().getString(R.string.ScenarioLastLaunch)+ " " + 
	            			DateFormat.format("dd MMMM yyyy kk:mm:ss", java.lang.Long.parseLong(scenario.getLast_exe())) + "\n" + 
	            			mInflater.getContext().getString(R.string.ScenarioNextLaunch) + " " +
	            			DateFormat.format("dd MMMM yyyy kk:mm:ss", java.lang.Long.parseLong(scenario.getNext_exe_date())));
	            } else if((scenario.getNext_exe_date() != null && scenario.getNext_exe_date().length() > 0)) {
	            	holder.tvDescription.setText(mInflater.getContext().getString(R.string.ScenarioNextLaunch) + " " +
	                		DateFormat.format("dd MMMM yyyy kk:mm:ss", java.lang.Long.parseLong(scenario.getNext_exe_date())));
	            } else {
	            	holder.tvDescription.setText(mInflater.getContext().getString(R.string.ScenarioLastLaunch) + " " + 
	            			DateFormat.format("dd MMMM yyyy kk:mm:ss", java.lang.Long.parseLong(scenario.getLast_exe())));
	            }
	        } else {
	            holder.tvDescription.setVisibility(View.GONE);
	        }
	        
	        // In sort mode every action control is hidden with INVISIBLE, which keeps its layout
	        // space, and is disabled. On large landscape screens only the checked row keeps its
	        // highlight.
	        if(sortMode) {
		        if(isLargeAndLandscapeScreen) {
		        	holder.vBackground.setVisibility(checkedItemPosition == position ? View.VISIBLE : View.INVISIBLE);
		        } else {
		        	holder.vBackground.setVisibility(View.GONE);
		        }

		        holder.ivEdit.setImageResource(R.drawable.icon_list);
		        holder.ivEdit_button.setVisibility(View.INVISIBLE);
		        holder.ivEdit_button.setEnabled(false);
		        // Clearing listeners matters because views are recycled: a holder bound earlier in
		        // normal mode would otherwise keep its old click handler.
		        holder.ivEdit_button.setOnClickListener(null);
		        holder.ibBackground.setVisibility(View.INVISIBLE);
		        holder.ibBackground.setEnabled(false);
		        holder.ibBackground.setOnClickListener(null);

		        holder.image.setVisibility(View.INVISIBLE);
		        holder.image.setEnabled(false);
		        holder.image.setOnClickListener(null);
	        } else {
		        holder.ivEdit.setImageResource(R.drawable.arrowright);

		        // On large landscape screens a tap on the row background checks the row through
		        // setCheckedItemPosition; the edit and launch buttons stay inactive.
		        if(isLargeAndLandscapeScreen) {
		        	if(checkedItemPosition == position) {
		        		holder.vBackground.setVisibility(View.VISIBLE);
		        	} else {
		        		holder.vBackground.setVisibility(View.INVISIBLE);
		        	}
		        	holder.ivEdit_button.setVisibility(View.INVISIBLE);
		        	holder.ivEdit_button.setEnabled(false);
		        	holder.ivEdit_button.setOnClickListener(null);

			        holder.image.setVisibility(View.INVISIBLE);
			        holder.image.setEnabled(false);
			        holder.image.setOnClickListener(null);

			        holder.ibBackground.setVisibility(View.VISIBLE);
			        holder.ibBackground.setEnabled(true);
			        holder.ibBackground.setOnClickListener(new View.OnClickListener() {
			        	@Override
			        	public void onClick(View view) {
			        		// position is captured at bind time. Each rebind replaces this
			        		// listener, so a recycled view always checks its current position.
			        		setCheckedItemPosition(position);
			        	}
			        });
		        } else {
		        	// On other screens there is no highlight and no background button; the edit
		        	// and launch buttons are active instead.
		        	holder.vBackground.setVisibility(View.GONE);
	        		holder.ibBackground.setVisibility(View.INVISIBLE);
			        holder.ibBackground.setEnabled(false);
			        holder.ibBackground.setOnClickListener(null);

		        	holder.ivEdit_button.setVisibility(View.VISIBLE);
			        holder.ivEdit_button.setEnabled(true);
			        // Final copy of the bound scenario, so the anonymous listeners can capture it.
			        final Scenario finalScenario = scenario;
		            holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View view) {
                            if(finalScenario != null) {
                                // Relies on the inflater's context being the AppCompatActivity
                                // given to the constructor.
                                FragmentManager fragmentManager = ((AppCompatActivity)mInflater.getContext()).getSupportFragmentManager();
                                if(fragmentManager != null) {
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                                            R.anim.slide_out_left,
                                            R.anim.slide_in_right,
                                            R.anim.slide_out_right);
                                    // Replaces the dashboard content frame with the action
                                    // fragment for this scenario. addToBackStack lets Back restore
                                    // the list, and the four animations cover enter, exit, pop
                                    // enter and pop exit.
                                    fragmentTransaction.replace(R.id.dashboard_content_frame, ScenarioListActionFragment.newInstance(finalScenario));
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }
                            }
		                }
		            });
			            
			        holder.image.setVisibility(View.VISIBLE);
			        holder.image.setEnabled(true);
	                // Label captured at bind time for the dialog text; it is the raw label, while
	                // the row title goes through LocaleManager.
	                final String scenarioName = scenario.getLabel();
	                holder.image.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View view) {
	                        AlertDialog.Builder builder = new AlertDialog.Builder(mInflater.getContext(), R.style.Belritix_Dialog_Alert);
	                        builder.setTitle(R.string.common_confirmation);
	                        builder.setMessage(mInflater.getContext().getString(R.string.confirm_launch_left) + " " + "\"" + scenarioName + "\" " + mInflater.getContext().getString(R.string.confirm_launch_right))
	                                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

	                                    @Override
	                                    public void onClick(DialogInterface dialogInterface, int i) {
	                                	    // OK sends a RUN action for this scenario's key
	                                	    // asynchronously and closes the dialog without waiting
	                                	    // for the result; Cancel has no listener and only
	                                	    // dismisses.
	                                	    ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(finalScenario.getScenario_key(), null, DeviceActionEnum.RUN.toString()));
	                                        dialogInterface.cancel();
	                                    }
	                                })
	                                .setNegativeButton(R.string.common_cancel, null);
	                        builder.create().show();
	                    }
	                });
		        }
	        }
        }
        return convertView;
    }
    
    /**
     * Null elements clears the checked position. Otherwise, on large landscape screens, an empty
     * scenario list clears it, and an unset or out-of-range position resets to 0 and is reported
     * to the listener directly, without the redraw that setCheckedItemPosition does. Example:
     * checked 4 with a new scenario list of size 3 becomes 0. On those screens scenarios must be
     * non-null whenever elements is.
     */
    public void refreshAdapter(List<StockedScenario> elements, List<Scenario> scenarios) {
		if(elements == null) {
	    	checkedItemPosition = -1;
	        this.elements = elements;
	        this.scenarios = scenarios;
			notifyDataSetChanged();
		} else {
	        this.elements = elements;
	        this.scenarios = scenarios;
	        if(isLargeAndLandscapeScreen) {
	        	if(scenarios.size() == 0) {
	        		checkedItemPosition = -1;
	    		} else if(checkedItemPosition == -1 || checkedItemPosition >= scenarios.size()) {
	        		checkedItemPosition = 0;
	    		    if(checkedItemPositionChangedListener != null) {
	    		    	checkedItemPositionChangedListener.onCheckedItemPositionChangedListener(0);
	    		    }
	        	}
	        }
	        notifyDataSetChanged();
		}
    }
    
    /**
     * Does nothing when the list is null; index must be between 0 and size or add throws. Passing
     * notify false lets several edits share one later notifyDataSetChanged.
     */
    public void insert(StockedScenario item, int index, boolean notify) {
        if(elements != null) {
			synchronized (mLock) {
				elements.add(index, item);
			}
	        if(notify) {
	        	notifyDataSetChanged();
	        }
        }
    }

    /**
     * Editing one list without the other shifts which Scenario each row pairs with by position.
     */
    public void insert(Scenario item, int index, boolean notify) {
        if(scenarios != null) {
			synchronized (mLock) {
				scenarios.add(index, item);
			}
	        if(notify) {
	        	notifyDataSetChanged();
	        }
        }
    }
    
    /**
     * List.remove(Object) drops the first element equal to item; an absent item leaves the list
     * unchanged.
     */
    public void remove(StockedScenario item, boolean notify) {
        if(elements != null) {
			synchronized (mLock) {
				elements.remove(item);
			}
	        if(notify) {
	        	notifyDataSetChanged();
	        }
        }
    }

    public void remove(Scenario item, boolean notify) {
        if(scenarios != null) {
			synchronized (mLock) {
				scenarios.remove(item);
			}
	        if(notify) {
	        	notifyDataSetChanged();
	        }
        }
    }

	/**
	 * Returning false leaves touch events to the view's other handlers.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return false;
	}

	/**
	 * Row clicks do nothing here; actions come from the buttons bound in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}
}
