/*
 * Plain stand-in for the Google Mobile Ads SDK interface AppEventListener (called members only):
 * receives the named app events a creative sends.
 */
package com.google.android.gms.ads.admanager;

import androidx.annotation.NonNull;

public interface AppEventListener {
    void onAppEvent(@NonNull String name, @NonNull String data);
}
