/*
 * Stores a group record for a site and carries it between Android components as a flat array of
 * seven strings. writeToParcel and the Parcel constructor share one slot order (0 id, 1 siteId, 2
 * number, 3 group_key, 4 group_family, 5 serverName, 6 displayOrder), so both must change
 * together. Equality and hashing use id alone.
 */
package com.belritix.smartlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StockedGroup implements Parcelable {

    private long id;
    private long siteId;
    private Integer number;
    private String group_key;
    private String group_family;
    private String serverName;
    private Integer displayOrder;

    public StockedGroup() {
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

    public String getGroupKey() {
        return group_key;
    }

    public void setGroupKey(String group_key) {
        this.group_key = group_key;
    }

    public String getGroupFamily() {
        return group_family;
    }

    public void setGroupFamily(String group_family) {
        this.group_family = group_family;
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

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public StockedGroup(long siteId, Integer number, String group_key, String group_family, String serverName, Integer displayOrder) {
        this.siteId = siteId;
        this.number = number;
        this.group_key = group_key;
        this.group_family = group_family;
        this.serverName = serverName;
        this.displayOrder = displayOrder;
    }

    /**
     * Takes number before siteId, the reverse of the constructor without an id, so positional
     * callers must follow this order.
     */
    public StockedGroup(long id, Integer number, long siteId, String group_key, String group_family, String serverName, Integer displayOrder) {
        this.id = id;
        this.siteId = siteId;
        this.number = number;
        this.group_key = group_key;
        this.group_family = group_family;
        this.serverName = serverName;
        this.displayOrder = displayOrder;
    }

    public StockedGroup(Parcel parcel) {
        // The size must match the seven strings writeToParcel writes, because readStringArray
        // throws on a count mismatch; that throw happens before the try block and reaches the
        // caller.
        String[] data = new String[7];

        parcel.readStringArray(data);

        // A value that fails to parse stops the block at that slot. Earlier fields keep what they
        // read, later ones stay 0 or null, and the exception is only printed.
        try {
            this.id = data[0] != null ? Long.parseLong(data[0]) : 0;
            this.siteId = data[1] != null ? Long.parseLong(data[1]) : 0;
            // A null slot leaves number null instead of 0, mirroring the writer.
            this.number = data[2] != null ? Integer.parseInt(data[2]) : null;
            this.group_key = data[3];
            
            this.group_family = data[4];

            this.serverName = data[5];
            this.displayOrder = data[6] != null ? Integer.parseInt(data[6]) : null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The slot order here is the contract with the Parcel constructor. id and siteId are always
     * written as digit strings, while null Integer fields are written as null elements.
     */
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeStringArray(new String[]{
                Long.toString(this.id),
                Long.toString(this.siteId),
                (this.number != null ? Integer.toString(this.number) : null),
                this.group_key,
                this.group_family,
                this.serverName,
                (this.displayOrder != null ? Integer.toString(this.displayOrder) : null)
        });
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StockedGroup> CREATOR = new Parcelable.Creator<StockedGroup>() {
        public StockedGroup createFromParcel(Parcel in) {
            return new StockedGroup(in);
        }

        public StockedGroup[] newArray(int size) {
            return new StockedGroup[size];
        }
    };

    /**
     * Equal when same class and same id, so objects not yet given an id (0) all compare equal;
     * hashCode folds the same id to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.getClass() != o.getClass()) return false;
        StockedGroup sd = (StockedGroup)o;
        if(this.id != sd.id) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
