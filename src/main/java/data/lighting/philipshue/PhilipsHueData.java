package data.lighting.philipshue;

import data.BaseData;

/**
 * Data of the Philips Hue screens. No screen reads it yet: it only takes part in the
 * dashboard's clear() and reset() of all the data singletons.
 */
public class PhilipsHueData extends BaseData {

    private static PhilipsHueData instance;

    /**
     * Drops the observers.
     */
    public static synchronized void clear() {
        if (instance != null) {
            instance.deleteObservers();
        }
    }

    /**
     * Discards the singleton.
     */
    public static synchronized void reset() {
        instance = null;
    }
}
