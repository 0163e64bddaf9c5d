// Stand-in for Google Maps' Marker: a marker added to the map, as its options described it.
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) { this.options = options; }

    /**
     * Values are read from the live options, so later changes to them show here, unlike on the
     * real marker.
     */
    public LatLng getPosition() { return options.getPosition(); }
    public String getTitle() { return options.getTitle(); }
    public BitmapDescriptor getIcon() { return options.getIcon(); }
}
