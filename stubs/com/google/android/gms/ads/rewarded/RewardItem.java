/*
 * Plain stand-in for the Google Mobile Ads SDK interface RewardItem (called members only): the
 * type and amount of a reward earned from a rewarded ad.
 */
package com.google.android.gms.ads.rewarded;

import androidx.annotation.NonNull;

public interface RewardItem {
    @NonNull
    String getType();

    int getAmount();
}
