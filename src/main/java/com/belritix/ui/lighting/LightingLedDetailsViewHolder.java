/*
 * Layers the Hue and RGB colour controls on the base LED holder. refreshView pushes device state
 * into the views and refreshViewAction wires listeners according to the permission holder; both
 * first call bindLedView once and then the superclass method. A picked colour goes through
 * previewColor, which updates the state and views, and then through sendColor, which picks the
 * action the permissions allow. Timestamps of the last brightness and colour sends make
 * refreshView leave those views alone for about three seconds. Presets are kept per device key in
 * SharedPreferences, and selectedPreset links a swatch tap to the delete button.
 */
package com.belritix.ui.lighting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ColorPickerBarView;
import com.google.OnPickingColorListener;
import com.belritix.smartlib.business.ui.lighting.LEDDetailsViewHolder;

import holders.lighting.LEDActionPermHolder;
import holders.lighting.LightingStateHolder;

import java.util.ArrayList;
import java.util.List;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceDescriptor;

/**
 * Detail control of an RGB LED strip or a Philips Hue lamp (layout control_led_rgb). It builds on
 * LEDDetailsViewHolder, which binds the same layout and drives on/off, the dimmer and the cold and
 * warm whites of an LED; on top of it come the colour bar sized by the subclass, the hexadecimal
 * colour, the red/green/blue sliders, the saved colour presets, the strip of darker and lighter
 * shades, and the Hue controls (on/off, brightness, colour, colour temperature, scenes and groups).
 * The subclass binds the fields below in initView.
 */
public abstract class LightingLedDetailsViewHolder extends LEDDetailsViewHolder {

    /** Hue brightness runs 1..254, shown on a 0-based slider. */
    private static final int HUE_BRIGHTNESS_MAX = 254;
    /** Hue colour temperature in mireds, warm (500) to cold (153). */
    private static final int HUE_CT_MIN = 153, HUE_CT_MAX = 500;
    /**
     * Name of the SharedPreferences file; each entry's key is a device key and its value is a
     * comma-separated list of hexadecimal colours.
     */
    private static final String PRESETS_PREFERENCES = "led_color_presets";

    protected ViewGroup llOnOffContainer;
    protected Button bOn, bOff;
    protected View vgContainerState;
    protected ImageView ivLamp, ivMask;
    /**
     * The colour bar and the temperature slider built here are added into rlColorPicker and
     * rlTemperaturePicker.
     */
    protected ViewGroup rlColorContainer, rlTemperaturePicker, rlColorPicker;
    protected ViewGroup vgColorControlsContainer, vgColorPresetsContainer, vgPresetContainer, rlColorAdjustContainer, vgColorSliders;
    protected ImageButton bTune, bPalette, bDeletePreset, bAddPreset;
    protected HorizontalScrollView svPreset;
    protected View vColorAdjustM3, vColorAdjustM2, vColorAdjustM1, vColorAdjust0, vColorAdjustP1, vColorAdjustP2, vColorAdjustP3;
    protected TextView tvHexaColor, tvRedValue, tvGreenValue, tvBlueValue;
    protected SeekBar sbRedValue, sbGreenValue, sbBlueValue;
    protected TextView tvTitleDimmer, tvPercentage, tvTitleWhite, tvValueCold, tvValueWarm;
    protected View ibMinus, ibPlus;
    /**
     * llContainerExtra holds the Scenes and Groups buttons and is shown only for Hue devices.
     */
    protected ViewGroup llContainerConsigne, llContainerWhiteCold, llContainerWhiteWarm, llContainerExtra;
    protected SeekBar sbValue, sbValueCold, sbValueWarm;
    protected View vgContainerWhite;
    protected ImageView ivDecrementCold, ivIncrementCold, ivDecrementWarm, ivIncrementWarm;
    protected Button bScenes, bGroups;

    /** Size of the colour bar, worked out by the subclass from the room its screen leaves. */
    protected int colorPickerBarWidthRequested, colorPickerBarHeightRequested;

    /**
     * Makes bindLedView run super.initView only once, however many refreshes follow.
     */
    private boolean ledViewBound = false;
    /**
     * The bar currently inside rlColorPicker; it is replaced when the requested size changes.
     */
    private ColorPickerBarView colorPickerBar;
    /**
     * Created lazily by bindTemperature the first time the colour-temperature permission is
     * present.
     */
    private SeekBar sbTemperature;
    /**
     * Time in milliseconds of the last brightness send, where 0 means none yet; refreshView
     * ignores state brightness for 2990 ms after it.
     */
    private long lastSendBrightness = 0;
    private long lastSendColor = 0;
    /**
     * Colour of the last swatch tapped, or null when there is none; it marks that swatch as
     * selected and is what the delete button removes.
     */
    private Integer selectedPreset = null;

    /**
     * LEDDetailsViewHolder has only its plain constructor, which forwards interactions to the
     * host: the only way its one subclass (passing true) asks for.
     */
    public LightingLedDetailsViewHolder(boolean forwardInteractions) {
        super();
    }

    /**
     * LEDDetailsViewHolder looks its views up by the same ids: it binds them once, from the part of
     * the screen that holds the subclass's views.
     */
    private void bindLedView(Context context) {
        // The flag is set before the search, so the lookup and super.initView happen only on the
        // first call.
        if (ledViewBound) return;
        ledViewBound = true;
        // Climbs from bOn to the nearest ancestor that holds bGroups, sbValueWarm and ivMask, or
        // to the topmost view parent if none holds them all. bOn must already be bound and
        // attached.
        View root = bOn;
        while (root.getParent() instanceof View && !(contains(root, bGroups) && contains(root, sbValueWarm) && contains(root, ivMask))) {
            root = (View) root.getParent();
        }
        // The context is cast to Activity, so any other Context fails here.
        super.initView((Activity) context, root);
        // The colour bar is built here, at the size asked for, instead of LEDDetailsViewHolder's.
        colorInited = true;
    }

    /**
     * Walks up the parents of view and reports whether ancestor is among them, or is view itself.
     * A null view yields true only when ancestor is also null.
     */
    private static boolean contains(View ancestor, View view) {
        for (ViewParent p = view == null ? null : view.getParent(); p != null; p = p.getParent()) {
            if (p == ancestor) return true;
        }
        return view == ancestor;
    }

    private static boolean isHue(IDeviceDescriptor device) {
        // Compares the device class id with PHILIPS_HUE; a null device counts as not Hue.
        return device != null && device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE;
    }

    private static boolean isRgb(LEDActionPermHolder p) {
        // True with the combined RGB permission, the Hue RGB permission, or all three
        // single-channel permissions; two channels alone are not enough. These are the same three
        // cases sendColor handles.
        return p.actionValueRGBEnabled || p.actionHueRGBEnabled || (p.actionValueREnabled && p.actionValueGEnabled && p.actionValueBEnabled);
    }

    @Override
    public void refreshView(final Context context, IDeviceDescriptor device, final LightingStateHolder state, final LEDActionPermHolder actionPerm) {
        // Nothing is drawn before the view is initialised.
        if (!isViewInited()) return;
        bindLedView(context);
        super.refreshView(context, device, state, actionPerm);

        // Brightness is shown only with the Hue permission and a known value, while the user is
        // not dragging, and once 2990 ms have passed since the last send. This keeps a state
        // reported before the box applied the change from pulling the slider back.
        if (actionPerm.actionHueBrightnessEnabled && state.brightness != null && !sbValue.isPressed()
                && (lastSendBrightness == 0 || System.currentTimeMillis() - lastSendBrightness >= 2990)) {
            sbValue.setMax(HUE_BRIGHTNESS_MAX - 1);
            // The slider runs 0..253 and holds brightness minus one; brightness 254 gives progress
            // 253 and "100%", and 127 gives progress 126 and "50%".
            sbValue.setProgress(state.brightness - 1);
            tvPercentage.setText(brightnessText(state.brightness));
        }
        // The colour is rebuilt from the red, green and blue channels; state.color only gates it,
        // under the same 2990 ms hold as brightness.
        if (state.color != null && (lastSendColor == 0 || System.currentTimeMillis() - lastSendColor >= 2990)) {
            showColor(Color.rgb(state.red, state.green, state.blue));
        }
    }

    private static String brightnessText(int brightness) {
        // Percentage of 254, rounded; brightness 1 shows "0%" and 3 shows "1%" (1.18 rounded).
        return Math.round(brightness * 100f / HUE_BRIGHTNESS_MAX) + "%";
    }

    /** Shows a colour in the hexadecimal text, the sliders and the shade strip. */
    private void showColor(int color) {
        // The alpha is dropped and six upper-case hex digits are kept, so 0xFFFF8000 shows
        // "#FF8000".
        if (tvHexaColor != null) tvHexaColor.setText(String.format("#%06X", 0xFFFFFF & color));
        showChannel(sbRedValue, tvRedValue, Color.red(color));
        showChannel(sbGreenValue, tvGreenValue, Color.green(color));
        showChannel(sbBlueValue, tvBlueValue, Color.blue(color));
        View[] shades = {vColorAdjustM3, vColorAdjustM2, vColorAdjustM1, vColorAdjust0, vColorAdjustP1, vColorAdjustP2, vColorAdjustP3};
        for (int i = 0; i < shades.length; i++) {
            // i - 3 maps the seven views in order to steps -3..3, so the middle view shows the
            // colour itself.
            if (shades[i] != null) shades[i].setBackgroundColor(shade(color, i - 3));
        }
    }

    private static void showChannel(SeekBar seekBar, TextView text, int value) {
        // A slider being dragged is left alone so a refresh doesn't fight the user's finger; a
        // missing slider is skipped.
        if (seekBar == null || seekBar.isPressed()) return;
        seekBar.setMax(255);
        seekBar.setProgress(value);
        if (text != null) text.setText(String.valueOf(value));
    }

    /** The colour made darker (step < 0) or paler (step > 0), three steps each way. */
    static int shade(int color, int step) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Each darker step scales the value by a quarter and each paler step scales the saturation
        // by a quarter. Step -2 halves the brightness, step +3 leaves a quarter of the saturation,
        // and step 0 only round-trips through HSV.
        if (step < 0) hsv[2] = hsv[2] * (1f + step / 4f);
        else if (step > 0) hsv[1] = hsv[1] * (1f - step / 4f);
        return Color.HSVToColor(hsv);
    }

    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device, final LightingStateHolder state, final LEDActionPermHolder actionPerm) {
        if (!isViewInited()) return;
        bindLedView(context);
        super.refreshViewAction(context, device, state, actionPerm);

        // Decides both the Hue on/off wiring and whether the scenes and groups buttons show.
        final boolean hue = isHue(device);
        // On / off: LEDRGB_SW for an LED (set up above), LEDHUE_SW for a Hue lamp.
        if (hue) {
            // For a Hue lamp these replace the listeners the superclass put on bOn and bOff.
            bindSwitch(bOn, actionPerm.actionHueOnEnabled, true, context, device, state, actionPerm);
            bindSwitch(bOff, actionPerm.actionHueOffEnabled, false, context, device, state, actionPerm);
        }
        // The on/off row shows if any of the four switch permissions is present, whether LED or
        // Hue.
        boolean onOff = actionPerm.actionOnEnabled || actionPerm.actionOffEnabled || actionPerm.actionHueOnEnabled || actionPerm.actionHueOffEnabled;
        if (llOnOffContainer != null) llOnOffContainer.setVisibility(onOff ? View.VISIBLE : View.GONE);

        // Hue brightness on the dimmer's slider.
        if (actionPerm.actionHueBrightnessEnabled) {
            llContainerConsigne.setVisibility(View.VISIBLE);
            // The dimmer slider is reused with a Hue range of 0..253, one less than the brightness
            // it stands for.
            sbValue.setMax(HUE_BRIGHTNESS_MAX - 1);
            final SeekBar.OnSeekBarChangeListener brightness = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only the label follows the drag; nothing is sent until release.
                    if (fromUser) tvPercentage.setText(brightnessText(progress + 1));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    startInteraction();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Stamped before sending so refreshView holds its brightness update for the
                    // next 2990 ms.
                    lastSendBrightness = System.currentTimeMillis();
                    state.brightness = seekBar.getProgress() + 1;
                    tvPercentage.setText(brightnessText(state.brightness));
                    // Sends the 1..254 brightness as the VALUE argument of LEDHUE_VA_BRIGHTNESS.
                    executeAction(DevicePropertyEnum.LEDHUE_VA_BRIGHTNESS.toString(), DeviceActionEnum.ACTION.toString(), 0,
                            "<Args><Arg><name>" + PropertyValueEnum.VALUE.toString() + "</name><value>" + state.brightness + "</value></Arg></Args>");
                    stopInteraction();
                }
            };
            sbValue.setOnSeekBarChangeListener(brightness);
            // - and + move the slider one shown percent and send it as a drag does.
            View.OnClickListener step = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Progress 126 is brightness 127, shown as 50%; plus makes it 51%, and
                    // round(51 × 2.54 = 129.54) − 1 sets progress 129. At 0%, minus asks for −1,
                    // which SeekBar clamps to 0, that is brightness 1.
                    int percent = Math.round((sbValue.getProgress() + 1) * 100f / HUE_BRIGHTNESS_MAX) + (v == ibPlus ? 1 : -1);
                    sbValue.setProgress(Math.round(percent * HUE_BRIGHTNESS_MAX / 100f) - 1);
                    // Calls the release handler directly, so a step is stored, labelled and sent
                    // exactly as a drag release is.
                    brightness.onStopTrackingTouch(sbValue);
                }
            };
            ibMinus.setOnClickListener(step);
            ibPlus.setOnClickListener(step);
        }

        // Colour: the bar, the sliders, the presets and the shades.
        if (rlColorContainer != null) rlColorContainer.setVisibility(isRgb(actionPerm) || actionPerm.actionHueCTEnabled ? View.VISIBLE : View.GONE);
        // The colour container also shows for colour temperature alone, but the bar only with an
        // RGB permission.
        if (rlColorPicker != null) rlColorPicker.setVisibility(isRgb(actionPerm) ? View.VISIBLE : View.GONE);
        if (isRgb(actionPerm)) {
            bindColorControls(context, device, state, actionPerm);
        }
        if (rlTemperaturePicker != null) {
            rlTemperaturePicker.setVisibility(actionPerm.actionHueCTEnabled ? View.VISIBLE : View.GONE);
            if (actionPerm.actionHueCTEnabled) bindTemperature(context, device);
        }

        // Hue scenes and groups.
        if (llContainerExtra != null) llContainerExtra.setVisibility(hue ? View.VISIBLE : View.GONE);
        if (hue) {
            // The key is captured now; each dialog resolves the device from it when it is opened.
            final String deviceKey = device.getDevice_key();
            bScenes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogFragmentInFullscreen(context, HueSceneListDialog.newInstance(deviceKey));
                }
            });
            bGroups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogFragmentInFullscreen(context, HueGroupListDialog.newInstance(deviceKey));
                }
            });
        }
    }

    private void bindSwitch(Button button, boolean enabled, final boolean on, final Context context, final IDeviceDescriptor device,
                            final LightingStateHolder state, final LEDActionPermHolder actionPerm) {
        // A disabled button also loses its listener, so it cannot send.
        button.setEnabled(enabled);
        button.setOnClickListener(!enabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is updated optimistically only when the on/off state is already known,
                // and redrawn before the switch action is sent.
                if (state.isOn != null) state.isOn = on;
                refreshView(context, device, state, actionPerm);
                executeAction(DevicePropertyEnum.LEDHUE_SW.toString(), (on ? DeviceActionEnum.ON : DeviceActionEnum.OFF).toString(), 0, null);
            }
        });
    }

    private void bindColorControls(final Context context, final IDeviceDescriptor device, final LightingStateHolder state, final LEDActionPermHolder actionPerm) {
        // A size requested by the subclass wins; otherwise the container's measured size is used.
        // That size is 0 before layout, and then no bar is built until a later call.
        int width = colorPickerBarWidthRequested > 0 ? colorPickerBarWidthRequested : rlColorPicker.getWidth();
        int height = colorPickerBarHeightRequested > 0 ? colorPickerBarHeightRequested : rlColorPicker.getHeight();
        // The bar is rebuilt only when missing or when its size changed, and the old one is
        // removed first. It starts at the state colour, or red when that is unknown.
        if (width > 0 && height > 0 && (colorPickerBar == null || colorPickerBar.getLayoutParams().width != width
                || colorPickerBar.getLayoutParams().height != height)) {
            if (colorPickerBar != null) rlColorPicker.removeView(colorPickerBar);
            colorPickerBar = new ColorPickerBarView(context, new ColorPickerBarView.OnColorChangedListener() {
                @Override
                public void colorChanged(int color) {
                    previewColor(color, state);
                }
            }, new OnPickingColorListener() {
                @Override
                public void colorPicked(int color) {
                    sendColor(color, device, state, actionPerm);
                }
            }, state.color != null ? state.color : Color.RED, width, height);
            rlColorPicker.addView(colorPickerBar);
        }

        // One listener serves all three channels; it finds its label by identity and previews the
        // colour made from all three current slider values.
        SeekBar.OnSeekBarChangeListener channels = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                (seekBar == sbRedValue ? tvRedValue : seekBar == sbGreenValue ? tvGreenValue : tvBlueValue).setText(String.valueOf(progress));
                previewColor(Color.rgb(sbRedValue.getProgress(), sbGreenValue.getProgress(), sbBlueValue.getProgress()), state);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startInteraction();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing any channel sends the full colour of all three sliders.
                sendColor(Color.rgb(sbRedValue.getProgress(), sbGreenValue.getProgress(), sbBlueValue.getProgress()), device, state, actionPerm);
                stopInteraction();
            }
        };
        for (SeekBar seekBar : new SeekBar[]{sbRedValue, sbGreenValue, sbBlueValue}) {
            if (seekBar != null) {
                seekBar.setMax(255);
                seekBar.setOnSeekBarChangeListener(channels);
            }
        }

        // The sliders (tune) or the presets (palette), one at a time.
        if (bTune != null && bPalette != null) {
            bTune.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vgColorSliders.setVisibility(View.VISIBLE);
                    vgColorPresetsContainer.setVisibility(View.GONE);
                }
            });
            bPalette.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vgColorSliders.setVisibility(View.GONE);
                    vgColorPresetsContainer.setVisibility(View.VISIBLE);
                }
            });
        }

        View[] shades = {vColorAdjustM3, vColorAdjustM2, vColorAdjustM1, vColorAdjust0, vColorAdjustP1, vColorAdjustP2, vColorAdjustP3};
        for (int i = 0; i < shades.length; i++) {
            final int step = i - 3;
            if (shades[i] == null) continue;
            shades[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shade is taken from the current state colour, not from the tapped view,
                    // so tapping step -1 twice scales the value by 0.75 and then 0.75 again, to
                    // 0.5625.
                    sendColor(shade(Color.rgb(state.red, state.green, state.blue), step), device, state, actionPerm);
                }
            });
        }

        if (vgPresetContainer != null && bAddPreset != null && bDeletePreset != null) {
            final String deviceKey = device.getDevice_key();
            bAddPreset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Integer> presets = readPresets(context, deviceKey);
                    int color = Color.rgb(state.red, state.green, state.blue);
                    // A colour already saved is not added twice; new colours go at the end.
                    if (!presets.contains(color)) presets.add(color);
                    writePresets(context, deviceKey, presets);
                    showPresets(context, device, state, actionPerm);
                }
            });
            bDeletePreset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Integer> presets = readPresets(context, deviceKey);
                    // The Integer object selects List.remove(Object), which removes by colour
                    // value, not by index.
                    if (selectedPreset != null) presets.remove(selectedPreset);
                    selectedPreset = null;
                    writePresets(context, deviceKey, presets);
                    showPresets(context, device, state, actionPerm);
                }
            });
            showPresets(context, device, state, actionPerm);
        }
    }

    /** Shows a colour being chosen, without sending it. */
    private void previewColor(int color, LightingStateHolder state) {
        state.red = Color.red(color);
        state.green = Color.green(color);
        state.blue = Color.blue(color);
        state.generateLEDColor();
        // The mask is tinted only when a colour exists and the lamp is on or its state is unknown.
        if (state.color != null && (state.isOn == null || state.isOn)) {
            ivMask.setVisibility(View.VISIBLE);
            ivMask.setColorFilter(state.color, PorterDuff.Mode.SRC_IN);
        }
        showColor(color);
    }

    /**
     * Sends a colour: one LEDRGB_VA_RGB action (red, green, blue), else one action per channel
     * (LEDRGB_VA_R/G/B), or the Hue lamp's colour action.
     */
    private void sendColor(int color, IDeviceDescriptor device, LightingStateHolder state, LEDActionPermHolder actionPerm) {
        // Nothing is previewed or sent without a device.
        if (device == null) return;
        previewColor(color, state);
        // Stamped so refreshView leaves the colour views alone for the next 2990 ms.
        lastSendColor = System.currentTimeMillis();
        String rgb = "<Arg><name>" + PropertyValueEnum.RED + "</name><value>" + state.red + "</value></Arg>"
                + "<Arg><name>" + PropertyValueEnum.GREEN + "</name><value>" + state.green + "</value></Arg>"
                + "<Arg><name>" + PropertyValueEnum.BLUE + "</name><value>" + state.blue + "</value></Arg>";
        // Sending prefers the combined RGB action, then three per-channel actions, then the Hue
        // action; with none of these, the colour is only previewed.
        if (actionPerm.actionValueRGBEnabled) {
            executeAction(DevicePropertyEnum.LEDRGB_VA_RGB.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args>" + rgb + "</Args>");
        } else if (actionPerm.actionValueREnabled && actionPerm.actionValueGEnabled && actionPerm.actionValueBEnabled) {
            executeAction(DevicePropertyEnum.LEDRGB_VA_R.toString(), DeviceActionEnum.VALUE.toString(), 0, channel(state.red));
            executeAction(DevicePropertyEnum.LEDRGB_VA_G.toString(), DeviceActionEnum.VALUE.toString(), 0, channel(state.green));
            executeAction(DevicePropertyEnum.LEDRGB_VA_B.toString(), DeviceActionEnum.VALUE.toString(), 0, channel(state.blue));
        } else if (actionPerm.actionHueRGBEnabled) {
            executeDeclaredAction(device, "LEDHUE-VA-RGB", "<Args>" + rgb + "</Args>");
        }
    }

    private static String channel(int value) {
        // Each per-channel action carries its one value under the COLOR argument name.
        return "<Args><Arg><name>" + PropertyValueEnum.COLOR + "</name><value>" + value + "</value></Arg></Args>";
    }

    /**
     * Sends the action the device declares on a property that has no DevicePropertyEnum constant
     * (the Hue colour and colour temperature).
     */
    private void executeDeclaredAction(IDeviceDescriptor device, String property, String args) {
        // The first action whose property id equals "CLSID-DEVC-PROP-" plus the name, ignoring
        // case, is sent with its own action id. A device with no such action sends nothing.
        if (device.getActions() == null) return;
        for (IActionDescriptor action : device.getActions()) {
            String prop = action.getProp_clsid_cdata();
            if (prop != null && prop.equalsIgnoreCase("CLSID-DEVC-PROP-" + property)) {
                executeAction(prop, action.getAction_clsid_cdata(), 0, args);
                return;
            }
        }
    }

    /** A slider from warm to cold white (Hue colour temperature, in mireds). */
    private void bindTemperature(Context context, final IDeviceDescriptor device) {
        // Built once, with a range of 0..347 (500 − 153); the listener is rebound on each call so
        // it uses the current device.
        if (sbTemperature == null) {
            sbTemperature = new SeekBar(context);
            sbTemperature.setMax(HUE_CT_MAX - HUE_CT_MIN);
            rlTemperaturePicker.addView(sbTemperature, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        sbTemperature.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startInteraction();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Left is warm (500 mireds), right is cold (153).
                int mireds = HUE_CT_MAX - seekBar.getProgress();
                // Progress 0 sends 500 mireds, 100 sends 400, and 347 sends 153.
                executeDeclaredAction(device, "LEDHUE-VA-CT", "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE + "</name><value>" + mireds + "</value></Arg></Args>");
                stopInteraction();
            }
        });
    }

    private void showPresets(final Context context, final IDeviceDescriptor device, final LightingStateHolder state, final LEDActionPermHolder actionPerm) {
        // The strip is rebuilt from stored preferences on every call, so it always matches what
        // was last written.
        vgPresetContainer.removeAllViews();
        // 40 dp converted to pixels, with a margin of one eighth of that on each side.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (final Integer color : readPresets(context, device.getDevice_key())) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            // Marks as selected the swatch whose colour equals selectedPreset.
            swatch.setSelected(color.equals(selectedPreset));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, 0, size / 8, 0);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPreset = color;
                    sendColor(color, device, state, actionPerm);
                }
            });
            vgPresetContainer.addView(swatch, params);
        }
    }

    /** The colours saved for a device, in the order they were added. */
    static List<Integer> readPresets(Context context, String deviceKey) {
        List<Integer> presets = new ArrayList<>();
        // A missing entry yields "", which splits into one empty piece that is skipped, giving an
        // empty list.
        String saved = context.getSharedPreferences(PRESETS_PREFERENCES, Context.MODE_PRIVATE).getString(deviceKey, "");
        for (String color : saved.split(",")) {
            // Parsed as a long and then cast, because opaque colours are written as eight hex
            // digits such as "ffff8000", which is too large for Integer.parseInt; the cast
            // restores the negative int.
            if (!color.isEmpty()) presets.add((int) Long.parseLong(color, 16));
        }
        return presets;
    }

    private static void writePresets(Context context, String deviceKey, List<Integer> presets) {
        StringBuilder saved = new StringBuilder();
        for (Integer color : presets) {
            if (saved.length() > 0) saved.append(',');
            // toHexString writes the int as unsigned hex, which is the form readPresets parses
            // back.
            saved.append(Integer.toHexString(color));
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PRESETS_PREFERENCES, Context.MODE_PRIVATE).edit();
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.putString(deviceKey, saved.toString()).apply();
    }
}
