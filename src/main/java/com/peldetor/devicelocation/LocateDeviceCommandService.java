/*
 * Location service for the locate-device command: sets a 5-second timeout and starts the chosen
 * executor, passing false for lastLocationIsValid.
 */
package com.peldetor.devicelocation;

import android.content.Context;

public class LocateDeviceCommandService extends LocationService {
	
	private static final long TIMEOUT_LOCATION_MS = 5 * 1000;   // 5 seconds

	public LocateDeviceCommandService(Context context) {
		super(context);
		setTimeout(TIMEOUT_LOCATION_MS);
	}

	@Override
	protected void updateLocation() {
		startLocationExecutor(false);
	}
}
