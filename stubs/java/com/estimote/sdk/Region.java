// Stand-in for the Estimote SDK's Region: an identifier and the beacon's uuid, major and minor.
package com.estimote.sdk;

public class Region {
    private final String identifier;
    private final String proximityUUID;
    private final Integer major, minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() { return identifier; }
    public String getProximityUUID() { return proximityUUID; }
    public Integer getMajor() { return major; }
    public Integer getMinor() { return minor; }
}
