/*
 * Base for the per-load parameters of an ad unit: the publisher's ad unit code, an optional floor
 * price overriding the configured one, and the requested media types. adUnitPath appends the code
 * to the ad server network path.
 */
package com.evvirex.sdk.adunit.params

import config.AdUnitPaths

abstract class AdUnitParams(
    val adUnitCode: String,
    val floorPrice: Double?,
    val mediaTypes: List<AdMediaType>,
) {
    /** "banner", "interstitial" or "rewarded". */
    abstract val adUnitType: String

    fun adUnitPath(paths: AdUnitPaths): String = paths.build(adUnitCode)
}
