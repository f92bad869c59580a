/*
 * Room holds a room's key, label, picture key and picture URL, and can be passed between Android
 * components either as a Parcelable or through Java serialization. For Parcel round trips,
 * writeToParcel packs all four strings into one array and the Parcel constructor reads them back
 * by position. CREATOR is the hook Android calls to rebuild instances from a Parcel.
 * getDemoPictureResource maps a fixed set of room keys to bundled drawables, so a room with one of
 * those keys gets a picture without needing a URL.
 */
package com.belritix.smartlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belritix.smartlib.R;

import java.io.Serializable;

public class Room implements Parcelable, Serializable {

    /**
     * Kept fixed so that serialized Room objects stay readable by this class as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String room_key;
    private String label;
    private String picture_key;
    private String picture_url;

    public static final String ROOM_CONSO_KEY = "CONSO";
    public static final String ROOM_GROUPS_KEY = "GROUPS";
    public static final String ROOM_CAMERAS_KEY = "CAMERAS";

    public String getRoom_key() {
        return room_key;
    }

    public void setRoom_key(String room_key) {
        this.room_key = room_key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPicture_key() {
        return picture_key;
    }

    public void setPicture_key(String picture_key) {
        this.picture_key = picture_key;
    }

    public String getPicture_url() {
        return picture_url;
    }

    /**
     * Compares room_key case-insensitively against eighteen fixed keys, in order, and returns the
     * drawable id of the first match. A lower-case spelling of the fourth key still matches and
     * returns the fourth drawable. Any other key yields 0, which is never a valid resource id, so
     * callers should read 0 as no demo picture. room_key must be set first, because a null key
     * throws NullPointerException on the first comparison.
     */
    public int getDemoPictureResource() {
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000001"))
            return R.drawable.demo_devanture;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000002"))
            return R.drawable.demo_hall_d_entree;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000003"))
            return R.drawable.demo_cuisine;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000004"))
            return R.drawable.demo_salon;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000005"))
            return R.drawable.demo_salle_a_manger;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000006"))
            return R.drawable.demo_chambre_parents;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000007"))
            return R.drawable.demo_chambre_enfant;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000008"))
            return R.drawable.demo_chambre_d_amis_bas;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000009"))
            return R.drawable.demo_salle_de_bains_haut;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000010"))
            return R.drawable.demo_salle_de_bains_bas;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000011"))
            return R.drawable.demo_escaliers;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000012"))
            return R.drawable.demo_couloir_haut;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000013"))
            return R.drawable.demo_salle_de_projection;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000014"))
            return R.drawable.demo_piscine;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000015"))
            return R.drawable.demo_cave;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000016"))
            return R.drawable.demo_terrasse;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000017"))
            return R.drawable.demo_jardin;
        if (room_key.equalsIgnoreCase("ROOM_00000000000000000000000000000000018"))
            return R.drawable.demo_garage;
        return 0;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    /**
     * Android calls createFromParcel to rebuild a Room from what writeToParcel wrote, and newArray
     * when it needs a typed array of a given size.
     */
    public static final Creator<Room> CREATOR = new Creator<Room>() {
        public Room createFromParcel(Parcel in) {
            return new Room(in);
        }

        public Room[] newArray(int size) {
            return new Room[size];
        }
    };

    public Room() {
    }

    /**
     * picture_url is left null here and can be filled in later with setPicture_url.
     */
    public Room(String room_key, String label, String picture_key) {
        super();
        this.room_key = room_key;
        this.label = label;
        this.picture_key = picture_key;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the strings in the same order writeToParcel writes them: key, label, picture key, then
     * picture URL.
     */
    public Room(Parcel in) {
        // The length must equal the four elements that writeToParcel writes, because
        // readStringArray fills a pre-sized array and fails on a length mismatch.
        String[] data = new String[4];

        in.readStringArray(data);
        try {
            room_key = data[0];
            label = data[1];
            picture_key = data[2];
            picture_url = data[3];

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] { room_key, label, picture_key, picture_url });

    }
}
