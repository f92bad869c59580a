/*
 * RoomConsumption pairs a room's key, label and picture data with a consumption value held as a
 * string. It is Serializable, so an instance can be stored or passed whole. getDemoPictureResource
 * uses the same key-to-drawable table as Room.getDemoPictureResource, so a demo room shows the
 * same picture in both places.
 */
package com.belritix.smartlib.model;

import com.belritix.smartlib.R;

import java.io.Serializable;

public class RoomConsumption implements Serializable {

    /**
     * Serialized instances only load into a class that declares this same value.
     */
    private static final long serialVersionUID = -6430410132038394031L;

    private String roomKey;

    private String roomLabel;

    private String pictureKey;

    /**
     * Stored as a String, so any caller that needs a number must parse it itself.
     */
    private String value;

    private String picture_url;

    public String getRoomKey() {
        return roomKey;
    }

    public void setRoomKey(String roomKey) {
        this.roomKey = roomKey;
    }

    public String getRoomLabel() {
        return roomLabel;
    }

    public void setRoomLabel(String roomLabel) {
        this.roomLabel = roomLabel;
    }

    public String getPictureKey() {
        return pictureKey;
    }

    public void setPictureKey(String pictureKey) {
        this.pictureKey = pictureKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    /**
     * Tests roomKey case-insensitively against eighteen fixed keys, in order, and returns the
     * drawable for the first match, or 0 when none match. A key equal to the eighteenth constant
     * goes through all eighteen comparisons before it returns. roomKey must be non-null, or the
     * first equalsIgnoreCase call throws NullPointerException. Keep this table in step with
     * Room.getDemoPictureResource, which maps the same keys to the same drawables.
     */
    public int getDemoPictureResource() {
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000001"))
            return R.drawable.demo_devanture;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000002"))
            return R.drawable.demo_hall_d_entree;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000003"))
            return R.drawable.demo_cuisine;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000004"))
            return R.drawable.demo_salon;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000005"))
            return R.drawable.demo_salle_a_manger;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000006"))
            return R.drawable.demo_chambre_parents;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000007"))
            return R.drawable.demo_chambre_enfant;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000008"))
            return R.drawable.demo_chambre_d_amis_bas;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000009"))
            return R.drawable.demo_salle_de_bains_haut;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000010"))
            return R.drawable.demo_salle_de_bains_bas;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000011"))
            return R.drawable.demo_escaliers;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000012"))
            return R.drawable.demo_couloir_haut;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000013"))
            return R.drawable.demo_salle_de_projection;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000014"))
            return R.drawable.demo_piscine;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000015"))
            return R.drawable.demo_cave;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000016"))
            return R.drawable.demo_terrasse;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000017"))
            return R.drawable.demo_jardin;
        if (roomKey.equalsIgnoreCase("ROOM_00000000000000000000000000000000018"))
            return R.drawable.demo_garage;
        return 0;
    }

}
