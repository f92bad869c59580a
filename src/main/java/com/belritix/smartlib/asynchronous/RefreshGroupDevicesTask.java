/*
 * Loads the device list of one room for the current site in the background, adds extra data to
 * each device, matches the list against the stored rows and groups those rows by category for a
 * listener. In demo mode the list comes from a local demo database. Otherwise the task tries a
 * JSON endpoint first, then an XML endpoint, then a login endpoint that also returns a new session
 * key. The stored rows for the room are then renumbered, relabelled, deleted or inserted so their
 * numbers follow the server order, and each row is placed at its display order. The devices,
 * categories, stockedDevices and haveStateChanged fields are filled in doInBackground and passed
 * to the listener in onPostExecute, which is skipped when the run failed.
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
import model.device.DeviceTypeEnum;
import model.state.StateDescriptor;

/**
 * The generic result type is the category-to-rows map built at the end of doInBackground; it is
 * null when the run is cancelled or failed.
 */
public class RefreshGroupDevicesTask extends AsyncTask<Void, Void, HashMap<Category, ArrayList<StockedDevice>>> {
    /**
     * Supplies the application context, the string resources that make up the service URLs, and,
     * through Global, the current site and session key.
     */
    private AppCompatActivity activity = null;
    /**
     * Set when loading, enrichment or matching throws, or when no device list is obtained; once it
     * is true, doInBackground returns null and onPostExecute does not call the listener.
     */
    private boolean failed;

    /**
     * The listener must be set before the task executes for the result to be delivered; without
     * one the work still runs, database updates included.
     */
    public void setOnDeviceRefreshedListener(OnDeviceRefreshedListener listener) {
        this.listener = listener;
    }

    private OnDeviceRefreshedListener listener = null;

    /**
     * Not read by the loading logic; it is passed to the listener exactly as the constructor
     * received it.
     */
    private boolean first = false;

    /**
     * Replaced by the demo database list, the JSON response, one of the XML parsers, or the
     * filtered smart-app list; if a source leaves it null, the run is marked failed.
     */
    private List<DeviceDescriptor> devices;
    /**
     * Filled while walking the devices and kept free of duplicates through Category equality; its
     * entries become the keys of the result map, so a category with no matching stored row maps to
     * an empty list.
     */
    private ArrayList<Category> categories;
    /**
     * Stored rows in display order, followed by rows whose display order was missing, out of range
     * or already taken.
     */
    private ArrayList<StockedDevice> stockedDevices;

    /**
     * Raised to true when any device differs from the copy cached in ResourcesSingleton; on the
     * XML path it is first taken from the parser's own flag.
     */
    private boolean haveStateChanged = false;

    /**
     * Room filter for both the service requests and the database queries; when it is null or
     * empty, the parameter is left out of the URLs, and the demo lookup uses "".
     */
    private String room_key;
    private Long zoneId;
    /**
     * Site id used to read rows; rows inserted below take the id of the current site from Global.
     */
    private long siteId;

    public RefreshGroupDevicesTask(AppCompatActivity activity, boolean first, Long zoneId, String room_key, long siteId) {
        this.activity = activity;
        this.first = first;
        this.devices = new ArrayList<DeviceDescriptor>();
        this.categories = new ArrayList<Category>();
        this.stockedDevices = new ArrayList<StockedDevice>();
        this.siteId = siteId;
        this.zoneId = zoneId;
        this.room_key = room_key;
    }

    @Override
    protected void onPreExecute() {
        // Cleared on the UI thread before the work starts; only doInBackground sets it to true.
        failed = false;
    }

    @Override
    protected HashMap<Category, ArrayList<StockedDevice>> doInBackground(Void... params) {
        // Returns before any I/O; a cancelled AsyncTask does not call onPostExecute, so this null
        // is never delivered.
        if (isCancelled()) {
            return null;
        }
        DeviceDAL deviceDAL = null;
        try {
            // Demo sessions read from the demo database and skip every network request and the
            // per-device enrichment, going straight to the database matching.
            if (Session.getInstance().isDemo()) {
                DEMODeviceDAL demoDb = new DEMODeviceDAL(activity.getApplicationContext());
                this.devices=demoDb.getAllDevicesByRoomKey((this.room_key != null) ? this.room_key : "");
                demoDb.close();

                for (DeviceDescriptor device : devices) {
                    Category c = new Category(device.getCatg_clsid_cdata());
                    if (!categories.contains(c))
                        categories.add(c);
                    // Compares the device with the copy cached in ResourcesSingleton and caches
                    // the new one only when they differ; here the field can only be raised to
                    // true, never lowered.
                    boolean haveStateChanged = DeviceDescriptor.getHaveStateChanged(ResourcesSingleton.getInstance().getDevice(device.getDevice_key()), device);
                    if (haveStateChanged) {
                        this.haveStateChanged = haveStateChanged;
                        ResourcesSingleton.getInstance().storeDevice(device);
                    }
                }
            } else {
                // descriptor stays non-null whenever the JSON body was parsed, even if it carried
                // an error code; later steps use this to decide whether to filter devices and
                // track state changes.
                DevicesDescriptor descriptor = null;
                boolean error = false;

                InputStream stream = null;
                try {
                    // First attempt: the JSON devices service, with the session key and the
                    // optional room key as query parameters; the registered deserializers map
                    // device, state and action objects.
                    stream = NetworkManager.HttpsGetInputStream(new StringBuilder().append(NetworkManager.GeneratePrefixUrl(activity,
                            Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                            Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                            Global.getBaseApplication(activity).getCurrentSite().getExternalPort())).append(activity.getString(R.string.ws_domobox_mobile_rest)).append(activity.getString(R.string.ws_get_devices)).append("?session_key=").append(Global.getBaseApplication(activity).getSessionKey()).append((room_key != null && room_key.length() > 0) ? "&room_key=" + room_key : "").toString(), activity);

                    InputStreamReader reader = new InputStreamReader(stream);
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(DeviceDescriptor.class, new DeviceDescriptor.DeviceDeserializer())
                            .registerTypeAdapter(StateDescriptor.class, new StateDescriptor.StateDeserializer())
                            .registerTypeAdapter(ActionDescriptor.class, new ActionDescriptor.ActionDeserializer())
                            .create();
                    descriptor = gson.fromJson(reader, DevicesDescriptor.class);
                    // A non-null code means the service answered with an error instead of devices;
                    // the old list is kept and the XML step goes straight to the login request.
                    if (descriptor.getCode() != null)
                        error = true;
                    if (!error)
                        this.devices = descriptor.getDevice();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure here, network or parsing, clears descriptor so the XML devices
                    // service is tried next with the same session key.
                    descriptor = null;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (isCancelled()) {
                    return null;
                }

                // Fallback chain. After a JSON exception, the XML devices service is tried; an
                // INVALID_SESSION answer there, or an error code from JSON, leads to the login
                // service. Example: JSON returns a code, so error is true, the XML devices call is
                // skipped and the login call is made.
                if (descriptor == null || error) {
                    try {
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser parser = factory.newSAXParser();

                        GetDevicesParser handler = null;
                        if (!error) {
                            handler = new GetDevicesParser();
                            parser.parse(NetworkManager.HttpsGetInputStream(new StringBuilder().append(NetworkManager.GeneratePrefixUrl(activity,
                                    Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                                    Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                                    Global.getBaseApplication(activity).getCurrentSite().getExternalPort())).append(activity.getString(R.string.ws_domobox_mobile)).append(activity.getString(R.string.ws_get_devices)).append("?session_key=").append(Global.getBaseApplication(activity).getSessionKey()).append((room_key != null && room_key.length() > 0) ? "&room_key=" + room_key : "").toString(), activity), handler);
                            if (handler.getErrorCode() != null &&
                                    handler.getErrorCode().equalsIgnoreCase("INVALID_SESSION"))
                                error = true;
                        }
                        // The login request identifies the user by site key, user key and, when
                        // present, the URI-encoded password, and answers with both the devices and
                        // a token.
                        GetDevicesParser loginHandler = null;
                        if (error) {
                            loginHandler = new GetDevicesParser();
                            StringBuilder url = new StringBuilder();
                            url.append(NetworkManager.GeneratePrefixUrl(activity,
                                    Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                                    Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                                    Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) +
                                    activity.getString(R.string.ws_domobox_mobile) +
                                    activity.getString(R.string.ws_login_devices));
                            url.append("?site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey());
                            url.append("&user_key=" + Global.getBaseApplication(activity).getCurrentSite().getUser_key());
                            if (null != Global.getBaseApplication(activity).getCurrentSite().getPassword() &&
                                    Global.getBaseApplication(activity).getCurrentSite().getPassword().length() > 0)
                                url.append("&password=" + Uri.encode(Global.getBaseApplication(activity).getCurrentSite().getPassword()));
                            if (room_key != null && room_key.length() > 0)
                                url.append("&room_key=" + room_key);
                            parser.parse(NetworkManager.HttpsGetInputStream(url.toString(), activity), loginHandler);
                        }
                        // Login results take priority over the first XML handler; a returned token
                        // becomes the session key used by the enrichment requests below.
                        if (loginHandler != null) {
                            if (loginHandler.getToken() != null) {
                                Global.getBaseApplication(activity).setSessionKey(loginHandler.getToken());
                            }
                            this.devices = loginHandler.getDevices();
                            this.haveStateChanged = loginHandler.getHaveStateChanged();
                        } else if (handler != null) {
                            this.devices = handler.getDevices();
                            this.haveStateChanged = handler.getHaveStateChanged();
                        }

                    } catch (Exception e) {
                        // Marks the run failed but leaves devices as it was, so enrichment may
                        // still run; the task returns null afterwards in any case.
                        failed = true;
                        e.printStackTrace();
                    }
                }
                if (isCancelled()) {
                    return null;
                }

                // Enrichment visits only devices whose class is smart-app enabled. Each visit sets
                // ambiances, alarm properties and protocol, writing null where the class does not
                // need them, so values from the source are overwritten.
                if (devices != null) {
                    try {
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        // One parser is reused for each request in this loop; a SAXParser can
                        // parse again after a previous parse completes.
                        SAXParser parser = factory.newSAXParser();

                        List<DeviceDescriptor> smartdevices = new ArrayList<DeviceDescriptor>();
                        for (DeviceDescriptor device : devices) {
                            if (device.getDevc_clsid() != null &&
                                    device.getDevc_clsid().isSmartAppEnabled()) {
                                // Filtering happens only when descriptor is set; after an XML-only
                                // load, devices that are not enabled stay in devices but add no
                                // category.
                                if (descriptor != null)
                                    smartdevices.add(device);
                                ArrayList<Ambiance> ambiances = null;
                                if (device.getDevc_clsid() == DeviceTypeEnum.CENTRALE_THERMOREGULATION) {
                                    GetOPENAmbiancesObjectListParser handler = new GetOPENAmbiancesObjectListParser();
                                    // Thermoregulation centrals fetch their ambiance list from the
                                    // device service, keyed by device_key and the current session
                                    // key.
                                    parser.parse(NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(activity,
                                            Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                                            Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                                            Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) +
                                            activity.getString(R.string.ws_domobox_device) +
                                            activity.getString(R.string.ws_get_open_ambiances_object_list) +
                                            "?session_key=" + Global.getBaseApplication(activity).getSessionKey() +
                                            "&site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey() +
                                            "&device_key=" + device.getDevice_key(), activity), handler);
                                    ambiances = handler.getAmbiances();
                                }
                                device.setAmbiances(ambiances);

                                ArrayList<AlarmProperty> alarmPropertyList = null;
                                if (device.getDevc_clsid() == DeviceTypeEnum.CENTRALE_ALARM_KNX ||
                                        device.getDevc_clsid() == DeviceTypeEnum.ALARME_TYXAL_PLUS) {
                                    GetAlarmPropertiesParser handler = new GetAlarmPropertiesParser();
                                    // Both alarm classes fetch their property list from the alarm
                                    // service, using the same session, site and device keys.
                                    parser.parse(NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(activity,
                                            Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                                            Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                                            Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) +
                                            activity.getString(R.string.ws_domobox_alarme) +
                                            activity.getString(R.string.ws_get_alarme_properties_object_list) +
                                            "?session_key=" + Global.getBaseApplication(activity).getSessionKey() +
                                            "&site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey() +
                                            "&device_key=" + device.getDevice_key(), activity), handler);
                                    alarmPropertyList = handler.getAlarmProperties();
                                }
                                device.setAlarmProperties(alarmPropertyList);

                                String protocol = null;

                                if (device.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE) {
                                    // Only ambiance thermostats request their protocol; exceptions
                                    // are set not to finish the request, and the result is read
                                    // straight after execute().
                                    GetProtocolRequest connClsidRequest = new GetProtocolRequest(device.getDevice_key());
                                    connClsidRequest.setFinishOnException(false);
                                    connClsidRequest.execute();
                                    protocol = connClsidRequest.getResults();
                                }

                                // Stored as conn_clsid_cdata, which the matching below compares
                                // with the stored row; a null value there never counts as a
                                // change.
                                device.setConn_clsid_cdata(protocol);

                                Category c = new Category(device.getCatg_clsid_cdata());
                                if (!categories.contains(c))
                                    categories.add(c);

                                if (descriptor != null) {
                                    // The same cache check as in demo mode, run only when the
                                    // devices came through a parsed JSON response.
                                    boolean haveStateChanged = DeviceDescriptor.getHaveStateChanged(ResourcesSingleton.getInstance().getDevice(device.getDevice_key()), device);
                                    if (haveStateChanged) {
                                        this.haveStateChanged = haveStateChanged;
                                        ResourcesSingleton.getInstance().storeDevice(device);
                                    }
                                }
                            }
                        }
                        // Replaces the list with the filtered one, so the matching step and the
                        // listener see only enabled devices.
                        if (descriptor != null) {
                            this.devices = smartdevices;
                        }
                    } catch (Exception e) {
                        // Any enrichment request that throws fails the whole run before the
                        // database is opened.
                        failed = true;
                        e.printStackTrace();
                    }
                }
            }
            // A null list from any source fails the run before the database is opened.
            if (devices == null) {
                failed = true;
            }
            if (isCancelled() || failed)
                return null;

            deviceDAL = new DeviceDAL(activity);
            // Stored rows for this site and room; the fast path below pairs them with devices by
            // index.
            List<StockedDevice> dbDevices = deviceDAL.getAllDeviceFromRoomKey(siteId, room_key);

            // Slots indexed by display order; sized to devices.size(), so orders 0 to size-1 fit
            // and any other order goes to erroredDevices.
            StockedDevice[] list = new StockedDevice[devices.size()];
            List<StockedDevice> erroredDevices = null;
            boolean errored = false;
            // Fast path: the counts are equal and the row at each index i has a number and the
            // same device key as devices[i]. Any mismatch breaks out to the rebuild path, which
            // discards partial placements.
            if (devices.size() == dbDevices.size()) {
                for (int i = 0, s = devices.size(); i < s; i++) {
                    DeviceDescriptor device = devices.get(i);
                    StockedDevice dbDevice = dbDevices.get(i);
                    if (dbDevice.getNumber() == null ||
                            !device.getDevice_key().equals(dbDevice.getDeviceKey())) {
                        errored = true;
                        break;
                    }
                    // A row is updated only on a real difference: a number not equal to i, a new
                    // non-null label, or a non-null protocol that differs. A null label or
                    // protocol never triggers an update on its own, but it is written when another
                    // field does.
                    if (dbDevice.getNumber() != i ||
                            (dbDevice.getServerName() == null && device.getLabel() != null) ||
                            (dbDevice.getServerName() != null && device.getLabel() != null && !dbDevice.getServerName().equals(device.getLabel())) ||
                            device.getConn_clsid_cdata() != null && !device.getConn_clsid_cdata().equals(dbDevice.getConn_clsid_cdata())) {
                        dbDevice.setNumber(i);
                        dbDevice.setServerName(device.getLabel());
                        dbDevice.setConn_clsid_cdata(device.getConn_clsid_cdata());
                        deviceDAL.update(dbDevice);
                    }

                    // A row takes the slot at its display order only if that order is set, below
                    // list.length and free; otherwise the row is kept after the ordered rows.
                    // Example: with three devices and display orders 0, 0 and 2, the second row
                    // goes to erroredDevices and slot 1 stays null.
                    if (dbDevice.getDisplayOrder() != null && dbDevice.getDisplayOrder() < list.length && list[dbDevice.getDisplayOrder()] == null)
                        list[dbDevice.getDisplayOrder()] = dbDevice;
                    else {
                        if (erroredDevices == null) {
                            erroredDevices = new ArrayList<StockedDevice>();
                        }
                        erroredDevices.add(dbDevice);
                    }
                }
            } else
                errored = true;
            // Rebuild path: fix or delete each stored row, add the rows that are missing, then
            // reload and place by display order.
            if (errored) {
                list = new StockedDevice[devices.size()];
                erroredDevices = null;
                for (StockedDevice dbDevice : dbDevices) {
                    // number counts server positions until the matching key is found, so it ends
                    // as that key's index in devices. Example: a key at devices[2] gives number 2
                    // after two misses.
                    int number = 0;
                    boolean delete = true;
                    for (DeviceDescriptor device : devices) {
                        if (device.getDevice_key().equals(dbDevice.getDeviceKey())) {
                            delete = false;
                            // The row already has the right number, label and protocol, so nothing
                            // is written.
                            if (dbDevice.getNumber() != null &&
                                    dbDevice.getNumber() == number &&
                                    !((dbDevice.getServerName() == null && device.getLabel() != null) ||
                                            (dbDevice.getServerName() != null && device.getLabel() != null && !dbDevice.getServerName().equals(device.getLabel()))) &&
                                    (device.getConn_clsid_cdata() == null ||
                                            device.getConn_clsid_cdata().equals(dbDevice.getConn_clsid_cdata()))) {
                                break;
                            }
                            dbDevice.setServerName(device.getLabel());
                            dbDevice.setNumber(number);
                            dbDevice.setConn_clsid_cdata(device.getConn_clsid_cdata());
                            deviceDAL.update(dbDevice);
                            break;
                        }
                        number++;
                    }
                    // Rows whose key is absent from the server list are deleted.
                    if (delete) {
                        deviceDAL.delete(dbDevice.getId());
                    }
                }
                dbDevices = deviceDAL.getAllDeviceFromRoomKey(siteId, room_key);

                // The counts still differ when server devices have no row here or when a key has
                // several rows; this pass handles both cases.
                if (devices.size() != dbDevices.size()) {
                    for (int i = 0, s = devices.size(); i < s; i++) {
                        DeviceDescriptor descriptor = devices.get(i);
                        boolean insert = true;

                        // The first row with a given key is kept and updated if needed; every
                        // later row with the same key is deleted.
                        for (StockedDevice device : dbDevices) {
                            if (descriptor.getDevice_key().equals(device.getDeviceKey())) {
                                if (insert == false) {
                                    //Found multiple device id in database
                                    device.setDeviceKey("");
                                    deviceDAL.delete(device.getId());
                                } else {
                                    if (device.getNumber() == null || device.getNumber() != i ||
                                            (device.getServerName() == null && descriptor.getLabel() != null) ||
                                            (device.getServerName() != null && descriptor.getLabel() != null && !device.getServerName().equals(descriptor.getLabel())) ||
                                            (descriptor.getConn_clsid_cdata() != null && !descriptor.getConn_clsid_cdata().equals(device.getConn_clsid_cdata()))) {
                                        device.setServerName(descriptor.getLabel());
                                        device.setNumber(i);
                                        device.setConn_clsid_cdata(descriptor.getConn_clsid_cdata());
                                        deviceDAL.update(device);
                                    }
                                    insert = false;
                                }
                            }
                        }
                        if (insert) {
                            // When no row exists in this room, the key is looked up across the
                            // site. A row found elsewhere is renumbered to i and moved to this
                            // room; otherwise a new row is inserted at number i and the returned
                            // id is stored on it.
                            StockedDevice device = deviceDAL.getDeviceFromDeviceKey(siteId, descriptor.getDevice_key());
                            if (device == null) {
                                device = new StockedDevice(Global.getBaseApplication(activity).getCurrentSite().getSiteID(),
                                        room_key, i,
                                        descriptor.getDevice_key(),
                                        descriptor.getDevc_clsid() != null ? descriptor.getDevc_clsid_cdata() : null,
                                        descriptor.getCatg_clsid_cdata(),
                                        descriptor.getConn_clsid_cdata(),
                                        null,
                                        null,
                                        descriptor.getLabel(),
                                        null,
                                        null,
                                        null);
                                device.setId(deviceDAL.insert(device));
                            } else {
                                device.setNumber(i);
                                device.setRoomKey(room_key);
                                deviceDAL.update(device);
                            }
                        }
                    }
                    dbDevices = deviceDAL.getAllDeviceFromRoomKey(siteId, room_key);
                }

                // Pairs server devices and reloaded rows by index, placing a row only when the
                // keys line up; if fewer rows than devices come back, get(i) throws and the outer
                // catch marks the run failed.
                for (int i = 0, s = devices.size(); i < s; i++) {
                    DeviceDescriptor device = devices.get(i);
                    StockedDevice dbDevice = dbDevices.get(i);
                    if (device.getDevice_key().equals(dbDevice.getDeviceKey())) {
                        if (dbDevice.getDisplayOrder() != null && dbDevice.getDisplayOrder() < list.length && list[dbDevice.getDisplayOrder()] == null)
                            list[dbDevice.getDisplayOrder()] = dbDevice;
                        else {
                            if (erroredDevices == null) {
                                erroredDevices = new ArrayList<StockedDevice>();
                            }
                            erroredDevices.add(dbDevice);
                        }
                    }
                }
            }

            // Ordered slots come first, then the leftover rows, in that order.
            stockedDevices = new ArrayList<StockedDevice>(Arrays.asList(list));
            if (erroredDevices != null && !erroredDevices.isEmpty())
                stockedDevices.addAll(erroredDevices);
            // Null slots are dropped only when the combined list has more entries than stored
            // rows. Example: slots [A, null, C] plus leftover [B] give four entries against three
            // rows, so the null is removed, giving [A, C, B]; the i-- keeps the index on the
            // element that shifted into the removed position.
            if (stockedDevices.size() > dbDevices.size()) {
                for (int i = 0; i < stockedDevices.size(); i++) {
                    if (stockedDevices.get(i) == null) {
                        stockedDevices.remove(i);
                        i--;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, database errors included, fails the run; the DAL is closed in finally
            // either way.
            failed = true;
            e.printStackTrace();
        } finally {
            if (deviceDAL != null)
                deviceDAL.close();
        }

        if (!isCancelled() && !failed) {
            if (stockedDevices == null)
                stockedDevices = new ArrayList<StockedDevice>();

            // Each collected category maps to the rows whose category clsid equals its own. A row
            // whose category was not collected stays in stockedDevices but joins no group. An
            // exception while grouping returns the partly filled map.
            HashMap<Category, ArrayList<StockedDevice>> allItems = new HashMap<Category, ArrayList<StockedDevice>>();
            try {
                for (Category c : categories) {
                    ArrayList<StockedDevice> array = new ArrayList<StockedDevice>();
                    for (StockedDevice d : stockedDevices) {
                        if (d != null && d.getCategoryClsid() != null &&
                                d.getCategoryClsid().equals(c.getCategory_clsid())) {
                            array.add(d);
                        }
                    }
                    allItems.put(c, array);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return allItems;
        }
        return null;
    }

    @Override
    protected void onPostExecute(HashMap<Category, ArrayList<StockedDevice>> result) {
        try {
            // Only a successful run reaches the listener, which gets the grouped map, the full
            // lists and the state-change flag; an exception thrown by the listener is caught and
            // printed.
            if (!failed && listener != null)
                listener.onDeviceRefreshedListener(result, first, stockedDevices, devices, categories, this.haveStateChanged);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * result maps each collected category to its stored rows; allItemsList holds every stored row
     * in display order; devices is the list from the demo database or the services; hasChanged
     * reports a difference from the cached device state.
     */
    public interface OnDeviceRefreshedListener {
        void onDeviceRefreshedListener(HashMap<Category, ArrayList<StockedDevice>> result, boolean first, ArrayList<StockedDevice> allItemsList, List<DeviceDescriptor> devices, ArrayList<Category> categories, boolean hasChanged);
    }
}
