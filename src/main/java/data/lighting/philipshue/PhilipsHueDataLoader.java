package data.lighting.philipshue;

/**
 * Loader of PhilipsHueData. Nothing asks it to load yet: it only takes part in the
 * dashboard's clear() and reset() of all the loaders.
 */
public class PhilipsHueDataLoader {

    private static PhilipsHueDataLoader instance;

    /**
     * Forgets what was loaded.
     */
    public static synchronized void clear() {
        instance = null;
    }

    /**
     * Discards the singleton.
     */
    public static synchronized void reset() {
        instance = null;
    }
}
