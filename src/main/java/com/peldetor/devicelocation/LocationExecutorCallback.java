/*
 * Notified once an executor has written its result into the shared CustomLocation.
 */
package com.peldetor.devicelocation;

public interface LocationExecutorCallback {
	void updateLocationCallback();
}
