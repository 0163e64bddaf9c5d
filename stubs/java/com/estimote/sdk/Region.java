// Stand-in for the Estimote SDK's Region: the beacon's uuid, major and minor (the identifier is not kept).
package com.estimote.sdk;

public class Region {
    private final String proximityUUID;
    private final Integer major, minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getProximityUUID() { return proximityUUID; }
    public Integer getMajor() { return major; }
    public Integer getMinor() { return minor; }
}
