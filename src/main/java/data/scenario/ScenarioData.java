package data.scenario;

import data.BaseData;

/**
 * Observable side of the scenarios ScenarioDataLoader holds: a change to one of them is told to
 * the observers with DATA_CHANGED.
 */
public class ScenarioData extends BaseData {

    public static final String DATA_CHANGED = "ScenarioData.DATA_CHANGED";

    private static ScenarioData instance;

    public static synchronized ScenarioData getInstance() {
        if (instance == null) {
            instance = new ScenarioData();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }
}
