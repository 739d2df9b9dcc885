/*
 * Plain stand-in for the Google Play services class GoogleApiAvailability (called members only).
 * This stand-in ships no Play services, so the availability check reports them missing.
 */
package com.google.android.gms.common;

import android.content.Context;
import androidx.annotation.NonNull;

public final class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    @NonNull
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Returns a ConnectionResult status code; always SERVICE_MISSING here. */
    public int isGooglePlayServicesAvailable(@NonNull Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
