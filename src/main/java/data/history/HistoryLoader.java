package data.history;

/**
 * Loader of HistoryData. Nothing asks it to load yet: it only takes part in the dashboard's
 * clear() and reset() of all the loaders.
 */
public class HistoryLoader {

    private static HistoryLoader instance;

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
