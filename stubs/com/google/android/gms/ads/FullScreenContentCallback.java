/*
 * Plain stand-in for the Google Mobile Ads SDK class FullScreenContentCallback (called members
 * only): callbacks for a full-screen ad while it is shown; subclasses override the ones they need.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
