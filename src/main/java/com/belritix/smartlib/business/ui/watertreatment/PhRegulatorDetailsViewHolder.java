/*
 * Drives a single on/off pH regulator image. refreshView spins the image with the fan animation,
 * 2.5 s per cycle, while the state says on, stops it otherwise, and sets the accessibility text to
 * the action a tap would perform. refreshViewAction attaches a tap handler only when toggle, on or
 * off is permitted. The handler picks a command, sends it, flips the local state at once and posts
 * a redraw to the main thread. initView must run first; both refresh methods return early until it
 * has.
 */
package com.belritix.smartlib.business.ui.watertreatment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import holders.lighting.LightingStateHolder;
import holders.lighting.TORActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

public class PhRegulatorDetailsViewHolder extends DetailsViewHolder<LightingStateHolder, TORActionPermHolder>
{
    public int layout_resId = R.layout.control_ph_regulator;
    /**
     * While false, refreshView leaves the image untouched; this class only reads it.
     */
    protected boolean authorizeRefresh = true;
    private Animation animation;
    private View helices;

    public PhRegulatorDetailsViewHolder()
    {
    }

    @Override
    public int getLayout_resId()
    {
        return layout_resId;
    }

    @Override
    public void initView(Activity activity, View view)
    {
        animation = AnimationUtils.loadAnimation(activity, R.anim.fan);
        helices = view.findViewById(R.id.ivPHRegulator);
        setViewInited();
    }

    @Override
    public void refreshView(final Context context, IDeviceDescriptor device, LightingStateHolder stateHolder, TORActionPermHolder actionPermHolder)
    {
        if (!isViewInited())
        {
            return;
        }
        if (!authorizeRefresh)
        {
            return;
        }
        // isOn is a Boolean, so an unknown (null) state is drawn the same as off.
        if ((stateHolder.isOn != null) && stateHolder.isOn)
        {
			// Duration and animation are only set when they differ, so repeated refreshes while on
			// do not restart the spin.
			if (animation.getDuration() != 2_500)
            {
				animation.setDuration(2_500);
			}
			if (!animation.equals(helices.getAnimation()))
            {
				helices.startAnimation(animation);
			}
            // The description names the opposite action: "turn off" while running, "turn on" while
            // stopped.
            helices.setContentDescription(context.getString(R.string.eteindre_regulator));
        }
		else
        {
            helices.setContentDescription(context.getString(R.string.allumer_regulator));
            helices.clearAnimation();
		}
    }

    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device, final LightingStateHolder stateHolder, final TORActionPermHolder actionPermHolder)
    {
        if (!isViewInited())
        {
            return;
        }
        if (actionPermHolder.actionToggleEnabled || actionPermHolder.actionOnEnabled || actionPermHolder.actionOffEnabled)
        {
            helices.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A tap is ignored when no allowed action fits the state: unknown needs
                    // toggle, on needs toggle or off, off needs toggle or on.
                    if ((stateHolder.isOn == null) && (actionPermHolder.actionToggleEnabled ==  false))
                        return;

                    if (stateHolder.isOn != null && stateHolder.isOn && !actionPermHolder.actionToggleEnabled && !actionPermHolder.actionOffEnabled)
                        return;

                    if (stateHolder.isOn != null && !stateHolder.isOn && !actionPermHolder.actionToggleEnabled && !actionPermHolder.actionOnEnabled)
                        return;

                    String property = DevicePropertyEnum.TOR_SW.toString();
                    String action = null;
                    String txtToast = null;
                    // Explicit ON/OFF is preferred over TOGGLE; for example, state on with off not
                    // permitted but toggle permitted sends TOGGLE. Unknown state sends only
                    // TOGGLE.
                    if (stateHolder.isOn == null)
                    {
                        if (actionPermHolder.actionToggleEnabled)
                            action = DeviceActionEnum.TOGGLE.toString();
                    }
                    else if (stateHolder.isOn)
                    {
                        action = (actionPermHolder.actionOffEnabled ? DeviceActionEnum.OFF.toString() : DeviceActionEnum.TOGGLE.toString());
                        txtToast = context.getString(R.string.execute_off);
                    }
                    else
                    {
                        action = (actionPermHolder.actionOnEnabled ? DeviceActionEnum.ON.toString() : DeviceActionEnum.TOGGLE.toString());
                        txtToast = context.getString(R.string.execute_on);
                    }
                    // Index 0 and a null value are passed because an on/off switch carries no
                    // level.
                    executeAction(property, action, 0, null);
                    // The state is flipped before the device reports back so the image reacts
                    // immediately; an unknown state stays null.
                    if ((stateHolder.isOn != null) && stateHolder.isOn)
                    {
                        stateHolder.isOn = false;
                    }
                    else if (stateHolder.isOn != null)
                    {
                        stateHolder.isOn = true;
                    }

                    // The redraw is posted to the main looper, so it runs after this click handler
                    // returns and picks up the flipped state.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                }
            });
        }
    }
}
