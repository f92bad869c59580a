/*
 * Refreshes the device list for one room of the current site in the background and hands the
 * result to a listener on the UI thread. doInBackground gets devices from the demo database or
 * from the server: it tries the JSON REST endpoint first, falls back to the XML endpoint, and logs
 * in again when the session is reported invalid. Each enabled device is then enriched with
 * ambiances, alarm properties or protocol, and the DeviceDAL table is reconciled with the server
 * list. The result is an ordered list of StockedDevice rows grouped by Category. The fields
 * devices, categories, stockedDevices, haveStateChanged and failed are filled during
 * doInBackground and read back in onPostExecute, so the listener sees the same data that built the
 * returned map.
 */
package com.belritix.smartlib.asynchronous;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.GsonBuilder;
import com.belritix.core.NetworkManager;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.data.device.GetDevicesParser;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.model.device.DevicesDescriptor;
import com.belritix.smartlib.db.dao.DEMODeviceDAL;
import com.belritix.smartlib.db.dao.DeviceDAL;
import com.belritix.smartlib.helpers.Global;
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

import static com.belritix.smartlib.helpers.NetworkManager.GeneratePrefixUrl;
import static com.belritix.smartlib.helpers.NetworkManager.HttpsGetInputStream;

/**
 * The result map links each Category to the stored devices of that category; null is returned
 * whenever the run is cancelled, offline or fails before grouping.
 */
public class v2_RefreshDevicesTask extends AsyncTask<Void,Void,HashMap<Category,ArrayList<StockedDevice>>> {

    /**
     * Supplies the context for network calls, string resources for endpoint paths, and the base
     * application that holds the current site and session key.
     */
    private AppCompatActivity activity;
    /**
     * Devices in server order; a device's index in this list becomes its stored number during
     * database reconciliation.
     */
    private List<DeviceDescriptor> devices;
    /**
     * Never read inside the task; it is passed unchanged to the listener.
     */
    private boolean first;
    /**
     * Set by any parse, network or database error that is caught; a true value suppresses the
     * listener callback.
     */
    private boolean failed;
    /**
     * Distinct categories in order of first appearance; duplicates are detected with
     * Category.equals through contains.
     */
    private ArrayList<Category> categories;
    /**
     * Final stored devices: slots filled by display order first, then devices without a usable
     * display order.
     */
    private ArrayList<StockedDevice> stockedDevices;
    /**
     * Site id used to scope every DeviceDAL query in this task.
     */
    private long siteId;
    private Long zoneId;
    /**
     * Room filter; when null or empty, the demo query uses an empty key and the server URLs omit
     * the room_key parameter.
     */
    private String room_key;
    /**
     * Becomes true when any device differs from the copy cached in ResourcesSingleton; on the XML
     * paths it is copied from the parser instead.
     */
    private boolean haveStateChanged = false;

    public interface OnDeviceRefreshedListener{
        public void onDeviceRefreshedListener(HashMap<Category,ArrayList<StockedDevice>> map, boolean bFirst, ArrayList<StockedDevice> stockedDevices, List<DeviceDescriptor> devices, ArrayList<Category> categories, boolean haveStateChanged);
    }

    /**
     * When left null, the task still runs and updates the database but delivers nothing.
     */
    private OnDeviceRefreshedListener listener = null;

    /**
     * Only stores arguments and creates empty lists; all loading happens in doInBackground.
     */
    public v2_RefreshDevicesTask(AppCompatActivity act, boolean bFirst, Long zoneId, String room_key, long siteId) {
        this.activity = act;
        this.first = bFirst;
        this.devices = new ArrayList<>();
        this.categories = new ArrayList<>();
        this.stockedDevices = new ArrayList<>();
        this.siteId = siteId;
        this.zoneId = zoneId;
        this.room_key = room_key;
    }

    public void setOnDeviceRefreshedListener(OnDeviceRefreshedListener listener){
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Resets the error flag before each background run so that a previous failure does not
        // block this run's callback.
        failed = false;
    }

    @Override
    protected HashMap<Category, ArrayList<StockedDevice>> doInBackground(Void... params) {
        // Cancelled or offline at start means nothing is fetched or written and null is returned.
        if (!isCancelled() && NetworkManager.getInstance().isConnected()) {
            try {
                DeviceDAL dal = null;
                // Demo mode reads devices from the local demo database, with no network calls and
                // no enrichment, but it still goes through the database reconciliation below.
                if (Session.getInstance().isDemo()) {
                    DEMODeviceDAL demoDal = new DEMODeviceDAL(activity.getApplicationContext());
                    // TODO: voir la partie alarme!!!!!
                    devices = demoDal.getAllDevicesByRoomKey(room_key == null ? "" : room_key);
                    demoDal.close();

                    for (DeviceDescriptor device : devices) {
                        Category category = new Category(device.getCatg_clsid_cdata());
                        if (!categories.contains(category)) {
                            categories.add(category);
                        }
                        // Compares the cached copy with the fresh descriptor and replaces the
                        // cache entry only when the state differs, so the flag records that at
                        // least one device changed.
                        boolean bNewState = DeviceDescriptor.getHaveStateChanged(ResourcesSingleton.getInstance().getDevice(device.getDevice_key()), device);
                        if(bNewState){
                            haveStateChanged = bNewState;
                            ResourcesSingleton.getInstance().storeDevice(device);
                        }
                    }
                } else {
                    // Try the JSON endpoint first, fall back to the XML one on failure or invalid session
                    boolean bInvalidSession = false;
                    // A non-null descriptor marks that the JSON call returned a parsable body;
                    // later steps use it to filter devices and to detect state changes themselves.
                    DevicesDescriptor descriptor = null;

                    // Try-with-resources closes both the reader and the HTTPS stream even when
                    // parsing throws.
                    try (InputStream in = HttpsGetInputStream(GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) + activity.getString(R.string.ws_domobox_mobile_rest) + activity.getString(R.string.ws_get_devices) + "?session_key=" + Global.getBaseApplication(activity).getSessionKey() + ((room_key != null && room_key.length() > 0) ? "&room_key=" + room_key : ""), activity);
                         InputStreamReader reader = new InputStreamReader(in)) {
                        descriptor = new GsonBuilder()
                                .registerTypeAdapter(DeviceDescriptor.class, new DeviceDescriptor.DeviceDeserializer())
                                .registerTypeAdapter(StateDescriptor.class, new StateDescriptor.StateDeserializer())
                                .registerTypeAdapter(ActionDescriptor.class, new ActionDescriptor.ActionDeserializer())
                                .create().fromJson(reader, DevicesDescriptor.class);

                        // Any non-null code in the JSON body is treated as an invalid session; the
                        // device list is then not taken from this response, and the XML login path
                        // below runs instead.
                        bInvalidSession = (descriptor.getCode() != null);
                        if(!bInvalidSession){
                            this.devices = descriptor.getDevice();
                        }
                    } catch (Exception e) {
                        // Any failure here, such as a network error, malformed JSON or a null
                        // body, clears the descriptor so that the XML endpoint is tried next.
                        ThrowableExtension.printStackTrace(e);
                        descriptor = null;
                    }

                    // Connectivity and cancellation are checked again after the first network
                    // call; if either fails, the task stops with null before touching the
                    // database.
                    if (!isCancelled() && NetworkManager.getInstance().isConnected()) {

                        // The XML route runs when JSON failed outright or reported an error code.
                        if(descriptor == null || bInvalidSession)
                        {
                            try {
                                SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
                                GetDevicesParser gdp = null;
                                GetDevicesParser sdp = null;

                                // The plain XML device request is made only when the JSON call
                                // failed without an error code; if that call reports
                                // INVALID_SESSION, the login request below is made.
                                if (!bInvalidSession) {
                                    gdp = new GetDevicesParser();
                                    sp.parse(HttpsGetInputStream(GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_get_devices) + "?session_key=" + Global.getBaseApplication(activity).getSessionKey() + ((room_key != null && room_key.length() > 0) ? "&room_key=" + room_key : ""), activity), gdp);
                                    bInvalidSession = (gdp.getErrorCode() != null && gdp.getErrorCode().equalsIgnoreCase("INVALID_SESSION"));
                                }

                                // The login endpoint authenticates with site key, user key and an
                                // encoded password if one is set, and returns a new token together
                                // with the device list in one response.
                                if (bInvalidSession) {
                                    sdp = new GetDevicesParser();
                                    StringBuilder urlDir = new StringBuilder();
                                    urlDir.append(GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_login_devices));
                                    urlDir.append("?site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey());
                                    urlDir.append("&user_key=" + Global.getBaseApplication(activity).getCurrentSite().getUser_key());
                                    if(Global.getBaseApplication(activity).getCurrentSite().getPassword() != null && Global.getBaseApplication(activity).getCurrentSite().getPassword().length() > 0){
                                        urlDir.append("&password=" + Uri.encode(Global.getBaseApplication(activity).getCurrentSite().getPassword()));
                                    }
                                    if (room_key != null && room_key.length() > 0)
                                        urlDir.append("&room_key=" + room_key);
                                    sp.parse(HttpsGetInputStream(urlDir.toString(), activity), sdp);
                                }

                                // Login results take priority over the plain XML results. The
                                // token is stored before the enrichment calls below, which read
                                // the session key again and so use the new one.
                                if (sdp != null) {
                                    //Retrieve provided token
                                    if (sdp.getToken() != null) {
                                        Global.getBaseApplication(activity).setSessionKey(sdp.getToken());
                                    }
                                    this.devices = sdp.getDevices();
                                    this.haveStateChanged = sdp.getHaveStateChanged();
                                } else if (gdp != null) {
                                    this.devices = gdp.getDevices();
                                    this.haveStateChanged = gdp.getHaveStateChanged();
                                }
                            } catch (Exception e) {
                                // Marks the run failed; devices may then still hold the JSON list
                                // or the empty initial list.
                                failed = true;
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } else {
                        return null;
                    }

                    // Enrichment needs the network, so the task stops with null if the connection
                    // dropped during the device fetch.
                    if (!isCancelled() && NetworkManager.getInstance().isConnected()) {
                        if(this.devices != null) {
                            try {
                                SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
                                ArrayList<AlarmProperty> apList;
                                ArrayList<Ambiance> aList;
                                List<DeviceDescriptor> newDeviceList = new ArrayList<>();

                                for (DeviceDescriptor device : this.devices) {
                                    // Devices with no type, or a type not enabled for the app, are
                                    // skipped. On the JSON path they are also dropped from the
                                    // final list; on the XML path they stay in it without
                                    // enrichment.
                                    if(device.getDevc_clsid() != null && device.getDevc_clsid().isSmartAppEnabled()) {
                                        if (descriptor != null) {
                                            newDeviceList.add(device);
                                        }
                                        /*
                                        TODO: Revoir les ambiances
                                         */
                                        aList = null;
                                        // Only a thermoregulation central gets ambiances; every
                                        // other device has its ambiances set to null, so stale
                                        // values are cleared.
                                        if (device.getDevc_clsid() == DeviceTypeEnum.CENTRALE_THERMOREGULATION) {
                                            GetOPENAmbiancesObjectListParser gaolp = new GetOPENAmbiancesObjectListParser();
                                            sp.parse(HttpsGetInputStream(GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) + activity.getString(R.string.ws_domobox_device) + activity.getString(R.string.ws_get_open_ambiances_object_list) + "?session_key=" + Global.getBaseApplication(activity).getSessionKey() + "&site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey() + "&device_key=" + device.getDevice_key(), activity), gaolp);
                                            aList = gaolp.getAmbiances();
                                        }
                                        device.setAmbiances(aList);

                                        apList = null;
                                        // Only the two alarm central types fetch alarm properties;
                                        // other devices get null.
                                        if (device.getDevc_clsid() == DeviceTypeEnum.CENTRALE_ALARM_KNX || device.getDevc_clsid() == DeviceTypeEnum.ALARME_TYXAL_PLUS) {
                                            GetAlarmPropertiesParser gapp = new GetAlarmPropertiesParser();
                                            String url = GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) +
                                                    activity.getString(R.string.ws_domobox_alarme) + activity.getString(R.string.ws_get_alarme_properties_object_list) +
                                                    "?session_key=" + Global.getBaseApplication(activity).getSessionKey() + "&site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey() + "&device_key=" + device.getDevice_key();

                                            sp.parse(HttpsGetInputStream(url, activity), gapp);
                                            apList = gapp.getAlarmProperties();
                                        }
                                        device.setAlarmProperties(apList);

                                        //FOR THERMOSTAT ONLY, TO RETRIEVE CONN_CLSID
                                        String sProtocol = null;
                                        // Only a room thermostat fetches its protocol, with a
                                        // synchronous request on this background thread; the value
                                        // is later compared with the stored conn_clsid to decide
                                        // on a database update.
                                        if (device.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE) {
                                            GetProtocolRequest getProtocolRequest = new GetProtocolRequest(device.getDevice_key());
                                            getProtocolRequest.setFinishOnException(false);
                                            getProtocolRequest.execute();
                                            sProtocol = getProtocolRequest.getResults();
                                        }
                                        device.setConn_clsid_cdata(sProtocol);

                                        // Collect the categories
                                        Category category = new Category(device.getCatg_clsid_cdata());
                                        // Here categories come only from enabled devices, whereas
                                        // the demo loop collects them from all devices.
                                        if (!categories.contains(category)) {
                                            categories.add(category);
                                        }

                                        if (descriptor != null) {
                                            // State change is computed here only for JSON results;
                                            // the XML parsers report their own flag.
                                            boolean bNewState = DeviceDescriptor.getHaveStateChanged(ResourcesSingleton.getInstance().getDevice(device.getDevice_key()), device);
                                            if(bNewState){
                                                haveStateChanged = bNewState;
                                                ResourcesSingleton.getInstance().storeDevice(device);
                                            }
                                        }
                                    }
                                }
                                if (descriptor != null) {
                                    // Replaces the JSON list with the enabled devices only,
                                    // keeping their server order.
                                    this.devices = newDeviceList;
                                }
                            } catch (Exception e) {
                                failed = true;
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } else {
                        return null;
                    }
                }

                // A null list, for example from a parser that returned none, marks the run failed
                // so that the database is not touched.
                if(this.devices == null){
                    failed = true;
                }

                // Reconciles the local device table for this site and room with the server list;
                // the fields updated are number, server name and protocol.
                if (!isCancelled() && !failed && NetworkManager.getInstance().isConnected()) {
                    try {
                        dal = new DeviceDAL(activity);

                        // Stored rows for this site and room, compared index by index with the
                        // server list.
                        List<StockedDevice> dbDevices = dal.getAllDeviceFromRoomKey(siteId, room_key);
                        // One slot per server device, indexed by each stored row's display order.
                        StockedDevice[] devicesWithOrder = new StockedDevice[devices.size()];
                        List<StockedDevice> devicesWithoutOrder = null;
                        // True when the stored devices already match the server list one by one
                        boolean bUpdateDone = false;
                        if (devices.size() == dbDevices.size()) {
                            bUpdateDone = true;
                            // Example: server [A, B] against stored [A, B] where B's label changed
                            // updates only B and keeps the fast path; stored [B, A] fails at index
                            // 0 and falls through.
                            for (int i = 0, n = devices.size(); i < n; i++) {

                                DeviceDescriptor descriptor = devices.get(i);
                                StockedDevice device = dbDevices.get(i);
                                if (device.getNumber() != null && descriptor.getDevice_key().equals(device.getDeviceKey())) {
                                    // A row is updated when its number differs from its server
                                    // index, when the label is new or changed, or when a non-null
                                    // server protocol differs from the stored one.
                                    if (device.getNumber() != i || ((device.getServerName() == null && descriptor.getLabel() != null) || (device.getServerName() != null && descriptor.getLabel() != null && !device.getServerName().equals(descriptor.getLabel()))) || ((descriptor.getConn_clsid_cdata() != null && !descriptor.getConn_clsid_cdata().equals(device.getConn_clsid_cdata())))) {
                                        device.setNumber(i);
                                        device.setServerName(descriptor.getLabel());
                                        device.setConn_clsid_cdata(descriptor.getConn_clsid_cdata());
                                        dal.update(device);
                                    }
                                    // A row takes its display-order slot when that order is in
                                    // range and the slot is free; rows with a null, out-of-range
                                    // or duplicate order are appended after the slots.
                                    if (device.getDisplayOrder() != null && device.getDisplayOrder() < devicesWithOrder.length && devicesWithOrder[device.getDisplayOrder()] == null) {
                                        devicesWithOrder[device.getDisplayOrder()] = device;
                                    } else {
                                        if (devicesWithoutOrder == null)
                                            devicesWithoutOrder = new ArrayList<>();
                                        devicesWithoutOrder.add(device);
                                    }
                                } else {
                                    bUpdateDone = false;
                                    break;
                                }
                            }

                            if (bUpdateDone) {
                                // Example: three devices with display orders 0, 0 and 2 give slots
                                // [d1, null, d3] plus [d2], so the list becomes [d1, null, d3, d2]
                                // before the nulls are removed.
                                stockedDevices = new ArrayList<>(Arrays.asList(devicesWithOrder));
                                if (devicesWithoutOrder != null && !devicesWithoutOrder.isEmpty()) {
                                    stockedDevices.addAll(devicesWithoutOrder);
                                }
                                // The list is longer than the stored rows only when some devices
                                // were appended, and each of them leaves one empty slot; the loop
                                // removes those nulls and steps back to recheck the shifted index.
                                if (stockedDevices.size() > dbDevices.size()) {
                                    for (int i = 0; i < stockedDevices.size(); i++) {
                                        if (stockedDevices.get(i) == null) {
                                            stockedDevices.remove(i);
                                            i--;
                                        }
                                    }
                                }
                            }
                        }

                        if (!bUpdateDone) {
                            // Discards any partial placement from the abandoned fast path before
                            // rebuilding.
                            devicesWithOrder = new StockedDevice[devices.size()];
                            devicesWithoutOrder = null;
                            //Remove loop
                            for (StockedDevice device : dbDevices) {
                                boolean remove = true;
                                int i = 0;
                                for (DeviceDescriptor descriptor : this.devices) {
                                    if (descriptor.getDevice_key().equals(device.getDeviceKey())) {
                                        if (device.getNumber() == null ||
                                                device.getNumber() != i ||
                                                (device.getServerName() == null && descriptor.getLabel() != null) ||
                                                (device.getServerName() != null && descriptor.getLabel() != null && !device.getServerName().equals(descriptor.getLabel())) ||
                                                (descriptor.getConn_clsid_cdata() != null && !descriptor.getConn_clsid_cdata().equals(device.getConn_clsid_cdata()))
                                                ) {
                                            // Sync the stored device with the server data
                                            device.setServerName(descriptor.getLabel());
                                            device.setNumber(i);
                                            device.setConn_clsid_cdata(descriptor.getConn_clsid_cdata());
                                            dal.update(device);
                                        }
                                        remove = false;
                                        break;
                                    }
                                    i++;
                                }
                                if (remove) {
                                    dal.delete(device.getId());
                                }
                            }

                            // Reload after the deletions. The insertion pass runs only if counts
                            // still differ, because of missing devices or several rows sharing one
                            // key.
                            dbDevices = dal.getAllDeviceFromRoomKey(siteId, room_key);
                            if (devices.size() != dbDevices.size()) {
                                for (int i = 0, n = devices.size(); i < n; i++) {
                                    DeviceDescriptor descriptor = devices.get(i);

                                    boolean insert = true;
                                    // The first stored row with a matching key is kept and synced;
                                    // any later row with the same key is deleted, so each key ends
                                    // up with one row.
                                    for (StockedDevice device : dbDevices) {
                                        if (descriptor.getDevice_key().equals(device.getDeviceKey())) {
                                            if (insert) {
                                                if (device.getNumber() == null ||
                                                        device.getNumber() != i ||
                                                        (device.getServerName() == null && descriptor.getLabel() != null) ||
                                                        (device.getServerName() != null && descriptor.getLabel() != null && !device.getServerName().equals(descriptor.getLabel())) ||
                                                        (descriptor.getConn_clsid_cdata() != null && !descriptor.getConn_clsid_cdata().equals(device.getConn_clsid_cdata()))
                                                        ) {
                                                    // Sync the stored device with the server data
                                                    device.setServerName(descriptor.getLabel());
                                                    device.setNumber(i);
                                                    device.setConn_clsid_cdata(descriptor.getConn_clsid_cdata());
                                                    dal.update(device);
                                                }
                                                insert = false;
                                            } else {
                                                device.setDeviceKey("");
                                                dal.delete(device.getId());
                                            }
                                        }
                                    }

                                    // A server device missing from this room is looked up by key
                                    // across the site. An existing row is moved here with its new
                                    // number and room key; otherwise a new row is inserted with
                                    // the server's key, type, category, protocol and label.
                                    if (insert) {
                                        StockedDevice storedDevice = dal.getDeviceFromDeviceKey(siteId, descriptor.getDevice_key());
                                        if (storedDevice == null) {
                                            storedDevice = new StockedDevice(Global.getBaseApplication(activity).getCurrentSite().getSiteID(),
                                                    room_key,
                                                    Integer.valueOf(i),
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
                                            // The DAL insert returns the new row id, which is
                                            // stored on the object.
                                            storedDevice.setId(dal.insert(storedDevice));
                                        } else {
                                            storedDevice.setNumber(i);
                                            storedDevice.setRoomKey(room_key);
                                            dal.update(storedDevice);
                                        }
                                    }
                                }
                                // Reload so the placement loop below works on the rows as they now
                                // are in the database.
                                dbDevices = dal.getAllDeviceFromRoomKey(siteId, room_key);
                            }
                            // Pairs server index i with reloaded row i; a row is placed only when
                            // both keys match, so rows out of step with the server list are left
                            // out of the result.
                            for (int i = 0, n = devices.size(); i < n; i++) {
                                DeviceDescriptor descriptor = devices.get(i);
                                StockedDevice device = dbDevices.get(i);
                                if (descriptor.getDevice_key().equals(device.getDeviceKey())) {
                                    if (device.getDisplayOrder() != null && device.getDisplayOrder() < devicesWithOrder.length && devicesWithOrder[device.getDisplayOrder()] == null) {
                                        devicesWithOrder[device.getDisplayOrder()] = device;
                                    } else {
                                        if (devicesWithoutOrder == null)
                                            devicesWithoutOrder = new ArrayList<>();
                                        devicesWithoutOrder.add(device);
                                    }
                                }
                            }


                            // Builds the final list with the same slot-then-append rule as the
                            // fast path.
                            stockedDevices = new ArrayList<>(Arrays.asList(devicesWithOrder));
                            if (devicesWithoutOrder != null && !devicesWithoutOrder.isEmpty()) {
                                stockedDevices.addAll(devicesWithoutOrder);
                            }
                            // Same null removal as the fast path, but here n shrinks with each
                            // removal so that the loop bound stays valid.
                            if (stockedDevices.size() > dbDevices.size()) {
                                for (int i = 0, n = stockedDevices.size(); i < n; i++) {
                                    StockedDevice stockedDevice = stockedDevices.get(i);
                                    if (stockedDevice == null) {
                                        stockedDevices.remove(i);
                                        i--;
                                        n--;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        failed = true;
                        ThrowableExtension.printStackTrace(e);
                    } finally {
                        // The DAL is closed on every exit from the sync block, including after an
                        // exception.
                        if (dal != null) {
                            dal.close();
                        }
                    }
                } else {
                    return null;
                }

                if (!isCancelled() && !failed && NetworkManager.getInstance().isConnected()) {
                    // Keeps the grouping below working on an empty list instead of null.
                    if (stockedDevices == null)
                        stockedDevices = new ArrayList<>();

                    HashMap<Category, ArrayList<StockedDevice>> map = new HashMap<>();
                    try {
                        // Every collected category gets an entry, possibly empty. Devices with a
                        // null category clsid, or with a category not in the list, appear in no
                        // group.
                        for (Category category : categories) {
                            ArrayList<StockedDevice> sdList = new ArrayList<>();
                            for (StockedDevice sd : stockedDevices) {
                                if (sd != null && sd.getCategoryClsid() != null && sd.getCategoryClsid().equals(category.getCategory_clsid())) {
                                    sdList.add(sd);
                                }
                            }
                            map.put(category, sdList);
                        }
                    } catch (Exception e) {
                        // A grouping error is only logged, and the partly filled map is still
                        // returned.
                        ThrowableExtension.printStackTrace(e);
                    }

                    return map;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Any unexpected error marks the run failed, so no callback is made.
                failed = true;
                ThrowableExtension.printStackTrace(e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(HashMap<Category, ArrayList<StockedDevice>> result) {
        try{
            // The listener is called only after a run without errors, when one is set and the
            // device is still online; it receives the map together with the raw lists that
            // produced it.
            if(!failed && listener != null && NetworkManager.getInstance().isConnected()){
                listener.onDeviceRefreshedListener(result, first, stockedDevices, devices, categories, haveStateChanged);
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }
}
