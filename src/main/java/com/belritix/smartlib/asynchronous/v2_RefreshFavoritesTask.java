/*
 * Loads the favorite devices, groups and scenarios of a site on a background thread and passes
 * them to one listener on the UI thread. In demo mode the favorite keys come from the local
 * favorite store, and each descriptor is read from the demo tables. Otherwise the keys are joined
 * into one bookmarks request. If the server reports an invalid session, a second login-bookmarks
 * request is sent. Thermoregulation, alarm and ambiance-thermostat devices then get extra data
 * from one request per device. doInBackground writes the result fields and onPostExecute reads
 * them, so the listener only sees data when no exception was thrown.
 */
package com.belritix.smartlib.asynchronous;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.DEMODeviceDAL;
import com.belritix.smartlib.db.dao.DEMOGroupDAL;
import com.belritix.smartlib.db.dao.DEMOScenarioDAL;
import com.belritix.smartlib.db.dao.DeviceDAL;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.db.dao.GroupDAL;
import com.belritix.smartlib.db.dao.ScenarioDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.StockedGroup;
import com.belritix.smartlib.model.StockedScenario;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.smartlib.xmlparser.GetAlarmPropertiesParser;
import com.belritix.smartlib.xmlparser.GetBookmarksParser;
import com.belritix.smartlib.xmlparser.GetOPENAmbiancesObjectListParser;

import data.Session;
import data.device.request.GetProtocolRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.device.AlarmProperty;
import model.device.Ambiance;
import model.device.DeviceTypeEnum;
import model.group.GroupDescriptor;

/**
 * Produces no progress or result value. All output travels through the fields below, which the
 * listener receives in a single callback.
 */
public class v2_RefreshFavoritesTask extends AsyncTask<Void, Void, Void> {

    /**
     * Serves as the Context for every DAL, string resource lookup, network call and
     * base-application lookup in the task.
     */
    private AppCompatActivity activity = null;
    /**
     * Cleared before the work starts and set when any exception escapes it. When true, the
     * listener is not called.
     */
    private boolean failed;

    /**
     * Only set in the non-demo path, from whichever bookmarks parser supplied the data. In demo
     * mode it stays false.
     */
    private boolean haveStateChanged = false;

    /**
     * Never read by the task itself. It is handed to the listener unchanged.
     */
    private boolean first;
    /**
     * Descriptors for the favorites, built from the demo tables or taken from the bookmarks
     * response.
     */
    private ArrayList<DeviceDescriptor> favoriteDevicesArray = null;
    private ArrayList<GroupDescriptor> favoriteGroupArray = null;
    private ArrayList<Scenario> favoriteScenariosArray = null;

    /**
     * Locally stored records matching the favorite device keys, loaded through DeviceDAL in both
     * modes.
     */
    private List<StockedDevice> stokedDevices = null;

    private List<StockedGroup> stockedGroups = null;

    private List<StockedScenario> stockedScenario = null;

    /**
     * Used for the local stored-record queries. In the non-demo path the favorite keys are looked
     * up with the site id of the application's current site.
     */
    private long siteId;

    /**
     * Stays null unless set, in which case results are computed but never delivered.
     */
    private OnDeviceRefreshedListener listener = null;

    /**
     * Receives both the locally stored records and the descriptors for the favorites, plus the
     * flag passed in at construction and the state-change flag.
     */
    public interface OnDeviceRefreshedListener
    {
        void onDeviceRefreshedListener(boolean first, List<StockedDevice> stockedDevice, List<StockedGroup> stockedGroup, List<StockedScenario> stockedScenario, ArrayList<DeviceDescriptor> deviceDescriptorArray, ArrayList<GroupDescriptor> groupDescriptorArray, ArrayList<Scenario> scenarioArray,boolean haveStateChanged);
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void setOnDeviceRefreshedListener(OnDeviceRefreshedListener listener)
    {
        this.listener = listener;
    }

    public v2_RefreshFavoritesTask(AppCompatActivity activity, boolean first, long siteId){
        this.activity=activity;
        this.first = first;
        this.siteId=siteId;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the flag starts false for this run.
        failed = false;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // If the task is cancelled before it starts, it returns at once and every result field
        // stays null.
        if (isCancelled()) return null;

        // Declared outside the try block so the finally block can close whichever DALs were
        // created. If a constructor throws, the later DALs stay null and are skipped.
        FavoriteDAL fDal = null;
        DeviceDAL dDal = null;
        GroupDAL gDal = null;
        ScenarioDAL sDal = null;
        try
        {
            fDal = new FavoriteDAL(activity);
            dDal = new DeviceDAL(activity);
            gDal = new GroupDAL(activity);
            sDal = new ScenarioDAL(activity);

            // Demo sessions read everything from local tables and make no network calls.
            if(Session.getInstance().isDemo())
            {
                //demo
                ArrayList<Favorite> allFavoriteDevice = fDal.GetAll((int)siteId,FavoriteCategory.DEVICE);
                ArrayList<Favorite> allFavoriteGroup= fDal.GetAll((int)siteId,FavoriteCategory.GROUP);
                ArrayList<Favorite> allFavoriteScenario= fDal.GetAll((int)siteId,FavoriteCategory.SCENARIO);

                // Start as empty lists, so the listener gets non-null lists even when the site has
                // no favorites.
                favoriteDevicesArray = new ArrayList<DeviceDescriptor>();
                favoriteGroupArray = new ArrayList<GroupDescriptor>();
                favoriteScenariosArray = new ArrayList<Scenario>();

                // GetAllKey is queried per category to select the stored records that belong to
                // the favorites.
                this.stokedDevices = dDal.getAllFavoriteDevice(siteId, fDal.GetAllKey(siteId, FavoriteCategory.DEVICE));
                this.stockedGroups = gDal.getAllFavoriteGroup(siteId, fDal.GetAllKey(siteId, FavoriteCategory.GROUP));
                this.stockedScenario = sDal.getAllFavoriteScenario(siteId, fDal.GetAllKey(siteId, FavoriteCategory.SCENARIO));

                DEMODeviceDAL demoDal=new DEMODeviceDAL(activity);
                // Adds one descriptor per favorite, in the order the favorite store returned them.
                for (int i=0;i<allFavoriteDevice.size();i++)
                {
                    DeviceDescriptor descriptor= demoDal.getDeviceByKey(allFavoriteDevice.get(i).getItem_key());
                    favoriteDevicesArray.add(descriptor);
                }
                // Each demo DAL is opened just before its loop and closed right after it.
                demoDal.close();

                DEMOGroupDAL demoGroupDAL=new DEMOGroupDAL(activity);
                for (int i=0;i<allFavoriteGroup.size();i++)
                {
                    GroupDescriptor descriptor= demoGroupDAL.getGroupByKey(allFavoriteGroup.get(i).getItem_key());
                    favoriteGroupArray.add(descriptor);
                }
                demoGroupDAL.close();

                DEMOScenarioDAL demoScenarioDAL=new DEMOScenarioDAL(activity);
                for (int i=0;i<allFavoriteScenario.size();i++)
                {
                    Scenario descriptor= demoScenarioDAL.getScenarioByKey(allFavoriteScenario.get(i).getItem_key());
                    favoriteScenariosArray.add(descriptor);
                }
                demoScenarioDAL.close();
            }
            else
            {
                // A single SAX parser is reused for every response in this branch. The parse calls
                // run one after another on this thread.
                SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();

                GetAlarmPropertiesParser alarmPropertiesParser;
                String params;
                GetOPENAmbiancesObjectListParser ambianceParser;

                fDal.GetAll((int) Global.getBaseApplication(activity).getCurrentSite().getSiteID(), FavoriteCategory.DEVICE);
                fDal.GetAll((int) Global.getBaseApplication(activity).getCurrentSite().getSiteID(), FavoriteCategory.GROUP);
                fDal.GetAll((int) Global.getBaseApplication(activity).getCurrentSite().getSiteID(), FavoriteCategory.SCENARIO);

                // Empty placeholders. They are replaced by the lists of whichever bookmarks parser
                // is used.
                favoriteDevicesArray = new ArrayList<DeviceDescriptor>(0);
                favoriteGroupArray = new ArrayList<GroupDescriptor>(0);
                favoriteScenariosArray = new ArrayList<Scenario>(0);

                // The keys come from the application's current site, not from siteId.
                ArrayList<String> deviceKey = fDal.GetAllKey(Global.getBaseApplication(activity).getCurrentSite().getSiteID(), FavoriteCategory.DEVICE);
                ArrayList<String> groupKey = fDal.GetAllKey(Global.getBaseApplication(activity).getCurrentSite().getSiteID(), FavoriteCategory.GROUP);
                ArrayList<String> scenarioKeys = fDal.GetAllKey(Global.getBaseApplication(activity).getCurrentSite().getSiteID(), FavoriteCategory.SCENARIO);

                // Semicolon-joined keys: for example, keys a and b give "a;b". An empty key list
                // gives an empty string, which the checks below leave out.
                String deviceKeyStr = TextUtils.join(";", deviceKey);
                String groupKeyStr = TextUtils.join(";", groupKey);
                String scenarioKeyStr = TextUtils.join(";", scenarioKeys);

                // Stored records are looked up with the same key lists that are sent to the
                // server.
                this.stokedDevices = dDal.getAllFavoriteDevice(siteId, deviceKey);
                this.stockedGroups = gDal.getAllFavoriteGroup(siteId, groupKey);
                this.stockedScenario = sDal.getAllFavoriteScenario(siteId, scenarioKeys);

                StringBuilder builder = new StringBuilder();
                // The prefix is built from the site's internal access, external access and
                // external port.
                String baseUrl = NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort());
                // The first request authenticates with the stored session key.
                builder.append(baseUrl + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_get_bookmarks) + "?session_key=" + Global.getBaseApplication(activity).getSessionKey());
                // Each list parameter is appended only when it has keys. With only device
                // favorites a and b, the URL ends in "?session_key=K&device_list=a;b".
                if (deviceKeyStr != null && deviceKeyStr.length() > 0) {
                    builder.append("&device_list=" + deviceKeyStr);
                }
                if (groupKeyStr != null && groupKeyStr.length() > 0) {
                    builder.append("&group_list=" + groupKeyStr);
                }
                if (scenarioKeyStr != null && scenarioKeyStr.length() > 0) {
                    builder.append("&scenario_list=" + scenarioKeyStr);
                }

                // The parser reads the whole response stream, collecting the devices, groups,
                // scenarios, state-change flag and any error code.
                GetBookmarksParser parser = new GetBookmarksParser();
                saxParser.parse(NetworkManager.HttpsGetInputStream(builder.toString(), activity), parser);

                // On an invalid session, log in again and fetch the bookmarks with the site credentials
                GetBookmarksParser parserLoginBookmarks = null;
                // The error code is compared without regard to case. The retry goes to the
                // login-bookmarks endpoint and uses the site and user keys instead of the session
                // key.
                if (parser.getErrorCode() != null && parser.getErrorCode().equalsIgnoreCase("INVALID_SESSION")) {
                    StringBuilder builderDevices = new StringBuilder();
                    parserLoginBookmarks = new GetBookmarksParser();

                    StringBuilder builderPrefix = new StringBuilder();
                    String baseUrlDevices = NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(
                                    activity).getCurrentSite().getInternalAccess(),
                            Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                            Global.getBaseApplication(activity).getCurrentSite().getExternalPort());
                    // Uses the same prefix construction as the first request, so both calls reach
                    // the same host.
                    builderDevices.append(builderPrefix.append(baseUrlDevices).append(activity.getString(R.string.ws_domobox_mobile)).append(activity.getString(R.string.ws_login_bookmarks)).toString());

                    builderDevices.append("?site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey());
                    builderDevices.append("&user_key=" + Global.getBaseApplication(activity).getCurrentSite().getUser_key());
                    // The password is sent only when it is non-empty. Uri.encode percent-escapes
                    // it so that characters such as & cannot split the query.
                    if (Global.getBaseApplication(activity).getCurrentSite().getPassword() != null && Global.getBaseApplication(activity).getCurrentSite().getPassword().length() > 0) {
                        builderDevices.append("&password=" + Uri.encode(Global.getBaseApplication(activity).getCurrentSite().getPassword()));
                    }

                    // The same favorite lists are repeated so that the retry returns the same
                    // bookmarks as the first request.
                    if (deviceKeyStr != null && deviceKeyStr.length() > 0) {
                        builderDevices.append("&device_list=" + deviceKeyStr);
                    }
                    if (groupKeyStr != null && groupKeyStr.length() > 0) {
                        builderDevices.append("&group_list=" + groupKeyStr);
                    }

                    if (scenarioKeyStr != null && scenarioKeyStr.length() > 0) {
                        builderDevices.append("&scenario_list=" + scenarioKeyStr);
                    }

                    saxParser.parse(NetworkManager.HttpsGetInputStream(builderDevices.toString(), activity), parserLoginBookmarks);
                }

                // A token from the retry becomes the session key, which the per-device requests
                // below then use.
                if (parserLoginBookmarks != null && parserLoginBookmarks.getToken() != null){
                    Global.getBaseApplication(activity).setSessionKey(parserLoginBookmarks.getToken());
                }

                // Once a retry has happened, its parser supplies every list and flag, even when it
                // returned no token.
                this.favoriteDevicesArray = parserLoginBookmarks != null ? parserLoginBookmarks.getDevices() : parser.getDevices();
                this.favoriteGroupArray =  parserLoginBookmarks != null ? parserLoginBookmarks.getGroups() :parser.getGroups();
                this.favoriteScenariosArray =  parserLoginBookmarks != null ? parserLoginBookmarks.getFavScenarios() :parser.getFavScenarios();
                this.haveStateChanged =  parserLoginBookmarks != null ? parserLoginBookmarks.getHaveStateChanged() :parser.getHaveStateChanged();

                // Each favorite device is enriched in place. Device types other than the ones
                // checked get null for all three extra fields.
                for (DeviceDescriptor currentDevice : this.favoriteDevicesArray) {
                    // Reset per device, so a value fetched for one device is never carried over to
                    // the next.
                    ArrayList<Ambiance> ambiances = null;
                    ArrayList<AlarmProperty> alarmProperties = null;
                    String connClsIdCData = null;

                    // Only thermoregulation centrals have ambiances fetched, with the device key
                    // in the query.
                    if (currentDevice.getDevc_clsid() == DeviceTypeEnum.CENTRALE_THERMOREGULATION) {
                        ambianceParser = new GetOPENAmbiancesObjectListParser();
                        params = NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort());
                        params += activity.getString(R.string.ws_domobox_device)
                                + activity.getString(R.string.ws_get_open_ambiances_object_list
                        )
                                + "?session_key=" + Global.getBaseApplication(activity).getSessionKey()
                                + "&site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey()
                                + "&device_key=" + currentDevice.getDevice_key();
                        // The reused parser consumes the ambiance response synchronously before
                        // the loop continues.
                        saxParser.parse(NetworkManager.HttpsGetInputStream(params, activity), ambianceParser);
                        ambiances = ambianceParser.getAmbiances();
                    }
                    // Set for every device. It is null unless the ambiance request ran.
                    currentDevice.setAmbiances(ambiances);

                    // get alarm properties
                    if (currentDevice.getDevc_clsid() == DeviceTypeEnum.CENTRALE_ALARM_KNX || currentDevice.getDevc_clsid() == DeviceTypeEnum.ALARME_TYXAL_PLUS) {
                        // Alarm properties are fetched for the two alarm device types checked
                        // above, using the alarm service path.
                        alarmPropertiesParser = new GetAlarmPropertiesParser();
                        params = NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort());
                        params += activity.getString(R.string.ws_domobox_alarme) + activity.getString(R.string.ws_get_alarme_properties_object_list)
                                + "?session_key=" + Global.getBaseApplication(activity).getSessionKey()
                                + "&site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey()
                                + "&device_key=" + currentDevice.getDevice_key();
                        saxParser.parse(NetworkManager.HttpsGetInputStream(params, activity), alarmPropertiesParser);
                        alarmProperties = alarmPropertiesParser.getAlarmProperties();
                    }
                    // Set for every device. It is null for devices that are not alarms.
                    currentDevice.setAlarmProperties(alarmProperties);

                    // get protocol data
                    if (currentDevice.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE) {
                        // Only the ambiance thermostat type has its protocol data requested, keyed
                        // by the device key.
                        GetProtocolRequest protocolRequest = new GetProtocolRequest(currentDevice.getDevice_key());
                        protocolRequest.setFinishOnException(false);
                        protocolRequest.execute();
                        connClsIdCData = protocolRequest.getResults();
                    }
                    // The protocol request's result string is stored on the device. Other device
                    // types get null.
                    currentDevice.setConn_clsid_cdata(connClsIdCData);
                }
            }


        }
        catch (Exception e)
        {
            // Any exception from the database, network or XML parsing ends the work early. Fields
            // filled so far keep their values, but the listener is not called.
            failed=true;
            ThrowableExtension.printStackTrace(e);
        }
        finally {
            // Runs on success and on failure alike, closing each DAL that was actually created.
            if(fDal!=null)
                fDal.close();
            if(dDal!=null)
                dDal.close();
            if(gDal!=null)
                gDal.close();
            if(sDal!=null)
                sDal.close();
        }
        // The task produces no return value. Results are delivered through the fields instead.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground, so the listener can update views directly.
        if(!failed)
        {
            if(listener!=null) {
                // The callback passes the flag given at construction, the stored records, the
                // descriptors, and the state-change flag from the server.
                listener.onDeviceRefreshedListener(first, stokedDevices, stockedGroups, stockedScenario,  favoriteDevicesArray, favoriteGroupArray, favoriteScenariosArray,haveStateChanged);
            }
        }
    }
}
