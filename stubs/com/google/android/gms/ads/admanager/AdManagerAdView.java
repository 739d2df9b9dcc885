/*
 * Plain stand-in for the Google Mobile Ads SDK class AdManagerAdView (called members only): a
 * banner view. loadAd asks the stand-in ad server; a filled request reports onAdLoaded and then the
 * creative's "mvAdLoaded" app event, a no-fill reports onAdFailedToLoad. The impression is recorded
 * once per load, when the loaded view is attached to a window and not paused. The view draws
 * nothing itself.
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.StandInAdServer;

public final class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private AppEventListener appEventListener;

    private boolean loaded;
    private boolean impressionRecorded;
    private boolean paused;
    private boolean destroyed;

    public AdManagerAdView(@NonNull Context context) {
        super(context);
    }

    /** Null until set. */
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(@NonNull String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("ad unit id already set");
        }
        this.adUnitId = adUnitId;
    }

    /** Null until set. */
    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(@NonNull AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    @Nullable
    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(@Nullable AdListener adListener) {
        this.adListener = adListener;
    }

    @Nullable
    public AppEventListener getAppEventListener() {
        return appEventListener;
    }

    public void setAppEventListener(@Nullable AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    public void loadAd(@NonNull AdManagerAdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("set the ad size and ad unit id before loadAd");
        }
        if (destroyed) {
            return;
        }
        // A new load replaces whatever an earlier one still had queued.
        StandInAdServer.cancel(this);
        loaded = false;
        impressionRecorded = false;
        if (StandInAdServer.hasLineItemFor(request)) {
            StandInAdServer.postWithToken(this, () -> {
                loaded = true;
                AdListener listener = adListener;
                if (listener != null) listener.onAdLoaded();
            });
            StandInAdServer.postWithToken(this, () -> {
                AppEventListener listener = appEventListener;
                if (listener != null) listener.onAppEvent(StandInAdServer.SDK_CREATIVE_EVENT, "");
            });
            StandInAdServer.postWithToken(this, this::recordImpressionIfVisible);
        } else {
            StandInAdServer.postWithToken(this, () -> {
                AdListener listener = adListener;
                if (listener != null) listener.onAdFailedToLoad(StandInAdServer.noFill());
            });
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        recordImpressionIfVisible();
    }

    public void destroy() {
        destroyed = true;
        StandInAdServer.cancel(this);
        adListener = null;
        appEventListener = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpressionIfVisible();
    }

    private void recordImpressionIfVisible() {
        if (!loaded || impressionRecorded || paused || destroyed || !isAttachedToWindow()) {
            return;
        }
        impressionRecorded = true;
        AdListener listener = adListener;
        if (listener != null) listener.onAdImpression();
    }
}
