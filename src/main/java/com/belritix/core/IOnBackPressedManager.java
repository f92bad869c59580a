package com.belritix.core;

/**
 * An activity that lets one fragment or view take the next Back presses (a Sonos panel, an alarm
 * keypad...). The activity asks the listener first and acts on its answer.
 */
public interface IOnBackPressedManager {

    void setOnBackPressedListener(OnBackPressedListener listener);

    interface OnBackPressedListener {
        OnBackPressedReturnType onBackPressedListener();
    }

    /**
     * CONSUMED: the listener handled Back, the system Back does not run. UNCONSUMED and
     * DO_SYSTEM_BACK_PRESSED: the system Back runs. KEEP leaves the listener in place for the next
     * press, FLUSH drops it.
     */
    enum OnBackPressedReturnType {
        CONSUMED_AND_KEEP,
        CONSUMED_AND_FLUSH,
        UNCONSUMED_AND_KEEP,
        UNCONSUMED_AND_FLUSH,
        DO_SYSTEM_BACK_PRESSED_AND_KEEP
    }
}
