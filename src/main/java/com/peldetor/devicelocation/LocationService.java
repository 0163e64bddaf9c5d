/*
 * Runs one blocking location lookup. doTheWork sets up the wrapper and a fresh CustomLocation,
 * lets the subclass start an executor, then polls once a second until the executor's callback
 * clears the sleeping flag. The executor is chosen by Play services availability and shares this
 * service's CustomLocation and timeout. getLocation reads the result afterward. If location is
 * disabled or setup throws, the callback is called directly instead of waiting.
 */
package com.peldetor.devicelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

abstract public class LocationService implements LocationExecutorCallback{
	
	private static final String TAG = LocationService.class.getCanonicalName();
	
	protected CustomLocation mCustomLocation;
    /**
     * volatile because the flag is cleared on the main-looper or timer thread while the calling
     * thread polls it in sleep.
     */
    private volatile boolean mSleeping = false;
	protected LocationManagerWrapper mLocationManagerWrapper = null ;
	protected long mTimeout = -1;
	private Context mContext;
    
    public LocationService(Context context) {
    	mContext = context;
    	mSleeping = true;
    }
    
    private void sleep() { 
    	// Polls every second, so the caller can wait up to a second after the result arrives;
    	// interruptions are swallowed and polling continues.
    	while (mSleeping) { 
    		try { 
    			Thread.sleep(1000); 
    		} catch (Exception e) {} 
    	} 
    }
    
    public void stopSleeping() { 
    	mSleeping = false; 
    }
    
    public Location getLocation() 
    { 
    	return (mCustomLocation!=null)? mCustomLocation.getLocation() : null;
    }

	protected abstract void updateLocation();
    
    public void updateLocationCallback(){
    	// Records the elapsed time against the start time set in initCustomLocation before waking
    	// the waiting thread.
    	mCustomLocation.updateDuration();
    	stopSleeping();
    }

	public void setLocationManagerWrapper(LocationManagerWrapper locationManagerWrapper) {
		if(locationManagerWrapper!= null){
			mLocationManagerWrapper = locationManagerWrapper;
		}
	}
	
	private void initLocationManagerWrapper() {
		if(mLocationManagerWrapper == null){
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			mLocationManagerWrapper = new LocationManagerWrapper(mContext, lm);
		}
	}
	
	private void initCustomLocation() {
		mCustomLocation = new CustomLocation();
		mCustomLocation.setStartTime(System.currentTimeMillis());
	}

	public void setTimeout(long timeout) {
		this.mTimeout = timeout;
	}
	
	public long getTimeout() {
		return this.mTimeout;
	}

	/**
	 * Needs the setup done in doEffectiveWork, so mLocationManagerWrapper and mCustomLocation are
	 * set first; lastLocationIsValid is not read here.
	 */
	public void startLocationExecutor(boolean lastLocationIsValid) {      
		LocationExecutor executor = null;
		if(mLocationManagerWrapper.hasGooglePlayServices()){
			executor = new GooglePlayServicesClientExecutor(mContext, mLocationManagerWrapper, this);
		}else{
			executor = new LocationManagerExecutor(mContext, mLocationManagerWrapper, this);
		}
		executor.setTimeout(mTimeout);
		executor.setCustomLocation(mCustomLocation);
		executor.updateLocation();
    }

	public void doTheWork() {
		try{
			doEffectiveWork();
		}
		catch(Exception exceptionCatched){
			// do nothing
		}
	}

	protected void doEffectiveWork() throws Exception {
		try {
			initLocationManagerWrapper();
			initCustomLocation();
			// When location is disabled, the callback records the duration with no location and
			// the method returns without sleeping.
			if (mLocationManagerWrapper.isLocationEnabled(mContext)) { 
				updateLocation(); 
				sleep(); 
			} else { 
				updateLocationCallback(); 
			}
		} catch (Exception e) {
			updateLocationCallback(); 
		}
	}
	
}
