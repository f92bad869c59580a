/*
 * Builds a Consumption snapshot on a worker thread and hands it to a registered listener on the UI
 * thread. In demo mode it works the figures out locally. It reads the rooms and their devices from
 * the demo tables and turns each switched-on lighting state into a device entry with a fixed
 * value, chosen by room key and device type. It then sums those values per room and overall and
 * derives a price from the total. Otherwise it fetches the consumptions over HTTPS and parses the
 * XML reply, logging in again when the session key is rejected, then rebuilds each room's picture
 * URL with the current session key.
 */
package com.belritix.smartlib.asynchronous;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.DEMODeviceDAL;
import com.belritix.smartlib.db.dao.DEMORoomDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.Consumption;
import com.belritix.smartlib.model.DeviceConsumption;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.RoomConsumption;
import com.belritix.smartlib.model.TotalConsumption;
import com.belritix.smartlib.xmlparser.GetConsumptionParser;

import data.Session;

import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.device.DeviceCategoryEnum;
import model.device.DeviceTypeEnum;
import model.state.IStateDescriptor;
import model.state.StateDataTypeEnum;

/**
 * Single-use AsyncTask with no parameters and no progress type. The activity serves as the Context
 * for the DAL classes, the string resources and the network helpers, so it stays referenced for as
 * long as the task object lives.
 */
public class v2_RefreshConsumptionTask extends AsyncTask<Void,Void,Consumption> {

    private AppCompatActivity activity = null;

    /**
     * Called from onPostExecute on the UI thread; the argument is null when an exception happened
     * before a consumption was assigned.
     */
    public interface OnConsoRefreshedListener {
        void onConsoRefreshedListener(Consumption consumptions);
    }

    /**
     * Optional; when it stays null the result is computed and then discarded, so it should be set
     * before execute() is called.
     */
    private OnConsoRefreshedListener listener = null;

    public v2_RefreshConsumptionTask(AppCompatActivity activity){
        this.activity = activity;
    }

    public void setOnConsoRefreshedListener(OnConsoRefreshedListener listener){
        this.listener = listener;
    }

    /**
     * Runs on a worker thread. Cancellation is checked only here at entry: a later cancel does not
     * stop the database loop or the network calls, it only keeps onPostExecute from running.
     */
    @Override
    protected Consumption doInBackground(Void... voids) {
        if (isCancelled()) return null;

        Consumption consumption = null;

        if (Session.getInstance().isDemo()) {
            // Demo mode: consumption is computed from switched-on lighting devices with fixed wattages
            consumption = new Consumption();

            // Receives the summed value and the derived price only after every room has been
            // processed.
            TotalConsumption totalConso = new TotalConsumption();
            // The room DAL is closed as soon as the list is read, while the device DAL opened
            // below stays open through the whole room loop and is closed after it.
            DEMORoomDAL demoRoomDAL = new DEMORoomDAL(activity);
            ArrayList<Room> roomListArray = demoRoomDAL.getRooms();
            demoRoomDAL.close();
            DEMODeviceDAL demoDeviceDAL = new DEMODeviceDAL(activity);

            // Running sum over all rooms; each room's own sum is added once that room's devices
            // are done.
            int total_conso = 0;

            for (Room room : roomListArray) {
                // Rooms keyed CAMERAS, CONSO and GROUPS are skipped entirely, so they neither
                // appear in the result nor add to the total.
                if(!room.getRoom_key().equals("CAMERAS")
                        && !room.getRoom_key().equals("CONSO")
                        && !room.getRoom_key().equals("GROUPS")) {
                    RoomConsumption roomConso = new RoomConsumption();
                    roomConso.setRoomKey(room.getRoom_key());
                    roomConso.setRoomLabel(room.getLabel());
                    roomConso.setPictureKey(room.getPicture_key());
                    roomConso.setPicture_url(room.getPicture_url());

                    // Per-room sum of the integer values of the device entries created below.
                    int conso = 0;
                    ArrayList<DeviceDescriptor> deviceArray = demoDeviceDAL.getAllDevicesByRoomKey(room.getRoom_key());

                    for (DeviceDescriptor device : deviceArray) {
                        // Each state of a device is examined on its own, so a device yields one
                        // entry per switched-on state, except LED_RVB, which is limited to one
                        // entry further down.
                        for (Map.Entry<String, IStateDescriptor> entry : device.getStates().entrySet()) {
                            IStateDescriptor state = entry.getValue();

                            // Only devices in the LIGHTING category contribute; states of other
                            // categories are skipped without creating entries.
                            if (device.getCatg_clsid() == DeviceCategoryEnum.LIGHTING) {
                                boolean bValue = false;
                                int iValue = 0;

                                // Only the first value (index 0) of a state is read. A BOOLEAN
                                // state counts as on when it parses to true, a NUMERIC one when it
                                // parses to a positive integer, and any parse failure leaves the
                                // defaults false/0, i.e. off. For example "45" gives iValue 45 and
                                // counts as on, while "0" or "abc" stays off. NUMERIC states of
                                // LED_RVB devices are never parsed, so such a device can only
                                // switch on through a boolean state.
                                if (state.getData_type() == StateDataTypeEnum.BOOLEAN) {
                                    try {
                                        bValue = Boolean.parseBoolean(state.getValue(0).getValue());
                                    } catch (Exception e) {}
                                } else if (state.getData_type() == StateDataTypeEnum.NUMERIC && device.getDevc_clsid() != DeviceTypeEnum.LED_RVB) {
                                    try {
                                        iValue = Integer.parseInt(state.getValue(0).getValue());
                                    } catch (Exception e) {}
                                }

                                // An on state produces a device entry whose value is chosen below
                                // from the room key and, for most rooms, the device type.
                                if (bValue || iValue > 0) {
                                    DeviceConsumption deviceConso = new DeviceConsumption();
                                    deviceConso.setDeviceKey(device.getDevice_key());
                                    deviceConso.setRoomKey(room.getRoom_key());
                                    deviceConso.setLabel(device.getLabel());

                                    // Rooms ending in 1, 2, 11, 12, 14, 15 and 17 give every on
                                    // device the same value; the others choose by device type. For
                                    // example, in room 3 an ECLAIRAGE device gets "40" and a
                                    // VARIATEUR_1_10V device "100".
                                    if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000001"))
                                        deviceConso.setValue("60");
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000002"))
                                        deviceConso.setValue("100");
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000003")) {
                                        if (device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE)
                                            deviceConso.setValue("40");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_1_10V)
                                            deviceConso.setValue("100");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.PRISES_ELECTRIQUES)
                                            deviceConso.setValue("60");
                                    }
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000004")) {
                                        if (device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE)
                                            deviceConso.setValue("60");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_230V)
                                            deviceConso.setValue("100");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.PRISES_ELECTRIQUES)
                                            deviceConso.setValue("100");
                                    }
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000005")) {
                                        if (device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_230V)
                                            deviceConso.setValue("60");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.PRISES_ELECTRIQUES)
                                            deviceConso.setValue("100");
                                    }
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000006")) {
                                        if (device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE)
                                            deviceConso.setValue("40");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_1_10V)
                                            deviceConso.setValue("60");
                                    }
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000007")) {
                                        if (device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE)
                                            deviceConso.setValue("40");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_1_10V)
                                            deviceConso.setValue("60");
                                    }
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000008")) {
                                        if (device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE)
                                            deviceConso.setValue("40");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_1_10V)
                                            deviceConso.setValue("60");
                                    }
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000009")) {
                                        if (device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE)
                                            deviceConso.setValue("40");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_230V)
                                            deviceConso.setValue("100");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.PRISES_ELECTRIQUES)
                                            deviceConso.setValue("60");
                                    }
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000010")) {
                                        if (device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE)
                                            deviceConso.setValue("40");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.VARIATEUR_230V)
                                            deviceConso.setValue("100");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.PRISES_ELECTRIQUES)
                                            deviceConso.setValue("60");
                                    }
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000011"))
                                        deviceConso.setValue("60");
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000012"))
                                        deviceConso.setValue("100");
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000013")) {
                                        // Room 13 is the only one that handles LED_RVB devices,
                                        // giving them the smallest value, "10", once per device.
                                        if (device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE)
                                            deviceConso.setValue("60");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.PRISES_ELECTRIQUES)
                                            deviceConso.setValue("100");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.LED_RVB) {
                                            // An RGB LED has several states: count it only once
                                            if (consumption.getDeviceConsumptions().size() <= 0 || !consumption.getDeviceConsumptions().get(consumption.getDeviceConsumptions().size() - 1).getDeviceKey().equalsIgnoreCase(device.getDevice_key())) {
                                                // The duplicate test looks only at the last entry in
                                                // the whole result. That is enough because all
                                                // states of one device are visited one after
                                                // another. When it matches, the break leaves this
                                                // device's state loop without adding a second entry.
                                                deviceConso.setValue("10");
                                            }
                                            else
                                                break;
                                        }
                                    }
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000014"))
                                        deviceConso.setValue("100");
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000015"))
                                        deviceConso.setValue("60");
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000016")) {
                                        if (device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE)
                                            deviceConso.setValue("60");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.PRISES_ELECTRIQUES)
                                            deviceConso.setValue("100");
                                    }
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000017"))
                                        deviceConso.setValue("60");
                                    else if (room.getRoom_key().equalsIgnoreCase("ROOM_00000000000000000000000000000000018")) {
                                        if (device.getDevc_clsid() == DeviceTypeEnum.ECLAIRAGE)
                                            deviceConso.setValue("60");
                                        else if (device.getDevc_clsid() == DeviceTypeEnum.PRISES_ELECTRIQUES)
                                            deviceConso.setValue("100");
                                    }


                                    // The category and device class are copied from the _cdata
                                    // getters, not from the enum values used for matching above.
                                    deviceConso.setCategoryCLSID(device.getCatg_clsid_cdata());
                                    deviceConso.setDeviceCLSID(device.getDevc_clsid_cdata());
                                    deviceConso.setRoomLabel(device.getRoom_label());
                                    // The entry joins the flat device list before its value is
                                    // summed; the LED_RVB duplicate check above depends on this
                                    // list's last element.
                                    consumption.addDeviceConsumptions(deviceConso);
                                    // The value string is parsed back to int for the room sum; for
                                    // example, two on lamps valued "60" and "100" give conso 160.
                                    conso += Integer.parseInt(deviceConso.getValue());
                                }
                            }
                        }
                    }
                    // The room value is set even when it is zero, but the room is added to the
                    // result only with a positive sum; adding a zero leaves the total unchanged
                    // either way.
                    roomConso.setValue(String.valueOf(conso));
                    total_conso +=conso;
                    if(conso>0)
                    consumption.addRoomConsumptions(roomConso);
                }
            }

            demoDeviceDAL.close();

            // The price is total × 0.11 / 1000 as a double. For example, a total of 200 gives
            // about 22.0 and then about 0.022. String.valueOf prints the full double, so small
            // binary rounding digits can appear.
            totalConso.setValue(String.valueOf(total_conso));
            double calcul = (double)total_conso * 0.11;
            calcul = calcul / (double)1000;
            totalConso.setPrice(String.valueOf(calcul));
            consumption.setTotalConsumptions(totalConso);
        } else {
            // Any exception in this branch is caught at the end and only logged, leaving
            // consumption as it stood at that point: null if the failure came before assignment.
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                // After parsing, the handler exposes either the consumptions or an error code.
                GetConsumptionParser handler = new GetConsumptionParser(activity);

                // The base URL is built from the current site's internal address, external address
                // and external port. It is followed by the web-service path resources and the
                // current session key as a query parameter.
                sp.parse(NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(activity,
                        Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                        Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                        Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) + activity.getString(R.string.ws_domobox_mobile) +
                        activity.getString(R.string.ws_get_consumptions) + "?session_key=" +
                        Global.getBaseApplication(activity).getSessionKey(), activity), handler);

                // Stays null unless the session was rejected; whether it is non-null later decides
                // which reply supplies the result.
                GetConsumptionParser new_handler = null;

                // Session expired: log in again and fetch the consumptions in the same call
                if (handler.getErrorCode() != null && handler.getErrorCode().equalsIgnoreCase("INVALID_SESSION")) {
                    // The login request carries site_key and user_key, plus password only when one
                    // is set and non-empty. Only the password is percent-encoded with Uri.encode,
                    // so characters such as & or = inside it cannot split the query.
                    new_handler = new GetConsumptionParser(activity);
                    StringBuilder sb = new StringBuilder();
                    sb.append(NetworkManager.GeneratePrefixUrl(activity,
                            Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                            Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                            Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) +
                            activity.getString(R.string.ws_domobox_mobile) +
                            activity.getString(R.string.ws_login_consumptions));
                    sb.append("?site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey());
                    sb.append("&user_key=" + Global.getBaseApplication(activity).getCurrentSite().getUser_key());
                    if (Global.getBaseApplication(activity).getCurrentSite().getPassword() != null && Global.getBaseApplication(activity).getCurrentSite().getPassword().length() > 0) {
                        sb.append("&password=" + Uri.encode(Global.getBaseApplication(activity).getCurrentSite().getPassword()));
                    }

                    // The same SAXParser parses the second reply, with a fresh handler so nothing
                    // from the rejected reply is mixed in.
                    sp.parse(NetworkManager.HttpsGetInputStream(sb.toString(), activity), new_handler);
                }

                // After a login, its token, if present, replaces the stored session key before the
                // picture URLs below are built, so those URLs carry the refreshed key.
                if (new_handler != null) {
                    if (new_handler.getToken() != null)
                        Global.getBaseApplication(activity).setSessionKey(new_handler.getToken());
                    consumption = new_handler.getConsumptions();
                } else {
                    consumption = handler.getConsumptions();
                }


                // Each room's picture URL is rebuilt from the current site address, the session
                // key and the room's picture key, overwriting whatever the parser set; an empty
                // room list leaves nothing to do.
                for (RoomConsumption entry : consumption.getRoomConsumptions()) {
                    entry.setPicture_url(NetworkManager.GeneratePrefixUrl(activity,
                            Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(),
                            Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(),
                            Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) +
                            "DomoBox/Picture/GetTrueContent?session_key=" +
                            Global.getBaseApplication(activity).getSessionKey() + "&picture_key=" +
                            entry.getPictureKey() + "&size_dtyp=MOBILE");
                }

            } catch (Exception e) {
                // Failures are only logged; the method still returns, and the listener gets
                // whatever was assigned, possibly null.
                ThrowableExtension.printStackTrace(e);
            }
        }

        return consumption;
    }

    /**
     * Runs on the UI thread, and only if the task was not cancelled. The listener is called even
     * with a null result, so it has to handle that case.
     */
    @Override
    protected void onPostExecute(Consumption result) {
        if(listener != null)
            listener.onConsoRefreshedListener(result);
    }
}
