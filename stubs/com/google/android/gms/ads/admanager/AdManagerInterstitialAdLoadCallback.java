/*
 * Plain stand-in for the Google Mobile Ads SDK class AdManagerInterstitialAdLoadCallback (called
 * members only): load callback for AdManagerInterstitialAd.
 */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
