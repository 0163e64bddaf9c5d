// Stand-in for Google Maps' CameraPosition: the point the camera looks at.
package com.google.android.gms.maps.model;

public class CameraPosition {
    /**
     * Only the target is kept, while the real position also has zoom, tilt and bearing.
     */
    public final LatLng target;

    public CameraPosition(LatLng target) { this.target = target; }

    @Override
    public String toString() { return "CameraPosition{target=" + target + "}"; }
}
