/*
 * Drives an LED lighting control screen. initView binds the layout's widgets. refreshViewAction
 * then shows or hides the power, color, brightness and cold and warm white controls according to
 * the action permissions and attaches their listeners. refreshView copies incoming device state
 * into those widgets, and both refresh methods return early until initView has called
 * setViewInited. User input leaves through executeAction: power clicks and color picks send at
 * once, while slider releases and hold-to-repeat step buttons send only after a debounce timer set
 * in the onStopTrackingTouch methods. The lastSend timestamps and the shared authorizeRefresh flag
 * keep incoming state from overwriting a value the user just chose, and the timer tasks post their
 * state updates back to the main looper.
 */
package com.belritix.smartlib.business.ui.lighting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ColorPickerBarView;
import com.google.OnPickingColorListener;
import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.lighting.LEDActionPermHolder;
import holders.lighting.LightingStateHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

@Deprecated
public class LEDDetailsViewHolder extends DetailsViewHolder<LightingStateHolder, LEDActionPermHolder>
{
    /**
     * Public and non-final, so a caller or subclass can point the holder at another layout before
     * getLayout_resId is read. Whichever layout is used must contain the ids that initView looks
     * up, because the refresh methods dereference those widgets without null checks.
     */
    public int layout_resId = R.layout.control_led_rgb;
    @Override
    public int getLayout_resId()
    {
        return layout_resId;
    }

    // <editor-fold defaultstate="collapsed" desc="INIT VIEWS">
    private View mainView = null;
    /**
     * Every widget field stays null until initView has run. The refresh methods rely on
     * isViewInited so that they never reach these fields earlier.
     */
    private Button bOn = null;
    private Button bOff = null;
    private View vgContainerState = null;
    private ImageView ivLamp = null;
    /**
     * Overlay tinted with the LED color using PorterDuff SRC_IN, so only its opaque pixels take
     * the color. It is hidden when no color is set or when isOn is false.
     */
    private ImageView ivMask = null;
    /**
     * Holds the ColorPickerBarView, which is created in code because its width depends on this
     * container's measured width.
     */
    private RelativeLayout rlColorPicker = null;
    private View vgContainerDimmer = null;
    private TextView tvTitleDimmer = null;
    private TextView tvValue = null;
    /**
     * Brightness bar. Its progress is both the number shown in tvValue and the value sent on
     * release.
     */
    private SeekBar sbValueDimmer = null;
    private ImageView ivDecrement = null;
    private ImageView ivIncrement = null;
    /**
     * Wraps both white rows. It is shown when either cold or warm white is permitted, and each row
     * inside it is toggled separately.
     */
    private View vgContainerWhite = null;
    /**
     * Serves as the title of the whole white section: it receives the WHITE label and is shown or
     * hidden together with vgContainerWhite.
     */
    private TextView tvTitleCold = null;
    private View vgContainerWhiteCold = null;
    private TextView tvValueCold = null;
    private SeekBar sbValueCold = null;
    private ImageView ivDecrementCold = null;
    private ImageView ivIncrementCold = null;
    private View vgContainerWhiteWarm = null;
    private TextView tvValueWarm = null;
    private SeekBar sbValueWarm = null;
    private ImageView ivDecrementWarm = null;
    private ImageView ivIncrementWarm = null;
    private View vgContainerExtras = null;
    private Button bScenes = null;
    private Button bGroups = null;
    // </editor-fold>

    protected long lastSendDimmer = 0;
    /**
     * Same role as lastSendDimmer, for the cold white bar and state.whiteCold.
     */
    protected long lastSendCold = 0;
    /**
     * Same role as lastSendDimmer, for the warm white bar and state.whiteWarm.
     */
    protected long lastSendWarm = 0;
    /**
     * Shared by all three sliders. Pressing any step button clears it, and the main-thread
     * callback after any send sets it again. While it is false, refreshView changes nothing at
     * all, including the mask. Dragging a bar never clears it.
     */
    protected boolean authorizeRefresh = true;

    /**
     * Built with the no-argument constructor, so each handler binds to the looper of the thread
     * that constructs this holder. Construction therefore has to happen on a looper thread such as
     * the main thread, which is also where the repeat runnables then run and touch the views.
     */
    private Handler incrementationHandler = new Handler();
    private Handler incrementationHandlerWhiteCold = new Handler();
    private Handler incrementationHandlerWhiteWarm = new Handler();
    /**
     * Debounce timer for brightness sends, replaced on every release. The next release or any
     * repeat step cancels it together with its task, so only the latest value goes out.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;
    private Timer incrementationTimerWhiteCold;
    private TimerTask incrementationTimerTaskWhiteCold;
    private Timer incrementationTimerWhiteWarm;
    private TimerTask incrementationTimerTaskWhiteWarm;

    /**
     * Suffix shown after the brightness value, replaced by state.percentage_unity whenever that is
     * non-null. The white values are shown without any suffix.
     */
    private String unity = "%";

    /**
     * True while a brightness step button is held down. The repeat runnables stop rescheduling
     * once onStopTrackingTouch sets it back to false.
     */
    private boolean touched = false;
    /**
     * Cold white counterpart of touched. It has its own flag, so a hold on one slider does not
     * stop the repeat on another.
     */
    private boolean touchedWhiteCold = false;
    /**
     * Warm white counterpart of touched.
     */
    private boolean touchedWhiteWarm = false;
    /**
     * This guard makes the color picker get built at most once, even though refreshViewAction runs
     * on every action refresh. A subclass that builds its own picker sets it first, so none is built here.
     */
    protected boolean colorInited = false;

    /**
     * Hold-to-repeat step for brightness. After the first step on ACTION_DOWN it runs every 200 ms
     * and adds 1, until release or until the bar reaches its max. Example with max 100 and
     * progress 98: the press gives 99, the run 200 ms later gives 100, and the next run sees 100
     * and stops rescheduling.
     */
    private Runnable updateIncrement = new Runnable()
    {
        @Override
        public void run()
        {
            // Each repeat cancels any send still pending from an earlier release, so a hold that
            // starts before that send fires does not push the old value. The coming release
            // schedules a fresh send.
            if (incrementationTimer != null)
            {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null)
            {
                incrementationTimerTask.cancel();
            }
            if (touched && sbValueDimmer.getProgress() < sbValueDimmer.getMax())
            {
                sbValueDimmer.setProgress(sbValueDimmer.getProgress() + 1);
                // The text is set by hand because onProgressChanged skips programmatic changes,
                // which arrive with fromUser false.
                tvValue.setText(sbValueDimmer.getProgress() + unity);
                // recall this runnable to increment again
                incrementationHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Mirror of updateIncrement. It subtracts 1 every 200 ms while touched is true and progress is
     * above 0, and stops once the bar reaches 0.
     */
    private Runnable updateDecrement = new Runnable()
    {
        @Override
        public void run()
        {
            if (incrementationTimer != null)
            {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null)
            {
                incrementationTimerTask.cancel();
            }
            if (touched && sbValueDimmer.getProgress() > 0)
            {
                sbValueDimmer.setProgress(sbValueDimmer.getProgress() - 1);
                tvValue.setText(sbValueDimmer.getProgress() + unity);
                // recall this runnable to decrement again
                incrementationHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Cold white counterpart of updateIncrement. It uses its own handler, timer and touched flag
     * so the three sliders repeat and send independently, and its value text carries no unit.
     */
    private Runnable updateIncrementWhiteCold = new Runnable()
    {
        @Override
        public void run()
        {
            if (incrementationTimerWhiteCold != null)
            {
                incrementationTimerWhiteCold.cancel();
            }
            if (incrementationTimerTaskWhiteCold != null)
            {
                incrementationTimerTaskWhiteCold.cancel();
            }
            if (touchedWhiteCold && sbValueCold.getProgress() < sbValueCold.getMax())
            {
                sbValueCold.setProgress(sbValueCold.getProgress() + 1);
                tvValueCold.setText(sbValueCold.getProgress() + "");
                // recall this runnable to increment again
                incrementationHandlerWhiteCold.postDelayed(this, 200);
            }
        }
    };

    /**
     * Cold white decrement. It repeats every 200 ms while touchedWhiteCold is true and stops at 0.
     */
    private Runnable updateDecrementWhiteCold = new Runnable()
    {
        @Override
        public void run()
        {
            if (incrementationTimerWhiteCold != null)
            {
                incrementationTimerWhiteCold.cancel();
            }
            if (incrementationTimerTaskWhiteCold != null)
            {
                incrementationTimerTaskWhiteCold.cancel();
            }
            if (touchedWhiteCold && sbValueCold.getProgress() > 0)
            {
                sbValueCold.setProgress(sbValueCold.getProgress() - 1);
                tvValueCold.setText(sbValueCold.getProgress() + "");
                // recall this runnable to decrement again
                incrementationHandlerWhiteCold.postDelayed(this, 200);
            }
        }
    };

    /**
     * Warm white increment, with the same 200 ms cadence and the same stop at the bar's max.
     */
    private Runnable updateIncrementWhiteWarm = new Runnable()
    {
        @Override
        public void run()
        {
            if (incrementationTimerWhiteWarm != null)
            {
                incrementationTimerWhiteWarm.cancel();
            }
            if (incrementationTimerTaskWhiteWarm != null)
            {
                incrementationTimerTaskWhiteWarm.cancel();
            }
            if (touchedWhiteWarm && sbValueWarm.getProgress() < sbValueWarm.getMax())
            {
                sbValueWarm.setProgress(sbValueWarm.getProgress() + 1);
                tvValueWarm.setText(sbValueWarm.getProgress() + "");
                // recall this runnable to increment again
                incrementationHandlerWhiteWarm.postDelayed(this, 200);
            }
        }
    };

    /**
     * Warm white decrement. It cancels any pending warm send and stops at 0.
     */
    private Runnable updateDecrementWhiteWarm = new Runnable()
    {
        @Override
        public void run()
        {
            if (incrementationTimerWhiteWarm != null)
            {
                incrementationTimerWhiteWarm.cancel();
            }
            if (incrementationTimerTaskWhiteWarm != null)
            {
                incrementationTimerTaskWhiteWarm.cancel();
            }
            if (touchedWhiteWarm && sbValueWarm.getProgress() > 0)
            {
                sbValueWarm.setProgress(sbValueWarm.getProgress() - 1);
                tvValueWarm.setText(sbValueWarm.getProgress() + "");
                // recall this runnable to decrement again
                incrementationHandlerWhiteWarm.postDelayed(this, 200);
            }
        }
    };

    /**
     * Does no setup. Views are bound in initView and listeners are attached in refreshViewAction.
     */
    public LEDDetailsViewHolder()
    {

    }

    /**
     * Looks up each widget in the inflated view and localizes the power button labels, then marks
     * the holder initialized. Nothing is connected to device actions here; that happens in
     * refreshViewAction.
     */
    @Override
    public void initView(Activity activity, View view)
    {
        // Kept so that the power click handlers can post refreshView to run after the click
        // returns.
        mainView = view;
        bOn = (Button) view.findViewById(R.id.led_powerOn);
        bOff = (Button) view.findViewById(R.id.led_powerOff);

        // Labels are fetched from LocaleManager by key, and the no-argument toUpperCase uses the
        // default locale.
        bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", activity).toUpperCase());
        bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", activity).toUpperCase());

        vgContainerState = view.findViewById(R.id.container_state);
        ivLamp = (ImageView) view.findViewById(R.id.ivLamp);
        ivMask = (ImageView) view.findViewById(R.id.ivMask);
        rlColorPicker = (RelativeLayout) view.findViewById(R.id.rlColorPicker);

        vgContainerDimmer = view.findViewById(R.id.container_led_dimmer);
        tvTitleDimmer = (TextView) view.findViewById(R.id.tvTitleDimmer);
        tvValue = (TextView) view.findViewById(R.id.tvValue);
        sbValueDimmer = (SeekBar) view.findViewById(R.id.sbValue);
        ivDecrement = (ImageView) view.findViewById(R.id.ivDecrement);
        ivIncrement = (ImageView) view.findViewById(R.id.ivIncrement);

        vgContainerWhite = view.findViewById(R.id.container_led_white);
        tvTitleCold = (TextView) view.findViewById(R.id.tvTitleCold);
        vgContainerWhiteCold = view.findViewById(R.id.container_white_cold);
        tvValueCold = (TextView) view.findViewById(R.id.tvValueCold);
        sbValueCold = (SeekBar) view.findViewById(R.id.sbValueCold);
        ivDecrementCold = (ImageView) view.findViewById(R.id.ivDecrementCold);
        ivIncrementCold = (ImageView) view.findViewById(R.id.ivIncrementCold);
        vgContainerWhiteWarm = view.findViewById(R.id.container_white_warm);
        tvValueWarm = (TextView) view.findViewById(R.id.tvValueWarm);
        sbValueWarm = (SeekBar) view.findViewById(R.id.sbValueWarm);
        ivDecrementWarm = (ImageView) view.findViewById(R.id.ivDecrementWarm);
        ivIncrementWarm = (ImageView) view.findViewById(R.id.ivIncrementWarm);

        vgContainerExtras = view.findViewById(R.id.container_led_extra);
        bScenes = (Button) view.findViewById(R.id.bScenes);
        bGroups = (Button) view.findViewById(R.id.bGroups);

        // Must come last. Both refresh methods bail out until this flag is set, so they never
        // reach a widget that has not been looked up yet.
        setViewInited();
    }

    /**
     * Copies device state into the widgets and sends nothing. It returns early before initView,
     * and while a step button has blocked refresh. Otherwise it tints or hides the mask, then
     * updates each slider whose value is present, whose bar is not pressed, and whose last send is
     * 2990 ms or more in the past.
     */
    @Override
    public void refreshView(final Context context, IDeviceDescriptor device, final LightingStateHolder state, final LEDActionPermHolder actionPerm)
    {
        if (!isViewInited())
        {
            return;
        }
        if (!authorizeRefresh)
        {
            return;
        }
        // State
        if ((state.color != null) && (state.isOn == null || state.isOn))
        {
            // The mask is shown when a color exists and the light is on or isOn is null, so an
            // unknown power state is drawn as on.
            ivMask.setVisibility(View.VISIBLE);
            // colorDimmed is chosen only when the dimmer action is not permitted and colorDimmed
            // is set. Every other case uses colorFinale.
            Integer colorToApply = (!actionPerm.actionDimmerEnabled && state.colorDimmed != null) ? state.colorDimmed : state.colorFinale;
            ivMask.setColorFilter(colorToApply, PorterDuff.Mode.SRC_IN);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the mask's space in the layout, so hiding it does
            // not shift the lamp.
            ivMask.setVisibility(View.INVISIBLE);
        }
        // % unity
        if (state.percentage_unity != null)
        {
            // Stored before the dimmer text below is built, so a new unit already shows in this
            // same refresh.
            unity = state.percentage_unity;
        }
        // Dimmer
        if (state.percentage != null && !sbValueDimmer.isPressed() && (lastSendDimmer == 0 || System.currentTimeMillis() - lastSendDimmer >= 2990))
        {
            // A pressed bar is never overwritten mid-drag. Example: lastSendDimmer of 0 applies at
            // once. A send at 5000 with the clock now at 7000 gives 2000 < 2990, so the bar keeps
            // the user's value.
            sbValueDimmer.setProgress(state.percentage);
            tvValue.setText(state.percentage + unity);
        }
        // White Cold
        if (state.whiteCold != null && !sbValueCold.isPressed() && (lastSendCold == 0 || System.currentTimeMillis() - lastSendCold >= 2990))
        {
            // Same three conditions for cold white, using lastSendCold. The text is the bare
            // number.
            sbValueCold.setProgress(state.whiteCold);
            tvValueCold.setText("" + state.whiteCold);
        }
        // White Warm
        if (state.whiteWarm != null && !sbValueWarm.isPressed() && (lastSendWarm == 0 || System.currentTimeMillis() - lastSendWarm >= 2990))
        {
            // Same three conditions for warm white, using lastSendWarm.
            sbValueWarm.setProgress(state.whiteWarm);
            tvValueWarm.setText("" + state.whiteWarm);
        }
    }

    /**
     * Applies the action permissions. It enables or disables the power buttons, builds the color
     * picker at most once, and shows the brightness and white sections with fresh listeners.
     * Listeners are replaced on each call and capture the context, device, state and actionPerm
     * passed in, so later events act on those objects.
     */
    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device, final LightingStateHolder state, final LEDActionPermHolder actionPerm)
    {
        if (!isViewInited())
        {
            return;
        }
        // Action
        // ================================================
        // ON
        if (actionPerm.actionOnEnabled)
        {
            bOn.setEnabled(true);
            // The click updates local state first, posts a refresh so the mask follows the new
            // power state, and then sends the ON action on the LEDRGB_SW property.
            bOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // isOn is only flipped when it already holds a value. A null isOn stays null,
                    // and refreshView treats null like on.
                    if (state.isOn != null)
                    {
                        state.isOn = true;
                    }
                    // Posted rather than called, so the refresh runs on the main thread after this
                    // click handler has returned.
                    mainView.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            refreshView(context, device, state, actionPerm);
                        }
                    });
                    executeAction(DevicePropertyEnum.LEDRGB_SW.toString(), DeviceActionEnum.ON.toString(), 0, null);
                }
            });
        }
        else
        {
            // A disabled button keeps any listener set by an earlier call, but a disabled view
            // does not deliver clicks to it.
            bOn.setEnabled(false);
        }
        // OFF
        if (actionPerm.actionOffEnabled)
        {
            bOff.setEnabled(true);
            bOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if (state.isOn != null)
                    {
                        // Same rule as ON: a null isOn is left null, so the mask stays visible
                        // until state arrives with isOn false.
                        state.isOn = false;
                    }
                    mainView.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            refreshView(context, device, state, actionPerm);
                        }
                    });
                    executeAction(DevicePropertyEnum.LEDRGB_SW.toString(), DeviceActionEnum.OFF.toString(), 0, null);
                }
            });
        }
        else
        {
            bOff.setEnabled(false);
        }

        // Color
        if (actionPerm.actionValueRGBEnabled || (actionPerm.actionValueREnabled && actionPerm.actionValueGEnabled && actionPerm.actionValueBEnabled))
        {
            // The picker is built only with the combined RGB action or with all three
            // single-channel actions. The block locks on this, the same monitor as the
            // synchronized onStopTracking methods, so checking and setting colorInited happen as
            // one step.
            synchronized (this)
            {
                if (!colorInited)
                {
                    colorInited = true;
                    // Preview while the user drags. It stores red, green and blue in state, calls
                    // generateLEDColor, and tints the mask with state.color, but sends nothing.
                    // Unlike refreshView, it always tints with state.color rather than colorFinale
                    // or colorDimmed.
                    ColorPickerBarView.OnColorChangedListener onColorChangedListener = new ColorPickerBarView.OnColorChangedListener() {

                        @Override
                        public void colorChanged(int color)
                        {
                            // Color.red, green and blue extract the 0..255 channels of the ARGB
                            // int, dropping alpha. Example: 0xFFFF8000 gives 255, 128 and 0.
                            state.red = Color.red(color);
                            state.green = Color.green(color);
                            state.blue = Color.blue(color);
                            // Called after the channels are stored and before state.color is read
                            // for the mask.
                            state.generateLEDColor();
                            if ((state.color != null) && (state.isOn == null || state.isOn))
                            {
                                ivMask.setVisibility(View.VISIBLE);
                                ivMask.setColorFilter(state.color, PorterDuff.Mode.SRC_IN);
                            }
                            else
                            {
                                ivMask.setVisibility(View.INVISIBLE);
                            }
                        }
                    };
                    // Commit step: stores the picked channels and sends them. With the combined
                    // RGB action, one call carries three Arg elements named by RED, GREEN and
                    // BLUE. Otherwise three calls each send one COLOR Arg, to the R, G and B
                    // properties in that order.
                    OnPickingColorListener onPickingColorListener = new OnPickingColorListener() {

                        @Override
                        public void colorPicked(int color)
                        {
                            // With no device, nothing is stored or sent. The channels already
                            // written by colorChanged remain in state.
                            if (device == null)
                            {
                                return;
                            }
                            state.red = Color.red(color);
                            state.green = Color.green(color);
                            state.blue = Color.blue(color);
                            state.generateLEDColor();

                            // Example: picking pure red with the RGB action sends one argument
                            // string whose values are 255, 0 and 0, in the order red, green, blue.
                            // The fallback sends 255 to R, 0 to G and 0 to B as three separate
                            // actions.
                            if (actionPerm.actionValueRGBEnabled)
                            {
                                // RGB
                                executeAction(DevicePropertyEnum.LEDRGB_VA_RGB.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args>" + "<Arg><name>"
                                        + PropertyValueEnum.RED.toString() + "</name><value>" + Integer.toString(state.red) + "</value></Arg>" + "<Arg><name>"
                                        + PropertyValueEnum.GREEN.toString() + "</name><value>" + Integer.toString(state.green) + "</value></Arg>" + "<Arg><name>"
                                        + PropertyValueEnum.BLUE.toString() + "</name><value>" + Integer.toString(state.blue) + "</value></Arg>"
                                        + "</Args>");
                            }
                            else
                            {
                                // R
                                executeAction(DevicePropertyEnum.LEDRGB_VA_R.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args>" + "<Arg><name>"
                                        + PropertyValueEnum.COLOR.toString() + "</name><value>" + Integer.toString(state.red) + "</value></Arg>" + "</Args>");
                                // G
                                executeAction(DevicePropertyEnum.LEDRGB_VA_G.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args>" + "<Arg><name>"
                                        + PropertyValueEnum.COLOR.toString() + "</name><value>" + Integer.toString(state.green) + "</value></Arg>" + "</Args>");
                                // B
                                executeAction(DevicePropertyEnum.LEDRGB_VA_B.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args>" + "<Arg><name>"
                                        + PropertyValueEnum.COLOR.toString() + "</name><value>" + Integer.toString(state.blue) + "</value></Arg>" + "</Args>");

                            }
                        }
                    };
                    // The picker's width is the container width minus convertOneDpToPixel(16,
                    // context), its height is convertOneDpToPixel(140, context), and it starts at
                    // Color.RED. A width of 0 means the container has not been laid out yet, so
                    // creation waits for a layout pass.
                    if (rlColorPicker.getWidth() > 0)
                    {
                        ColorPickerBarView colorPickerView = new ColorPickerBarView(context, onColorChangedListener,
                                                                                    onPickingColorListener, Color.RED, (rlColorPicker.getWidth() - DimensionHelper.convertOneDpToPixel(16, context)),
                                                                                    DimensionHelper.convertOneDpToPixel(140, context));
                        rlColorPicker.addView(colorPickerView);
                    }
                    else
                    {
                        // The observer is usable only while isAlive(). If it is not alive, no
                        // listener is added, and because colorInited is already true, later calls
                        // do not try again.
                        final ViewTreeObserver vto = rlColorPicker.getViewTreeObserver();
                        if (vto.isAlive())
                        {
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout()
                                {
                                    // A global layout pass can occur before the container has a
                                    // width. Returning here leaves the listener registered, so it
                                    // waits for a later pass.
                                    if (rlColorPicker.getWidth() == 0)
                                    {
                                        return;
                                    }
                                    // Fetched again because a ViewTreeObserver obtained earlier is
                                    // not guaranteed to stay valid for the view's lifetime.
                                    ViewTreeObserver v = rlColorPicker.getViewTreeObserver();
                                    // removeOnGlobalLayoutListener exists from API 16 (Jelly
                                    // Bean); older releases only offer
                                    // removeGlobalOnLayoutListener. Removing the listener before
                                    // adding the picker means it is added at most once per
                                    // listener.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    {
                                        v.removeOnGlobalLayoutListener(this);
                                    }
                                    else
                                    {
                                        v.removeGlobalOnLayoutListener(this);
                                    }
                                    if (v.isAlive())
                                    {
                                        ColorPickerBarView colorPickerView = new ColorPickerBarView(context, onColorChangedListener,
                                                                                                    onPickingColorListener, Color.RED, (rlColorPicker.getWidth() - DimensionHelper.convertOneDpToPixel(16, context)),
                                                                                                    DimensionHelper.convertOneDpToPixel(140, context));
                                        rlColorPicker.addView(colorPickerView);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        // Brightness
        if (actionPerm.actionDimmerEnabled)
        {
            // The brightness section is shown, and its listeners are reattached, on every call
            // while the dimmer action is permitted.
            vgContainerDimmer.setVisibility(View.VISIBLE);
            tvTitleDimmer.setText(LocaleManager.getLocalizedString("{CLSID-LBL-BRIGHTNESS}", context).toUpperCase());
            // Dragging only updates the text. The value is sent from onStopTrackingTouch when the
            // finger lifts.
            sbValueDimmer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    // Qualified with LEDDetailsViewHolder.this because the listener's own
                    // onStopTrackingTouch(SeekBar) would otherwise shadow the outer method of the
                    // same name.
                    LEDDetailsViewHolder.this.onStopTrackingTouch(context, device, state, actionPerm);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                    tvValue.setText(seekBar.getProgress() + unity);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser)
                {
                    // Progress set by code, such as refreshView or the repeat runnables, arrives
                    // with fromUser false and is skipped here, because those paths set the text
                    // themselves.
                    if (!fromUser)
                    {
                        return;
                    }
                    tvValue.setText(seekBar.getProgress() + unity);
                }
            });
            // Step buttons are offered only when the application's isLarge() returns true;
            // otherwise both are hidden.
            if (((BaseApplication) context.getApplicationContext()).isLarge())
            {
                ivDecrement.setVisibility(View.VISIBLE);
                // A null click listener still marks the view clickable. The view's own touch
                // handling then consumes ACTION_DOWN, so the later UP or CANCEL still reaches this
                // touch listener even though it returns false.
                ivDecrement.setOnClickListener(null);
                ivDecrement.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        switch (motionEvent.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                // ACTION_DOWN takes one step at once and schedules the repeat 200
                                // ms later. At 0 nothing happens and refresh stays allowed.
                                if (sbValueDimmer.getProgress() > 0)
                                {
                                    // Blocks refreshView until the value has been sent, so state
                                    // arriving during the hold cannot move the bar.
                                    authorizeRefresh = false;
                                    sbValueDimmer.setProgress(sbValueDimmer.getProgress() - 1);
                                    tvValue.setText(sbValueDimmer.getProgress() + unity);
                                    touched = true;
                                    incrementationHandler.postDelayed(updateDecrement, 200);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // Release or cancel stops the repeat and schedules the send, just
                                // like lifting off the bar. An UP that follows no step still
                                // schedules a send of the unchanged value.
                                onStopTrackingTouch(context, device, state, actionPerm);
                                break;
                        }
                        return false;
                    }
                });
                ivIncrement.setVisibility(View.VISIBLE);
                ivIncrement.setFocusable(true);
                ivIncrement.setOnClickListener(null);
                ivIncrement.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        switch (motionEvent.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                // Example with max 100: at progress 100, ACTION_DOWN does nothing;
                                // at 40 the bar becomes 41 and repeats from there.
                                if (sbValueDimmer.getProgress() < sbValueDimmer.getMax())
                                {
                                    authorizeRefresh = false;
                                    sbValueDimmer.setProgress(sbValueDimmer.getProgress() + 1);
                                    tvValue.setText(sbValueDimmer.getProgress() + unity);
                                    touched = true;
                                    incrementationHandler.postDelayed(updateIncrement, 200);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouch(context, device, state, actionPerm);
                                break;
                        }
                        return false;
                    }
                });
            }
            else
            {
                // Without step buttons, brightness changes only by dragging the bar.
                ivDecrement.setVisibility(View.GONE);
                ivIncrement.setVisibility(View.GONE);
            }
        }
        else
        {
            vgContainerDimmer.setVisibility(View.GONE);
        }

        // White
        if (actionPerm.actionValueCWEnabled || actionPerm.actionValueWWEnabled)
        {
            // Shown when either white action is permitted. The shared title takes the WHITE label.
            vgContainerWhite.setVisibility(View.VISIBLE);
            tvTitleCold.setVisibility(View.VISIBLE);
            tvTitleCold.setText(LocaleManager.getLocalizedString("{CLSID-LBL-WHITE}", context).toUpperCase());

            // Row visibility follows the two permissions: when both are permitted both rows show,
            // and when only one is permitted only its row shows.
            if (actionPerm.actionValueCWEnabled && actionPerm.actionValueWWEnabled)
            {
                vgContainerWhiteCold.setVisibility(View.VISIBLE);
                vgContainerWhiteWarm.setVisibility(View.VISIBLE);
            }
            else if (actionPerm.actionValueCWEnabled)
            {
                vgContainerWhiteCold.setVisibility(View.VISIBLE);
                vgContainerWhiteWarm.setVisibility(View.GONE);
            }
            else if (actionPerm.actionValueWWEnabled)
            {
                vgContainerWhiteCold.setVisibility(View.GONE);
                vgContainerWhiteWarm.setVisibility(View.VISIBLE);
            }

            // White Cold
            if (actionPerm.actionValueCWEnabled)
            {
                // Cold bar: the text shows the raw progress, and onStopTrackingTouchWhiteCold
                // sends the value on release.
                sbValueCold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        onStopTrackingTouchWhiteCold(context, device, state, actionPerm);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                        tvValueCold.setText(seekBar.getProgress() + "");
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (!fromUser)
                        {
                            return;
                        }
                        tvValueCold.setText(seekBar.getProgress() + "");
                    }
                });
                // Cold step buttons follow the same isLarge() rule and touch handling as the
                // brightness ones.
                if (((BaseApplication) context.getApplicationContext()).isLarge())
                {
                    ivDecrementCold.setVisibility(View.VISIBLE);
                    ivDecrementCold.setOnClickListener(null);
                    ivDecrementCold.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent)
                        {
                            switch (motionEvent.getAction())
                            {
                                case MotionEvent.ACTION_DOWN:
                                    if (sbValueCold.getProgress() > 0)
                                    {
                                        // Every step button clears the single authorizeRefresh
                                        // flag. A cold white hold therefore also freezes
                                        // brightness, warm white and mask updates until its own
                                        // send completes.
                                        authorizeRefresh = false;
                                        sbValueCold.setProgress(sbValueCold.getProgress() - 1);
                                        tvValueCold.setText(sbValueCold.getProgress() + "");
                                        touchedWhiteCold = true;
                                        incrementationHandlerWhiteCold.postDelayed(updateDecrementWhiteCold, 200);
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    // Ends the cold repeat and schedules a cold send, even when
                                    // ACTION_DOWN took no step.
                                    onStopTrackingTouchWhiteCold(context, device, state, actionPerm);
                                    break;
                            }
                            return false;
                        }
                    });
                    ivIncrementCold.setVisibility(View.VISIBLE);
                    ivIncrementCold.setFocusable(true);
                    ivIncrementCold.setOnClickListener(null);
                    ivIncrementCold.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent)
                        {
                            switch (motionEvent.getAction())
                            {
                                case MotionEvent.ACTION_DOWN:
                                    if (sbValueCold.getProgress() < sbValueCold.getMax())
                                    {
                                        authorizeRefresh = false;
                                        sbValueCold.setProgress(sbValueCold.getProgress() + 1);
                                        tvValueCold.setText(sbValueCold.getProgress() + "");
                                        touchedWhiteCold = true;
                                        incrementationHandlerWhiteCold.postDelayed(updateIncrementWhiteCold, 200);
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    onStopTrackingTouchWhiteCold(context, device, state, actionPerm);
                                    break;
                            }
                            return false;
                        }
                    });
                }
                else
                {
                    ivDecrementCold.setVisibility(View.GONE);
                    ivIncrementCold.setVisibility(View.GONE);
                }
            }

            //White Warm
            if (actionPerm.actionValueWWEnabled)
            {
                // Warm bar: the text shows the raw progress, and onStopTrackingTouchWhiteWarm
                // sends the value on release.
                sbValueWarm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        onStopTrackingTouchWhiteWarm(context, device, state, actionPerm);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                        tvValueWarm.setText(seekBar.getProgress() + "");
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser)
                    {
                        if (!fromUser)
                        {
                            return;
                        }
                        tvValueWarm.setText(seekBar.getProgress() + "");
                    }
                });
                // Warm step buttons follow the same isLarge() rule and touch handling as the
                // brightness ones.
                if (((BaseApplication) context.getApplicationContext()).isLarge())
                {
                    ivDecrementWarm.setVisibility(View.VISIBLE);
                    ivDecrementWarm.setOnClickListener(null);
                    ivDecrementWarm.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent)
                        {
                            switch (motionEvent.getAction())
                            {
                                case MotionEvent.ACTION_DOWN:
                                    if (sbValueWarm.getProgress() > 0)
                                    {
                                        // Clears the shared authorizeRefresh flag, so all
                                        // refreshView updates pause until the warm send completes.
                                        authorizeRefresh = false;
                                        sbValueWarm.setProgress(sbValueWarm.getProgress() - 1);
                                        tvValueWarm.setText(sbValueWarm.getProgress() + "");
                                        touchedWhiteWarm = true;
                                        incrementationHandlerWhiteWarm.postDelayed(updateDecrementWhiteWarm, 200);
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    // Ends the warm repeat and schedules a warm send.
                                    onStopTrackingTouchWhiteWarm(context, device, state, actionPerm);
                                    break;
                            }
                            return false;
                        }
                    });
                    ivIncrementWarm.setVisibility(View.VISIBLE);
                    ivIncrementWarm.setFocusable(true);
                    ivIncrementWarm.setOnClickListener(null);
                    ivIncrementWarm.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent)
                        {
                            switch (motionEvent.getAction())
                            {
                                case MotionEvent.ACTION_DOWN:
                                    if (sbValueWarm.getProgress() < sbValueWarm.getMax())
                                    {
                                        authorizeRefresh = false;
                                        sbValueWarm.setProgress(sbValueWarm.getProgress() + 1);
                                        tvValueWarm.setText(sbValueWarm.getProgress() + "");
                                        touchedWhiteWarm = true;
                                        incrementationHandlerWhiteWarm.postDelayed(updateIncrementWhiteWarm, 200);
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    onStopTrackingTouchWhiteWarm(context, device, state, actionPerm);
                                    break;
                            }
                            return false;
                        }
                    });
                }
                else
                {
                    ivDecrementWarm.setVisibility(View.GONE);
                    ivIncrementWarm.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // With neither white action, the section and its title are hidden. Listeners set by
            // earlier calls stay attached to the hidden bars.
            vgContainerWhite.setVisibility(View.GONE);
            tvTitleCold.setVisibility(View.GONE);
        }
    }

    /**
     * Debounced send of the brightness value. It stops the repeat runnables, reads the bar's
     * progress now, stamps lastSendDimmer and schedules a one-shot Timer task. A later release
     * cancels this timer first, so only the last value within the delay is sent. Example with isOn
     * set: releases at 0 ms and 600 ms replace the first task, and one send of the second value
     * happens near 1600 ms.
     */
    public synchronized void onStopTrackingTouch(final Context context, final IDeviceDescriptor device, final LightingStateHolder state, final LEDActionPermHolder actionPerm)
    {
        // Returns before changing any state when there is no device.
        if (device == null)
        {
            return;
        }
        // Clearing touched and removing both runnables ends any hold-to-repeat, whichever
        // direction was active.
        touched = false;
        if (incrementationHandler != null)
        {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }
        if (incrementationTimer != null)
        {
            incrementationTimer.cancel();
        }
        if (incrementationTimerTask != null)
        {
            incrementationTimerTask.cancel();
        }
        // Read here on the calling thread, so the task sends the value as it was at release and
        // never reads the view from the Timer thread.
        final int progress = sbValueDimmer.getProgress();
        // Stamped at release so refreshView also holds off incoming percentage during the debounce
        // delay.
        lastSendDimmer = System.currentTimeMillis();
        final Timer timer = new Timer();
        // The field keeps the newest timer so that the next release or repeat step can cancel it.
        incrementationTimer = timer;
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run()
            {
                // The timer serves this single task, so its thread ends once the task has run.
                timer.cancel();
                if (context == null)
                {
                    return;
                }
                // set percentage
                executeAction(DevicePropertyEnum.LEDRGB_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args>" + "<Arg><name>" + PropertyValueEnum.PERCENTAGE.toString()
                        + "</name><value>" + progress + "</value></Arg>" + "</Args>");

                // The task runs on the Timer's thread, so the state updates and the view refresh
                // are posted to the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                // The main-thread part restores refresh and derives isOn from the sent value when
                // isOn is tracked: 0 or less means off, anything higher means on. It stores the
                // percentage when the state has one, then redraws. Example: progress 0 sets isOn
                // false and hides the mask, while 35 sets it true.
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // The time is restamped once the value is sent, so the 2990 ms window in
                        // refreshView counts from the actual send.
                        lastSendDimmer = System.currentTimeMillis();
                        authorizeRefresh = true;
                        if (state.isOn != null)
                        {
                            state.isOn = progress <= 0 ? false : true;
                        }
                        if (state.percentage != null)
                        {
                            // Only an existing percentage is replaced; a null stays null, so
                            // refreshView keeps skipping the bar.
                            state.percentage = progress;
                        }
                        state.generateLEDColor();
                        // Runs after authorizeRefresh is true and lastSendDimmer has just been
                        // restamped, so the mask updates while the bar itself is left alone for
                        // 2990 ms.
                        refreshView(context, device, state, actionPerm);
                    }
                });

            }
        };
        // The delay is 1000 ms when state tracks isOn and 200 ms when isOn is null. Releases
        // closer together than that collapse into one send.
        incrementationTimer.schedule(incrementationTimerTask, (state.isOn != null ?1000:200));
    }

    /**
     * Cold white version of onStopTrackingTouch, with its own timer, flag and timestamp. It sends
     * the progress as a COLOR Arg to LEDRGB_VA_CW, and on the main thread stores it in
     * state.whiteCold. It also derives isOn from this value, so releasing cold white at 0 marks
     * the light off even when brightness is above 0.
     */
    public synchronized void onStopTrackingTouchWhiteCold(final Context context, final IDeviceDescriptor device, final LightingStateHolder state, final LEDActionPermHolder actionPerm)
    {
        if (device == null)
        {
            return;
        }
        touchedWhiteCold = false;
        if (incrementationHandlerWhiteCold != null)
        {
            incrementationHandlerWhiteCold.removeCallbacks(updateIncrementWhiteCold);
            incrementationHandlerWhiteCold.removeCallbacks(updateDecrementWhiteCold);
        }
        if (incrementationTimerWhiteCold != null)
        {
            incrementationTimerWhiteCold.cancel();
        }
        if (incrementationTimerTaskWhiteCold != null)
        {
            incrementationTimerTaskWhiteCold.cancel();
        }
        // Read on the calling thread at release, so the Timer task sends exactly that value.
        final int progress = sbValueCold.getProgress();
        // Stamped at release so refreshView leaves the cold bar alone while the send is pending.
        lastSendCold = System.currentTimeMillis();
        final Timer timer = new Timer();
        incrementationTimerWhiteCold = timer;
        incrementationTimerTaskWhiteCold = new TimerTask() {
            @Override
            public void run()
            {
                timer.cancel();
                if (context == null)
                {
                    return;
                }
                // set white cold
                executeAction(DevicePropertyEnum.LEDRGB_VA_CW.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args>" + "<Arg><name>" + PropertyValueEnum.COLOR.toString()
                        + "</name><value>" + progress + "</value></Arg>" + "</Args>");

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Restamped after the send, so the 2990 ms window for the cold bar counts
                        // from here.
                        lastSendCold = System.currentTimeMillis();
                        authorizeRefresh = true;
                        if (state.isOn != null)
                        {
                            state.isOn = progress <= 0 ? false : true;
                        }
                        // A null whiteCold stays null, so refreshView keeps skipping the cold bar.
                        if (state.whiteCold != null)
                        {
                            state.whiteCold = progress;
                        }
                        state.generateLEDColor();
                        refreshView(context, device, state, actionPerm);
                    }
                });
            }
        };
        // Same delay rule as brightness: 1000 ms when isOn is tracked, 200 ms when it is null.
        incrementationTimerWhiteCold.schedule(incrementationTimerTaskWhiteCold, (state.isOn != null ?1000:200));
    }

    /**
     * Warm white version of onStopTrackingTouch. It sends the progress as a COLOR Arg to
     * LEDRGB_VA_WW, stores it in state.whiteWarm on the main thread, and like the other two
     * derives isOn from the sent value.
     */
    public synchronized void onStopTrackingTouchWhiteWarm(final Context context, final IDeviceDescriptor device, final LightingStateHolder state, final LEDActionPermHolder actionPerm)
    {
        if (device == null)
        {
            return;
        }
        touchedWhiteWarm = false;
        if (incrementationHandlerWhiteWarm != null)
        {
            incrementationHandlerWhiteWarm.removeCallbacks(updateIncrementWhiteWarm);
            incrementationHandlerWhiteWarm.removeCallbacks(updateDecrementWhiteWarm);
        }
        if (incrementationTimerWhiteWarm != null)
        {
            incrementationTimerWhiteWarm.cancel();
        }
        if (incrementationTimerTaskWhiteWarm != null)
        {
            incrementationTimerTaskWhiteWarm.cancel();
        }
        // Read at release on the calling thread, so later bar changes do not alter the value
        // already scheduled.
        final int progress = sbValueWarm.getProgress();
        lastSendWarm = System.currentTimeMillis();
        final Timer timer = new Timer();
        incrementationTimerWhiteWarm = timer;
        incrementationTimerTaskWhiteWarm = new TimerTask() {
            @Override
            public void run()
            {
                timer.cancel();
                if (context == null)
                {
                    return;
                }
                // set white warm
                executeAction(DevicePropertyEnum.LEDRGB_VA_WW.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args>" + "<Arg><name>" + PropertyValueEnum.COLOR.toString()
                        + "</name><value>" + progress + "</value></Arg>" + "</Args>");

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Restamped after the send, so the warm bar ignores incoming state for
                        // 2990 ms from here.
                        lastSendWarm = System.currentTimeMillis();
                        authorizeRefresh = true;
                        if (state.isOn != null)
                        {
                            state.isOn = progress <= 0 ? false : true;
                        }
                        if (state.whiteWarm != null)
                        {
                            // Only an existing whiteWarm is replaced; a null stays null.
                            state.whiteWarm = progress;
                        }
                        state.generateLEDColor();
                        refreshView(context, device, state, actionPerm);
                    }
                });
            }
        };
        // Same delay rule as the other sliders. The new timer is already stored in
        // incrementationTimerWhiteWarm, so the next release or warm repeat can cancel it.
        incrementationTimerWhiteWarm.schedule(incrementationTimerTaskWhiteWarm, (state.isOn != null ?1000:200));
    }
}
