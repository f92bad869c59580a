/*
 * SonosAlarm is a mutable bean for one alarm: the days it repeats on, its start time, duration and
 * volume, what it plays, and the room and device it belongs to. Days accumulate through addDay
 * into a list that is created on first use. Identity rests on the integer id alone, so equals and
 * hashCode let collections treat two alarms with the same id as one alarm, whatever their other
 * fields hold.
 */
package com.belritix.smartlib.model;

import java.util.ArrayList;

public class SonosAlarm {

    private String device_key;
    private int id;
    /**
     * Stays null until the first addDay call, so getDays returns null, not an empty list, for an
     * alarm with no days added.
     */
    private ArrayList<Integer> days;
    private String path;
    private boolean random;
    private String programURI;
    private String programMetaData;
    private boolean enabled;
    private String start_time;
    private int volume;
    private String duration;
    private String music_name;
    private String roomUUID;
    private boolean include_linked_zones;

    public SonosAlarm() {

    }

    /**
     * Returns the field itself, so changes the caller makes to the list change this alarm's days.
     */
    public ArrayList<Integer> getDays() {
        return days;
    }

    /**
     * Creates the list on first use and appends without checking for duplicates, so adding the
     * same day twice stores it twice.
     */
    public void addDay(int day) {
        if (days == null)
            days = new ArrayList<Integer>();

        days.add(day);
    }

    public String getDeviceKey() {
        return device_key;
    }

    public void setDeviceKey(String device_key) {
        this.device_key = device_key;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getIncludeLinkedZones() {
        return include_linked_zones;
    }

    public void setIncludeLinkedZones(boolean b) {
        this.include_linked_zones = b;
    }

    public String getMusicName() {
        return music_name;
    }

    public void setMusicName(String music_name) {
        this.music_name = music_name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getProgramMetaData() {
        return programMetaData;
    }

    public void setProgramMetaData(String s) {
        this.programMetaData = s;
    }

    public String getProgramURI() {
        return programURI;
    }

    public void setProgramURI(String s) {
        this.programURI = s;
    }

    public boolean getRandom() {
        return random;
    }

    public void setRandom(boolean b) {
        this.random = b;
    }

    public String getRoomUUID() {
        return roomUUID;
    }

    public void setRoomUUID(String s) {
        this.roomUUID = s;
    }

    public String getStartTime() {
        return start_time;
    }

    public void setStartTime(String start_time) {
        this.start_time = start_time;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Equal when the other object is a SonosAlarm, or a subclass of it, with the same id.
     */
    @Override
    public boolean equals(Object other) {
        if(other != null && other instanceof SonosAlarm) {
            return this.id == ((SonosAlarm) other).getId();
        }

        return false;
    }

    /**
     * Uses the id itself as the hash, which is consistent with equals comparing only the id.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
