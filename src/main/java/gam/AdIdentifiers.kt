/*
 * The GAM impression and click URLs that the SDK's creative reports in its "mvAdLoaded" app event;
 * either may be missing. The SDK's own ad uses them as its primary and secondary ids.
 */
package gam

data class AdIdentifiers(val gamImpUrl: String?, val gamClickUrl: String?) {
    val primaryId: String? get() = gamImpUrl
    val secondaryId: String? get() = gamClickUrl
}
