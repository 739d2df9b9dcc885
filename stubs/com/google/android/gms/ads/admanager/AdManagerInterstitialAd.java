/*
 * Plain stand-in for the Google Mobile Ads SDK class AdManagerInterstitialAd (called members only):
 * load asks the stand-in ad server; a filled request hands the ad to onAdLoaded and then delivers
 * the creative's "mvAdLoaded" app event to the ad's AppEventListener, a no-fill reports
 * onAdFailedToLoad. The stand-in has no full-screen UI, so show reports the callbacks of a display
 * that closes at once: showed, impression, dismissed. An ad shows only once.
 */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.StandInAdServer;

public final class AdManagerInterstitialAd {
    private AppEventListener appEventListener;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private AdManagerInterstitialAd() {
    }

    public static void load(
            @NonNull Context context,
            @NonNull String adUnitId,
            @NonNull AdManagerAdRequest request,
            @NonNull AdManagerInterstitialAdLoadCallback loadCallback) {
        if (adUnitId.isEmpty()) {
            throw new IllegalArgumentException("The ad unit ID must not be empty.");
        }
        if (!StandInAdServer.hasLineItemFor(request)) {
            StandInAdServer.post(() -> loadCallback.onAdFailedToLoad(StandInAdServer.noFill()));
            return;
        }
        StandInAdServer.post(() -> {
            AdManagerInterstitialAd ad = new AdManagerInterstitialAd();
            loadCallback.onAdLoaded(ad);
            // The creative's app event follows the load, once the app could attach its listener.
            StandInAdServer.post(() -> {
                AppEventListener listener = ad.appEventListener;
                if (listener != null) listener.onAppEvent(StandInAdServer.SDK_CREATIVE_EVENT, "");
            });
        });
    }

    @Nullable
    public AppEventListener getAppEventListener() {
        return appEventListener;
    }

    public void setAppEventListener(@Nullable AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    @Nullable
    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(@Nullable FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(@NonNull Activity activity) {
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
            if (callback == null) return;
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
