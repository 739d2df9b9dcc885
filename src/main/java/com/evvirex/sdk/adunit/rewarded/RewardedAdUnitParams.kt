/*
 * Parameters for loading a rewarded ad: ad unit code and an optional floor price.
 */
package com.evvirex.sdk.adunit.rewarded

import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdUnitParams

class RewardedAdUnitParams @JvmOverloads constructor(
    adUnit: String,
    floorPrice: Double? = null,
) : AdUnitParams(adUnit, floorPrice, listOf(AdMediaType.BANNER)) {
    override val adUnitType: String get() = "rewarded"
}
