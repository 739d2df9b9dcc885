/*
 * Plain stand-in for the Google Play services class AdvertisingIdClient (called members only).
 * The advertising ID comes from Google Play services, which this stand-in does not provide, so
 * getAdvertisingIdInfo fails the way the real call does when the service cannot be reached.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.io.IOException;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    /** Blocking call: must not run on the main thread. */
    @NonNull
    public static Info getAdvertisingIdInfo(@NonNull Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getAdvertisingIdInfo blocks: call it off the main thread");
        }
        throw new IOException("Google Play services is not available on this device");
    }

    /** Only Play services makes an Info; here getAdvertisingIdInfo always fails. */
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        private Info(@Nullable String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        @Nullable
        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
