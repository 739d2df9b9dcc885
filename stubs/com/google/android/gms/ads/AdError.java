/*
 * Plain stand-in for the Google Mobile Ads SDK class AdError (called members only): an error with
 * its message.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class AdError {
    private final String message;

    public AdError(@NonNull String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
