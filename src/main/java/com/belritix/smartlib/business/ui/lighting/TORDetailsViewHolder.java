/*
 * Drives the detail view of an on/off device: initView caches the toggle image, the two buttons
 * and the root view, then marks the holder as initialised. refreshView picks a content description
 * and image for the toggle from the device's class id and the isOn or isOpened flag.
 * refreshViewAction enables or hides the controls from the permission holder and attaches click
 * handlers that pick a TOR_SW action, flip the shared state holder at once, post a refreshView
 * onto the root view, then call executeAction. Both refresh methods do nothing until
 * isViewInited() reports true.
 */
package com.belritix.smartlib.business.ui.lighting;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belritix.model.device.DeviceTypeDisplayEnum;
import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.lighting.LightingStateHolder;
import holders.lighting.TORActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceDescriptor;

public class TORDetailsViewHolder extends DetailsViewHolder<LightingStateHolder, TORActionPermHolder> {

    /**
     * Public and not final, so getLayout_resId returns whatever this field holds at the moment it
     * is called.
     */
    public int layout_resId = R.layout.control_toggle;
    private ImageView ivToggle;
    /**
     * findViewById returns null when the layout has no view with that id, so every use of bOn and
     * bOff is null-checked.
     */
    public Button bOn;
    public Button bOff;
    /**
     * Kept so the click handlers can post a deferred refreshView onto this view's message queue.
     */
    private View mainView;

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }


    /**
     * Must run before either refresh method, which both bail out while the view is not marked
     * initialised.
     */
    @Override
    public void initView(Activity activity, View v) {
        mainView = v;

        ivToggle = (ImageView) v.findViewById(R.id.ivToggle);
        bOn = (Button) v.findViewById(R.id.led_powerOn);
        bOff = (Button) v.findViewById(R.id.led_powerOff);

        // Set last, so a refresh can never reach ivToggle before the lookups above have assigned
        // it.
        setViewInited();
    }

    /**
     * Returns without changes when the device or its class id is null; stateHolder is dereferenced
     * without a check, so callers must pass a non-null holder.
     */
    @Override
    public void refreshView(final Context c, IDeviceDescriptor device, LightingStateHolder stateHolder, TORActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }

        // Device type
        DeviceTypeEnum type = null;
        if (device != null) {
            type = device.getDevc_clsid();
        }
        if (type == null) {
            return;
        }

        // State
        boolean state = false;
        // isOn is a nullable Boolean; unboxing null would throw, so an unknown state is shown as
        // off.
        if (stateHolder.isOn != null) {
            state = stateHolder.isOn;
        }
        // Only ELECTROVANNE and the default branch read this flag; every other case uses state
        // alone.
        boolean opened = false;
        if (stateHolder.isOpened != null) {
            opened = stateHolder.isOpened;
        }
        // Each case takes a content-description string and an image from a pair keyed by the same
        // flag, e.g. CUMULUS with isOn true shows cumulus_on_detail and the Eteindre string.
        switch (type) {
            case ECLAIRAGE:
                ivToggle.setContentDescription(c.getString(state ? R.string.common_eteindre_lumiere : R.string.common_allumer_lumiere));
                ivToggle.setImageResource(state ? R.drawable.light_eco_on : R.drawable.light_eco_off);
                break;

            case PRISES_ELECTRIQUES:
                ivToggle.setContentDescription(c.getString(state ? R.string.common_eteindre_prise : R.string.common_allumer_prise));
                ivToggle.setImageResource(state ? R.drawable.prise_on : R.drawable.prise_off);
                break;

            case PORTE_ELECTRIQUE:
                ivToggle.setContentDescription(c.getString(state ? R.string.common_fermer_porte : R.string.common_ouvrir_porte));
                ivToggle.setImageResource(state ? R.drawable.porte_open : R.drawable.porte_closed);
                break;

            // This type is driven by isOpened, not isOn, so a valve whose holder only fills
            // isOpened still shows the correct image.
            case ELECTROVANNE:
                ivToggle.setContentDescription(c.getString(opened ? R.string.common_fermer_vanne : R.string.common_ouvrir_vanne));
                ivToggle.setImageResource(opened ? R.drawable.electrovanne_on : R.drawable.electrovanne_off);
                break;

            case CUMULUS:
                ivToggle.setContentDescription(state ? c.getString(R.string.Eteindre) : c.getString(R.string.Allumer));
                ivToggle.setImageResource(state ? R.drawable.cumulus_on_detail : R.drawable.cumulus_off_detail);
                break;

            case PLANCHER_CHAUFFANT:
                ivToggle.setContentDescription(state ? c.getString(R.string.Eteindre) : c.getString(R.string.Allumer));
                ivToggle.setImageResource(state ? R.drawable.plancher_chauffant_on_detail : R.drawable.plancher_chauffant_off_detail);
                break;

            case FILTRATION_PISCINE:
                ivToggle.setContentDescription(c.getString(state ? R.string.common_eteindre_filtration : R.string.common_allumer_filtration));
                ivToggle.setImageResource(state ? R.drawable.device_filtre_a_sable_on : R.drawable.device_filtre_a_sable_off);
                break;

            case ELECTROLYSEUR:
                ivToggle.setContentDescription(c.getString(state ? R.string.eteindre_electrolyseur : R.string.allumer_electrolyseur));
                ivToggle.setImageResource(state ? R.drawable.device_electrolyseur_on : R.drawable.device_electrolyseur_off);
                break;

            // Both types share the same strings and images.
            case RADIATEUR:
            case VANNE_KIEBACK_N_PETER:
                ivToggle.setContentDescription(c.getString(state ? R.string.eteindre_radiateur : R.string.allumer_radiateur));
                ivToggle.setImageResource(state ? R.drawable.device_radiateur_on : R.drawable.device_radiateur_off);
                break;

            case DESHUMIDIFICATEUR:
                ivToggle.setContentDescription(c.getString(state ? R.string.eteindre_deshumidificateur : R.string.allumer_deshumidificateur));
                ivToggle.setImageResource(state ? R.drawable.device_deshumidificateur_on : R.drawable.device_deshumidificateur_off);
                break;

            case SECHE_SERVIETTE:
                ivToggle.setContentDescription(c.getString(state ? R.string.eteindre_seche_serviettes : R.string.allumer_seche_serviettes));
                ivToggle.setImageResource(state ? R.drawable.device_seche_serviettes_on : R.drawable.device_seche_serviettes_off);
                break;

            case CONTRE_COURANT:
                ivToggle.setContentDescription(c.getString(state ? R.string.eteindre_contre_courant: R.string.allumer_contre_courant));
                ivToggle.setImageResource(state ? R.drawable.device_nage_contre_courant_on : R.drawable.device_nage_contre_courant_off);
                break;
            case CHAUDIERE:
                ivToggle.setContentDescription(c.getString(state ? R.string.eteindre_chaudiere : R.string.allumer_chaudiere));
                ivToggle.setImageResource(state ? R.drawable.device_chaudiere_on : R.drawable.device_chaudiere_off);
                break;

            // Types without their own case get their images from DeviceTypeDisplayEnum, shown as
            // on when either flag is true; e.g. isOn null and isOpened true gives
            // getResIdOnOpened(). The content description is left as it was.
            default:
                DeviceTypeDisplayEnum deviceEnum = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(device.getDevc_clsid());
                ivToggle.setImageResource((state || opened)  ? deviceEnum.getResIdOnOpened() : deviceEnum.getResIdOffClosed());
                break;
        }
    }

    /**
     * The click handlers capture these final parameters, so later clicks read and modify the same
     * stateHolder and actionPermHolder instances that were passed in here.
     */
    @Override
    public void refreshViewAction(final Context c, final IDeviceDescriptor device, final LightingStateHolder stateHolder, final TORActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }

        // Actions permissions
        if (!actionPermHolder.actionToggleEnabled && !actionPermHolder.actionOnEnabled && !actionPermHolder.actionOffEnabled
                && !actionPermHolder.actionOpenEnabled && !actionPermHolder.actionCloseEnabled) {
            // Reached only when all five permission flags are false: the image is disabled and
            // both buttons are hidden.
            ivToggle.setEnabled(false);
            if (bOn != null) {
                bOn.setVisibility(View.GONE);
            }
            if (bOff != null) {
                bOff.setVisibility(View.GONE);
            }
        } else {
            if (bOn != null) {
                // The label comes from LocaleManager for this key rather than from a string
                // resource.
                bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", c));
                bOn.setVisibility(View.VISIBLE);
                // Enabled when any action that can switch the device on is allowed: toggle, on or
                // open.
                bOn.setEnabled(actionPermHolder.actionToggleEnabled || actionPermHolder.actionOnEnabled || actionPermHolder.actionOpenEnabled);
                bOn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceTypeEnum type = null;
                        if (device != null) {
                            type = device.getDevc_clsid();
                        }
                        if (type == null) {
                            return;
                        }
                        String strPropName;
                        String strAction = null;
                        // Property and action names
                        strPropName = DevicePropertyEnum.TOR_SW.toString();
                        // Same test as the enabled state above. The priority is ON, then OPEN,
                        // then TOGGLE; e.g. with toggle and open both allowed, OPEN is sent.
                        if (actionPermHolder.actionToggleEnabled || actionPermHolder.actionOnEnabled || actionPermHolder.actionOpenEnabled) {
                            if (actionPermHolder.actionOnEnabled) {
                                strAction = DeviceActionEnum.ON.toString();
                            } else if (actionPermHolder.actionOpenEnabled) {
                                strAction = DeviceActionEnum.OPEN.toString();
                            } else {
                                strAction = DeviceActionEnum.TOGGLE.toString();
                            }
                            // Update holder
                            if (strAction != null) {
                                // Optimistic update: only the first non-null flag among isOn,
                                // isOpened and isLocked is set, so the UI shows the new state
                                // before the device answers. If all three are null, the action is
                                // still sent but nothing changes.
                                if (stateHolder.isOn != null) {
                                    stateHolder.isOn = true;
                                } else if (stateHolder.isOpened != null) {
                                    stateHolder.isOpened = true;
                                } else if (stateHolder.isLocked != null) {
                                    stateHolder.isLocked = true;
                                }
                            }
                        }
                        if (strAction != null) {
                            // The posted refresh runs after this handler returns, so executeAction
                            // below is called before the redraw that shows the updated holder.
                            mainView.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView(c, device, stateHolder, actionPermHolder);
                                }
                            });
                            // Sends the TOR_SW property with index 0 and a null value.
                            executeAction(strPropName, strAction, 0, null);
                        }
                    }
                });
            }
            if (bOff != null) {
                bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", c));
                bOff.setVisibility(View.VISIBLE);
                // Mirror of the on button: enabled when toggle, off or close is allowed.
                bOff.setEnabled(actionPermHolder.actionToggleEnabled || actionPermHolder.actionOffEnabled || actionPermHolder.actionCloseEnabled);
                bOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceTypeEnum type = null;
                        if (device != null) {
                            type = device.getDevc_clsid();
                        }
                        if (type == null) {
                            return;
                        }
                        String strPropName;
                        String strAction = null;
                        // Property and action names
                        strPropName = DevicePropertyEnum.TOR_SW.toString();
                        // The priority is OFF, then CLOSE, then TOGGLE, matching the enabled test
                        // for this button.
                        if (actionPermHolder.actionToggleEnabled || actionPermHolder.actionOffEnabled || actionPermHolder.actionCloseEnabled) {
                            if (actionPermHolder.actionOffEnabled) {
                                strAction = DeviceActionEnum.OFF.toString();
                            } else if (actionPermHolder.actionCloseEnabled) {
                                strAction = DeviceActionEnum.CLOSE.toString();
                            } else {
                                strAction = DeviceActionEnum.TOGGLE.toString();
                            }
                            // Update holder
                            if (strAction != null) {
                                // Clears the first non-null flag in the same order as the on
                                // button, so the pair always acts on the same field.
                                if (stateHolder.isOn != null) {
                                    stateHolder.isOn = false;
                                } else if (stateHolder.isOpened != null) {
                                    stateHolder.isOpened = false;
                                } else if (stateHolder.isLocked != null) {
                                    stateHolder.isLocked = false;
                                }
                            }
                        }
                        if (strAction != null) {
                            mainView.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView(c, device, stateHolder, actionPermHolder);
                                }
                            });
                            executeAction(strPropName, strAction, 0, null);
                        }
                    }
                });
            }
            // Re-enabled here because an earlier call with no permissions may have disabled it.
            ivToggle.setEnabled(true);
            // Unlike the buttons, the image chooses its direction from the current holder state,
            // so one tap alternates between on and off.
            ivToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceTypeEnum type = null;
                    if (device != null) {
                        type = device.getDevc_clsid();
                    }
                    if (type == null) {
                        return;
                    }
                    String strPropName;
                    String strAction = null;
                    // Property and action names
                    strPropName = DevicePropertyEnum.TOR_SW.toString();
                    // Treated as on if any of the three flags is non-null and true; e.g. isOn
                    // false with isOpened true still counts as on and sends OFF, CLOSE or TOGGLE.
                    if ((stateHolder.isOn != null && stateHolder.isOn) || (stateHolder.isOpened != null && stateHolder.isOpened) || (stateHolder.isLocked != null && stateHolder.isLocked)) { // already ON, can be switched OFF
                        if (actionPermHolder.actionToggleEnabled || actionPermHolder.actionOffEnabled || actionPermHolder.actionCloseEnabled) {
                            if (actionPermHolder.actionOffEnabled) {
                                strAction = DeviceActionEnum.OFF.toString();
                            } else if (actionPermHolder.actionCloseEnabled) {
                                strAction = DeviceActionEnum.CLOSE.toString();
                            } else {
                                strAction = DeviceActionEnum.TOGGLE.toString();
                            }
                            // Update holder
                            if (strAction != null) {
                                if (stateHolder.isOn != null) {
                                    stateHolder.isOn = false;
                                } else if (stateHolder.isOpened != null) {
                                    stateHolder.isOpened = false;
                                } else if (stateHolder.isLocked != null) {
                                    stateHolder.isLocked = false;
                                }
                            }
                        }
                    } else if ((stateHolder.isOn != null && !stateHolder.isOn) || (stateHolder.isOpened != null && !stateHolder.isOpened) || (stateHolder.isLocked != null && !stateHolder.isLocked)) { // already OFF, can be switched ON
                        // Reached when no flag is true but at least one is non-null and false; it
                        // picks the switch-on action with the same ON, OPEN, TOGGLE priority as
                        // the on button.
                        if (actionPermHolder.actionToggleEnabled || actionPermHolder.actionOnEnabled || actionPermHolder.actionOpenEnabled) {
                            if (actionPermHolder.actionOnEnabled) {
                                strAction = DeviceActionEnum.ON.toString();
                            } else if (actionPermHolder.actionOpenEnabled) {
                                strAction = DeviceActionEnum.OPEN.toString();
                            } else {
                                strAction = DeviceActionEnum.TOGGLE.toString();
                            }
                            // Update holder
                            if (strAction != null) {
                                if (stateHolder.isOn != null) {
                                    stateHolder.isOn = true;
                                } else if (stateHolder.isOpened != null) {
                                    stateHolder.isOpened = true;
                                } else if (stateHolder.isLocked != null) {
                                    stateHolder.isLocked = true;
                                }
                            }
                        }
                    } else { // use Toggle to handle state
                        // All three flags are null, so the direction is unknown: only TOGGLE can
                        // be sent, and the holder is left unchanged.
                        if (actionPermHolder.actionToggleEnabled) {
                            strAction = DeviceActionEnum.TOGGLE.toString();
                        }
                    }
                    // A null action means no permitted action matches that direction; then nothing
                    // is sent and no refresh is posted.
                    if (strAction != null) {
                        mainView.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshView(c, device, stateHolder, actionPermHolder);
                            }
                        });
                        executeAction(strPropName, strAction, 0, null);
                    }
                }
            });
        }
    }
}
