// Stand-in for Google Play services' ConnectionResult: the outcome code of a connection to the services.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) { this.errorCode = errorCode; }

    @Override
    public String toString() { return "ConnectionResult{statusCode=" + (errorCode == SUCCESS ? "SUCCESS" : "SERVICE_MISSING") + "}"; }
}
