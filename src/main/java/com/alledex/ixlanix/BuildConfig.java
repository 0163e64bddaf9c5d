package com.alledex.ixlanix;

public final class BuildConfig {
	/** Whether the app is in debug mode. */
	public static final boolean DEBUG = 
	    false;
	
	/** The app's application ID (aka package). */
	public static final String APPLICATION_ID = 
	    "com.ixlanix.curves";
	
	/** The app's version code. */
	public static final int VERSION_CODE = 
	    311;
	
	/** The app's version name. */
	public static final String VERSION_NAME = 
	    "3.1.1";
	
	/** The app's build type. */
	public static final String BUILD_TYPE = 
	    "release";
	
	/** The app's flavor. */
	public static final String FLAVOR = 
	    "CURVESCOULOMIER";
}
