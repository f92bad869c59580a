/*
 * Holds one device's keys, labels and ordering numbers, filled through setters, through the two
 * field-by-field constructors, or from a Parcel. writeToParcel turns every field into a string at
 * a fixed slot, and the Parcel constructor reads the same slots back, parsing the numeric ones, so
 * the two methods must change together. Nullable Integer fields travel as null strings and come
 * back as null, while id and siteId are always written as digits. Equality and hashing look at id
 * alone.
 */
package com.belritix.smartlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Device record tied to a site through siteId and passed between components as a Parcelable. In
 * its parcel form it is a flat array of 14 strings, and each field is identified by its position
 * in that array, not by a name.
 */
public class StockedDevice implements Parcelable {

    /**
     * Identity used by equals and hashCode; it stays 0 when the object comes from the empty
     * constructor or the constructor that takes no id.
     */
    private long id;
    private long siteId;
    private String room_key;
    /**
     * Integer fields here may be null, and the parcel form keeps that null instead of turning it
     * into 0.
     */
    private Integer number;
    private String device_key;
    private String category_clsid;
    private String device_type;
    private String conn_clsid_cdata;
    private String displayCategoryType;
    private String displayName;
    private String serverName;
    private Integer displayOrder;
    private Integer categoryOrder;
    private Integer categoryNumber;

    public StockedDevice() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getRoomKey() {
        return room_key;
    }

    public void setRoomKey(String room_key) {
        this.room_key = room_key;
    }

    public Integer getCategoryNumber() {
        return categoryNumber;
    }

    public void setCategoryNumber(Integer categoryNumber) {
        this.categoryNumber = categoryNumber;
    }

    public String getDeviceKey() {
        return device_key;
    }

    public void setDeviceKey(String device_key) {
        this.device_key = device_key;
    }

    public String getCategoryClsid() {
        return category_clsid;
    }

    public void setCategoryClsid(String category_clsid) {
        this.category_clsid = category_clsid;
    }

    public String getDeviceType() {
        return device_type;
    }

    public void setDeviceType(String device_type) {
        this.device_type = device_type;
    }

    public String getConn_clsid_cdata() {
        return conn_clsid_cdata;
    }

    public void setConn_clsid_cdata(String conn_clsid_cdata) {
        this.conn_clsid_cdata = conn_clsid_cdata;
    }

    public String getDisplayCategoryType() {
        return displayCategoryType;
    }

    public void setDisplayCategoryType(String displayCategoryType) {
        this.displayCategoryType = displayCategoryType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public Integer getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(Integer categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    /**
     * Leaves id at 0. The arguments come as device_key, device_type, category_clsid, which is not
     * the field order, so callers passing values by position must follow this signature.
     */
    public StockedDevice(long siteId, String room_key, Integer number, String device_key, String device_type,
                         String category_clsid, String conn_clsid_cdata, String displayCategoryType,
                         String displayName, String serverName, Integer displayOrder, Integer categoryOrder, Integer categoryNumber) {
        this.siteId = siteId;
        this.room_key = room_key;
        this.number = number;
        this.device_key = device_key;
        this.category_clsid = category_clsid;
        this.device_type = device_type;
        this.conn_clsid_cdata = conn_clsid_cdata;
        this.displayCategoryType = displayCategoryType;
        this.displayName = displayName;
        this.serverName = serverName;
        this.displayOrder = displayOrder;
        this.categoryOrder = categoryOrder;
        this.categoryNumber = categoryNumber;
    }

    /**
     * Same as the constructor above, with an explicit id first; the same
     * device_type-before-category_clsid argument order applies.
     */
    public StockedDevice(long id, long siteId, String room_key, Integer number, String device_key, String device_type,
                         String category_clsid, String conn_clsid_cdata, String displayCategoryType,
                         String displayName, String serverName, Integer displayOrder, Integer categoryOrder, Integer categoryNumber) {
        this.id = id;
        this.siteId = siteId;
        this.room_key = room_key;
        this.number = number;
        this.device_key = device_key;
        this.device_type = device_type;
        this.category_clsid = category_clsid;
        this.conn_clsid_cdata = conn_clsid_cdata;
        this.displayCategoryType = displayCategoryType;
        this.displayName = displayName;
        this.serverName = serverName;
        this.displayOrder = displayOrder;
        this.categoryOrder = categoryOrder;
        this.categoryNumber = categoryNumber;
    }

    public StockedDevice(Parcel parcel) {
        // readStringArray fills an array that already exists and throws when the parcel holds a
        // different count. This size must therefore equal the 14 entries written by writeToParcel.
        // The call is outside the try block, so that error reaches the caller.
        String[] data = new String[14];

        parcel.readStringArray(data);

        // Slots map as follows: 0 id, 1 siteId, 2 room_key, 3 number, 4 device_key, 5
        // category_clsid, 6 device_type, 7 displayCategoryType, 8 displayName, 9 serverName, 10
        // displayOrder, 11 categoryOrder, 12 categoryNumber, 13 conn_clsid_cdata. If one number fails to parse, the
        // block stops there. Fields assigned before it keep their values, the rest stay 0 or null,
        // and the error is only printed.
        try {
            this.id = data[0] != null ? Long.parseLong(data[0]) : 0;
            this.siteId = data[1] != null ? Long.parseLong(data[1]) : 0;
            this.room_key = data[2];
            // A null slot keeps number null rather than 0, matching the writer, which puts null in
            // slot 3 when number is null; a slot holding "12" becomes 12.
            this.number = data[3] != null ? Integer.parseInt(data[3]) : null;
            this.device_key = data[4];
            
            this.category_clsid = data[5];
            
            this.device_type = data[6];
            // Read out of field order because the writer places this field last, in slot 13, so
            // the index here must follow the writer's position and not the field's place in the
            // class.
            this.conn_clsid_cdata = data[13];

            this.displayCategoryType = data[7];
            this.displayName = data[8];
            this.serverName = data[9];
            this.displayOrder = data[10] != null ? Integer.parseInt(data[10]) : null;
            this.categoryOrder = data[11] != null ? Integer.parseInt(data[11]) : null;
            this.categoryNumber = data[12] != null ? Integer.parseInt(data[12]) : null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The slot order of this array is the contract with the Parcel constructor. Adding a field
     * means adding a slot here, reading it there and raising that constructor's array size from
     * 14. id and siteId are always written as digit strings, so slots 0 and 1 written here are
     * never null.
     */
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeStringArray(new String[]{
                Long.toString(this.id),
                Long.toString(this.siteId),
                this.room_key,
                (this.number != null ? Integer.toString(this.number) : null),
                this.device_key,
                this.category_clsid,
                this.device_type,
                this.displayCategoryType,
                this.displayName,
                this.serverName,
                (this.displayOrder != null ? Integer.toString(this.displayOrder) : null),
                (this.categoryOrder != null ? Integer.toString(this.categoryOrder) : null),
                (this.categoryNumber != null ? Integer.toString(this.categoryNumber) : null),
                this.conn_clsid_cdata,
        });
    }

    /**
     * 0 means the parcel holds no file descriptors; this class writes only strings.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds StockedDevice objects from a Parcel through this static field;
     * createFromParcel delegates to the Parcel constructor, and newArray supplies typed arrays.
     */
    public static final Parcelable.Creator<StockedDevice> CREATOR = new Parcelable.Creator<StockedDevice>() {
        public StockedDevice createFromParcel(Parcel in) {
            return new StockedDevice(in);
        }

        public StockedDevice[] newArray(int size) {
            return new StockedDevice[size];
        }
    };

    /**
     * Two devices are equal when they are the same class and share an id, and every other field is
     * ignored, so two objects that both still have id 0 compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.getClass() != o.getClass()) return false;
        StockedDevice sd = (StockedDevice)o;
        if(this.id != sd.id) return false;
        return true;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its upper and lower halves, which stays
     * consistent with equals because both use only id. For example, id 5 gives 5, and id
     * 4294967298 (upper half 1, lower half 2) gives 3.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
