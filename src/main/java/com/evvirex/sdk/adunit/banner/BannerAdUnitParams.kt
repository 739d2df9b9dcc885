/*
 * Parameters for loading a banner: ad unit code, a single fixed size and an optional floor price.
 */
package com.evvirex.sdk.adunit.banner

import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdSize
import com.evvirex.sdk.adunit.params.AdUnitParams

class BannerAdUnitParams @JvmOverloads constructor(
    adUnit: String,
    width: Int,
    height: Int,
    floorPrice: Double? = null,
) : AdUnitParams(adUnit, floorPrice, listOf(AdMediaType.BANNER)) {
    override val adUnitType: String get() = "banner"

    val sizes: List<AdSize> = listOf(AdSize(width, height))
}
