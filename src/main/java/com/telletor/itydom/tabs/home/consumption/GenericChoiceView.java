/*
 * Base layout for a row of ConsumptionButtons that stand for energy types or chart periods.
 * Subclasses call addButton once per enum value to create a tagged button whose clicks go to this
 * view's onClick, which subclasses supply. updateUi then rebuilds the children from
 * choiceButtonList. sendMessageToHandler(UPDATE_UI) defers that rebuild through MyHandler, which
 * holds the view weakly.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belritix.smartlib.R;

import helpers.StringHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.RtDataTypeEnum;

public abstract class GenericChoiceView extends LinearLayout implements View.OnClickListener
{
	/**
	 * The only payload MyHandler acts on.
	 */
	protected static final String UPDATE_UI = "updateUi";
	protected List<Button> choiceButtonList;
	protected List<Button> currentButtonList;
	protected ConsumptionDashboardFragment fragment;
	
	final MyHandler myHandler = new MyHandler(this);

	static class MyHandler extends Handler
	{
	    /**
	     * Held weakly so pending messages do not keep a discarded view alive.
	     */
	    private final WeakReference<GenericChoiceView> genericChoiceView;

	    MyHandler(GenericChoiceView view)
	    {
	        this.genericChoiceView = new WeakReference<GenericChoiceView>(view);
	    }

	    @Override
	    public void handleMessage(Message msg)
	    {
	    	GenericChoiceView choiceView = genericChoiceView.get();

	    	// Compares msg.obj with UPDATE_UI; any other payload is ignored.
	    	if (choiceView != null && msg.obj.equals(UPDATE_UI))
	    		choiceView.updateUi();
	    }
	}
	
	public GenericChoiceView(Context context)
	{
		super(context);
		initView(context);
	}

	public GenericChoiceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context)
	{
		// Inflates into this layout itself, so the inflated children become its own.
		LayoutInflater.from(context).inflate(R.layout.generic_consumption_button_list_layout, this);
		choiceButtonList = new ArrayList<Button>();
	}
	
	/**
	 * Leaves only v selected among the listed buttons; v must be a Button because it is cast.
	 */
	protected void setButtonClicked(View v)
	{
		for(Button graphicButton : choiceButtonList)
			graphicButton.setSelected(false);
			
		((Button) v).setSelected(true);
	}

	public void addButton(Context context, RtDataTypeEnum graphicType)
	{
		// getIdentifier returns 0 when no string resource has that name, which leaves the button
		// label empty.
		int labelId = getResources().getIdentifier(StringHelper.clsidToResName(graphicType.getLabelClsid()), "string", context.getPackageName());
		String labelText = "";
		
		if(labelId > 0)
			labelText = context.getResources().getString(labelId);

		Button button = new ConsumptionButton(context, labelText, false);
		button.setOnClickListener(this);
		// The tag is the enum's toString, which a click handler can read to tell which value was
		// picked.
		button.setTag(graphicType.toString());
		choiceButtonList.add(button);
	}
	
	public void addButton(Context context, ChartTypeLabelEnum graphicType)
	{
		int labelId = getResources().getIdentifier(StringHelper.clsidToResName(graphicType.getLabelClsid()), "string", context.getPackageName());
		String labelText = "";
		
		if(labelId > 0)
			labelText = context.getResources().getString(labelId);

		Button button = new ConsumptionButton(context, labelText, false);
		button.setOnClickListener(this);
		button.setTag(graphicType.toString());
		choiceButtonList.add(button);
	}
	
	/**
	 * Buttons are added in list order, each wrapping its content; with an empty list the layout is
	 * just emptied.
	 */
	public void updateUi()
	{
		if(choiceButtonList.isEmpty() == true)
			removeAllViewsInLayout();
		else
		{
			removeAllViewsInLayout();

			for(Button graphicButton : choiceButtonList)
			{
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				addView(graphicButton, params);
			}
		}
	}
	
	/**
	 * Removes the buttons from the layout and forgets them, so later addButton calls start a new
	 * list.
	 */
	protected void remove()
	{
		for(Button graphicButton : choiceButtonList)
			removeView(graphicButton);

		choiceButtonList.clear();
	}
	
	protected void sendMessageToHandler(String str)
	{
		Message msg = myHandler.obtainMessage();
		msg.obj = str;
		myHandler.sendMessage(msg);
	}
}
