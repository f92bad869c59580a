/*
 * Stores a scenario record for a site and carries it between Android components as five strings in
 * the slot order id, siteId, number, scenario_key, displayOrder. The writer and the Parcel
 * constructor must keep that order and count in step, and equality and hashing rely on id alone.
 */
package com.belritix.smartlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StockedScenario implements Parcelable {

    private long id;
    private long siteId;
    private Integer number;
    private String scenario_key;
    private Integer displayOrder;

    public StockedScenario() {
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

    public String getScenarioKey() {
        return scenario_key;
    }

    public void setScenarioKey(String scenario_key) {
        this.scenario_key = scenario_key;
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

    /**
     * Leaves id at 0, so such objects all compare equal until setId gives them distinct ids.
     */
    public StockedScenario(long siteId, Integer number, String scenario_key, Integer displayOrder) {
        this.siteId = siteId;
        this.number = number;
        this.scenario_key = scenario_key;
        this.displayOrder = displayOrder;
    }

    public StockedScenario(long id, long siteId, Integer number, String scenario_key, Integer displayOrder) {
        this.id = id;
        this.siteId = siteId;
        this.number = number;
        this.scenario_key = scenario_key;
        this.displayOrder = displayOrder;
    }

    public StockedScenario(Parcel parcel) {
        // Must equal the five entries writeToParcel writes; readStringArray throws on any other
        // count, and that call sits outside the try block.
        String[] data = new String[5];

        parcel.readStringArray(data);

        // Parsing stops at the first bad number, keeping earlier fields and leaving later ones at
        // 0 or null, and the error is only printed. For example, slot 2 holding "x" leaves number,
        // scenario_key and displayOrder null.
        try {
            this.id = data[0] != null ? Long.parseLong(data[0]) : 0;
            this.siteId = data[1] != null ? Long.parseLong(data[1]) : 0;
            this.number = data[2] != null ? Integer.parseInt(data[2]) : null;
            this.scenario_key = data[3];
            this.displayOrder = data[4] != null ? Integer.parseInt(data[4]) : null;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * A null number or displayOrder is written as a null element and read back as null; id and
     * siteId always go out as digits.
     */
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeStringArray(new String[]{
                Long.toString(this.id),
                Long.toString(this.siteId),
                (this.number != null ? Integer.toString(this.number) : null),
                this.scenario_key,
                (this.displayOrder != null ? Integer.toString(this.displayOrder) : null),
        });
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StockedScenario> CREATOR = new Parcelable.Creator<StockedScenario>() {
        public StockedScenario createFromParcel(Parcel in) {
            return new StockedScenario(in);
        }

        public StockedScenario[] newArray(int size) {
            return new StockedScenario[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.getClass() != o.getClass()) return false;
        StockedScenario sd = (StockedScenario)o;
        if(this.id != sd.id) return false;
        return true;
    }

    /**
     * XOR of the upper and lower 32 bits of id, matching equals, which also compares only id.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
