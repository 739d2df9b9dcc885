/*
 * Plain stand-in for the Google Mobile Ads SDK class AdListener (called members only): banner
 * lifecycle callbacks; subclasses override the ones they need.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
