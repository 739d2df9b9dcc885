/*
 * Plain stand-in for the Google Mobile Ads SDK class AdLoadCallback (called members only): the
 * result of a full-screen ad load, either the loaded ad or the load error.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(@NonNull AdT ad) {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }
}
