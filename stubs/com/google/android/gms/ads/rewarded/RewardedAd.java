/*
 * Plain stand-in for the Google Mobile Ads SDK class RewardedAd (called members only): load asks
 * the stand-in ad server; a filled request is served by the SDK's own creative, whose ad metadata
 * carries "AdTitle" = "mvAdLoaded", a no-fill reports onAdFailedToLoad. The stand-in has no
 * full-screen UI, so show reports the callbacks of a display that plays through and closes at
 * once: showed, impression, reward earned, dismissed. An ad shows only once.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAdServer;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public final class RewardedAd {
    /** The stand-in's ad units have no reward configured: no type and no amount. */
    private static final RewardItem UNCONFIGURED_REWARD = new RewardItem() {
        @NonNull
        @Override
        public String getType() {
            return "";
        }

        @Override
        public int getAmount() {
            return 0;
        }
    };

    private final Bundle adMetadata;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd(Bundle adMetadata) {
        this.adMetadata = adMetadata;
    }

    public static void load(
            @NonNull Context context,
            @NonNull String adUnitId,
            @NonNull AdManagerAdRequest request,
            @NonNull RewardedAdLoadCallback loadCallback) {
        if (adUnitId.isEmpty()) {
            throw new IllegalArgumentException("The ad unit ID must not be empty.");
        }
        if (!StandInAdServer.hasLineItemFor(request)) {
            StandInAdServer.post(() -> loadCallback.onAdFailedToLoad(StandInAdServer.noFill()));
            return;
        }
        Bundle metadata = new Bundle();
        metadata.putString("AdTitle", StandInAdServer.SDK_CREATIVE_EVENT);
        StandInAdServer.post(() -> loadCallback.onAdLoaded(new RewardedAd(metadata)));
    }

    /** A copy of the metadata the creative supplied. */
    @NonNull
    public Bundle getAdMetadata() {
        return new Bundle(adMetadata);
    }

    @Nullable
    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(@Nullable FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(@NonNull Activity activity, @NonNull OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            StandInAdServer.post(() -> {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError("shown once already"));
                }
            });
            return;
        }
        shown = true;
        StandInAdServer.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            rewardListener.onUserEarnedReward(UNCONFIGURED_REWARD);
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
