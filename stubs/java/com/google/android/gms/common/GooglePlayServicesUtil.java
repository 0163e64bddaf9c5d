// Stand-in for Google Play services' GooglePlayServicesUtil: this device has no Play services, so location goes through LocationManager.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Ignores the context, whereas the real method checks what the device has installed.
        return ConnectionResult.SERVICE_MISSING;
    }
}
