package data.scenario;

import android.os.AsyncTask;

import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.xmlparser.GetScenariosParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.scenario.ScenarioDescriptor;

import net.request.BaseRequest;

/**
 * Loads the site's scenarios from the box (ws_get_scenarios, read by GetScenariosParser) and
 * keeps one ScenarioDescriptor per scenario key. ScenarioData's observers are told when the list
 * arrives.
 */
public class ScenarioDataLoader {

    // res/values/ws.xml: ws_get_scenarios
    private static final String WS_GET_SCENARIOS = "GetScenarios";

    private static ScenarioDataLoader instance;

    private Map<String, ScenarioDescriptor> scenarios;
    private boolean loading;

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

    /**
     * Loads the scenario list in the background, unless it is on its way.
     */
    public void loadScenarioList() {
        if (loading) {
            return;
        }
        loading = true;
        new AsyncTask<Void, Void, ArrayList<Scenario>>() {
            @Override
            protected ArrayList<Scenario> doInBackground(Void... voids) {
                ScenarioListRequest request = new ScenarioListRequest();
                request.execute();
                return request.getResults();
            }

            @Override
            protected void onPostExecute(ArrayList<Scenario> list) {
                if (instance != ScenarioDataLoader.this) {
                    return;
                }
                loading = false;
                if (list == null) {
                    return;
                }
                Map<String, ScenarioDescriptor> loaded = new HashMap<>();
                for (Scenario scenario : list) {
                    loaded.put(scenario.getScenario_key(), new ScenarioDescriptor());
                }
                scenarios = loaded;
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DATA_CHANGED);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class ScenarioListRequest extends BaseRequest<ArrayList<Scenario>> {
        @Override
        protected ArrayList<Scenario> process(int timeout) throws Exception {
            GetScenariosParser parser = getWithSession(WS_DOMOBOX_MOBILE, WS_GET_SCENARIOS, "", new GetScenariosParser(), new GetScenariosParser(), timeout);
            return parser.getErrorCode() != null ? null : parser.getScenarios();
        }
    }
}
