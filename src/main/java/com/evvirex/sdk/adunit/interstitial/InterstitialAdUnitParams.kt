/*
 * Parameters for loading an interstitial: ad unit code and an optional floor price.
 */
package com.evvirex.sdk.adunit.interstitial

import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdUnitParams

class InterstitialAdUnitParams @JvmOverloads constructor(
    adUnit: String,
    floorPrice: Double? = null,
) : AdUnitParams(adUnit, floorPrice, listOf(AdMediaType.BANNER)) {
    override val adUnitType: String get() = "interstitial"
}
