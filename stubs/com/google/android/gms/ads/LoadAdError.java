/*
 * Plain stand-in for the Google Mobile Ads SDK class LoadAdError (called members only): the error
 * handed to load callbacks when an ad request is not filled.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public final class LoadAdError extends AdError {
    public LoadAdError(@NonNull String message) {
        super(message);
    }
}
