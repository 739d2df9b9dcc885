/*
 * Plain stand-in for the Google Mobile Ads SDK interface OnUserEarnedRewardListener (called members
 * only): told when the user of a shown rewarded ad earns its reward.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(@NonNull RewardItem reward);
}
