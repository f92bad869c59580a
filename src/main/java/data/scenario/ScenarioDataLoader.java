package data.scenario;

import java.util.Map;

import model.scenario.ScenarioDescriptor;

/**
 * Keeps one ScenarioDescriptor per scenario key of the site, once a list is loaded. Nothing loads
 * one yet: the dashboard's favourite task finds none, and reset() takes part in the dashboard's
 * reset of the loaders.
 */
public class ScenarioDataLoader {

    private static ScenarioDataLoader instance;

    private Map<String, ScenarioDescriptor> scenarios;

    public static synchronized ScenarioDataLoader getInstance() {
        if (instance == null) {
            instance = new ScenarioDataLoader();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    public boolean isScenarioListLoaded() {
        return scenarios != null;
    }

    /**
     * @return the scenario, null when it is not in the loaded list
     */
    public ScenarioDescriptor getScenario(String scenarioKey) {
        return scenarios == null ? null : scenarios.get(scenarioKey);
    }
}
