/*
 * Loads the devices of one category in the background, completes them, and syncs them with the
 * stored device rows. It then hands the grouped result to a listener on the UI thread. Demo
 * sessions read the demo DAL. Otherwise a JSON REST call runs first, with an XML call as fallback
 * and a combined login-and-fetch call when the session is invalid or the JSON reply carries an
 * error code. doInBackground fills devices, categories, stockedDevices and haveStateChanged, and
 * onPostExecute reads them, calling the listener only when nothing failed.
 */
package com.belritix.smartlib.asynchronous;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.data.device.GetDevicesParser;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.model.device.DevicesDescriptor;
import com.belritix.smartlib.db.dao.DEMODeviceDAL;
import com.belritix.smartlib.db.dao.DeviceDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Category;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.xmlparser.GetAlarmPropertiesParser;
import com.belritix.smartlib.xmlparser.GetOPENAmbiancesObjectListParser;

import data.Session;
import data.device.request.GetProtocolRequest;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.action.ActionDescriptor;
import model.device.AlarmProperty;
import model.device.Ambiance;
import model.device.DeviceCategoryEnum;
import model.device.DeviceTypeEnum;
import model.state.StateDescriptor;

/**
 * AsyncTask with no parameters and no progress. The result maps each collected category to its
 * stored rows, and null stands for cancellation or failure.
 */
public class v2_RefreshDevicesFromCatgTask extends AsyncTask<Void, Void, HashMap<Category, ArrayList<StockedDevice>>>
{
    private AppCompatActivity activity;
    /**
     * Set in the background when the fallback fetch or the database step throws. Once set,
     * doInBackground returns null and onPostExecute skips the listener.
     */
    private boolean failed;
    /**
     * Not read by the task itself; it is only passed back to the listener unchanged.
     */
    private boolean first;
    /**
     * Becomes true when any device differs from its cached copy in ResourcesSingleton, or takes
     * the XML parser's own flag on the fallback path.
     */
    private boolean haveStateChanged = false;
    /**
     * Server descriptors, replaced as a whole by each fetch path. Their order gives the index
     * written as each row's category number.
     */
    private List<DeviceDescriptor> devices;
    private String catg_clsid;
    /**
     * Device-type filter passed to every DAL query. It stays null when catg_clsid is null or names
     * a category other than lighting, motor or heating-cooling.
     */
    private List<String> devc_clsid;
    /**
     * Stored rows in display order, built at the end of the database step and also handed to the
     * listener.
     */
    private ArrayList<StockedDevice> stockedDevices;
    /**
     * Distinct categories met while scanning devices; the contains check keeps each one from being
     * added twice.
     */
    private ArrayList<Category> categories;
    private long siteId;

    /**
     * Optional. With no listener set, the task still writes to the database but reports nothing.
     */
    private v2_RefreshDevicesFromCatgTask.OnDeviceRefreshedListener listener = null;

    public interface OnDeviceRefreshedListener {
        /**
         * Receives the grouped map together with the flat lists it was built from, so the caller
         * can use either view.
         */
        void onDeviceRefreshedListener(HashMap<Category, ArrayList<StockedDevice>> result, boolean _first, ArrayList<StockedDevice> devices, List<DeviceDescriptor> descriptors,
                                       ArrayList<Category> categories, boolean _haveStateChanged);
    }

    public void setOnDeviceRefreshedListener(v2_RefreshDevicesFromCatgTask.OnDeviceRefreshedListener theListener) {
        this.listener = theListener;
    }



    /**
     * Only stores the arguments and derives the type filter; no work runs until execute. For
     * example, the MOTOR name yields three shutter and blind types, while an unknown category
     * leaves devc_clsid null.
     */
    public v2_RefreshDevicesFromCatgTask(AppCompatActivity activity, boolean first, String catg_clsid,
                                         long siteId)
    {
        this.activity = activity;
        this.first = first;
        this.devices = new ArrayList<>();
        this.categories = new ArrayList<>();
        this.stockedDevices = new ArrayList<>();
        this.catg_clsid = catg_clsid;
        this.siteId = siteId;

        if (catg_clsid != null)
        {
            // Matching is by exact, case-sensitive equality with the enum's toString.
            if (catg_clsid.equals(DeviceCategoryEnum.LIGHTING.toString()))
            {
                this.devc_clsid = new ArrayList<>();
                this.devc_clsid.add(DeviceTypeEnum.ECLAIRAGE.toString());
                this.devc_clsid.add(DeviceTypeEnum.VARIATEUR_230V.toString());
                this.devc_clsid.add(DeviceTypeEnum.VARIATEUR_1_10V.toString());
                this.devc_clsid.add(DeviceTypeEnum.PHILIPS_HUE.toString());
            }
            else if (catg_clsid.equals(DeviceCategoryEnum.MOTOR.toString()))
            {
                this.devc_clsid = new ArrayList<>();
                this.devc_clsid.add(DeviceTypeEnum.VOLET_ROULANT.toString());
                this.devc_clsid.add(DeviceTypeEnum.STORE.toString());
                this.devc_clsid.add(DeviceTypeEnum.VOLET_BATTANT.toString());
            }
            else if (catg_clsid.equals(DeviceCategoryEnum.HEATING_COOLING.toString()))
            {
                this.devc_clsid = new ArrayList<>();
                this.devc_clsid.add(DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString());
                this.devc_clsid.add(DeviceTypeEnum.THERMOSTAT_VIRTUEL.toString());
            }
        }
    }



    @Override
    protected void onPreExecute()
    {
        // Cleared on the UI thread before the background work starts.
        failed = false;
    }


    @Override
    protected HashMap<Category, ArrayList<StockedDevice>> doInBackground(Void... Void)
    {
        // Cancellation is polled between stages, so a cancelled refresh stops before touching the
        // database.
        if (isCancelled()) {
            return null;
        }

        DeviceDAL deviceDal = null;
        try
        {
            // Demo sessions read from the demo DAL and skip the network, the fallback and the
            // enrichment calls.
            if (Session.getInstance().isDemo())
            {
                DEMODeviceDAL demoDeviceDal = new DEMODeviceDAL(activity.getApplicationContext());
                this.devices = demoDeviceDal.getDevicesByCatg(catg_clsid, devc_clsid);
                demoDeviceDal.close();

                DeviceCategoryEnum categoryEnum = Global.getEnumFromString(DeviceCategoryEnum.class, catg_clsid);

                // Devices that fail the category filter stay in devices and still reach the
                // database step. They only miss adding a category and the state check.
                for (DeviceDescriptor device : devices)
                {
                    boolean toAdd = true;
                    if (categoryEnum != null)
                    {
                        switch (categoryEnum)
                        {
                            case LIGHTING:
                                // Same type sets as the constructor's filter, here compared
                                // against each descriptor's enum value.
                                toAdd = device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE || device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_230V ||
                                        device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_1_10V || device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE;
                                break;
                            case MOTOR:
                                toAdd = device.getDevc_clsid() == DeviceTypeEnum.VOLET_ROULANT || device.getDevc_clsid() == DeviceTypeEnum.STORE || device.getDevc_clsid() == DeviceTypeEnum.VOLET_BATTANT;
                                break;
                            case HEATING_COOLING:
                                toAdd = device.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE || device.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_VIRTUEL;
                                break;
                        }
                    }

                    if (toAdd)
                    {
                        Category category = new Category(device.getCatg_clsid_cdata());
                        if (!this.categories.contains(category))
                        {
                            this.categories.add(category);
                        }
                        // Compares the cached copy with the new descriptor. A change both raises
                        // the flag and replaces the cache entry, so the next refresh compares
                        // against this state.
                        boolean changed = DeviceDescriptor.getHaveStateChanged(ResourcesSingleton.getInstance().getDevice(device.getDevice_key()), device);
                        if (changed) {
                            haveStateChanged = changed;
                            ResourcesSingleton.getInstance().storeDevice(device);
                        }
                    }
                }
            }
            else
            {
                DevicesDescriptor rootDescriptor = null;
                boolean containsError = false;
                InputStream is = null;

                // The JSON endpoint under the REST prefix is tried first. The category parameter
                // is appended only when catg_clsid is non-empty.
                try
                {
                    //------------------------
                    // DEVICES
                    //------------------------

                    is =
                            NetworkManager.HttpsGetInputStream(
                                    NetworkManager.GeneratePrefixUrl(activity,
                                            Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                                            Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                                            Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                                            + activity.getString(R.string.ws_domobox_mobile_rest)
                                            + activity.getString(R.string.ws_get_devices_from_catg)
                                            + "?session_key=" + Global.getBaseApplication(activity).getSessionKey()
                                            + ((catg_clsid != null && catg_clsid.length() > 0) ? "&category_clsid=" + catg_clsid : ""),
                                    activity);


                    InputStreamReader isReader = new InputStreamReader(is);

                    // Custom deserializers build the device, state and action objects inside the
                    // reply.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(DeviceDescriptor.class, new DeviceDescriptor.DeviceDeserializer())
                            .registerTypeAdapter(StateDescriptor.class, new StateDescriptor.StateDeserializer())
                            .registerTypeAdapter(ActionDescriptor.class, new ActionDescriptor.ActionDeserializer())
                            .create();

                    rootDescriptor = gson.fromJson(isReader, DevicesDescriptor.class);
                    // A non-null code means the server answered with an error instead of devices.
                    // devices then keeps its previous value and the login fallback below is taken.
                    containsError = rootDescriptor.getCode() != null;
                    if (!containsError)
                    {
                        devices = rootDescriptor.getDevice();
                    }
                }
                catch (Exception e)
                {
                    // Any failure here, parsing included, is not fatal: rootDescriptor becomes
                    // null and the XML fallback is tried.
                    e.printStackTrace();
                    rootDescriptor = null;
                }
                finally
                {
                    closeQuietly(is);
                }

                // Checked after the JSON call so a cancelled task starts no fallback request.
                if (isCancelled()) {
                    return null;
                }

                GetDevicesParser xmlHandler = null;
                // Runs when the JSON call threw or returned an error code. In the error-code case
                // rootDescriptor stays non-null, which later turns on filtering and state checks.
                if (rootDescriptor == null || containsError)
                {
                    InputStream xmlStream = null;
                    InputStream loginIs = null;
                    try
                    {
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();

                        // After a JSON error code the plain XML call is skipped, and the flow goes
                        // straight to the login call.
                        if (!containsError)
                        {
                            xmlHandler = new GetDevicesParser(Global.getEnumFromString(DeviceCategoryEnum.class, catg_clsid));

                            xmlStream = NetworkManager.HttpsGetInputStream(
                                    NetworkManager.GeneratePrefixUrl(activity,
                                            Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                                            Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                                            Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                                            + activity.getString(R.string.ws_domobox_mobile)
                                            + activity.getString(R.string.ws_get_devices_from_catg)
                                            + "?session_key=" + Global.getBaseApplication(activity).getSessionKey()
                                            + ((catg_clsid != null && catg_clsid.length() > 0) ? "&category_clsid=" + catg_clsid : ""),
                                    activity);

                            sp.parse(xmlStream, xmlHandler);
                        }

                        GetDevicesParser loginHandler = null;
                        // Example: a JSON error code, or an XML error code equal to
                        // INVALID_SESSION in any letter case, triggers the combined
                        // login-and-fetch request.
                        if (containsError || (xmlHandler != null && xmlHandler.getErrorCode() != null && xmlHandler.getErrorCode().equalsIgnoreCase("INVALID_SESSION")))
                        {
                            loginHandler = new GetDevicesParser(Global.getEnumFromString(DeviceCategoryEnum.class, catg_clsid));
                            StringBuilder getLoginAndGetDevicesURL = new StringBuilder();
                            getLoginAndGetDevicesURL.append(
                                    NetworkManager.GeneratePrefixUrl(activity,
                                            Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                                            Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                                            Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                                            + activity.getString(R.string.ws_domobox_mobile)
                                            + activity.getString(R.string.ws_login_devices_from_catg));
                            // Credentials come from the current site. The password is URL-encoded
                            // and sent only when non-empty.
                            getLoginAndGetDevicesURL.append("?site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey());
                            getLoginAndGetDevicesURL.append("&user_key=" + Global.getBaseApplication(activity).getCurrentSite().getUser_key());
                            if (Global.getBaseApplication(activity).getCurrentSite().getPassword() != null && Global.getBaseApplication(activity).getCurrentSite().getPassword().length() > 0)
                            {
                                getLoginAndGetDevicesURL.append("&password=" + Uri.encode(Global.getBaseApplication(activity).getCurrentSite().getPassword()));
                            }
                            if (catg_clsid != null && catg_clsid.length() > 0)
                            {
                                getLoginAndGetDevicesURL.append("&category_clsid=" + catg_clsid);
                            }

                            loginIs = NetworkManager.HttpsGetInputStream(getLoginAndGetDevicesURL.toString(), activity);
                            sp.parse(loginIs, loginHandler);
                        }

                        // The login result takes precedence over the XML result. A returned token
                        // replaces the session key, so every later call in this task uses it.
                        if (loginHandler != null)
                        {
                            if (loginHandler.getToken() != null)
                            {
                                Global.getBaseApplication(activity).setSessionKey(loginHandler.getToken());
                            }
                            devices = loginHandler.getDevices();
                            // On this path the state flag comes from the parser, not from the
                            // cache comparison.
                            haveStateChanged = loginHandler.getHaveStateChanged();
                        }
                        else if (xmlHandler != null)
                        {
                            devices = xmlHandler.getDevices();
                            haveStateChanged = xmlHandler.getHaveStateChanged();
                        }
                    }
                    catch (Exception e)
                    {
                        // Unlike the JSON stage, a failure here marks the whole task failed, which
                        // skips the database step.
                        failed = true;
                        e.printStackTrace();
                    }
                    finally
                    {
                        closeQuietly(xmlStream);
                        closeQuietly(loginIs);
                    }
                }

                // Checked again so a cancelled task sends no per-device enrichment requests.
                if (isCancelled()) {
                    return null;
                }

                try
                {

                    //------------------------
                    // AMBIANCES & ALARMS & HEATING COOLING
                    //------------------------

                    if (devices != null)
                    {
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();

                        List<DeviceDescriptor> devicesToShow = new ArrayList<>();
                        for (DeviceDescriptor device : devices)
                        {
                            // Devices without a type, and the MyHome alarm central, are passed
                            // over: they get no enrichment, no category and no state check.
                            if (device.getDevc_clsid() != null && device.getDevc_clsid() != DeviceTypeEnum.CENTRALE_ALARM_MYHOME)
                            {
                                // The category filter applies only when a JSON descriptor exists.
                                // XML results keep their list as parsed.
                                if (rootDescriptor != null)
                                {
                                    DeviceCategoryEnum categoryEnum = Global.getEnumFromString(DeviceCategoryEnum.class, catg_clsid);
                                    boolean toAdd = true;
                                    if (categoryEnum != null)
                                    {
                                        switch (categoryEnum)
                                        {
                                            case LIGHTING:
                                                toAdd = device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE || device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_230V ||
                                                        device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_1_10V || device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE;
                                                break;
                                            case MOTOR:
                                                toAdd = device.getDevc_clsid() == DeviceTypeEnum.VOLET_ROULANT || device.getDevc_clsid() == DeviceTypeEnum.STORE || device.getDevc_clsid() == DeviceTypeEnum.VOLET_BATTANT;
                                                break;
                                            case HEATING_COOLING:
                                                toAdd = device.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE || device.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_VIRTUEL;
                                                break;
                                        }
                                    }
                                    if (toAdd)
                                    {
                                        devicesToShow.add(device);
                                    }
                                }

                                ArrayList<Ambiance> ambiances = null;
                                // Each enrichment call has its own try, so a failing device keeps
                                // a null field without stopping the loop.
                                if (device.getDevc_clsid() == DeviceTypeEnum.CENTRALE_THERMOREGULATION)
                                {
                                    GetOPENAmbiancesObjectListParser ambiancesXmlHandler = new GetOPENAmbiancesObjectListParser();

                                    try {
                                    sp.parse(NetworkManager.HttpsGetInputStream(
                                            NetworkManager.GeneratePrefixUrl(activity,
                                                    Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                                                    Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                                                    Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                                                    + activity.getString(R.string.ws_domobox_device)
                                                    + activity.getString(R.string.ws_get_open_ambiances_object_list)
                                                    + "?session_key=" + Global.getBaseApplication(activity).getSessionKey()
                                                    + "&site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey()
                                                    + "&device_key=" + device.getDevice_key(), activity), ambiancesXmlHandler);

                                    ambiances = ambiancesXmlHandler.getAmbiances();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The setter receives null for every type other than the
                                // thermoregulation central.
                                device.setAmbiances(ambiances);

                                ArrayList<AlarmProperty> alarmProperties = null;
                                if (device.getDevc_clsid() == DeviceTypeEnum.CENTRALE_ALARM_KNX || device.getDevc_clsid() == DeviceTypeEnum.ALARME_TYXAL_PLUS)
                                {
                                    GetAlarmPropertiesParser alarmPropertiesXmlHandler = new GetAlarmPropertiesParser();

                                    try {
                                    sp.parse(
                                            NetworkManager.HttpsGetInputStream(
                                                    NetworkManager.GeneratePrefixUrl(activity,
                                                            Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                                                            Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                                                            Global.getBaseApplication(activity).getCurrentSite().getExternalPort())
                                                            + activity.getString(R.string.ws_domobox_alarme)
                                                            + activity.getString(R.string.ws_get_alarme_properties_object_list)
                                                            + "?session_key=" + Global.getBaseApplication(activity).getSessionKey()
                                                            + "&site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey()
                                                            + "&device_key=" + device.getDevice_key(), activity), alarmPropertiesXmlHandler);

                                    alarmProperties = alarmPropertiesXmlHandler.getAlarmProperties();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Likewise null for every type except the two alarm centrals.
                                device.setAlarmProperties(alarmProperties);

                                String thermoStatProtocol = null;
                                // Thermostats ask for their protocol through a request run in
                                // place. Its result goes into conn_clsid_cdata, which the database
                                // step compares and stores.
                                if (device.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE) {
                                    GetProtocolRequest request = new GetProtocolRequest(device.getDevice_key());
                                    request.setFinishOnException(false);
                                    request.execute();
                                    thermoStatProtocol = request.getResults();
                                }
                                // Other types receive null here. The database step's protocol
                                // comparison needs a non-null server value, so it never flags
                                // them.
                                device.setConn_clsid_cdata(thermoStatProtocol);

                                // gestion des catégories
                                Category category = new Category(device.getCatg_clsid_cdata());
                                // Categories are collected for every device that passes the outer
                                // check, even ones the filter hides, so a category can end up
                                // mapped to an empty list.
                                if (!this.categories.contains(category))
                                {
                                    this.categories.add(category);
                                }
                                // The XML path skips this comparison because its parser already
                                // supplied haveStateChanged.
                                if (rootDescriptor != null) {
                                    boolean changed = DeviceDescriptor.getHaveStateChanged(ResourcesSingleton.getInstance().getDevice(device.getDevice_key()), device);
                                    if (changed) {
                                        haveStateChanged = changed;
                                        ResourcesSingleton.getInstance().storeDevice(device);
                                    }
                                }
                            }
                        }

                        // On stocke la liste à afficher (sans la centrale, et avec ceux affichés en fonction de la catégorie uniquement si l'on vient du site)
                        if (rootDescriptor != null)
                        {
                            // Narrowing happens only with a JSON descriptor. On the XML path,
                            // skipped devices stay in the list and are still synced.
                            devices = devicesToShow;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Stopping here on failure leaves the stored rows untouched instead of reconciling
            // them against an incomplete list.
            if (isCancelled() || failed) {
                return null;
            }

            //------------------------
            // CONTROLLERS
            //------------------------

            deviceDal = new DeviceDAL(activity);
            // Stored rows for this site, category and type filter. The fast path below expects
            // them to line up index by index with devices.
            List<StockedDevice> sDevices = deviceDal.getAllDeviceFromCatgClsid(siteId, catg_clsid, devc_clsid);
            List<StockedDevice> nullSDevices = null;

            // Slots are sized by the server count, so an order at or beyond that count cannot take
            // a slot.
            StockedDevice[] stockedDevicesArray = new StockedDevice[devices.size()];
            boolean needResetOrderedArray = false;
            // Fast path: counts are equal, and at every index there is a category number and a
            // matching key. The first mismatch abandons it for the full reset.
            if (devices.size() == sDevices.size()) {

                for (int i = 0; i < devices.size(); i++) {
                    DeviceDescriptor device = devices.get(i);
                    StockedDevice sDevice = sDevices.get(i);
                    if (sDevice.getCategoryNumber() == null || !device.getDevice_key().equals(sDevice.getDeviceKey())) {
                        needResetOrderedArray = true;
                        break;
                    }
                    // Label and protocol differences count only when the server value is non-null.
                    // Once any difference triggers the write, all three fields are copied, nulls
                    // included. Example: a row numbered 3 found at index 1 is rewritten with
                    // number 1.
                    if (sDevice.getCategoryNumber() != i || (sDevice.getServerName() == null && device.getLabel() != null) || (sDevice.getServerName() != null && device.getLabel() != null && !sDevice.getServerName().equals(device.getLabel())) || (device.getConn_clsid_cdata() != null && !device.getConn_clsid_cdata().equals(sDevice.getConn_clsid_cdata()))) {
                        sDevice.setCategoryNumber(i);
                        sDevice.setServerName(device.getLabel());
                        sDevice.setConn_clsid_cdata(device.getConn_clsid_cdata());
                        deviceDal.update(sDevice);
                    }
                    // categoryOrder chooses the row's slot in the result. A missing, out-of-range
                    // or already-taken order sends the row to the overflow list, which is appended
                    // after the slots.
                    if (sDevice.getCategoryOrder() == null || sDevice.getCategoryOrder() >= stockedDevicesArray.length || stockedDevicesArray[sDevice.getCategoryOrder()] != null) {
                        if (nullSDevices == null) {
                            nullSDevices = new ArrayList<>();
                        }
                        nullSDevices.add(sDevice);
                    }
                    else {
                        stockedDevicesArray[sDevice.getCategoryOrder()] = sDevice;
                    }
                }

                if (!needResetOrderedArray) {
                    stockedDevices = new ArrayList<>(Arrays.asList(stockedDevicesArray));
                    if (nullSDevices != null && !nullSDevices.isEmpty()) {
                        stockedDevices.addAll(nullSDevices);
                    }
                    // Empty slots exist only when rows overflowed. Example: three rows with orders
                    // 0, 0 and null give slots [a, null, null] plus overflow [b, c]. Five entries
                    // exceed three, so the nulls are dropped, leaving [a, b, c].
                    if (stockedDevices.size() > sDevices.size()) {
                        for (int i = 0; i < stockedDevices.size(); i++) {
                            if (stockedDevices.get(i) == null) {
                                // i steps back because the removal shifts the next element into
                                // the current index.
                                stockedDevices.remove(i);
                                i--;
                            }
                        }
                    }
                }
            }
            else {
                needResetOrderedArray = true;
            }

            if (needResetOrderedArray) {
                // A fresh array and overflow list, because the abandoned fast path may already
                // have filled some slots.
                stockedDevicesArray = new StockedDevice[devices.size()];
                nullSDevices = null;
                // On supprime les devices en trop
                for (StockedDevice sDevice : sDevices) {
                    // Matching is by key only. i tracks the device's server index so the row's
                    // category number can be corrected in the same pass.
                    boolean mustBeDeleted = true;
                    int i = 0;
                    for (DeviceDescriptor device : devices) {
                        if (device.getDevice_key().equals(sDevice.getDeviceKey())) {
                            if (sDevice.getCategoryNumber() == null || sDevice.getCategoryNumber() != i || (sDevice.getServerName() == null && device.getLabel() != null) || (sDevice.getServerName() != null && device.getLabel() != null && !sDevice.getServerName().equals(device.getLabel())) || (device.getConn_clsid_cdata() != null && !device.getConn_clsid_cdata().equals(sDevice.getConn_clsid_cdata()))) {
                                sDevice.setServerName(device.getLabel());
                                sDevice.setCategoryNumber(i);
                                sDevice.setConn_clsid_cdata(device.getConn_clsid_cdata());
                                deviceDal.update(sDevice);
                            }
                            mustBeDeleted = false;
                            break;
                        }
                        i++;
                    }
                    // Rows whose key no longer appears in the server list are removed from the
                    // database.
                    if (mustBeDeleted) {
                        deviceDal.delete(sDevice.getId());
                    }
                }
                // On ajoute les devices manquants
                sDevices = deviceDal.getAllDeviceFromCatgClsid(siteId, catg_clsid, devc_clsid);
                // Rows are reloaded after the deletions. Inserts are attempted only when the
                // reloaded count still differs from the server count.
                if (devices.size() != sDevices.size()) {
                    for (int i = 0; i < devices.size(); i++) {
                        DeviceDescriptor device = devices.get(i);
                        boolean mustBeInserted = true;
                        for (StockedDevice sDevice : sDevices) {
                            if (device.getDevice_key().equals(sDevice.getDeviceKey())) {
                                if (sDevice.getCategoryNumber() == null || sDevice.getCategoryNumber() != i || (sDevice.getServerName() == null && device.getLabel() != null) || (sDevice.getServerName() != null && device.getLabel() != null && !sDevice.getServerName().equals(device.getLabel())) || (device.getConn_clsid_cdata() != null && !device.getConn_clsid_cdata().equals(sDevice.getConn_clsid_cdata()))) {
                                    sDevice.setServerName(device.getLabel());
                                    sDevice.setCategoryNumber(i);
                                    sDevice.setConn_clsid_cdata(device.getConn_clsid_cdata());
                                    deviceDal.update(sDevice);
                                }
                                mustBeInserted = false;
                                break;
                            }
                        }
                        if (mustBeInserted) {
                            // A new row takes the site id, key, type name, category, protocol and
                            // label from the descriptor, with index i as the final argument. The
                            // id returned by insert is set on the object.
                            StockedDevice newDevice = new StockedDevice(Global.getBaseApplication(activity).getCurrentSite().getSiteID(), null, null, device.getDevice_key(),
                                    (device.getDevc_clsid() != null ? device.getDevc_clsid().toString() : null), device.getCatg_clsid_cdata(),
                                    device.getConn_clsid_cdata(), null, null, device.getLabel(), null, null, i);
                            newDevice.setId(deviceDal.insert(newDevice));
                        }
                    }
                    // Reloaded so the placement loop sees the inserted rows.
                    sDevices = deviceDal.getAllDeviceFromCatgClsid(siteId, catg_clsid, devc_clsid);
                }
                // On remplit bien le tableau par la bonne position
                for (int i = 0; i < devices.size(); i++) {
                    DeviceDescriptor device = devices.get(i);
                    StockedDevice sDevice = sDevices.get(i);
                    // A row whose key differs from the device at the same index is left out of the
                    // result.
                    if (device.getDevice_key().equals(sDevice.getDeviceKey())) {
                        if (sDevice.getCategoryOrder() == null || sDevice.getCategoryOrder() >= stockedDevicesArray.length || stockedDevicesArray[sDevice.getCategoryOrder()] != null) {
                            if (nullSDevices == null) {
                                nullSDevices = new ArrayList<>();
                            }
                            nullSDevices.add(sDevice);
                        }
                        else {
                            stockedDevicesArray[sDevice.getCategoryOrder()] = sDevice;
                        }
                    }
                }

                // Same assembly as the fast path: slots first, then overflow, with empty slots
                // dropped when overflow made the list longer than the stored rows.
                stockedDevices = new ArrayList<>(Arrays.asList(stockedDevicesArray));
                if (nullSDevices != null && !nullSDevices.isEmpty()) {
                    stockedDevices.addAll(nullSDevices);
                }
                if (stockedDevices.size() > sDevices.size()) {
                    for (int i = 0; i < stockedDevices.size(); i++) {
                        if (stockedDevices.get(i) == null) {
                            stockedDevices.remove(i);
                            i--;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure here, database included, turns the result into null and suppresses the
            // listener.
            failed = true;
            e.printStackTrace();
        }
        finally
        {
            // Closed in finally so the DAL is released on every exit from the try, failures
            // included.
            if (deviceDal != null) {
                deviceDal.close();
            }
        }

        if (isCancelled() || failed) {
            return null;
        }

        // Ensures the grouping loop and the listener never receive a null list.
        if (this.stockedDevices == null) {
            this.stockedDevices = new ArrayList<>();
        }

        // Groups stored rows by category clsid. Rows with no clsid, or one matching no collected
        // category, are absent from the map but stay in stockedDevices.
        HashMap<Category, ArrayList<StockedDevice>> devicesMap = new HashMap<>();
        for (Category category : categories) {
            ArrayList<StockedDevice> catgDevices = new ArrayList<>();
            for (StockedDevice device : stockedDevices) {
                if (device == null) {
                    continue;
                }
                if (device.getCategoryClsid() != null && device.getCategoryClsid().equals(category.getCategory_clsid())) {
                    catgDevices.add(device);
                }
            }
            devicesMap.put(category, catgDevices);
        }

        return devicesMap;
    }




    /**
     * Accepts null so finally blocks can pass streams that were never opened. Close errors are
     * printed and swallowed so they cannot replace the task's outcome.
     */
    private static void closeQuietly(Closeable c)
    {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(HashMap<Category, ArrayList<StockedDevice>> results)
    {
        // When failed is false, results is non-null here. The other null returns happen only after
        // cancellation, and then AsyncTask calls onCancelled instead of this method.
        if (!failed)
        {
            if (this.listener != null) {
                this.listener.onDeviceRefreshedListener(results, first, stockedDevices, devices, categories, haveStateChanged);
            }
        }
    }
}
