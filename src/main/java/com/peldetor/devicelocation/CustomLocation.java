/*
 * A mutable holder with plain setters; setStartTime must come before updateDuration, which
 * measures wall-clock milliseconds since that stamp.
 */
package com.peldetor.devicelocation;

import android.location.Location;

/**
 * Result of one lookup, shared by LocationService and its executor: the fix (or null), the
 * exception met on the way, whether a new fix arrived, and how long the lookup took.
 */
public class CustomLocation {

	private Location mLocation;
	private Exception mException;
	private boolean mNew = false;
	private long mStartTime;
	private long mDuration;

	public Location getLocation() {
		return mLocation;
	}

	public void setLocation(Location location) {
		mLocation = location;
	}

	public Exception getException() {
		return mException;
	}

	public void setException(Exception exception) {
		mException = exception;
	}

	public void setNew(boolean isNew) {
		mNew = isNew;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	/**
	 * Without an earlier setStartTime the start is 0, so the duration becomes the whole current
	 * epoch time in milliseconds. Calling this again stretches the duration to the new moment.
	 */
	public void updateDuration() {
		mDuration = System.currentTimeMillis() - mStartTime;
	}
}
