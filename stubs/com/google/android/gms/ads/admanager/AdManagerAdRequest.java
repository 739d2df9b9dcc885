/*
 * Plain stand-in for the Google Mobile Ads SDK class AdManagerAdRequest (called members only): an
 * ad request carrying key-value custom targeting.
 */
package com.google.android.gms.ads.admanager;

import android.os.Bundle;
import androidx.annotation.NonNull;

public final class AdManagerAdRequest {
    private final Bundle customTargeting;

    private AdManagerAdRequest(Bundle customTargeting) {
        this.customTargeting = customTargeting;
    }

    /** A copy of the key-value targeting, so callers cannot change a built request. */
    @NonNull
    public Bundle getCustomTargeting() {
        return new Bundle(customTargeting);
    }

    public static final class Builder {
        private final Bundle customTargeting = new Bundle();

        @NonNull
        public Builder addCustomTargeting(@NonNull String key, @NonNull String value) {
            customTargeting.putString(key, value);
            return this;
        }

        @NonNull
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(new Bundle(customTargeting));
        }
    }
}
