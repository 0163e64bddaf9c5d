/*
 * Looks up the device location through the Google Play services location client and reports one
 * result, or a timeout, to the shared CustomLocation and the callback. updateLocation posts a
 * message to a ServiceHandler on the main looper, which creates the client once and connects it,
 * and also starts a timer that reports null after mTimeout. Once connected, an acceptable last
 * location is reported at once; otherwise low-power updates are requested and the first fix is
 * reported. setCustomLocation must be called before updateLocation, since reporting reads and
 * writes mCustomLocation.
 */
package com.peldetor.devicelocation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alledex.common.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.Timer;
import java.util.TimerTask;

public class GooglePlayServicesClientExecutor extends LocationExecutor {

	private static final String TAG = "GooglePlayServicesClientExecutor";
	
	/**
	 * Used only when no acceptable last location exists: asks for updates about every 5000 ms,
	 * never faster than 1000 ms, at low-power priority.
	 */
	public static final LocationRequest REQUEST = LocationRequest.create()
		.setInterval(5000)         
		.setFastestInterval(1000)    
		.setPriority(LocationRequest.PRIORITY_LOW_POWER);
	
	private LocationClient mLocationClient;
	
	private ServiceHandler mServiceHandler;
	private Timer mTimeoutTimer;
	/**
	 * Becomes true on the first report and is never cleared, which is what lets later fixes and
	 * the timer be ignored.
	 */
	private boolean updateWasCalled = false;

	public GooglePlayServicesClientExecutor(Context context, LocationManagerWrapper locationManagerWrapper, LocationExecutorCallback callback) {
		super(context, locationManagerWrapper, callback);
	}
	
	@Override
	protected synchronized void updateLocationCallback(Location location) {
		// The timer thread and the location listener can both get here; synchronized so that only
		// the first call reports, later ones are ignored.
		if(!updateWasCalled){
			updateWasCalled = true;
			// Starts from any exception already stored on the shared CustomLocation; if tearing
			// down the client throws, that newer exception replaces it.
			Exception finalException = mCustomLocation.getException();
			try{
				// The test is on the wrapper but the call goes to mServiceHandler, which is
				// non-null here because updateLocation creates it before the timer or any listener
				// can call in.
				if(mLocationManagerWrapper != null){
					mServiceHandler.stopEverything(null);
				}
				
				if(mTimeoutTimer!=null){
					mTimeoutTimer.cancel();
				}
			}
			catch(Exception exceptionCatched){
				finalException = exceptionCatched;
			}
			
			// The result is written only after teardown, so the callback sees the location
			// together with the final exception; a null location leaves the new flag unset.
			mCustomLocation.setLocation(location);
			mCustomLocation.setException(finalException);
			markNewLocation(location);
			mCallback.updateLocationCallback();
		}
	}
	
	/**
	 * Fires after mTimeout ms on the timer's own thread and reports null, meaning no location
	 * arrived in time.
	 */
	private class LocationNotFound extends TimerTask{
		
		@Override
		public void run() {
			updateLocationCallback(null);
		}
	}
	
	@Override
	public void updateLocation() {   	
		// The handler is bound to the main looper, so client setup, connect and the connection
		// callbacks run there even when updateLocation is called from another thread.
		mServiceHandler = new ServiceHandler(Looper.getMainLooper());
		Message msg = mServiceHandler.obtainMessage();
    	msg.arg1 = 0;
    	mServiceHandler.sendMessage(msg);
    	// The delay counts from here, so the timeout covers connection time as well as the wait
    	// for a fix.
    	mTimeoutTimer = new Timer();
    	mTimeoutTimer.schedule(new LocationNotFound(), mTimeout);
	}
	
	private final class ServiceHandler extends Handler 
		implements
			GooglePlayServicesClient.ConnectionCallbacks, 
			GooglePlayServicesClient.OnConnectionFailedListener, 
			LocationListener{
		
		/**
		 * The same object as this, kept in a field so stopEverything removes exactly the listener
		 * registered in onConnected.
		 */
		private LocationListener locationListener = this;
		/**
		 * Set in onConnected; tells stopEverything whether updates can have been registered.
		 */
		private boolean hasConnected;

		public ServiceHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The message's arg1 is never read, so any message triggers setup and connect.
			setUpLocationClientIfNeeded();
			mLocationClient.connect();
		}
		
		private void setUpLocationClientIfNeeded() {
	        if (mLocationClient == null) {
	            mLocationClient = new LocationClient(mContext.getApplicationContext(),
	                    this,  
	                    this);
	        }
	    }
		
		protected synchronized void stopEverything(Location location) {
			// Updates are only registered after onConnected, so there is nothing to remove before
			// then. The client is disconnected once the lookup has ended.
			if(hasConnected){
				mLocationClient.removeLocationUpdates(locationListener);	
			}
			if(mLocationClient != null){
				mLocationClient.disconnect();
			}
		}

		@Override
		public void onLocationChanged(Location newLocation) {
			Log.d(TAG, "onLocationChanged");
			updateLocationCallback(newLocation);
		}

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			// A failed connection is only logged; the timeout timer then reports null.
			Log.d(TAG, "onConnectionFailed, connectionResult = " + connectionResult.toString());
		}

		@Override
		public void onConnected(Bundle bundle) {
			hasConnected = true;
			Log.d(TAG, "onConnected");
			// getLastLocation may return null, and isLocationAcceptable rejects only null, so any
			// cached location ends the lookup at once.
			Location location = mLocationClient.getLastLocation();
			if(mLocationManagerWrapper.isLocationAcceptable(location))
			{
				updateLocationCallback(location);
			}
			else
			{
				// Each fix goes to onLocationChanged, whose first call reports and tears down; the
				// timeout still applies if no fix arrives.
				mLocationClient.requestLocationUpdates(REQUEST, this);  
			}
		}

		@Override
		public void onDisconnected() {
			Log.d(TAG, "onDisconnected");
		}
	}
}
