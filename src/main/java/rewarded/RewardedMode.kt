/*
 * How a rewarded ad is presented: full screen or inline in the app's layout. The reward itself is
 * counted down and granted by the session (ad.session.RewardCountdown).
 */
package rewarded

interface RewardedMode
