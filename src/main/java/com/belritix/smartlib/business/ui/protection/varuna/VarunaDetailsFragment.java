/*
 * Drives a three-page ViewPager for a device: a digicode keypad on page 0, a zone status list on
 * page 1 and an alarm or event history list on page 2. Keypad presses build a code in a shared
 * StringBuilder, and lock or unlock sends it with a gache index through the inherited
 * executeAction on a background AsyncTask. A long press anywhere on the keypad toggles gache mode,
 * where digit presses pick the gache index instead of adding to the code. The inherited
 * stateManagement hook copies zone states from the device into two parallel lists that the zone
 * adapter reads. v2_RefreshVarunaInformationsTask results fill the history list, and the alarm and
 * event buttons switch between the two feeds.
 */
package com.belritix.smartlib.business.ui.protection.varuna;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.v2_RefreshVarunaInformationsTask;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.VarunaInformations;
import com.viewpagerindicator.CirclePageIndicator;

import data.Session;

import holders.ActionPermHolder;
import holders.remotecontrol.VarunaActionPermHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

/**
 * Pages and keypad views are cached in fields by the pager adapter when each page is built, so
 * methods that touch them only work once that page exists.
 */
public class VarunaDetailsFragment extends BaseDetailsFragment 
{
	//Attributes
	
	VarunaActionPermHolder actionPermHolder = new VarunaActionPermHolder();
	private CirclePageIndicator indicator;
	private ViewPager vPager;
	/**
	 * Page layout ids; its length is the page count, and it is filled only for the VARUNA device
	 * class in the pager adapter constructor.
	 */
	private int[] layouts = null;
	private PagerAdapter pagerAdapter;
	private int selectedGache;

	private ListZoneAdapter listZoneAdapter;
	private View mainView;
	/**
	 * statesList and statesName are parallel lists, one entry per zone. The same list objects are
	 * handed to ListZoneAdapter, and stateManagement clears and refills them in place.
	 */
	private ArrayList<Boolean> statesList = new ArrayList<Boolean>();
    private ArrayList<String> statesName = new ArrayList<String>();
	private boolean first = true;
    private TextView tvDigicode;
    private ImageButton bAlarmC;
    private ViewGroup viewGroup;
    private boolean information = true;
    private TextView varunaPassword;
	private ViewGroup viewGroupZone;
	private TextView tvGache;
	private View itemGacheSelected;
	private ViewGroup viewGroupGache;
	private ViewGroup viewGroupGacheKeeping;
    private ListView lvVarunaInformations;
	/**
	 * Digits typed in normal mode, from 0 to 6 of them; only 4 to 6 digits are ever sent.
	 */
	private StringBuilder code = new StringBuilder();
	/**
	 * When true, digit keys set index instead of appending to code, and lock or unlock only leaves
	 * this mode.
	 */
	private boolean gacheMode = false;
	private int realGacheNumber;
	/**
	 * Gache number sent with the code; starts at 1 and is replaced by the digit pressed in gache
	 * mode.
	 */
	private int index = 1;
	/**
	 * Parsed from the PLUGGED state in stateManagement; it keeps its last value when that state is
	 * missing.
	 */
	private boolean isPlugged = false;

	//Buttons
	private ImageButton bAlarm0, bAlarm1, bAlarm2, bAlarm3, bAlarm4, bAlarm5, bAlarm6, bAlarm7, bAlarm8, bAlarm9, bAlarmLock, bAlarmUnlock;
			
	// Async Task
	private v2_RefreshVarunaInformationsTask refreshVarunaInformationsTask;

	//Constructor
	
	public VarunaDetailsFragment() 
	{
		super();
	}

	//Functions
	
	public static final VarunaDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device)
	{
		// Both objects go into the fragment arguments so they are rebuilt with the fragment; the
		// keys must match the ones the base class reads.
		VarunaDetailsFragment fragment = new VarunaDetailsFragment();
		
		Bundle bundle = new Bundle(1);
		bundle.putParcelable("intent_stocked_device", stockedDevice);
		bundle.putSerializable("intent_device", device);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) 
	{	
	    // Inflated without a parent, so attributes on the layout's root that need a parent are not
	    // applied.
	    mainView = inflater.inflate(R.layout.control_remote_control, null);
	    mainView.setBackgroundColor(Color.TRANSPARENT);

        setHasOptionsMenu(true);
	    
        vPager = (ViewPager) mainView.findViewById(R.id.vpRemoteControl);
	    // With three pages and a limit of three, all pages stay attached once built, so the keypad
	    // fields and listZoneAdapter keep pointing at live views.
	    vPager.setOffscreenPageLimit(3);
		
		selectedGache = 0;
	    
	    indicator = (CirclePageIndicator)mainView.findViewById(R.id.ilvLine);
	    
	    // The adapter constructor reads device.getDevc_clsid(), so the inherited device must
	    // already be set when the view is created.
	    pagerAdapter = new VarunaViewPagerAdapter(getActivity());
	    vPager.setAdapter(pagerAdapter);
	    
	    indicator.setFillColor(getResources().getColor(R.color.belritix_remote_indicator_on));
	    indicator.setPageColor(getResources().getColor(R.color.belritix_remote_indicator_off));
	    indicator.setStrokeWidth(0);
	    indicator.setViewPager(vPager);

	    vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
	    {
	        public void onPageScrollStateChanged(int state)
	        {
	        }

	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	        {
	        }

	        // Returning to the keypad page puts the kept gache view group back, but only once
	        // first is false.
	        public void onPageSelected(int position)
	        {
	            if (position == 0 && !first)
	            {        	
	                viewGroupGache = viewGroupGacheKeeping;
	            }
	        }
	    });    
	    
	    return this.mainView;
	}
	
	private void sendDigicode(boolean isLock)
	{
		// In gache mode the lock or unlock press confirms the chosen index by leaving the mode;
		// nothing is sent.
		if(gacheMode)
    	{
			toggleGacheMode();
    	}
    	else
    	{
	    	// A code must have 4 to 6 digits; for example "123" returns here and stays on screen,
	    	// while "12345" is sent.
	    	if(code.length() < 4 || code.length() > 6)
	    		return;
    	
	    	// Code and index are copied into finals before the buffer is cleared, because
	    	// removeAllCharacter empties code right away and the task runs later on another
	    	// thread.
	    	final String password = code.toString();
	    	final int gacheIndex = index;
	    	
	    	removeAllCharacter();
	    	
	    	// executeAction runs off the UI thread. The request carries an XML argument list with
	    	// a CODE entry holding the digits and a GACHE entry holding the index.
	    	AsyncTask<Void, Void, Void> action = new AsyncTask<Void, Void, Void>() {
	
				@Override
				protected Void doInBackground(Void... params) {
					
					// index is read when the button is pressed, not when the task runs.
					VarunaDetailsFragment.this.executeAction(DevicePropertyEnum.CODE_ACCESS.toString(), DeviceActionEnum.EXECUTE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.CODE.toString() + "</name><value>"+password+"</value></Arg><Arg><name>" + PropertyValueEnum.GACHE.toString() + "</name><value>"+ gacheIndex +"</value></Arg></Args>");
					
					return null;
				}
			};
			
			action.execute();
    	}
	}
	
    /**
     * Sets enabled state and opacity together, so disabled keys show at half alpha. For example,
     * with 3 digits C is active while lock and unlock stay dimmed; a fourth digit enables them.
     */
    private void checkButtonAvailability()
    {
		if(code.length() > 0)
		{
			bAlarmC.setEnabled(true);
			bAlarmC.setAlpha(1.0f);
		}
		else
		{
			bAlarmC.setEnabled(false);
			bAlarmC.setAlpha(0.5f);
		}
	       	
		// Gache mode enables lock and unlock whatever the code length, since there they only
		// confirm the index.
		if(gacheMode || code.length() > 3)
		{     			
			bAlarmLock.setEnabled(true);
			bAlarmLock.setAlpha(1.0f);
				
			bAlarmUnlock.setEnabled(true);
			bAlarmUnlock.setAlpha(1.0f);
		}
		else
		{
			bAlarmLock.setEnabled(false);
			bAlarmLock.setAlpha(0.5f);
			
			bAlarmUnlock.setEnabled(false);
			bAlarmUnlock.setAlpha(0.5f);
		}
    }
    
    private boolean addCharacter(Integer c) 
    {
		// In normal mode a seventh digit is refused and false is returned; the code buffer is
		// never longer than 6.
		if(!gacheMode && code.length() >= 6)
			return false;
		else
		{
			if(gacheMode)
			{
				// In gache mode the digit replaces the index rather than adding to it, so pressing
				// 3 and then 5 leaves "Gache 5". Button state is not rechecked here because gache
				// mode keeps lock and unlock enabled.
				index = c;
				tvDigicode.setText("Gache " + index);
			}
			else
			{
				code.append(c.toString());
				tvDigicode.setText(code);
				
				checkButtonAvailability();
			}
				
			return true;
		}
	}

	/**
	 * Backspace for the code; returns false with no change when the code is already empty.
	 */
	private boolean removeCharacter() 
	{
    	if(code.length() == 0) 
    	{
    		return false;
    	}
    	
    	code.deleteCharAt(code.length() - 1);
    	this.tvDigicode.setText(code);
    	
    	checkButtonAvailability();
    	
    	return true;
    }
    
    /**
     * Clears the whole code and refreshes the display and button state; it always returns true.
     */
    private boolean removeAllCharacter()
    {
    	code.delete(0, code.length());
    	this.tvDigicode.setText(code);
    	
    	checkButtonAvailability();
    	
    	return true;
    }
    
    private void toggleGacheMode()
    {
        gacheMode  = !gacheMode;
        
        // The code is cleared on every switch so digits typed in one mode never carry into the
        // other, and then the inherited refreshView redraws.
        removeAllCharacter();
        
        refreshView();
    }
		
	/**
	 * If the history list has not been built or the result is null, the result is dropped and the
	 * list keeps its current content.
	 */
	public void setVarunaAlarmsCallback(ArrayList<VarunaInformations> varunaInformations) 
    {
        if (lvVarunaInformations != null) {
            if (varunaInformations != null) {
                lvVarunaInformations.setAdapter(new VarunaAdapter(varunaInformations));
            }
        }
    }

    /**
     * Builds the same adapter as the alarms callback, so the two feeds differ only in the data
     * passed in.
     */
    public void setVarunaEventsCallback(ArrayList<VarunaInformations> varunaInformations) 
    {
        if (lvVarunaInformations != null) {
            if (varunaInformations != null) {
                lvVarunaInformations.setAdapter(new VarunaAdapter(varunaInformations));
            }
        }
    }

    /**
     * Holds the list it is given without copying it and formats each entry's date with the default
     * locale.
     */
    private class VarunaAdapter extends BaseAdapter {
        private ArrayList<VarunaInformations> varunaInformations;
        private SimpleDateFormat sdf;

        public VarunaAdapter(ArrayList<VarunaInformations> varunaInformations) {
            this.varunaInformations = varunaInformations;
            this.sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
        }

        @Override
        public int getCount() {
            return this.varunaInformations.size();
        }

        @Override
        public VarunaInformations getItem(int position) {
            return this.varunaInformations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ViewHolder holder;
            // Rows are recycled: the two text views are looked up once per new row and kept in the
            // row's tag.
            if (convertView == null) 
            {
                convertView = LayoutInflater.from(VarunaDetailsFragment.this.getActivity()).inflate(R.layout.item_varuna_informations, null);
                holder = new ViewHolder();
                holder.tvVarunaMessage = (TextView) convertView.findViewById(R.id.tvVarunaMessage);
                holder.tvVarunaDate = (TextView) convertView.findViewById(R.id.tvVarunaDate);
                convertView.setTag(holder);
            } 
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvVarunaMessage.setText(getItem(position).getMessage());
            holder.tvVarunaDate.setText(sdf.format(getItem(position).getDate()));
            return convertView;
        }

        private class ViewHolder 
        {
            public TextView tvVarunaDate;
            public TextView tvVarunaMessage;
        }
    }
    
	
    @Override
	protected void stateManagement() 
	{
		 // State is applied before any action has run (lastExecutionActionTime is 0) or once
		 // 3000 ms have passed since the last one. For example, an action at time T holds back
		 // refreshes until T + 3000 ms. Calls within that window leave the zone list and plug flag untouched.
		 if(device != null && (lastExecutionActionTime == 0 || (lastExecutionActionTime + 3000L < System.currentTimeMillis()))) 
		 {
			// Only the value at index 0 of the PLUGGED state is read.
			StateDescriptor plugState = device.getState(DeviceStateEnum.PLUGGED.toString());
				
			ValueDescriptor valuePlugged = null;
				
			if(plugState != null && plugState.getValue(0) != null)
			{
				valuePlugged = plugState.getValue(0);
			}
			
			if(valuePlugged != null)
			{
				isPlugged = Boolean.parseBoolean(valuePlugged.getValue());
			}
	        
			// Clearing in place keeps the lists that the zone adapter already holds pointing at
			// current data.
			statesList.clear();
			statesName.clear(); 
			
			// Demo mode fakes 8 zones that alternate on and off (0 on, 1 off, 2 on and so on) and
			// gives them no names, so every row falls back to its numbered zone label.
			if(Session.getInstance().isDemo())
			{
				//Add on / off states by mock for demo mode
				for(int i = 0; i < 8; i++)
				{
					if((i % 2) == 0)
					{
						statesList.add(true);
					}
					else
					{
						statesList.add(false);
					}
				}
			}
			else
			{
				
				IStateDescriptor state = device.getState(DeviceStateEnum.STATE_GROUP.toString());
	        	
				if(state != null && state.getIndexes() != null)
				{
					// This local index shadows the gache index field, so the loop never changes
					// the gache number.
					for(Integer index : state.getIndexes())
					{
						ValueDescriptor value = state.getValue(index);
						// Entries with a missing value are skipped for both lists together, which
						// keeps states and names aligned by position. A label may still be null or
						// empty.
						if(value != null && value.getValue() != null)
						{
							statesList.add(Boolean.parseBoolean(value.getValue()));
							statesName.add(value.getLabel());
						}
					}
				}
			}
	        
	        // The adapter only exists after page 1 has been built; until then the refreshed lists
	        // wait and are passed to the adapter when it is created.
	        if(listZoneAdapter != null)
	        {
	        	listZoneAdapter.setStatesList(statesList, statesName);
	        }
		 }
	}
	
	/**
	 * Builds each page on demand and stores its views in fields of the enclosing fragment.
	 */
	private class VarunaViewPagerAdapter extends PagerAdapter 
	{
		private Context context;
		
		public VarunaViewPagerAdapter(Context context)
		{
			super();
			this.context = context;    
			
			switch(VarunaDetailsFragment.this.device.getDevc_clsid())
			{
				
				case VARUNA:				
					layouts = new int[] { 
							R.layout.remote_control_varuna, 
							R.layout.list_zone, 
							R.layout.remote_control_varuna_alarm_event };
					break;
				default:
					break;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) 
		{
			// The shared viewGroup field is overwritten for every page built, and the returned
			// view is the key that isViewFromObject compares against.
			viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layouts[position], null);
			
			if(position == 1)
			{
				viewGroupZone = viewGroup;
				
				ListView lvZones = (ListView) viewGroup.findViewById(R.id.lvZones);
				
				// The adapter gets the fragment's own lists, so later in-place refills show up
				// after notifyDataSetChanged.
				listZoneAdapter = new ListZoneAdapter (statesList, statesName);
				
				lvZones.setAdapter(listZoneAdapter);
			}
		    else if(position == 0) 
		    {
		        tvDigicode = (TextView) viewGroup.findViewById(R.id.tvDigicode);

                bAlarmC = (ImageButton) viewGroup.findViewById(R.id.bAlarmC);
                bAlarm0 = (ImageButton) viewGroup.findViewById(R.id.bAlarm0);
                bAlarm1 = (ImageButton) viewGroup.findViewById(R.id.bAlarm1);
                bAlarm2 = (ImageButton) viewGroup.findViewById(R.id.bAlarm2);
                bAlarm3 = (ImageButton) viewGroup.findViewById(R.id.bAlarm3);
                bAlarm4 = (ImageButton) viewGroup.findViewById(R.id.bAlarm4);
                bAlarm5 = (ImageButton) viewGroup.findViewById(R.id.bAlarm5);
                bAlarm6 = (ImageButton) viewGroup.findViewById(R.id.bAlarm6);
                bAlarm7 = (ImageButton) viewGroup.findViewById(R.id.bAlarm7);
                bAlarm8 = (ImageButton) viewGroup.findViewById(R.id.bAlarm8);
                bAlarm9 = (ImageButton) viewGroup.findViewById(R.id.bAlarm9);
                
                bAlarmLock = (ImageButton) viewGroup.findViewById(R.id.bAlarmLock);
                bAlarmUnlock = (ImageButton) viewGroup.findViewById(R.id.bAlarmUnlock);
		        
            	// The long-press handler is shared by the page background and every key. It is
            	// posted through runOnUiThread, which runs it at once when it is already on the UI
            	// thread.
            	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener(){
           
            		@Override
            		public boolean onLongClick(View v) 
            		{
            			getActivity().runOnUiThread(new Runnable(){
            
            				@Override
            				public void run() 
            				{
            					toggleGacheMode();
            				}
            			});            			
	
            			return true;
            		}
            	};
            	
            	viewGroup.setOnLongClickListener(onLongClickListener);
            	            	
				bAlarm0.setOnLongClickListener(onLongClickListener);
	            bAlarm1.setOnLongClickListener(onLongClickListener);
	            bAlarm2.setOnLongClickListener(onLongClickListener);
	            bAlarm3.setOnLongClickListener(onLongClickListener);
	            bAlarm4.setOnLongClickListener(onLongClickListener);
	            bAlarm5.setOnLongClickListener(onLongClickListener);
	            bAlarm6.setOnLongClickListener(onLongClickListener);
	            bAlarm7.setOnLongClickListener(onLongClickListener);
	            bAlarm8.setOnLongClickListener(onLongClickListener);
	            bAlarm9.setOnLongClickListener(onLongClickListener);
	            
	            bAlarmC.setOnLongClickListener(onLongClickListener);
	            
	            bAlarmLock.setOnLongClickListener(onLongClickListener);
	            bAlarmUnlock.setOnLongClickListener(onLongClickListener);

	            bAlarm0.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) {
	                    addCharacter(0);
	                }
	            });

	            bAlarm1.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) {
	                    addCharacter(1);
	                }
	            });

	            bAlarm2.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) {
	                    addCharacter(2);
	                }
	            });


	            bAlarm3.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) {
	                    addCharacter(3);
	                }
	            });

	            bAlarm4.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) {
	                    addCharacter(4);
	                }
	            });

	            bAlarm5.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) {
	                    addCharacter(5);
	                }
	            });

	            bAlarm6.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) {
	                    addCharacter(6);
	                }
	            });

	            bAlarm7.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) {
	                    addCharacter(7);
	                }
	            });

	            bAlarm8.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) {
	                    addCharacter(8);
	                }
	            });

	            bAlarm9.setOnClickListener(new View.OnClickListener()
	            {
	                @Override
	                public void onClick(View v) {
	                    addCharacter(9);
	                }
	            });

	            bAlarmC.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) {
	                    removeCharacter();                    
	                }
	            });

	            bAlarmLock.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) 
	                {
                    	sendDigicode(true);
	                }
	            });

	            bAlarmUnlock.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) 
	                {
                    	sendDigicode(false);
	                }
	            });
	            
	            // Lock is hidden and unlock shows the OK image, so a single button sends the code
	            // or confirms the gache; both buttons lead to sendDigicode.
	            bAlarmLock.setVisibility(View.INVISIBLE);
	            bAlarmUnlock.setImageResource(R.drawable.selector_alarmok);
	            // In gache mode C, 9 and 0 are hidden, leaving digits 1 to 8 to pick from, and the
	            // index text is shown without the password mask.
	            if(gacheMode) {
	                bAlarmC.setVisibility(View.INVISIBLE);
	                bAlarm9.setVisibility(View.INVISIBLE);
	                bAlarm0.setVisibility(View.INVISIBLE);

	                tvDigicode.setTransformationMethod(null);
	                tvDigicode.setText("Gache " + index);
	            }
	            else {
	                bAlarmC.setVisibility(View.VISIBLE);
	                bAlarm9.setVisibility(View.VISIBLE);
	                bAlarm0.setVisibility(View.VISIBLE);

	                tvDigicode.setTransformationMethod(PasswordTransformationMethod.getInstance());
	            }
	        }
			// The page is attached before the page-2 lookups below, because they search mainView
			// and only find views that are already in its tree.
			view.addView(viewGroup);
            if (position == 2) 
            {
                lvVarunaInformations = (ListView) mainView.findViewById(R.id.lvVarunaList);
                final Button bVarunaAlarm = (Button) mainView.findViewById(R.id.bVarunaAlarm);
                final Button bVarunaEvent = (Button) mainView.findViewById(R.id.bVarunaEvent);

                // The history page opens on the alarms feed, matching the true flag also used by
                // the alarm button.
                refreshVarunaInformationsTask = new v2_RefreshVarunaInformationsTask((AppCompatActivity) getActivity(), VarunaDetailsFragment.this.device.getDevice_key(), true);

                refreshVarunaInformationsTask.setOnVarunaRefreshedListener(new v2_RefreshVarunaInformationsTask.OnVarunaRefreshedListener() 
                {

                    @Override
                    public void onVarunaRefreshedListener(boolean isAlarms, ArrayList<VarunaInformations> result) {
                        if (isAlarms) {
                            setVarunaAlarmsCallback(result);
                        } else {
                            setVarunaEventsCallback(result);
                        }
                    }
                });
                
                refreshVarunaInformationsTask.execute();
                
                bVarunaAlarm.setOnClickListener(new View.OnClickListener() 
                {    
                    @Override
                    public void onClick(View view) 
                    {
                    	information = true;
                    	// An AsyncTask instance can only run once, so any unfinished task is
                    	// cancelled and a new one is built for each press.
                    	if(refreshVarunaInformationsTask.getStatus() != AsyncTask.Status.FINISHED){
                    		refreshVarunaInformationsTask.cancel(true);
                        }
                        // The pressed button is highlighted and the other is dimmed to show which
                        // feed is on screen.
                        bVarunaAlarm.setBackgroundResource(R.drawable.orange_btn_on);
                        bVarunaEvent.setBackgroundResource(R.drawable.black_btn_off);
                        refreshVarunaInformationsTask = new v2_RefreshVarunaInformationsTask((AppCompatActivity) getActivity(), VarunaDetailsFragment.this.device.getDevice_key(), true);
                        refreshVarunaInformationsTask.setOnVarunaRefreshedListener(new v2_RefreshVarunaInformationsTask.OnVarunaRefreshedListener() {

                            @Override
                            public void onVarunaRefreshedListener(boolean isAlarms, ArrayList<VarunaInformations> result) {
                                if (isAlarms) {
                                    setVarunaAlarmsCallback(result);
                                } else {
                                    setVarunaEventsCallback(result);
                                }
                            }
                        });
                        
                        refreshVarunaInformationsTask.execute();
                    }
                });

                bVarunaEvent.setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View view) 
                    {
                    	// Same flow as the alarm button, but with the false flag so the task loads
                    	// events.
                    	information = false;
                    	if(refreshVarunaInformationsTask.getStatus() != AsyncTask.Status.FINISHED){
                    		refreshVarunaInformationsTask.cancel(true);
                        }
                        bVarunaEvent.setBackgroundResource(R.drawable.orange_btn_on);
                        bVarunaAlarm.setBackgroundResource(R.drawable.black_btn_off);
                        refreshVarunaInformationsTask = new v2_RefreshVarunaInformationsTask((AppCompatActivity) getActivity(), VarunaDetailsFragment.this.device.getDevice_key(), false);
                        refreshVarunaInformationsTask.setOnVarunaRefreshedListener(new v2_RefreshVarunaInformationsTask.OnVarunaRefreshedListener() {

                            @Override
                            public void onVarunaRefreshedListener(boolean isAlarms, ArrayList<VarunaInformations> result) {
                                if (isAlarms) {
                                    setVarunaAlarmsCallback(result);
                                } else {
                                    setVarunaEventsCallback(result);
                                }
                            }
                        });
                        
                        refreshVarunaInformationsTask.execute();
                    }
                });
            }
			return viewGroup;
		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Only resets the highlight of itemGacheSelected when page 0 is destroyed; the page
			// view stays in the container.
			if(position == 0)
			{
				if(itemGacheSelected != null)
				{
					itemGacheSelected.setBackgroundResource(R.color.transparent);
				}
			}
	    }

		@Override
		public int getCount() {
			// Page count comes straight from layouts, which is set only for the VARUNA class.
			return layouts.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches when its view is the object returned by instantiateItem.
			return view.equals(object);
		}
	}

	/**
	 * Keeps references to the lists it is given rather than copies, so the fragment and the
	 * adapter share one set of data.
	 */
	private class ListZoneAdapter extends BaseAdapter
	{
		private ArrayList<Boolean> statesList = new ArrayList<Boolean>();
		private ArrayList<String> statesName = new ArrayList<String>();
		
		public ListZoneAdapter(ArrayList<Boolean> statesList, ArrayList<String> statesName){
			this.statesList = statesList;
			this.statesName = statesName;
		}
		
		 /**
		  * Swaps in the given lists and redraws; stateManagement passes the same list objects
		  * after refilling them.
		  */
		 public void setStatesList(ArrayList<Boolean> statesList, ArrayList<String> statesName){
        	this.statesList = statesList;
        	this.statesName = statesName;
        	this.notifyDataSetChanged();
        }
		 
		@Override
		public int getCount() {
			 return this.statesList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.statesList.get(position);	
		}

		@Override
		public long getItemId(int position) {
			 return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;

	        if (convertView == null) {

	            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_varuna_zone, null);

	            holder = new ViewHolder();
	            
	            holder.tvZoneName = (TextView)convertView.findViewById(R.id.tvZoneName);
	            holder.ivZoneState = (ImageView)convertView.findViewById(R.id.ivZoneState);
	            holder.tvZoneState = (TextView)convertView.findViewById(R.id.tvZoneState);
	            
	            // Default label set when the row is created; it is always overwritten below.
	            holder.tvZoneName.setText(getActivity().getString(R.string.zone) + " " + (position + 1));
	            
	            convertView.setTag(holder);

	        } else
	            holder = (ViewHolder) convertView.getTag();
	        
	        // An on state shows the on icon and the surveillance text with devices_on; an off
	        // state shows the off icon and devices_off.
	        holder.ivZoneState.setImageResource(statesList.get(position) ? R.drawable.alarmzoneon : R.drawable.alarmzoneoff);
	        
	        holder.tvZoneState.setText(statesList.get(position) ? getActivity().getString(R.string.surveillance) + " " + getActivity().getString(R.string.devices_on) : getActivity().getString(R.string.surveillance) + " " + getActivity().getString(R.string.devices_off));
	        
	        // Uses the zone's label when one exists and is non-empty, and otherwise falls back to
	        // a 1-based number. For example, position 2 with no label shows the zone string
	        // followed by 3.
	        if (!(statesName == null || statesName.size() <= position || TextUtils.isEmpty(statesName.get(position)))) {
	            holder.tvZoneName.setText(statesName.get(position));
	        } else {
	            holder.tvZoneName.setText(getActivity().getString(R.string.zone) + " " + (position + 1));
	        }

	        return convertView;
		}
		
		 private class ViewHolder {
	    	public TextView tvZoneName;
	        public ImageView ivZoneState;
	        public TextView tvZoneState;
	    }
	}

	/**
	 * Returns the single VarunaActionPermHolder created with the fragment.
	 */
	@Override
	protected ActionPermHolder getActionPermHolder() {
		return this.actionPermHolder;
	}
}
