/*
 * Logs the app into a stored site on a background thread and passes a LoginResult, together with
 * the same site object, to a listener. onPreExecute can show a progress dialog and makes the site
 * the application's current site. doInBackground then handles sites keyed "DEMO" from local tables
 * only. For other sites it may first refresh the external address from the Easylife service, then
 * checks version compatibility and fetches login infos, trying JSON first and falling back to XML.
 * After a session key is obtained it builds room picture URLs, flags NFC scenarios, loads
 * visiophones into VisioData and fetches a missing UUID. onPostExecute closes the dialog and calls
 * the listener, whose result is null on cancellation or unexpected failure.
 */
package com.belritix.smartlib.asynchronous;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.DEMODeviceDAL;
import com.belritix.smartlib.db.dao.DEMORoomDAL;
import com.belritix.smartlib.db.dao.DEMOScenarioDAL;
import com.belritix.smartlib.db.dao.GlobalZoneDAL;
import com.belritix.smartlib.db.dao.ScenarioDAL;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.db.dao.ZoneDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.AlertLog;
import com.belritix.smartlib.model.GlobalZone;
import com.belritix.smartlib.model.LoginInfosDescriptor;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.StockedScenario;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.StockedZone;
import com.belritix.smartlib.xmlparser.GetSessionKeyParser;
import com.belritix.smartlib.xmlparser.GetUuidParser;

import core.LocaleManager;

import data.Session;
import data.visio.VisioData;
import data.visio.request.GetConfigurationRequest;
import data.visio.request.VisioParametersParser;
import data.visio.request.WSVisiophoneListRequest;

import helpers.LargeSoundLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.camera.Visiophone;
import model.group.GroupDescriptor;
import model.update.Easylife;

import net.ServiceFactory;
import net.business.coreservices.model.CoreServicesSOAPResponseEnvelope;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Response;

import ws.WSError;

/**
 * No parameters and no progress values; the result is a LoginResult that is either an error (built
 * with true and an error code) or the loaded site data.
 */
public class LoginToSiteTask extends AsyncTask<Void, Void, LoginResult> {

    private static Logger log = LoggerFactory.getLogger(LoginToSiteTask.class);
    /**
     * Set from System.nanoTime() just before the version check; only used to log how many
     * milliseconds the check took.
     */
    private long creationTimestamp;

    /**
     * Callback run on the UI thread from onPostExecute. The site passed back is the task's own
     * instance, which this task may have changed (external address, port, UUID).
     */
    public interface OnLoggedToSiteListener {
        void onLoggedToSiteListener(LoginResult loginResult, StockedSite stockedSite);
    }

    /**
     * Defaults to true; only the four-argument constructor can turn the progress dialog off.
     */
    private boolean createDialog = true;
    /**
     * Stays null when createDialog is false, which is why onPostExecute checks it before
     * cancelling.
     */
    private ProgressDialog progressDialog;
    private OnLoggedToSiteListener listener;
    private StockedSite stockedSite;
    private BaseApplication baseApplication;
    private Context context;


    /**
     * The context is used for the dialog, string resources, package info, the DAOs and the files
     * directory, so it must stay valid until the task ends.
     */
    public LoginToSiteTask(BaseApplication baseApplication, Context context, StockedSite stockedSite) {
        this.baseApplication = baseApplication;
        this.context = context;
        this.stockedSite = stockedSite;
    }

    public LoginToSiteTask(BaseApplication baseApplication, Context context, StockedSite stockedSite, boolean createDialog) {
        this.baseApplication = baseApplication;
        this.context = context;
        this.stockedSite = stockedSite;
        this.createDialog = createDialog;
    }

    /**
     * Read only in onPostExecute, so it must be set before the task finishes; with no listener the
     * result is dropped after being logged.
     */
    public void setOnLoggedToSiteListener(OnLoggedToSiteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog is up before any network call
        // starts.
        if (createDialog) {
            progressDialog = new ProgressDialog(context, R.style.Belritix_Dialog_Alert);
            progressDialog.setTitle(R.string.common_loading_title);
            progressDialog.setMessage(context.getString(R.string.common_loading_content));
            progressDialog.show();
        }

        // The site becomes current before any login work, even if the login later fails.
        if (baseApplication != null) {
            baseApplication.setCurrentSite(stockedSite);
        }
    }

    @Override
    protected LoginResult doInBackground(Void... aVoid) {
        // An already-cancelled task returns at once without network or database work; a cancelled
        // AsyncTask delivers to onCancelled, not onPostExecute.
        if (isCancelled()) {
            return null;
        }

        // Stays 0 for "DEMO" sites and when the server answers INCOMPATIBLE_APPLICATION; any other
        // non-zero value ends the task at the version check below.
        int version = 0;

        // Shared by the Easylife refresh and the UUID step; each of those blocks closes it and
        // resets it to null so the final finally does not close it again.
        SiteDAL siteDAL = null;

        // "DEMO" sites skip the Easylife refresh and the version check and go straight to the
        // local data further down.
        if (stockedSite.getSiteKey() != null && stockedSite.getSiteKey().equals("DEMO")) {

        } else {
            // The Easylife refresh runs only for remote access on a site with Easylife enabled and
            // a non-empty UUID. Any failure is logged and ignored, and the login goes on with the
            // stored address.
            if (Session.getInstance().isRemoteAccess() && stockedSite.getEasyLifeEnabled() && stockedSite.getUuid() != null && !stockedSite.getUuid().isEmpty()) {
                Call<Easylife> call = ServiceFactory.getEasylifeClient().getParams(stockedSite.getUuid());

                try {
                    Response<Easylife> easyLifeResponse = call.execute();
                    // The reply is used only if it is successful with a body that has an IP and a
                    // non-zero HTTPS port; otherwise the stored external access stays unchanged.
                    if (easyLifeResponse.isSuccessful() && easyLifeResponse.body() != null && easyLifeResponse.body().ip != null && easyLifeResponse.body().port_https != null && easyLifeResponse.body().port_https != 0) {

                        log.debug("Easylife updated : {}", easyLifeResponse.body().ip);
                        stockedSite.setExternalAccess(easyLifeResponse.body().ip);
                        // The numeric port is stored as text, for example 443 becomes "443".
                        stockedSite.setExternalPort(easyLifeResponse.body().port_https == null ? null : "" + easyLifeResponse.body().port_https);

                        siteDAL = new SiteDAL(context);
                        // A site ID above 0 means the site is already a saved row; an unsaved site
                        // is only updated in memory.
                        if (stockedSite.getSiteID() > 0) {
                            siteDAL.update(stockedSite);
                        }
                    }
                } catch (Exception e) {
                    log.error("Exception", e);
                } finally {
                    if (siteDAL != null) {
                        siteDAL.close();
                        siteDAL = null;
                    }
                }
            }

            try {
                log.debug("Try connection on {} {}", stockedSite.getLabel(), Session.getInstance().getNetworkAccessType());

                // Starts the timer for the "Connected in" log.
                creationTimestamp = System.nanoTime();

                // Drops any suffix from the first dash on, for example "3.2.1-beta" becomes
                // "3.2.1"; a dash at index 0 is kept because index must be above 0.
                String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                int index = currentVersion.indexOf("-");
                if (index > 0) {
                    currentVersion = currentVersion.substring(0, index);
                }

                // Encodes the version as major*10000 + minor*100 + patch, with upper-case letters
                // removed from the patch, so "3.2.15B" gives 30000 + 200 + 15 = 30215 and a
                // two-part "3.2" gives 30200. A non-numeric part throws, and the outer catch turns
                // that into an error result.
                String[] versionNumbers = currentVersion.split("\\.");
                int versionInt = 0;
                if (versionNumbers.length == 3) {
                    versionInt = (100 * 100 * Integer.parseInt(versionNumbers[0])) + (100 * Integer.parseInt(versionNumbers[1])) + (Integer.parseInt(versionNumbers[2].replaceAll("[A-Z]+", "")));
                } else {
                    versionInt = (100 * 100 * Integer.parseInt(versionNumbers[0])) + (100 * Integer.parseInt(versionNumbers[1]));
                }

                // The platform name and the encoded version go to the core services version check;
                // the reply decides whether login goes on.
                Call<CoreServicesSOAPResponseEnvelope> callCheckVersion = ServiceFactory.getCoreServicesClient().checkVersion("ANDROID", versionInt, 88);
                Response<CoreServicesSOAPResponseEnvelope> response = callCheckVersion.execute();

                // Starts from HTTP success; a success body that does not parse as a number is
                // turned into incompatible below.
                boolean isVersionCompatible = response.isSuccessful();

                String errorCode = null;
                // On an HTTP failure the error code is read from the SOAP envelope in the error
                // body with the Simple XML Persister; if that parsing fails, errorCode stays null.
                if (!response.isSuccessful()) {
                    if (response == null || response.errorBody() == null) {
                        errorCode = null;
                    } else {
                        try {
                            errorCode = new Persister().read(CoreServicesSOAPResponseEnvelope.class, response.errorBody().byteStream()).getErrorCode();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On success the check value is parsed as an int; a non-numeric value marks
                    // the site incompatible with a null error code, so the task then returns an
                    // error.
                    try {
                        version = Integer.parseInt(response.body().getCheckVersionValue());
                    } catch (NumberFormatException nfe) {
                        isVersionCompatible = false;
                    }
                }

                // Only INCOMPATIBLE_APPLICATION lets the login continue, with version reset to 0.
                // Any other failure returns an error result carrying the code, which may be null.
                if (!isVersionCompatible) {
                    if ("INCOMPATIBLE_APPLICATION".equals(errorCode)) {
                        version = 0;
                    } else {
                        return new LoginResult(true, errorCode);
                    }
                }

                // Nanoseconds are turned into milliseconds, so 250,000,000 ns logs as 250ms.
                long diff = (System.nanoTime() - creationTimestamp) / 1000000L;
                log.debug("Connected in {}ms, version={}", diff, version);
            } catch (Exception e) {
                e.printStackTrace();
                return new LoginResult(true, null);
            }
        }

        // A successful check with a non-zero value ends the task here without logging in: the
        // result holds empty device, group and scenario lists plus that value.
        if (version != 0) {
            ArrayList<DeviceDescriptor> deviceDescriptorArrayList = new ArrayList<>();
            ArrayList<GroupDescriptor> groupDescriptorArrayList = new ArrayList<>();
            ArrayList<Scenario> scenarioArrayList = new ArrayList<>();
            return new LoginResult(null, null, null, null, null, null, deviceDescriptorArrayList, groupDescriptorArrayList, scenarioArrayList, null, version);
        }

        // Login Infos
        String sessionKey = null;

        // Filled either by the JSON login or by the XML fallback; loginInfosDescriptor left null
        // is what sends the code down the XML path.
        LoginInfosDescriptor loginInfosDescriptor = null;
        List<Room> roomArrayList = null;
        List<Scenario> scenarioArrayList = null;
        List rightList = null;
        // Created only for non-"DEMO" sites and reused for both the XML login and the UUID
        // request.
        SAXParser saxParser = null;
        try {
            if (stockedSite.getSiteKey() != null && stockedSite.getSiteKey().equals("DEMO")) {

            } else {
                String boxVersion;
                // An unsuccessful reply stores "none" as the box version; an exception here goes
                // to the outer catch and the task returns null.
                Call<CoreServicesSOAPResponseEnvelope> callVersion = ServiceFactory.getCoreServicesClient().getVersion();
                Response<CoreServicesSOAPResponseEnvelope> response = callVersion.execute();
                if (response.isSuccessful()) {
                    boxVersion = response.body().getVersionValue();
                } else {
                    boxVersion = "none";
                }

                // Checked after the first blocking call so a cancel stops the task before the
                // login request.
                if (isCancelled()) {
                    return null;
                }

                // The box version and the device's default language are stored in the Session
                // singleton before the login request.
                Session.getInstance().setBoxVersion(boxVersion);
                // Saving current supported device language (Default)
                Session.getInstance().setLang_clsid_deft(Locale.getDefault().getLanguage());

                LocaleManager localeManager = new LocaleManager(baseApplication);

                // JSON login: the password is added only when non-empty and is URL-encoded. Any
                // exception, including a null descriptor, clears the descriptor so the XML request
                // below is tried.
                try {
                    // Open and read the JSON LoginInfos response
                    InputStream iStream = NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(baseApplication, stockedSite.getInternalAccess(), stockedSite.getExternalAccess(), stockedSite.getExternalPort()) + context.getString(R.string.ws_domobox_mobile_rest) + context.getString(R.string.ws_login_login_infos)
                            + "?site_key=" + stockedSite.getSiteKey() + "&user_key=" + stockedSite.getUser_key()
                            + ((stockedSite.getPassword() == null || stockedSite.getPassword().length() <= 0) ? "" : "&password=" + Uri.encode(stockedSite.getPassword())), context);

                    InputStreamReader inputStreamReader = new InputStreamReader(iStream);

                    Gson gson = new Gson();
                    try {
                        // The reader is closed in the finally even if Gson fails, and the failure
                        // still reaches the catch below.
                        loginInfosDescriptor = gson.fromJson(inputStreamReader, LoginInfosDescriptor.class);
                    } finally {
                        inputStreamReader.close();
                    }
                    String errorCode = loginInfosDescriptor.getCode();
                    String errorMessage = loginInfosDescriptor.getMessage();

                    // A EULA error is returned at once with its code, without trying the XML
                    // fallback.
                    if ("EULA_ERROR".equals(errorCode)) {
                        return new LoginResult(true, errorCode);
                    }

                    // May be null or empty; that case is turned into an INVALID_SESSION error
                    // after both login paths.
                    sessionKey = loginInfosDescriptor.getSession_key();
                    // Rooms, scenarios and rights sit in optional wrapper objects, so each list
                    // stays null when its wrapper is missing.
                    if (loginInfosDescriptor.getRooms() != null) {
                        roomArrayList = loginInfosDescriptor.getRooms().getRoom();
                    }

                    if (loginInfosDescriptor.getScenarios() != null) {
                        scenarioArrayList = loginInfosDescriptor.getScenarios().getScenario();
                    }

                    if (loginInfosDescriptor.getRights() != null) {
                        rightList = loginInfosDescriptor.getRights().getRight();
                    }

                    // Removes entries from the end while the last room key is empty or is GROUPS,
                    // CAMERAS or CONSO, ignoring case. [A, B, GROUPS, CAMERAS] becomes [A, B], but
                    // [GROUPS, A] is unchanged because it stops at the first real room.
                    if (roomArrayList != null && roomArrayList.size() > 0) {
                        Room room = roomArrayList.size() > 0 ? roomArrayList.get(roomArrayList.size() - 1) : null;
                        while (room != null && (TextUtils.isEmpty(room.getRoom_key()) || room.getRoom_key().equalsIgnoreCase("GROUPS")
                                || room.getRoom_key().equalsIgnoreCase("CAMERAS") || room.getRoom_key().equalsIgnoreCase("CONSO"))) {
                            roomArrayList.remove(roomArrayList.size() - 1);
                            room = roomArrayList.size() > 0 ? roomArrayList.get(roomArrayList.size() - 1) : null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Falls back to the XML LoginInfos request below
                    loginInfosDescriptor = null;
                }
            }

            // Parser
            if (stockedSite.getSiteKey() != null && stockedSite.getSiteKey().equals("DEMO")) {
                // "DEMO" branch: everything comes from local DAOs and the task returns here, so
                // the NFC, visiophone and UUID steps never run for it.
                ArrayList<StockedScenario> scenarios = null;
                ArrayList<Room> rooms = null;
                ArrayList<AlertLog> alertLogs = null;
                ArrayList<GlobalZone> globalZones = null;
                ArrayList<StockedZone> zones = null;

                // Rooms
                try {
                    // Rooms, demo scenarios, processed scenarios and alert logs share one try, so
                    // a failure leaves that value and all later values in this block null.
                    DEMORoomDAL demoRoomDAL = new DEMORoomDAL(context);
                    rooms = demoRoomDAL.getRooms();
                    demoRoomDAL.close();

                    DEMOScenarioDAL demoScenarioDAL = new DEMOScenarioDAL(context);
                    scenarioArrayList = demoScenarioDAL.getScenarios();
                    demoScenarioDAL.close();

                    ScenarioDAL scenarioDAL = new ScenarioDAL(context);
                    // The demo scenarios read just above are passed in with the site ID to build
                    // the stored scenarios.
                    scenarios = scenarioDAL.getAllScenarioWithProcessing(stockedSite.getSiteID(), scenarioArrayList);
                    scenarioDAL.close();

                    DEMODeviceDAL demoDeviceDAL = new DEMODeviceDAL(context);
                    alertLogs = demoDeviceDAL.getAllAlertLogs();
                    demoDeviceDAL.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Global Zone
                GlobalZoneDAL globalZoneDAL = null;
                // Global zones have their own try with a finally close, so their failure does not
                // affect the zone lookup below.
                try {
                    globalZoneDAL = new GlobalZoneDAL(context);
                    globalZones = globalZoneDAL.getAllGlobalZoneBySite(stockedSite.getSiteID());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (globalZoneDAL != null) {
                        globalZoneDAL.close();
                    }
                }
                // Zone
                ZoneDAL zoneDAL = null;

                try {
                    zoneDAL = new ZoneDAL(context);
                    // The cast needs the DAO to return an ArrayList; a ClassCastException is
                    // caught and zones stays null.
                    zones = (ArrayList<StockedZone>) zoneDAL.getAllZoneBySite(stockedSite.getSiteID());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (zoneDAL != null) {
                        zoneDAL.close();
                    }
                }

                // Version is still 0 here because "DEMO" skips the version check; the device,
                // group and scenario lists are empty.
                return new LoginResult(globalZones, zones, rooms, scenarios, scenarioArrayList, alertLogs, new ArrayList<DeviceDescriptor>(), new ArrayList<GroupDescriptor>(), new ArrayList<Scenario>(), null, version);
            } else {
                // XML login: used only when the JSON attempt left the descriptor null. It calls
                // the ws_domobox_mobile path instead of the REST path, with the same query
                // parameters.
                saxParser = SAXParserFactory.newInstance().newSAXParser();

                if (loginInfosDescriptor == null) {
                    GetSessionKeyParser getSessionKeyParser = new GetSessionKeyParser();

                    try {
                        saxParser.parse(NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(baseApplication, stockedSite.getInternalAccess(), stockedSite.getExternalAccess(), stockedSite.getExternalPort()) + context.getString(R.string.ws_domobox_mobile) + context.getString(R.string.ws_login_login_infos) + "?site_key=" + stockedSite.getSiteKey() + "&user_key=" + stockedSite.getUser_key() + ((stockedSite.getPassword() == null || stockedSite.getPassword().length() <= 0) ? "" : "&password=" + Uri.encode(stockedSite.getPassword())), context), getSessionKeyParser);

                        sessionKey = getSessionKeyParser.getSessionKey();
                        roomArrayList = getSessionKeyParser.getRooms();
                        scenarioArrayList = getSessionKeyParser.getScenarios();
                        rightList = getSessionKeyParser.getRights();
                    } catch (SocketTimeoutException ste) {
                        // Fallback to public connection
                        try {
                            // Timeout fallback: the network type is checked to decide whether a
                            // second attempt is made.
                            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            NetworkInfo mEthernet = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

                            // The retry happens only on Wi-Fi or Ethernet, when the Wi-Fi external
                            // access flag is not already set and the site has external access,
                            // port and internal access. Otherwise the session key stays empty and
                            // the task returns INVALID_SESSION.
                            if ((mWifi != null && mWifi.isConnected()) || (mEthernet != null && mEthernet.isConnected())) {
                                if (!baseApplication.isWifiExternalAccess() && stockedSite.getExternalAccess() != null && stockedSite.getExternalAccess().length() > 0 && stockedSite.getExternalPort() != null && stockedSite.getExternalPort().length() > 0 && stockedSite.getInternalAccess() != null && stockedSite.getInternalAccess().length() > 0) {
                                    // The flag is set before the retry, and the URL is built with
                                    // the same arguments, so the second request differs only
                                    // through this flag. A failed retry resets it to false.
                                    baseApplication.setWifiExternalAccess(true);

                                    saxParser.parse(NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(baseApplication, stockedSite.getInternalAccess(), stockedSite.getExternalAccess(), stockedSite.getExternalPort()) + context.getString(R.string.ws_domobox_mobile) + context.getString(R.string.ws_login_login_infos) + "?site_key=" + stockedSite.getSiteKey() + "&user_key=" + stockedSite.getUser_key() + ((stockedSite.getPassword() == null || stockedSite.getPassword().length() <= 0) ? "" : "&password=" + Uri.encode(stockedSite.getPassword())), context), getSessionKeyParser);

                                    sessionKey = getSessionKeyParser.getSessionKey();
                                    roomArrayList = getSessionKeyParser.getRooms();
                                    scenarioArrayList = getSessionKeyParser.getScenarios();
                                    rightList = getSessionKeyParser.getRights();
                                }
                            }
                        } catch (Exception e1) {
                            baseApplication.setWifiExternalAccess(false);
                            e1.printStackTrace();
                            return new LoginResult(true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new LoginResult(true, null);
                    }
                }
            }

            // Covers both paths: a missing session key from JSON or XML ends the task with an
            // INVALID_SESSION error.
            if (TextUtils.isEmpty(sessionKey)) {
                return new LoginResult(true, WSError.ErrorCode.INVALID_SESSION.toString());
            } else {
                log.debug("Logged in");
            }

            // Stored in the application before the picture URLs and the later requests are built.
            baseApplication.setSessionKey(sessionKey);

            // Each room picture URL has the site prefix, the new session key and the room's
            // picture key, and asks for the MOBILE size.
            if (roomArrayList != null) {
                for (Room room : roomArrayList) {
                    room.setPicture_url(NetworkManager.GeneratePrefixUrl(baseApplication, stockedSite.getInternalAccess(), stockedSite.getExternalAccess(), stockedSite.getExternalPort()) + "DomoBox/Picture/GetTrueContent?session_key=" + sessionKey + "&picture_key=" + room.getPicture_key() + "&size_dtyp=MOBILE");
                }
            }

            // NFC tags are JSON files in the app's files directory whose names start with the NFC
            // prefix. In each file's array, index 2 is the site key and index 7 builds a Scenario.
            // A malformed file throws into the outer catch, and the task returns null.
            ArrayList<Scenario> nfcScenarios = new ArrayList<>();
            File dir = context.getFilesDir();
            for (File file : dir.listFiles()) {
                if (file.getName().startsWith(context.getString(R.string.nfc_file_prefix))) {
                    JSONObject json = new JSONObject(Global.returnFileContent(context, file.getName()));

                    JSONArray tagValues = json.getJSONArray(context.getString(R.string.nfc_values));
                    String site_key = tagValues.getString(2);

                    if (site_key.equalsIgnoreCase(stockedSite.getSiteKey())) {
                        Scenario nfcScenario = new Scenario(tagValues.getString(7));
                        nfcScenarios.add(nfcScenario);
                    }
                }
            }

            if (scenarioArrayList != null) {
                for (Scenario scenario : scenarioArrayList) {
                    // contains relies on Scenario.equals, so a scenario is flagged when it equals
                    // one built from a matching tag.
                    if (nfcScenarios.contains(scenario)) {
                        scenario.setNfc(true);
                    }
                }
            }

            // Scenario
            ArrayList<StockedScenario> scenarios = null;
            // Not inside its own try: a DAO failure here goes to the outer catch and the task
            // returns null.
            ScenarioDAL scenarioDAL = new ScenarioDAL(context);
            scenarios = scenarioDAL.getAllScenarioWithProcessing(stockedSite.getSiteID(), scenarioArrayList);
            scenarioDAL.close();

            // Zone
            ArrayList<StockedZone> zones = null;
            ZoneDAL zoneDAL = null;
            try {
                // A zone failure is logged and leaves zones null; the login result is still built.
                zoneDAL = new ZoneDAL(context);
                zones = (ArrayList<StockedZone>) zoneDAL.getAllZoneBySite(stockedSite.getSiteID());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (zoneDAL != null) {
                    zoneDAL.close();
                }
            }

            // Built before the visiophone and UUID steps, so neither of them changes what the
            // listener gets; visiophones go to VisioData instead.
            LoginResult loginResult = new LoginResult(zones, roomArrayList, scenarios, scenarioArrayList, null, rightList, version);

            log.debug("SIP");
            // The visiophone list is read with getResults() right after execute() returns; null
            // results leave an empty list.
            WSVisiophoneListRequest request = new WSVisiophoneListRequest();
            request.execute();

            ArrayList<Visiophone> visiophoneArrayList = new ArrayList<>();

            boolean haveProxy = false;
            boolean haveP2P = false;

            if (request.getResults() != null) {
                List<String> sounds = new ArrayList<>();
                // Visiophones of one model ID get their configuration fetched to find a sound key;
                // all others only set the P2P or PROXY flags from their type.
                for (Visiophone visiophone : (ArrayList<Visiophone>) request.getResults()) {
                    if (visiophone.getModelClsid() != null && visiophone.getModelClsid().equals("CLSID-VISIO-MODL-MOBOTIX-T24S")) {
                        GetConfigurationRequest configurationRequest = new GetConfigurationRequest(visiophone.getVisioKey());
                        configurationRequest.execute();

                        if (configurationRequest.getResults() != null) {
                            VisioParametersParser visioParametersParser = new VisioParametersParser();
                            try {
                                String soundKey = visioParametersParser.parse(new StringReader(configurationRequest.getResults()));

                                visiophone.setSound_key(soundKey);
                                // The sounds list makes each distinct sound key download once per
                                // task, even if several visiophones share it.
                                if (soundKey != null && !sounds.contains(soundKey)) {
                                    sounds.add(soundKey);
                                    LargeSoundLoader.downloadSoundNCache(baseApplication, soundKey);
                                }
                            } catch (XmlPullParserException e) {
                                // A parse failure is logged and the visiophone is still added,
                                // with no new sound key.
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (visiophone.getType() != null && visiophone.getType().equals("P2P")) {
                            haveP2P = true;
                        }
                        if (visiophone.getType() != null && visiophone.getType().equals("PROXY")) {
                            haveProxy = true;
                        }
                    }
                    // Every visiophone is added, whether or not its configuration or sound key
                    // could be read.
                    visiophoneArrayList.add(visiophone);
                }
            }

            // Replaces the shared VisioData list and flags with this site's values, even when the
            // list is empty.
            VisioData.getInstance().setVisiophone(visiophoneArrayList);
            VisioData.getInstance().setHaveP2PVisiophone(haveP2P);
            VisioData.getInstance().setHaveProxyVisiophone(haveProxy);

            // Get UUID For easylife
            log.debug("SIP {}", stockedSite.getUuid());
            // A cancel here skips the UUID request; a cancelled task does not get its result
            // passed to onPostExecute.
            if (isCancelled()) {
                return null;
            }
            // The UUID is fetched only when missing. Any failure is logged and the login result is
            // still returned.
            if (stockedSite.getUuid() == null) {
                try {
                    GetUuidParser uuidParser = new GetUuidParser();
                    StringBuilder request2 = new StringBuilder();

                    // Local access uses plain HTTP on the internal host at port 8080 with a 5000
                    // timeout argument; remote access uses HTTPS on the external host and port.
                    if (Session.getInstance().isLocalAccess()) {
                        request2.append("http://" + stockedSite.getInternalAccess() + ":8080/" + context.getString(R.string.ws_domobox_account) + context.getString(R.string.ws_get_uuid));

                        System.out.println("OUT --> " + request2.toString());

                        InputStream iStream = NetworkManager.HttpsGetInputStream(request2.toString(), context, 5000);

                        saxParser.parse(iStream, uuidParser);

                        String uuid = uuidParser.getUuidResponse();

                        if (siteDAL == null) {
                            siteDAL = new SiteDAL(context);
                        }

                        // The parser's value is stored as is, even if it is null, and it is saved
                        // only for sites that already have a row.
                        stockedSite.setUuid(uuid);

                        if (stockedSite.getSiteID() > 0) {
                            siteDAL.update(stockedSite);
                        }
                    } else {
                        request2.append("https://" + stockedSite.getExternalAccess() + ":" + stockedSite.getExternalPort() + "/" + context.getString(R.string.ws_domobox_account) + context.getString(R.string.ws_get_uuid));

                        System.out.println("OUT --> " + request2.toString());

                        saxParser.parse(NetworkManager.HttpsGetInputStream(request2.toString(), context), uuidParser);
                        String uuid = uuidParser.getUuidResponse();

                        if (siteDAL == null) {
                            siteDAL = new SiteDAL(context);
                        }

                        stockedSite.setUuid(uuid);

                        if (stockedSite.getSiteID() > 0) {
                            siteDAL.update(stockedSite);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // A local timeout is retried once over HTTPS on the internal host at port
                    // 8443; a remote timeout is only logged.
                    if (Session.getInstance().isLocalAccess()) {
                        try {
                            GetUuidParser uuidParser = new GetUuidParser();
                            StringBuilder request2 = new StringBuilder();

                            request2.append("https://" + stockedSite.getInternalAccess() + ":8443/" + context.getString(R.string.ws_domobox_account) + context.getString(R.string.ws_get_uuid));

                            System.out.println("OUT --> " + request2.toString());

                            InputStream iStream = NetworkManager.HttpsGetInputStream(request2.toString(), context, 5000);

                            saxParser.parse(iStream, uuidParser);

                            String uuid = uuidParser.getUuidResponse();

                            if (siteDAL == null) {
                                siteDAL = new SiteDAL(context);
                            }

                            stockedSite.setUuid(uuid);

                            if (stockedSite.getSiteID() > 0) {
                                siteDAL.update(stockedSite);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } else {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (siteDAL != null) {
                        siteDAL.close();
                        siteDAL = null;
                    }
                }
            }

            return loginResult;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Covers exits where the DAL is still open, for example a failure thrown inside the
            // UUID block's finally path.
            if (siteDAL != null) {
                siteDAL.close();
            }
        }

        return null;
    }

    /**
     * Runs on the UI thread. loginResult may be null or an error result, and listeners must handle
     * both.
     */
    @Override
    protected void onPostExecute(LoginResult loginResult) {
        // A failure while cancelling the dialog is logged and ignored so the listener is still
        // called.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        log.debug("SIP onPostExecute {}", listener == null);

        if (listener != null) {
            listener.onLoggedToSiteListener(loginResult, stockedSite);
        }
    }

}
