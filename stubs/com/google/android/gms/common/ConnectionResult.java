/*
 * Plain stand-in for the Google Play services class ConnectionResult (called members only): the
 * status codes of a Play services availability check.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
