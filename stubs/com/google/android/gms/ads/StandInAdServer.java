/*
 * Part of the plain stand-in for the Google Mobile Ads SDK (no such class in the real SDK): the ad
 * server the stand-in ad classes ask. It has no ads of its own to sell, so a request is filled only
 * when its custom targeting carries the SDK's bid ("hb_pb"), by the line item that serves the SDK's
 * own creative; any other request gets a no-fill error. Answers are posted to the main Looper,
 * as the real SDK delivers its callbacks there.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public final class StandInAdServer {
    /** The app event (and rewarded ad title) the SDK's own creative sends when it has loaded. */
    public static final String SDK_CREATIVE_EVENT = "mvAdLoaded";

    /** Targeting key the SDK sets when it has a bid for the slot. */
    private static final String BID_PRICE_KEY = "hb_pb";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAdServer() {
    }

    /** Whether the request matches the line item for the SDK's bid. */
    public static boolean hasLineItemFor(@NonNull AdManagerAdRequest request) {
        String price = request.getCustomTargeting().getString(BID_PRICE_KEY);
        return price != null && !price.isEmpty();
    }

    @NonNull
    public static LoadAdError noFill() {
        return new LoadAdError("No fill");
    }

    /** Runs the callback on the main Looper after what is already queued there. */
    public static void post(@NonNull Runnable callback) {
        MAIN.post(callback);
    }

    /** Like post, but tagged with token so that cancel(token) can drop it before it runs. */
    public static void postWithToken(@NonNull Object token, @NonNull Runnable callback) {
        MAIN.postAtTime(callback, token, SystemClock.uptimeMillis());
    }

    /** Drops the callbacks posted with token that have not run yet. */
    public static void cancel(@NonNull Object token) {
        MAIN.removeCallbacksAndMessages(token);
    }
}
