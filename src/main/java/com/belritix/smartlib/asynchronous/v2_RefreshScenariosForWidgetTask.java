/*
 * Loads the scenario list of one stored site on a background thread, for a caller that supplies
 * its own context and network access type. In DEMO mode the list comes from a local demo store.
 * Otherwise the task logs in through a web-service URL built from the site's keys and optional
 * password, and parses the XML reply with a SAX handler. It then asks a core-services endpoint for
 * a version value and uses it to build a LocaleManager that translates labels containing a brace.
 * Any caught exception sets a shared flag, and the listener is called on the UI thread only when
 * that flag is still false.
 */
package com.belritix.smartlib.asynchronous;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.belritix.smartlib.R;
import com.belritix.smartlib.db.dao.DEMOScenarioDAL;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.xmlparser.GetScenariosParser;

import core.LocaleManager;

import data.Session;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.ServiceFactory;
import net.business.coreservices.model.CoreServicesSOAPResponseEnvelope;

import retrofit2.Response;

/***************************************
 *   This task refresh every scenarios associated to the SelectedSite site
 ****************************************/
public class v2_RefreshScenariosForWidgetTask extends AsyncTask<Void, Void, ArrayList<Scenario>> {

    private Context context;
    /**
     * Selects the demo store or the network path, and REMOTE also forces the external host for the
     * version request.
     */
    private Session.NetworkAccessType networkAccess;
    private StockedSite selectedSite;
    private OnScenariosRefreshedListener listener = null;
    /**
     * Set by any caught exception. Once it is true, the result is null and the listener is not
     * called.
     */
    private boolean failed;

    public v2_RefreshScenariosForWidgetTask(Context p_context, Session.NetworkAccessType p_networkAccess, StockedSite p_selectedSite) {
        super();

        context = p_context;
        networkAccess = p_networkAccess;
        selectedSite = p_selectedSite;
        failed = false;
    }

    public void setOnScenariosRefreshedListener(OnScenariosRefreshedListener eventListener) {
        listener = eventListener;
    }

    @Override
    protected ArrayList<Scenario> doInBackground(Void... params) {
        // Stays null if the demo store throws before returning a list.
        ArrayList<Scenario> scenarios = null;
        try {

            if (networkAccess == Session.NetworkAccessType.DEMO) {
                DEMOScenarioDAL demoScenarioDbAdapter = null;
                try {
                    demoScenarioDbAdapter = new DEMOScenarioDAL(context);

                    scenarios = demoScenarioDbAdapter.getScenarios();
                } catch (Exception e) {
                    failed = true;
                    e.printStackTrace();
                } finally {
                    // The adapter is null only when its constructor threw, so an opened store is
                    // closed even if getScenarios fails.
                    if (demoScenarioDbAdapter != null) {
                        demoScenarioDbAdapter.close();
                    }
                }
            } else {
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();

                    GetScenariosParser gsXMLHandler = new GetScenariosParser();

                    // Get the scenarios list
                    StringBuilder url = new StringBuilder();
                    // The URL is the generated prefix followed by the web-service root and the
                    // login-scenarios action, all read from resources.
                    url.append(
                            // Build the prefix of the URL
                            NetworkManager.GeneratePrefixUrl(
                                    networkAccess,
                                    selectedSite.getInternalAccess(),
                                    selectedSite.getExternalAccess(),
                                    selectedSite.getExternalPort()) +
                                    // ws root
                                    context.getString(R.string.ws_domobox_mobile) +
                                    // get scenarios action
                                    context.getString(R.string.ws_login_scenarios));

                    url.append("?site_key=" + selectedSite.getSiteKey());
                    url.append("&user_key=" + selectedSite.getUser_key());

                    // The password parameter is sent only when it is non-null and non-empty, and
                    // Uri.encode percent-escapes reserved characters in it.
                    if (selectedSite.getPassword() != null && selectedSite.getPassword().length() > 0)
                        url.append("&password=" + Uri.encode(selectedSite.getPassword()));

                    InputStream stream = NetworkManager.HttpsGetInputStream(url.toString(), context);

                    // Closing in finally releases the stream even when parsing throws, and the
                    // exception still reaches the catch below.
                    try {
                        sp.parse(stream, gsXMLHandler);
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                    }

                    scenarios = gsXMLHandler.getScenarios();

                    // récupération de la version (varuna ou pas)
                    String baseUrl = "https://" + selectedSite.getInternalAccess() + ":8443/";

                    if ((networkAccess == Session.NetworkAccessType.REMOTE) ||
                            (selectedSite.getInternalAccess() == null)) {
                        baseUrl = "https://" + selectedSite.getExternalAccess() + ":" + Integer.parseInt(selectedSite.getExternalPort()) + "/";
                    }

                    // Runs synchronously on this background thread, and network errors surface as
                    // exceptions caught below.
                    Response<CoreServicesSOAPResponseEnvelope> response = ServiceFactory.getCoreServicesClient(baseUrl).getVersion().execute();

                    // "none" is kept when the version call does not succeed, and it is still
                    // passed to the LocaleManager.
                    String versionValue = "none";
                    if (response.isSuccessful()) {
                        versionValue = response.body().getVersionValue();
                    }

                    // récupération de la traduction
                    LocaleManager localeManager = new LocaleManager(context, false, versionValue, baseUrl, Locale.getDefault().getLanguage());

                    // Labels are translated only when the manager holds entries. Only labels
                    // containing "{" are treated as keys and replaced, and other labels stay as
                    // the server sent them.
                    if(localeManager.size() > 0) {
                        for (Scenario sce : scenarios) {
                            if ((sce.getLabel() != null) && (sce.getLabel().contains("{"))) {
                                sce.setLabel(localeManager.getString(sce.getLabel(), null));
                            }
                        }
                    }

                } catch (Exception e) {
                    failed = true;
                    e.printStackTrace();
                }
            }

            // Any inner failure turns the result into null, even if some scenarios were read.
            return failed ? null : scenarios;
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        }

        // Reached only when an exception escapes the inner try blocks.
        return scenarios;
    }

    @Override
    protected void onPostExecute(final ArrayList<Scenario> scenarios) {
        // On failure no callback happens, so callers get no signal that the refresh ended.
        if (!failed && this.listener != null)
            this.listener.onScenariosRefreshedListener(scenarios);
    }

    public interface OnScenariosRefreshedListener {
        public void onScenariosRefreshedListener(ArrayList<Scenario> scenarios);
    }
}
