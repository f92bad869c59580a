/*
 * Refreshes the scenarios of the selected site using the app's current session. In demo mode they
 * come from a local store. Otherwise the task first requests them with the stored session key, and
 * on an INVALID_SESSION error it retries through the login endpoint and saves the returned token
 * as the new session key. It then flags scenarios referenced by this site's NFC tag files, and
 * merges the list with the local database into stockedScenarios. onPostExecute publishes both
 * lists to the shared login result before calling the listener.
 */
package com.belritix.smartlib.asynchronous;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.belritix.smartlib.R;
import com.belritix.smartlib.db.dao.DEMOScenarioDAL;
import com.belritix.smartlib.db.dao.ScenarioDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.StockedScenario;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.xmlparser.GetScenariosParser;

import data.Session;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************
 *   This task refresh every scenarios associated to the SelectedSite site
 ****************************************/
public class v2_RefreshScenariosTask extends AsyncTask<Void, Void, ArrayList<Scenario>> {

    /**
     * Receives the database-merged list and the raw server list together.
     */
    public interface OnScenariosRefreshedListener {
        public void onScenariosRefreshedListener(ArrayList<StockedScenario> stockedScenarios, ArrayList<Scenario> scenarios);
    }

    private AppCompatActivity activity;
    /**
     * Replaced by the database merge result. It is read in onPostExecute only when no failure
     * occurred.
     */
    private ArrayList<StockedScenario> stockedScenarios;
    private StockedSite selectedSite;
    private OnScenariosRefreshedListener listener = null;
    private boolean failed;

    public v2_RefreshScenariosTask(AppCompatActivity p_activity, StockedSite p_selectedSite) {
        super();

        activity = p_activity;
        stockedScenarios = new ArrayList<>();
        selectedSite = p_selectedSite;

        failed = false;
    }

    public void setOnScenariosRefreshedListener(OnScenariosRefreshedListener eventListener) {
        listener = eventListener;
    }

    @Override
    protected ArrayList<Scenario> doInBackground(Void... params) {
        ArrayList<Scenario> scenarios = null;
        try {

            // Demo mode is read from the session singleton rather than passed in.
            if (Session.getInstance().isDemo()) {
                DEMOScenarioDAL demoScenarioDbAdapter = null;
                try {
                    demoScenarioDbAdapter = new DEMOScenarioDAL(activity);

                    scenarios = demoScenarioDbAdapter.getScenarios();
                } catch (Exception e) {
                    failed = true;
                    e.printStackTrace();
                } finally {
                    if (demoScenarioDbAdapter != null) {
                        demoScenarioDbAdapter.close();
                    }
                }
            } else {
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();

                    GetScenariosParser gsXMLHandler = new GetScenariosParser();

                    //Get the scenarios list
                    String request = NetworkManager.GeneratePrefixUrl(activity, selectedSite.getInternalAccess(), selectedSite.getExternalAccess(), selectedSite.getExternalPort()) +
                            activity.getString(R.string.ws_domobox_mobile) +
                            activity.getString(R.string.ws_get_scenarios) +
                            "?session_key=" + Global.getBaseApplication(activity).getSessionKey();

                    InputStream stream = NetworkManager.HttpsGetInputStream(request, activity);

                    try {
                        sp.parse(stream, gsXMLHandler);
                    } finally {
                        if (stream != null)
                            stream.close();
                    }

                    // test for invalid session error
                    GetScenariosParser getScenariosParser = null;
                    // The comparison ignores case. Any other error code falls through, and the
                    // first handler's scenarios are used.
                    if (gsXMLHandler.getErrorCode() != null && gsXMLHandler.getErrorCode().equalsIgnoreCase("INVALID_SESSION")) {
                        // new try by logging in
                        getScenariosParser = new GetScenariosParser();
                        //Get the scenarios list
                        StringBuilder request2 = new StringBuilder();
                        request2.append(NetworkManager.GeneratePrefixUrl(activity, selectedSite.getInternalAccess(), selectedSite.getExternalAccess(), selectedSite.getExternalPort()) +
                                activity.getString(R.string.ws_domobox_mobile) +
                                activity.getString(R.string.ws_login_scenarios));

                        // The retry authenticates with the site and user keys, and adds the
                        // password only when it is non-empty.
                        request2.append("?site_key=" + selectedSite.getSiteKey());
                        request2.append("&user_key=" + selectedSite.getUser_key());

                        if (selectedSite.getPassword() != null && selectedSite.getPassword().length() > 0)
                            request2.append("&password=" + Uri.encode(selectedSite.getPassword()));

                        InputStream stream2 = NetworkManager.HttpsGetInputStream(request2.toString(), activity);

                        try {
                            sp.parse(stream2, getScenariosParser);
                        } finally {
                            if (stream2 != null)
                                stream2.close();
                        }

                    }

                    // update session key if needed
                    if (getScenariosParser != null && getScenariosParser.getToken() != null) {
                        Global.getBaseApplication(activity).setSessionKey(getScenariosParser.getToken());
                    }

                    // The retry's list replaces the first one whenever a retry happened, even if
                    // it is empty.
                    if (getScenariosParser != null) {
                        scenarios = getScenariosParser.getScenarios();
                    } else {
                        scenarios = gsXMLHandler.getScenarios();
                    }

                    // Flag the scenarios linked to an NFC tag of this site
                    ArrayList<Scenario> nfc_scenarios = new ArrayList<>();
                    // Every file in the app's files directory whose name starts with the NFC
                    // prefix is read as JSON. Its array under the nfc_values key is checked:
                    // element 2 is matched case-insensitively against the site key, and element 7
                    // builds a Scenario for comparison.
                    for (File file : activity.getFilesDir().listFiles()) {
                        if (file.getName().startsWith(activity.getString(R.string.nfc_file_prefix))) {
                            JSONObject file_line = new JSONObject(Global.returnFileContent(activity, file.getName()));

                            JSONArray array = file_line.getJSONArray(activity.getString(R.string.nfc_values));

                            if (array.getString(2).equalsIgnoreCase(selectedSite.getSiteKey())) {
                                nfc_scenarios.add(new Scenario(array.getString(7)));
                            }
                        }

                    }

                    // Matching relies on Scenario.equals, so an NFC entry flags a scenario only if
                    // the two compare equal.
                    for (Scenario scenario : scenarios) {
                        if (nfc_scenarios.contains(scenario)) {
                            scenario.setNfc(true);
                        }
                    }

                } catch (Exception e) {
                    failed = true;
                    e.printStackTrace();
                }
            }

            // The database merge is skipped after any network, parse or NFC failure.
            if (failed) {
                return null;
            } else {
                ScenarioDAL scenarioDAL = null;
                try {
                    //On ajoute les scénarios trouvés dans la BD
                    scenarioDAL = new ScenarioDAL(activity);
                    // Merges the fetched scenarios with the rows stored under this site's ID. A
                    // failure here also suppresses the callback.
                    stockedScenarios = scenarioDAL.getAllScenarioWithProcessing(selectedSite.getSiteID(), scenarios);
                } catch (Exception exception) {
                    failed = true;
                    exception.printStackTrace();
                }

                // The DAL is null only if its constructor threw.
                if (scenarioDAL != null)
                    scenarioDAL.close();
            }

        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        }

        return scenarios;
    }

    @Override
    protected void onPostExecute(final ArrayList<Scenario> scenarios) {

        // Both lists are stored in the shared singleton before the listener runs, so code reached
        // from the callback sees the new values.
        if (!failed) {
            ResourcesSingleton.getInstance().getLoginResult().setStockedScenarios(stockedScenarios);
            ResourcesSingleton.getInstance().getLoginResult().setScenarios(scenarios);
        }

        if (!failed && this.listener != null)
            this.listener.onScenariosRefreshedListener(stockedScenarios, scenarios);
    }
}
