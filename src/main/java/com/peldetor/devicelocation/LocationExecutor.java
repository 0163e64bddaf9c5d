/*
 * Base for the location lookup strategies: holds the context, wrapper, callback, shared
 * CustomLocation and timeout that subclasses use in updateLocation and report through
 * updateLocationCallback. The timeout stays at 60 seconds unless setTimeout is called.
 */
package com.peldetor.devicelocation;

import android.content.Context;
import android.location.Location;

public abstract class LocationExecutor{
	
	protected Context mContext;
	protected LocationManagerWrapper mLocationManagerWrapper;
	protected LocationExecutorCallback mCallback;
	protected CustomLocation mCustomLocation;
	protected long mTimeout = 60 * 1000;

	public LocationExecutor(Context context, LocationManagerWrapper locationManagerWrapper, LocationExecutorCallback callback){
		mContext = context;
		mLocationManagerWrapper = locationManagerWrapper;
		mCallback = callback;
	}
	
	public abstract void updateLocation();
	protected abstract void updateLocationCallback(Location location);
    
    public void setCustomLocation(CustomLocation customLocation)
    {
    	mCustomLocation = customLocation;
    }

	public void setTimeout(long timeout) {
		mTimeout = timeout;
	}
	
	/**
	 * Only a non-null location sets the new flag; a null result leaves the flag as it was.
	 */
	protected void markNewLocation(Location location) {
		if (location != null) {
			mCustomLocation.setNew(true);
		}
	}
	
}
