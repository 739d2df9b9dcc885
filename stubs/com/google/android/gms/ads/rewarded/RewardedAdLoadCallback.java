/*
 * Plain stand-in for the Google Mobile Ads SDK class RewardedAdLoadCallback (called members only):
 * load callback for RewardedAd.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
