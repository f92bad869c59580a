/*
 * Describes a favorite item of a site: the item's key and integer category, a row id and an
 * optional display order. It implements Parcelable by flattening all five fields into a String
 * array in writeToParcel. CREATOR calls the Parcel constructor, which parses the fields back from
 * that array. Both sides depend on the same index order.
 */
package com.belritix.smartlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Favorite implements Parcelable
{

    private int id;

    private long siteId;

    private String item_key;

    private int item_category;

    /**
     * Boxed so that it can be null; a null value is written as a null string and read back as
     * null.
     */
    private Integer displayOrder;

    public Favorite(long siteId, String item_key, int item_category)
    {
        this.siteId = siteId;
        this.item_key = item_key;
        this.item_category = item_category;
        // When no order is given, displayOrder becomes Integer.MAX_VALUE rather than null. In this
        // constructor and the next one, id stays 0.
        this.displayOrder = Integer.MAX_VALUE;
    }

    public Favorite(long siteId, String item_key, int item_category, Integer displayOrder)
    {
        this.siteId = siteId;
        this.item_key = item_key;
        this.item_category = item_category;
        this.displayOrder = displayOrder;
    }

    public Favorite(long siteId, int id, String item_key, int item_category, Integer displayOrder)
    {
        this.id = id;
        this.siteId = siteId;
        this.item_key = item_key;
        this.item_category = item_category;
        this.displayOrder = displayOrder;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public long getSiteId()
    {
        return siteId;
    }

    public void setSiteId(long siteId)
    {
        this.siteId = siteId;
    }

    public String getItem_key()
    {
        return item_key;
    }

    public void setItem_key(String item_key)
    {
        this.item_key = item_key;
    }

    public int getItem_category()
    {
        return item_category;
    }

    public void setItem_category(int item_category)
    {
        this.item_category = item_category;
    }

    public Integer getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    @Override
    public int describeContents()
    {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<Favorite> CREATOR = new Parcelable.Creator<Favorite>()
    {

        @Override
        public Favorite createFromParcel(Parcel source)
        {
            return new Favorite(source);
        }

        @Override
        public Favorite[] newArray(int size)
        {
            return new Favorite[size];
        }

    };

    public Favorite(Parcel source)
    {
        // Must match the five entries written by writeToParcel
        String[] data = new String[5];

        source.readStringArray(data);
        // A parse failure is only printed. Fields from the failing index onward keep their
        // defaults (0 or null), so a bad parcel yields a partly filled Favorite rather than an
        // exception.
        try
        {
            this.id = Integer.parseInt(data[0]);
            this.siteId = Long.parseLong(data[1]);
            this.item_key = data[2];
            this.item_category = Integer.parseInt(data[3]);
            // A null entry means displayOrder was null when written, so it comes back as null
            // instead of being parsed.
            this.displayOrder = (data[4] != null) ? Integer.parseInt(data[4]) : null;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order must match the indexes read in the Parcel constructor: id, siteId, item_key,
        // item_category, displayOrder.
        dest.writeStringArray(new String[] { Integer.toString(id), Long.toString(siteId), item_key, Integer.toString(item_category), (displayOrder != null) ? Integer.toString(displayOrder) : null });
    }

}
