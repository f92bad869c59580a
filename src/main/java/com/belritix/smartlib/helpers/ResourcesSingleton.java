package com.belritix.smartlib.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.RoomConsumption;
import com.belritix.smartlib.model.Site;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.User;
import com.bumptech.glide.Glide;

import data.Session;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.group.GroupDescriptor;

/**
 * The app-wide cache of the current login: the site logged in to, the login result (rooms, zones,
 * scenarios, alerts...), the last known state of each device and group by key, the list and pager
 * positions to restore, and the flags telling screens to reload.
 */
public class ResourcesSingleton {

    private static final ResourcesSingleton instance = new ResourcesSingleton();

    /** Set when scenarios changed (an NFC tag or the scenario editor) and the list must reload. */
    public boolean refreshScenarios = false;
    /** Set when the rooms must be sorted again. */
    public boolean refreshZoneSort = false;
    /** Set when the drawer menu settings changed and the dashboard must rebuild it. */
    public boolean refreshDashboardMenu = false;

    private Context context;
    private StockedSite currentSite;
    private LoginResult loginResult;
    private final Map<String, DeviceDescriptor> devices = Collections.synchronizedMap(new HashMap<String, DeviceDescriptor>());
    private final Map<String, GroupDescriptor> groups = Collections.synchronizedMap(new HashMap<String, GroupDescriptor>());
    private List<Long> warningZoneIds;
    private int currentDeviceListSelection;
    private int currentZonePagerSelection;
    private int currentZoneListSelection;

    private ResourcesSingleton() {
    }

    public static ResourcesSingleton getInstance() {
        return instance;
    }

    /**
     * Keeps the application context, for code that has no context of its own.
     */
    public synchronized void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized StockedSite getCurrentSite() {
        return currentSite;
    }

    public synchronized void setCurrentSite(StockedSite currentSite) {
        this.currentSite = currentSite;
    }

    public synchronized LoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * A new login replaces the cached device and group states of the previous one.
     */
    public synchronized void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
        devices.clear();
        groups.clear();
    }

    public void storeDevice(DeviceDescriptor device) {
        devices.put(device.getDevice_key(), device);
    }

    /**
     * The last stored state of a device, or null.
     */
    public DeviceDescriptor getDevice(String deviceKey) {
        return devices.get(deviceKey);
    }

    public void storeGroup(GroupDescriptor group) {
        groups.put(group.getGroup_key(), group);
    }

    /**
     * The last stored state of a group, or null.
     */
    public GroupDescriptor getGroup(String groupKey) {
        return groups.get(groupKey);
    }

    /**
     * The login's room at this index (zones number their room by index), or null.
     */
    public synchronized Room getRoom(int index) {
        List<Room> rooms = loginResult != null ? loginResult.getRooms() : null;
        return rooms != null && index >= 0 && index < rooms.size() ? rooms.get(index) : null;
    }

    /**
     * The login's room with this key, or null.
     */
    public synchronized Room getRoom(String roomKey) {
        List<Room> rooms = loginResult != null ? loginResult.getRooms() : null;
        if (rooms != null && roomKey != null) {
            for (Room room : rooms) {
                if (roomKey.equals(room.getRoom_key())) {
                    return room;
                }
            }
        }
        return null;
    }

    public synchronized int getCurrentDeviceListSelection() {
        return currentDeviceListSelection;
    }

    public synchronized void setCurrentDeviceListSelection(int currentDeviceListSelection) {
        this.currentDeviceListSelection = currentDeviceListSelection;
    }

    public synchronized int getCurrentZonePagerSelection() {
        return currentZonePagerSelection;
    }

    public synchronized void setCurrentZonePagerSelection(int currentZonePagerSelection) {
        this.currentZonePagerSelection = currentZonePagerSelection;
    }

    public synchronized int getCurrentZoneListSelection() {
        return currentZoneListSelection;
    }

    public synchronized void setCurrentZoneListSelection(int currentZoneListSelection) {
        this.currentZoneListSelection = currentZoneListSelection;
    }

    /**
     * Ids of the zones whose detectors are in alarm.
     */
    public synchronized List<Long> getWarningZoneIds() {
        return warningZoneIds;
    }

    public synchronized void setWarningZoneIds(List<Long> warningZoneIds) {
        this.warningZoneIds = warningZoneIds;
    }

    /**
     * True when the login found detectors.
     */
    public synchronized boolean getHaveDetector() {
        return loginResult != null && loginResult.getDetectors() != null && !loginResult.getDetectors().isEmpty();
    }

    /**
     * True when the user's rights at login include the video intercom (a right naming VISIO).
     */
    public boolean isVisioAuthorized() {
        return hasRight("VISIO");
    }

    /**
     * True when the user's rights at login include the Tycam cameras (a right naming TYCAM).
     */
    public boolean isTycamAuthorized() {
        return hasRight("TYCAM");
    }

    private synchronized boolean hasRight(String name) {
        List<String> rights = loginResult != null ? loginResult.getRights() : null;
        if (rights != null) {
            for (String right : rights) {
                if (right != null && right.toUpperCase(Locale.US).contains(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the room's picture, or when it has none the site's, in imageView: the bundled picture
     * in the demo, else the picture the box serves. Returns true when a picture was set; else the
     * view is left as it is.
     */
    public static boolean loadBackgroundPicture(Context context, ImageView imageView, StockedSite site, Room room) {
        boolean demo = Session.getInstance().isDemo() || (site != null && "DEMO".equals(site.getSiteKey()));
        if (room != null) {
            if (demo && room.getRoom_key() != null && room.getDemoPictureResource() != 0) {
                return loadResource(context, imageView, room.getDemoPictureResource());
            }
            if (!demo && loadUrl(context, imageView, room.getPicture_url())) {
                return true;
            }
        }
        if (site != null) {
            if (demo) {
                return loadResource(context, imageView, site.getDemoPictureResource());
            }
            return loadUrl(context, imageView, site.getPictureUrl());
        }
        return false;
    }

    /**
     * Shows the room's picture; see {@link #loadBackgroundPicture(Context, ImageView, StockedSite, Room)}.
     */
    public static boolean loadBackgroundPicture(Context context, ImageView imageView, Room room) {
        return loadBackgroundPicture(context, imageView, null, room);
    }

    /**
     * Shows the picture of a consumption room served by the box.
     */
    public static boolean loadBackgroundPicture(Context context, ImageView imageView, RoomConsumption room) {
        return room != null && loadUrl(context, imageView, room.getPicture_url());
    }

    /**
     * Shows the picture of a site listed by the box.
     */
    public static boolean loadBackgroundPicture(Context context, ImageView imageView, Site site) {
        return site != null && loadUrl(context, imageView, site.getPicture_url());
    }

    /**
     * Shows the picture of a user listed by the box.
     */
    public static boolean loadBackgroundPicture(Context context, ImageView imageView, User user) {
        return user != null && loadUrl(context, imageView, user.getPicture_url());
    }

    private static boolean loadUrl(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url) || "DEMO".equals(url)) {
            return false;
        }
        Glide.with(context).load(url).centerCrop().into(imageView);
        return true;
    }

    private static boolean loadResource(Context context, ImageView imageView, int resId) {
        Glide.with(context).load(resId).centerCrop().into(imageView);
        return true;
    }
}
