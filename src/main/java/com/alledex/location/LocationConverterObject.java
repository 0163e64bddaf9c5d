/*
 * Wraps a lookup's Location, where null means the name was not found or the lookup failed.
 */
package com.alledex.location;

import android.location.Location;

/**
 * Result of a LocationConverter lookup: the position, or none when the address was not found.
 */
public class LocationConverterObject {

    private Location location;

    public LocationConverterObject(Location location) {
        this.location = location;
    }

    public boolean hasLocation() {
        return location != null;
    }

    public Location getLocation() {
        return location;
    }
}
