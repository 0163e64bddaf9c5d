// Stand-in for Google Maps' GoogleMap (a map renderer): keeps markers, camera and listeners and draws the markers on a plain background.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraUpdate camera;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    View renderer;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void clear() {
        markers.clear();
        changed();
    }

    /** Like the real bounds-with-padding update, it needs a map view that has been laid out. */
    public void animateCamera(CameraUpdate update) {
        if (renderer == null || renderer.getWidth() == 0 || renderer.getHeight() == 0)
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
        // The camera jumps straight to the update, while the real map animates the move over time.
        camera = update;
        changed();
    }

    public CameraPosition getCameraPosition() {
        if (camera == null) return new CameraPosition(new LatLng(0, 0));
        LatLngBounds b = camera.bounds;
        return new CameraPosition(new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                (b.southwest.longitude + b.northeast.longitude) / 2));
    }

    /** The renderer knows no device position, so it draws no position dot. */
    public void setMyLocationEnabled(boolean enabled) { }
    /**
     * The adapter and listener are only stored, because this renderer never opens an info window,
     * while the real map opens one when a marker is tapped.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }
    public OnInfoWindowClickListener getOnInfoWindowClickListener() { return infoWindowClickListener; }
    public List<Marker> getMarkers() { return markers; }

    /** Called once, on the main thread, once the renderer is laid out with the current state. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        changed();
    }

    private void changed() {
        if (renderer == null) return;
        renderer.invalidate();
        if (renderer.isLaidOut()) renderer.post(this::rendered);
    }

    void rendered() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) callback.onMapLoaded();
    }

    /** Projects the camera's bounds (or the whole world) inside the padding; each marker's icon stands on its point. */
    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.rgb(229, 227, 223));
        LatLngBounds b = camera != null ? camera.bounds : new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
        int pad = camera != null ? Math.min(camera.padding, Math.min(width, height) / 2) : 0;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        for (Marker marker : markers) {
            float x = pad + fraction(marker.getPosition().longitude, b.southwest.longitude, b.northeast.longitude) * (width - 2 * pad);
            // Latitude is mapped linearly here, while the real map uses the Mercator projection,
            // so markers drift away from their true places at high latitudes.
            float y = pad + (1 - fraction(marker.getPosition().latitude, b.southwest.latitude, b.northeast.latitude)) * (height - 2 * pad);
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            else canvas.drawCircle(x, y, 12, paint);
        }
    }

    private static float fraction(double value, double min, double max) {
        return max > min ? (float) ((value - min) / (max - min)) : 0.5f;
    }
}
