/*
 * SonosTrack is a mutable bean for one browsable item, either a track or a container. It holds the
 * item's album, artist, cover, title, metadata, type and owning device key. Equality and hashing
 * depend only on id, and an item with a null id is never equal to any other item.
 */
package com.belritix.smartlib.model;

public class SonosTrack {

    public static String SONOS_EXPLORE_PREFIX_PLAYSLIST = "SQ:";
    public static String SONOS_EXPLORE_PREFIX_TRACK = "S:";
    public static String SONOS_EXPLORE_PREFIX_LIBRARY = "A:";
    public static String SONOS_EXPLORE_PREFIX_SEARCH = "SC:";
    /**
     * "FV:2" begins with "FV:", so a prefix test against SONOS_EXPLORE_PREFIX_FAVORITE also
     * matches ids that carry this prefix. When the two must be told apart, test this one first.
     */
    public static String SONOS_EXPLORE_PREFIX_RADIO = "FV:2";
    public static String SONOS_EXPLORE_PREFIX_FAVORITE = "FV:";
    public static String SONOS_EXPLORE_PREFIX_INPUT = "IN:";

    private String id;
    private String album;
    private String artist;
    private String cover;
    private String title;
    private String description;
    /**
     * number and track_type are boxed Integers, so they can be null when unset. Unboxing a null
     * into an int throws NullPointerException.
     */
    private Integer number;
    private String metadata;
    private String type_str;
    private String device_key;
    private String rincon_uri;
    private boolean container;
    private Integer track_type;

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String s) {
        this.album = s;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String s) {
        this.artist = s;
    }

    public boolean getContainer() {
        return container;
    }

    public void setContainer(boolean b) {
        this.container = b;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String s) {
        this.cover = s;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String s) {
        this.description = s;
    }

    public String getDeviceKey() {
        return device_key;
    }

    public void setDeviceKey(String s) {
        this.device_key = s;
    }

    public String getId() {
        return id;
    }

    public void setId(String s) {
        this.id = s;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String s) {
        this.metadata = s;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer i) {
        this.number = i;
    }

    public String getRinconUri() {
        return rincon_uri;
    }

    public void setRinconUri(String s) {
        this.rincon_uri = s;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    public Integer getTrackType() {
        return track_type;
    }

    public void setTrackType(Integer i) {
        this.track_type = i;
    }

    public String getTypeStr() {
        return type_str;
    }

    public void setTypeStr(String s) {
        this.type_str = s;
    }

    /**
     * Equal only when this id is non-null and equals the other item's id. Other fields, such as
     * title or device key, are ignored.
     */
    @Override
    public boolean equals(Object other) {
        if(other != null && other instanceof SonosTrack) {
            return this.id != null && this.id.equals(((SonosTrack) other).getId());
        }

        return false;
    }

    /**
     * Hashes the id, or returns 0 when id is null, which is consistent with equals using only the
     * id.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
