package data.protection.tyxalplus;

import data.BaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.protection.tyxalplus.XxdAlarmFaultCategoryEnum;
import model.protection.tyxalplus.XxdAlarmFaultDescriptor;
import model.protection.tyxalplus.XxdAlarmHistoryCategoryEnum;
import model.protection.tyxalplus.XxdAlarmHistoryDescriptor;

/**
 * The pages of Tyxal+ alarm history and faults that TyxalPlusDataLoader got, per panel, access code
 * and category. Observers are told with DATA_CHANGED when a page arrives.
 */
public class TyxalPlusData extends BaseData {

    public static final String DATA_CHANGED = "TyxalPlusData.DATA_CHANGED";

    private static TyxalPlusData instance;

    private final Map<String, List<XxdAlarmHistoryDescriptor>> alarmHistoryLists = new HashMap<>();
    private final Map<String, List<XxdAlarmFaultDescriptor>> alarmFaultLists = new HashMap<>();

    public static synchronized TyxalPlusData getInstance() {
        if (instance == null) {
            instance = new TyxalPlusData();
        }
        return instance;
    }

    /**
     * Drops the observers and the lists.
     */
    public static synchronized void clear() {
        if (instance != null) {
            instance.deleteObservers();
            instance.alarmHistoryLists.clear();
            instance.alarmFaultLists.clear();
        }
    }

    public static synchronized void reset() {
        instance = null;
    }

    static String key(String deviceKey, String accessCode, Object category) {
        return deviceKey + "|" + accessCode + "|" + category;
    }

    /**
     * @return the entries loaded so far, in the panel's order; empty when none
     */
    public List<XxdAlarmHistoryDescriptor> getAlarmHistoryList(String deviceKey, String accessCode, XxdAlarmHistoryCategoryEnum category) {
        List<XxdAlarmHistoryDescriptor> list = alarmHistoryLists.get(key(deviceKey, accessCode, category));
        return list == null ? new ArrayList<XxdAlarmHistoryDescriptor>() : list;
    }

    /**
     * @return the faults loaded so far, in the panel's order; empty when none
     */
    public List<XxdAlarmFaultDescriptor> getAlarmFaultList(String deviceKey, String accessCode, XxdAlarmFaultCategoryEnum category) {
        List<XxdAlarmFaultDescriptor> list = alarmFaultLists.get(key(deviceKey, accessCode, category));
        return list == null ? new ArrayList<XxdAlarmFaultDescriptor>() : list;
    }

    void addAlarmHistory(String key, List<XxdAlarmHistoryDescriptor> page) {
        List<XxdAlarmHistoryDescriptor> list = alarmHistoryLists.get(key);
        if (list == null) {
            alarmHistoryLists.put(key, list = new ArrayList<>());
        }
        list.addAll(page);
    }

    void removeAlarmHistory(String key) {
        alarmHistoryLists.remove(key);
    }

    void addAlarmFaults(String key, List<XxdAlarmFaultDescriptor> page) {
        List<XxdAlarmFaultDescriptor> list = alarmFaultLists.get(key);
        if (list == null) {
            alarmFaultLists.put(key, list = new ArrayList<>());
        }
        list.addAll(page);
    }
}
