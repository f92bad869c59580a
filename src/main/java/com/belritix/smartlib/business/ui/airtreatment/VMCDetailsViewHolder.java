/*
 * Drives the detail screen of a ventilation unit. initView looks up every widget and must run
 * before the other methods, which return early until it has. refreshViewAction shows or hides each
 * control group according to the permission holder and attaches listeners that send device
 * actions. refreshView paints the state holder onto those widgets: mode-dependent enabling, fan
 * speed, ventilation rate and the spinning fan animation. Speed and rate changes are debounced by
 * 500 ms timers, and the lastSend/lastSendVent timestamps stop device reports from overwriting a
 * value the user has just changed.
 */
package com.belritix.smartlib.business.ui.airtreatment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.airtreatment.VMCActionPermHolder;
import holders.airtreatment.VMCStateHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.airtreatment.vmc.VMCModeEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

/**
 * Binds a VMCStateHolder (what the device reports) and a VMCActionPermHolder (which actions are
 * allowed) to one detail layout.
 */
public class VMCDetailsViewHolder extends DetailsViewHolder<VMCStateHolder, VMCActionPermHolder>
{
   public int layout_resId = R.layout.control_vmc;
   private View helices;

   private LinearLayout llCcontainerOnOff;
   private Button bOn = null;
   private Button bOff = null;

   private LinearLayout llCcontainerfan;
   private ImageButton ibFan1, ibFan2;

   private LinearLayout llContainerConsigne;
   private ImageButton ibMinus, ibPlus;
   private TextView tvConsigne;

   /**
    * Time of the last local speed change, or 0 if none. refreshView ignores the device's stepped
    * speed for 2990 ms after it.
    */
   protected long lastSend = 0;
   /**
    * Pending debounced speed send. sendSpeed replaces this timer and its task on every call.
    */
   private Timer requestTimer;
   private TimerTask requestTimerTask;

   private RelativeLayout rlContainerVentRate;
   private SeekBar sbValue;
   /**
    * Same role as lastSend, but for the ventilation-rate slider.
    */
   protected long lastSendVent = 0;
   private Timer requestTimerVent;
   private TimerTask requestTimerTaskVent;

   private LinearLayout llContainerMode;
   private ImageButton ibMode1, ibMode2, ibMode3, ibMode4, ibMode5;

   /**
    * Local stepped-speed setpoint. incrementSpeed and decrementSpeed keep it in 1..8 once the user
    * has pressed a button. It starts at 0, so the first plus press gives 1. refreshView overwrites
    * it from the device outside the 2990 ms window.
    */
   private int speed = 0;
   /**
    * Number of enabled modes, recounted from zero on every refreshViewAction call.
    */
   private int modeCount = 0;

   /**
    * While false, refreshView returns without touching any widget.
    */
   protected boolean authorizeRefresh = true;

   @Override
   public int getLayout_resId()
   {
      return layout_resId;
   }

   @Override
   public void initView(Activity context, View v)
   {

      // Image that spins at a speed-dependent rate while the unit runs.
      helices = v.findViewById(R.id.ivVmcHelices);

      llCcontainerOnOff = (LinearLayout) v.findViewById(R.id.container_vmc_onoff);
      bOn = (Button) v.findViewById(R.id.bOn);
      bOff = (Button) v.findViewById(R.id.bOff);

      llCcontainerfan = (LinearLayout) v.findViewById(R.id.llCcontainerfan);
      ibFan1 = (ImageButton) v.findViewById(R.id.ibFan1);
      ibFan2 = (ImageButton) v.findViewById(R.id.ibFan2);

      llContainerConsigne = (LinearLayout) v.findViewById(R.id.llContainerConsigne);
      ibMinus = (ImageButton) v.findViewById(R.id.ibMinus);
      tvConsigne = (TextView) v.findViewById(R.id.tvConsigne);
      ibPlus = (ImageButton) v.findViewById(R.id.ibPlus);

      llContainerMode = (LinearLayout) v.findViewById(R.id.llContainerMode);
      ibMode1 = (ImageButton) v.findViewById(R.id.ibMode1);
      ibMode2 = (ImageButton) v.findViewById(R.id.ibMode2);
      ibMode3 = (ImageButton) v.findViewById(R.id.ibMode3);
      ibMode4 = (ImageButton) v.findViewById(R.id.ibMode4);
      ibMode5 = (ImageButton) v.findViewById(R.id.ibMode5);

      rlContainerVentRate = (RelativeLayout) v.findViewById(R.id.container_vent_rate);
      sbValue = (SeekBar) v.findViewById(R.id.sbValue);

      // Button labels come from localization keys, not from the layout.
      bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", context));
      bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", context));

      // Until this flag is set, refreshView and refreshViewAction return immediately.
      setViewInited();
   }

   @Override
   public void refreshView(final Context context, final IDeviceDescriptor device, final VMCStateHolder stateHolder, final VMCActionPermHolder actionPermHolder)
   {
      if (!isViewInited())
      {
         return;
      }

      if (!authorizeRefresh)
      {
         return;
      }

      // On/off buttons and the rate slider are usable only in MANUAL mode. A null mode leaves
      // their previous enabled state unchanged.
      if (stateHolder.vmc_mode != null)
      {
         bOn.setEnabled(stateHolder.vmc_mode == VMCModeEnum.MANUAL);
         bOff.setEnabled(stateHolder.vmc_mode == VMCModeEnum.MANUAL);
         sbValue.setEnabled(stateHolder.vmc_mode == VMCModeEnum.MANUAL);
      }

      if (stateHolder.speed != null)
      {
         // A speedCount of 2 means the two fan buttons. Any other count uses the numeric
         // plus/minus display backed by the speed field.
         if (stateHolder.speedCount == 2)
         {
            ibFan1.setSelected(stateHolder.speed.equals(1));
            ibFan2.setSelected(stateHolder.speed.equals(2));
         }
         else
         {
            // Ignore device state for a short while after a local change was sent
            if (lastSend == 0 || System.currentTimeMillis() - lastSend >= 2990)
            {
               // Example: a local send at t=10000 ms suppresses a device report arriving at 11500
               // ms, but accepts one at 13000 ms.
               tvConsigne.setText("" + stateHolder.speed);
               speed = stateHolder.speed;
            }
         }
      }

      manageModeDisplay(stateHolder, actionPermHolder);

      // The slider skips device updates while the finger is on it or during the 2990 ms window.
      // Progress is the rate minus one, so rate 5 becomes progress 4, matching the +1 in
      // onStopTrackingTouch.
      if (stateHolder.ventilation_rate != null && !sbValue.isPressed()
            && (lastSendVent == 0 || System.currentTimeMillis() - lastSendVent >= 2990))
      {
         sbValue.setProgress(stateHolder.ventilation_rate - 1);
      }

      // This evaluates to "isStarted is explicitly false". A null isStarted therefore falls into
      // the else branch and the fan spins.
      if (stateHolder.isStarted != null && (stateHolder.isStarted != null ? !stateHolder.isStarted : true))
      {
         helices.clearAnimation();
      }
      else
      {
         // Lower duration means faster spin. Two-button mode: speed 2 gives 1000 ms and anything
         // else 1600 ms. Stepped speed: 5000/(speed+1), so speed 4 gives 1000 ms and speed 0 gives
         // 5000 ms. Rate only: 5000/max(1, rate/10) with integer division, so rate 50 gives 1000
         // ms and any rate below 20 gives 5000 ms.
         int rotationDuration = 1_000;
         if (stateHolder.speed != null)
         {
            if (stateHolder.speedCount == 2)
            {
               rotationDuration = stateHolder.speed.equals(2) ? 1_000 : 1_600;
            }
            else
            {
               rotationDuration = 5_000 / (stateHolder.speed + 1);
            }
         }
         else if (stateHolder.ventilation_rate != null)
         {
            rotationDuration = 5_000 / Math.max(1, stateHolder.ventilation_rate / 10);
         }

         // A running animation only has its duration changed, so each refresh does not restart the
         // rotation from zero.
         Animation animation = helices.getAnimation();
         if (animation == null)
         {
            animation = AnimationUtils.loadAnimation(context, R.anim.fan);
            animation.setDuration(rotationDuration);
            helices.startAnimation(animation);
         }
         else
         {
            if (animation.getDuration() != rotationDuration)
            {
               animation.setDuration(rotationDuration);
            }
         }
      }
   }

   /**
    * Packs the enabled modes into the five buttons from the first slot, in the order auto, manual,
    * eco, schedule, off. For example, with only manual and off enabled, ibMode1 shows manual and
    * ibMode2 shows off. This order must match the listener order in refreshViewAction, or a
    * button's icon and its click action would disagree. The button matching stateHolder.vmc_mode
    * is marked selected.
    */
   protected void manageModeDisplay(VMCStateHolder stateHolder, VMCActionPermHolder actionPermHolder)
   {
      int modeButtonNb = 0;
      ImageButton modeButton = null;
      // getModeButton runs before the permission check. A null button (slot past 4) skips the mode
      // even if it is enabled.
      if ((modeButton = getModeButton(modeButtonNb)) != null && actionPermHolder.actionModeAutoEnabled)
      {
         modeButton.setBackgroundResource(R.drawable.climmode_selector_auto);
         modeButton.setVisibility(View.VISIBLE);
         modeButton.setSelected(stateHolder.vmc_mode == VMCModeEnum.AUTO);

         modeButtonNb++;
      }

      if ((modeButton = getModeButton(modeButtonNb)) != null && actionPermHolder.actionModeManualEnabled)
      {
         modeButtonNb++;

         modeButton.setBackgroundResource(R.drawable.thermo_mode_selector_manual);
         modeButton.setVisibility(View.VISIBLE);
         modeButton.setSelected(stateHolder.vmc_mode == VMCModeEnum.MANUAL);
      }

      if ((modeButton = getModeButton(modeButtonNb)) != null && actionPermHolder.actionModeEcoEnabled)
      {
         modeButtonNb++;

         modeButton.setBackgroundResource(R.drawable.thermo_x3d_selector_eco);
         modeButton.setVisibility(View.VISIBLE);
         modeButton.setSelected(stateHolder.vmc_mode == VMCModeEnum.ECO);
      }

      if ((modeButton = getModeButton(modeButtonNb)) != null && actionPermHolder.actionModeScheduleEnabled)
      {
         modeButtonNb++;

         modeButton.setBackgroundResource(R.drawable.thermo_x3d_selector_abscence);
         modeButton.setVisibility(View.VISIBLE);
         modeButton.setSelected(stateHolder.vmc_mode == VMCModeEnum.SCHEDULE);
      }

      if ((modeButton = getModeButton(modeButtonNb)) != null && actionPermHolder.actionModeOffEnabled)
      {
         // The off mode is the last one, so the slot counter is not advanced after it.
         modeButton.setBackgroundResource(R.drawable.thermo_x3d_selector_power);
         modeButton.setVisibility(View.VISIBLE);
         modeButton.setSelected(stateHolder.vmc_mode == VMCModeEnum.OFF);
      }
   }

   /**
    * Maps slot 0..4 to ibMode1..ibMode5. Any other index gives null, which the callers treat as no
    * button.
    */
   private ImageButton getModeButton(int modeButtonNb)
   {
      switch (modeButtonNb)
      {
         case 0:
            return ibMode1;
         case 1:
            return ibMode2;
         case 2:
            return ibMode3;
         case 3:
            return ibMode4;
         case 4:
            return ibMode5;
         default:
            return null;
      }
   }

   /**
    * Sets group visibility and attaches listeners from the permission holder. Device state is used
    * only inside the listeners.
    */
   @Override
   public void refreshViewAction(final Context context, final IDeviceDescriptor device, final VMCStateHolder stateHolder, final VMCActionPermHolder actionPermHolder)
   {
      if (!isViewInited())
      {
         return;
      }
      // The on/off group is shown only when both start and stop are allowed, although each button
      // is wired independently below.
      if ((actionPermHolder.actionStartEnabled && actionPermHolder.actionStopEnabled))
      {
         llCcontainerOnOff.setVisibility(View.VISIBLE);
      }
      else
      {
         llCcontainerOnOff.setVisibility(View.GONE);
      }

      // The stepped plus/minus control takes precedence: when set-speed is allowed, the two-button
      // fan group stays hidden even if low and high speed are also allowed.
      if ((actionPermHolder.actionSetSpeedEnabled))
      {
         llCcontainerfan.setVisibility(View.GONE);
         llContainerConsigne.setVisibility(View.VISIBLE);
      }
      else if ((actionPermHolder.actionLowSpeedEnabled && actionPermHolder.actionHighSpeedEnabled))
      {
         llCcontainerfan.setVisibility(View.VISIBLE);
         llContainerConsigne.setVisibility(View.GONE);
      }
      else
      {
         llCcontainerfan.setVisibility(View.GONE);
         llContainerConsigne.setVisibility(View.GONE);
      }

      if (actionPermHolder.actionModeAutoEnabled
            || actionPermHolder.actionModeManualEnabled
            || actionPermHolder.actionModeScheduleEnabled
            || actionPermHolder.actionModeOffEnabled
            || actionPermHolder.actionModeEcoEnabled)
      {
         llContainerMode.setVisibility(View.VISIBLE);

         // Reset first so repeated calls do not accumulate.
         modeCount = 0;
         if (actionPermHolder.actionModeAutoEnabled)
         {
            modeCount++;
         }
         if (actionPermHolder.actionModeManualEnabled)
         {
            modeCount++;
         }
         if (actionPermHolder.actionModeScheduleEnabled)
         {
            modeCount++;
         }
         if (actionPermHolder.actionModeOffEnabled)
         {
            modeCount++;
         }
         if (actionPermHolder.actionModeEcoEnabled)
         {
            modeCount++;
         }
      }

      if (actionPermHolder.actionVentilationRateEnabled)
      {
         rlContainerVentRate.setVisibility(View.VISIBLE);
      }

      // ON
      if (actionPermHolder.actionStartEnabled)
      {
         bOn.setEnabled(true);
         bOn.setOnClickListener(new View.OnClickListener()
         {

            @Override
            public void onClick(View v)
            {
               // The state is changed locally before any device report arrives, so the posted
               // refresh stops or starts the animation at once. The refresh is posted to the main
               // looper and runs after this click handler returns.
               stateHolder.isStarted = true;
               executeAction(DevicePropertyEnum.VMC_SW_START.toString(), DeviceActionEnum.START.toString(), 0, null);
               new Handler(Looper.getMainLooper()).post(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     // refreshView is passed the same state holder this listener just changed.
                     refreshView(context, device, stateHolder, actionPermHolder);
                  }
               });
            }
         });
      }
      else
      {
         bOn.setEnabled(false);
      }

      // OFF
      if (actionPermHolder.actionStopEnabled)
      {
         bOff.setEnabled(true);
         bOff.setOnClickListener(new View.OnClickListener()
         {

            @Override
            public void onClick(View v)
            {
               stateHolder.isStarted = false;
               executeAction(DevicePropertyEnum.VMC_SW_START.toString(), DeviceActionEnum.STOP.toString(), 0, null);
               new Handler(Looper.getMainLooper()).post(new Runnable()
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
      else
      {
         bOff.setEnabled(false);
      }

      // FANs
      if ((actionPermHolder.actionLowSpeedEnabled && actionPermHolder.actionHighSpeedEnabled))
      {
         // FAN 1
         ibFan1.setOnClickListener(new View.OnClickListener()
         {

            @Override
            public void onClick(View v)
            {
               // Local state is set so the posted refresh selects ibFan1 immediately.
               stateHolder.speed = 1;
               executeAction(DevicePropertyEnum.VMC_SW_SPEED.toString(), DeviceActionEnum.SPEED_V0.toString(), 0,
                     null);
               new Handler(Looper.getMainLooper()).post(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     refreshView(context, device, stateHolder, actionPermHolder);
                  }
               });
            }
         });

         // FAN 2
         ibFan2.setOnClickListener(new View.OnClickListener()
         {

            @Override
            public void onClick(View v)
            {
               // Same as the first fan button, for ibFan2 and the other speed action.
               stateHolder.speed = 2;
               executeAction(DevicePropertyEnum.VMC_SW_SPEED.toString(), DeviceActionEnum.SPEED_V2.toString(), 0,
                     null);
               new Handler(Looper.getMainLooper()).post(new Runnable()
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

      // INC/DEC
      if (actionPermHolder.actionSetSpeedEnabled)
      {
         ibMinus.setOnClickListener(new View.OnClickListener()
         {

            @Override
            public void onClick(View v)
            {
               // Both plus and minus go through the bounded speed field and the debounced
               // sendSpeed.
               decrementSpeed(context, device, stateHolder, actionPermHolder);
            }
         });

         ibPlus.setOnClickListener(new View.OnClickListener()
         {

            @Override
            public void onClick(View v)
            {
               incrementSpeed(context, device, stateHolder, actionPermHolder);
            }
         });
      }

      // MODE 1
      int modeButtonNb = 0;
      // Same slot order as manageModeDisplay, so each button gets the action for the mode whose
      // icon it shows. Mode clicks do not change the state holder; the display follows the next
      // device refresh.
      ImageButton modeButton = null;
      if ((modeButton = getModeButton(modeButtonNb)) != null && actionPermHolder.actionModeAutoEnabled)
      {
         modeButtonNb++;

         modeButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               executeAction(DevicePropertyEnum.VMC_MODE_AUTO.toString(), DeviceActionEnum.VMCMODE_AUTO.toString(), 0, null);
            }
         });
      }

      if ((modeButton = getModeButton(modeButtonNb)) != null && actionPermHolder.actionModeManualEnabled)
      {
         modeButtonNb++;

         modeButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               executeAction(DevicePropertyEnum.VMC_MODE_MANUAL.toString(), DeviceActionEnum.VMCMODE_MANUAL.toString(), 0, null);
            }
         });
      }

      if ((modeButton = getModeButton(modeButtonNb)) != null && actionPermHolder.actionModeEcoEnabled)
      {
         modeButtonNb++;

         modeButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               executeAction(DevicePropertyEnum.VMC_MODE_ECONOMIC.toString(), DeviceActionEnum.VMCMODE_ECONOMIC.toString(), 0, null);
            }
         });
      }

      if ((modeButton = getModeButton(modeButtonNb)) != null && actionPermHolder.actionModeScheduleEnabled)
      {
         modeButtonNb++;

         modeButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               executeAction(DevicePropertyEnum.VMC_MODE_SCHEDULE.toString(), DeviceActionEnum.VMCMODE_SCHEDULE.toString(), 0, null);
            }
         });
      }

      if ((modeButton = getModeButton(modeButtonNb)) != null && actionPermHolder.actionModeOffEnabled)
      {
         modeButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               executeAction(DevicePropertyEnum.VMC_MODE_OFF.toString(), DeviceActionEnum.VMCMODE_OFF.toString(), 0, null);
            }
         });
      }

      if (actionPermHolder.actionVentilationRateEnabled)
      {
         // A rate is sent only when the finger is lifted, as progress+1. Starting a new drag
         // cancels a send still waiting on its 500 ms timer.
         sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
         {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
               sendVentilationRate(seekBar.getProgress() + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
               if (requestTimerVent != null)
               {
                  requestTimerVent.cancel();
               }
               if (requestTimerTaskVent != null)
               {
                  requestTimerTaskVent.cancel();
               }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }
         });
      }
   }

   /**
    * Upper bound: at 8 the press is ignored and nothing is sent.
    */
   public void incrementSpeed(Context context, IDeviceDescriptor device, VMCStateHolder stateHolder, VMCActionPermHolder actionPermHolder)
   {
      if (speed >= 8)
      {
         return;
      }
      speed++;
      sendSpeed(context, device, stateHolder, actionPermHolder);
   }

   /**
    * Lower bound: at 1, or at the initial 0, the press is ignored.
    */
   public void decrementSpeed(Context context, IDeviceDescriptor device, VMCStateHolder stateHolder, VMCActionPermHolder actionPermHolder)
   {
      if (speed <= 1)
      {
         return;
      }
      speed--;
      sendSpeed(context, device, stateHolder, actionPermHolder);
   }

   /**
    * Debounces speed changes. Each call cancels the pending timer and schedules a new send 500 ms
    * later, so three quick presses from 3 to 6 send only 6. The display updates at once, and
    * lastSend blocks device echoes meanwhile. The method is synchronized on this instance, as is
    * sendVentilationRate.
    */
   public synchronized void sendSpeed(final Context context, final IDeviceDescriptor device,
         final VMCStateHolder stateHolder, final VMCActionPermHolder actionPermHolder)
   {
      if (requestTimer != null)
      {
         requestTimer.cancel();
      }

      if (requestTimerTask != null)
      {
         requestTimerTask.cancel();
      }

      lastSend = System.currentTimeMillis();
      // Fixes the value sent by this task at scheduling time. The local shadows this.speed inside
      // the task.
      final int speed = this.speed;
      tvConsigne.setText("" + speed);

      requestTimer = new Timer();
      requestTimerTask = new TimerTask()
      {
         @Override
         public void run()
         {
            // Restarting the window here makes the 2990 ms suppression in refreshView count from
            // the actual send, not from the press.
            lastSend = System.currentTimeMillis();
            stateHolder.speed = speed;
            // The target speed travels as an XML argument named by CURRENT_FAN_SPEED.
            executeAction(DevicePropertyEnum.VMC_VA_CURRENTSPEED.toString(), DeviceActionEnum.SPEED.toString(), 0,
                  "<args><arg><name>" + PropertyValueEnum.CURRENT_FAN_SPEED.toString() + "</name><value>" + speed + "</value></arg></args>");
            // The TimerTask runs on the Timer's own thread, so the widget refresh is posted to the
            // main looper, where Android views must be touched.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
               @Override
               public void run()
               {
                  refreshView(context, device, stateHolder, actionPermHolder);
               }
            });
         }
      };
      // Single delayed run, so a superseded press never reaches the device.
      requestTimer.schedule(requestTimerTask, 500);
   }

   /**
    * Same 500 ms debounce as sendSpeed, for the slider. No refresh is posted, because the slider
    * already shows the chosen value.
    */
   public synchronized void sendVentilationRate(final int value)
   {
      if (requestTimerVent != null)
      {
         requestTimerVent.cancel();
      }

      if (requestTimerTaskVent != null)
      {
         requestTimerTaskVent.cancel();
      }

      lastSendVent = System.currentTimeMillis();

      requestTimerVent = new Timer();
      requestTimerTaskVent = new TimerTask()
      {
         @Override
         public void run()
         {
            // Restarts the suppression window at the actual send, as in sendSpeed.
            lastSendVent = System.currentTimeMillis();
            executeAction(DevicePropertyEnum.VMC_VA_VENTILATION_RATE.toString(), DeviceActionEnum.VALUE.toString(), 0,
                  "<args><arg><name>" + PropertyValueEnum.RATE.toString() + "</name><value>" + value + "</value></arg></args>");
         }
      };
      requestTimerVent.schedule(requestTimerTaskVent, 500);
   }
}
