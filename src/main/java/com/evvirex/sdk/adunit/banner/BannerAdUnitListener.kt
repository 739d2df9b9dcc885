/*
 * Publisher callbacks for BannerAdUnit events; only load success and failure must be implemented.
 */
package com.evvirex.sdk.adunit.banner

import com.evvirex.sdk.error.AdError

interface BannerAdUnitListener {
    fun onAdLoaded(width: Int, height: Int)
    fun onAdFailed(error: AdError)
    fun onImpressionRecorded() {}
    fun onAdClicked() {}
    fun onAdClosed() {}
}
