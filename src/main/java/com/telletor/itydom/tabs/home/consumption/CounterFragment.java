/*
 * Shows a device's running totals for one energy type: a general counter, a user counter that the
 * user can reset, and the date of that reset. Totals come from RtDataLoader for the device key
 * held by RtData and are stored in fields where -1 and null mean "not loaded". The values reach
 * the views through MyHandler messages, so each label is set on the handler's thread. initValues
 * loads once when the view is created, and updateData reloads only while isData is false; the
 * reset dialog clears isData so the next onDataUpdated or onResume fetches fresh totals. _energy
 * must be set with setValues before the view is created, or restored from the saved "energy" key.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telletor.itydom.tabs.home.consumption.data.ConsumptionValueManager;
import com.belritix.smartlib.R;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import helpers.EnumHelper;
import helpers.StringHelper;

import java.lang.ref.WeakReference;

import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.RtDataTypeEnum;
import model.consumption.rt.TotalValueDescriptor;

public class CounterFragment extends GenericConsumptionFragment
{
	/**
	 * Message codes carried in Message.arg1; MyHandler maps each code to one setter.
	 */
	private static final int SET_COUNTER_TEXT = 0;
	private static final int SET_DATE_TEXT = 1;
	private static final int SET_DATE_LABEL = 2;
	private static final int SET_GENERAL_COUNTER_TEXT = 3;
	
	/**
	 * Set true once initValues has run; onResume skips its refresh and updateData does nothing
	 * before then.
	 */
	private boolean initialize;

	private TextView counterTextView;
	private TextView dateLabel;
	private TextView dateTextLabel;
	private TextView generalCounterLabel;

	private RtDataTypeEnum _energy;
	/**
	 * Both counter values hold -1 until a TotalValueDescriptor is loaded; the label setters test
	 * "> -1" to tell a loaded value from none.
	 */
	private float generalCounterValue;
	private float userCounterValue;
	private LdDateDescriptor generalCounterDate;
	private LdDateDescriptor userCounterDate;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs the fragment.
	 */
	private MyHandler handler = new MyHandler(this);

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = null;

			rootView = inflater.inflate(R.layout.consumption_counter_layout, container, false);
		
		// The saved string is turned back into the enum, replacing any value from setValues only
		// when the key is present.
		if( (savedInstanceState != null) && savedInstanceState.containsKey("energy"))
			_energy = EnumHelper.getEnumFromString(RtDataTypeEnum.class, savedInstanceState.getString("energy"));

		// Placeholder title until setCounterText replaces it with the localized label.
		String title = (String) getArguments().get("TitleBarText");
		counterTextView = (TextView) rootView.findViewById(R.id.counter_title_label);
		counterTextView.setText(getActivity().getResources().getString(R.string.total) + " : " + title);

		dateTextLabel = (TextView) rootView.findViewById(R.id.counter_date_text_label);
		dateTextLabel.setText(getActivity().getResources().getString(R.string.sinceThe) + " : -");

		generalCounterLabel = (TextView) rootView.findViewById(R.id.counter_general_counter_label);
		dateLabel = (TextView) rootView.findViewById(R.id.counter_date_label);
		
		initButton = (Button) rootView.findViewById(R.id.counter_button_initialize);
		initButton.setOnClickListener(getOnInitClickListener());
		
		// Both flags are cleared before initValues so a recreated view always attempts a fresh
		// load.
		initialize = false;
		isData = false;
		initValues(_energy);
		
		prepareForTablets();
		
		return rootView;
	}

	@Override public void onPause()
	{
		super.onPause();
	}
	
	@Override public void onResume()
	{
		super.onResume();

		// Skipped on a resume that comes before onCreateView has called initValues.
		if(initialize == true)
			onDataUpdated();
	}
	
	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		if(_energy != null)
			outState.putString("energy", _energy.toString());
	}

	/**
	 * Must be called before onCreateView; only _energy is set here, and onCreateView passes it to
	 * initValues and the superclass.
	 */
	public void setValues(RtDataTypeEnum energy)
	{
		_energy = energy;
	}
	
	/**
	 * With a null device key or energy, or no descriptor, the counters stay at -1 and nothing is
	 * posted; onDataUpdated is still called at the end so updateData can try with the inherited
	 * energy.
	 */
	@Override public void initValues(RtDataTypeEnum userEnergy)
	{
		super.initValues(userEnergy);
		
		initialize = true;
		
		generalCounterValue = -1f;
		userCounterValue = -1f;
		userCounterDate = null;
		generalCounterDate = null;

		String deviceKey = RtData.getInstance().getDeviceKey();

		if((deviceKey != null) && (userEnergy != null))
		{
			Double generalCounterVal = null;
			Double userConterVal = null;

			// A null result means no totals exist for this device and energy, and the fields keep
			// their "not loaded" values.
			TotalValueDescriptor totalDesc = RtDataLoader.getInstance().getTotalValue(deviceKey, userEnergy, null);
			
			if(totalDesc != null)
			{
				// Missing values in the descriptor count as 0, so a loaded counter is never -1.
				generalCounterVal = 0d;
				userConterVal = 0d;
				
				if(totalDesc.getValue() != null)
					generalCounterVal = totalDesc.getValue();
	
				if(totalDesc.getValue_reset() != null)
					userConterVal = totalDesc.getValue_reset();
	
				userCounterDate = totalDesc.getDate_reset();
				generalCounterDate = totalDesc.getDate_reset();
				
				isData = true;
				unity = userEnergy.getUnit();
	
				// For ELEC, GAS and UNDEF the raw value is cast to float and divided by 1000, so
				// 12345 becomes 12.345; any other type is shown unscaled.
				if(userEnergy.equals(RtDataTypeEnum.ELEC) == true)
				{
					generalCounterValue = (float) generalCounterVal.doubleValue() / 1000;
					userCounterValue = (float) userConterVal.doubleValue() / 1000;
				}
				else if(userEnergy.equals(RtDataTypeEnum.GAS) == true)
				{
					generalCounterValue = (float) generalCounterVal.doubleValue() / 1000;
					userCounterValue = (float) userConterVal.doubleValue() / 1000;
				}
				else if(userEnergy.equals(RtDataTypeEnum.UNDEF) == true)
				{
					generalCounterValue = (float) generalCounterVal.doubleValue() / 1000;
					userCounterValue = (float) userConterVal.doubleValue() / 1000;
				}
				else
				{
					generalCounterValue = (float) (generalCounterVal.doubleValue());
					userCounterValue = (float) (userConterVal.doubleValue());
				}
				
				// Posted only when a descriptor was found; otherwise the labels keep their
				// placeholders.
				startUpdateView();
			}
		}
		
		onDataUpdated();
	}
	
	/**
	 * Queues four messages in this order, and the handler runs them one at a time in queue order.
	 */
	public void startUpdateView()
	{
		sendMessageToHandler(SET_GENERAL_COUNTER_TEXT);
		sendMessageToHandler(SET_COUNTER_TEXT);
		sendMessageToHandler(SET_DATE_LABEL);
		sendMessageToHandler(SET_DATE_TEXT);
	}
	
	@Override public void onDataUpdated()
	{
		updateData();
	}
	
	public void updateData()
	{
		// Loads only after initValues, for a non-temperature energy, and only while isData is
		// false. After a successful load isData stays true until the reset dialog clears it, so
		// repeated calls do nothing.
		if((initialize == true) && (energy != null) && (energy.equals(RtDataTypeEnum.TEMP) == false) && (isData == false))
		{
			Double generalCounterVal = null;
			Double userConterVal = null;
			
			generalCounterValue = -1f;
			userCounterValue = -1f;
			userCounterDate = null;
			generalCounterDate = null;
	
			String deviceKey = RtData.getInstance().getDeviceKey();
	
			if((deviceKey != null) && (energy != null))
			{
				TotalValueDescriptor totalDesc = RtDataLoader.getInstance().getTotalValue(deviceKey, energy, null);
				
				if(totalDesc != null)
				{
					generalCounterVal = 0d;
					userConterVal = 0d;
					
					if(totalDesc.getValue() != null)
						generalCounterVal = totalDesc.getValue();
		
					if(totalDesc.getValue_reset() != null)
						userConterVal = totalDesc.getValue_reset();
		
					userCounterDate = totalDesc.getDate_reset();
					generalCounterDate = totalDesc.getDate_reset();
					
					isData = true;
					unity = energy.getUnit();
		
					if(energy.equals(RtDataTypeEnum.ELEC) == true)
					{
						generalCounterValue = (float) generalCounterVal.doubleValue() / 1000;
						userCounterValue = (float) userConterVal.doubleValue() / 1000;
					}
					else if(energy.equals(RtDataTypeEnum.GAS) == true)
					{
						generalCounterValue = (float) generalCounterVal.doubleValue() / 1000;
						userCounterValue = (float) userConterVal.doubleValue() / 1000;
					}
					else if(energy.equals(RtDataTypeEnum.UNDEF) == true)
					{
						generalCounterValue = (float) generalCounterVal.doubleValue() / 1000;
						userCounterValue = (float) userConterVal.doubleValue() / 1000;
					}
					else
					{
						generalCounterValue = (float) (generalCounterVal.doubleValue());
						userCounterValue = (float) (userConterVal.doubleValue());
					}
					
					startUpdateView();
				}
			}				
		}
	}
	
	@Override public void commandFailure()
	{
		// Empty on purpose
	}
	
	/**
	 * Builds "<since label> : <date>", or "<since label> : -" when no user value or reset date is
	 * loaded. If the resource is not found, getIdentifier returns 0 and the bare date or "-" is
	 * returned.
	 */
	public String getPrivateCounterTitle()
	{
		String privateCounterTitle;
		
		if(userCounterValue > -1 && userCounterDate != null)
			privateCounterTitle = userCounterDate.toString();
		else
			privateCounterTitle = "-";
		
		int resId = getResources().getIdentifier(StringHelper.clsidToResName("{CLSID-LBL-RT-SINCE-THE}"), "string", getActivity().getPackageName());
		
		if(resId > 0)
			privateCounterTitle = getResources().getString(resId) + " : " + privateCounterTitle;

		return privateCounterTitle;
	}
	
	public void setDateText()
	{
		dateTextLabel.setText(getPrivateCounterTitle());
	}

	public void setCounterText()
	{
		String title = "";

		// The resource name comes from the energy's label key; if no such resource exists, title
		// stays empty.
		int resId = getResources().getIdentifier(StringHelper.clsidToResName(energy.getLabelClsid()), "string", getActivity().getPackageName());
		
		if(resId > 0)
			title = getResources().getString(resId);

		resId = getResources().getIdentifier(StringHelper.clsidToResName("{CLSID-LBL-TOTAL}"), "string", getActivity().getPackageName());
			
		// With both resources found, the text is "T : L", where T is the total label and L the
		// energy label; without the total label only L is shown.
		if(resId > 0)
			counterTextView.setText(getResources().getString(resId) + " : " + title);
		else
			counterTextView.setText(title);
	}
	
	public void setGeneralCounterText()
	{
		// A new manager is built on each call from the current unit and energy, so it formats with
		// whatever the last load set.
		ConsumptionValueManager consumptionManager = new ConsumptionValueManager(unity, energy);
		generalCounterLabel.setText(consumptionManager.getCounterText(generalCounterValue));
	}

	public void setDateLabel()
	{
		ConsumptionValueManager consumptionManager = new ConsumptionValueManager(unity, energy);
		
		// Uses the same test as getPrivateCounterTitle, so the value and its date appear together
		// or both show "-".
		if((userCounterValue > -1) && (userCounterDate != null))
			dateLabel.setText(consumptionManager.getCounterText(userCounterValue));
		else
			dateLabel.setText("-");
	}
		
	@Override
	public View.OnClickListener getOnInitClickListener()
	{
		// The title, message and button texts are looked up by resource name, and any that are not
		// found become empty strings.
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				String title = "";
				int titleId = getResources().getIdentifier(StringHelper.clsidToResName("{CLSID-LBL-CONFIGURATEUR-INITIALISATION}"), "string", getActivity().getPackageName());
					
				if(titleId > 0)
					title = getResources().getString(titleId);
				
				builder.setTitle(title);
				
				String message = "";
				int messageId = getResources().getIdentifier(StringHelper.clsidToResName("{CLSID-LBL-RT-RESET-COUNTER}"), "string", getActivity().getPackageName());
					
				if(messageId > 0)
					message = getResources().getString(messageId);
				
				builder.setMessage(message);

				int validateId = getResources().getIdentifier(StringHelper.clsidToResName("{CLSID-LBL-YES}"), "string", getActivity().getPackageName());
				String validateStr = "";
				
				if(validateId > 0)
					validateStr = getResources().getString(validateId);

				builder.setPositiveButton(validateStr, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();

						// Resets only when a general counter was loaded. isData is cleared first
						// so the next updateData reloads the totals instead of keeping the old
						// ones.
						if(generalCounterValue > -1)
						{
							isData = false;
							
							// Uses _energy, the value from setValues or saved state, not the
							// inherited energy field.
							RtDataLoader.getInstance().resetTotalValue(RtData.getInstance().getDeviceKey(), _energy, null);
						}
					}
				});

				int cancelId = getResources().getIdentifier(StringHelper.clsidToResName("{CLSID-LBL-NO}"), "string", getActivity().getPackageName());
				String cancelStr = "";
				
				if(cancelId > 0)
					cancelStr = getResources().getString(cancelId);
				
				builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}

		};
	}
	
	/**
	 * The code travels in arg1; obj is left unset.
	 */
	private void sendMessageToHandler(int value)
	{
		Message msg = handler.obtainMessage();
		msg.arg1 = value;
		handler.sendMessage(msg);
	}
	
	static class MyHandler extends Handler
	{
	    /**
	     * Held weakly so a queued message does not keep a destroyed fragment alive.
	     */
	    private final WeakReference<CounterFragment> counterFragment;

	    MyHandler(CounterFragment fragment)
	    {
	    	super();
	        this.counterFragment = new WeakReference<CounterFragment>(fragment);
	    }
	    
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	CounterFragment fragment = counterFragment.get();
	    	
	    	// Drops messages that arrive after the fragment is gone, not added or detached, when
	    	// its views must not be touched.
	    	if (fragment == null || !fragment.isAdded() || fragment.isDetached())
	    		return;
	    			
    		if(msg.arg1 == SET_COUNTER_TEXT)
    			fragment.setCounterText();
    		else if(msg.arg1 == SET_DATE_LABEL)
    			fragment.setDateLabel();
    		else if(msg.arg1 == SET_DATE_TEXT)
    			fragment.setDateText();
    		else if(msg.arg1 == SET_GENERAL_COUNTER_TEXT)
    			fragment.setGeneralCounterText();
	    }
	}
}
