/*
 * Fetches the devices of one category for a widget off the UI thread and reports them together
 * with the categories they belong to. The constructor fixes the category and, for three known
 * categories, the device type ids used for the local query. doInBackground then either reads the
 * local demo store, or builds a query URL, parses the XML reply with GetDevicesParser and filters
 * the devices by type. Both paths fill the shared devices and categories fields and set failed on
 * error. onPostExecute hands both lists to the listener only when nothing failed, so
 * setOnDeviceRefreshedListener must be called before the task completes.
 */
package com.belritix.smartlib.asynchronous;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.data.device.GetDevicesParser;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.DEMODeviceDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.Category;
import com.belritix.smartlib.model.StockedSite;

import data.Session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.device.DeviceCategoryEnum;
import model.device.DeviceTypeEnum;

/**
 * WS call to refresh the devices list attached to a category and its local version for Widgets
 *
 */

public class v2_RefreshDevicesFromCatgForWidgetTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used for the application context in demo mode, for string resources in the URL, and for the
     * HTTPS call.
     */
    private Activity activity;
    private StockedSite selectedSite;
    private String catg_clsid;
    /**
     * Chooses the branch: DEMO reads local data, while any other value goes to the web service and
     * also shapes the URL prefix.
     */
    private Session.NetworkAccessType networkAccess;
    /**
     * Device type ids for the local query; stays null when catg_clsid is null or is not one of the
     * three handled categories.
     */
    private List<String> devc_clsid;
    /**
     * Starts as an empty list and is replaced by the store or parser result and, in normal mode,
     * by the filtered list.
     */
    private List<DeviceDescriptor> devices;
    /**
     * Distinct categories of the accepted devices, in first-seen order; contains relies on
     * Category.equals to skip duplicates.
     */
    private ArrayList<Category> categories;
    /**
     * Set when a step throws; it suppresses the listener call.
     */
    private boolean failed;

    /**
     * When still null at the end, the results are dropped without notice.
     */
    private OnDeviceRefreshedListener listener = null;

    public interface OnDeviceRefreshedListener {
        public void onDeviceRefreshedListener(List<DeviceDescriptor> devices, ArrayList<Category> categories);
    }

    /**
     * The type lists built here mirror the filters in doInBackground: a catg_clsid equal to
     * LIGHTING's string gives seven type ids, HEATING_COOLING gives one and AUDIOVIDEO gives
     * three.
     */
    public v2_RefreshDevicesFromCatgForWidgetTask(Activity act, Session.NetworkAccessType networkAccess, String catg_clsid, StockedSite selectedSite) {
        this.activity = act;
        this.networkAccess = networkAccess;

        this.devices = new ArrayList<>();
        this.categories = new ArrayList<>();

        this.catg_clsid = catg_clsid;
        this.selectedSite = selectedSite;

        if (catg_clsid != null) {
            if (catg_clsid.equals(DeviceCategoryEnum.LIGHTING.toString())) {
                this.devc_clsid = new ArrayList<>();

                this.devc_clsid.add(DeviceTypeEnum.ECLAIRAGE.toString());
                this.devc_clsid.add(DeviceTypeEnum.VARIATEUR_230V.toString());
                this.devc_clsid.add(DeviceTypeEnum.VARIATEUR_1_10V.toString());
                this.devc_clsid.add(DeviceTypeEnum.PRISES_ELECTRIQUES.toString());
                this.devc_clsid.add(DeviceTypeEnum.LED_RVB.toString());
                this.devc_clsid.add(DeviceTypeEnum.PHILIPS_HUE.toString());
                this.devc_clsid.add(DeviceTypeEnum.SWITCH.toString());
            }
            else if (catg_clsid.equals(DeviceCategoryEnum.HEATING_COOLING.toString())) {
                this.devc_clsid = new ArrayList<>();

                this.devc_clsid.add(DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString());
            }
            else if (catg_clsid.equals(DeviceCategoryEnum.AUDIOVIDEO.toString())) {
                this.devc_clsid = new ArrayList<>();

                this.devc_clsid.add(DeviceTypeEnum.TELEVISION.toString());
                this.devc_clsid.add(DeviceTypeEnum.SMART_TV.toString());
                this.devc_clsid.add(DeviceTypeEnum.SATELLITE.toString());
            }
        }
    }

    /**
     * Read only in onPostExecute on the UI thread, so setting it at any time before completion is
     * enough.
     */
    public void setOnDeviceRefreshedListener(OnDeviceRefreshedListener onDeviceRefreshedListener) {
        this.listener = onDeviceRefreshedListener;
    }

    @Override
    protected void onPreExecute() {
        // Reset so that a result reaches the listener unless doInBackground records an error.
        failed = false;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Returning here leaves both lists empty; a cancelled AsyncTask calls onCancelled instead
        // of onPostExecute, so the listener is not told.
        if (isCancelled()) {
            return null;
        }

        try {
            // Demo Mode => Called method => Return local devices straight
            if (networkAccess == Session.NetworkAccessType.DEMO) {
                DEMODeviceDAL rep = new DEMODeviceDAL(activity.getApplicationContext());
                // The store is closed right after reading; demo devices are not filtered here,
                // only the categories built below are.
                devices = rep.getDevicesByCatg(catg_clsid, devc_clsid);
                rep.close();

                // Build local categories list for Demo mode
                boolean supporteddevc_clsid;
                // Maps the category string to the enum; when this yields null, no filter applies
                // and every device's category is counted.
                DeviceCategoryEnum categoryEnumValue = Global.getEnumFromString(DeviceCategoryEnum.class, catg_clsid);

                for (DeviceDescriptor dev : devices) {
                    supporteddevc_clsid = true;

                    if (categoryEnumValue != null) {
                        switch (categoryEnumValue) {
                            case LIGHTING:
                                supporteddevc_clsid = dev.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE ||
                                        dev.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_230V ||
                                        dev.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_1_10V ||
                                        dev.getDevc_clsid() == DeviceTypeEnum.PRISES_ELECTRIQUES ||
                                        dev.getDevc_clsid() == DeviceTypeEnum.LED_RVB ||
                                        dev.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE ||
                                        dev.getDevc_clsid() == DeviceTypeEnum.SWITCH;
                                break;
                            case HEATING_COOLING:
                                supporteddevc_clsid = dev.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE;
                                break;
                            case AUDIOVIDEO:
                                supporteddevc_clsid = dev.getDevc_clsid() == DeviceTypeEnum.TELEVISION ||
                                        dev.getDevc_clsid() == DeviceTypeEnum.SMART_TV ||
                                        dev.getDevc_clsid() == DeviceTypeEnum.SATELLITE;
                                break;
                        }
                    }

                    // For example, with LIGHTING a THERMOSTAT_D_AMBIANCE device stays in devices
                    // but adds no category.
                    if (supporteddevc_clsid) {
                        Category category = new Category(dev.getCatg_clsid_cdata());
                        if (!categories.contains(category)) {
                            categories.add(category);
                        }
                    }
                }
            }
            // Normal Mode => Call WebService
            else {

                SAXParser mobileDomoboxSaxParser = null;
                try {
                    mobileDomoboxSaxParser = SAXParserFactory.newInstance().newSAXParser();

                    // Handler integration
                    GetDevicesParser devicesParser = new GetDevicesParser();
                    StringBuilder url = new StringBuilder();
                    // The prefix depends on the access type and the site's internal address,
                    // external address and port; two path pieces from string resources follow it.
                    url.append(NetworkManager.GeneratePrefixUrl(networkAccess, selectedSite.getInternalAccess(), selectedSite.getExternalAccess(), selectedSite.getExternalPort())+activity.getString(R.string.ws_domobox_mobile)+activity.getString(R.string.ws_login_devices_from_catg));

                    url.append("?site_key=" + selectedSite.getSiteKey());
                    url.append("&user_key=" + selectedSite.getUser_key());
                    // Only the password is Uri-encoded, and both it and the category parameter are
                    // left out when empty.
                    if (selectedSite.getPassword() != null && selectedSite.getPassword().length() > 0) {
                        url.append("&password=" + Uri.encode(selectedSite.getPassword()));
                    }
                    if (catg_clsid != null && catg_clsid.length() > 0) {
                        url.append("&category_clsid=" + catg_clsid);
                    }

                    // Execution of the Request
                    mobileDomoboxSaxParser.parse(NetworkManager.HttpsGetInputStream(url.toString(), activity), devicesParser);

                    if (devicesParser != null) {
                        devices = devicesParser.getDevices();
                    }

                } catch (Exception e) {
                    // On any error while building or parsing, devices keeps its earlier value, and
                    // the task ends at the failed check below without notifying.
                    failed = true;
                    e.printStackTrace();
                }

                // Checked again after the network wait, so a cancel issued meanwhile skips the
                // filtering.
                if (isCancelled()) {
                    return null;
                }

                if (devices != null) {

                    try {
                        mobileDomoboxSaxParser = SAXParserFactory.newInstance().newSAXParser();

                        // Collects the accepted devices; it replaces devices after the loop, so
                        // the listener gets the same set whose categories were counted.
                        List<DeviceDescriptor> supportedDevices = new ArrayList<>();

                        // Build categories list for Normal mode
                        for (DeviceDescriptor device : devices) {
                            // Devices without a type id are dropped from both lists.
                            if (device.getDevc_clsid() != null) {
                                if (null != (device.getDevc_clsid())) {
                                    switch (device.getDevc_clsid()) {
                                        // Devices of this type are always left out, whatever the
                                        // category.
                                        case CENTRALE_ALARM_MYHOME:
                                            break;

                                        default:
                                            boolean supporteddevc_clsid = true;

                                            // Add a filter on supported devices from received clsid from WS
                                            DeviceCategoryEnum categoryEnumValue = Global.getEnumFromString(DeviceCategoryEnum.class, catg_clsid);
                                            if (categoryEnumValue != null) {
                                                switch (categoryEnumValue) {
                                                    case LIGHTING:
                                                        supporteddevc_clsid = device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE ||
                                                                device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_230V ||
                                                                device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_1_10V ||
                                                                device.getDevc_clsid() == DeviceTypeEnum.PRISES_ELECTRIQUES ||
                                                                device.getDevc_clsid() == DeviceTypeEnum.LED_RVB ||
                                                                device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE ||
                                                                device.getDevc_clsid() == DeviceTypeEnum.SWITCH;
                                                        break;
                                                    case HEATING_COOLING:
                                                        supporteddevc_clsid = device.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE;
                                                        break;
                                                    case AUDIOVIDEO:
                                                        supporteddevc_clsid = device.getDevc_clsid() == DeviceTypeEnum.TELEVISION ||
                                                                device.getDevc_clsid() == DeviceTypeEnum.SMART_TV ||
                                                                device.getDevc_clsid() == DeviceTypeEnum.SATELLITE;
                                                        break;
                                                }
                                            }


                                            if (supporteddevc_clsid) {
                                                supportedDevices.add(device);

                                                Category category = new Category(device.getCatg_clsid_cdata());
                                                if (!categories.contains(category)) {
                                                    categories.add(category);
                                                }
                                            }

                                            break;
                                    }
                                }
                            }
                        }

                        if (supportedDevices != null) {
                            devices = supportedDevices;
                        }
                    } catch (Exception ex) {
                        // Errors here are only logged and failed stays false, so the listener
                        // still fires; devices then keeps the unfiltered parser list while
                        // categories may be partial.
                        ex.printStackTrace();
                    }
                }
            }

            // Either way the return value is null; the outcome travels only through the fields and
            // the failed flag.
            if (isCancelled() || failed) {
                return null;
            }
        } catch (Exception e) {
            // Catches errors from the demo store or from code outside the inner try blocks, and
            // marks the failure so that onPostExecute stays silent.
            failed = true;
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground and passes the field lists themselves to the
        // listener.
        if (!failed) {
            if (listener != null) {
                listener.onDeviceRefreshedListener(devices, categories);
            }
        }
    }
}
