package data.consumption.rt;

import data.BaseData;

import java.util.List;

import model.consumption.rt.RtDataTypeEnum;

/**
 * The consumption meter the consumption screens show, and the kinds of energy it measures.
 * Observers are told with DATA_CHANGED when RtDataLoader got something for it.
 */
public class RtData extends BaseData {

    public static final String DATA_CHANGED = "RtData.DATA_CHANGED";

    private static RtData instance;

    private String deviceKey;
    private List<RtDataTypeEnum> dataTypeList;

    public static synchronized RtData getInstance() {
        if (instance == null) {
            instance = new RtData();
        }
        return instance;
    }

    /**
     * Drops the observers and the meter's data.
     */
    public static synchronized void clear() {
        if (instance != null) {
            instance.deleteObservers();
            instance.deviceKey = null;
            instance.dataTypeList = null;
        }
    }

    public static synchronized void reset() {
        instance = null;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    /**
     * @return the kinds of energy the meter measures, null until they are loaded
     */
    public List<RtDataTypeEnum> getDataTypeList() {
        return dataTypeList;
    }

    void setDataTypeList(List<RtDataTypeEnum> dataTypeList) {
        this.dataTypeList = dataTypeList;
    }
}
