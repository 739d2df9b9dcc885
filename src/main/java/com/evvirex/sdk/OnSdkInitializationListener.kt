/*
 * Callback for MVSDK.initialize. onInitialized receives null on success or an AdError on failure;
 * the two convenience methods route success and exceptions into it.
 */
package com.evvirex.sdk

import com.evvirex.sdk.error.AdError

interface OnSdkInitializationListener {
    fun onInitialized(error: AdError?)

    fun sdkInitializationSuccessful() = onInitialized(null)

    fun sdkInitializationFailed(e: Exception) =
        onInitialized(AdError(e.message ?: "SDK initialization failed", e))
}
