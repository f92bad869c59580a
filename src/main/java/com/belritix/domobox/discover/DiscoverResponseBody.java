package com.belritix.domobox.discover;

/**
 * A box's answer to a discovery request, read from the JSON body of its datagram
 * ({"uuid":..,"name":..,"type":..,"system":..,"softwareType":..}). type, system and softwareType
 * are numeric codes sent as text.
 */
public class DiscoverResponseBody {
    private String uuid;
    private String name;
    private String type;
    private String system;
    private String softwareType;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSystem() {
        return system;
    }

    public String getSoftwareType() {
        return softwareType;
    }
}
