/*
 * Why a view drawn over an ad is allowed to cover it without counting against viewability.
 */
package rendering

/**
 * The purpose of a [FriendlyObstruction].
 */
enum class FriendlyObstructionPurpose { CLOSE_AD, OTHER }
