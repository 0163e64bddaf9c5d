/*
 * Thin layer over the platform LocationManager and the Play services availability check, giving
 * the executors provider checks, update registration and a last-known-location fallback.
 * isLocationAcceptable is the one rule that both executors and the fallback chain use to accept a
 * fix.
 */
package com.peldetor.devicelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LocationManagerWrapper {
	
	protected LocationManager mLocationManager;
	private Context mContext;

	public LocationManagerWrapper(Context context, LocationManager locationManager) {
		mContext = context;
		mLocationManager = locationManager;
	}
	
	public boolean isLocationEnabled(Context context) {
	    boolean enabled = true;
	    // Stays OFF if the setting cannot be read on SDK 19 and above, so an unreadable setting
	    // counts as location disabled.
	    int locationMode = Settings.Secure.LOCATION_MODE_OFF;
	    
	    // From API 19 on, the LOCATION_MODE setting decides; older versions count location as
	    // enabled when the allowed-providers string is neither null nor empty.
	    if (Build.VERSION.SDK_INT >= 19) {
	    	try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE); 
	    	} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
			}	    	
	        enabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
	    }else{
	        String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	        enabled = !TextUtils.isEmpty(locationProviders);
	    } 
	    return enabled;
	}

	public boolean isProviderEnabled(String provider) {
		return mLocationManager.isProviderEnabled(provider);
	}

	public void removeUpdates(LocationListener locationListener) {
		 mLocationManager.removeUpdates(locationListener);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener locationListener, Looper mainLooper) {
		mLocationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener, mainLooper);
	}
	
	public boolean hasGooglePlayServices() {
		// The boxed Integer is unboxed when compared with the int constant, so == compares values
		// here.
		Integer resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		return resultCode == ConnectionResult.SUCCESS; 
    }
	
	public boolean isLocationAcceptable(Location location) {
        // Only null is rejected; there is no check on age or accuracy.
        return location != null;
    }
	
	public Location getLastKnownLocation() {
		// With Play services present, this returns null without querying any provider.
		return hasGooglePlayServices() ? null 
			   : getLastKnownLocationUsingLocationManager();
	}
	
	public Location getLastKnownLocationUsingLocationManager() {
		// Tries network, then GPS, then passive, stopping at the first non-null result; returns
		// null if all three have nothing.
		Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    
	    if(!isLocationAcceptable(location)){
	    	location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        if(!isLocationAcceptable(location)){
	        	location = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
	        }
	    }
	    return location;
	}
}
