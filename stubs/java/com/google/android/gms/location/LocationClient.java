// Stand-in for Google Play services' LocationClient: with the services missing on this device, connect() reports SERVICE_MISSING.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

    private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

    /**
     * The context and the connection callbacks are dropped, so onConnected never runs here, unlike
     * with the real client on a device that has the services.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING)));
    }

    /** Never connected, so no position is known. */
    public Location getLastLocation() { return null; }

    /** Never connected, so no position will come. */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
    }

    public void removeLocationUpdates(LocationListener listener) {
    }

    /** Never connected, so nothing to close. */
    public void disconnect() {
    }
}
