package data.history;

import data.BaseData;

/**
 * Data of the history screens. No screen reads it yet: it only takes part in the dashboard's
 * clear() and reset() of all the data singletons.
 */
public class HistoryData extends BaseData {

    private static HistoryData instance;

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
