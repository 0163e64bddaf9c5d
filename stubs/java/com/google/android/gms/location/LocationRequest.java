// Stand-in for Google Play services' LocationRequest: how often and how precisely positions are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_LOW_POWER = 104;

    private long interval, fastestInterval;
    private int priority;

    public static LocationRequest create() { return new LocationRequest(); }

    /**
     * Negative intervals are kept here, while the real setters throw IllegalArgumentException.
     */
    public LocationRequest setInterval(long millis) { interval = millis; return this; }
    public LocationRequest setFastestInterval(long millis) { fastestInterval = millis; return this; }
    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }
}
