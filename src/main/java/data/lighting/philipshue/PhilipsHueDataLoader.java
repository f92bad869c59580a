package data.lighting.philipshue;

/**
 * Loader of PhilipsHueData. Nothing asks it to load yet: it only takes part in the
 * dashboard's clear() and reset() of all the loaders.
 */
public class PhilipsHueDataLoader {

    /**
     * Forgets what was loaded: nothing yet.
     */
    public static synchronized void clear() {
    }

    /**
     * Discards the loader's state: none yet.
     */
    public static synchronized void reset() {
    }
}
