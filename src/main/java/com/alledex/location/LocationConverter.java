/*
 * Turns a place name into a coordinate. The caller sets the callback and the name, then executes
 * the task. doInBackground asks Geocoder off the main thread, and onPostExecute passes the wrapped
 * result back on the main thread. The name must be set before execute, because doInBackground
 * reads it only once.
 */
package com.alledex.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.alledex.common.GlobalUtils;

import java.util.List;

/**
 * Finds the position of an address through Android's Geocoder on a background thread, then hands
 * the result to the callback on the main thread.
 */
public class LocationConverter extends AsyncTask<Void, Void, LocationConverterObject> {

    private static final String TAG = LocationConverter.class.getCanonicalName();

    private final Context context;
    private LocationConverterCallback callback;
    private String locationName;

    public LocationConverter(Context context) {
        this.context = context;
    }

    public void setCallback(LocationConverterCallback callback) {
        this.callback = callback;
    }

    public void setGetLocationFromCity(String locationName) {
        this.locationName = locationName;
    }

    @Override
    protected LocationConverterObject doInBackground(Void... params) {
        Location location = null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocationName(locationName, 1);
            // Only the first match is used, and only when it carries both coordinates; an empty
            // list or a partial match leaves location null.
            if (addresses != null && addresses.size() > 0 && addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                location = new Location("geocoder");
                location.setLatitude(addresses.get(0).getLatitude());
                location.setLongitude(addresses.get(0).getLongitude());
            }
        } catch (Exception e) {
            GlobalUtils.logException(TAG, e);
        }
        // An object is always returned, so the callback gets a non-null result and must check
        // hasLocation.
        return new LocationConverterObject(location);
    }

    @Override
    protected void onPostExecute(LocationConverterObject result) {
        // With no callback set, the result is dropped.
        if (callback != null) callback.callback(result);
    }
}
