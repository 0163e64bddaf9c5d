/*
 * Holds an address line with an optional latitude and longitude parsed from text, and gives the
 * pair back as a lat/lng map.
 */
package com.alledex.location;

import java.util.HashMap;
import java.util.Map;

/**
 * An address as text with its position; the position is missing for a typed address until it is
 * geocoded.
 */
public class FullAddress {

    private String address;
    private Double latitude;
    private Double longitude;

    /**
     * latitude and longitude are decimal degrees as text; null or unreadable leaves no position.
     */
    public void setValues(String address, String latitude, String longitude) {
        this.address = address;
        // The two coordinates are parsed separately, so one readable and one unreadable value
        // still leaves hasLocation false.
        this.latitude = toDouble(latitude);
        this.longitude = toDouble(longitude);
    }

    private static Double toDouble(String value) {
        // Double.valueOf throws on null and on text such as "abc"; both cases become null instead
        // of failing the caller.
        try {
            return Double.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    public String getAddress() {
        return address;
    }

    public boolean hasLocation() {
        return latitude != null && longitude != null;
    }

    /**
     * The delivery position as the charge sends it: {"lat": latitude, "lng": longitude}.
     */
    public Map<String, Object> getStripeLocation() {
        // A new map is built on each call; without a position both entries are still present, but
        // null.
        Map<String, Object> location = new HashMap<String, Object>();
        location.put("lat", latitude);
        location.put("lng", longitude);
        return location;
    }
}
