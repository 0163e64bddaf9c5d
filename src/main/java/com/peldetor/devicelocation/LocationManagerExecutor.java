/*
 * Finds the location with the platform LocationManager, trying GPS first and falling back to the
 * network provider. updateLocation picks the first enabled provider, registers a listener on the
 * main looper and starts a timer. If the timer fires while on GPS, the listener is removed and the
 * lookup restarts on the network provider with a fresh timer; otherwise the timer reports null.
 * The first fix or failure is reported once through updateLocationCallback, which removes the
 * listener, cancels the timer and fills the shared CustomLocation.
 */
package com.peldetor.devicelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alledex.common.Log;

import java.util.Timer;
import java.util.TimerTask;

public class LocationManagerExecutor extends LocationExecutor {

	private static final String TAG = "LocateDeviceWithLocationManagerExecutor";
	
	public static String FIRST_PROVIDER = LocationManager.GPS_PROVIDER;
	public static String LAST_PROVIDER = LocationManager.NETWORK_PROVIDER;
	/**
	 * Zero minimum time and distance ask for every fix the provider produces; only the first one
	 * is used.
	 */
	private static final int MIN_TIME = 0;
	private static final int MIN_DISTANCE = 0;
	
	private String mProvider;
	private Timer timeoutTimer;
	private boolean updateWasCalled;

	@Override
	public void setTimeout(long timeout) {
		// Halved because the budget is split between up to two providers: a 60000 ms service
		// timeout gives 30000 ms to GPS and 30000 ms to network.
		mTimeout = timeout / 2;
	}
	
	public LocationManagerExecutor(Context context, LocationManagerWrapper locationManagerWrapper, LocationExecutorCallback callback){
		super(context, locationManagerWrapper, callback);
		updateWasCalled = false;
	}
	
    /**
     * The instance initializer runs before the constructor body, so the listener exists before any
     * method is called.
     */
    private LocationListener mLocationListener;
    {
    	mLocationListener = new LocationListener()
        {
            public void onLocationChanged(Location location)
            {
            	Log.d(TAG, "onLocationChanged = " + mProvider);
            	updateLocationCallback(location);
            }
            public void onProviderDisabled(String provider)
            {
            	System.out.println("onProviderDisabled");
            }
            public void onProviderEnabled(String provider)
            {
            	System.out.println("onProviderEnabled");
            }
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
            	System.out.println("onStatusChanged");
            }
        };
    }
    
	@Override
	public void updateLocation() {
		boolean gps_enabled = false;
        boolean network_enabled = false;
        Log.d(TAG, "providers can be started");
        
        gps_enabled = mLocationManagerWrapper.isProviderEnabled(FIRST_PROVIDER);
        if(gps_enabled)
        {
        	startLocationProvider(FIRST_PROVIDER);
        }
        else
        {
        	network_enabled = mLocationManagerWrapper.isProviderEnabled(LAST_PROVIDER);
        	if(network_enabled)
        	{	
        		startLocationProvider(LAST_PROVIDER);
        	}
        	else
        	{
        		// Neither provider is enabled: null is reported at once and no timer is started.
        		updateLocationCallback(null);
        	}
        }
	}

	private void startLocationProvider(String pProvider) {
		Log.d(TAG, "startLocationProvider = " + pProvider);
		
		mProvider = pProvider;
		
	    // Register the listener with the Location Manager to receive
    	// location updates
		mLocationManagerWrapper.requestLocationUpdates(mProvider, MIN_TIME, MIN_DISTANCE, mLocationListener, Looper.getMainLooper());
    	
    	// Each provider start gets its own timer; timeoutTimer refers to the latest one, which is
    	// the one updateLocationCallback cancels.
    	timeoutTimer = new Timer();
    	timeoutTimer.schedule(new LocationNotFound(), mTimeout);
	}
	
	private class LocationNotFound extends TimerTask{
		
		@Override
		public void run() {
			try{	
				mLocationManagerWrapper.removeUpdates(mLocationListener);
				// Reference comparison holds because mProvider is only ever assigned
				// FIRST_PROVIDER or LAST_PROVIDER themselves; after the switch, the second timer
				// finds LAST_PROVIDER and reports null.
				if(mProvider == FIRST_PROVIDER){
					mProvider = LAST_PROVIDER;
					startLocationProvider(mProvider);
				}else{
					updateLocationCallback(null);
				}
			}
			catch(Exception exceptionCatched){
				updateLocationCallback(null);
			}
		}
	}

	@Override
	protected synchronized void updateLocationCallback(Location location) {
		// Synchronized, as the fix and the timer come on two threads: only the first result is
		// reported; later fixes and the timer are ignored.
		if(!updateWasCalled){
			updateWasCalled = true;
			// Keeps the exception already recorded unless teardown throws, in which case that one
			// is stored instead.
			Exception finalException = mCustomLocation.getException();
			try{
				if(mLocationManagerWrapper != null){
					mLocationManagerWrapper.removeUpdates(mLocationListener);
				}
				
				if(timeoutTimer!=null)
					timeoutTimer.cancel();
			}
			catch(Exception exceptionCatched){
				finalException = exceptionCatched;
			}
			finally{
				mCustomLocation.setLocation(location);
				mCustomLocation.setException(finalException);
				markNewLocation(location);
				mCallback.updateLocationCallback();
			}
		}
	}

	/**
	 * Null is ignored. Call this before updateLocation, since registration and removeUpdates both
	 * use whatever listener the field holds at that moment.
	 */
	public void setLocationListener(LocationListener locationListener) {
		if(locationListener != null)
		{
			mLocationListener = locationListener;
		}
	}
}
