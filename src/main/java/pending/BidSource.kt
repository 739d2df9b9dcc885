/*
 * Which side filled an ad slot, as reported in an impression beacon; tag is the value sent as the
 * beacon's pt parameter.
 */
package pending

enum class BidSource(val tag: String) {
    PREBID("prebid"),
    ADX("adx"),
    UNFILLED("unfilled"),
}
